class Map
{
	static int DebrisPosX = Integer.MIN_VALUE, DebrisPosY;

	static int CollDamage;

	static int NumWeakEnemies;

	static final int THING_ROCKET_DEFENSE  = 0, THING_VULCAN_DEFENSE   = 1, THING_MORTAR_DEFENSE  = 2,
		THING_SUNKEN_DEFENSE  = 3, THING_LASER           = 4;
	static final int THING_WINTER_BUILDING1 = 6, THING_WINTER_BUILDING2 = 7, THING_WINTER_BUILDING3 = 8;
	static final int THING_DESERT_BUILDING1 = 9, THING_DESERT_BUILDING2 = 10, THING_DESERT_BUILDING3 = 11;
	static final int THING_TECH_BUILDING1   = 12, THING_TECH_BUILDING2   = 13, THING_TECH_BUILDING3   = 14;

	/**
	 * This is a flat store of things. Each thing starts with its type at offset 0, and its length
	 * is ThingSizeMap[type].
	 */
	static final int[] Data = new int[16557];

	/**
	 * Indexed by thing type. A type outside 0..14 throws here, because every walk over Data goes
	 * through CalcThingEnd.
	 */
	static final byte[] ThingSizeMap = {18, 18, 17, 9, 15, 4, 11, 11, 11, 11, 11, 11, 11, 11, 11};

	static int Things1Start, ThingsEnd;

	static int Time;

	static int PlayMode;

	static int CalcThingEnd(int ThingStart, int ThingType)
	{
		// Example: a rocket defense (type 0) at 100 ends at 118, where the next thing starts.
		return ThingStart + ThingSizeMap[ThingType];
	}

