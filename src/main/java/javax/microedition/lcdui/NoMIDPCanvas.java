package javax.microedition.lcdui;

/**
 * A Canvas whose paint draws nothing.
 */
public class NoMIDPCanvas extends Canvas {

	protected void paint(Graphics g) {
		// ignored for this class.
	}

}
