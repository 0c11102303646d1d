/**
 * Runs the boss aircraft across three play modes chosen by Map.PlayMode: scripted attack acts with
 * cabins and six turrets in mode 0, a turret gunnery phase aimed by the player in mode 1, and a
 * bombing phase in mode 2 where the player steers a crosshair and drops bombs. All state lives in
 * static fields, so Init must run before anything else. After that, Update advances the phase once
 * per tick, placing the hull from animation markers, and the Paint methods draw the results. Map
 * drives collision by calling EnumCollGeom, and the input methods only set fields that Update
 * later consumes.
 */
class Bomber
{
	/**
	 * Door cycle: Closed, Open (opening), Opened, Close (closing), where Open and Close each last
	 * AM.BomberHull_DoorsOpenDuration ticks. Blast durations are counted in ticks of Map.Time.
	 */
	static final int
		DoorsState_Closed = 0,
		DoorsState_Open   = 1,
		DoorsState_Opened = 2,
		DoorsState_Close  = 3,
	
		BlastRingDuration      = 10,
		BlastExplosionDuration = 18,
		
		NumTurrets = 6,
		MaxBombs   = 3,
		MaxBlasts  = 6;
	
	/**
	 * One of the State_ constants; Map.Time - StateStartTime is the frame fed to the phase's
	 * animation.
	 */
	static int
		State;
	static int
		StateStartTime;
	
	/**
	 * World position of the hull, Integer.MIN_VALUE from Init until the first SetHullPos; Paint
	 * skips the hull while it holds that value.
	 */
	static int
		HullPosX;
	static int
		HullPosY;
	/**
	 * Rotation step plus one: SetHullPos and Paint rotate by DirIndex - 1, so 1 means no rotation
	 * and the paratrooper value 3 means two steps.
	 */
	static int
		DirIndex;
	
	/**
	 * World positions of the bomb release markers; refreshed by SetHullPos only in play mode 0 and
	 * used by ExecActions opcodes 8 and 9.
	 */
	static int
		Bomb1MarkerX;
	static int
		Bomb1MarkerY;
	static int
		Bomb2MarkerX;
	static int
		Bomb2MarkerY;
	
	/**
	 * World position of the hull's mig marker, refreshed on every SetHullPos and drawn by
	 * PaintSpecialAnimNode.
	 */
	static int
		MigPosX;
	static int
		MigPosY;
	
	/**
	 * Cabin hit points; a cabin at or below zero stops colliding and shows its dead frame. Each
	 * DamageTime is the Map.Time of the last hit and drives the pain animation in SetNodeParams.
	 */
	static int
		CenterCabinHealth;
	static int
		CenterCabinDamageTime;
	static int
		SideCabin1Health;
	static int
		SideCabin1DamageTime;
	static int
		SideCabin2Health;
	static int
		SideCabin2DamageTime;
	
	static int
		BombClipRectMinX;
	static int
		BombClipRectMaxX;
	static int
		BombClipRectMinY;
	static int
		BombClipRectMaxY;
	/**
	 * Cabin collision boxes in world space, rebuilt by SetHullPos in play mode 0 through the
	 * hull's current translate and rotate.
	 */
	static int
		CenterCabinCollBoxMinX;
	static int
		CenterCabinCollBoxMaxX;
	static int
		CenterCabinCollBoxMinY;
	static int
		CenterCabinCollBoxMaxY;
	static int
		SideCabin1CollBoxMinX;
	static int
		SideCabin1CollBoxMaxX;
	static int
		SideCabin1CollBoxMinY;
	static int
		SideCabin1CollBoxMaxY;
	static int
		SideCabin2CollBoxMinX;
	static int
		SideCabin2CollBoxMaxX;
	static int
		SideCabin2CollBoxMinY;
	static int
		SideCabin2CollBoxMaxY;
	
	/**
	 * Parallel per-turret arrays for turrets 0 to 5. Positions are world coordinates from
	 * SetHullPos, and ShootTime is the Map.Time of the last shot, which Paint turns into the
	 * turret's animation time.
	 */
	static final int[]
		Turrets_PosX = new int[NumTurrets];
	static final int[]
		Turrets_PosY = new int[NumTurrets];
	static final byte[]
		Turrets_DirIndex = new byte[NumTurrets];
	static final short[]
		Turrets_Health = new short[NumTurrets];
	static final int[]
		Turrets_ShootTime = new int[NumTurrets];
	
	/**
	 * Shadow position, set together with the hull by SetHullPos but set on its own in the bombing
	 * phase, where no hull is placed.
	 */
	static int
		ShadowPosX;
	static int
		ShadowPosY;
	
	/**
	 * Head of this object's scrap list kept by Map, with -1 meaning empty; every Map scrap call
	 * returns the new head, which must be stored back here.
	 */
	static int
		ScrapsHeadIndex;
	
	static int
		DoorsState;
	static int
		DoorsStateStartTime;
	
	/**
	 * Equals 18 with the current durations; UpdateBlasts drops a blast once its age reaches this
	 * value.
	 */
	static final int
		BlastDuration = Math.max(BlastRingDuration, BlastExplosionDuration);
	/**
	 * Only the first NumBlasts entries are valid, and UpdateBlasts keeps them in creation order.
	 */
	static final int[]
		Blasts_CreateTime = new int[MaxBlasts];
	static final int[]
		Blasts_PosX = new int[MaxBlasts];
	static final int[]
		Blasts_PosY = new int[MaxBlasts];
	
	static final int
		State_None         = 0,
		State_CutScene     = 1,
		State_TestAttack   = 2,
		State_Act1Attack   = 3,
		State_Act1Leave    = 4,
		State_Act2Enter    = 5,
		State_Act2Attack   = 6,
		State_Fall         = 7,
		State_Paratrooper  = 8,
		State_Bombing      = 9;
	
	/**
	 * Paratrooper aiming and firing run only while this differs from Integer.MIN_VALUE; Init sets
	 * it to the current time, enabling them at once.
	 */
	static int
		ShootStartTime; // Paratrooper
	/**
	 * Fixed-point aim offset clamped to plus or minus 212992, which is 13 keyboard steps of 16384.
	 */
	static int
		fFireDir;
	/**
	 * Last pointer x during a paratrooper drag; Integer.MIN_VALUE means no drag, so the first drag
	 * event only records a position.
	 */
	static int
		OldPointerX;
	
	static int
		Health;
	
	/**
	 * Set by KeyDown or PointerUp; the next Update clears it whether or not a bomb could be
	 * released.
	 */
	static boolean
		DropBomb; // Bombing
	static int
		DropBombTime;
	
	/**
	 * Bombs ready to drop, from 0 to MaxBombs; while LoadingBomb is set, one more is added 30
	 * ticks after LoadBombStartTime.
	 */
	static int
		NumLoadedBombs;
	static boolean
		LoadingBomb;
	static int
		LoadBombStartTime;
	/**
	 * Bombs in flight; entries 0 to NumBombs - 1 of the Bombs_ arrays are valid, in no fixed order
	 * because RemoveBomb swaps in the last entry.
	 */
	static int
		NumBombs;
	static final int[]
		Bombs_CreateTime = new int[MaxBombs];
	static final int[]
		Bombs_StartPosY = new int[MaxBombs];
	static final int[]
		Bombs_TargetPosX = new int[MaxBombs];
	static final int[]
		Bombs_TargetPosY = new int[MaxBombs];
	
	static int
		NumBlasts;
	
	/**
	 * Resets every field for a new run based on Map.PlayMode, stamping all timers against the
	 * current Map.Time. A play mode other than 0, 1 or 2 leaves State and the turret direction and
	 * health values unchanged.
	 */
	static
	void Init()
	{
		switch( Map.PlayMode )
		{
		case 1:
			State = State_Paratrooper;
			break;
		case 0:
			State = State_None;
			break;
		case 2:
			State = State_Bombing;
			break;
		}
		StateStartTime = Map.Time;
		
		// Integer.MIN_VALUE marks the hull and shadow as unplaced, so Paint draws nothing until
		// Update positions them.
		HullPosX = HullPosY =
		ShadowPosX = ShadowPosY =
		DirIndex = Integer.MIN_VALUE;
		
		CenterCabinHealth     = 3000;
		// Backdating the last hit by 1000 ticks keeps cabins out of their pain frames at the
		// start, provided the pain animation is shorter than that.
		CenterCabinDamageTime = Map.Time - 1000;
		SideCabin1Health      = 500;
		SideCabin1DamageTime  = Map.Time - 1000;
		SideCabin2Health      = 500;
		SideCabin2DamageTime  = Map.Time - 1000;
		
		for( int i = 0; i < NumTurrets; i++ )
		{
			Turrets_PosX[ i ] =
			Turrets_PosY[ i ] =
				Integer.MIN_VALUE;
			// In mode 1 turrets 4 and 5 start at 320 each, which matches the 640 returned by
			// MaxHealth; in mode 2 each turret has a single point.
			switch( Map.PlayMode )
			{
			case 1:
				Turrets_DirIndex[ i ] = 4;
				Turrets_Health[ i ] = 320;
				break;
			case 0:
				Turrets_DirIndex[ i ] = 12;
				Turrets_Health[ i ] = 600;
				break;
			case 2:
				Turrets_DirIndex[ i ] = 12;
				Turrets_Health[ i ] = 1;
				break;
			}
			// Backdated so Paint's turret animation time starts 1000 ticks past a shot.
			Turrets_ShootTime[ i ] = Map.Time - 1000;
		}
		
		DoorsState          = DoorsState_Closed;
		DoorsStateStartTime = Map.Time;
		ScrapsHeadIndex     = -1;
		
		ShootStartTime = Map.Time;
		fFireDir = 0;
		OldPointerX = Integer.MIN_VALUE;
		
		Health = 300;
		
		fCrosshairRelPosX = fCrosshairRelPosY = 0;
		DropBomb = false;
		DropBombTime = Map.Time - 1000;
		// No pointer drag is being tracked.
		fDragStartCrosshairRelPosX = fDragStartCrosshairRelPosY = Integer.MIN_VALUE;
		NumLoadedBombs = MaxBombs;
		LoadingBomb = false;
		NumBombs = 0;
		
		NumBlasts = 0;
	}
	
