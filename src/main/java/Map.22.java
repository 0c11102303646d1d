// This file is one excerpt of the Map class, the 22nd of 25 parts. It covers marking the animations
// used by map things, and creating, updating, removing and painting bonus pickups. The members
// below are declared in other parts and are used here:
//   static void CalcPathPoint(int PathOffset, int fDisp)
//   static int GetFirstPathMarkerOffset(int PathOffset)
//   static void UnpackPathMarker(int PathOffset, int MarkerOffset)
//   static boolean RectOverlapsRefViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static void MarkAnimsForMortarGun()
//   static void CalcShadowPos(int HullPosX, int HullPosY)
//   static int CalcThingEnd(int ThingStart, int ThingType)
//   static void CalcBonusBodyBounds(int BonusIndex)
class Map
{
	final static int THING_ROCKET_DEFENSE	= 0;
	final static int THING_VULCAN_DEFENSE	= 1;
	final static int THING_MORTAR			= 2;
	final static int THING_SUNKEN_DEFENSE	= 3;
	final static int THING_LASER			= 4;
	final static int THING_RADAR			= 5;
	final static int THING_WINTER_BUILD_1	= 6;
	final static int THING_WINTER_BUILD_2	= 7;
	final static int THING_WINTER_BUILD_3	= 8;
	final static int THING_DESERT_BUILD_1	= 9;
	final static int THING_DESERT_BUILD_2	= 10;
	final static int THING_DESERT_BUILD_3	= 11;
	final static int THING_TECH_BUILD_1		= 12;
	final static int THING_TECH_BUILD_2		= 13;
	final static int THING_TECH_BUILD_3		= 14;

	final static int BONUS_SCORE_1		= 1;
	final static int BONUS_SCORE_2		= 2;
	final static int BONUS_SCORE_3		= 3;
	final static int BONUS_WEAPON		= 4;
	final static int BONUS_GODMODE		= 5;
	final static int BONUS_FASTSHOOT	= 6;
	final static int BONUS_ARMOR_1		= 7;
	final static int BONUS_ARMOR_2		= 8;
	final static int BONUS_ARMOR_3		= 9;
	final static int BONUS_LIFE			= 10;
	final static int BONUS_HEALTH_1		= 11;
	final static int BONUS_HEALTH_2		= 12;
	final static int BONUS_HEALTH_3		= 13;
	final static int BONUS_ULTIMATE		= 14;

	final static int PLAYMODE_NORMAL		= 0;

	final static int BONUS_STATE_OUTVIEW	= 0;
	final static int BONUS_STATE_INVIEW		= 1;

	final static int BEHAVIOR_STATIC		= 0;
	final static int BEHAVIOR_ALONGPATH		= 1;
	final static int BEHAVIOR_FLOATING		= 2;

	final static int MAX_BONUSES		= 250;

	static int RefCamPosX;
	static int RefCamPosY;

	static int NumBonuses;

	static int PlayMode;

	static int Time;

	static int Things1Start;
	static int ThingsEnd;
	static final int[] Data = new int[16557];

	static final byte Bonuses_Type[] = new byte[MAX_BONUSES];
	static final byte Bonuses_Behavior[] = new byte[MAX_BONUSES];
	static final byte Bonuses_State[] = new byte[MAX_BONUSES];
	static final int Bonuses_PosX[] = new int[MAX_BONUSES];
	static final int Bonuses_PosY[] = new int[MAX_BONUSES];
	static final int Bonuses_CreateTime[] = new int[MAX_BONUSES];
	static final char Bonuses_PathOffset[] = new char[MAX_BONUSES];
	static final int Bonuses_fDisp[] = new int[MAX_BONUSES];
	static final int Bonuses_fSpeed[] = new int[MAX_BONUSES];
	static final char Bonuses_PathMarkerOffset[] = new char[MAX_BONUSES];
	static final short Bonuses_RelPosX[] = new short[MAX_BONUSES];
	static final int Bonuses_fRelPosY[] = new int[MAX_BONUSES];

