/*
 * Keeps a player profile's state in memory and persists it to a record store: permanent key/value
 * properties, scores stored as permanent properties, and a fixed-size set of achievement flags.
 * Properties live in one Hashtable guarded by its own monitor, while achievements, save and load
 * are serialised on the static SAVE_LOAD_SYNCH lock, which is always taken before the props
 * monitor when both are held. initLocalProfile must run before achievements are first touched,
 * because their array is sized from it. Subclasses append their own data through onSave and
 * onLoad, after the shared fields.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

abstract class LocalProfile
{
	protected LocalProfile()

	{}

	public final String getProfileName()

	{
		return strProfileName == null ? null : new String(strProfileName);
	}

	/**
	 * Scores are permanent properties flagged for the server, so getPermanentProps(true) includes
	 * them.
	 */
	public void setScore(String table_id, int score)

	{
		synchronized (SAVE_LOAD_SYNCH) {
			setPermanentProperty(SCORE_PROP_PREF + table_id, score, true);
		}
	}

	/**
	 * Returns 0 when the table has no stored score or the stored text does not parse.
	 */
	public int getScore(String table_id)

	{
		synchronized (SAVE_LOAD_SYNCH) {
			return getPermanentProperty(SCORE_PROP_PREF + table_id, 0);
		}
	}

	/**
	 * Merges by OR on the low bit, so an earned achievement is never cleared here; entries beyond
	 * either array's length are ignored. Returns a copy, not the internal array.
	 */
	public byte[] addAchievements(final byte[] new_achievements)

	{
		synchronized (SAVE_LOAD_SYNCH) {
			if (achievements == null)
				achievements = new byte[iAchievementsCnt.get()];

			if (new_achievements != null) {
				for (int i = 0; i < achievements.length && i < new_achievements.length; i++)

					achievements[i] = (byte) ((achievements[i] & 1) | (new_achievements[i] & 1));
			}

			return getAchievements();
		}
	}

	/**
	 * Returns true only when the flag was newly set; an out-of-range id changes nothing and
	 * returns false.
	 */
	public boolean addAchievement(int id)

	{
		synchronized (SAVE_LOAD_SYNCH) {
			if (achievements == null)
				achievements = new byte[iAchievementsCnt.get()];

			if (0 <= id && id < achievements.length) {
				boolean ret = achievements[id] == 0;

				achievements[id] = 1;

				return ret;
			}

			return false;
		}
	}

	public byte[] getAchievements()

	{
		synchronized (SAVE_LOAD_SYNCH) {
			if (achievements == null) {
				achievements = new byte[iAchievementsCnt.get()];
			}

			// The copy is sized from the current count so callers cannot modify the internal
			// flags.
			byte[] tmp = new byte[iAchievementsCnt.get()];

			System.arraycopy(achievements, 0, tmp, 0, achievements.length);

			return tmp;
		}
	}

	public boolean getAchievement(int id)

	{
		synchronized (SAVE_LOAD_SYNCH) {
			if (achievements == null)
				achievements = new byte[iAchievementsCnt.get()];

			// Only the value 1 counts as earned.
			return 0 <= id && id < achievements.length && achievements[id] == 1;
		}
	}

	public final String getExtraData(String key)

	{
		synchronized (props) {
			String s = (String) props.get(key);

			if (s == null)
				return null;

			return new String(s);
		}
	}

	/**
	 * Stored values carry a one-character server flag in front; for example a stored "1250" is
	 * returned as "250".
	 */
	public final String getPermanentProperty(String key)

	{
		synchronized (props) {
			String s = getExtraData(PERMANENT_PROP_PREF + key);

			if (s != null)
				s = s.substring(1);

			return s;
		}
	}

	public final boolean getPermanentProperty(String key, boolean def)

	{
		String s = getPermanentProperty(key);

		// Any non-null value other than "1" reads as false; the default applies only when the key
		// is absent.
		return (s != null) ? "1".equals(s) : def;
	}

	public final int getPermanentProperty(String key, int def)

	{
		return Utils.str2int(getPermanentProperty(key), def);
	}

	public final void setPermanentProperty(String key, String value, boolean server)

	{
		synchronized (props) {
			// A subclass can take over a key through testMigrationProperty; when it returns true,
			// nothing is stored.
			if (testMigrationProperty(key, value))

				return;

			// A null value removes the key; otherwise the flag is prepended, so key "lives", value
			// 3, server false stores "03" under the prefixed key.
			String s = (value == null) ? null : ((server ? "1" : "0") + value);

			setExtraData(PERMANENT_PROP_PREF + key, s);
		}
	}

	public final void setPermanentProperty(String key, boolean value, boolean server)

	{
		setPermanentProperty(key, value ? "1" : "0", server);
	}

	public final void setPermanentProperty(String key, int value, boolean server)

	{
		setPermanentProperty(key, "" + value, server);
	}

	/**
	 * Writes, in order, the protocol number, every permanent property, the achievement count and
	 * bytes, then the subclass data; load must read in the same order. Any exception is swallowed,
	 * so a failed save gives no signal.
	 */
	public final void save()

	{
		synchronized (SAVE_LOAD_SYNCH) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStreamEx dos = new DataOutputStreamEx(baos);

				dos.writeInt(iCurrentRMSProtocol);

				savePermanentProperties(dos, false);
				byte[] temp = getAchievements();
				dos.writeInt(temp.length);
				dos.write(temp);

				onSave(dos);
				Utils.dfnc_Check();
				Utils.closeOutputStream(dos);

				Utils.saveData(getProfileRSName(true), baos.toByteArray());
			} catch (Exception e)

			{
			}
		}
	}

	/**
	 * Re-reads the record for the current id and name, merging the loaded achievements into those
	 * already in memory.
	 */
	public final void reload()

	{
		synchronized (SAVE_LOAD_SYNCH) {
			load(getInfo());
		}
	}

	/**
	 * Must be called before any profile allocates its achievement array.
	 */
	static final void initLocalProfile(int achievements_cnt, int rms_protocol)

	{
		iAchievementsCnt.set(achievements_cnt);

		iCurrentRMSProtocol = rms_protocol;
	}

	protected final int getProfileRMSID()

	{
		return iProfileRMSID;
	}

	final void updateInfo(String[] info)

	{
		// A missing or non-numeric id becomes -1, which load treats as no stored profile.
		iProfileRMSID = Utils.str2int(info[0], -1);

		strProfileName = info[1];
	}

	final String[] getInfo()

	{
		return new String[] { "" + iProfileRMSID, strProfileName };
	}

	final void setExtraData(String key, String value)

	{
		synchronized (props) {
			if (value == null)

				props.remove(key);
			else

				props.put(key, value);
		}
	}

	final Hashtable getProps()

	{
		return props;
	}

	/**
	 * Copies every key of src but does not remove keys that exist only in this profile.
	 */
	final void copyProps(LocalProfile src)

	{
		synchronized (props) {
			Vector props_set = src.selectProps(null, null);

			if (props_set == null)

				return;

			for (int i = 0; i < props_set.size(); i++) {
				String key = (String) props_set.elementAt(i);

				setExtraData(key, src.getExtraData(key));
			}
		}
	}

	final boolean load(String[] info)

	{
		boolean res;

		synchronized (SAVE_LOAD_SYNCH) {
			if (info == null)

				return false;

			// A negative id skips reading; the info is still applied, and a read failure after
			// that still returns true.
			res = Utils.str2int(info[0], -1) >= 0;

			if (res) {
				updateInfo(info);
				try {
					DataInputStreamEx dis = Utils.loadData(getProfileRSName(false));

					int version = dis.readInt();

					loadPermanentProperties(dis);

					byte[] temp = new byte[dis.readInt()];
					dis.readFully(temp);
					addAchievements(temp);

					onLoad(dis, version);
					Utils.closeInputStream(dis);
				} catch (Exception e)

				{
				}
			}
		}

		return res;
	}

	/**
	 * Each entry is written as the key without PERMANENT_PROP_PREF, then the whole stored value
	 * including its flag character, so loadPermanentProperties can restore it unchanged.
	 */
	final void savePermanentProperties(DataOutputStreamEx dos, boolean server) throws IOException

	{
		synchronized (props) {
			Vector props = getPermanentProps(server);

			dos.writeInt(props.size());

			for (int i = 0; i < props.size(); i++) {
				String key = (String) props.elementAt(i);

				dos.writeXUTF(key.substring(PERMANENT_PROP_PREF.length()));
				dos.writeXUTF(getExtraData(key));
			}
		}
	}

	final void loadPermanentProperties(DataInputStreamEx dis) throws IOException

	{
		synchronized (props) {
			int cnt = dis.readInt();

			for (int i = 0; i < cnt; i++)

				setExtraData(PERMANENT_PROP_PREF + dis.readXUTF(), dis.readXUTF());
		}
	}

	final void deleteData()

	{
		Utils.deleteData(getProfileRSName(false));

		// Resets the id to -1, so a later load returns false until new info is set.
		updateInfo(new String[] { "-1", "-1" });
	}

	/**
	 * A null prefix or postfix places no constraint, so selectProps(null, null) returns every key.
	 */
	final Vector selectProps(String prefix, String postfix)

	{
		synchronized (props) {
			Vector<String> v = new Vector<String>();
			Enumeration e = props.keys();

			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();

				if ((prefix != null && !key.startsWith(prefix)) || (postfix != null && !key.endsWith(postfix)))

					continue;

				v.addElement(key);
			}

			return v;
		}
	}

	final Vector getPermanentProps(boolean server)

	{
		Vector props = selectProps(PERMANENT_PROP_PREF, null);

		// With server false, every permanent key is returned regardless of its flag.
		if (!server)

			return props;

		// only properties flagged for the server (value prefixed with "1")
		Vector keys = new Vector();

		for (int i = 0; i < props.size(); i++) {
			String key = (String) props.elementAt(i);
			String value = getExtraData(key);

			if (value != null && value.startsWith("1")) {
				keys.addElement(key);
			}
		}

		return keys;
	}

	String[] getAllStoredScoreTables()

	{
		synchronized (props) {
			Vector v = selectProps(PERMANENT_PROP_PREF + SCORE_PROP_PREF, null);
			String[] res = new String[v.size()];

			for (int i = 0; i < res.length; i++)
				res[i] = ((String) v.elementAt(i)).substring((PERMANENT_PROP_PREF + SCORE_PROP_PREF).length());

			return res;
		}
	}

	final String getProfileRSName(boolean defence_depend)

	{
		// For example, profile id 3 gives the base name, then the suffix, then "3".
		return ProfileManager.getBaseRSName() + getRSSuffix(defence_depend) + getProfileRMSID();
	}

	final String getRSSuffix(boolean defence_depend)

	{
		byte[] rsSuffixDefKey = new byte[] { 00, 1, 46 };

		byte[] rsSuffixKey = new byte[] { 00, 1, 95 };

		// The record-store suffix depends on the defence_depend argument and HCLib.isDefUp(); save
		// passes true, load and deleteData pass false.
		return (defence_depend && HCLib.isDefUp()) ? Utils.utfBytes2String(rsSuffixDefKey, true) :

				Utils.utfBytes2String(rsSuffixKey, true);
	}

	protected abstract void onActivate();

	protected void onDeactivate()

	{}

	protected void onDelete()

	{}

	protected abstract void onLoad(DataInputStreamEx dis, int version) throws IOException;

	protected abstract void onSave(DataOutputStreamEx dos) throws IOException;

	protected abstract void onDemoDialog(String title, String message, String yesText, String noText, String linkText);

	boolean testMigrationProperty(String key, String value)

	{
		return false;
	}

	private int iProfileRMSID = -1;
	private String strProfileName = null;
	private final Hashtable props = new Hashtable();
	private byte[] achievements = null;
	private static final XInt iAchievementsCnt = new XInt(0);

	static int iCurrentRMSProtocol = 0;

	static final Object SAVE_LOAD_SYNCH = new Object();
	static final Object UI_SYNCH = new Object();

	private static final String SCORE_PROP_PREF = "_9fYYScR01_";
	static final String PERMANENT_PROP_PREF = "_9dTyU89_";
	private static Command cmdOK = null;
	private static Command cmdCancel = null;
	private static final byte DIALOG_STATE_NONE = 0;
	private static final byte DIALOG_STATE_OK = 1;
	private static final byte DIALOG_STATE_CANCEL = 2;
	private static byte dialogState = DIALOG_STATE_NONE;
	private static final Listener dfnc_Listener = new Listener();

	protected String getDefString()

	{
		return Utils.getDefString();
	}

	static final Listener getDefObj()
	{
		return dfnc_Listener;
	}

	static final class Listener implements CommandListener
	{
		final XInt[] getDefCounters()
		{
			return dfnc_counters;
		}

		public void commandAction(Command c, Displayable d)
		{
			// OK or the alert's dismiss command records DIALOG_STATE_OK, cancel records
			// DIALOG_STATE_CANCEL, and any other command leaves dialogState unchanged.
			if (c == LocalProfile.cmdOK || c == Alert.DISMISS_COMMAND) {
				dialogState = DIALOG_STATE_OK;
			} else if (c == LocalProfile.cmdCancel)

			{
				dialogState = DIALOG_STATE_CANCEL;
			}
		}

		private final XInt[] dfnc_counters = XInt.createArray(6, 6);
	}
}
