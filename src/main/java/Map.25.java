import com.jalrorel.sdk.Strings;

class Map
{
	static int State;
	static int Time;
	static int ZoneState;
	static int fZonePosY;
	public static final int ZONESTATE_INACTIVE = 0;
	static final int ZoneBandDist_INVALID = 0x80000000;
	static int ZoneBandDist = ZoneBandDist_INVALID;
	public static final int MaxZoneBands = 10;
	static int NumZoneBands;
	static final byte[] ZoneBands_Type = new byte[MaxZoneBands];
	static final int[] ZoneBands_fPosY = new int[MaxZoneBands];
	static int NumZoneRows;

	//position of the map in relation to the screen
	static int RefCamPosX;
	static int RefCamPosY;
	static int RefViewportMinY;
	static int RefViewportMaxY;
	static int ViewportRelMinY;
	static int ViewportRelMaxY;
	static int RealViewportMinY;
	static int RealViewportMaxY;

	static int NumDestroyedWeakEnemies;

    static boolean Skip;
	
	/**
	 * Scrolls every zone band up by the zone speed, drops bands that have left the viewport top,
	 * drives the zone's state, and in states 8 and 10 appends new bands at the bottom.
	 */
	static void UpdateZone()
	{
	    //Move the zone bands and drop the ones that left the viewport
		for(int Zone = 0; Zone < NumZoneBands;)
		{
			byte Type = ZoneBands_Type[ Zone ];
			int fPosY = ZoneBands_fPosY[ Zone ] - AM.RedAliensEncounter_fZoneSpeed;
			int PosY = ( RefCamPosY + Global.RoundFixed( fPosY ) );
			int MaxY;
			switch( Type )
			{
			//ZoneBand1
            case 0:
               MaxY = PosY + AM.ZoneBand1_MaxY;
           break;

           //ZoneBand2
			case 1:
				MaxY = PosY + AM.ZoneBand2_MaxY;
				break;
			default:
				MaxY = 0;
				break;
			}
			
			if( MaxY <= RefViewportMinY )
			{
				// The removed band's updated position is discarded. The later bands are shifted
				// down one slot so the arrays stay packed in spawn order.
				NumZoneBands--;
				for( int Band = Zone; Band < NumZoneBands; Band++ )
				{
					ZoneBands_Type[ Band ] = ZoneBands_Type[ Band + 1 ];
					ZoneBands_fPosY[ Band ] = ZoneBands_fPosY[ Band + 1 ];
				}
			}
			else
			{
                ZoneBands_Type[ Zone ] = Type;
                ZoneBands_fPosY[Zone] = fPosY;
                Zone++;
            }
		}
		
		//Move the zone
		int NextZoneRelPosY = Integer.MIN_VALUE;
		switch( ZoneState )
		{
		//ZONESTATE_ACTIVE
		case 1:
			{
				int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
				// Enough rows to cover the viewport, rounded up, plus one for the row partly above
				// the top. For example, a height of 100 with RowHeight 30 gives (100 + 29) / 30 +
				// 1 = 5 rows. RowHeight must be positive.
				NumZoneRows = ( Map.ViewportRelMaxY - Map.ViewportRelMinY + RowHeight - 1 ) / RowHeight + 1;

				fZonePosY -= AM.RedAliensEncounter_fZoneSpeed;
				// Each time a whole row has scrolled above the viewport top, the zone top moves
				// down one row. This keeps it within one row of the top, so the fixed number of
				// rows keeps covering the screen.
				while( true )
				{
					int RowRelPosY = Global.RoundFixed( fZonePosY );
					if( RefViewportMinY >= RefCamPosY + RowRelPosY + RowHeight )
						fZonePosY += Global.FixedFromInt( RowHeight );
					else
						break;
				}
			}
		break;

		//ZONESTATE_CLOSED
		case 2:
			{
				// In the closed state the zone no longer wraps and scrolls out. Its bottom is the
				// top plus all rows plus the bottom edge below the last row cell.
				fZonePosY -= AM.RedAliensEncounter_fZoneSpeed;
				NextZoneRelPosY = RefCamPosY + Global.RoundFixed( fZonePosY );
				int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
				NextZoneRelPosY += NumZoneRows * RowHeight + ( AM.Zone_MaxY - AM.Zone_RowCellMaxY );
				// Deactivation happens only once the bottom edge reaches the viewport top.
				if( NextZoneRelPosY <= RefViewportMinY )
					ZoneState = ZONESTATE_INACTIVE;
			}
		break;
		default:
			break;
		}
		
		if( State == 8 || State == 10 )
		{
            //Find the lowest edge of the last band and of the closing zone
			int ZoneRelMaxY;
			// All bands move at the same speed and new ones are appended at the bottom, so the
			// last band is always the lowest.
			if( NumZoneBands != 0 )
			{
				int BandRelPosY = RefCamPosY + Global.RoundFixed( ZoneBands_fPosY[ NumZoneBands - 1 ] );
				switch( ZoneBands_Type[ NumZoneBands - 1 ] )
				{
				case 0:
					ZoneRelMaxY = Math.max( Integer.MIN_VALUE, BandRelPosY + AM.ZoneBand1_MaxY );
					break;

				case 1:
					ZoneRelMaxY = Math.max( Integer.MIN_VALUE, BandRelPosY + AM.ZoneBand2_MaxY );
					break;
				default:
					ZoneRelMaxY = Integer.MIN_VALUE;
					break;
				}
			}
			else
				ZoneRelMaxY = Integer.MIN_VALUE;

			// NextZoneRelPosY keeps its MIN_VALUE sentinel outside the closed state.
			if( NextZoneRelPosY != Integer.MIN_VALUE )
				ZoneRelMaxY = Math.max( ZoneRelMaxY, NextZoneRelPosY );
			
			// With no bands and no closing zone there is no gap to wait for, so a band is added at
			// once.
			if( ZoneRelMaxY != Integer.MIN_VALUE )
			{
				//Wait until the gap to the viewport bottom reaches a random distance
				int DistToViewportBottom = RefViewportMaxY - ZoneRelMaxY;
				// The random gap is chosen once and kept until it is reached, then reset so the
				// next gap gets a fresh value.
				if( ZoneBandDist == ZoneBandDist_INVALID )
					ZoneBandDist = Global.RandomNum( AM.RedAliensEncounter_MinZoneBandDist, AM.RedAliensEncounter_MaxZoneBandDist );
				if( DistToViewportBottom < ZoneBandDist )
					return;
				ZoneBandDist = ZoneBandDist_INVALID;
			}

			//If the number of bands has yet to meet its max, then add a band randomly
			if( NumZoneBands < MaxZoneBands )
			{
				//Picks one of the two band types
				switch( Global.RandomNum( 0, 1 ) )
				{
				case 0:
					ZoneBands_Type[ NumZoneBands ] = 0;
					// Places the band's MinY edge at ViewportRelMaxY relative to RefCamPosY, so
					// the band enters from the bottom.
					ZoneBands_fPosY[ NumZoneBands ] = Global.FixedFromInt( ViewportRelMaxY - AM.ZoneBand1_MinY );
					break;
					
				case 1:
					ZoneBands_Type[ NumZoneBands ] = 1;
					ZoneBands_fPosY[ NumZoneBands ] = Global.FixedFromInt( ViewportRelMaxY - AM.ZoneBand2_MinY );
					break;
				}	
				NumZoneBands++;
			}
		}
	}

