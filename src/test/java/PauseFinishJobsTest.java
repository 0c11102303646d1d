import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.ProfileManager;

import host.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * G9-G11 on the first story map, entered from the menus by keys: pause, losing and continuing, and
 * the finish screen with its awards and best score.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseFinishJobsTest {

	@Test
	public void pauseContinuesReplaysAndExitsToTheMenu() throws Exception {
		toFirstMap();
		Start.ticks(50);
		ModeJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_Pause, 10000, "pause");
		final int paused = Map.Time;
		Start.ticks(25);
		assertEquals("the map stands still", paused, Map.Time);

		ModeJobsTest.choose(0, Game.Screen_PlayMap); // continue
		Start.until(() -> Map.Time > paused + 10, 10000, "the map going on");

		ModeJobsTest.press("BACK");
		ModeJobsTest.choose(1, Game.Screen_ConfirmReplay);
		tapLeftSwitch(); // yes
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 10000, "play");
		assertTrue("the map starts again", Map.Time < paused);

		ModeJobsTest.press("BACK");
		ModeJobsTest.choose(5, Game.Screen_ConfirmExitToMainMenu);
		ModeJobsTest.press("BACK"); // no: back to the pause
		Start.until(() -> Game.CurScreenId == Game.Screen_Pause, 10000, "pause");
		ModeJobsTest.choose(5, Game.Screen_ConfirmExitToMainMenu);
		tapLeftSwitch(); // yes
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 10000, "main menu");
		Start.stop();
	}

	@Test
	public void aLostMapOffersALifeThenAFreeReplayAndNightmareEndsWhenItsOffersAreDeclined() throws Exception {
		toFirstMap();
		ModeJobsTest.killHero();
		declineTheLife();
		Start.until(() -> Game.CurScreenId == Game.Screen_Replay, 10000, "replay offer");
		tapLeftSwitch(); // yes: a free replay
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap && Hero.NumLives >= 0, 10000, "replay");
		assertEquals(0, Profile.Active.NumLives);

		ModeJobsTest.killHero();
		declineTheLife();
		Start.until(() -> Game.CurScreenId == Game.Screen_Replay, 10000, "replay offer");
		ModeJobsTest.press("BACK"); // no
		Start.until(() -> Game.CurScreenId == Game.Screen_StoryMaps, 10000, "story maps");

		// Nightmare, opened by the passed campaign: a loss there ends the run on the main menu
		Start.locked(() -> {
			for (int i = 0; i < 18; i++) Game.AddStoryMapAward(i, 5);
			Game.UpdateAwards();
			Profile.Active.NightmareMapIndex = 1;
		});
		ModeJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 10000, "game mode");
		ModeJobsTest.choose(2, Game.Screen_PlayMap);
		ModeJobsTest.killHero();
		declineTheLife();
		Start.until(() -> Game.CurScreenId == Game.Screen_Replay, 10000, "paid replay offer");
		ModeJobsTest.press("BACK"); // no
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 10000, "main menu");
		assertEquals("nightmare starts over", 0, Profile.Active.NightmareMapIndex);
		Start.stop();
	}

	@Test
	public void finishShowsTheResultsSavesAwardsAndBestScoreAndGoesOn() throws Exception {
		toFirstMap();
		Start.locked(() -> {
			// two perfect maps from earlier play: a third makes award 22
			Game.AddStoryMapAward(5, 0);
			Game.AddStoryMapAward(6, 0);
			for (int i = 0; i < 40000 && !Map.Exit; i++) {
				if (Hero.IsShown() && Map.Time >= Hero.ProtectionEndTime - 10)
					Map.AddFloatingBonus(Map.BonusType_GodMode, Hero.AbsPosX, Hero.AbsPosY);
				if (Map.HasSpeech())
					Map.MoreButtonActivated();
				Map.AdvanceTime();
			}
		});
		Start.until(() -> Game.CurScreenId == Game.Screen_Finish, 20000, "finish");
		final int score = Map.Score;
		assertTrue(score > 0);
		assertTrue("time, deaths, score and total rows", Game.NumFinishItems >= 4);
		assertTrue("a new award", Game.HasNewAwards());

		ModeJobsTest.settle();
		Start.ticks(25);
		final android.graphics.Bitmap b = Start.shot();
		final java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int y = 0; y < b.getHeight(); y += 4)
			for (int x = 0; x < b.getWidth(); x += 4) colours.add(b.getPixel(x, y));
		assertTrue("the finish screen is drawn", colours.size() > 2);
		ModeJobsTest.press("DPAD_CENTER"); // the new awards button
		Start.until(() -> Game.CurScreenId == Game.Screen_Awards, 10000, "awards");
		ModeJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_Finish, 10000, "finish");
		ModeJobsTest.press("BACK"); // accept: the next map
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "the next map");
		assertEquals(1, Game.SelMapIndex);

		// what the finish saved, read back from the store
		Start.locked(() -> ProfileManager.activateProfile(0));
		assertTrue("map 0 passed", Game.StoryMapIsPassed(0));
		assertEquals("best score", score, Game.StoryMapMaxScore(0, 0));
		assertTrue("perfect on map 0", Game.HasStoryMapAward(0, 0));
		assertTrue("three perfects", Game.HasAward(22));
		assertTrue("map 1 opened", Game.StoryMapIsAvail(1));

		Start.stop();
	}

	/** From the main menu by keys: Game, Normal, the first story map. */
	static void toFirstMap() throws Exception {
		ModeJobsTest.toMainMenu();
		ModeJobsTest.choose(1, Game.Screen_GameMode);
		ModeJobsTest.choose(0, Game.Screen_StoryMaps);
		ModeJobsTest.settle();
		ModeJobsTest.press("DPAD_CENTER");
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "play");
		assertEquals(0, Game.SelMapIndex);
	}

	/** The rescue-life offer after the last life, declined. */
	static void declineTheLife() throws Exception {
		Start.until(() -> Game.CurScreenId == Game.Screen_BuyRescueLife, 10000, "rescue-life offer");
		ModeJobsTest.press("BACK");
	}

	/** A tap on the left switch (y up in the virtual screen, scaled to the canvas). */
	static void tapLeftSwitch() throws Exception {
		ModeJobsTest.settle();
		MenuJobsTest.tap(Anim.Widgets_LSwitchMinX + 10, (Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) / 2);
	}
}
