/*
 * Adds Android-specific input to the Canvas: a key remap table kept in MidletView, device
 * detection from Build fields, and optional multi-touch. After a successful enableMultiTouch,
 * dispatchTouchEvent tracks each finger as a Pointer in vActivePointers. It turns screen
 * coordinates into canvas coordinates by subtracting MidletView's global offsets and calls the
 * pointer hooks that subclasses override. Otherwise touch goes to the base Canvas. Static
 * accessors expose two shared fields, and getSecureResource opens files from the app's assets.
 */
package javax.microedition.lcdui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalrorel.sdk.android.AppCtrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public abstract class AndroidCanvas extends Canvas {

    public static final int KEY_BACK = 1048560;
    public static final int KEY_MENU = 1048561;
    public static final int KEY_A = 1048562;
    public static final int KEY_B = 1048563;
    public static final int KEY_X = 1048564;
    public static final int KEY_Y = 1048565;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    public static final int DEVICE_TYPE_COMMON = 0;
    public static final int DEVICE_TYPE_ODROID = 1;
    public static final int DEVICE_TYPE_SE_XPERIA_PLAY = 2;
    public static final int DEVICE_TYPE_KINDLE_FIRE = 3;
    public static final int KEYCODE_XPERIAPLAY_TRIANGLE = 100;
    public static final int KEYCODE_XPERIAPLAY_SQUARE = 99;
    public static final int KEYCODE_XPERIAPLAY_X = 23;
    public static final int KEYCODE_XPERIAPLAY_O = 4;
    public static final int KEYCODE_XPERIAPLAY_START = 108;
    public static final int KEYCODE_XPERIAPLAY_SELECT = 109;
    public static final int KEYCODE_XPERIAPLAY_L = 102;
    public static final int KEYCODE_XPERIAPLAY_R = 103;

    /**
     * @param  keys[i][0] - code of 'hardware' key
     *         keys[i][1] - code of 'virtual' key
     */
    protected void setKeyMap(final int[][] keys) {
        // Only the first row is checked for length 2. An empty array passes, and null is stored as
        // is.
        if (keys != null) {
            if (keys.length > 0 && keys[0].length != 2) {
                throw new IllegalArgumentException();
            }
        }
        MidletView.keyRemap = keys;
    }

    protected int[][] getKeyMap() {
        return MidletView.keyRemap;
    }

    public static int getDeviceType() {
        // Any exception from the Build checks is swallowed, and the result falls back to
        // DEVICE_TYPE_COMMON.
        try {
            if ("ODROID1".equals(android.os.Build.MODEL)) {
                return AndroidCanvas.DEVICE_TYPE_ODROID;
            }
            if (android.os.Build.BRAND.startsWith("SE") &&
                    android.os.Build.MODEL.startsWith("R800")) {
                return AndroidCanvas.DEVICE_TYPE_SE_XPERIA_PLAY;
            }
            if ("Kindle Fire".equalsIgnoreCase(android.os.Build.MODEL)) {
                return AndroidCanvas.DEVICE_TYPE_KINDLE_FIRE;
            }
        } catch (Exception ex) {
        }
        return AndroidCanvas.DEVICE_TYPE_COMMON;
    }

    /**
     * Multi Touch
     */
    private boolean bMultiTouchEnabled = false;

    protected boolean enableMultiTouch() {
        try {
            // Needs both API level ECLAIR and the system multi-touch feature. Throwable is caught,
            // so failure just leaves multi-touch off.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR
                    && AppCtrl.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                return (bMultiTouchEnabled = true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return (bMultiTouchEnabled = false);
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void pointerPressed(final Pointer pointer) {
    }

    protected void pointerDragged(final Pointer pointer) {
    }

    protected void pointerReleased(final Pointer pointer) {
    }

    @Override
    public boolean dispatchTouchEvent(Canvas.CanvasMotionEvent event) {

        handled = false;

        // Unless enableMultiTouch succeeded, every event takes the base Canvas path.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR
                || !bMultiTouchEnabled) {
            handled = super.dispatchTouchEvent(event);
            return handled;
        }

        action = event.getAction();
        // Decodes the packed action. For example, 0x0105 gives action code 5 (ACTION_POINTER_DOWN)
        // and pointer index 1.
        actionCode = action & MotionEvent.ACTION_MASK;
        pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
        pointerCount = event.getPointerCount();


        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture first releases any pointers left over, then falls through to add the
            // first finger.
            if (vActivePointers.size() > 0) {
                resetActivePointers();
            }
            // fall through
        case MotionEvent.ACTION_POINTER_DOWN: {
            pointerID = event.getPointerId(pointerIndex);
            // Coordinates are in canvas space; the constructor also keeps them as the press
            // position.
            pointerPressed(pointer = new Pointer(pointerID, (int) event.getX(pointerIndex) - MidletView.iGlobalCanvasDX, (int) event.getY(pointerIndex) - MidletView.iGlobalCanvasDY));
            vActivePointers.add(pointer);
            handled = true;
        }
        break;
        case MotionEvent.ACTION_MOVE: {
            // A drag is reported only for tracked pointers whose integer position changed.
            for (int i = 0; i < pointerCount; i++) {
                pointer = findPointer(event.getPointerId(i));
                if (pointer != null) {
                    dte_moveX = (int) event.getX(i) - MidletView.iGlobalCanvasDX;
                    dte_moveY = (int) event.getY(i) - MidletView.iGlobalCanvasDY;
                    if (Math.abs(pointer.x - dte_moveX) > 0 || Math.abs(pointer.y - dte_moveY) > 0) {
                        pointer.x = dte_moveX;
                        pointer.y = dte_moveY;
                        pointerDragged(pointer);
                    }
                }
            }
            handled = true;
        }
        break;
        case MotionEvent.ACTION_UP: {
            pointerID = event.getPointerId(pointerIndex);
            pointer = findPointer(pointerID);
            if (pointer != null) {
                pointer.set(pointer.id, (int) event.getX(pointerIndex) - MidletView.iGlobalCanvasDX, (int) event.getY(pointerIndex) - MidletView.iGlobalCanvasDY);
            }
            // The last finger lifting releases every pointer still tracked, including this one,
            // through pointerReleased.
            resetActivePointers();
            handled = true;
        }
        break;
        case MotionEvent.ACTION_CANCEL: {
            // A cancel is reported as a release of every active pointer.
            if (vActivePointers.size() > 0) {
                resetActivePointers();
            }
            handled = true;
        }
        break;
        case MotionEvent.ACTION_POINTER_UP: {
            pointerID = event.getPointerId(pointerIndex);
            pointer = findPointer(pointerID);
            if (pointer != null) {
                pointer.set(pointer.id, (int) event.getX(pointerIndex) - MidletView.iGlobalCanvasDX, (int) event.getY(pointerIndex) - MidletView.iGlobalCanvasDY);
                // The pointer is removed before the hook runs, so the hook never sees it in the
                // active list.
                vActivePointers.remove(pointer);
                pointerReleased(pointer);
            }
            handled = true;
        }
        break;
        }

        // Only the multi-touch path sleeps 10 ms per event; the base path returned earlier.
        SystemClock.sleep(10);
        return handled;
    }

    private final void resetActivePointers() {
        for (int i = 0, size = vActivePointers.size(); i < size; i++) {
            // Each pointer gets one pointerReleased call before the list is emptied.
            pointerReleased(vActivePointers.get(i));
        }
        vActivePointers.removeAllElements();
    }

    private final Pointer findPointer(int pointer_id) {
        // Linear search by id; returns null for an untracked id.
        for (int i = 0, size = vActivePointers.size(); i < size; i++) {
            Pointer tmp = vActivePointers.get(i);
            if (tmp.id == pointer_id) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * x and y follow the finger, down_x and down_y keep the press point, and tag is free for the
     * hooks to use.
     */
    public static final class Pointer {

        public int id = -1;
        public int x = -1;
        public int y = -1;
        public int down_x = -1;
        public int down_y = -1;
        public Object tag = null;

        public Pointer(int _id, int _x, int _y) {
            this.set(_id, _x, _y);
            down_x = _x;
            down_y = _y;
        }

        public void set(int _id, int _x, int _y) {
            this.id = _id;
            this.x = _x;
            this.y = _y;
        }
    }

    /**
     * Per-event working state is kept in fields rather than locals and is overwritten on every
     * call.
     */
    private boolean handled = false;
    private final Vector<Pointer> vActivePointers = new Vector<Pointer>(10);
    private int action = 0;
    private int actionCode = 0;
    private Pointer pointer = null;
    private int pointerID = 0;
    private int pointerIndex = 0;
    private int pointerCount = 0;
    private int dte_moveX = 0;
    private int dte_moveY = 0;

    public static Object dfnc_get_xorer() {
        // Returns the static array itself, so any change a caller makes affects it.
        return xorer;
    }

    public static Object dfnc_get_ii() {
        return currentItem;
    }

    public static Object dfnc_set_ii(Object value) {
        // Casts to Item, so a non-Item value throws ClassCastException; the stored value is
        // returned.
        return currentItem = (Item) value;
    }

    static InputStream getSecureResource(String path_noslash, boolean onlyInAssets)
            throws IOException {
        // Opens path_noslash through the asset manager, which throws IOException if the file is
        // missing.
        return AppCtrl.context.getAssets().open(path_noslash);
    }

    // XOR key bytes (placeholder)
    private static byte[] xorer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static Item currentItem = null;
}
