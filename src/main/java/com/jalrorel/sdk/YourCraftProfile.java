package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.TextValidator;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Subclasses must implement onReceiveBonuses and onProfileSynchronization; every other on... hook
 * here is an empty default. Static fields carry the configuration read by initYourCraftProfile for
 * all instances, instance fields carry one profile's session and authorization state.
 */
public abstract class YourCraftProfile extends MonetizationProfile
{
    // error codes
    public static final int ERROR_OK = 0;
    /**
     * Codes 1 to 19 are compared against the int that yourCraftServerRequestLowLevel reads at the
     * head of every response; the retry switch in yourCraftServerRequestWithErrorControl reacts to
     * the login, password, user-exists, session, force-change-login and activation-check codes
     * specially.
     */
    public static final int ERROR_OPERATION = 1;
    public static final int ERROR_LOGIN = 2;
    public static final int ERROR_PASSWORD = 3;
    public static final int ERROR_NO_CREDITS = 4;
    public static final int ERROR_WRONG_DEVICE = 5;
    public static final int ERROR_CONTENT_LOCKED = 6;
    public static final int ERROR_NO_CONTENT = 7;
    public static final int ERROR_NOT_ORIGINAL_CONTENT = 8;
    public static final int ERROR_SERVER_DATA = 9;
    public static final int ERROR_USER_EXISTS = 10;
    public static final int ERROR_CLIENT_DATA = 11;
    public static final int ERROR_SESSION_OUTDATED = 12;
    public static final int ERROR_NO_EMAIL = 13;
    public static final int ERROR_ONLINE_ACTIVATION_CHECK_FAILED = 14;
    public static final int ERROR_SESSION_NOT_VALID = 15;
    public static final int ERROR_FORCE_UPDATE = 16;
    public static final int ERROR_FORCE_CHANGE_LOGIN_INFO = 17;
    public static final int ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED = 18;
    public static final int ERROR_PROMOCODE_NOT_EXISTS = 19;
    /**
     * Codes above 1000 are raised on the client: ERROR_NOT_PERMITTED when the service or a feature
     * is off, ERROR_USER_CANCELED when a form or chooser is dismissed;
     * yourCraftServerRequestWithErrorMessage shows no message box for either.
     */
    public static final int ERROR_NOT_PERMITTED = 1002;
    public static final int ERROR_USER_CANCELED = 1001;

    // special error code
    public static final int ERROR_CONNECTION = -1;

    // collection type for action listContent
    public static final int CONT_TYPE_LIFE = 1;
    /**
     * openContent sends CONT_TYPE_LEVEL with the open-level action and a level_id parameter; any
     * other value, CONT_TYPE_LIFE included, goes to the payment action with only the type.
     */
    public static final int CONT_TYPE_LEVEL = 2;

    // social networks codes
    public static final int EXTERNAL_NETWORK_VKONTAKTE = 0;
    public static final int EXTERNAL_NETWORK_FACEBOOK = 1;
    public static final int EXTERNAL_NETWORK_TWITTER  = 2;
    public static final int EXTERNAL_NETWORK_MAILRU    = 3;
    public static final int EXTERNAL_NETWORK_BUZZ      = 4;
    public static final int EXTERNAL_NETWORK_YOUTUBE   = 5;

    // features
    public static final long FEATURE_SERVER_ACHIEVEMENTS = 0x01L;
    /**
     * Each feature is one bit of the static features mask, so a mask of 0x06 means server scores
     * and UGC download are on; setFeature sets or clears a bit and isFeatureSupported tests it.
     */
    public static final long FEATURE_SERVER_SCORES       = 0x02L;
    public static final long FEATURE_UGC_DOWNLOAD        = 0x04L;
    public static final long FEATURE_UGC_UPLOAD          = 0x08L;
    public static final long FEATURE_ADD_CREDITS_SMS     = 0x10L;
    public static final long FEATURE_ADD_CREDITS_ONLINE  = 0x20L;
    public static final long FEATURE_EDIT_PASSWORD       = 0x40L;
    public static final long FEATURE_PROFILE_LINK        = 0x80L;
    public static final long FEATURE_DISCUSSION_LINK    = 0x100L;
    public static final long FEATURE_SHOW_INFO          = 0x200L;
    /**
     * These two bits are package-private; prepareFeatures sets them only when HCLib.getPlatform()
     * returns 1 and the matching property is true, and activatePromocode checks the platform
     * again.
     */
    static final long FEATURE_ACTIVATE_PROMOCODE        = 0x400L;
    static final long FEATURE_GET_PAIR_PROMOCODE        = 0x800L;

    // mode params
    public static final byte MODE_NORMAL = 0;
    /**
     * mode starts as MODE_HIDDEN and stays so until prepareFeatures reads it for an enabled
     * service; isServerAccount is true for every other mode, and MODE_STRANGE survives only when a
     * default login and password are configured.
     */
    public static final byte MODE_HIDDEN = 1;
    public static final byte MODE_STRANGE = 2;

    private static final int LOGIN_MIN_LENGTH = 4;
    private static final int LOGIN_MAX_LENGTH = 24;
    /**
     * activatePromocode keeps prompting while the trimmed code is shorter than PROMOCODE_MIN_LEN,
     * and the input box accepts at most PROMOCODE_MAX_LEN characters; both numbers are also put
     * into the restrictions message.
     */
    private static final int PROMOCODE_MIN_LEN = 12;
    private static final int PROMOCODE_MAX_LEN = 14;
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final int PASSWORD_MAX_LENGTH = 50;

    // special userData indexes
    private static final int SERVER_SAVE_SLOT = -1;

    private static final String EXTERNAL_NETWORK_SHARE_URL_VKONTAKTE = "http://vkontakte.ru/share.php?url=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_FACEBOOK = "http://m.facebook.com/sharer.php?u=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_TWITTER = "https://mobile.twitter.com/home?status=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_MAILRU = "http://connect.mail.ru/share?url=[URL]";
    private static final String EXTERNAL_NETWORK_SHARE_URL_BUZZ = "http://www.google.com/buzz/post?url=[URL]";

    /**
     * Pairs a network code, kept as a decimal string, with a share template;
     * getExternalNetworkShareURL parses the first column back to an int to find the row, and
     * shareURLToExternalNetwork replaces [URL] in the second with the encoded link.
     */
    private static final String[][] EXTERNAL_NETWORK_SHARE_URLS = {
        { "" + EXTERNAL_NETWORK_VKONTAKTE, EXTERNAL_NETWORK_SHARE_URL_VKONTAKTE },
        { "" + EXTERNAL_NETWORK_FACEBOOK,  EXTERNAL_NETWORK_SHARE_URL_FACEBOOK },
        { "" + EXTERNAL_NETWORK_TWITTER,   EXTERNAL_NETWORK_SHARE_URL_TWITTER },
        { "" + EXTERNAL_NETWORK_MAILRU,    EXTERNAL_NETWORK_SHARE_URL_MAILRU },
        { "" + EXTERNAL_NETWORK_BUZZ,      EXTERNAL_NETWORK_SHARE_URL_BUZZ },
    };

    private static final String STR_TXT_PREF = "";
    private static final String STR_ERROR_PREF = "";
    /**
     * Values for the progress argument of the request helpers: DEFAULT shows a progress dialog
     * only when a library property is true, FORCE_SHOW always shows it, FORCE_NOT_SHOW never does.
     */
    static final int PROGRESS_DIALOG_DEFAULT = 0;
    static final int PROGRESS_DIALOG_FORCE_SHOW = 1;
    static final int PROGRESS_DIALOG_FORCE_NOT_SHOW = 2;

    // server protocol
    private static final int SCORES_PROTOCOL_NUMBER = 4;

    // server saves api
    private static final String SERVER_SAVE_PRES_CACHE_KEY = "";

    // server action codes for callServerFunction
    private static final byte SERVER_ACTION_authorizationForm     = 1;
    /**
     * These codes only travel inside the client, from asynchServerAction to the switches in
     * callServerFunction and callCallback; a code not listed there reaches the default branch and
     * throws IllegalArgumentException.
     */
    private static final byte SERVER_ACTION_deleteServerSave      = 2;
    private static final byte SERVER_ACTION_downloadContent       = 3;
    private static final byte SERVER_ACTION_getAdData            = 5;
    private static final byte SERVER_ACTION_refresh               = 6;
    private static final byte SERVER_ACTION_getPrice              = 7;
    private static final byte SERVER_ACTION_getServerScores       = 9;
    private static final byte SERVER_ACTION_isServerSaveExists    = 10;
    private static final byte SERVER_ACTION_listContent           = 11;
    private static final byte SERVER_ACTION_loadFromServer        = 12;
    private static final byte SERVER_ACTION_openContent           = 13;
    private static final byte SERVER_ACTION_passwordRecovery      = 14;
    private static final byte SERVER_ACTION_saveToServer          = 16;
    private static final byte SERVER_ACTION_submitAdData         = 17;
    private static final byte SERVER_ACTION_submitServerScores    = 19;
    private static final byte SERVER_ACTION_syncAchievements      = 20;
    private static final byte SERVER_ACTION_syncToServer          = 21;
    private static final byte SERVER_ACTION_uploadContent         = 22;

    // password represent types
    private static final byte PASSWORD_NORMAL = 0;
    /**
     * ycRequest sends the stored password URL-encoded for PASSWORD_NORMAL, the session-bound hash
     * from getPasswordHash for PASSWORD_HASH, and no password parameter for PASSWORD_NONE.
     */
    private static final byte PASSWORD_HASH   = 1;
    private static final byte PASSWORD_NONE   = 2;

    // session generation types
    private static final byte SESSION_UNAUTH = 0;
    /**
     * initSession returns null without any request for SESSION_NONE, a session id for
     * SESSION_UNAUTH, and for SESSION_AUTH a session id that has also been authenticated or
     * registered once.
     */
    private static final byte SESSION_AUTH   = 1;
    private static final byte SESSION_NONE   = 2;

    // authorization form indexes
    private static final int AUTH_FRM_IND_LOGIN = 0;
    /**
     * Positions in the array built by showAuthForm; the second password, email and phone fields
     * exist only in register mode, so indexes 2 to 4 are read only when bAuthTypeRegister is true.
     */
    private static final int AUTH_FRM_IND_PWD   = 1;
    private static final int AUTH_FRM_IND_PWD2  = 2;
    private static final int AUTH_FRM_IND_EMAIL = 3;
    private static final int AUTH_FRM_IND_PHONE = 4;

    // form field size
    private static final int FORM_MAX_PHONE_SIZE = 12;
    private static final int FORM_MAX_EMAIL_SIZE = 25;

    /**
     * The balance is kept XORed with this mask: 100 is stored as 100 ^ BALANCE_MEM_XOR and XORing
     * again on read gives 100; getSecureBalance uses the mask itself as the default, so a missing
     * value decodes to 0.
     */
    private static final int BALANCE_MEM_XOR = 0xF75ACA5A;

    // stat action names
    private static final String STAT_AUTH_TYPE_MANUAL_AUTH    = "manual";
    /**
     * statAuthType holds one of these; setLoggedIn tracks registration under its own action with
     * just the login, and any other type under the auth action as "login,type".
     */
    private static final String STAT_AUTH_TYPE_AUTO_AUTH      = "auto";
    private static final String STAT_AUTH_TYPE_REGISTER       = "reg";
    private static final String STAT_AUTH_TYPE_SESSION_AUTH   = "session";

    /**
     * Extra-data key from the server; setServerExtraDataParam copies its value into lAuthTimeDelta
     * only while that field is still -1, so later values are stored as extra data but not applied.
     */
    private static final String PROP_LOGIN_TIME_DELTA = "login_time_delta";

    private static final String PROFILE_PROP_PREFIX =
            "";

    /**
     * Permanent-property key names are built once at class load from byte arrays through
     * Utils.utfBytes2String, behind the shared prefix; login, password, logged-in flag, balance
     * and user id are all stored under keys built this way.
     */
    private static final String PROFILE_PROP_EMAIL = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_PHONE = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_LOGGEDIN = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_LOGIN = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_PASSWORD = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_BALANCE = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    private static final String PROFILE_PROP_USER_ID = PROFILE_PROP_PREFIX +
            Utils.utfBytes2String(new byte[] {
        }, true);

    /**
     * The request code compares actions by reference (action != YC_ACTION_GET_SCORES,
     * YC_ACTION_FORCE_AUTH_DIALOG == action, action == YC_ACTION_AUTH), so callers must pass these
     * exact arrays; ycRequest turns the bytes into the action parameter.
     */
    private static final byte[] YC_ACTION_LIST = {
    };
    private static final byte[] YC_ACTION_DOWNLOAD = {
    };
    private static final byte[] YC_ACTION_UPLOAD = {
    };
    private static final byte[] YC_ACTION_GET_USER_DATA = {
    };
    private static final byte[] YC_ACTION_SUBMIT_USER_DATA = {
    };
    private static final byte[] YC_ACTION_SUBMIT_SCORES = {
    };
    private static final byte[] YC_ACTION_GET_SCORES = {
    };
    private static final byte[] YC_ACTION_PAYMENT = {
    };
    private static final byte[] YC_ACTION_OPEN_LEVEL = {
    };
    private static final byte[] YC_ACTION_GET_PRICE = {
    };
    private static final byte[] YC_ACTION_ACHIEVEMENTS = {
    };
    private static final byte[] YC_ACTION_AUTH = {
    };
    private static final byte[] YC_ACTION_REGISTER = {
    };
    private static final byte[] YC_ACTION_AUTH_MAIL = {
    };
    private static final byte[] YC_ACTION_GET_USER_ID = {
    };
    private static final byte[] YC_ACTION_PROMOCODE = {
    };
    /**
     * authorizationForm passes this action with a null URL, so the error-control loop opens the
     * login form, prepares the authorised session and returns before any action is sent.
     */
    private static final byte[] YC_ACTION_FORCE_AUTH_DIALOG = {
    };
    /**
     * Base used by getSupportURL when the SPRTURL property is missing.
     */
    private static final byte[] UPDATE_URL = {
    };

    /**
     * Common prefix of the GPROP_ keys that prepareFeatures looks up through Strings.getProperty.
     */
    private static final String PREFIX_STRING = new String(new byte[] {
            });

    private static final String GPROP_DEF_LOGIN = PREFIX_STRING + "";
    private static final String GPROP_DEF_PASS = PREFIX_STRING + "";

    // service customizable params
    private static final String GPROP_APIURL_UGC_API = PREFIX_STRING + "";
    /**
     * Each of these values passes through notEmptyString in prepareFeatures, so a property holding
     * only spaces counts as unset; the users URL must be longer than one character for the service
     * to be configured at all.
     */
    private static final String GPROP_APIURL_USERS_API = PREFIX_STRING + "url_users";
    private static final String GPROP_APIURL_API_GET_SESSION = PREFIX_STRING + "url_sess";
    private static final String GPROP_PROFILE_URL = PREFIX_STRING + "";
    private static final String GPROP_DISCUSSION_URL = PREFIX_STRING + "";
    private static final String GPROP_SCORES_URL = PREFIX_STRING + "";
    private static final String GPROP_CHANGE_LOGIN_URL = PREFIX_STRING + "url_ch_login";
    private static final String GPROP_SYSTEM = PREFIX_STRING + "";

