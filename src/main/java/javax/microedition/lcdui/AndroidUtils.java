/*
 * A support layer that lets MIDP-style code run on Android. It does this through static helpers
 * for sprite transforms, permissions, device identifiers, resources, images, fonts, dialogs,
 * toasts, a shared property store, a dynamically loaded module and activity listeners. Dialogs and
 * toasts are built in a private instance of this class, which runs one action as a Runnable on the
 * UI thread or on a new thread. Calling threads poll that instance's volatile action field, and
 * the static currentDialog field, every 30 ms until the UI side clears them. The id file and the
 * property files share one directory on external storage, and a process-local lock serializes
 * access to the property files.
 */
package javax.microedition.lcdui;

import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT90;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.HCAppBase;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletAppConfig;

/**
 * Each instance carries one queued action and its input. The constructor is private, so instances
 * are only created inside startAction or run.
 */
public final class AndroidUtils implements Runnable {

	static public final String REFERRER_PARAM =
			new String(new byte[] { 95, 104, 99, 65, 110, 97, 108, 121, 116, 105, 99, 115, 73, 110, 115, 116, 97, 108,
					108, 82, 101, 102, 95 });

	static public boolean bMIDPLayerMode = false;
	static public Class<? extends Object> startClass = null;
	static public HCAppBase hcApp = null;
	static public MIDlet midlet = null;
	static public byte[] bbMIDletSavedInstanceState = null; 
	
	static public MidletView midletview;
	static public int iForcedOrientation = -1;

	private static final BitmapFactory.Options bfOptionsPurgeable = new BitmapFactory.Options();
	static {
		bfOptionsPurgeable.inPurgeable = true;
		bfOptionsPurgeable.inDensity = 0;
		bfOptionsPurgeable.inPreferredConfig = null;
		bfOptionsPurgeable.inTargetDensity = 0;
	}


	public static final Canvas getCurrentCanvas() {
		return currentCanvas;
	}

	public static final AndroidCanvas getCurrentAndroidCanvas() {
		return currentAndroidCanvas;
	}

	/**
	 * Resets the matrix first so it can be reused. Mirrored transforms apply preScale(-1, 1) about
	 * the reference point before any rotation is appended with postRotate. For example,
	 * TRANS_MIRROR with reference point (10, 5) maps pixel (12, 5) to (8, 5). TRANS_MIRROR_ROT90
	 * first flips and then rotates the result by 90 degrees about the same point.
	 */
	public static final void fillTransformMatrix(Matrix matrix, int transform, int ref_pixel_x, int ref_pixel_y) {
		matrix.reset();
		if (transform != TRANS_NONE) {
			if ( (transform == TRANS_MIRROR) || (transform == TRANS_MIRROR_ROT180) ||
					(transform == TRANS_MIRROR_ROT270) || (transform == TRANS_MIRROR_ROT90) ) {
				matrix.preScale(-1.0f, 1.0f, ref_pixel_x,ref_pixel_y);
			}
			if ( (transform == TRANS_ROT90) || (transform == TRANS_MIRROR_ROT90) ) {
				matrix.postRotate(90, ref_pixel_x,ref_pixel_y);
			}
			else if ( (transform == TRANS_ROT180) || (transform == TRANS_MIRROR_ROT180) ) {
				matrix.postRotate(180, ref_pixel_x,ref_pixel_y);
			}
			else if ( (transform == TRANS_ROT270) || (transform == TRANS_MIRROR_ROT270) ) {
				matrix.postRotate(270, ref_pixel_x,ref_pixel_y);
			}
		}
	}

	public static final Matrix getTransformMatrix(int transform, int ref_pixel_x, int ref_pixel_y) {
		Matrix matrix = new Matrix();
		fillTransformMatrix(matrix, transform, ref_pixel_x, ref_pixel_y);
		return matrix;
	}

	/**
	 * Allocates four bytes per int, so 256 elements take 1024 bytes. Native byte order makes the
	 * int view match the platform's own layout.
	 */
	public static final IntBuffer createDirectIntBuffer(int elements) {
		ByteBuffer bb = ByteBuffer.allocateDirect(elements << 2);
		bb.order(ByteOrder.nativeOrder());
		return bb.asIntBuffer();
	}

