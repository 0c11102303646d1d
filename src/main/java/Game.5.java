import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;

public class Game
{
	/**
	 * When true, the pause screen lets a key or a tap end the level at once as lost or won.
	 */
	public static boolean CHEAT = false;

	/**
	 * Pause-screen taps must land below this y before the CHEAT handling reacts.
	 */
	private static int CHEAT_Y = 30;

	static PackFont ContentFont;

	static int BackgroundId = 0;

	static int SelMapIndex;

	static int GameMode;

	static boolean paused;

	static int LoadProgressMax;

	static int LoadState = 3;

	static int Info2WindowShowIndex;

	static int HelpReturnScreen = 0;

	static int NewScreenId = 0;

	static boolean NewAwards = false;

	public static boolean volumeOn;
	private static boolean loseLevel = false;
	/**
	 * True when the shop is opened from the pause menu, false when it is opened from the in-game
	 * HUD button.
	 */
	private static boolean fromBarShop = false;
	public static byte playMusicNumber;
	public static byte lastMusic = -1;

	static void Info2Screen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case 5:
				// back
				ChangeScreen(6);
			break;

			case 0:

				AddScreenTitle(Strings.getProperty("information"));

				Info2WindowShowIndex = AddWidgetShow();

				AddSwitches(0, 5);
			break;

			case 10:

				// Current height of the opening window. Zero means nothing is drawn on this frame.
				int ShowH = WidgetShowCalcHeight(Info2WindowShowIndex, Anim.Info2Screen_WindowMaxY - Anim.Info2Screen_WindowMinY);

