/*
 * Shows a small non-fullscreen dialog whose title label displays the text of a Label, centred on
 * screen. createRootWidget builds the widgets from a layout resource and keeps the loader's ID
 * table, which open and refreshText use to find widgets by name; close drops that table. The
 * root's minimum width is a third of the shorter screen side, with golden-ratio height.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

/**
 * General wait dialog. Shows specified caption, centered on screen.
 */
class WaitDialogController extends GUILibWidgetController {

	// context:
	private Hashtable rootWidgetIDs;

	// const:
	final float LABEL_SCALE_HEIGHT = 1.5f;

	// windows attributes.
	private Label text = null;
	private String closeBtnCaptionID = null;

	private final int ACTION_BASE = 0x00010000;
	private final int ACTION_CLOSE_BTN_CLICK = ACTION_BASE + 0x0001;

	public WaitDialogController(GUIController controller, Label windowText, String btnCaption){
		super(controller);
		text = windowText;
		closeBtnCaptionID = btnCaption;
		setPosition(GUIController.screenWidth >> 1, GUIController.screenHeight >> 1, 3);
	}

	public void open(boolean fShow) {
		super.open(fShow);
		GUILayout labelsMainLayout = (GUILayout)getWidget(getRootWidget(), rootWidgetIDs, "mainLayout");
		// The border is one sixty-fourth of the screen width, 10 on a 640-wide screen, set before
		// refresh and relayout so the layout uses it.
		setWidgetBorders (labelsMainLayout, GUIController.screenWidth >> 6);
		refresh();
		getRootWidget().relayoutChildren();
	}

	public void close() {
		rootWidgetIDs = null;
		super.close();
	}

	public GUIWidget createRootWidget() {
		Hashtable rootWidgetIDs = new Hashtable();
		GUILoader parser = GUILoader.getLoader(Config.getGUIResPath("/gui/waitDialogPanel.wxs"));
		GUIController controller = controllerWeakPtr;
		GUIImageManagerHash imageManager = controller.getGUIImageManagerHash();
		GUIWidget rootWidget = parser.parse(rootWidgetIDs, controller.getGUIFontHash(), imageManager);
		// Later lookups use the loader's ID table, not the local one passed to parse.
		this.rootWidgetIDs = parser.getWidgetIDs();
		return rootWidget;
	}


	public void setupRootWidgetBounds() {

		//Find optimal width and height (golden ratio)
		int size = Math.min (GUIEngine.getGUIEngine().getScreenWidth(), GUIEngine.getGUIEngine().getScreenHeight())/3;
		int width = size;
		// On a 480 by 800 screen: width 160, height 160 / 1.618 = 98.
		int height = (int)(width / 1.618f);

		getRootWidget().setMinSize(new GUISize(width, height));
	}

	/**
	 *	Refresh the caption text on the dialog.
	 */
	private void refreshText (){
		GUIWidget titleLabel = getWidget(getRootWidget(), rootWidgetIDs, "titleLabel");
		// A null Label clears the title text.
		titleLabel.setText (text==null ? null: text.text);
	}


	synchronized public void refresh() {
		refreshText();
		super.refresh();
	}

	public void processAction(GUIAction action){
	}

	public boolean isFullScreen(){
		return false;
	}

}
