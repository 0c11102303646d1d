import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.jalrorel.sdk.ProfileManager;

import host.MidpRunner;

/**
 * Jobs G1-G6: choosing and playing story maps through the game's screens. Menus are
 * driven by keys as the player does; long flights are advanced between frames (Start.locked), as
 * HeroTest does, and the result is read where the player gets it (screen, score, awards).
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobsTest {

	/** G1: the story map list opens map 0 into play; map 1 stays locked until map 0 is passed. */
	@Test
	public void storyMapZeroOpensAndLoadsAndALaterMapStaysLocked() throws Exception {
		toStoryMaps();
		// a drag up the list moves it; drags stop with the last map at the list's
		// bottom (where the keys put it) and, back down, at its top
		final int y = (Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1) + Anim.MapsScreen_ListBoxMinY;
		final int last = Anim.MapsScreen_ListBoxMinY - Anim.MapsScreen_MapBox1MinY + 17 * (Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY);
		dragY(y + 10, y + 200);
		assertTrue("the list moves", Game.MapsScrollPos > 100 && Game.MapsScrollPos < last);
		for (int i = 0; i < 3; i++) dragY(y + 10, y + 200);
		assertEquals(last, Game.MapsScrollPos);
		for (int i = 0; i < 4; i++) dragY(y + 200, y + 10);
		assertEquals(0, Game.MapsScrollPos);
		assertEquals(0, Game.SelMapIndex);
		press("DPAD_DOWN");
		assertEquals(1, Game.SelMapIndex);
		press("DPAD_CENTER");
		Start.ticks(10);
		assertEquals("map 1 is locked", Game.Screen_StoryMaps, Game.CurScreenId);
		press("DPAD_UP");
		press("DPAD_CENTER");
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "play map");
		assertEquals(0, Game.SelMapIndex);
		final int t = Map.Time;
		Start.ticks(10);
		assertTrue("the map runs", Map.Time > t);
	}

	/** G2: map 0 flown to its end goes from PlayMap to Finish, which passes it and opens map 1. */
	@Test
	public void aStandardMapFlownToItsEndReachesFinishAndOpensTheNextMap() throws Exception {
		play(0);
		Start.locked(() -> assertTrue("the map ends", run(() -> Map.Exit, 40000, true)));
		Start.until(() -> Game.CurScreenId == Game.Screen_Finish, 10000, "finish");
		assertTrue("map 0 passed", Game.HasStoryMapAward(0, 5));
		assertTrue("score kept", Game.StoryMapMaxScore(0, 0) > 0);
		assertTrue("map 1 open", Game.StoryMapIsAvail(1));
	}

	/** G3: the tanker tutorial (map 2): Repeat at its last step starts it again; Skip ends it. */
	@Test
	public void tankerTutorialIsRestartedWithRepeatAndEndedWithSkip() throws Exception {
		play(2);
		Start.locked(() -> assertTrue("the tutorial's last step", run(() -> Map.State == Map.State_TankerTutorial_Idle2, 6000, true)));
		assertTrue(Map.HasSpeech());
		assertEquals("Repeat is offered", 3, Map.GetHUDButton1Id());
		MenuJobsTest.tap(Anim.HUD_RepeatButtonMinX + Game.GetHUDRepeatButtonWidth() / 2, hudButtonMidY(Anim.HUD_RepeatButtonMinY));
		assertEquals("the tutorial starts again", Map.State_TankerTutorial_Idle1, Map.State);
		assertTrue(Map.HasSpeech());
		assertEquals("Skip is offered", Map.HUDButton_Skip, Map.GetHUDButton1Id());
		MenuJobsTest.tap(Anim.HUD_SkipButtonMinX + Game.GetHUDSkipButtonWidth() / 2, hudButtonMidY(Anim.HUD_SkipButtonMinY));
		Start.ticks(2);
		assertEquals("the tutorial is over", 0, Map.State);
		assertFalse(Map.HasSpeech());
		assertTrue("the hero flies on", Hero.IsShown());
	}

	/** G4: the final map's Bomber shot down ends the map in Finish with the Bomber award. */
	@Test
	public void bomberShotDownEndsTheMapWithItsAward() throws Exception {
		play(17);
		Start.locked(() -> {
			assertTrue("the bomber fights", run(() -> Bomber.State >= Bomber.State_Act1Attack, 20000, true));
			assertTrue("the map ends", run(() -> Map.Exit, 40000, true));
		});
		Start.until(() -> Game.CurScreenId == Game.Screen_Finish, 10000, "finish");
		assertTrue("bomber award", Game.HasAward(19));
		assertTrue(Game.HasStoryMapAward(17, 5));
	}

	/** G5: the paratrooper map (PlayMode 1): keys and a drag turn the turrets; kills are counted. */
	@Test
	public void paratrooperTurretsTurnByKeysAndDragAndKillsCount() throws Exception {
		play(3);
		assertEquals(Map.PlayMode_Paratrooper, Map.PlayMode);
		Start.locked(() -> assertTrue("the bomber shoots", run(() -> Bomber.ShootStartTime != Integer.MIN_VALUE, 6000, false)));
		int dir = Bomber.fFireDir;
		hold("DPAD_LEFT", 5);
		assertTrue("turned left by keys", Bomber.fFireDir > dir);
		dir = Bomber.fFireDir;
		final int w = Main.libCanvas.getWidth(), h = Main.libCanvas.getHeight();
		drag(w / 4, h / 2, w * 3 / 4, h / 2);
		assertTrue("turned right by a drag", Bomber.fFireDir < dir);
		Start.locked(() -> assertTrue("kills counted", run(() -> Map.CurUnitCount >= 3, 6000, false)));
		assertEquals(Game.Screen_PlayMap, Game.CurScreenId);
	}

	/** G6: the bombing map (PlayMode 2): after the tutorial keys move the crosshair; Fire and a tap drop bombs. */
	@Test
	public void bombingCrosshairMovesByKeysAndFireAndTapDropBombs() throws Exception {
		play(6);
		assertEquals(2, Map.PlayMode);
		assertEquals(140, Map.ReqUnitCount);
		Start.locked(() -> assertTrue("the tutorial ends", run(() -> Map.State == 0 && Map.Time > 50, 6000, false)));
		final int x = Bomber.fCrosshairRelPosX;
		hold("DPAD_RIGHT", 5);
		assertTrue("crosshair moved right", Bomber.fCrosshairRelPosX > x);
		int t = Map.Time;
		press("DPAD_CENTER");
		assertTrue("a bomb dropped by Fire", bombDroppedSince(t));
		final int w = Main.libCanvas.getWidth(), h = Main.libCanvas.getHeight();
		Start.ticks(25); // a bomb reloads
		t = Map.Time;
		Start.touch(android.view.MotionEvent.ACTION_DOWN, "" + w / 2, "" + h / 2);
		Start.touch(android.view.MotionEvent.ACTION_UP, "" + w / 2, "" + h / 2);
		assertTrue("a bomb dropped by a tap", bombDroppedSince(t));
		Start.locked(() -> assertTrue("bombed units counted", run(() -> Map.CurUnitCount > 0, 4000, false, true)));
	}

	/** Opens story map n from the list with keys, the maps before it passed as play would leave them. */
	private static void play(int n) throws Exception {
		toStoryMaps(n);
		for (int i = 0; i < n; i++) press("DPAD_DOWN");
		assertEquals(n, Game.SelMapIndex);
		press("DPAD_CENTER");
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "play map " + n);
	}

	private static boolean run(BooleanSupplier done, int maxTicks, boolean god) {
		return run(done, maxTicks, god, false);
	}

	/**
	 * Advances the map tick by tick (pressing "more" on speeches) until done or maxTicks, as
	 * HeroTest does. god drops god-mode bonuses on the hero; bomb drops a bomb whenever one is loaded.
	 */
	private static boolean run(BooleanSupplier done, int maxTicks, boolean god, boolean bomb) {
		for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
			if (god && Hero.IsShown() && Map.Time >= Hero.ProtectionEndTime - 10)
				Map.AddFloatingBonus(Map.BonusType_GodMode, Hero.AbsPosX, Hero.AbsPosY);
			if (Map.HasSpeech())
				Map.MoreButtonActivated();
			if (bomb)
				Map.KeyDown(Kbd.Key_Fire);
			Map.AdvanceTime();
		}
		return done.getAsBoolean();
	}

	private static boolean bombDroppedSince(int t) {
		for (int i = 0; i < Bomber.NumBombs; i++)
			if (Bomber.Bombs_CreateTime[i] >= t) return true;
		return false;
	}

	/** Holds an Android key down for n ticks. */
	private static void hold(String name, int n) throws Exception {
		Start.key(android.view.KeyEvent.ACTION_DOWN, name);
		Start.ticks(n);
		Start.key(android.view.KeyEvent.ACTION_UP, name);
	}

	private static void drag(int x1, int y1, int x2, int y2) throws Exception {
		Start.touch(android.view.MotionEvent.ACTION_DOWN, "" + x1, "" + y1);
		for (int i = 1; i <= 8; i++)
			Start.touch(android.view.MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 8), "" + (y1 + (y2 - y1) * i / 8));
		Start.touch(android.view.MotionEvent.ACTION_UP, "" + x2, "" + y2);
	}

	/** A drag up or down the middle of the game's virtual screen, from y1 to y2 (y up), scaled as tap does. */
	private static void dragY(int y1, int y2) throws Exception {
		final int x = (int) ((Global.ScreenWidth / 2 + 0.5f) * ScreenCanvas.scaleX);
		drag(x, (int) ((Global.ScreenHeight - 1 - y1 + 0.5f) * ScreenCanvas.scaleY), x, (int) ((Global.ScreenHeight - 1 - y2 + 0.5f) * ScreenCanvas.scaleY));
	}

	private static int hudButtonMidY(int minY) {
		return minY + (Anim.HUDButton_MaxY - Anim.HUDButton_MinY) / 2;
	}

	/** Launches with a new profile (as the profile entry makes it) and goes Game -> Normal. */
	private static void toStoryMaps() throws Exception {
		toStoryMaps(0);
	}

	private static void toStoryMaps(int passed) throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		Start.locked(() -> {
			ProfileManager.newProfile("Pilot");
			for (int i = 0; i < passed; i++)
				Profile.Active.StoryMapAwards[i] |= 1 << 5;
			Game.ChangeScreen(Game.Screen_MainMenu);
		});
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, 10000, "main menu");
		Start.ticks(10);
		if (passed > 0)
			press("DPAD_DOWN"); // past Continue
		press("DPAD_CENTER"); // Game
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 10000, "game mode");
		Start.ticks(10);
		press("DPAD_CENTER"); // Normal
		Start.until(() -> Game.CurScreenId == Game.Screen_StoryMaps, 10000, "story maps");
		Start.ticks(10);
	}

	/** Presses and releases an Android key (KEYCODE_name). */
	private static void press(String name) throws Exception {
		Start.key(android.view.KeyEvent.ACTION_DOWN, name);
		Start.key(android.view.KeyEvent.ACTION_UP, name);
	}
}
