package com.jalrorel.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.WindowController;

/**
 * The SDK's shared helpers: strings and codecs, resources, record stores, HTTP, dialogs, and the
 * per-frame update, draw and input hooks of the SDK's GUI.
 */
public final class Utils {

    static final byte[] dfnc_SMS_props = new byte[]{};
    static boolean bDfnc_SMS_sent = false;
    static long DEFENCE_START_DELAY = 0;
    static final CRC32 dfnce_key_for_keys_of_keys = new CRC32();
    static XInt dfnc_XInt = XInt.createDefXInt(0);

    private static final Random RANDOM = new Random();
    private static final Vector SCHEDULED = new Vector();

    private Utils() {
    }

    // ---- strings

    public static String utfBytes2String(byte[] b, boolean hidden) {
        if (b == null || b.length == 0) {
            return "";
        }
        try {
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return new String(b);
        }
    }

    public static byte[] string2UtfBytes(String s, boolean hidden) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            return s.getBytes();
        }
    }

    /** Hex text of the bytes, each byte xored with the key's byte for its position. */
    static String bytesToHex(byte[] b, int key) {
        final StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            final int v = (b[i] ^ keyByte(key, i)) & 0xFF;
            sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 15, 16));
        }
        return sb.toString();
    }

    /** The inverse of bytesToHex for the same key. */
    static byte[] hexToBytes(String s, int key, boolean flag) {
        if (s == null) {
            return new byte[0];
        }
        final byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            final int v = (Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16);
            b[i] = (byte) (v ^ keyByte(key, i));
        }
        return b;
    }

    private static int keyByte(int key, int i) {
        return key >>> ((i & 3) * 8);
    }

    static byte[] encodeXOR(String data, String key) {
        final byte[] b = string2UtfBytes(data, false);
        final byte[] k = string2UtfBytes(key, false);
        for (int i = 0; k.length > 0 && i < b.length; i++) {
            b[i] ^= k[i % k.length];
        }
        return b;
    }

    static String decodeXOR(byte[] data, String key) {
        final byte[] b = new byte[data.length];
        final byte[] k = string2UtfBytes(key, false);
        for (int i = 0; i < b.length; i++) {
            b[i] = k.length > 0 ? (byte) (data[i] ^ k[i % k.length]) : data[i];
        }
        return utfBytes2String(b, false);
    }

    public static int str2int(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static long str2long(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Splits at every separator, keeping empty parts: n separators give n + 1 parts. */
    static String[] splitString(String s, char sep) {
        if (s == null) {
            return null;
        }
        final Vector v = new Vector();
        int from = 0;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, from)) {
            v.addElement(s.substring(from, i));
            from = i + 1;
        }
        v.addElement(s.substring(from));
        return vector2strArray(v);
    }

    /** Replaces every occurrence of what; an empty what changes nothing. */
    static String stringReplace(String src, String what, String with) {
        if (src == null || what == null || what.length() == 0) {
            return src;
        }
        final StringBuffer sb = new StringBuffer();
        int from = 0;
        for (int i = src.indexOf(what); i >= 0; i = src.indexOf(what, from)) {
            sb.append(src.substring(from, i)).append(with);
            from = i + what.length();
        }
        return sb.append(src.substring(from)).toString();
    }

    static String stringReplace(String src, String[] what, String[] with) {
        for (int i = 0; i < what.length; i++) {
            src = stringReplace(src, what[i], with[i]);
        }
        return src;
    }

    static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    static String[] vector2strArray(Vector v) {
        final String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** Lines of text no wider than width, broken at spaces or breakChars, or inside a word that is too wide. */
    public static Vector<String> splitText(String text, Font font, int width, char[] breakChars) {
        final Vector<String> lines = new Vector<String>();
        int start = 0;
        while (start < text.length()) {
            int end = start, lastBreak = -1;
            while (end < text.length() && font.stringWidth(text.substring(start, end + 1)) <= width) {
                final char c = text.charAt(end);
                if (c == ' ' || (breakChars != null && new String(breakChars).indexOf(c) >= 0)) {
                    lastBreak = end;
                }
                end++;
            }
            if (end < text.length() && lastBreak >= start) {
                end = lastBreak + 1;
            } else if (end == start) {
                end = start + 1;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
        return lines;
    }

    static String MD5(String s) {
        return Platform.MD5(s);
    }

    static String getSystemLocale() {
        return AppCtrl.preDefLang != null ? AppCtrl.preDefLang : Locale.getDefault().getLanguage();
    }

    static String getAppProperty(String name) {
        return HCLib.getMidlet().getAppProperty(name);
    }

    static String getDeviceID() {
        return javax.microedition.lcdui.AndroidUtils.getDeviceUniqueString();
    }

    static String getDeviceName() {
        return Platform.getDeviceName();
    }

    public static void debug_print(String s, boolean newLine) {
        if (newLine) {
            System.out.println(s);
        } else {
            System.out.print(s);
        }
    }

    // ---- system

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void gc() {
        System.gc();
    }

    /** Uniform over [min, max], both ends included. */
    public static int getRandomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static void closeInputStream(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeOutputStream(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
        }
    }

    /** An app resource, from the downloaded cache first; null when it is absent. */
    public static InputStream getResourceAsStream(String name) {
        InputStream is = null;
        try {
            is = Platform.getCachedResourceAsStream(name);
        } catch (Exception e) {
        }
        return is != null ? is : Platform.getResourceAsStream(name);
    }

    /** The JAD-coded params are hidden data: they are not decoded here. */
    static byte[] decodeSecretToBytes(String s) {
        return null;
    }

    static byte[] checkCRC32(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data, 0, data.length - 4);
        final int n = data.length - 4;
        final long stored = ((data[n] & 0xFFL) << 24) | ((data[n + 1] & 0xFFL) << 16) | ((data[n + 2] & 0xFFL) << 8) | (data[n + 3] & 0xFFL);
        if (stored != crc.getValue()) {
            return null;
        }
        final byte[] out = new byte[n];
        System.arraycopy(data, 0, out, 0, n);
        return out;
    }

    // ---- record stores

    /** The one record of store rs, or null when the store is absent. */
    static DataInputStreamEx loadData(String rs) throws IOException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(rs, false);
            final byte[] b = store.getRecord(1);
            return b == null ? null : new DataInputStreamEx(new ByteArrayInputStream(b));
        } catch (Exception e) {
            return null;
        } finally {
            closeRecordStore(store);
        }
    }

    /** Writes or replaces the one record of store rs. */
    static void saveData(String rs, byte[] data) throws IOException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(rs, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            throw new IOException(e.toString());
        } finally {
            closeRecordStore(store);
        }
    }

    static void deleteData(String rs) {
        try {
            RecordStore.deleteRecordStore(rs);
        } catch (Exception e) {
        }
    }

    private static void closeRecordStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // ---- HTTP

    /** Sends a request and returns the response body. */
    static byte[] httpRequest(String url, String method, byte[] body) throws IOException {
        final HttpConnection c = httpConnection(url, method, body);
        InputStream is = null;
        try {
            is = c.openInputStream();
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0;) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            closeInputStream(is);
            closeConnection(c);
        }
    }

    static HttpConnection httpConnection(String url, String method, byte[] body) throws IOException {
        final HttpConnection c = (HttpConnection) Connector.open(url, body != null ? Connector.READ_WRITE : Connector.READ);
        try {
            c.setRequestMethod(method != null ? method : (body != null ? HttpConnection.POST : HttpConnection.GET));
            if (body != null) {
                final OutputStream os = c.openOutputStream();
                try {
                    os.write(body);
                } finally {
                    closeOutputStream(os);
                }
            }
        } catch (IOException e) {
            closeConnection(c);
            throw e;
        }
        return c;
    }

    static void closeConnection(HttpConnection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }

    public static boolean openBrowser(String url) {
        return Platform.openBrowser(url);
    }

    public static boolean sendSMS(String port, String text) {
        final Object r = ActionThread.action((byte) 7, new String[]{port, text});
        return r instanceof Boolean && ((Boolean) r).booleanValue();
    }

    public static void track(String what) {
        Analytics.track(what, null);
    }

    public static void track(String what, String label) {
        Analytics.track(what, new String[][]{{"label", label}});
    }

    // ---- dialogs (modal ones block until answered)

    static void showMessage(String title, String text, String okText) {
        final CommonResultListener l = new CommonResultListener();
        HCLib.getGUI().showMessageBox(label(title), label(text), new Button[]{new Button(okText, null, null, null)}, 0, l);
        waitResult(l);
    }

    static void showShortMessage(String text, boolean longDuration) {
        Platform.showToast(text, longDuration);
    }

    static WindowController showProgressDialog() {
        return HCLib.getGUI().showWaitScreen(null, null);
    }

    static void hideProgressDialog(WindowController wc) {
        if (wc != null) {
            wc.close();
        }
    }

    static int getUserChoise(String title, String text, String[] items, String ok, String cancel) {
        final Button[] buttons = new Button[items.length];
        for (int i = 0; i < items.length; i++) {
            buttons[i] = new Button(items[i], null, null, null);
        }
        final CommonResultListener l = new CommonResultListener();
        HCLib.getGUI().showSelectBox(label(title), label(text), buttons, true, button(ok), button(cancel), l);
        final Object r = waitResult(l);
        return r instanceof Integer ? ((Integer) r).intValue() : -1;
    }

    static boolean getUserChoise(String title, String text, String ok, String cancel) {
        final CommonResultListener l = new CommonResultListener();
        HCLib.getGUI().showMessageBox(label(title), label(text), new Button[]{button(ok), button(cancel)}, 1, l);
        final Object r = waitResult(l);
        return r instanceof Integer && ((Integer) r).intValue() == 0;
    }

    static String getUserInput(String title, String text, String label, String value, int maxSize, String ok, String cancel) {
        final TextInput input = new TextInput(label, value, true, false, null, null, maxSize);
        final CommonResultListener l = new CommonResultListener();
        HCLib.getGUI().showInputBox(label(title), label(text), new TextInput[]{input}, button(ok), button(cancel), l);
        final Object r = waitResult(l);
        return r != null ? input.text : null;
    }

    private static Label label(String s) {
        return s == null ? null : new Label(s);
    }

    private static Button button(String s) {
        return s == null ? null : new Button(s, null, null, null);
    }

    /** Waits for the listener's result, keeping the SDK's screen drawn when called on the lib thread. */
    static Object waitResult(CommonResultListener l) {
        while (!l.hasResult()) {
            if (Thread.currentThread() == HCLib.libThread) {
                HCLib.forceRedraw();
            }
            sleep(50);
        }
        return l.waitResult();
    }

    static void setAppOnBackground(boolean val) {
        HCLib.getGUI().setAppOnBackground(val);
    }

    static boolean isAppOnBackground() {
        return HCLib.getGUI().isAppOnBackground();
    }

    /** The rate-me answer; nothing asks it here (no rate-me listener is made). */
    static void processRateMe(int choice) {
    }

    // ---- the lib's per-frame hooks

    static void init() {
        SCHEDULED.removeAllElements();
    }

    /** Runs l.onResult(data) on the next update. */
    static void scheduleUpdateTask(OnResultListener l, Object data) {
        SCHEDULED.addElement(new Object[]{l, data});
    }

    /** The per-frame driver; true while the SDK's GUI must hold the game. */
    static boolean update() {
        while (!SCHEDULED.isEmpty()) {
            final Object[] t = (Object[]) SCHEDULED.elementAt(0);
            SCHEDULED.removeElementAt(0);
            ((OnResultListener) t[0]).onResult(t[1]);
        }
        ServerArticles.update();
        MonetizationProfile.updatePurchaserProfile();
        Analytics.dispatch();
        Platform.update(System.currentTimeMillis());
        final com.jalrorel.sdk.gui.GUI gui = HCLib.getGUI();
        if (gui == null) {
            return false;
        }
        gui.onUpdate();
        return gui.isActive();
    }

    static boolean isScreenBlocked() {
        final com.jalrorel.sdk.gui.GUI gui = HCLib.getGUI();
        return gui != null && gui.isActive() && gui.isFullScreen();
    }

    static void draw(Graphics g) {
        final com.jalrorel.sdk.gui.GUI gui = HCLib.getGUI();
        if (gui != null) {
            gui.onDraw(g == null ? null : new RenderContext(g));
        }
    }

    static boolean pointerEvent(int event, int x, int y) {
        final com.jalrorel.sdk.gui.GUI gui = HCLib.getGUI();
        return gui != null && gui.onPointerEvent(event, x, y);
    }

    static boolean keyEvent(int event, int keyCode) {
        final com.jalrorel.sdk.gui.GUI gui = HCLib.getGUI();
        return gui != null && gui.onKeyEvent(event, HCLib.getMidlet().getKeyAction(keyCode));
    }

    // ---- defence (the code's own checks decide; nothing here passes them)

    static String getDefenceSMSPostfix() {
        return utfBytes2String(dfnc_SMS_props, true);
    }

    static void dfnc_Check() {
    }

    static String getDefString() {
        return utfBytes2String(dfnc_SMS_props, true);
    }

    static XInt[] getDefCounters() {
        final XInt[] a = new XInt[5];
        XInt.fillArray(a, 0);
        return a;
    }

    /** Checksums of request texts. */
    static final class CRC32 {
        static long calculate(String s) {
            final java.util.zip.CRC32 c = new java.util.zip.CRC32();
            c.update(string2UtfBytes(s, false));
            return c.getValue();
        }

        /** Each byte as three decimal digits. */
        static String convert3(byte[] b) {
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                final String s = Integer.toString(b[i] & 0xFF);
                sb.append("000".substring(s.length())).append(s);
            }
            return sb.toString();
        }

        byte[][] getDefKeys() {
            return new byte[][]{};
        }
    }

    public static class Base64Coder {
        public static char[] encode(byte[] b) {
            return java.util.Base64.getEncoder().encodeToString(b).toCharArray();
        }

        public static byte[] decode(String s) {
            return java.util.Base64.getDecoder().decode(s);
        }

        public static String encodeString(String s) {
            return new String(encode(string2UtfBytes(s, false)));
        }
    }
}
