/*
 * Abstract drawing surface whose size, drawing and event input all go through the Android view
 * held in AndroidUtils.midletview. Subclasses implement paint and override the empty key, pointer
 * and notify callbacks they need. Android touch and key events reach the canvas through
 * dispatchTouchEvent and dispatchKeyEvent. These shift coordinates by MidletView's global offset
 * or map key codes with MidletView.getCanvasKey, then call the callbacks. The size is read from
 * the view at construction and read again in onSetCurrent, which calls sizeChanged before
 * showNotify whenever the size differs.
 */
package javax.microedition.lcdui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;


	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	public static final int KEY_NUM0 = 0x0030;
	public static final int KEY_NUM1 = 0x0031;
	public static final int KEY_NUM2 = 0x0032;
	public static final int KEY_NUM3 = 0x0033;
	public static final int KEY_NUM4 = 0x0034;
	public static final int KEY_NUM5 = 0x0035;
	public static final int KEY_NUM6 = 0x0036;
	public static final int KEY_NUM7 = 0x0037;
	public static final int KEY_NUM8 = 0x0038;
	public static final int KEY_NUM9 = 0x0039;
	public static final int KEY_POUND = 0x0023;
	public static final int KEY_STAR = 0x002a;

	public static Object defM = "MIDlet-Name";

	private int iPointerX;
	private int iPointerY;

	/**
	 * Each row pairs an Android key code with a game action. getGameAction searches the first
	 * column and getKeyCode the second, and both return 0 when no row matches. For example,
	 * KEYCODE_DPAD_LEFT gives LEFT (2), and game action 2 gives back KEYCODE_DPAD_LEFT.
	 */
	private final int[][] GAME_ACTIONS = {
			{KeyEvent.KEYCODE_DPAD_UP, UP},
			{KeyEvent.KEYCODE_DPAD_DOWN, DOWN},
			{KeyEvent.KEYCODE_DPAD_LEFT, LEFT},
			{KeyEvent.KEYCODE_DPAD_RIGHT, RIGHT},
			{KeyEvent.KEYCODE_DPAD_CENTER, FIRE},
	};

	/**
	 * AndroidUtils.midletview must already exist, because unlike repaint this does not check it
	 * for null. The starting width and height are whatever the view reports after setCanvasSize,
	 * and onSetCurrent reads them again later.
	 */
	protected Canvas() {
		AndroidUtils.midletview.setCanvasSize(-1, -1);
		int[] iSize = AndroidUtils.midletview.getSize();
		iWidth = iSize[0];
		iHeight = iSize[1];
	}

	public int getGameAction(int keyCode) {
		for (int i = 0; i < GAME_ACTIONS.length; i++)
			if (GAME_ACTIONS[i][0] == keyCode) return GAME_ACTIONS[i][1];
		return 0;
	}

	public int getKeyCode(int gameAction) {
		for (int i = 0; i < GAME_ACTIONS.length; i++) {
			if (GAME_ACTIONS[i][1] == gameAction) {
				return GAME_ACTIONS[i][0];
			}
		}
		return 0;
	}

	protected abstract void paint(Graphics g);

	public boolean hasPointerEvents() {
		return true;
	}

	public boolean hasPointerMotionEvents() {
		return true;
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	public boolean isDoubleBuffered() {
		return false;
	}

	public String getKeyName(int keyCode) {
		return "";
	}

	public boolean hasRepeatEvents() {
		return false;
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Drawing is delegated straight to the view with this canvas as the source. When no view
	 * exists the call does nothing rather than failing.
	 */
	public final void repaint() {
		if (AndroidUtils.midletview != null) {
			AndroidUtils.midletview.draw(this);
		}
	}

	/**
	 * The region is ignored and the whole canvas is redrawn.
	 */
	public final void repaint(int x1, int y1, int width, int height) {
		repaint();
	}

	public final void serviceRepaints() {
	}

	@Override
	public int getWidth() {
		return iWidth;
	}

	@Override
	public int getHeight() {
		return iHeight;
	}

	public void setFullScreenMode(boolean mode) {
	}

	@Override
	public boolean isShown() {
		// True only when the view exists and reports itself ready and shown, this canvas is the
		// current displayable, and the stateShow flag kept by Displayable is set.
		return AndroidUtils.midletview == null ? false : AndroidUtils.midletview.isReady()
				&& AndroidUtils.midletview.isShown()
				&& AndroidUtils.currentDisplayable == this && stateShow;
	}

	@Override
	protected void onSetCurrent() {
		// A change in either dimension updates both fields and calls sizeChanged, for example a
		// switch from 240x320 to 320x240. This happens before showNotify, so the subclass already
		// sees the new size when it is notified.
		int[] size = AndroidUtils.midletview.getSize();
		if (iWidth != size[0] || iHeight != size[1]) {
			iWidth = size[0];
			iHeight = size[1];
			sizeChanged(iWidth, iHeight);
		}
		showNotify();
	}

	@Override
	protected void onUnsetCurrent() {
		hideNotify();
	}

	/**
	 * These scratch fields are reused by every dispatchTouchEvent call in place of locals. They
	 * only hold values from the event currently being handled.
	 */
	private int dte_action = 0;
	private boolean dte_handled = false;
	private int dte_moveX = 0;
	private int dte_moveY = 0;

	/**
	 * Exposes the same getters as MotionEvent, so dispatchTouchEvent accepts any object that
	 * provides them. Only getAction, getX and getY are read here.
	 */
	interface CanvasMotionEvent {

		int findPointerIndex(int pointerId);

		int getAction();

		int getActionIndex();

		int getActionMasked();

		long getDownTime();

		long getEventTime();

		int getFlags();

		int getPointerCount();

		int getPointerId(int pointerIndex);

		float getPressure();

		float getPressure(int pointerIndex);

		float getRawX();

		float getRawY();

		float getSize();

		float getSize(int pointerIndex);

		float getX();

		float getX(int pointerIndex);

		float getXPrecision();

		float getY();

		float getY(int pointerIndex);

		float getYPrecision();

		String toString();
	}


	/**
	 * Raw coordinates are moved into canvas space by subtracting MidletView.iGlobalCanvasDX/DY.
	 * For example, a touch at x=130 with an offset of 10 becomes x=120. The method returns true
	 * for down, up and move events and false for every other action.
	 */
	boolean dispatchTouchEvent(CanvasMotionEvent motionEvent) {
		dte_action = motionEvent.getAction();
		dte_handled = false;
		// getAction is compared whole, so actions that carry pointer-index bits, such as a second
		// finger, fall through to default and are reported as unhandled.
		switch (dte_action) {
			case MotionEvent.ACTION_DOWN:
				iPointerX = (int) motionEvent.getX() - MidletView.iGlobalCanvasDX;
				iPointerY = (int) motionEvent.getY() - MidletView.iGlobalCanvasDY;
				pointerPressed(iPointerX, iPointerY);
				dte_handled = true;
				break;
			case MotionEvent.ACTION_UP:
				// The stored position is reset on release, so the first move after a new press is
				// compared against the position recorded by that press.
				iPointerX = 0;
				iPointerY = 0;
				pointerReleased((int) motionEvent.getX() - MidletView.iGlobalCanvasDX,
						(int) motionEvent.getY() - MidletView.iGlobalCanvasDY);
				dte_handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				dte_moveX = (int) motionEvent.getX() - MidletView.iGlobalCanvasDX;
				dte_moveY = (int) motionEvent.getY() - MidletView.iGlobalCanvasDY;

				// A drag is reported only when the canvas position actually changed. A move event
				// that lands on the same pixel as the last stored point calls nothing but still
				// counts as handled.
				if ((Math.abs(dte_moveX - iPointerX) > 0)
						|| (Math.abs(dte_moveY - iPointerY) > 0)) {
					iPointerX = dte_moveX;
					iPointerY = dte_moveY;

					pointerDragged(iPointerX, iPointerY);
				}
				dte_handled = true;


				// Move events sleep here and again below, which pauses the calling thread for
				// about 20 ms per move. Every other event pauses it for about 10 ms.
				SystemClock.sleep(10);
				break;
			default:
				break;
		}


		SystemClock.sleep(10);
		return dte_handled;
	}

	private int dke_keyCodeKeyEvent = 0;
	private int dke_actionKeyEvent = 0;
	private int dke_keyCodeCanvas = 0;

	/**
	 * Volume keys return false so they are left to default handling. Any event with a repeat count
	 * above zero is consumed without a callback, which means keyRepeated is never called from
	 * here.
	 */
	boolean dispatchKeyEvent(KeyEvent keyEvent) {
		dke_keyCodeKeyEvent = keyEvent.getKeyCode();
		if (dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_UP
				|| dke_keyCodeKeyEvent == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}

		if (keyEvent.getRepeatCount() > 0) {
			return true;
		}

		dke_actionKeyEvent = keyEvent.getAction();
		// Only key-down and key-up are forwarded, using the canvas code from
		// MidletView.getCanvasKey. A result of 0 means the key has no mapping and the event is
		// reported as unhandled.
		if (dke_actionKeyEvent == KeyEvent.ACTION_DOWN
				|| dke_actionKeyEvent == KeyEvent.ACTION_UP) {
			dke_keyCodeCanvas = MidletView.getCanvasKey(dke_keyCodeKeyEvent);
			if (dke_keyCodeCanvas != 0) {
				if (dke_actionKeyEvent == KeyEvent.ACTION_DOWN) {
					keyPressed(dke_keyCodeCanvas);
				} else {
					keyReleased(dke_keyCodeCanvas);
				}


				SystemClock.sleep(10);
				return true;
			}
		}



		SystemClock.sleep(10);
		return false;
	}

}
