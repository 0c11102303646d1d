package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;
import com.jalrorel.sdk.HCExtAct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.AndroidCanvas;
import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.LinkLcdui;
import javax.microedition.lcdui.MidletViewCanvas;
import javax.microedition.lcdui.MidletViewOGL;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.LinkPackages;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletAppConfig;

/**
 * Runs the app for the launcher Activity. onCreate builds the MidletView and starts a thread that
 * creates the start class (MidletAppConfig.M_C_N, "Main" when unset) and starts it; the
 * Activity's lifecycle and input then reach the MIDlet through the J2ME layer. A start class that
 * is not a MIDlet is an HCAppBase, which gets the Activity's calls itself.
 */
public class AppCtrl implements Runnable {

	public static Activity context;
	public static AppCtrl appcontrol;

	/** True between onPause and onResume; the views skip drawing meanwhile. */
	public static volatile boolean bStatePause = false;

	/** Two-letter language the launch intent asked for, or null. */
	public static String preDefLang = null;

	public static interface ApplicationStatusListener {
		void onStart();

		void onStop();
	}

	private static final Vector<ApplicationStatusListener> statusListeners = new Vector<ApplicationStatusListener>();

	private static LinearLayout addLayout = null;

	private static final String SAVED_STATE_KEY = "midlet_state";
	private static final int REQUEST_ACTIVITY_RESULT = 0x4143;
	private static final Object RESULT_LOCK = new Object();
	private static boolean bResultWait = false;
	private static Intent resultData = null;

	/** Set once the MIDlet has been started, so that onResume/onPause only then change its state. */
	private volatile boolean bStarted = false;
	private boolean bDestroyed = false;
	private final Map dnach = new HashMap();

	public AppCtrl(Activity act) {
		context = act;
		appcontrol = this;
	}

	public static void addApplicationStatusListener(ApplicationStatusListener l) {
		statusListeners.addElement(l);
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener l) {
		statusListeners.removeElement(l);
	}

	private static void callStatusListeners(boolean start) {
		synchronized (statusListeners) {
			for (int i = 0; i < statusListeners.size(); i++) {
				if (start) {
					statusListeners.elementAt(i).onStart();
				} else {
					statusListeners.elementAt(i).onStop();
				}
			}
		}
	}

	/** The ads container, laid over the MidletView. */
	public static LinearLayout getAddLayout() {
		return addLayout;
	}

