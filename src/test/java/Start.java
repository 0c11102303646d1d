import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.sdk.android.Application;

import host.MidpRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.GraphicsCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README). Robolectric hosts the app as a device would: it builds the launcher
 * Activity, serves the UI thread while the game thread runs, and feeds the player's input through
 * the Activity. A SurfaceView gets no surface here, so it paints the screen itself through the
 * game's ScreenCanvas into a Bitmap. The steps come from -Dsteps, a file or a list split by ';':
 *   wait N            let the game run N ticks (25 a second)
 *   tap X Y           touch and release at screen pixel X,Y
 *   drag X1 Y1 X2 Y2  touch at X1,Y1, move to X2,Y2, release
 *   key NAME          press and release the Android key KEYCODE_NAME (BACK, DPAD_CENTER, 5, ...)
 *   pause             the device's Home: the Activity is paused and stopped
 *   resume            back to the app: the Activity is restarted and resumed
 *   shot NAME         save the screen as NAME.png in -Dshots (default target/shots), with the
 *                     SDK's dialog views over the game's picture while one is up
 * After each step it prints the game's screen id. With -Ddata=DIR the app's data folder is filled
 * from DIR before the launch when DIR exists, and copied back to DIR at the end, after the game's
 * own save: a second run with the same DIR is the next launch on the same device.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	static final long START_TIMEOUT = 120000;
	static Application activity;
	/** Drives the Activity's lifecycle as the system does (pause, stop, restart, resume). */
	static ActivityController<Application> controller;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps");
		if (steps == null) {
			throw new IllegalArgumentException("give the steps: -Dsteps=FILE or -Dsteps='wait 25; shot menu'");
		}
		if (new File(steps).isFile()) {
			steps = new String(Files.readAllBytes(new File(steps).toPath()), "UTF-8");
		}
		final File shots = new File(System.getProperty("shots", "target/shots"));
		shots.mkdirs();
		launch();
		System.out.println("start -> screen " + Game.CurScreenId);
		for (String step : steps.split("[;\n]")) {
			final String[] a = step.trim().split("\\s+");
			if (a[0].isEmpty() || a[0].startsWith("#")) continue;
			switch (a[0]) {
				case "wait":
					ticks(Integer.parseInt(a[1]));
					break;
				case "tap":
					touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
					touch(MotionEvent.ACTION_UP, a[1], a[2]);
					break;
				case "drag": {
					final int x1 = Integer.parseInt(a[1]), y1 = Integer.parseInt(a[2]);
					final int x2 = Integer.parseInt(a[3]), y2 = Integer.parseInt(a[4]);
					touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
					for (int i = 1; i <= 8; i++) {
						touch(MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 8), "" + (y1 + (y2 - y1) * i / 8));
					}
					touch(MotionEvent.ACTION_UP, a[3], a[4]);
					break;
				}
				case "key":
					key(KeyEvent.ACTION_DOWN, a[1]);
					key(KeyEvent.ACTION_UP, a[1]);
					break;
				case "pause":
					controller.pause().stop();
					break;
				case "resume":
					controller.restart().resume();
					break;
				case "shot": {
					try (FileOutputStream os = new FileOutputStream(new File(shots, a[1] + ".png"))) {
						shot().compress(Bitmap.CompressFormat.PNG, 100, os);
					}
					break;
				}
				default:
					throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println(step.trim() + " -> screen " + Game.CurScreenId);
		}
		stop();
	}

	/** -Ddata=DIR: the app's data folder is filled from DIR, when it exists, before the launch. */
	@Before
	public void loadData() throws IOException {
		final String data = System.getProperty("data");
		if (data != null && new File(data).isDirectory()) {
			StartTest.copy(new File(data), RuntimeEnvironment.getApplication().getDataDir());
		}
	}

	/** -Ddata=DIR: after the last step and the game's own save, the data folder goes back to DIR. */
	@After
	public void keepData() throws IOException {
		final String data = System.getProperty("data");
		if (data != null) {
			StartTest.copy(RuntimeEnvironment.getApplication().getDataDir(), new File(data));
		}
	}

	/** Launches the app and waits until Game.Init is through. */
	static void launch() throws Exception {
		// Robolectric's MediaPlayer decodes no sound data: every sound file opens as a one-minute
		// track, so music and sounds play and stop as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(Application.class).setup();
		activity = controller.get();
		until(() -> Game.CurScreenId != 0, START_TIMEOUT, "game start");
		locked(() -> { }); // Game.Init holds Main.FRAME to its end
	}

	/** Ends the game as the MIDlet's destroyApp does, which also saves. Never destroys the Activity. */
	static void stop() throws Exception {
		locked(() -> Main.self.destroyApp(true));
	}

	/** The UI thread's share: runs what is due on it, with its clock going on with real time. */
	static void pump() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Thread.sleep(10);
	}

	static void until(BooleanSupplier done, long ms, String what) throws InterruptedException {
		final long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what + " after " + ms / 1000 + " s, screen " + Game.CurScreenId);
			}
			pump();
		}
	}

	/** Lets the game run n ticks; gives up after a while if it stands still (an SDK dialog). */
	static void ticks(int n) throws InterruptedException {
		final int end = Game.GUITime + n;
		final long limit = System.currentTimeMillis() + 5000 + n * 400L;
		while (Game.GUITime < end && System.currentTimeMillis() < limit) {
			pump();
		}
	}

	/** Runs r between two frames of the game thread. */
	static void locked(Runnable r) throws InterruptedException {
		while (!Main.FRAME.tryLock(10, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		try {
			r.run();
		} finally {
			Main.FRAME.unlock();
		}
	}

	/**
	 * Paints the current screen through the game's own ScreenCanvas.paint, then the views laid over
	 * the game's view in its frame (an SDK dialog's).
	 */
	static Bitmap shot() throws InterruptedException {
		final Bitmap b = Bitmap.createBitmap(Main.libCanvas.getWidth(), Main.libCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		final android.graphics.Canvas c = new android.graphics.Canvas(b);
		locked(() -> Main.libCanvas.paint(new GraphicsCanvas(c)));
		final ViewGroup frame = (ViewGroup) AndroidUtils.midletview.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			final View v = frame.getChildAt(i);
			if (v != AndroidUtils.midletview) {
				c.save();
				c.translate(v.getLeft(), v.getTop());
				v.draw(c);
				c.restore();
			}
		}
		return b;
	}

	/** One touch event at screen pixel x,y, then a tick for the game to take it. */
	static void touch(int action, String x, String y) throws InterruptedException {
		final int[] at = new int[2];
		AndroidUtils.midletview.getLocationInWindow(at);
		final long t = SystemClock.uptimeMillis();
		final MotionEvent e = MotionEvent.obtain(t, t, action, Integer.parseInt(x) + at[0], Integer.parseInt(y) + at[1], 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		ticks(1);
	}

	static void key(int action, String name) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.class.getField("KEYCODE_" + name).getInt(null)));
		ticks(1);
	}
}