    // UI params
    private static final String GPROP_SHOW_INFO = PREFIX_STRING + "info";
    private static final String GPROP_EDIT_PASS = PREFIX_STRING + "edpass";

    // features params
    private static final String GPROP_SERVER_ACHIEVEMENTS = PREFIX_STRING + "";
    private static final String GPROP_SERVER_SCORES = PREFIX_STRING + "";
    private static final String GPROP_UGC_DOWNLOAD = PREFIX_STRING + "";
    private static final String GPROP_UGC_UPLOAD = PREFIX_STRING + "";
    private static final String GPROP_SMS_PARAMS = PREFIX_STRING + "sms";
    private static final String GPROP_ADD_CREDITS_ONLINE = PREFIX_STRING + "olcrd";

    private static final String GPROP_MODE = PREFIX_STRING + "mode";

    // other params
    private static final String GPROP_GET_METH =  PREFIX_STRING + "get";
    private static final String GPROP_ENABLED =  PREFIX_STRING + "";
    private static final String GPROP_ACTIVATE_PROMOCODE =  PREFIX_STRING + "pcode_enter";
    private static final String GPROP_GET_PAIR_PROMOCODE =  PREFIX_STRING + "pcode_get";

    /**
     * Holder of a promotion text and image; the fields are package-private so code in this package
     * fills them, and the no-argument constructor leaves both null.
     */
    public static class PromotionInfo
    {
        String text = null;
        Image image = null;

        PromotionInfo() {
        }

        PromotionInfo(final String text, final Image image) {
            this.text = text;
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public Image getImage() {
            return image;
        }
    }

    private static final byte PREFIX_BYTES[] = new byte[] {
    };


    /**
     * Static, so the enabled flag, mode and features apply to every profile; reset clears bEnabled
     * and features but keeps mode, URLs and default credentials.
     */
    private static boolean bEnabled = false;
    private static long    features = 0L;
    private static byte    mode     = MODE_HIDDEN;

    /**
     * Filled by prepareFeatures; ycRequest compares its request argument with strAPIURL_users_api
     * and strAPIURL_api_get_session by reference, so callers must pass these fields themselves for
     * the extra parameters to be chosen correctly.
     */
    private static String strAPIURL_ugc_api = null;
    private static String strAPIURL_users_api = null;
    private static String strAPIURL_api_get_session = null;

    private static String strProfileURL = null;
    private static String strDiscussionURL = null;
    private static String strWebScoresURL = null;
    private static String strChangeLoginURL = null;

    private static String strSystem = null;

    /**
     * True when both a default login and a default password are configured; authorize then fills
     * an empty profile from them and skips the forced form and the login-restrictions message.
     */
    private static boolean bHardUserInfo = false;

    // strHttpConnectionMethod block
    private static String strHttpConnectionMethod = "GET";

    // hero user-info block
    private static String strDefaultLogin  = null;
    private static String strDefaultPassword  = null;

    // more games params
    private static String strMoreGamesURL = null;
    /**
     * getMoreGamesURL uses this URL instead of strMoreGamesURL while HCLib.isDefUp() is true.
     */
    static String strDefenceMoreGamesURL = null;

    static String[] DEVICE_YOURCRAFT_IDS = null;
    /**
     * Set from a library property in initYourCraftProfile; when true the synchronization flag is
     * raised and ActionThread action 1 is started.
     */
    static boolean bUseServerDeviceAccounts = false;
    static boolean bServerDeviceAccountsSynchronization = false;

    // api synch block
    private static final Object YC_SYNCH = new Object();
    /**
     * YC_SYNCH serialises session creation, extra-data parsing and server-save operations;
     * YC_LOGIN_PASS_SYNCH is taken wherever login and password are written together or read as a
     * pair.
     */
    private static final Object YC_LOGIN_PASS_SYNCH = new Object();

    static final Object ASYNCH_SERVER_REQUEST_SYNCH = new Object();
    static Thread asynchServerRequestThread = null;

    /**
     * Guards the counter changed by setSendApp2BackgroundOnServerRequest and read by
     * isSendApp2BackgroundOnServerRequest.
     */
    private static final Object sendApp2BackgroundOnServerRequest_SYNCH = new Object();

    /**
     * Bytes that needOnlineParamsCheck compares with a hex-decoded library parameter.
     */
    private static final byte[] defTypeHero =
            new byte[] {
    };

    /**
     * Static, so sayHello shows the welcome-back message at most once while the class is loaded,
     * whichever profile asks first.
     */
    private static boolean bSaidHello = false;

    /**
     * Global-property key under which getPairPromocode caches the pair code it obtained; the next
     * key records that the pair code was reported as already activated.
     */
    static final String PROMOCODE_CACHE_PROP = new String(new byte[] {
    });

    static final String PROMOCODE_ACIVATED_PROP = new String(new byte[] {
    });

    /**
     * Keys of the trailing key:value string that parseExtraData stores with setExtraData; price is
     * read back by getPrice, session by getSessionID, and balance and user_id are also copied into
     * permanent properties.
     */
    private static final String PROP_PRICE = "price";
    private static final String PROP_RATING = "rating";
    private static final String PROP_SESS_ID = "sess";
    private static final String PROP_BALANCE = "account";
    private static final String PROP_ACCOUNT_ID = "user_id";

    private static final String RECID_PROP_PREF = "";
    private static final String ACHSYNCH_PROP = "";
    private static final String SCORESYNCH_PROP_PREF = "";

    /**
     * True once the current session id has been authenticated or registered for this profile;
     * clearSession resets it, which makes the next SESSION_AUTH request authenticate again.
     */
    private boolean bSessionAuthorized = false;
    /**
     * Chooses register over auth in authorize and the form in fillInfoByUser; it starts true and
     * is set false by setLoggedIn, fillDefaultInfo, the login chooser and login errors of a
     * logged-in user.
     */
    private boolean bAuthTypeRegister = true;

    /**
     * -1 means the server has not yet sent a login time delta for this profile.
     */
    private long lAuthTimeDelta = -1L;
    /**
     * Makes onAuthorized run at most once per profile; setLoggedIn also schedules the notification
     * only while this is still false.
     */
    private boolean bAuthorizationNotifyed = false;
    /**
     * Counter rather than flag, so nested true/false calls pair up; a false call at zero leaves it
     * at zero.
     */
    private byte sendApp2BackgroundOnServerRequest = 0;

    /**
     * When true, fillInfoByUser shows the login-restrictions message before the form; it is
     * cleared once shown and set again after invalid input, a change-login request or an unhandled
     * server error.
     */
    private boolean bShowLoginRestrictions = true;

    /**
     * Login typed into the recovery form; ycRequest sends it as the login only for the
     * recovery-mail action.
     */
    private String strPwdRecoveryLogin = null;
    /**
     * Authorization kind reported by setLoggedIn; null, as set by autologin on its temporary
     * profile, suppresses the report.
     */
    private String statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;

    protected YourCraftProfile()
    {
    }

    /**
     * Locks YC_LOGIN_PASS_SYNCH so the read does not fall between the login and password writes of
     * fillInfoByUser, fillDefaultInfo or autologin.
     */
    public final String getYourCraftLogin()
    {
        synchronized (YC_LOGIN_PASS_SYNCH)
        {
            return getPermanentProperty(PROFILE_PROP_LOGIN);
        }
    }

    public final String getEmail()
    {
        return getPermanentProperty(PROFILE_PROP_EMAIL);
    }

    public final String getPhone()
    {
        return getPermanentProperty(PROFILE_PROP_PHONE);
    }

    /**
     * A stored balance is hidden while logged out; the caller gets 0 instead.
     */
    public int getBalance()
    {
        if (isLoggedIn()) {
            return getSecureBalance();
        }
        else {
            return 0;
        }
    }

    /**
     * -1 both when logged out and when no user id has been stored.
     */
    public int getAccountID()
    {
        if (isLoggedIn()) {
            return getPermanentProperty(PROFILE_PROP_USER_ID, -1);
        }
        else {
            return -1;
        }
    }

    public long getLoginTimeDelta()
    {
        return lAuthTimeDelta;
    }

    /**
     * Tests any bit of the given mask: with features 0x06, asking for 0x02 gives 0x02 != 0 and
     * returns true, and asking for 0x01 gives 0 and returns false.
     */
    public static final boolean isFeatureSupported(long feature)
    {
        return (feature & features) != 0;
    }

    public static final byte getMode()
    {
        return mode;
    }

    public static final boolean isEnabled()
    {
        return bEnabled;
    }

    /**
     * Leaves mode, URLs and default credentials as they were; initYourCraftProfile calls it first
     * so a re-init starts from no features.
     */
    public static final void reset()
    {
        features = 0L;
        bEnabled = false;
    }

    /**
     * Any mode other than MODE_HIDDEN means the balance lives on the server; addLocalCredits and
     * ycRequest treat the hidden mode as a local account.
     */
    public static final boolean isServerAccount() {
        return getMode() != MODE_HIDDEN;
    }

    public final boolean isLoggedIn()
    {
        return getPermanentProperty(PROFILE_PROP_LOGGEDIN, false);
    }

    /**
     * The submitted flag is cleared only when the score really changes, so resetting a score to
     * the same value does not trigger a new submission from submitAllScores; flag and score change
     * within one SAVE_LOAD_SYNCH section.
     */
    @Override
    public void setScore(String table_id, int score)
    {
        synchronized (SAVE_LOAD_SYNCH)
        {
            if (getScore(table_id) != score)
            {
                setPermanentProperty(SCORESYNCH_PROP_PREF + table_id, false, false);
            }

            super.setScore(table_id, score);
        }
    }

    /**
     * Clears the synchronized flag unless every overlapping byte equals the current array: with
     * current {1,0} and new {1,1} index 1 differs, the thrown exception is swallowed and the flag
     * is cleared. A null array also clears it.
     */
    @Override
    public byte[] addAchievements(byte[] new_achievements)
    {
        synchronized (SAVE_LOAD_SYNCH)
        {
            boolean setAchProp = true;

            try
            {
                if (new_achievements != null)
                {
                    byte[] achs = getAchievements();

                    // Only the common prefix is compared, so a longer array whose first bytes
                    // match leaves the flag set.
                    for (int i = 0; i < achs.length && i < new_achievements.length; i++)
                    {
                        if (achs[i] != new_achievements[i])
                        {
                            throw new Exception();
                        } // when at least one changed
                    } // for all achievements

                    setAchProp = false;
                } // when some achievements are being added
            }
            catch (Exception e)
            {
            } // ignore, meaning that achievements were changed

            if (setAchProp)
            {
                setPermanentProperty(ACHSYNCH_PROP, false, false);
            }

            return super.addAchievements(new_achievements);
        } // sync
    }

    /**
     * The flag is cleared only when the superclass reports the achievement as newly added.
     */
    @Override
    public boolean addAchievement(int index)
    {
        synchronized (SAVE_LOAD_SYNCH)
        {
            boolean added = super.addAchievement(index);

            if (added)
            {
                setPermanentProperty(ACHSYNCH_PROP, false, false);
            } // when added

            return added;
        } // sync
    }

    /**
     * False for a table that has never been submitted, since the property then falls back to its
     * default.
     */
    public boolean isScoreSubmitted(String table_id)
    {
        return getPermanentProperty(SCORESYNCH_PROP_PREF + table_id, false);
    }

    public boolean isAchievementsSynchronized()
    {
        return getPermanentProperty(ACHSYNCH_PROP, false);
    }

