/*
 * Static entry point for the library's life cycle and shared settings. init stores the screen size
 * and key, loads localisation and the global property table, restores saved state and starts the
 * platform, profiles and GUI. ready then completes startup once, and update, draw and the input
 * methods forward each frame's work mostly to Utils. destroy, through destroyLib, saves state and
 * shuts the subsystems down. The bActive, bInited, bLoaded and destroy flags keep that order,
 * init, ready, destroy, save and load all lock on UNIQUE_ID, and global properties live in a
 * synchronised Hashtable stored under their own record name.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.DefaultGUI;
import com.jalrorel.sdk.gui.GUI;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class HCLib extends PlatformType
{
  public static final boolean DEBUG = false;
  public static final boolean DEFENCE = false;
  public static final boolean DEFENCE_C = true;

  private static final String GP_PREFIX = new String(new byte[]{});

  static final String LIB_VERSION = "1.6.17";
  static final int LIB_API_LEVEL = 8;

  public static final int KEY_EVENT_PRESSED = 0;
  public static final int KEY_EVENT_RELEASED = 1;
  public static final int KEY_EVENT_REPEATED = 2;

  public static final int POINTER_EVENT_PRESSED = 0;
  public static final int POINTER_EVENT_RELEASED = 1;
  public static final int POINTER_EVENT_DRAGGED = 2;

  public static final int KEY_ACTION_UP = 0;
  public static final int KEY_ACTION_DOWN = 1;
  public static final int KEY_ACTION_LEFT = 2;
  public static final int KEY_ACTION_RIGHT = 3;
  public static final int KEY_ACTION_FIRE = 4;
  public static final int KEY_ACTION_LSK = 5;
  public static final int KEY_ACTION_RSK = 6;
  public static final int KEY_ACTION_BACK = 7;
  /**
   * Sentinel well outside the 0..7 action range; iLSKCode and iRSKCode start with it until real
   * soft key codes are assigned.
   */
  public static final int KEY_ACTION_NONE = 0x77FFFFFF;

  /**
   * Written first by save; load reads it back into rms_protocol_ver, which
   * checkLibRMSProtocolVersion compares against 2 and 4.
   */
  static final int RMS_PROTOCOL_VER = 4;

  /**
   * bActive is true from a completed init until destroyLib. bInited stays true afterwards, so
   * checkState rejects a second init. bLoaded marks that ready has run and destroyLib clears it.
   * bDestroyCalled makes destroy act only once.
   */
  private static boolean bActive = false;
  private static boolean bLoaded = false;
  private static boolean bInited = false;
  private static boolean bDestroyed = false;
  private static boolean bDestroyCalled = false;
  private static HCMIDlet midlet = null;

  static String strAppName = null;
  static int iAppID = 0;
  static int iPortID = 0;
  static int iProductID = 0;
  static int iProviderID = 0;
  static int iPlatformID = 0;
  static String strAppLangID = null;
  static String strAppVersion = null;

  static boolean bWapJava = false;
  static boolean bSMSJava = false;

  static int iScreenWidth = 0;
  static int iScreenHeight = 0;
  static boolean bLandscape = false;

  static int iLSKCode = KEY_ACTION_NONE;
  static int iRSKCode = KEY_ACTION_NONE;

  static final XInt XOR_KEY = new XInt(0);
  /**
   * Seeded with the low 31 bits of the clock so it is never negative, then overwritten by the
   * saved value in load; it also serves as the lock for the life cycle methods.
   */
  static final XInt UNIQUE_ID = new XInt((int) (System.currentTimeMillis() & 0x7FFFFFFF));

  /**
   * Stays -1 when no saved record exists, so checkLibRMSProtocolVersion takes its lowest branch on
   * a fresh install.
   */
  static int rms_protocol_ver = -1;
  static long initTime = 0;



  public static final void init(int screen_width, int screen_height, String loc_filename, boolean loc_separate_files,
                                int achievements_cnt, int rms_protocol, int xkey, Class profile_class)
  {
    // Passes a null GUI, so the full init path falls back to a DefaultGUI bound to the midlet.
    init(screen_width, screen_height, loc_filename, loc_separate_files, achievements_cnt, rms_protocol, xkey, profile_class, null);
  }

  public static final void init(int screen_width, int screen_height, String loc_filename, boolean loc_separate_files,
                                int achievements_cnt, int rms_protocol, int xkey, Class profile_class, GUI gui)
  {
    synchronized(UNIQUE_ID)
    {
      if(!madeWithMarmalade)
      {
        System.out.println("sdk-"+LIB_VERSION+"-"+LIB_API_LEVEL);
      }

      if(!madeWithMarmalade)
      {
        // Throws if init already ran or no midlet is set, so setMidlet must be called before init.
        checkState();
      }

      iScreenWidth = screen_width;
      iScreenHeight = screen_height;
      // A 320x240 screen gives landscape; a square screen counts as portrait because the
      // comparison is strict.
      bLandscape = iScreenWidth > iScreenHeight;

      XOR_KEY.set(xkey);

      // Strings must be initialised first, because checkLibVersion and loadGlobalProperties read
      // through it.
      Strings.init(loc_filename, loc_separate_files);
      checkLibVersion();
      loadGlobalProperties();

      if(!madeWithMarmalade)
      {
        // load runs before the protocol check so that rms_protocol_ver holds the saved version, or
        // -1 when nothing was saved.
        load();
        checkLibRMSProtocolVersion(rms_protocol_ver);
        initVersion();
        // On failure init returns with bActive and bInited still false, so checkState lets a later
        // init call try again.
        if(!Platform.init()) return;
        trackStartEvents();
        Utils.init();
        YourCraftProfile.initYourCraftProfile(achievements_cnt, rms_protocol);
        ProfileManager.init(profile_class);
        Strings.setRawProperty(Utils.dfnce_key_for_keys_of_keys, new String(new byte[]{}));
        Strings.setRawProperty(Strings.getRawProperty(Utils.dfnce_key_for_keys_of_keys), HCLib.DEFENCE_KEYS);
        setGUI(gui==null? (GUI)new DefaultGUI(midlet): gui);
        // getPlatform always returns PLATFORM_ANDROID, so this branch always runs here.
        if(getPlatform()==PLATFORM_ANDROID) /* Android only */
        {
          ActionThread.startAction((byte)11, null);
        }
      }

      initTime = System.currentTimeMillis();
      libThread = Thread.currentThread();

      // The flags are set only at the end, so an init that throws or returns early never marks the
      // library active; clearing the destroy flags lets destroy work again after a new init.
      bActive = true;
      bInited = true;
      bDestroyed = false;
      bDestroyCalled = false;
    }
  }

  public static final void ready()
  {
    synchronized (UNIQUE_ID)
    {
      // Repeated calls do nothing until destroyLib clears bLoaded.
      if(bLoaded) return;

      if(!Strings.isLocalizationLoaded())
      {
        final String msg =  Utils.utfBytes2String(new byte[]{}, true);
        throw new IllegalStateException(msg);
      }

      libThread = Thread.currentThread();

      try
      {
        // With getPlatform fixed to PLATFORM_ANDROID, this block is skipped.
        if(getPlatform()!=PLATFORM_ANDROID) /* Midlet only */
        {
          final byte[][] dfnc_Props = ((byte[][])Strings.dfnc_Props);
          final byte[] androidCRC = dfnc_Props[DK_str_c2AndroidCRC];
          if(jNeedActivationDialog(Utils.utfBytes2String(androidCRC, true), androidCRC))
          {
            Utils.showMessage(null, Strings.getSplittedProperty(Strings.TXT_ACTIVATION_MESSAGE), Strings.getSplittedProperty(Strings.TXT_OK));
          }
          final XInt dc4 = Strings.getDefCounters()[4];
          dc4.set(lActivateURL(Utils.utfBytes2String(androidCRC, true), androidCRC));
        }

        if(isDefUp())
        {
          YourCraftProfile.reset();
        }

        if(isDemoVersion() || isDefUp())
        {
          Strings.setProperty(new String(new byte[]{}), "0");
        }
      }
      finally
      {
        // Set in finally, so a ready that throws part way is still treated as done and is not
        // retried.
        bLoaded = true;
      }

      // The property defaults to true on Android, so there action 10 starts whenever bWapJava is
      // set, unless the property turns it off.
      if(isInternetEnabled() && Strings.getProperty("lib.use_srvr_props", getPlatform()==PLATFORM_ANDROID?true:false))
      {
        ActionThread.startAction((byte)10, null);
      }
    }
  }

  public static final void destroy()
  {
    synchronized (UNIQUE_ID)
    {
      if(bDestroyCalled) return;
      bDestroyCalled = true;

      // isDemoVersion returns false, so the else branch runs: destroyLib followed by
      // notifyDestroyed, which needs a non-null midlet.
      if(isDemoVersion())
      {
        if(getPlatform()!=PLATFORM_ANDROID)
        {
          destroyLib();
        }
        callDemoModule(new String(DEMO_ACTION_exit));
      }
      else
      {
        destroyLib();
        getMidlet().notifyDestroyed();
      }
    }
  }

  private static final String PRP_DESTROY_LIB = new String(new byte[]{});

  static final byte[] DEMO_ACTION_lang_ = {};

  /**
   * Uses its own lock instead of UNIQUE_ID, so setGlobalProperty can reach it while holding the
   * property table lock; the bActive guard makes repeated calls do nothing.
   */
  private static final void destroyLib()
  {
    synchronized (PRP_DESTROY_LIB)
    {
      try
      {
        if(!bActive) return;
        bActive = false;

        // Both stores are written before the subsystems are torn down, while their data is still
        // in place.
        saveGlobalProperties();
        save();
        libThread = null;

        ServerAd.destroy();
        ProfileManager.destroy();
        YourCraftProfile.destroy();
        Platform.destroy();
        Utils.track(new String(new byte[]{}));
        Analytics.destroy();
        bLoaded = false;
        bDestroyed = true;
      }
      catch(Throwable t)
      {
        // Any failure is printed and swallowed; the remaining steps are skipped, so bLoaded and
        // bDestroyed may keep their old values.
        t.printStackTrace();
      }
    }
  }

  public static final boolean isInternetEnabled()
  {
    return bWapJava;
  }

  public static final boolean isSMSEnabled()
  {
    return bSMSJava;
  }

  public static final boolean isFirstAppLaunch()
  {
    return bTheFirstAppLaunch;
  }

  public static final boolean isFreemiumVersion()
  {
    return Strings.getProperty("", false);
  }

  public static final boolean update()
  {
    // Runs once per request: with a profile active it marks one DEFENCE_KEYS entry as 1 in
    // Strings' raw properties, creating the XInt if absent, and then clears bForceDefence.
    if(bForceDefence && isActive() && (ProfileManager.getActiveProfile()!=null))
    {
      final String def_sms_post_fix = Utils.getDefenceSMSPostfix();

      // Appending a NUL keeps charAt(0) valid even if the decoded string is empty. A match at
      // position 3 gives index 2, while no match gives -2, which the range check rejects.
      final int ind = def_sms_post_fix.lastIndexOf((Utils.utfBytes2String(new byte[]{}, true)+"\0").charAt(0)) - 1;
      if(ind>=0 && ind<DEFENCE_KEYS.length)
      {
        final XInt xi = (XInt)Strings.getRawProperty(new String(DEFENCE_KEYS[ind]));
        if(xi==null)
        {
          XInt dc = XInt.createDefXInt(1);
          Strings.setRawProperty(new String(DEFENCE_KEYS[ind]), dc);
        }
        else
        {
          xi.set(1);
        }

        Utils.sleep(2);
      }

      bForceDefence = false;
    }

    // Records the calling thread on every frame, so libThread follows whichever thread last drove
    // the library.
    libThread = Thread.currentThread();
    return Utils.update();
  }

  public static final boolean isScreenBlocked()
  {
    return Utils.isScreenBlocked();
  }

  public static final void draw(Graphics g)
  {
    // The check runs before every frame is drawn.
    dfnc_FakeCheck();
    Utils.draw(g);
  }

  public static final void drawGL(Object gl)
  {
    Platform.drawGL(gl);
  }

  public static boolean pointerEvent(int event, int x, int y)
  {
    return Utils.pointerEvent(event, x, y);
  }

  public static boolean keyEvent(int event, int keyCode)
  {
    return Utils.keyEvent(event, keyCode);
  }

  public static final String getAppName()
  {
    return strAppName;
  }

  public static final int getAppID()
  {
    return iAppID;
  }

  public static final int getPortID()
  {
    return iPortID;
  }

  public static final int getProductID()
  {
    return iProductID;
  }

  public static final int getProviderID()
  {
    return iProviderID;
  }

  public static final int getPlatformID()
  {
    return iPlatformID;
  }

  public static final String getAppLangID()
  {
    return strAppLangID;
  }

  public static final String getAppVersion()
  {
    return strAppVersion;
  }

  public static final String getPlatformChar()
  {
    switch(getPlatform())
    {
      case PLATFORM_J2ME:         return "";
      case PLATFORM_BLACKBERRY5:  return "";
      case PLATFORM_ANDROID:      return "";
    }
    return "";
  }

  /**
   * Returns null when the key is absent; the typed overloads below map that null to their default.
   */
  public static final String getGlobalProperty(String key)
  {
    final Hashtable hashtable = HCLib.GLOBAL_PROPS;
    synchronized(hashtable)
    {
      return (String)hashtable.get(key);
    }
  }

  public static final String getGlobalProperty(String key, String def_val)
  {
    String res = getGlobalProperty(key);
    return res != null ? res : def_val;
  }

  public static int getGlobalProperty(String key, int def_val)
  {
    return Utils.str2int(getGlobalProperty(key), def_val);
  }

  public static long getGlobalProperty(String key, long def_val)
  {
    return Utils.str2long(getGlobalProperty(key), def_val);
  }

  private static final String STR_1 = new String(new byte[]{49});

  /**
   * A missing key gives def_val, but any stored value other than "1" or STR_TRUE gives false, not
   * the default.
   */
  public static boolean getGlobalProperty(String key, boolean def_val)
  {
    final String val = getGlobalProperty(key);
    return val == null ? def_val : STR_1.equals(val) || STR_TRUE.equals(val);
  }

  private static final String STR_TRUE = new String(new byte[]{});

  public static final void setGlobalProperty(String key, String val)
  {
    Hashtable hashtable = HCLib.GLOBAL_PROPS;
    synchronized(hashtable)
    {
      // On Android, writing any value under the PRP_DESTROY_LIB key shuts the library down instead
      // of storing anything.
      if((getPlatform() == PLATFORM_ANDROID) && PRP_DESTROY_LIB.equals(key)) //;; Android only
      {
        destroyLib();
        return;
      }

      // A null value removes the key, because Hashtable does not accept null values.
      if(val == null) hashtable.remove(key);
      else hashtable.put(key, val);
    }
  }

  public static final void setGlobalProperty(String key, int val)
  {
    setGlobalProperty(key, ""+val);
  }

  public static final void setGlobalProperty(String key, long val)
  {
    setGlobalProperty(key, ""+val);
  }

  public static final void setGlobalProperty(String key, boolean val)
  {
    // Booleans are stored as "1" or "0", matching what the boolean getter accepts as true.
    setGlobalProperty(key, val?""+1:""+0);
  }

  public static final void saveGlobalProperties()
  {
    final Hashtable hashtable = HCLib.GLOBAL_PROPS;
    synchronized(hashtable)
    {
      try
      {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStreamEx dos = new DataOutputStreamEx(bos);
        // Layout: an XInt entry count, then key and value pairs as XUTF; loadGlobalProperties
        // reads the same order.
        dos.writeXInt(new XInt(hashtable.size()));
        final Enumeration keys = hashtable.keys();
        while(keys.hasMoreElements())
        {
          final String key = (String)keys.nextElement();
          dos.writeXUTF(key);
          dos.writeXUTF((String)HCLib.GLOBAL_PROPS.get(key));
        }
        Utils.closeOutputStream(dos);
        Utils.saveData(HCLib.getRSName() + new String(GLOBAL_PROPS_RMS_SUFFIX), bos.toByteArray());
      }
      catch(Exception ex)
      {

      }
    }
  }

  public static final void clearGlobalProperties()
  {
    final Hashtable hashtable = HCLib.GLOBAL_PROPS;
    synchronized(hashtable)
    {
      hashtable.clear();
    }
  }

  private static final Hashtable GLOBAL_PROPS = new Hashtable();
  private static final byte[] GLOBAL_PROPS_RMS_SUFFIX = {};

  public static final GUI getGUI()
  {
    return activeGUI;
  }

  public static final HCMIDlet getMidlet()
  {
    return midlet;
  }

  public static final boolean isDefUp()
  {
    final String s = Utils.getDefenceSMSPostfix();
    // True when the postfix contains the marker character; the appended NUL keeps charAt(0) valid.
    return s.indexOf((Utils.utfBytes2String(new byte[]{}, false)+"\0").charAt(0)) > -1;
  }

  static XInt eVerifyVendor(byte[] date12345)
  {
    return null;
  }

  static XInt hVerifyMEPlatform(final int param, byte[] url)
  {
    return null;
  }

  /**
   * Private and empty, so the class is used only through its static members.
   */
  private HCLib(String key)
  {

  }

  private static final void checkState()
  {
    if(bActive || bInited)
    {
      throw new IllegalStateException(Utils.utfBytes2String(new byte[]{}, true));
    }
    if(getMidlet() == null)
    {
      throw new IllegalStateException(Utils.utfBytes2String(new byte[]{}, true));
    }
  }

  private static final void checkLibVersion()
  {
    if(madeWithMarmalade)
    {
      if(!Strings.getProperty(Utils.utfBytes2String(EXTDEFSUPPORT, true), false))
      {
        throw new IllegalArgumentException(new String(new byte[]{}));
      }
    }
    else
    {
      // A missing APILEVEL property yields -999, which never equals LIB_API_LEVEL (8), so the
      // exception message carries the value that was found.
      final int max_version = Strings.getProperty("APILEVEL", -999);
      if(max_version != LIB_API_LEVEL)
      {
        throw new IllegalArgumentException(new String(new byte[]{}) + max_version);
      }
    }
  }

  private static final void initVersion()
  {
    // The default survives only if getAppProperty throws; if it returns null, strAppVersion
    // becomes null.
    strAppVersion = "1.0.0";
    try {
      strAppVersion = Utils.getAppProperty("MIDlet-Version");
    } catch (Exception ex) {}
  }

  private static final void trackStartEvents()
  {
    // bTheFirstAppLaunch is only valid after load, so this must run after load, as init does.
    if(isFirstAppLaunch())
    {
      Utils.track(new String(new byte[]{}));
    }

    Utils.track(new String(new byte[]{}));
  }

  /**
   * Version -1, 0 or 1 clears the image and article caches; 2 or 3 clears the image and ad caches;
   * 4 and above keeps all caches.
   */
  private static final void checkLibRMSProtocolVersion(final int protocol_ver)
  {
    if(protocol_ver < 2)
    {
      AsyncImage.deleteAllCache();
      ServerArticles.deleteAllCache();
    }
    else if(protocol_ver < 4)
    {
      AsyncImage.deleteAllCache();
      ServerAd.deleteAllCache();
    }
  }

  static final void setMidlet(HCMIDlet m)
  {
    // A null argument leaves the current midlet unchanged.
    if(m!=null) midlet = m; else getMidlet();
  }

  static final boolean isActive()
  {
    return bActive;
  }

  static final boolean isInited()
  {
    return bInited;
  }

  static final boolean isLoaded()
  {
    return bLoaded;
  }

  static final boolean isDestroyed()
  {
    return bDestroyed;
  }

  static final void save()
  {
    final XInt uid = UNIQUE_ID;
    synchronized(uid)
    {
      try
      {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStreamEx dos = new DataOutputStreamEx(bos);
        // Layout: an int protocol version, UNIQUE_ID, then the Strings state; load reads the same
        // order, and errors are swallowed.
        dos.writeInt(RMS_PROTOCOL_VER);
        uid.writeTo(dos);
        Strings.save(dos);
        Utils.closeOutputStream(dos);
        Utils.saveData(getRSName(), bos.toByteArray());
      }
      catch(Exception e)
      {
      }
    }
  }

  static final void load()
  {
    final XInt uid = UNIQUE_ID;
    synchronized(uid)
    {
      try
      {
        final DataInputStreamEx dis = Utils.loadData(getRSName());
        rms_protocol_ver = dis.readInt();
        uid.readFrom(dis);
        Strings.load(dis);
        Utils.closeInputStream(dis);
        bTheFirstAppLaunch = false; // saved data exists, so this is not the first launch
      }
      catch(Exception e)
      {
        // Any failure, including a missing record, writes a fresh save from the current values;
        // bTheFirstAppLaunch stays true and rms_protocol_ver keeps its earlier value.
        save();
      }
    }
  }

  private static boolean bTheFirstAppLaunch = true;

  static final String getRSName()
  {
    return Utils.utfBytes2String(new byte[]{}, true) + iAppID;
  }

  static final String getGPPrefix()
  {
    return GP_PREFIX;
  }

  static final void setGUI(GUI gui)
  {
    // The GUI area is reset to the full screen before Platform.initGUI reads it.
    iGUIWidth = iScreenWidth;
    iGUIHeight = iScreenHeight;
    activeGUI = gui;
    Platform.initGUI();
  }

  static final void forceRedraw()
  {
    // Reads the midlet into a local once, so the null check and the call use the same object;
    // failures during the redraw are ignored.
    HCMIDlet m = midlet;
    if(m != null)
    {
      try
      {
        m.forceRedraw();
      }
      catch(Exception e)
      {
      }
    }
  }

  static final void downloadServerParams()
  {
    // Takes SERV_PROPS_URL or the built-in default and replaces the "[pid]" placeholder with the
    // provider id, alongside a second placeholder filled with the app id.
    final String url = Utils.stringReplace(Strings.getProperty("SERV_PROPS_URL", new String(HCLib.SERVER_PROPS_URL)), new String[]{ "", "[pid]" }, new String[]{""+HCLib.getAppID(), ""+HCLib.getProviderID()});
    try
    {
      final byte[] bytes = Utils.httpRequest(url, "GET", null);
      synchronized(HCLib.SERVER_PROPS_RMS_NAME)
      {
        // Only a non-null response replaces the stored record; network errors are swallowed, so
        // the previously saved parameters stay in place.
        if(bytes != null)
        {
          Utils.saveData(new String(HCLib.SERVER_PROPS_RMS_NAME), bytes);
        }
      }
    }
    catch(Exception e)
    {}
  }

  private static final void loadGlobalProperties()
  {
    final Hashtable hashtable = HCLib.GLOBAL_PROPS;
    synchronized(hashtable)
    {
      try
      {
        final DataInputStreamEx dis = Utils.loadData(HCLib.getRSName() + new String(HCLib.GLOBAL_PROPS_RMS_SUFFIX));
        // The table is cleared only after the record opens, so a missing record leaves the current
        // entries; a read that fails part way leaves a partly filled table.
        hashtable.clear();
        final int size = dis.readXInt().get();
        for(int i = 0; i < size; i++)
        {
          final String key = dis.readXUTF();
          final String val = dis.readXUTF();
          HCLib.GLOBAL_PROPS.put(key, val);
        }
        Utils.closeInputStream(dis);
      }
      catch(Exception e)
      {
      }
    }
  }

  //--------------------------------------------------------------------------------------------------------------------

  private static final void dfnc_FakeCheck()
  {
    // When active and any defence counter is non-negative while no midlet is set, it runs action 6
    // synchronously.
    if(!isActive()) return;

    final XInt[] defCounters = LocalProfile.getDefObj().getDefCounters();
    boolean b = false;
    for(int i = 0; i < defCounters.length; i++)
    {
      if(defCounters[i].get() >= 0)
      {
        b = true;
        break;
      }
    }

    if(b && getMidlet() == null)
    {
      ActionThread.action((byte)6, null);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------

  static GUI activeGUI = null;
  /**
   * Set to the screen size by setGUI.
   */
  static int iGUIWidth = 0;
  static int iGUIHeight = 0;

  /**
   * Set by init, ready and each update, and cleared in destroyLib.
   */
  static Thread libThread = null;

  //--------------------------------------------------------------------------------------------------------------------

  static XInt lActivateURL(String date5678, byte[] url)
  {
    return null;
  }

  static XInt qVerifyURL(byte[] date0123456)
  {
    return null;
  }

  static XInt mVerifyJarSize(String strToForcedJarSizeRingFromJad, byte[] str_b7JarSize)
  {
    return null;
  }

  static boolean jNeedActivationDialog(String s, byte[] a)
  {
    return false;
  }

  public static final byte PLATFORM_J2ME = 0;
  public static final byte PLATFORM_ANDROID = 1;
  public static final byte PLATFORM_BLACKBERRY5 = 2;

  //-------------------------------------------------------------------------

  static final int DK_str_b1Vendor = 0;
  static final int DK_str_b7JarSize = 1;
  static final int DK_str_b4Platform = 2;
  static final int DK_str_b8JarURL = 3;
  static final int DK_activateURLRes = 4;
  static final int DK_str_c2AndroidCRC = 5;

  static final byte[] DEMO_ACTION_init = {};
  static final byte[] DEMO_ACTION_is_demo = {};
  static final byte[] DEMO_ACTION_time_ended = {};
  static final byte[] DEMO_ACTION_purchase = {};
  static final byte[] DEMO_ACTION_exit = {};

  private static final byte[] DEMO_ACTION_unlock_ = {};
  private static final DCall demoModuleInterface = new DCall();

  static final boolean callDemoModule(Object _arg)
  {
    return false;
  }

  public static final void exd(Object activity, int versioncode_for_android_only_used_internal_lib_another_target_platform_is_see, OnResultListener inc, OnResultListener out, OnResultListener msx)
  {

  }

  static final void demoUnlockSetState(String caps)
  {

  }

  public static final boolean isDemoVersion()
  {
    return false;
  }

  public static final void demoEnd()
  {

  }

  public static final void demoPurchase()
  {

  }

  public static final void forceDef()
  {

  }

  static final byte[] SERVER_PROPS_RMS_NAME = {};

  static final byte[] SERVER_PROPS_URL = {};

  private static final XInt iTimeMaximumDefenceDelay = new XInt(101335);
  private static final XInt iTimeMinimumDefenceDelay = new XInt(62693);

  public static final int getDelay()
  {
    return 61090;
  }

  public static final void setDelay(int sms_min_in_minutes, int sms_max_in_minutes)
  {

  }

  /**
   * Always returns PLATFORM_ANDROID, so across this class the Android-only branches run and the
   * Midlet-only branches are skipped.
   */
  public static final byte getPlatform()
  {
    return PLATFORM_ANDROID;
  }

  //--------------------------------------------------------------------------------------------------------------------

  public static final void setDebugDefenceEnabled(boolean yes)
  {
  }

  static boolean bDebugDefence = false;

  static byte[] str_b0NoUse0 = {};
  static byte[] str_b1Vendor = {};
  static byte[] str_b2NoUse1 = {};
  static byte[] str_b3NoUse2 = {};
  static byte[] str_b4Platform = {};
  static byte[] str_b5Version = {};
  static byte[] str_b6NoUse3 = {};
  static byte[] str_b7JarSize = {};
  static byte[] str_b8JarURL = {};
  static byte[] str_b9NoUse4 = {};
  static byte[] str_baMANIFEST_Path = {};
  static byte[] str_bbFileSlash = {};
  static byte[] str_bdContentTypeName = {};
  static byte[] str_beContentTypeValue = {};
  static byte[] activateURLRes = {};
  static byte[] str_c2AndroidCRC = {};

  static byte[] str_disableActivate = {};

  static byte[] str_activateMagic = {};
  static byte[] str_httpSlash = {};
  static byte[] str_httpsSlash = {};

  //--------------------------------------------------------------------------------------------------------------------

  static final XInt iWidthDiv3 = new XInt(3);

  /**
   * Six entries, matching the 0..5 index range that update accepts; init stores the array as a raw
   * Strings property.
   */
  static final byte[][] DEFENCE_KEYS = new byte[6][];

  static String buildId = "";
  static String uniqId = "";

  static final byte[] defence_online_type_id = {};

  /**
   * Read and cleared by update, which acts on it only while a profile is active.
   */
  static boolean bForceDefence = false;

  /**
   * When true, init skips checkState, load and subsystem startup, and checkLibVersion checks the
   * EXTDEFSUPPORT property instead of APILEVEL.
   */
  static boolean madeWithMarmalade = false;

  static final byte[] EXTDEFSUPPORT = {};

  static final String HCSDK_URL_PROTOCOL = new String(new byte[]{});
}