	static void PaintZone()
	{
		// Each paint starts from the saved transform, so translations never accumulate. This must
		// stay paired with RestoreTransform at the end.
		AnimPlayer.SaveTransform();
		
		//Paint all the zone bands
		for( int Zone = 0; Zone < NumZoneBands; Zone++ )
		{
			AnimPlayer.CopySavedTransform();
			int PosY = ( RefCamPosY + Global.RoundFixed( ZoneBands_fPosY[ Zone ] ) );
			AnimPlayer.Translate( Map.RefCamPosX, PosY );
			switch( ZoneBands_Type[ Zone ] )
			{
			case 0:
				AnimPlayer.Paint( AM.ZoneBand1, Map.Time );
				break;
			case 1:
				AnimPlayer.Paint( AM.ZoneBand2, Map.Time );
				break;
			}
		}
		
		//Render the zone if it is active
		if( Map.ZoneState != Map.ZONESTATE_INACTIVE )
		{
		   //PosY is the top of the zone on screen
			int PosY = ( RefCamPosY + Global.RoundFixed( fZonePosY ) );
			if( Map.RealViewportMinY < PosY )
			{
				//Paint the top edge
				AnimPlayer.CopySavedTransform();
				// Subtracting Zone_RowCellMinY aligns the top of the anim's row cell with PosY.
				AnimPlayer.Translate( Map.RefCamPosX, PosY - AM.Zone_RowCellMinY );
				AnimPlayer.SetNodeVis( AM.Zone_Edge1, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				// Every paint shows one node only. ResetNodeParams clears the visibility before
				// the next SetNodeVis.
				AnimPlayer.ResetNodeParams();
			}
			
			//Paint the rows
			int RowHeight = AM.Zone_RowCellMaxY - AM.Zone_RowCellMinY;
			for( int Row = 0; Row < NumZoneRows; Row++ ) 
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Map.RefCamPosX, PosY + Row * RowHeight - AM.Zone_RowCellMinY );
				AnimPlayer.SetNodeVis( AM.Zone_Row, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				AnimPlayer.ResetNodeParams();
			}
			
			//The bottom edge paint
			PosY += NumZoneRows * RowHeight;
			if( PosY < Map.RealViewportMaxY )
			{
				AnimPlayer.CopySavedTransform();
				AnimPlayer.Translate( Map.RefCamPosX, PosY - AM.Zone_RowCellMaxY );
				AnimPlayer.SetNodeVis( AM.Zone_Edge2, true );
				AnimPlayer.Paint( AM.Zone, Map.Time );
				AnimPlayer.ResetNodeParams();
			}
		}
		AnimPlayer.RestoreTransform();
	}
	
