/*
 * Implements the GUI contract on top of LCDUI. Message, select and input boxes are built as Forms
 * with Commands and are shown by a Window thread. That thread takes over the Display, waits until
 * it is closed, passes a result to the listener and puts the earlier screen back. Async images are
 * kept in a shared list that is drawn on each onDraw and hit-tested topmost first on pointer
 * events. onDraw also lays a translucent fog over the screen while the app is in the background,
 * and draws a spinning indicator while any wait screen is open. Static fields hold the current
 * window, the wait-screen count and the articles-button state, and RUN_SYNC serialises the
 * swapping of the current window.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class DefaultGUI implements GUI {

/**
 * Window whose Form is on screen; each running Window saves the value it found and restores it on
 * close, so nested dialogs form a stack; static, so shared by all DefaultGUI instances.
 */
private static Window currentWindow = null;
/**
 * Wait screens created and not yet closed; the Window constructor increments it, close decrements
 * it, and drawWaitScreen runs while it is above zero.
 */
private static int iWaitScreens = 0;
/**
 * Built on first use by drawAppOnBackground and then reused for every frame.
 */
private static Image imgFog = null;

private static final Object RUN_SYNC = new Object(); // позволяет синхронизировать очередь запуска Window

/**
 * Articles button hit box as {left, right, top, bottom}, bounds inclusive.
 */
private static final int[] articlesButtonDim = { 0, 0, 0, 0 };
/**
 * While this is zero or more, onPointerEvent only tests the articles button box and ignores
 * everything else.
 */
private static int articlesButtonQty = -1; // button is hidden

private static OnResultListener articlesButtonOnPressListener = null;
private static OnResultListener articlesButtonListener = null;

// ---

private MIDlet midlet = null;

/**
 * Windows drawn each frame in insertion order; adding, removing and iterating all synchronize on
 * this Vector.
 */
private final Vector DRAWABLES = new Vector();

private int iScreenWidth = 0;
private int iScreenHeight = 0;

private boolean bAppOnBackground = false;

private int waitScreenAngle = 0;

// ---

public DefaultGUI (MIDlet midlet) {
	this.midlet = midlet;
}

// ---

public boolean isActive () {
	// Active while a dialog holds the display, the articles button is visible, the app is in the
	// background or any drawable exists.
	return currentWindow != null || articlesButtonQty > -1 || bAppOnBackground || DRAWABLES.size() > 0;
}

public void setAppOnBackground (boolean background) {
	bAppOnBackground = background;
}

public boolean isAppOnBackground () {
	return bAppOnBackground;
}

public boolean isFullScreen () {
	return false;
}

public boolean isUseGraphics () {
	return true;
}

// ---

public WindowController showAnimation (AsyncImage img, int x, int y, int anchor, boolean clickable, OnResultListener onClickListener, OnResultListener onResultListener) {
	Window w = new Window(Window.TYPE_ASYNC_IMAGE, null, null, img, onResultListener, onClickListener);
	w.setPosition(x, y, anchor);
	w.refresh();
	addDrawable(w);
	return w;
}

// ---

public WindowController showArticlesButton (int newsChannel, int x, int y, int anchor, int qty, OnResultListener onPressListener, OnResultListener onResultListener) {
	return null;
}

public WindowController showArticles (int newsChannel, Article[] items, OnResultListener onResultListener) {
	return null;
}

// ---

public WindowController showMessageBox (Label title, Label text, Button[] buttons, OnResultListener onResultListener) {
	// With exactly one button, that button also answers the back key (index 0); otherwise -1, so
	// no command gets the CANCEL type.
	return showMessageBox(title, text, buttons, (buttons != null && buttons.length == 1) ? 0 : -1, onResultListener);
}

public WindowController showMessageBox (Label title, Label text, Button[] buttons, int onBackButtonIndex, OnResultListener onResultListener) {
	String titleStr = title == null ? null : title.text;
	String textStr = text == null ? null : text.text;

	Form form = new Form(titleStr);
	if (textStr != null) {
		StringItem item = new StringItem(null, textStr);
		form.append(item);
	}

	Command[] commands = null;
	if (buttons != null && buttons.length > 0) {
		commands = new Command[buttons.length];
		for (int i = 0; i < buttons.length; ++i) {
			// Priority i + 1 carries the button index, which commandAction turns back into i; the
			// back-button command gets CANCEL so processBackKey can find it, e.g. buttons {Yes,
			// No} with back index 1 give No as CANCEL with priority 2 and result 1.
			commands[i] = new Command(buttons[i].text, i == onBackButtonIndex ? Command.CANCEL : Command.OK, i + 1);
			form.addCommand(commands[i]);
		}
	}

	// Returns only after the Window thread has put the form on the display.
	Window w = new Window(Window.TYPE_MESSAGE_BOX, form, commands, null, onResultListener);
	w.show();

	return w;
}