	/**
	 * Any exception while querying the package manager is reported as not granted rather than
	 * thrown.
	 */
	public static final boolean checkPermission(String permission) {
		try {
			return AppCtrl.context.getPackageManager().checkPermission(permission, AppCtrl.context.getPackageName()) ==
					PackageManager.PERMISSION_GRANTED;
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * Marker that stands in for null where a real String is required, for example with
	 * DataOutputStream.writeUTF, which rejects null.
	 */
	static private final String NULL_UTF = "_nullUTFnull_"; 

	/** Replace the null marker with null */
	public static final String fromNullUTF(String str) {
		return NULL_UTF.equals(str) ? null : str;
	}
	/** Replace null with the null marker */
	public static final String toNullUTF(String str) {
		return (str == null) ? NULL_UTF : str;
	}

	/**
	 * Stays null until some source gives an id of at least two non-blank characters. While it is
	 * null, each call runs the whole lookup again.
	 */
	static private String getDeviceUniqueString_cache = null; 
	static private final String getDeviceUniqueString_FILE = new String(new byte[] { 104, 99, 68, 73, 68, 107, 101, 101, 112 });
	/**
	 * Name of the directory under external storage that holds both the generated id file and the
	 * shared property files.
	 */
	static private final String SHARED_DIR = new String(new byte[] { 104, 101, 114, 111, 99, 114, 97, 102, 116 });
	static private final byte[] SHARED_PROPERTIES_FILE = new byte[] { 107, 100, 115, 99, 104, 115, 104, 112 };
	static public final String sharedPropertiesDeleteKey =
			new String(new byte[] { 45, 115, 121, 115, 95, 100, 101, 108, 95, 107, 101, 121, 45 });
	
	/**
	 * Tries sources in order: the telephony device id, then Settings.Secure.ANDROID_ID, then a
	 * random UUID kept in a file. Each source is used only if the one before left the cache null
	 * or shorter than two trimmed characters. Failures in each source are swallowed, so the method
	 * can return null.
	 */
	public static final String getDeviceUniqueString() {
		if (getDeviceUniqueString_cache == null) {
			try {
				TelephonyManager tm = (TelephonyManager)AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
				getDeviceUniqueString_cache = tm.getDeviceId();
			}
			catch (Exception e) {
			}

			// A blank or one-character id counts as missing and moves the lookup to the next
			// source.
			if (getDeviceUniqueString_cache == null || getDeviceUniqueString_cache.trim().length() < 2) {
				try {
					getDeviceUniqueString_cache = Settings.Secure.getString(AppCtrl.context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				catch (Exception e) {
				}
			}

			// fall back to a generated id kept in shared storage
			if (getDeviceUniqueString_cache == null || getDeviceUniqueString_cache.trim().length() < 2 ||
					"9774d56d682e549c".equals(getDeviceUniqueString_cache)) {

				try {
					final File file =
							new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar +
									SHARED_DIR, getDeviceUniqueString_FILE);
					// The UUID is created only once. Later calls, and other processes that read
					// the same file, get the same value back.
					if (!file.exists()) {
						writeToFile(file, Utils.string2UtfBytes(UUID.randomUUID().toString(), true));
					}
					getDeviceUniqueString_cache = Utils.utfBytes2String(readFromFile(file), true);
				}
				catch (Exception e) {
				}
			}
		}
		// Covers the file fallback, whose content is not length-checked before this point.
		if (getDeviceUniqueString_cache != null && getDeviceUniqueString_cache.trim().length() < 2) {
			getDeviceUniqueString_cache = null;
		}
		return getDeviceUniqueString_cache;
	}

	/**
	 * Returns the subscriber id, or null when it is missing, shorter than two trimmed characters,
	 * or its lookup throws anything.
	 */
	public static final String getDeviceIMSI() {

		String subid = null;
		try {
			TelephonyManager tm = (TelephonyManager)AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
			subid = tm.getSubscriberId();
		}
		catch (Throwable x) {
			subid = null;
		}

		if (subid != null && subid.trim().length() < 2) {
			subid = null;
		}

		return subid;
	}

	static public final String getPackage() {
		try {
			return AppCtrl.context.getPackageName();
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the whole file in one call; the length is cast to int.
	 */
	private static byte[] readFromFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		byte[] data = new byte[(int)raf.length()];
		raf.readFully(data);
		raf.close();
		return data;
	}

	/**
	 * Creates any missing parent directories, then replaces the file's contents with the given
	 * bytes.
	 */
	private static void writeToFile(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			outStream.write(data);
			outStream.flush();
		}
		finally {
			Utils.closeOutputStream(outStream);
		}
	}
	
	/**
	 * Add-in/delete inter process properties from/to shared set.
	 * 
	 * @param prop_set_index
	 *            index of shared Hashtable<String,String>, restricts set two and
	 *            more independent Hashtable;
	 * @param add
	 *            key-value pairs what add to shared set;
	 *            if 'add' is null - return set at the moment
	 * @return Hashtable<String,String> - returns a copy of shared set (set
	 *         remains resides in share mechanism)
	 */
	static public final Hashtable<String,String> sharedProperties(final int prop_set_index, final Hashtable<String,String> add) {
		// The lock on this static array serializes the read and rewrite within this process only.
		// Each prop_set_index selects its own file.
		synchronized (SHARED_PROPERTIES_FILE) {
			final Hashtable<String,String> result = new Hashtable<String,String>();
			RandomAccessFile raf = null;
			try {
				// reading/rewriting set from file
				final File file =
						new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar +
								SHARED_DIR, new String(SHARED_PROPERTIES_FILE) + prop_set_index);
				// With no file and nothing to add, the method returns an empty table.
				if (file.exists()) {
					int l = 0;
					try {
						raf = new RandomAccessFile(file, "rws");
						// The file starts with an int holding the plain payload length. Contents
						// are read only when that value is below 1 << 20, that is 1,048,576.
						l = raf.readInt();
						if (l < (1 << 20)) {
							// After the length comes one writeUTF string that decodes to a run of
							// key/value UTF pairs.
							DataInputStream dis = new DataInputStream(new ByteArrayInputStream(decodeSecretToBytes(raf.readUTF())));
							try {
								while (true) {
									// The loop ends at the first failed read, normally end of
									// data. Pairs read before that point are kept.
									result.put(dis.readUTF(), dis.readUTF());
								}
							}
							catch (Exception e) {
							}
							finally {
								Utils.closeInputStream(dis);
							}
						}
					}
					catch (Exception e) {
					}
				}
				// adding new key
				if (add != null && add.size() > 0) {
					// New values overwrite existing ones with the same key. The file is rewritten
					// only when at least one entry was added.
					result.putAll(add);
					// writing set to file
					try {
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();
						final DataOutputStream dos = new DataOutputStream(bos);
						final Enumeration<String> keys = result.keys();
						while (keys.hasMoreElements()) {
							final String key = keys.nextElement();
							final String value = result.get(key);
							// Entries whose value equals sharedPropertiesDeleteKey are left out of
							// the file, which removes them. The returned table still holds them.
							if (!sharedPropertiesDeleteKey.equals(value)) {
								dos.writeUTF(key);
								dos.writeUTF(value);
							}
						}
						final byte[] buf = bos.toByteArray();
						Utils.closeOutputStream(dos);
						// When raf is null the file was missing or could not be opened. The
						// directories and file are then created and opened here; otherwise the
						// write starts over from offset 0.
						if (raf == null) {
							final File dir = file.getParentFile();
							if (dir != null && !dir.exists()) {
								dir.mkdirs();
							}
							if (!file.exists()) {
								file.createNewFile();
							}
							raf = new RandomAccessFile(file, "rws");
						}
						else {
							raf.seek(0);
						}
						// The plain length goes first, matching the read path. The encoded text
						// must fit the 65535-byte limit of writeUTF.
						raf.writeInt(buf.length);
						raf.writeUTF(encodeBytesToSecret(buf));
						// Truncates leftover bytes when the new contents are shorter than the old
						// ones.
						raf.setLength(raf.getFilePointer());
					}
					catch (Exception e) {
					}
				}
			}
			catch (Exception e) {
			}
			finally {
				if (raf!=null)
					try {
						raf.close();
					} catch (Exception e) {
						// ignore
					}
			}
			// Every IO error is swallowed. The caller gets whatever could be read and merged,
			// never an exception.
			return result;
		}
	}

	/**
	 * Chains XOR from a start value of 49: each output byte is the previous output XOR the input
	 * byte, then the result is Base64-encoded. For example, the plain bytes 0, 1 become 49, 48.
	 */
	static final String encodeBytesToSecret(byte[] buf) {
		byte s = 49;
		final byte[] encoded = new byte[buf.length];

		for (int i = 0; i < buf.length; i++) {
			s = (byte)(s ^ buf[i]);
			encoded[i] = s;
		}

		return new String(Utils.Base64Coder.encode(encoded));
	}

	/**
	 * Reverses the encoding by XORing each byte with the previous encoded byte, starting from 49.
	 * The bytes 49, 48 give back 0, 1.
	 */
	static final byte[] decodeSecretToBytes(String s) {
		byte[] input = Utils.Base64Coder.decode(s);
		byte[] res = new byte[input.length];

		byte sc = 49;

		for (int i = 0; i < input.length; i++) {
			res[i] = (byte)(sc ^ input[i]);
			sc = input[i];
		}

		return res;
	}
	
	
	/**
	 * Volatile because waiting threads poll it while run sets it to ACT_NONE on the thread that
	 * executes the action.
	 */
	private volatile int action = ACT_NONE;
	private Object input_data = null;
	private Object output_data = null;

	/**
	 * Queues the toast on the UI thread and returns without waiting for it to be shown.
	 */
	public static final void showToast(String text, boolean length_long) {
		startAction(ACT_SHOW_TOAST, new Object[] { text, new Integer(length_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT) },
				true);
	}

	/**
	 * Blocks the calling thread until a button click clears currentDialog. Returns true only if
	 * that button was the positive one.
	 */
	public static final boolean showModalDialog(String title, String message, String positive, String negative) {
		showDialog(title, message, positive, negative);
		while (currentDialog != null) {
			SystemClock.sleep(30);
		}
		return currentDialogResultPositive;
	}

	/**
	 * Hides any open dialog first. It then waits until the UI thread has run the show action, not
	 * until the user answers.
	 */
	public static final void showDialog(String title, String message, String positive, String negative) {
		if (currentDialog != null) {
			hideDialog();
		}
		doAction(ACT_SHOW_DIALOG, new String[] { title, message, positive, negative }, true);
	}

	/**
	 * Waits for the hide action to finish, then keeps polling until currentDialog is null.
	 */
	public static final void hideDialog() {
		if (currentDialog != null) {
			doAction(ACT_HIDE_DIALOG, null, true);
			while (currentDialog != null) {
				SystemClock.sleep(30);
			}
		}
	}

	private AndroidUtils(int action, Object input_data) {
		this.action = action;
		this.input_data = input_data;
	}

	/**
	 * With sync_with_ui_thread false the action runs on a new thread instead of the UI thread. The
	 * returned instance lets callers poll its action field.
	 */
	private static final AndroidUtils startAction(int action, Object input_data, boolean sync_with_ui_thread) {
		AndroidUtils adu = new AndroidUtils(action, input_data);
		if (sync_with_ui_thread) {
			AppCtrl.context.runOnUiThread(adu);
		}
		else {
			new Thread(adu).start();
		}
		Thread.yield();
		return adu;
	}

	/**
	 * Like startAction, but polls every 30 ms until run resets the action to ACT_NONE.
	 */
	private static final AndroidUtils doAction(int action, Object input_data, boolean sync_with_ui_thread) {
		AndroidUtils adu = startAction(action, input_data, sync_with_ui_thread);
		while (adu.action != ACT_NONE) {
			SystemClock.sleep(30);
		}
		return adu;
	}

	/**
	 * Runs the action chosen at construction. Whatever it does, the finally block resets the
	 * action, so waiting callers are always released.
	 */
	public void run() {
		try {
			switch (action) {

			case ACT_SHOW_DIALOG:
				try {
					// The nested hide runs synchronously on this same thread. Its action is
					// already ACT_NONE when run returns, so the wait loop exits at once.
					if (currentDialog != null) {
						AndroidUtils adu = new AndroidUtils(ACT_HIDE_DIALOG, null);
						adu.run();
						while (adu.action != ACT_NONE) {
							SystemClock.sleep(30);
						}
					}
					String[] params = (String[])input_data;
					String title = params[0];
					String message = params[1];
					String positive = params[2];
					String negative = params[3];

					AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
					builder.setOnKeyListener(currentDialogListener);
					if (title != null) {
						builder.setTitle(title);
					}
					if (message != null) {
						builder.setMessage(Html.fromHtml(message));
					}
					if (positive != null) {
						builder.setPositiveButton(positive, currentDialogListener);
					}
					if (negative != null) {
						builder.setNegativeButton(negative, currentDialogListener);
					}
					Dialog dialog = builder.create();
					// Not cancelable, and the key listener consumes every key. The dialog
					// therefore closes only through a button, or through a hide action.
					dialog.setCancelable(false);
					dialog.show();
					currentDialog = dialog;
				}
				catch (Throwable x) {
					x.printStackTrace();
				}
				break;

			case ACT_HIDE_DIALOG:
				try {
					// Throws if no dialog is showing. The catch then leaves currentDialog as it
					// was.
					currentDialog.dismiss();
					// Pause after dismiss, before currentDialog is cleared, which releases the
					// waiting threads.
					SystemClock.sleep(50);
					currentDialog = null;
				}
				catch (Throwable x) {
					x.printStackTrace();
				}
				break;

			// Parameters come from showToast: the text, then a boxed Toast length constant.
			case ACT_SHOW_TOAST:
				final Object[] params = (Object[])input_data;
				Toast.makeText(AppCtrl.context, (String)params[0], ((Integer)params[1]).intValue()).
						show();
				break;
				
			default:
				break;
			}
		}
		finally {
			action = ACT_NONE;
		}
	}

	/**
	 * ACT_NONE marks an instance whose action has finished or never had one. Waiting loops stop on
	 * it.
	 */
	private static final int ACT_NONE = -1;
	private static final int ACT_SHOW_DIALOG = 0;
	private static final int ACT_HIDE_DIALOG = 1;
	private static final int ACT_SHOW_TOAST = 2;

	/*---------------------------------------------*/
	/* Billing support						 */
	/*---------------------------------------------*/


	private static final byte[] AM_BASE64_PUBLIC_KEY = new byte[]{ 0, 29,
			66, 65, 83, 69, 54, 52, 95, 80, 85, 66, 76, 73, 67, 95, 75, 69, 89, 95,
			80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82
	};


	private static final byte[] AM_BASE64_PUBLIC_KEY_PROP = new byte[]{
			0, 12, 65, 77, 95, 66, 83, 70, 95, 80, 75, 95, 71, 80
	};

	private static final byte[] LG_BASE64_PUBLIC_KEY = new byte[] { 0, 29,
			66, 65, 83, 69, 54, 52, 95, 80, 85, 66, 76, 73, 67, 95, 75, 69, 89, 95,
			80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82
	};

	public static final String getLG_BASE64_PUBLIC_KEY() {
		return Utils.utfBytes2String(LG_BASE64_PUBLIC_KEY, true);
	}





	private static final byte[] BAZAAR_BASE64_PUBLIC_KEY_PROP = new byte[]{
			0, 16, 66, 65, 90, 65, 65, 82, 95, 66, 83, 70, 95, 80, 75, 95, 71, 80
	};

	/**
	 * A property named by the built-in property bytes overrides the built-in key. The embedded
	 * value is used only when that property is absent.
	 */
	public static final String getAM_BASE64_PUBLIC_KEY() {
		String res = Strings.getProperty(Utils.utfBytes2String(AM_BASE64_PUBLIC_KEY_PROP, true));
		if (res != null) {
			return res;
		}
		return Utils.utfBytes2String(AM_BASE64_PUBLIC_KEY, true);
	}

	/**
	 * Uses its own property when set and otherwise falls back to the result of
	 * getAM_BASE64_PUBLIC_KEY.
	 */
	public static final String getBAZAAR_BASE64_PUBLIC_KEY() {
		final String k = Strings.getProperty(Utils.utfBytes2String(BAZAAR_BASE64_PUBLIC_KEY_PROP, true));
		return k != null ? k : getAM_BASE64_PUBLIC_KEY();
	}

	/*---------------------------------------------*/
	/* Resources support						 */
	/*---------------------------------------------*/

	public static String strGetResourceAsStreamPrefix = "";

	private static Font defenceFont = null;

	/**
	 * Strips one leading slash, then tries the prefixed name before the bare name when a prefix is
	 * set. Returns the first stream found, or null if every name fails.
	 */
	public static InputStream getResourceAsStream(String resname) {
		if (resname.startsWith("/")) resname = resname.substring(1);

		String[] resNames;
		if (strGetResourceAsStreamPrefix.length() == 0) {
			resNames = new String[] { resname };
		}
		else {
			resNames = new String[] { strGetResourceAsStreamPrefix + resname, resname };
		}

		// The default font is looked up lazily on first use. Its check decides the flag passed to
		// AndroidCanvas.getSecureResource for each name.
		if (AndroidUtils.defenceFont == null) {
			AndroidUtils.defenceFont = Font.getDefaultFont();
		}

		InputStream is = null;
		for (int i = 0; i < resNames.length; i++) {
			try {
				boolean byXor = defenceFont.dfnc_isResourceXored(resNames[i], null);
				is = AndroidCanvas.getSecureResource(resNames[i], byXor);
				if (is != null) {
					return is;
				}
			}
			catch (Exception e) {
			}
		}
		return is;
	}

	public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String resname) {
		// Expects a non-empty name, since charAt(0) throws on an empty string. Failures from
		// openFd on one name move the lookup to the next.
		if (resname.charAt(0) == '/') resname = resname.substring(1);

		String[] resNames;
		if (strGetResourceAsStreamPrefix.length() == 0) {
			resNames = new String[] { resname };
		}
		else {
			resNames = new String[] { strGetResourceAsStreamPrefix + resname, resname };
		}
		AssetFileDescriptor afd = null;
		for (int i = 0; i < resNames.length; i++) {
			try {
				afd = AppCtrl.context.getAssets().openFd(resNames[i]);
				if (afd != null) {
					return afd;
				}
			}
			catch (Exception e) {
			}
		}
		return afd;
	}

	/**
	 * Writes the bitmap as PNG into a folder under external storage. Returns the absolute path on
	 * success, or an empty string when there is no image, no storage path or an IO error.
	 */
	public static final String saveImage(Image bmp, String subdir, String name) {
		if (bmp == null || bmp.bitmap == null)
			return "";
		FileOutputStream os = null;

		Bitmap b = bmp.bitmap;
		String storageDir = Environment.getExternalStorageDirectory().toString();

		// mkdir creates only the last directory level, so subdir should name a single folder.
		if (storageDir == null || storageDir.length() == 0)
			return "";
		String path = storageDir + "/" + subdir;
		File dirFile = new File(path);
		if (!dirFile.exists())
			dirFile.mkdir();

		File imageFile = new File(path, name);

		boolean bDone = false;
		try {
			os = new FileOutputStream(imageFile);
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			bDone = true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			Utils.closeOutputStream(os);
		}

		if (bDone) {
			return imageFile.getAbsolutePath();
		}
		return "";
	}

	/**
	 * Picks the OpenGL image class when the build config enables it. The bitmap must be assigned
	 * before init runs.
	 */
	public static Image createImage(Bitmap bitmap) {
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL) {
			image = new ImageOGL();
		}
		else {
			image = new Image();
		}
		image.bitmap = bitmap;
		image.init();
		return image;
	}

