import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.HCMIDlet;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The game's MIDlet. AppCtrl creates it by class name. The first startApp shows the ScreenCanvas
 * and starts the game thread, which initialises the game and then runs one frame per tick: input
 * and update, a step of any pending load, and a paint.
 */
public class Main extends HCMIDlet implements Runnable {

	static Main self;
	static ScreenCanvas libCanvas;
	static String version;

	/** The game thread runs while this is true. */
	static volatile boolean isActive = false;
	static volatile boolean exiting = false;
	static boolean supportEnabled = true;
	static boolean CanScaledPaintImage;

	/** True while the game canvas is not shown. */
	static volatile boolean GameIsOccluded = false;

	/** The game counts 25 ticks a second (Global.FormatTime). */
	private static final int TICK_MS = 40;

	/**
	 * Held by the game thread through Game.Init and through each frame. Code that paints or reads
	 * the game from another thread takes it first. Fair, so that it gets its turn between frames.
	 */
	static final ReentrantLock FRAME = new ReentrantLock(true);

	private final Game game = new Game();
	private boolean destroyed = false;

	public Main() {
		self = this;
	}

	protected void startApp() {
		if (libCanvas == null) {
			version = getAppProperty("MIDlet-Version");
			libCanvas = new ScreenCanvas();
			Display.getDisplay(this).setCurrent(libCanvas);
			isActive = true;
			new Thread(this).start();
		} else {
			// resumed after pauseApp
			Game.paused = false;
			Game.startMusic = true;
		}
	}

	protected void pauseApp() {
		game.paused();
	}

	/** Ends the game: sound off, the game thread stops, the SDK saves and the app closes. */
	protected void destroyApp(boolean unconditional) {
		synchronized (this) {
			if (destroyed) return;
			destroyed = true;
		}
		exiting = true;
		isActive = false;
		Game.deinit();
		HCLib.destroy();
	}

	protected void forceRedraw() {
		Paint();
	}

	/** The game thread. */
	public void run() {
		try {
			AnimPlayer.Init0();
			Map.Init0();
			// The size comes from the view's first layout, on the UI thread.
			while (libCanvas.getWidth() <= 0 || libCanvas.getHeight() <= 0) {
				Thread.sleep(10);
			}
			ScreenCanvas.width = ScreenCanvas.widthReal = libCanvas.getWidth();
			ScreenCanvas.height = ScreenCanvas.heightReal = libCanvas.getHeight();

			FRAME.lock();
			try {
				Game.Init();
			} finally {
				FRAME.unlock();
			}

			while (isActive) {
				FRAME.lock();
				try {
					game.process();
					if (Game.Loading()) {
						Game.UpdateLoad();
					}
					Paint();
				} finally {
					FRAME.unlock();
				}
				Game.lastTick += TICK_MS;
				final long wait = Game.lastTick - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				} else {
					// behind: go on from now rather than catch up
					Game.lastTick = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void Paint() {
		libCanvas.repaint();
	}

	static void Exit() {
		self.destroyApp(true);
	}

	static boolean isMusic(int id) {
		return Game.IsMusic(id);
	}

	static int getAction(int keyCode) {
		return self.getKeyAction(keyCode);
	}

	/** J2ME images have no dispose; the image goes once the caller drops it. */
	static void FreeImage(Image img) {
	}
}