	static void UpdateThings()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			// The end is taken before dispatch, so the walk does not depend on what the handler
			// writes. Type 5 is only painted, never updated.
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				UpdateRocketDefense(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				UpdateVulcanDefense(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				UpdateMortarDefense(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				UpdateSunkenDefense(ThingStart);
				break;
			case THING_LASER:
				UpdateLaser(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				UpdateBuilding(ThingStart, AM.WinterBuilding1_CollisionBoxMinX, AM.WinterBuilding1_CollisionBoxMaxX,
					AM.WinterBuilding1_CollisionBoxMinY, AM.WinterBuilding1_CollisionBoxMaxY);
				break;
			case THING_WINTER_BUILDING2:
				UpdateBuilding(ThingStart, AM.WinterBuilding2_CollisionBoxMinX, AM.WinterBuilding2_CollisionBoxMaxX,
					AM.WinterBuilding2_CollisionBoxMinY, AM.WinterBuilding2_CollisionBoxMaxY);
				break;
			case THING_WINTER_BUILDING3:
				UpdateBuilding(ThingStart, AM.WinterBuilding3_CollisionBoxMinX, AM.WinterBuilding3_CollisionBoxMaxX,
					AM.WinterBuilding3_CollisionBoxMinY, AM.WinterBuilding3_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING1:
				UpdateBuilding(ThingStart, AM.DesertBuilding1_CollisionBoxMinX, AM.DesertBuilding1_CollisionBoxMaxX,
					AM.DesertBuilding1_CollisionBoxMinY, AM.DesertBuilding1_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING2:
				UpdateBuilding(ThingStart, AM.DesertBuilding2_CollisionBoxMinX, AM.DesertBuilding2_CollisionBoxMaxX,
					AM.DesertBuilding2_CollisionBoxMinY, AM.DesertBuilding2_CollisionBoxMaxY);
				break;
			case THING_DESERT_BUILDING3:
				UpdateBuilding(ThingStart, AM.DesertBuilding3_CollisionBoxMinX, AM.DesertBuilding3_CollisionBoxMaxX,
					AM.DesertBuilding3_CollisionBoxMinY, AM.DesertBuilding3_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING1:
				UpdateBuilding(ThingStart, AM.TechBuilding1_CollisionBoxMinX, AM.TechBuilding1_CollisionBoxMaxX,
					AM.TechBuilding1_CollisionBoxMinY, AM.TechBuilding1_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING2:
				UpdateBuilding(ThingStart, AM.TechBuilding2_CollisionBoxMinX, AM.TechBuilding2_CollisionBoxMaxX,
					AM.TechBuilding2_CollisionBoxMinY, AM.TechBuilding2_CollisionBoxMaxY);
				break;
			case THING_TECH_BUILDING3:
				UpdateBuilding(ThingStart, AM.TechBuilding3_CollisionBoxMinX, AM.TechBuilding3_CollisionBoxMaxX,
					AM.TechBuilding3_CollisionBoxMinY, AM.TechBuilding3_CollisionBoxMaxY);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	static void EnumThingsCollGeom()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				EnumRocketDefenseCollGeom(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				EnumVulcanDefenseCollGeom(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				EnumMortarDefenseCollGeom(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				EnumSunkenDefenseCollGeom(ThingStart);
				break;
			case THING_LASER:
				EnumLaserCollGeom(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_WINTER_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_WINTER_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			case THING_DESERT_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_DESERT_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_DESERT_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			case THING_TECH_BUILDING1:
				EnumBuildingCollGeom(ThingStart, 1000);
				break;
			case THING_TECH_BUILDING2:
				EnumBuildingCollGeom(ThingStart, 500);
				break;
			case THING_TECH_BUILDING3:
				EnumBuildingCollGeom(ThingStart, 300);
				break;
			}
			ThingStart = ThingEnd;
			// The check comes after advancing, so the current thing always finishes before the
			// walk can stop early.
			if (ExitEnumCollGeom()) return;
		}
	}

	/**
	 * The range is passed in, and this parameter hides the static ThingsEnd.
	 */
	static void PaintThings(int ThingStart, int ThingsEnd)
	{
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				PaintRocketDefense(ThingStart);
				break;
			case THING_VULCAN_DEFENSE:
				PaintVulcanDefense(ThingStart);
				break;
			case THING_MORTAR_DEFENSE:
				PaintMortarDefense(ThingStart);
				break;
			case THING_SUNKEN_DEFENSE:
				PaintSunkenDefense(ThingStart);
				break;
			case THING_LASER:
				PaintLaser(ThingStart);
				break;
			case 5:
				PaintRadar(ThingStart);
				break;
			case THING_WINTER_BUILDING1:
				PaintWinterBuilding1(ThingStart);
				break;
			case THING_WINTER_BUILDING2:
				PaintWinterBuilding2(ThingStart);
				break;
			case THING_WINTER_BUILDING3:
				PaintWinterBuilding3(ThingStart);
				break;
			case THING_DESERT_BUILDING1:
				PaintDesertBuilding1(ThingStart);
				break;
			case THING_DESERT_BUILDING2:
				PaintDesertBuilding2(ThingStart);
				break;
			case THING_DESERT_BUILDING3:
				PaintDesertBuilding3(ThingStart);
				break;
			case THING_TECH_BUILDING1:
				PaintTechBuilding1(ThingStart);
				break;
			case THING_TECH_BUILDING2:
				PaintTechBuilding2(ThingStart);
				break;
			case THING_TECH_BUILDING3:
				PaintTechBuilding3(ThingStart);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	static void ResetAbsThings()
	{
		int ThingStart = Things1Start;
		while (ThingStart < ThingsEnd)
		{
			int ThingType = Data[ThingStart + 0];
			int ThingEnd = CalcThingEnd(ThingStart, ThingType);
			switch (ThingType)
			{
			case THING_ROCKET_DEFENSE:
				// Each type keeps its scrap list at a different offset (16, 16, 15, 7, 14). -1
				// marks the list as empty after it is freed.
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 16]);
				Data[ThingStart + 16] = -1;
				break;
			case THING_VULCAN_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 16]);
				Data[ThingStart + 16] = -1;
				break;
			case THING_MORTAR_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 15]);
				Data[ThingStart + 15] = -1;
				break;
			case THING_SUNKEN_DEFENSE:
				Data[ThingStart + 1] = 0;
				Data[ThingStart + 2] = Time;
				FreeScraps(Data[ThingStart + 7]);
				Data[ThingStart + 7] = -1;
				break;
			case THING_LASER:
				{
					int LaserBase2_t = Data[ThingStart + 3];
					Data[ThingStart + 1] = 0;
					Data[ThingStart + 2] = Time;
					Data[ThingStart + 4] = 0;
					FreeScraps(Data[ThingStart + 14]);
					Data[ThingStart + 14] = -1;
				}
				break;
			case THING_WINTER_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_WINTER_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_WINTER_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			case THING_DESERT_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_DESERT_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_DESERT_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			case THING_TECH_BUILDING1:
				ResetBuilding(ThingStart, 200);
				break;
			case THING_TECH_BUILDING2:
				ResetBuilding(ThingStart, 150);
				break;
			case THING_TECH_BUILDING3:
				ResetBuilding(ThingStart, 100);
				break;
			}
			ThingStart = ThingEnd;
		}
	}

	/**
	 * Buildings keep health at offset 4 and scraps at offset 9. Reset health is 200, 150 or 100 by
	 * tier, the same across winter, desert and tech.
	 */
	static void ResetBuilding(int Start, int Health)
	{
		Data[Start + 4] = Health;
		FreeScraps(Data[Start + 9]);
		Data[Start + 9] = -1;
	}

	static void CalcRocketDefensePos(int Start)
	{
		// The result is left in Global.Res1/Res2, so callers must copy it before the next call
		// that writes them.
		Global.Res1 = Data[Start + 3];
		Global.Res2 = Data[Start + 4];
		int ParentGroupStart = Data[Start + 5];
		// A parent group of 0 means offsets 3 and 4 are absolute. For example, local (10,-5) under
		// a group at (200,300) gives (210,295).
		if (ParentGroupStart != 0)
		{
			Global.Res1 += Data[ParentGroupStart + 0];
			Global.Res2 += Data[ParentGroupStart + 1];
		}
	}

	static final int RDSTATE_INACTIVE      = 0, RDSTATE_EMERGE_INIT =  1, RDSTATE_EMERGE   =  2, RDSTATE_NORMAL = 3, RDSTATE_DEATH = 4;

	static void UpdateRocketDefense(int RDStart)
	{
		CalcRocketDefensePos(RDStart);
		int X = Global.Res1;
		int Y = Global.Res2;
		int State = Data[RDStart + 1];
		if (State == RDSTATE_INACTIVE)
		{
			if (RectIsInsideRefViewport(
				X + AM.RocketDefenseNormal_ActivateBoxMinX, X + AM.RocketDefenseNormal_ActivateBoxMaxX,
				Y + AM.RocketDefenseNormal_ActivateBoxMinY, Y + AM.RocketDefenseNormal_ActivateBoxMaxY))
			{
				Data[RDStart + 7] = 100;
				++Map.NumWeakEnemies;
				Data[RDStart + 1] = RDSTATE_EMERGE_INIT;
				Data[RDStart + 2] = Time;
				// Re-running the update lets the new state act in this same frame. The return
				// stops the scraps below from being updated twice. Recursion only follows a state
				// change, so its depth stays bounded.
				UpdateRocketDefense(RDStart);
				return;
			}
		}
		else if (!RectOverlapsRefViewport(
			X + AM.RocketDefenseNormal_VisBoxMinX, X + AM.RocketDefenseNormal_VisBoxMaxX,
			Y + AM.RocketDefenseNormal_VisBoxMinY, Y + AM.RocketDefenseNormal_VisBoxMaxY))
		{
			// Every active state, death included, goes back to inactive once the visual box leaves
			// the reference viewport. Coming back into view runs activation again: health becomes
			// 100 and NumWeakEnemies goes up by one.
			Data[RDStart + 1] = RDSTATE_INACTIVE;
			Data[RDStart + 2] = Time;
		}
		else
		{
			switch (State)
			{
			case RDSTATE_EMERGE_INIT:
				// This needs exact equality, so it relies on Time advancing by one between
				// updates; a skipped tick would leave the defense stuck in EMERGE_INIT.
				if (Time - Data[RDStart + 2] == AM.RocketDefenseEmerge_Duration)
				{
					// In PlayMode 2 the gun skips turning and never fires; it stays at direction
					// 12.
					if (PlayMode == 2)
						Data[RDStart + 1] = RDSTATE_NORMAL;
					else
					{
						// The gun starts turning from angle 48 of the 64-step circle.
						Data[RDStart + 6] = 48;
						Data[RDStart + 1] = RDSTATE_EMERGE;
					}
					Data[RDStart + 2] = Time;
					UpdateRocketDefense(RDStart);
					return;
				}
				break;
			case RDSTATE_EMERGE:
				{
					int GunAngle = Data[RDStart + 6];
					CalcRadialVec(GunAngle);
					int GunVecX = Global.Res1;
					int GunVecY = Global.Res2;
					int GunDirIndex = FindClosestDir16(GunVecX, GunVecY);
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					CalcShootTargetPos(GunPosX, GunPosY);
					int dx = Global.Res1 - GunPosX;
					int dy = Global.Res2 - GunPosY;
					int TargetDirIndex = FindClosestDir16(dx, dy);
					if (GunDirIndex == TargetDirIndex)
					{
						Data[RDStart + 1] = RDSTATE_NORMAL;
						Data[RDStart + 2] = Time;
						UpdateRocketDefense(RDStart);
						return;
					}
					// turn the gun one step towards the target, side chosen by the cross product sign
					long CrossProd = dx * (long)GunVecY - dy * (long)GunVecX;
					if (CrossProd < 0)
						GunAngle++;
					else
						GunAngle--;
					// The & 63 wraps the angle, so stepping down from 0 gives 63.
					Data[RDStart + 6] = GunAngle & 63;
					CalcRadialVec(Data[RDStart + 6]);
					GunDirIndex = FindClosestDir16(Global.Res1, Global.Res2);
					CalcRocketDefenseCollBox(RDStart, GunPosX, GunPosY, GunDirIndex);
				}
				break;
			case RDSTATE_NORMAL:
				{
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					int GunDirIndex = 12;
					if (PlayMode != 2)
					{
						CalcShootTargetPos(GunPosX, GunPosY);
						GunDirIndex = FindClosestDir16(Global.Res1 - GunPosX, Global.Res2 - GunPosY);
						// Data[RDStart + 2] is set on entering NORMAL, so the first volley fires
						// on that frame and then every 60 frames.
						if ((Time - Data[RDStart + 2]) % 60 == 0)
						{
							CalcVel16(GunDirIndex, Script.RocketDefense_fBulletSpeed);
							int VelX = Global.Res1;
							int VelY = Global.Res2;
							int Bullet1PosX = 0, Bullet1PosY = 0, Bullet2PosX = 0, Bullet2PosY = 0;
							AnimPlayer.SetPos(GunPosX, GunPosY);
							// GunDirIndex >> 2 picks a quarter-turn rotation, and & 3 picks one of
							// four drawn sub-angles. For example, index 13 gives rotation 3 with
							// the Shoot2 points.
							AnimPlayer.Rotate(GunDirIndex >> 2);
							switch (GunDirIndex & 3)
							{
							case 0:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot1_Bullet1PosX, AM.RocketDefenseGunShoot1_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot1_Bullet2PosX, AM.RocketDefenseGunShoot1_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 1:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot2_Bullet1PosX, AM.RocketDefenseGunShoot2_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot2_Bullet2PosX, AM.RocketDefenseGunShoot2_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 2:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot3_Bullet1PosX, AM.RocketDefenseGunShoot3_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot3_Bullet2PosX, AM.RocketDefenseGunShoot3_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							case 3:
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot4_Bullet1PosX, AM.RocketDefenseGunShoot4_Bullet1PosY);
								Bullet1PosX = Global.Res1;
								Bullet1PosY = Global.Res2;
								AnimPlayer.TransformPoint(AM.RocketDefenseGunShoot4_Bullet2PosX, AM.RocketDefenseGunShoot4_Bullet2PosY);
								Bullet2PosX = Global.Res1;
								Bullet2PosY = Global.Res2;
								break;
							}
							BeginNewBullet();
							NewBullet_SetType(12);
							NewBullet_SetDamage(30);
							NewBullet_SetPos(Bullet1PosX, Bullet1PosY);
							NewBullet_SetVel(VelX, VelY);
							EndNewBullet();
							BeginNewBullet();
							NewBullet_SetType(12);
							NewBullet_SetDamage(30);
							NewBullet_SetPos(Bullet2PosX, Bullet2PosY);
							NewBullet_SetVel(VelX, VelY);
							EndNewBullet();
						}
					}
					CalcRocketDefenseCollBox(RDStart, GunPosX, GunPosY, GunDirIndex);
				}
				break;
			case RDSTATE_DEATH:
				break;
			}
		}
		// Scraps are updated every frame in every state, inactive included.
		Data[RDStart + 16] = UpdateScraps(Data[RDStart + 16]);
	}

	static void CalcRocketDefenseCollBox(int RDStart, int GunPosX, int GunPosY, int GunDirIndex)
	{
		CalcRadialVec16(GunDirIndex);
		int RotCosi = Global.Res1;
		int RotSini = Global.Res2;
		// The box is stored in offsets 8..15, and all four sub-angle variants use the Shoot1 box
		// rotated by the 16-way vector.
		CalcRBox(RDStart + 8,
			AM.RocketDefenseGunShoot1_CollisionBoxMinX, AM.RocketDefenseGunShoot1_CollisionBoxMaxX,
			AM.RocketDefenseGunShoot1_CollisionBoxMinY, AM.RocketDefenseGunShoot1_CollisionBoxMaxY,
			GunPosX, GunPosY, RotCosi, RotSini);
	}

	static void EnumRocketDefenseCollGeom(int RDStart)
	{
		int State = Data[RDStart + 1];
		// Only the emerging and normal states can be hit; inactive and dead defenses yield no
		// collision box.
		if (State != RDSTATE_EMERGE && State != RDSTATE_NORMAL) return;
		if (!YieldCollRBox(RDStart + 8)) return;
		// A CollDamage of Integer.MAX_VALUE kills outright. Otherwise health can go below zero,
		// and any value <= 0 counts as death.
		if (Map.CollDamage == Integer.MAX_VALUE)
			Data[RDStart + 7] = 0;
		else
			Data[RDStart + 7] -= Map.CollDamage;
		if (Data[RDStart + 7] > 0)
		{
			CalcRocketDefensePos(RDStart);
			int X = Global.Res1;
			int Y = Global.Res2;
			// Debris is placed at the hit point relative to the defense position.
			Data[RDStart + 16] = AddDebris(Data[RDStart + 16], DebrisPosX - X, DebrisPosY - Y);
		}
		else
		{
			Data[RDStart + 1] = RDSTATE_DEATH;
			Data[RDStart + 2] = Time;
			Data[RDStart + 16] = AddDeathScraps(Data[RDStart + 16], 0, 0);
			int BonusType = Data[RDStart + 17];
			// A bonus type of 0 means nothing drops.
			if (BonusType != 0)
			{
				CalcRocketDefensePos(RDStart);
				AddBonus(BonusType, Global.Res1, Global.Res2);
			}
			HandleWeakEnemyDeath(7000);
		}
		// EndHandleColl runs after both the survive branch and the death branch.
		EndHandleColl();
	}

	static void PaintRocketDefense(int RDStart)
	{
		CalcRocketDefensePos(RDStart);
		int X = Global.Res1;
		int Y = Global.Res2;
		// Painting tests the real viewport, while UpdateRocketDefense tests the reference
		// viewport.
		if (!RectOverlapsRealViewport(
			X + AM.RocketDefenseNormal_VisBoxMinX, X + AM.RocketDefenseNormal_VisBoxMaxX,
			Y + AM.RocketDefenseNormal_VisBoxMinY, Y + AM.RocketDefenseNormal_VisBoxMaxY
			))
			return;
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate(X, Y);
		switch (Data[RDStart + 1])
		{
		case RDSTATE_INACTIVE:
			// An inactive defense is still drawn, as frame 0 of the emerge animation.
			AnimPlayer.Paint(AM.RocketDefenseEmerge, 0);
			break;
		case RDSTATE_EMERGE_INIT:
			{
				int AnimTime = Time - Data[RDStart + 2];
				AnimPlayer.Paint(AM.RocketDefenseEmerge, AnimTime);
			}
			break;
		case RDSTATE_EMERGE:
		case RDSTATE_NORMAL:
			AnimPlayer.Paint(AM.RocketDefenseNormal, 0);
			int AnimTime = 1000;
			int GunDirIndex = 0;
			switch (Data[RDStart + 1])
			{
			case RDSTATE_EMERGE:
				CalcRadialVec(Data[RDStart + 6]);
				GunDirIndex = FindClosestDir16(Global.Res1, Global.Res2);
				break;
			case RDSTATE_NORMAL:
				{
					int GunPosX = X + AM.RocketDefenseEmerge_GunPosX;
					int GunPosY = Y + AM.RocketDefenseEmerge_GunPosY;
					// This must pick the same direction as UpdateRocketDefense. If it differs, the
					// gun drawn here will not match the collision box or the bullets.
					if (PlayMode == 2)
						GunDirIndex = 12;
					else
					{
						CalcShootTargetPos(GunPosX, GunPosY);
						GunDirIndex = FindClosestDir16(Global.Res1 - GunPosX, Global.Res2 - GunPosY);
						// The % 60 keeps the firing animation in step with the 60-frame volley
						// timer in UpdateRocketDefense. AnimTime stays 1000 in every other case.
						AnimTime = (Time - Data[RDStart + 2]) % 60;
					}
				}
				break;
			}
			AnimPlayer.Translate(AM.RocketDefenseEmerge_GunPosX, AM.RocketDefenseEmerge_GunPosY);
			AnimPlayer.Rotate(GunDirIndex >> 2);
			switch (GunDirIndex & 3)
			{
			case 0:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot1, AnimTime);
				break;
			case 1:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot2, AnimTime);
				break;
			case 2:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot3, AnimTime);
				break;
			case 3:
				AnimPlayer.Paint(AM.RocketDefenseGunShoot4, AnimTime);
				break;
			}
			break;
		case RDSTATE_DEATH:
			AnimPlayer.SetNodeVis(AM.RocketDefenseNormal_Ruins, true);
			AnimPlayer.Paint(AM.RocketDefenseNormal, 0);
			// This resets the ruins visibility so it does not carry into the next paint.
			AnimPlayer.ResetNodeParams();
			break;
		}
		AnimPlayer.RestoreTransform();
	}

	static void ReadBuilding(int Start, int Health)
	{
		// The read order must match the stream layout. Offset 0 (the type) is not set here.
		Global.Read2Coords();
		Data[Start + 1] = Global.Res1;
		Data[Start + 2] = Global.Res2;
		Data[Start + 3] = Global.ReadUnsignedShort();
		Data[Start + 4] = Health;
		Data[Start + 9] = -1;
		Data[Start + 10] = Global.ReadUnsignedByte();
	}
}