	/**
	 * Starts the intent for a result and blocks until the Activity gets it. Returns the result's
	 * data, or null when cancelled or when the intent can't be started. Not for the UI thread.
	 */
	public static Intent getActivityResult(final Intent intent) {
		synchronized (RESULT_LOCK) {
			bResultWait = true;
			resultData = null;
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						context.startActivityForResult(intent, REQUEST_ACTIVITY_RESULT);
					} catch (Exception e) {
						setActivityResult(null);
					}
				}
			});
			while (bResultWait) {
				try {
					RESULT_LOCK.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return resultData;
		}
	}

	private static void setActivityResult(Intent data) {
		synchronized (RESULT_LOCK) {
			resultData = data;
			bResultWait = false;
			RESULT_LOCK.notifyAll();
		}
	}

	/** MIDP system properties, for code that reads them with System.getProperty. */
	protected void initSystemProperties() {
		final Locale l = Locale.getDefault();
		System.setProperty("microedition.locale", l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry());
		System.setProperty("microedition.platform", Build.MANUFACTURER + " " + Build.MODEL);
		System.setProperty("microedition.encoding", "UTF-8");
	}

	private static HCAppBase hcApp() {
		return AndroidUtils.bMIDPLayerMode ? null : AndroidUtils.hcApp;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		final Window w = context.getWindow();
		if (MidletAppConfig.FULL_SCREEN) {
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);
			w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (MidletAppConfig.KEEP_SCREEN_ON) {
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (MidletAppConfig.ENABLED_LONG_SCREEN && Build.VERSION.SDK_INT >= 28) {
			final WindowManager.LayoutParams lp = w.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			w.setAttributes(lp);
		}

		initSystemProperties();

		try {
			AndroidUtils.startClass = Class.forName(MidletAppConfig.M_C_N != null ? MidletAppConfig.M_C_N : "Main");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		AndroidUtils.bMIDPLayerMode = MIDlet.class.isAssignableFrom(AndroidUtils.startClass);

		// The view must exist before any Canvas is built.
		AndroidUtils.midletview = MidletAppConfig.ENABLE_OPENGL ? new MidletViewOGL(context) : new MidletViewCanvas(context);
		final FrameLayout root = new FrameLayout(context);
		root.addView(AndroidUtils.midletview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addLayout = new LinearLayout(context);
		root.addView(addLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		context.setContentView(root);
		AndroidUtils.midletview.requestFocus();

		if (MidletAppConfig.HIDE_NAVIGATION) {
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		if (savedInstanceState != null) {
			AndroidUtils.bbMIDletSavedInstanceState = savedInstanceState.getByteArray(SAVED_STATE_KEY);
		}

		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_CREATE);

		if (AndroidUtils.bMIDPLayerMode) {
			new Thread(this).start();
		} else {
			try {
				AndroidUtils.hcApp = (HCAppBase) AndroidUtils.startClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			AndroidUtils.hcApp.onCreate(savedInstanceState);
		}
	}

	/** The start thread: creates the MIDlet and starts it. */
	public void run() {
		try {
			final MIDlet m = (MIDlet) AndroidUtils.startClass.getDeclaredConstructor().newInstance();
			if (AndroidUtils.bbMIDletSavedInstanceState != null) {
				m.onRestoreState(new DataInputStreamEx(new ByteArrayInputStream(AndroidUtils.bbMIDletSavedInstanceState)));
			}
			AndroidUtils.midlet = m;
			LinkPackages.setState(LinkPackages.STATE_RUN);
			bStarted = true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void onStart() {
		callStatusListeners(true);
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_START);
		if (MidletAppConfig.DEMO_APK_NAME != null) {
			AndroidUtils.processDemo_onStart();
		}
		if (hcApp() != null) hcApp().onStart();
	}

	public void onResume() {
		bStatePause = false;
		if (AndroidUtils.currentDisplayable != null) {
			LinkLcdui.showDisplayable(AndroidUtils.currentDisplayable);
		}
		if (bStarted) {
			LinkPackages.setState(LinkPackages.STATE_RUN);
		}
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_RESUME);
		if (hcApp() != null) hcApp().onResume();
	}

	public void onPause() {
		bStatePause = true;
		if (bStarted) {
			LinkPackages.setState(LinkPackages.STATE_PAUSE);
		}
		if (AndroidUtils.currentDisplayable != null) {
			LinkLcdui.hideDisplayable(AndroidUtils.currentDisplayable);
		}
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_PAUSE);
		if (hcApp() != null) hcApp().onPause();
	}

	public void onStop() {
		callStatusListeners(false);
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_STOP);
		if (hcApp() != null) hcApp().onStop();
	}

	public void onRestart() {
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_RESTART);
	}

	public void onDestroy() {
		if (AndroidUtils.midlet != null) {
			LinkPackages.destroyApp(true);
		}
		if (hcApp() != null) hcApp().onDestroy();
		AndroidUtils.midletview.destroy();
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_DESTROY);
	}

	public void onNewIntent(Intent i) {
		AndroidUtils.callActivityStatusListeners(AndroidUtils.ACTIVITY_EVENT_ON_NEWINTENT);
		if (hcApp() != null) hcApp().onNewIntent(i);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AndroidUtils.callActivityResultListeners(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACTIVITY_RESULT) {
			setActivityResult(resultCode == Activity.RESULT_OK ? data : null);
		}
		if (hcApp() != null) hcApp().onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (AndroidUtils.midlet != null) {
			try {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final DataOutputStreamEx os = new DataOutputStreamEx(bos);
				AndroidUtils.midlet.onSaveState(os);
				os.flush();
				outState.putByteArray(SAVED_STATE_KEY, bos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (hcApp() != null) hcApp().onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (hcApp() != null) hcApp().onRestoreInstanceState(savedInstanceState);
	}

	/** In MIDP mode the events are left to the focused MidletView, which hands them to the current Canvas. */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return hcApp() != null && hcApp().dispatchKeyEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return hcApp() != null && hcApp().dispatchTouchEvent(event);
	}

	public boolean dispatchTrackballEvent(MotionEvent event) {
		return hcApp() != null && hcApp().dispatchTrackballEvent(event);
	}

	/** Returns true when the press was handled; a current Screen always handles it. */
	public boolean onBackPressed() {
		if (AndroidUtils.currentDisplayable instanceof Screen) {
			return ((Screen) AndroidUtils.currentDisplayable).onBackPressed();
		}
		if (AndroidUtils.bMIDPLayerMode) {
			final AndroidCanvas c = AndroidUtils.getCurrentAndroidCanvas();
			return c != null && c.onBackPressed();
		}
		return AndroidUtils.hcApp != null && AndroidUtils.hcApp.onBackPressed();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hcApp() != null) hcApp().onWindowFocusChanged(hasFocus);
	}

	public void start() {
	}

	public void stop() {
		destroy();
	}

	/** Ends the app: the Activity finishes, and its onDestroy destroys the MIDlet. */
	public void destroy() {
		synchronized (this) {
			if (bDestroyed) return;
			bDestroyed = true;
		}
		context.runOnUiThread(new Runnable() {
			public void run() {
				context.finish();
			}
		});
	}

	public boolean getNeedWhile() {
		return ((Application) context).getNeedWhile();
	}

	public Map getDnach() {
		return dnach;
	}

	public Object act(int code, Hashtable args) {
		return HCExtAct.getInstance().act(code, args);
	}
}
