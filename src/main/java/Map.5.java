import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Map {
	static int PlayMode;       //0=hero, 1=bomber
	static int State;
	static int StateStartTime;
	static int Time;

	static int RefViewportMaxX;
	static int RefViewportMaxY;
	static int RealViewportMinX;
	static int RealViewportMinY;
	static int RealViewportMaxX;
	static int RealViewportMaxY;
	static int ViewportRelMinX;
	static int ViewportRelMinY;
	static int ViewportRelMaxX;
	static int ViewportRelMaxY;
	static int ScaledViewportMinX;
	static int ScaledViewportMinY;
	static int ScaledViewportMaxX;
	static int ScaledViewportMaxY;

	static int RefCamPosX;
	static int RefCamPosY;
	static int fCamSpeed;
	static int RealCamPosX;
	static int RealCamPosY;
	static int CamScrapsHeadIndex;

	static int CutScene_AliveTankPosX;
	static int CutScene_AliveTankPosY;
	static int CutScene_AliveTankMoveTime;
	static int CutScene_DeadTankPosX;
	static int CutScene_DeadTankPosY;
	static int CutScene_DeadTankMoveTime;
	static int CutScene_DeadTankScrapsHeadIndex;
	static int CutScene_Mig1PosX;
	static int CutScene_Mig1PosY;
	static int CutScene_Mig2PosX;
	static int CutScene_Mig2PosY;
	static int CutScene_Mig3PosX;
	static int CutScene_Mig3PosY;
	static int CutScene_MigsRollStartTime;
	static int CutScene_RedAlien1PosX;
	static int CutScene_RedAlien1PosY;
	static int CutScene_RedAlien2PosX;
	static int CutScene_RedAlien2PosY;
	static int CutScene_RedAlien3PosX;
	static int CutScene_RedAlien3PosY;
	static int CutScene_fBomberRelPosY;

	static int DriftState;
	static int fDriftRelPosX;
	static int fDriftRelPosY;
	static int fDriftTargetRelPosX;
	static int fDriftTargetRelPosY;
	static int fDriftSpeed;
	static int fDriftVelX;
	static int fDriftVelY;
	static int fPointerRelPosX;
	static int fPointerRelPosY;
	static int fDragStartPointerRelPosX;
	static int fDragStartPointerRelPosY;

	static final int[] Data = new int[16557];

	static int WaterRectsEnd;
	static Image WaterTile;
	static int WaterTileSize = Integer.MIN_VALUE;
	static Graphics WaterTileGraphics;

	static int ShapeLayer1PileOffset;
	static int ShapeLayer2PileOffset;
	static int ShapeLayer3PileOffset;
	static int Units1Start;
	static int Units2Start;
	static int Units3Start;
	static int UnitsEnd;
	static int Things1Start;
	static int Things2Start;
	static int ThingsEnd;

	static boolean SlowMoMode;
	static int SlowMoStartTime;
	static int SlowMoDuration;
	static boolean UseMask = true;
	static boolean HasMask = false;
	static boolean Exit;
	static boolean Skip;
	static int TowerShownLightIndex;

	//******************************************************************************

	static void StartBombingTutorial() {
		// X is the midpoint of RefCamPosX and RefViewportMaxX.
		CutScene_AliveTankPosX = (RefCamPosX + RefViewportMaxX) >> 1;
		CutScene_AliveTankPosY = RefViewportMaxY - AM.TankBaseMove1_MoveCellMinX;
		CutScene_AliveTankMoveTime = 0;
		State = 33;
		StateStartTime = Time;
	}

	static void MoveBombingTutorialTank() {
		CutScene_AliveTankPosY = RefCamPosY;
		CutScene_AliveTankMoveTime++;
	}

	static void DestroyBombingTutorialTank() {
		// Only acts in state 37. The alive tank's position and animation time move to the dead
		// tank, then the alive one is hidden with the sentinel.
		if (State == 37) {
			CutScene_DeadTankPosX = CutScene_AliveTankPosX;
			CutScene_DeadTankPosY = CutScene_AliveTankPosY;
			CutScene_DeadTankMoveTime = CutScene_AliveTankMoveTime;
			CutScene_AliveTankPosX = Integer.MIN_VALUE;
			CutScene_AliveTankPosY = Integer.MIN_VALUE;
			// Scraps are chained from the previous head index, and the returned value becomes the
			// new head.
			CutScene_DeadTankScrapsHeadIndex = AddDeathScraps(CutScene_DeadTankScrapsHeadIndex, 0, 0);
			State = 38;
			StateStartTime = Time;
		}
	}

	static void SetCamSpeedFromBar() {
		// Global.Res3 and Res4 must be set before the call. A difference of 50 gives a speed of 5.
		fCamSpeed = Global.DivInt(Global.Res4 - Global.Res3, 10);
	}

	static void StartDrift(int fStartRelPosX, int fStartRelPosY, int fTargetRelPosX, int fTargetRelPosY, int fSpeed) {
		DriftState = 1;
		fDriftRelPosX = fStartRelPosX;
		fDriftRelPosY = fStartRelPosY;
		fDriftTargetRelPosX = fTargetRelPosX;
		fDriftTargetRelPosY = fTargetRelPosY;
		fDriftSpeed = fSpeed;
		// CalcVel leaves the per-step velocity in Global.Res1/Res2, which are read straight after.
		CalcVel(
			Global.RoundFixed(fTargetRelPosX - fStartRelPosX),
			Global.RoundFixed(fTargetRelPosY - fStartRelPosY),
			fSpeed
		);
		fDriftVelX = Global.Res1;
		fDriftVelY = Global.Res2;
	}

	static void UpdateDrift() {
		if (DriftState == 1) {
			// Done in long because squaring fixed-point differences can overflow int.
			long RelDx = fDriftTargetRelPosX - fDriftRelPosX;
			long RelDy = fDriftTargetRelPosY - fDriftRelPosY;
			long Distance2 = RelDx * RelDx + RelDy * RelDy;
			// Stops once the target is within one step and snaps to it, so the drift never
			// overshoots.
			if (Distance2 <= (long)fDriftSpeed * fDriftSpeed) {
				EndDrift();
			} else {
				fDriftRelPosX += fDriftVelX;
				fDriftRelPosY += fDriftVelY;
			}
		}
	}

	static void EndDrift() {
		if (DriftState == 1) {
			fDriftRelPosX = fDriftTargetRelPosX;
			fDriftRelPosY = fDriftTargetRelPosY;
			DriftState = 2;
		}
	}

	static void StopDrift() {
		DriftState = 0;
	}

	static void FillViewportWithMeteors() {
		// Runs enough updates for the minimum meteor speed to cross the viewport height.
		for (
			int i = Global.FixedFromInt(ViewportRelMaxY - ViewportRelMinY) / Script.Portal_fMinMeteorSpeed;
			i-- > 0;
		) {
			UpdateMeteors();
		}
	}

	static void PlaceBomberBeyondViewport() {
		CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMaxY - AM.BomberShadow_MinY
			+ (Script.ShadowOffsetY >> 1));
	}

	static void ExitSuccess() {
		Exit = true;
	}

	static void ExitSuccessCHEAT() {
		Exit = true;
	}

	//******************************************************************************

	static void EnableSlowMo(int Duration) {
		SlowMoMode = true;
		SlowMoStartTime = Time;
		SlowMoDuration = Duration;
	}

	static void DisableSlowMo() {
		SlowMoMode = false;
	}

	static int GetHUDButton1Id() {
		// States 20 and 39 show id 3, and these are the two states RepeatButtonActivated handles.
		return
			State == 0 || State == 23
				?
					ShopIsAvail()
						? 1
						: 0
				:
					State == 20
						?
							3
							:
							State == 39
								?
									3
									:
									2
		;
	}

	static boolean ShopIsAvail() {
		return
			(Game.isProductSupported(0)
				|| Game.isProductSupported(1)
				|| Game.isProductSupported(4)
				|| Game.isProductSupported(2)
				|| Game.isProductSupported(3)
				|| Game.isProductSupported(5)
				|| Game.isProductSupported(6)
				|| Game.isProductSupported(7))
			&& PlayMode == 0 && Game.GameMode != 3
		;
	}

	static int GetHUDButton2Id() {
		// Speech takes priority over the hero-mode button.
		return
			HasSpeech()
				?
					5
				:
					PlayMode == 0
						?
							4
							:
							0
		;
	}

	static void SkipButtonActivated() {
		ExitSpeech();
		Skip = true;
	}

	static void RepeatButtonActivated() {
		switch (State) {
			case 20:
				ExitSpeech();
				StartSpeech(12);
				State = 16;
				break;

			// The crosshair is recentred before the tutorial restarts in state 33.
			case 39:
				ExitSpeech();
				Bomber.fCrosshairRelPosX = 0;
				Bomber.fCrosshairRelPosY = 0;
				StartBombingTutorial();
				break;
		}
	}

	static void UltimateButtonActivated() {
		Hero.UseUltimate = true;
	}

	static void KeyDown(int Key) {
		Hero.KeyDown(Key);
		Bomber.KeyDown(Key);
	}

	static void PointerDown() {
		CalcPointerRelPos();
		fDragStartPointerRelPosX = fPointerRelPosX;
		fDragStartPointerRelPosY = fPointerRelPosY;
		switch (PlayMode) {
			case 0:
				Hero.PointerDown();
				break;

			case 1:
			case 2:
				Bomber.PointerDown();
				break;
		}
	}

	static void PointerDrag() {
		// Integer.MIN_VALUE means no drag is active. A drag or release without a preceding
		// PointerDown is ignored.
		if (fDragStartPointerRelPosX != Integer.MIN_VALUE) {
			CalcPointerRelPos();
			switch (PlayMode) {
				case 0:
					Hero.PointerDrag();
					break;

				case 1:
				case 2:
					Bomber.PointerDrag();
					break;
			}
		}
	}

	static void PointerUp() {
		if (fDragStartPointerRelPosX != Integer.MIN_VALUE) {
			try {
				CalcPointerRelPos();
				switch (PlayMode) {
					case 0:
						Hero.PointerUp();
						break;

					case 1:
					case 2:
						Bomber.PointerUp();
						break;
				}
			}
			finally {
				// Cleared in finally so a throwing handler cannot leave the drag stuck active.
				fDragStartPointerRelPosX = fDragStartPointerRelPosY = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Linear map from scaled screen coordinates to viewport-relative ones. With scaled X 0..200,
	 * relative X -100..100 and the pointer at 50, the result is (-100*150 + 100*50) / 200 = -50.
	 */
	static void CalcPointerRelPos() {
		fPointerRelPosX =
			Global.DivInt(
				(
					ViewportRelMinX * (ScaledViewportMaxX - Kbd.PointerRealX)
					+ ViewportRelMaxX * (Kbd.PointerRealX - ScaledViewportMinX)
				),
				ScaledViewportMaxX - ScaledViewportMinX
			)
		;
		fPointerRelPosY =
			Global.DivInt(
				(
					ViewportRelMinY * (ScaledViewportMaxY - Kbd.PointerRealY)
					+ ViewportRelMaxY * (Kbd.PointerRealY - ScaledViewportMinY)
				),
				ScaledViewportMaxY - ScaledViewportMinY
			)
		;
	}

	static void EnumPlayerCollGeom() {
		switch (PlayMode) {
			case 0:
				Hero.EnumCollGeom();
				break;

			case 1:
				Bomber.EnumCollGeom();
				break;
		}
	}

	static void EnumEnemyCollGeom() {
		// The bomber counts as an enemy only in hero mode. After each group, ExitEnumCollGeom can
		// end the enumeration early.
		if (PlayMode == 0) {
			Bomber.EnumCollGeom();
			if (ExitEnumCollGeom()) {
				return;
			}
		}
		Cyclop.EnumCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		Spider.EnumCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumUnitsCollGeom(true);
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumTrainsCollGeom();
		if (ExitEnumCollGeom()) {
			return;
		}
		EnumThingsCollGeom();
	}

	//******************************************************************************

	static void Paint() {
		PaintViewport();
	}

	static void ResetClip() {
		Global.Graphics2D.setClip(0, 0, Global.Graphics2DWidth, Global.Graphics2DHeight);
	}

	static int Graphics2DMinX;
	static int Graphics2DMinY;
	static int Graphics2DMaxX;
	static int Graphics2DMaxY;

	static int VisMinX;
	static int VisMinY;
	static int VisMaxX;
	static int VisMaxY;

	/**
	 * Calls run in draw order, and each one paints over the ones before. Reordering changes which
	 * layer covers which.
	 */
	static void PaintViewport() {
		// Painting errors are ignored
		try {
			// The camera is centred. With a width of 176, the left edge is RealCamPosX - 88.
			Graphics2DMinX = RealCamPosX - (Global.Graphics2DWidth >> 1);
			Graphics2DMaxX = Graphics2DMinX + Global.Graphics2DWidth;
			Graphics2DMinY = RealCamPosY - (Global.Graphics2DHeight >> 1);
			Graphics2DMaxY = Graphics2DMinY + Global.Graphics2DHeight;

			TowerShownLightIndex = -1;

			PaintWater();
			PaintTunnel();
			AnimPlayer.SetPos(- Graphics2DMinX, - Graphics2DMinY);
			int ModelsMinZ = MapInfo.ModelsMinZ;
			// Visible bounds at depth ModelsMinZ under perspective. With Camera_PosZ 100,
			// ModelsMinZ 20 and ViewportRelMinX -120, the offset is -120*80/100 = -96.
			VisMinX = RealCamPosX + ViewportRelMinX * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMaxX = RealCamPosX + ViewportRelMaxX * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMinY = RealCamPosY + ViewportRelMinY * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			VisMaxY = RealCamPosY + ViewportRelMaxY * (Script.Camera_PosZ - ModelsMinZ) / Script.Camera_PosZ;
			PaintUnits(Units1Start, Units2Start);
			PaintUnitScraps(Units1Start, Units2Start);
			PaintFlats(ShapeLayer1PileOffset, 0, 0, 0);
			PaintUnits(Units2Start, Units3Start);
			PaintThings(Things1Start, Things2Start);
			PaintCutSceneItems2();
			PaintTrains();
			PaintUnitScraps(Units2Start, Units3Start);
			PaintThingScraps(Things1Start, Things2Start);
			PaintTrainScraps();
			Cyclop.Paint();
			Spider.Paint();
			// Shadow masks for layers 2 and 3 are built before any of those layers is painted.
			if (UseMask) {
				ResetMask();
				CalcShadowMask(ShapeLayer2PileOffset, 0, 0, 0);
				CalcShadowMask(ShapeLayer3PileOffset, 0, 0, 0);
			}
			PaintFlats(ShapeLayer2PileOffset, 0, 0, 0);
			PaintThings(Things2Start, ThingsEnd);
			PaintThingScraps(Things2Start, ThingsEnd);
			PaintMeteors(0);
			PaintTankerTailShadow();
			PaintUnitsShadows(Units3Start, UnitsEnd);
			PaintCutSceneItems3Shadows();
			PaintBonusShadows();
			// The hero shadow is normally under the bomber. In bomber state 7 it is drawn after
			// the bomber so it lands on top.
			if (Bomber.State != 7) {
				Hero.PaintShadow();
			}
			Bomber.Paint();
			if (Bomber.State == 7) {
				Hero.PaintShadow();
			}
			PaintTankerTail();
			PaintUnits(Units3Start, UnitsEnd);
			PaintCutSceneItems3();
			PaintUnitScraps(Units3Start, UnitsEnd);
			Bomber.PaintBlasts();
			PaintUltimateBlastLayer1();
			Hero.Paint();
			PaintScraps(CamScrapsHeadIndex, RefCamPosX, RefCamPosY);
			PaintMeteors(1);
			PaintBullets();
			PaintBonusBodies();
			PaintTankerWing();
			PaintFlats(ShapeLayer3PileOffset, 0, 0, 0);
			PaintTunnelMeteors();
			PaintEnergyLines();
			PaintZone();
			PaintUltimateBlastLayer2();
			Bomber.PaintTargets();
			Bomber.PaintBombs();
			Bomber.PaintCrosshair();
			HasMask = false;
			PaintGoalUnitFrames();
			PaintObstacleAlerts();
			// Comes last so the black border covers everything drawn outside the real viewport.
			Global.Graphics2D.setColor(0x000000);
			Global.PaintRectOutside(
				RealViewportMinX - Graphics2DMinX,
				RealViewportMaxX - Graphics2DMinX,
				RealViewportMinY - Graphics2DMinY,
				RealViewportMaxY - Graphics2DMinY
			);
		}
		catch (Exception e) { }
	}

	static void PaintCutSceneItems2() {
		// Integer.MIN_VALUE in a cut-scene X coordinate means that item is absent.
		if (CutScene_DeadTankPosX != Integer.MIN_VALUE) {
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(CutScene_DeadTankPosX, CutScene_DeadTankPosY);
			PaintTankBase(4, CutScene_DeadTankMoveTime);
			PaintFireHole();
			AnimPlayer.RestoreTransform();
			PaintScraps(CutScene_DeadTankScrapsHeadIndex, CutScene_DeadTankPosX, CutScene_DeadTankPosY);
		}
		if (CutScene_AliveTankPosX != Integer.MIN_VALUE) {
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(CutScene_AliveTankPosX, CutScene_AliveTankPosY);
			PaintTankBase(4, CutScene_AliveTankMoveTime);
			AnimPlayer.Rotate(1);
			AnimPlayer.Paint(AM.MortarGunShoot1, 1000);
			AnimPlayer.RestoreTransform();
		}
	}

	static void PaintCutSceneItems3Shadows() {
		if (CutScene_Mig1PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig1PosX, CutScene_Mig1PosY);
		}
		if (CutScene_Mig2PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig2PosX, CutScene_Mig2PosY);
		}
		if (CutScene_Mig3PosX != Integer.MIN_VALUE) {
			Hero.PaintMigShadow(CutScene_Mig3PosX, CutScene_Mig3PosY);
		}
		if (CutScene_RedAlien1PosX != Integer.MIN_VALUE) {
			// Alien 1 uses variant 1 only in state 5, which matches PaintCutSceneItems3.
			PaintRedAlienShadow(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, State == 5 ? 1 : 3);
		}
		if (CutScene_RedAlien2PosX != Integer.MIN_VALUE) {
			PaintRedAlienShadow(CutScene_RedAlien2PosX, CutScene_RedAlien2PosY, 1);
		}
		if (CutScene_RedAlien3PosX != Integer.MIN_VALUE) {
			PaintRedAlienShadow(CutScene_RedAlien3PosX, CutScene_RedAlien3PosY, 1);
		}
	}

	static void PaintCutSceneItems3() {
		if (CutScene_Mig1PosX != Integer.MIN_VALUE) {
			switch (State) {
				case 17:
				case 19: {
					int StateDuration = 0;
					int MaxDirIndex = 5;
					switch (State) {
						case 17:
							StateDuration = AM.TankerTutorial_ConnectDuration;
							break;

						case 19:
							StateDuration = AM.TankerTutorial_DisconnectDuration;
							break;
					}
					// Roll the mig in and back out over the connect/disconnect duration
					int Step = (Time - StateStartTime) * MaxDirIndex / StateDuration;
					int DirIndex = 0;
					if (Step < MaxDirIndex - 2) {
						DirIndex = Step + 1;
					} else {
						DirIndex = MaxDirIndex - Step;
					}
					// Disconnecting rolls the same way but mirrored.
					if (State == 19) {
						DirIndex = - DirIndex;
					}
					Hero.PaintMig(CutScene_Mig1PosX, CutScene_Mig1PosY, DirIndex);
					break;
				}

				case 29:
				case 43:
					break;

				default:
					Hero.PaintMig(CutScene_Mig1PosX, CutScene_Mig1PosY, 0);
					break;
			}
		}
		if (CutScene_Mig2PosX != Integer.MIN_VALUE) {
			Hero.PaintMig(
				CutScene_Mig2PosX,
				CutScene_Mig2PosY,
				CutScene_MigsRollStartTime == - 1 ? 0 : CalcSawFunc(3, Time - CutScene_MigsRollStartTime, 2)
			);
		}
		if (CutScene_Mig3PosX != Integer.MIN_VALUE) {
			Hero.PaintMig(
				CutScene_Mig3PosX,
				CutScene_Mig3PosY,
				CutScene_MigsRollStartTime == - 1 ? 0 : - CalcSawFunc(3, Time - CutScene_MigsRollStartTime, 2)
			);
		}
		if (CutScene_RedAlien1PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, State == 5 ? 1 : 3);
		}
		if (CutScene_RedAlien2PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien2PosX, CutScene_RedAlien2PosY, 1);
		}
		if (CutScene_RedAlien3PosX != Integer.MIN_VALUE) {
			PaintRedAlien(CutScene_RedAlien3PosX, CutScene_RedAlien3PosY, 1);
		}
	}

	/**
	 * Triangle wave over Time / StepDuration with a period of Max * 4 steps. With Max 3 it yields
	 * 0,1,2,3,2,1,0,-1,-2,-3,-2,-1 and then repeats. A negative Time gives a negative Java
	 * remainder, which is returned unchanged.
	 */
	static int CalcSawFunc(int Max, int Time, int StepDuration) {
		int Period = Max * 4;
		int Result = (Time / StepDuration) % Period;
		if (Result < Max) {
			return Result;
		}
		if (Result < Max * 3) {
			return Max * 2 - Result;
		}
		return Result - Period;
	}

	static void CalcShootTargetPos(int GunPosX, int GunPosY) {
		switch (PlayMode) {
			case 0:
				if (Hero.IsShown()) {
					Global.Res1 = Hero.AbsPosX;
					Global.Res2 = Hero.AbsPosY;
				} else {
					Global.Res1 = GunPosX;
					// When the hero is hidden, the target is 100 units toward lower Y from the
					// gun. Modes other than 0 and 1 leave Res1/Res2 unchanged.
					Global.Res2 = GunPosY - 100;
				}
				break;

			case 1:
				Bomber.CalcShootTargetPos(GunPosX, GunPosY);
				break;
		}
	}

	static void InitWaterTile() {
		AnimPlayer.SetPos(0, 0);
		AnimPlayer.GetRect(AM.WaterTile, AM.WaterTile_Background, 0);
		// The tile is square, and its side comes from the height GetRect leaves in Global.Res2.
		// WaterTileSize stays Integer.MIN_VALUE until this runs.
		WaterTile =
			Image.createImage(
				WaterTileSize = Global.Res2,
				WaterTileSize
			)
		;
		WaterTileGraphics = WaterTile.getGraphics();
	}

	static void InitWater() {
		// Each rect takes four ints, as two coordinate pairs. WaterRectsEnd must be a multiple of
		// 4 and at most Data.length.
		for (int i = 0; i < WaterRectsEnd; i += 4) {
			Global.Read2Coords();
			Data[i + 0] = Global.Res1;
			Data[i + 1] = Global.Res2;
			Global.Read2Coords();
			Data[i + 2] = Global.Res1;
			Data[i + 3] = Global.Res2;
		}
	}
}
