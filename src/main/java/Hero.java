/**
 * Static state and logic of the player's plane in play mode 0: lives, health, armor, weapon
 * level, ultimates, shooting, moving, collisions, bonuses, dying and leaving the map. In the other
 * modes it stays hidden and only paints the Mig for the bomber and the cut scenes.
 */
class Hero
{
	static final int
		State_Hidden = 0,
		State_Fly    = 1,
		State_Dead   = 2,
		State_Leave  = 3,
		
		NumFreeLives       = 2,
		MaxWeaponLevel     = 5,
		DeathDuration      = 50,
		ProtectionDuration = 75,
		BonusDuration      = 250;
	
	static int
		State;
	static int
		StateStartTime;
	
	/**
	 * Position relative to the unshaken camera, in fixed point.
	 */
	static int
		fRelPosX;
	static int
		fRelPosY;
	static int
		AbsPosX;
	static int
		AbsPosY;
	static int
		Roll;
	
	static int
		CollBox1MinX;
	static int
		CollBox1MaxX;
	static int
		CollBox1MinY;
	static int
		CollBox1MaxY;
	static int
		CollBox2MinX;
	static int
		CollBox2MaxX;
	static int
		CollBox2MinY;
	static int
		CollBox2MaxY;
	
	static int
		LaserRay1CollBoxMinX;
	static int
		LaserRay1CollBoxMaxX;
	static int
		LaserRay1CollBoxMinY;
	static int
		LaserRay1CollBoxMaxY;
	static int
		LaserRay2CollBoxMinX;
	static int
		LaserRay2CollBoxMaxX;
	static int
		LaserRay2CollBoxMinY;
	static int
		LaserRay2CollBoxMaxY;
	static int
		Laser1HitTime;
	static int
		Laser2HitTime;
	
	static int
		LastTimeWithSparks1;
	static int
		LastTimeWithSparks2;
	
	/**
	 * Protection: while set, an obstacle cannot kill and no damage is taken. Map clears it once
	 * Time reaches ProtectionEndTime.
	 */
	static boolean
		LEVEL17_Die;
	static int
		ProtectionEndTime;
	
	static int
		Health;
	static int
		Armor;
	
	/**
	 * Spare lives: 0 is the last life in play and -1 is game over. Level1 counts free lives,
	 * Level2 those carried in from the profile and Level3 those bought on this run.
	 */
	static int
		NumLives;
	static int
		NumLivesOnLevel1;
	static int
		NumLivesOnLevel2;
	static int
		NumLivesOnLevel3;
	static int
		NumDeaths;
	
	static int
		NumUltimates;
	static boolean
		UseUltimate;
	
	static int
		WeaponLevel;
	static boolean
		ShootEnabled;
	static int
		ShootTime;
	static int
		FastShootEndTime;
	
	static int
		fDragStartRelPosX;
	static int
		fDragStartRelPosY;
	
	static
	void Reset()
	{
		NumLivesOnLevel1 = NumFreeLives;
		NumLivesOnLevel2 = Profile.Active.NumLives;
		NumLivesOnLevel3 = 0;
		NumLives = NumLivesOnLevel1 + NumLivesOnLevel2 + NumLivesOnLevel3;
		WeaponLevel = 0;
		Armor = 0;
		NumUltimates = 0;
	}
	
	static
	void MapInit()
	{
		Health = 100;
		NumDeaths = 0;
		UseUltimate = false;
		ShootEnabled = true;
		ShootTime = Map.Time - 1000;
		FastShootEndTime = Map.Time;
		LEVEL17_Die = false;
		ProtectionEndTime = Map.Time;
		// Times 1000 ticks back, so that no sparks or laser hits show at the start.
		Laser1HitTime = Laser2HitTime =
		LastTimeWithSparks1 = LastTimeWithSparks2 = Map.Time - 1000;
		fDragStartRelPosX = fDragStartRelPosY = Integer.MIN_VALUE;
		Roll = 0;
		
		if( Map.PlayMode == 0 )
		{
			WeaponLevel = Global.Clamp( WeaponLevel, Map.MinHeroWeaponLevel, Map.MaxHeroWeaponLevel );
			PlaceAtStart();
		}
		else
			State = State_Hidden;
		StateStartTime = Map.Time;
	}
	