public WindowController showSelectBox (Label title, Label text, Button[] items, boolean itemSensitive, Button acceptButton, Button cancelButton, OnResultListener onResultListener) {
	String titleStr = title == null ? null : title.text;
	String textStr = text == null ? null : text.text;

	Form form = new Form(titleStr);
	if (textStr != null) {
		StringItem stringItem = new StringItem(null, textStr);
		form.append(stringItem);
	}

	ChoiceGroup choice = null;
	if (items != null && items.length > 0) {
		// EXCLUSIVE with index 0 preselected, so getSelectedIndex yields an index; MULTIPLE makes
		// getSelectedIndex return -1, so commandAction reports boolean[] flags instead.
		choice = new ChoiceGroup(null, itemSensitive ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.MULTIPLE);
		form.append(choice);
		for (int j = 0; j < items.length; ++j) {
			choice.append(items[j].text, null);
		}
		if (itemSensitive) {
			choice.setSelectedIndex(0, true);
		}
	}

	int size = 0;
	if (acceptButton != null) {
		++size;
	}
	if (cancelButton != null) {
		++size;
	}

	Command[] commands = null;
	if (size > 0) {
		commands = new Command[size];
	}

	// Accept takes slot 0 and cancel the last slot; with only one of them the array has one slot
	// and it holds that button.
	if (commands != null) {
		if (acceptButton != null) {
			commands[0] = new Command(acceptButton.text, Command.OK, 1);
		}
		if (cancelButton != null) {
			commands[commands.length - 1] = new Command(cancelButton.text, Command.CANCEL, 2);
		}
		for (int i = 0; i < commands.length; ++i) {
			form.addCommand(commands[i]);
		}
	}

	Window w = new Window(Window.TYPE_SELECT_BOX, form, commands, choice, onResultListener);
	w.show();

	return w;
}

public WindowController showInputBox (Label title, Label text, TextInput[] inputFields, Button acceptButton, Button cancelButton, OnResultListener onResultListener) {
	String titleStr = title == null ? null : title.text;
	String textStr = text == null ? null : text.text;

	Form form = new Form(titleStr);
	if (textStr != null) {
		StringItem stringItem = new StringItem(null, textStr);
		form.append(stringItem);
	}

	if (inputFields != null && inputFields.length > 0) {
		for (int j = 0; j < inputFields.length; ++j) {
			// Non-editable fields get UNEDITABLE and hidden ones PASSWORD; commandAction later
			// pairs the n-th TextField of the form with inputFields[n].
			int inputType = TextField.SENSITIVE | TextField.NON_PREDICTIVE | (inputFields[j].editable ? 0 : TextField.UNEDITABLE) | (inputFields[j].hidden ? TextField.PASSWORD : 0);
			TextField textField = new TextField(inputFields[j].label, inputFields[j].text, inputFields[j].maxSize, inputType);
			textField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
			form.append(textField);
		}
	}

	int size = 0;
	if (acceptButton != null) {
		++size;
	}
	if (cancelButton != null) {
		++size;
	}

	Command[] commands = null;
	if (size > 0) {
		commands = new Command[size];
	}

	if (commands != null) {
		if (acceptButton != null) {
			commands[0] = new Command(acceptButton.text, Command.OK, 1);
		}
		if (cancelButton != null) {
			commands[commands.length - 1] = new Command(cancelButton.text, Command.CANCEL, 2);
		}
		for (int i = 0; i < commands.length; ++i) {
			form.addCommand(commands[i]);
		}
	}

	// inputFields is passed as data so commandAction can validate it and write the typed text back
	// into it.
	Window w = new Window(Window.TYPE_INPUT_BOX, form, commands, inputFields, onResultListener);
	w.show();

	return w;
}