		static int SpeechMessageId;
	static int NumSpeechLines;
	static int TopSpeechLineIndex;

	static void InitSpeech()
	{
		SpeechMessageId = 0;
	}

	static boolean HasSpeech()
	{
		// Message id 0 means no message.
		return SpeechMessageId != 0;
	}

	static void StartSpeech( int MessageId )
	{
		 // Skip only blocks new conversations. Follow-up messages go through SetSpeechMessage
		 // directly.
		 if(Skip) return; // dont start msg
		SetSpeechMessage( MessageId );
	}

	static void SetSpeechMessage( int MessageId )
	{
		SpeechMessageId = MessageId;
		String Text = GetSpeechMessageInfo( MessageId );
		// GetRect reports its rect through Global.Res1 to Res4, so the speaker in Res2 must be
		// read before it is called.
		int Res2 = Global.Res2;
			
		//Text bounds
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.GetRect( Anim.HUD, Anim.HUD_SpeechText, GetSpeechAvatarAnimTime( Res2 ) );
		int WinMinX = Global.Res1;
		int WinMaxX = Global.Res2 + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		//Count the lines of the content
		int H = Game.ContentFont.getHeight();
		// Passing no Graphics only measures the text. The result divided by the font height gives
		// the line count. The width is kept at least 1.
		NumSpeechLines = Game.ContentFont.drawTextInRect( null, Text, 0, 0, 0, Math.max( WinMaxX - WinMinX, 1), 0, 20 ) / H;
		
		//start from top line
		TopSpeechLineIndex = 0;
	}

	static void ExitSpeech()
	{
		SpeechMessageId = 0;
	}

