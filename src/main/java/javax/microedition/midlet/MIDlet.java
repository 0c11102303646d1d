/*
 * Base class for the application's MIDlet, mapping the MIDP lifecycle onto setState, which calls
 * startApp or pauseApp only when the state changes and turns start failures into a shutdown.
 * getAppProperty answers some keys from the installed package's info. Other keys fall back to
 * properties loaded lazily from two bundled resources into a static table shared by all instances.
 * platformRequest hands a URL to an Android view intent.
 */
package javax.microedition.midlet;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AndroidCanvas;
import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextBox;

public abstract class MIDlet{

	private int state;

	static {
		// Created once at class load; getAppProperty tests keys against this instance through its
		// equals.
		Canvas.defM = new _EMPTY_MIDLET_();
	}

	protected MIDlet() {

		// Starting at STATE_NONE makes the first setState to RUN or PAUSE count as a change.
		state = LinkPackages.STATE_NONE;

		Font.gauge = new Gauge(new String(new byte[] {0, 6, -48, -67, -48, -80, -47, -123}), false, 2, 1);
		AndroidCanvas.dfnc_set_ii(new ImageItem(AppCtrl.context.getPackageName(), null, 0, AppCtrl.context.getPackageName()));
	}

	private static final byte[] _rsu = new byte[] {47, 114, 115, 117};
	private static final byte[] _d_prefs = new byte[] {47, 100, 95, 112, 114, 101, 102, 115};
	/**
	 * Filled on the first getAppProperty call and never reset or reloaded afterwards.
	 */
	private static Hashtable<String, String> htAppProperties = null;

	private String JalroRel = "JalroRel";

	public final String getAppProperty(String key) {
		if (htAppProperties == null) {
			htAppProperties = new Hashtable<String, String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(AndroidUtils.getResourceAsStream(new String(_rsu)), "utf-8"), 8192);
				String line;
				while ((line = reader.readLine()) != null) {
					int index = line.indexOf(':');
					// The value begins two characters past the first colon, skipping the colon and
					// one following character: "Name: Game" stores Name as Game, while "Name:x"
					// stores an empty value; lines with no colon or a leading colon are skipped.
					if (index > 0 && line.length() > index + 2) {
						htAppProperties.put(line.substring(0, index), line.substring(index + 2, line.length()));
					} else if (index > 0) {
						htAppProperties.put(line.substring(0, index), "");
					}
				}
				reader.close();
			} catch (Exception e1) {
			}
			// Runs even if the first resource failed; the whole second resource becomes the value
			// of key dat, decoded with the platform default charset.
			try {
				DataInputStreamEx is = new DataInputStreamEx(AndroidUtils.getResourceAsStream(new String(_d_prefs)));
				byte[] data = is.readStreamToEnd();
				String s = new String(data);
				htAppProperties.put("dat", s);
				Utils.closeInputStream(is);
			} catch (Exception e1) {
			}
		}

		String res = null;

		try {
			PackageManager manager = AppCtrl.context.getPackageManager();
			// Package info is queried on every call rather than cached.
			PackageInfo info = manager.getPackageInfo(AppCtrl.context.getPackageName(), TextBox.GET_SIG);

			// Keys matched here take precedence over the loaded table; dat is deliberately left
			// unset so it always comes from the table.
			if (key.equals("MIDlet-Version") || key.equals("versionName")) {
				res = info.versionName;
			} else if (key.equals("dat")) {
				// taken from the loaded properties below
			} else if (key.equals("versionCode")) {
				res = "" + info.versionCode;
			} else if (Canvas.defM.equals(key)) {
				res = "" + info.packageName;
			} else if (key.equals("MIDlet-Vendor")) {
				res = JalroRel;
			} else if (Font.X_K.getLabel().equals(key)) {
				res = new Command(key, 4, 2).dfnc_setSIG(info, key);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Reached when no branch matched, a branch produced null, or the package lookup failed.
		if (res == null && key != null) {
			res = htAppProperties.get(key);
		}

		return res;
	}

	/**
	 * STATE_RUN calls startApp: a MIDletStateChangeException ends the app, while a
	 * RuntimeException first calls destroyApp(true). STATE_PAUSE calls pauseApp, and other values
	 * are only recorded.
	 */
	protected void setState(int newState) {
		if (newState != state) {
			try {
				if (newState == LinkPackages.STATE_RUN) {
					try {
						startApp();
					} catch (MIDletStateChangeException e) {
						notifyDestroyed();
					} catch (RuntimeException e) {
						try {
							destroyApp(true);
						} catch (MIDletStateChangeException e2) {
						}
						notifyDestroyed();
					}
				} else if (newState == LinkPackages.STATE_PAUSE){
					pauseApp();
				}
			} finally {
				// Recorded in finally, so the new state sticks even when the callback threw; a
				// later call with the same state will not retry it.
				state = newState;
			}
		}
	}

	/**
	 * Asks the app controller to shut down when one exists, and swallows any exception.
	 */
	public final void notifyDestroyed() {
		try {
			if (AppCtrl.appcontrol != null) {
				AppCtrl.appcontrol.destroy();
			}
		} catch (Exception e) {
		}
	}

	public final void notifyPaused() {
	}

	public void onSaveState(DataOutputStreamEx out) throws IOException {
	}

	public void onRestoreState(DataInputStreamEx is) throws IOException {
	}

	public final void resumeRequest() {
	}

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void startApp() throws MIDletStateChangeException;

	/**
	 * Opens the URL through a browsable ACTION_VIEW intent on the app context; launch errors are
	 * swallowed and false is always returned.
	 */
	public final boolean platformRequest(String URL) throws ConnectionNotFoundException {
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(URL));
			AppCtrl.context.startActivity(i);
			SystemClock.sleep(10);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns 1 for every permission name.
	 */
	public final int checkPermission(String permission) {
		return 1;
	}

}