				if(ShowH != 0)
				{
					// These offsets centre the fixed layout on the screen and go negative on a
					// smaller screen. For example, a 240 wide screen with a 320 wide layout gives
					// BaseX -40.
					int BaseX = (Global.ScreenWidth - Anim.Info2Screen_ScreenWidth) >> 1;
					int BaseY = (Global.ScreenHeight - Anim.Info2Screen_ScreenHeight) >> 1;

					// Keeps the window vertically centred while it grows. With MinY 40, MaxY 200
					// and ShowH 80, it spans 80 to 160.
					int y = ((Anim.Info2Screen_WindowMinY + Anim.Info2Screen_WindowMaxY) >> 1) + BaseY - (ShowH >> 1);
					PaintWindow(Anim.Info2Screen_WindowMinX + BaseX, Anim.Info2Screen_WindowMaxX
							+ BaseX, y, y + ShowH);

					// award descriptions are drawn only once the window is fully open
					if(ShowH == Anim.Info2Screen_WindowMaxY - Anim.Info2Screen_WindowMinY)
					{
						// Finish Healthy
						int gfx_posx = Anim.Info2Screen_FinishHealthyPosX + BaseX;
						int gfx_w = Anim.Info2Screen_FinishHealthyTextMinX + BaseX;
						int gfx_wval = Anim.Info2Screen_FinishHealthyTextMaxX - Anim.Info2Screen_FinishHealthyTextMinX;
						// screen narrower than the layout: pin icons to the left edge
						if (BaseX < 0) {
							// The text starts 18 right of its layout position and its width
							// becomes the screen width minus 50, for example 190 on a 240 wide
							// screen.
							gfx_w = gfx_w + 18;
							gfx_wval = Global.ScreenWidth - 50;
							gfx_posx = 8;
						}
						AnimPlayer.SetPos(gfx_posx, Anim.Info2Screen_FinishHealthyPosY + BaseY);
						AnimPlayer.Paint(Anim.MapAward_FinishHealthy, 0);

						// The y argument is the screen height minus the text's bottom edge, not
						// its top. The other award texts use the same rule.
						ContentFont.drawTextInRect(Global.Graphics2D, Strings.getProperty("map_award_finish_healthy"),
								0, gfx_w, Global.ScreenHeight - (Anim.Info2Screen_FinishHealthyTextMaxY + BaseY),
								gfx_wval, Anim.Info2Screen_FinishHealthyTextMaxY - Anim.Info2Screen_FinishHealthyTextMinY, 20);
						// Clear
						int gfx_posxc = Anim.Info2Screen_ClearPosX + BaseX;
						int gfx_wc = Anim.Info2Screen_ClearTextMinX + BaseX;
						int gfx_wvalc = Anim.Info2Screen_ClearTextMaxX - Anim.Info2Screen_ClearTextMinX;
						if (BaseX < 0) {
							gfx_wc = gfx_wc + 18;
							gfx_wvalc = Global.ScreenWidth - 50;
							gfx_posxc = 8;
						}
						AnimPlayer.SetPos(gfx_posxc, Anim.Info2Screen_ClearPosY + BaseY);
						AnimPlayer.Paint(Anim.MapAward_Clear, 0);

						ContentFont.drawTextInRect(Global.Graphics2D, Strings.getProperty("map_award_clear"),
								0, gfx_wc, Global.ScreenHeight - (Anim.Info2Screen_ClearTextMaxY + BaseY),
								gfx_wvalc, Anim.Info2Screen_ClearTextMaxY - Anim.Info2Screen_ClearTextMinY, 20);
						// Eradicate VIPs
						int gfx_posxvips = Anim.Info2Screen_EradicateVIPsPosX + BaseX;
						int gfx_wvips = Anim.Info2Screen_EradicateVIPsTextMinX + BaseX;
						int gfx_wvalvips = Anim.Info2Screen_EradicateVIPsTextMaxX - Anim.Info2Screen_EradicateVIPsTextMinX;
						if (BaseX < 0) {
							gfx_wvips = gfx_wvips + 18;
							gfx_wvalvips = Global.ScreenWidth - 50;
							gfx_posxvips = 8;
						}
						AnimPlayer.SetPos(gfx_posxvips, Anim.Info2Screen_EradicateVIPsPosY + BaseY);
						AnimPlayer.Paint(Anim.MapAward_EradicateVIPs, 0);

						ContentFont.drawTextInRect(Global.Graphics2D, Strings.getProperty("map_award_eradicate_vips"),
								0, gfx_wvips, Global.ScreenHeight - (Anim.Info2Screen_EradicateVIPsTextMaxY + BaseY),
								gfx_wvalvips, Anim.Info2Screen_EradicateVIPsTextMaxY - Anim.Info2Screen_EradicateVIPsTextMinY, 20);
						// Eradicate Mechs
						int gfx_posxmechs = Anim.Info2Screen_EradicateMechsPosX + BaseX;
						int gfx_wmechs = Anim.Info2Screen_EradicateMechsTextMinX + BaseX;
						int gfx_wvalmechs = Anim.Info2Screen_EradicateMechsTextMaxX - Anim.Info2Screen_EradicateMechsTextMinX;
						if (BaseX < 0) {
							gfx_wmechs = gfx_wmechs + 18;
							gfx_wvalmechs = Global.ScreenWidth - 50;
							gfx_posxmechs = 8;
						}
						AnimPlayer.SetPos(gfx_posxmechs, Anim.Info2Screen_EradicateMechsPosY + BaseY);
						AnimPlayer.Paint(Anim.MapAward_EradicateMechs, 0);

						ContentFont.drawTextInRect(Global.Graphics2D, Strings.getProperty("map_award_eradicate_mechs"),
								0, gfx_wmechs, Global.ScreenHeight - (Anim.Info2Screen_EradicateMechsTextMaxY + BaseY),
								gfx_wvalmechs, Anim.Info2Screen_EradicateMechsTextMaxY - Anim.Info2Screen_EradicateMechsTextMinY, 20);
						// Survive In Tunnel
						if (BaseX < 0) {
							int gfx_posxenemies = Anim.Info2Screen_SurviveInTunnelPosX + BaseX;
							int gfx_senemies = Anim.Info2Screen_SurviveInTunnelTextMinX + BaseX;
							int gfx_wvalenemies = Anim.Info2Screen_SurviveInTunnelTextMaxX - Anim.Info2Screen_SurviveInTunnelTextMinX;

							gfx_senemies = gfx_senemies + 18;
							gfx_wvalenemies = Global.ScreenWidth - 50;
							gfx_posxenemies = 8;

							AnimPlayer.SetPos(gfx_posxenemies, Anim.Info2Screen_SurviveInTunnelPosY + BaseY);
							AnimPlayer.Paint(Anim.MapAward_SurviveInTunnel, 0);

							ContentFont.drawTextInRect(Global.Graphics2D, Strings
									.getProperty("map_award_survive_in_tunnel"), 0, gfx_senemies, Global.ScreenHeight
									- (Anim.Info2Screen_SurviveInTunnelTextMaxY + BaseY), gfx_wvalenemies,
									Anim.Info2Screen_SurviveInTunnelTextMaxY - Anim.Info2Screen_SurviveInTunnelTextMinY, 20);
						} else {
							AnimPlayer.SetPos(Anim.Info2Screen_SurviveInTunnelPosX + BaseX, Anim.Info2Screen_SurviveInTunnelPosY
									+ BaseY);
							AnimPlayer.Paint(Anim.MapAward_SurviveInTunnel, 0);

							ContentFont.drawTextInRect(Global.Graphics2D, Strings
									.getProperty("map_award_survive_in_tunnel"), 0, Anim.Info2Screen_SurviveInTunnelTextMinX
									+ BaseX, Global.ScreenHeight - (Anim.Info2Screen_SurviveInTunnelTextMaxY + BaseY),
									Anim.Info2Screen_SurviveInTunnelTextMaxX - Anim.Info2Screen_SurviveInTunnelTextMinX,
									Anim.Info2Screen_SurviveInTunnelTextMaxY - Anim.Info2Screen_SurviveInTunnelTextMinY, 20);
						}
					}
				}

			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

