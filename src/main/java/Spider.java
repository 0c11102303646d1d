/**
 * Static state and logic of the Spider, a walking ground boss with two gun turrets that fire
 * aimed bullets. A camera marker activates it; it enters from above the view and fights while the
 * camera loops. Its death releases the camera loop, and the path end then ends the map.
 */
class Spider
{
	static final int
		State_Off     = 0,
		State_Dormant = 1,
		State_Enter   = 2,
		State_Fight   = 3,
		State_Dead    = 4,
		
		MaxHealth     = 2000,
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
		Gun1DirIndex;
	static int
		Gun2DirIndex;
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
		Gun1DirIndex = Gun2DirIndex = 12;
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
				Map.PlayerEarnedAward_DefeatSpider = true;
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
			PosY = Map.RefCamPosY + Global.Lerp( Map.ViewportRelMaxY - AM.SpiderHull_MinY, Map.ViewportRelMaxY >> 1, t, EnterDuration );
			break;
		}
		
		case State_Fight:
		{
			// Scuttles 60 px to either side, a pixel every tick.
			PosX = Map.RefCamPosX + Map.CalcSawFunc( 60, t, 1 );
			PosY = Map.RefCamPosY + (Map.ViewportRelMaxY >> 1);
			Gun1DirIndex = AimGun( PosX + AM.SpiderHull_Gun1PosX, PosY + AM.SpiderHull_Gun1PosY );
			Gun2DirIndex = AimGun( PosX + AM.SpiderHull_Gun2PosX, PosY + AM.SpiderHull_Gun2PosY );
			// Below half health both guns fire more often.
			if( (t % ((Health > (MaxHealth >> 1)) ? 40 : 24)) == 20 )
			{
				ShootTime = Map.Time;
				Shoot( PosX + AM.SpiderHull_Gun1PosX, PosY + AM.SpiderHull_Gun1PosY, Gun1DirIndex );
				Shoot( PosX + AM.SpiderHull_Gun2PosX, PosY + AM.SpiderHull_Gun2PosY, Gun2DirIndex );
			}
			break;
		}
		
		case State_Dead:
		{
			// The wreck stays where it fell while the camera moves on.
			if( t < DeathDuration )
				ScrapsHeadIndex = Map.AddRandomExplosion( ScrapsHeadIndex,
					Global.RandomNum( AM.SpiderHull_CollisionBoxMinX, AM.SpiderHull_CollisionBoxMaxX ),
					Global.RandomNum( AM.SpiderHull_CollisionBoxMinY, AM.SpiderHull_CollisionBoxMaxY ) );
			else
			if( !Map.RectOverlapsRefViewport( PosX + AM.SpiderHull_MinX, PosX + AM.SpiderHull_MaxX, PosY + AM.SpiderHull_MinY, PosY + AM.SpiderHull_MaxY ) )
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
	
	static
	int AimGun( int gunPosX, int gunPosY )
	{
		Map.CalcShootTargetPos( gunPosX, gunPosY );
		return Map.FindClosestDir16( Global.Res1 - gunPosX, Global.Res2 - gunPosY );
	}
	
	/**
	 * Two bullets, one from each barrel marker of the turret, straight at the hero.
	 */
	static
	void Shoot( int gunPosX, int gunPosY, int dirIndex )
	{
		Map.CalcShootTargetPos( gunPosX, gunPosY );
		// The velocity is kept in locals, because placing the bullets overwrites Res1 and Res2.
		Map.CalcVel( Global.Res1 - gunPosX, Global.Res2 - gunPosY, Global.FixedFromInt( 4 ) );
		int velX = Global.Res1;
		int velY = Global.Res2;
		Map.BeginNewBullet();
		Map.NewBullet_SetType( Map.BulletType_M8 );
		Map.NewBullet_SetDamage( 10 );
		Map.SetTurretBullet1Pos( gunPosX, gunPosY, dirIndex );
		Map.NewBullet_SetVel( velX, velY );
		Map.EndNewBullet();
		Map.BeginNewBullet();
		Map.NewBullet_SetType( Map.BulletType_M8 );
		Map.NewBullet_SetDamage( 10 );
		Map.SetTurretBullet2Pos( gunPosX, gunPosY, dirIndex );
		Map.NewBullet_SetVel( velX, velY );
		Map.EndNewBullet();
	}
	
	static
	void EnumCollGeom()
	{
		if( ((State != State_Enter) && (State != State_Fight)) || (Health <= 0) )
			return;
		if( Map.YieldCollABox(
			PosX + AM.SpiderHull_CollisionBoxMinX, PosX + AM.SpiderHull_CollisionBoxMaxX,
			PosY + AM.SpiderHull_CollisionBoxMinY, PosY + AM.SpiderHull_CollisionBoxMaxY ) )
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
			animTime = AM.SpiderHull_DeadStart;
		else
		if( (Map.Time - DamageTime) < AM.SpiderHull_PainDuration )
			animTime = AM.SpiderHull_PainStart + (Map.Time - DamageTime);
		else
			animTime = AM.SpiderHull_CycleStart + (Map.Time % AM.SpiderHull_CycleDuration);
		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( PosX, PosY );
		AnimPlayer.Paint( AM.SpiderHull, animTime );
		PaintGun( AM.SpiderHull_Gun1PosX, AM.SpiderHull_Gun1PosY, Gun1DirIndex );
		PaintGun( AM.SpiderHull_Gun2PosX, AM.SpiderHull_Gun2PosY, Gun2DirIndex );
		AnimPlayer.RestoreTransform();
		Map.PaintScraps( ScrapsHeadIndex, PosX, PosY );
	}
	
	/**
	 * A turret, or a fire hole on the wreck, at a position relative to the hull.
	 */
	static
	void PaintGun( int relPosX, int relPosY, int dirIndex )
	{
		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate( PosX + relPosX, PosY + relPosY );
		if( State == State_Dead )
			Map.PaintFireHole();
		else
			Map.PaintTurret( dirIndex, Map.Time - ShootTime );
	}
	
	static
	void MarkAnims()
	{
		if( State == State_Off )
			return;
		AnimPlayer.Mark( AM.SpiderHull, 0x01 );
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