	static void MoreButtonActivated()
	{
		// Each page shows three lines, matching the three-line window in PaintSpeech.
		TopSpeechLineIndex += 3;
		
		//was this the last page of the message?
		if( TopSpeechLineIndex >= NumSpeechLines )
		{
			//sets Global.Res1 to the next message id
			GetSpeechMessageInfo( SpeechMessageId );
			if( Global.Res1 != 0 )
				SetSpeechMessage( Global.Res1 );
			else
				ExitSpeech();
		}
	}

    static void PaintSpeech()
	{
		if( SpeechMessageId == 0 )
			return;
		String Text = GetSpeechMessageInfo( SpeechMessageId );
		int AvatarAnimTime = GetSpeechAvatarAnimTime( Global.Res2 );

		int WinMinX = Anim.HUD_SpeechWindowMinX;
		int WinMaxX = Anim.HUD_SpeechWindowMaxX + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		// Nothing is drawn when the window has no width.
		if( WinMinX >= WinMaxX )
			return;
		
		//Window bounds
		int WinMinY = Anim.HUD_SpeechWindowMinY;
		int WinMaxY = Anim.HUD_SpeechWindowMaxY;

		//Text bounds
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.GetRect( Anim.HUD, Anim.HUD_SpeechText, AvatarAnimTime );
		int TextMinX = Global.Res1;
		int TextMaxX = Global.Res2 + (Global.ScreenWidth - Anim.HUD_ScreenWidth);
		
		int TextMinY = Global.Res3;
		int TextMaxY = Global.Res4;
		
		//Grow the window to fit three lines
		int H = Game.ContentFont.getHeight();
		int TextHeight = H * 3;
		// Growth resizes the window so the text area holds exactly three lines. It is negative
		// when the text area is taller than that, which shrinks the window.
		int Growth = TextHeight - ( TextMaxY - TextMinY );
		Game.PaintWindow( WinMinX, WinMaxX, WinMinY, WinMaxY + Growth );
		
		//Speech window contents
		AnimPlayer.SetPos( 0, 0 );
		AnimPlayer.SetNodeVis( Anim.HUD_Speech, true );
		AnimPlayer.Paint( Anim.HUD, AvatarAnimTime );
	    AnimPlayer.ResetNodeParams();
	    
	    //Draw the visible lines
		Game.ContentFont.drawTextInRect( Global.Graphics2D, Text.toString(), -( TopSpeechLineIndex * H ), TextMinX, Global.ScreenHeight - ( TextMaxY + Growth ), Math.max( TextMaxX - TextMinX, 1), TextHeight, 20 );
	}
	
