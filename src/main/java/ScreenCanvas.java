import com.jalrorel.sdk.HCLib;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. It paints the game and the SDK's GUI over it, and passes keys and pointer
 * events to the SDK first, then to the game's input queue, which the game thread drains.
 */
class ScreenCanvas extends Canvas {

	/** Size of the game's view; Map.Init sets it, the real size until then. */
	static int width, height;
	/** Size of the canvas. */
	static int widthReal, heightReal;
	/** Real size over view size; pointer positions are divided by it. */
	static float scaleX = 1f, scaleY = 1f;
	static String debugText = "";

	protected void paint(Graphics g) {
		Global.Graphics2D = g;
		Global.Graphics2DWidth = getWidth();
		Global.Graphics2DHeight = getHeight();
		Game.Paint();
		HCLib.draw(g);
	}

	/** Draws img stretched over [MinX, MaxX) x [MinY, MaxY) of the screen. */
	static void ScaledPaintImage(Image img, int MinX, int MaxX, int MinY, int MaxY) {
		Global.Graphics2D.drawImageWithScale(img, MinX, MinY, MaxX - MinX, MaxY - MinY);
	}

	protected void keyPressed(int keyCode) {
		if (!HCLib.keyEvent(HCLib.KEY_EVENT_PRESSED, keyCode)) {
			Kbd.AddInputEvent(Kbd.InputEventType_KeyDown, keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (!HCLib.keyEvent(HCLib.KEY_EVENT_RELEASED, keyCode)) {
			Kbd.AddInputEvent(Kbd.InputEventType_KeyUp, keyCode);
		}
	}

	protected void pointerPressed(int x, int y) {
		if (!HCLib.pointerEvent(HCLib.POINTER_EVENT_PRESSED, x, y)) {
			Kbd.AddInputEvent(Kbd.InputEventType_PointerDown, Kbd.PackPointerPos(x, y));
		}
	}

	protected void pointerDragged(int x, int y) {
		if (!HCLib.pointerEvent(HCLib.POINTER_EVENT_DRAGGED, x, y)) {
			Kbd.AddInputEvent(Kbd.InputEventType_PointerDrag, Kbd.PackPointerPos(x, y));
		}
	}

	protected void pointerReleased(int x, int y) {
		if (!HCLib.pointerEvent(HCLib.POINTER_EVENT_RELEASED, x, y)) {
			Kbd.AddInputEvent(Kbd.InputEventType_PointerUp, Kbd.PackPointerPos(x, y));
		}
	}

	protected void showNotify() {
		Main.GameIsOccluded = false;
	}

	protected void hideNotify() {
		Main.GameIsOccluded = true;
	}
}
