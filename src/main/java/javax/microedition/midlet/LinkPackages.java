/*
 * Static entry points that forward lifecycle calls to the MIDlet held in AndroidUtils.midlet; a
 * refused conditional destroyApp is retried as unconditional after a 50 ms pause.
 */
package javax.microedition.midlet;

import android.os.SystemClock;

import javax.microedition.lcdui.AndroidUtils;

public class LinkPackages {

	public static final int STATE_NONE = 0;
	public static final int STATE_RUN = 1;
	public static final int STATE_PAUSE = 2;

	public static final void destroyApp(boolean unconditional) {
		try {
			AndroidUtils.midlet.destroyApp(unconditional);
		} catch (MIDletStateChangeException e) {
			try {
				SystemClock.sleep(50);
				// The retry passes true, and a second refusal is ignored.
				AndroidUtils.midlet.destroyApp(true);
			} catch (MIDletStateChangeException e2) {
			}
		}
	}

	public static final void setState(int newState) {
		AndroidUtils.midlet.setState(newState);
	}
}