	/**
	 * Case 0 starts the load. Case 8 waits for the progress bar to finish, then enters screen 9.
	 */
	static void LoadMapScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case 10:

				PaintLoadProgressBar();

			break;

			case 8:

				if (!LoadProgressBarIsShown())
				{
					// LoadDone runs only once the bar is no longer shown, before switching to
					// screen 9.
					Map.LoadDone();

					ChangeScreen(9);
				}

			break;

			case 0:

				LoadState = 0;

				Main.Paint();

				InitMapWidgets();

				// load map
				LoadProgressMax = 0;
				// Map files are numbered from 1, so SelMapIndex 0 loads "/maps/1.map".
				Map.StartLoad("/maps/" + (SelMapIndex + 1) + ".map");

				// mark needed pics
				Map.MarkPics();

				AnimPlayer.Mark(Anim.HUD, 1);
				AnimPlayer.Mark(Anim.HUDButton, 1);
				AnimPlayer.Mark(Anim.ScoreMultX2, 1);
				AnimPlayer.Mark(Anim.ScoreMultX3, 1);
				AnimPlayer.Mark(Anim.ScoreMultX4, 1);

				StartLoad();

			break;

			case 1:

				BackgroundId = 1;

				NewAwards = false;
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

	/**
	 * Releases what the load marked. Pictures and widgets must be loaded again before the map is
	 * played.
	 */
	static void ExitMap()
	{
		Map.FreePics();

		AnimPlayer.FreeTransientPics();

		TermMapWidgets();
	}

	/**
	 * Restarts the current map in place. The map loads synchronously with no progress bar, and
	 * pictures are neither freed nor marked, so those from the first load stay in use.
	 */
	static void ReplayMap()
	{
		TermMapWidgets();
		InitMapWidgets();

		// load map
		LoadProgressMax = 0;
		Map.StartLoad("/maps/" + (SelMapIndex + 1) + ".map");

		Map.LoadDone();
	}

	static void PlayMapScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case 9:

				switch (p1)
				{
					case 1:
						// left HUD button
						switch (Map.GetHUDButton1Id())
						{
							// skip
							case 2:
								Map.SkipButtonActivated();
								break;
							// repeat
							case 3:
								Map.RepeatButtonActivated();
								break;
							// shop
							case 1:
								fromBarShop = false;
								MyTrack("/Lookshopingame" + getTrackLevelNumber(SelMapIndex), "track Lookshopingame" + getTrackLevelNumber(SelMapIndex) + ", kliknuli na iconku magazina v igre");
								ChangeScreen(12);
							break;
						}
					break;

					// pause menu
					case 2:
						ChangeScreen(10);
					break;

					case 3:
						// right HUD button
						switch (Map.GetHUDButton2Id())
						{
							// more
							case 5:
								Map.MoreButtonActivated();
							break;
							// ultimate
							case 4:
								Map.UltimateButtonActivated();
								break;
							// no button: pass the key to the map
							case 0:
								Map.KeyDown(3);
							break;
						}
					break;

					default:
						Map.KeyDown(p1);
						break;
				}

