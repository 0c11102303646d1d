/*
 * Implements the GUI interface by keeping a stack of WidgetController windows in a Vector, where
 * the last element is the top widget and the first to see keys and pointer hits. Host callbacks
 * onKeyEvent and onPointerEvent stamp events with the current time and queue them. onUpdate then
 * drains the queues into the GUIEngine, runs the engine and updates the widgets from the top down
 * with a clamped frame delta. Each show* method builds a widget controller and passes it to
 * addWidget, which opens it, places it by modality and clears both event queues. Fonts, image
 * managers and layout files are loaded in init, which is reached only through onDisplayResize.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.WindowController;

import java.util.Vector;

public class GUIController implements GUI {

	/**
	 * The timing fields are static, so every instance shares one clock; onUpdate is the only
	 * writer.
	 */
	private static long dt;
	private static long now;
	private static long lastTime;

	/**
	 * Holds WidgetController objects: index 0 is the bottom of the stack and the last element is
	 * the top.
	 */
	private final Vector widgets = new Vector();

	/**
	 * Pre-incremented before each dialog is built, so the first dialog gets id 1.
	 */
	private int dialogId = 0;

	private final PointerEventQueue pointerEventQueue;
	private final KeyEventQueue keyEventQueue;

	private final GUIEngine engine;

	private final GUIFontHash guiFontHash = new GUIFontHash();

	private final GUIImageManagerHash guiImageManagerHash = new GUIImageManagerHash();

	GUIFontHash getGUIFontHash() {
		return guiFontHash;
	}

	GUIImageManagerHash getGUIImageManagerHash() {
		return guiImageManagerHash;
	}

	ImageManager getGUIImageManager() {
		// Looks the manager up by the same path that initImageManagerHash registers.
		return (ImageManager) getGUIImageManagerHash().getBy(Config.getGraphicResPath("/img/guiAnims"));
	}

	PointerEventQueue getTouchEventQueue() {
		return pointerEventQueue;
	}

	final Vector getWidgets() {
		return widgets;
	}

	/**
	 * Modal widgets are appended on top, and non-modal ones are inserted at index 0 so they stay
	 * beneath every dialog. The queues are cleared so input aimed at the previous screen is not
	 * replayed into the new widget.
	 */
	private synchronized void addWidget(WidgetController wc, boolean modal) {
		wc.open(modal);

		if (modal) {
			widgets.addElement(wc);
		}
		else {
			widgets.insertElementAt(wc, 0);
		}

		pointerEventQueue.clearQueue();
		keyEventQueue.clearQueue();

		GUIEngine.getGUIEngine().process();
	}

	/**
	 * Returns null when the stack is empty, which onKeyEvent checks before asking the widget.
	 */
	private synchronized WidgetController getTopWidgetController() {
		synchronized (widgets) {
			if (widgets.size() > 0) {
				return (WidgetController) widgets.lastElement();
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Clears the queues for the same reason as addWidget: pending input belonged to the widget
	 * being removed.
	 */
	synchronized void removeWidget(WidgetController wc) {
		widgets.removeElement(wc);

		pointerEventQueue.clearQueue();
		keyEventQueue.clearQueue();
	}

	public boolean isUseGraphics() {
		return true;
	}

	public boolean isActive() {
		// Reports active while any widget is shown or while the app is in the background.
		return widgets.size() > 0 || isAppOnBackground();
	}

	public boolean isAppOnBackground() {
		return engine.isAppOnBackground();
	}

	public synchronized boolean isFullScreen() {
		for (int i=0, size=widgets.size(); i<size; i++) {
			if (((WidgetController) widgets.elementAt(i)).isFullScreen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Re-runs the full init, reloading fonts, images and layouts, and drops pending pointer
	 * events, since their coordinates refer to the old size; queued key events are kept.
	 */
	public void onDisplayResize(int w, int h) {
		this.init(w, h);

		pointerEventQueue.clearQueue();
	}

	public void onDraw(RenderContext rc) {
		engine.draw(rc);
	}

	/**
	 * The top widget gets a synchronous chance to consume the key. Otherwise the key is queued and
	 * reported as consumed only when modal widgets exist or the app is in the background; false
	 * leaves it to the host.
	 */
	public boolean onKeyEvent(int key, int keyCode) {
		WidgetController widgetController = getTopWidgetController();
		if (widgetController != null) {
			if (widgetController.isProcessKeyEvent(key, keyCode)) {
				return true;
			}
		}
		if (engine.getModalWidgetsCount() > 0 || engine.isAppOnBackground()) {
			keyEventQueue.addEvent(key, keyCode, System.currentTimeMillis());
			return true;
		}
		return false;
	}

	/**
	 * Remembers whether the last press landed on the GUI, so later events of the same gesture
	 * report the same answer.
	 */
	private boolean hostPointer = false;

	public boolean onPointerEvent(int event, int x, int y) {
		// Example: a press on a widget sets hostPointer and returns true. The following drags
		// return true, and the release returns true before hostPointer is reset. Every event is
		// queued whatever the result.
		boolean result = hostPointer;
		// 0 = pressed, 1 = released
		if (event == 0) {
			if (isPointOnWidget(x, y)) {
				hostPointer = true;
				result = true;
			}
			else {
				hostPointer = false;
				result = false;
			}
		}
		else {
			if (event == 1) {
				hostPointer = false;
			}
		}

		pointerEventQueue.addEvent(event, x, y, System.currentTimeMillis());

		return result;
	}

	/**
	 * In background state every point counts as captured. The scan runs from the top, and a
	 * full-screen or modal widget captures any point, even outside its bounds.
	 */
	private synchronized boolean isPointOnWidget(int x, int y) {
		if (engine.isAppOnBackground()) {
			return true;
		}
		for (int i=widgets.size()-1; i>=0; i--) {
			WidgetController widget = (WidgetController) widgets.elementAt(i);
			if (widget.isFullScreen() || widget.isModal() || widget.isPointOnWidget(x, y)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void onUpdate() {
		now = System.currentTimeMillis();
		// abs covers a clock that steps backwards, and the cap limits large jumps. On the first
		// call lastTime is 0, so dt is clamped to 100. A 250 ms pause also yields 100.
		dt = Math.abs(now - lastTime);
		if (dt > 100) {
			dt = 100;
		}

		lastTime = now;

		// Input is fed to the engine before engine.process and the widget updates, so a frame's
		// updates already see that frame's events.
		processTouch();
		processKeys();

		engine.process();

		// Updates run from the top down and stop after the first full-screen widget, so widgets
		// hidden beneath it are not advanced.
		for (int i=widgets.size()-1; i>=0; i--) {
			WidgetController wc = (WidgetController) widgets.elementAt(i);
			wc.update(dt);
			if (wc.isFullScreen()) {
				break;
			}
		}
	}

	public void setAppOnBackground(boolean onBackground) {
		engine.setAppOnBackground(onBackground);
	}

	/**
	 * A null or empty array shows nothing and returns null.
	 */
	public WindowController showArticles(int maxCount, Article[] articles, OnResultListener onResultListener) {
		if (articles != null) {
			if (articles.length != 0) {
				WindowController articlesWidgetController = new ArticlesWidgetController(this, articles, onResultListener);
				addWidget((WidgetController) articlesWidgetController, true);
				return articlesWidgetController;
			}
		}
		return null;
	}

	public WindowController showArticlesButton(int animationId, int x, int y, int anchor, int height, OnResultListener onClickCallback, OnResultListener onDismissCallback) {
		ArticlesButtonWidgetController articlesButton = new ArticlesButtonWidgetController(this, animationId, x, y, anchor, height, onClickCallback, onDismissCallback);
		// Always non-modal, so the button goes to the bottom of the stack.
		addWidget(articlesButton, false);
		return articlesButton;
	}

	public WindowController showAnimation(AsyncImage animation, int x, int y, int anchor, boolean isModal, OnResultListener onClickCallback, OnResultListener onDismissCallback) {
		AsyncImageWidgetController animationWidget = new AsyncImageWidgetController(this, animation, x, y, anchor, onClickCallback, onDismissCallback);
		addWidget(animationWidget, isModal);
		return animationWidget;
	}

	public WindowController showPromocodeDialog(Label title, Label text, Label code,
												Button copyButton, Button enterButton, Button closeButton, 
												Button mailButton, Button[] socButtons, 
												OnResultListener callback) {
		WidgetController promocodeDialogController = new PromocodeDialogWidgetController(this, ++dialogId,
				title, text, code, copyButton,
				enterButton, closeButton, mailButton, socButtons, callback);
		addWidget(promocodeDialogController, true);
		return (WindowController) promocodeDialogController;
	}

	public WindowController showInputBox(Label title, Label description, TextInput[] fields, Button buttonOk, Button buttonCancel, OnResultListener onDismissCallback) {
		WidgetController inputBoxController = new InputBoxWidgetController(this, ++dialogId,
				title, description, fields, buttonOk == null ? null : buttonOk.text, buttonCancel == null ? null : buttonCancel.text,
				onDismissCallback, null);
		addWidget(inputBoxController, true);
		return (WindowController) inputBoxController;
	}

	public WindowController showMessageBox(Label title, Label description, Button[] buttons, OnResultListener onDismissCallback) {
		return showMessageBox(title, description, buttons, -1, onDismissCallback);
	}

	public WindowController showMessageBox(Label title, Label description, Button[] buttons, int backButtonIndex, OnResultListener onDismissCallback) {
		DialogWidgetController messageBoxController = null;
		// The button count chooses the widget. Three or more buttons build a select box with every
		// button, and otherwise a message box takes buttons[0] as OK and buttons[1] as cancel.
		// Example: one button gives OK text and a null cancel.
		String ok = buttons != null && buttons.length >= 1 && buttons[0] != null ? buttons[0].text : null;
		String cancel = buttons != null && buttons.length >= 2 && buttons[1] != null ? buttons[1].text : null;

		if (buttons != null && buttons.length > 2) {
			messageBoxController = new SelectBoxWidgetController(this, ++dialogId,
					title, description, buttons, true, null, null, onDismissCallback, null, backButtonIndex);
			addWidget((SelectBoxWidgetController) messageBoxController, true);
		}
		else {
			messageBoxController = new MessageBoxWidgetController(this, ++dialogId,
					title, description, ok, cancel, null, onDismissCallback, null, backButtonIndex);
			addWidget(messageBoxController, true);
		}

		return (WindowController) messageBoxController;
	}

	public WindowController showProfileManager(OnResultListener onDismiss) {
		return null;
	}

	public WindowController showSelectBox(Label title, Label description, Button[] items, boolean withCheckbox, Button buttonOk, Button buttonCancel, OnResultListener onDismissCallback) {
		WidgetController selectBoxController = new SelectBoxWidgetController(this, ++dialogId,
				title, description, items, withCheckbox, buttonOk == null ? null : buttonOk.text, buttonCancel == null ? null : buttonCancel.text,
				onDismissCallback, null, -1);
		addWidget(selectBoxController, true);
		return (WindowController) selectBoxController;
	}

	public WindowController showWaitScreen(Label message, OnResultListener onCloseCallback) {
		// Closes the first WaitDialogController found, while holding the widgets lock, before
		// pushing the new one.
		synchronized (widgets) {
			for (int i=0; i<widgets.size(); i++) {
				WidgetController w = (WidgetController) widgets.elementAt(i);
				if (w instanceof WaitDialogController) {
					w.close();
					break;
				}
			}
		}
		WaitDialogController waitDialogController = new WaitDialogController(this, message, null);
		addWidget(waitDialogController, true);
		return (WindowController) waitDialogController;
	}

	/**
	 * The returned loaders are not kept; each call is made for its effect inside GUILoader.
	 */
	private void loadGuiXmls() {
		GUILoader.getLoader(Config.getGUIResPath("/gui/articlesButtonPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/dialogPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/inputBoxItem.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/listElement.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/listWidget.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/loginPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/logoutPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/passwordRecoveryPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/selectBoxItem.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/waitPanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/asyncImagePanel.wxs"));
		GUILoader.getLoader(Config.getGUIResPath("/gui/promocodePanel.wxs"));
	}

	/**
	 * Each font is registered under its file name. Any failure is rethrown as a RuntimeException,
	 * which aborts init.
	 */
	private void initFontHash() {
		try {
			Vector fonts = new Vector();
			fonts.addElement(new String(Config.getGraphicResPath("/img/DroidSans")));
			fonts.addElement(new String(Config.getGraphicResPath("/img/YCMain")));
			fonts.addElement(new String(Config.getGraphicResPath("/img/YCHeadlineRed")));
			fonts.addElement(new String(Config.getGraphicResPath("/img/YCHeadlineRed_Bold")));
			fonts.addElement(new String(Config.getGraphicResPath("/img/YCLogoCounter")));
			for (int i=0; i<fonts.size(); i++) {
				ImageFont font = new ImageFont();
				font.init((String) fonts.elementAt(i));
				guiFontHash.add(font);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("f err: " + e);
		}
	}

	/**
	 * Registers the guiAnims and newsBtn managers by file name; failures abort init like
	 * initFontHash.
	 */
	private void initImageManagerHash() {
		try {
			Vector images = new Vector();
			images.addElement(Config.getGraphicResPath("/img/guiAnims"));
			images.addElement(Config.getGraphicResPath("/img/newsBtn"));
			for (int i=0; i<images.size(); i++) {
				ImageManager wip = new ImageManager();
				wip.init((String) images.elementAt(i));
				guiImageManagerHash.add(wip);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("im err: " + e);
		}
	}

	/**
	 * Config is set from the new size before any resource path is built. GUILoader.init runs
	 * before the layouts are loaded, and the YCMain lookup must follow initFontHash, which fills
	 * the hash it reads.
	 */
	private final void init(int width, int height) {
		try {
			GUIController.screenWidth = width;
			GUIController.screenHeight = height;

			Config.setConfig(width, height);

			engine.init(width, height);

			GUILoader.init();

			this.initFontHash();
			this.initImageManagerHash();
			this.loadGuiXmls();

			ImageFont font = (ImageFont) this.getGUIFontHash().getBy(Config.getGraphicResPath("/img/YCMain"));
			engine.setFont(font);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("GUI init err: " + e);
		}
	}

	/**
	 * Loop variables kept as fields; only processTouch and processKeys write them.
	 */
	private PointerEventQueue.PointerEvent processTouch_tmp = null;
	private int processTouch_tmp_int = 0;

	private final void processTouch() {
		processTouch_tmp_int = 0;
		// The post-increment lets counts 0 to 19 pass, so at most 20 pointer events reach the
		// engine per update and the rest wait for the next frame. Key events, in contrast, are
		// drained fully.
		while (processTouch_tmp_int++ < 20 && (processTouch_tmp = pointerEventQueue.getEvent()) != null) {
			engine.onPointerEvent(processTouch_tmp);
		}
	}

	private KeyEventQueue.KeyEvent processKeys_tmp = null;

	private final void processKeys() {
		while ((processKeys_tmp = keyEventQueue.getEvent()) != null) {
			engine.onKeyEvent(processKeys_tmp);
		}
	}


	public GUIController() {
		pointerEventQueue = new PointerEventQueue();
		keyEventQueue = new KeyEventQueue();

		engine = GUIEngine.getGUIEngine();
	}

	/**
	 * Written by init with the current display size.
	 */
	static int screenWidth = 0;
	static int screenHeight = 0;
}
