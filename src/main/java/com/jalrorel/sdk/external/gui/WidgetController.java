package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.WindowController;

/**
 * Base for windows registered with a GUIController. Screen size is copied once at construction.
 */
abstract class WidgetController implements WindowController {
	/** controller weak reference **/
	protected GUIController controllerWeakPtr = null;
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	WidgetController (GUIController controller) {
		super ();
		controllerWeakPtr = controller;
		// These are snapshots and are not updated later by this class.
		screenWidth = GUIController.screenWidth;
		screenHeight = GUIController.screenHeight;
	}

	/**
	 * remove this controller from the GUI controller
	 */
	public void close(){
		// Besides unregistering, this drops any queued touch events.
		controllerWeakPtr.removeWidget(this);
		controllerWeakPtr.getTouchEventQueue().clearQueue();
	}

	/**
	 * draw widget on render context
	 * @param rc to draw on
	 */
	abstract public void draw(RenderContext rc);

	public abstract boolean isFullScreen();

	public abstract boolean isModal();

	/**
	 * is point in widget
	 * @param x ,y point coordinates
	 * @return boolean is point on widget
	 */
	public abstract boolean isPointOnWidget(int x, int y);

	/**
	 * is pointer event at coordinates processed
	 * @param x ,y coordinates
	 */
	public abstract boolean isProcessPointerEvent(int x, int y);

	/**
	 * is key is determined to process
	 * should be overriden
	 * @param key keycode
	 * @param event keyevent(press, release, etc.)
	 */
	public abstract boolean isProcessKeyEvent(int key, int event);

	/**
	 * render or other actions
	 * @param time passed since previous call (ms)
	 */
	public abstract void update(long time);

	/**
	 * open - should be overriden
	 */
	public abstract void open(boolean fshow);


	public abstract boolean processPointerEvent(int key, int x, int y);

	/**
	* owning GUI controller
	*/
	protected GUIController controllerWeakPtr(){
		return controllerWeakPtr;
	}

	/**
	 * get count of visible widgets
	 */
	protected int getVisibleWidgetsCount(){
		// Counts every widget in the controller's list.
		return controllerWeakPtr.getWidgets().size();
	}
}