	/**
	 * Returns the text for MessageId and sets Res1 to the next id (0 for none) and Res2 to the
	 * speaker id used by GetSpeechAvatarAnimTime. Unknown ids return null and leave Res1 and Res2
	 * unchanged.
	 */
	static String GetSpeechMessageInfo( int MessageId )
	{
		//based on message id; Res1 gets the next message id, Res2 the speaker
		switch( MessageId )
		{
		case 1:
			Global.Res1 = 2;
			Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_1");
			
		case 2:
			Global.Res1 = 3;
			Global.Res2 = 3;
			return Strings.getProperty("red_aliens_encounter_2");
			
		case 3:
			Global.Res1 = 0;
			Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_3");
			
	    case 4:
		    Global.Res1 = 5;
	        Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_4");

	    case 5:
		    Global.Res1 = 0;
		    Global.Res2 = 3;
			return Strings.getProperty("red_aliens_encounter_5");

	    case 6:
		    Global.Res1 = 7;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_6");

	    case 7:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_7");

	    case 8:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("red_aliens_encounter_8");
    
    	case 9:
        	Global.Res1 = 10;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_greet_1");

        case 10:
        	Global.Res1 = 11;
		    Global.Res2 = 1;
		    return Strings.getProperty("villain_greet_2");

	    case 11:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_greet_3");

        case 12:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_1");

        case 13:
		    Global.Res1 = 14;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_2");

        case 14:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_3");

        case 15:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("tanker_tutorial_4");

        case 16:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_warn_tunnel");

        case 17:
		    Global.Res1 = 18;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_tanker_1");

        case 18:
		    Global.Res1 = 19;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_tanker_2");

        case 19:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_tanker_3");

        case 20:
		    Global.Res1 = 21;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_spider_1");

        case 21:
		    Global.Res1 = 22;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_spider_2");

        case 22:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_spider_3");

        case 23:
		    Global.Res1 = 24;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_bombing_1");

        case 24:
		    Global.Res1 = 25;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_bombing_2");

        case 25:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_bombing_3");

        case 26:
		    Global.Res1 = 27;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_1");

        case 27:
		    Global.Res1 = 28;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_2");

        case 28:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
		    if( Game.hasStylus )
				return Strings.getProperty("bombing_tutorial_3_");
			else
				return Strings.getProperty("bombing_tutorial_3");

        case 29:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			if( Game.hasStylus )
				return Strings.getProperty("bombing_tutorial_4_");
			else 
				return Strings.getProperty("bombing_tutorial_4");

        case 30:
		    Global.Res1 = 0;
		    Global.Res2 = 0;
			return Strings.getProperty("bombing_tutorial_5");

        case 31:
		    Global.Res1 = 32;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_paratrooper_1");

        case 32:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_paratrooper_2");

        case 33:
		    Global.Res1 = 34;
		    Global.Res2 = 2;
			return Strings.getProperty("test_bomber_1");

        case 34:
		    Global.Res1 = 35;
		    Global.Res2 = 1;
			return Strings.getProperty("test_bomber_2");

        case 35:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("test_bomber_3");

        case 36:
		    Global.Res1 = 37;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_damaged_1");

        case 37:
		    Global.Res1 = 38;
		    Global.Res2 = 2;
			return Strings.getProperty("bomber_damaged_2");

        case 38:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_damaged_3");

        case 39:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_mines");

        case 40:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_defenses");

        case 41:
		    Global.Res1 = 42;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_1");

        case 42:
		    Global.Res1 = 43;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_2");

        case 43:
		    Global.Res1 = 44;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_3");

        case 44:
		    Global.Res1 = 45;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_4");

        case 45:
		    Global.Res1 = 46;
		    Global.Res2 = 2;
			return Strings.getProperty("villain_plan_5");

        case 46:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("villain_plan_6");

        case 47:
		    Global.Res1 = 0;
		    Global.Res2 = 2;
			return Strings.getProperty("cyclop_dead_1");

        case 48:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("cyclop_dead_2");

        case 49:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_clash_1");

        case 50:
		    Global.Res1 = 51;
		    Global.Res2 = 2;
			return Strings.getProperty("bomber_clash_2");

        case 51:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("bomber_clash_3");

        case 52:
		    Global.Res1 = 53;
		    Global.Res2 = 1;
			return Strings.getProperty("hero_return_1");

        case 53:
		    Global.Res1 = 54;
		    Global.Res2 = 3;
			return Strings.getProperty("hero_return_2");

        case 54:
		    Global.Res1 = 0;
		    Global.Res2 = 1;
			return Strings.getProperty("hero_return_3");

        default:
			return null;
		}
	}

	static int GetSpeechAvatarAnimTime( int AvatarId )
	{
		switch( AvatarId )
		{
		//SPEAKER_NONE
		case 0:
			return Anim.HUD_SpeechAvatarNoneStart;

		//SPEAKER_HERO
		case 1:
			return Anim.HUD_SpeechAvatarHeroStart;

		//SPEAKER_VILLAIN
		case 2:
			return Anim.HUD_SpeechAvatarVillainStart;

		//SPEAKER_BASE
		case 3:
			return Anim.HUD_SpeechAvatarBaseStart;

		default:
			return 0;
		}
	}

    static final int
    SCOREMULT_CHAINLEN_2            = 10,
    SCOREMULT_CHAINLEN_3            = 15,
    SCOREMULT_CHAINLEN_4            = 20;
	
	static final int ChainLenMaxTime = 5000;
	
