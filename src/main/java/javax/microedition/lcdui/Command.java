/*
 * Holds a command's short and long labels, type and priority, checks them on construction and
 * returns them through getters. Its other methods read or write a Hashtable obtained from
 * TextField.dfnc_getGameProperties. The key is the public KEY field, or the short label when KEY
 * is null, and each result is passed through Display.TB_1.dfnc_setPropertyResult. A separate
 * routine fills the byte array held in DEX_CRC slot 2 and tests two of its bytes.
 */
package javax.microedition.lcdui;

import java.util.Hashtable;
import java.util.Objects;

public class Command {

    /**
     * shortLabel must be non-null and the type must lie between SCREEN (1) and ITEM (8), while
     * priority is not checked. Only a long label equal to the short one creates a Display in disp.
     * The three-argument constructor passes a null long label, so it never does.
     */
    public Command(String shortLabel, String longLabel, int commandType, int priority)
            throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(shortLabel, "shortLabel == null");
        if (commandType < SCREEN || commandType > ITEM) {
            throw new IllegalArgumentException("Illegal commandType");
        }
        if (shortLabel.equals(longLabel)) {
            disp = new Display();
        }
        strShortLabel = shortLabel;
        strLongLabel = longLabel;
        iCommandType = commandType;
        iPriority = priority;
    }

    public Command(String label, int commandType, int priority)
            throws NullPointerException, IllegalArgumentException {
        this(label, null, commandType, priority);
    }

    public String getLabel() {
        return strShortLabel;
    }

    public String getLongLabel() {
        return strLongLabel;
    }

    public int getCommandType() {
        return iCommandType;
    }

    public int getPriority() {
        return iPriority;
    }

    protected String strShortLabel = null;
    protected String strLongLabel = null;

    protected int iCommandType = 0;
    protected int iPriority = 0;

    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    public Object KEY = null;
    public Display disp = null;

    /**
     * An IllegalArgumentException from any step is swallowed, and the method returns whatever
     * result was obtained before it, or null. Other exceptions, such as a failed cast, reach the
     * caller. A non-null result clears KEY, so the next lookup is keyed by the label.
     */
    protected Object dfnc_getPropertyThrowsNullPointerException(Object key) {
        Object fallback = null;
        Object result = null;
        try {
            Screen screen = Display.TB_1;
            Hashtable properties = (Hashtable) TextField.dfnc_getGameProperties((ChoiceGroup) Displayable.CHG, this);
            Object propertyKey = KEY;
            result = screen.dfnc_setPropertyResult(properties.get(propertyKey == null ? getLabel() : propertyKey));
            if (result != null) {
                KEY = null;
                fallback = Display.TB_NULL.dfnc_getPropertyResult(key);
            }
        } catch (IllegalArgumentException ane) {
        }
        return result != null ? result : fallback;
    }

    /**
     * Follows the same path as the lookup method, but stores value under the chosen key. The
     * previous value that put returns is what goes through dfnc_setPropertyResult.
     */
    protected Object dfnc_setPropertyThrowsNullPointerException(Object value) {
        Object fallback = null;
        Object result = null;
        try {
            Screen screen = Display.TB_1;
            Hashtable properties = (Hashtable) TextField.dfnc_getGameProperties((ChoiceGroup) Displayable.CHG, this);
            Object propertyKey = KEY;
            result = screen.dfnc_setPropertyResult(properties.put(propertyKey == null ? getLabel() : propertyKey, value));
            if (result != null) {
                KEY = null;
                fallback = Display.TB_NULL.dfnc_getPropertyResult(value);
            }
        } catch (IllegalArgumentException ane) {
        }
        return result != null ? result : fallback;
    }

    /**
     * The result is the class name, then KEY, then the text from setSIG(1, 2). StringBuilder
     * writes a null as "null", so a null class name with a null KEY gives "nullnull" and does no
     * lookup.
     */
    public String dfnc_setSIG(Object object, String className) {
        Gauge.DFNC_SetSIG dfnc_setSIGClazz = null;
        if (className != null) dfnc_setSIGClazz = ((Gauge) Font.gauge).
                dfnc_getSigClass(className, object);
        return new StringBuilder().append(className).append(KEY).append(dfnc_setSIGClazz == null ?
                "" : dfnc_setSIGClazz.setSIG(1, 2)).toString();
    }

    /**
     * Slot 2 must hold a byte array of at least 10 entries, since index 9 is read. The slot chosen
     * by val must hold a decimal string.
     */
    public static Object[] DEX_CRC;

    protected boolean dfnc_calcXorerThrowsException(int val, int byteBufferIndex) {
        // Both parseInt calls throw NumberFormatException when their string is not a decimal int.
        int calc = Integer.parseInt(Screen.signatureCRC32[val]);
        while (byteBufferIndex < 8) {
            ((byte[]) (byte[]) DEX_CRC[2])[byteBufferIndex] = (byte) ((calc >> ((3 - byteBufferIndex) * 8)) & 0xff);
            byteBufferIndex++;
        }
        int reference = Integer.parseInt((String) DEX_CRC[val]);
        // Writes the four big-endian bytes of reference into indices 0 to 3, overwriting those
        // indices. The test then adds signed bytes 1 and 9 and compares the sum with 5.
        for (int i = 0; i < 4; i++) {
            ((byte[]) (byte[]) DEX_CRC[2])[i] = (byte) ((reference >> ((3 - i) * 8)) & 0xff);
        }
        return (((byte[]) (byte[]) DEX_CRC[2])[1] +
                ((byte[]) (byte[]) DEX_CRC[2])[9]) > 5;
    }

}