public WindowController showPromocodeDialog (
	Label title,
	Label text,
	Label promocode,
	Button buttonCopy,
	Button buttonEnterCode,
	Button buttonCancel,
	Button buttonMail,
	Button[] buttonsExtNetwork,
	OnResultListener onResultListener
) {
	return null;
}

public WindowController showWaitScreen (Label text, OnResultListener onResultListener) {
	// No Displayable, so the window is never shown; the constructor increments the wait-screen
	// count, and onDraw draws the indicator until close.
	Window w = new Window(Window.TYPE_WAIT_SCREEN, null, null, null, onResultListener);
	return w;
}

public WindowController showProfileManager (OnResultListener onResultListener) {
	return null;
}

public void onDisplayResize (int width, int height) {
	iScreenWidth = width;
	iScreenHeight = height;
}

public void onUpdate () {
}

/**
 * Drawables come first, then the fog, then the wait indicator, so the indicator stays on top.
 */
public void onDraw (RenderContext rc) {
	if (rc == null) {
		return;
	}

	// отрисовка всех добавленных Window
	if (DRAWABLES.size() > 0) {
		synchronized (DRAWABLES) {
			for (int i = 0; i < DRAWABLES.size(); ++i) {
				Window w = (Window)DRAWABLES.elementAt(i);
				w.draw(rc.graphics);
			}
		}
	}

	if (bAppOnBackground) {
		drawAppOnBackground(rc.graphics);
	}

	if (iWaitScreens > 0) {
		drawWaitScreen(rc.graphics);
	}
}

public boolean onPointerEvent (int type, int x, int y) {
	try {
		// While the button is shown, a press inside its box calls the press listener, and any
		// other press returns false without reaching the drawables.
		if (articlesButtonQty > -1) {
			if (x >= articlesButtonDim[0] && x <= articlesButtonDim[1] && y >= articlesButtonDim[2] && y <= articlesButtonDim[3]) {
				OnResultListener l = articlesButtonOnPressListener;
				if (l != null) {
					l.onResult(null);
				}
				return true;
			}
			return false;
		}

		// обработка всех добавленных Window, в обратном порядке отрисовки
		if (DRAWABLES.size() > 0) {
			synchronized (DRAWABLES) {
				// The last drawn window is on top, so it gets the event first.
				for (int i = DRAWABLES.size() - 1; i >= 0; --i) {
					Window w = (Window)DRAWABLES.elementAt(i);
					if (w.onPointerEvent(type, x, y)) {
						return true;
					}
				}
			}
		}

		// при активном окне события перехватываются, кроме кнопки новостей
		if (true == isActive() && (currentWindow == null || currentWindow.type != Window.TYPE_ARTICLES_BUTTON)) {
			return true;
		}
	}
	catch (Exception e) {
	}
	return false;
}

