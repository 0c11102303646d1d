import com.jalrorel.sdk.android.AppCtrl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Map: viewport setup, level loading, per-frame update sequencing and cut-scene control.
class Map
{
	static int SlowMoDuration;

	static int Time;
	static int DriftState;
	static int State;
	static int StateStartTime;
	static int ViewportRelMinY;
	static int ViewportRelMinX;
	static int ViewportRelMaxY;
	static int ViewportRelMaxX;
	static int ScaledViewportMinX;
	static int ScaledViewportMinY;
	static int ScaledViewportMaxX;
	static int ScaledViewportMaxY;
	static int fDragStartPointerRelPosX;
	static int fDragStartPointerRelPosY;
	static int WaterRectsEnd;
	static int PilesStartOffset;
	static int PilesEndOffset;
	static int ShapeExtrasStartOffset;
	static int ShapeExtrasEndOffset;
	static int PerspectiveBiasesStartOffset;
	static int PerspectiveBiasesEndOffset;
	static int ObstacleRectsStart;
	static int ObstacleRectsEnd;
	static int ObstacleAlertsStart;
	static int ObstacleAlertsEnd;
	static int TunnelStart;
	static int TunnelEnd;
	static int CamPathOffset;
	static int AbsPathsOffset;
	static int RelPathsOffset;
	static int PathsEndOffset;
	static int Units1Start;
	static int Units2Start;
	static int Units3Start;
	static int UnitsEnd;
	static int GoalUnitRefsStart;
	static int GoalUnitRefsEnd;
	static int TrainsStart;
	static int TrainsEnd;
	static int Things1Start;
	static int Things2Start;
	static int ThingsEnd;
	static int MinHeroWeaponLevel;
	static int MaxHeroWeaponLevel;
	static int CutScene_MigsRollStartTime;

	static boolean Skip;
	static boolean Exit;

	static int PlayMode;
	static int ReqUnitCount;
	static int CurUnitCount;

	static int NumBullets = -1;
	static int CutScene_DeadTankScrapsHeadIndex;
	static int NumDestroyedMines;
	static int CutScene_DeadTankPosX;
	static int CutScene_DeadTankPosY;
	static int CutScene_AliveTankPosX;
	static int CutScene_AliveTankPosY;
	static int NumWeakEnemies;
	static int NumDestroyedWeakEnemies;
	static int NumMechs;
	static int NumDestroyedMechs;
	static int NumDestroyedBiplanes;
	static int NumSmashedAircrafts;
	static int MaxBlastedEnemies;
	static boolean PlayerEarnedAward_DefeatSpider;
	static boolean PlayerEarnedAward_DefeatCyclop;
	static boolean PlayerEarnedAward_DefeatBomber;

	static int SlowMoStartTime;
	static boolean SlowMoMode;

	static int CutScene_fBomberRelPosY;
	static int CutScene_fBomberTargetRelPosY;
	static int CutScene_BomberRelPosX;

	static int CamScrapsHeadIndex;

	static Image[] Pics_Image;

	static Image ViewportImage;
	static Graphics ViewportGraphics;

