import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;

import host.MidpRunner;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu jobs M1-M6, driven as the player drives them: the Android DPAD keys and BACK (the
 * right soft key on Android) through the Activity. Each test starts the app, makes a profile the
 * way the profile entry screen does, and goes on from the main menu.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {


	@Test
	public void m1_mainMenuOffersContinueOncePlayHasPassedTheFirstMap() throws Exception {
		toMainMenu();
		assertEquals(Arrays.asList(label("game"), label("settings"), label("awards"), label("info")), Arrays.asList(buttons()));

		// maps 0-3 passed, as HandleStoryMapFinish marks them
		Start.locked(() -> {
			for (int i = 0; i < 4; i++) Game.AddStoryMapAward(i, 5);
		});
		choose("info", Game.Screen_Info);
		back(Game.Screen_MainMenu);
		assertEquals(label("continue"), buttons()[0]);
		choose("continue", Game.Screen_LoadMap);
		assertEquals("the first map not passed", 4, Game.SelMapIndex);
		assertEquals(0, Game.GameMode);
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "play");
		Start.stop();
	}

	@Test
	public void m2_lockedModesShowTheirLockAndOpenOnceTheCampaignIsFinished() throws Exception {
		toMainMenu();
		choose("game", Game.Screen_GameMode);
		assertEquals(Arrays.asList(label("normal"), label("demolition"), label("nightmare"), label("mini_games")),
				Arrays.asList(buttons()));
		assertFalse("demolition locked", Game.MenuButtons_Enabled[1]);
		assertFalse("nightmare locked", Game.MenuButtons_Enabled[2]);
		for (String mode : new String[] { "demolition", "nightmare" }) {
			choose(mode, Game.Screen_GameMode);
			assertTrue(Game.MessageBoxText, Game.MessageBoxText.startsWith(label(mode) + ". " + label("lock_mode")));
			Start.ticks(15);
			press("DPAD_CENTER"); // closes the popup
			Start.ticks(15);
			assertEquals(Game.Screen_GameMode, Game.CurScreenId);
			assertEquals(null, Game.MessageBoxText);
		}

		// all 18 story maps passed: the campaign award 11 comes with the awards update, as after a finish
		Start.locked(() -> {
			for (int i = 0; i < 18; i++) Game.AddStoryMapAward(i, 5);
			Game.UpdateAwards();
		});
		back(Game.Screen_MainMenu);
		choose("game", Game.Screen_GameMode);
		assertTrue(Game.MenuButtons_Enabled[1] && Game.MenuButtons_Enabled[2]);
		choose("demolition", Game.Screen_StoryMaps);
		assertEquals(1, Game.GameMode);
		back(Game.Screen_GameMode);
		choose("nightmare", Game.Screen_LoadMap);
		assertEquals(2, Game.GameMode);
		assertEquals(0, Game.SelMapIndex);
		Start.stop();
	}

	@Test
	public void m3a_soundOffIsSavedAndStopsTheMusicAndOnStartsIt() throws Exception {
		toMainMenu();
		assertTrue("menu music plays", music());
		choose("settings", Game.Screen_Settings);
		choose("sound_toggle", Game.Screen_Settings);
		assertEquals("0", HCLib.getGlobalProperty("volumeOn"));
		assertFalse(Game.MenuButtons_Enabled[Game.SelMenuButtonIndex]);
		Start.ticks(10);
		assertFalse("music stopped", music());
		choose("sound_toggle", Game.Screen_Settings);
		assertEquals("1", HCLib.getGlobalProperty("volumeOn"));
		Start.ticks(10);
		assertTrue("music again", music());
		choose("sound_toggle", Game.Screen_Settings);
		Start.ticks(10);
		assertFalse(music());
		Start.stop();
	}

	@Test
	public void m4_theLanguageItemSwitchesTheMenusToTheOtherLanguageAndBack() throws Exception {
		toMainMenu();
		choose("settings", Game.Screen_Settings);
		assertEquals(Arrays.asList("Profile", "Sound", "Language"), Arrays.asList(buttons()));
		choose("LANG", Game.Screen_Multilang);
		assertEquals(Arrays.asList("English", "Deutsch"), Arrays.asList(buttons()));
		chooseLabel("Deutsch", Game.Screen_Settings);
		assertEquals(Arrays.asList("Profil", "Ton", "Sprache"), Arrays.asList(buttons()));
		back(Game.Screen_MainMenu);
		assertEquals(Arrays.asList("Spielen", "Einstellungen", "Auszeichnungen", "Info"), Arrays.asList(buttons()));
		choose("settings", Game.Screen_Settings);
		choose("LANG", Game.Screen_Multilang);
		chooseLabel("English", Game.Screen_Settings);
		assertEquals(Arrays.asList("Profile", "Sound", "Language"), Arrays.asList(buttons()));
		Start.stop();
	}

	@Test
	public void m5_infoAboutAndHelpPagesAndTheMapAwardLegend() throws Exception {
		toMainMenu();
		choose("info", Game.Screen_Info);
		choose("about_program", Game.Screen_About);
		assertTrue(Game.PageText, Game.PageText.contains("Version " + Main.version));
		back(Game.Screen_Info);

		choose("help", Game.Screen_Help);
		final String[] pages = { label(Game.hasStylus ? "help_control_touch" : "help_control"), label("help_game_modes"),
				label("help_bonuses") };
		assertEquals(pages[0], Game.PageText);
		press("DPAD_LEFT"); // no page before the first
		assertEquals(pages[0], Game.PageText);
		press("DPAD_RIGHT");
		assertEquals(pages[1], Game.PageText);
		press("DPAD_RIGHT");
		assertEquals(pages[2], Game.PageText);
		press("DPAD_RIGHT"); // none after the last
		assertEquals(pages[2], Game.PageText);
		press("DPAD_LEFT");
		assertEquals(pages[1], Game.PageText);
		back(Game.Screen_Info);
		back(Game.Screen_MainMenu);

		// the map-award legend, from the story maps' left soft key
		choose("game", Game.Screen_GameMode);
		choose("normal", Game.Screen_StoryMaps);
		tap(Anim.Widgets_LSwitchMinX + Game.LSwitchButtonWidth / 2, (Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) / 2);
		shown(Game.Screen_Info2);
		back(Game.Screen_StoryMaps);
		Start.stop();
	}

	@Test
	public void m6_awardsGalleryShowsTheSelectedAwardsText() throws Exception {
		toMainMenu();
		choose("awards", Game.Screen_Awards);
		assertEquals(0, Game.SelAwardIndex);
		assertEquals(label("award_clear_maps_1"), Game.Awards_Info[Game.SelAwardIndex]);
		press("DPAD_LEFT"); // nothing before the first
		assertEquals(0, Game.SelAwardIndex);
		press("DPAD_RIGHT");
		assertEquals(1, Game.SelAwardIndex);
		press("DPAD_DOWN");
		assertEquals(5, Game.SelAwardIndex);
		assertEquals(label("award_eradicate_mechs"), Game.Awards_Info[Game.SelAwardIndex]);
		Start.shot(); // paints the grid and the info box of the selected award
		back(Game.Screen_MainMenu);
		Start.stop();
	}

	/** From a first launch to the main menu: the profile is made as the entry screen makes it. */
	static void toMainMenu() throws Exception {
		launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");
		Start.locked(() -> {
			ProfileManager.newProfile("Pilot");
			Game.ChangeScreen(Game.EntryReturnScreen);
		});
		shown(Game.Screen_MainMenu);
	}

	static void launch() throws Exception {
		Start.launch();
	}

	/** Waits until the screen is up and has made its widgets. */
	static void shown(int screen) throws InterruptedException {
		Start.until(() -> Game.CurScreenId == screen && Game.MenuState == 0, 20000, "screen " + screen);
		Start.ticks(10);
	}

	/** The labels of the menu buttons on screen. */
	static String[] buttons() {
		return Arrays.copyOf(Game.MenuButtons_Label, Game.NumMenuButtons);
	}

	/** Moves the selection to the button with the label of the given string key and presses it. */
	static void choose(String key, int next) throws Exception {
		chooseLabel(label(key), next);
	}

	static void chooseLabel(String label, int next) throws Exception {
		final int i = Arrays.asList(buttons()).indexOf(label);
		assertTrue(label + " in " + Arrays.toString(buttons()), i >= 0);
		for (int n = 0; n < Game.NumMenuButtons; n++) press("DPAD_UP");
		for (int n = 0; n < i; n++) press("DPAD_DOWN");
		assertEquals(i, Game.SelMenuButtonIndex);
		press("DPAD_CENTER");
		shown(next);
	}

	static String label(String key) {
		return Strings.getProperty(key);
	}

	static void back(int next) throws Exception {
		press("BACK");
		shown(next);
	}

	/** Is the menu track's player playing (SoundManager's players; id 0 is the menu music)? */
	static boolean music() {
		return Game.sManager.isPlayed(0);
	}

	/** A tap at x,y of the game's view (y up), as the touch screen gives it in canvas pixels. */
	static void tap(int x, int y) throws Exception {
		final String rx = "" + (int) ((x + 0.5f) * ScreenCanvas.scaleX);
		final String ry = "" + (int) ((Global.ScreenHeight - 1 - y + 0.5f) * ScreenCanvas.scaleY);
		Start.touch(android.view.MotionEvent.ACTION_DOWN, rx, ry);
		Start.touch(android.view.MotionEvent.ACTION_UP, rx, ry);
	}

	static void press(String key) throws Exception {
		Start.key(android.view.KeyEvent.ACTION_DOWN, key);
		Start.key(android.view.KeyEvent.ACTION_UP, key);
	}
}