	/**
	 * Centred a quarter of the view above its bottom edge.
	 */
	static
	void PlaceAtStart()
	{
		State = State_Fly;
		fRelPosX = 0;
		fRelPosY = Global.FixedFromInt( Map.ViewportRelMinY + ((Map.ViewportRelMaxY - Map.ViewportRelMinY) >> 2) );
		CalcAbsPos();
	}
	
	static
	void CalcAbsPos()
	{
		AbsPosX = Map.RefCamPosX + Global.RoundFixed( fRelPosX );
		AbsPosY = Map.RefCamPosY + Global.RoundFixed( fRelPosY );
		
		CollBox1MinX = AbsPosX + AM.Mig_CollisionBox1MinX;
		CollBox1MaxX = AbsPosX + AM.Mig_CollisionBox1MaxX;
		CollBox1MinY = AbsPosY + AM.Mig_CollisionBox1MinY;
		CollBox1MaxY = AbsPosY + AM.Mig_CollisionBox1MaxY;
		CollBox2MinX = AbsPosX + AM.Mig_CollisionBox2MinX;
		CollBox2MaxX = AbsPosX + AM.Mig_CollisionBox2MaxX;
		CollBox2MinY = AbsPosY + AM.Mig_CollisionBox2MinY;
		CollBox2MaxY = AbsPosY + AM.Mig_CollisionBox2MaxY;
		
		// Each ray runs from its wing gun up to the top of the view.
		LaserRay1CollBoxMinX = AbsPosX + AM.Mig_Gun1PosX - AM.Mig_LaserRayHalfWidth;
		LaserRay1CollBoxMaxX = AbsPosX + AM.Mig_Gun1PosX + AM.Mig_LaserRayHalfWidth;
		LaserRay1CollBoxMinY = AbsPosY + AM.Mig_Gun1PosY;
		LaserRay1CollBoxMaxY = Map.RefViewportMaxY;
		LaserRay2CollBoxMinX = AbsPosX + AM.Mig_Gun2PosX - AM.Mig_LaserRayHalfWidth;
		LaserRay2CollBoxMaxX = AbsPosX + AM.Mig_Gun2PosX + AM.Mig_LaserRayHalfWidth;
		LaserRay2CollBoxMinY = AbsPosY + AM.Mig_Gun2PosY;
		LaserRay2CollBoxMaxY = Map.RefViewportMaxY;
	}
	
