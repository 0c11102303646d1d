import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftProfile;

public class Game {

	private static int goBackScreen = -1;

	private static boolean needSyncProgress;
	public static boolean sendRecords;
	public static boolean volumeOn;
	public static byte playMusicNumber;

	static int GUITime = 0;

	static int CurScreenId = 0;
	static int GameMode;
	static int SelMapIndex;
	static int BuyingType = 0;

	static int EntryReturnScreen = 0;
	static int ChooseProfileReturnScreen = 0;
	static int oldScreenId = 0;

	public static boolean buy_demolition_Message;
	public static boolean buy_nightmare_Message;
	public static boolean buy_tunnel_Message;
	public static boolean buy_paratrooper_Message;

	static int SelMenuButtonIndex = Integer.MIN_VALUE;
	static int AwardsReturnScreen = 0;
	static int LandscapeAnimStartTime = Integer.MIN_VALUE;

	static void CurScreenHandleMessage(int MessageType, int Param1, int Param2) {
		switch (CurScreenId) {
		case 1:
			LoadGameScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 3:
			MainMenuScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 4:
			GameModeScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 5:
			MiniGamesScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 6:
			StoryMapsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 7:
			Info2Screen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 8:
			LoadMapScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 9:
			PlayMapScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 10:
			PauseScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 11:
			ConfirmReplayScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 12:
			ShopScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 13:
			FinishScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 14:
			AchievementsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 15:
			RecordsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 16:
			AwardsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 17:
			InfoScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 18:
			AboutScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 19:
			HelpScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 20:
			SettingsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 21:
			ProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 22:
			EntryScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 23:
			ChooseProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 24:
			ConfirmRemoveProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 25:
			ConfirmExitToMainMenuScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 26:
			BuyScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 27:
			BuyRescueLifeScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 28:
			ReplayScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 29:
			Multilang_HandleMessage(MessageType, Param1, Param2);
			break;
		case 30: {
			String Text, Header;
			Header = " ";
			// The yes/no dialog takes its wording from the screen that opened it. For 13 and 16
			// the header stays a single space.
			switch (goBackScreen) {
			case 31:
				Header = Strings.getProperty("exit_full");
				Text = Strings.getProperty("confirm_query");
				break;
			case 3:
			case 23:
				Header = Strings.getProperty("exit_full");
				Text = Strings.getProperty("confirm_query");
				break;
			case 16:
			case 13:
				Text = sendRecords ? Strings.getProperty("SCORES_LOCAL_SEND") : Strings.getProperty("SYNC_RANKS_Q");
				break;
			default:
				Text = "";
				break;
			}

			SelectYesNo_HandleMessage(MessageType, Param1, Param2, Header, Text);
			break;
		}
		case 31:
			ShowResultInfo_HandleMessage(MessageType, Param1, Param2);
			break;
		case 32:
			ConfirmSyncProgress_HandleMessage(MessageType, Param1, Param2);
			break;
		case 33:
			LockSkreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case 34:
			ToMoreGames_HandleMessage(MessageType, Param1, Param2);
			break;
		}
	}

