/**
 * All state is static and shared; the crack, blast, meteor, energy-line and zone effects each keep
 * their own counters and parallel arrays here.
 */
class Map
{
	static				int		PlayMode;
	static				int		Time;

	static				int		RealCamPosX;
	static				int		RealCamPosY;
	static				int		RealViewportMinX;
	static				int		RealViewportMinY;
	static				int		RealViewportMaxX;
	static				int		RealViewportMaxY;

	static				int		RefCamPosX;
	static				int		RefCamPosY;
	static				int		RefViewportMinY;

	static				int		ViewportRelMinX;
	static				int		ViewportRelMaxX;
	static				int		ViewportRelMaxY;

	static				int		CutScene_Mig1PosX;
	static				int		CutScene_Mig1PosY;

	static				int		EnumCollGeomMode;
	static				int		CollDamage;

	static				int		NumDestroyedWeakEnemies;

	static				int		UltimateBlastStartTime;

	static				int		MaxBlastedEnemies;

	static				int		NumHoles;
	static				int		NumSlits;

	static				int		NumMeteors;
	static				int		DesiredNumMeteors;

	static				boolean	WantEnergyLines;
	static				int		EnergyLineType;
	static				int		fEnergyLinePosY;

	static				int		ZoneState;
	static				int		NumZoneBands;
	static				int		NumZoneRows;
	static				int		fZonePosY;

	static final	byte[]	PoorSides		= new byte [ 4 ];
	static final	byte[]	UnusedTypes		= new byte [ 2 ];

	/**
	 * Capacity 2 matches UpdateCracks: with health clamped to at least 1, DamageSum*3/MaxHealth
	 * stays below 3 (99*3/100 = 2).
	 */
	static		final		byte[]		Holes_Type		= new byte [ 2 ];
	static		final		short[]		Holes_PosX		= new short[ 2 ];
	static		final		short[]		Holes_PosY		= new short[ 2 ];
	static		final		byte[]		Holes_Rot		= new byte [ 2 ];

	/**
	 * Capacity 6 matches UpdateCracks: DamageSum*7/MaxHealth stays below 7 (99*7/100 = 6).
	 */
	static		final		byte[]		Slits_Type		= new byte [ 6 ];
	static		final		byte[]		Slits_Side		= new byte [ 6 ];
	static		final		short[]		Slits_Pos		= new short[ 6 ];
	static		final		boolean[]	Slits_Mirror	= new boolean[ 6 ];
	static		final		byte[]		Slits_NumShownParts			= new byte [ 6 ];

	/**
	 * Parallel arrays; entries from 0 to NumMeteors-1 are live, so DesiredNumMeteors must not
	 * exceed 200.
	 */
	static		final		byte[]		Meteors_Layer			= new byte [ 200 ];
	static		final		short[]		Meteors_PosX			= new short[ 200 ];
    static		final		int   [ ]	Meteors_fPosY			= new int  [ 200 ];
    static		final		int   [ ]	Meteors_fSpeed		= new int  [ 200 ];


	static void	UpdateCracks()
	{

		int Health, MaxHealth;
		switch ( PlayMode )
		{
		case 0:
			Health	= Hero.Health;
			MaxHealth		= 100;
			break;

		case 1:
		case 2:
			Health = Bomber.Health();
			MaxHealth	= Bomber.MaxHealth();
			break;

		default:
			Health	= 0;
			MaxHealth	= 0;
		}

		// Health is clamped to 1 so full damage never yields the next whole crack. For example,
		// MaxHealth 100 and Health 40 give DamageSum 60, so 1 hole and 4 slits.
		int DamageSum	= MaxHealth - Math.max( Health, 1 );

		int NewNumHoles	= DamageSum * 3 / MaxHealth;
		if ( NewNumHoles > NumHoles )
		{
			while ( NumHoles < NewNumHoles )
				AddHole();
		} else if ( NewNumHoles < NumHoles )
		{
			// Shrinking only drops the tail entries. Later growth re-randomises them through
			// AddHole rather than reusing them.
			NumHoles	= NewNumHoles;
		}

		int NewNumSlits	= DamageSum * 7 / MaxHealth;
		if ( NewNumSlits > NumSlits )
		{
			while ( NumSlits < NewNumSlits )
				AddSlit();
		} else if ( NewNumSlits < NumSlits )
		{
			// Same as holes: the tail slits are dropped, not erased.
			NumSlits	= NewNumSlits;
		}
	}