	static
	void Update()
	{
		int
			fOldRelPosX;
		
		switch( State )
		{
		case State_Fly:
		{
			fOldRelPosX = fRelPosX;
			if( Kbd.DirLeftIsDown() )
			{
				fRelPosX -= Script.Hero_fControlSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirRightIsDown() )
			{
				fRelPosX += Script.Hero_fControlSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirDownIsDown() )
			{
				fRelPosY -= Script.Hero_fControlSpeed;
				Map.StopDrift();
			}
			if( Kbd.DirUpIsDown() )
			{
				fRelPosY += Script.Hero_fControlSpeed;
				Map.StopDrift();
			}
			// An active drift (pointer drag or cut scene) overrides the keys.
			if( Map.DriftState != 0 )
			{
				fRelPosX = Map.fDriftRelPosX;
				fRelPosY = Map.fDriftRelPosY;
			}
			// The whole plane stays inside the view.
			fRelPosX = Global.Clamp( fRelPosX,
				Global.FixedFromInt( Map.ViewportRelMinX - AM.Mig_CollisionBox2MinX ),
				Global.FixedFromInt( Map.ViewportRelMaxX - AM.Mig_CollisionBox2MaxX ) );
			fRelPosY = Global.Clamp( fRelPosY,
				Global.FixedFromInt( Map.ViewportRelMinY - AM.Mig_CollisionBox1MinY ),
				Global.FixedFromInt( Map.ViewportRelMaxY - AM.Mig_CollisionBox1MaxY ) );
			CalcAbsPos();
			
			// The plane banks one step per tick toward the side it moves to, up to 3.
			if( fRelPosX < fOldRelPosX )
				Roll = Math.max( Roll - 1, -3 );
			else
			if( fRelPosX > fOldRelPosX )
				Roll = Math.min( Roll + 1, 3 );
			else
				Roll -= Integer.signum( Roll );
			
			if( UseUltimate )
			{
				UseUltimate = false;
				// Only the hero starts the blast, one at a time.
				if( (NumUltimates > 0) && !Map.HasUltimateBlast() )
				{
					NumUltimates--;
					Map.UltimateBlastStartTime = Map.Time;
				}
			}
			
			if( ShootEnabled && ((Map.Time - ShootTime) >= ((Map.Time < FastShootEndTime) ? 2 : 4)) )
			{
				ShootTime = Map.Time;
				Shoot();
			}
			break;
		}
		
		case State_Dead:
		{
			int t = Map.Time - StateStartTime;
			// The life is taken when the explosion is over, so the game-over signal (-1) comes
			// after it. A rescue life raises NumLives from -1 to 0, which then respawns.
			if( t == DeathDuration )
			{
				if( NumLivesOnLevel1 > 0 )
					NumLivesOnLevel1--;
				else
				if( NumLivesOnLevel2 > 0 )
					NumLivesOnLevel2--;
				else
				if( NumLivesOnLevel3 > 0 )
					NumLivesOnLevel3--;
				NumLives--;
			}
			if( (t >= DeathDuration) && (NumLives >= 0) )
			{
				Health = 100;
				Roll = 0;
				Map.StopDrift();
				PlaceAtStart();
				StateStartTime = Map.Time;
				LEVEL17_Die = true;
				ProtectionEndTime = Map.Time + ProtectionDuration;
			}
			break;
		}
		
		case State_Leave:
		{
			int t = Map.Time - StateStartTime;
			// Accelerates upward, a quarter pixel per tick more on each tick.
			fRelPosY += (t + 1) << (Global.FixedFracBits - 2);
			Roll -= Integer.signum( Roll );
			CalcAbsPos();
			if( CollBox1MinY >= Map.RefViewportMaxY )
			{
				State = State_Hidden;
				StateStartTime = Map.Time;
				Map.ExitSuccess();
			}
			break;
		}
		}
	}
	