	/**
	 * Fits the fixed-width viewport to the real screen: one side fills the screen and the other is
	 * scaled, rounding to nearest. For example vw=240, vh=320 and w=480 give
	 * h=(320*480+120)/240=640.
	 */
	static void Init()
	{
		int vw = MapInfo.ViewportWidth;
		int vh;
		int w, h;
		if (Main.CanScaledPaintImage)
		{
			if (FracLess(Global.ScreenWidthReal, MapInfo.ViewportWidth, Global.ScreenHeightReal, MapInfo.MaxViewportHeight))
			{
				vh = MapInfo.MaxViewportHeight;
				w = Global.ScreenWidthReal;
				// Adding half the divisor rounds to nearest instead of down.
				h = (vh * w + (vw >> 1)) / vw;
			}
			else if (FracLess(Global.ScreenWidthReal, MapInfo.ViewportWidth, Global.ScreenHeightReal, MapInfo.MinViewportHeight))
			{
				w = Global.ScreenWidthReal;
				h = Global.ScreenHeightReal;
				vh = (h * vw + (w >> 1)) / w;
			}
			else
			{
				vh = MapInfo.MinViewportHeight;
				h = Global.ScreenHeightReal;
				w = (vw * h + (vh >> 1)) / vh;
			}
			// The scaled picture is never shorter than the canvas, so it may overflow the real
			// screen and get a negative ScaledViewportMinY.
			if (h < ScreenCanvas.heightReal)
				h = ScreenCanvas.heightReal;
			// The off-screen viewport image is created only when the scaled size differs from the
			// viewport size.
			if (w != vw || h != vh)
			{
				ViewportImage = Image.createImage(vw, vh);
				ViewportGraphics = ViewportImage.getGraphics();
			}
		}
		else
		{
			// Without scaled painting, the height is clamped into the allowed range, the width
			// stays at ViewportWidth, and both scales come out as 1.
			vh = Global.Clamp(Global.ScreenHeightReal, MapInfo.MinViewportHeight, MapInfo.MaxViewportHeight);
			w = vw;
			h = vh;
		}
		Global.ScreenWidth = vw;
		Global.ScreenHeight = vh;
		ScreenCanvas.width = vw;
		ScreenCanvas.height = vh;
		// Float division: w=480 and vw=240 give 2.0.
		ScreenCanvas.scaleX = (float)0 + w / (float)vw;
		ScreenCanvas.scaleY = (float)0 + h / (float)vh;
		// The 1.01 margin keeps float rounding near 1 from triggering this. The speed factor is
		// the larger scale rounded to nearest: 2.0 gives 2, and 1.4 gives 1.
		if (ScreenCanvas.scaleX > 1.01f || ScreenCanvas.scaleY > 1.01f)
			Script.scaleSpeed((int)(0.5f + Math.max(ScreenCanvas.scaleX, ScreenCanvas.scaleY)));
		if (AppCtrl.context.getResources().getDisplayMetrics().density >= 1.1)
		{
			// The size is multiplied in place, so every call to Init doubles it again.
			Game.DragLocalAreaSize *= 2;
		}
		// Viewport coordinates are centred on 0. vw=240 gives -120..120, and an odd vw=241 gives
		// -120..121.
		ViewportRelMinX = -(vw >> 1);
		ViewportRelMaxX = ViewportRelMinX + vw;
		ViewportRelMinY = -(vh >> 1);
		ViewportRelMaxY = ViewportRelMinY + vh;
		// The scaled viewport is centred on the real screen.
		ScaledViewportMinX = (Global.ScreenWidthReal - w) >> 1;
		ScaledViewportMaxX = ScaledViewportMinX + w;
		ScaledViewportMinY = (Global.ScreenHeightReal - h) >> 1;
		ScaledViewportMaxY = ScaledViewportMinY + h;
	}

	static void Init1()
	{
		InitWaterTile();
	}

