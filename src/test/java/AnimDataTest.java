import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.jalrorel.sdk.android.AppCtrl;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import javax.microedition.lcdui.GraphicsCanvas;

/** /a.bin as AnimPlayer.Init reads it: every AM/Anim animation offset starts a walkable record. */
@RunWith(host.MidpRunner.class)
public class AnimDataTest
{
	static final int[] SIZE = {6, 10, 7, 5, 6};

	@Test
	public void everyAnimOffsetPointsAtAnAnimationRecord() throws Exception
	{
		AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
		AnimPlayer.Init0();
		AnimPlayer.Init();
		int n = 0;
		for (Class<?> c : new Class<?>[] {AM.class, Anim.class})
			for (Field f : c.getDeclaredFields())
			{
				String name = f.getName();
				// Animation offsets are the names without '_' (and Anim's FinishIcon_X, Icon_X, MapAward_X).
				if (f.getType() != int.class || !(name.indexOf('_') < 0 || name.matches("(FinishIcon|Icon|MapAward)_[A-Za-z]+"))
						|| name.matches("MaxBodyHeight|GoalUnitFrameMargin|AnimationsSize|NumPics"))
					continue;
				int a = f.getInt(null);
				short[] s = AnimPlayer.Animations;
				assertTrue(name, a >= 0 && a < s.length && s[a] >= 0);
				for (int i = 0; i < 2 * s[a]; i++)
					assertTrue(name + " clip pair", s[a + 1 + i] > 0 && s[a + 1 + i] < s.length);
				walk(name, s, a + 1 + 2 * s[a], 0);
				n++;
			}
		assertTrue("anim count " + n, n > 200);
	}

	/** A clipped group inside a clipped group: after painting, the clip is the one before it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nestedClippedNodesRestoreTheOuterClip() throws Exception
	{
		AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
		AnimPlayer.Animations = new short[] {
			2, 5, 22, 10, 15, // clip pairs: node 5 by rect 22, node 10 by rect 15
			27, 22, 1, 0, 0, // 5: clipped group with children, next sibling 22
			27, 0, 1, 0, 0, // 10: its child, a clipped group with children
			2, 0, 1, 0, -14, 4, 4, // 15: the inner clip rect, child of 10
			2, 0, 1, 0, -15, 10, 10 // 22: the outer clip rect, a top-level rect
		};
		Global.Graphics2D = new GraphicsCanvas(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)));
		Global.Graphics2DHeight = 20;
		Global.Graphics2D.setClip(0, 0, 20, 20);
		AnimPlayer.SetPos(0, 0);
		AnimPlayer.Paint(0, 0);
		assertEquals(0, Global.Graphics2D.getClipY());
		assertEquals(20, Global.Graphics2D.getClipHeight());
		assertEquals(20, Global.Graphics2D.getClipWidth());
	}

	static void walk(String name, short[] s, int node, int depth)
	{
		assertTrue(name + " depth", depth < AnimPlayer.MaxTreeDepth);
		for (; node != 0; node = s[node + 1])
		{
			assertTrue(name + " node " + node, node > 0 && node + 5 <= s.length);
			int h = s[node], type = h & 7;
			assertTrue(name + " type", type <= 4 && node + SIZE[type] <= s.length);
			assertTrue(name + " picture", type != 0 || s[node + 5] < Anim.NumPics);
			for (int bit = 6; bit <= 13; bit++)
				if ((h & 1 << bit) != 0)
				{
					// An animated field holds a track: key count K >= 1, then K (time, value) pairs, times ascending.
					int t = s[node + bit - 4], k = s[t] >>> 2;
					assertTrue(name + " track", t > 0 && k >= 1 && t + 2 * k < s.length);
					for (int i = 1; i < k; i++)
						assertTrue(name + " key order", s[t + 1 + 2 * i] > s[t - 1 + 2 * i]);
				}
			if ((h & AnimPlayer.NodeHeader_HasChildNodes) != 0)
				walk(name, s, node + SIZE[type], depth + 1);
		}
	}
}
