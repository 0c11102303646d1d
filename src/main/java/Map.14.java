class Map {

static int
	Time,
	CurUnitCount,
	ReqUnitCount,
	DebrisPosX = Integer.MIN_VALUE,
	DebrisPosY,
	BlastCenterX,
	BlastCenterY,
	BlastRadius,
	CollDamage,
	BomberTurretIndex,
	EnumCollGeomMode,
	LoopCurUnitCount,
	LoopReqUnitCount,
	LoopStartMarkerOffset,
	NumDestroyedBiplanes,
	NumDestroyedMechs,
	NumDestroyedMines,
	NumSmashedAircrafts,
	PlayMode,
	Units1Start,
	UnitsEnd
;

static boolean
	ExitLoop
;


/**
 * fSecVerts holds 16 equally spaced first-quadrant points at radius 16384, ending on +y. fDirs16
 * and fDirs8 hold unit directions at the same scale, counterclockwise from +x.
 */
static final int[]
	Data = new int[16557],

	fSecVerts = new int[] {
		16305,  1606,
		16069,  3196,
		15679,  4756,
		15137,  6270,
		14449,  7723,
		13623,  9102,
		12665, 10394,
		11585, 11585,
		10394, 12665,
		 9102, 13623,
		 7723, 14449,
		 6270, 15137,
		 4756, 15679,
		 3196, 16069,
		 1606, 16305,
		    0, 16384,
	},

	fDirs16 = new int[] {
		 16384,     0,
		 14533,  7565,
		 11585, 11585,
		  4927, 15626,
		     0, 16384,
		 -7565, 14533,
		-11585, 11585,
		-15626,  4927,
		-16384,     0,
		-14533, -7565,
		-11585,-11585,
		 -4927,-15626,
		     0,-16384,
		  7565,-14533,
		 11585,-11585,
		 15626, -4927,
	},

	fDirs8 = new int[] {
		 16384,      0,
		 11585,  11585,
		     0,  16384,
		-11585,  11585,
		-16384,      0,
		-11585, -11585,
		     0, -16384,
		 11585, -11585,
	}
;


static void RedAlienShoot(int RAPosX, int RAPosY, int RADirIndex) {
	AnimPlayer.SetPos(RAPosX, RAPosY);
	AnimPlayer.Rotate(RADirIndex - 3);

	AnimPlayer.TransformPoint(AM.RedAlienMove_Gun1PosX, AM.RedAlienMove_Gun1PosY);
	// Every call overwrites Res1 and Res2, so each result is copied out before the next call.
	int
		gun1X = Global.Res1,
		gun1Y = Global.Res2
	;
	AnimPlayer.TransformPoint(AM.RedAlienMove_Gun2PosX, AM.RedAlienMove_Gun2PosY);
	int
		gun2X = Global.Res1,
		gun2Y = Global.Res2
	;
	// RADirIndex must be 0-3. Otherwise CalcVel4 writes nothing and gun 2's coordinates become the
	// velocity. Both bullets share this velocity and fly parallel.
	CalcVel4(RADirIndex, Script.RedAlien_fBulletSpeed);
	int
		velX = Global.Res1,
		velY = Global.Res2
	;
	BeginNewBullet();
	NewBullet_SetType(5);
	NewBullet_SetDamage(35);
	NewBullet_SetPos(gun1X, gun1Y);
	NewBullet_SetVel(velX, velY);
	EndNewBullet();

	BeginNewBullet();
	NewBullet_SetType(5);
	NewBullet_SetDamage(35);
	NewBullet_SetPos(gun2X, gun2Y);
	NewBullet_SetVel(velX, velY);
	EndNewBullet();
}


/**
 * Scraps are freed before their handle is cleared. Field 1 at -1 makes the enumerations skip the
 * unit.
 */
static void ResetUnit(int UnitStart) {
	Data[UnitStart + 1] = -1;
	FreeScraps(Data[UnitStart + 12]);
	Data[UnitStart + 12] = -1;
}


/**
 * Nothing shoots in play mode 2, nor does any unit whose field 2 is 1.
 */
static boolean UnitShoots(int UnitStart) {
	if (PlayMode == 2) {
		return false;
	} // if

	return Data[UnitStart + 2] != 1;
}


static int FindClosestDir4(int x, int y) {
	// Indices match CalcVel4: 0 is +x, 1 is +y, 2 is -x, 3 is -y. Diagonals (|x| == |y|) and the
	// zero vector go to the y axis.
	if (Math.abs(y) < Math.abs(x)) {
		return x >= 0 ?
			0 :
			2
		;
	} else {
		return y >= 0 ?
			1 :
			3
		;
	}
}


/**
 * DirIndex must be 0-3; any other value leaves Res1 and Res2 as they were.
 */
static void CalcVel4(int DirIndex, int fSpeed) {
	switch (DirIndex) {
	case 0:
		Global.Res1 = fSpeed;
		Global.Res2 = 0;
		break;

	case 1:
		Global.Res1 = 0;
		Global.Res2 = fSpeed;
		break;

	case 2:
		Global.Res1 = -fSpeed;
		Global.Res2 = 0;
		break;

	case 3:
		Global.Res1 = 0;
		Global.Res2 = -fSpeed;
		break;
	} // switch
}


static int FindClosestDir8(int x, int y) {
	return FindClosestDir(fDirs8, 8, x, y);
}


static void CalcRadialVec8(int DirIndex) {
	Global.Res1 = fDirs8[(DirIndex << 1) + 0];
	Global.Res2 = fDirs8[(DirIndex << 1) + 1];
}


static int FindClosestDir16(int x, int y) {
	return FindClosestDir(fDirs16, 16, x, y);
}


static void CalcRadialVec16(int DirIndex) {
	Global.Res1 = fDirs16[(DirIndex << 1) + 0];
	Global.Res2 = fDirs16[(DirIndex << 1) + 1];
}


static void CalcVel16(int DirIndex, int fSpeed) {
	int
		dirX = fDirs16[(DirIndex << 1) + 0],
		dirY = fDirs16[(DirIndex << 1) + 1]
	;
	
	Global.Res1 = Global.MulFixed(fSpeed, dirX);
	Global.Res2 = Global.MulFixed(fSpeed, dirY);
}


static int FindClosestDir(int[] fDirs, int NumDirs, int x, int y) {
	int
		BestDirIndex = 0
	;
	long
		BestDot = Long.MAX_VALUE
	;
	for (int i = 0; i < NumDirs; i++) {
		int
			fx = fDirs[(i << 1) + 0],
			fy = fDirs[(i << 1) + 1]
		;
		// The half-plane test is needed because the cross product alone cannot tell a direction
		// from its opposite. Among the rest, the smallest |cross| means the smallest angle. A zero
		// vector and ties keep the lowest index.
		if (x * (long) fx + y * (long) fy >= 0L) {
			long
				Dot = Math.abs(x * (long) fy - y * (long) fx)
			;
			if (Dot < BestDot) {
				BestDot = Dot;
				BestDirIndex = i;
			} // if
		} // if
	} // for
	return BestDirIndex;
}


static void CalcVel(int DirX, int DirY, int fSpeed) {
	// A zero direction lies in no sector, so it moves along +x at full speed.
	if (DirX == 0 && DirY == 0) {
		Global.Res1 = fSpeed;
		Global.Res2 = 0;
		return;
	} // if

	int
		Sec1X, Sec1Y,
		Sec2X, Sec2Y,
		SecIndex = 0
	;
	// Each branch rotates the quarter-circle table into one quadrant and walks it until Sec2 is at
	// or counterclockwise of Dir. The quadrant's last vertex always passes this test, so SecIndex
	// never leaves the table.
	if (DirY > 0) {
		if (DirX > 0) {
			Sec1X = 16384; Sec1Y = 0;
			for (;;) {
				Sec2X = fSecVerts[(SecIndex << 1) + 0]; Sec2Y = fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} else {
			Sec1X = 0; Sec1Y = 16384;
			for (;;) {
				Sec2Y = fSecVerts[(SecIndex << 1) + 0]; Sec2X = -fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} // if
	} else {
		if (DirX < 0) {
			Sec1X = -16384; Sec1Y = 0;
			for (;;) {
				Sec2X = -fSecVerts[(SecIndex << 1) + 0]; Sec2Y = -fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} else {
			Sec1X = 0; Sec1Y = -16384;
			for (;;) {
				Sec2Y = -fSecVerts[(SecIndex << 1) + 0]; Sec2X = fSecVerts[(SecIndex << 1) + 1];
				if (DirX * (long) Sec2Y - DirY * (long) Sec2X >= 0) break;
				SecIndex++;
				Sec1X = Sec2X; Sec1Y = Sec2Y;
			} // for
		} // if
	} // if

	long
		Sec1X_ = Global.MulFixed(fSpeed, Sec1X),
		Sec1Y_ = Global.MulFixed(fSpeed, Sec1Y),
		Sec2X_ = Global.MulFixed(fSpeed, Sec2X),
		Sec2Y_ = Global.MulFixed(fSpeed, Sec2Y)
	;
	long
		BezierW = Sec1X_ * Sec2Y_ - Sec2X_ * Sec1Y_,
		BezierXY = DirX * (Sec2Y_ - Sec1Y_) - DirY * (Sec2X_ - Sec1X_)
	;
	// BezierW is Sec1 x Sec2 and BezierXY is Dir x (Sec2 - Sec1). Their ratio t puts t*Dir on the
	// chord between the two scaled vertices, so only the direction of (DirX, DirY) matters and its
	// length cancels.
	Global.Res1 = (int) (DirX * BezierW / BezierXY);
	// For Dir = (5, 0) the search ends at Sec2 = scaled (16384, 0), Sec2Y_ is 0, and the result is
	// exactly that vertex. Between vertices the result falls slightly inside radius fSpeed.
	Global.Res2 = (int) (DirY * BezierW / BezierXY);
}


static void CalcRadialVec(int Angle) {
	// Angle has 64 steps per turn, 16 per quadrant. Bits 4-5 of Angle-1 pick the quadrant and the
	// low 4 bits pick the row. Angle 0 gives (16384, 0), 16 gives (0, 16384) and 32 gives (-16384,
	// 0); the masks wrap other values, so 64 equals 0.
	switch ((Angle - 1 >> 4 & 3)) {
	case 0:
		Global.Res1 = fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		Global.Res2 = fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		break;

	case 1:
		Global.Res1 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		Global.Res2 = fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		break;

	case 2:
		Global.Res1 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		Global.Res2 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		break;

	case 3:
		Global.Res1 = fSecVerts[((Angle - 1 & 0xF) << 1) + 1];
		Global.Res2 = -fSecVerts[((Angle - 1 & 0xF) << 1) + 0];
		break;
	} // switch
}


/**
 * Steps Roll once per call toward the bound on DirX's side, or back toward 0 when DirX is 0. A
 * Roll already beyond the bound snaps to it when pushed that way.
 */
static int UpdateRoll(int Roll, int DirX, int MaxRoll) {
	if (DirX < 0) {
		Roll--;
		Roll = Math.max(Roll, -MaxRoll);
	} else if (DirX > 0) {
		Roll++;
		Roll = Math.min(Roll, MaxRoll);
	} else {
		if (Roll < 0) {
			Roll++;
		} else if (Roll > 0) {
			Roll--;
		}
	} // if
	return Roll;
}


static void SetABox(int BoxStart, int MinX, int MaxX, int MinY, int MaxY) {
	Data[BoxStart + 0] = MinX;
	Data[BoxStart + 1] = MaxX;
	Data[BoxStart + 2] = MinY;
	Data[BoxStart + 3] = MaxY;
}


static void EnumUnitsCollGeom(boolean SurfaceUnits) {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		// Records are packed back to back, and CalcUnitEnd finds the next start from the type.
		// Units with field 1 at -1 or with hit points at or below 0 are skipped.
		int UnitType = Data[UnitStart + 0];
		if (Data[UnitStart + 1] == -1) continue;
		if (Data[UnitStart + 10] <= 0) continue;

		// Types 0-5 and 16 collide only when SurfaceUnits is set; types 6-15 also collide when
		// field 2 is not 1. With ||, the second box is tested only if the first missed, so a unit
		// is hit at most once per pass. Types above 16 never collide.
		switch (UnitType) {
		case 0:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 1:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 4000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 2:
			if (SurfaceUnits && YieldCollABox(UnitStart + 18)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 3:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 4:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 7000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 5:
			if (SurfaceUnits && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 8000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 6:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 4000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 7:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 8:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) &&
				(YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18))
			) {
				UnitTakeDamageFromColl(UnitStart, 1000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 9:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) && (
					YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18)
				)
			) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 10:
			if (
				(Data[UnitStart + 2] != 1 || SurfaceUnits) && (
					YieldCollABox(UnitStart + 14) || YieldCollABox(UnitStart + 18)
				)
			) {
				UnitTakeDamageFromColl(UnitStart, 6000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 11:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 7000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 12:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 8000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 13:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && (
				YieldCollABox(UnitStart + 13) || YieldCollABox(UnitStart + 17)
			)) {
				UnitTakeDamageFromColl(UnitStart, 5000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 14:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 13)) {
				UnitTakeDamageFromColl(UnitStart, 0);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 15:
			if ((Data[UnitStart + 2] != 1 || SurfaceUnits) && YieldCollABox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 2000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;

		case 16:
			if (SurfaceUnits && YieldCollRBox(UnitStart + 14)) {
				UnitTakeDamageFromColl(UnitStart, 3000);
				EndHandleColl();
				if (ExitEnumCollGeom()) return;
			} // if
			break;
		} // switch
	} // for
}


static void TestCollHeroWithAirUnits() {
	if (
		PlayMode == 0 &&
		Hero.IsShown()
	) {
		// The mode must be set first, because UnitTakeDamageFromColl picks the damaged target from
		// it.
		EnumCollGeomMode = 1;
		EnumUnitsCollGeom(false);
	} // if
}


static void UnitTakeDamageFromColl(int UnitStart, int Score) {
	// In any other mode CollDamage is used as already set.
	switch (EnumCollGeomMode) {
	case 1:
		// Both sides lose the same amount, capped by whichever has less left. Hero health 30 plus
		// armor 20 against a unit with 80 means 50 each, leaving the unit 30.
		CollDamage = Math.min(
			Hero.Health + Hero.Armor,
			Data[UnitStart + 10]
		);
		Hero.TakeDamage(CollDamage);
		break;

	case 2:
		CollDamage = Math.min(
			Bomber.Turrets_Health[BomberTurretIndex],
			Data[UnitStart + 10]
		);
		Bomber.TurretTakeDamageFromColl(BomberTurretIndex);
		break;
	} // switch
	// Integer.MAX_VALUE counts as a kill: hit points become exactly 0 instead of being subtracted.
	if ((CollDamage == Integer.MAX_VALUE)) {
		Data[UnitStart + 10] = 0;
	} else {
		Data[UnitStart + 10] -= CollDamage;
	}
	int
		UnitPosX = Data[UnitStart + 7],
		UnitPosY = Data[UnitStart + 8]
	;
	// A survivor gets debris at the hit point, relative to its own position. A kill stores the
	// death time in field 1, which ExecMineDeathBlasts reads.
	if (Data[UnitStart + 10] > 0) {
		Data[UnitStart + 12] = AddDebris(Data[UnitStart + 12], DebrisPosX - UnitPosX, DebrisPosY - UnitPosY);
	} else {
		Data[UnitStart + 1] = Time;
		Data[UnitStart + 12] = AddDeathScraps(Data[UnitStart + 12], 0, 0);
		if (Data[UnitStart + 11] != 0) {
			AddBonus(Data[UnitStart + 11], UnitPosX, UnitPosY);
		} // if
		// Counting stops at LoopReqUnitCount, so ExitLoop runs only once, when the count is
		// reached.
		if (
			LoopStartMarkerOffset != 0 &&
			LoopReqUnitCount != 0 &&
			LoopCurUnitCount < LoopReqUnitCount
		) {
			LoopCurUnitCount++;
			if (LoopCurUnitCount == LoopReqUnitCount) {
				ExitLoop();
			} // if
		} // if

		if (
			PlayMode == 1 ||
			PlayMode == 2
		) {
			if (CurUnitCount < ReqUnitCount) {
				CurUnitCount++;
			} // if
		} // if

		// Type 14 gives no score. Types 13 and 14 both count as mines.
		if (Data[UnitStart + 0] != 14) {
			HandleWeakEnemyDeath(Score);
		} // if

		if (Data[UnitStart + 0] == 5) {
			NumDestroyedMechs++;
		} // if
		if (Data[UnitStart + 0] == 8 || Data[UnitStart + 0] == 9) {
			NumDestroyedBiplanes++;
		} // if
		if (Data[UnitStart + 0] == 13 || Data[UnitStart + 0] == 14) {
			NumDestroyedMines++;
		} // if
		if (EnumCollGeomMode == 1) {
			NumSmashedAircrafts++;
		} // if
	} // if
}


static void ExecMineDeathBlasts() {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		int UnitType = Data[UnitStart + 0];
		if (
			Data[UnitStart + 1] != -1 &&
			(UnitType == 14 || UnitType == 13)
		) {
			// A mine blasts exactly 5 ticks after death; the equality makes it fire on one tick
			// only. Mode, center, radius and damage are set before player and enemy geometry is
			// enumerated.
			if (Data[UnitStart + 10] <= 0 && Time - Data[UnitStart + 1] == 5) {
				EnumCollGeomMode = 3;
				BlastCenterX = Data[UnitStart + 7];
				BlastCenterY = Data[UnitStart + 8];
				switch (UnitType) {
				case 13:
					BlastRadius = AM.QuadMineMove_DeathBlastRadiusMaxX;
					break;

				case 14:
					BlastRadius = AM.TriMineMove_DeathBlastRadiusMaxX;
					break;
				} // switch
				CollDamage = 200;
				EnumPlayerCollGeom();
				EnumEnemyCollGeom();
			} // if
		} // if
	} // for
}


static void ResetAbsUnits() {
	for (int
		UnitStart = Units1Start;
		UnitStart < UnitsEnd;
		UnitStart = CalcUnitEnd(
			UnitStart,
			Data[UnitStart + 0]
		)
	) {
		if (
			Data[UnitStart + 1] != -1 &&
			PathIsAbs(Data[UnitStart + 3]) &&
			Data[UnitStart + 2] != 1
		) {
			ResetUnit(UnitStart);
		} // if
	} // for
}

} // Map
