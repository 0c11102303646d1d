/*
 * MIDlet with empty lifecycle callbacks whose equals keeps Object identity; MIDlet stores one in
 * Canvas.defM.
 */
package javax.microedition.midlet;

public class _EMPTY_MIDLET_ extends MIDlet {

	@Override
	protected void destroyApp(boolean unconditional) {
	}

	@Override
	protected void startApp() {
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

}