	/**
	 * Fields are read in file order, so the reads and Init calls below must keep this sequence.
	 */
	static void StartLoad(String FilePath)
	{
		Global.BeginRead(FilePath);
		try
		{
			PlayMode = Global.ReadUnsignedByte();
			// Any non-zero play mode starts the hero with no lives and weapon level 0.
			if (PlayMode != 0)
			{
				Hero.NumLives = 0;
				Hero.NumLivesOnLevel1 = 0;
				Hero.NumLivesOnLevel2 = 0;
				Hero.NumLivesOnLevel3 = 0;
				Hero.WeaponLevel = 0;
			}
			switch (PlayMode)
			{
			case 0:
				MinHeroWeaponLevel = Global.ReadUnsignedByte();
				MaxHeroWeaponLevel = Global.ReadUnsignedByte();
				break;

			case 1:
				ReqUnitCount = Global.ReadUnsignedByte();
				CurUnitCount = 0;
				break;
			case 2:
				ReqUnitCount = Global.ReadUnsignedByte();
				ReqUnitCount = 140;
				CurUnitCount = 0;
				break;
			}
			NumDestroyedWeakEnemies = 0;
			NumWeakEnemies = 0;
			NumDestroyedMechs = 0;
			NumMechs = 0;
			NumDestroyedBiplanes = 0;
			NumDestroyedMines = 0;
			NumSmashedAircrafts = 0;
			MaxBlastedEnemies = 0;
			PlayerEarnedAward_DefeatSpider = false;
			PlayerEarnedAward_DefeatCyclop = false;
			PlayerEarnedAward_DefeatBomber = false;
			Time = 0;
			DriftState = 0;
			State = 0;
			StateStartTime = 0;
			Skip = false;
			Exit = false;
			SlowMoMode = false;

			// Integer.MIN_VALUE marks that no drag start point is set.
			fDragStartPointerRelPosX = Integer.MIN_VALUE;
			fDragStartPointerRelPosY = Integer.MIN_VALUE;

			// The header offsets are unsigned shorts, 0..65535.
			PilesStartOffset = Global.ReadUnsignedShort();
			ShapeExtrasStartOffset = Global.ReadUnsignedShort();
			PerspectiveBiasesStartOffset = Global.ReadUnsignedShort();
			ObstacleRectsStart = Global.ReadUnsignedShort();
			ObstacleAlertsStart = Global.ReadUnsignedShort();
			TunnelStart = Global.ReadUnsignedShort();

			AbsPathsOffset = Global.ReadUnsignedShort();
			RelPathsOffset = Global.ReadUnsignedShort();

			Units1Start = Global.ReadUnsignedShort();
			Units2Start = Global.ReadUnsignedShort();
			Units3Start = Global.ReadUnsignedShort();
			GoalUnitRefsStart = Global.ReadUnsignedShort();
			TrainsStart = Global.ReadUnsignedShort();
			Things1Start = Global.ReadUnsignedShort();
			Things2Start = Global.ReadUnsignedShort();
			ThingsEnd = Global.ReadUnsignedShort();

			// Each section ends where the next one starts:
			WaterRectsEnd = PilesStartOffset;
			PilesEndOffset = ShapeExtrasStartOffset;
			ShapeExtrasEndOffset = PerspectiveBiasesStartOffset;
			PerspectiveBiasesEndOffset = ObstacleRectsStart;
			ObstacleRectsEnd = ObstacleAlertsStart;
			ObstacleAlertsEnd = TunnelStart;
			TunnelEnd = AbsPathsOffset;
			CamPathOffset = AbsPathsOffset;
			PathsEndOffset = Units1Start;
			UnitsEnd = GoalUnitRefsStart;
			GoalUnitRefsEnd = TrainsStart;
			TrainsEnd = Things1Start;

			InitWater();
			InitShapes();
			InitObstacles();
			InitTunnel();
			InitPaths();
			InitCam();
			InitScraps();
			CamScrapsHeadIndex = -1;
			InitUnits();

			InitTrains();

			{
				// This byte follows whatever the Init calls above consumed. Bit value 2 enables
				// the Cyclop and bit value 4 enables the Spider.
				int BossFlags = Global.ReadUnsignedByte();
				Bomber.Init();
				Cyclop.Init((BossFlags & 2) != 0);
				Spider.Init((BossFlags & 4) != 0);
			}

			InitThings();

			InitBonuses();
		}
		finally
		{
			// The read is closed even when a read throws.
			Global.EndRead();
		}
		CutScene_Init();

		// Replaces the initial -1 once a map is loaded.
		NumBullets = 0;
		Hero.MapInit();
		InitScoring();

		InitTanker();
		InitCracks();
		InitMeteors();
		InitEnergyLines();
		InitZone();
		InitUltimateBlast();

		InitSpeech();
	}

