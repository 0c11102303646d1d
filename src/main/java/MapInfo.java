/**
 * Tables of the maps in src/main/assets/maps and of the map pictures /pngs/mN.png. Written by
 * tools/gen_maps.py together with the maps, so that the flags agree with what each map holds.
 */
class MapInfo
{
	static final int ViewportWidth = 240;
	static final int MinViewportHeight = 320;
	static final int MaxViewportHeight = 400;
	static final int ModelsMinZ = 0;

	static final int NumPics = 3;
	static final boolean[] Pics_IsShadow = { false, true, false };
	static final boolean[] Pics_HasMask = { false, false, true };
	/** MinX, MaxX, MinY, MaxY quads in picture coordinates. */
	static final int[] MaskRects = { 0, 20, 0, 20 };

	static final String[] StoryMaps_Path = { "/maps/1.map", "/maps/2.map", "/maps/3.map", "/maps/4.map", "/maps/5.map", "/maps/6.map", "/maps/7.map", "/maps/8.map", "/maps/9.map", "/maps/10.map", "/maps/11.map", "/maps/12.map", "/maps/13.map", "/maps/14.map", "/maps/15.map", "/maps/16.map", "/maps/17.map", "/maps/18.map" };
	static final int[] StoryMaps_GoldenScore = { 43000, 67000, 79000, 49000, 72000, 85000, 598000, 56000, 177000, 96000, 72000, 48000, 83000, 248000, 580000, 241000, 87000, 253000 };
	static final int[] StoryMaps_SilverScore = { 24000, 38000, 44000, 28000, 40000, 48000, 336000, 31000, 99000, 54000, 40000, 27000, 47000, 140000, 326000, 135000, 49000, 142000 };

	/** Sets Global.Res1/Res2 to the start and end of the picture's quads in MaskRects. */
	static void GetMaskRects(int PicIndex)
	{
		switch (PicIndex)
		{
		case 2:
			Global.Res1 = 0;
			Global.Res2 = 4;
			break;
		default:
			Global.Res1 = Global.Res2 = 0;
		}
	}

	/** The maps hold no model shapes; a model index stands for itself. */
	static int GetModel(int ModelIndex)
	{
		return ModelIndex;
	}

	/** Story map i (0-based) has goal (VIP) units. */
	static boolean StoryMapHasGoalUnits(int i)
	{
		return i == 1 || i == 7;
	}

	/** Story map i (0-based) has mechs. */
	static boolean StoryMapHasMechs(int i)
	{
		return i == 4 || i == 9 || i == 13 || i == 16;
	}

	/** Story map i (0-based) has a tunnel section. */
	static boolean StoryMapHasTunnel(int i)
	{
		return i == 11;
	}

	/** Story map i (0-based) is played as the paratrooper (PlayMode 1). */
	static boolean StoryMapHasParatrooper(int i)
	{
		return i == 3;
	}

	/** Story map i (0-based) has weak enemies (units other than tri mines, armed train cars, defenses). */
	static boolean StoryMapHasWeakEnemies(int i)
	{
		return true;
	}
}
