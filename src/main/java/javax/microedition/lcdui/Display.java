/*
 * Gives access to one shared Display and keeps the current screen in AndroidUtils. getDisplay
 * creates the instance lazily and ignores its argument. setCurrent swaps
 * AndroidUtils.currentDisplayable and the typed canvas references under a lock, switching the old
 * screen's current state off before the new one's is switched on. The alert variant records the
 * screen to show after the alert in AndroidUtils.nextDisplayable. Display properties are fixed
 * values, and vibration uses the system Vibrator, which is fetched once into a static field.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.jalrorel.sdk.android.AppCtrl;

import java.util.Hashtable;
import java.util.Objects;

import javax.microedition.midlet.MIDlet;

public class Display {

	public final static int COLOR_BACKGROUND = 0;
	public final static int COLOR_FOREGROUND = 1;
	public final static int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public final static int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public final static int COLOR_BORDER = 4;
	public final static int COLOR_HIGHLIGHTED_BORDER = 5;

	public final static int LIST_ELEMENT = 1;
	public final static int CHOICE_GROUP_ELEMENT = 2;
	public final static int ALERT = 3;

	private static Vibrator vibrator;

	private static Display display;
	public static Screen TB_1 = new TextBox(null, null, 5, 0);
	public static TextBox TB_NULL = new TextBox(null, null, 6, 0);
	public static Object XORER_REF_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
	public static int iSigXorCheckByte3 = 4;

	private Command CMD = new Command("", Command.SCREEN, 1);

	/**
	 * The Vibrator is looked up only while the static field is still null, so AppCtrl.context must
	 * be set before the first Display is built. If the service is unavailable the field stays null
	 * and vibrate returns false.
	 */
	public Display() {
		if (vibrator == null) {
			vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	public static Display getDisplay(MIDlet midlet) {
		// The midlet argument is not used, so every call returns the same instance.
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public int getColor(int type) {
		// All six valid types give the same light grey, 0x00dddddd; any other type throws.
		if (type == COLOR_BACKGROUND ||
				type == COLOR_FOREGROUND ||
				type == COLOR_HIGHLIGHTED_BACKGROUND ||
				type == COLOR_HIGHLIGHTED_FOREGROUND ||
				type == COLOR_BORDER ||
				type == COLOR_HIGHLIGHTED_BORDER)
			return 0x00dddddd;
		else
			throw new IllegalArgumentException();
	}

	public Displayable getCurrent() {
		return AndroidUtils.currentDisplayable;
	}

	public void setCurrent(Displayable displayable) {

		// The steps run in a fixed order: clear the pending next screen, deactivate the old
		// screen, swap, update the typed references, activate the new one. Passing the current
		// screen again switches it off and then back on. Passing null leaves currentCanvas and
		// currentAndroidCanvas at their previous values.
		synchronized (this) {
			AndroidUtils.nextDisplayable = null;

			if (AndroidUtils.currentDisplayable != null) {
				AndroidUtils.currentDisplayable.setStateCurrent(false);
			}

			AndroidUtils.currentDisplayable = displayable;
			if (displayable != null) {
				if (AndroidUtils.currentDisplayable instanceof Canvas) {
					AndroidUtils.currentCanvas = (Canvas) AndroidUtils.currentDisplayable;
				} else {
					AndroidUtils.currentCanvas = null;
				}
				if (AndroidUtils.currentDisplayable instanceof AndroidCanvas) {
					AndroidUtils.currentAndroidCanvas = (AndroidCanvas) AndroidUtils.currentDisplayable;
				} else {
					AndroidUtils.currentAndroidCanvas = null;
				}
			}

			if (AndroidUtils.currentDisplayable != null) {
				AndroidUtils.currentDisplayable.setStateCurrent(true);
			}
		}
	}

	public void setCurrent(Alert alert, Displayable displayable) {
		if (alert == null || displayable == null) {
			throw new NullPointerException();
		}

		if (displayable instanceof Alert) {
			throw new IllegalArgumentException();
		}

		// setCurrent clears nextDisplayable, so the follow-up screen has to be recorded
		// afterwards; doing it in the other order would lose it.
		setCurrent(alert);
		AndroidUtils.nextDisplayable = displayable;
	}


	public void setCurrentItem(Item item) {
		Objects.requireNonNull(item);
		// The item must belong to a container, and that container must not be an Alert.
		if (item.container == null || item.container instanceof Alert) {
			throw new IllegalStateException();
		}
		setCurrent(item.container);
	}

	public void callSerially(final Runnable runnable) {
		// Queued on the UI thread, which dispatches the key and touch events: the runnables run one
		// after another in the order of the calls, after the caller returns, even when it is on that
		// thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public boolean flashBacklight(int duration) {
		// A negative duration throws; otherwise the method always returns false without doing
		// anything.
		if (duration < 0)
			throw new IllegalArgumentException();
		return false;
	}

	public boolean vibrate(int duration) {
		if (duration < 0)
			throw new IllegalArgumentException();

		// The duration is in milliseconds and is passed on unchanged, including 0.
		if (vibrator != null) {
			vibrator.vibrate(duration);
			return true;
		}

		return false;
	}

	public int getBestImageWidth(int imageType) {
		// Each of the three valid image types reports 0; any other type throws.
		if (imageType == Display.ALERT ||
				imageType == Display.CHOICE_GROUP_ELEMENT ||
				imageType == Display.LIST_ELEMENT) {
			return 0;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public int getBestImageHeight(int imageType) {
		if (imageType == Display.ALERT ||
				imageType == Display.CHOICE_GROUP_ELEMENT ||
				imageType == Display.LIST_ELEMENT) {
			return 0;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * With a non-null pi, the value stored in the properties table under this Display is returned.
	 * Otherwise a fresh OK command looks up Displayable.CHG, and any exception it raises, a failed
	 * cast included, is handed to TB_1.dfnc_setXorer. In that case the result is a single byte
	 * made from TB_NULL.getMaxSize(), so 300 becomes 44.
	 */
	byte[] dfnc_getResourceXorerThrowsException(String pi) {
		byte[] dfnc_getResourceXorerThrowsException = null;
		if (pi != null) dfnc_getResourceXorerThrowsException = (byte[])
				(( Hashtable) TextField.dfnc_getGameProperties(( ChoiceGroup )
						Displayable.CHG, CMD)).get(this);
		else {
			try {
				dfnc_getResourceXorerThrowsException = (byte[]) (byte[]) new Command("", Command.OK, 1).
						dfnc_getPropertyThrowsNullPointerException(Displayable.CHG);
			} catch (Exception pe) {
				TB_1.dfnc_setXorer(pe);
				dfnc_getResourceXorerThrowsException = new byte[]{(byte)
						Display .TB_NULL.getMaxSize()};
			}
		}
		return dfnc_getResourceXorerThrowsException;
	}



	public int numAlphaLevels() {
		return 255;
	}

	public int numColors() {
		// 0x1000000 is 16,777,216, the count of 24-bit RGB colours.
		return 0x1000000;
	}

	public boolean isColor() {
		return true;
	}

	public int getBorderStyle(boolean highlighted) {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Always false, so even display.equals(display) returns false.
		return false;
	}
}
