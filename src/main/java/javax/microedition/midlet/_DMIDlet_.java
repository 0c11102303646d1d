/*
 * HCMIDlet subclass whose lifecycle callbacks do nothing; forceRedraw only calls HCLib.draw with
 * null.
 */
package javax.microedition.midlet;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.HCMIDlet;

public class _DMIDlet_ extends HCMIDlet {

	@Override
	protected void startApp() {
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
	}

	@Override
	protected void forceRedraw() {
		HCLib.draw(null);
	}

}