	/**
	 * Advances the current phase by one tick. Each phase samples a marker from its animation at
	 * the phase-relative time to place the hull, then fires, tests for contact with the hero, or
	 * spawns explosions. A phase change resets StateStartTime and calls Update again, so the new
	 * phase runs in the same tick. The return after that call stops the door, scrap and bomb steps
	 * below from running twice.
	 */
	static
	void Update()
	{
		int
			anim,
			animTime,
			i,
			txPos,
			tyPos;
		
		// With no aircraft, nothing runs, including doors, scraps and bombs.
		if( State == State_None )
			return;
		
		// Input is applied first, so this tick's aim and crosshair are the ones used.
		HandleInput();
		
		switch( State )
		{
		case State_Bombing:
		{
			// Only the shadow follows the camera-relative bombing animation; the hull stays
			// unplaced.
			anim = AM.BomberBombing;
			animTime = Map.Time - StateStartTime;
			AnimPlayer.SetPos( Map.RefCamPosX, Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberBombing_Shadow, animTime );
			ShadowPosX = Global.Res1;
			ShadowPosY = Global.Res2;
			// Keeps the shadow unrotated when painted.
			DirIndex = 1;
			break;
		}
		
		case State_Paratrooper:
		{
			anim = AM.BomberParatrooper;
			animTime = Map.Time - StateStartTime;
			// The paratrooper path is anchored to the start of the camera path at
			// Map.CamPathOffset instead of the camera position.
			AnimPlayer.SetPos( Map.GetPathStartX( Map.CamPathOffset ), Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberParatrooper_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 3 );
			
			if( ShootStartTime != Integer.MIN_VALUE )
			{
				// aim turrets 4 and 5
				Map.CalcRadialVec( Global.RoundFixed( fFireDir ) + 16 );
				// The rounded aim plus 16 picks a radial vector, so an fFireDir of 0 aims along
				// direction 16; both turrets share the resulting direction.
				int dirX = Global.Res1;
				int dirY = Global.Res2;
				int dirIndex = Map.FindClosestDir16( dirX, dirY );
				Turrets_DirIndex[ 5 ] =
				Turrets_DirIndex[ 4 ] = (byte)dirIndex;
				
				// shoot
				if( animTime % 4 == 0 )
				{
					// Runs on every fourth phase tick (0, 4, 8 ...); the velocity is the aim
					// vector scaled by the bullet speed using fixed-point multiplication.
					int velX = Global.MulFixed( Script.Paratrooper_fBomberBulletSpeed, dirX );
					int velY = Global.MulFixed( Script.Paratrooper_fBomberBulletSpeed, dirY );
					for( i = 4; i <= 5; i++ )
					{
						// Destroyed turrets neither fire nor refresh their shoot time.
						if( Turrets_Health[ i ] <= 0 )
							continue;
						Turrets_ShootTime[ i ] = Map.Time;
						txPos = Turrets_PosX[ i ];
						tyPos = Turrets_PosY[ i ];
						// Each live turret emits a pair of bullets, one per barrel position, with
						// party 0 and damage 5.
						Map.BeginNewBullet();
						Map.NewBullet_SetType( 7 );
						Map.NewBullet_SetParty( 0 );
						Map.NewBullet_SetDamage( 5 );
						Map.SetTurretBullet1Pos( txPos, tyPos, dirIndex );
						Map.NewBullet_SetVel( velX, velY );
						Map.EndNewBullet();
						Map.BeginNewBullet();
						Map.NewBullet_SetType( 7 );
						Map.NewBullet_SetParty( 0 );
						Map.NewBullet_SetDamage( 5 );
						Map.SetTurretBullet2Pos( txPos, tyPos, dirIndex );
						Map.NewBullet_SetVel( velX, velY );
						Map.EndNewBullet();
					}
				}
			}
			
			Map.EnumCollGeomMode = 2;
			Map.EnumUnitsCollGeom( false );
			break;
		}
		
		case State_TestAttack:
		case State_Act1Attack:
		{
			anim = AM.BomberAct1Attack;
			animTime = Map.Time - StateStartTime;
			// Cabin deaths are checked only when the loop restarts at frame 0, so destroying both
			// side cabins mid-loop ends the act at the next loop boundary.
			if( animTime == 0 )
			{
				if( (SideCabin1Health <= 0) && (SideCabin2Health <= 0) )
				{
					switch( State )
					{
					case State_TestAttack:
					{
						// The test attack awards 150000 and starts cut scene 10; the recursive
						// call then processes whatever State is now current.
						Map.AddScore( 150000 );
						Map.StartCutScene( 10 );
						Update();
						return;
					}
					case State_Act1Attack:
					{
						State = State_Act1Leave;
						StateStartTime = Map.Time;
						Update();
						return;
					}
					}
				}
			}
			else
			if( animTime == AM.BomberAct1Attack_Duration )
			{
				// End of the loop: resetting StateStartTime and recursing restarts the animation
				// at frame 0, where the check above runs.
				StateStartTime = Map.Time;
				Update();
				return;
			}
			AnimPlayer.SetPos( Map.RefCamPosX, Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberAct1Attack_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 1 );
			
			// Scripted shots, door moves and bomb drops fire on the exact frames listed in the
			// action table.
			ExecActions( Script.Bomber_Act1AttackActions, animTime );
			
			// Contact test against the hull as placed this tick.
			TestCollWithHero();
			break;
		}
		
		case State_Act1Leave:
		{
			anim = AM.BomberAct1Leave;
			animTime = Map.Time - StateStartTime;
			// Leave and enter each play once, chaining Act1Leave to Act2Enter to Act2Attack.
			if( animTime == AM.BomberAct1Leave_Duration )
			{
				State = State_Act2Enter;
				StateStartTime = Map.Time;
				Update();
				return;
			}
			AnimPlayer.SetPos( Map.RefCamPosX, Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberAct1Leave_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 1 );
			
			TestCollWithHero();
			break;
		}
		
		case State_Act2Enter:
		{
			anim = AM.BomberAct2Enter;
			animTime = Map.Time - StateStartTime;
			if( animTime == AM.BomberAct2Enter_Duration )
			{
				State = State_Act2Attack;
				StateStartTime = Map.Time;
				Update();
				return;
			}
			AnimPlayer.SetPos( Map.RefCamPosX, Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberAct2Enter_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 1 );
			
			TestCollWithHero();
			break;
		}
		
		case State_Act2Attack:
		{
			anim = AM.BomberAct2Attack;
			animTime = Map.Time - StateStartTime;
			if( animTime == 0 )
			{
				// The center cabin's death is likewise checked only at frame 0 of each loop.
				if( CenterCabinHealth <= 0 )
				{
					Map.AddScore( 250000 );
					Map.PlayerEarnedAward_DefeatBomber = true;
					// Sampling with the player at the origin gives the hull's offset from the
					// camera, which State_Fall adds back each tick while lowering its y part.
					AnimPlayer.SetPos( 0, 0 );
					AnimPlayer.GetMarkerPos( anim, AM.BomberAct2Attack_Bomber, 0 );
					Map.CutScene_BomberRelPosX = Global.Res1;
					// The y offset is kept in fixed point, so the fall speed can move it by
					// fractions of a unit.
					Map.CutScene_fBomberRelPosY = Global.FixedFromInt( Global.Res2 );
					Hero.DisableShoot();
					State = State_Fall;
					StateStartTime = Map.Time;
					Update();
					return;
				}
			}
			else
			if( animTime == AM.BomberAct2Attack_Duration )
			{
				// Act 2 keeps looping its attack animation until the center cabin dies.
				State = State_Act2Attack;
				StateStartTime = Map.Time;
				Update();
				return;
			}
			AnimPlayer.SetPos( Map.RefCamPosX, Map.RefCamPosY );
			AnimPlayer.GetMarkerPos( anim, AM.BomberAct2Attack_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 1 );
			
			ExecActions( Script.Bomber_Act2AttackActions, animTime );
			
			TestCollWithHero();
			break;
		}
		
		case State_Fall:
		{
			anim = AM.BomberFallShake;
			animTime = Map.Time - StateStartTime;
			// Each tick the hull sinks by Bomber_fFallSpeed relative to the camera, and the shake
			// animation adds its own offset.
			Map.CutScene_fBomberRelPosY -= Script.Bomber_fFallSpeed;
			AnimPlayer.SetPos( Map.RefCamPosX + Map.CutScene_BomberRelPosX, Map.RefCamPosY + Global.RoundFixed( Map.CutScene_fBomberRelPosY ) );
			AnimPlayer.GetMarkerPos( anim, AM.BomberFallShake_Bomber, animTime );
			SetHullPos( Global.Res1, Global.Res2, 1 );
			
			// Once the hull's top edge reaches the bottom of the view, cut scene 16 starts, the
			// scraps are freed and the aircraft leaves the screen.
			if( HullPosY + AM.BomberHull_MaxY <= Map.RefViewportMinY )
			{
				Map.StartCutScene( 16 );
				Map.FreeScraps( ScrapsHeadIndex );
				ScrapsHeadIndex = -1;
				State = State_None;
				StateStartTime = Map.Time;
				Update();
				return;
			}
			else
			{
				// The shadow slides in over 25 ticks from half the shadow offset to one eighth of
				// it. With ShadowOffsetX 32, h_ofs is 16, so the x offset goes from 16 at frame 0
				// to 4 from frame 25 on.
				int h_ofs = Script.ShadowOffsetX >> 1;
				int v_ofs = Script.ShadowOffsetY >> 1;
				if( animTime < 25 )
				{
					ShadowPosX = Global.Lerp(
						HullPosX + h_ofs, HullPosX + (h_ofs >> 2),
						animTime, 25 );
					ShadowPosY = Global.Lerp(
						HullPosY - v_ofs, HullPosY - (v_ofs >> 2),
						animTime, 25 );
				}
				else
				{
					ShadowPosX = HullPosX + (h_ofs >> 2);
					ShadowPosY = HullPosY - (v_ofs >> 2);
				}
			}
			
			// random explosion inside one of the hull collision boxes
			int collBox[][] =
			{
				{
					AM.BomberHull_CollisionBox1MinX,
					AM.BomberHull_CollisionBox1MaxX,
					AM.BomberHull_CollisionBox1MinY,
					AM.BomberHull_CollisionBox1MaxY
				},
				{
					AM.BomberHull_CollisionBox2MinX,
					AM.BomberHull_CollisionBox2MaxX,
					AM.BomberHull_CollisionBox2MinY,
					AM.BomberHull_CollisionBox2MaxY
				},
				{
					AM.BomberHull_CollisionBox3MinX,
					AM.BomberHull_CollisionBox3MaxX,
					AM.BomberHull_CollisionBox3MinY,
					AM.BomberHull_CollisionBox3MaxY
				},
				{
					AM.BomberHull_CollisionBox4MinX,
					AM.BomberHull_CollisionBox4MaxX,
					AM.BomberHull_CollisionBox4MinY,
					AM.BomberHull_CollisionBox4MaxY
				}
			};
			// One explosion per tick at a random point inside a random hull box; box coordinates
			// are hull-local, as the scrap list expects.
			i = Global.RandomNum( 0, collBox.length - 1 );
			int collBoxX = Global.RandomNum( collBox[ i ][ 0 ], collBox[ i ][ 1 ] );
			int collBoxY = Global.RandomNum( collBox[ i ][ 2 ], collBox[ i ][ 3 ] );
			ScrapsHeadIndex = Map.AddRandomExplosion( ScrapsHeadIndex, collBoxX, collBoxY );
			break;
		}
		}
		
		// Open becomes Opened and Close becomes Closed exactly DoorsOpenDuration ticks after they
		// start; Opened and Closed wait for ExecActions opcodes 7 and 6.
		switch( DoorsState )
		{
		case DoorsState_Close:
		{
			if( (Map.Time - DoorsStateStartTime) == AM.BomberHull_DoorsOpenDuration )
			{
				DoorsState = DoorsState_Closed;
				DoorsStateStartTime = Map.Time;
			}
			break;
		}
		case DoorsState_Open:
		{
			if( (Map.Time - DoorsStateStartTime) == AM.BomberHull_DoorsOpenDuration )
			{
				DoorsState = DoorsState_Opened;
				DoorsStateStartTime = Map.Time;
			}
			break;
		}
		}
		
		ScrapsHeadIndex = Map.UpdateScraps( ScrapsHeadIndex );
		
		if( Map.PlayMode == 2 )
		{
			// A bomb is loaded 30 ticks after loading starts, and loading restarts until MaxBombs
			// are held. For example, after two drops at tick T, one bomb becomes 2 at T+30 and 3
			// at T+60, when loading stops.
			if( LoadingBomb && ((Map.Time - LoadBombStartTime) == 30) )
			{
				if( ++NumLoadedBombs < MaxBombs )
				{
					LoadingBomb = true;
					LoadBombStartTime = Map.Time;
				}
				else
					LoadingBomb = false;
			}
			if( DropBomb )
			{
				DropBomb = false;
				// A drop needs a loaded bomb and a free in-flight slot; otherwise the request is
				// discarded.
				if( (NumLoadedBombs != 0) && (NumBombs < MaxBombs) )
				{
					DropBombTime = Map.Time;
					NumLoadedBombs--;
					if( !LoadingBomb )
					{
						LoadingBomb = true;
						LoadBombStartTime = Map.Time;
					}
					Bombs_CreateTime[ NumBombs ] = Map.Time;
					// Bombs start above the top of the view, adjusted by the bomb sprite's minimum
					// y, and fall toward the crosshair's world position at release.
					Bombs_StartPosY[ NumBombs ] = Map.RefViewportMaxY - AM.BombingBomb1_MinY;
					Bombs_TargetPosX[ NumBombs ] = Map.RefCamPosX + Global.RoundFixed( fCrosshairRelPosX );
					Bombs_TargetPosY[ NumBombs ] = Map.RefCamPosY + Global.RoundFixed( fCrosshairRelPosY );
					NumBombs++;
				}
			}
			
			// i advances only when the bomb is kept, because RemoveBomb moves the last bomb into
			// slot i and that bomb must be checked too.
			for( i = 0; i < NumBombs; )
			{
				animTime = Map.Time - Bombs_CreateTime[ i ];
				// Map.Skip lands every bomb at once.
				if( Map.Skip )
					animTime = 40;
				// Bombs land 40 ticks after release and hit everything in the blast radius with
				// Integer.MAX_VALUE damage, which the collision handlers treat as instant death.
				if( animTime == 40 )
				{
					Map.EnumCollGeomMode = 3;
					Map.BlastCenterX = Bombs_TargetPosX[ i ];
					Map.BlastCenterY = Bombs_TargetPosY[ i ];
					Map.BlastRadius = AM.Target_BombingBlastRadiusMaxX;
					Map.CollDamage = Integer.MAX_VALUE;
					Map.EnumEnemyCollGeom();
					
					Map.DestroyBombingTutorialTank();
					AddBlast( Bombs_TargetPosX[ i ], Bombs_TargetPosY[ i ] );
					RemoveBomb( i );
					continue;
				}
				i++;
			}
			
			UpdateBlasts();
		}
	}
	
