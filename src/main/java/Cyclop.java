/**
 * Static state and logic of the Cyclop, a ground boss with one gun turret that fires homing
 * rockets. A camera marker activates it; it enters from above the view and fights while the
 * camera loops. Its death releases the camera loop and, once the wreck has burnt, starts the
 * CyclopDead cut scene, which ends the map.
 */
class Cyclop
{
	static final int
		State_Off     = 0,
		State_Dormant = 1,
		State_Enter   = 2,
		State_Fight   = 3,
		State_Dead    = 4,
		
		MaxHealth     = 2500,
		EnterDuration = 75,
		DeathDuration = 50;
	
	static int
		State;
	static int
		StateStartTime;
	
	static int
		PosX;
	static int
		PosY;
	
	static int
		Health;
	static int
		DamageTime;
	
	static int
		GunDirIndex;
	static int
		ShootTime;
	
	static int
		ScrapsHeadIndex;
	
	/**
	 * Reads nothing from the map stream.
	 */
	static
	void Init( boolean Enabled )
	{
		State = Enabled ? State_Dormant : State_Off;
		StateStartTime = Map.Time;
		// MIN_VALUE marks the hull as not yet placed.
		PosX = PosY = Integer.MIN_VALUE;
		Health = MaxHealth;
		DamageTime = Map.Time - 1000;
		// Direction 12 points down, toward the hero.
		GunDirIndex = 12;
		ShootTime = Map.Time - 1000;
		ScrapsHeadIndex = -1;
	}
	
	static
	void Activate()
	{
		if( State == State_Dormant )
		{
			State = State_Enter;
			StateStartTime = Map.Time;
		}
	}
	
	static
	void Update()
	{
		int
			t;
		
		if( (State == State_Enter) || (State == State_Fight) )
		{
			if( Health <= 0 )
			{
				// The boss reports its own defeat: nothing else checks its health.
				Map.AddScore( 250000 );
				Map.PlayerEarnedAward_DefeatCyclop = true;
				Map.ExitLoop();
				State = State_Dead;
				StateStartTime = Map.Time;
			}
		}
		
		t = Map.Time - StateStartTime;
		switch( State )
		{
		case State_Off:
		case State_Dormant:
			return;
		
		case State_Enter:
		{
			if( t == EnterDuration )
			{
				State = State_Fight;
				StateStartTime = Map.Time;
				Update();
				return;
			}
			// Walks in from just above the view, keeping pace with the camera.
			PosX = Map.RefCamPosX;
			PosY = Map.RefCamPosY + Global.Lerp( Map.ViewportRelMaxY - AM.CyclopHull_MinY, Map.ViewportRelMaxY >> 1, t, EnterDuration );
			break;
		}
		
		case State_Fight:
		{
			// Sways 40 px to either side, a pixel every 2 ticks.
			PosX = Map.RefCamPosX + Map.CalcSawFunc( 40, t, 2 );
			PosY = Map.RefCamPosY + (Map.ViewportRelMaxY >> 1);
			int gunPosX = PosX + AM.CyclopHull_GunPosX;
			int gunPosY = PosY + AM.CyclopHull_GunPosY;
			Map.CalcShootTargetPos( gunPosX, gunPosY );
			GunDirIndex = Map.FindClosestDir16( Global.Res1 - gunPosX, Global.Res2 - gunPosY );
			// Below half health the gun fires faster, with rockets that turn slower.
			if( Health > (MaxHealth >> 1) )
			{
				if( (t % 50) == 25 )
					Shoot( gunPosX, gunPosY, Map.BulletSpecial_CyclopBullet1, Script.Cyclop_fGunAttack1BulletSpeed );
			}
			else
			if( (t % 30) == 15 )
				Shoot( gunPosX, gunPosY, Map.BulletSpecial_CyclopBullet2, Script.Cyclop_fGunAttack2BulletSpeed );
			break;
		}
		
		case State_Dead:
		{
			// The wreck stays where it fell while the camera moves on.
			if( t < DeathDuration )
				ScrapsHeadIndex = Map.AddRandomExplosion( ScrapsHeadIndex,
					Global.RandomNum( AM.CyclopHull_CollisionBoxMinX, AM.CyclopHull_CollisionBoxMaxX ),
					Global.RandomNum( AM.CyclopHull_CollisionBoxMinY, AM.CyclopHull_CollisionBoxMaxY ) );
			else
			if( t == DeathDuration )
				Map.StartCutScene( Map.CutScene_CyclopDead );
			else
			if( !Map.RectOverlapsRefViewport( PosX + AM.CyclopHull_MinX, PosX + AM.CyclopHull_MaxX, PosY + AM.CyclopHull_MinY, PosY + AM.CyclopHull_MaxY ) )
			{
				Map.FreeScraps( ScrapsHeadIndex );
				ScrapsHeadIndex = -1;
				State = State_Off;
				StateStartTime = Map.Time;
				return;
			}
			break;
		}
		}
		
		ScrapsHeadIndex = Map.UpdateScraps( ScrapsHeadIndex );
	}
	