			break;
			case 15:
			{
				// The pause box is shifted by the full extra width, the ultimate box by half, and
				// shop, skip and repeat keep their layout x. For example, a 480 wide screen with a
				// 320 wide HUD gives offsetX 160 and shifts the ultimate box by 80.
				int offsetX = Global.ScreenWidth - Anim.HUD_ScreenWidth;

				// pause menu
				if (Anim.HUD_PauseButtonMinX + offsetX - Script.LMR_SwitchOffset <= Kbd.PointerX
						&& Kbd.PointerX < Anim.HUD_PauseButtonMaxX + offsetX
								+ Script.LMR_SwitchOffset
						&& Anim.HUD_PauseButtonMinY - Script.LMR_SwitchOffset <= Kbd.PointerY
						&& Kbd.PointerY < Anim.HUD_PauseButtonMinY
								+ (Anim.HUDButton_MaxY - Anim.HUDButton_MinY)
								+ Script.LMR_SwitchOffset)
				{
					ChangeScreen(10);
					return;
				}

				switch (Map.GetHUDButton1Id())
				{
					// shop
					case 1:
						if (Anim.HUD_ShopButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX
								&& Kbd.PointerX < Anim.HUD_ShopButtonMaxX
										+ Script.LMR_SwitchOffset
								&& Anim.HUD_ShopButtonMinY - Script.LMR_SwitchOffset <= Kbd.PointerY
								&& Kbd.PointerY < Anim.HUD_ShopButtonMinY
										+ (Anim.HUDButton_MaxY - Anim.HUDButton_MinY)
										+ Script.LMR_SwitchOffset)
						{
							fromBarShop = false;
							MyTrack("/Lookshopingame" + getTrackLevelNumber(SelMapIndex), "track Lookshopingame" + getTrackLevelNumber(SelMapIndex) + ", kliknuli na iconku magazina v igre");
							ChangeScreen(12);
							return;
						}
					break;

					// skip
					case 2:
						if (Anim.HUD_SkipButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX
								&& Kbd.PointerX < Anim.HUD_SkipButtonMinX + GetHUDSkipButtonWidth()
										+ Script.LMR_SwitchOffset
								&& Anim.HUD_SkipButtonMinY - Script.LMR_SwitchOffset <= Kbd.PointerY
								&& Kbd.PointerY < Anim.HUD_SkipButtonMinY
										+ (Anim.HUDButton_MaxY - Anim.HUDButton_MinY)
										+ Script.LMR_SwitchOffset)
						{
							Map.SkipButtonActivated();
							return;
						}
					break;

					// repeat
					case 3:
						if (Anim.HUD_RepeatButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX
								&& Kbd.PointerX < Anim.HUD_RepeatButtonMinX + GetHUDRepeatButtonWidth()
										+ Script.LMR_SwitchOffset
								&& Anim.HUD_RepeatButtonMinY - Script.LMR_SwitchOffset <= Kbd.PointerY
								&& Kbd.PointerY < Anim.HUD_RepeatButtonMinY
										+ (Anim.HUDButton_MaxY - Anim.HUDButton_MinY)
										+ Script.LMR_SwitchOffset)
						{
							Map.RepeatButtonActivated();
							return;
						}
					break;
				}

				switch (Map.GetHUDButton2Id())
				{
					// ultimate, centered horizontally
					case 4:
						if (Anim.HUD_UltimateButtonMinX + (offsetX >> 1)
								- Script.LMR_SwitchOffset <= Kbd.PointerX
								&& Kbd.PointerX < Anim.HUD_UltimateButtonMaxX
										+ (offsetX >> 1)
										+ Script.LMR_SwitchOffset
								&& Anim.HUD_UltimateButtonMinY - Script.LMR_SwitchOffset <= Kbd.PointerY
								&& Kbd.PointerY < Anim.HUD_UltimateButtonMinY
										+ (Anim.HUDButton_MaxY - Anim.HUDButton_MinY)
										+ Script.LMR_SwitchOffset)
						{
							Map.UltimateButtonActivated();
							return;
						}
					break;

					// more
					case 5:
						// When the right slot holds "more", any touch that missed the earlier
						// buttons activates it, wherever it lands.
						Map.MoreButtonActivated();
						return;
				}

				// scroll screen
				Map.PointerDown();
			}
			break;
			case 16:

				Map.PointerDrag();

			break;
			case 17:

				Map.PointerUp();

			break;

			case 1:

				ShowInterlace();

				// Finish handling runs only when the next screen is 13.
				if (NewScreenId == 13)
				{
					// the first 18 maps belong to the story
					if (SelMapIndex < 18)
						HandleStoryMapFinish();
					else
						HandleMiniGameMapFinish();

					BackgroundId = 0;
				}

			break;

			case 0:

				HideInterlace();

			break;

			case 8:

