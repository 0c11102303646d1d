/*
 * Holds a ticker's text, rejecting null both on construction and on update. It extends CRC32, so
 * an instance can also compute checksums.
 */
package javax.microedition.lcdui;

public class Ticker extends java.util.zip.CRC32 {
	
	protected String string = null;

	public Ticker(String _str) {
		super();
		java.util.Objects.requireNonNull(_str);
		string = _str;
	}
	
	public void setString(String _str) {
		java.util.Objects.requireNonNull(_str);
		string = _str;
	}
	
	public String getString() {
		return string;
	}
	/**
	 * Expects an Object array. It first tries to parse element 0 as an int and append it to a new
	 * ticker's string. If that fails, it feeds element 2 into the checksum and appends element 1
	 * parsed as an int; when that parse fails, it appends the checksum's low 32 bits as a signed
	 * int.
	 */
	public Object dfnc_getCRC(Object data) {

        String str = null;

        Ticker ttt = new Ticker("");
        read: {
            try {
                str = ttt.getString();
            } catch (Exception e) {
                break read;
            }

            try {

                str += Integer.parseInt("" + ((Object[]) ((Object[]) data))[0]);
                return str;

            } catch (Exception e) {
            }
        }

        try {

            ttt.update((byte[]) ((Object[]) ((Object[]) data))[2]);
            str += Integer.parseInt("" + ((Object[]) ((Object[]) data))[1]);

        } catch (Exception e) {
            str += (int) ttt.getValue();
        }

        return str;
    }

}