	/**
	 * Fires one volley for the weapon level. Levels above MaxWeaponLevel shoot as the top one.
	 */
	static
	void Shoot()
	{
		int
			noseY = AbsPosY + AM.Mig_CollisionBox1MaxY,
			g1X = AbsPosX + AM.Mig_Gun1PosX,
			g1Y = AbsPosY + AM.Mig_Gun1PosY,
			g2X = AbsPosX + AM.Mig_Gun2PosX,
			g2Y = AbsPosY + AM.Mig_Gun2PosY,
			fSpeed = Global.FixedFromInt( 8 ),
			fSide = Global.FixedFromInt( 2 );
		
		switch( Math.min( WeaponLevel, MaxWeaponLevel ) )
		{
		case 0:
			AddBullet( Map.BulletType_M1, 10, AbsPosX, noseY, 0, fSpeed );
			break;
		case 1:
			AddBullet( Map.BulletType_M1, 10, g1X, g1Y, 0, fSpeed );
			AddBullet( Map.BulletType_M1, 10, g2X, g2Y, 0, fSpeed );
			break;
		case 2:
			AddBullet( Map.BulletType_M4, 12, g1X, g1Y, 0, fSpeed );
			AddBullet( Map.BulletType_M4, 12, g2X, g2Y, 0, fSpeed );
			AddBullet( Map.BulletType_M3, 12, AbsPosX, noseY, 0, fSpeed );
			break;
		case 3:
			AddBullet( Map.BulletType_M4, 12, g1X, g1Y, 0, fSpeed );
			AddBullet( Map.BulletType_M4, 12, g2X, g2Y, 0, fSpeed );
			AddBullet( Map.BulletType_M11, 12, g1X, g1Y, -fSide, fSpeed );
			AddBullet( Map.BulletType_M11, 12, g2X, g2Y, fSide, fSpeed );
			break;
		default:
			// Level 4, and level 5 whose laser rays come on top (HasLaserRays).
			AddBullet( Map.BulletType_M12, 15, g1X, g1Y, 0, fSpeed );
			AddBullet( Map.BulletType_M12, 15, g2X, g2Y, 0, fSpeed );
			AddBullet( Map.BulletType_M3, 15, AbsPosX, noseY, 0, fSpeed );
			AddBullet( Map.BulletType_M11, 12, g1X, g1Y, -fSide, fSpeed );
			AddBullet( Map.BulletType_M11, 12, g2X, g2Y, fSide, fSpeed );
			break;
		}
	}
	
	static
	void AddBullet( int type, int damage, int posX, int posY, int fVelX, int fVelY )
	{
		Map.BeginNewBullet();
		Map.NewBullet_SetType( type );
		Map.NewBullet_SetParty( Map.Party_Player );
		Map.NewBullet_SetDamage( damage );
		Map.NewBullet_SetPos( posX, posY );
		Map.NewBullet_SetVel( fVelX, fVelY );
		Map.EndNewBullet();
	}
	
	static
	boolean HasLaserRays()
	{
		return (State == State_Fly) && ShootEnabled && (WeaponLevel >= MaxWeaponLevel);
	}
	
	static
	void Show( int PosX, int PosY )
	{
		// A dead hero stays dead and respawns by itself.
		if( State == State_Dead )
			return;
		State = State_Fly;
		StateStartTime = Map.Time;
		// The hero takes over from the cut-scene Mig, so a drift left by the cut scene must not
		// pull it away.
		Map.StopDrift();
		fRelPosX = Global.FixedFromInt( PosX - Map.RefCamPosX );
		fRelPosY = Global.FixedFromInt( PosY - Map.RefCamPosY );
		CalcAbsPos();
	}
	
	static
	void Hide()
	{
		if( State == State_Fly )
		{
			State = State_Hidden;
			StateStartTime = Map.Time;
		}
	}
	
	static
	boolean IsShown()
	{
		return (State == State_Fly) || (State == State_Leave);
	}
	
	/**
	 * Called on every tick at the path end, so only the first call counts. A dead hero starts
	 * leaving on the first call after its respawn.
	 */
	static
	void Leave()
	{
		if( State == State_Fly )
		{
			State = State_Leave;
			StateStartTime = Map.Time;
			fDragStartRelPosX = fDragStartRelPosY = Integer.MIN_VALUE;
			Map.StopDrift();
		}
	}
	
	static
	void DisableShoot()
	{
		ShootEnabled = false;
	}
	
	static
	void EnableShoot()
	{
		ShootEnabled = true;
	}
	
	/**
	 * Half-open overlap with either hull box; always false while not shown.
	 */
	static
	boolean TestColl( int MinX, int MaxX, int MinY, int MaxY )
	{
		if( !IsShown() )
			return false;
		return
			Global.RectsOverlap( MinX, MaxX, MinY, MaxY, CollBox1MinX, CollBox1MaxX, CollBox1MinY, CollBox1MaxY ) ||
			Global.RectsOverlap( MinX, MaxX, MinY, MaxY, CollBox2MinX, CollBox2MaxX, CollBox2MinY, CollBox2MaxY );
	}
	
