/*
 * Adapts the library's platform calls to Android. Most methods forward to helpers such as
 * AndroidUtils, CacheManager, WebViewDialog or the nested SMS receiver; the rest build intents for
 * the browser and the mail client, or use the clipboard service. init registers the payment and
 * analytics providers unless HCLib.madeWithMarmalade is set. initGUI then may create the OpenGL
 * Graphics that drawGL draws through on each frame. SMS sends share one lock, and each send blocks
 * until the system has reported on every message part.
 */
package com.jalrorel.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.ClipboardManager;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.TextValidator;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.GraphicsOGL;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MidletAppConfig;
import javax.microedition.midlet._DMIDlet_;

/** Android version of platform interface. */
final class Platform {

	private Platform() {
	}

	/**
	 * Slot passed to AndroidUtils.sharedProperties for the saved login pair. The two LLP_IND
	 * constants below index login and password inside that two-element array.
	 */
	private static final int PROFILE_INFO_SLOT = 0;
	private static final int LLP_IND_LOGIN = 0;
	private static final int LLP_IND_PASS = 1;
	/**
	 * Wildcard sequence; initMidletAppConfigDefence replaces it with STAR_REGEX in each resource
	 * pattern.
	 */
	private static final byte[] STAR = {42};
	private static final byte[] STAR_REGEX = {};
	private static final byte[] REGEX_SPEC_CHARS = {};
	/**
	 * Lock held for a whole SMS send. Each send registers its own receiver for the same action, so
	 * two sends running at once would each count the other's broadcasts.
	 */
	private static final Object SMS_SYNCH = new Object();
	private static final byte[]
		PROFILE_INFO_LOGIN_KEY = {},
		PROFILE_INFO_PASS_KEY = {};

	static final String ServRespCode = new String(new byte[]{});
	static final String Device_ID = new String(new byte[]{});
	static final String Device_Name = new String(new byte[]{});
	static final String Check_Type = new String(new byte[]{});
	static final String Check_Error = new String(new byte[]{});
	static final String Fail_Counter = new String(new byte[]{});

	/**
	 * Set only by initGUI when OpenGL is enabled. drawGL draws through it only while it is
	 * non-null.
	 */
	private static Graphics glGraphics = null;

