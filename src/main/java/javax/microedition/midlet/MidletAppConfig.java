/*
 * Global settings for the MIDlet runtime, held as static fields that other classes read directly.
 * The final ones fix behaviour at compile time. The non-final ones can be reassigned at run time,
 * including font sizes, scale factors, screen flags, resolution limits and screen-size tables.
 */
package javax.microedition.midlet;

import android.graphics.Bitmap;

public final class MidletAppConfig {

	public static int DEFAULT_FONT_SIZE_ADD = 6;
	public static int FONT_SIZE_DIFF = 2;

	public static final int ACTION_MOVE_IGNORE_ZONE = 0;

	/**
	 * Both scale factors start at 1.0 and are not final, so they can be reassigned at run time.
	 */
	public static float RESOLUTION_SCALE_FACTOR_X = 1.0f;
	public static float RESOLUTION_SCALE_FACTOR_Y = 1.0f;

	/**
	 * S_C_B0 to S_C_B3 are the four bytes of S_C_I from most to least significant, and S_C_L is
	 * the same 32 bits read as an unsigned value (0xde44fde1 = 3729063393).
	 */
	public static final int S_C_I = 0xde44fde1;
	public static final long S_C_L = 3729063393L;
	public static final byte S_C_B0 = (byte)0xde;
	public static final byte S_C_B1 = (byte)0x44;
	public static final byte S_C_B2 = (byte)0xfd;
	public static final byte S_C_B3 = (byte)0xe1;

	public static final boolean ENABLE_GOOGLE_ANALYTICS = true;
	public static final boolean CLEAR_SCREEN = false;

	public static final int CLEAR_SCREEN_COLOR = 0xffff0000;

	public static final boolean ENABLE_BITMAP_BACK_BUFFER = false;

	public static final boolean CREATE_IMAGE_ALPHA_1 = true;
	public static final boolean CREATE_IMAGE_ALPHA_2 = true;
	public static final boolean CREATE_IMAGE_ALPHA_3 = true;
	public static final boolean CREATE_IMAGE_ALPHA_4 = true;
	public static final boolean CREATE_IMAGE_ALPHA_5 = false;
	public static final boolean CREATE_IMAGE_ALPHA_6 = true;

	public static final long ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP = 10;
	public static final long ON_KEY_ACTION_UI_THREAD_SLEEP = 10;
	public static final long ON_TOUCH_ACTION_UI_THREAD_SLEEP = 10;
	public static final long ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP = 10;

	/**
	 * Both file-name lists are empty, so lookups in them never match.
	 */
	public static final String[] NO_ALPHA_BITMAP_FILENAMES = new String[] {
	};

	public static final String[] ALPHA_BITMAP_FILENAMES = new String[] {
	};

	public static final Bitmap.Config BACK_BUFFER_IMAGE_CONFIG = Bitmap.Config.RGB_565;

	public static boolean ENABLE_OPENGL = false;
	public static final boolean PRECREATE_TEXTURES = false;
	public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = Bitmap.Config.ARGB_8888;

	public static boolean ENABLED_LONG_SCREEN = true;

	public static boolean HIDE_NAVIGATION = true;
	public static boolean FULL_SCREEN = true;
	public static boolean KEEP_SCREEN_ON = true;

	public static final boolean KEEP_IMAGE_BITMAPS = true;

	public static final boolean IGNORE_POINTER_DRAGGED = false;

	public static final boolean SHOW_FPS = false;
	public static final boolean PRINT_FPS = false;

	public static String DEMO_APK_NAME = null;

	/**
	 * XRES stays null until assigned at run time; readers must allow for null.
	 */
	public static byte[][] XRES = null;

	public static boolean XRES_REGEX = false;

	public static byte DEF_TIME_MIN = 11;

	public static int MAX_RESOLUTION_WIDTH = 0;
	public static int MAX_RESOLUTION_HEIGHT = 0;

	public static String M_C_N;

	/**
	 * The screen-size tables all start null and are meant to be assigned together before use.
	 */
	public static String[] SCREEN_SIZE_MIDLET_NAME_PREFS = null;

	public static String[] SCREEN_SIZE_RES_PREFS = null;

	public static int[][] SCREEN_SIZE_INDEXES = null;

	public static int[] SCREEN_SIZE_ORIENTATIONS = null;

}