	static int Score;
	static int ChainLen;
	static int ChainLastDeathTime;
	static int ScoreMultStartTime;
	static int MaxChainLen;

	static int PlayMode;
	static int ReqUnitCount;
	static int LoopStartMarkerOffset;
	static int LoopCurUnitCount;
	static int LoopReqUnitCount;
	
	static void InitScoring()
	{
		Score = 0;
		ChainLen = 1;
		// Backdating the last death by 5000 makes the first kill fall outside both the 25-tick
		// chain window and the 100-tick multiplier window.
		ChainLastDeathTime = Map.Time - ChainLenMaxTime;
		ScoreMultStartTime = Integer.MIN_VALUE;
		MaxChainLen = 0;
	}

	static void AddScore( int Score )
	{
		// Every score, not only kills, goes through the chain multiplier.
		Map.Score += ApplyScoreMult( Score );		
	}

	static void HandleWeakEnemyDeath( int Score )
	{
		int LastChainLenTime = Map.Time - Map.ChainLastDeathTime;
		
		//Death close enough to the previous one extends the chain
		if( LastChainLenTime <= 25 )
		{
			Map.ChainLen++;
			Map.ChainLastDeathTime = Map.Time;
	
			//Chain started?
			if( Map.ChainLen == 10 )
				Map.ScoreMultStartTime = Map.Time;
			
			switch( Map.ChainLen )
			{
			case 10:
			
				Game.ShowScoreMultX2();
				break;
			case 15:
				
				Game.ShowScoreMultX3();
				break;
			case 20:
				
				Game.ShowScoreMultX4();
				break;
			}
	
			Map.MaxChainLen = Math.max( Map.MaxChainLen, Map.ChainLen );
		}
		else if( LastChainLenTime > 100 || Map.ChainLen < 10 )
		{
			Map.ChainLen = 1;
			Map.ChainLastDeathTime = Map.Time;
		}
	
		// Scoring after the chain update means the kill that reaches 10 is already doubled.
		Map.AddScore( Score );
		NumDestroyedWeakEnemies++;
	}

	static int ApplyScoreMult( int Score )
	{
		// The thresholds are checked from highest to lowest, so a chain of 17 gives x3.
		if( ( Map.Time - Map.ChainLastDeathTime ) <= 100 )
		{
			if( Map.ChainLen >= SCOREMULT_CHAINLEN_4 )
				Score *= 4;					
			else if( Map.ChainLen >= SCOREMULT_CHAINLEN_3 )
				Score *= 3;					
			else if( Map.ChainLen >= SCOREMULT_CHAINLEN_2 )
				Score *= 2;					
		}
		
		return Score;
	}

	static void ShowPermCountPane()
	{
		if( HasGoalUnits() || Map.PlayMode == 2 )
			Game.ShowCountPane();
	}

	static void WriteCountPaneText()
	{
		// The loop counter takes priority over goal units, which take priority over the PlayMode 2
		// kill count. Each is written as "current/required".
		if( Map.LoopStartMarkerOffset != 0 && Map.LoopReqUnitCount != 0 )
		{
			Global.TextBuf_WriteInt( Map.LoopCurUnitCount );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( Map.LoopReqUnitCount );
		}
		else if( HasGoalUnits() )
		{
			Global.TextBuf_WriteInt( NumDestroyedGoalUnits() );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( NumGoalUnits() );
		}
		else if( Map.PlayMode == 2 )
		{
			Global.TextBuf_WriteInt( NumDestroyedWeakEnemies );
			Global.TextBuf_WriteString( "/" );
			Global.TextBuf_WriteInt( Map.ReqUnitCount );
		}
	}  
	static int CalcHullTime( int Roll, int MaxRoll )
	{
		return Roll + MaxRoll;
	}  

    /**
     * Tests A/B < C/D by cross-multiplying, for example 1/3 < 1/2 because 1*2 < 1*3. The result
     * holds only when B and D are positive and the products fit in an int.
     */
    static boolean FracLess( int A, int B, int C, int D )
	{
		return A * D < C * B;
	}

	
}