	/**
	 * Two rockets, one from each barrel marker of the turret. They home in on the hero.
	 */
	static
	void Shoot( int gunPosX, int gunPosY, int special, int fSpeed )
	{
		ShootTime = Map.Time;
		// The velocity is kept in locals, because placing the bullets overwrites Res1 and Res2.
		Map.CalcVel16( GunDirIndex, fSpeed );
		int velX = Global.Res1;
		int velY = Global.Res2;
		Map.BeginNewBullet();
		Map.NewBullet_SetType( Map.BulletType_Rocket );
		Map.NewBullet_SetDamage( 20 );
		Map.SetTurretBullet1Pos( gunPosX, gunPosY, GunDirIndex );
		Map.NewBullet_SetVel( velX, velY );
		Map.NewBullet_SetSpecial( special );
		Map.EndNewBullet();
		Map.BeginNewBullet();
		Map.NewBullet_SetType( Map.BulletType_Rocket );
		Map.NewBullet_SetDamage( 20 );
		Map.SetTurretBullet2Pos( gunPosX, gunPosY, GunDirIndex );
		Map.NewBullet_SetVel( velX, velY );
		Map.NewBullet_SetSpecial( special );
		Map.EndNewBullet();
	}
	
	static
	void EnumCollGeom()
	{
		if( ((State != State_Enter) && (State != State_Fight)) || (Health <= 0) )
			return;
		if( Map.YieldCollABox(
			PosX + AM.CyclopHull_CollisionBoxMinX, PosX + AM.CyclopHull_CollisionBoxMaxX,
			PosY + AM.CyclopHull_CollisionBoxMinY, PosY + AM.CyclopHull_CollisionBoxMaxY ) )
		{
			// Integer.MAX_VALUE kills outright; it is not subtracted.
			if( Map.CollDamage == Integer.MAX_VALUE )
				Health = 0;
			else
				Health -= Map.CollDamage;
			DamageTime = Map.Time;
			if( Health > 0 )
				ScrapsHeadIndex = Map.AddDebris( ScrapsHeadIndex, Map.DebrisPosX - PosX, Map.DebrisPosY - PosY );
			else
				ScrapsHeadIndex = Map.AddDeathScraps( ScrapsHeadIndex, 0, 0 );
			Map.EndHandleColl();
		}
	}
	
	static
	void Paint()
	{
		int
			animTime;
		
		if( (State != State_Enter) && (State != State_Fight) && (State != State_Dead) )
			return;
		if( State == State_Dead )
			animTime = AM.CyclopHull_DeadStart;
		else
		if( (Map.Time - DamageTime) < AM.CyclopHull_PainDuration )
			animTime = AM.CyclopHull_PainStart + (Map.Time - DamageTime);
		else
			animTime = AM.CyclopHull_CycleStart + (Map.Time % AM.CyclopHull_CycleDuration);
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( PosX, PosY );
		AnimPlayer.Paint( AM.CyclopHull, animTime );
		AnimPlayer.RestoreTransform();
		Map.PaintScraps( ScrapsHeadIndex, PosX, PosY );
	}
	
	/**
	 * Called while the hull is painted. It draws the gun turret, or a fire hole on the wreck, and
	 * then rebuilds the hull transform for the remaining nodes.
	 */
	static
	void PaintSpecialAnimNode( int AnimOffset, int NodeOffset )
	{
		AnimPlayer.Translate( AM.CyclopHull_GunPosX, AM.CyclopHull_GunPosY );
		if( State == State_Dead )
			Map.PaintFireHole();
		else
			Map.PaintTurret( GunDirIndex, Map.Time - ShootTime );
		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate( PosX, PosY );
	}
	
	static
	void MarkAnims()
	{
		if( State == State_Off )
			return;
		AnimPlayer.Mark( AM.CyclopHull, 0x01 );
		Map.MarkAnimsForTurret();
	}
	
	/**
	 * The camera jumped back to the loop start; world positions move with it.
	 */
	static
	void LoopOffset( int dx, int dy )
	{
		if( PosX != Integer.MIN_VALUE )
		{
			PosX += dx;
			PosY += dy;
		}
	}
	
	static
	boolean GetHealths()
	{
		if( (State == State_Enter) || (State == State_Fight) )
		{
			Global.Res1 = Math.max( Health, 0 );
			Global.Res2 = MaxHealth;
			return true;
		}
		return false;
	}
}