	/**
	 * Armor takes the damage first. Integer.MAX_VALUE kills outright without subtracting, which
	 * could overflow.
	 */
	static
	void TakeDamage( int Damage )
	{
		if( (State != State_Fly) || (Map.Time < ProtectionEndTime) )
			return;
		if( Damage == Integer.MAX_VALUE )
			Health = 0;
		else
		{
			int armorDamage = Math.min( Armor, Damage );
			Armor -= armorDamage;
			Health -= Damage - armorDamage;
		}
		if( Health <= 0 )
			Die();
	}
	
	static
	void Die()
	{
		if( State != State_Fly )
			return;
		Health = 0;
		NumDeaths++;
		// The camera scrap list is painted relative to the camera, so the wreck stays in view.
		Map.CamScrapsHeadIndex = Map.AddDeathScraps( Map.CamScrapsHeadIndex,
			AbsPosX - Map.RefCamPosX,
			AbsPosY - Map.RefCamPosY );
		Map.ShakeCam();
		fDragStartRelPosX = fDragStartRelPosY = Integer.MIN_VALUE;
		State = State_Dead;
		StateStartTime = Map.Time;
	}
	
	static
	void TakeBonus( int Type )
	{
		switch( Type )
		{
		case Map.BonusType_Score1:
		case Map.BonusType_Score2:
		case Map.BonusType_Score3:
			Map.AddScore( 1000 * (Type - Map.BonusType_Score1 + 1) );
			break;
		case Map.BonusType_Weapon:
			WeaponLevel = Math.min( WeaponLevel + 1, Map.MaxHeroWeaponLevel );
			break;
		case Map.BonusType_GodMode:
			LEVEL17_Die = true;
			ProtectionEndTime = Map.Time + BonusDuration;
			break;
		case Map.BonusType_FastShoot:
			FastShootEndTime = Map.Time + BonusDuration;
			break;
		case Map.BonusType_Armor1:
		case Map.BonusType_Armor2:
		case Map.BonusType_Armor3:
			Armor = Math.min( Armor + 25 * (Type - Map.BonusType_Armor1 + 1), 100 );
			break;
		case Map.BonusType_Life:
			NumLives++;
			NumLivesOnLevel1++;
			break;
		case Map.BonusType_Health1:
		case Map.BonusType_Health2:
		case Map.BonusType_Health3:
			Health = Math.min( Health + 25 * (Type - Map.BonusType_Health1 + 1), 100 );
			break;
		case Map.BonusType_Ultimate:
			NumUltimates++;
			break;
		}
	}
	
	static
	void EnumCollGeom()
	{
		if( State != State_Fly )
			return;
		if( Map.YieldCollABox( CollBox1MinX, CollBox1MaxX, CollBox1MinY, CollBox1MaxY ) )
		{
			TakeDamage( Map.CollDamage );
			Map.EndHandleColl();
			if( Map.ExitEnumCollGeom() )
				return;
		}
		if( Map.YieldCollABox( CollBox2MinX, CollBox2MaxX, CollBox2MinY, CollBox2MaxY ) )
		{
			TakeDamage( Map.CollDamage );
			Map.EndHandleColl();
		}
	}
	
	/**
	 * Fire asks for the ultimate; the plane fires by itself and moves by polled keys.
	 */
	static
	void KeyDown( int Key )
	{
		if( Key == Kbd.Key_Fire )
			UseUltimate = true;
	}
	
	static
	void PointerDown()
	{
		if( State == State_Fly )
		{
			fDragStartRelPosX = fRelPosX;
			fDragStartRelPosY = fRelPosY;
		}
	}
	
