/*
 * Keeps one process-wide map of text entries and properties, filled from resource files,
 * application properties and data saved from the server, and also used as the lock for most
 * changes. init loads these sources in a fixed order, so a later source overwrites keys set by an
 * earlier one. It then copies the main values into HCLib fields and builds the language tables.
 * activateLocalization reloads the suffixed keys for the chosen language and the app's
 * localization file, saves the choice and refreshes server articles. The TXT_ constants are keys
 * into the same map.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class to load and store text entries and properties. The entries are
 * loaded from resources, application properties and saved server data into a
 * general map (java.util.Hashtable instance) inside this class.<br>
 * The values can be overridden with server values and changed while the
 * application runs.
 */
public class Strings
{
	/**
	 * The special value for language ID which can be used in `activateLocalization` method 
	 * to activate the currently selected language.
	 */
	public static final int DEFAULT_LOCALIZATION = -1;
	
	/**
	 * Row indices into LOCALES: short language codes, display names, and the per-language "use
	 * system font" flags.
	 */
	private static final int LOC_SHORT = 0, 
							LOC_FULL = 1, 
							LOC_DEFFONT = 2;
	
	static final String TXT_OPERATION_SUCCESS 	= 	"";
	
	private static final byte[] prefixBytes = new byte[] 
	{
	};

 	/**
 	 * Every TXT_ key below is this prefix followed by a decimal number, so a text is looked up
 	 * with getProperty(prefix + "N").
 	 */
 	private static final String prefix = new String(prefixBytes);
	
 	static final String 
 			TXT_AUTH 						= 	prefix + "0",
			TXT_REGISTER 					= 	prefix + "1";
			
 	public static final String 
			TXT_OK 							= 	prefix + "2",
			TXT_CANCEL 						= 	prefix + "3",
			TXT_NAME 						= 	prefix + "4",
			TXT_PASS1 						= 	prefix + "5",
			TXT_PASS2 						= 	prefix + "6",
			TXT_EMAIL 						= 	prefix + "7",
			TXT_NEW_USER 					= 	prefix + "8",
			TXT_PASSWORD_RECOVERY 			= 	prefix + "9",
			TXT_PHONE_NUMBER				=	prefix + "10",
			TXT_LOGIN_RESTRICTIONS			=	prefix + "11",
			TXT_CHANGE_LOGIN_INFO_Q			=	prefix + "12",
			TXT_YOURCRAFT 					= 	prefix + "13";

 	static final String 
			TXT_YOURCRAFT_INFO 				= 	prefix + "14";
			
 	public static final String 
			TXT_SERVER_CONNECTION_FAILED 	= 	prefix + "15",
			TXT_REQUEST_SENT 				= 	prefix + "16",
			TXT_ERROR						=	prefix + "17";
			
 	static final String 
			TXT_SMS_CONFIRMATION 			= 	prefix + "18";

 	public static final String 
			TXT_SMS_ERROR 					= 	prefix + "19",
			TXT_SMS_SUCCESS 				= 	prefix + "20";

 	static final String 
			TXT_SELECT_BILLING_TYPE 		= 	prefix + "21",
			TXT_BILLING_TYPE_SMS 			= 	prefix + "22",
			TXT_BILLING_TYPE_ANDROID_MARKET = 	prefix + "23",
			TXT_BILLING_TYPE_SAMSUNG_APPS = 	prefix + "24",

			TXT_ACTIVATION_MESSAGE 			= 	prefix + "25",
			TXT_ARTICLES_ABOUT_HEADER 		= 	prefix + "26",
			TXT_ARTICLES_ABOUT_TEXT 		= 	prefix + "27";

 	public static final String 
			TXT_BACK 						= 	prefix + "28",
			TXT_REQ_FIELD					= 	prefix + "29",
			TXT_ONLY_NUM 					= 	prefix + "30",
			TXT_ONLY_NUM_N_PLUS				=	prefix + "31",
			TXT_INCORRECT_FORMAT			=	prefix + "32",
			TXT_MIN_CHARS 					= 	prefix + "33",
			TXT_MAX_CHARS					= 	prefix + "34",
			TXT_LOGIN_NO_DOT_EDGES			=	prefix + "35",
			TXT_INVALID_CHAR				=   prefix + "36";

