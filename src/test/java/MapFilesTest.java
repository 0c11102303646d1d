import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import host.MidpRunner;

/**
 * The 20 map files as the game loads them (Map.StartLoad, after the app has started): each is read
 * to its last byte, every record section ends where the next header offset begins, and MapInfo's
 * flags for the story maps agree with what the map holds.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFilesTest {

	@Test
	public void everyMapLoadsToItsEndWithItsSectionsWhereTheHeaderSays() throws Exception {
		Start.launch();
		Start.locked(() -> {
			for (int n = 1; n <= 20; n++) {
				String name = "/maps/" + n + ".map";
				Game.SelMapIndex = n - 1;
				Map.StartLoad(name);
				assertEquals(name + " read to its end", (length(name) - 1) % Global.ReadBufLen + 1, Global.ReadBufPos);

				int i = Map.PilesStartOffset;
				while (i < Map.ShapeExtrasStartOffset)
					i = pileEnd(i);
				assertEquals(name + " piles", Map.ShapeExtrasStartOffset, i);
				boolean rel = Map.RelPathsOffset == Map.Units1Start;
				for (i = Map.AbsPathsOffset; i < Map.Units1Start; i = Map.Data[i + 2] + Map.Data[i + 3]) {
					assertTrue(name + " path", Map.Data[i] >= 2);
					rel |= i == Map.RelPathsOffset;
				}
				assertTrue(name + " paths", i == Map.Units1Start && rel);
				boolean mechs = false, units2 = Map.Units2Start == Map.UnitsEnd, units3 = Map.Units3Start == Map.UnitsEnd;
				for (i = Map.Units1Start; i < Map.UnitsEnd; i = Map.CalcUnitEnd(i, Map.Data[i])) {
					units2 |= i == Map.Units2Start;
					units3 |= i == Map.Units3Start;
					mechs |= Map.Data[i] == Map.UnitType_Mech;
				}
				assertTrue(name + " units", i == Map.GoalUnitRefsStart && units2 && units3);
				for (i = Map.TrainsStart; i < Map.TrainsEnd; i = Map.Data[i])
					assertTrue(name + " train", Map.Data[i] > i);
				assertEquals(name + " trains", Map.Things1Start, i);
				boolean things2 = Map.Things2Start == Map.ThingsEnd;
				for (i = Map.Things1Start; i < Map.ThingsEnd; i = Map.CalcThingEnd(i, Map.Data[i]))
					things2 |= i == Map.Things2Start;
				assertTrue(name + " things", i == Map.ThingsEnd && things2);

				if (n <= 18) {
					assertEquals(name + " tunnel", Map.TunnelStart < Map.TunnelEnd, MapInfo.StoryMapHasTunnel(n - 1));
					assertEquals(name + " paratrooper", Map.PlayMode == 1, MapInfo.StoryMapHasParatrooper(n - 1));
					assertEquals(name + " goal units", Map.HasGoalUnits(), MapInfo.StoryMapHasGoalUnits(n - 1));
					assertEquals(name + " mechs", mechs, MapInfo.StoryMapHasMechs(n - 1));
				}
			}
		});
	}

	/** Steps over a pile the way Map.CalcPileBounds does. */
	private static int pileEnd(int pile) {
		int o = pile + 1;
		for (int k = 0; k < Map.Data[pile]; k++)
			o += new int[] {Map.PictureOccSize, Map.SolidRectSize, Map.ModelOccSize, Map.ModuleOccSize, Map.ElevatedGroupSize}[Map.Data[o] & 7];
		return o;
	}

	private static int length(String name) {
		try (InputStream in = Start.activity.getAssets().open(name.substring(1))) {
			int n = 0;
			while (in.read() >= 0)
				n++;
			return n;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
