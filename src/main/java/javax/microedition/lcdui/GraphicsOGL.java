/*
 * Implements MIDP Graphics drawing on OpenGL ES 1.x. Drawing calls apply the translation, set up
 * frame GL state through initFrame on first use, and append primitives to one static RenderBuffer.
 * That buffer batches textured quads, solid triangles and lines as 16.16 fixed-point arrays and
 * replays them in submission order when a store fills, around scissored primitives, and at
 * endPaint or endGLFrame_NoMIDPLayerMode. Images get textures on demand from their bitmaps, padded
 * to powers of two, and freed either at once or through a fixed-size deletion queue. Two
 * lifecycles exist: init, beginPaint, endPaint and destroy own an EGL surface, while
 * beginGLFrame_NoMIDPLayerMode and endGLFrame_NoMIDPLayerMode draw into a context the host passes
 * in. Nearly all state is static, shared by every instance and tied to the current context.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MidletAppConfig;

public class GraphicsOGL extends AndroidExtendedGraphics {
	
	/** 
	 * Fixed point 1.0 (65536)
	 */
	protected static final int FIXED_1 = 1 << GraphicsOGL.PRESISION;
	
	/** 
	 * Precision for fixed point cooords
	 */
	protected static final int PRESISION = 16;
	
	/** 
	 * Max textures to delete queue size
	 */
	protected static final int TEXTURES_TO_DELETE_QUEUE_SIZE = 200;
	
	/**
	 * Queue size above which queued textures are deleted by force
	 */
	protected static final int TEXTURES_TO_FORCE_DELETE = 100;
	
	/** 
	 * Screen width
	 */
	public static int screenWidth;
	
	/** 
	 * Screen height
	 */
	public static int screenHeight;
	
	/** 
	 * String for simple implementation of drawString method
	 */
	private static final String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ";




	/**
	 * Scratch rectangle shared by setClip and clipRect so clipping allocates nothing.
	 */
	private static final Rect tmpRect1 = new Rect();
	/**
	 * True between initFrame and deinitFrame; every drawing entry point checks it and runs
	 * initFrame lazily when it is false.
	 */
	private static boolean bFrameInited = false;
	/**
	 * Set once by initFrame and not cleared anywhere in this class, so initGlobal inspects only
	 * the first context's version and extension strings.
	 */
	private static boolean bGlobalInited = false;
	/**
	 * Holds the host's GL state, saved by initFrame and restored by deinitFrame when not in MIDP
	 * layer mode.
	 */
	private static final GLState glState = new GLState();
	
	/**
	 * Cache of the last texture name bound through bindTexture; currentTextureSet false forces the
	 * next bind even for the same name, and it is cleared wherever the binding may have changed
	 * outside bindTexture.
	 */
	private static int currentTexture = 0;
	private static boolean currentTextureSet = false;
	
	/**
	 * initGlobal ends by assigning false, and initFrame runs initGlobal before reading this, so
	 * frame setup goes through initGL_Polyg.
	 */
	private static boolean useDrawTexOES = true;
	/**
	 * True unless the GL_VERSION string contains "1.0".
	 */
	private static boolean useGL11 = true;
	
	/**
	 * Single batch buffer shared by all instances; it holds the drawing queued since the last
	 * flush.
	 */
	private static final RenderBuffer renderBuffer = new RenderBuffer();
	
	/**
	 * Font atlas built once by generateFont; fontMap gives each glyph its {x, y, width, height}
	 * cell in imgFont.
	 */
	private static Image imgFont = null;
	private static Font fFont = null;
	private static final HashMap<Character, int[]> fontMap = new HashMap<Character, int[]>();
	
	
	/**
	 * Set true as the last step of init and false in destroy; queueTextureToDelete ignores
	 * requests while it is false, and isGLInited requires it.
	 */
	public static boolean bStateReady = false;




	/**
	 * When false, deinitFrame keeps the frame setup, so initFrame's work persists across frames;
	 * init passes false.
	 */
	private static boolean bInitEveryFrame = true;

	/**
	 * Current GL11 context, set by initGL or beginGLFrame_NoMIDPLayerMode and nulled by destroy.
	 * Most drawing and texture methods dereference it without a null check, so they need a live
	 * context.
	 */
	private static GL11 gl = null;

	/**
	 * EGL display, surface and context created by initGL; endPaint uses them to present and
	 * destroy releases them.
	 */
	private static EGL10 egl = null;

	private static EGLDisplay display = null;

	private static EGLSurface surface = null;

	private static EGLContext glc = null;

	/**
	 * Set by endPaint when the error after eglSwapBuffers is EGL_CONTEXT_LOST, signalling that the
	 * context must be rebuilt.
	 */
	public static boolean bNeedReinitGL = false;
	public static boolean bNeedResetTextures = false;
	
	/**
	 * Reused arrays for the OES crop rectangle and the name returned by glGenTextures, so texture
	 * creation allocates no int arrays.
	 */
	private static final int[] mCropWorkspace = new int[4];
	private static final int[] mTextureNameWorkspace = new int[1];
	
	/**
	 * Reused paint and canvas that copy a source bitmap into its power-of-two texture bitmap.
	 */
	private static final Paint paintOGL = new Paint();
	private static final android.graphics.Canvas canvasOGL = new android.graphics.Canvas();
	
	
	
	
	
	/**
	 * Current clip in translated screen coordinates. RenderBuffer reads it directly to cull and
	 * clip primitives as they are added, so a clip change affects only later calls.
	 */
	protected static final Rect clipRect = new Rect(0, 0, 0, 0);
	/**
	 * Full screen rectangle; when clipRect equals it, RenderBuffer skips scissoring and texture
	 * trimming.
	 */
	protected static final Rect screenRect = new Rect(0, 0, 0, 0);
	
	/**
	 * Outputs of createTexture (padded texture size and bitmap size), read back by
	 * initImageTexture right after the call; another createTexture overwrites them.
	 */
	private static int texWidth = 0;
	private static int texHeight = 0;
	private static int imgWidth = 0;
	private static int imgHeight = 0;
	
	/**
	 * One-element id array for immediate deletes, also used as the lock in deleteTexture.
	 */
	private static final int[] texturesToDelete = new int[1];
	
	/**
	 * Texture ids awaiting deletion; entries below texturesToDeleteQueue_pointer are valid, and
	 * the pointer is also the count passed to glDeleteTextures.
	 */
	protected static final int[] texturesToDeleteQueue = new int[TEXTURES_TO_DELETE_QUEUE_SIZE];
	
	protected static int texturesToDeleteQueue_pointer = 0;
	
	protected static final Vector<ImageOGL> imagesToCreateTextures = new Vector<ImageOGL>();
	
	
	/**
	 * Textures registered for bulk release; queueActiveTexturesToDelete and resetTextures walk it
	 * under its own lock.
	 */
	protected static final Vector<TextureInfo> activeTextures = new Vector<TextureInfo>();



	/**
	 * Per-instance flag, unlike the static drawing state; it is only stored and reported here.
	 */
	private boolean bColorModulationEnabled = false;
	

	/**
	 * Frames still to skip after beginGLFrame_NoMIDPLayerMode sees a new GL object; loaded from
	 * the lib.gl_reset_skip property.
	 */
	private static int beginGLFrame_NoMIDPLayerMode_skip = 0;
	
	int sprite_x = 0;
	int sprite_y = 0;
	int final_w = 0;
	int final_h = 0;
	int rotate_angle = 0;
	boolean flip = false;
	int flip_delta = 0;
	int tmp = 0;


	
	
	/**
	 * After the superclass stores the color, the packed value from getColor is split into channels
	 * and scaled to 0..1 for glColor4f; e.g. 0x336699 gives red 51/255 = 0.2, green 0.4 and blue
	 * 0.6. gl must already be set, since it is dereferenced directly.
	 */
	@Override
	public void setColor(int red, int green, int blue) {
		super.setColor(red, green, blue);
		int c = getColor();
		gl.glColor4f(((c >> 16) & 0xff) / 255.f, ((c >> 8) & 0xff) / 255.f, (c & 0xff) / 255.f, 0);
	}
	
	
	/**
	 * Same conversion as the three-argument form, starting from a packed 0xRRGGBB value.
	 */
	@Override
	public void setColor(int RGB) {
		super.setColor(RGB);
		int c = getColor();
		gl.glColor4f(((c >> 16) & 0xff) / 255.f, ((c >> 8) & 0xff) / 255.f, (c & 0xff) / 255.f, 0);
	}
	
	
	/**
	 * The rectangle is translated, then intersected with the whole screen, so it replaces rather
	 * than narrows the clip. A negative size or no overlap leaves a 1x1 clip at the origin instead
	 * of an empty one; e.g. setClip(-10, -10, 50, 50) with no translation yields (0, 0)-(40, 40).
	 */
	@Override
	public void setClip(int x, int y, int width, int height) {
		if (!bFrameInited) {
			initFrame();
		}
		x += iTranslateX;
		y += iTranslateY;
		Rect tmp = tmpRect1;
		tmp.set(x, y, x + width, y + height);
		if (width < 0 || height < 0 || (!clipRect.setIntersect(screenRect, tmp))) {
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}
	
	
	/**
	 * Like setClip but intersects with the current clip, so the clip only shrinks until setClip or
	 * the next frame resets it.
	 */
	@Override
	public void clipRect(int x, int y, int width, int height) {
		if (!bFrameInited) {
			initFrame();
		}
		x += iTranslateX;
		y += iTranslateY;
		Rect tmp = tmpRect1;
		tmp.set(x, y, x + width, y + height);
		if (width < 0 || height < 0 || !clipRect.setIntersect(clipRect, tmp)) {
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}
	
	
	/**
	 * Draws the whole image through drawRegion, so translation, anchoring, clipping and batching
	 * all happen there.
	 */
	@Override
	public void drawImage(Image img, int x, int y, final int anchor) throws IllegalArgumentException, NullPointerException {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}
	
	
	/**
	 * Flushes pending texture deletions once more than 100 are queued, then rebuilds the texture
	 * when the image is marked updated or its texture is not active, as after resetTextures on a
	 * context change. The cast requires an ImageOGL.
	 */
	private static final ImageOGL updateImage(Image img) {
		if (GraphicsOGL.texturesToDeleteQueue_pointer > GraphicsOGL.TEXTURES_TO_FORCE_DELETE) {
			deleteQueuedTextures();
		}
		ImageOGL ogl = (ImageOGL) img;
		if (ogl.bUpdated || !ogl.textureInfo.textureActive) {
			initImageTexture(ogl);
		}
		return ogl;
	}
	
	
	/**
	 * Skips glBindTexture when the same name is already bound and the cache is valid.
	 */
	public static void bindTexture(int idx) {
		if (idx != currentTexture || !currentTextureSet) {
			currentTexture = idx;
			currentTextureSet = true;
			gl.glBindTexture(GL11.GL_TEXTURE_2D, idx);
		}
	}
	
	
	/**
	 * Translation is applied before queuing. Culling and scissor clipping happen in
	 * RenderBuffer.addLine, which also captures the current color now, so a later setColor does
	 * not change this line.
	 */
	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {		
		x1 += iTranslateX;
		y1 += iTranslateY;
		x2 += iTranslateX;
		y2 += iTranslateY;
		if (!bFrameInited) {
			initFrame();
		}
		renderBuffer.addLine(x1, y1, x2, y2, getColor());
	}
	
	
	/**
	 * Vertices are queued in the caller's order; RenderBuffer draws triangles with face culling
	 * off, so either winding shows.
	 */
	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		x1 += iTranslateX;
		y1 += iTranslateY;
		x2 += iTranslateX;
		y2 += iTranslateY;
		x3 += iTranslateX;
		y3 += iTranslateY;
		if (!bFrameInited) {
			initFrame();
		}
		renderBuffer.addTriangle(x1, y1, x2, y2, x3, y3, getColor());
	}
	

	/**
	 * Converted to corner form; addRect trims it to the clip and splits it into two triangles.
	 */
	@Override
	public void fillRect(int x, int y, int width, int height) {
		x += iTranslateX;
		y += iTranslateY;
		if (!bFrameInited) {
			initFrame();
		}
		renderBuffer.addRect(x, y, x + width, y + height, getColor());
	}


	/**
	 * Passes untranslated coordinates because each drawLine call applies the translation itself.
	 */
	@Override
	public void drawRect(int x, int y, int width, int height) {
		if (!bFrameInited) {
			initFrame();
		}
		drawLine(x, y, x + width, y);
		drawLine(x + width, y, x + width, y + height);
		drawLine(x + width, y + height, x, y + height);
		drawLine(x, y + height, x, y);
	}


	/**
	 * clipRect is stored in translated coordinates, so the translation is removed to report it in
	 * the caller's coordinates.
	 */
	@Override
	public int getClipY() {
		return clipRect.top - iTranslateY;
	}


	/**
	 * Width and height are unaffected by translation.
	 */
	@Override
	public int getClipHeight() {
		return clipRect.height();
	}


	@Override
	public int getClipX() {
		return clipRect.left - iTranslateX;
	}


	@Override
	public int getClipWidth() {
		return clipRect.width();
	}


	/**
	 * Arc sizes are ignored; the outline is drawn as a plain rectangle.
	 */
	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}


	/**
	 * Arc sizes are ignored; the fill is a plain rectangle.
	 */
	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}
	
	
	/**
	 * Ensures the frame state and an up-to-date texture before queuing; ImageBuffer then applies
	 * the transform, anchor and clip to build the textured quad.
	 */
	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor) {
		if (!bFrameInited) {
			initFrame();
		}
		ImageOGL ogl = updateImage(src);
		if(ogl == null) {
			return;
		}
		x_dest += iTranslateX;
		y_dest += iTranslateY;
		renderBuffer.addImage(ogl, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
	

	/**
	 * Uses a lazily built bitmap atlas of the default font rather than the current font. Alignment
	 * is applied once to the whole string: HCENTER with a 60-pixel-wide string moves x left by 30,
	 * RIGHT moves it by 60, BASELINE moves y up by half the font height, and BOTTOM draws the
	 * glyphs one font height higher.
	 */
	@Override
	public void drawString(String str, int x, int y, final int anchor) {
		if (str == null) {
			return;
		}
		if (imgFont == null) {
			generateFont();
		}
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= (fFont.stringWidth(str) >> 1);
		}
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= fFont.stringWidth(str);
		}
		if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
			y -= (fFont.getHeight() >> 1);
		}
		int yy = y;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			yy = y - fFont.getHeight();
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int[] value = fontMap.get(Character.valueOf(c));
			if (value != null) {
				// horizontal and bottom alignment is already applied to the whole string
				drawRegion(
					imgFont, 
					value[0], value[1], value[2], value[3], 
					Sprite.TRANS_NONE, 
					x, yy, anchor & ~(Graphics.HCENTER | Graphics.RIGHT | Graphics.BOTTOM)
				);
				// Glyphs are placed left to right by their measured widths; characters absent from
				// fontMap add no advance.
				x += value[2];
			}
		}
	}
	
	
	/**
	 * Wraps the glyph set into lines no wider than 128 pixels with Utils.splitText and sizes the
	 * atlas as line count times font height. It then draws each character in white and records its
	 * cell; e.g. four lines of a 12-pixel font give a 128x48 image.
	 */
	private static final void generateFont() {
		final int width = 128;
		int height = 0;
		fFont = Font.getDefaultFont();
		Vector<String> v = Utils.splitText(abc, fFont, width, new char[0]);
		height = v.size() * fFont.getHeight();
		Image img = Image.createImage(width, height);
		Graphics g = img.getGraphics();
		g.setColor(0x00ffffff);
		g.setFont(fFont);
		int ypos = 0;
		for (int i = 0; i < v.size(); i++) {
			String str = v.elementAt(i);
			int sw = 0;
			int xpos = 0;
			for (int j = 0; j < str.length(); j++) {
				char c = str.charAt(j);
				sw = fFont.stringWidth(String.valueOf(c));
				g.drawChar(c, xpos, ypos, Graphics.LEFT | Graphics.TOP);
				fontMap.put(Character.valueOf(c), new int[] {xpos, ypos, sw, fFont.getHeight()});
				xpos += sw;
			}
			ypos += fFont.getHeight();
		}
		imgFont = img;
	}



	/**
	 * Stores the logical screen size and rebuilds screenRect; bInitEveryFrame decides whether
	 * deinitFrame undoes the frame setup.
	 */
	public static final void setScreenSize_LIB(int width, int height, boolean bInitEveryFrame) {
		GraphicsOGL.bInitEveryFrame = bInitEveryFrame;
		screenWidth = width;
		screenHeight = height;
		screenRect.set(0, 0, screenWidth, screenHeight);
	}
	

	/**
	 * Entry point for drawing into a GL context owned by the host. A different GL object than last
	 * time counts as a new context: texture flags are reset without GL calls, the skip counter is
	 * loaded and the render buffer is rebound. The result tells the caller whether this frame may
	 * draw.
	 */
	public static final boolean beginGLFrame_NoMIDPLayerMode(GL11 gl) {
		if (GraphicsOGL.gl != gl) {
			resetTextures();
			beginGLFrame_NoMIDPLayerMode_skip = Strings.getProperty("lib.gl_reset_skip", 4);
			renderBuffer.init(gl);
		}
		GraphicsOGL.gl = gl;
		currentTextureSet = false;
		// skip the first frames after the GL context has changed
		if (beginGLFrame_NoMIDPLayerMode_skip > 0 && --beginGLFrame_NoMIDPLayerMode_skip > 0) {
			// With the default skip of 4, the pre-decrement gives 3, 2 and 1 on the first three
			// frames after a switch, which return false, and 0 on the fourth, which draws. Once
			// the counter is 0, the first test stops further decrements.
			return false;
		}
		renderBuffer.clear();
		return true;
	}


	/**
	 * Flushes queued drawing, empties the buffer and, if bInitEveryFrame is set, restores the
	 * host's matrices and state.
	 */
	public static final void endGLFrame_NoMIDPLayerMode() {
		renderBuffer.draw();
		renderBuffer.clear();
		deinitFrame();
	}


	/**
	 * Order matters: initGL makes the context current and sets gl, the screen size must be known
	 * before initFrame sets the viewport, and the render buffer is bound to the new gl.
	 * queueTextureToDelete only acts while bStateReady is true, so on a first init nothing is
	 * queued; bStateReady is set last. checkGL throws if any step left a GL error.
	 */
	public static void init(SurfaceHolder holder, int width, int height) {
		bFrameInited = false;
		currentTextureSet = false;
		initGL(holder);
		GraphicsOGL.setScreenSize_LIB(width, height, false);
		initFrame();
		renderBuffer.init(gl);
		queueActiveTexturesToDelete();
		deleteQueuedTextures();
		checkGL("init", true);
		bStateReady = true;
	}
	
	
	public static void initGL(SurfaceHolder holder) {
		// <init EGL & GL>
		egl = (EGL10) EGLContext.getEGL();
		// Asks for a configuration with no depth buffer and takes the first match, then creates a
		// context and a window surface on the holder and makes them current on the calling thread.
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		int EGL_CONFIG[] = new int[]{ EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		egl.eglChooseConfig(display, EGL_CONFIG, configs, 1, num_config);
		EGLConfig config = configs[0];
		glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		surface = egl.eglCreateWindowSurface(display, config, holder, null);
		egl.eglMakeCurrent(display, surface, surface, glc);
		gl = (GL11) glc.getGL();
		checkGL("initGL", true);
		// </init EGL & GL>
	}
	

	/**
	 * Textures are queued and deleted while bStateReady is still true and the context is current,
	 * because queueTextureToDelete does nothing once bStateReady is false. The context is then
	 * released, the surface and context destroyed and the display terminated. gl and egl are
	 * cleared even when no context existed; exceptions are printed, not rethrown.
	 */
	public static void destroy() {
		try {
			if ((egl != null) && (gl != null)) {
				Utils.gc();
				queueActiveTexturesToDelete();
				deleteQueuedTextures();
				bStateReady = false;
				deleteQueuedTextures();
				Utils.gc();
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, glc);
				egl.eglTerminate(display);
			}
			gl = null;
			egl = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * (Re)creates the texture of the image from its bitmap
	 */
	public static final void initImageTexture(ImageOGL img) {
		// Does nothing without a GL context or bitmap, so bUpdated stays set and updateImage tries
		// again on the next draw. Otherwise the old texture is freed at once and pending deletions
		// are flushed. The new texture's padded and image sizes are then copied from the statics
		// that createTexture fills.
		if (gl != null) {
			if ((img != null) && (img.textureInfo.textureBitmap != null)) {
				if (img.textureInfo.textureActive) {
					deleteTexture(img.textureInfo);
				}
				if (texturesToDeleteQueue_pointer > 0) {
					deleteQueuedTextures();
				}
				createTexture(img.textureInfo);
				img.texWidth = texWidth;
				img.texHeight = texHeight;
				img.width = imgWidth;
				img.height = imgHeight;
				img.bUpdated = false;
			}
		}
	}	
	
	
	/**
	 * Creates texture from <tt>textureBitmap</tt>
	 */
	public static void createTexture(TextureInfo ti) {
		// Without a context, only an error is logged and ti is left as it was.
		if (gl != null) {
			// <create texture>
			int[] textureNames = mTextureNameWorkspace;
			gl.glGenTextures(1, textureNames, 0);
			final int textureName = textureNames[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
			// The texture was bound directly, bypassing bindTexture's cache, so the cache is
			// invalidated to force the next bindTexture call to rebind.
			currentTextureSet = false;
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			
			texWidth = texHeight = 2; 
			imgWidth = ti.textureBitmap.getWidth();
			imgHeight = ti.textureBitmap.getHeight(); 

			// Doubling from 2 yields the smallest power of two not below the image size; e.g. a
			// 100x33 bitmap gets a 128x64 texture.
			while (texWidth < imgWidth) {
				texWidth <<= 1;
			}
			while (texHeight < imgHeight) {
				texHeight <<= 1;
			}

			Bitmap bmp = Bitmap.createBitmap(texWidth, texHeight, MidletAppConfig.TEXTURES_IMAGE_CONFIG);
			android.graphics.Canvas cv = canvasOGL;
			cv.setBitmap(bmp);
			// Canvas density is matched to the display density, since drawBitmap scales a source
			// whose density differs from the canvas's.
			if (cv.getDensity() != AppCtrl.context.getResources().getDisplayMetrics().densityDpi) {
				cv.setDensity(AppCtrl.context.getResources().getDisplayMetrics().densityDpi);
			}
			// The bitmap goes to the top-left corner, so texel coordinates equal image pixels and
			// the rest of the texture is padding.
			cv.drawBitmap(ti.textureBitmap, 0, 0, paintOGL);
			
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			
			
			// OES draw-texture crop rectangle that starts at the bottom row with a negative
			// height, which flips vertically; e.g. 100x33 gives {0, 33, 100, -33}.
			int[] mCrop = mCropWorkspace;
			mCrop[0] = 0;
			mCrop[1] = mCrop[3] = imgHeight;
			mCrop[2] = imgWidth;
			mCrop[3] *= -1;
			
			
			// The padded copy can be released once GLUtils.texImage2D has uploaded its pixels.
			bmp.recycle();
			
			
			gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCrop, 0);
			// </create texture>
			ti.textureID = textureName;
			ti.textureActive = true;
			
			// GL errors here are only logged, not thrown.
			checkGL("GLErr4", false);

		} else {
			Log.e("GL", "GL is NULL");
		}
	}
	
	
	/**
	 * Delete texture, executing it immediately
	 * @see GraphicsOGL#queueTextureToDelete(GraphicsOGL.TextureInfo)
	 */
	protected static final void deleteTexture(TextureInfo ti) {
		// Frees the texture at once and marks it inactive, so updateImage rebuilds it if the image
		// is drawn again; gl must be non-null.
		synchronized (texturesToDelete) {
			texturesToDelete[0] = ti.textureID;
			ti.textureActive = false;
			gl.glDeleteTextures(1, texturesToDelete, 0);
		}
	}
	

	/**
	 * Delete textures from queue<br>
	 * @see GraphicsOGL#queueTextureToDelete(GraphicsOGL.TextureInfo)
	 */
	protected static final void deleteQueuedTextures() {
		// All pending ids are freed in one glDeleteTextures call, then the queue is emptied.
		synchronized (texturesToDeleteQueue) {
			if (texturesToDeleteQueue_pointer > 0) {
				gl.glDeleteTextures(texturesToDeleteQueue_pointer, texturesToDeleteQueue, 0);
				texturesToDeleteQueue_pointer = 0;
			}
		}
	}
	
	
	/**
	 * Only live textures are queued, and only while bStateReady is true. The texture is marked
	 * inactive before its id is stored, so a second call for the same TextureInfo adds nothing.
	 * When all 200 slots are used, the queue is flushed first, so the new id goes to slot 0.
	 */
	public static final void queueTextureToDelete(TextureInfo ti) {
		if (bStateReady && ti.textureActive) {
			synchronized (texturesToDeleteQueue) {
				if (texturesToDeleteQueue_pointer >= texturesToDeleteQueue.length) {
					deleteQueuedTextures();
				}
				ti.textureActive = false;
				texturesToDeleteQueue[texturesToDeleteQueue_pointer ++] = ti.textureID;
			}
		}
	}
	
	
	/**
	 * Queues every non-null registered texture while holding the list's lock.
	 */
	private static final void queueActiveTexturesToDelete() {
		final Vector<TextureInfo> v = activeTextures;
		synchronized (v) {
			int s = v.size();
			if (s > 0) {
				for (int i = 0; i < s; i ++) {
					TextureInfo ti = v.get(i);
					if (ti != null) {
						queueTextureToDelete(ti);
					}
				}
			}
		}
	}
	
	
	/**
	 * Used when the GL context has changed. The old ids belong to the previous context, so
	 * textures are only marked inactive, to be recreated on next use, and the pending queue is
	 * dropped without calling GL.
	 */
	private static final void resetTextures() {
		final Vector<TextureInfo> v = activeTextures;
		synchronized (v) {
			int s = v.size();
			if (s > 0) {
				for (int i = 0; i < s; i ++) {
					v.elementAt(i).textureActive = false;
				}
			}
		}
		texturesToDeleteQueue_pointer = 0;
	}
	

	/**
	 * Clears color and depth, resets the clip to the full screen, discards queued drawing and
	 * invalidates the texture binding cache.
	 */
	public static final void beginPaint() {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		clipRect.set(screenRect);
		renderBuffer.clear();
		currentTextureSet = false;
	}

	
	/**
	 * Flushes queued drawing and presents it; a lost context only raises bNeedReinitGL and leaves
	 * recovery to the caller.
	 */
	public static final void endPaint() {
		renderBuffer.draw();
		renderBuffer.clear();
		egl.eglSwapBuffers(display, surface);
		int err = egl.eglGetError();
		if (err == EGL11.EGL_CONTEXT_LOST) {
			System.out.println("EGL11.EGL_CONTEXT_LOST");
			bNeedReinitGL = true;
		}
	}
	
	
	/**
	 * Reading the GL error also clears it; a pending error makes this false and is logged with the
	 * prefix null.
	 */
	public static final boolean isGLInited() {
		return bStateReady && checkGL(null, false);
	}
	
	
	/**
	 * Returns true only when a context exists and glGetError reports no error. Otherwise it logs
	 * the code, which is -1 when gl is null, and throws or returns false as asked.
	 */
	public static boolean checkGL(final String text_in, final boolean throwException) {
		int err = -1;
		if (gl != null) {
			err = gl.glGetError();
			if (err == GL10.GL_NO_ERROR) {
				return true;
			}
		}
		final String text = text_in + " error: " + err;
		Log.e("OGL_GRAPHX", text);
		if (throwException) {
			throw new RuntimeException("MidletOGL " + text);
		} else {
			return false;
		}
	}
	
	
	/**
	 * Converts width and height to right and bottom edges.
	 */
	private static final void setClipRect(int x, int y, int width, int height) {
		clipRect.set(x, y, width + x, height + y);
		setClipRect();
	}
	
	
	private static final void setClipRect() {
	}
	
	
	/**
	 * Does nothing until a context exists. Outside MIDP layer mode it saves the host's GL state
	 * and pushes identity matrices on the modelview, projection and texture stacks, so deinitFrame
	 * can pop them back. The projection is then set to pixel coordinates and the clip reset to the
	 * full screen.
	 */
	public static final void initFrame() {
		if (!bFrameInited) {
			if (gl != null) {
				if (!bGlobalInited) {
					initGlobal(gl);
					bGlobalInited = true;
				}
				if (!AndroidUtils.bMIDPLayerMode) {
					glState.save(gl);
					
					gl.glMatrixMode(GL11.GL_MODELVIEW);
					gl.glPushMatrix();
					gl.glLoadIdentity();
					
					gl.glMatrixMode(GL11.GL_PROJECTION);
					gl.glPushMatrix();
					gl.glLoadIdentity();

					gl.glMatrixMode(GL11.GL_TEXTURE);
					gl.glPushMatrix();
					gl.glLoadIdentity();
				}
				
				if (useDrawTexOES) {
					initGL_TexExt(gl, screenWidth, screenHeight);
				} else {
					initGL_Polyg(gl, screenWidth, screenHeight);
				}
				clipRect.set(screenRect);
				setClipRect();
				bFrameInited = true;
			}
		}
	}


	/**
	 * Runs only when bInitEveryFrame is set. Pops the three matrix stacks pushed by initFrame and
	 * restores the saved state, then clears bFrameInited so the next draw sets up the frame again.
	 */
	public static final void deinitFrame() {
		if (bInitEveryFrame) {
			if (bFrameInited) {
				if (!AndroidUtils.bMIDPLayerMode) {
					gl.glMatrixMode(GL11.GL_MODELVIEW);
					gl.glPopMatrix();
					gl.glMatrixMode(GL11.GL_PROJECTION);
					gl.glPopMatrix();
					gl.glMatrixMode(GL11.GL_TEXTURE);
					gl.glPopMatrix();
					
					glState.load(gl);					
				}
				bFrameInited = false;
			}
		}
	}	
	
	
	@Override
	public boolean isColorModulationSupported() {
		return true;
	}



	@Override
	public void setColorModulationEnabled(boolean enabled) {
		bColorModulationEnabled = enabled;
	}


	@Override
	public boolean isColorModulationEnabled() {
		return bColorModulationEnabled;
	}


	/**
	 * Prefixing with an empty string turns a null GL string into "null", so the contains checks
	 * cannot throw. The gl_tex_oes property and the draw-texture extension decide useDrawTexOES,
	 * which is then set to false; useGL11 is true unless the version string contains "1.0".
	 */
	private static final void initGlobal(GL10 gl) {
		final String verseString = "1.0";
		String s = "" + gl.glGetString(GL10.GL_EXTENSIONS);
		String v = "" + gl.glGetString(GL10.GL_VERSION);
		String r = "" + gl.glGetString(GL10.GL_RENDERER);
		
		boolean pixelFlinger = r.contains("PixelFlinger");

		boolean version10 = v.contains(verseString);
		
		boolean vboSupported = !pixelFlinger && version10 && s.contains("vertex_buffer_object");

		useDrawTexOES = Strings.getProperty("gl_tex_oes", true);
		
		useDrawTexOES = useDrawTexOES && s.contains("GL_OES_draw_texture");
		
		useGL11 = !version10;
		
		useDrawTexOES = false;
		if (!useGL11) {
			Log.e("[HCSDK] [GL]", "OpenGL 1.0 is not supported!");
		}

	}
	
	
	/**
	 * The orthographic projection puts (0,0) at the top-left with y growing downward, matching
	 * MIDP pixel coordinates. Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA treats texture
	 * colors as premultiplied by alpha. All client arrays start disabled; the buffer draw methods
	 * enable what they need.
	 */
	private static void initGL_TexExt(GL10 gl, int widthSurface, int heightSurface) {
		gl.glViewport(0, 0, widthSurface, heightSurface);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		GLU.gluOrtho2D(gl, 0.f, widthSurface, heightSurface, 0.f);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_BLEND); // Enable Blending for Alpha Images
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping 
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glFrontFace(GL10.GL_CCW);

		gl.glEnable(GL10.GL_SCISSOR_TEST);

		
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);

		gl.glLineWidthx(FIXED_1);
	}


	/**
	 * The viewport covers the host view when one exists, while the projection keeps the logical
	 * screen size, so the logical screen is stretched to the view. Culling is on with clockwise
	 * front faces: ImageBuffer emits each triangle clockwise on screen (bottom-left, top-left,
	 * top-right for an untransformed image), so quads survive, while TrangleBuffer turns culling
	 * off for arbitrary triangles. Scissoring starts off and is enabled per clipped batch.
	 */
	private static void initGL_Polyg(GL10 gl, int widthSurface, int heightSurface) {
		gl.glViewport(0, 0, 
			AndroidUtils.midletview == null ? widthSurface : AndroidUtils.midletview.getWidth(), 
			AndroidUtils.midletview == null ? heightSurface : AndroidUtils.midletview.getHeight());

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0.f, widthSurface, heightSurface, 0.f);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);

		gl.glDisable(GL10.GL_SCISSOR_TEST);
		gl.glClearColor(0.f, 0.f, 0.f, 1.f); 
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glFrontFace(GL10.GL_CW);
		
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND); // Enable Blending for Alpha Images
		
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		
		gl.glLineWidthx(FIXED_1);
	}
	

	
	
	/**
	 * Records drawing in submission order: each buffer row holds a primitive type, the texture id
	 * for images, and the offset of its vertex data in the matching store. draw replays the rows,
	 * merging consecutive rows of the same type into one glDrawArrays call; for images the texture
	 * must match too. This keeps the overlap order between images, triangles and lines. Work is
	 * flushed when any store fills and around scissored primitives.
	 */
	private static final class RenderBuffer {
		
		private static final int BUFFER_SIZE = 2500;
		
		private static final int RENDER_OBJECT_TEXTURES = 0;
		private static final int RENDER_OBJECT_TRIANGLES = 1;
		private static final int RENDER_OBJECT_LINES = 2;

		private final ImageBuffer imageBuffer = new ImageBuffer();
		private final TrangleBuffer triangleBuffer = new TrangleBuffer();
		private final LineBuffer lineBuffer = new LineBuffer(); 
		/**
		 * Only the first three of each row's 11 ints are written and read here.
		 */
		private final int[][] buffer = new int[BUFFER_SIZE][11]; // render object, texture id, offset in object buffer
		private int bufferPointer = 0;
		private GL11 gl = null;
		
		
		/**
		 * Binds the buffer to a GL context and empties every store; called on init and whenever
		 * the host GL object changes.
		 */
		public final void init(GL11 gl) {
			System.gc();
			Utils.sleep(10);
			this.gl = gl;
			imageBuffer.init();
			triangleBuffer.init();
			lineBuffer.init();
		}
		
		
		/**
		 * checkBuffers runs first so there is room; a region clipped away entirely returns -1 and
		 * records nothing.
		 */
		public final void addImage(
				final ImageOGL image, final int x_src, final int y_src, final int width, final int height,
				final int transform, final int x_dest, final int y_dest, final int anchor) {
			checkBuffers();
			offset = imageBuffer.add(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			if (offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TEXTURES;
				buffer[bufferPointer][1] = image.textureInfo.textureID;
				buffer[bufferPointer][2] = offset;
				
				bufferPointer ++;
			}
		}


		private final Rect tmpRect = new Rect();
		private final Rect addRect_rect = new Rect();
		
		/**
		 * Rect.intersect trims the rectangle to the clip in place, so the two triangles lie inside
		 * it and need no scissor; e.g. (0,0)-(10,10) under clip (5,5)-(20,20) becomes
		 * (5,5)-(10,10). A rectangle outside the clip adds nothing.
		 */
		public final void addRect(int x1, int y1, int x2, int y2, int rgb) {
			addRect_rect.set(x1, y1, x2, y2);
			if (addRect_rect.intersect(GraphicsOGL.clipRect)) {
				addTriangle(addRect_rect.left, addRect_rect.bottom, addRect_rect.left, addRect_rect.top, addRect_rect.right, addRect_rect.top, rgb);
				addTriangle(addRect_rect.left, addRect_rect.bottom, addRect_rect.right, addRect_rect.top, addRect_rect.right, addRect_rect.bottom, rgb);
			}
		}
		
		
		/**
		 * Culls by bounding box. A triangle partly outside a clip smaller than the screen is
		 * isolated in its own scissored draw: beginClip flushes earlier work before enabling the
		 * scissor, and endClip flushes this triangle before disabling it, so nothing else is
		 * scissored by mistake.
		 */
		public final void addTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int rgb) {
			tmpRect.set(
				Math.min(x1, Math.min(x2, x3)), Math.min(y1, Math.min(y2, y3)),
				Math.max(x1, Math.max(x2, x3)), Math.max(y1, Math.max(y2, y3))
			);
			
			if (Rect.intersects(GraphicsOGL.clipRect, tmpRect)) {
				checkBuffers();
				
				tmp_clip = false;
				if (!GraphicsOGL.clipRect.contains(tmpRect)) {
					if (!GraphicsOGL.clipRect.equals(GraphicsOGL.screenRect)) {
						tmp_clip = true;
						beginClip();
					}
				}
				
				offset = triangleBuffer.add(x1, y1, x2, y2, x3, y3, (rgb >> 16) & 0x000000ff, (rgb >> 8) & 0x000000ff, rgb & 0x000000ff, 255);
				
				if (offset >= 0) {
					buffer[bufferPointer][0] = RENDER_OBJECT_TRIANGLES;
					buffer[bufferPointer][2] = offset;
					
					bufferPointer ++;
				}
				if (tmp_clip) {
					endClip();
				}
			}
		}


		/**
		 * Handled like addTriangle. The line's endpoints are not trimmed, so a partly clipped line
		 * relies on the scissor.
		 */
		public final void addLine(int x1, int y1, int x2, int y2, int rgb) {
			tmpRect.set(
				Math.min(x1, x2), Math.min(y1, y2),
				Math.max(x1, x2), Math.max(y1, y2)
			);
			if (Rect.intersects(GraphicsOGL.clipRect, tmpRect)) {
				checkBuffers();

				tmp_clip = false;
				if (!GraphicsOGL.clipRect.contains(tmpRect)) {
					if (!GraphicsOGL.clipRect.equals(GraphicsOGL.screenRect)) {
						tmp_clip = true;
						beginClip();
					}
				}

				if (tmpRect.intersect(GraphicsOGL.clipRect)) {
					offset = lineBuffer.add(x1, y1, x2, y2, (rgb >> 16) & 0x000000ff, (rgb >> 8) & 0x000000ff, rgb & 0x000000ff, 255);

					if (offset >= 0) {
						buffer[bufferPointer][0] = RENDER_OBJECT_LINES;
						buffer[bufferPointer][2] = offset;

						bufferPointer ++;
					}
				}
				if (tmp_clip) {
					endClip();
				}
			}
		}

		
		/**
		 * An identity modelview is pushed so a host modelview cannot shift the pixel-space
		 * geometry, then popped to restore it.
		 */
		public final void draw() {
			if (bufferPointer > 0) {
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();

				drawBuffers();
				
				gl.glPopMatrix();
			}
		}
		
		
		/**
		 * Only the pointers are reset; stale vertex data is overwritten by later adds.
		 */
		public final void clear() {
			bufferPointer = 0;
			imageBuffer.clear();
			triangleBuffer.clear();
			lineBuffer.clear();
		}
		
		
		/**
		 * Flushes when any store cannot take one more entry; drawing everything before clearing
		 * keeps submission order.
		 */
		private final void checkBuffers() {
			if ((bufferPointer >= BUFFER_SIZE) || imageBuffer.isFull() || triangleBuffer.isFull() || lineBuffer.isFull()) {
				draw();
				clear();
			}
		}
		
		
		/**
		 * Consecutive rows of one type have contiguous offsets, because each add appends to its
		 * own store and clear resets all of them together. A run starts at its first row's offset
		 * and is drawn when the next row differs; e.g. rows image tex 5, image tex 5, triangle,
		 * image tex 7 give three calls with counts 2, 1 and 1. The last-row test comes first, so
		 * buffer[i + 1] is never read past the end.
		 */
		private int drawBuffers_count = 0;
		private int drawBuffers_imageBufferCurrentOffset = 0;
		private void drawBuffers() {
			drawBuffers_count = 0;
			drawBuffers_imageBufferCurrentOffset = 0;
			for (int i = 0; i < bufferPointer; i ++) {
				tmp_object = buffer[i][0];
				if (tmp_object == RENDER_OBJECT_TEXTURES) {
					tmp_textureID = buffer[i][1];
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count ++;
					if ((i == (bufferPointer - 1)) || ((buffer[i + 1][0] != tmp_object) || (buffer[i + 1][1] != tmp_textureID))) {
						imageBuffer.draw(gl, tmp_textureID, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				} else if (tmp_object == RENDER_OBJECT_TRIANGLES) {
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count ++;
					if ((i == (bufferPointer - 1)) || (buffer[i + 1][0] != tmp_object)) {
						triangleBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				} else if (tmp_object == RENDER_OBJECT_LINES) {
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count ++;
					if ((i == (bufferPointer - 1)) || (buffer[i + 1][0] != tmp_object)) {
						lineBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
			}
		}
		
		
		private int offset = 0;
		private int tmp_bufferOffset = 0;
		private int tmp_object = 0;
		private int tmp_textureID = 0;
		private boolean tmp_clip = false;

		/**
		 * Scissor boxes use a bottom-left origin, so y is flipped to screenHeight minus the clip's
		 * bottom; e.g. screenHeight 320 with a clip top of 40 and height 100 gives 180.
		 */
		private final void beginClip() {
			draw();
			clear();
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(
				GraphicsOGL.clipRect.left, 
				GraphicsOGL.screenHeight - GraphicsOGL.clipRect.top - GraphicsOGL.clipRect.height(), 
				GraphicsOGL.clipRect.width(), GraphicsOGL.clipRect.height()
			);
		}
		
		
		/**
		 * Flushes the scissored primitive before turning scissoring off.
		 */
		private final void endClip() {
			draw();
			clear();
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
		
		
		/**
		 * Stores up to 100 solid triangles. Each vertex has four ints of geometry, of which only x
		 * and y are written and read with a 16-byte stride, plus four fixed-point color
		 * components.
		 */
		private static final class TrangleBuffer {
			
			/**
			 * BUFFER_STEP is a compile-time constant, so this is 1200 even though it is declared
			 * after.
			 */
			private static final int BUFFER_SIZE = TrangleBuffer.BUFFER_STEP * 100;
			private static final int BUFFER_STEP = 12; // 3 vertices, 4 ints each
			
			
			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] COLORS = new int[BUFFER_SIZE];
			
			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(GEOMETRY.length);
			private final IntBuffer colorsBuf = AndroidUtils.createDirectIntBuffer(COLORS.length);
			
			private int bufferPointer = 0;
			
			
			public TrangleBuffer() {
			}


			public final void init() {
				clear();
			}
			
			
			private int tmp_currentOffset = 0;
			/**
			 * Coordinates become 16.16 fixed point, and each 0..255 channel is scaled to 0..65536;
			 * e.g. 255 gives 65536 (1.0) and 128 gives 32896. Returns the offset where this
			 * triangle starts.
			 */
			public final int add(
					final int x1, final int y1, final int x2, final int y2, final int x3, final int y3,
					final int r, final int g, final int b, final int a) {
				tmp_currentOffset = bufferPointer;
				GEOMETRY[bufferPointer + 0] = x1 << 16;
				GEOMETRY[bufferPointer + 1] = y1 << 16;

				GEOMETRY[bufferPointer + 4] = x2 << 16;
				GEOMETRY[bufferPointer + 5] = y2 << 16;

				GEOMETRY[bufferPointer + 8] = x3 << 16;
				GEOMETRY[bufferPointer + 9] = y3 << 16;
				
				int col_r = (r << 16) / 255;
				int col_g = (g << 16) / 255;
				int col_b = (b << 16) / 255;
				int col_a = (a << 16) / 255;

				COLORS[bufferPointer + 0] = col_r;
				COLORS[bufferPointer + 1] = col_g;
				COLORS[bufferPointer + 2] = col_b;
				COLORS[bufferPointer + 3] = col_a;

				COLORS[bufferPointer + 4] = col_r;
				COLORS[bufferPointer + 5] = col_g;
				COLORS[bufferPointer + 6] = col_b;
				COLORS[bufferPointer + 7] = col_a;

				COLORS[bufferPointer + 8] = col_r;
				COLORS[bufferPointer + 9] = col_g;
				COLORS[bufferPointer + 10] = col_b;
				COLORS[bufferPointer + 11] = col_a;
				
				bufferPointer += BUFFER_STEP;
				return tmp_currentOffset;
			}
			
			
			private boolean tmp_GL_CULL_FACE_enabled = false;


			/**
			 * Copies the run into the direct buffers, then draws untextured and unblended with
			 * culling off for the call. The vertex count is count * 6 / 2 = count * 3. Texturing
			 * and blending are re-enabled afterwards, whatever their earlier state.
			 */
			public final void draw(final GL11 gl, final int offset, final int count) {
				geometryBuf.position(0);
				geometryBuf.put(GEOMETRY, offset, count * TrangleBuffer.BUFFER_STEP);
				geometryBuf.position(0);
				
				colorsBuf.position(0);
				colorsBuf.put(COLORS, offset, count * TrangleBuffer.BUFFER_STEP);
				colorsBuf.position(0);

				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

				gl.glDisable(GL11.GL_TEXTURE_2D);
				gl.glDisable(GL11.GL_BLEND);
				tmp_GL_CULL_FACE_enabled = gl.glIsEnabled(GL11.GL_CULL_FACE);
				if (tmp_GL_CULL_FACE_enabled) {
					gl.glDisable(GL11.GL_CULL_FACE);
				}

				gl.glVertexPointer(2, GL11.GL_FIXED, 16, geometryBuf);
				gl.glColorPointer(4, GL11.GL_FIXED, 0, colorsBuf);

				gl.glDrawArrays(GL11.GL_TRIANGLES, 0, (count * (BUFFER_STEP / 2)) / 2 );

				if (tmp_GL_CULL_FACE_enabled) {
					gl.glEnable(GL11.GL_CULL_FACE);
				}
				gl.glEnable(GL11.GL_BLEND);
				gl.glEnable(GL11.GL_TEXTURE_2D);

				gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
			}

			
			public final void clear() {
				bufferPointer = 0;
			}
			
			
			/**
			 * With 1200 ints and a 12-int step, this is false at 1188, where exactly one triangle
			 * fits, and true at 1200.
			 */
			public final boolean isFull() {
				return bufferPointer > (BUFFER_SIZE - BUFFER_STEP);
			}
		}



		/**
		 * Same layout as TrangleBuffer, for up to 100 lines of two vertices each, drawn as
		 * GL_LINES with count * 2 vertices.
		 */
		private static final class LineBuffer {

			private static final int BUFFER_SIZE = LineBuffer.BUFFER_STEP * 100;
			private static final int BUFFER_STEP = 8; // 2 vertices, 4 ints each


			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] COLORS = new int[BUFFER_SIZE];

			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(GEOMETRY.length);
			private final IntBuffer colorsBuf = AndroidUtils.createDirectIntBuffer(COLORS.length);

			private int bufferPointer = 0;


			public LineBuffer() {
			}


			public final void init() {
				clear();
			}


			private int tmp_currentOffset = 0;
			public final int add(
				final int x1, final int y1, final int x2, final int y2,
				final int r, final int g, final int b, final int a) {

				tmp_currentOffset = bufferPointer;

				GEOMETRY[bufferPointer + 0] = x1 << 16;
				GEOMETRY[bufferPointer + 1] = y1 << 16;

				GEOMETRY[bufferPointer + 4] = x2 << 16;
				GEOMETRY[bufferPointer + 5] = y2 << 16;

				int col_r = (r << 16) / 255;
				int col_g = (g << 16) / 255;
				int col_b = (b << 16) / 255;
				int col_a = (a << 16) / 255;

				COLORS[bufferPointer + 0] = col_r;
				COLORS[bufferPointer + 1] = col_g;
				COLORS[bufferPointer + 2] = col_b;
				COLORS[bufferPointer + 3] = col_a;

				COLORS[bufferPointer + 4] = col_r;
				COLORS[bufferPointer + 5] = col_g;
				COLORS[bufferPointer + 6] = col_b;
				COLORS[bufferPointer + 7] = col_a;

				bufferPointer += BUFFER_STEP;
				return tmp_currentOffset;
			}


			public final void draw(final GL11 gl, final int offset, final int count) {
				geometryBuf.position(0);
				geometryBuf.put(GEOMETRY, offset, count * LineBuffer.BUFFER_STEP);
				geometryBuf.position(0);

				colorsBuf.position(0);
				colorsBuf.put(COLORS, offset, count * LineBuffer.BUFFER_STEP);
				colorsBuf.position(0);

				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL11.GL_COLOR_ARRAY);

				gl.glDisable(GL11.GL_TEXTURE_2D);
				gl.glDisable(GL11.GL_BLEND);

				gl.glVertexPointer(2, GL11.GL_FIXED, 16, geometryBuf);
				gl.glColorPointer(4, GL11.GL_FIXED, 0, colorsBuf);

				gl.glDrawArrays(GL11.GL_LINES, 0, count * (LineBuffer.BUFFER_STEP / 2) / 2);

				gl.glEnable(GL11.GL_BLEND);
				gl.glEnable(GL11.GL_TEXTURE_2D);

				gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL11.GL_COLOR_ARRAY);

			}

			public final void clear() {
				bufferPointer = 0;
			}

			public final boolean isFull() {
				return bufferPointer > (BUFFER_SIZE - BUFFER_STEP);
			}
		}
		
		
		/**
		 * Stores up to 2500 textured quads as two triangles each; geometry and texture coordinates
		 * are both tightly packed x,y pairs in 16.16 fixed point.
		 */
		private static final class ImageBuffer {
			
			private static final int BUFFER_SIZE = 30000; // 2500 quads
			private static final int BUFFER_STEP = 12; // 6 vertices: x,y in GEOMETRY, u,v in TEXTURES
			
			/**
			 * Corner indices into rect: A is bottom-left, B top-left, C top-right and D
			 * bottom-right.
			 */
			private static final int A = 0, B = 1, C = 2, D = 3;
			private static final int X = 0, Y = 1;
			private static final int MATRIX_TRANSFORM = 0, MATRIX_INVERSE = 1;
			
			
			/**
			 * Texture coordinates per vertex slot are fixed (slot 0 gets the region's
			 * bottom-left), so rotation is done by choosing which screen corner each slot lands
			 * on. With ORDER_TRANS_ROT90, slot 0 is B, which puts the texture's bottom-left at the
			 * top-left and its top-left at the top-right, a quarter turn clockwise.
			 */
			private static final int[] ORDER_TRANS_NONE = new int[] {A, B, C, A, C, D};
			private static final int[] ORDER_TRANS_ROT90 = new int[] {B, C, D, B, D, A};
			private static final int[] ORDER_TRANS_ROT180 = new int[] {C, D, A, C, A, B};
			private static final int[] ORDER_TRANS_ROT270 = new int[] {D, A, B, D, B, C};

			/**
			 * Used only to map textureRect into destination orientation while clipping a rotated
			 * image; the inverses, computed once below, map it back.
			 */
			private static final Matrix MATRIX_TRANS_NONE = AndroidUtils.getTransformMatrix(0x0000, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT90 = AndroidUtils.getTransformMatrix(0x0005, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT180 = AndroidUtils.getTransformMatrix(0x0003, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT270 = AndroidUtils.getTransformMatrix(0x0006, 0, 0);


			private static final Matrix MATRIX_INVERSE_TRANS_NONE = new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT90 = new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT180 = new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT270 = new Matrix();


			static {
				MATRIX_TRANS_NONE.invert(MATRIX_INVERSE_TRANS_NONE);
				MATRIX_TRANS_ROT90.invert(MATRIX_INVERSE_TRANS_ROT90);
				MATRIX_TRANS_ROT180.invert(MATRIX_INVERSE_TRANS_ROT180);
				MATRIX_TRANS_ROT270.invert(MATRIX_INVERSE_TRANS_ROT270);
			}


			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] TEXTURES = new int[BUFFER_SIZE];

			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(GEOMETRY.length);
			private final IntBuffer textureBuf = AndroidUtils.createDirectIntBuffer(TEXTURES.length);

			private int bufferPointer = 0;

			private int[] currentOrder = null;
			private final Matrix[] currentMatrixes = new Matrix[2];
			private int currentOffset = 0;
			/**
			 * Screen-space quad corners, filled from positionRect after it is converted to fixed
			 * point.
			 */
			private final int[][] rect = new int[4][2];
			private final Rect positionRect = new Rect();
			private final RectF textureRect = new RectF();
			private int dp = 0;
			private boolean clipTexture = false;
			private int textureWidth = 0;
			private int textureHeight = 0;
			
			
			public ImageBuffer() {
			}


			public final void init() {
				clear();
			}


			private int coordIndex;
			private int order_i;
			private float left;
			private boolean flip = false;
			private int tx1;
			private int ty1;
			private int tx2;
			private int ty2;

			/**
			 * Builds one quad. It sizes the destination, swapping width and height for 90 and 270
			 * degree turns (e.g. a 30x20 region at (10,10) covers (10,10)-(30,40)), and mirrors by
			 * swapping the texture's left and right. It then shifts by the anchor, trims to the
			 * clip and appends six vertices. Returns the start offset, or -1 when nothing is
			 * visible.
			 */
			public final int add(final ImageOGL image, final int x_src, final int y_src, final int width, final int height,
					final int transform, final int x_dest, final int y_dest, final int anchor) {
				currentOffset = bufferPointer;
				textureWidth = image.texWidth;
				textureHeight = image.texHeight;
				positionRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
				textureRect.set(x_src, y_src, x_src + width, y_src + height);
				flip = false;
				switch (transform) {
					case Sprite.TRANS_NONE:
					case Sprite.TRANS_MIRROR:

						currentOrder = ORDER_TRANS_NONE;
						currentMatrixes[MATRIX_TRANSFORM] = null;
						currentMatrixes[MATRIX_INVERSE] = null;
						if (transform == Sprite.TRANS_MIRROR) {
							flip = true;
						}
					break;

					case Sprite.TRANS_ROT90:
					case Sprite.TRANS_MIRROR_ROT90:

						positionRect.right = positionRect.left + height;
						positionRect.bottom = positionRect.top + width;

						currentOrder = ORDER_TRANS_ROT90;
						currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT90;
						currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT90;
						if (transform == Sprite.TRANS_MIRROR_ROT90) {
							flip = true;
						}
					break;

					case Sprite.TRANS_ROT180:
					case Sprite.TRANS_MIRROR_ROT180:

						currentOrder = ORDER_TRANS_ROT180;
						currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT180;
						currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT180;
						if (transform == Sprite.TRANS_MIRROR_ROT180) {
							flip = true;
						}
					break;

					case Sprite.TRANS_ROT270:
					case Sprite.TRANS_MIRROR_ROT270:

						positionRect.right = positionRect.left + height;
						positionRect.bottom = positionRect.top + width;

						currentOrder = ORDER_TRANS_ROT270;
						currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT270;
						currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT270;
						if (transform == Sprite.TRANS_MIRROR_ROT270) {
							flip = true;
						}
					break;
				}
				
				// Mirroring swaps the horizontal texture edges, so u runs right to left; the clip
				// trims below reverse the sign of horizontal adjustments to match.
				if (flip) {
					left = textureRect.left;
					textureRect.left = textureRect.right;
					textureRect.right = left;
				}

				// HCENTER shifts left by half the drawn width and RIGHT by all of it; e.g. a width
				// of 20 shifts by 10 or 20.
				if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					dp = (positionRect.width() >> 1);
					positionRect.left -= dp;
					positionRect.right -= dp;
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					dp = positionRect.width();
					positionRect.left -= dp;
					positionRect.right -= dp;
				}

				if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
					dp = (positionRect.height() >> 1);
					positionRect.top -= dp;
					positionRect.bottom -= dp;
				} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
					dp = positionRect.height();
					positionRect.top -= dp;
					positionRect.bottom -= dp;
				}

				clipTexture = false;
				// Trimming runs only when the clip is narrower than the screen. For a rotated
				// image the texture rectangle is first mapped into destination orientation, so
				// each screen-edge trim changes the matching texture edge. For example, without
				// rotation, a quad at left 0 under a clip at left 5 moves the texture left from 16
				// to 21.
				if (!GraphicsOGL.clipRect.equals(GraphicsOGL.screenRect)) {
					if (positionRect.left < GraphicsOGL.clipRect.left) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) {
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							}
							clipTexture = true;
						}
						if (flip) {
							textureRect.left -= (GraphicsOGL.clipRect.left - positionRect.left);
						} else {
							textureRect.left += (GraphicsOGL.clipRect.left - positionRect.left);
						}
						positionRect.left = GraphicsOGL.clipRect.left;
					}
					if (positionRect.top < GraphicsOGL.clipRect.top) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) {
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							}
							clipTexture = true;
						}
						textureRect.top += (GraphicsOGL.clipRect.top - positionRect.top);
						positionRect.top = GraphicsOGL.clipRect.top;
					}
					if (positionRect.right > GraphicsOGL.clipRect.right) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) {
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							}
							clipTexture = true;
						}
						if (flip) {
							textureRect.right += (positionRect.right - GraphicsOGL.clipRect.right);
						} else {
							textureRect.right -= (positionRect.right - GraphicsOGL.clipRect.right);
						}
						positionRect.right = GraphicsOGL.clipRect.right;
					}
					if (positionRect.bottom > GraphicsOGL.clipRect.bottom) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) {
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							}
							clipTexture = true;
						}
						textureRect.bottom -= (positionRect.bottom - GraphicsOGL.clipRect.bottom);
						positionRect.bottom = GraphicsOGL.clipRect.bottom;
					}
				}
				
				// An empty rectangle means the region lies wholly outside the clip.
				if (!positionRect.isEmpty()) {
					positionRect.left <<= GraphicsOGL.PRESISION;
					positionRect.top <<= GraphicsOGL.PRESISION;
					positionRect.right <<= GraphicsOGL.PRESISION;
					positionRect.bottom <<= GraphicsOGL.PRESISION;

					rect[A][X] = positionRect.left; rect[A][Y] = positionRect.bottom;
					rect[B][X] = positionRect.left; rect[B][Y] = positionRect.top; 
					rect[C][X] = positionRect.right; rect[C][Y] = positionRect.top; 
					rect[D][X] = positionRect.right; rect[D][Y] = positionRect.bottom;

					for (coordIndex = 0, order_i = 0; coordIndex < BUFFER_STEP; coordIndex += 2, order_i ++) {
						GEOMETRY[bufferPointer + coordIndex] = rect[currentOrder[order_i]][X];
						GEOMETRY[bufferPointer + coordIndex + 1] = rect[currentOrder[order_i]][Y];
					}

					// Maps the trimmed texture rectangle back to source orientation.
					if (clipTexture) {
						if (currentMatrixes[MATRIX_INVERSE] != null) {
							currentMatrixes[MATRIX_INVERSE].mapRect(textureRect);
						}
					}
					// Texture coordinates are texel positions divided by the padded texture size
					// in 16.16 form; e.g. u = 16 on a 64-wide texture gives 16384 (0.25). Left and
					// top are nudged up, and right and bottom down, by one fixed-point unit.
					tx1 = ((((int) textureRect.left) << GraphicsOGL.PRESISION) / (textureWidth)) + 1;
					ty1 = ((((int) textureRect.top) << GraphicsOGL.PRESISION) / (textureHeight)) + 1;
					tx2 = ((((int) textureRect.right) << GraphicsOGL.PRESISION) / (textureWidth)) - 1;
					ty2 = ((((int) textureRect.bottom) << GraphicsOGL.PRESISION) / (textureHeight)) - 1;

					// A
					TEXTURES[bufferPointer + 0] = tx1;
					// Texture slots follow the A, B, C, A, C, D corner pattern of an untransformed
					// quad, whatever order the geometry used.
					TEXTURES[bufferPointer + 1] = ty2;
					// B
					TEXTURES[bufferPointer + 2] = tx1;
					TEXTURES[bufferPointer + 3] = ty1;
					// C
					TEXTURES[bufferPointer + 4] = tx2;
					TEXTURES[bufferPointer + 5] = ty1;

					// A
					TEXTURES[bufferPointer + 6] = tx1;
					TEXTURES[bufferPointer + 7] = ty2;
					// C
					TEXTURES[bufferPointer + 8] = tx2;
					TEXTURES[bufferPointer + 9] = ty1;
					// D
					TEXTURES[bufferPointer + 10] = tx2;
					TEXTURES[bufferPointer + 11] = ty2;

					bufferPointer += BUFFER_STEP;

					return currentOffset;
				} else {
					return -1;
				}
			}

			
			/**
			 * Binds through the cache and draws count * 6 vertices from the copied run.
			 */
			public final void draw(final GL11 gl, final int tex, final int offset, final int count) {
				geometryBuf.position(0);
				geometryBuf.put(GEOMETRY, offset, count * ImageBuffer.BUFFER_STEP);
				geometryBuf.position(0);
				
				textureBuf.position(0);
				textureBuf.put(TEXTURES, offset, count * ImageBuffer.BUFFER_STEP);
				textureBuf.position(0);
				
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				gl.glVertexPointer(2, GL11.GL_FIXED, 0, geometryBuf);
				gl.glTexCoordPointer(2, GL11.GL_FIXED, 0, textureBuf);
				bindTexture(tex);
				gl.glDrawArrays(GL11.GL_TRIANGLES, 0, count * (ImageBuffer.BUFFER_STEP / 2));

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}			
			
			
			public final void clear() {
				bufferPointer = 0;
			}
			
			
			/**
			 * False at 29988, where one quad still fits, and true from 30000.
			 */
			public final boolean isFull() {
				return bufferPointer > (BUFFER_SIZE - BUFFER_STEP);
			}
		}
	}
	

	protected static final void precreateTextures() {
		
	}


	public static final void onStart() {
		
	}


	public static final void onStop() {
		
	}


	/**
	 * Returns the shared static context, which is null before init or after destroy.
	 */
	public final GL10 getGL() {
		return gl;
	}


	/**
	 * Links a GL texture name to the bitmap it is built from. textureActive means textureID names
	 * a live texture in the current context: createTexture sets it, and deletion, queuing or
	 * resetTextures clear it.
	 */
	public static class TextureInfo {
		public int textureID = 0;
		public boolean textureActive = false;
		
		public Bitmap textureBitmap = null;
		
		public TextureInfo(int textureID, Bitmap textureBitmap) {
			this.textureID = textureID;
			this.textureBitmap = textureBitmap;
		}
		
		@Override
		public String toString() {
			return "{TextureInfo: " + textureID + " / " + textureBitmap + "}";
		}
	}
}