	static void LoadGameScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case 1:
			break;
		case 8:
			// Fires only on the tick where elapsed time equals the leave duration exactly;
			// Integer.MIN_VALUE means the start time has not been set yet.
			if ((LandscapeAnimStartTime != Integer.MIN_VALUE) && ((GUITime - LandscapeAnimStartTime) == Anim.LandscapeMig_LeaveDuration)) {
				ShowInterlace();
				Main.Paint();
				// Reads the setting with a default of true, then writes it back and saves, so the
				// property is stored from the first launch on.
				volumeOn = (HCLib.getGlobalProperty("volumeOn", true));
				HCLib.setGlobalProperty("volumeOn", volumeOn);
				HCLib.saveGlobalProperties();
				if (volumeOn) {
					playMusicNumber = 0;
					Game.playMusic(playMusicNumber, -1);
				}
				int profileCount = ProfileManager.getProfileQty();

				// With no profiles, go to profile entry and return to the main menu afterwards.
				// With exactly one, activate it directly. With more, clear the active profile and
				// let the player choose.
				switch (profileCount) {

				case 0:
					EntryReturnScreen = 3;
					ChangeScreen(22);
					break;

				case 1:
					ProfileManager.activateProfile(0);
					ChangeScreen(3);
					break;

				default:
					Profile.Active = null;
					ChooseProfileReturnScreen = 3;
					ChangeScreen(23);
				}

			}
			break;
		case 10:
			PaintLoadProgressBar();
			break;
		case 12:
			// The start time is pushed past the progress bar's done duration. With GUITime 100,
			// DoneDuration 20 and LeaveDuration 30, it is stored as 120 and the transition runs at
			// GUITime 150.
			LandscapeAnimStartTime = Game.GUITime + Anim.LoadProgressBar_DoneDuration;
			break;
		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
		}
	}

	static void Multilang_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case 0:
			// Counts from the short list but reads labels from the full list, so both must have
			// the same length and order. Param1 later indexes the short list.
			for (int i = 0; i < Strings.getLocalizationsShort().length; i++) {
				Game.AddMenuButton(i, Strings.getLocalizationsFull()[i]);
			}

			SelMenuButtonIndex = Strings.getActiveLocalizationIndex();
			// The back switch is shown only when this screen was opened from settings.
			if (oldScreenId == 20) {
				AddSwitches(4, 5);
			} else {
				AddSwitches(4, 0);
			}
			break;
		case 5:
			// back
			ChangeScreen(20);
			break;
		case 7:
			Strings.activateLocalization(Strings.getLocalizationsShort()[Param1]);
			// Reloads the cached strings so that settings are redrawn in the new language.
			LoadLocStrings();
			ChangeScreen(20);
			break;
		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	static void MainMenuScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case 0:

			// The continue button is added only when a map exists, so Param1 0 always gets a valid
			// SelMapIndex.
			if (FindStoryMapForContinue() != -1) {
				Game.AddMenuButton(0, Strings.getProperty("continue"));
			}

			Game.AddMenuButton(1, Strings.getProperty("game"));
			Game.AddMenuButton(2, Strings.getProperty("settings"));

			if (YourCraftProfile.isEnabled()) {
				Game.AddMenuButton(3, Strings.getProperty("achievements"));
			} else {
				Game.AddMenuButton(31, Strings.getProperty("awards"));
			}

			Game.AddMenuButton(4, Strings.getProperty("info"));

			// Dereferences Profile.Active, so the main menu must only be entered once a profile
			// has been activated.
			Game.AddSwitches(Profile.Active.isMoreGamesURLAvailable() ? 3 : 0, 10);
			break;
		case 4:
			// More Games
			ChangeScreen(34);
			break;
		case 7:
			switch (Param1) {
			case 0:
				GameMode = 0;
				Reset();
				SelMapIndex = FindStoryMapForContinue();
				demoend(SelMapIndex, 0);
				Game.toLockScreenOrMap();
				break;
			case 1:
				Game.ChangeScreen(4);
				break;
			case 2:
				Game.ChangeScreen(20);
				break;
			case 3:
				Game.ChangeScreen(14);
				break;
			case 4:
				Game.ChangeScreen(17);
				break;
			case 31:
				Game.AwardsReturnScreen = 3;
				goBackScreen = 3;
				Game.ChangeScreen(16);
				break;

			default:
				break;
			}
			break;

		case 21:

			// The sync question is asked once: the flag is cleared after switching. Otherwise the
			// exit confirmation opens with the main menu as its back screen.
			if (needSyncProgress && YourCraftProfile.isEnabled()) {
				goBackScreen = 31;
				ChangeScreen(32);
				needSyncProgress = false;
			} else {
				goBackScreen = 3;
				ChangeScreen(30);
			}

			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;

		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * Returns the first of the 18 story maps (0..17) without award 5. If maps 0 to 3 have it and
	 * map 4 does not, this returns 4. It returns -1 when map 0 lacks it or every map has it.
	 */
	static int FindStoryMapForContinue() {
		for (int i = 0; i < 18; ++i) {
			if (!HasStoryMapAward(i, 5)) return (i == 0 ? -1 : i);
		}

		return -1;
	}

	static void Reset() {
		Hero.Reset();
	}

	static void GameModeScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case 0:
			Game.AddScreenTitle(Strings.getProperty("game_mode"));
			Game.AddMenuButton(0, Strings.getProperty("normal"));
			// These unlock conditions must match the checks made when the button is chosen.
			Game.AddMenuButton(1, Strings.getProperty("demolition"), UserState(4) || HasAward(11));
			Game.AddMenuButton(2, Strings.getProperty("nightmare"), UserState(0) || HasAward(11));
			Game.AddMenuButton(3, Strings.getProperty("mini_games"));

			AddSwitches(4, 5);
			break;

		case 5:
			ChangeScreen(3);
			break;

		case 7:
			switch (Param1) {
			case 0:
				GameMode = 0;
				ChangeScreen(6);
				break;

			case 1:
				if (UserState(4) || HasAward(11)) {
					GameMode = 1;
					MyTrack("/razgrom", "voshli v razgrom");
					ChangeScreen(6);
				} else {
					// Clears any earlier purchase flag so that only one buy message is pending.
					clearBuyMessage();
					// Product indices: 0 demolition, 1 nightmare, 2 tunnel, 3 paratrooper.
					if (isProductSupported(0)) {
						buy_demolition_Message = true;
						Game.AddPopupMessageBox(
								Strings.getProperty("demolition") + ". " + Strings.getProperty("lock_mode") + " "
										+ Strings.getProperty("buy_mode"),
								1);
					} else {
						Game.AddPopupMessageBox(
								Strings.getProperty("demolition") + ". " + Strings.getProperty("lock_mode"), 1);
					}
				}
				break;

			case 2:
				if (UserState(0) || HasAward(11)) {
					GameMode = 2;
					MyTrack("/koshmar", "voshli v koshmar");
					Reset();
					// Nightmare starts on the map index stored in the active profile, not on one
					// chosen by the player.
					SelMapIndex = Profile.Active.NightmareMapIndex;
					MyTrack("/startlevel" + getTrackLevelNumber(SelMapIndex),
							"track startlevel" + getTrackLevelNumber(SelMapIndex) + ", nachali uroven");
					Game.toLockScreenOrMap();
				} else {
					clearBuyMessage();
					if (isProductSupported(1)) {
						buy_nightmare_Message = true;
						Game.AddPopupMessageBox(
								Strings.getProperty("nightmare") + ". " + Strings.getProperty("lock_mode") + " "
										+ Strings.getProperty("buy_mode"),
								1);
					} else {
						Game.AddPopupMessageBox(Strings.getProperty("nightmare") + ". " + Strings.getProperty("lock_mode"), 1);
					}
				}

				break;

			case 3:
				Game.GameMode = 3;
				Game.ChangeScreen(5);
				break;

			default:
				break;
			}
			break;

		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * BuyingType 1 unlocks state 4 (demolition) and 2 unlocks state 0 (nightmare), the same states
	 * the game mode screen checks. The screen is reopened whether or not the purchase succeeded.
	 */
	static void HandleBuyResult_GameMode(boolean BuyResult) {

		if (BuyResult == true) {
			switch (BuyingType) {
			case 1:
				SetUserState(4);
				break;
			case 2:
				SetUserState(0);
				break;
			}
		}

		Game.ChangeScreen(4);
	}

	static void MiniGamesScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case 0:
			Game.AddScreenTitle(Strings.getProperty("mini_games"));
			Game.AddMenuButton(1, Strings.getProperty("tunnel"), MiniGameTunnelIsAvail());
			Game.AddMenuButton(2, Strings.getProperty("paratrooper"), MiniGameParatrooperIsAvail());
			Game.AddSwitches(4, 5);
			break;

		case 5:
			ChangeScreen(4);
			break;

		case 7:
			switch (Param1) {
			case 1:
				if (MiniGameTunnelIsAvail()) {
					Reset();
					SelMapIndex = 18; // minigames tunnel map #18
					MyTrack("/minigamestart01", "track minigamestar 01, nachali minigame tunnel");
					Game.toLockScreenOrMap();
				} else {
					clearBuyMessage();
					if (isProductSupported(2)) {
						buy_tunnel_Message = true;
						Game.AddPopupMessageBox(
								Strings.getProperty("tunnel") + ". " + Strings.getProperty("lock_minigame") + " "
										+ Strings.getProperty("buy_minigame"),
								1);
					} else {
						Game.AddPopupMessageBox(Strings.getProperty("tunnel") + ". " + Strings.getProperty("lock_minigame"), 1);
					}
				}
				break;

			case 2:
				if (MiniGameParatrooperIsAvail()) {
					Reset();
					SelMapIndex = 19; // minigames paratrooper map #19
					MyTrack("/minigamestart02", "track minigamestar 02, nachali minigame naljot");
					Game.toLockScreenOrMap();
				} else {
					clearBuyMessage();
					if (isProductSupported(3)) {
						buy_paratrooper_Message = true;
						Game.AddPopupMessageBox(
								Strings.getProperty("paratrooper") + ". " + Strings.getProperty("lock_minigame") + " "
										+ Strings.getProperty("buy_minigame"),
								1);
					} else {
						Game.AddPopupMessageBox(Strings.getProperty("paratrooper") + ". " + Strings.getProperty("lock_minigame"),
								1);
					}
				}
				break;
			}
			break;

		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * BuyingType 4 unlocks state 2 (tunnel) and 5 unlocks state 3 (paratrooper). The mini games
	 * screen reopens either way.
	 */
	static void HandleBuyResult_MiniGames(boolean BuyResult) {
		if (BuyResult == true) {
			switch (BuyingType) {

			case 4:
				SetUserState(2);
				break;
			case 5:
				SetUserState(3);
				break;
			}
		}

		Game.ChangeScreen(5);
	}

	/**
	 * Available once bought (state 2) or after any passed story map that contains a tunnel. Maps
	 * 18 and 19 are the mini games themselves, so they are not scanned.
	 */
	static boolean MiniGameTunnelIsAvail() {
		if (UserState(2)) return true;

		for (int i = 0; i < 18; ++i) {
			if (MapInfo.StoryMapHasTunnel(i) && StoryMapIsPassed(i)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Available once bought (state 3) or after any passed story map that contains paratroopers.
	 */
	static boolean MiniGameParatrooperIsAvail() {
		if (UserState(3)) return true;

		for (int i = 0; i < 18; ++i) {
			if (MapInfo.StoryMapHasParatrooper(i) && StoryMapIsPassed(i)) {
				return true;
			}
		}

		return false;
	}

}
