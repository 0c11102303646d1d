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
 * The hero in play mode 0 and the two ground bosses, on the real story maps. Each test launches
 * the app, then holds the game thread off (Main.FRAME) and loads and runs a map the way Game does
 * it: Reset, ReplayMap (StartLoad + LoadDone), then AdvanceTime per tick.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeroTest {
	// SelMapIndex of the story maps used (file /maps/<index+1>.map).
	static final int StandardMap = 1, CyclopMap = 13, SpiderMap = 15;

	@Test
	public void heroShootsIsHitTakesABonusAndLeavesAtThePathEnd() throws Exception {
		Start.launch();
		Start.locked(HeroTest::standardMap);
	}

	private static void standardMap() {
		load(StandardMap);
		assertTrue("an enemy is shot down", run(() -> Map.NumDestroyedWeakEnemies > 0, 6000, false));

		assertTrue(run(() -> Hero.IsShown() && Map.Time >= Hero.ProtectionEndTime, 1000, false));
		int lives = Hero.NumLives;
		int deaths = Hero.NumDeaths;
		enemyBulletAtHero(200);
		run(() -> false, 1, false);
		assertFalse("killed", Hero.IsShown());
		assertEquals(deaths + 1, Hero.NumDeaths);
		run(() -> false, Hero.DeathDuration, false);
		assertEquals("one life used", lives - 1, Hero.NumLives);
		assertTrue("respawned", Hero.IsShown());
		assertEquals(100, Hero.Health);

		int armor = Hero.Armor;
		Map.AddFloatingBonus(Map.BonusType_Armor2, Hero.AbsPosX, Hero.AbsPosY);
		run(() -> false, 1, false);
		assertEquals("armor bonus taken", Math.min(armor + 50, 100), Hero.Armor);

		assertTrue("the map ends", run(() -> Map.Exit, 40000, true));
		assertFalse("the hero has flown away", Hero.IsShown());
		assertTrue(Hero.NumLives >= 0);
	}

	@Test
	public void cyclopMapIsLostWhenTheLivesRunOutAndWonWhenItIsShotDown() throws Exception {
		Start.launch();
		Start.locked(() -> {
			bossWins(CyclopMap, Cyclop::GetHealths);
			bossShotDown(CyclopMap, Cyclop::GetHealths);
			assertTrue(Map.PlayerEarnedAward_DefeatCyclop);
		});
	}

	@Test
	public void spiderMapIsLostWhenTheLivesRunOutAndWonWhenItIsShotDown() throws Exception {
		Start.launch();
		Start.locked(() -> {
			bossWins(SpiderMap, Spider::GetHealths);
			bossShotDown(SpiderMap, Spider::GetHealths);
			assertTrue(Map.PlayerEarnedAward_DefeatSpider);
		});
	}

	private static void bossShotDown(int mapIndex, BooleanSupplier fight) {
		load(mapIndex);
		assertTrue("the boss fight starts", run(fight, 20000, true));
		assertTrue("the map ends", run(() -> Map.Exit, 40000, true));
		assertFalse("the boss is down", fight.getAsBoolean());
		assertTrue(Hero.NumLives >= 0);
	}

	/** The hero stops firing (as marker 14 does) and the boss shoots it down for good. */
	private static void bossWins(int mapIndex, BooleanSupplier fight) {
		load(mapIndex);
		assertTrue("the boss fight starts", run(fight, 20000, true));
		Hero.DisableShoot();
		assertTrue("all lives lost", run(() -> Hero.NumLives == -1, 20000, false));
		run(() -> false, 2 * Hero.DeathDuration, false);
		assertEquals("no respawn", -1, Hero.NumLives);
		assertFalse(Hero.IsShown());
		assertTrue("the boss still fights", fight.getAsBoolean());
		assertFalse(Map.Exit);
	}

	private static void enemyBulletAtHero(int damage) {
		Map.BeginNewBullet();
		Map.NewBullet_SetType(Map.BulletType_M8);
		Map.NewBullet_SetDamage(damage);
		Map.NewBullet_SetPos(Hero.AbsPosX, Hero.AbsPosY);
		Map.NewBullet_SetVel(0, 0);
		Map.EndNewBullet();
	}

	/**
	 * Advances the map tick by tick (pressing "more" on speeches) until done or maxTicks. With
	 * god set, a god-mode bonus is dropped on the hero before its protection runs out.
	 */
	private static boolean run(BooleanSupplier done, int maxTicks, boolean god) {
		for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
			if (god && Hero.IsShown() && Map.Time >= Hero.ProtectionEndTime - 10)
				Map.AddFloatingBonus(Map.BonusType_GodMode, Hero.AbsPosX, Hero.AbsPosY);
			if (Map.HasSpeech())
				Map.MoreButtonActivated();
			Map.AdvanceTime();
		}
		return done.getAsBoolean();
	}

	private static void load(int mapIndex) {
		if (Profile.Active == null)
			ProfileManager.newProfile("Pilot");
		Game.SelMapIndex = mapIndex;
		Game.Reset();
		Game.ReplayMap();
		assertEquals(0, Map.PlayMode);
	}
}