	/**
	 * Walks the variable-length thing records from Things1Start up to ThingsEnd and marks the
	 * animations each present thing type needs.
	 */
	static void MarkAnimsForThings()
	{
		int ThingsPtr = Things1Start;
		// Each thing type has one flag, so its animations are marked only once, however many
		// things of that type the map holds.
		int VulcanFlag=0, RocketFlag=0, MortarFlag=0, SunkenFlag=0, LaserFlag=0, RadarFlag=0;
		int WinterBuilding1Flag=0, WinterBuilding2Flag=0, WinterBuilding3Flag=0;
		int DesertBuilding1Flag=0, DesertBuilding2Flag=0, DesertBuilding3Flag=0;
		int TechBuilding1Flag=0, TechBuilding2Flag=0, TechBuilding3Flag=0;

		while(ThingsPtr < ThingsEnd)
		{
			int ThingType = Data[ThingsPtr+0];
			// The pointer is advanced before the switch, so a thing type without a case is still
			// skipped correctly.
			ThingsPtr = CalcThingEnd(ThingsPtr, ThingType);

			switch(ThingType)
			{
				case THING_ROCKET_DEFENSE:
					if(RocketFlag == 0)
					{
						AnimPlayer.Mark(AM.RocketDefenseEmerge, 1);
						AnimPlayer.Mark(AM.RocketDefenseNormal, 1);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot1, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot2, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot3, 15);
						AnimPlayer.Mark(AM.RocketDefenseGunShoot4, 15);
						RocketFlag=1;
					}
					break;

				case THING_VULCAN_DEFENSE:
					if(VulcanFlag == 0)
					{
						AnimPlayer.Mark(AM.VulcanDefenseEmerge, 1);
						AnimPlayer.Mark(AM.VulcanDefenseNormal, 1);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot1, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot2, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot3, 15);
						AnimPlayer.Mark(AM.VulcanDefenseGunShoot4, 15);
						VulcanFlag=1;
					}
					break;

				case THING_MORTAR:
					if(MortarFlag == 0)
					{
						AnimPlayer.Mark(AM.MortarDefense, 1);
						MarkAnimsForMortarGun();
						MortarFlag=1;
					}
					break;

				case THING_SUNKEN_DEFENSE:
					if(SunkenFlag == 0)
					{
						AnimPlayer.Mark(AM.SunkenDefense, 1);
						SunkenFlag=1;
					}
					break;

				case THING_LASER:
					if(LaserFlag == 0)
					{
						AnimPlayer.Mark(AM.Laser, 15);
						LaserFlag=1;
					}
					break;

				case THING_RADAR:
					if(RadarFlag == 0)
					{
						AnimPlayer.Mark(AM.Radar, 1);
						RadarFlag=1;
					}
					break;

				case THING_WINTER_BUILD_1:
					if(WinterBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding1, 1);
						WinterBuilding1Flag=1;
					}
					break;

