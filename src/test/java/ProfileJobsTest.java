import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;

import host.MidpRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs P1 (create a profile), P2 (switch and delete) and P3 (progress kept across launches),
 * as the player does them: names are tapped on the entry screen, menus are walked with
 * the keys. The first launch leaves its saved data to the second, as a device keeps it.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest {

	private static final String SAVED = "ProfileJobsTest.saved";

	@Test
	public void a_namesAreEnteredByTapUpToFiveLettersAndAnEmptyOneIsRefused() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading() && Game.MenuState == 0,
				Start.START_TIMEOUT, "profile entry");
		Start.ticks(10);
		tapAccept();
		Start.ticks(10);
		assertEquals("an empty name is refused", Game.Screen_Entry, Game.CurScreenId);
		assertEquals(0, ProfileManager.getProfileQty());

		for (int i = 1; i <= 6; i++) {
			tapEntryItem(i); // A B C D E F
		}
		assertEquals("five letters at most", 5, Global.TextBufPos);
		tapAccept();
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu && Game.MenuState == 0, 5000, "main menu");
		assertEquals(1, ProfileManager.getProfileQty());
		assertEquals("ABCDE", Profile.Active.getProfileName());

		// map 1 won in normal mode: the game's own finish records and saves it
		Start.locked(() -> {
			Game.GameMode = 0;
			Game.SelMapIndex = 0;
			Game.HandleStoryMapFinish();
		});

		// a second profile through Settings -> Profile -> create new
		choose(2);
		Start.until(() -> Game.CurScreenId == Game.Screen_Settings && Game.MenuState == 0, 5000, "settings");
		choose(1);
		Start.until(() -> Game.CurScreenId == Game.Screen_Profile && Game.MenuState == 0, 5000, "profile");
		choose(0);
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && Game.MenuState == 0, 5000, "profile entry");
		Start.ticks(10);
		tapEntryItem(2); // B
		tapEntryItem(3); // C
		tapEntryItem(0); // backspace: the screen shows "B"
		tapAccept();
		Start.until(() -> Game.CurScreenId == Game.Screen_Profile, 5000, "back on the profile screen");
		assertEquals(2, ProfileManager.getProfileQty());
		assertEquals("B", Profile.Active.getProfileName());

		Start.stop();
		final File saved = Files.createTempDirectory("profiles").toFile();
		StartTest.copy(RuntimeEnvironment.getApplication().getDataDir(), saved);
		System.setProperty(SAVED, saved.getPath());
	}

	@Test
	public void b_theNextLaunchLetsChooseKeepsProgressAndKeepsTheLastProfile() throws Exception {
		final String saved = System.getProperty(SAVED);
		assertNotNull("runs after the first launch", saved);
		StartTest.copy(new File(saved), RuntimeEnvironment.getApplication().getDataDir());
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_ChooseProfile && Game.MenuState == 0,
				Start.START_TIMEOUT, "profile choice");
		Start.ticks(10);
		choose(0); // ABCDE
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu && Game.MenuState == 0, 5000, "main menu");
		assertEquals("ABCDE", Profile.Active.getProfileName());
		assertTrue("map 1 is still won: the menu offers to continue", hasMenuButton(0));

		choose(2);
		Start.until(() -> Game.CurScreenId == Game.Screen_Settings && Game.MenuState == 0, 5000, "settings");
		choose(1);
		Start.until(() -> Game.CurScreenId == Game.Screen_Profile && Game.MenuState == 0, 5000, "profile");
		choose(2); // remove
		Start.until(() -> Game.CurScreenId == Game.Screen_ConfirmRemoveProfile && Game.MenuState == 0, 5000, "remove?");
		tapAccept(); // yes
		Start.until(() -> Game.CurScreenId == Game.Screen_Profile && Game.MenuState == 0, 5000, "profile");
		assertEquals(1, ProfileManager.getProfileQty());
		assertEquals("B", Profile.Active.getProfileName());

		assertNull(Game.MessageBoxText);
		choose(2); // remove the last one
		assertEquals(Strings.getProperty("remove_last_profile"), Game.MessageBoxText);
		Start.ticks(10);
		assertEquals(Game.Screen_Profile, Game.CurScreenId);
		assertEquals(1, ProfileManager.getProfileQty());
		Start.stop();
	}

	private static boolean hasMenuButton(int id) {
		for (int i = 0; i < Game.NumMenuButtons; i++) {
			if (Game.MenuButtons_Id[i] == id) return true;
		}
		return false;
	}

	/** Moves the menu selection with the arrow keys to the button id, then presses Fire. */
	static void choose(int id) throws Exception {
		int at = -1;
		for (int i = 0; i < Game.NumMenuButtons; i++) {
			if (Game.MenuButtons_Id[i] == id) at = i;
		}
		assertTrue("no menu button " + id + " on screen " + Game.CurScreenId, at >= 0);
		while (Game.SelMenuButtonIndex != at) {
			press(Game.SelMenuButtonIndex < at ? "DPAD_DOWN" : "DPAD_UP");
		}
		press("DPAD_CENTER");
	}

	/** Presses and releases the Android key KEYCODE_name. */
	static void press(String name) throws Exception {
		Start.key(KeyEvent.ACTION_DOWN, name);
		Start.key(KeyEvent.ACTION_UP, name);
	}

	/** Taps the entry screen's item i of the first row (0 is backspace, then the letters). */
	static void tapEntryItem(int i) throws Exception {
		final int screenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;
		final int width = Anim.EntryScreen_ItemBox11MaxX - Anim.EntryScreen_ItemBox11MinX;
		int minX = Anim.EntryScreen_ItemBox11MinX + screenX;
		int gap = Anim.EntryScreen_ItemBox12MinX - Anim.EntryScreen_ItemBox11MinX;
		if (screenX < 0) {
			minX = 2;
			gap = width + (Global.ScreenWidth - width * 8) / 7;
		}
		final int maxY = Anim.EntryScreen_ListMinY + Game.EntryVisHeight + Game.EntryScrollPos;
		MenuJobsTest.tap(minX + i * gap + width / 2, maxY - (Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY) / 2);
	}

	/** Taps the left switch (accept, yes). */
	static void tapAccept() throws Exception {
		MenuJobsTest.tap(Anim.Widgets_LSwitchMinX + Game.LSwitchButtonWidth / 2,
				(Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) / 2);
	}
}