public boolean onKeyEvent (int key, int type) {
	// Key 1 with type 7 only flags a back request; the window's run loop picks it up within about
	// 20 ms and calls processBackKey.
	if (currentWindow != null && key == 1 && type == 7) {
		try {
			currentWindow.bBack = true;
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	// обработка всех добавленных Window
	if (DRAWABLES.size() > 0) {
		synchronized (DRAWABLES) {
			// соблюдаем порядок отрисовки
			for (int i = DRAWABLES.size() - 1; i >= 0; --i) {
				Window w = (Window)DRAWABLES.elementAt(i);
				if (w.onKeyEvent(key, type)) {
					return true;
				}
			}
		}
	}
	return false;
}

//

private void drawAppOnBackground (Graphics g) {
	try {
		if (imgFog == null) {
			// Alpha byte 0x70 over black; createRGBImage is called with processAlpha true so the
			// tile blends.
			int opacity = 0x70000000; // ARGB
			int[] pixels = new int[10 * 10];
			for (int i = 0, s = pixels.length; i < s; ++i) {
				pixels[i] = opacity;
			}
			imgFog = Image.createRGBImage(pixels, 10, 10, true);
		}

		// Steps of the tile size up to one pixel past each edge, e.g. width 240 gives x = 0, 10 …
		// 240, so the edges are fully covered.
		for (int y = 0; y <= iScreenHeight + 1; y += imgFog.getHeight()) {
			for (int x = 0; x <= iScreenWidth + 1; x += imgFog.getWidth()) {
				g.drawImage(imgFog, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

private void drawWaitScreen (Graphics g) {
	try {
		// unit is a twentieth of the shorter side, e.g. 240x320 gives 12, so two 42-degree sectors
		// 180 degrees apart are drawn in a 24x24 box whose top-left corner is the screen centre.
		final int unit = Math.min(iScreenWidth, iScreenHeight) / 20;
		final int x = iScreenWidth / 2;
		final int y = iScreenHeight / 2;

		g.setColor(0xFFFFFF);
		g.setClip(0, 0, iScreenWidth, iScreenHeight);
		g.fillArc(x, y, unit * 2, unit * 2, -waitScreenAngle, 42);
		g.fillArc(x, y, unit * 2, unit * 2, -waitScreenAngle + 180, 42);

		// rotation
		waitScreenAngle += 18;
		if (waitScreenAngle >= 360) {
			waitScreenAngle %= 360;
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

private void addDrawable (Window w) {
	synchronized (DRAWABLES) {
		DRAWABLES.addElement(w);
	}
}

private void removeDrawable (Window w) {
	synchronized (DRAWABLES) {
		DRAWABLES.removeElement(w);
	}
}

// ---

private final class Window extends Thread implements WindowController, CommandListener {

public static final int TYPE_MESSAGE_BOX = 1;
public static final int TYPE_SELECT_BOX = 2;
public static final int TYPE_INPUT_BOX = 3;

public static final int TYPE_STUB = 4;

public static final int TYPE_ARTICLES_BUTTON = 5;
public static final int TYPE_ARTICLES_WINDOW = 6;

public static final int TYPE_ASYNC_IMAGE = 8;

public static final int TYPE_WAIT_SCREEN = 7;

private static final int POS_IND_X = 0;
private static final int POS_IND_Y = 1;
private static final int POS_IND_A = 2; // anchor

/**
 * bRun is set by run once the form is on the display and show spins on it; bClose ends the run
 * loop; bBack is a back request that loop consumes; volatile because other threads set them.
 */
private volatile boolean bRun = false;
private volatile boolean bClose = false;
private volatile boolean bBack = false;
/**
 * Passed to onResultListener when the run loop ends; commandAction or processBackKey sets it
 * before calling close, and it stays null for cancel.
 */
private Object oCloseResult = null;

private int type = 0;

private Displayable displayable = null;
private Command[] commands = null;
private Object data = null;
private OnResultListener onResultListener = null;
private OnResultListener onClickListener = null;

private final int[] pos = new int[3]; // x,y,anchor
/**
 * setPosition writes pos_new and refresh copies it into pos, which draw and the hit test read, so
 * a move shows only after refresh.
 */
private final int[] pos_new = new int[3]; // x,y,anchor - положение, задаваемое извне

public Window (int type, Displayable d, Command[] commands, Object data, OnResultListener onResultListener) {
	this(type, d, commands, data, onResultListener, null);
}

public Window (int type, Displayable d, Command[] commands, Object data, OnResultListener onResultListener, OnResultListener onClickListener) {
	// Fields are set only with a midlet and a type that draws itself or comes with a Displayable;
	// otherwise type stays 0 and the window neither shows nor draws, though a wait screen is still
	// counted.
	if (midlet != null && (type == TYPE_ARTICLES_BUTTON || type == TYPE_WAIT_SCREEN || type == TYPE_ASYNC_IMAGE || d != null)) {
		this.type = type;
		this.displayable = d;

		if (d != null) {
			// Commands added to the form reach commandAction on this window.
			d.setCommandListener(this);
		}

		this.commands = commands;
		this.data = data;

		this.onResultListener = onResultListener;
		this.onClickListener = onClickListener;
	}

	if (type == TYPE_WAIT_SCREEN) {
		++iWaitScreens;
	}
}

public boolean onPointerEvent (int type, int x, int y) {
	if (this.type == TYPE_ASYNC_IMAGE) {
		AsyncImage img = (AsyncImage)data;
		// Returns false even on a hit, so lower drawables still get the event. For example, anchor
		// HCENTER|VCENTER at (120,160) with a 40x20 image gives left 100 and top 150, and a click
		// at (110,155) passes {10,5}.
		if (onClickListener != null && img != null && img.isReady() && img.getImage() != null) {
			synchronized (pos) {
				// The hit test derives the top left corner from pos and the anchor. The listener
				// gets the click relative to that corner.
				int left = pos[POS_IND_X];
				int top = pos[POS_IND_Y];
				int a = pos[POS_IND_A];
				if ((a & Graphics.HCENTER) != 0) {
					left -= img.getWidth() / 2;
				}
				else if ((a & Graphics.RIGHT) != 0) {
					left -= img.getWidth();
				}
				if ((a & Graphics.VCENTER) != 0) {
					top -= img.getHeight() / 2;
				}
				else if ((a & Graphics.BOTTOM) != 0) {
					top -= img.getHeight();
				}
				if (x >= left && y >= top && x <= left + img.getWidth() && y <= top + img.getHeight()) {
					onClickListener.onResult(new int[] { x - left, y - top });
				}
			}
		}
	}
	return false;
}

public boolean onKeyEvent (int key, int type) {
	return false;
}

public void draw (Graphics g) {
	if (type == TYPE_ASYNC_IMAGE) {
		try {
			AsyncImage img = (AsyncImage)data;
			if (img != null && img.isReady() && img.getImage() != null) {
				synchronized (pos) {
					g.drawImage(img.getImage(), pos[POS_IND_X], pos[POS_IND_Y], pos[POS_IND_A]);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * start runs run on a new thread; the loop waits until run has set bRun, so the form is current
 * before show returns.
 */
private void show () {
	start();

	Thread.yield();
	while (!bRun) {
		Utils.sleep(5L);
	}
}

/**
 * Under RUN_SYNC, saves the current screen and window and installs this one, then polls bClose
 * every 20 ms and handles back requests. Afterwards it waits until it is current again, so windows
 * opened later unwind first, then restores the saved screen.
 */
@Override public synchronized void run () {
	if (!bRun && displayable != null) {
		bRun = true;

		Display display = Display.getDisplay(midlet);
		Displayable currentDisplayable;
		Window currentWindow2;

		synchronized (RUN_SYNC) {
			currentDisplayable = display.getCurrent();
			currentWindow2 = currentWindow;
			display.setCurrent(displayable);
			currentWindow = this;
			Thread.yield();
		}

		while (!bClose) {
			if (bBack) {
				processBackKey();
				bBack = false;
			}
			Utils.sleep(20L);
		}

		// The listener runs on this window thread before the earlier screen is restored.
		if (onResultListener != null) {
			onResultListener.onResult(oCloseResult);
		}

		boolean restored = false;
		while (!restored) {
			synchronized (RUN_SYNC) {
				if (currentWindow == this) {
					display.setCurrent(currentDisplayable);
					currentWindow = currentWindow2;
					restored = true;
				}
			}
			if (!restored) {
				Utils.sleep(15L);
			}
		}
	}
}

/**
 * For dialog types only bClose is set and the run thread does the rest; the other types notify
 * their listener directly from here.
 */
public void close () {
	bClose = true;

	if (type == TYPE_ARTICLES_BUTTON) {
		articlesButtonQty = -1; // button is hidden

		if (articlesButtonListener != null) {
			articlesButtonListener.onResult(null);
		}

		articlesButtonListener = null;
		articlesButtonOnPressListener = null;
	}
	else if (type == TYPE_WAIT_SCREEN) {
		--iWaitScreens;
		if (onResultListener != null) {
			onResultListener.onResult(null);
		}
	}
	else if (type == TYPE_ASYNC_IMAGE) {
		removeDrawable(this);
		if (onResultListener != null) {
			onResultListener.onResult(null);
		}
	}
}

public void refresh () {
	synchronized (pos) {
		for (int i = 0; i < pos.length; ++i) {
			pos[i] = pos_new[i];
		}
	}
}

public void setPosition (int x, int y, int anchor) {
	synchronized (pos) {
		pos_new[POS_IND_X] = x;
		pos_new[POS_IND_Y] = y;
		pos_new[POS_IND_A] = anchor;
	}
}

public int getAnchor () {
	// The getters report the position last set, not the one last drawn.
	return pos_new[POS_IND_A];
}

public int getX () {
	return pos_new[POS_IND_X];
}

public int getY () {
	return pos_new[POS_IND_Y];
}

public int getWidth () {
	return type == TYPE_ASYNC_IMAGE && data != null ? ((AsyncImage)data).getWidth() : 0;
}

public int getHeight () {
	return type == TYPE_ASYNC_IMAGE && data != null ? ((AsyncImage)data).getHeight() : 0;
}

private void processBackKey () {
	// Back closes only when a CANCEL command exists; a message box reports that command's index,
	// the other types report null.
	if (type == TYPE_MESSAGE_BOX || type == TYPE_SELECT_BOX || type == TYPE_INPUT_BOX || type == TYPE_ARTICLES_WINDOW) {
		if (commands != null) {
			for (int i = 0; i < commands.length; ++i) {
				if (commands[i] != null && commands[i].getCommandType() == Command.CANCEL) {
					if (type == TYPE_MESSAGE_BOX) {
						oCloseResult = new Integer(i);
					}
					else {
						oCloseResult = null;
					}
					close();
				}
			}
		}
	}
}

// CommandListener
public void commandAction (Command command, Displayable displayable) {
	try {
		if (type == TYPE_MESSAGE_BOX) {
			// Priority minus one gives the button index assigned in showMessageBox.
			oCloseResult = new Integer(command.getPriority() - 1);
			close();
		}
		else if (type == TYPE_SELECT_BOX) {
			// Cancel closes with no result.
			if (command.getCommandType() != Command.CANCEL) {
				ChoiceGroup ch = (ChoiceGroup)data;
				if (ch != null) {
					int selected = ch.getSelectedIndex();
					if (selected > -1) {
						oCloseResult = new Integer(selected);
					}
					else {
						boolean[] selectedFlags = new boolean[ch.size()];
						ch.getSelectedFlags(selectedFlags);
						oCloseResult = selectedFlags;
					}
				}
			}
			close();
		}
		else if (type == TYPE_INPUT_BOX) {
			// The first pass validates every field; on a failure it shows an error box and returns
			// without closing, so the user can correct the input. Only when all fields pass does
			// the second pass copy the texts into inputFields and return them.
			if (command.getCommandType() != Command.CANCEL) {
				TextInput[] inputFields = (TextInput[])data;
				Form form = (Form)this.displayable;

				if (inputFields != null && inputFields.length > 0 && form != null) {
					int size = form.size();
					int formIndex = 0;
					int fieldsIndex = 0;
					int fieldsLength = inputFields.length;
					while (formIndex < size && fieldsIndex < fieldsLength) {
						Item item = form.get(formIndex);
						if (item instanceof TextField) {
							TextField textField = (TextField)item;
							String text = textField.getString();
							TextInput inputField = inputFields[fieldsIndex++];
							// restrictions lists the allowed characters; any character outside it
							// rejects the field, and empty text always passes.
							if (inputField.restrictions != null) {
								boolean forbiddenChar = false;
								for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
									if (inputField.restrictions.indexOf("" + text.charAt(charIndex)) < 0) {
										forbiddenChar = true;
										break;
									}
								}
								if (forbiddenChar) {
									String msg = Strings.getProperty(Strings.TXT_ERROR) + ": " + (inputField.label != null ? inputField.label : "");
									showMessageBox(new Label(Strings.getProperty(Strings.TXT_ERROR)), new Label(msg), new Button[] { new Button(Strings.getProperty(Strings.TXT_OK), null, null, null) }, null);
									return;
								}
							}
							if (inputField.validator != null) {
								String test = inputField.validator.validate(text);
								// null means valid; a non-empty string is shown in the error
								// message; an empty string rejects the input without a message.
								if (test != null) {
									if (test.length() > 0) {
										String msg = Strings.getProperty(Strings.TXT_ERROR) + ": " + (inputField.label != null ? inputField.label : "") + " (" + test + ")";
										showMessageBox(new Label(Strings.getProperty(Strings.TXT_ERROR)), new Label(msg), new Button[] { new Button(Strings.getProperty(Strings.TXT_OK), null, null, null) }, null);
									}
									return;
								}
							}
						}
						++formIndex;
					}

					formIndex = 0;
					fieldsIndex = 0;
					while (formIndex < size && fieldsIndex < fieldsLength) {
						Item item = form.get(formIndex);
						if (item instanceof TextField) {
							TextField textField = (TextField)item;
							inputFields[fieldsIndex++].text = textField.getString();
						}
						++formIndex;
					}

					oCloseResult = inputFields;
				}
			}
			close();
		}
		else if (type == TYPE_ARTICLES_WINDOW) {
		    // The window's data is returned unchanged as the result.
		    oCloseResult = data;
		    close();
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

}

}