    /**
     * Returns at once after asynchServerAction hands the code to ActionThread; callServerFunction
     * maps SERVER_ACTION_authorizationForm back to authorizationForm and reports through
     * onAuthorizationFormResult.
     */
    public void authorizationFormAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_authorizationForm, null, tag);
    }

    /**
     * A logged-in user may reopen the form only when password editing is enabled. The null URL
     * together with the force-dialog action makes the error-control loop show the form,
     * authenticate the session and return without sending an action.
     */
    public void authorizationForm() throws YourCraftException
    {
        if (isLoggedIn() && !isFeatureSupported(FEATURE_EDIT_PASSWORD))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        yourCraftServerRequestWithErrorMessage(null, YC_ACTION_FORCE_AUTH_DIALOG, null, PASSWORD_NONE, SESSION_AUTH);
    }

    public void passwordRecoveryAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_passwordRecovery, null, tag);
    }

    /**
     * The form comes first: a cancelled form or an empty login ends in ERROR_USER_CANCELED with no
     * request. The request carries no session and no password, and ycRequest picks
     * strPwdRecoveryLogin as the login for this action.
     */
    public void passwordRecovery() throws YourCraftException
    {
        if (fillPasswordRecoveryLoginByUser())
        {
            DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_AUTH_MAIL, null, PASSWORD_NONE, SESSION_NONE);

            parseExtraData(dis);
        }
        else
        {
            testError(ERROR_USER_CANCELED);
        }
    }

    public void listContentAsync(String fields, String sort, int offset, int count, Object tag)
    {
        asynchServerAction(SERVER_ACTION_listContent, new Object[]
                {
                    fields, sort, new Integer(offset), new Integer(count)
                }
                , tag);
    }

    /**
     * Allowed when either UGC feature is on. The response is an int count checked by readLength,
     * that many UTF strings, then the extra-data string; any read failure becomes
     * ERROR_SERVER_DATA.
     */
    public String[] listContent(String fields, String sort, int offset, int count) throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_UGC_DOWNLOAD) && !isFeatureSupported(FEATURE_UGC_UPLOAD))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        // A count of 0 leaves out both offset and count; with offset 20 and count 10 the tail is
        // "&offset=20&count=10".
        String req = "&fields=" + Utils.urlEncode(fields) + "&sort=" + sort + (count == 0 ? "" : ("&offset=" + offset + "&count=" + count));

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_ugc_api, YC_ACTION_LIST, req, PASSWORD_NONE, SESSION_AUTH);

        String[] contentList = null;
        try
        {
            int count2 = readLength(dis);
            contentList = new String[count2];

            for (int i = 0; i < count2; i++)
            {
                contentList[i] = dis.readUTF();
            }

            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        return contentList;
    }

    public void downloadContentAsync(int id, Object tag)
    {
        asynchServerAction(SERVER_ACTION_downloadContent, new Integer(id), tag);
    }

    /**
     * The body is a length-prefixed byte block followed by extra data; a length beyond the
     * received bytes fails in readLength and surfaces as ERROR_SERVER_DATA, so a caller gets
     * either the full block or an exception.
     */
    public byte[] downloadContent(int id) throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_UGC_DOWNLOAD))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_ugc_api, YC_ACTION_DOWNLOAD, "" + id, PASSWORD_NONE, SESSION_AUTH);

        byte[] bytes = null;
        try
        {
            int size = readLength(dis);
            bytes = new byte[size];
            dis.readFully(bytes);
            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        return bytes;
    }

    public void uploadContentAsync(String name, String description, byte[] data, Object tag)
    {
        asynchServerAction(SERVER_ACTION_uploadContent, new Object[]
                {
                    name, description, data
                }
                , tag);
    }

    /**
     * The data is Base64-encoded and then URL-encoded into the query. The request goes to the
     * users endpoint, while listContent and downloadContent use the UGC endpoint, and the reply
     * holds only extra data.
     */
    public void uploadContent(String name, String description, byte[] data) throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_UGC_UPLOAD))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        String req = "&name=" + Utils.urlEncode(name) + "&description=" + Utils.urlEncode(description) + "&data=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(data)));

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_UPLOAD, req, PASSWORD_NONE, SESSION_AUTH);

        parseExtraData(dis);
    }

    public void openContentAsync(int contentType, int contentID, Object tag)
    {
        asynchServerAction(SERVER_ACTION_openContent, new Object[]
                {
                    new Integer(contentType), new Integer(contentID)
                }
                , tag);
    }

    /**
     * For a level the id is appended after the type: type 2 and id 7 give req "2&level_id=7" with
     * the open-level action; any other type sends only the type with the payment action.
     */
    public void openContent(int contentType, int contentID) throws YourCraftException
    {
        byte[] action;
        String req;

        if (contentType == CONT_TYPE_LEVEL)
        {
            action = YC_ACTION_OPEN_LEVEL;
            req = contentType + "&level_id=" + contentID;
        }
        else
        {
            action = YC_ACTION_PAYMENT;
            req = contentType + "";
        }

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, req, PASSWORD_NONE, SESSION_AUTH);

        parseExtraData(dis);
    }

    public void getAdDataAsync(int index, Object tag)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index " + index);
        }

        asynchServerAction(SERVER_ACTION_getAdData, new Integer(index), tag);
    }

    /**
     * Negative indexes are refused because the server save lives in slot -1; only internal callers
     * such as isServerSaveExists and loadFromServer reach getAdDataProc with it.
     */
    public byte[] getAdData(int index) throws YourCraftException
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index " + index);
        }

        return getAdDataProc(index);
    }

    /**
     * The reply is a length-prefixed byte block from the user-data action followed by extra data;
     * any read failure throws ERROR_SERVER_DATA, so the empty initial array is never returned
     * after a failure.
     */
    private byte[] getAdDataProc(int index) throws YourCraftException
    {
        String req = "&index=" + index;

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_GET_USER_DATA, req, PASSWORD_NONE, SESSION_AUTH);

        byte[] adData = new byte[0];

        try
        {
            int size = readLength(dis);
            adData = new byte[size];
            dis.readFully(adData);
            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        return adData;
    }

    public void submitAdDataAsync(byte[] data, int index, Object tag)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index " + index);
        }

        asynchServerAction(SERVER_ACTION_submitAdData, new Object[]
                {
                    data, new Integer(index)
                }
                , tag);
    }

    public void submitAdData(byte[] data, int index) throws YourCraftException
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index " + index);
        }

        submitAdDataProc(data, index);
    }

    /**
     * A null array is sent as empty Base64 data; deleteServerSave relies on this to blank slot -1.
     */
    private void submitAdDataProc(byte[] data, int index) throws YourCraftException
    {
        if (data == null)
        {
            data = new byte[0];
        }

        String req = "&data=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(data))) + "&index=" + index;

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, YC_ACTION_SUBMIT_USER_DATA, req, PASSWORD_NONE, SESSION_AUTH);

        parseExtraData(dis);
    }

    public void submitServerScoresAsync(String table_id, Object tag)
    {
        asynchServerAction(SERVER_ACTION_submitServerScores, table_id, tag);
    }

    /**
     * Needs the server-scores feature but not an enabled service:
     * yourCraftServerRequestWithErrorControl exempts this action, and with the service off no
     * session is used. The payload is a binary record written in a fixed order, Base64- and
     * URL-encoded into req.
     */
    public int[] submitServerScores(String table_id) throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_SERVER_SCORES))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        if (isEnabled())
        {
            // Repeats the login form until logged in; a cancelled form ends the loop with the
            // exception thrown by authorizationForm.
            while (!isLoggedIn())
            {
                authorizationForm();
            }
        }

        byte[] action = YC_ACTION_SUBMIT_SCORES;

        int[] res = null;
        byte[] bytes = null;

        try
        {
            String name;

            if (isLoggedIn())
            {
                name = getYourCraftLogin();
            }
            else
            {
                name = getProfileName();
            }

            // Record id returned by an earlier submission for this table, 0 if there was none; a
            // positive first field in the reply replaces it.
            int recID = getPermanentProperty(RECID_PROP_PREF + table_id, 0);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(SCORES_PROTOCOL_NUMBER);
            dos.writeInt(HCLib.getAppID());
            dos.writeUTF(table_id);
            dos.writeUTF(name);
            dos.writeInt(getScore(table_id));
            dos.writeInt(recID);

            // The checksum covers the same fields concatenated as text in write order: table "t1",
            // app id 5, name "bob", score 10 and record id 0 give "t15bob100".
            String str = table_id + HCLib.getAppID() + name + getScore(table_id) + recID;
            dos.writeUTF(Utils.CRC32.convert3(Utils.string2UtfBytes(str, false)));

            dos.close();

            bytes = baos.toByteArray();
        }
        catch (Exception e)
        {
            // Any failure while writing the record aborts with this client-side code before a
            // request is sent.
            testError(1980);
        }

        String req = "" + Utils.urlEncode(new String(Utils.Base64Coder.encode(bytes)));

        // With the service enabled a logged-in session is used; otherwise SESSION_NONE sends the
        // record without session or login.
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, req, PASSWORD_NONE, isEnabled() ? SESSION_AUTH : SESSION_NONE);

        try
        {
            // The reply must hold at least four pipe-separated integers: "12|3|40|1" gives res
            // {12,3,40,1}, stores record id 12 for the table and saves the profile. A non-numeric
            // field or fewer fields become ERROR_SERVER_DATA.
            String[] scores_res = Utils.splitString(dis.readUTF(), '|');

            if (scores_res.length >= 4)
            {
                res = new int[4];

                for (int i = 0; i < res.length; i++)
                {
                    res[i] = Integer.parseInt(scores_res[i]);
                }

                if (res[0] > 0)
                {
                    setPermanentProperty(RECID_PROP_PREF + table_id, res[0], false);
                    save();
                }
            }
            else
            {
                testError(ERROR_SERVER_DATA);
            }

            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        // The table is marked as submitted only after a reply was parsed, so submitAllScores skips
        // it until setScore changes the score.
        if (res != null)
        {
            setPermanentProperty(SCORESYNCH_PROP_PREF + table_id, true, false);
        }

        Utils.track(new String(new byte[] {
                }));

        return res;
    }

    public void getServerScoresAsync(String table_id, int top_offset, int top_count, int above_count, int below_count, Object tag)
    {
        asynchServerAction(SERVER_ACTION_getServerScores, new Object[]
                {
                    table_id, new Integer(top_offset), new Integer(top_count), new Integer(above_count), new Integer(below_count)
                }
                , tag);
    }

    /**
     * record_id is sent only when an earlier submission stored one. Each row is a UTF string split
     * on '|' after "\|" is turned into '|'; only its first four fields are kept, and a row with
     * fewer aborts with ERROR_SERVER_DATA.
     */
    public String[][] getServerScores(String table_id, int top_offset, int top_count, int above_count, int below_count) throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_SERVER_SCORES))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        int recID = getPermanentProperty(RECID_PROP_PREF + table_id, 0);

        byte[] action = YC_ACTION_GET_SCORES;
        String req = "&table_id=" + table_id + "&top_offset=" + top_offset + "&top_count=" + top_count + (recID > 0 ? "&record_id=" + recID : "") + "&above_count=" + above_count + "&below_count=" + below_count;

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, req, PASSWORD_NONE, isEnabled() ? SESSION_AUTH : SESSION_NONE);

        String[][] scores_list = null;

        try
        {
            int count = readLength(dis);
            scores_list = new String[count][];

            for (int i = 0; i < count; i++)
            {
                // Rows arrive one UTF string each; "1|bob|40|5|x" keeps {"1","bob","40","5"}.
                String[] row = Utils.splitString(Utils.stringReplace(dis.readUTF(), "\\|", "|"), '|');

                if (row.length >= 4)
                {
                    scores_list[i] = new String[4];

                    for (int j = 0; j < scores_list[i].length; j++)
                    {
                        scores_list[i][j] = row[j];
                    }
                }
                else
                {
                    testError(ERROR_SERVER_DATA);
                }
            }

            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        return scores_list;
    }

    public void getPriceAsync(int contentType, Object tag)
    {
        asynchServerAction(SERVER_ACTION_getPrice, new Integer(contentType), tag);
    }

    /**
     * The price is taken from the extra data, so parseExtraData must run first; a missing or
     * non-numeric price yields 0 instead of an error.
     */
    public int getPrice(int contentType) throws YourCraftException
    {
        byte[] action = YC_ACTION_GET_PRICE;
        String req = contentType + "";

        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, req, PASSWORD_NONE, SESSION_AUTH);
        parseExtraData(dis);

        int price = 0;
        try
        {
            price = Integer.parseInt(getExtraData(PROP_PRICE));
        }
        catch (Exception e)
        {
        }

        return price;
    }

    public void refreshAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_refresh, null, tag);
    }

    /**
     * The reply body is only the extra-data string, so the effect is to refresh balance, account
     * id and other extra values; SESSION_AUTH logs the user in first when needed.
     */
    public void refresh() throws YourCraftException
    {
        byte[] action = YC_ACTION_GET_USER_ID;
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, null, PASSWORD_NONE, SESSION_AUTH);

        try
        {
            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }
    }

    public void syncAchievementsAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_syncAchievements, null, tag);
    }

    /**
     * Sends the local achievements Base64-encoded, merges the server's array through
     * addAchievements and returns the merged local array.
     */
    public byte[] syncAchievements() throws YourCraftException
    {
        if (!isFeatureSupported(FEATURE_SERVER_ACHIEVEMENTS))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        byte[] achs = getAchievements();

        byte[] action = YC_ACTION_ACHIEVEMENTS;
        String req = "&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(achs)));
  
        DataInputStream dis = yourCraftServerRequestWithErrorMessage(strAPIURL_users_api, action, req, PASSWORD_NONE, SESSION_AUTH);

        try
        {
            int count = readLength(dis);
            byte[] new_achs = new byte[count];

            for (int i = 0; i < count; i++)
            {
                new_achs[i] = (byte) (dis.read() & 0x0FF);
            } // for all new_achs

            addAchievements(new_achs); // add to local profile

            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        // Set after the merge because addAchievements above clears the flag when the server array
        // differs; the reverse order would leave it cleared.
        setPermanentProperty(ACHSYNCH_PROP, true, false);

        Utils.track(new String(new byte[] {
                }));

        return getAchievements();
    }

    public final void isServerSaveExistsAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_isServerSaveExists, null, tag);
    }

    /**
     * The answer is cached in extra data as "1" or "0"; only a missing or non-numeric cache
     * fetches slot -1, and a block of 4 bytes or more counts as a save, the minimum loadFromServer
     * needs for its protocol int.
     */
    public final boolean isServerSaveExists() throws YourCraftException
    {
        synchronized (YC_SYNCH)
        {
            int value = Utils.str2int(getExtraData(STR_TXT_PREF), -1);

            if (value == -1)
            {
                byte[] data = getAdDataProc(SERVER_SAVE_SLOT);
                value = (data != null && data.length >= 4) ? 1 : 0;
                setExtraData(STR_TXT_PREF, value == 1 ? "1" : "0");
            }

            return value == 1;
        }
    }

    public final void saveToServerAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_saveToServer, null, tag);
    }

    /**
     * Serialises under SAVE_LOAD_SYNCH the protocol int, permanent properties, achievement count
     * and bytes, then onSaveToServer data, in the order loadFromServer reads them back. A
     * serialization failure leaves data null and ends in ERROR_CLIENT_DATA; the upload runs
     * outside SAVE_LOAD_SYNCH but inside YC_SYNCH.
     */
    public final void saveToServer() throws YourCraftException
    {
        synchronized (YC_SYNCH)
        {
            byte[] data = null;

            // write profile data
            synchronized (SAVE_LOAD_SYNCH)
            {
                try
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStreamEx dos = new DataOutputStreamEx(baos);

                    // RMS protocol number
                    dos.writeInt(iCurrentRMSProtocol);

                    // permanent properties
                    savePermanentProperties(dos, true);

                    // achievements
                    byte[] achs = getAchievements();
                    dos.writeInt(achs.length);
                    dos.write(achs);

                    // other subclass data
                    onSaveToServer(dos);

                    Utils.closeOutputStream(dos);

                    data = baos.toByteArray();
                }
                catch (Exception e)
                {
                }
            }

            // The presence cache is set to "1" only after submitAdDataProc returns, since a failed
            // upload throws before this line.
            if (data != null)
            {
                submitAdDataProc(data, SERVER_SAVE_SLOT);

                setExtraData(STR_TXT_PREF, "1");
            }
            else
            {
                testError(ERROR_CLIENT_DATA);
            }
        } // sync
    }

    public final void loadFromServerAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_loadFromServer, null, tag);
    }

    /**
     * Returns false when there is no save, when the save was written with a newer RMS protocol
     * than this build knows, or when parsing fails; true only after onLoadFromServer has read the
     * subclass data.
     */
    public final boolean loadFromServer() throws YourCraftException
    {
        synchronized (YC_SYNCH)
        {
            byte[] data = getAdDataProc(SERVER_SAVE_SLOT);

            if (data != null && data.length >= 4)
            {
                synchronized (SAVE_LOAD_SYNCH)
                {
                    try
                    {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStreamEx dis = new DataInputStreamEx(bais);

                        // load rms version
                        int rms_protocol = dis.readInt();

                        // A save from a newer protocol is left untouched rather than read with the
                        // old layout.
                        if (rms_protocol > iCurrentRMSProtocol)
                        {
                            return false;
                        }

                        // permanent properties
                        loadPermanentProperties(dis);

                        // achievements
                        int achsLength = dis.readInt();

                        // Rejects a negative count or one larger than the bytes left before
                        // allocating the achievement array.
                        if (achsLength < 0 || achsLength > bais.available())
                        {
                            throw new IOException("length " + achsLength);
                        }

                        data = new byte[achsLength];
                        dis.readFully(data);
                        addAchievements(data);

                        // other profile data
                        onLoadFromServer(dis, rms_protocol);

                        Utils.closeInputStream(dis);

                        return true;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            return false;
        } // sync
    }

    public final void deleteServerSaveAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_deleteServerSave, null, tag);
    }

    /**
     * Clears the cached presence key, overwrites slot -1 with an empty block, then caches "0" so
     * isServerSaveExists answers without a request.
     */
    public final void deleteServerSave() throws YourCraftException
    {
        synchronized (YC_SYNCH)
        {
            setExtraData(SERVER_SAVE_PRES_CACHE_KEY, null);

            submitAdDataProc(null, SERVER_SAVE_SLOT);

            setExtraData(STR_TXT_PREF, "0");
        }
    }

    public final void syncToServerAsync(Object tag)
    {
        asynchServerAction(SERVER_ACTION_syncToServer, null, tag);
    }

    /**
     * Merge order: save locally, copy this profile into a fresh instance, load the server save
     * into that copy, merge its achievements and let onProfileSynchronization merge the rest, save
     * locally, then upload the merged state with saveToServer. Achievement and score pushes
     * follow, and their errors are ignored.
     */
    public final void syncToServer() throws YourCraftException
    {
        while (!isLoggedIn())
        {
            authorizationForm();
        }

        synchronized (YC_SYNCH)
        {
            YourCraftProfile clientProfile = null;

            synchronized (SAVE_LOAD_SYNCH)
            {
                // client
                save();

                // The copy is loaded from this profile's stored data and then given its
                // properties, so it carries the same login and session for the loadFromServer
                // request.
                clientProfile = (YourCraftProfile) ProfileManager.createNewProfileInstance();
                clientProfile.load(getInfo());
                clientProfile.copyProps(this); // for updating auth status
                
                // Without this the copy would authenticate the same session again inside
                // initSession.
                if (bSessionAuthorized)
                {
                    clientProfile.bSessionAuthorized = true;
                }
            }

            // server
            if (clientProfile.loadFromServer())
            {
                addAchievements(clientProfile.getAchievements());

                // client
                synchronized (SAVE_LOAD_SYNCH)
                {
                    onProfileSynchronization(clientProfile);

                    save();
                } // sync
            } // when has server save

            Utils.sleep(100);

            // server
            saveToServer();

            try
            {
                // Achievements are pushed only when they changed since the last sync, and scores
                // only for tables not yet submitted.
                if (isFeatureSupported(FEATURE_SERVER_ACHIEVEMENTS) && !isAchievementsSynchronized())
                {
                    syncAchievements(); // server
                    save(); // client
                }

                if (isFeatureSupported(FEATURE_SERVER_SCORES))
                {
                    submitAllScores(); // server
                }
            }
            catch (Exception e)
            {
            } // ignore sync achievements

            Utils.track(new String(new byte[] {
                    }));
        }
    }

    /**
     * Works only for local accounts, that is hidden mode; the sum is clamped at 0, so balance 3
     * and amount -5 store "0" in extra data and save the profile.
     */
    public int addLocalCredits(int amount)
    {
        if (!isServerAccount())
        {
            int credits = getBalance() + amount;

            if (credits < 0)
            {
                credits = 0;
            }

            setExtraData(PROP_BALANCE, "" + credits);

            save();
        }

        return getBalance();
    }

    public final boolean isSupportURLAvailable()
    {
        return getSupportURL() != null;
    }

    public final void openSupportURL()
    {
        String url = getSupportURL();

        if (url != null)
        {
            Utils.openBrowser(url);
        }
    }

    public final boolean isExternalNetworkURLAvailable(int code)
    {
        return false;
    }

    public final void openExternalNetworkURL(int code)
    {
        String url = getExternalNetworkURL(code);

        if (url != null)
        {
            Utils.track("", "" + code);

            Utils.openBrowser(url);
        }
    }

    public final boolean isExternalNetworkShareURLAvailable(int code)
    {
        return false;
    }

    public final void shareURLToExternalNetwork(int code, String url)
    {
        shareURLToExternalNetwork(code, url, null);
    }

    /**
     * The link is URL-encoded before it replaces [URL]; the click is tracked with statParam, or
     * "unknown" when none is given, before the browser opens.
     */
    public final void shareURLToExternalNetwork(int code, String url, String statParam)
    {
        if (isExternalNetworkURLAvailable(code))
        {
            String shareURL = getExternalNetworkShareURL(code);

            if (shareURL != null)
            {
                shareURL = Utils.stringReplace(shareURL, "[URL]", Utils.urlEncode("" + url));

                Utils.track("share", code + "," + (statParam == null ? "unknown" : statParam));
                Utils.openBrowser(shareURL);
            }
        }
    }

    public final boolean isMoreGamesURLAvailable()
    {
        return false;
    }

    public final void openMoreGamesURL()
    {
        String url = getMoreGamesURL();

        if (url != null)
        {
            Utils.track("more_games");

            Utils.openBrowser(url);
        }
    }

    public final boolean isProfileURLAvailable()
    {
        return getProfileURL() != null;
    }

    public final void openProfileURL()
    {
        String url = getProfileURL();

        if (url != null)
        {
            Utils.openBrowser(url);
        }
    }

    public final boolean isDiscussionURLAvailable()
    {
        return getDiscussionURL() != null;
    }

    public final void openDiscussionURL()
    {
        String url = getDiscussionURL();

        if (url != null)
        {
            Utils.track("discussion");

            Utils.openBrowser(url);
        }
    }

    /**
     * Builds a URL with dummy arguments only to test for null, so the answer depends on the
     * feature bit, the mode and the configured scores URL.
     */
    public final boolean isScoresURLAvailable()
    {
        return getScoresURL(null, 0, 0, 0, 0) != null;
    }

    public final void openScoresURL(String table_id, int top_offset, int top_count, int above_count, int below_count)
    {
        String url = getScoresURL(table_id, top_offset, top_count, above_count, below_count);

        if (url != null)
        {
            Utils.openBrowser(url);
        }
    }

    /**
     * Synchronises on a shared string constant so that concurrent callers show the message at most
     * once; it also needs loaded localization, a logged-in profile with a login and the
     * lib.say_hello property not set to false.
     */
    void sayHello()
    {
        synchronized (Strings.TXT_WELCOME_BACK)
        {
            if (!bSaidHello && Strings.isLocalizationLoaded() && isLoggedIn() && getYourCraftLogin() != null && Strings.getProperty("lib.say_hello", true))
            {
                bSaidHello = true;

                String text = Utils.stringReplace(Strings.getProperty(Strings.TXT_WELCOME_BACK), "", getYourCraftLogin());

                Utils.showShortMessage(text, true);
            }
        }
    }

    /**
     * Every true call must be paired with a false call, or the counter stays above zero.
     */
    private final void setSendApp2BackgroundOnServerRequest(boolean value)
    {
        synchronized (sendApp2BackgroundOnServerRequest_SYNCH)
        {
            if (value)
            {
                sendApp2BackgroundOnServerRequest++;
            }
            else
            {
                if (sendApp2BackgroundOnServerRequest > 0)
                {
                    sendApp2BackgroundOnServerRequest--;
                }
            }
        }
    }

    private final boolean isSendApp2BackgroundOnServerRequest()
    {
        synchronized (sendApp2BackgroundOnServerRequest_SYNCH)
        {
            return sendApp2BackgroundOnServerRequest > 0;
        }
    }

    private final String getYourCraftPassword()
    {
        return getPermanentProperty(PROFILE_PROP_PASSWORD);
    }

    static boolean isHardUser()
    {
        return bHardUserInfo;
    }

    /**
     * Substitutes placeholders in a configured URL with the encoded login, the encoded password,
     * the password hash and the session, in that order. Hash and session are computed only when
     * their placeholder occurs, since both may contact the server; any failure leaves that
     * replacement empty.
     */
    private final String processUrlParams(String str)
    {
        if (str == null)
        {
            return null;
        }

        String src = new String(str);

        String login_encoded = isLoggedIn() ? Utils.urlEncode(getYourCraftLogin()) : "";

        String password_encoded = isLoggedIn() ? Utils.urlEncode(getPermanentProperty(PROFILE_PROP_PASSWORD)) : "";
        String password_hash = "";
        String session = "";

        src = Utils.stringReplace(src, "", login_encoded);
        src = Utils.stringReplace(src, "", password_encoded);

        if (src != null && src.indexOf("") > -1)
        {
            try
            {
                if (isLoggedIn())
                {
                    password_hash = getPasswordHash(false);
                }
            }
            catch (Exception e)
            {
            }

            src = Utils.stringReplace(src, "", password_hash);
        }

        if (src != null && src.indexOf("") > -1)
        {
            try
            {
                if (isLoggedIn())
                {
                    synchronized (YC_SYNCH)
                    {
                        if (!bSessionAuthorized)
                        {
                            yourCraftServerRequestWithErrorControl(null, null, null, PASSWORD_NONE, SESSION_AUTH);
                        }

                        session = initSession(SESSION_AUTH);
                    } // sync
                }
            }
            catch (Exception e)
            {
            }

            src = Utils.stringReplace(src, "", session);
        }

        return src;
    }

    @Override
    final boolean testMigrationProperty(String prop, String value)
    {
        if (super.testMigrationProperty(prop, value))
        {
            return true;
        }
        // The migration names and the keys written below are emptied hidden strings: an empty
        // name is taken for none of them, or each write would call itself without end.
        if ("".equals(prop))
        {
            return false;
        }

        if ("".equals(prop))
        {
            setPermanentProperty(PROFILE_PROP_LOGIN, value, false);

            return true;
        }
        else if ("".equals(prop))
        {
            setPermanentProperty(PROFILE_PROP_PASSWORD, value, false);

            return true;
        }
        else if ("".equals(prop))
        {
            setPermanentProperty(PROFILE_PROP_LOGGEDIN, "1".equals(value), false);

            return true;
        }
        else if (prop != null && prop.startsWith("migr-yc-recid-"))
        {
            // "migr-yc-recid-" has 14 characters, so substring(14) leaves the table id; a
            // non-numeric value is dropped but the property still counts as handled.
            try
            {
                setPermanentProperty(RECID_PROP_PREF + prop.substring(14), Integer.parseInt(value), false);
            }
            catch (Exception e)
            {
            }

            return true;
        }

        return false;
    }

    /**
     * Null unless internet is on, the library is active and loaded, a library property is true, an
     * active profile exists and HCLib.isDefUp() is false. The query carries app id, language,
     * provider, a CRC over name, ids, timestamp and version, the timestamp and version,
     * Base64-encoded and appended to the base URL.
     */
    private final String getSupportURL()
    {
        if (!HCLib.isInternetEnabled() || !HCLib.isActive() || !HCLib.isLoaded()|| !Strings.getProperty("", false) || ProfileManager.getActiveProfile() == null || HCLib.isDefUp())
        {
            return null;
        }

        try
        {
            String url = Strings.getProperty("SPRTURL");

            if (url == null)
            {
                url = new String(UPDATE_URL);
            }

            String name = new String(HCLib.getAppName());
            long timeStamp = System.currentTimeMillis();
            long cs = Utils.CRC32.calculate(name + HCLib.getAppID() + HCLib.getAppLangID() + HCLib.getProviderID() + timeStamp + HCLib.getAppVersion());
            String params = "" + HCLib.getAppID() + "&lng=" + HCLib.getAppLangID() + "" + HCLib.getProviderID() + "&port=" + cs + "" + timeStamp + "" + HCLib.getAppVersion();

            url += Utils.Base64Coder.encodeString(params);

            return url;
        }
        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * The mask property is a string of '0' and '1' characters indexed by network code: code 2 is
     * available when mask.charAt(2) is '1'. A code beyond the mask throws inside the try and
     * yields null.
     */
    private final String getExternalNetworkURL(int code)
    {
        if (HCLib.isInternetEnabled() && HCLib.isActive())
        {
            try
            {
                String lang = Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()];

                String mask = Strings.getProperty("".equals(lang) ? "SSLSTRU" : "");

                if (mask != null && "1".equals("" + mask.charAt(code)))
                {
                    String url = Strings.getProperty("SSURL" + code);

                    return url;
                }
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    /**
     * Linear search of the share table; -999 is the fallback when a code string does not parse, so
     * such a row matches no ordinary code.
     */
    private final String getExternalNetworkShareURL(int code)
    {
        if (HCLib.isInternetEnabled() && HCLib.isActive())
        {
            try
            {
                for (int i = 0; i < EXTERNAL_NETWORK_SHARE_URLS.length; i++)
                {
                    if (Utils.str2int(EXTERNAL_NETWORK_SHARE_URLS[i][0], -999) == code)
                    {
                        return EXTERNAL_NETWORK_SHARE_URLS[i][1];
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    /**
     * Null without internet; otherwise the URL configured for the current HCLib.isDefUp() state,
     * with placeholders substituted.
     */
    private final String getMoreGamesURL()
    {
        if (!HCLib.isInternetEnabled())
        {
            return null;
        }

        if (HCLib.isDefUp())
        {
            return getMoreGamesURLDefence();
        }
        else
        {
            return getMoreGamesURLNormal();
        }
    }

    private final String getProfileURL()
    {
        if (!isFeatureSupported(FEATURE_PROFILE_LINK))
        {
            return null;
        }

        return processUrlParams(strProfileURL);
    }

    private final String getDiscussionURL()
    {
        if (!isFeatureSupported(FEATURE_DISCUSSION_LINK))
        {
            return null;
        }

        return processUrlParams(strDiscussionURL);
    }

    /**
     * Null unless the feature is on and the mode is not hidden. A processed URL without '?' gets
     * "?game_id=...", one that already has a query gets "&game_id=...", followed by paging counts,
     * stored record id (0 if none), table, type=global and the system when set.
     */
    private final String getScoresURL(String table_id, int top_offset, int top_count, int above_count, int below_count)
    {
        if (!isFeatureSupported(FEATURE_SERVER_SCORES) || getMode() == MODE_HIDDEN)
        {
            return null;
        }

        String url = processUrlParams(strWebScoresURL);

        if (url != null)
        {
            url += url.indexOf("?") != -1 ? "&" : "?";
            url += "game_id=" + HCLib.getAppID();
            url += "&top_offset=" + top_offset;
            url += "&top_count=" + top_count;
            url += "&above_count=" + above_count;
            url += "&below_count=" + below_count;
            url += "&record_id=" + getPermanentProperty(RECID_PROP_PREF + table_id, 0);
            url += "&table=" + table_id;
            url += "&type=global";
            url += strSystem == null ? "" : ("&system=" + strSystem);
        }

        return url;
    }

    /**
     * A null or blank code opens an input box that repeats until the trimmed code has at least
     * PROMOCODE_MIN_LEN characters; a 10-character code shows the restrictions message and prompts
     * again, and cancel throws ERROR_USER_CANCELED.
     */
    final void activatePromocode(String pcode)
    throws YourCraftException
    {
        if (HCLib.getPlatform() != 1 ||
            !isFeatureSupported(FEATURE_ACTIVATE_PROMOCODE))
        {
            testError(ERROR_NOT_PERMITTED);
        }

        if (pcode != null)
        {
            pcode = pcode.trim();
        }

        if (pcode == null || pcode.length() == 0)
        {
            while (true)
            {
                String title = Strings.getProperty(Strings.TXT_PROMOCODE_ACTIVATION);

                pcode = Utils.getUserInput(
                    title,
                    null,
                    null,
                    pcode == null ? "" : pcode,
                    PROMOCODE_MAX_LEN,
                    Strings.getProperty(Strings.TXT_OK),
                    Strings.getProperty(Strings.TXT_CANCEL)
                    );

                if (pcode == null)
                {
                    testError(ERROR_USER_CANCELED);
                }

                pcode = pcode.trim();

                if (pcode.length() < PROMOCODE_MIN_LEN)
                {
                    String message = Strings.getProperty(Strings.TXT_PROMOCODE_RESTRICTIONS);
                    message = Utils.stringReplace(message, "[min]", "" + PROMOCODE_MIN_LEN);
                    message = Utils.stringReplace(message, "[max]", "" + PROMOCODE_MAX_LEN);
                    Utils.showMessage(
                        Strings.getProperty(Strings.TXT_PROMOCODE_ACTIVATION),
                        message,
                        Strings.getProperty(Strings.TXT_OK)
                        );
                }
                else
                {
                    break;
                }
            }

        }

        activatePromocodeProc(pcode, false, false, false);
    }

    /**
     * Returns true when the global activated flag is already set, or when the check reports
     * ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED, which then sets and saves that flag. A check that
     * completes without error, a missing pair code or any other failure returns false.
     */
    final boolean checkOwnPairPromocodeActivation(final boolean bNoErrorMessage, final boolean bNoProgress)
    {
        boolean bActivated = true;

        if (!HCLib.getGlobalProperty(PROMOCODE_ACIVATED_PROP, false))
        {
            bActivated = false;

            String pcode = null;

            try
            {
                pcode = getPairPromocode(bNoErrorMessage, bNoProgress);
            }
            catch (Exception e)
            {
            }

            if (pcode == null)
            {
                return bActivated;
            }

            try
            {
                activatePromocodeProc(pcode, true, bNoErrorMessage, bNoProgress);
            }
            catch (YourCraftException e)
            {
                // Only this one error code marks the pair code as activated; any other error
                // leaves the flag unset for a later try.
                if (e.getError() != ERROR_PROMOCODE_ACTIVATED_OR_EXPIRED)
                {
                    return bActivated;
                }

                HCLib.setGlobalProperty(PROMOCODE_ACIVATED_PROP, true);
                HCLib.saveGlobalProperties();
                bActivated = true;
            }
            catch (Throwable t)
            {
                t.printStackTrace();

                return bActivated;
            }
        }

        return bActivated;
    }

    /**
     * The timestamp is XORed with a random six-digit number. The code is XOR-encoded with an MD5
     * of timestamp, device id, product id and port id, and the reply is decoded with an MD5 of the
     * same values plus the code, so both strings must be built identically on each side.
     */
    private void activatePromocodeProc(String pcode, boolean bCheckPairCode, final boolean bNoErrorMessage, final boolean bNoProgress)
    throws YourCraftException
    {
        Hashtable bonuses = new Hashtable();

        long timeStamp = System.currentTimeMillis() ^ Utils.getRandomInt(111111, 999999);
        String deviceID = getUrlEncodedDeviceID();

        String md5 = Utils.MD5(timeStamp + deviceID + HCLib.getProductID() + HCLib.getPortID());

        String encodedCode = Utils.urlEncode(new String(Utils.Base64Coder.encode(Utils.encodeXOR(pcode, md5))));

        byte[] action = YC_ACTION_PROMOCODE;
        String req = "&subaction=" + (bCheckPairCode ? "pair_check" : "activate");
        req += "&timestamp=" + timeStamp;
        req += "&data=" + encodedCode;
        req += "&device_id=" + deviceID;

        DataInputStream dis = bNoErrorMessage
            ?yourCraftServerRequestWithErrorControl(
                strAPIURL_users_api,
                action,
                req,
                PASSWORD_NONE,
                SESSION_NONE,
                bNoProgress ? PROGRESS_DIALOG_FORCE_NOT_SHOW : PROGRESS_DIALOG_FORCE_SHOW
               )
            :yourCraftServerRequestWithErrorMessage(
                strAPIURL_users_api,
                action,
                req,
                PASSWORD_NONE,
                SESSION_NONE,
                bNoProgress ? PROGRESS_DIALOG_FORCE_NOT_SHOW : PROGRESS_DIALOG_FORCE_SHOW
               );

        try
        {
            byte[] arrayData = new byte[readLength(dis)];

            dis.readFully(arrayData);

            String data = Utils.decodeXOR(arrayData, Utils.MD5(timeStamp + deviceID + HCLib.getProductID() + HCLib.getPortID() + pcode));

            // The decoded text is key=value pairs separated by ';': "coins=100; lives=3" gives
            // coins to 100 and lives to 3 after trimming; a pair without '=' throws inside its own
            // try and is skipped.
            if (data != null && data.length() > 0)
            {
                String[] bonusesData = Utils.splitString(data, ';');

                for (int i = 0; i < bonusesData.length; i++)
                {
                    try
                    {
                        String[] bonus = Utils.splitString(bonusesData[i], '=');

                        bonuses.put(bonus[0].trim(), bonus[1].trim());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            parseExtraData(dis);
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }
        finally
        {
            Utils.closeInputStream(dis);
        }

        // Bonuses reach the subclass through Utils.scheduleUpdateTask and onReceiveBonuses; an
        // empty reply schedules nothing.
        if (bonuses.size() > 0)
        {
            Utils.scheduleUpdateTask(
                new OnResultListener()
                {

                    public void onResult(Object data)
                    {
                        onReceiveBonuses((Hashtable)data);
                    }

                },
                bonuses
            );
        }
    }

    /**
     * Returns the cached code when one is stored; otherwise it requests a new one with the
     * pair_generate subaction. In the MD5 input the app, product and port ids are multiplied by 2,
     * 3 and 5 before concatenation, so ids 7, 4 and 3 contribute "14", "12" and "15".
     */
    final String getPairPromocode(final boolean bNoErrorMessage, final boolean bNoProgress)
    throws YourCraftException
    {
        String pcode = HCLib.getGlobalProperty(PROMOCODE_CACHE_PROP);

        if (pcode == null)
        {
            long timeStamp = System.currentTimeMillis() ^ Utils.getRandomInt(111111, 999999);
            String deviceID = getUrlEncodedDeviceID();

            String md5 = Utils.MD5(timeStamp + deviceID + HCLib.getAppID() * 2 + HCLib.getProductID() * 3 + HCLib.getPortID() * 5);

            byte[] action = YC_ACTION_PROMOCODE;
            String req = "&subaction=" + "pair_generate";
            req += "&timestamp=" + timeStamp;
            req += new String(new byte[] {
                    }) + md5;
            req += "&device_id=" + deviceID;

            DataInputStream dis = bNoErrorMessage
                ?yourCraftServerRequestWithErrorControl(
                    strAPIURL_users_api,
                    action,
                    req,
                    PASSWORD_NONE,
                    SESSION_NONE,
                    bNoProgress ? PROGRESS_DIALOG_FORCE_NOT_SHOW : PROGRESS_DIALOG_FORCE_SHOW
                   )
                :yourCraftServerRequestWithErrorMessage(
                    strAPIURL_users_api,
                    action,
                    req,
                    PASSWORD_NONE,
                    SESSION_NONE,
                    bNoProgress ? PROGRESS_DIALOG_FORCE_NOT_SHOW : PROGRESS_DIALOG_FORCE_SHOW
                   );

            try
            {
                pcode = dis.readUTF();
                parseExtraData(dis);
            }
            catch (Exception e)
            {
                testError(ERROR_SERVER_DATA);
            }
            finally
            {
                Utils.closeInputStream(dis);
            }

            // A reply of one character or less means no code, and nothing is cached, so the next
            // call asks the server again.
            if (pcode == null || pcode.length() <= 1)
            {
                pcode = null;
            }
            else
            {
                HCLib.setGlobalProperty(PROMOCODE_CACHE_PROP, pcode);
                HCLib.saveGlobalProperties();
            }
        }

        return pcode;
    }

    /**
     * Throws unless the service is enabled. After the optional form it obtains a session and calls
     * register or auth under YC_SYNCH, with statAuthType set to match.
     */
    private final void authorize(boolean force_dialog, boolean force_show_current, boolean bShowDialogs)
    throws Exception
    {
        if (!isEnabled())
        {
            testError(ERROR_NOT_PERMITTED);
        }

        // Without default credentials the form is always shown; with them the login-restrictions
        // message is suppressed.
        if (!bHardUserInfo)
        {
            force_dialog = true;
        }
        else
        {
            bShowLoginRestrictions = false;
        }

        // Default credentials are filled only into a logged-out profile that has neither login nor
        // password, so user-entered values are kept.
        if (bHardUserInfo && !isLoggedIn() && getYourCraftLogin() == null && getPermanentProperty(PROFILE_PROP_PASSWORD) == null)
        {
            fillDefaultInfo();
        }

        if (force_dialog)
        {
            if (bShowDialogs)
            {
                if (!isLoggedIn() && !bHardUserInfo && !force_show_current)
                {
                    String info = isFeatureSupported(YourCraftProfile.FEATURE_SHOW_INFO) ? Strings.getSplittedProperty(Strings.TXT_YOURCRAFT_INFO) : Strings.getSplittedProperty(Strings.TXT_YOURCRAFT);

                    int choose = Utils.getUserChoise(
                        Strings.getSplittedProperty(Strings.TXT_YOURCRAFT),
                        info,
                        new String[] {
                            Strings.getSplittedProperty(Strings.TXT_AUTH), Strings.getSplittedProperty(Strings.TXT_REGISTER)
                        }, Strings.getSplittedProperty(Strings.TXT_OK), Strings.getSplittedProperty(Strings.TXT_CANCEL));

                    if (choose < 0)
                    {
                        testError(ERROR_USER_CANCELED);
                    }

                    bAuthTypeRegister = choose == 1 ? true : false;
                }
                else
                {
                    bAuthTypeRegister = false;
                }
            }

            if (!fillInfoByUser(force_show_current))
            {
                testError(ERROR_USER_CANCELED);
            }
        }

        synchronized (YC_SYNCH)
        {
            String session;
            
            try
            {
                // A failure to obtain the session is tracked with the login and "-1" for login
                // attempts only, then rethrown.
                session = getSessionID(false);
            }
            catch (Exception e)
            {
                if (!bAuthTypeRegister)
                {
                    Utils.track(new String(new byte[] {
                            }), getYourCraftLogin() + ",-1");
                }

                throw e;
            }

            if (session == null)
            {
                throw new Exception("sess err 22");
            }

            if (bAuthTypeRegister)
            {
                statAuthType = STAT_AUTH_TYPE_REGISTER;

                register(session);
            }
            else
            {
                statAuthType = STAT_AUTH_TYPE_MANUAL_AUTH;

                auth(session);
            }
        } // sync
    }

    /**
     * reset runs first so old features do not survive a re-init; prepareFeatures runs only with
     * internet, so an offline start leaves the service disabled and every feature off.
     */
    static final void initYourCraftProfile(int ach_cnt, int rms_protocol)
    {
        synchronized (YC_SYNCH)
        {
            reset();
            LocalProfile.initLocalProfile(ach_cnt, rms_protocol);

            if (HCLib.isInternetEnabled())
            {
                prepareFeatures();
            }

            MonetizationProfile.initMonetizationProfile();

            bUseServerDeviceAccounts = Strings.getProperty("", false);

            // synch device accounts if required
            if (bUseServerDeviceAccounts)
            {
                bServerDeviceAccountsSynchronization = true;
                ActionThread.startAction((byte) 1, null);
            } // synch device accounts if required
        }
    }

    static final void destroy()
    {
        reset();
        MonetizationProfile.destroyPurchaserProfile();
    }

    /**
     * Nothing is enabled unless the users URL is longer than one character. The enabled property
     * gates mode and most features, while server scores and the system value are read even when
     * the service is off, which is why score calls skip the enabled check.
     */
    private static final void prepareFeatures()
    {
        strAPIURL_ugc_api = notEmptyString(Strings.getProperty(GPROP_APIURL_UGC_API));
        strAPIURL_users_api = notEmptyString(Strings.getProperty(GPROP_APIURL_USERS_API));
        strAPIURL_api_get_session = notEmptyString(Strings.getProperty(GPROP_APIURL_API_GET_SESSION));

        strProfileURL = notEmptyString(Strings.getProperty(GPROP_PROFILE_URL));
        strDiscussionURL = notEmptyString(Strings.getProperty(GPROP_DISCUSSION_URL));
        strWebScoresURL = notEmptyString(Strings.getProperty(GPROP_SCORES_URL));
        strChangeLoginURL = notEmptyString(Strings.getProperty(GPROP_CHANGE_LOGIN_URL));
        strMoreGamesURL = notEmptyString(Strings.getProperty(new String(new byte[] {
                })));
        strDefenceMoreGamesURL = notEmptyString(Strings.getProperty(new String(new byte[] {
                })));

        if (strAPIURL_users_api != null && strAPIURL_users_api.length() > 1)
        {
            // The get property chooses GET, otherwise POST; ycRequest puts the parameters into the
            // URL or the request body accordingly.
            strHttpConnectionMethod = Strings.getProperty(GPROP_GET_METH, false) ? "GET" : "POST";

            bEnabled = Strings.getProperty(GPROP_ENABLED, false);

            if (bEnabled)
            {
                mode = (byte) Strings.getProperty(GPROP_MODE, MODE_HIDDEN);

                setFeature(FEATURE_SERVER_ACHIEVEMENTS, Strings.getProperty(GPROP_SERVER_ACHIEVEMENTS, false));
                setFeature(FEATURE_UGC_DOWNLOAD, Strings.getProperty(GPROP_UGC_DOWNLOAD, false));
                setFeature(FEATURE_UGC_UPLOAD, Strings.getProperty(GPROP_UGC_UPLOAD, false));
                setFeature(FEATURE_ADD_CREDITS_SMS, notEmptyString(Strings.getProperty(GPROP_SMS_PARAMS)) != null);
                setFeature(FEATURE_ADD_CREDITS_ONLINE, Strings.getProperty(GPROP_ADD_CREDITS_ONLINE, false));
                setFeature(FEATURE_PROFILE_LINK, strProfileURL != null);
                setFeature(FEATURE_DISCUSSION_LINK, strDiscussionURL != null);
                setFeature(FEATURE_SHOW_INFO, Strings.getProperty(GPROP_SHOW_INFO, false));
                setFeature(FEATURE_EDIT_PASSWORD, Strings.getProperty(GPROP_EDIT_PASS, false));
                setFeature(FEATURE_ACTIVATE_PROMOCODE, HCLib.getPlatform() == 1 && Strings.getProperty(GPROP_ACTIVATE_PROMOCODE, false));
                setFeature(FEATURE_GET_PAIR_PROMOCODE, HCLib.getPlatform() == 1 && Strings.getProperty(GPROP_GET_PAIR_PROMOCODE, false));

                strDefaultLogin = notEmptyString(Strings.getProperty(GPROP_DEF_LOGIN));
                strDefaultPassword = notEmptyString(Strings.getProperty(GPROP_DEF_PASS));

                if (strDefaultLogin != null && strDefaultPassword != null)
                {
                    bHardUserInfo = true;

                    setFeature(FEATURE_SHOW_INFO, false); // you should not show any info because of hard user infs
                }

                // Strange mode without default credentials resets enabled and features and returns
                // before server scores and the system value are read.
                if (mode == MODE_STRANGE && !bHardUserInfo) // you can't use strange mode without predefined user info
                {
                    reset();

                    return;
                }
            }

            // Runs for a configured users URL whether or not the service is enabled.
            setFeature(FEATURE_SERVER_SCORES, Strings.getProperty(GPROP_SERVER_SCORES, false));

            strSystem = notEmptyString(Strings.getProperty(GPROP_SYSTEM));
        }
    }

    /**
     * A string of only spaces becomes null, null stays null, and any other string keeps its
     * untrimmed value.
     */
    private static final String notEmptyString(String str)
    {
        if (str != null && str.trim().length() == 0)
        {
            return null;
        }

        return str;
    }

    /**
     * Sets the bits of feature when bSupported is true, otherwise clears exactly those bits and
     * keeps the rest.
     */
    private static final void setFeature(long feature, boolean bSupported)
    {
        if (bSupported)
        {
            features |= feature;
        }
        else
        {
            features = features & (~feature);
        }
    }

    /**
     * Marks the profile logged in and its session authorised, turns off register mode and saves;
     * then it may keep the credentials for autologin, schedules the first authorization notice for
     * the active profile and tracks the authorization kind.
     */
    private final void setLoggedIn()
    {
        setPermanentProperty(PROFILE_PROP_LOGGEDIN, true, false);
        bSessionAuthorized = true;
        bAuthTypeRegister = false;

        save();

        // save login info
        String[] loginInfo = null;

        synchronized (YC_LOGIN_PASS_SYNCH)
        {
            loginInfo = new String[] {
                        getYourCraftLogin(), getYourCraftPassword()
                    };
        }

        // Credentials are kept for autologin only for an enabled service outside strange mode,
        // without default credentials, and unless lib.use_lycp is false.
        if (isEnabled() && getMode() != MODE_STRANGE && !isHardUser() && Strings.getProperty("lib.use_lycp", true))
        {
            Platform.saveLastYourCraftProfileLoginInfo(loginInfo);
        }

        // the first authorizationForm for active profile
        if (!bAuthorizationNotifyed && ProfileManager.getActiveProfile() == this)
        {
            Utils.scheduleUpdateTask(new CommonResultListener(2, false), this);
        }

        // statistics
        if (statAuthType != null)
        {
            String registerAction = new String(new byte[] {
                    });

            String authAction = new String(new byte[] {
                    });

            String param = getYourCraftLogin() + (STAT_AUTH_TYPE_REGISTER.equals(statAuthType) ? "" : ("," + statAuthType));

            Utils.track(STAT_AUTH_TYPE_REGISTER.equals(statAuthType) ? registerAction : authAction, param);
        }
    }

    /**
     * Synchronized on the profile so onAuthorized runs once even if two callers race.
     */
    final synchronized void notifyAuthorized() // call from action handler for all profile, not just active
    {
        if (!bAuthorizationNotifyed)
        {
            bAuthorizationNotifyed = true;

            onAuthorized();
        }
    }

    /**
     * Platform 1 only. It restores the last saved credentials into a temporary profile and tries
     * to authenticate it, waits for an active profile, then hands it to an update task that fills
     * the active profile only if that profile has no credentials yet.
     */
    static final synchronized void autologin()
    {
        if (HCLib.getPlatform() != 1)
        {
            return;
        }

        final String[] loginInfo = Platform.loadLastYourCraftProfileLoginInfo();

        if (loginInfo == null)
        {
            return;
        }

        while (!HCLib.isInited())
        {
            Utils.sleep(30);
        }

        // create profile
        final YourCraftProfile profile = (YourCraftProfile) ProfileManager.createNewProfileInstance();

        synchronized (YC_LOGIN_PASS_SYNCH)
        {
            profile.updateInfo(new String[]{"-99", ""});
            profile.setPermanentProperty(PROFILE_PROP_LOGIN, loginInfo[0], false);
            profile.setPermanentProperty(PROFILE_PROP_PASSWORD, loginInfo[1], false);
        }

        try
        {
            profile.statAuthType = null;
            // The logged-in flag is set first so initSession authenticates instead of registering;
            // on failure it is reset, and the task later copies only the login.
            profile.setPermanentProperty(PROFILE_PROP_LOGGEDIN, true, false);

            profile.initSession(SESSION_AUTH);
        }
        catch (Exception e)
        {
            profile.setPermanentProperty(PROFILE_PROP_LOGGEDIN, false, false);
        }

        // Polls every 30 ms; if the library stops being active while waiting, autologin returns
        // without scheduling the task.
        while (ProfileManager.getActiveProfile() == null)
        {
            if (!HCLib.isActive())
            {
                return;
            }

            Utils.sleep(30);
        }

        // setup active profile from autologined profile
        Utils.scheduleUpdateTask(
            new OnResultListener()
            {

                public void onResult(Object data)
                {
                    YourCraftProfile fromProfile = (YourCraftProfile) data;
                    YourCraftProfile toProfile = ProfileManager.getActiveProfile();

                    if (fromProfile == null || toProfile == null)
                    {
                        return;
                    }

                    // UI_SYNCH first, as fillInfoByUser takes it before YC_LOGIN_PASS_SYNCH
                    synchronized (UI_SYNCH)
                    {
                        synchronized (YC_LOGIN_PASS_SYNCH)
                        {
                            synchronized (SAVE_LOAD_SYNCH)
                            {
                                synchronized (ProfileManager.PROFILES)
                                {
                                    // Same conditions as setLoggedIn's credential saving, and the
                                    // target must be logged out with no stored login and password,
                                    // so existing credentials are never overwritten.
                                    if (HCLib.isActive() && isEnabled() && getMode() != MODE_STRANGE && !isHardUser() && !toProfile.isLoggedIn() && toProfile.getYourCraftLogin() == null && toProfile.getYourCraftPassword() == null)
                                    {
                                        synchronized (toProfile.getProps())
                                        {
                                            if (fromProfile.isLoggedIn()) // login
                                            {
                                                // update profile
                                                toProfile.copyProps(fromProfile);
                                                toProfile.addAchievements(fromProfile.getAchievements());
                                                toProfile.lAuthTimeDelta = fromProfile.lAuthTimeDelta;

                                                // setup auth status
                                                toProfile.statAuthType = STAT_AUTH_TYPE_AUTO_AUTH;
                                                toProfile.setLoggedIn();

                                                // If the temporary session was never authorised, the
                                                // copied session state is cleared so the active
                                                // profile authenticates on its next request.
                                                if (!fromProfile.bSessionAuthorized)
                                                {
                                                    toProfile.clearSession();
                                                    toProfile.save();
                                                }

                                                toProfile.sayHello();
                                            }
                                            else
                                            {
                                                toProfile.setPermanentProperty(PROFILE_PROP_LOGIN, loginInfo[0], false);

                                                toProfile.save();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    fromProfile.deleteData();
                }
            },
            profile
        );
    }

    /**
     * Platform 1 only; re-authenticates the active profile when it is logged in but its session is
     * not yet authorised. Errors are printed and ignored.
     */
    static final synchronized void autoauth()
    {
        if (HCLib.getPlatform() != 1)
        {
            return;
        }

        final YourCraftProfile profile = ProfileManager.getActiveProfile();

        synchronized (YC_SYNCH)
        {
            if (profile != null)
            {
                if (!isEnabled() || !profile.isLoggedIn() || profile.bSessionAuthorized)
                {
                    return;
                }

                try
                {
                    profile.statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;

                    profile.initSession(SESSION_AUTH);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * By default a server save holds the same subclass data as a local save; override both this
     * and onLoadFromServer together so write and read stay in step.
     */
    protected void onSaveToServer(DataOutputStreamEx dos) throws IOException
    {
        onSave(dos);
    }

    protected void onLoadFromServer(DataInputStreamEx dis, int rms_protocol) throws IOException
    {
        onLoad(dis, rms_protocol);
    }

    /**
     * Submits each stored table with a positive score that is not yet flagged; the first failure
     * stops the loop with its exception.
     */
    private void submitAllScores() throws YourCraftException
    {
        String[] tables = getAllStoredScoreTables();

        for (int i = 0; i < tables.length; i++)
        {
            if (!isScoreSubmitted(tables[i]) && getScore(tables[i]) > 0)
            {
                submitServerScores(tables[i]);
            }
        }
    }

    /**
     * Round trip: setSecureBalance(100) stores 100 ^ BALANCE_MEM_XOR, and getSecureBalance XORs it
     * again to give 100.
     */
    private void setSecureBalance(int value)
    {
        setPermanentProperty(PROFILE_PROP_BALANCE, value ^ BALANCE_MEM_XOR, false);
    }

    private int getSecureBalance()
    {
        return getPermanentProperty(PROFILE_PROP_BALANCE, BALANCE_MEM_XOR) ^ BALANCE_MEM_XOR;
    }

    /**
     * A null device id is sent as an empty string.
     */
    static final String getUrlEncodedDeviceID()
    {
        String deviceID = Utils.getDeviceID();

        return Utils.urlEncode(deviceID == null ? "" : deviceID);
    }

    /**
     * ActionThread action 4 receives this profile, the action code, params and tag in that order.
     */
    private final void asynchServerAction(int action, Object params, Object tag)
    {
        ActionThread.startAction((byte) 4, new Object[]
                {
                    this, new Integer(action), params, tag
                });
    }

    /**
     * Casts params to Object[] when possible; a single-value action leaves arrParams null and uses
     * params directly. Only YourCraftException is caught and handed to the callback; any other
     * exception, including the unknown-action IllegalArgumentException, propagates and skips it.
     */
    final Object callServerFunction(int action, Object params, Object tag)
    {
        YourCraftException err = null;
        Object result = null;

        Object[] arrParams = null;

        // A failed cast is ignored because single-value actions pass an Integer or String here.
        try
        {
            arrParams = (Object[]) params;
        }
        catch (Exception e)
        {
        }

        try
        {
            switch (action)
            {
                case SERVER_ACTION_authorizationForm:
                    authorizationForm();
                    break;

                case SERVER_ACTION_deleteServerSave:
                    deleteServerSave();
                    break;

                case SERVER_ACTION_downloadContent:
                    result = downloadContent(((Integer) params).intValue());
                    break;

                case SERVER_ACTION_getAdData:
                    result = getAdDataProc(((Integer) params).intValue());
                    break;

                case SERVER_ACTION_refresh:
                    refresh();
                    break;

                case SERVER_ACTION_getPrice:
                    result = new Integer(getPrice(((Integer) params).intValue()));
                    break;

                case SERVER_ACTION_getServerScores:
                    result = getServerScores((String) arrParams[0], ((Integer) arrParams[1]).intValue(), ((Integer) arrParams[2]).intValue(), ((Integer) arrParams[3]).intValue(), ((Integer) arrParams[4]).intValue());
                    break;

                case SERVER_ACTION_isServerSaveExists:
                    result = new Boolean(isServerSaveExists());
                    break;

                case SERVER_ACTION_listContent:
                    result = listContent((String) arrParams[0], (String) arrParams[1], ((Integer) arrParams[2]).intValue(), ((Integer) arrParams[3]).intValue());
                    break;

                case SERVER_ACTION_loadFromServer:
                    result = new Boolean(loadFromServer());
                    break;

                case SERVER_ACTION_openContent:
                    openContent(((Integer) arrParams[0]).intValue(), ((Integer) arrParams[1]).intValue());
                    break;

                case SERVER_ACTION_passwordRecovery:
                    passwordRecovery();
                    break;

                case SERVER_ACTION_saveToServer:
                    saveToServer();
                    break;

                case SERVER_ACTION_submitAdData:
                    submitAdDataProc((byte[]) arrParams[0], ((Integer) arrParams[1]).intValue());
                    break;

                case SERVER_ACTION_submitServerScores:
                    result = submitServerScores((String) params);
                    break;

                case SERVER_ACTION_syncAchievements:
                    result = syncAchievements();
                    break;

                case SERVER_ACTION_syncToServer:
                    syncToServer();
                    break;

                case SERVER_ACTION_uploadContent:
                    uploadContent((String) arrParams[0], (String) arrParams[1], (byte[]) arrParams[2]);
                    break;

                default:
                    throw new IllegalArgumentException(new String(new byte[] {
                        }) + action);
            }
        }
        catch (YourCraftException e)
        {
            err = e;
        }

        callCallback(action, result, tag, err);

        return result;
    }

    /**
     * Null results are passed as 0 or false to the hooks that take primitives; a code with no case
     * calls nothing.
     */
    private final void callCallback(int action, Object data, Object tag, YourCraftException err)
    {
        switch (action)
        {
            case SERVER_ACTION_authorizationForm:
                onAuthorizationFormResult(tag, err);
                break;

            case SERVER_ACTION_deleteServerSave:
                onDeleteServerSaveResult(tag, err);
                break;

            case SERVER_ACTION_downloadContent:
                onDownloadContentResult((byte[]) data, tag, err);
                break;

            case SERVER_ACTION_getAdData:
                onGetAdDataResult((byte[]) data, tag, err);
                break;

            case SERVER_ACTION_refresh:
                onRefreshResult(tag, err);
                break;

            case SERVER_ACTION_getPrice:
                // A failed request leaves data null, so the price hook receives 0 together with
                // the error.
                onGetPriceResult(data == null ? 0 : ((Integer) data).intValue(), tag, err);
                break;

            case SERVER_ACTION_getServerScores:
                onGetServerScoresResult((String[][]) data, tag, err);
                break;

            case SERVER_ACTION_isServerSaveExists:
                onIsServerSaveExistsResult(data != null && ((Boolean) data).booleanValue(), tag, err);
                break;

            case SERVER_ACTION_listContent:
                onListContentResult((String[]) data, tag, err);
                break;

            case SERVER_ACTION_loadFromServer:
                onLoadFromServerResult(data != null && ((Boolean) data).booleanValue(), tag, err);
                break;

            case SERVER_ACTION_openContent:
                onOpenContentResult(tag, err);
                break;

            case SERVER_ACTION_passwordRecovery:
                onPasswordRecoveryResult(tag, err);
                break;

            case SERVER_ACTION_saveToServer:
                onSaveToServerResult(tag, err);
                break;

            case SERVER_ACTION_submitAdData:
                onSubmitAdDataResult(tag, err);
                break;

            case SERVER_ACTION_submitServerScores:
                onSubmitServerScoresResult((int[]) data, tag, err);
                break;

            case SERVER_ACTION_syncAchievements:
                onSyncAchievementsResult((byte[]) data, tag, err);
                break;

            case SERVER_ACTION_syncToServer:
                onSyncToServerResult(tag, err);
                break;

            case SERVER_ACTION_uploadContent:
                onUploadContentResult(tag, err);
                break;
        }
    }

    final String getMoreGamesURLNormal()
    {
        if (strMoreGamesURL != null && strMoreGamesURL.length() != 0)
        {
            return processUrlParams(strMoreGamesURL);
        }

        return null;
    }

    /**
     * Null when the URL is unset or empty; otherwise placeholders are substituted as for the
     * normal URL.
     */
    final String getMoreGamesURLDefence()
    {
        if (strDefenceMoreGamesURL != null && strDefenceMoreGamesURL.length() != 0)
        {
            return processUrlParams(strDefenceMoreGamesURL);
        }

        return null;
    }

    /**
     * ycRequest appends this verbatim to requests sent to the users endpoint; subclasses may
     * override it to add parameters.
     */
    protected String getOnlDefParams()
    {
        return "";
    }


    /**
     * Callbacks
     *
     */
    protected void onOnlDefenceUp()
    {
    }

    protected void onAuthorized()
    {
    }

    /**
     * Receives the key/value pairs decoded by activatePromocodeProc, delivered through
     * Utils.scheduleUpdateTask.
     */
    protected abstract void onReceiveBonuses(final Hashtable bonuses);

    /**
     * Receives the copy holding the server save; syncToServer calls it under SAVE_LOAD_SYNCH and
     * saves this profile right after.
     */
    protected abstract void onProfileSynchronization(final YourCraftProfile clientProfile);

    @Override
    protected void onGotProductsDetails(ProductDetails[] product_details, int monetization_type)
    {
    }

    protected void onAuthorizationFormResult(Object tag, YourCraftException err)
    {
    }

    protected void onPasswordRecoveryResult(Object tag, YourCraftException err)
    {
    }

    protected void onGetAdDataResult(byte[] data, Object tag, YourCraftException err)
    {
    }

    protected void onSubmitAdDataResult(Object tag, YourCraftException err)
    {
    }

    protected void onDownloadContentResult(byte[] data, Object tag, YourCraftException err)
    {
    }

    protected void onUploadContentResult(Object tag, YourCraftException err)
    {
    }

    protected void onListContentResult(String[] list, Object tag, YourCraftException err)
    {
    }

    protected void onOpenContentResult(Object tag, YourCraftException err)
    {
    }

    protected void onRefreshResult(Object tag, YourCraftException err)
    {
    }

    protected void onGetPriceResult(int price, Object tag, YourCraftException err)
    {
    }

    protected void onSyncAchievementsResult(byte[] result, Object tag, YourCraftException err)
    {
    }

    protected void onGetServerScoresResult(String[][] records, Object tag, YourCraftException err)
    {
    }

    protected void onSubmitServerScoresResult(int[] result, Object tag, YourCraftException err)
    {
    }

    protected void onSyncToServerResult(Object tag, YourCraftException err)
    {
    }

    protected void onSaveToServerResult(Object tag, YourCraftException err)
    {
    }

    protected void onLoadFromServerResult(boolean loaded, Object tag, YourCraftException err)
    {
    }

    protected void onDeleteServerSaveResult(Object tag, YourCraftException err)
    {
    }

    protected void onIsServerSaveExistsResult(boolean isExists, Object tag, YourCraftException err)
    {
    }

    /**
     * Builds login and password fields, plus second password, email and phone when registering,
     * and returns the listener's result from Utils.waitResult; fillInfoByUser treats a null result
     * as cancel.
     */
    private TextInput[] showAuthForm(boolean bRegister, boolean force_change_login)
    {
        String title = Strings.getSplittedProperty(bRegister ? Strings.TXT_REGISTER : Strings.TXT_AUTH);
        // The login stays read-only for a logged-in user unless a change is forced, and always in
        // strange mode.
        boolean cantEdtLogin = (isLoggedIn() && !force_change_login) || (mode == MODE_STRANGE);

        Vector vec = new Vector();
        vec.addElement(new TextInput(
                Strings.getSplittedProperty(Strings.TXT_NAME) + "*",
                getYourCraftLogin(),
                !cantEdtLogin,
                false,
                null,
                TextValidator.getTextValidator(bRegister ? 3 : 5, true),
                LOGIN_MAX_LENGTH
                ));

        vec.addElement(new TextInput(
                Strings.getSplittedProperty(Strings.TXT_PASS1) + "*",
                getPermanentProperty(PROFILE_PROP_PASSWORD),
                true,
                true,
                null, TextValidator.getTextValidator(bRegister ? 4 : 5, true),
                PASSWORD_MAX_LENGTH
                ));

        if (bRegister)
        {
            vec.addElement(new TextInput(Strings.getSplittedProperty(Strings.TXT_PASS2) + "*", "", true, true, null, TextValidator.getTextValidator(4, true), PASSWORD_MAX_LENGTH));

            vec.addElement(new TextInput(
                    Strings.getSplittedProperty(Strings.TXT_EMAIL),
                    getPermanentProperty(PROFILE_PROP_EMAIL),
                    true,
                    false,
                    null,
                    TextValidator.getTextValidator(
                    2, false
                    ),
                    FORM_MAX_EMAIL_SIZE
                    ));

            vec.addElement(new TextInput(
                    Strings.getSplittedProperty(Strings.TXT_PHONE_NUMBER),
                    getPermanentProperty(PROFILE_PROP_PHONE),
                    true,
                    false,
                    null,
                    TextValidator.getTextValidator(
                    1,
                    false
                    ),
                    FORM_MAX_PHONE_SIZE
                    ));
        }

        // convert from vector to array
        TextInput[] formElems = new TextInput[vec.size()];

        for (int i = 0; i < formElems.length; i++)
        {
            formElems[i] = (TextInput) vec.elementAt(i);
        }

        CommonResultListener inputListener = new CommonResultListener();

        // show auth form
        HCLib.getGUI().showInputBox(
            new Label(title),
            null,
            formElems,
            new Button(Strings.getSplittedProperty(Strings.TXT_OK), null, null, null),
            new Button(Strings.getSplittedProperty(Strings.TXT_CANCEL), null, null, null),
            inputListener
            );

        return (TextInput[]) Utils.waitResult(inputListener);
    }

    /**
     * Overwrites login and password with the configured defaults and switches to login mode;
     * returns true only when both are non-empty.
     */
    private boolean fillDefaultInfo()
    {
        boolean filled = false;

        synchronized (YC_LOGIN_PASS_SYNCH)
        {
            setPermanentProperty(PROFILE_PROP_LOGIN, strDefaultLogin, false);

            setPermanentProperty(PROFILE_PROP_PASSWORD, strDefaultPassword, false);

            bAuthTypeRegister = false;

            filled = getYourCraftLogin() != null && getYourCraftLogin().length() > 0 && getPermanentProperty(PROFILE_PROP_PASSWORD) != null && getPermanentProperty(PROFILE_PROP_PASSWORD).length() > 0;
        }

        return filled;
    }

    /**
     * Repeats the form until valid input or cancel. Register mode needs both validators to pass
     * and matching passwords; login mode accepts any non-empty pair. Values are stored before
     * validation, so the next form is prefilled with them.
     */
    private boolean fillInfoByUser(boolean force_change_login)
    {
        synchronized (UI_SYNCH)
        {
            try
            {
                Utils.setAppOnBackground(true);

                while (true)
                {
                    if (bShowLoginRestrictions && !bHardUserInfo)
                    {
                        Utils.showMessage(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT), Strings.getSplittedProperty(Strings.TXT_LOGIN_RESTRICTIONS), Strings.getSplittedProperty(Strings.TXT_OK));
                    }

                    bShowLoginRestrictions = false;

                    TextInput[] formElems = showAuthForm(bAuthTypeRegister, force_change_login);

                    if (formElems == null)
                    {
                        return false;
                    }

                    synchronized (YC_LOGIN_PASS_SYNCH)
                    {
                        setPermanentProperty(PROFILE_PROP_LOGIN, formElems[AUTH_FRM_IND_LOGIN].text, false);
                        setPermanentProperty(PROFILE_PROP_PASSWORD, formElems[AUTH_FRM_IND_PWD].text, false);
                    }

                    if (bAuthTypeRegister)
                    {
                        String email = formElems[AUTH_FRM_IND_EMAIL].text;

                        if (email != null)
                        {
                            email = email.trim();
                        }

                        String phone = formElems[AUTH_FRM_IND_PHONE].text;

                        if (phone != null)
                        {
                            phone = phone.trim();
                        }

                        setPermanentProperty(PROFILE_PROP_EMAIL, email, false);
                        setPermanentProperty(PROFILE_PROP_PHONE, phone, false);

                        boolean loginValid = TextValidator.getTextValidator(3, true).validate(getYourCraftLogin()) == null;
                        boolean passwordValid = TextValidator.getTextValidator(4, true).validate(getPermanentProperty(PROFILE_PROP_PASSWORD)) == null;

                        if (loginValid && passwordValid)
                        {
                            // A password mismatch shows its own message and reopens the form
                            // without the restrictions text.
                            if (!formElems[AUTH_FRM_IND_PWD].text.equals(formElems[AUTH_FRM_IND_PWD2].text))
                            {
                                Utils.showMessage(null, Strings.getSplittedProperty(Strings.TXT_PWDS_DONT_MATCH), Strings.getSplittedProperty(Strings.TXT_OK));

                                continue;
                            }

                            return true;
                        }

                        bShowLoginRestrictions = true;
                    }
                    else
                    {
                        String login = getYourCraftLogin();
                        String password = getPermanentProperty(PROFILE_PROP_PASSWORD);

                        if (login != null && login.length() != 0 && password != null && password.length() != 0)
                        {
                            return true;
                        }

                        bShowLoginRestrictions = true;
                    }
                }
            }
            finally
            {
                Utils.setAppOnBackground(false);
            }
        }
    }

    /**
     * Stores the typed login for ycRequest; cancel or an empty login returns false.
     */
    private final boolean fillPasswordRecoveryLoginByUser()
    {
        synchronized (UI_SYNCH)
        {
            try
            {
                Utils.setAppOnBackground(true);

                TextInput[] formElems = showPasswordRecoveryForm();

                if (formElems == null)
                {
                    return false;
                }

                strPwdRecoveryLogin = formElems[0].text;

                return strPwdRecoveryLogin != null && strPwdRecoveryLogin.length() > 0;
            }
            finally
            {
                Utils.setAppOnBackground(false);
            }
        }
    }

    private final TextInput[] showPasswordRecoveryForm()
    {
        String title = Strings.getSplittedProperty(Strings.TXT_PASSWORD_RECOVERY);

        TextInput[] formElems =
        {
            new TextInput(
            Strings.getSplittedProperty(Strings.TXT_NAME) + "*",
            getYourCraftLogin(),
            true,
            false,
            null,
            TextValidator.getTextValidator(5, true),
            LOGIN_MAX_LENGTH
            )
        };

        CommonResultListener inputListener = new CommonResultListener();

        // show password recovery form
        HCLib.getGUI().showInputBox(
            new Label(title),
            null,
            formElems,
            new Button(Strings.getSplittedProperty(Strings.TXT_OK), null, null, null),
            new Button(Strings.getSplittedProperty(Strings.TXT_CANCEL), null, null, null),
            inputListener
            );

        return (TextInput[]) Utils.waitResult(inputListener);
    }

    /**
     * A missing or undecodable parameter yields false.
     */
    private final boolean needOnlineParamsCheck(Hashtable libParams, String paramName, int paramLength)
    {
        boolean needOnlineParamsCheck = false;

        try
        {
            String onlineCheckParams = (String) libParams.get(paramName);
            onlineCheckParams = new String(Utils.hexToBytes(onlineCheckParams, paramLength, false));
            needOnlineParamsCheck = onlineCheckParams.equals(new String(defTypeHero));
        }
        catch (Exception e)
        {
        }

        return needOnlineParamsCheck;
    }

    /**
     * Zero and negative codes, ERROR_CONNECTION included, map to the connection-failed text; a
     * positive code looks up its own localized string and falls back to the error text plus the
     * number, e.g. code 9 gives that text followed by " 9".
     */
    static final String getErrorString(int err)
    {
        String text;

        if (err <= 0)
        {
            text = Strings.getProperty(Strings.TXT_SERVER_CONNECTION_FAILED);
        }
        else
        {
            text = Strings.getProperty(STR_ERROR_PREF + err);
        }

        if (text == null)
        {
            text = Strings.getProperty(Strings.TXT_ERROR) + " " + err;
        }

        return text;
    }










    /**
     * INNER METHODS
     */
    private void auth(String session) throws YourCraftException
    {
        // Sends local achievements with the session-bound password hash. The reply is an int count
        // of server achievements (0 means none new), the bytes and extra data; setLoggedIn runs
        // before parseExtraData because balance and user id are copied only for a logged-in
        // profile.
        try
        {
            byte[] achs = getAchievements();
            byte[] action = YC_ACTION_AUTH;
            String req = (achs != null && achs.length > 0) ? "&get_achievements&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(achs))) : "&get_achievements";
            
            DataInputStream dis = yourCraftServerRequestLowLevel(strAPIURL_users_api, action, req, PASSWORD_HASH, session);

            try
            {
                int count = dis.readInt();

                if (count > 0) // if count == 0 it means that auth success but there is no new achievements
                {
                    if (count > dis.available())
                    {
                        throw new IOException("length " + count);
                    }

                    byte[] new_achs = new byte[count];

                    for (int i = 0; i < new_achs.length; i++)
                    {
                        new_achs[i] = (byte) (dis.read() & 0x0FF);
                    } // for all new_achs

                    addAchievements(new_achs); // add to local profile
                }

                // Skipped when the reply is malformed, so a half-read reply leaves the profile
                // logged out.
                setLoggedIn();

                parseExtraData(dis);
            }
            catch (Exception e)
            {
                testError(ERROR_SERVER_DATA);
            }
        }
        catch (YourCraftException e)
        {
            // Failed logins other than cancels are tracked with the login and the error code
            // before rethrowing.
            if (!e.isUserCanceled())
            {
                Utils.track(new String(new byte[] {
                        }), getYourCraftLogin() + "," + e.getError());
            }

            throw e;
        }
    }

    private void register(String session) throws YourCraftException
    {
        // Email and phone are trimmed and sent only when non-empty; achievements are added when
        // present, and the password goes in plain form.
        String email = getPermanentProperty(PROFILE_PROP_EMAIL);

        if (email != null)
        {
            email = email.trim();
        }

        String phone = getPermanentProperty(PROFILE_PROP_PHONE);

        if (phone != null)
        {
            phone = phone.trim();
        }

        String req = (email != null && email.length() > 0 ? ("&email=" + Utils.urlEncode(email)) : "") + (phone != null && phone.length() > 0 ? ("&phone=" + Utils.urlEncode(phone)) : "");
        byte[] achs = getAchievements();

        String req2 = (achs != null && achs.length > 0) ? (req + "&achievements=" + Utils.urlEncode(new String(Utils.Base64Coder.encode(achs)))) : req;

        DataInputStream dis = yourCraftServerRequestLowLevel(strAPIURL_users_api, YC_ACTION_REGISTER, req2, PASSWORD_NORMAL, session);

        // Reached only when the leading error code was zero; setLoggedIn comes before
        // parseExtraData for the same reason as in auth.
        setLoggedIn();

        parseExtraData(dis);
    }

    /**
     * The hash combines the session id with the password, so it changes with every new session.
     */
    private String getPasswordHash(boolean force) throws Exception
    {
        String passwordHash = null;

        String session = getSessionID(force);

        if (session != null)
        {
            passwordHash = Utils.CRC32.convert3(Utils.string2UtfBytes(session + getPermanentProperty(PROFILE_PROP_PASSWORD), false));
        }

        return passwordHash;
    }

    /**
     * The id is cached in extra data. A forced or missing id clears bSessionAuthorized, so the new
     * id gets authenticated, then fetches a fresh one from the session endpoint; the whole reply
     * body is the id.
     */
    private String getSessionID(boolean force) throws Exception
    {
        String session_id = getExtraData(PROP_SESS_ID);

        if (force || session_id == null)
        {
            clearSession();

            byte[] data = ycRequest(strAPIURL_api_get_session, null, null, PASSWORD_NONE, null);

            session_id = new String(data);

            setExtraData(PROP_SESS_ID, session_id);
        }

        return session_id;
    }

    private final DataInputStream yourCraftServerRequestWithErrorMessage(String request, byte[] action, String req, int passwordType, int sessionType)
    throws YourCraftException
    {
        return yourCraftServerRequestWithErrorMessage(request, action, req, passwordType, sessionType, PROGRESS_DIALOG_DEFAULT);
    }

    /**
     * Shows the exception's message before rethrowing, except for cancel and not-permitted, which
     * callers handle without a message box.
     */
    private final DataInputStream yourCraftServerRequestWithErrorMessage(String request, byte[] action, String req, int passwordType, int sessionType, int bProgress)
    throws YourCraftException
    {
        try
        {
            return yourCraftServerRequestWithErrorControl(request, action, req, passwordType, sessionType, bProgress);
        }
        catch (YourCraftException e)
        {
            if (!e.isUserCanceled() && !e.isNotPermitted())
            {
                Utils.showMessage(Strings.getSplittedProperty(Strings.TXT_YOURCRAFT), e.getMessage(), Strings.getSplittedProperty(Strings.TXT_OK));
            }

            throw e;
        }
    }

    private final DataInputStream yourCraftServerRequestWithErrorControl(String request, byte[] action, String req, int passwordType, int sessionType)
    throws YourCraftException
    {
        return yourCraftServerRequestWithErrorControl(request, action, req, passwordType, sessionType, PROGRESS_DIALOG_DEFAULT);
    }

    /**
     * Retry loop around one request that may open login or register dialogs between attempts. It
     * returns the reply stream on success or null for a null URL, and throws the final error
     * otherwise.
     */
    private final DataInputStream yourCraftServerRequestWithErrorControl(String request, byte[] action, String req, int passwordType, int sessionType, int bProgress)
    throws YourCraftException
    {
        // The two score actions pass even when the service is disabled.
        if (!isEnabled() && action != YC_ACTION_GET_SCORES && action != YC_ACTION_SUBMIT_SCORES)
        {
            testError(ERROR_NOT_PERMITTED);
        }

        boolean force_auth_dialog = YC_ACTION_FORCE_AUTH_DIALOG == action; // flag for show login info dialog

        // -999 marks "no error yet"; the loop runs while it stays so, at most 50 passes.
        int error = -999; // undefined

        WindowController progressDialog = null;

        try
        {
            if (bProgress == PROGRESS_DIALOG_FORCE_SHOW || (bProgress == PROGRESS_DIALOG_DEFAULT && Strings.getProperty("", false)))
            {
                progressDialog = Utils.showProgressDialog();
            }

            int cnt = 0; // iterations count

            boolean force_current = false; // flag for show current info
            boolean bShowDialogs = true;

            while (error == -999 && cnt++ < 50)
            {
                try
                {
                    statAuthType = STAT_AUTH_TYPE_SESSION_AUTH;

                    // Login or registration happens here when the action forces the form, or when
                    // an authorised session is needed for a logged-out user.
                    if (force_auth_dialog || (sessionType == SESSION_AUTH && !isLoggedIn()))
                    {
                        authorize(force_auth_dialog, force_current, bShowDialogs);
                    }

                    String session = initSession(sessionType);

                    // A null URL means the caller wanted only authorization and a session, as
                    // authorizationForm and processUrlParams do.
                    if (request == null)
                    {
                        return null;
                    }

                    return yourCraftServerRequestLowLevel(request, action, req, passwordType, session);
                }
                catch (YourCraftException e)
                {
                    error = e.getError();

                    // After any failure the chooser is no longer shown in this call, and the form
                    // reopens only when the switch below asks for it.
                    force_auth_dialog = false;
                    force_current = false;
                    bShowDialogs = false;
                }

                if (error != -999)
                {
                    switch (error)
                    {
                        // Bad login or password: a logged-in user retries in login mode. On passes
                        // 1 to 4 the error is shown and reset so the loop reopens the form; from
                        // pass 5 on it ends the loop.
                        case ERROR_LOGIN:
                        case ERROR_PASSWORD:
                            if (isLoggedIn())
                            {
                                bAuthTypeRegister = false; // retry as auth with current login/password
                            }

                        // don't break here

                        case ERROR_USER_EXISTS:
                            clearSession();

                            if (cnt < 5)
                            {
                                Utils.showMessage(Strings.getProperty(Strings.TXT_YOURCRAFT), getErrorString(error), Strings.getProperty(Strings.TXT_OK));

                                error = -999;
                            }

                            force_auth_dialog = true;
                            break;

                        // Session errors drop the session id and retry silently on passes 1 to 4.
                        case ERROR_SESSION_NOT_VALID:
                        case ERROR_SESSION_OUTDATED:
                            clearSession();

                            if (cnt < 5)
                            {
                                error = -999;
                            }
                            break;

                        // Optionally opens the change-login page, then reopens the form with the
                        // current values; a failing dialog turns into ERROR_CONNECTION.
                        case ERROR_FORCE_CHANGE_LOGIN_INFO:
                            clearSession();

                            try
                            {
                                if (strChangeLoginURL != null && Utils.getUserChoise(
                                        Strings.getProperty(Strings.TXT_YOURCRAFT),
                                        Strings.getProperty(Strings.TXT_CHANGE_LOGIN_INFO_Q),
                                        Strings.getProperty(Strings.TXT_OK),
                                        Strings.getProperty(Strings.TXT_CANCEL)))
                                {
                                    Utils.openBrowser(strChangeLoginURL);
                                }

                                bShowLoginRestrictions = true;

                                force_auth_dialog = true;
                                force_current = true;

                                error = -999;
                            }
                            catch (Exception e)
                            {
                                error = ERROR_CONNECTION;
                            }
                            break;

                        // Calls the onOnlDefenceUp hook and ends the loop with ERROR_OPERATION.
                        case ERROR_ONLINE_ACTIVATION_CHECK_FAILED:
                            onOnlDefenceUp();

                            error = ERROR_OPERATION;
                            break;

                        // Any other code ends the loop and makes the next form show the login
                        // restrictions.
                        default:
                            bShowLoginRestrictions = true;
                            break;
                    }
                }

                Thread.yield();
            }
        }
        catch (Exception e)
        {
            // reported below as the current error, or as a connection error
        }
        finally
        {
            Utils.hideProgressDialog(progressDialog);
        }

        // Reached only after a failure; when the loop ran out or stopped without a code,
        // ERROR_CONNECTION is thrown instead.
        testError(error == -999 ? ERROR_CONNECTION : error);

        return null;
    }

    /**
     * Every reply starts with an int error code: 0 leaves the stream at the body for the caller,
     * any other value is thrown. An HTTP failure becomes ERROR_CONNECTION and a missing code
     * ERROR_SERVER_DATA.
     */
    private final DataInputStream yourCraftServerRequestLowLevel(String request, byte[] action, String req, int passwordType, String session)
        throws YourCraftException
    {
        DataInputStream dis = null;
        byte[] data = null;

        try
        {
            data = ycRequest(request, action, req, passwordType, session);

            dis = new DataInputStream(new ByteArrayInputStream(data));
        }
        catch (Exception e)
        {
            testError(ERROR_CONNECTION);
        }

        Utils.dfnc_Check();

        // err check
        int error = 0;

        try
        {
            // dis is null here only if the request failed, and testError has already thrown in
            // that case.
            error = dis.readInt();
        }
        catch (Exception e)
        {
            testError(ERROR_SERVER_DATA);
        }

        testError(error);

        return dis;
    }

    /**
     * Runs under YC_SYNCH so two threads do not fetch or authenticate a session at the same time.
     */
    private final String initSession(int type) throws Exception
    {
        synchronized (YC_SYNCH)
        {
            String session = null;

            if (type != SESSION_NONE)
            {
                session = getSessionID(false);

                if (session == null)
                {
                    throw new Exception("nosses");
                }
            }

            // Authenticates a logged-in profile and registers a logged-out one; both set
            // bSessionAuthorized through setLoggedIn, and if that did not happen the exception
            // stops the caller.
            if (type == SESSION_AUTH && !bSessionAuthorized)
            {
                if (isLoggedIn())
                {
                    auth(session);
                }
                else
                {
                    register(session);
                }

                if (!bSessionAuthorized)
                {
                    throw new Exception("noausses");
                }
            }

            return session;
        } // sync
    }

    /**
     * Forgets the session id and its authorised state; the next request obtains and authenticates
     * a fresh session.
     */
    private void clearSession()
    {
        setExtraData(PROP_SESS_ID, null);
        bSessionAuthorized = false;
    }

    /**
     * Assembles the parameter string in a fixed order and sends it. Platforms other than 1 must
     * have the library loaded first.
     */
    private byte[] ycRequest(String request, byte[] action, String req, int passwordType, String session) throws Exception
    {
        if (HCLib.getPlatform() != 1 && !HCLib.isLoaded())
        {
            throw new Exception("not_ready");
        }

        // init action, login & password params
        String actionParam = "";

        // The login is sent only for auth and register, for the recovery mail (the recovery login)
        // and for promocodes when logged in; every other action goes without a login.
        String login = action == YC_ACTION_AUTH || action == YC_ACTION_REGISTER ? getYourCraftLogin() : ((action == YC_ACTION_AUTH_MAIL) && (strPwdRecoveryLogin != null) ? strPwdRecoveryLogin : (action == YC_ACTION_PROMOCODE && isLoggedIn() ? getYourCraftLogin() : null));

        login = login == null ? null : Utils.urlEncode(login);

        String password = null;

        if (passwordType == PASSWORD_NORMAL)
        {
            password = getPermanentProperty(PROFILE_PROP_PASSWORD);
            password = Utils.urlEncode(password);
        }
        else if (passwordType == PASSWORD_HASH)
        {
            password = getPasswordHash(false);

            if (password == null)
            {
                throw new Exception("p_err");
            }
        }

        if (action != null)
        {
            actionParam = "&action=" + new String(action);
        }

        String onlDefParams = null;

        // Compared by reference, so only calls passing strAPIURL_users_api itself get the extra
        // parameters.
        if (request == strAPIURL_users_api)
        {
            onlDefParams = getOnlDefParams();
        }

        // For the session endpoint the app name, language, uid, game id, password and balance are
        // left out; the balance value is added only for local accounts.
        String params =
            ((login != null && login.length() != 0) ? ("login=" + login) : "")
            + (request == strAPIURL_api_get_session ? "" : ("&app=" + Utils.urlEncode(HCLib.getAppName()) + "&language=" + HCLib.getAppLangID() + "&uid=" + HCLib.UNIQUE_ID.get()
                + "&game_id=" + HCLib.getAppID()
                + (password == null ? "" : ("&password=" + password))
                + (!isServerAccount() ? ("" + getBalance()) : "")))
            + actionParam
            + (onlDefParams == null ? "" : onlDefParams)
            + (strSystem == null ? "" : ("&system=" + strSystem))
            + (req == null ? "" : req)
            + "";

        params += ""
            + HCLib.getAppVersion()
            + "&b_port=" + HCLib.getPortID()
            + "&b_prod=" + HCLib.getProductID();

        if (session != null)
        {
            params += "&session=" + session;
        }

        // Drops the '&' left when no login starts the string.
        if (params.startsWith("&"))
        {
            params = params.substring(1);
        }

        byte[] result = null;

        // GET appends the parameters after '?' or '&' depending on the URL; otherwise they go as
        // the request body.
        if (strHttpConnectionMethod == "GET")
        {
            request += request.indexOf("?") != -1 ? "&" : "?";
            request += params;

            result = Utils.httpRequest(request, strHttpConnectionMethod, null);
        }
        else
        {
            byte[] data = params.getBytes();

            result = Utils.httpRequest(request, strHttpConnectionMethod, data);
        }

        return result;
    }

    /**
     * Reads the trailing UTF string and closes the stream, so it must be the last read of a reply.
     * Pairs are split on ';' and then ':'; "account:120;user_id:55" sets both, and the profile is
     * saved once if a permanent value changed. Read failures are ignored.
     */
    private void parseExtraData(DataInputStream dis)
    {
        synchronized (YC_SYNCH)
        {
            try
            {
                String str = dis.readUTF();
                Utils.closeInputStream(dis);

                boolean needSave = false;
                String[] data = null;

                if (str != null)
                {
                    data = Utils.splitString(str, ';');

                    for (int i = 0; i < data.length; i++)
                    {
                        try
                        {
                            // A value containing ':' splits into three parts and is skipped like a
                            // pair without one.
                            String[] pair = Utils.splitString(data[i], ':');

                            if (pair != null && pair.length == 2 && setServerExtraDataParam(pair[0].trim(), pair[1].trim()))
                            {
                                needSave = true;
                            } // when need save
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (needSave)
                    {
                        save();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Every pair is stored as extra data. For a logged-in profile, balance and user id are also
     * copied into permanent properties, returning true only when the value changed, which triggers
     * the save in parseExtraData.
     */
    private final boolean setServerExtraDataParam(final String key, final String value)
    {
        setExtraData(key, value);

        // Logged-out profiles keep the server values only as extra data, so getBalance and
        // getAccountID keep returning 0 and -1.
        if (key != null && value != null && isLoggedIn())
        {
            if (PROP_BALANCE.equals(key))
            {
                int newBalance = Utils.str2int(getExtraData(PROP_BALANCE), 0);
                int oldBalance = getSecureBalance();

                if (newBalance == oldBalance)
                {
                    return false;
                }

                setSecureBalance(newBalance);

                return true;
            }
            else if (PROP_ACCOUNT_ID.equals(key))
            {
                int newAccountId = Utils.str2int(getExtraData(PROP_ACCOUNT_ID), 0);
                int oldAccountId = getAccountID();

                if (newAccountId == oldAccountId)
                {
                    return false;
                }

                setPermanentProperty(PROFILE_PROP_USER_ID, newAccountId, false);

                return true;
            }
            else if (PROP_LOGIN_TIME_DELTA.equals(key) && lAuthTimeDelta == -1L)
            {
                lAuthTimeDelta = Utils.str2long(getExtraData(PROP_LOGIN_TIME_DELTA), -1L);
            }
        }

        return false;
    }

    /**
     * Rejects negative lengths and lengths larger than the bytes still buffered before any array
     * is allocated: with 10 bytes left, a length of 20 throws IOException.
     */
    private static int readLength(DataInputStream dis) throws IOException
    {
        int length = dis.readInt();

        if (length < 0 || length > dis.available())
        {
            throw new IOException("length " + length);
        }

        return length;
    }

    /**
     * ERROR_OK passes; every other code, client-side ones included, is thrown as a
     * YourCraftException.
     */
    private void testError(int error)
    throws YourCraftException
    {
        if (error != ERROR_OK)
        {
            throw new YourCraftException(error);
        }
    }
}
