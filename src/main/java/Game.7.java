import com.jalrorel.sdk.Strings;

public class Game
{
	static PackFont ScoreFont, ContentFont;
	static PackFont UltimateCountFont;

	static int SelMapIndex;

	static int GUITime = 0;

	static int CurScreenId = 0;

	///////////////////////////////////////////////////////////////////////////////
	// HUD
	///////////////////////////////////////////////////////////////////////////////

	static void PaintHUD()
		{
		// The HUD is laid out for a fixed screen size. These offsets push its elements against the
		// right and bottom edges of the actual screen.
		int ScreenShiftX = Global.ScreenWidth - Anim.HUD_ScreenWidth;
		int ScreenShiftY = Global.ScreenHeight - Anim.HUD_ScreenHeight;
		AnimPlayer.SetPos(0, ScreenShiftY);

		// player pane
		AnimPlayer.SetNodeVis(Anim.HUD_PlayerPane, true);
		switch(Map.PlayMode)
			{
		case 0:
			// Armor is read as 0 to 100. For example, an armor of 50 gives GrowStart +
			// GrowDuration / 2.
			AnimPlayer.SetNodeTime(Anim.HUD_ArmorBar, Anim.HUD_ArmorBarGrowStart + Anim.HUD_ArmorBarGrowDuration * Hero.Armor / 100);
			break;
		case 1:
			AnimPlayer.SetNodeTime(Anim.HUD_PlayerPane, Anim.HUD_ParatrooperStart);
			break;
		case 2:
			AnimPlayer.SetNodeTime(Anim.HUD_PlayerPane, Anim.HUD_BombingStart);
			break;
			}
		AnimPlayer.Paint(Anim.HUD, 0);
		// Each HUD block sets node visibility and times, paints, then resets, so its settings do
		// not leak into the next block.
		AnimPlayer.ResetNodeParams();

		// player health bar
		AnimPlayer.SetNodeVis(Anim.HUD_PlayerHealthBar1, true);
		int PlayerHealth;
		switch(Map.PlayMode)
			{
		case 0:
			AnimPlayer.SetPos(0, ScreenShiftY);
			// A negative life count shows an empty bar. The max() below stops a negative health
			// from running the bar time before its start.
			PlayerHealth = Hero.NumLives < 0 ? 0 : Hero.Health;
			PlayerHealth = Math.max(PlayerHealth, 0);
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 100);
			break;
		case 1:
			AnimPlayer.SetPos(0, ScreenShiftY);
			PlayerHealth = Bomber.Turrets_Health[5];
			PlayerHealth = Math.max(PlayerHealth, 0);
			// Turret health is scaled against 320.
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 320);

