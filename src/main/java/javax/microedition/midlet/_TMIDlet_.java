/*
 * HCMIDlet subclass that overrides the lifecycle callbacks, setMe and forceRedraw, all with empty
 * bodies.
 */
package javax.microedition.midlet;

import com.jalrorel.sdk.HCMIDlet;

public class _TMIDlet_ extends HCMIDlet {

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
	protected void setMe() {
	}

	@Override
	protected void forceRedraw() {
	}

}