	static void MarkPics()
	{
		int WaypointOffset;
		int WaypointType;

		AnimPlayer.MarkMode = 1;

		MarkAnimsForWater();
		MarkAnimsForObstacles();
		MarkAnimsForTunnel();
		Hero.MarkAnims();
		{
			MarkAnimsForUnits();
			MarkAnimsForTrains();
			Bomber.MarkAnims();
			Cyclop.MarkAnims();
			Spider.MarkAnims();
		}
		MarkAnimsForThings();
		MarkAnimsForBullets();
		MarkAnimsForScraps();
		MarkAnimsForFireHole();
		MarkAnimsForCracks();
		MarkAnimsForUltimateBlast();
		MarkAnimsForBonusShadows();

		// Mark what the camera path markers need:
		WaypointOffset = GetFirstPathMarkerOffset(CamPathOffset);
		// UnpackPathMarker returns the next offset in Res1, the type in Res2 and the cut-scene id
		// in Res4. An offset of 0 ends the list.
		while (WaypointOffset != 0)
		{
			UnpackPathMarker(CamPathOffset, WaypointOffset);
			WaypointOffset = Global.Res1;
			WaypointType = Global.Res2;
			switch (WaypointType)
			{
			case 8: // TankerWing
				AnimPlayer.Mark(AM.TankerWing, 1);
				break;
			case 9: // Tanker tail
				AnimPlayer.Mark(AM.TankerTail, 1);
				AnimPlayer.Mark(AM.TankerTailShadow, 1);
				break;
			case 16: // CutScene
				MarkAnimsForCutScene(Global.Res4);
				break;

			default:
				break;
			}
		}
	}

	static void LoadDone()
	{
		// Shape bounds must exist before the first Update, which runs at Time 0 and activates
		// static units.
		CalcShapeBounds();

		// Do the first update:
		Update();

		ShowPermCountPane();
	}

	static void FreePics()
	{
		int i;
		for (i = 0; i < MapInfo.NumPics; i++)
		{
			Global.FreeImage(Pics_Image, i);
		}
	}

	static void AdvanceTime()
	{
		// Time is incremented before Update, so only the update from LoadDone sees Time 0.
		Time++;
		Update();
	}

	static void Update()
	{
		// Slow motion ends on the exact tick the elapsed time equals the duration, so the test
		// must run every tick. A duration of 0 never ends it here.
		if (SlowMoMode && SlowMoDuration != 0 && Time - SlowMoStartTime == SlowMoDuration)
		{
			SlowMoMode = false;
		}
		if (Time == 0)
			ActivateStaticUnits();
		UpdateCam();
		UpdateDrift();
		UpdateState();

		UpdateTunnel();
		Hero.Update();
		TestCollHeroWithObstacles();

		UpdateUnits();
		UpdateTrains();
		UpdateThings();

		Bomber.Update();
		Cyclop.Update();
		Spider.Update();

		UpdateTanker();
		UpdateBullets();
		TestCollHeroLaserRaysWithEnemies();
		UpdateUltimateBlast();
		TestCollHeroWithAirUnits();
		ExecMineDeathBlasts();
		UpdateBonuses();
		CamScrapsHeadIndex = UpdateScraps(CamScrapsHeadIndex);
		UpdateCracks();
		UpdateMeteors();
		UpdateEnergyLines();
		UpdateZone();
	}

	static void CutScene_Init()
	{
		CutScene_MigsRollStartTime = -1;
		// Integer.MIN_VALUE means the position is not set.
		CutScene_AliveTankPosX = Integer.MIN_VALUE;
		CutScene_AliveTankPosY = Integer.MIN_VALUE;
		CutScene_DeadTankPosX = Integer.MIN_VALUE;
		CutScene_DeadTankPosY = Integer.MIN_VALUE;
		CutScene_DeadTankScrapsHeadIndex = -1;
	}

	// Cut scenes:
	static void StartCutScene(int CutScene)
	{
		// Each case sets the map State for its cut scene. An unknown id leaves State unchanged but
		// still restarts StateStartTime.
		switch (CutScene)
		{
		case 0:
			Hero.Hide();
			State = 3;
			break;

		case 1:
			Hero.Hide();
			State = 13;
			break;

		case 2:
			AnimPlayer.SetPos(0, ViewportRelMaxY);
			AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart);
			StartDrift(Hero.fRelPosX, Hero.fRelPosY,
				Global.FixedFromInt(Global.Res1), Global.FixedFromInt(Global.Res2), Script.Hero_fControlSpeed);
			Hero.Hide();
			State = 15;
			break;

		case 3:
			Hero.DisableShoot();
			State = 21;
			break;

		case 4:
			State = 23;
			break;

		case 5:
			Hero.Hide();
			State = 24;
			break;

		case 6:
			Hero.Hide();
			State = 25;
			break;

		case 7:
			Bomber.State = 0;
			Bomber.StateStartTime = Map.Time;
			State = 26;
			break;

		case 8:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Bomber.ShootStartTime = Integer.MIN_VALUE;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberParatrooper, AM.BomberParatrooper_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberTargetRelPosY = Global.FixedFromInt(Global.Res2);
			// The bomber starts below the viewport bottom by its shadow extent plus half the
			// shadow offset, and heads for the marker's Y.
			CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMaxY + AM.BomberShadow_MaxY + (Script.ShadowOffsetY >> 1));
			State = 40;
			break;

