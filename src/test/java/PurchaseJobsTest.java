import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;

import host.MidpRunner;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * B1-B3: purchases run through the SMS purchaser. Robolectric's device sends no SMS, so a real
 * purchase is refused; a delivery takes the test's own MonetizationProfile.addPurchaseProduct
 * call, as a sent SMS makes it.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseJobsTest {

	@Test
	public void aLifeFromTheHudShopEndsInTheErrorPopupWhenNoSmsIsSent() throws Exception {
		PauseFinishJobsTest.toFirstMap();
		Start.until(() -> {
			if (Map.HasSpeech()) ModeJobsTest.locked(Map::SkipButtonActivated);
			return Map.GetHUDButton1Id() == 1;
		}, 30000, "the shop button");
		final int lives = Hero.NumLives, ultimates = Hero.NumUltimates, armor = Hero.Armor;
		MenuJobsTest.tap(Anim.HUD_ShopButtonMinX + 10, Anim.HUD_ShopButtonMinY + (Anim.HUDButton_MaxY - Anim.HUDButton_MinY) / 2);
		Start.until(() -> Game.CurScreenId == Game.Screen_Shop, 10000, "shop");
		ModeJobsTest.choose(0, Game.Screen_Buy); // an extra life
		Start.until(() -> Game.MessageBoxIsPopup && Strings.getProperty("error").equals(Game.MessageBoxText), 10000, "error popup");
		Start.ticks(25);
		ModeJobsTest.press("BACK"); // the popup closed ends the purchase
		Start.until(() -> Game.CurScreenId == Game.Screen_Shop, 10000, "shop");
		assertEquals(lives, Hero.NumLives);
		assertEquals(ultimates, Hero.NumUltimates);
		assertEquals(armor, Hero.Armor);
		assertEquals("nothing bought", 0, Profile.Active.getProductPurchasesQty(Game.PRODUCT_Life));
		Start.stop();
	}

	@Test
	public void aPaidModeUnlocksAndAPaidLifeRescuesTheJet() throws Exception {
		ModeJobsTest.toMainMenu();
		ModeJobsTest.choose(1, Game.Screen_GameMode);
		ModeJobsTest.choose(1, Game.Screen_GameMode); // locked: a popup with the buy offer
		Start.until(() -> Game.MessageBoxIsPopup && Game.buy_demolition_Message, 10000, "lock popup");
		MenuJobsTest.tap(Anim.Widgets_LSwitchMinX + 10, (Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) / 2);
		paid(Game.PRODUCT_Demolition);
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 10000, "game mode");
		ModeJobsTest.choose(1, Game.Screen_StoryMaps);
		assertEquals("demolition", 1, Game.GameMode);

		ModeJobsTest.press("BACK");
		Start.until(() -> Game.CurScreenId == Game.Screen_GameMode, 10000, "game mode");
		ModeJobsTest.choose(0, Game.Screen_StoryMaps);
		ModeJobsTest.settle();
		ModeJobsTest.press("DPAD_CENTER");
		Start.until(() -> Game.CurScreenId == Game.Screen_PlayMap, 60000, "play");
		ModeJobsTest.killHero();
		Start.until(() -> Game.CurScreenId == Game.Screen_BuyRescueLife, 10000, "rescue-life offer");
		PauseFinishJobsTest.tapLeftSwitch(); // yes
		paid(Game.PRODUCT_Life);
		Start.until(() -> Game.CurScreenId == Game.Screen_Pause, 10000, "pause");
		assertEquals("the jet flies on", 0, Hero.NumLives);
		Start.locked(() -> ProfileManager.activateProfile(0)); // read back from the store
		assertTrue("unlock saved", Game.UserState(4));
		Start.stop();
	}

	/** On the Buy screen, refused as no SMS went out: the product marked purchased, as a sent SMS does. */
	static void paid(int product) throws Exception {
		Start.until(() -> Game.CurScreenId == Game.Screen_Buy && Game.MessageBoxIsPopup, 10000, "Buy screen");
		final Method add = Class.forName("com.jalrorel.sdk.MonetizationProfile").getDeclaredMethod("addPurchaseProduct",
				int.class, int.class, int.class, int.class, int.class, int.class);
		add.setAccessible(true);
		Start.locked(() -> {
			try {
				add.invoke(null, 0, product, -1, -1, 1, -1);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