	/**
	 * The drift target is the plane's position at drag start plus the pointer's displacement.
	 */
	static
	void PointerDrag()
	{
		if( fDragStartRelPosX != Integer.MIN_VALUE )
		{
			if( State == State_Fly )
				Map.StartDrift(
					fRelPosX, fRelPosY,
					fDragStartRelPosX + (Map.fPointerRelPosX - Map.fDragStartPointerRelPosX),
					fDragStartRelPosY + (Map.fPointerRelPosY - Map.fDragStartPointerRelPosY),
					Script.Hero_fControlSpeed );
			else
				fDragStartRelPosX = fDragStartRelPosY = Integer.MIN_VALUE;
		}
	}
	
	static
	void PointerUp()
	{
		fDragStartRelPosX = fDragStartRelPosY = Integer.MIN_VALUE;
	}
	
	static
	void Paint()
	{
		if( !IsShown() )
			return;
		// The plane blinks while protected: 2 ticks shown, 2 hidden.
		if( (Map.Time < ProtectionEndTime) && ((Map.Time & 2) != 0) )
			return;
		if( HasLaserRays() )
		{
			PaintLaserRay( LaserRay1CollBoxMinX, LaserRay1CollBoxMaxX, LaserRay1CollBoxMinY, LaserRay1CollBoxMaxY, Laser1HitTime );
			PaintLaserRay( LaserRay2CollBoxMinX, LaserRay2CollBoxMaxX, LaserRay2CollBoxMinY, LaserRay2CollBoxMaxY, Laser2HitTime );
		}
		PaintMig( AbsPosX, AbsPosY, Roll );
		// Pushed right means scraping with the left wing tip, pushed left with the right one.
		PaintSparks( CollBox2MinX, LastTimeWithSparks1 );
		PaintSparks( CollBox2MaxX, LastTimeWithSparks2 );
	}
	
	/**
	 * A ray that hit something on this or the last tick is drawn white, otherwise red.
	 */
	static
	void PaintLaserRay( int MinX, int MaxX, int MinY, int MaxY, int HitTime )
	{
		if( (Map.Time - HitTime) < 2 )
			Global.Graphics2D.setColor( 255, 255, 255 );
		else
			Global.Graphics2D.setColor( 255, 64, 64 );
		AnimPlayer.TransformRect( MinX, MaxX, MinY, MaxY );
		// Graphics2D y grows downward, while world y grows upward.
		Global.Graphics2D.fillRect( Global.Res1, Global.Graphics2DHeight - Global.Res4, Global.Res2 - Global.Res1, Global.Res4 - Global.Res3 );
	}
	
	static
	void PaintSparks( int posX, int lastTime )
	{
		int t = Map.Time - lastTime;
		if( t < AM.MigSparks_Duration )
		{
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate( posX, AbsPosY );
			AnimPlayer.Paint( AM.MigSparks, t );
			AnimPlayer.RestoreTransform();
		}
	}
	
	static
	void PaintShadow()
	{
		if( IsShown() )
			PaintMigShadow( AbsPosX, AbsPosY );
	}
	
	/**
	 * Paints at world coordinates on top of the current transform, with one save of its own.
	 */
	static
	void PaintMig( int PosX, int PosY, int Roll )
	{
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( PosX, PosY );
		AnimPlayer.Paint( AM.Mig, AM.Mig_Roll0 + Roll );
		AnimPlayer.RestoreTransform();
	}
	
	static
	void PaintMigShadow( int PosX, int PosY )
	{
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( PosX + Script.ShadowOffsetX, PosY - Script.ShadowOffsetY );
		AnimPlayer.Paint( AM.MigShadow, 0 );
		AnimPlayer.RestoreTransform();
	}
	
	static
	void MarkAnims()
	{
		// The Mig is needed in every mode: the bomber hull paints it in mode 1.
		MarkAnimsForMig();
		AnimPlayer.Mark( AM.MigSparks, 0x01 );
	}
	
	static
	void MarkAnimsForMig()
	{
		AnimPlayer.Mark( AM.Mig, 0x01 );
		AnimPlayer.Mark( AM.MigShadow, 0x01 );
	}
}