 	static final String 
			TXT_PWDS_DONT_MATCH				=	prefix + "37",
			TXT_BILLING_TYPE_AMAZON_APPSTORE=	prefix + "38";

 	public static final String 
			TXT_PURCHASE_SUCCESS			= 	prefix + "39";

 	static final String 
			TXT_EARNING_TYPE_SPONSORPAY		=	prefix + "40";

 	public static final String 
			TXT_WELCOME_BACK				= 	prefix + "41";

 	static final String 
			TXT_NEED_INET_TO_CONFIRM_PURCHASE = prefix + "42",
			TXT_FAIL_CONN_TO_CONFIRM_PURCHASE = prefix + "43",
			TXT_FAIL_CONFIRM_PURCHASE		=	prefix + "44";

 	public static final String 
			TXT_TRY_AGAIN_Q					=	prefix + "45",
			TXT_REGISTRATION_ERROR			=	prefix + "46",
			TXT_PROCESS_LOGIN				=	prefix + "47",
			TXT_RATE_ME_HEADER				=	prefix + "48",
			TXT_RATE_ME_TEXT				=	prefix + "49",
			TXT_LATER						=	prefix + "50",
			TXT_YES							=	prefix + "51",
			TXT_NO							=	prefix + "52";
		
		
 	/**
 	 * Key numbers jump from 52 to 70 here; numbers 53 to 69 are not declared in this class.
 	 */
 	static final String 
 			TXT_RESTORE_PURCHASES_Q 		= 	prefix + "70",
			TXT_PURCHASES_HEADER 			= 	prefix + "71",
			TXT_NEWS_SUBSCRIBE 				= 	prefix + "72",
			TXT_DEF_IAM_PIRATED_COPY 		= 	prefix + "73",
			TXT_PURCHASE_CONFIRMATION 		= 	prefix + "74";
		
		
	static final String
			TXT_COPY						=	prefix + "75",
			TXT_ENTER_CODE					= 	prefix + "76",
			TXT_PROMOCODE					= 	prefix + "77",
			TXT_PROMOCODE_COPIED			= 	prefix + "78",
			TXT_PROMOCODE_ACTIVATED 		= 	prefix + "79",
			TXT_PROMOCODE_EMAIL_TEXT 		= 	prefix + "80",
			TXT_PROMOCODE_MAIN_TEXT 		= 	prefix + "81",
			TXT_PROMOCODE_ACTIVATION 		= 	prefix + "82",
			TXT_PROMOCODE_RESTRICTIONS 		= 	prefix + "83";

	/**
	 * Converted with Utils.utfBytes2String before use, both in init and in activateLocalization.
	 */
	final static byte[] SDK_SETTINGS_FILENAME = new byte[]
	{
	};

	/**
	 * Shared store for every entry and the monitor that init, activation and readStream
	 * synchronize on; it is never replaced, only cleared by reset.
	 */
	private static final Hashtable STRINGS = new Hashtable();
	/**
	 * Filled only when readStream runs with create_index, holding the stored values in the order
	 * they were read.
	 */
	private static String[] stringsByIndex = null;
	private static final String LOCALES[][] = new String[3][];
	/**
	 * Index into every LOCALES row; persisted by save and restored by load.
	 */
	private static int currentLocale = 0;
	private static String localizationFileName = null;
	private static boolean separateLocalFiles = false; 

	/**
	 * True reads records with readUTF until the stream throws at its end; false reads text lines
	 * until readLineToEnd returns null.
	 */
	private static boolean bUTFReadMode = true;
	/**
	 * Zero means getSplittedProperty returns values unchanged.
	 */
	private static char charNewLine = 0;

