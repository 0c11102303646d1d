/*
 * Abstract Android SurfaceView that hosts whichever MIDP Canvas AndroidUtils.getCurrentCanvas
 * returns. It forwards key and touch events to that canvas and scales sizes and touch coordinates
 * by MidletAppConfig's resolution factors. The view counts as ready only after the surface exists
 * and the first accepted onSizeChanged has run. Each size change recomputes iWidth/iHeight under
 * SIZE_SYNCH, pushes them to the current canvas, calls the subclass init and then repaints.
 * Subclasses supply init and draw, and getCanvasKey translates Android key codes through a fixed
 * table plus an optional remap table.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.MidletAppConfig;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback {
		
	private static final String DEBUG_TAG = "ROOT_MIDLVW";
	
	/** <b>YOU MUST NOT SET THIS VARIABLE !</b> */
	public static int iGlobalCanvasDX = 0,
			iGlobalCanvasDY = 0,
			iGlobalCanvasDW = 0,
			iGlobalCanvasDH = 0;
	
	/** Constant for UNKNOWN key. */
	public static final int CANVAS_KEY_UNDEF = 0;

	//---------------------------
	// ключи
	//---------------------------
	//! Optional remapping table: { source key, canvas key }.
	protected static volatile int[][] keyRemap = null;
	
	//! Android key code to canvas key code table.
	private static final int[][] CANVAS_KEY_MAP = {
		{ KeyEvent.KEYCODE_0, Canvas.KEY_NUM0},
		{ KeyEvent.KEYCODE_1, Canvas.KEY_NUM1},
		{ KeyEvent.KEYCODE_2, Canvas.KEY_NUM2},
		{ KeyEvent.KEYCODE_3, Canvas.KEY_NUM3},
		{ KeyEvent.KEYCODE_4, Canvas.KEY_NUM4},
		{ KeyEvent.KEYCODE_5, Canvas.KEY_NUM5},
		{ KeyEvent.KEYCODE_6, Canvas.KEY_NUM6},
		{ KeyEvent.KEYCODE_7, Canvas.KEY_NUM7},
		{ KeyEvent.KEYCODE_8, Canvas.KEY_NUM8},
		{ KeyEvent.KEYCODE_9, Canvas.KEY_NUM9},
		{ KeyEvent.KEYCODE_STAR, Canvas.KEY_STAR},
		{ KeyEvent.KEYCODE_POUND, Canvas.KEY_POUND},
		{ KeyEvent.KEYCODE_DPAD_UP, 19},
		{ KeyEvent.KEYCODE_DPAD_DOWN, 20},
		{ KeyEvent.KEYCODE_DPAD_LEFT, 21},
		{ KeyEvent.KEYCODE_DPAD_RIGHT, 22},
		{ KeyEvent.KEYCODE_DPAD_CENTER, 23},
		{ KeyEvent.KEYCODE_BACK, 1048560},
		{ KeyEvent.KEYCODE_MENU, 1048561},
		{ KeyEvent.KEYCODE_A, 1048562},
		{ KeyEvent.KEYCODE_B, 1048563},
		{ KeyEvent.KEYCODE_X, 1048564},
		{ KeyEvent.KEYCODE_Y, 1048565},
	};
	
	/**
	 * Для предотвращения множественного создания объекта
	 * MotionEvent при получении каждого события касания
	 * экрана. Повторное использование одного и того же
	 * объекта приведёт только лишь к переключению его
	 * внутренней ссылки на другой объект. 
	 */
	private final MotionEventProxy mMotionEventProxy = new MotionEventProxy();
    	
	/**
	 * This view registers itself as the holder's callback in construct, and subclasses lock and
	 * post frames through this holder.
	 */
	public SurfaceHolder surfHolder;	// get access only from Canvas class!!!
	
	/**
	 * Becomes true only when the first accepted size change ends initialization, and destroy
	 * clears it; isReady also requires bCreated.
	 */
	private boolean bStateReady = false;
	/**
	 * Follows surfaceCreated and surfaceDestroyed, so it is true only while the surface exists.
	 */
	private boolean bCreated = false;
	
	/**
	 * Stays true until the first size change that passes the orientation check; while it is true,
	 * sizes in the wrong orientation are ignored.
	 */
	protected boolean bInitializing = true;
	
	/**
	 * Lock for iWidth and iHeight, so getSize never returns a width from one update with a height
	 * from another.
	 */
	protected final Object SIZE_SYNCH = new Object();
	/**
	 * Canvas size in application pixels after offsets and scaling, as computed by setCanvasSize.
	 */
	protected int iWidth = 0 , iHeight = 0;
	
	protected final Paint paint = new Paint();
	
	/**
	 * Holds the canvas that is receiving the event in progress; it is cleared only when that
	 * dispatch returns normally.
	 */
	private Canvas dispatchKeyEventCanvas = null;
	private Canvas dispatchTouchEventCanvas = null;
	
	public MidletView(Context context) {
		super(context);
		construct();
	}
	public MidletView(Context context, AttributeSet attr) {
		super(context, attr);
		construct();
	}

	/**
	 * Runs from both constructors: it registers for surface callbacks and gives the touch proxy
	 * the configured scale factors, so even the first touch event is scaled.
	 */
	private final void construct() {
        bStateReady = false;
        // Making the view focusable, also in touch mode, lets key events reach dispatchKeyEvent.
        setFocusable(true);
		setFocusableInTouchMode(true);
		surfHolder = getHolder();
		surfHolder.addCallback(this);
		mMotionEventProxy.setScale(
			MidletAppConfig.RESOLUTION_SCALE_FACTOR_X,
			MidletAppConfig.RESOLUTION_SCALE_FACTOR_Y  );
	}
	
	public boolean isReady() {
		return bStateReady && bCreated;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
		bCreated = true;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bCreated = false;
	}
	
	/**
	 * Size handling happens in onSizeChanged, so this callback does nothing here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		// During initialization, sizes that contradict the forced orientation are dropped: mode 0
		// rejects w < h and mode 1 rejects w > h. For example, with mode 0 a 480x800 size is
		// skipped and a later 800x480 is accepted.
		if(bInitializing &&
			((AndroidUtils.iForcedOrientation == 0 && w < h) ||
			(AndroidUtils.iForcedOrientation == 1 && w > h))) {
			
			Log.d(DEBUG_TAG, "skip wrong orientation");
			return;
		}
		super.onSizeChanged(w, h, oldw, oldh);
		
		setCanvasSize(w, h);
		
		// Only the first accepted size ends initialization, and later sizes are applied without
		// the orientation check.
		if(bInitializing) {
			bInitializing = false;
			bStateReady = true;
		}
		
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        
        // Asking for focus again keeps key events arriving at this view after the window regains
        // focus.
        if (hasWindowFocus) {
			requestFocus();
        }
		
		// The current canvas is marked current only while the window has focus, and is marked not
		// current when focus is lost.
		final Canvas cur = AndroidUtils.getCurrentCanvas();
		if ( cur != null ) {
			cur.setStateCurrent(hasWindowFocus);
		}
		
		repaintCurrent();
    }
	
	/**
	 * Any exception from repaint is swallowed, so a failing repaint never escapes into the focus
	 * or size callbacks that call this.
	 */
	protected void repaintCurrent() {
		try {
			final Canvas cur = AndroidUtils.getCurrentCanvas();
			if ( cur != null ) {
				cur.repaint();
			}
		} catch(Exception e) {
		}		
	}
	
	/**
	 * After this, isReady returns false; bCreated is left as the surface callbacks last set it.
	 */
	public void destroy() {
		bStateReady = false;
	}
	
	// Without a current canvas, wait briefly and let the view handle the event.
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// The canvas is read once, so the null check and the dispatch use the same object even if
		// the current canvas changes in between.
		final Canvas cur = AndroidUtils.getCurrentCanvas();
		dispatchKeyEventCanvas = cur;
		if(cur != null) {
			final boolean result = cur.dispatchKeyEvent(event);
			dispatchKeyEventCanvas = null;
			return result;
		} else {
			SystemClock.sleep(10);
			return super.dispatchKeyEvent(event);
		}
	}
	
	// Without a current canvas, wait briefly and let the view handle the event.
	public final boolean dispatchTouchEvent(MotionEvent event) {
		final Canvas cur = AndroidUtils.getCurrentCanvas();
		dispatchTouchEventCanvas = cur;
		if(cur != null) {
			// The shared proxy is pointed at this event instead of a new wrapper being allocated,
			// so the canvas sees scaled coordinates. The proxy is repointed on the next touch, so
			// a canvas that keeps it will later see another event.
			mMotionEventProxy.setMotionEvent(event);
			final boolean result = cur.dispatchTouchEvent(mMotionEventProxy);
			dispatchTouchEventCanvas = null;
			return result;
		} else {
			SystemClock.sleep(10);
			return super.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * A value of -1 or less means the view's own width or height is used. The global size offsets
	 * are added before scaling; for example, w=800, iGlobalCanvasDW=0 and factor 0.5 give iWidth
	 * 400.
	 */
	public void setCanvasSize(int w, int h) {	
		synchronized(SIZE_SYNCH) {
			iWidth = (w <= -1 ? getWidth() : w) + iGlobalCanvasDW;
			iHeight = (h <= -1 ? getHeight() : h) + iGlobalCanvasDH;

			// The cast truncates toward zero: 401 * 0.5 = 200.5 becomes 200.
			iWidth = (int)(iWidth * MidletAppConfig.RESOLUTION_SCALE_FACTOR_X);
			iHeight = (int)(iHeight * MidletAppConfig.RESOLUTION_SCALE_FACTOR_Y);
		}
		
		// The current canvas gets its size fields set first and then its sizeChanged callback, so
		// the callback can already read the new fields.
		final Canvas cur = AndroidUtils.getCurrentCanvas();
		if(cur != null) {
			cur.iWidth = iWidth;
			cur.iHeight = iHeight;
			cur.sizeChanged(iWidth, iHeight);
		}
		
		// init runs after the canvas has been updated and before the repaint.
		init();
		
		repaintCurrent();
	}
	
	protected abstract void init();
	
	/**
	 * Each call returns a new array, read under SIZE_SYNCH, so width and height always come from
	 * the same update.
	 */
	public int[] getSize() {
		synchronized(SIZE_SYNCH) {
			return new int[] { iWidth, iHeight };
		}
	}
	
	/**
	 * Maps an Android key code to a canvas key code, then applies
	 * keyRemap if it is set.
	 * 
	 * @return canvas key code, or CANVAS_KEY_UNDEF if unknown
	 */
	public static final int getCanvasKey(int keyCode) {
		// The lookup is a linear scan in which the first matching row wins; a code that matches no
		// row stays CANVAS_KEY_UNDEF.
		int code = CANVAS_KEY_UNDEF;

		for ( int i = 0; i < CANVAS_KEY_MAP.length; ++i ) {
			if ( CANVAS_KEY_MAP[i][0] == keyCode ) {
				code = CANVAS_KEY_MAP[i][1];
				break;
			}
		}
		
		if ( keyRemap != null ) {
			// When the fixed table matched, the remap is looked up by that canvas code; otherwise
			// it uses the raw Android code. For example, KEYCODE_5 first becomes Canvas.KEY_NUM5,
			// and a row {Canvas.KEY_NUM5, n} then yields n. If no remap row matches, the
			// fixed-table result stands.
			if ( code != CANVAS_KEY_UNDEF ) {
				keyCode = code;
			}
			for ( int i = 0; i < keyRemap.length; ++i ) {
				if ( keyRemap[i][0] == keyCode ) {
					code = keyRemap[i][1];
					break;
				}
			}
		}
		
		return code;
	}
	
	/**
	 * Subclasses paint the given MIDP canvas onto this view's surface.
	 */
	public abstract void draw(Canvas canvas);
	
	/**
	 * Эта фиктивная реализация интерфейса
	 * Canvas.CanvasMotionEvent используется для выполнения
	 * преобразовывания разрешения экрана клиента в
	 * разрешение экрана приложения.
	 * 
	 * @see MidletAppConfig#RESOLUTION_SCALE_FACTOR_X
	 * @see MidletAppConfig#RESOLUTION_SCALE_FACTOR_Y
	 *
	 */
	private static final class MotionEventProxy
	implements Canvas.CanvasMotionEvent {
		
		/**
		 * This is the event currently wrapped; it is null until the first setMotionEvent, and
		 * every accessor reads through it.
		 */
		private MotionEvent mMotionEvent;
		
		private float mScaleX = 1.0f;
		private float mScaleY = 1.0f;
		/**
		 * When both factors are exactly 1, scaling is skipped and coordinates are returned as the
		 * event reports them.
		 */
		private boolean mScaleEnabled = false;
		
		public void setMotionEvent(MotionEvent motionEvent) {
			mMotionEvent = motionEvent;
		}
		
		public MotionEvent getMotionEvent() {
			return mMotionEvent;
		}
		
		public void setScale(float sx, float sy) {
			mScaleX = sx;
			mScaleY = sy;
			mScaleEnabled = (mScaleX != 1.0f || mScaleY != 1.0f);
		}
		
		public boolean isScaleEnabled() {
			return mScaleEnabled;
		}
		
		/** @see android.view.MotionEvent#getAction() */
		@Override
		public int getAction() {
			return mMotionEvent.getAction();
		}
		
		/** @see android.view.MotionEvent#getActionMasked() */
		@Override
		public int getActionMasked() {
			return mMotionEvent.getActionMasked();
		}
		
		/** @see android.view.MotionEvent#getActionIndex() */
		@Override
		public int getActionIndex() {
			return mMotionEvent.getActionIndex();
		}

		/** @see android.view.MotionEvent#getFlags() */
		@Override
		public int getFlags() {
			return mMotionEvent.getFlags();
		}

		/** @see android.view.MotionEvent#getDownTime() */
		@Override
		public long getDownTime() {
			return mMotionEvent.getDownTime();
		}

		/** @see android.view.MotionEvent#getEventTime() */
		@Override
		public long getEventTime() {
			return mMotionEvent.getEventTime();
		}

		/** @see android.view.MotionEvent#getX() */
		@Override
		public float getX() {
			// X is multiplied by the scale factor; for example, a touch at x=300 with factor 0.5
			// reports 150.
			if ( mScaleEnabled ) {
				return mMotionEvent.getX() * mScaleX;
			} else {
				return mMotionEvent.getX();
			}
		}
		
		/** @see android.view.MotionEvent#getY() */
		@Override
		public float getY() {
			if ( mScaleEnabled ) {
				return mMotionEvent.getY() * mScaleY;
			} else {
				return mMotionEvent.getY();
			}
		}
		
		/** @see android.view.MotionEvent#getPressure() */
		@Override
		public float getPressure() {
			if ( mScaleEnabled ) {
				return mMotionEvent.getPressure();
			} else {
				return mMotionEvent.getPressure();
			}
		}
		
		/** @see android.view.MotionEvent#getSize() */
		@Override
		public float getSize() {
			if ( mScaleEnabled ) {
				return mMotionEvent.getSize();
			} else {
				return mMotionEvent.getSize();
			}
		}

		/** @see android.view.MotionEvent#getPointerCount() */
		@Override
		public int getPointerCount() {
			return mMotionEvent.getPointerCount();
		}

		/** @see android.view.MotionEvent#getPointerId(int) */
		@Override
		public int getPointerId(int pointerIndex) {
			return mMotionEvent.getPointerId(pointerIndex);
		}

		/** @see android.view.MotionEvent#findPointerIndex(int) */
		@Override
		public int findPointerIndex(int pointerId) {
			return mMotionEvent.findPointerIndex(pointerId);
		}
		
		/** @see android.view.MotionEvent#getX(int) */
		@Override
		public float getX(int pointerIndex) {
			// Per-pointer coordinates are scaled the same way as getX() and getY(), so multi-touch
			// positions agree with the single-pointer values.
			if ( mScaleEnabled ) {
				return mMotionEvent.getX(pointerIndex) * mScaleX;
			} else {
				return mMotionEvent.getX(pointerIndex);
			}
		}

		/** @see android.view.MotionEvent#getY(int) */
		@Override
		public float getY(int pointerIndex) {
			if ( mScaleEnabled ) {
				return mMotionEvent.getY(pointerIndex) * mScaleY;
			} else {
				return mMotionEvent.getY(pointerIndex);
			}
		}

		/** @see android.view.MotionEvent#getPressure(int) */
		@Override
		public float getPressure(int pointerIndex) {
			if ( mScaleEnabled ) {
				return mMotionEvent.getPressure(pointerIndex);
			} else {
				return mMotionEvent.getPressure(pointerIndex);
			}
		}

		/** @see android.view.MotionEvent#getSize(int) */
		@Override
		public float getSize(int pointerIndex) {
			if ( mScaleEnabled ) {
				return mMotionEvent.getSize(pointerIndex);
			} else {
				return mMotionEvent.getSize(pointerIndex);
			}
		}

		/** @see android.view.MotionEvent#getRawX() */
		@Override
		public float getRawX() {
			// Raw screen coordinates are returned without scaling, unlike getX and getY.
			return mMotionEvent.getRawX();
		}
		
		/** @see android.view.MotionEvent#getRawY() */
		@Override
		public float getRawY() {
			return mMotionEvent.getRawY();
		}

		/** @see android.view.MotionEvent#getXPrecision() */
		@Override
		public float getXPrecision() {
			return mMotionEvent.getXPrecision();
		}

		/** @see android.view.MotionEvent#getYPrecision() */
		@Override
		public float getYPrecision() {
			return mMotionEvent.getYPrecision();
		}
	}
}
