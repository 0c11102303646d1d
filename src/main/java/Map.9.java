class Map
{
	static int BoostDuration;
	static int CamPathMarkerOffset;
	static int CamPathOffset;
	static int CamShakeEndTime;
	static int CamShakeStartTime;
	static boolean ExitLoop;
	static int LoopCurUnitCount;
	static int LoopReqUnitCount;
	static int LoopStartMarkerOffset;
	static int NumDestroyedWeakEnemies;
	static int PlayMode;
	static int RealCamPosX;
	static int RealCamPosY;
	static int RealViewportMaxX;
	static int RealViewportMaxY;
	static int RealViewportMinX;
	static int RealViewportMinY;
	static int RefCamPosX;
	static int RefCamPosY;
	static int RefViewportMaxX;
	static int RefViewportMaxY;
	static int RefViewportMinX;
	static int RefViewportMinY;
	static int RelPathsOffset;
	static int ReqUnitCount;
	static boolean SlowMoMode;
	static int Time;
	static int ViewportRelMaxX;
	static int ViewportRelMaxY;
	static int ViewportRelMinX;
	static int ViewportRelMinY;
	static int fBoostAmount;
	static int fCamAccel;
	static int fCamAccelEndSpeed;
	static int fCamDisp;
	static int fCamSpeed;

	static final int [] Data = new int [16557];

	// Interpolates the point of the path at fDisp: position in Res1/Res2, segment direction in Res3/Res4
	static void CalcPathPoint(int PathOffset, int fDisp)
	{
		boolean bRetVal = false;
		int NumMarkers;
		int CurMarkerOffset, NextMarkerOffset;
		int CurMarkerDisp, NextMarkerDisp;
		int CurMarkerX, CurMarkerY, NextMarkerX, NextMarkerY;

		// The first segment whose far end lies beyond fDisp is used. A fDisp before the first
		// point extrapolates along that first segment, and at least two points are needed.
		for (CurMarkerOffset = PathOffset + 4, NumMarkers = Data [PathOffset + 0], NextMarkerOffset = PathOffset + 4 + (1 * 3);
		  NextMarkerOffset < PathOffset + 4 + (NumMarkers * 3);
		  CurMarkerOffset += 3, NextMarkerOffset += 3) {
			NextMarkerDisp = Global.FixedFromInt (Data [NextMarkerOffset]);
			if (NextMarkerDisp > fDisp) {
				bRetVal = true;

				CurMarkerDisp = Global.FixedFromInt (Data [CurMarkerOffset]);
				CurMarkerX = Data [CurMarkerOffset + 1];
				CurMarkerY = Data [CurMarkerOffset + 2];
				NextMarkerX = Data [NextMarkerOffset + 1];
				NextMarkerY = Data [NextMarkerOffset + 2];
				if (PathOffset < RelPathsOffset) {
					// This is linear interpolation done in long so that fixed displacement times
					// coordinate cannot overflow. For example, points at 0 and 100 with x 10 and
					// 30 give x = (10·75 + 30·25) / 100 = 15 at 25.
					Global.Res1 = (int) (((long) CurMarkerX * (NextMarkerDisp - fDisp) + (long) NextMarkerX * (fDisp - CurMarkerDisp)) / (NextMarkerDisp - CurMarkerDisp));
					Global.Res2 = (int) (((long) CurMarkerY * (NextMarkerDisp - fDisp) + (long) NextMarkerY * (fDisp - CurMarkerDisp)) / (NextMarkerDisp - CurMarkerDisp));

				} else {
					// Points of relative paths are authored for a ViewportWidth by
					// MinViewportHeight viewport and are scaled here to the current one.
					Global.Res1 = (int) (((long) (ViewportRelMaxX - ViewportRelMinX) * ((long) CurMarkerX * (NextMarkerDisp - fDisp) + (long) NextMarkerX * (fDisp - CurMarkerDisp))) / ((long) MapInfo.ViewportWidth * (NextMarkerDisp - CurMarkerDisp)));
					Global.Res2 = (int) (((long) (ViewportRelMaxY - ViewportRelMinY) * ((long) CurMarkerY * (NextMarkerDisp - fDisp) + (long) NextMarkerY * (fDisp - CurMarkerDisp)) / ((long) MapInfo.MinViewportHeight * (NextMarkerDisp - CurMarkerDisp))));
				}
				// This direction is the raw marker difference and is not normalized.
				Global.Res3 = NextMarkerX - CurMarkerX;
				Global.Res4 = NextMarkerY - CurMarkerY;

				break;
			}
		}

		if (!bRetVal) {
			// Past the end: use the last point and the direction of the last segment
			CurMarkerX = Data [(PathOffset + 4 + ((NumMarkers - 2) * 3)) + 1];
			CurMarkerY = Data [(PathOffset + 4 + ((NumMarkers - 2) * 3)) + 2];
			NextMarkerX = Data [(PathOffset + 4 + ((NumMarkers - 1) * 3)) + 1];
			NextMarkerY = Data [(PathOffset + 4 + ((NumMarkers - 1) * 3)) + 2];
			if (PathOffset < RelPathsOffset) {
				Global.Res1 = NextMarkerX;
				Global.Res2 = NextMarkerY;
			} else {
				Global.Res1 = (ViewportRelMaxX - ViewportRelMinX) * NextMarkerX / MapInfo.ViewportWidth;
				Global.Res2 = (ViewportRelMaxY - ViewportRelMinY) * NextMarkerY / MapInfo.MinViewportHeight;
			}
			Global.Res3 = NextMarkerX - CurMarkerX;
			Global.Res4 = NextMarkerY - CurMarkerY;
		}

		// Absolute paths are shifted by their origin pair when there is one. Relative paths follow
		// the unshaken camera.
		if (PathOffset < RelPathsOffset) {
			if (Data [PathOffset + 1] != 0) {
				Global.Res1 += Data [Data [PathOffset + 1] + 0];
				Global.Res2 += Data [Data [PathOffset + 1] + 1];
			}
		} else {
			Global.Res1 += RefCamPosX;
			Global.Res2 += RefCamPosY;
		}
	}

	static int GetFirstPathMarkerOffset(int PathOffset)
	{
		int FirstMarkerOffset = PathOffset + 4 + (Data [PathOffset + 0] * 3);
		// 0 stands for "no marker" here and in UnpackPathMarker, so an empty event list returns 0.
		if (FirstMarkerOffset == Data [PathOffset + 2]) {
			return 0;
		} else {
			return FirstMarkerOffset;
		}
	}

	// Res1 = next marker offset (0 at the end), Res2 = type, Res3 = displacement, Res4..Res6 = parameters
	static void UnpackPathMarker(int PathOffset, int MarkerOffset)
	{
		Global.Res2 = Data [MarkerOffset];
		Global.Res3 = Global.FixedFromInt (Data [MarkerOffset + 1]);
		// Markers vary in length: type and displacement, then 0 to 3 parameters. Only the
		// parameters of this type are written, so the other Res values keep whatever they held
		// before.
		switch (Global.Res2) {
			case 0: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 1: Global.Res1 = MarkerOffset + 2; break;
			case 2: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 3: Global.Res1 = MarkerOffset + 4; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; break;
			case 4: Global.Res1 = MarkerOffset + 2; break;
			case 5: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 6: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 7: Global.Res1 = MarkerOffset + 4; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; break;
			case 8: Global.Res1 = MarkerOffset + 2; break;
			case 9: Global.Res1 = MarkerOffset + 5; Global.Res4 = Data [MarkerOffset + 2]; Global.Res5 = Data [MarkerOffset + 3]; Global.Res6 = Data [MarkerOffset + 4]; break;
			case 10: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
			case 11: Global.Res1 = MarkerOffset + 2; break;
			case 12: Global.Res1 = MarkerOffset + 2; break;
			case 13: Global.Res1 = MarkerOffset + 2; break;
			case 14: Global.Res1 = MarkerOffset + 2; break;
			case 15: Global.Res1 = MarkerOffset + 2; break;
			case 16: Global.Res1 = MarkerOffset + 3; Global.Res4 = Data [MarkerOffset + 2]; break;
		}

		if (Global.Res1 == Data [PathOffset + 2]) {
			Global.Res1 = 0;
		}
	}

	static void GetPathUnitRefsList(int PathOffset)
	{
		Global.Res1 = Data [PathOffset + 2];
		Global.Res2 = Data [PathOffset + 3];
	}

	static void InitCam()
	{
		int MarkerOffset;
		int CamDisp;

		fCamDisp = 0;

		CamPathMarkerOffset = GetFirstPathMarkerOffset (CamPathOffset);
		fCamSpeed = Script.Camera_fDefSpeed;
		fCamAccel = 0;
		LoopStartMarkerOffset = 0;
		ExitLoop = false;
		CamShakeStartTime = CamShakeEndTime = Time;

		fBoostAmount = Global.ReadInt ();
		BoostDuration = Global.ReadUnsignedShort ();

		// Global.Read* calls must stay in this order to match the stream.
		CamDisp = Global.FixedFromInt (Global.ReadDisp ());
		if (CamDisp == 0) {
			return;
		}

		// Skip the markers before the start displacement, keeping only their speed changes
		MarkerOffset = CamPathMarkerOffset;
		while (MarkerOffset != 0) {
			UnpackPathMarker (CamPathOffset, MarkerOffset);
			// A marker exactly at the start displacement is not consumed, so UpdateCam fires it.
			// Earlier markers only replay their speed effects, with acceleration taken as
			// finished.
			if (Global.Res3 >= CamDisp) {
				break;
			}
			MarkerOffset = Global.Res1;
			switch (Global.Res2) {
				case 2: { // Set Speed
					fCamSpeed = Global.Res4;
					break;
				}
				case 3: { // Accelerate To Speed
					fCamAccelEndSpeed = fCamSpeed = Global.Res4;
					break;
				}
			}
		}
		fCamDisp = CamDisp;
		CamPathMarkerOffset = MarkerOffset;
	}

	static void UpdateCam()
	{
		int NextMarkerOffset, MarkerDisp;
		int LoopCamPosX = Integer.MIN_VALUE;
		int LoopCamPosY = Integer.MIN_VALUE;

		// Set when the camera jumps back to the loop start
		boolean OverrideCamPos = false;
		int CutSceneId = -1;

		if (fCamAccel < 0) {
			fCamSpeed += fCamAccel;
			fCamSpeed = Math.max (fCamSpeed, fCamAccelEndSpeed);
		} else if (fCamAccel > 0) {
			fCamSpeed += fCamAccel;
			fCamSpeed = Math.min (fCamSpeed, fCamAccelEndSpeed);
		}

		// The camera does not move on the first tick, so markers at displacement 0 still fire.
		if (Time != 0) {
			if (SlowMoMode) {
				fCamDisp += fCamSpeed / 5;
			} else {
				fCamDisp += fCamSpeed;
			}
		}

		// Every marker the camera has reached fires this tick, possibly several.
		while (CamPathMarkerOffset != 0) {
			UnpackPathMarker (CamPathOffset, CamPathMarkerOffset);
			NextMarkerOffset = Global.Res1;
			MarkerDisp = Global.Res3;
			if (fCamDisp < MarkerDisp) {
				break;
			}

			switch (Global.Res2) {
				case 0: { // Begin Loop
					LoopStartMarkerOffset = CamPathMarkerOffset;
					LoopReqUnitCount = Global.Res4;
					LoopCurUnitCount = 0;
					if (LoopReqUnitCount != 0) {
						Game.ShowCountPane ();
					}
					break;
				}
				case 1: { // End Loop
					if (ExitLoop) {
						ExitLoop = false;
						LoopStartMarkerOffset = 0;
						if (LoopReqUnitCount != 0) {
							Game.HideCountPane ();
						}
					} else {
						// Only the position before the first jump this tick is kept, for the
						// offset applied below.
						if (!OverrideCamPos) {
							OverrideCamPos = true;

							CalcPathPoint (CamPathOffset, fCamDisp);
							LoopCamPosX = Global.Res1;
							LoopCamPosY = Global.Res2;
						}
						UnpackPathMarker (CamPathOffset, LoopStartMarkerOffset);
						NextMarkerOffset = Global.Res1;
						// The overshoot past the end marker carries over. With the loop start at
						// 100, the end at 500 and fCamDisp at 503, the result is 103. Resuming
						// after the start marker keeps LoopCurUnitCount.
						fCamDisp = Global.Res3 + (fCamDisp - MarkerDisp);
					}
					if (fBoostAmount != 0) {
						SmoothlyChangeCamSpeed (Math.min (fCamSpeed + fBoostAmount, Script.Camera_fMaxSpeed), BoostDuration);
					}
					break;
				}
				case 2: { // Set Speed
					fCamAccel = 0;
					fCamSpeed = Global.Res4;
					break;
				}
				case 3: { // Accelerate To Speed
					fCamAccelEndSpeed = Global.Res4;
					// The constant-acceleration rule is (v1² − v0²) / (2·Res5), done in long
					// because a product of two speeds overflows int. Speeds 2 and 4 with Res5 = 6
					// give 1.
					fCamAccel = (int) (((long) (fCamAccelEndSpeed - fCamSpeed) * (fCamSpeed + fCamAccelEndSpeed)) / (2 * ((long) Global.Res5)));
					break;
				}
				case 4: { // Finish Acceleration
					fCamAccel = 0;
					fCamSpeed = fCamAccelEndSpeed;
					break;
				}
				case 5: { // Activate Unit
					ActivateUnit (Global.Res4);
					break;
				}
				case 6: { // Activate Train
					ActivateTrain (Global.Res4);
					break;
				}
				case 7: { // Add Bonus
					AddBonusWithPath (Global.Res4, Global.Res5);
					break;
				}
				case 8: { // Activate Tanker Wing
					ActivateTankerWing ();
					break;
				}
				case 9: { // Activate Tanker Tail
					ActivateTankerTail (Global.Res4, Global.Res5, Global.Res6);
					break;
				}
				case 10: { // Enable Slow Mo
					EnableSlowMo (Global.Res4);
					break;
				}
				case 11: { // Disable Slow Mo
					DisableSlowMo ();
					break;
				}
				case 12: { // Activate Cyclop
					Cyclop.Activate ();
					break;
				}
				case 13: { // Activate Spider
					Spider.Activate ();
					break;
				}
				case 14: { // Disable Shoot
					Hero.DisableShoot ();
					break;
				}
				case 15: { // Enable Shoot
					Hero.EnableShoot ();
					break;
				}
				case 16: { // Start CutScene
					// The cutscene starts only after the camera and the loop offsets are updated.
					// If several markers fire in one tick, only the last one is used.
					CutSceneId = Global.Res4;
					break;
				}
			}
			CamPathMarkerOffset = NextMarkerOffset;
		}

		int PathLen = GetPathLen (CamPathOffset);
		if (fCamDisp >= PathLen) {
			fCamDisp = PathLen;
			switch (PlayMode) {
				case 0: {
					Hero.Leave ();
					break;
				}
				case 1: {
					ExitSuccess ();
					break;
				}
				case 2: {
					// This check repeats on every tick while the camera stays at the end of the
					// path.
					if (NumDestroyedWeakEnemies >= ReqUnitCount) {
						ExitSuccess ();
					} else {
						Bomber.Health = 0;
					}
					break;
				}
			}
		}

		CalcPathPoint (CamPathOffset, fCamDisp);
		RefCamPosX = RealCamPosX = Global.Res1;
		RefCamPosY = RealCamPosY = Global.Res2;

		// Shake moves only the Real position. The Ref position and viewport stay free of shake.
		if (Time < CamShakeEndTime) {
			AnimPlayer.SetPos (0, 0);
			AnimPlayer.GetMarkerPos (Anim.CameraShake, Anim.CameraShake_Background, Time - CamShakeStartTime); RealCamPosX -= Global.Res1; RealCamPosY -= Global.Res2;
		}

		RefViewportMinX = RefCamPosX + ViewportRelMinX;
		RefViewportMaxX = RefCamPosX + ViewportRelMaxX;
		RefViewportMinY = RefCamPosY + ViewportRelMinY;
		RefViewportMaxY = RefCamPosY + ViewportRelMaxY;

		RealViewportMinX = RealCamPosX + ViewportRelMinX;
		RealViewportMaxX = RealCamPosX + ViewportRelMaxX;
		RealViewportMinY = RealCamPosY + ViewportRelMinY;
		RealViewportMaxY = RealCamPosY + ViewportRelMaxY;

		CalcPerspectiveBiases ();

		if (OverrideCamPos) {
			ResetAbsUnits ();
			ResetAbsThings ();

			// This is the jump from the pre-loop position to the new one, applied to the objects
			// so that they keep their place relative to the camera.
			int LoopOffsetX = RefCamPosX - LoopCamPosX;
			int LoopOffsetY = RefCamPosY - LoopCamPosY;
			Bomber.LoopOffset (LoopOffsetX, LoopOffsetY);
			Cyclop.LoopOffset (LoopOffsetX, LoopOffsetY);
			Spider.LoopOffset (LoopOffsetX, LoopOffsetY);
			CutScene_LoopOffset (LoopOffsetX, LoopOffsetY);
			Bonuses_LoopOffset (LoopOffsetX, LoopOffsetY);
		}

		if (CutSceneId != -1) {
			StartCutScene (CutSceneId);
		}
	}

	static void ExitLoop()
	{
		ExitLoop = true;
	}

	static boolean RectOverlapsRefViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return Global.RectsOverlap (MinX, MaxX, MinY, MaxY, RefViewportMinX, RefViewportMaxX, RefViewportMinY, RefViewportMaxY);
	}

	static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return Global.RectsOverlap (MinX, MaxX, MinY, MaxY, RealViewportMinX, RealViewportMaxX, RealViewportMinY, RealViewportMaxY);
	}

	static boolean RectIsInsideRefViewport(int MinX, int MaxX, int MinY, int MaxY)
	{
		return (RefViewportMinX <= MinX) && (MaxX <= RefViewportMaxX) && (RefViewportMinY <= MinY) && (MaxY <= RefViewportMaxY);
	}

	static void ShakeCam()
	{
		// A new shake starts only when none is running. A running shake is extended, and its end
		// is never moved earlier.
		if (Time >= CamShakeEndTime) {
			CamShakeStartTime = Time;
		}
		CamShakeEndTime = Math.max (CamShakeEndTime, Time + 2);
	}

	static void SmoothlyChangeCamSpeed(int fSpeed, int Duration)
	{
		// Duration must not be 0. Integer division truncates, so a change smaller than Duration
		// yields a step of 0 and the speed stays put.
		fCamAccel = (fSpeed - fCamSpeed) / Duration;
		fCamAccelEndSpeed = fSpeed;
	}

	//Bullet functions
	static int NewBulletIndex = -1;
	static final byte [] Bullets_Type = new byte [100];
	static final byte [] Bullets_Party = new byte [100];
	static final int [] Bullets_CreateTime = new int [100];
	static final short [] Bullets_Damage = new short [100];
	static final byte [] Bullets_Special = new byte [100];
	static final int [] Bullets_fPosX = new int [100];
	static final int [] Bullets_fPosY = new int [100];
	static final int [] Bullets_fVelX = new int [100];
	static final int [] Bullets_fVelY = new int [100];
	static int NumBullets = -1;

	/**
	 * When all 100 slots are used, the slot with the smallest create time is reused, with the
	 * first one winning on ties.
	 */
	static int AllocBullet()
	{
		if (NumBullets < 100) {
			return (NumBullets += 1) - 1;
		} else {
			int Bullet_Index;

			int UnitTime;
			int Result_UnitTime = Integer.MAX_VALUE, Result_UnitIndex = 0;
			Bullet_Index = 0;
			// No free slot: reuse the oldest bullet
			while (Bullet_Index < 100) {
				UnitTime = Bullets_CreateTime [Bullet_Index];
				if (UnitTime < Result_UnitTime) {
					Result_UnitTime = UnitTime;
					Result_UnitIndex = Bullet_Index;
				}

				Bullet_Index++;
			}

			return Result_UnitIndex;
		}
	}

	static void FreeBullet(int BulletIndex)
	{
		// Move the last bullet into the freed slot
		if (BulletIndex != NumBullets - 1) {
			Bullets_Type [BulletIndex] = Bullets_Type [NumBullets - 1];
			Bullets_Party [BulletIndex] = Bullets_Party [NumBullets - 1];
			Bullets_CreateTime [BulletIndex] = Bullets_CreateTime [NumBullets - 1];
			Bullets_Damage [BulletIndex] = Bullets_Damage [NumBullets - 1];
			Bullets_Special [BulletIndex] = Bullets_Special [NumBullets - 1];
			Bullets_fPosX [BulletIndex] = Bullets_fPosX [NumBullets - 1];
			Bullets_fPosY [BulletIndex] = Bullets_fPosY [NumBullets - 1];
			Bullets_fVelX [BulletIndex] = Bullets_fVelX [NumBullets - 1];
			Bullets_fVelY [BulletIndex] = Bullets_fVelY [NumBullets - 1];
		}
		NumBullets--;
	}

	/**
	 * A reused slot keeps its old type, damage, position and velocity, so the setters below must
	 * fill them. They write to NewBulletIndex, which is valid only until EndNewBullet.
	 */
	static void BeginNewBullet()
	{
		NewBulletIndex = AllocBullet ();
		Bullets_Party [NewBulletIndex] = 1;
		Bullets_CreateTime [NewBulletIndex] = Time;
		Bullets_Special [NewBulletIndex] = 0;
	}

	static void NewBullet_SetType(int Type)
	{
		Bullets_Type [NewBulletIndex] = (byte) Type;
	}

	static void NewBullet_SetParty(int Party)
	{
		Bullets_Party [NewBulletIndex] = (byte) Party;
	}

	static void NewBullet_SetDamage(int Damage)
	{
		Bullets_Damage [NewBulletIndex] = (short) Damage;
	}

	static void NewBullet_SetPos(int x, int y)
	{
		// The position is kept in fixed point relative to the unshaken camera.
		Bullets_fPosX [NewBulletIndex] = Global.FixedFromInt (x - RefCamPosX);
		Bullets_fPosY [NewBulletIndex] = Global.FixedFromInt (y - RefCamPosY);
	}

	static void NewBullet_SetVel(int fx, int fy)
	{
		Bullets_fVelX [NewBulletIndex] = fx;
		Bullets_fVelY [NewBulletIndex] = fy;
	}

	static void NewBullet_SetSpecial(int Special)
	{
		Bullets_Special [NewBulletIndex] = (byte) Special;
	}

	static void EndNewBullet()
	{
		NewBulletIndex = -1;
	}
}