	static void	AddHole()
	{

		int Type;
		Type	= Global.RandomNum( 0, 1 );
		Holes_Type[ NumHoles ]		= (byte)Type;


		int Rot		= Global.RandomNum( 0, 3 );
		Holes_Rot[ NumHoles ]		= (byte)Rot;

		// transform the cell rect to get the hole's extent (results in Global.Res1..Res4)
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.Rotate( Rot );
		switch ( Type )
		{
		case 0:	AnimPlayer.TransformRect( Anim.HoleA_CellMinX, Anim.HoleA_CellMaxX, Anim.HoleA_CellMinY, Anim.HoleA_CellMaxY );				break;
		case 1:	AnimPlayer.TransformRect( Anim.HoleB_CellMinX, Anim.HoleB_CellMaxX, Anim.HoleB_CellMinY, Anim.HoleB_CellMaxY );				break;
		}


		// Res1..Res4 hold the rotated extent around the origin. Limiting the position to
		// -min..screen-max keeps the whole hole on screen.
		int	PosX1		= 0 - Global.Res1;
		int PosY1		= 0 - Global.Res3;
		int PosX2		= Global.ScreenWidth - Global.Res2;
		int PosY2		= Global.ScreenHeight - Global.Res4;


		// If the hole is wider or taller than the screen the range is empty, so it is centred
		// instead.
		if ( PosX1 <= PosX2 )	Holes_PosX[ NumHoles ]	= (short)Global.RandomNum( PosX1, PosX2 );
		else						Holes_PosX[ NumHoles ]	= (short)( Global.ScreenWidth  >> 1 );
		if ( PosY1 <= PosY2 )	Holes_PosY[ NumHoles ]	= (short)Global.RandomNum( PosY1, PosY2 );
		else						Holes_PosY[ NumHoles ]	= (short)( Global.ScreenHeight >> 1 );

		NumHoles ++;
	}


	static void	AddSlit()
	{

		// Growing runs before the new slit is added, so existing type-1 slits gain their second
		// part and the new slit starts with one.
		GrowSlits();


		int SlitCountL = 0;
		int SlitCountR = 0;
		int SlitCountD = 0;
		int SlitCountU = 0;

		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			switch ( Slits_Side[ Iter ] )
			{
			case 0:	SlitCountL ++;	break;
			case 1:	SlitCountR ++;	break;
			case 2:	SlitCountD ++;	break;
			case 3:	SlitCountU ++;	break;
			}
		}