			AnimPlayer.SetPos(Anim.HUD_PlayerHealthBar2PosX, Anim.HUD_PlayerHealthBar2PosY + ScreenShiftY);
			PlayerHealth = Bomber.Turrets_Health[4];
			PlayerHealth = Math.max(PlayerHealth, 0);
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 320);
			break;
		case 2:
			AnimPlayer.SetPos(0, ScreenShiftY);
			PlayerHealth = Bomber.Health;
			PlayerHealth = Math.max(PlayerHealth, 0);
			// Bomber health is scaled against 300.
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 300);
			break;
			}
		AnimPlayer.ResetNodeParams();

		// lives
		AnimPlayer.SetNodeVis(Anim.HUD_Life1, true);
		// The loop draws nothing when NumLives is zero or negative.
		for(int i = 0; i < Hero.NumLives; i++)
			{
			AnimPlayer.SetPos(Anim.HUD_Life2PosX * i, Anim.HUD_Life2PosY * i + ScreenShiftY);
			AnimPlayer.Paint(Anim.HUD, 0);
			}
		AnimPlayer.ResetNodeParams();

		// Only the first boss that reports true gets a pane. Any boss pane replaces the chain,
		// count and score panes.
		if(Spider.GetHealths() == true)
			{
			// Spider health bar
			PaintBossPane(Global.Res1, Global.Res2, Anim.HUD_HealthAvatarSpiderStart);
			}
		else if(Bomber.GetHealths() == true)
			{
			// Bomber health bar
			PaintBossPane(Global.Res1, Global.Res2, Anim.HUD_HealthAvatarVillainStart);
			}
		else if(Cyclop.GetHealths() == true)
			{
			// Cyclop health bar
			PaintBossPane(Global.Res1, Global.Res2, Anim.HUD_HealthAvatarCyclopStart);
			}
		else
			{
			// ground-based modes chain pane
			if(Map.ChainLen >= 10)
				{
				// The multiplier pane stays up for 100 ticks after the last kill in the chain,
				// then plays its pack animation and disappears.
				if(Map.Time - Map.ChainLastDeathTime < Anim.HUD_ScoreMultPanePackDuration + 100)
					{
					AnimPlayer.SetPos(Anim.SHIFT_SCORE + ScreenShiftX, ScreenShiftY);

					int PaneTime;
					if(Map.Time - Map.ChainLastDeathTime <= 100)
						{
						// Clamp the unpack animation to its length so it holds on its final frame.
						PaneTime = Anim.HUD_ScoreMultPaneUnpackStart + Math.min(Map.Time - Map.ScoreMultStartTime, Anim.HUD_ScoreMultPaneUnpackDuration);
						}
					else
						{
						PaneTime = Anim.HUD_ScoreMultPanePackStart + (Map.Time - Map.ChainLastDeathTime - 100);
						}

					// A chain of 20 or more uses the X4 pulse, 15 or more the X3 pulse, and 10 or
					// more the X2 pulse. The modulo loops the pulse from the time the multiplier
					// started.
					if(Map.ChainLen >= 20)
						{
						AnimPlayer.SetNodeTime(Anim.HUD_ScoreMult, Anim.HUD_ScoreMultX4PulseStart + (Map.Time - Map.ScoreMultStartTime) % Anim.HUD_ScoreMultX4PulseDuration);
						}
					else if(Map.ChainLen >= 15)
						{
						AnimPlayer.SetNodeTime(Anim.HUD_ScoreMult, Anim.HUD_ScoreMultX3PulseStart + (Map.Time - Map.ScoreMultStartTime) % Anim.HUD_ScoreMultX3PulseDuration);
						}
					else
						{
						AnimPlayer.SetNodeTime(Anim.HUD_ScoreMult, Anim.HUD_ScoreMultX2PulseStart + (Map.Time - Map.ScoreMultStartTime) % Anim.HUD_ScoreMultX2PulseDuration);
						}

					AnimPlayer.Paint(Anim.HUD, PaneTime);
					AnimPlayer.ResetNodeParams();
					}
				}

			// ground-based modes count pane
			PaintCountPane();

			// ground-based modes score pane
			AnimPlayer.SetPos(Anim.SHIFT_SCORE + ScreenShiftX, ScreenShiftY);
			AnimPlayer.SetNodeVis(Anim.HUD_ScorePane, true);
			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();

			// ground-based modes score text
			Global.TextBuf_Reset();
			// Map 18 shows the elapsed time instead of the score.
			if(Game.SelMapIndex == 18)
				Global.TextBuf_WriteTime(Map.Time);
			else
				Global.TextBuf_WriteInt(Map.Score);
			// Center the text vertically in the score box.
			PaintTextBuf(ScoreFont, 'R', Anim.HUD_ScoreTextMaxX + ScreenShiftX, 'C', ((Anim.HUD_ScoreTextMinY + Anim.HUD_ScoreTextMaxY) >> 1) + ScreenShiftY);
			}

		// bomber pane - bombs
		if(Map.PlayMode == 2)
			{
			AnimPlayer.SetNodeVis(Anim.HUD_LoadedBomb1, true);
			for(int i = 0; i < Bomber.NumLoadedBombs; i++)
				{
				AnimPlayer.SetPos(Anim.HUD_LoadedBomb2PosX * i + ScreenShiftX, Anim.HUD_LoadedBomb2PosY * i + ScreenShiftY);
				AnimPlayer.Paint(Anim.HUD, 0);
				}
			AnimPlayer.ResetNodeParams();
			}

		// progress bar pane
		if(Map.TankerTailState != 0)
			{
			// pumping fuel
			AnimPlayer.SetPos(ScreenShiftX, ScreenShiftY >> 1);
			AnimPlayer.SetNodeVis(Anim.HUD_ProgressPane, true);

			// Widen to long before multiplying, because duration times fuel amount can overflow
			// int. The bar time runs from GrowStart (empty tank) to GrowStart + GrowDuration (full
			// tank).
			int ProgressBarTime = Anim.HUD_ProgressBarGrowStart + (int) ((long) Anim.HUD_ProgressBarGrowDuration * Map.fCurFuelAmount / Map.fMaxFuelAmount);
			AnimPlayer.SetNodeTime(Anim.HUD_ProgressBar, ProgressBarTime);
			// (GUITime / 3) & 1 flips every 3 GUI ticks, so the can icon blinks while fuel is
			// being pumped.
			if(!Map.Pumping || ((GUITime / 3) & 1) == 0)
				{
				AnimPlayer.SetNodeTime(Anim.HUD_ProgressCan, Anim.HUD_ProgressCanStart);
				}

			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}
		else if(Map.PlayMode == 2)
			{
			// bomb loading
			AnimPlayer.SetPos(ScreenShiftX, ScreenShiftY >> 1);
			AnimPlayer.SetNodeVis(Anim.HUD_ProgressPane, true);

			int ProgressBarTime = Anim.HUD_ProgressBarGrowStart;
			if(Bomber.LoadingBomb)
				{
				// The bar fills over 30 ticks of Map.Time after bomb loading starts.
				ProgressBarTime += Anim.HUD_ProgressBarGrowDuration * (Map.Time - Bomber.LoadBombStartTime) / 30;
				}
			AnimPlayer.SetNodeTime(Anim.HUD_ProgressBar, ProgressBarTime);
			if(Bomber.LoadingBomb && ((GUITime / 3) & 1) == 0)
				{
				AnimPlayer.SetNodeTime(Anim.HUD_ProgressReload, Anim.HUD_ProgressReloadStart);
				}

			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}
		else if(Map.SlowMoMode && Map.SlowMoDuration != 0)
			{
			// slow motion mode
			AnimPlayer.SetPos(ScreenShiftX, ScreenShiftY >> 1);
			AnimPlayer.SetNodeVis(Anim.HUD_ProgressPane, true);

			// The bar counts down from full to empty over SlowMoDuration. The SlowMoDuration != 0
			// check above keeps this division defined.
			int ProgressBarTime = Anim.HUD_ProgressBarGrowStart + Anim.HUD_ProgressBarGrowDuration * (Map.SlowMoDuration - (Map.Time - Map.SlowMoStartTime)) / Map.SlowMoDuration;
			AnimPlayer.SetNodeTime(Anim.HUD_ProgressBar, ProgressBarTime);

			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}

		// speech
		Map.PaintSpeech();

		if(CurScreenId == 9)
			{
			int ButtonIid;

			// buttons
			ButtonIid = Map.GetHUDButton1Id();
			switch(ButtonIid)
				{
			case 1:

				PaintHUDButton(Anim.HUD_ShopButtonMinX, Anim.HUD_ShopButtonMaxX, Anim.HUD_ShopButtonMinY, true);
				AnimPlayer.SetPos(0, 0);
				AnimPlayer.SetNodeVis(Anim.HUD_ShopButton, true);
				AnimPlayer.Paint(Anim.HUD, 0);
				AnimPlayer.ResetNodeParams();
				break;
			case 2:

				{
				int ButtonMinX = Anim.HUD_SkipButtonMinX;
				int ButtonMaxX = ButtonMinX + GetHUDSkipButtonWidth();
				int ButtonMinY = Anim.HUD_SkipButtonMinY;
				int ButtonMaxY = ButtonMinY + Anim.HUDButton_MaxY - Anim.HUDButton_MinY;

				PaintHUDButton(ButtonMinX, ButtonMaxX, ButtonMinY, true);
				PaintText(Strings.getProperty("skip"), ContentFont, 'L', ButtonMinX + (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX), 'C', (ButtonMinY + ButtonMaxY) >> 1);
				}

				break;
			case 3:

				{
				int ButtonMinX = Anim.HUD_RepeatButtonMinX;
				int ButtonMaxX = ButtonMinX + GetHUDRepeatButtonWidth();
				int ButtonMinY = Anim.HUD_RepeatButtonMinY;
				int ButtonMaxY = ButtonMinY + Anim.HUDButton_MaxY - Anim.HUDButton_MinY;

				PaintHUDButton(ButtonMinX, ButtonMaxX, ButtonMinY, true);
				PaintText(Strings.getProperty("repeat"), ContentFont, 'L', ButtonMinX + (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX), 'C', (ButtonMinY + ButtonMaxY) >> 1);
				}

				break;
				}

			ButtonIid = Map.GetHUDButton2Id();
			switch(ButtonIid)
				{
			case 5:

				// Half of the extra screen width centers this button horizontally.
				PaintHUDButton(Anim.HUD_MoreButtonMinX + (ScreenShiftX >> 1), Anim.HUD_MoreButtonMaxX + (ScreenShiftX >> 1), Anim.HUD_MoreButtonMinY, true);
				AnimPlayer.SetPos(ScreenShiftX >> 1, 0);
				AnimPlayer.SetNodeVis(Anim.HUD_MoreButton, true);
				AnimPlayer.Paint(Anim.HUD, 0);
				AnimPlayer.ResetNodeParams();
				break;
			case 4:

				// Without ultimates the button is drawn in its disabled look, and its icon is
				// painted at time 0.
				PaintHUDButton(Anim.HUD_UltimateButtonMinX + (ScreenShiftX >> 1), Anim.HUD_UltimateButtonMaxX + (ScreenShiftX >> 1), Anim.HUD_UltimateButtonMinY, Hero.NumUltimates != 0);
				AnimPlayer.SetPos(ScreenShiftX >> 1, 0);
				AnimPlayer.SetNodeVis(Anim.HUD_UltimateButton, true);
				AnimPlayer.Paint(Anim.HUD, Hero.NumUltimates != 0 ? Anim.HUD_UltimateStart : 0);
				AnimPlayer.ResetNodeParams();

				if(Hero.NumUltimates != 0)
					{
					// count
					Global.TextBuf_Reset();
					Global.TextBuf_WriteInt(Hero.NumUltimates);
					PaintTextBuf(UltimateCountFont, 'R', Anim.HUD_UltimateButtonCountMaxX + (ScreenShiftX >> 1), 'T', Anim.HUD_UltimateButtonCountMaxY);
					}
				break;
				}

			// pause
			PaintHUDButton(Anim.HUD_PauseButtonMinX + ScreenShiftX, Anim.HUD_PauseButtonMaxX + ScreenShiftX, Anim.HUD_PauseButtonMinY, true);
			AnimPlayer.SetPos(ScreenShiftX, 0);
			AnimPlayer.SetNodeVis(Anim.HUD_PauseButton, true);
			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}
		}

	/**
	 * The bar shows Health / MaxHealth of GrowDuration, so MaxHealth must not be zero.
	 */
	static void PaintBossPane(int Health, int MaxHealth, int AvatarTime)
		{
		// boss pane
		AnimPlayer.SetNodeVis(Anim.HUD_BossPane, true);

		// health bar
		AnimPlayer.SetNodeTime(Anim.HUD_BossHealthBar, Anim.HUD_BossHealthBarGrowStart + Anim.HUD_BossHealthBarGrowDuration * Health / MaxHealth);

		// avatar
		AnimPlayer.SetNodeTime(Anim.HUD_BossAvatar, AvatarTime);

		AnimPlayer.SetPos(Global.ScreenWidth - Anim.HUD_ScreenWidth, Global.ScreenHeight - Anim.HUD_ScreenHeight);
		AnimPlayer.Paint(Anim.HUD, 0);
		AnimPlayer.ResetNodeParams();
		}

	/**
	 * Integer.MIN_VALUE marks "not yet measured". The width is measured once on first use, so
	 * ContentFont must already be set by then.
	 */
	static int HUDSkipButtonWidth = Integer.MIN_VALUE;
	static int GetHUDSkipButtonWidth()
		{
		if(HUDSkipButtonWidth == Integer.MIN_VALUE)
			HUDSkipButtonWidth = (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX) + ContentFont.stringWidth(Strings.getProperty("skip")) + (Anim.HUDButton_MaxX - Anim.HUDButton_TextMaxX);
		return HUDSkipButtonWidth;
		}

	static int HUDRepeatButtonWidth = Integer.MIN_VALUE;
	static int GetHUDRepeatButtonWidth()
		{
		if(HUDRepeatButtonWidth == Integer.MIN_VALUE)
			HUDRepeatButtonWidth = (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX) + ContentFont.stringWidth(Strings.getProperty("repeat")) + (Anim.HUDButton_MaxX - Anim.HUDButton_TextMaxX);
		return HUDRepeatButtonWidth;
		}

	static void PaintHUDButton(int MinX, int MaxX, int MinY, boolean Enabled)
		{
		int TilesMinX = Anim.HUDButton_TilesCellMinX - Anim.HUDButton_MinX + MinX;
		int TilesMaxX = Anim.HUDButton_TilesCellMaxX - Anim.HUDButton_MaxX + MaxX;

		// Animation time 1 is the disabled look of the button.
		int ButtonTime = (Enabled ? 0 : 1);

		int Tile1Width = Anim.HUDButton_Tile1CellMaxX - Anim.HUDButton_Tile1CellMinX;
		// Ceiling division, so a partial last tile is still drawn. For example, a tile width of 10
		// and a span of 25 give (9 + 25) / 10 = 3 tiles.
		int NumTiles = (Tile1Width - 1 + (TilesMaxX - TilesMinX)) / Tile1Width;
		int ClipX, ClipY, ClipW, ClipH;

		// left edge
		AnimPlayer.SetPos(MinX - Anim.HUDButton_MinX, MinY - Anim.HUDButton_MinY);
		AnimPlayer.SetNodeVis(Anim.HUDButton_LeftEdge, true);
		AnimPlayer.Paint(Anim.HUDButton, ButtonTime);
		AnimPlayer.ResetNodeParams();

		// background
		ClipX = Global.Graphics2D.getClipX();
		ClipY = Global.Graphics2D.getClipY();
		ClipW = Global.Graphics2D.getClipWidth();
		ClipH = Global.Graphics2D.getClipHeight();

		// Clip to the tile span so the overhanging last tile does not paint over the right edge.
		Global.Graphics2D.clipRect(TilesMinX, 0, TilesMaxX - TilesMinX, Global.ScreenHeight);
		AnimPlayer.SetNodeVis(Anim.HUDButton_Tile, true);
		for(int i = 0; i < NumTiles; i++)
			{
			AnimPlayer.SetPos(MinX - Anim.HUDButton_MinX + i * Tile1Width, MinY - Anim.HUDButton_MinY);
			AnimPlayer.Paint(Anim.HUDButton, ButtonTime);
			}

		AnimPlayer.ResetNodeParams();

		Global.Graphics2D.setClip(ClipX, ClipY, ClipW, ClipH);

		// right edge
		AnimPlayer.SetPos(MaxX - Anim.HUDButton_MaxX, MinY - Anim.HUDButton_MinY);
		AnimPlayer.SetNodeVis(Anim.HUDButton_RightEdge, true);
		AnimPlayer.Paint(Anim.HUDButton, ButtonTime);
		AnimPlayer.ResetNodeParams();
		}

	}