	/**
	 * Places the hull and refreshes every world position derived from it. The shadow sits half the
	 * script shadow offset right of and below the hull. Node parameters are applied before points
	 * are transformed, so markers follow the back node during mig capture or release, and they are
	 * reset at the end. Cabin boxes, bomb markers and the clip rect are computed only in play mode
	 * 0, while turret and mig positions are computed in every mode.
	 */
	static
	void SetHullPos( int hullPosX, int hullPosY, int dirIndex )
	{
		HullPosX = hullPosX;
		HullPosY = hullPosY;
		DirIndex = dirIndex;
		int h_ofs = Script.ShadowOffsetX >> 1;
		int v_ofs = Script.ShadowOffsetY >> 1;
		ShadowPosX = h_ofs + hullPosX;
		ShadowPosY = hullPosY - v_ofs;
		
		AnimPlayer.SetPos( hullPosX, hullPosY );
		AnimPlayer.Rotate( dirIndex - 1 );
		SetNodeParams( false );
		
		if( Map.PlayMode == 0 )
		{
			// Results arrive in Res1 to Res4 as min x, max x, min y, max y.
			AnimPlayer.TransformRect(
				AM.BomberHull_CenterCabinCollisionBoxMinX,
				AM.BomberHull_CenterCabinCollisionBoxMaxX,
				AM.BomberHull_CenterCabinCollisionBoxMinY,
				AM.BomberHull_CenterCabinCollisionBoxMaxY );
			CenterCabinCollBoxMinX = Global.Res1;
			CenterCabinCollBoxMaxX = Global.Res2;
			CenterCabinCollBoxMinY = Global.Res3;
			CenterCabinCollBoxMaxY = Global.Res4;
			AnimPlayer.TransformRect(
				AM.BomberHull_SideCabin1CollisionBoxMinX,
				AM.BomberHull_SideCabin1CollisionBoxMaxX,
				AM.BomberHull_SideCabin1CollisionBoxMinY,
				AM.BomberHull_SideCabin1CollisionBoxMaxY );
			SideCabin1CollBoxMinX = Global.Res1;
			SideCabin1CollBoxMaxX = Global.Res2;
			SideCabin1CollBoxMinY = Global.Res3;
			SideCabin1CollBoxMaxY = Global.Res4;
			AnimPlayer.TransformRect(
				AM.BomberHull_SideCabin2CollisionBoxMinX,
				AM.BomberHull_SideCabin2CollisionBoxMaxX,
				AM.BomberHull_SideCabin2CollisionBoxMinY,
				AM.BomberHull_SideCabin2CollisionBoxMaxY );
			SideCabin2CollBoxMinX = Global.Res1;
			SideCabin2CollBoxMaxX = Global.Res2;
			SideCabin2CollBoxMinY = Global.Res3;
			SideCabin2CollBoxMaxY = Global.Res4;
			
			AnimPlayer.GetMarkerPos( AM.BomberHull, AM.BomberHull_Bomb1Marker, 0 );
			Bomb1MarkerX = Global.Res1;
			Bomb1MarkerY = Global.Res2;
			AnimPlayer.GetMarkerPos( AM.BomberHull, AM.BomberHull_Bomb2Marker, 0 );
			Bomb2MarkerX = Global.Res1;
			Bomb2MarkerY = Global.Res2;
			AnimPlayer.GetRect( AM.BomberHull, AM.BomberHull_BombClipRect, 0 );
			BombClipRectMinX = Global.Res1;
			BombClipRectMaxX = Global.Res2;
			BombClipRectMinY = Global.Res3;
			BombClipRectMaxY = Global.Res4;
		}
		
		UpdateTurretPos( 0, AM.BomberHull_Turret1PosX, AM.BomberHull_Turret1PosY );
		UpdateTurretPos( 1, AM.BomberHull_Turret2PosX, AM.BomberHull_Turret2PosY );
		UpdateTurretPos( 2, AM.BomberHull_Turret3PosX, AM.BomberHull_Turret3PosY );
		UpdateTurretPos( 3, AM.BomberHull_Turret4PosX, AM.BomberHull_Turret4PosY );
		UpdateTurretPos( 4, AM.BomberHull_Turret5PosX, AM.BomberHull_Turret5PosY );
		UpdateTurretPos( 5, AM.BomberHull_Turret6PosX, AM.BomberHull_Turret6PosY );
		
		AnimPlayer.GetMarkerPos( AM.BomberHull, AM.BomberHull_Mig, 0 );
		MigPosX = Global.Res1;
		MigPosY = Global.Res2;
		
		AnimPlayer.ResetNodeParams();
	}
	