		// Every side tied for the fewest slits is a candidate, so the list always holds at least
		// one side.
		int MinSlitCount	= Math.min( Math.min( SlitCountL, SlitCountR ), Math.min( SlitCountD, SlitCountU ) );
		int NumPoorSides	= 0;
		if ( SlitCountL == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 0;
		if ( SlitCountR == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 1;
		if ( SlitCountD == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 2;
		if ( SlitCountU == MinSlitCount )	PoorSides[ NumPoorSides ++ ]	= 3;

		int Side					= PoorSides[ Global.RandomNum( 0, NumPoorSides - 1 ) ];
		Slits_Side[ NumSlits ]		= (byte)Side;


		boolean SlitA	= false;
		boolean SlitB	= false;
		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			if ( Slits_Side[ Iter ] != Side )
				continue;
			switch ( Slits_Type[ Iter ] )
			{
			case 0:	SlitA	= true;	break;
			case 1:	SlitB	= true;	break;
			}
		}

		int Type;
		boolean Mirror;
		int NumUnusedTypes	= 0;
		// Prefer a type not yet used on this side. When both are used, reuse a random one mirrored
		// so the two copies differ.
		if ( !SlitA )	UnusedTypes[ NumUnusedTypes ++ ]	= 0;
		if ( !SlitB )	UnusedTypes[ NumUnusedTypes ++ ]	= 1;
		if ( NumUnusedTypes != 0 )
		{
			Type		= UnusedTypes[ Global.RandomNum( 0, NumUnusedTypes - 1 ) ];
			Mirror	= false;
		} else
		{
			Type		= Global.RandomNum( 0, 1 );
			Mirror	= true;
		}
		Slits_Type	[ NumSlits ]	= (byte)Type;
		Slits_Mirror[ NumSlits ]	= Mirror;


		// The rotation per side must match PaintCracks, or the extent measured here won't match
		// what gets drawn.
		AnimPlayer.SetPos( 0, 0 );
		switch ( Side )
		{
		case 0:	AnimPlayer.Rotate( 3 );	break;	
		case 1:	AnimPlayer.Rotate( 1 );	break;	
		case 2:	break;	
		case 3:	AnimPlayer.Rotate( 2 );	break;	
		}
		if ( Mirror )
			AnimPlayer.MirrorRelYAxis();
		switch ( Type )
		{
		case 0:	AnimPlayer.TransformRect( Anim.SlitA_CellMinX, Anim.SlitA_CellMaxX, Anim.SlitA_CellMinY, Anim.SlitA_CellMaxY );			break;
		case 1:	AnimPlayer.TransformRect( Anim.SlitB_CellMinX, Anim.SlitB_CellMaxX, Anim.SlitB_CellMinY, Anim.SlitB_CellMaxY );			break;
		}


		// Only the coordinate along the chosen edge is random; the other one is fixed to the edge
		// in PaintCracks.
		if ( Side == 0 || Side == 1 )
		{
			int PosY1		= 0 - Global.Res3;
			int PosY2		= Global.ScreenHeight - Global.Res4;
			if ( PosY1 <= PosY2 )	Slits_Pos[ NumSlits ]	= (short)Global.RandomNum( PosY1, PosY2 );
			else						Slits_Pos[ NumSlits ]	= (short)( Global.ScreenHeight >> 1 );
		} else if ( Side == 2 || Side == 3 )
		{
			int PosX1		= 0 - Global.Res1;
			int PosX2		= Global.ScreenWidth - Global.Res2;
			if ( PosX1 <= PosX2 )	Slits_Pos[ NumSlits ]	= (short)Global.RandomNum( PosX1, PosX2 );
			else						Slits_Pos[ NumSlits ]	= (short)( Global.ScreenWidth  >> 1 );
		}

		Slits_NumShownParts[ NumSlits ]	= 1;

		NumSlits ++;
	}


	static void	GrowSlits()
	{

		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{
			// Only type 1 has a second part, and it is capped at 2.
			if ( Slits_Type[ Iter ] != 1 || Slits_NumShownParts[ Iter ] >= 2 )
				continue;

			Slits_NumShownParts[ Iter ] ++;
		}
	}


	static void	PaintCracks()
	{

		// Slits are painted first so that holes draw on top of them.
		for ( int Iter = 0; Iter < NumSlits; Iter ++ )
		{

			switch ( Slits_Side[ Iter ] )
			{
			case 0:	AnimPlayer.SetPos( 0, Slits_Pos[ Iter ] );	AnimPlayer.Rotate( 3 );	break;	
			case 1:	AnimPlayer.SetPos( Global.ScreenWidth, Slits_Pos[ Iter ] );	AnimPlayer.Rotate( 1 );	break;	
			case 2:	AnimPlayer.SetPos( Slits_Pos[ Iter ], 0 );	break;	
			case 3:	AnimPlayer.SetPos( Slits_Pos[ Iter ], Global.ScreenHeight );	AnimPlayer.Rotate( 2 );	break;	
			}
			if ( Slits_Mirror[ Iter ] )
				AnimPlayer.MirrorRelYAxis();


			switch ( Slits_Type[ Iter ] )
			{
			case 0:	AnimPlayer.Paint( Anim.SlitA, 0 );	break;
			case 1:
				if ( Slits_NumShownParts[ Iter ] < 2 )
					AnimPlayer.SetNodeVis( Anim.SlitB_Part2, false );
				AnimPlayer.Paint( Anim.SlitB, 0 );
				// This clears the hidden-part flag so that later paints show all nodes again.
				AnimPlayer.ResetNodeParams();
				break;
			}
		}


		for ( int Iter = 0; Iter < NumHoles; Iter ++ )
		{

			AnimPlayer.SetPos( Holes_PosX[ Iter ], Holes_PosY[ Iter ] );
			AnimPlayer.Rotate( Holes_Rot[ Iter ] );
			switch ( Holes_Type[ Iter ] )
			{
			case 0:	AnimPlayer.Paint( Anim.HoleA, 0 );	break;
			case 1:	AnimPlayer.Paint( Anim.HoleB, 0 );	break;
			}
		}
	}

	static void	MarkAnimsForCracks()
	{
		AnimPlayer.Mark( Anim.HoleA, 15 );
		AnimPlayer.Mark( Anim.HoleB, 15 );
		AnimPlayer.Mark( Anim.SlitA, 255 );
		AnimPlayer.Mark( Anim.SlitB, 255 );
	}


	static void	InitUltimateBlast()
	{

		UltimateBlastStartTime	= Time - 1000;
	}

	static boolean	HasUltimateBlast()
	{
		return Time - UltimateBlastStartTime < Anim.UltimateBlast_BlastDuration;
	}

	static void	UpdateUltimateBlast()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;


		// Exact equality makes the damage fire at most once per blast, on the update where elapsed
		// time hits this offset.
		if ( UsedTime == Anim.UltimateBlast_DamageEnemiesStart - Anim.UltimateBlast_BlastStart )
		{

			RemoveAllBullets();
			int PrevNumDestroyedWeakEnemies	= NumDestroyedWeakEnemies;

			EnumCollGeomMode	= 4;
			CollDamage		= 1000;
			EnumEnemyCollGeom();

			// Only weak enemies destroyed by this blast are counted; MaxBlastedEnemies keeps the
			// best blast so far.
			int Delta	= NumDestroyedWeakEnemies - PrevNumDestroyedWeakEnemies;
			MaxBlastedEnemies	= Math.max( MaxBlastedEnemies, Delta );
		}
	}

