import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrorel.sdk.HCExtAct;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;

import host.MidpRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * D1: the SDK's dialogs (DefaultGUI, the GUI the game runs with) opened by the SDK's own calls on
 * a thread of their own, answered by the player through the Form's views and command buttons, and
 * the host command API Application.act. O8: the game's events reach the analytics stand-in.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkJobsTest {

	@Test
	public void sdkDialogsAnswerTheirButtonsAndActRunsHostCommands() throws Exception {
		final ByteArrayOutputStream out = captureOut();
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		final Displayable game = AndroidUtils.currentDisplayable;

		// message box: its one button closes it, and the game's screen is back
		Object[] r = open(() -> sdk("showMessage", "Title", "Some news", "Fine"));
		Form f = (Form) AndroidUtils.currentDisplayable;
		assertEquals("Some news", ((TextView) find(views(f, "layoutScreen"), TextView.class, "Some news")).getText().toString());
		click(f, "Fine");
		answered(r, game);

		// select box: the second item picked and accepted gives 1; cancel gives -1
		final String[] items = {"Card", "Phone", "Web"};
		r = open(() -> sdk("getUserChoise", "Pay", "How?", items, "OK", "Cancel"));
		f = (Form) AndroidUtils.currentDisplayable;
		find(views(f, "layoutScreen"), RadioButton.class, "Phone").performClick();
		click(f, "OK");
		assertEquals(1, answered(r, game));
		r = open(() -> sdk("getUserChoise", "Pay", "How?", items, "OK", "Cancel"));
		click((Form) AndroidUtils.currentDisplayable, "Cancel");
		assertEquals(-1, answered(r, game));

		// input box: the typed text comes back on OK, null on cancel
		r = open(() -> sdk("getUserInput", "Code", "Enter the code", "Code", "", 8, "OK", "Cancel"));
		f = (Form) AndroidUtils.currentDisplayable;
		((EditText) find(views(f, "layoutScreen"), EditText.class, null)).setText("AB12");
		click(f, "OK");
		assertEquals("AB12", answered(r, game));
		r = open(() -> sdk("getUserInput", "Code", "Enter the code", "Code", "", 8, "OK", "Cancel"));
		click((Form) AndroidUtils.currentDisplayable, "Cancel");
		assertNull(answered(r, game));

		// a box whose answer opens a second box: both close and the game's screen is back
		final GUI gui = HCLib.getGUI();
		r = open(() -> gui.showMessageBox(new Label("First"), new Label("One"), new com.jalrorel.sdk.gui.Button[] {new com.jalrorel.sdk.gui.Button("Next", null, null, null)}, 0,
				a -> gui.showMessageBox(new Label("Second"), new Label("Two"), new com.jalrorel.sdk.gui.Button[] {new com.jalrorel.sdk.gui.Button("Done", null, null, null)}, 0, null)));
		final Form first = (Form) AndroidUtils.currentDisplayable;
		click(first, "Next");
		Start.until(() -> AndroidUtils.currentDisplayable instanceof Form && AndroidUtils.currentDisplayable != first, 10000, "the second box");
		f = (Form) AndroidUtils.currentDisplayable;
		find(views(f, "layoutScreen"), TextView.class, "Two");
		click(f, "Done");
		answered(r, game);
		Start.until(() -> search(Start.activity.getWindow().getDecorView(), TextView.class, "One") == null, 10000, "the boxes off the window");

		// Application.act: the wait screen spins over the game until its closer runs
		final int before = white(Start.shot());
		final Hashtable<String, Object> wait = new Hashtable<>();
		wait.put("text", "Wait");
		final Runnable closer = (Runnable) Start.activity.act(HCExtAct.SHOW_PROGRESS_DIALOG, wait);
		assertNotNull(closer);
		assertTrue("no spinner drawn", white(Start.shot()) > before);
		closer.run();
		assertEquals(before, white(Start.shot()));

		// Application.act: TRACK reaches the analytics stand-in
		final Hashtable<String, Object> track = new Hashtable<>();
		track.put("what", "/hostevent");
		track.put("params", "from host");
		Start.activity.act(HCExtAct.TRACK, track);
		assertTrue(out.toString(), out.toString().contains("analytics: /hostevent label=from host"));
		Start.stop();
	}

	@Test
	public void actMessageBoxShowsOnTheWindowAndItsSecondButtonAnswers() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		final Displayable game = AndroidUtils.currentDisplayable;
		final View window = Start.activity.getWindow().getDecorView();
		final boolean[] ran = new boolean[2];
		assertNotNull(Start.activity.act(HCExtAct.SHOW_MESSAGE_BOX, box("Go on?", new String[] {"Yes", "No"}, () -> ran[0] = true, () -> ran[1] = true)));
		Start.until(() -> search(window, Button.class, "No") != null, 10000, "the box's buttons on the window");
		find(window, TextView.class, "Go on?");
		find(window, Button.class, "No").performClick();
		Start.until(() -> AndroidUtils.currentDisplayable == game && search(window, TextView.class, "Go on?") == null, 10000, "game screen back");
		assertTrue("the No callback ran", ran[1] && !ran[0]);
		Start.stop();
	}

	@Test
	public void backAnswersAOneButtonMessageBoxAndTheAppStaysOpen() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		final Displayable game = AndroidUtils.currentDisplayable;
		final boolean[] ran = new boolean[1];
		Start.activity.act(HCExtAct.SHOW_MESSAGE_BOX, box("News", new String[] {"Fine"}, () -> ran[0] = true));
		Start.until(() -> search(Start.activity.getWindow().getDecorView(), Button.class, "Fine") != null, 10000, "the box on the window");
		Start.key(KeyEvent.ACTION_DOWN, "BACK");
		Start.key(KeyEvent.ACTION_UP, "BACK");
		Start.until(() -> ran[0] && AndroidUtils.currentDisplayable == game, 10000, "the box's answer");
		assertFalse(Start.activity.isFinishing());
		Start.stop();
	}

	@Test
	public void gameEventsReachTheAnalyticsStandIn() throws Exception {
		final ByteArrayOutputStream out = captureOut();
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		Start.ticks(30);
		// the player taps "A", "B" and the accept switch (pixels of the 320x470 screen, see target/shots)
		tap(59, 133);
		tap(95, 133);
		assertTrue(out.toString(), !out.toString().contains("analytics: /Profilecreate"));
		tap(26, 442);
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 10000, "main menu");
		assertTrue(out.toString(), out.toString().contains("analytics: /Profilecreate\n"));
		Start.stop();
	}

	private static void tap(int x, int y) throws Exception {
		Start.touch(android.view.MotionEvent.ACTION_DOWN, "" + x, "" + y);
		Start.touch(android.view.MotionEvent.ACTION_UP, "" + x, "" + y);
		Start.ticks(3);
	}

	/** Standard output goes on as before and is also kept, for the analytics stand-in's log. */
	private static ByteArrayOutputStream captureOut() {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final PrintStream was = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int c) {
				was.write(c);
				b.write(c);
			}
		}, true));
		return b;
	}

	/** The arguments of Application.act SHOW_MESSAGE_BOX. */
	private static Hashtable<String, Object> box(String text, String[] buttons, Runnable... callbacks) {
		final Hashtable<String, Object> box = new Hashtable<>();
		box.put("title", "Host");
		box.put("text", text);
		box.put("buttons", buttons);
		box.put("button_callbacks", callbacks);
		return box;
	}

	/** Calls the SDK's dialog helper (package com.jalrorel.sdk) by name. */
	private static Object sdk(String name, Object... args) throws Exception {
		for (Method m : Class.forName("com.jalrorel.sdk.Utils").getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs a blocking dialog call on a thread of its own and waits until its Form is up. */
	private static Object[] open(Callable<Object> call) throws Exception {
		final Object[] r = new Object[2]; // result, done
		final Displayable before = AndroidUtils.currentDisplayable;
		new Thread(() -> {
			try {
				r[0] = call.call();
			} catch (Exception e) {
				r[0] = e;
			}
			r[1] = Boolean.TRUE;
		}).start();
		Start.until(() -> AndroidUtils.currentDisplayable != before && AndroidUtils.currentDisplayable instanceof Form, 10000, "dialog");
		return r;
	}

	/** Waits until the call returns and the game's screen is current again; gives the result. */
	private static Object answered(Object[] r, Displayable game) throws Exception {
		Start.until(() -> r[1] != null && AndroidUtils.currentDisplayable == game, 10000, "answer");
		assertSame(game, AndroidUtils.currentDisplayable);
		return r[0];
	}

	private static ViewGroup views(Form f, String name) throws Exception {
		final Field l = Screen.class.getDeclaredField(name);
		l.setAccessible(true);
		return (ViewGroup) l.get(f);
	}

	/** Presses the Form's command button with this label. */
	private static void click(Form f, String label) throws Exception {
		find(views(f, "layoutScreenCommands"), Button.class, label).performClick();
	}

	private static View find(View v, Class<?> type, String text) {
		final View w = search(v, type, text);
		assertNotNull("no " + type.getSimpleName() + " '" + text + "'", w);
		return w;
	}

	private static View search(View v, Class<?> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				final View w = search(((ViewGroup) v).getChildAt(i), type, text);
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static int white(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				n += b.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
			}
		}
		return n;
	}
}
