/*
 * Wraps an Android Bitmap as a MIDP-style image, with static factories that build it from a size,
 * another image, a named resource, a byte range, a stream, a transformed region or an int pixel
 * array. Each factory picks ImageOGL when MidletAppConfig.ENABLE_OPENGL is set, otherwise a plain
 * Image, assigns bitmap first and only then calls init(), because the OpenGL subclass reads the
 * bitmap there. Images loaded by resource name keep that name so reloadBitmap() can decode them
 * again. convertBitmap redraws bitmaps into another pixel format through a Canvas and Paint shared
 * by all calls, and getBitmapFilenameConfig chooses that format from configured filename lists.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import javax.microedition.midlet.MidletAppConfig;

import com.jalrorel.sdk.Utils;

public class Image {

    public final static boolean CREATE_IMAGE_ALPHA_1 = true;
    public final static boolean CREATE_IMAGE_ALPHA_2 = true;
    public final static boolean CREATE_IMAGE_ALPHA_3 = true;
    public final static boolean CREATE_IMAGE_ALPHA_4 = true;
    public final static boolean CREATE_IMAGE_ALPHA_5 = false;
    public final static boolean CREATE_IMAGE_ALPHA_6 = true;
    private final static String DEBUG_TAG = "ROOT_IMAGE";

    protected Bitmap bitmap = null;
    protected String filename = null;
    /**
     * Shared by every call of the region factory, which refills it from the transform code before
     * each use.
     */
    private static Matrix transformMatrix = new Matrix();
    private static volatile android.graphics.Canvas canvasConverter = new android.graphics.Canvas();
    private static volatile Paint paintConverter = new Paint();
    private final static BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        // A null preferred config leaves the choice of pixel format to the decoder; these options
        // are only used by the byte-array factory on API 14 and later.
        decodeOptions.inPreferredConfig = null;
    }
    /**
     * Created lazily by getGraphics() and then reused for every later call.
     */
    protected Graphics graphics = null;

    /**
     * Instances come only from the static factories, which set bitmap before calling init().
     */
    protected Image() {
    }

    /**
     * Hook run right after bitmap is assigned; empty here and overridden by ImageOGL to register a
     * texture.
     */
    protected void init() {
    }

    /**
     * Works only for images created from a resource name, the one factory that sets filename.
     * bitmap is cleared first, so a missing resource or a failed decode leaves it null and returns
     * false. The result keeps whatever format the decoder returns.
     */
    protected boolean reloadBitmap() {
        if (filename != null) {
            bitmap = null;
            InputStream inputStream = AndroidUtils.getResourceAsStream(filename);
            if (inputStream == null) {
                return false;
            }
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                // Runs in finally so the stream is closed even when decoding throws.
                Utils.closeInputStream(inputStream);
            }
            if (bitmap != null) {
                return true;
            }
        }
        return false;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(int width, int height) throws IllegalArgumentException {
        if ((width < 1) || (height < 1)) {
            throw new IllegalArgumentException("wrong width or height");
        }
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }
        // RGB_565 has no alpha channel, so this blank image is opaque; a bitmap created this way
        // is mutable.
        img.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        img.init();
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(Image source) throws NullPointerException {
        Objects.requireNonNull(source, "source image is null");
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }
        img.bitmap = Bitmap.createBitmap(source.bitmap);
        img.init();
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(String name) throws IOException {
        Objects.requireNonNull(name, "name is null");
        // A resource that cannot be opened gives an IOException rather than a null image.
        InputStream is = AndroidUtils.getResourceAsStream(name);
        if (is == null) {
            throw new IOException("can't read file " + name);
        }
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }

        try {
            img.bitmap = BitmapFactory.decodeStream(is);
        } finally {
            Utils.closeInputStream(is);
        }
        // decodeStream returns null for data it cannot decode; that becomes an IOException.
        if (img.bitmap == null) {
            throw new IOException("can't create bitmap");
        }

        // With OpenGL, decoded images become ARGB_4444 only when that is the texture format;
        // otherwise they become RGB_565 only if the name is in the no-alpha list. convertBitmap
        // recycles the decoded bitmap when it converts, so only its result is kept.
        if (MidletAppConfig.ENABLE_OPENGL) {
            if (Bitmap.Config.ARGB_4444.equals(MidletAppConfig.TEXTURES_IMAGE_CONFIG)) {
                img.bitmap = convertBitmap(img.bitmap, Bitmap.Config.ARGB_4444, true);
            }
        } else {
            if (Bitmap.Config.RGB_565.equals(getBitmapFilenameConfig(name))) {
                img.bitmap = convertBitmap(img.bitmap, Bitmap.Config.RGB_565, true);
            }
        }
        img.init();
        // Set after init(), so ImageOGL.init() runs with filename still null.
        img.filename = name;
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        Objects.requireNonNull(imageData, "imageData is null");
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }
        // Below API 14 the bytes are decoded with default options; from 14 on the shared
        // decodeOptions are passed.
        if (Build.VERSION.SDK_INT < 14) {
            img.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
        } else {
            img.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, Image.decodeOptions);
        }
        img.init();
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(Image imageSrc, int x, int y, int width, int height, int transform) {
        Objects.requireNonNull(imageSrc, "imageSrc is null");
        if ((width < 1) || (height < 1)) {
            throw new IllegalArgumentException("wrong width or height");
        }
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }

        // The matrix is built from the transform with a zero anchor and applied to the cropped
        // region; false turns off bitmap filtering, so pixels are not smoothed.
        AndroidUtils.fillTransformMatrix(transformMatrix, transform, 0, 0);
        img.bitmap = Bitmap.createBitmap(imageSrc.bitmap, x, y, width, height, transformMatrix, false);

        img.init();
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImage(InputStream stream) throws NullPointerException, IOException {
        Objects.requireNonNull(stream, "stream is null");

        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }

        // The stream is not closed here; it stays owned by the caller.
        img.bitmap = BitmapFactory.decodeStream(stream);
        if (img.bitmap == null) {
            throw new IOException("can't create bitmap");
        }
        img.init();
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createImageTr(int width, int height) throws IllegalArgumentException {
        if ((width < 1) || (height < 1)) {
            throw new IllegalArgumentException("wrong width or height");
        }
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }
        // Uses the texture pixel format rather than RGB_565; the clear below yields transparent
        // pixels only if that format has an alpha channel.
        img.bitmap = Bitmap.createBitmap(width, height, MidletAppConfig.TEXTURES_IMAGE_CONFIG);
        img.init();
        // Runs after init(), so every pixel is set to fully transparent black before the image is
        // returned.
        img.bitmap.eraseColor(0x00000000);
        return img;
    }

    /*
     *  Create a new image
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) throws NullPointerException, IllegalArgumentException, ArrayIndexOutOfBoundsException {
        Objects.requireNonNull(rgb, "rgb is null");
        if ((width < 1) || (height < 1)) {
            throw new IllegalArgumentException("wrong width or height");
        }
        // The array must hold at least width*height values: for a 4x3 image that is 12 ints, read
        // row by row.
        if (rgb.length < width * height) {
            throw new ArrayIndexOutOfBoundsException("wrong rgb.length");
        }
        Image img = null;
        if (MidletAppConfig.ENABLE_OPENGL) {
            img = new ImageOGL();
        } else {
            img = new Image();
        }
        // Without processAlpha the pixels go into RGB_565, which drops alpha and keeps 5, 6 and 5
        // bits of red, green and blue.
        img.bitmap = Bitmap.createBitmap(rgb, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        img.init();
        return img;
    }

    /*
     *  getRGB image
     */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) throws ArrayIndexOutOfBoundsException, IllegalArgumentException, IllegalArgumentException, NullPointerException {
        Objects.requireNonNull(rgbData, "rgbData is null");
        // Only scanlength against width is checked here; the other bounds are left to
        // Bitmap.getPixels. With offset 0 and scanlength 16, row r of the region starts at
        // rgbData[r*16].
        if (scanlength < width) {
            throw new IllegalArgumentException("scanlength < width");
        }

        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    /*
     *  Return the graphics
     */
    public Graphics getGraphics() {
        if (graphics == null) {
            graphics = new GraphicsImage(this);
        }
        return graphics;
    }

    /*
     *  Return the width
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    /*
     *  Return the height
     */
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     *
     * @return true if the image is mutable
     */
    public boolean isMutable() {
        // Reports the bitmap's own flag, so blank images from createImage(width, height) are
        // mutable while decoded ones are not by default.
        return bitmap.isMutable();
    }

    /**
     * Redraws srcBitmap into a new bitmap with destConfig, optionally recycling the source.
     * Returns srcBitmap unchanged when no conversion applies.
     */
    protected static Bitmap convertBitmap(Bitmap srcBitmap, Bitmap.Config destConfig, boolean bRecycleSrcBitmap) {
        // Returns the source unchanged for a null source or config, when it already has the target
        // config, when its config is unknown and the target is not RGB_565, or when it is RGB_565.
        // For example, an ARGB_8888 source with target ARGB_4444 is redrawn, but an RGB_565 source
        // with the same target is returned as is.
        if (srcBitmap == null || destConfig == null
                || destConfig.equals(srcBitmap.getConfig())
                || (destConfig != Bitmap.Config.RGB_565 && srcBitmap.getConfig() == null)
                || srcBitmap.getConfig() == Bitmap.Config.RGB_565) {
            return srcBitmap;
        }
        Bitmap newBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), destConfig);
        // The shared canvas is pointed at the new bitmap and draws the source at the origin with
        // the default paint.
        canvasConverter.setBitmap(newBitmap);
        canvasConverter.drawBitmap(srcBitmap, 0, 0, paintConverter);
        if (bRecycleSrcBitmap) {
            // Once recycled, the source must not be drawn again; callers replace their reference
            // with the returned bitmap.
            srcBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Returns RGB_565 for files listed as having no alpha, ARGB_8888 for files
     * listed as having alpha, otherwise null.
     */
    protected static Bitmap.Config getBitmapFilenameConfig(String filename) {
        // Names must match exactly. The no-alpha list is checked first, so a name in both lists
        // gets RGB_565.
        if (filename != null) {
            if (MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length > 0) {
                for (int f = 0; f < MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length; f++) {
                    if (filename.equals(MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES[f])) {
                        return Bitmap.Config.RGB_565;
                    }
                }
            }
            if (MidletAppConfig.ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.ALPHA_BITMAP_FILENAMES.length > 0) {
                for (int f = 0; f < MidletAppConfig.ALPHA_BITMAP_FILENAMES.length; f++) {
                    if (filename.equals(MidletAppConfig.ALPHA_BITMAP_FILENAMES[f])) {
                        return Bitmap.Config.ARGB_8888;
                    }
                }
            }
        }
        return null;
    }

}