	/**
	 * Registers payment providers under ids 1, 5 and 10, then the analytics provider.
	 * HCLib.bSMSJava is cleared first in every case. Any Throwable from these steps makes the
	 * method return false; otherwise it returns true.
	 */
	static final boolean init() {
		try {
			HCLib.bSMSJava = false;

			// first we need register all providers
			if (!HCLib.madeWithMarmalade) {
				MonetizationProfile.registerMonetizationProvider(1, new SMSPurchaser());
				MonetizationProfile.registerMonetizationProvider(5, new FakePurchaser());
				MonetizationProfile.registerMonetizationProvider(10, new WebPaymentPurchaser());
			}
			if (!HCLib.madeWithMarmalade) {
				Analytics.registerAnalyticsProvider(new HCAnalyticsProvider());
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing in MIDP layer mode or when the GUI draws no graphics. With property lib.gl_use
	 * (default true) it turns OpenGL on and sizes the surface from HCLib's screen dimensions. It
	 * forwards app stop and start to GraphicsOGL, and sets bStateReady only after that listener is
	 * in place.
	 */
	final static void initGUI() {
		if (isMIDPLayerUsed() || !HCLib.getGUI().isUseGraphics()) {
			return;
		}
		if (Strings.getProperty("lib.gl_use", true)) {
			MidletAppConfig.ENABLE_OPENGL = true;
			GraphicsOGL.setScreenSize_LIB(HCLib.iScreenWidth, HCLib.iScreenHeight, Strings.getProperty("lib.gl_initframe", true));

			glGraphics = new GraphicsOGL();
			AppCtrl.addApplicationStatusListener(new AppCtrl.ApplicationStatusListener() {

				public void onStop() {
					GraphicsOGL.onStop();
				}

				public void onStart() {
					GraphicsOGL.onStart();
				}
			});
			GraphicsOGL.bStateReady = true;
		}
	}

	/**
	 * Turns a semicolon-separated property into anchored regex patterns for MidletAppConfig.XRES.
	 * Special characters are backslash-escaped before the wildcard is replaced, so the regex
	 * inserted for the wildcard is not escaped again. An entry with neither special characters nor
	 * wildcards, such as abc, becomes ^/?abc$.
	 */
	private final static void initMidletAppConfigDefence() {
		final String XRES_REGEX_SPEC_CHARS = Utils.utfBytes2String(REGEX_SPEC_CHARS, true);

		final String s = Strings.getProperty(Utils.utfBytes2String(new byte[]{}, false));
		if (s != null && s.length() > 0) {
			String[] strings = Utils.splitString(s, ';');
			final Vector vResStrings = new Vector();

			for (int i = 0; i < strings.length; i++) {
				if (strings[i] != null && strings[i].length() > 0) {
					String res = strings[i];

					// escape regex special characters
					for (int j = 0; j < XRES_REGEX_SPEC_CHARS.length(); j++) {
						res = Utils.stringReplace(res, "" + XRES_REGEX_SPEC_CHARS.charAt(j), "\\" + XRES_REGEX_SPEC_CHARS.charAt(j));
					}

					res = Utils.stringReplace(res, new String(STAR), new String(STAR_REGEX));

					vResStrings.addElement("^/?" + res + "$");
				}
			}
			// XRES is replaced only when at least one entry was non-empty. XRES_REGEX is still set
			// to true for any non-empty property, even one made only of separators.
			if (vResStrings.size() > 0) { // we have something - reassign resources
				final String[] resources = Utils.vector2strArray(vResStrings);
				MidletAppConfig.XRES = new byte[resources.length][];
				for (int i = 0; i < resources.length; i++) {
					MidletAppConfig.XRES[i] = resources[i] == null ? null : Utils.string2UtfBytes(resources[i], true);
				}
			}
			// done regex resources
			MidletAppConfig.XRES_REGEX = true;
		}

		// Reads an int property; its default is the current value taken as unsigned. The result is
		// masked to 0..255 and stored as a byte, then copied into the second-to-last slot of
		// StringItem.S_C_CHECK.
		MidletAppConfig.DEF_TIME_MIN = (byte) (Strings.getProperty(Utils.utfBytes2String(new byte[]{}, false),
				(MidletAppConfig.DEF_TIME_MIN & 0xFF)) & 0xFF);
		StringItem.S_C_CHECK[StringItem.S_C_CHECK.length - 2] = MidletAppConfig.DEF_TIME_MIN;
	}

	static final InputStream getResourceAsStream(String name) {
		return AndroidUtils.getResourceAsStream(name);
	}

	static final boolean sendSMS(String port, String text) {
		return SMSHandler.sendMessage(port, text);
	}

	/**
	 * Starts a VIEW intent with the BROWSABLE category and swallows any exception. The return
	 * value is false in every case, even after a successful launch.
	 */
	static final boolean openBrowser(String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Shows displayable immediately and waits until it becomes current.
	 * 
	 * @param nextd
	 *            new current displayable
	 * @return previously shown displayable
	 */
	static final Displayable showDisplayable(Displayable nextd) {
		// Polls every 10 ms with no time limit, so the call returns only once the display reports
		// nextd as current.
		Display d = Display.getDisplay(HCLib.getMidlet());
		Displayable previous = d.getCurrent();
		d.setCurrent(nextd);
		Thread.yield();
		while (d.getCurrent() != nextd) {
			Utils.sleep(10);
		}
		return previous;
	}

	final static void showToast(final String message, boolean bLong) {
		AndroidUtils.showToast(message, bLong);
	}

	static boolean isMIDPLayerUsed() {
		return AndroidUtils.bMIDPLayerMode;
	}

	/**
	 * AppCtrl run on its own thread by exd. run sets the XOR key and creates a midlet, then
	 * initialises HCLib at 400 by 300 and finally signals wait, which releases waitCheck. destroy
	 * reports a null result to the closer listener.
	 */
	private final static class ExternalDefAppCtrl extends AppCtrl {

		public void destroy() {
			closer.onResult(null);
		}

		private void GADispatch() {
		}

		public void run() {
			HCLib.XOR_KEY.set(x);
			GADispatch();

			AndroidUtils.midlet = new _DMIDlet_();
			HCLib.init(400, 300, null, false, 0, 1, x, null);
			Thread.yield();

			wait.onResult(null);
		}
		private final int x;
		private final OnResultListener closer;
		private final CommonResultListener wait = new CommonResultListener();

		/**
		 * Stores the key and the closer listener, then calls initSystemProperties.
		 */
		private ExternalDefAppCtrl(final Activity act, final int x_key, final OnResultListener closer_listener) {
			super(act);
			x = x_key;
			closer = closer_listener;
			initSystemProperties();
		}

		/**
		 * Waits on the listener that run completes as its last step, passing ms as the limit.
		 */
		public void waitCheck(final long ms) {
			wait.waitResult(ms);
		}
	}

	/**
	 * Stores starterListener in AndroidDefence before the control thread starts. The cast makes
	 * act a required Activity. It then waits on the control object with a limit of 2000 ms.
	 */
	static final void exd(final Object act, final int key, final OnResultListener listener_1fixedParam, final OnResultListener listener_param, final OnResultListener starterListener) {
		AndroidDefence.defenceResultListener = starterListener;
		final ExternalDefAppCtrl exd = new ExternalDefAppCtrl((Activity) act, key, listener_param);
		final Thread t = new Thread(exd);
		t.start();
		Thread.yield();
		exd.waitCheck(2000);
	}

	final static boolean downloadCache(int splashId, String cache_subfolder_, String servfb) {
		return CacheManager.download(splashId, cache_subfolder_, servfb);
	}

	final static boolean downloadCacheAsynch(final int splashId, final String cache_subfolder_, final String servfb, final OnResultListener listener) {
		return CacheManager.downloadAsynch(splashId, cache_subfolder_, servfb, listener);
	}

	final static void deleteCache() {
		CacheManager.delete();
	}

	final static void cancelDownload() {
		CacheManager.cancelDownload();
	}

	static final InputStream getCachedResourceAsStream(String name) {
		return CacheManager.getCachedResourceAsStream(name);
	}

	/**
	 * Reads both keys from the shared slot. The pair is returned only when validator 3 gives null
	 * for the login and validator 4 gives null for the password; otherwise the result is null.
	 */
	final static String[] loadLastYourCraftProfileLoginInfo() {
		Hashtable info = AndroidUtils.sharedProperties(PROFILE_INFO_SLOT, null);
		String[] loginPass = new String[]{
					(String) info.get(Utils.utfBytes2String(PROFILE_INFO_LOGIN_KEY, false)),
					(String) info.get(Utils.utfBytes2String(PROFILE_INFO_PASS_KEY, false)),};

		if (TextValidator.getTextValidator(3, true).validate(loginPass[LLP_IND_LOGIN]) == null
				&& TextValidator.getTextValidator(4, true).validate(loginPass[LLP_IND_PASS]) == null) {
			return loginPass;
		}

		return null;
	}

	/**
	 * A null argument stores the delete marker under both keys, clearing them. Otherwise element 0
	 * is saved as the login and element 1 as the password.
	 */
	final static void saveLastYourCraftProfileLoginInfo(String[] loginPass) {
		Hashtable info = new Hashtable();
		info.put(Utils.utfBytes2String(PROFILE_INFO_LOGIN_KEY, false), null == loginPass ? AndroidUtils.sharedPropertiesDeleteKey : loginPass[LLP_IND_LOGIN]);
		info.put(Utils.utfBytes2String(PROFILE_INFO_PASS_KEY, false), null == loginPass ? AndroidUtils.sharedPropertiesDeleteKey : loginPass[LLP_IND_PASS]);
		AndroidUtils.sharedProperties(PROFILE_INFO_SLOT, info);
	}

	final static boolean isWebViewSupported() {
		return true;
	}

	/**
	 * Sleeps 50 ms after asking for the web view.
	 */
	final static void showWebView(final String url, final OnResultListener onCloseListener, final int w, final int h) {
		WebViewDialog.showWebView(url, onCloseListener, w, h);
		Utils.sleep(50);
	}

	/**
	 * @return manufacturer and model name in one string or null;
	 */
	static final String getDeviceName() {
		// Stays null if reading the Build fields throws.
		String devname = null;
		try {
			devname = Build.MANUFACTURER + " " + Build.MODEL;
		} catch (Exception e) {
		}
		
		return devname;
	}

	/**
	 * Receives sent-status broadcasts for one multipart SMS and reduces them to a single status
	 * that sendMessage polls.
	 */
	static final class SMSHandler extends BroadcastReceiver {

		private static final int STATUS_WAIT = 0;
		private static final int STATUS_OK = 1;
		private static final int STATUS_FAIL = 2;

		/**
		 * The same action is used for the receiver's filter and for the PendingIntent, which
		 * routes the send results back to this receiver.
		 */
		private static String ACTION_SENT = new String(new byte[]{});
		/**
		 * Splits the text into parts and gives each part the same PendingIntent, so every part
		 * produces one broadcast. It returns true only when all parts report OK, and false on a
		 * failed part or any exception.
		 */
		private static boolean sendMessage(final String dstAddress, final String text) {
			final Context context = AppCtrl.context;
			synchronized (SMS_SYNCH) {
				try {
					final SMSHandler handler = new SMSHandler();
					context.registerReceiver(handler, new IntentFilter(ACTION_SENT));
					final PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SENT), 0);
					SmsManager manager = SmsManager.getDefault();
					ArrayList<String> messages = manager.divideMessage(text);
					handler.parts2send = messages.size();
					ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
					for (int i = 0; i < handler.parts2send; i++)
						pendingIntents.add(sentPI);
					manager.sendMultipartTextMessage(dstAddress, null, messages, pendingIntents, null);
					// No time limit: the loop ends only when onReceive moves status off
					// STATUS_WAIT.
					while (handler.status == STATUS_WAIT) {
						SystemClock.sleep(40);
					}
					context.unregisterReceiver(handler);
					return handler.status == STATUS_OK;
				} catch (Exception e) {
					return false;
				}
			}
		}
		/**
		 * Volatile because onReceive writes these fields on the broadcast thread while sendMessage
		 * polls status on its own thread.
		 */
		private volatile int status = STATUS_WAIT, parts2send = 0;

		@Override
		public void onReceive(final Context context, Intent _intent) {
			synchronized (this) {
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						if (--parts2send <= 0) {
							status = STATUS_OK;
						}
						break;
					default:
						status = STATUS_FAIL;
						break;
				}
			}
		}
	}

	/**
	 * A null argument is stored as an empty string. Errors are printed, not thrown.
	 */
	static final void setClipboardText(final String s) {
		try {
			final Context c = AppCtrl.context;
			ClipboardManager cbm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setText((s != null ? s : ""));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns null when the clipboard holds no text or access throws.
	 */
	static final String getClipboardText() {
		String s = null;

		try {
			final Context c = AppCtrl.context;
			ClipboardManager cbm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence cs = cbm.getText();
			if (cs != null) {
				s = cs.toString();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return s;
	}

	static final boolean isClipboardSupported() {
		return true;
	}

	/**
	 * URL-encodes each part, and null parts become empty. For example, a null recipient with
	 * subject Hi gives mailto:?subject=Hi&body=.
	 */
	static final void openEmailClient(final String to, final String subject, final String mailbody) {
		try {
			String base = "mailto:";
			base += (to != null ? Utils.urlEncode(to) : "");
			base += "?subject=" + (subject != null ? Utils.urlEncode(subject) : "");
			base += "&body=" + (mailbody != null ? Utils.urlEncode(mailbody) : "");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(base));
			AppCtrl.context.startActivity(intent);
			Utils.sleep(15);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	final static boolean isEmailClientSupported() {
		return HCLib.isInternetEnabled();
	}

	/**
	 * Each digest byte becomes two lowercase hex digits; byte 0x0A yields "0a". Text is encoded
	 * with the platform default charset. The result is an empty string if the algorithm is
	 * unavailable, and a null argument throws.
	 */
	final static String MD5(String data) {
		try {
			byte[] algorithm = {77, 68, 53};
			MessageDigest md = MessageDigest.getInstance(new String(algorithm));
			md.update(data.getBytes());
			byte[] messageDigest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String s = Integer.toHexString(0xFF & messageDigest[i]);
				while (s.length() < 2) {
					s = '0' + s;
				}
				hexString.append(s);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Converts existing Image to mutable format.
	 */
	final static Image convertImageToMutable(Image src) {
		return AndroidUtils.convertImageToMutable(src);
	}

	static final int getBackKeyCode() {
		return 1048560;
	}

	final static void draw(Graphics g) {
	}

	/**
	 * With GL Graphics and an instance, the frame is drawn only when beginGLFrame_NoMIDPLayerMode
	 * returns true; onSetupFrame follows outside MIDP layer mode. Without them, Utils.draw(null)
	 * still runs when the GUI uses no graphics.
	 */
	final static void drawGL(Object glInstance) {
		if (null != glGraphics && null != glInstance) {
			GL11 glInstance_ = (GL11) glInstance;

			if (GraphicsOGL.beginGLFrame_NoMIDPLayerMode(glInstance_)) {
				Utils.draw(glGraphics);
				GraphicsOGL.endGLFrame_NoMIDPLayerMode();

				if (!AndroidUtils.bMIDPLayerMode) {
					AndroidUtils.hcApp.onSetupFrame(glInstance_);
				}
			}
		} else if (!HCLib.getGUI().isUseGraphics()) {
			Utils.draw(null);
		}
	}

	static final void update(long ms) {
	}

	static final boolean jNeedActivation(String name, byte[] data) {
		return false;
	}

	static final XInt lActivateURL(String url, byte[] buf) {
		return null;
	}

	static final void trackDefenceDialog(String filever_custom) {
	}

	static final void destroy() {
	}

	static final String getAppProperty(String name) {
		return null;
	}
}