	/**
	 * Transforms a hull-local point through the transform SetHullPos has active and stores it as
	 * the turret's world position.
	 */
	static
	void UpdateTurretPos( int turretNum, int posX, int posY )
	{
		AnimPlayer.TransformPoint( posX, posY );
		Turrets_PosX[ turretNum ] = Global.Res1;
		Turrets_PosY[ turretNum ] = Global.Res2;
	}
	
	/**
	 * Runs the action records due at the given phase time. Each record starts with an opcode and a
	 * trigger time. Opcodes 0 to 5 fire that turret and carry a velocity x and y, making 4 ints.
	 * Opcodes 6 to 9 open or close the doors or drop a bomb from marker 1 or 2, using 2 ints.
	 * Records must be sorted by time, since the scan stops at the first later record, and a record
	 * acts only when its time equals time exactly.
	 */
	static
	void ExecActions( int actions[], int time )
	{
		int i, t, turretNum, x, y, posX, posY, dirIndex;
		
		for( i = 0; i < actions.length; )
		{
			t = actions[ i + 1 ];
			if( time < t )
				break;
			switch( actions[ i ] )
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			if( t == time )
			{
				// For a record {3, 120, vx, vy} at phase time 120, turret 3, if alive, turns to
				// the direction nearest (vx, vy) and fires two bullets of damage 15 with that
				// velocity.
				turretNum = actions[ i ] + 0;
				if( Turrets_Health[ turretNum ] > 0 )
				{
					x = actions[ i + 2 ];
					y = actions[ i + 3 ];
					Turrets_ShootTime[ turretNum ] = Map.Time;
					posX = Turrets_PosX[ turretNum ];
					posY = Turrets_PosY[ turretNum ];
					dirIndex = Map.FindClosestDir16( x, y );
					Turrets_DirIndex[ turretNum ] = (byte)dirIndex;
					Map.BeginNewBullet();
					Map.NewBullet_SetType( 7 );
					Map.NewBullet_SetDamage( 15 );
					Map.SetTurretBullet1Pos( posX, posY, dirIndex );
					Map.NewBullet_SetVel( x, y );
					Map.EndNewBullet();
					Map.BeginNewBullet();
					Map.NewBullet_SetType( 7 );
					Map.NewBullet_SetDamage( 15 );
					Map.SetTurretBullet2Pos( posX, posY, dirIndex );
					Map.NewBullet_SetVel( x, y );
					Map.EndNewBullet();
				}
			}
			// Turret records are 4 ints long, so they skip the common 2-int step below.
			i += 4;
			continue;
			
			case 6:
			if( t == time )
			{
				DoorsState = DoorsState_Open;
				DoorsStateStartTime = Map.Time;
			}
			break;
			
			case 7:
			if( t == time )
			{
				DoorsState = DoorsState_Close;
				DoorsStateStartTime = Map.Time;
			}
			break;
			
			case 8:
			if( t == time )
			{
				DropBomb_Standard( Bomb1MarkerX, Bomb1MarkerY );
			}
			break;
			
			case 9:
			if( t == time )
			{
				DropBomb_Standard( Bomb2MarkerX, Bomb2MarkerY );
			}
			break;
			
			default:
			continue;
			}
			i += 2;
		}
	}
	
	/**
	 * Releases a type 13 bullet with damage 30 and special flag 1 from the given world point,
	 * moving straight down at Bomber_fBombSpeed.
	 */
	static
	void DropBomb_Standard( int markerPosX, int markerPosY )
	{
		Map.BeginNewBullet();
		Map.NewBullet_SetType( 13 );
		Map.NewBullet_SetDamage( 30 );
		Map.NewBullet_SetPos( markerPosX, markerPosY );
		Map.NewBullet_SetVel( 0, -Script.Bomber_fBombSpeed );
		Map.NewBullet_SetSpecial( 1 );
		Map.EndNewBullet();
	}
	
	/**
	 * Deals 2 damage per tick while the hero overlaps a live cabin box or any of the four hull
	 * boxes; the short-circuit means several overlaps still cost only 2. Cabin boxes include the
	 * hull rotation, while hull boxes are only offset by the hull position.
	 */
	static
	void TestCollWithHero()
	{
		if( Hero.IsShown() )
		{
			if(
				((CenterCabinHealth > 0) && Hero.TestColl( CenterCabinCollBoxMinX, CenterCabinCollBoxMaxX, CenterCabinCollBoxMinY, CenterCabinCollBoxMaxY ))
				||
				((SideCabin1Health > 0) && Hero.TestColl( SideCabin1CollBoxMinX, SideCabin1CollBoxMaxX, SideCabin1CollBoxMinY, SideCabin1CollBoxMaxY ))
				||
				((SideCabin2Health > 0) && Hero.TestColl( SideCabin2CollBoxMinX, SideCabin2CollBoxMaxX, SideCabin2CollBoxMinY, SideCabin2CollBoxMaxY ))
				||
				Hero.TestColl(
					HullPosX + AM.BomberHull_CollisionBox1MinX, HullPosX + AM.BomberHull_CollisionBox1MaxX,
					HullPosY + AM.BomberHull_CollisionBox1MinY, HullPosY + AM.BomberHull_CollisionBox1MaxY )
				||
				Hero.TestColl(
					HullPosX + AM.BomberHull_CollisionBox2MinX, HullPosX + AM.BomberHull_CollisionBox2MaxX,
					HullPosY + AM.BomberHull_CollisionBox2MinY, HullPosY + AM.BomberHull_CollisionBox2MaxY )
				||
				Hero.TestColl(
					HullPosX + AM.BomberHull_CollisionBox3MinX, HullPosX + AM.BomberHull_CollisionBox3MaxX,
					HullPosY + AM.BomberHull_CollisionBox3MinY, HullPosY + AM.BomberHull_CollisionBox3MaxY )
				||
				Hero.TestColl(
					HullPosX + AM.BomberHull_CollisionBox4MinX, HullPosX + AM.BomberHull_CollisionBox4MaxX,
					HullPosY + AM.BomberHull_CollisionBox4MinY, HullPosY + AM.BomberHull_CollisionBox4MaxY )
			)
			{
				Hero.TakeDamage( 2 );
			}
		}
	}
	
	/**
	 * Offers hit boxes to Map's running collision enumeration. Whenever YieldCollABox reports a
	 * hit, the part takes Map.CollDamage (Integer.MAX_VALUE kills outright), sheds debris or death
	 * scraps, and EndHandleColl is called. ExitEnumCollGeom is then checked so enumeration can
	 * stop early. The center cabin and turrets 0 to 3 are exposed only in State_Act2Attack, and
	 * other states not listed expose nothing.
	 */
	static
	void EnumCollGeom()
	{
		switch( State )
		{
		case State_TestAttack:
		case State_Act1Attack:
		case State_Act2Attack:
		{
			if( State == State_Act2Attack )
			{
				if( CenterCabinHealth > 0 )
				{
					if( Map.YieldCollABox( CenterCabinCollBoxMinX, CenterCabinCollBoxMaxX, CenterCabinCollBoxMinY, CenterCabinCollBoxMaxY ) )
					{
						// For example, 3000 health hit by 40 becomes 2960 and sheds debris, while
						// Integer.MAX_VALUE sets it straight to 0.
						if( Map.CollDamage == Integer.MAX_VALUE )
							CenterCabinHealth = 0;
						else
							CenterCabinHealth -= Map.CollDamage;
						CenterCabinDamageTime = Map.Time;
						if( CenterCabinHealth > 0 )
							AddDebrisFromColl();
						else
							AddDeathScraps(
								(CenterCabinCollBoxMinX + CenterCabinCollBoxMaxX) >> 1,
								(CenterCabinCollBoxMinY + CenterCabinCollBoxMaxY) >> 1 );
						Map.EndHandleColl();
						if( Map.ExitEnumCollGeom() )
							return;
					}
				}
			}
			if( SideCabin1Health > 0 )
			{
				if( Map.YieldCollABox( SideCabin1CollBoxMinX, SideCabin1CollBoxMaxX, SideCabin1CollBoxMinY, SideCabin1CollBoxMaxY ) )
				{
					if( Map.CollDamage == Integer.MAX_VALUE )
						SideCabin1Health = 0;
					else
						SideCabin1Health -= Map.CollDamage;
					SideCabin1DamageTime = Map.Time;
					if( SideCabin1Health > 0 )
						AddDebrisFromColl();
					else
					{
						int cx = (SideCabin1CollBoxMinX + SideCabin1CollBoxMaxX) >> 1;
						int cy = (SideCabin1CollBoxMinY + SideCabin1CollBoxMaxY) >> 1;
						AddDeathScraps( cx, cy );
						// A destroyed side cabin drops floating bonus 11 at the centre of its box.
						Map.AddFloatingBonus( 11, cx, cy );
					}
					Map.EndHandleColl();
					if( Map.ExitEnumCollGeom() )
						return;
				}
			}
			if( SideCabin2Health > 0 )
			{
				if( Map.YieldCollABox( SideCabin2CollBoxMinX, SideCabin2CollBoxMaxX, SideCabin2CollBoxMinY, SideCabin2CollBoxMaxY ) )
				{
					if( Map.CollDamage == Integer.MAX_VALUE )
						SideCabin2Health = 0;
					else
						SideCabin2Health -= Map.CollDamage;
					SideCabin2DamageTime = Map.Time;
					if( SideCabin2Health > 0 )
						AddDebrisFromColl();
					else
					{
						int cx = (SideCabin2CollBoxMinX + SideCabin2CollBoxMaxX) >> 1;
						int cy = (SideCabin2CollBoxMinY + SideCabin2CollBoxMaxY) >> 1;
						AddDeathScraps( cx, cy );
						Map.AddFloatingBonus( 11, cx, cy );
					}
					Map.EndHandleColl();
					if( Map.ExitEnumCollGeom() )
						return;
				}
			}
			
			if( State == State_Act2Attack )
			{
				EnumTurretCollGeom( 0 );
				if( Map.ExitEnumCollGeom() )
					return;
				EnumTurretCollGeom( 1 );
				if( Map.ExitEnumCollGeom() )
					return;
				EnumTurretCollGeom( 2 );
				if( Map.ExitEnumCollGeom() )
					return;
				EnumTurretCollGeom( 3 );
				if( Map.ExitEnumCollGeom() )
					return;
			}
			EnumTurretCollGeom( 4 );
			if( Map.ExitEnumCollGeom() )
				return;
			EnumTurretCollGeom( 5 );
			if( Map.ExitEnumCollGeom() )
				return;
			break;
		}
		
		case State_Paratrooper:
		{
			EnumTurretCollGeom( 4 );
			if( Map.ExitEnumCollGeom() )
				return;
			EnumTurretCollGeom( 5 );
			if( Map.ExitEnumCollGeom() )
				return;
			break;
		}
		}
	}
	
	/**
	 * Yields the turret's world position plus the TurretShoot1 box while the turret is alive;
	 * callers check ExitEnumCollGeom afterwards.
	 */
	static
	void EnumTurretCollGeom( int turretNum )
	{
		if( Turrets_Health[ turretNum ] <= 0 )
			return;
		int x = Turrets_PosX[ turretNum ];
		int y = Turrets_PosY[ turretNum ];
		if( Map.YieldCollABox(
			x + AM.TurretShoot1_CollisionBoxMinX,
			x + AM.TurretShoot1_CollisionBoxMaxX,
			y + AM.TurretShoot1_CollisionBoxMinY,
			y + AM.TurretShoot1_CollisionBoxMaxY ) )
		{
			TurretTakeDamageFromColl( turretNum );
			Map.EndHandleColl();
		}
	}
	
	/**
	 * Applies Map.CollDamage as the cabins do; a surviving turret sheds debris and a destroyed one
	 * leaves death scraps at its position.
	 */
	static
	void TurretTakeDamageFromColl( int turretNum )
	{
		if( Map.CollDamage == Integer.MAX_VALUE )
			Turrets_Health[ turretNum ] = 0;
		else
			Turrets_Health[ turretNum ] -= Map.CollDamage;
		if( Turrets_Health[ turretNum ] > 0 )
			AddDebrisFromColl();
		else
			AddDeathScraps( Turrets_PosX[ turretNum ], Turrets_PosY[ turretNum ] );
	}
	
	/**
	 * Scrap positions are stored relative to the hull, so Paint can draw them moving with it.
	 */
	static
	void AddDebrisFromColl()
	{
		ScrapsHeadIndex = Map.AddDebris( ScrapsHeadIndex,
			Map.DebrisPosX - HullPosX,
			Map.DebrisPosY - HullPosY );
	}
	
	static
	void AddDeathScraps( int refPosX, int refPosY )
	{
		ScrapsHeadIndex = Map.AddDeathScraps( ScrapsHeadIndex,
			refPosX - HullPosX,
			refPosY - HullPosY );
	}
	
	/**
	 * Draws the shadow, then the hull with its radar, then each turret (or a fire hole if
	 * destroyed), then the scraps. Hull node parameters for props, lamps, doors and cabins are
	 * reset right after the hull is painted, so they do not affect later paints.
	 */
	static
	void Paint()
	{
		if( State == State_None )
			return;
		
		if( ShadowPosX != Integer.MIN_VALUE )
		{
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( ShadowPosX, ShadowPosY );
			AnimPlayer.Rotate( DirIndex - 1 );
			AnimPlayer.Paint( AM.BomberShadow, 0 );
			AnimPlayer.RestoreTransform();
		}
		if( HullPosX != Integer.MIN_VALUE )
		{
			int i;
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( HullPosX, HullPosY );
			AnimPlayer.Rotate( DirIndex - 1 );
			SetNodeParams( true );
			AnimPlayer.Paint( AM.BomberHull, 0 );
			AnimPlayer.ResetNodeParams();
			// paint radar
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( AM.BomberHull_RadarPosX, AM.BomberHull_RadarPosY );
			AnimPlayer.Paint( AM.Radar, Map.Time );
			AnimPlayer.RestoreTransform();
			AnimPlayer.RestoreTransform();
			// Turret positions are already in world space, so each one starts from the transform
			// saved before the hull's translate and rotate.
			AnimPlayer.SaveTransform();
			for( i = 0; i < NumTurrets; i++ )
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Turrets_PosX[ i ], Turrets_PosY[ i ] );
				if( Turrets_Health[ i ] > 0 )
					Map.PaintTurret( Turrets_DirIndex[ i ], Map.Time - Turrets_ShootTime[ i ] );
				else
					Map.PaintFireHole();
			}
			AnimPlayer.RestoreTransform();
			Map.PaintScraps( ScrapsHeadIndex, HullPosX, HullPosY );
		}
	}
	
	/**
	 * Draws the mig at its world marker position from the saved transform, then rebuilds the
	 * hull's translate and rotate so drawing can continue in hull space; anim and node are not
	 * read.
	 */
	static
	void PaintSpecialAnimNode( int anim, int node )
	{
		AnimPlayer.CopySavedTransform();
		Hero.PaintMig( MigPosX, MigPosY, 0 );
		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate( HullPosX, HullPosY );
		AnimPlayer.Rotate( DirIndex - 1 );
	}
	
	/**
	 * Sets per-node animation times on the hull; the caller must call AnimPlayer.ResetNodeParams
	 * afterwards. During Map states 29 and 43 the back node plays its capture or release clip from
	 * the state's start. Paint mode also loops the props and lamps, poses the doors and sets cabin
	 * frames.
	 */
	static
	void SetNodeParams( boolean paintMode )
	{
		int t;
		
		switch( Map.State )
		{
		case 29: // capturing the mig
		t = Map.Time - Map.StateStartTime;
		AnimPlayer.SetNodeTime( AM.BomberHull_Back, AM.BomberHull_CaptureMigStart + t );
		break;
		
		case 43: // releasing the mig
		t = Map.Time - Map.StateStartTime;
		AnimPlayer.SetNodeTime( AM.BomberHull_Back, AM.BomberHull_ReleaseMigStart + t );
		break;
		}
		
		if( paintMode )
		{
			// Looping by modulo: with a 6-tick prop cycle, Map.Time 20 plays PropsRotateStart + 2.
			AnimPlayer.SetNodeTime( AM.BomberHull_Props, AM.BomberHull_PropsRotateStart + (Map.Time % AM.BomberHull_PropsRotateDuration) );
			AnimPlayer.SetNodeTime( AM.BomberHull_Lamps, AM.BomberHull_LampsBlinkStart + (Map.Time % AM.BomberHull_LampsBlinkDuration) );
			
			switch( DoorsState )
			{
			case DoorsState_Opened:
			AnimPlayer.SetNodeTime( AM.BomberHull_Doors, AM.BomberHull_DoorsOpenStart + AM.BomberHull_DoorsOpenDuration - 1 );
			break;
			
			case DoorsState_Open:
			t = Map.Time - DoorsStateStartTime;
			AnimPlayer.SetNodeTime( AM.BomberHull_Doors, AM.BomberHull_DoorsOpenStart + t );
			break;
			
			case DoorsState_Close:
			t = Map.Time - DoorsStateStartTime;
			// Closing plays the opening clip backwards from its last frame, so t = 0 shows the
			// fully open pose.
			AnimPlayer.SetNodeTime( AM.BomberHull_Doors, AM.BomberHull_DoorsOpenStart + AM.BomberHull_DoorsOpenDuration - 1 - t );
			break;
			}
			
			if( CenterCabinHealth > 0 )
			{
				// A live cabin shows pain frames for CabinsPainDuration ticks after a hit; a dead
				// cabin is held on its dead frame.
				if( (Map.Time - CenterCabinDamageTime) < AM.BomberHull_CabinsPainDuration )
				{
					AnimPlayer.SetNodeTime( AM.BomberHull_CenterCabin, AM.BomberHull_CabinsPainStart + (Map.Time - CenterCabinDamageTime) );
				}
			}
			else
				AnimPlayer.SetNodeTime( AM.BomberHull_CenterCabin, AM.BomberHull_CabinsDeadStart );
			if( SideCabin1Health > 0 )
			{
				if( (Map.Time - SideCabin1DamageTime) < AM.BomberHull_CabinsPainDuration )
				{
					AnimPlayer.SetNodeTime( AM.BomberHull_SideCabin1, AM.BomberHull_CabinsPainStart + (Map.Time - SideCabin1DamageTime) );
				}
			}
			else
				AnimPlayer.SetNodeTime( AM.BomberHull_SideCabin1, AM.BomberHull_CabinsDeadStart );
			if( SideCabin2Health > 0 )
			{
				if( (Map.Time - SideCabin2DamageTime) < AM.BomberHull_CabinsPainDuration )
				{
					AnimPlayer.SetNodeTime( AM.BomberHull_SideCabin2, AM.BomberHull_CabinsPainStart + (Map.Time - SideCabin2DamageTime) );
				}
			}
			else
				AnimPlayer.SetNodeTime( AM.BomberHull_SideCabin2, AM.BomberHull_CabinsDeadStart );
		}
	}
	
	/**
	 * Marks the animations this class paints in play modes 1 and 2 with the given masks; mode 0
	 * marks nothing here.
	 */
	static
	void MarkAnims()
	{
		switch( Map.PlayMode )
		{
		case 2:
			AnimPlayer.Mark( AM.BomberShadow, 0x01 );
			AnimPlayer.Mark( AM.BombingCrosshair, 0x01 );
			AnimPlayer.Mark( AM.BombingArrow, 0x0F );
			AnimPlayer.Mark( AM.Target, 0x01 );
			AnimPlayer.Mark( AM.BombingBomb1, 0x01 );
			AnimPlayer.Mark( AM.BombingBomb2, 0x01 );
			AnimPlayer.Mark( AM.BombingBomb3, 0x01 );
			AnimPlayer.Mark( AM.BombingBomb4, 0x01 );
			AnimPlayer.Mark( AM.BombingBombShadow, 0x01 );
			break;
		
		case 1:
			AnimPlayer.Mark( AM.BomberHull, 0x04 );
			AnimPlayer.Mark( AM.Radar, 0x04 );
			Map.MarkAnimsForTurret();
			AnimPlayer.Mark( AM.BomberShadow, 0x04 );
			break;
		}
	}
	
	static
	void MarkAnimsForCutScene()
	{
		AnimPlayer.Mark( AM.BomberHull, 0x01 );
		AnimPlayer.Mark( AM.Radar, 0x01 );
		Map.MarkAnimsForTurret();
		AnimPlayer.Mark( AM.BomberShadow, 0x01 );
	}
	
	static
	void MarkAnimsForClash()
	{
		AnimPlayer.Mark( AM.BomberAct1Attack, 0x01 );
		AnimPlayer.Mark( AM.BomberAct1Leave, 0x01 );
		AnimPlayer.Mark( AM.BomberAct2Enter, 0x01 );
		AnimPlayer.Mark( AM.BomberAct2Attack, 0x01 );
		AnimPlayer.Mark( AM.BomberFallShake, 0x01 );
	}
	
	/**
	 * Returns in Res1 and Res2 whichever of turrets 4 and 5 is alive and nearest the gun, by
	 * squared distance, or the hull position if neither is alive. For a gun at (0,0), turret 4 at
	 * (30,40) scores 2500 and turret 5 at (10,10) scores 200, so turret 5 wins.
	 */
	static
	void CalcShootTargetPos( int gunPosX, int gunPosY )
	{
		int
			turretNum,
			posX, posY,
			dx, dy,
			dist, minDist;
		
		Global.Res1 = HullPosX;
		Global.Res2 = HullPosY;
		
		for( turretNum = 4, minDist = Integer.MAX_VALUE; turretNum <= 5; turretNum++ )
		{
			if( Turrets_Health[ turretNum ] <= 0 )
				continue;
			posX = Turrets_PosX[ turretNum ];
			posY = Turrets_PosY[ turretNum ];
			dx = posX - gunPosX;
			dy = posY - gunPosY;
			dist = (dx * dx) + (dy * dy);
			if( dist < minDist )
			{
				Global.Res1 = posX;
				Global.Res2 = posY;
				minDist = dist;
			}
		}
	}
	
	/**
	 * In mode 1, each held key turns the aim by 16384 per tick within the 13-step clamp. In mode
	 * 2, direction keys move the crosshair and cancel pointer drift, a running drift overrides the
	 * position, and the result is clamped to the viewport bounds converted to fixed point. Mode 2
	 * input applies only while Map.State is 0.
	 */
	static
	void HandleInput()
	{
		switch( Map.PlayMode )
		{
		case 1:
			if( ShootStartTime != Integer.MIN_VALUE )
			{
				if( Kbd.KeyLeftIsDown )
					fFireDir += 16384;
				if( Kbd.KeyRightIsDown )
					fFireDir -= 16384;
				fFireDir = Global.Clamp( fFireDir, -212992, 212992 );
			}
			break;
		
		case 2:
			if( Map.State != 0 )
				break;
			if( Kbd.DirLeftIsDown() )
			{
				fCrosshairRelPosX -= Script.Bombing_fCrosshairSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirRightIsDown() )
			{
				fCrosshairRelPosX += Script.Bombing_fCrosshairSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirDownIsDown() )
			{
				fCrosshairRelPosY -= Script.Bombing_fCrosshairSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirUpIsDown() )
			{
				fCrosshairRelPosY += Script.Bombing_fCrosshairSpeed;
				Map.StopDrift();
			}
			if( Map.DriftState != 0 )
			{
				fCrosshairRelPosX = Map.fDriftRelPosX;
				fCrosshairRelPosY = Map.fDriftRelPosY;
			}
			fCrosshairRelPosX = Global.Clamp( fCrosshairRelPosX, Global.FixedFromInt( Map.ViewportRelMinX ), Global.FixedFromInt( Map.ViewportRelMaxX ) );
			fCrosshairRelPosY = Global.Clamp( fCrosshairRelPosY, Global.FixedFromInt( Map.ViewportRelMinY ), Global.FixedFromInt( Map.ViewportRelMaxY ) );
			break;
		}
	}
	
	/**
	 * Fire only requests a drop; Update performs it.
	 */
	static
	void KeyDown( int gameKeyCode )
	{
		if( Map.PlayMode == 2 )
		{
			if( Map.State == 0 )
			{
				switch( gameKeyCode )
				{
				case Kbd.Key_Fire:
					DropBomb = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Crosshair offset from the camera in fixed point; adding Map.RefCamPosX/Y to the rounded
	 * value gives world coordinates.
	 */
	static int fCrosshairRelPosX, fCrosshairRelPosY; // Bombing
	/**
	 * Crosshair position when a drag began, or Integer.MIN_VALUE while no drag is tracked.
	 */
	static int fDragStartCrosshairRelPosX, fDragStartCrosshairRelPosY; // Bombing
	
	/**
	 * Starts a gesture: mode 1 records the pointer x for turning the aim, and mode 2 remembers the
	 * crosshair so a drag moves it relative to where it was.
	 */
	static
	void PointerDown()
	{
		switch( Map.PlayMode )
		{
		case 1:
			if( ShootStartTime != Integer.MIN_VALUE )
				OldPointerX = Kbd.PointerRealX;
			break;
		case 2:
			if( Map.State != 0 )
				break;
			fDragStartCrosshairRelPosX = fCrosshairRelPosX;
			fDragStartCrosshairRelPosY = fCrosshairRelPosY;
			break;
		}
	}
	
	/**
	 * Mode 1 turns the aim by Paratrooper_fPointerTurnSpeed per event, with left adding and right
	 * subtracting, under the same clamp as the keys. Mode 2 drifts the crosshair toward its
	 * drag-start position plus the pointer movement since the drag began, or abandons the drag
	 * once Map.State is no longer 0.
	 */
	static
	void PointerDrag()
	{
		switch( Map.PlayMode )
		{
		case 1:
			if( ShootStartTime != Integer.MIN_VALUE )
			{
				if( OldPointerX != Integer.MIN_VALUE )
				{
					if( Kbd.PointerRealX < OldPointerX )
					{
						fFireDir += Script.Paratrooper_fPointerTurnSpeed;
						if( fFireDir > 212992 )
							fFireDir = 212992;
					}
					else
					if( Kbd.PointerRealX > OldPointerX )
					{
						fFireDir -= Script.Paratrooper_fPointerTurnSpeed;
						if( fFireDir < -212992 )
							fFireDir = -212992;
					}
				}
				OldPointerX = Kbd.PointerRealX;
			}
			break;
		case 2:
			if( fDragStartCrosshairRelPosX != Integer.MIN_VALUE )
			{
				if( Map.State == 0 )
					Map.StartDrift(
						fCrosshairRelPosX, fCrosshairRelPosY,
						fDragStartCrosshairRelPosX + (Map.fPointerRelPosX - Map.fDragStartPointerRelPosX),
						fDragStartCrosshairRelPosY + (Map.fPointerRelPosY - Map.fDragStartPointerRelPosY),
						Script.Bombing_fCrosshairSpeed );
				else
					fDragStartCrosshairRelPosY = fDragStartCrosshairRelPosX = Integer.MIN_VALUE;
			}
			break;
		}
	}
	
	/**
	 * Ends the gesture; in mode 2 a gesture flagged by Game.DragIsLocal requests a bomb drop.
	 */
	static
	void PointerUp()
	{
		switch( Map.PlayMode )
		{
		case 1:
			OldPointerX = Integer.MIN_VALUE;
			break;
		case 2:
			if( fDragStartCrosshairRelPosX == Integer.MIN_VALUE )
				break;
			if( (Map.State == 0) && Game.DragIsLocal )
				DropBomb = true;
			fDragStartCrosshairRelPosY =
			fDragStartCrosshairRelPosX = Integer.MIN_VALUE;
			break;
		}
	}
	
	/**
	 * In mode 1, returns the two gunnery turrets' health with negatives counted as 0, at most 640;
	 * in mode 2, the bombing Health; otherwise 0.
	 */
	static
	int Health()
	{
		switch( Map.PlayMode )
		{
		case 1:
			return Math.max( Turrets_Health[ 4 ], 0 ) + Math.max( Turrets_Health[ 5 ], 0 );
		case 2:
			return Math.max( Health, 0 );
		}
		return 0;
	}
	
	/**
	 * Full-bar values matching Init: two turrets of 320 in mode 1 and 300 in mode 2.
	 */
	static
	int MaxHealth()
	{
		switch( Map.PlayMode )
		{
		case 1:
			return 640;
		case 2:
			return 300;
		}
		return 0;
	}
	
	/**
	 * Draws the crosshair and four edge arrows lined up with it. Frames alternate every 3 ticks,
	 * so Map.Time 0 to 2 shows Frame1 and 3 to 5 shows Frame2. An arrow switches to its second
	 * node while its key is held, and the east arrow also does so during Map.State 35. The
	 * crosshair's animation time counts from the last drop.
	 */
	static
	void PaintCrosshair()
	{
		int
			x,
			y,
			frameNum;
		
		if( State == State_Bombing )
		{
			x = Map.RefCamPosX + Global.RoundFixed( fCrosshairRelPosX );
			y = Map.RefCamPosY + Global.RoundFixed( fCrosshairRelPosY );
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( x, y );
			frameNum = (Map.Time / 3) & 1;
			AnimPlayer.SetNodeVis( AM.BombingCrosshair_Frame1, frameNum == 0 );
			AnimPlayer.SetNodeVis( AM.BombingCrosshair_Frame2, frameNum == 1 );
			if( (Map.State == 0) && Kbd.DirLeftIsDown() )
			{
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowWest1, false );
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowWest2, true );
			}
			if( ((Map.State == 0) && Kbd.DirRightIsDown()) || (Map.State == 35) )
			{
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowEast1, false );
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowEast2, true );
			}
			if( (Map.State == 0) && Kbd.DirDownIsDown() )
			{
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowSouth1, false );
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowSouth2, true );
			}
			if( (Map.State == 0) && Kbd.DirUpIsDown() )
			{
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowNorth1, false );
				AnimPlayer.SetNodeVis( AM.BombingCrosshair_ArrowNorth2, true );
			}
			AnimPlayer.Paint( AM.BombingCrosshair, Map.Time - DropBombTime );
			AnimPlayer.ResetNodeParams();
			AnimPlayer.RestoreTransform();
			
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( Map.RealViewportMaxX, y );
			AnimPlayer.Paint( AM.BombingArrow, Map.Time );
			AnimPlayer.RestoreTransform();
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( x + 1, Map.RealViewportMaxY );
			AnimPlayer.Rotate( 1 );
			AnimPlayer.Paint( AM.BombingArrow, Map.Time );
			AnimPlayer.RestoreTransform();
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( Map.RealViewportMinX, y + 1 );
			AnimPlayer.Rotate( 2 );
			AnimPlayer.Paint( AM.BombingArrow, Map.Time );
			AnimPlayer.RestoreTransform();
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( x, Map.RealViewportMinY );
			AnimPlayer.Rotate( 3 );
			AnimPlayer.Paint( AM.BombingArrow, Map.Time );
			AnimPlayer.RestoreTransform();
		}
	}
	
	/**
	 * Removes in constant time by copying the last bomb into the slot. With 3 bombs, removing
	 * index 0 moves bomb 2 into slot 0 and leaves 2.
	 */
	static
	void RemoveBomb( int index )
	{
		int numBombs = NumBombs;
		if( index != (numBombs - 1) )
		{
			Bombs_CreateTime[ index ] = Bombs_CreateTime[ numBombs - 1 ];
			Bombs_StartPosY[ index ] = Bombs_StartPosY[ numBombs - 1 ];
			Bombs_TargetPosX[ index ] = Bombs_TargetPosX[ numBombs - 1 ];
			Bombs_TargetPosY[ index ] = Bombs_TargetPosY[ numBombs - 1 ];
		}
		
		NumBombs = numBombs - 1;
	}
	
	/**
	 * Draws a target marker at each landing point, animated from that bomb's release time.
	 */
	static
	void PaintTargets()
	{
		int i;
		
		if( Map.PlayMode == 2 )
		{
			AnimPlayer.SaveTransform();
			for( i = 0; i < NumBombs; i++ )
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Bombs_TargetPosX[ i ], Bombs_TargetPosY[ i ] );
				AnimPlayer.Paint( AM.Target, Map.Time - Bombs_CreateTime[ i ] );
			}
			AnimPlayer.RestoreTransform();
		}
	}
	
	static
	void PaintBombs()
	{
		int
			i,
			bombPosX, bombPosY,
			animTime,
			param,
			frameNum;
		
		if( Map.PlayMode == 2 )
		{
			// Shadows are drawn in a separate first pass, so no shadow covers a bomb.
			AnimPlayer.SaveTransform();
			for( i = 0; i < NumBombs; i++ )
			{
				animTime = Map.Time - Bombs_CreateTime[ i ];
				// Height falls linearly from start to target over 40 ticks, while x follows a
				// parabola that meets the target at landing. With start 200, target 100 and
				// animTime 20, bombPosY is 150, param is 50, and x is the target x minus 2500 /
				// Bomber_BombParabolaParam.
				bombPosY = Bombs_StartPosY[ i ] - ((Bombs_StartPosY[ i ] - Bombs_TargetPosY[ i ]) * animTime / 40);
				param = bombPosY - Bombs_TargetPosY[ i ];
				bombPosX = Bombs_TargetPosX[ i ] - (param * param / AM.Bomber_BombParabolaParam);
				AnimPlayer.CopySavedTransform();
				// The shadow starts ShadowOffsetY below the bomb and its offset shrinks linearly
				// to zero at landing.
				AnimPlayer.Translate( bombPosX, bombPosY - (Script.ShadowOffsetY * param / (Bombs_StartPosY[ i ] - Bombs_TargetPosY[ i ])) );
				AnimPlayer.Paint( AM.BombingBombShadow, animTime );
			}
			for( i = 0; i < NumBombs; i++ )
			{
				animTime = Map.Time - Bombs_CreateTime[ i ];
				bombPosY = Bombs_StartPosY[ i ] - ((Bombs_StartPosY[ i ] - Bombs_TargetPosY[ i ]) * animTime / 40);
				param = bombPosY - Bombs_TargetPosY[ i ];
				bombPosX = Bombs_TargetPosX[ i ] - (param * param / AM.Bomber_BombParabolaParam);
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( bombPosX, bombPosY );
				// Picks a sprite by the fraction fallen: in the example, (200 - 150) * 4 / 100 = 2
				// selects BombingBomb3; at animTime 40 the value is 4 and nothing is drawn.
				frameNum = (Bombs_StartPosY[ i ] - bombPosY) * 4 / (Bombs_StartPosY[ i ] - Bombs_TargetPosY[ i ]);
				switch( frameNum )
				{
				case 0: AnimPlayer.Paint( AM.BombingBomb1, animTime ); break;
				case 1: AnimPlayer.Paint( AM.BombingBomb2, animTime ); break;
				case 2: AnimPlayer.Paint( AM.BombingBomb3, animTime ); break;
				case 3: AnimPlayer.Paint( AM.BombingBomb4, animTime ); break;
				}
			}
			AnimPlayer.RestoreTransform();
		}
	}
	
	/**
	 * When MaxBlasts are already active, the new blast is dropped.
	 */
	static
	void AddBlast( int centerX, int centerY )
	{
		int i;
		
		i = NumBlasts;
		if( i < MaxBlasts )
		{
			Blasts_CreateTime[ i ] = Map.Time;
			Blasts_PosX[ i ] = centerX;
			Blasts_PosY[ i ] = centerY;
			NumBlasts++;
		}
	}
	
	/**
	 * Compacts the list in place, keeping order and dropping blasts whose age has reached
	 * BlastDuration. For example, ages 18, 5 and 2 leave the 5 and 2 blasts in slots 0 and 1.
	 */
	static
	void UpdateBlasts()
	{
		int
			i, j, k;
		
		k = 0;
		for( j = 0; j < NumBlasts; j++ )
		{
			i = Blasts_CreateTime[ j ];
			if( (Map.Time - i) == BlastDuration )
				continue;
			if( k != j )
			{
				Blasts_CreateTime[ k ] = i;
				Blasts_PosX[ k ] = Blasts_PosX[ j ];
				Blasts_PosY[ k ] = Blasts_PosY[ j ];
			}
			k++;
		}
		NumBlasts = k;
	}
	
	/**
	 * Each blast is a white expanding ring during its first BlastRingDuration ticks, plus the
	 * Explosion3 animation during its first BlastExplosionDuration ticks.
	 */
	static
	void PaintBlasts()
	{
		int
			i, t,
			cx, cy,
			ir, or,
			a,
			ix0, iy0, ox0, oy0,
			ix1, iy1, ox1, oy1,
			dx, dy;
		
		if( NumBlasts == 0 )
			return;
		Global.Graphics2D.setColor( 255, 255, 255 );
		for( i = 0; i < NumBlasts; i++ )
		{
			t = Map.Time - Blasts_CreateTime[ i ];
			if( t >= BlastRingDuration )
				continue;
			AnimPlayer.TransformPoint( Blasts_PosX[ i ], Blasts_PosY[ i ] );
			cx = Global.Res1;
			// Screen y grows downward, so world y is flipped against the graphics height, and y
			// offsets are subtracted from cy.
			cy = Global.Graphics2DHeight - Global.Res2;
			// The outer radius grows from the ring thickness to the blast radius over 10 ticks,
			// and the inner radius trails it by the thickness, so at t = 0 the ring is a solid
			// disc.
			or = Global.Lerp(
				AM.Bomber_fBlastRingThickness,
				Global.FixedFromInt( AM.Target_BombingBlastRadiusMaxX ),
				t, BlastRingDuration );
			ir = or - AM.Bomber_fBlastRingThickness;
			ix1 = ix0 =
			ox1 = ox0 =
			iy1 = iy0 =
			oy1 = oy0 = Integer.MIN_VALUE;
			// Samples directions 0 to 64 and fills each gap between consecutive samples with two
			// triangles.
			for( a = 0; a <= 64; a ++ )
			{
				// inner
				Map.CalcRadialVec( a );
				dx = Global.Res1;
				dy = Global.Res2;
				ix1 = cx + Global.RoundFixed( Global.MulFixed( ir, dx ) );
				iy1 = cy - Global.RoundFixed( Global.MulFixed( ir, dy ) );
				// outer
				ox1 = cx + Global.RoundFixed( Global.MulFixed( or, dx ) );
				oy1 = cy - Global.RoundFixed( Global.MulFixed( or, dy ) );
				// fill the ring segment between the previous and current step
				if( a != 0 )
				{
					Global.Graphics2D.fillTriangle( ix0, iy0, ox0, oy0, ox1, oy1 );
					Global.Graphics2D.fillTriangle( ix0, iy0, ox1, oy1, ix1, iy1 );
				}
				ix0 = ix1;
				iy0 = iy1;
				ox0 = ox1;
				oy0 = oy1;
			}
		}
		
		AnimPlayer.SaveTransform();
		for( i = 0; i < NumBlasts; i++ )
		{
			t = Map.Time - Blasts_CreateTime[ i ];
			if( t >= BlastExplosionDuration )
				continue;
			AnimPlayer.CopySavedTransform();
			AnimPlayer.Translate( Blasts_PosX[ i ], Blasts_PosY[ i ] );
			// Half speed: an age of 17 shows frame 8.
			AnimPlayer.Paint( AM.Explosion3, t >> 1 );
		}
		AnimPlayer.RestoreTransform();
	}
	
	/**
	 * Shifts every stored bomb and blast position by (dx, dy); the hull and shadow need no shift
	 * because Update recomputes them from the camera each tick.
	 */
	static
	void LoopOffset( int dx, int dy )
	{
		int i;
		
		if( Map.PlayMode == 2 )
		{
			for( i = 0; i < NumBombs; i++ )
			{
				Bombs_StartPosY[ i ] += dy;
				Bombs_TargetPosX[ i ] += dx;
				Bombs_TargetPosY[ i ] += dy;
			}
			for( i = 0; i < NumBlasts; i++ )
			{
				Blasts_PosX[ i ] += dx;
				Blasts_PosY[ i ] += dy;
			}
		}
	}
	
	/**
	 * Draws each bomb's blast circle at its target.
	 */
	static
	void PaintCollGeom()
	{
		int
			i,
			r;
		
		if( Map.PlayMode == 2 )
		{
			r = AM.Target_BombingBlastRadiusMaxX;
			for( i = 0; i < NumBombs; i++ )
				Map.PaintCircle( Bombs_TargetPosX[ i ], Bombs_TargetPosY[ i ], r );
		}
	}
	
	/**
	 * Damage lands only while Health is positive, so the value can go below zero at most once;
	 * Health() reports it clamped at 0.
	 */
	static
	void TakeDamage( int damage )
	{
		if( Health > 0 )
			Health -= damage;
	}
	
	/**
	 * During the cabin phases, returns true with the boss bar value in Res1 and its maximum in
	 * Res2. The test attack counts only the side cabins (500 + 500 = 1000), and the acts add the
	 * 3000-point center cabin for 4000. Other states return false and leave Res1 and Res2
	 * unchanged.
	 */
	static
	boolean GetHealths()
	{
		switch( State )
		{
		case State_TestAttack:
		Global.Res1 = Math.max( SideCabin1Health, 0 ) +
			Math.max( SideCabin2Health, 0 );
		Global.Res2 = 1000;
		
		return true;
		
		case State_Act1Attack:
		case State_Act1Leave:
		case State_Act2Enter:
		case State_Act2Attack:
		Global.Res1 = Math.max( CenterCabinHealth, 0 ) +
			Math.max( SideCabin1Health, 0 ) +
			Math.max( SideCabin2Health, 0 );
		Global.Res2 = 4000;
		
		return true;
		}
		
		return false;
	}
}
