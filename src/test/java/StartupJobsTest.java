import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs S2 (suspend and resume) and S3 (exit), from a first launch: the player names a
 * profile on the entry screen (taps), then plays on from the main menu with keys. S1 is StartTest.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupJobsTest {

	@Test
	public void backgroundingPausesTheMapAndStopsTheMusicWhichComeBackOnReturn() throws Exception {
		toMainMenu();
		Start.until(() -> Game.lastMusic >= 0 && Game.sManager.isPlayed(Game.lastMusic), 5000, "menu music");
		ProfileJobsTest.press("DPAD_CENTER"); // game
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 5000, "game mode");
		ProfileJobsTest.press("DPAD_CENTER"); // normal
		Start.until(() -> Game.CurScreenId == Game.Screen_StoryMaps, 5000, "story maps");
		ProfileJobsTest.press("DPAD_CENTER"); // map 1
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "the map");
		Start.until(() -> Game.lastMusic >= 0 && Game.sManager.isPlayed(Game.lastMusic), 5000, "map music");
		final int music = Game.lastMusic;

		Start.controller.pause().stop();
		Start.until(() -> Game.CurScreenId == Game.Screen_Pause, 5000, "pause screen");
		Start.until(() -> !Game.sManager.isPlayed(music), 5000, "music stopped");
		final int time = Map.Time;
		Start.ticks(25);
		assertEquals("the map stands still", time, Map.Time);

		Start.controller.restart().resume();
		Start.until(() -> Game.sManager.isPlayed(music), 5000, "music back");
		assertFalse(Game.paused);
		assertEquals("the player goes on from the pause menu", Game.Screen_Pause, Game.CurScreenId);
		Start.stop();
	}

	@Test
	public void backOnTheMainMenuAsksAndYesEndsTheGame() throws Exception {
		toMainMenu();
		ProfileJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_SelectYesNo, 5000, "exit question");
		ProfileJobsTest.press("BACK"); // no
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 5000, "main menu again");
		assertTrue(Main.isActive);

		ProfileJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_SelectYesNo, 5000, "exit question");
		ProfileJobsTest.tapAccept(); // yes
		Start.until(() -> !Main.isActive, 5000, "game end");
		Start.until(() -> Start.activity.isFinishing(), 5000, "the activity finishing");
	}

	/** A first launch, a one-letter name tapped on the entry screen and accepted. */
	static void toMainMenu() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading() && Game.MenuState == 0,
				Start.START_TIMEOUT, "profile entry");
		Start.ticks(10);
		ProfileJobsTest.tapEntryItem(1);
		ProfileJobsTest.tapAccept();
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu && Game.MenuState == 0, 5000, "main menu");
		Start.ticks(10);
	}
}