				case THING_WINTER_BUILD_2:
					if(WinterBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding2, 1);
						WinterBuilding2Flag=1;
					}
					break;

				case THING_WINTER_BUILD_3:
					if(WinterBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.WinterBuilding3, 1);
						WinterBuilding3Flag=1;
					}
					break;

				case THING_DESERT_BUILD_1:
					if(DesertBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding1, 1);
						DesertBuilding1Flag=1;
					}
					break;

				case THING_DESERT_BUILD_2:
					if(DesertBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding2, 1);
						DesertBuilding2Flag=1;
					}
					break;

				case THING_DESERT_BUILD_3:
					if(DesertBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.DesertBuilding3, 1);
						DesertBuilding3Flag=1;
					}
					break;

				case THING_TECH_BUILD_1:
					if(TechBuilding1Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding1, 1);
						TechBuilding1Flag=1;
					}
					break;

				case THING_TECH_BUILD_2:
					if(TechBuilding2Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding2, 1);
						TechBuilding2Flag=1;
					}
					break;

				case THING_TECH_BUILD_3:
					if(TechBuilding3Flag == 0)
					{
						AnimPlayer.Mark(AM.TechBuilding3, 1);
						TechBuilding3Flag=1;
					}
					break;
			}
		}
	}

	static void InitBonuses()
	{
		// Stream layout: a count byte, then for each bonus a type byte followed by two coordinates
		// read through Read2Coords.
		NumBonuses = Global.ReadUnsignedByte();

		for(int i=0; i<NumBonuses; ++i)
		{
			int Type = Global.ReadUnsignedByte();

			Bonuses_Type[i] = (byte)Type;
			// Bonuses read from the map are always static. RelPosX and fRelPosY are left untouched
			// because only floating bonuses read them.
			Bonuses_Behavior[i] = BEHAVIOR_STATIC;		// Init
			Bonuses_State[i] = BONUS_STATE_OUTVIEW;
			Global.Read2Coords();
			Bonuses_PosX[i] = Global.Res1;
			Bonuses_PosY[i] = Global.Res2;
			Bonuses_CreateTime[i] = Time;
			Bonuses_PathOffset[i] = 0;
			// Both values equal Integer.MIN_VALUE. UpdateBonuses reads displacement and speed only
			// for along-path bonuses.
			Bonuses_fDisp[i] = (int)0x80000000;
			Bonuses_fSpeed[i] = (int)0x80000000;
			Bonuses_PathMarkerOffset[i] = 0;
		}
	}

	static void AddBonus(int Type, int PosX, int PosY)
	{
		// When the table is full, the bonus is dropped without notice.
		if(NumBonuses < MAX_BONUSES)
		{
			// Types of 50 and above encode a floating bonus, and 50 is subtracted to get the real
			// type. For example, 54 becomes a floating BONUS_WEAPON.
			if(Type < 50)
				Bonuses_Behavior[NumBonuses] = BEHAVIOR_STATIC;
			else
			{
				Type -= 50;
				Bonuses_Behavior[NumBonuses] = BEHAVIOR_FLOATING;

				// Floating bonuses store their position relative to the reference camera so that
				// they move with it. X is kept in a short, and Y is kept in fixed point so the
				// float speed can move it by fractions.
				Bonuses_RelPosX[NumBonuses] = (short)(PosX - RefCamPosX);
				Bonuses_fRelPosY[NumBonuses] = Global.FixedFromInt(PosY - RefCamPosY);
			}

			Bonuses_Type[NumBonuses] = (byte)Type;
			Bonuses_State[NumBonuses] = BONUS_STATE_OUTVIEW;
			Bonuses_PosX[NumBonuses] = PosX;
			Bonuses_PosY[NumBonuses] = PosY;
			Bonuses_CreateTime[NumBonuses] = Time;
			Bonuses_PathOffset[NumBonuses] = 0;
			Bonuses_fDisp[NumBonuses] = (int)0x80000000;
			Bonuses_fSpeed[NumBonuses] = (int)0x80000000;
			Bonuses_PathMarkerOffset[NumBonuses] = 0;

			NumBonuses++;
		}
	}
	
	// Adds a bonus that floats relative to the camera position.
	static void AddFloatingBonus(int Type, int PosX, int PosY)
	{
		AddBonus(Type+50, PosX, PosY);
	}

	static void AddBonusWithPath(int Type, int PathOffset)
	{
		if (NumBonuses < MAX_BONUSES) 
		{
			Bonuses_Type[NumBonuses] = (byte)Type;
		    Bonuses_Behavior[NumBonuses] = BEHAVIOR_ALONGPATH;
		    Bonuses_State[NumBonuses] = BONUS_STATE_OUTVIEW;
		    // These are placeholders. UpdateBonuses computes the real position from the path
		    // before its first viewport test of this bonus.
		    Bonuses_PosX[NumBonuses] = -32768;
		    Bonuses_PosY[NumBonuses] = -32768;
		    Bonuses_CreateTime[NumBonuses] = Time;
		    Bonuses_PathOffset[NumBonuses] = (char)PathOffset;
		    // Displacement 0 is the start of the path. The speed comes from the script and can
		    // later be changed by speed markers.
		    Bonuses_fDisp[NumBonuses] = 0;
		    
		    Bonuses_fSpeed[NumBonuses] = Script.fBonusPathSpeed;
		    // A marker offset of 0 means there are no markers left to process.
		    Bonuses_PathMarkerOffset[NumBonuses] = (char)GetFirstPathMarkerOffset(PathOffset);
		    
		    NumBonuses++;
		}
	}
	
	static void RemoveBonus(int BonusIndex)
	{
		// This is a swap-remove: the last bonus fills the freed slot, so indices are not stable
		// and order is lost. BonusIndex must be in 0..NumBonuses-1.
		int NewNumBonuses = NumBonuses-1;

		// Removing the last entry only shrinks the count.
		if(BonusIndex != NewNumBonuses)
		{
			Bonuses_Type[BonusIndex] = Bonuses_Type[NewNumBonuses];
			Bonuses_Behavior[BonusIndex] = Bonuses_Behavior[NewNumBonuses];
			Bonuses_State[BonusIndex] = Bonuses_State[NewNumBonuses];
			Bonuses_PosX[BonusIndex] = Bonuses_PosX[NewNumBonuses];
			Bonuses_PosY[BonusIndex] = Bonuses_PosY[NewNumBonuses];
			Bonuses_CreateTime[BonusIndex] = Bonuses_CreateTime[NewNumBonuses];
			Bonuses_PathOffset[BonusIndex] = Bonuses_PathOffset[NewNumBonuses];
			Bonuses_fDisp[BonusIndex] = Bonuses_fDisp[NewNumBonuses];
			Bonuses_fSpeed[BonusIndex] = Bonuses_fSpeed[NewNumBonuses];
			Bonuses_PathMarkerOffset[BonusIndex] = Bonuses_PathMarkerOffset[NewNumBonuses];
			Bonuses_RelPosX[BonusIndex] = Bonuses_RelPosX[NewNumBonuses];
			Bonuses_fRelPosY[BonusIndex] = Bonuses_fRelPosY[NewNumBonuses];
		}

		NumBonuses = NewNumBonuses;
	}

	static void UpdateBonuses()
	{
		// A removed bonus is replaced by the last one, so the index only advances when nothing was removed.
		int i=0;
		while(i<NumBonuses)
		{
			int BonusBehavior = Bonuses_Behavior[i];		// Extract some properties

			if(BonusBehavior == BEHAVIOR_ALONGPATH)
			{
				int PathOffset = Bonuses_PathOffset[i];

				if(Time != Bonuses_CreateTime[i])	// Don't move if in creation frame.
					Bonuses_fDisp[i] += Bonuses_fSpeed[i];

				int fDisp = Bonuses_fDisp[i];
				int MarkerOffset = Bonuses_PathMarkerOffset[i];
				
				// Markers are consumed in path order. Every marker whose displacement has been
				// reached is applied, the loop stops at the first marker still ahead, and an
				// offset of 0 ends the list.
				while(MarkerOffset != 0)
				{
					UnpackPathMarker(PathOffset, MarkerOffset);
					
					// Copy the results now, because the next UnpackPathMarker or CalcPathPoint
					// call overwrites the shared Global.Res fields.
					int NextMarkerOffset = Global.Res1;
					int MarkerNbr = Global.Res2;
					int fMarkerDisp = Global.Res3;
					
					if(fDisp < fMarkerDisp)
						break;
				
					switch(MarkerNbr)
					{
						case 2:
							int NewSpeed = Global.Res4;

							// The new speed takes effect from the next frame, because this frame's
							// displacement has already been advanced.
							Bonuses_fSpeed[i] = NewSpeed;
							break;
					}
					
					MarkerOffset = NextMarkerOffset;
				}
				
				// Storing the offset of the first unreached marker lets the next frame resume
				// there, so each marker takes effect only once.
				Bonuses_PathMarkerOffset[i] = (char)MarkerOffset;
				
				// The path point is taken at the displacement already advanced this frame, before
				// the viewport and pickup tests read the position.
				CalcPathPoint(PathOffset, fDisp);
								
				Bonuses_PosX[i] = Global.Res1;
				Bonuses_PosY[i] = Global.Res2;
			}
			else
		    if(BonusBehavior == BEHAVIOR_FLOATING)
			{
				if(Time != Bonuses_CreateTime[i])	// Don't move if in creation frame.
					Bonuses_fRelPosY[i] -= Script.fBonusFloatSpeed;	
					
				Bonuses_PosX[i] = RefCamPosX + Bonuses_RelPosX[i];
				// RoundFixed turns the fixed-point Y back into whole units each frame. Subtracting
				// the float speed moves the bonus towards smaller Y.
				Bonuses_PosY[i] = RefCamPosY + Global.RoundFixed(Bonuses_fRelPosY[i]);
			}

			boolean BonusTaken = false;
			int BonusState = Bonuses_State[i];

			switch(BonusState)
			{
				// A bonus is removed only after it has been in view and then left it. A bonus
				// created off screen stays until its body first overlaps the reference viewport.
				case BONUS_STATE_OUTVIEW:
					CalcBonusBodyBounds(i);

					if(RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
						Bonuses_State[i] = BONUS_STATE_INVIEW;
					break;

				case BONUS_STATE_INVIEW:
					CalcBonusBodyBounds(i);

					if(!RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
					{
						// Removal moves the last bonus into slot i, so continue without advancing
						// i. That bonus is then updated in this same pass.
						RemoveBonus(i);
						continue;
					}
					break;
			}

			// The state is read again after the transition above, so a bonus can be taken on the
			// same frame it enters view.
			if(PlayMode == PLAYMODE_NORMAL && 
				Bonuses_State[i] == BONUS_STATE_INVIEW)
			{
				byte Type = Bonuses_Type[i];
				int PosX = Bonuses_PosX[i];
				int PosY = Bonuses_PosY[i];

				switch(Type)
				{
				// Collision boxes are offsets from the bonus position. A type with no case here is
				// never taken.
				case BONUS_SCORE_1:
					if(Hero.TestColl(PosX+AM.Score1Body_CollBoxMinX, PosX+AM.Score1Body_CollBoxMaxX,
						PosY+AM.Score1Body_CollBoxMinY, PosY+AM.Score1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_SCORE_2:
					if(Hero.TestColl(PosX+AM.Score2Body_CollBoxMinX, PosX+AM.Score2Body_CollBoxMaxX,
						PosY+AM.Score2Body_CollBoxMinY, PosY+AM.Score2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_SCORE_3:
					if(Hero.TestColl(PosX+AM.Score3Body_CollBoxMinX, PosX+AM.Score3Body_CollBoxMaxX,
						PosY+AM.Score3Body_CollBoxMinY, PosY+AM.Score3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_WEAPON:
					if(Hero.TestColl(PosX+AM.WeaponBody_CollBoxMinX, PosX+AM.WeaponBody_CollBoxMaxX,
						PosY+AM.WeaponBody_CollBoxMinY, PosY+AM.WeaponBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_GODMODE:
					if(Hero.TestColl(PosX+AM.GodModeBody_CollBoxMinX, PosX+AM.GodModeBody_CollBoxMaxX,
						PosY+AM.GodModeBody_CollBoxMinY, PosY+AM.GodModeBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_FASTSHOOT:
					if(Hero.TestColl(PosX+AM.FastShootBody_CollBoxMinX, PosX+AM.FastShootBody_CollBoxMaxX,
						PosY+AM.FastShootBody_CollBoxMinY, PosY+AM.FastShootBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_1:
					if(Hero.TestColl(PosX+AM.Armor1Body_CollBoxMinX, PosX+AM.Armor1Body_CollBoxMaxX,
						PosY+AM.Armor1Body_CollBoxMinY, PosY+AM.Armor1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_2:
					if(Hero.TestColl(PosX+AM.Armor2Body_CollBoxMinX, PosX+AM.Armor2Body_CollBoxMaxX,
						PosY+AM.Armor2Body_CollBoxMinY, PosY+AM.Armor2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ARMOR_3:
					if(Hero.TestColl(PosX+AM.Armor3Body_CollBoxMinX, PosX+AM.Armor3Body_CollBoxMaxX,
						PosY+AM.Armor3Body_CollBoxMinY, PosY+AM.Armor3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_LIFE:
					if(Hero.TestColl(PosX+AM.LifeBody_CollBoxMinX, PosX+AM.LifeBody_CollBoxMaxX,
						PosY+AM.LifeBody_CollBoxMinY, PosY+AM.LifeBody_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_1:
					if(Hero.TestColl(PosX+AM.Health1Body_CollBoxMinX, PosX+AM.Health1Body_CollBoxMaxX,
						PosY+AM.Health1Body_CollBoxMinY, PosY+AM.Health1Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_2:
					if(Hero.TestColl(PosX+AM.Health2Body_CollBoxMinX, PosX+AM.Health2Body_CollBoxMaxX,
						PosY+AM.Health2Body_CollBoxMinY, PosY+AM.Health2Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_HEALTH_3:
					if(Hero.TestColl(PosX+AM.Health3Body_CollBoxMinX, PosX+AM.Health3Body_CollBoxMaxX,
						PosY+AM.Health3Body_CollBoxMinY, PosY+AM.Health3Body_CollBoxMaxY))
						BonusTaken=true;
					break;

				case BONUS_ULTIMATE:
					if(Hero.TestColl(PosX+AM.UltimateBody_CollBoxMinX, PosX+AM.UltimateBody_CollBoxMaxX,
						PosY+AM.UltimateBody_CollBoxMinY, PosY+AM.UltimateBody_CollBoxMaxY))
						BonusTaken=true;
					break;
				}

				if(BonusTaken)
				{
					// The type was read before RemoveBonus overwrites slot i, so the hero receives
					// the bonus that was actually touched.
					Hero.TakeBonus(Type);
					RemoveBonus(i);
					continue;
				}
			}

			++i;
		}
	}

	// Shifts the static bonuses by the given offset.
	static void Bonuses_LoopOffset(int OffX, int OffY)
	{
		for(int i=0; i<NumBonuses; ++i)
		{
			// Floating bonuses follow RefCamPos and path bonuses are recomputed from their path
			// every frame, so only static bonuses need the shift.
			if(Bonuses_Behavior[i] == BEHAVIOR_STATIC)
			{
				Bonuses_PosX[i] += OffX;
				Bonuses_PosY[i] += OffY;
			}
		}
	}

	static void PaintBonusShadows()
	{
		// The transform is saved once. CopySavedTransform before each Translate starts every bonus
		// from that saved transform, so translations do not accumulate. RestoreTransform at the
		// end puts it back.
		AnimPlayer.SaveTransform();

		for(int i=0; i<NumBonuses; ++i)
		{
			byte Type = (byte)Bonuses_Type[i];

			// Shadows are painted for every bonus, in view or not, and are culled against the real
			// viewport rather than the reference one.
			CalcShadowPos(Bonuses_PosX[i], Bonuses_PosY[i]);
			int PosX = Global.Res1;
			int PosY = Global.Res2;

			// A type with no case keeps an all-zero rectangle and also has no paint case, so
			// nothing is drawn for it.
			int MinX=0, MaxX=0, MinY=0, MaxY=0;

			switch(Type)
			{
				// The three score bonuses share one shadow.
				case BONUS_SCORE_1:
				case BONUS_SCORE_2:
				case BONUS_SCORE_3:
				// - - - - - - - - - - OBJECT SHADOW (BONUS SCORE) - - - - - - - - - - 
				MinX  = PosX+AM.ScoreShadow_MinX;
				MaxX  = PosX+AM.ScoreShadow_MaxX;
				MinY  = PosY+AM.ScoreShadow_MinY;
				MaxY  = PosY+AM.ScoreShadow_MaxY;
				break;

				case BONUS_WEAPON:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS WEAPON) - - - - - - - - - - 
				MinX  = PosX+AM.WeaponShadow_MinX;
				MaxX  = PosX+AM.WeaponShadow_MaxX;
				MinY  = PosY+AM.WeaponShadow_MinY;
				MaxY  = PosY+AM.WeaponShadow_MaxY;
				break;

				case BONUS_GODMODE:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS GODMODE) - - - - - - - - - - 
				MinX  = PosX+AM.GodModeShadow_MinX;
				MaxX  = PosX+AM.GodModeShadow_MaxX;
				MinY  = PosY+AM.GodModeShadow_MinY;
				MaxY  = PosY+AM.GodModeShadow_MaxY;
				break;

				case BONUS_FASTSHOOT:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS FASTSHOOT) - - - - - - - - - - 
				MinX  = PosX+AM.FastShootShadow_MinX;
				MaxX  = PosX+AM.FastShootShadow_MaxX;
				MinY  = PosY+AM.FastShootShadow_MinY;
				MaxY  = PosY+AM.FastShootShadow_MaxY;
				break;

				case BONUS_ARMOR_1:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 1) - - - - - - - - - - 
				MinX  = PosX+AM.Armor1Shadow_MinX;
				MaxX  = PosX+AM.Armor1Shadow_MaxX;
				MinY  = PosY+AM.Armor1Shadow_MinY;
				MaxY  = PosY+AM.Armor1Shadow_MaxY;
				break;

				case BONUS_ARMOR_2:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 2) - - - - - - - - - - 
				MinX  = PosX+AM.Armor2Shadow_MinX;
				MaxX  = PosX+AM.Armor2Shadow_MaxX;
				MinY  = PosY+AM.Armor2Shadow_MinY;
				MaxY  = PosY+AM.Armor2Shadow_MaxY;
				break;

				case BONUS_ARMOR_3:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 3) - - - - - - - - - - 
				MinX  = PosX+AM.Armor3Shadow_MinX;
				MaxX  = PosX+AM.Armor3Shadow_MaxX;
				MinY  = PosY+AM.Armor3Shadow_MinY;
				MaxY  = PosY+AM.Armor3Shadow_MaxY;
				break;

				case BONUS_LIFE:
			    // - - - - - - - - - - OBJECT SHADOW (EXTRA LIFE) - - - - - - - - - - 
				MinX  = PosX+AM.LifeShadow_MinX;
				MaxX  = PosX+AM.LifeShadow_MaxX;
				MinY  = PosY+AM.LifeShadow_MinY;
				MaxY  = PosY+AM.LifeShadow_MaxY;
				break;

				case BONUS_HEALTH_1:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 1) - - - - - - - - - - 
				MinX  = PosX+AM.Health1Shadow_MinX;
				MaxX  = PosX+AM.Health1Shadow_MaxX;
				MinY  = PosY+AM.Health1Shadow_MinY;
				MaxY  = PosY+AM.Health1Shadow_MaxY;
				break;

				case BONUS_HEALTH_2:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 2) - - - - - - - - - - 
				MinX  = PosX+AM.Health2Shadow_MinX;
				MaxX  = PosX+AM.Health2Shadow_MaxX;
				MinY  = PosY+AM.Health2Shadow_MinY;
				MaxY  = PosY+AM.Health2Shadow_MaxY;
				break;

				case BONUS_HEALTH_3:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 3) - - - - - - - - - - 
				MinX  = PosX+AM.Health3Shadow_MinX;
				MaxX  = PosX+AM.Health3Shadow_MaxX;
				MinY  = PosY+AM.Health3Shadow_MinY;
				MaxY  = PosY+AM.Health3Shadow_MaxY;
				break;

				case BONUS_ULTIMATE:
			    // - - - - - - - - - - OBJECT SHADOW (BONUS ULTIMATE) - - - - - - - - - - 
				MinX  = PosX+AM.UltimateShadow_MinX;
				MaxX  = PosX+AM.UltimateShadow_MaxX;
				MinY  = PosY+AM.UltimateShadow_MinY;
				MaxY  = PosY+AM.UltimateShadow_MaxY;
				break;
			}

			if(RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY))
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate(PosX, PosY);

				switch(Type)
				{
					case BONUS_SCORE_1:
					case BONUS_SCORE_2:
					case BONUS_SCORE_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS SCORE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.ScoreShadow, 0);
						break;

					case BONUS_WEAPON:
						// - - - - - - - - - - OBJECT SHADOW (BONUS WEAPON) - - - - - - - - - - 
						AnimPlayer.Paint(AM.WeaponShadow, 0);
						break;

					case BONUS_GODMODE:
						// - - - - - - - - - - OBJECT SHADOW (BONUS GODMODE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.GodModeShadow, 0);
						break;

					case BONUS_FASTSHOOT:
						// - - - - - - - - - - OBJECT SHADOW (BONUS FASTSHOOT) - - - - - - - - - - 
						AnimPlayer.Paint(AM.FastShootShadow, 0);
						break;

					case BONUS_ARMOR_1:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 1) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor1Shadow, 0);
						break;

					case BONUS_ARMOR_2:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 2) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor2Shadow, 0);
						break;

					case BONUS_ARMOR_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ARMOR 3) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Armor3Shadow, 0);
						break;

					case BONUS_LIFE:
						// - - - - - - - - - - OBJECT SHADOW (EXTRA LIFE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.LifeShadow, 0);
						break;

					case BONUS_HEALTH_1:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 1) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health1Shadow, 0);
						break;

					case BONUS_HEALTH_2:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 2) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health2Shadow, 0);
						break;

					case BONUS_HEALTH_3:
						// - - - - - - - - - - OBJECT SHADOW (BONUS HEALTH 3) - - - - - - - - - - 
						AnimPlayer.Paint(AM.Health3Shadow, 0);
						break;

					case BONUS_ULTIMATE:
						// - - - - - - - - - - OBJECT SHADOW (BONUS ULTIMATE) - - - - - - - - - - 
						AnimPlayer.Paint(AM.UltimateShadow, 0);
						break;
				}
			}
		}

		AnimPlayer.RestoreTransform();
	}

}
