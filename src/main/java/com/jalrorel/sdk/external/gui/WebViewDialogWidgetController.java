/*
 * Holds the title, content or URL flag, size and close listener for a web-view dialog; it builds
 * no widgets and handles no actions, leaving both to subclasses.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

/**
 * Dialogue window with specified content or link inside.
 * 
 */
class WebViewDialogWidgetController extends GUILibWidgetController{
	
	private Label title = null;
	private String content = null;
	private boolean contentIsUrl = false;
	private int width = 0;
	private int height = 0;
	private boolean bFullScreen = false;
	
	private OnResultListener onCloseListener = null;
	
	public WebViewDialogWidgetController(GUIController controller, Label title,
			String content, boolean isUrl, int width, int height, OnResultListener listener){
		super(controller);
		
		this.title = title;
		this.content = content;
		this.contentIsUrl = isUrl;
		this.width = width;
		this.height = height;
		this.onCloseListener = listener;
		
		// Zero width and height, or a size covering the whole screen, means fullscreen: on a 480
		// by 800 screen, 480x800 is fullscreen and 480x600 is not.
		bFullScreen = ((width == 0 && height == 0) 
				|| (width >= GUIController.screenWidth && height >= GUIController.screenHeight));
	}

	/**
	 * Could be overriden.
	 */
	public boolean isFullScreen() {
		return bFullScreen;
	}

	/**
	 * Should be implemented in derrived classes.
	 */
	protected GUIWidget createRootWidget() {
		return null;
	}

	/**
	 * Should be implemented in derrived classes.
	 */
	protected void processAction(GUIAction action) {
		
	}
}