	/**
	 * Set once a localization has been loaded
	 */
	private static boolean bLocalizationLoaded = false;
	
	/**
	 * Lazily built cache for getDefKeys.
	 */
	private static String defKeyStrings[] = null;
	
	static Object dfnc_Props = new byte[][]{};

	/**
	 * Only static members, so no instances are made.
	 */
	private Strings()
	{
	}

	/**
	 * The order of reads matters: settings file, optional props file, coded application
	 * parameters, then saved server parameters, so server values win over earlier sources.
	 */
	static final void init(String loc_filename, boolean loc_separate_files)
	{
		synchronized (STRINGS)
		{			
			localizationFileName = loc_filename;
			separateLocalFiles = loc_separate_files;

            // The final flags decrypt each record and skip index building; an empty resolved name
            // with no resource returns quietly.
            Strings.readFile(Utils.utfBytes2String(SDK_SETTINGS_FILENAME, true)
            , null, null, "", true, false);
            
            // An optional second properties file, named by the first one, is read without
            // decryption.
            String pf = getProperty("lib.props_f");
            if (pf != null)
            	Strings.readFile(pf, null, null, "");
            
            readJadCodedParams(new String(new byte[]{}));
            readServerParams();

            // Stores one third of the width property, falling back to the screen width when the
            // key is absent or unparsable.
            HCLib.iWidthDiv3.set(getProperty(new String(new byte[]{}), HCLib.iScreenWidth) / 3);
            
            // Runs last so it sees values overridden by every source above.
            initMainProps();
		}
	}
	