	/**
	 * Decodes with the shared purgeable options. Densities of 0 leave the image unscaled, and a
	 * null preferred config lets the decoder choose the pixel format.
	 */
	public static Image createImagePurgeable(byte[] imageData, int imageOffset, int imageLength) {
		if (imageData == null) {
			throw new NullPointerException("imageData is null");
		}
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL) {
			image = new ImageOGL();
		}
		else {
			image = new Image();
		}
		image.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, bfOptionsPurgeable);
		image.init();
		return image;
	}

	/**
	 * Same as the purgeable variant, but with caller-supplied decode options.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength, BitmapFactory.Options options) {
		if (imageData == null) {
			throw new NullPointerException("imageData is null");
		}
		Image image;
		if (MidletAppConfig.ENABLE_OPENGL) {
			image = new ImageOGL();
		}
		else {
			image = new Image();
		}
		image.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, options);
		image.init();
		return image;
	}

	/**
	 * Null or already-mutable images are returned as they are. Otherwise the pixels are drawn onto
	 * a new bitmap of the same size and config, and the new image is returned, or null if the copy
	 * throws.
	 */
	public static final Image convertImageToMutable(final Image src) {
		Image res = null;

		if (src != null && !src.isMutable()) {
			try {
				Bitmap mb = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.bitmap.getConfig());
				android.graphics.Canvas c = new android.graphics.Canvas(mb);
				c.drawBitmap(src.bitmap, 0f, 0f, new Paint());
				res = createImage(mb);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			res = src;
		}

		return res;
	}

	/**
	 * Builds a medium-size font, then overrides its paint text size with height in pixels.
	 */
	public static final Font getFont(int face, int style, int height) {
		Font f = new Font(face, style, Font.SIZE_MEDIUM);
		f.paint.setTextSize(height);
		return f;
	}

	/**
	 * Deletes children depth first. The result only reports whether the top-level path itself was
	 * deleted.
	 */
	public static final boolean deleteDirectory(File path) {
		if (path.exists() && path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteDirectory(files[i]);
				}
			}
		}
		return (path.delete());
	}

	private static final byte[] _APK = new byte[] { 46, 97, 112, 107 };
	private static final byte[] DEMO_MODULE_CLASS_NAME = new byte[] { 99, 111, 109, 46, 104, 101, 114, 111, 99, 114, 97,
			102, 116, 46, 100, 101, 109, 111, 46, 65, 110, 100, 114, 111, 105, 100, 68, 101, 109, 111, 83, 116, 97, 114,
			116, 101, 114 };
	public static Object androidDemoModule = null;

	/**
	 * Loads the module once. If loading fails the process exits; otherwise the new object receives
	 * the context through its equals method.
	 */
	public static final void processDemo_onStart() {
		if (androidDemoModule == null) {
			androidDemoModule = loadDemoModule(MidletAppConfig.DEMO_APK_NAME);
			if (androidDemoModule == null) {
				System.exit(0);
			}
			else {
				androidDemoModule.equals(AppCtrl.context);
			}
		}
	}

	/**
	 * Copies the named resource into the app-private "d_f" directory, then loads it with a
	 * DexClassLoader whose parent is the loader of the app control class. Any Throwable makes the
	 * method return null.
	 */
	private static final Object loadDemoModule(String apk_name) {
		try {

			File d_f = AppCtrl.context.getDir("d_f", 0);
			File f = new File(d_f, apk_name + new String(_APK));

			// A stale copy is removed so each start writes the module afresh.
			if (f.exists()) {
				f.delete();
			}

			FileOutputStream fos = null;
			DataInputStreamEx is = null;

			try {
				is = new DataInputStreamEx(getResourceAsStream(apk_name));
				fos = new FileOutputStream(f);
				is.copy(fos);
			}
			catch (Exception e) {
				// drop the partly written module
				Utils.closeOutputStream(fos);
				// Deletes the partly written file before rethrowing, so a broken module is never
				// loaded.
				f.delete();
				throw e;
			}
			finally {
				Utils.closeOutputStream(fos);
				Utils.closeInputStream(is);
			}
			
			// The optimized-dex output goes to the same private directory as the copied file.
			DexClassLoader classloader =
					new DexClassLoader(f.getAbsolutePath(), d_f.getAbsolutePath(), null, AppCtrl.appcontrol.getClass()
							.getClassLoader());

			Class<?> androiddemostartercls = classloader.loadClass(new String(DEMO_MODULE_CLASS_NAME));
			return androiddemostartercls.newInstance();
		}
		catch (Throwable t) {
		}
		return null;
	}
	
	/**
	 * Status listeners keep insertion order and allow duplicates. Result listeners use a set that
	 * keeps insertion order and drops a repeated listener.
	 */
	private static final Vector<ActivityEventListener> activityStatusListeners = new Vector<AndroidUtils.ActivityEventListener>(); 
	private static final Set<ActivityResultListener> activityResultListeners = new LinkedHashSet<AndroidUtils.ActivityResultListener>(); 

	static public final void addActivityStatusListener(ActivityEventListener listener) {
		activityStatusListeners.addElement(listener);
	}
	static public final void removeActivityStatusListener(ActivityEventListener listener) {
		activityStatusListeners.removeElement(listener);
	}
	/**
	 * Calls listeners in order while holding the Vector's lock. Events are the ACTIVITY_EVENT_*
	 * constants below.
	 */
	static public final void callActivityStatusListeners(int event) {
		synchronized(activityStatusListeners) {
			for (int i = 0; i < activityStatusListeners.size(); i++) {
				activityStatusListeners.elementAt(i).onActivityEvent(event);
			}
		}
	}

	static public final void addActivityResultListener(ActivityResultListener listener) {
		synchronized(activityResultListeners) {
			activityResultListeners.add(listener);
		}
	}
	static public final void removeActivityResultListener(ActivityResultListener listener) {
		synchronized(activityResultListeners) {
			activityResultListeners.remove(listener);
		}
	}
	/**
	 * Copies the set under its lock and calls the listeners outside it. A listener may add or
	 * remove listeners during its callback without affecting the current pass.
	 */
	static public final void callActivityResultListeners(int requestCode, int resultCode, Intent data) {
		final ActivityResultListener[] listeners;
		synchronized(activityResultListeners) {
			listeners = activityResultListeners.toArray(new ActivityResultListener[activityResultListeners.size()]);
		}
		for(ActivityResultListener listener : listeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	static public interface ActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	static public interface ActivityEventListener {
		public void onActivityEvent(int event);		
	}

	/*---------------------------------------------*/
	/* Dialog support						 */
	/*---------------------------------------------*/

	private static final CurrentDialogListener currentDialogListener = new CurrentDialogListener();

	/**
	 * One shared instance handles clicks and keys for whichever dialog is current.
	 */
	protected static final class CurrentDialogListener implements DialogInterface.OnClickListener,
			DialogInterface.OnKeyListener {
		public void onClick(DialogInterface dialog, int which) {
			// Clearing currentDialog here releases threads waiting in showModalDialog and
			// hideDialog.
			currentDialogResultPositive = (which == DialogInterface.BUTTON_POSITIVE);
			currentDialog = null;
		}

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return true; // We don't need to use back-key
		}
	}

	/**
	 * Volatile so polling threads see the UI thread's writes to the current dialog and to the
	 * result.
	 */
	private static volatile Dialog currentDialog = null;
	private static volatile boolean currentDialogResultPositive = false;

	public static Displayable nextDisplayable = null;
	public static Displayable currentDisplayable = null;
	public static Canvas currentCanvas = null;
	public static AndroidCanvas currentAndroidCanvas = null;

	/**
	 * Event codes delivered through callActivityStatusListeners.
	 */
	public static final int ACTIVITY_EVENT_ON_CREATE = 0;
	public static final int ACTIVITY_EVENT_ON_DESTROY = 1;
	public static final int ACTIVITY_EVENT_ON_PAUSE = 2;
	public static final int ACTIVITY_EVENT_ON_RESUME = 3;
	public static final int ACTIVITY_EVENT_ON_START = 4;
	public static final int ACTIVITY_EVENT_ON_STOP = 5;
	public static final int ACTIVITY_EVENT_ON_RESTART = 6;
	public static final int ACTIVITY_EVENT_ON_NEWINTENT = 7;
	
}