		case 9:
			Hero.Hide();
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberRelPosY = Global.FixedFromInt(Global.Res2);
			State = 42;
			break;

		case 10:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
			CutScene_BomberRelPosX = Global.Res1;
			CutScene_fBomberRelPosY = Global.FixedFromInt(Global.Res2);
			// Res1 and Res2 from the bomber marker are used above, before this second marker
			// lookup overwrites them.
			AnimPlayer.SetPos(0, ViewportRelMinY);
			AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
			StartDrift(Hero.fRelPosX, Hero.fRelPosY,
				Global.FixedFromInt(Global.Res1), Global.FixedFromInt(Global.Res2), Script.Hero_fControlSpeed);
			Hero.Hide();
			State = 45;
			break;

		case 11:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 49;
			break;

		case 12:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 50;
			break;

		case 13:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 51;
			break;

		case 14:
			Bomber.State = 1;
			Bomber.StateStartTime = Map.Time;
			Hero.DisableShoot();
			State = 54;
			break;

		case 15:
			Hero.Hide();
			State = 59;
			break;

		case 16:
			State = 65;
			break;
		}
		StateStartTime = Map.Time;
	}

	static void CutScene_LoopOffset(int ViewportDeltaX, int ViewportDeltaY)
	{
		// The X value alone marks a position as unset, and unset positions are not shifted so the
		// sentinel stays intact.
		if (CutScene_AliveTankPosX != Integer.MIN_VALUE)
		{
			CutScene_AliveTankPosX += ViewportDeltaX;
			CutScene_AliveTankPosY += ViewportDeltaY;
		}
		if (CutScene_DeadTankPosX != Integer.MIN_VALUE)
		{
			CutScene_DeadTankPosX += ViewportDeltaX;
			CutScene_DeadTankPosY += ViewportDeltaY;
		}
	}

	static void MarkAnimsForCutScene(int CutScene)
	{
		switch (CutScene)
		{
		case 0:
			AnimPlayer.Mark(AM.RedAliensEncounter, 1);
			AnimPlayer.Mark(AM.RedAlienShadow, 5);
			AnimPlayer.Mark(AM.RedAlienMove, 5);

			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			AnimPlayer.Mark(AM.ZoneBand1, 1);
			AnimPlayer.Mark(AM.ZoneBand2, 1);
			AnimPlayer.Mark(AM.Zone, 1);
			break;

		case 1:
		case 5:
		case 6:
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			break;

		case 2:
			AnimPlayer.Mark(AM.TankerTutorial, 1);
			break;

		case 3:
		case 4:
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 7:
			Hero.MarkAnimsForMig();
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			Bomber.MarkAnimsForCutScene();
			MarkAnimsForTankBase();
			MarkAnimsForMortarGun();
			break;

		case 9:
			Bomber.MarkAnimsForCutScene();
			Bomber.MarkAnimsForClash();
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 11:
		case 12:
		case 13:
			Bomber.MarkAnimsForCutScene();
			AnimPlayer.Mark(AM.BomberEncounter, 1);
			break;

		case 14:
			Bomber.MarkAnimsForCutScene();
			AnimPlayer.Mark(AM.BomberEncounter, 1);
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			break;

		case 15:
			AnimPlayer.Mark(AM.Hero2Enter2, 1);
			AnimPlayer.Mark(AM.TunnelMeteor, 1);
			MarkAnimsForEnergyLines();
			Bomber.MarkAnimsForCutScene();
			Bomber.MarkAnimsForClash();
			break;
		}
	}
}