	static void	MarkAnimsForUltimateBlast()
	{

		if ( PlayMode != 0 )
			return;

		AnimPlayer.Mark( Anim.UltimateBlast, 1 );
	}

	static void	PaintUltimateBlastLayer1()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;

		// Each part restarts from the saved transform through CopySavedTransform, so the
		// translations don't add up. The base is restored at the end.
		AnimPlayer.SaveTransform();
		AnimPlayer.CopySavedTransform();
		// + binds tighter than >>, so this is the centre of the blast viewport. For example, 0 and
		// 240 give 120, which is placed on the camera.
		AnimPlayer.Translate
		(
			RealCamPosX					- ( Anim.UltimateBlast_ViewportMinX + Anim.UltimateBlast_ViewportMaxX >> 1 ),
			RealCamPosY					- ( Anim.UltimateBlast_ViewportMinY + Anim.UltimateBlast_ViewportMaxY >> 1 )
		);
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Dark, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		int AbsPlayerPosX, AbsPlayerPosY;
		// When the hero is hidden, the cutscene position anchors the dial and ray instead.
		if ( Hero.IsShown() )
		{
			AbsPlayerPosX			= Hero.AbsPosX;
			AbsPlayerPosY			= Hero.AbsPosY;
		} else
		{
			AbsPlayerPosX			= CutScene_Mig1PosX;
			AbsPlayerPosY			= CutScene_Mig1PosY;
		}
		AnimPlayer.Translate
		(
			AbsPlayerPosX	- Anim.UltimateBlast_MigPosX,
			AbsPlayerPosY	- Anim.UltimateBlast_MigPosY
		);
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Dial, true );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Ray, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.RestoreTransform();
	}

	static void	PaintUltimateBlastLayer2()
	{

		int UsedTime		= Time - UltimateBlastStartTime;

		if ( UsedTime >= Anim.UltimateBlast_BlastDuration )
			return;

		AnimPlayer.SaveTransform();
		AnimPlayer.CopySavedTransform();
		// Each info panel is pinned to one viewport corner: min/min, max/min, min/max, max/max.
		AnimPlayer.Translate(	RealViewportMinX - Anim.UltimateBlast_ViewportMinX,
										RealViewportMinY - Anim.UltimateBlast_ViewportMinY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info1, true );
		// The text scroll loops. For example, with duration 500 and 1200 time used, the frame is
		// TextScrollStart+200.
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMaxX - Anim.UltimateBlast_ViewportMaxX,
										RealViewportMinY - Anim.UltimateBlast_ViewportMinY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info2, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_ChartScrollStart + UsedTime % Anim.UltimateBlast_ChartScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMinX - Anim.UltimateBlast_ViewportMinX,
										RealViewportMaxY - Anim.UltimateBlast_ViewportMaxY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info3, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealViewportMaxX - Anim.UltimateBlast_ViewportMaxX,
										RealViewportMaxY - Anim.UltimateBlast_ViewportMaxY );
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Info4, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_TextScrollStart + UsedTime % Anim.UltimateBlast_TextScrollDuration );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.CopySavedTransform();
		AnimPlayer.Translate(	RealCamPosX				- ( Anim.UltimateBlast_ViewportMinX + Anim.UltimateBlast_ViewportMaxX >> 1 ),
										RealCamPosY				- ( Anim.UltimateBlast_ViewportMinY + Anim.UltimateBlast_ViewportMaxY >> 1 ) );
		// The glow is painted last, over the info panels, and follows the blast timeline rather
		// than a loop.
		AnimPlayer.SetNodeVis( Anim.UltimateBlast_Glow, true );
		AnimPlayer.Paint( Anim.UltimateBlast, Anim.UltimateBlast_BlastStart + UsedTime );
		AnimPlayer.ResetNodeParams();

		AnimPlayer.RestoreTransform();
	}


	static void	InitMeteors()
	{

		NumMeteors	= 0;
	}

	static void	UpdateMeteors()
	{

		int NewNum = 0;


		for ( int Iter = 0; Iter < NumMeteors; Iter ++ )
		{
            // Meteors move toward smaller Y by their speed each update.
            int fPosY		= Meteors_fPosY[ Iter ] - Meteors_fSpeed[ Iter ];	// note: accumulating in fixed point

			// keep only meteors still reaching into the viewport
			if ( RefCamPosY + Global.RoundFixed( fPosY ) + AM.TunnelMeteor_MaxY > RefViewportMinY )
			{
				// Compaction in place is safe because NewNum never passes Iter. Survivor order is
				// kept.
				Meteors_Layer	[ NewNum ]	= Meteors_Layer	[ Iter ];
				Meteors_PosX	[ NewNum ]	= Meteors_PosX		[ Iter ];
				Meteors_fPosY	[ NewNum ]	= fPosY;
				Meteors_fSpeed[ NewNum ]	= Meteors_fSpeed[ Iter ];

				NewNum ++;
			}
		}
		NumMeteors	= NewNum;


		while ( NumMeteors < DesiredNumMeteors )
		{

			// The layer is 0 or 1, which selects the PaintMeteors pass that draws it.
			Meteors_Layer	[ NumMeteors ]		= (byte)Global.RandomNum( 0, 1 );
			Meteors_PosX	[ NumMeteors ]		= (short)Global.RandomNum( ViewportRelMinX, ViewportRelMaxX );
			// Spawned with its top edge on the viewport's bottom edge, in fixed point.
			Meteors_fPosY	[ NumMeteors ]		= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelMeteor_MinY );
			Meteors_fSpeed[ NumMeteors ]		= Global.RandomNum( Script.Portal_fMinMeteorSpeed, Script.Portal_fMaxMeteorSpeed );

			NumMeteors ++;
		}
	}

	static void	PaintMeteors( int Layer )
	{

		// Returns before SaveTransform, so no Restore is owed.
		if ( NumMeteors == 0 )
			return;

		AnimPlayer.SaveTransform();

		for ( int Iter = 0; Iter < NumMeteors; Iter ++ )
		{
			if ( Meteors_Layer[ Iter ] != Layer )
				continue;

			int AbsPosX = RefCamPosX + Meteors_PosX[ Iter ];
			int AbsPosY = RefCamPosY + Global.RoundFixed( Meteors_fPosY[ Iter ] );

			AnimPlayer.CopySavedTransform();
			AnimPlayer.Translate( AbsPosX, AbsPosY );
			AnimPlayer.Paint( AM.TunnelMeteor, Time );
		}


		AnimPlayer.RestoreTransform();
	}


	static void	InitEnergyLines()
	{

		EnergyLineType	= 0;
	}

	static void	UpdateEnergyLines()
	{

		// At most one energy line exists at a time. Type 0 means none, and only then can a new one
		// start.
		if ( EnergyLineType == 0 )
		{

			if ( WantEnergyLines )
			{
				if ( Global.RandomEvent( 10000 ) )
				{
					switch ( Global.RandomNum( 0, 1 ) )
					{
					case 0:

						EnergyLineType	= 1;
						// Starts just below the viewport, with its top edge on the bottom edge.
						fEnergyLinePosY			= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelEnergyLine1_MinY );
						break;

					case 1:

						EnergyLineType	= 2;
						fEnergyLinePosY			= Global.FixedFromInt( ViewportRelMaxY - AM.TunnelEnergyLine2_MinY );
						break;
					}
				}
			}

		} else
		{
			// ( accumulate in fixed point )
            int fPosY		= fEnergyLinePosY -= Script.Portal_fEnergyLineSpeed;

			int Result;
			int PosY = RefCamPosY + Global.RoundFixed( fPosY );
			switch ( EnergyLineType )
			{
			case 1:	Result = PosY + AM.TunnelEnergyLine1_MaxY;	break;
			case 2:	Result = PosY + AM.TunnelEnergyLine2_MaxY;	break;

			default:
				Result = 0;
			}

			// The line ends once its bottom edge reaches the viewport's top.
			if ( Result <= RefViewportMinY )
				EnergyLineType = 0;	// state change
		}
	}

	static void	PaintEnergyLines()
	{

		if ( EnergyLineType == 0 )
			return;


		int PosY = RefCamPosY + Global.RoundFixed( fEnergyLinePosY );

		AnimPlayer.SaveTransform();
		AnimPlayer.Translate( RefCamPosX, PosY );
		switch ( EnergyLineType )
		{
		case 1:	AnimPlayer.Paint( AM.TunnelEnergyLine1, Time );	break;
		case 2:	AnimPlayer.Paint( AM.TunnelEnergyLine2, Time );	break;
		}
		AnimPlayer.RestoreTransform();
	}

	static void	MarkAnimsForEnergyLines()
	{
		// (1 << 1) - 1 is 1.
		AnimPlayer.Mark( AM.TunnelEnergyLine1, ( 1 << 1 ) - 1 );
		AnimPlayer.Mark( AM.TunnelEnergyLine2, ( 1 << 1 ) - 1 );
	}


	static void	InitZone()
	{

		NumZoneBands	= 0;
		ZoneState				= 0;
	}

	static void	StartZone()
	{

		ZoneState				= 1;
		// The zone is placed relative to the viewport bottom by its top minus the row cell's top.
		fZonePosY				= Global.FixedFromInt( ViewportRelMaxY - ( AM.Zone_MinY - AM.Zone_RowCellMinY ) );
		NumZoneRows			= Integer.MIN_VALUE;
	}

	static void	EndZone()
	{

		ZoneState	= 2;
	}

	static void	SkipZone()
	{

		NumZoneBands	= 0;
		// Same reset as InitZone: no bands and state 0.
		ZoneState				= 0;
	}

}
