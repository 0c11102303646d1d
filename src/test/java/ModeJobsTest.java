import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.ProfileManager;

import host.MidpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * G7 and G8: the variant campaigns and the mini-games, opened from the menus by keys once the
 * game's own rules unlock them (pass awards as the finish handling adds them).
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModeJobsTest {

	@Test
	public void demolitionAndNightmareOpenOnceTheCampaignIsPassed() throws Exception {
		toMainMenu();
		choose(1, Game.Screen_GameMode);
		choose(1, Game.Screen_GameMode); // locked: a popup, no mode change
		assertEquals("demolition locked", Game.Screen_GameMode, Game.CurScreenId);
		assertEquals(0, Game.GameMode);
		press("BACK"); // dismisses the popup

		// the campaign passed, as 18 story finishes in Normal mode leave it
		Start.locked(() -> {
			for (int i = 0; i < 18; i++) Game.AddStoryMapAward(i, 5);
			Game.UpdateAwards();
			Game.ChangeScreen(Game.Screen_GameMode);
		});
		assertTrue(Game.HasAward(11));

		choose(1, Game.Screen_StoryMaps);
		assertEquals("demolition", 1, Game.GameMode);
		assertFalse("demolition maps open one by one", Game.StoryMapIsAvail(1));
		press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 5000, "game mode");

		Start.locked(() -> Profile.Active.NightmareMapIndex = 4);
		choose(2, Game.Screen_PlayMap);
		assertEquals("nightmare", 2, Game.GameMode);
		assertEquals("starts on the saved map", 4, Game.SelMapIndex);
		Start.stop();
	}

	@Test
	public void miniGamesOpenAfterAPassedStoryMapWithATunnelOrParatroopers() throws Exception {
		toMainMenu();
		choose(1, Game.Screen_GameMode);
		choose(3, Game.Screen_MiniGames);
		choose(1, Game.Screen_MiniGames);
		assertEquals("tunnel locked", Game.Screen_MiniGames, Game.CurScreenId);
		press("BACK");

		Start.locked(() -> {
			Game.AddStoryMapAward(11, 5); // the tunnel map passed
			Game.AddStoryMapAward(3, 5); // the paratrooper map passed
			Game.ChangeScreen(Game.Screen_MiniGames);
		});
		choose(1, Game.Screen_PlayMap);
		assertEquals(18, Game.SelMapIndex);
		assertEquals(3, Game.GameMode);

		// lose all lives: the tunnel run ends on the finish screen with its time kept as the best
		killHero();
		Start.until(() -> Game.CurScreenId == Game.Screen_Finish, 30000, "finish");
		assertTrue("best tunnel time", Profile.Active.MaxMiniGameTunnelTime.get() > 0);

		press("BACK"); // accept
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 10000, "main menu");
		choose(1, Game.Screen_GameMode);
		choose(3, Game.Screen_MiniGames);
		choose(2, Game.Screen_PlayMap);
		assertEquals(19, Game.SelMapIndex);
		assertEquals("paratrooper", 1, Map.PlayMode);
		// enemy fire at both turrets: their health runs out and the run ends on the finish screen
		Start.until(() -> {
			locked(() -> {
				shoot(Bomber.Turrets_PosX[4], Bomber.Turrets_PosY[4]);
				shoot(Bomber.Turrets_PosX[5], Bomber.Turrets_PosY[5]);
			});
			return Game.CurScreenId == Game.Screen_Finish;
		}, 30000, "finish");
		assertEquals(0, Bomber.Health());
		Start.stop();
	}

	// ---- shared by the play jobs tests

	/** First launch: a profile made as the entry screen makes it, then the main menu. */
	static void toMainMenu() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		Start.locked(() -> {
			ProfileManager.newProfile("Pilot");
			Game.ChangeScreen(Game.Screen_MainMenu);
		});
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 5000, "main menu");
	}

	/** Moves the selection to the menu button with this id by keys, presses Fire and waits for the screen. */
	static void choose(int id, int screen) throws Exception {
		settle();
		int at = 0;
		while (Game.MenuButtons_Id[at] != id) at++;
		while (Game.SelMenuButtonIndex > at) press("DPAD_UP");
		while (Game.SelMenuButtonIndex < at) press("DPAD_DOWN");
		press("DPAD_CENTER");
		Start.until(() -> Game.CurScreenId == screen, 60000, "screen " + screen);
	}

	/** Waits until no screen change, menu press or message box is under way. */
	static void settle() throws Exception {
		Start.until(() -> Game.NewScreenId == 0 && Game.MenuState == 0 && !(Game.MessageBoxText != null && Game.MessageBoxIsPopup), 10000, "a settled screen");
	}

	/** Presses and releases an Android key, as the player does. */
	static void press(String name) throws Exception {
		Start.key(android.view.KeyEvent.ACTION_DOWN, name);
		Start.key(android.view.KeyEvent.ACTION_UP, name);
	}

	/** Enemy bullets at the hero until every life is gone. */
	static void killHero() throws Exception {
		Start.until(() -> {
			locked(() -> {
				if (Hero.IsShown() && Map.Time >= Hero.ProtectionEndTime) shoot(Hero.AbsPosX, Hero.AbsPosY);
			});
			if (Map.HasSpeech()) {
				try {
					press("DPAD_CENTER"); // more
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return Hero.NumLives == -1;
		}, 60000, "all lives lost");
	}

	/** A standing enemy bullet at x,y. */
	static void shoot(int x, int y) {
		Map.BeginNewBullet();
		Map.NewBullet_SetType(Map.BulletType_M8);
		Map.NewBullet_SetDamage(500);
		Map.NewBullet_SetPos(x, y);
		Map.NewBullet_SetVel(0, 0);
		Map.EndNewBullet();
	}

	/** Start.locked for use inside a condition. */
	static void locked(Runnable r) {
		try {
			Start.locked(r);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