	private static final void initMainProps()
	{
	    HCLib.strAppName = Strings.getProperty("PNAME");
	    // Integer parsing and the fallback to 0 are delegated to Utils.str2int.
	    HCLib.iAppID = Strings.getProperty("GAME_ID", 0); // application id
		HCLib.iPortID = Strings.getProperty("PORT_ID", 0); // portal id
		HCLib.iProductID = Strings.getProperty("PROD_ID", 0); // product id
		HCLib.iProviderID = Strings.getProperty("PROV_ID", 0); // provider id
	    HCLib.iPlatformID = Strings.getProperty("PLATF_ID", 0);
	    HCLib.strAppLangID = Strings.getProperty("LANG_ID");
	    HCLib.bSMSJava = Strings.getProperty("Sms_Java", 0)>0;
	    HCLib.bWapJava = Strings.getProperty("", false);
	    HCLib.iLSKCode = Strings.getProperty("", HCLib.iLSKCode);
	    HCLib.iRSKCode = Strings.getProperty("", HCLib.iRSKCode);
	    
	    // Only the first character of this property is used as the line-break marker.
	    String tmp = Strings.getProperty("");
	    if (tmp != null && tmp.length() > 0)
	    	Strings.charNewLine = tmp.charAt(0);
	    
		// Reset to 0 first, so a missing key (Long.parseLong(null) throws) or a bad number leaves
		// the delay at 0.
		Utils.DEFENCE_START_DELAY = 0;
		try
		{
			Utils.DEFENCE_START_DELAY = Long.parseLong(
					Strings.getProperty(
							Utils.utfBytes2String(new byte[]
							{
							}, true)));
		} catch (Exception e)
		{
		}
	    
		// The three comma-separated lists must line up by index; for example, "en,ru" makes
		// LOCALES[0] = {"en","ru"}, and the names and font flags must follow the same order.
		String lList = Strings.getProperty("lang_list");
		if (lList != null)
		{
			LOCALES[0] = Utils.splitString(lList, ',');
			LOCALES[1] = Utils.splitString(Strings.getProperty("lang_names"), ',');
	        LOCALES[2] = Utils.splitString(Strings.getProperty("df_usage"), ',');
		} else
		{
			// Single-language fallback: short codes and full names share one array holding the
			// app's language id, or an empty string when none is set.
			LOCALES[1] = new String[]
            {
	          	(HCLib.strAppLangID == null) ? "" : HCLib.strAppLangID
            };
			LOCALES[0] = LOCALES[1];
	        LOCALES[2] = new String[]
            {
		     	((Strings.getProperty("", false)) ? "1" : "0")
            };
		}
		
		// Picks the language matching the system locale, ignoring case; if none matches,
		// currentLocale keeps its previous value.
		if (isMultilang())
		{
			String locale = Utils.getSystemLocale();
			if (locale != null)
			{
				for (int i = 0; i < LOCALES[0].length; ++i)
				{
					if (LOCALES[0][i].equalsIgnoreCase(locale))
					{
						currentLocale = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live map, so changes through it affect every lookup.
	 */
	public static final Hashtable getStrings()
	{
		return STRINGS;
	}

	public static final String getProperty(final String key)
	{
		// Hashtable rejects a null key with NullPointerException.
		return (String) STRINGS.get(key);
	}
	
	public static final String getProperty(final String key, 
	        final String def_val)
	{
		final String s = getProperty(key);
		return (s == null) ? def_val : s;
	}
	
	public static final int getProperty(final String key, final int def_val)
	{
		final String s = getProperty(key);
	    return Utils.str2int(s, def_val);
	}

	/**
	 * Only the exact strings "1" and "true" count as true; "TRUE" or "yes" give false, and def_val
	 * is used only when the key is absent.
	 */
	public static final boolean getProperty(final String key, final boolean def_val)
	{
		final String s = Strings.getProperty(key);
        if (s != null)
        {
            return "1".equals(s) || "true".equals(s);
        }
        return def_val;
	}
	
	/**
	 * The stored value is hex text decoded with the XOR key into a UTF string; any exception while
	 * decoding makes the method return null.
	 */
	public static String getXProperty(String key)
	{
		String res = null;
		
		try
		{
			res = Utils.utfBytes2String(
                                Utils.hexToBytes(
                        Strings
                                .getProperty(key),
                        HCLib.XOR_KEY.get(), false), false);
		} catch (Exception ex)
		{
		}
		
		return res;
	}
	
	/**
	 * Raw access allows non-String keys and values in the same map that string lookups use.
	 */
	public static final Object getRawProperty(final Object key)
	{
		return STRINGS.get(key);
	}

	public static final void setProperty(final String key, final String val)
	{
		STRINGS.put(key, val);
	}

	public static final void setRawProperty(final Object key, final Object val)
	{
		STRINGS.put(key, val);
	}

	/**
	 * No bounds check: an index outside the array throws ArrayIndexOutOfBoundsException, and null
	 * is returned only when no index has been built.
	 */
	public static final String getStringByIndex(int ind)
	{
		return Strings.stringsByIndex == null ? null
		        : Strings.stringsByIndex[ind];
	}

	public static final String[] getLocalizationsShort()
	{
		// Returns a copy so callers cannot alter the LOCALES rows.
		String[] ret = new String[LOCALES[LOC_SHORT].length];
		System.arraycopy(LOCALES[LOC_SHORT], 0, ret, 0, ret.length);
		return ret;
	}

	public static final String[] getLocalizationsFull()
	{
		String[] ret = new String[LOCALES[LOC_FULL].length];
		System.arraycopy(LOCALES[LOC_FULL], 0, ret, 0, ret.length);
		return ret;
	}
	
	/**
	 * Index i of the result matches index i of getLocalizationsShort.
	 */
	public static final boolean[] getLocalizationsUseSystemFont()
	{
		boolean[] ret = new boolean[LOCALES[LOC_DEFFONT].length];
		for (int i = 0; i < ret.length; ++i)
		{
			ret[i] = "1".equals(LOCALES[LOC_DEFFONT][i]);
		}
		
		return ret;
	}

	public static final int getActiveLocalizationIndex()
	{
		synchronized (STRINGS)
		{
			return currentLocale;
		}
	}

	/**
	 * DEFAULT_LOCALIZATION resolves to currentLocale; activating the already loaded language
	 * returns early with no reload.
	 */
	public static final void activateLocalization(int ind)
	{
		synchronized (STRINGS)
		{
			boolean oldLoc = Strings.bLocalizationLoaded;
			if (ind == DEFAULT_LOCALIZATION)
			{
				ind = currentLocale;
			}
			
			if (ind < 0 || ind >= LOCALES[LOC_SHORT].length)
			{
				throw new IllegalArgumentException("wrong ind " + ind);
			}
			
			if (oldLoc && ind == currentLocale)
			{
				return;
			}
			
			boolean multilang = isMultilang();
				
	        // For example, with code "ru" the suffix is "_ru"; a single-language setup passes null
	        // and keeps every key unchanged.
	        String locSuffix = (multilang) ? "_" + LOCALES[LOC_SHORT][ind] : null;
	        Strings.readFile(Utils.utfBytes2String(SDK_SETTINGS_FILENAME, true), locSuffix, "", null, true, false);
			// The resize callback runs only on the very first load.
			if (!Strings.bLocalizationLoaded)
			{
				HCLib.activeGUI.onDisplayResize(HCLib.iGUIWidth, 
												HCLib.iGUIHeight);
			}
			// The flag and index are set before HCLib.save so the saved state already holds the
			// new language.
			Strings.bLocalizationLoaded = true;
	        
			currentLocale = ind;
			HCLib.save();
			
	        if (Strings.isMultilang())
	        {
	            HCLib.callDemoModule(new String(HCLib.DEMO_ACTION_lang_) + LOCALES[LOC_SHORT][ind]);
	        }

			// The greeting is sent only on the first activation, not on later language switches.
			if (!oldLoc)
			{
				YourCraftProfile prof = ProfileManager.getActiveProfile(); 
				
				if (prof != null)
				{
					prof.sayHello();
				}
			}
			
	        // The finally block refreshes server articles even when readFile throws because the
	        // localization file is missing.
	        try
			{
				if (localizationFileName != null)
				{
					// Example with base name "loc" and language "ru": separate files read "locru"
					// keeping all keys, while one combined file reads "loc" keeping only keys
					// ending in "_ru"; "lib.loc_index" decides whether the by-index array is
					// rebuilt.
					Strings.readFile(localizationFileName +
			                ((Strings.isMultilang() && separateLocalFiles) 
			                		? LOCALES[LOC_SHORT][ind]
                                        : ""),
					        (Strings.isMultilang() && !separateLocalFiles) 
			                ? "_" + LOCALES[LOC_SHORT][ind] 
			                : null,
					        null,
					        null, false, 
				        Strings.getProperty("lib.loc_index", false));
				}
			} finally
			{
				ServerArticles.refreshAll();
			}
		}
	}
	
	/**
	 * A null or unknown code falls back to index 0, not to the current language.
	 */
	public static final void activateLocalization(String loc)
	{
		synchronized (STRINGS)
		{
			int ind = 0; 
			
			if (null != loc)
			{
				for (int i = 0, len = LOCALES[LOC_SHORT].length; i < len; ++i)
				{
					if (loc.equalsIgnoreCase(LOCALES[LOC_SHORT][i]))
					{
						ind = i;
						break;
					}
				}
			}
			
			activateLocalization(ind);
		}
	}
	
	/**
	 * Returns the newly active index, or DEFAULT_LOCALIZATION when only one language exists.
	 */
	public static final int activateNextLocalization()
	{
		synchronized (LOCALES)
		{
			return activateNeighborLocalization(true);
		}
	}
	
	public static final int activatePrevLocalization()
	{
		synchronized (LOCALES)
		{
			return activateNeighborLocalization(false);
		}
	}
    
	/**
	 * More than one short code means multi-language; null before init counts as single-language.
	 */
	public static final boolean isMultilang()
	{
		return LOCALES[LOC_SHORT] != null && LOCALES[LOC_SHORT].length > 1;
	}

	/**
	 * Reads the font flag of the current language from the LOC_DEFFONT row.
	 */
	public static final boolean isUseSystemFont()
	{
        return "1".equals(LOCALES[LOC_DEFFONT][currentLocale]);
	}

	public static final void readFile(String file, String key_suffix, 
	        String key_from, String key_until)
	{
		readFile(file, key_suffix, key_from, key_until, false, false);
	}

	public static final void setUTFReadMode(boolean utf_mode)
	{
        bUTFReadMode = utf_mode;
	}
    
    public static final void reset()
    {
        STRINGS.clear();
        stringsByIndex = null;
    }

	/**
	 * An empty file name with no resource is ignored, while any other missing resource throws
	 * RuntimeException; the stream is closed whether reading succeeds or fails.
	 */
	static final void readFile(String file, String key_suffix, String key_from, 
	        String key_until, boolean decript, boolean create_index)
	{
		final InputStream is = Utils.getResourceAsStream(file);
		if (is == null && file.length() == 0)
		{
			return; // an emptied name: no such file (the SDK settings are in the game's strings)
		}
		if (is == null)
		{
			throw new RuntimeException("no file " + file);
		}
		try
		{
			readStream(new DataInputStream(is), key_suffix, key_from, key_until, decript, create_index);
		} finally
		{
			Utils.closeInputStream(is);
		}
	}
	
    /**
     * Stores "key: value" records into STRINGS, optionally keeping only keys with a suffix,
     * starting at key_from and stopping after key_until.
     */
    private static final void readStream(DataInputStream dss, String key_suffix, 
	        String key_from, String key_until, boolean decript, boolean create_index)
	{
	    synchronized (STRINGS)
        {
            Vector vs = 
                    create_index ? new Vector() : null;
            
            try
            {
                DataInputStreamEx dis = new DataInputStreamEx(dss);
                // When key_from is given, records are skipped until a key equal to it appears;
                // that record itself is stored.
                boolean skip = key_from != null;
                while (true)
                {
                    String text;
                    if (bUTFReadMode) // UTF mode
                    {
                        text = ((DataInputStreamEx) dis).readUTF();
                    } else // line mode
                    {
                        text = ((DataInputStreamEx) dis).readLineToEnd();
                    }
                    if (!bUTFReadMode && text == null) 
                    {
                        break;
                    }
                    if (decript)
                    {
                        // Encrypted records are hex text decoded with the XOR key before parsing.
                        text = Utils.utfBytes2String(Utils.hexToBytes(text, HCLib.XOR_KEY.get(), false), false);
                    }
                    // entries have the form "key: value"
                    final int index = text.indexOf(':');
                    if (index == -1)
                        continue;
                    String key = text.substring(0, index);
                    // The value starts two characters after the colon, skipping ": "; for example
                    // "TITLE: Hello" gives key "TITLE" and value "Hello".
                    String value = text.substring(index + 2, text.length());
                    boolean skip2 = false; 
                    if (key_suffix != null)
                    {
                        // With suffix "_ru", "NAME_ru" is stored as "NAME", while "NAME_en" is not
                        // stored.
                        skip2 = !key.endsWith(key_suffix);
                        key = !skip2 ? key.substring(0, key.length() -
                                                        key_suffix.length()) : key; // suffix trimming
                    }
                    if (skip && key_from != null && key_from.equals(key))
                        skip = false;
                    if (!skip && !skip2)
                    {
                        STRINGS.put(key, value);
                        if (vs != null)
                            vs.addElement(value);
                    }
                    
                    // Reading stops after the key_until record, which has already been stored if
                    // it was not skipped.
                    if (key_until != null && key_until.equals(key))
                        break;
                }
                // in UTF mode reading ends with an exception at the end of stream
            } catch (Exception eof)
            {
            }
            
            // Any exception ends reading quietly, keeping entries stored so far; the index array
            // is replaced only when create_index was set, even after an early stop.
            if (vs != null)
                stringsByIndex = Utils.vector2strArray(vs);
        }
	}
	
	static final void save(DataOutputStreamEx os) throws IOException
	{
		// Only the language index is persisted; load must read exactly one int in the same
		// position.
		os.writeInt(currentLocale);
	}
	
	static final void load(DataInputStreamEx is) throws IOException
	{
		currentLocale = is.readInt();
		// A saved index beyond the current language list falls back to 0.
		if (currentLocale >= LOCALES[0].length)
		{
			currentLocale = 0;
		}
	}

	/**
	 * Wraps around the list: with 3 languages, next from index 2 gives 3 % 3 = 0, and previous
	 * from 0 gives -1, then 3 - 1 = 2.
	 */
	private static final int activateNeighborLocalization(boolean next)
	{
        synchronized (LOCALES)
        {
            if (LOCALES[LOC_SHORT].length > 1)
            {
                int ind = currentLocale + ((next) ? 1 : -1);
                if (ind >= LOCALES[LOC_SHORT].length)
                {
                    ind = ind % LOCALES[LOC_SHORT].length;
                } else if (ind < 0)
                {
                    ind = LOCALES[LOC_SHORT].length - Math.abs(ind);
                }
                activateLocalization(ind);
            	return ind;
            } else
            {
            	return DEFAULT_LOCALIZATION;
            }
        }
	}

	/**
	 * The application property is decoded to bytes holding key and value UTF pairs, read until the
	 * stream ends; failures leave properties as they were.
	 */
	private static void readJadCodedParams(final String prop)
	{
	    try
        {
            String code = Utils.getAppProperty(prop);
            if (code != null)
            {
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(
                                Utils.decodeSecretToBytes(code)));
                try
                {
                    for (;;)
                    {
                        setProperty(dis.readUTF(), dis.readUTF());
                    }
                } catch (Exception eof)
                {
                    Utils.closeInputStream(dis);
                }
            }
        } catch (Exception ignore)
        {
        }
	}
    
	/**
	 * Saved server properties are read in UTF record form with no filters; missing data or read
	 * errors are ignored.
	 */
	public static final void readServerParams()
    {
        synchronized (HCLib.SERVER_PROPS_RMS_NAME)
        {
            try
            {
                DataInputStreamEx dss = Utils.loadData(
                                        new String(HCLib.SERVER_PROPS_RMS_NAME));
                if (dss != null)
                    Strings.readStream(dss, null, null, null, false, false);
            } catch (Exception ignore)
            {
            }
        }
    }

	/**
	 * Replaces every line-break marker character with '\n'; for example, with marker '|' the text
	 * "a|b" becomes two lines.
	 */
	static final String getSplittedProperty(String key)
	{
		String v = Strings.getProperty(key);
		return ((Strings.charNewLine != 0) && v != null) 
		                ?
		                        v.replace(Strings.charNewLine, '\n') 
		                        : v;
	}
	
	static final boolean isLocalizationLoaded()
	{
		synchronized (STRINGS)
		{
			return Strings.bLocalizationLoaded;
		}
	}

	static final XInt[] getDefCounters()
	{
		XInt[] ret = Utils.getDefCounters();
		try
		{
			// While dfnc_Props holds a byte[][], this cast throws ClassCastException, and the
			// value from Utils.getDefCounters is returned instead.
			ret = (XInt[]) dfnc_Props;
		} catch (Throwable ignore)
		{
		}
		return ret;
	}

    /**
     * Built once from the byte keys with the platform default charset, then the same array is
     * returned on later calls.
     */
    static final String[] getDefKeys()
    {
        if (defKeyStrings == null)
        {
            byte[][] defKeys = Utils.dfnc_XInt.dfnc_CRC32.getDefKeys();
            defKeyStrings = new String[defKeys.length];
            for (int i = 0; i < defKeyStrings.length; ++i)
            {
                defKeyStrings[i] = new String(defKeys[i]);
            }
        }
        
        return defKeyStrings;
    }
}