				// Pause or occlusion switches to the pause screen instead of advancing the map.
				if (paused || Main.GameIsOccluded)
				{
					ChangeScreen(10);
				} else
				{
					Map.AdvanceTime();

					if (Map.Exit)
					{

						ChangeScreen(13);

					} else
					{
						switch (Map.PlayMode)
						{
							case 0:
									// Reset on every update in this play mode, so it stays true
									// only while NumLives is -1.
									loseLevel = false;
									// all lives lost
									if (Hero.NumLives == -1)
									{
										loseLevel = true;
										switch (GameMode)
										{
											case 0:
											case 1:
											case 2:
												// When the last life is lost, product 5 is offered
												// first. Otherwise mode 2 offers product 4 or falls
												// back to a replay, and other modes fall back to a
												// rescue life. Both fallbacks are passed false. Mode
												// 3 skips all offers and goes to screen 13.
												if(isProductSupported(5)){
													ChangeScreen(27);
												}else if (GameMode == 2)
												{
													if(isProductSupported(4)) {
														ChangeScreen(28);
													} else {
														HandleBuyResult_Replay(false);
													}
												} else
												{
													HandleBuyResult_BuyRescueLife(false);
												}
											break;
											case 3:
												ChangeScreen(13);
											break;
										}
									}
								break;

							case 1:
							case 2:
									// In play modes 1 and 2, zero health sends game modes 0 to 2
									// to screen 28 and mode 3 to screen 13.
									if (Bomber.Health() == 0)
									{
										switch (GameMode)
										{
											case 0:
											case 1:
											case 2:
												ChangeScreen(28);
											break;
											case 3:
												ChangeScreen(13);
											break;
										}
									}
								break;
						}
					}

				}

			break;

			// ignored here instead of going to the default handler
			case 11:
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

	static void PauseScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case 0:

				AddScreenTitle(Strings.getProperty("pause"));

				AddMenuButton(0, Strings.getProperty("continue"));
				// replay is not allowed in game mode 2
				AddMenuButton(1, Strings.getProperty("replay"), (GameMode != 2));
				
				AddMenuButton(2, Strings.getProperty("sound_toggle"), volumeOn);
				if (Map.ShopIsAvail()) {
					AddMenuButton(3, Strings.getProperty("shop"));
				}
				AddMenuButton(4, Strings.getProperty("help"));

				AddMenuButton(5, Strings.getProperty("exit_to_menu"));
				
				AddSwitches(4, 5);

			break;

			case 9:
				if(CHEAT)
				{
					switch (p1)
					{
						// lose the level
						case 4:
							// Returning to screen 9 with NumLives at -1 lets the next update run
							// the normal losing flow.
							Hero.NumLives = -1;
							ChangeScreen(9);
							break;
						// win the level
						case 5:
							Map.ExitSuccessCHEAT();
							ChangeScreen(9);
							break;
					}
				}

			break;

			case 5:
				ChangeScreen(9);
			break;

			case 15:
				if (CHEAT)
				{
					// Only taps below CHEAT_Y react. Taps above it do nothing here.
					if (Kbd.PointerY > CHEAT_Y)
					{
						// left half loses the level, right half wins it
						if (Kbd.PointerX < Global.ScreenWidth >> 1)
						{
							Hero.NumLives = -1;
						} else
						{
							Map.ExitSuccessCHEAT();
						}
						ChangeScreen(9);
					}
				}

			break;

			case 7:
				switch (p1)
				{
					case 0:
							// Continue
							ChangeScreen(9);
						break;
					case 1:
						if(GameMode != 2) {
							MyTrack("/Restartonpause", "track Restartonpause, kliknuli na Pereigrat v menu pausi");
							ChangeScreen(11);
						} else {
							AddPopupMessageBox(Strings.getProperty("replay_in_nightmare"), 1);
						}
						break;
					case 2:
						volumeOn = !volumeOn;
						// The setting is saved at once, so the toggle persists.
						HCLib.setGlobalProperty("volumeOn", volumeOn);
						HCLib.saveGlobalProperties();
						
						// The previous track is stopped both when sound is turned on and when it
						// is turned off.
						stopMusic(lastMusic);
						if (volumeOn) 
						{
							// restart the track that belongs to the current map
							switch(SelMapIndex)
							{
								case 0:
								case 2:
								case 4:	
								case 7: 
								case 11:
								case 12:
								case 14: playMusic((byte) 3, -1);
									break;
								case 1:
								case 3:
								case 5:	
								case 8: 
								case 10:
								case 13:
								case 16: playMusic((byte) 4, -1);
									break;
								case 6:
								case 9:
								case 15:
								case 17: playMusic((byte) 5, -1);	
								break;
							}	
						}
						SetMenuButtonEnabled(2, volumeOn);
						playMusicNumber =1;
						
						break;
					case 3:
						fromBarShop = true;
						MyTrack("/Lookshoponpause"+ getTrackLevelNumber(SelMapIndex), "track Lookshoponpause, level" +getTrackLevelNumber(SelMapIndex) +  ", poshli v magazin iz menu pausi");
						ChangeScreen(12);
						break;
					case 4:
						// Help returns to the pause screen.
						HelpReturnScreen = 10;
						MyTrack("/Lookhelponpause", "track Lookhelponpause, kliknuli Spravka v menu pausi");
						ChangeScreen(19);
						break;						
					case 5:
						ChangeScreen(25);
						break;
				}
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

}
