package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * The SDK's profile registry: the list of local profiles (each known by its info, {rmsId, name}),
 * the active one, and the index record store that keeps the list between launches. Each profile's
 * own data is kept by LocalProfile under getBaseRSName() + suffix + rmsId.
 */
public class ProfileManager
{
	/** The infos of the stored profiles, in order; also the lock for the list. */
	static final Object PROFILES = new Vector();

	private static final String INDEX_RS_SUFFIX = "_profiles";

	private static Class profileClass;
	private static YourCraftProfile activeProfile;
	private static int activeIndex = -1;
	private static int nextRMSID = 0;

	private ProfileManager()
	{
	}

	private static Vector list()
	{
		return (Vector) PROFILES;
	}

	static void init(Class profile_class)
	{
		synchronized (PROFILES)
		{
			profileClass = profile_class;
			list().removeAllElements();
			activeProfile = null;
			activeIndex = -1;
			nextRMSID = 0;
			try
			{
				final DataInputStreamEx dis = Utils.loadData(getBaseRSName() + INDEX_RS_SUFFIX);
				if (dis != null)
				{
					nextRMSID = dis.readInt();
					for (int i = dis.readInt(); i > 0; i--)
					{
						list().addElement(new String[] { dis.readUTF(), dis.readUTF() });
					}
					Utils.closeInputStream(dis);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	static void destroy()
	{
		synchronized (PROFILES)
		{
			saveIndex();
		}
	}

	private static void saveIndex()
	{
		try
		{
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStreamEx dos = new DataOutputStreamEx(bos);
			dos.writeInt(nextRMSID);
			dos.writeInt(list().size());
			for (int i = 0; i < list().size(); i++)
			{
				final String[] info = (String[]) list().elementAt(i);
				dos.writeUTF(info[0]);
				dos.writeUTF(info[1]);
			}
			dos.flush();
			Utils.saveData(getBaseRSName() + INDEX_RS_SUFFIX, bos.toByteArray());
		}
		catch (Exception e)
		{
		}
	}

	static String getBaseRSName()
	{
		return HCLib.getRSName();
	}

	public static YourCraftProfile getActiveProfile()
	{
		return activeProfile;
	}

	public static int getProfileQty()
	{
		return list().size();
	}

	public static String getNameByIndex(int index)
	{
		return ((String[]) list().elementAt(index))[1];
	}

	public static int getActiveProfileIndex()
	{
		return activeIndex;
	}

	static String[] getProfileRMSIDs()
	{
		synchronized (PROFILES)
		{
			final String[] ids = new String[list().size()];
			for (int i = 0; i < ids.length; i++)
			{
				ids[i] = ((String[]) list().elementAt(i))[0];
			}
			return ids;
		}
	}

	static LocalProfile createNewProfileInstance()
	{
		try
		{
			return (LocalProfile) profileClass.newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** A loaded instance of the profile with that RMS id; the active one itself if it is that one. */
	static LocalProfile getProfileByRMSID(int rmsId)
	{
		synchronized (PROFILES)
		{
			if (activeProfile != null && activeProfile.getProfileRMSID() == rmsId)
			{
				return activeProfile;
			}
			for (int i = 0; i < list().size(); i++)
			{
				final String[] info = (String[]) list().elementAt(i);
				if (Utils.str2int(info[0], -2) == rmsId)
				{
					final LocalProfile p = createNewProfileInstance();
					if (p != null && p.load(info))
					{
						return p;
					}
				}
			}
			return null;
		}
	}

	/** Deactivates the active profile, loads the one at index and activates it. */
	public static int activateProfile(int index)
	{
		synchronized (PROFILES)
		{
			if (index < 0 || index >= list().size())
			{
				return -1;
			}
			final YourCraftProfile p = (YourCraftProfile) createNewProfileInstance();
			if (p == null || !p.load((String[]) list().elementAt(index)))
			{
				return -1;
			}
			if (activeProfile != null)
			{
				activeProfile.onDeactivate();
			}
			activeProfile = p;
			activeIndex = index;
			p.onActivate();
			return index;
		}
	}

	/** Creates a profile by name, saves it and activates it; its index, or -1. */
	public static int newProfile(String name)
	{
		synchronized (PROFILES)
		{
			final LocalProfile p = createNewProfileInstance();
			if (p == null)
			{
				return -1;
			}
			final String[] info = new String[] { "" + nextRMSID++, name };
			p.updateInfo(info);
			p.save();
			list().addElement(info);
			saveIndex();
			return activateProfile(list().size() - 1);
		}
	}

	/** Deletes the active profile's data and removes it from the list; the cursor stays at its slot. */
	public static void deleteActiveProfile()
	{
		synchronized (PROFILES)
		{
			if (activeProfile == null)
			{
				return;
			}
			activeProfile.onDelete();
			activeProfile.deleteData();
			list().removeElementAt(activeIndex);
			activeProfile = null;
			saveIndex();
		}
	}

	/** Activates the profile before the cursor; -1 when there is none. */
	public static int activatePrev()
	{
		return activeIndex > 0 ? activateProfile(activeIndex - 1) : -1;
	}

	/** Activates the profile at or after the cursor (the one after the deleted or active slot). */
	public static int activateNext()
	{
		synchronized (PROFILES)
		{
			final int next = activeProfile == null ? activeIndex : activeIndex + 1;
			return next < list().size() ? activateProfile(next) : -1;
		}
	}
}
