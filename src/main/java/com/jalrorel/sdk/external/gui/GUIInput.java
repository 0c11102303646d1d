/*
 * Keeps all input state static. keyPressed and keyReleased append to a bounded queue, and each
 * process call replays one queued event through setKey, which maps codes onto direction, fire and
 * soft-key flags. Pointer calls track one tap or drag gesture with current and previous
 * coordinates, and the touch calls forward only the first touch id to them. resetKeys clears every
 * flag but leaves coordinates and the queue alone.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Canvas;

class GUIInput {
 	private static final int MAX_KEY_EVENTS = 1024;
 	private static final int LAST_KEY_EVENTS = MAX_KEY_EVENTS - 1;

	public static boolean KeyUp = false;
	public static boolean KeyDown = false;
	public static boolean KeyLeft = false;
	public static boolean KeyRight = false;
	public static boolean KeyFire = false;
	public static boolean KeyDownRight = false;
	public static boolean KeyDownLeft = false;
	public static boolean KeyUpRight = false;
	public static boolean KeyUpLeft = false;
	public static boolean KeySoftLeft = false;
	public static boolean KeySoftRight = false;
	public static boolean KeyChange = false;
	public static boolean KeyStar = false;
	public static boolean KeyPound = false;
	public static boolean KeyJogUp = false;
	public static boolean KeyJogDown = false;
	public static boolean KeyPaused = false;
	public static boolean AnyKey = false;
	public static boolean KeyVolUp = false;
	public static boolean KeyVolDown = false;

	public static boolean PtTap = false;
	public static boolean PtDoubleTap = false;
	public static boolean PtDrag = false;
	public static int PtX;
	public static int PtY;
	public static int prevPtX;
	public static int prevPtY;
	public static int keyCode; // last key code passed to setKey

	/**
	 * -1 means no touch is being tracked.
	 */
	private static int keyboardTouchId = -1;

	public static void init(Canvas canvas) {
		GUIInput.canvas = canvas;
	}

	public static void deinit() {
		canvas = null;
	}

	private static Canvas canvas = null;
	/**
	 * Each entry holds a key code and a down flag, 1 for pressed and 0 for released.
	 */
	private static int[][] keyEvents = new int[MAX_KEY_EVENTS][2];
	/**
	 * Both indices at -1 mean the queue is empty.
	 */
	private static int topEvent = -1;
	private static int bottomEvent = -1;

	/**
	 * Code -5 only sets KeyPaused and returns before AnyKey is touched. Codes 0 to 6 update one
	 * flag each, and any other code changes only keyCode and AnyKey.
	 */
	public static void setKey(int keyCode, boolean isDown) {
		GUIInput.keyCode = keyCode;

		if (keyCode == -5) {
			KeyPaused = true;
			return;
		}
		else if (keyCode == 5) KeySoftLeft = isDown;
		else if (keyCode == 6) KeySoftRight = isDown;
		else if (keyCode == 0) KeyUp = isDown;
		else if (keyCode == 2) KeyLeft = isDown;
		else if (keyCode == 3) KeyRight = isDown;
		else if (keyCode == 1) KeyDown = isDown;
		else if (keyCode == 4) KeyFire = isDown;

		if (isDown) {
			AnyKey = true;
		}
	}

	public static void keyPressed(int keyCode) {
		if (topEvent < 0)
			bottomEvent = 0;

		// When the queue is full, topEvent stays at 1023, so each new event overwrites the newest
		// slot and older entries are kept.
		if (topEvent < LAST_KEY_EVENTS)
			topEvent++;

		keyEvents[topEvent][0] = keyCode;
		keyEvents[topEvent][1] = 1;
		AnyKey = true;
	}

	public static void keyReleased(int keyCode) {
		if (topEvent < 0)
			bottomEvent = 0;

		if (topEvent < LAST_KEY_EVENTS)
			topEvent++;

		keyEvents[topEvent][0] = keyCode;
		keyEvents[topEvent][1] = 0;
	}

	/**
	 * Replays one event per call. When bottomEvent passes topEvent both reset to -1, so the next
	 * event starts again at slot 0.
	 */
	public static void process() {
		if (bottomEvent < 0)
			return;

		setKey(keyEvents[bottomEvent][0], keyEvents[bottomEvent][1] != 0);
		bottomEvent++;

		if (bottomEvent > topEvent)
			bottomEvent = topEvent = -1;
	}

	private static long lastTapTime = 0;

	public static void pointerPressed(int x, int y) {
		// A press is ignored while a gesture is in progress; the previous coordinates start equal
		// to the current ones.
		if (PtTap | PtDrag) return;

		PtX = prevPtX = x;
		PtY = prevPtY = y;		
		PtTap = true;
		lastTapTime = System.currentTimeMillis();
	}

	public static void pointerReleased(int x, int y) {
		if (!(PtTap | PtDrag)) return;

		PtX = x;
		PtY = y;
		PtDrag = PtTap = false;
	}

	public static void pointerDragged(int x, int y) {
		// A drag counts only after a press, and it keeps PtTap set together with PtDrag.
		if (!PtTap) return;

		prevPtX = PtX;
		prevPtY = PtY;
		PtX = x;
		PtY = y;
		PtDrag = PtTap = true;
	}

	public static void touchPressed(int id, int x, int y) {
		// Only the first touch id is tracked; other fingers are ignored until it is released.
		if (keyboardTouchId == -1) {

			keyboardTouchId = id;
			pointerPressed(x, y);
		}
	}

	public static void touchReleased(int id, int x, int y) {
		if (keyboardTouchId == id) {

			keyboardTouchId = -1;
			pointerReleased(x, y);
		}
	}

	public static void touchDragged(int id, int x, int y) {
		if (keyboardTouchId == id) {

			pointerDragged(x, y);
		}
	}

	public static void resetKeys() {
		AnyKey = KeyPaused = KeyJogDown = KeyJogUp = KeyPound = 
			KeyStar = KeyChange = KeySoftRight = KeySoftLeft = KeyDownLeft = KeyDownRight =
			KeyUpLeft = KeyUpRight = KeyFire = KeyDown = KeyUp = KeyRight = KeyLeft = PtDrag = PtDoubleTap = PtTap = false;
	}
}
