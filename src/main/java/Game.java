/*
 * Runs the game's front end from one static class: startup, the update and paint passes, a set of
 * message-driven screens, the in-map HUD, purchases, awards and per-profile statistics. process
 * dispatches input and then calls Update, which advances GUITime and sends an Update message to
 * the current screen through CurScreenHandleMessage. Each *_HandleMessage method answers Init,
 * Term, key, pointer and paint messages. ChangeScreen records NewScreenId and hides the widgets;
 * the switch itself happens when CheckWidgetsHidden finds every show hidden and calls
 * StartNewScreen, which sends Term to the old screen and Init to the new one. Most layout Y values
 * count up from the bottom and are drawn at ScreenHeight - y.
 */
import java.util.Hashtable;
import javax.microedition.lcdui.Image;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.YourCraftProfile;
import com.jalrorel.sdk.YourCraftException;
import android.content.SharedPreferences;
import com.jalrorel.sdk.android.AppCtrl;

public class Game
{
	/**
	 * Read from the "A501" property in Init. When set, playMusic stops every sound before starting
	 * a track, and ChangeScreen stops the last track and waits 100 ms before a jingle.
	 */
	public static boolean A501;
	/** слушаем зажатые кнопки */
	public static final boolean CHEAT_InGame = true;
	/**
	 * Read from the "NEALL" property. When true, stopMusic, playMusic and paused stop all sounds
	 * through sManager.stop() instead of stopping a single track id.
	 */
	public static boolean NEALL = false;
	/**
	 * While true, paused() returns at once and leaves the sound and the screen untouched.
	 */
	public static boolean theEnd = false;
	/**
	 * Read from the "CHEAT" property. It enables the pause-screen keys 4 and 5 and the
	 * pause-screen taps that lose or win the current map.
	 */
	public static boolean CHEAT = false;
	public static final boolean removeADS__ = true;
	/**
	 * Track ids in the same order as the sounds_list array built in Init, so each value is the
	 * index handed to SoundManager. ChangeScreen and the pause sound toggle pick 3, 4 or 5 from
	 * SelMapIndex, use 0 for menus, 2 for the finish jingle and 1 for the rescue-life offer.
	 */
	static final byte
		Music_Menu = 0, // -- основное меню
		Music_Dead = 1, // -- смерть
		Music_Victory = 2, // -- победа
		Music_Level_1_2_5 = 3, // -- уровни 1-2-5
		Music_Level_2_4_6 = 4, // -- уровни 2-4-6
		Music_Level_7_10_16 = 5, // -- уровни 7-10-16
		Sound_ButtonActivate = 6, // -- выбор
		Sound_BulletHit = 7
		;
	/**
	 * Becomes true only when a looping track (cicles == -1) is started. process checks it before
	 * restarting lastMusic, and stopMusic clears it.
	 */
	public static boolean needMusicOn = false;
	/**
	 * Id of the looping track believed to be playing, or -1 for none. playMusic stores -1 for a
	 * one-shot track, so a later stopMusic(lastMusic) does not address that one-shot track.
	 */
	public static byte lastMusic = -1;
	/**
	 * Wall-clock milliseconds taken in Init.
	 */
	public static long lastTick = 0;
	/**
	 * When raised and the game is not paused, process counts TickBeforeSound down to zero and then
	 * restarts lastMusic once before clearing this flag.
	 */
	public static boolean startMusic;
	/**
	 * Cleared when the lock screen initialises. It is set again when the lock screen leaves for
	 * the map, either by the continue button or after a remove-ads purchase request.
	 */
	public static boolean admob_location_game = true;
	/**
	 * Server score table names indexed like GetScoresNum's result: 0 normal, 1 demolition and 2
	 * nightmare (the GameMode values), 3 tunnel and 4 paratrooper.
	 */
	public static String[] scoresTableName = {"scores1", "scores2", "scores3", "scores4", "scores5"};
	/**
	 * Refreshed by every PaintScreenTitle call to the title's centre Y. Pause-screen cheat taps
	 * count only when PointerY is greater than this value.
	 */
	private static  int CHEAT_Y = 30;
	/**
	 * Music category: 0 menus, 1 a map, -1 a one-shot jingle. playMusicNumber_ holds the category
	 * current when music was last stopped. ChangeScreen starts a new track only when the two
	 * differ, or when a jingle is due.
	 */
	public static byte playMusicNumber = 0, playMusicNumber_ = 0;
	/**
	 * syncProgress is set by the sync confirmation's Yes; StartNewScreen performs the sync when
	 * ResultInfo is entered and clears it. sendRecords picks the records question in SelectYesNo,
	 * and makes StartNewScreen submit a score when goBackScreen is the finish screen id (13).
	 */
	public static boolean syncProgress  = false,
	sendRecords = false;
	/**
	 * Set by every ChangeScreen to the play screen. Exiting from the main menu then asks to sync
	 * progress first (when YourCraftProfile is enabled) and clears the flag, so the question comes
	 * once per play session.
	 */
	private static boolean needSyncProgress = false;
	/**
	 * Text and title shown by the ResultInfo screen. StartNewScreen fills them from server calls;
	 * the records screen reuses myMess to build a book page.
	 */
	private static String myMess = "";
	private static String myTitle = "";
	/**
	 * Holds a screen id (3 main menu, 13 finish, 14 achievements, 16 awards, 23 choose profile, 31
	 * result info). It picks SelectYesNo's question and where that screen's Yes, No and Back lead;
	 * the default No case passes it straight to ChangeScreen.
	 */
	private static int goBackScreen = -1;

	/**
	 * Set only by setStateDefAbout. It changes the About screen's left switch and makes About's
	 * back action leave the application.
	 */
	private static boolean defAbout = false;
	private static boolean defAboutLeft = false;
	/**
	 * Filled by setStateDefAbout as {text, sms number, sms text, url}. Entries 1 to 3 are read by
	 * the About back action and by SWITCH_AWARDING.
	 */
	private static String[] defTxt = null;
	/**
	 * While inLogo is true and imgLogo is loaded, Paint draws only the logo. StartLogo sets both
	 * and clears them when it returns.
	 */
	private static boolean inLogo = false;
	private static Image imgLogo = null;
	/**
	 * Selects a black background instead of the "ProvColor" property, skips the jpg fallback, and
	 * makes StartLogo repeat its wait while AppCtrl reports it should.
	 */
	private static boolean isHCLogo = false;
	/**
	 * Array returned by submitServerScores; StartNewScreen shows elements 1 to 3 in mode 0 and
	 * only element 1 otherwise.
	 */
	private static int [] scoreInfo;

	/**
	 * Loaded once in initLIB and left null when the png is missing. A null image hides its
	 * main-menu icon and disables its tap slot.
	 */
	private static Image imgVK, imgFacebook, imgTvitter;

	/**
	 * Created in Init after the localization is loaded; every text-painting and width-measuring
	 * method here depends on them.
	 */
	static PackFont TitleFont;
	static PackFont ScoreFont;
	static PackFont ContentFont;
	static PackFont UltimateCountFont;

	/**
	 * Stays null until Init creates it and after deinit. ChangeScreen skips all music handling and
	 * playSound returns while it is null.
	 */
	static SoundManager sManager = null;

	/** при редактировании имени профиля
	 * максимальное количество букв
	 * */
	static byte userNameMaxLength	= 5;

	/**
	 * Tick counter incremented once per Update. Widget shows, the interlace wipe, the count pane,
	 * flashes and landscape animation all schedule against it.
	 */
	static int GUITime = 0;

	/**
	 * BackgroundId chooses what PaintScreen draws first: 0 the landscape, 1 the running map. The
	 * LoadMap screen's Term switches to the map; map exits switch back to the landscape.
	 */
	static final int Background_Landscape = 0,
			   Background_Map = 1;
	static int BackgroundId = Background_Landscape;

	/**
	 * True only while PaintScreen runs, and reset in its finally block. volatile makes the write
	 * visible to any other thread that reads it.
	 */
	static volatile boolean Painting = false;

	/**
	 * LoadState 0 paints the progress bar's empty start frame. 1 loads map pictures, 2 loads
	 * animation pictures, and 3 means done; Loading reports true for any value other than 3.
	 */
	static final int LoadState_BeforeStart		= 0,
					 LoadState_LoadMarkedMapPics		= 1,
					 LoadState_LoadMarkedAnimPics 	= 2,
					 LoadState_Done				= 3;
	/**
	 * Starts at 3, the done value, so nothing counts as loading before StartLoad.
	 */
	static int LoadState = LoadState_Done;

	/**
	 * Progress fraction for the load bar. LoadProgressMax is reset to 0 before marking pictures,
	 * and the painter forces it to 1 when it is not positive, to avoid dividing by zero.
	 */
	static int LoadProgress, LoadProgressMax;

	/**
	 * GUITime when loading finished. The starting value keeps GUITime - LoadEndTime large at
	 * startup, so the done animation counts as over.
	 */
	static int LoadEndTime = -1000;

	/**
	 * Screen ids dispatched by CurScreenHandleMessage. Several are also stored as plain numbers in
	 * goBackScreen and compared as numbers.
	 */
	static final int 
		Screen_None					= 0,
		Screen_LoadGame				= 1,
		Screen_MainMenu				= 3,
		Screen_GameMode				= 4,
		Screen_MiniGames			= 5,
		Screen_StoryMaps 			= 6,
		Screen_Info2				= 7,
		Screen_LoadMap				= 8,
		Screen_PlayMap				= 9,
		Screen_Pause				= 10,
		Screen_ConfirmReplay		= 11,
		Screen_Shop					= 12,
		Screen_Finish				= 13,
		Screen_Achievements			= 14,
		Screen_Records				= 15,
		Screen_Awards				= 16,
		Screen_Info					= 17,
		Screen_About				= 18,
		Screen_Help					= 19,
		Screen_Settings				= 20,
		Screen_Profile				= 21,
		Screen_Entry				= 22,
		Screen_ChooseProfile		= 23,
		Screen_ConfirmRemoveProfile	= 24,
		Screen_ConfirmExitToMainMenu=25,
		Screen_Buy					= 26,
		Screen_BuyRescueLife		= 27,
		Screen_Replay				= 28,
		Screen_Multilang			= 29,
		Screen_SelectYesNo			= 30,
		Screen_ResultInfo			= 31,
		Screen_LockScreen			= 33,
		Screen_ConfirmSyncProgress	= 32,
		Screen_ToMoreGames			= 34;
	/**
	 * Screen_None until the first StartNewScreen. PaintScreen draws titles, switches and widgets
	 * only when it is not None.
	 */
	static int CurScreenId	= Screen_None;
	/**
	 * lockScreenEnable and lockScreenNeed steer toLockScreenOrMap. initLIB sets lockScreenEnable
	 * to false; when it is enabled, the first map skips the lock screen and later ones show it.
	 */
	public static boolean lockScreenEnable = false;
	private static boolean lockScreenNeed = false;

	/**
	 * Purchase kinds. BuyScreen maps them to product ids: 1→0, 2→1, 4→2, 5→3, 6→4, 7→5, 8→6, 9→7,
	 * and -1 for anything else.
	 */
	static final int BuyingType_None	= 0,
			BuyingType_Demolition       = 1,
			BuyingType_Nightmare        = 2,
			BuyingType_MiniGameTunnel   = 4,
			BuyingType_MiniGameParatrooper = 5,
			BuyingType_ReplayInNightmare = 6,
			BuyingType_Life             = 7,
			BuyingType_Ultimate             = 8,
			BuyingType_MaxArmor             = 9
	;
	/**
	 * Kept from the moment a purchase is chosen until the result handler reads it; BuyScreen's
	 * Term resets it to BuyingType_None.
	 */
	static int BuyingType = BuyingType_None;

	/**
	 * Product ids passed to isProductSupported and purchaseProduct.
	 */
	static final int PRODUCT_Demolition         = 0,
			PRODUCT_Nightmare                   = 1,
			PRODUCT_MiniGameTunnel              = 2,
			PRODUCT_MiniGameParatrooper         = 3,
			PRODUCT_ReplayInNightmare           = 4,
			PRODUCT_Life                        = 5,
			PRODUCT_Ultimate                    = 6,
			PRODUCT_MaxArmor                    = 7,
			PRODUCT_RemoveADS                   = 8;

	/**
	 * Bit numbers in Profile.Active.States, tested by UserState and set by SetUserState after a
	 * successful purchase.
	 */
	static final int UserState_BoughtNightmare  = 0,
			UserState_BoughtMiniGameTunnel      = 2,
			UserState_BoughtMiniGameParatrooper = 3,
			UserState_BoughtDemolition          = 4;

	/**
	 * Set when a locked mode or mini game shows a popup that offers a purchase.
	 * DefHandleScreenMessage turns the matching left-key press or left-switch tap into a purchase;
	 * clearBuyMessage resets all four flags.
	 */
	public static boolean buy_nightmare_Message, buy_demolition_Message, buy_tunnel_Message, buy_paratrooper_Message;

	/**
	 * Set to 0 when the shop starts an ultimate or armor purchase.
	 */
	public static byte whereFromBuy = -1;
	/**
	 * Milliseconds when the current purchase request was accepted, or -1. A pointer press on the
	 * buy screen more than 3000 ms later counts as a failed purchase.
	 */
	private static long BuyTime = -1L;

	/**
	 * Chooses which HandleBuyResult_* method HandleBuyResult calls: 1 game mode, 2 mini games, 3
	 * shop, 4 rescue life, 5 replay.
	 */
	static final int
		HandleBuyResultFunc_None            = 0,
	        HandleBuyResultFunc_GameMode        = 1,
	        HandleBuyResultFunc_MiniGames       = 2,
	        HandleBuyResultFunc_Shop			= 3,
	        HandleBuyResultFunc_BuyRescueLife	= 4,
		HandleBuyResultFunc_Replay	= 5;
	/**
	 * Chooses work that StartNewScreen runs between the old screen's Term and the new screen's
	 * Init: 1 leaves the map after a rescue-life offer, 2 finishes the replay decision.
	 */
	static final int
		HandleInterScreenFunc_None          = 0,
                HandleInterScreenFunc_BuyRescueLife = 1,
                HandleInterScreenFunc_Replay        = 2;

	static int HandleBuyResultFunc = HandleBuyResultFunc_None;
	static int HandleInterScreenFunc = HandleInterScreenFunc_None;
	/**
	 * Cached widths of the skip and repeat HUD buttons; MIN_VALUE means not computed yet.
	 * LoadLocStrings resets them, so a language change re-measures the labels.
	 */
	static int HUDSkipButtonWidth = Integer.MIN_VALUE;
	static int HUDRepeatButtonWidth = Integer.MIN_VALUE;

	/**
	 * Widths of the three soft-key buttons, computed by AddSwitches with CalcSwitchButtonWidth and
	 * used for both painting and hit tests.
	 */
	static int LSwitchButtonWidth;
	static int MSwitchButtonWidth;
	static int RSwitchButtonWidth;

	/** с помощью этих констант заполняется массив FinishItems_Type[]<br>
	<code>
	<br>	Time				= 0,
	<br>    Deaths				= 1,
	<br>    Enemies				= 2,
	<br>    VIPs				= 3,
	<br>    Mechs				= 4,
	<br>    Score				= 5,
	<br>    TotalScore			= 6;
	</code>
	 * */
	static final int FinishItemType_Time	= 0,
			FinishItemType_Deaths	= 1,
			FinishItemType_Enemies	= 2,
			FinishItemType_VIPs		= 3,
			FinishItemType_Mechs	= 4,
			FinishItemType_Score	= 5,
			FinishItemType_TotalScore = 6;
	/**
	 * The finish screen's Init adds each of the seven item types at most once, so seven slots
	 * always suffice.
	 */
	static final int MaxFinishItems = 7;
	static final byte[] FinishItems_Type = new byte[MaxFinishItems];
	/**
	 * Widget show slots returned by AddWidgetShow for the finish screen's stats window and
	 * new-awards window.
	 */
	static int FinishWindow1ShowIndex;
	static int FinishWindow2ShowIndex;

	static int TotalScoreBarShowIndex;

	static int Info2WindowShowIndex;

	/** когда Screen_Help открыт из другого экрана, то HelpReturnScreen
	 * сохраняет номер этого экрана для возврата
	 * */
	static int HelpReturnScreen = Screen_None;

	/** индекс страницы, выведенной на экран:<br>
	<code>
	<br> {@link #HelpPage_Control} = 0,
	<br>  {@link #HelpPage_GameModes}     = 1,
	<br>  {@link #HelpPage_Bonuses}	  = 2;
	</code>
	 * */
	static int HelpPageId;
	/**
	 * Page ids for SetHelpPage. Previous and next page messages step between them, and the first
	 * and last pages hide the matching page button.
	 */
	static final int HelpPage_Control    = 0,
					 HelpPage_GameModes  = 1,
					 HelpPage_Bonuses = 2;

	/** когда Screen_Entry открыт из другого экрана, то EntryReturnScreen
	 * сохраняет номер этого экрана для возврата
	 * */
	static int EntryReturnScreen = Screen_None;

	/** когда Screen_ChooseProfile открыт из другого экрана, то
	 * ChooseProfileReturnScreen сохраняет номер этого экрана для возврата
	 * */
	static int ChooseProfileReturnScreen = Screen_None;

	/**
	 * Current game mode; also the score table index for story maps (see GetScoresNum).
	 */
	static final int GameMode_Normal     = 0,
				GameMode_Demolition = 1,
                                GameMode_Nightmare = 2,
                                GameMode_MiniGame = 3;

	/** For LSwitch, MSwitch and RSwitch. */
	static final int SwitchFunc_None          = 0,
	                 SwitchFunc_Yes           = 1,
	                 SwitchFunc_No            = 2,
	                 SwitchFunc_MoreGames     = 3,
	                 SwitchFunc_ActivateSelMenuButton = 4,
	                 SwitchFunc_Back          = 5,
	                 SwitchFunc_Info          = 6,
	                 SwitchFunc_Accept        = 8,
	                 SwitchFunc_ActivateSelEntryItem  = 9, // Entry
	                 SwitchFunc_Exit          = 10,
	                 SwitchFunc_Support		  = 11,
	                 SwitchFunc_Sync_Ach		  = 12,
	                 SwitchFunc_Send_Records	  = 13;

	/**
	 * For LSwitch, MSwitch and RSwitch.
	 */
	static int LSwitchFunc          = SwitchFunc_None;
	/**
	 * Set by AddSwitches and reset to SwitchFunc_None by StartNewScreen before each new screen's
	 * Init.
	 */
	static int MSwitchFunc          = SwitchFunc_None;
	static int RSwitchFunc          = SwitchFunc_None;
	//
	static final int    ScreenMessageType_Init                  = 0,
	                    ScreenMessageType_Term                  = 1,
	                    //
	                    ScreenMessageType_Yes                   = 2,
	                    ScreenMessageType_No                    = 3,
	                    //
	                    ScreenMessageType_MoreGames             = 4,
	                    ScreenMessageType_Back                  = 5,
	                    ScreenMessageType_Info                  = 6,
	                    ScreenMessageType_MenuButtonAction      = 7,
					    ScreenMessageType_Accept                = 14,
	                    //
	                    ScreenMessageType_Update                = 8,
	                    ScreenMessageType_KeyDown               = 9,
	                    ScreenMessageType_PaintWidgets          = 10,
	                    ScreenMessageType_PaintGameLogo         = 11,
	                    ScreenMessageType_LoadEnd               = 12,
	                    ScreenMessageType_SyncProgress          = 13,
	                    ScreenMessageType_PointerDown           = 15,
	                    ScreenMessageType_PointerDrag           = 16,
	                    ScreenMessageType_PointerUp             = 17,
	                    ScreenMessageType_WriteMessageBoxText   = 18,
	                    ScreenMessageType_PrevBookPage			= 19,
	                    ScreenMessageType_NextBookPage			= 20,
	                    ScreenMessageType_Exit                  = 21,
	                    ScreenMessageType_PurchaseStateChanged  = 22,
	                    ScreenMessageType_HidePopupMessageBox	= 23,
	                    ScreenMessageType_SyncAch_Q          	= 24,
	                    ScreenMessageType_SyncProgress_Q 		= 25,
	                    ScreenMessageType_SendRecords			= 26,
	                    ScreenMessageType_SendRecords_Q			= 27
	                    ;

	/**
	 * Vibration length passed to SoundManager.vibrate; Init reads it from the "VCLCK" property,
	 * default 50.
	 */
	private static int vibroClickDelay = 0;

	/**
	 * Id and time of the last sound played by playSound.
	 */
	private static int lastSound = -1;

	/** "X" */
	static final String LetterX = "X";
	/** "0" */
	static final String TextOnDemand = "0";

	/**
	 * Award ids are bit positions in the 64-bit Profile.Active.Awards and indexes into
	 * Awards_Name, Awards_Info and Awards_Anim.
	 */
	static final int
		Award_ClearMaps1			= 0,
		Award_ClearMaps2			= 1,
		Award_ClearMaps3			= 2,
		Award_ClearMaps4			= 3,
		Award_EradicateVIPs			= 4,
		Award_EradicateMechs		= 5,
		Award_StoryGainScore1		= 6,
		Award_StoryGainScore2		= 7,
		Award_StoryGainScore3		= 8,
		Award_DestroyBiplanes		= 9,
		Award_SurviveInAllTunnels	= 10,
		Award_PassGameNormal    = 11,
		Award_PassMapsNightmare1 = 12,
		Award_PassMapsNightmare2	= 13,
		Award_PassGameNightmare	= 14,
		Award_SmashAircrafts		= 15,
		Award_MassacreByUltimate	= 16,
		Award_DefeatSpider			= 17,
		Award_DefeatCyclop			= 18,
		Award_DefeatBomber			= 19,
		Award_DestroyMines			= 20,
		Award_DieRepeatedly			= 21,
		Award_FinishMapsHealthy1	= 22,
		Award_FinishMapsHealthy2	= 23,
		Award_FinishMapsHealthy3	= 24,
		Award_TunnelStand1			= 25,
		Award_TunnelStand2			= 26,
		Award_ParatrooperGainScore1	= 27,
		Award_ParatrooperGainScore2	= 28,
		Award_PassGameBoth	= 29,
		Award_ChainDestroy1	= 30,
		Award_ChainDestroy2	= 31,
		Award_ChainDestroy3	= 32,
		Award_PassGameGold	= 33,
		Award_PassGameDemolition = 34
		;

	/**
	 * The awards screen lays these out 4 per row over 9 rows. That is 36 cells, so the last row
	 * holds 3 awards and the loops stop at index 35.
	 */
	static final int NumAwards = 35;
	static final int NumAwardsCols = 4;
	static final int NumAwardsRows = 9;

	/**
	 * Animation ids stored in book page items. SetBookPage resolves an 'a' item's name by hash to
	 * one of these ids, and PaintBookWindow and BookAnimHeight switch on them.
	 */
	static final int BookAnim_Score1    = 0,
	                 BookAnim_Score2    = 1,
	                 BookAnim_Score3    = 2,
	                 BookAnim_Weapon    = 3,
	                 BookAnim_GodMode   = 4,
	                 BookAnim_FastShoot = 5,
	                 BookAnim_Armor1    = 6,
	                 BookAnim_Armor2    = 7,
	                 BookAnim_Armor3    = 8,
	                 BookAnim_Life      = 9,
	                 BookAnim_Health1   = 10,
	                 BookAnim_Health2   = 11,
	                 BookAnim_Health3   = 12,
	                 BookAnim_Ultimate  = 13;

	/**
	 * Set by SetBookPage. They decide whether the page buttons are drawn and whether left and
	 * right keys or taps send page messages.
	 */
	static boolean BookNextPageButtonIsShown;
	static boolean BookPrevPageButtonIsShown;
	/**
	 * Widget show slot of the book window, from AddBookWindow.
	 */
	static int BookWindowShowIndex;

	/**
	 * Offsets inside one book page item in PageItems: the type is at offset 0, an anim item stores
	 * its id at 1 and takes 2 shorts, a heading stores start and length and takes 3, a paragraph
	 * adds its wrapped height and takes 4.
	 */
	static final int AnimPageItem_AnimId = 1,
	                 //
	                 AnimPageItemSize    = 2;

	static final int HeadingPageItem_TextStart      = 1,
	                 //
	                 HeadingPageItem_TextLen        = 2,
	                 //
	                 HeadingPageItemSize            = 3;

	static final int ParagraphPageItem_TextStart    = 1,
	                 //
	                 ParagraphPageItem_TextLen      = 2,
	                 //
	                 ParagraphPageItem_Height       = 3,
	                 //
	                 ParagraphPageItemSize          = 4;

	/** ID типа (вида) элемента<br>
	 <code>
	 <br>	PageItemType_Heading   = 0,
	 <br>	PageItemType_Paragraph = 1,
	 <br>	PageItemType_Anim      = 2;
	 </code>
	 * */
	static final int PageItem_Type       = 0;
	static final int PageItemType_Heading   = 0,
			 PageItemType_Paragraph = 1,
			 PageItemType_Anim      = 2;

	static final int PageItemSize = 1;

	/**
	 * Capacity of EntryItems_Start. Item 0 is the backspace key, so up to 136 characters fit.
	 */
	static final int MaxEntryItems = 137;
	static final int NumEntryItemCols = 8;
	final static short EntryItems_Start[] = new short[MaxEntryItems];
	/** количество пунктов списка */
	static int NumEntryItems = Integer.MIN_VALUE;
	/**
	 * Widget show slot used by the entry screen's key grid and scroll bar.
	 */
	static int EntryItemsShowIndex;
	/**
	 * Scroll offset of the key grid, kept within 0..EntryAllHeight - EntryVisHeight by dragging
	 * and by EnsureSelEntryItemIsVisible.
	 */
	static int EntryScrollPos;
	static int EntryAllHeight;
	static int EntryVisHeight;
	/**
	 * Widget show slot of the entry screen's name box.
	 */
	static int EntryTextShowIndex;
	/**
	 * Scroll position at the start of a drag on the key grid, or 0x80000000 (Integer.MIN_VALUE)
	 * when no drag is active.
	 */
	static int EntryDragStartScrollPos;
	/**
	 * Characters of the "entry_items" string, separated by '|'. Only the first character of each
	 * item is shown and typed.
	 */
	static char[] lsEntryItems;
	/** индекс выбранного пункта списка */
	static int SelEntryItemIndex;

	/**
	 * null means no book window. PaintBookWindow and the BookWindow_* input methods return early
	 * then, and StartNewScreen clears it for each new screen.
	 */
	static String PageText = null;
	/**
	 * Flat list of book page items. A heading takes 3 shorts and a paragraph 4, so a page holds at
	 * most 39 headings or 29 paragraphs.
	 */
	final static short PageItems[] = new short[117];
	static int PageTitleTextStart;
	static int PageTitleTextLen;
	/**
	 * Number of shorts used in PageItems; parsing and painting stop there.
	 */
	static int PageItemsEnd;
	/**
	 * Book scroll offset in pixels, kept within 0..PageAllHeight - PageVisHeight.
	 */
	static int PageScrollPos;
	static int PageAllHeight;
	static int PageVisHeight;
	static int PageDragStartScrollPos;

	/**
	 * States of the HUD count pane. They share values with the private STATE_* constants that the
	 * count-pane methods use.
	 */
	static final int CountPaneState_None     = 0,
	                 CountPaneState_Hidden   = 1,
	                 CountPaneState_Unpack   = 2,
	                 CountPaneState_Shown    = 3,
	                 CountPaneState_Pack     = 4;

	/**
	 * Pane state; CountPaneUpdateTime holds the GUITime of the next state change, or MIN_VALUE for
	 * none.
	 */
	static int CountPaneState = CountPaneState_None;
	static int CountPaneStateStartTime = 0;
	static int CountPaneUpdateTime = Integer.MIN_VALUE;
	/**
	 * Reference count: each ShowCountPane adds one and each HideCountPane removes one. The pane
	 * opens on the first show and closes when the count returns to zero.
	 */
	static int CountPaneShowCount;

	/**
	 * States of the full-screen interlace wipe. They match the private INTERLACE_* constants.
	 */
	static final int InterlaceState_None    = 0,
	                 InterlaceState_Enter   = 1,
	                 InterlaceState_Shown   = 2,
	                 InterlaceState_Leave   = 3;

	static int InterlaceState = InterlaceState_None;
	static int InterlaceStateStartTime = 0;
	/**
	 * GUITime at which CallGUIUpdates ends the current wipe phase, or MIN_VALUE for none.
	 */
	static int InterlaceUpdateTime = Integer.MIN_VALUE;

	/**
	 * Which multiplier banner PaintScoreMult draws; each Show* method restarts the banner's
	 * animation time.
	 */
	static final int ScoreMultState_None = 0,
	                 ScoreMultState_X2   = 1,
	                 ScoreMultState_X3   = 2,
	                 ScoreMultState_X4   = 3;

	static int ScoreMultState = ScoreMultState_None;
	static int ScoreMultStateStartTime = 0;

	static final int MenuBoxAreaColor = 0;

	/**
	 * Per-call parameters of PaintMenuButton. Callers set them just before painting, and
	 * ResetMenuButtonParams restores the defaults.
	 */
	static boolean MenuButton_Enabled = true;
	static boolean MenuButton_Selected = false;
	static int MenuButton_FlashStartTime = Integer.MIN_VALUE;
	static boolean MenuButton_NewAward = false;

	/**
	 * Bit ids in Profile.Active.StoryMapAwards[map]. AddStoryMapAward sets them, HasStoryMapAward
	 * tests them and CountStoryMapAwards counts them over 18 maps.
	 */
	static final int StoryMapAward_FinishHealthy    = 0,
	                 StoryMapAward_Clear            = 1,
	                 StoryMapAward_EradicateVIPs    = 2,
	                 StoryMapAward_EradicateMechs   = 3,
	                 StoryMapAward_SurviveInTunnel  = 4,
	                 StoryMapAward_PassNormal       = 5,
	                 StoryMapAward_PassNightmare    = 6,
	                 StoryMapAward_PassDemolition       = 7;

	static final int NumStoryMapAwards = 8;

	/**
	 * AddMenuButton writes slot NumMenuButtons without a bound check, so a screen adds at most six
	 * buttons.
	 */
	final static int MaxMenuButtons = 6;

	/**
	 * Parallel arrays describing the current screen's menu buttons; RemoveMenuButtons empties them
	 * on each screen change.
	 */
	final static byte MenuButtons_Id[] = new byte[MaxMenuButtons];
	final static String MenuButtons_Label[] = new String[MaxMenuButtons];
	final static boolean MenuButtons_Enabled[] = new boolean[MaxMenuButtons];
	final static byte MenuButtons_ShowIndex[] = new byte[MaxMenuButtons];
	final static int MenuButtons_FlashStartTime[] = new int[MaxMenuButtons];

	/**
	 * Count of buttons in use.
	 */
	static int NumMenuButtons = 0;
	/**
	 * Index of the selected button, or MIN_VALUE when there are no buttons. The first
	 * AddMenuButton sets it to 0.
	 */
	static int SelMenuButtonIndex = Integer.MIN_VALUE;

	/**
	 * Set by SetHasAward when an achievement is newly added. The LoadMap screen's Term clears it,
	 * so the finish screen reports only awards gained on that map.
	 */
	static boolean NewAwards = false;
	static byte AwardsCount = 0;

	/**
	 * True from pointer press until the pointer leaves a DragLocalAreaSize square around the press
	 * point. Handlers treat a release while it is still true as a tap and otherwise as a scroll
	 * drag.
	 */
	static boolean DragIsLocal;

	/**
	 * GUITime when each soft key was last activated. It is painted flashing for 10 ticks after
	 * that, and AddSwitches sets it 1000 ticks in the past.
	 */
	static int MSwitchFlashStartTime;
	static int RSwitchFlashStartTime;
	static int LSwitchFlashStartTime;

	/**
	 * GUITime when a map was started from the list, or MIN_VALUE. While set, that map's box is
	 * painted at full height and flashing even as the list hides.
	 */
	static int SelMapFlashStartTime;
	/**
	 * Selected award, 0..34.
	 */
	static int SelAwardIndex;

	/**
	 * Animation id painted for each award on the awards screen; MarkAnimsForMenu marks all 35 for
	 * loading.
	 */
	static short[] Awards_Anim = new short[NumAwards];

	 /**
	  * Widget show states; the private WIDGET_* constants carry the same values.
	  */
	 final static int WidgetShowState_Dormant    = 0,
	                  WidgetShowState_Hidden     = 1,
	                  WidgetShowState_Appear     = 2,
	                  WidgetShowState_Shown      = 3,
	                  WidgetShowState_Disappear  = 4;

	 /**
	  * Slots available for widget shows. A screen's title, buttons, windows and switches, plus any
	  * popup, must fit in these nine.
	  */
	 final static int MaxWidgetShows = 9;

	 /**
	  * Per-slot state, GUITime the state began, and GUITime of the next scheduled change
	  * (MIN_VALUE for none).
	  */
	 final static byte WidgetShows_State[] = new byte[MaxWidgetShows];
	 final static int WidgetShows_StateStartTime[] = new int[MaxWidgetShows];
	 final static int WidgetShows_UpdateTime[] = new int[MaxWidgetShows];
	 /**
	  * While StartNewScreen runs a screen's Init, this holds the time the next added widget starts
	  * appearing. Each AddWidgetShow pushes it 2 ticks later, so the widgets pop in one after
	  * another.
	  */
	 static int WidgetAppearStartTime = Integer.MIN_VALUE;

	/**
	 * Durations in GUITime ticks; the private WIDGET_* constants repeat 7, 2 and 5.
	 */
	static final int WidgetAppearDuration = 7,
	                        WidgetAppearInterval = 2,
	                        WidgetDisappearDuration = 5;

	/**
	 * 12 ticks, the same as INTERLACE_DURATION.
	 */
	static final int InterlaceEnterDuration = 1 + 9 + 2,
	                        InterlaceLeaveDuration = 1 + 9 + 2;

	/**
	 * Matches PaintMenuButton, which switches flash colours every 2 ticks; callers flash for fewer
	 * than 10 ticks, giving flash, selected, flash, selected, flash.
	 */
	final static int MenuButtonFlashInterval = 2,
	                        MenuButtonFlashDuration = 5 * MenuButtonFlashInterval;

	final static int MenuState_Idle          = 0,
	                 MenuState_ChangeScreen  = 1;

	/**
	 * MenuState_ChangeScreen from ChangeScreen until StartNewScreen. KeyDown, PointerDown,
	 * PointerDrag and PointerUp ignore input meanwhile.
	 */
	static int MenuState = MenuState_Idle;

	/**
	 * NewScreenId is the screen waiting to start. oldScreenId is set by the story-map and awards
	 * handlers while they run, and by Settings before it opens Multilang; PaintMenuButton and the
	 * Multilang and ChooseProfile handlers read it.
	 */
	static int NewScreenId = Screen_None, oldScreenId = Screen_None;

	/**
	 * Side in pixels of the square around the press point within which a press still counts as a
	 * tap. For 20 and a press at (100, 100), x 90..109 and y 90..109 stay local.
	 */
	static int DragLocalAreaSize = 20;
	/**
	 * Pointer position at the last accepted press. MIN_VALUE means no press is in progress, and
	 * then PointerDrag and PointerUp are ignored.
	 */
	static int DragStartPointerX = Integer.MIN_VALUE;
	static int DragStartPointerY = Integer.MIN_VALUE;

	static int MapsShowIndex, AwardsShowIndex;
	/** количество видимых страниц карт, для скроллинга */
	static int MapsVisRange, AwardsVisRange;
	/** общее количество страниц с картами */
	static int MapsAllRange, AwardsAllRange;

	/**
	 * Pixel scroll offsets of the map and award lists; a larger value moves the rows up the
	 * screen.
	 */
	static int MapsScrollPos, AwardsScrollPos;
	/**
	 * Scroll position when a drag began in the map list, or MIN_VALUE when the press was outside
	 * the list.
	 */
	static int MapsDragStartScrollPos;
	static int AwardsDragStartScrollPos;

	static int SwitchesShowIndex, AwardsInfoShowIndex;

	/**
	 * Width of the title bar's middle section: the label width plus two widths of "X".
	 */
	static int ScreenTitleMiddleWidth;
	static int ScreenTitleShowIndex;

	/**
	 * Widget show slot of the message box, or MIN_VALUE when there is none.
	 */
	static int MessageBoxShowIndex = Integer.MIN_VALUE;

	/**
	 * Screen the awards screen returns to. Its Term resets it to Screen_None, and ResultInfo's
	 * Back restores it from goBackScreen when it is None.
	 */
	static int AwardsReturnScreen = Screen_None;

	/**
	 * GUITime from which the landscape's burning ruins and leaving jet animate. MIN_VALUE keeps
	 * the jet parked on its first frame.
	 */
	static int LandscapeAnimStartTime = Integer.MIN_VALUE;

	static String ScreenTitleLabel = null;

	/**
	 * Text of the message box, or null for none. The value "0" makes GetMessageBoxText ask the
	 * current screen to write the text.
	 */
	static String MessageBoxText = null;
	/**
	 * Set in the play screen's update when all lives are lost. BuyScreen then adds a tracking
	 * event for a life bought after a defeat.
	 */
	private static boolean loseLevel = false;
	/**
	 * True when the shop was opened from the pause menu and false when it was opened from the HUD;
	 * it selects the purchase tracking path.
	 */
	private static boolean fromBarShop = false;

	static final Hashtable LocStrings = new Hashtable(); // strings for current language.

	/**
	 * True for a popup box. While it is shown, the next key or tap only hides it, and it is
	 * removed once its show has disappeared.
	 */
	static boolean MessageBoxIsPopup;

	static final int MessageBoxStyle_SingleLine = 0,
	                 MessageBoxStyle_MultiLine  = 1;

	/**
	 * Pixel height of the message text: one font line for the single-line style, or the wrapped
	 * height for the multi-line style.
	 */
	static int MessageBoxTextHeight;
	/** может принимать значения:<br>
	<code>
	<br>	MessageBoxStyle_SingleLine = 0
	<br>	MessageBoxStyle_MultiLine  = 1
	 * */
	static int MessageBoxStyle;

	/**
	 * Localization keys of the award texts; LoadLocStrings copies each translated text into
	 * Awards_Info.
	 */
	static final String[] Awards_Name = {"award_clear_maps_1", "award_clear_maps_2", "award_clear_maps_3",
			"award_clear_maps_4", "award_eradicate_vips", "award_eradicate_mechs", "award_story_gain_score_1",
			"award_story_gain_score_2", "award_story_gain_score_3", "award_destroy_biplanes",
			"award_survive_in_all_tunnels", "award_pass_game_normal", "award_pass_maps_nightmare_1",
			"award_pass_maps_nightmare_2", "award_pass_game_nightmare", "award_smash_aircrafts",
			"award_massacre_by_ultimate", "award_defeat_spider", "award_defeat_cyclop", "award_defeat_bomber",
			"award_destroy_mines", "award_die_repeatedly", "award_finish_maps_healthy_1", "award_finish_maps_healthy_2",
			"award_finish_maps_healthy_3", "award_tunnel_stand_1", "award_tunnel_stand_2",
			"award_paratrooper_gain_score_1", "award_paratrooper_gain_score_2", "award_pass_game_both",
			"award_chain_destroy_1", "award_chain_destroy_2", "award_chain_destroy_3", "award_pass_game_gold",
			"award_pass_game_demolition"};

	/**
	 * Translated award texts. A '|' after the second character splits a heading from a wrapped
	 * description on the awards screen.
	 */
	final static String[] Awards_Info = new String[NumAwards];

	/**
	 * Seconds the lock screen keeps its continue button disabled.
	 */
	private static int counter = 6;
	/**
	 * Becomes true once the lock screen's countdown has passed; only then does the continue button
	 * leave for the map.
	 */
	private static boolean buttOk;

	private static long soundTime;
	/**
	 * Wall-clock millisecond at which the lock screen's countdown ends.
	 */
	private static long stopTime;

  /**
   * Startup sequence, run once and blocking. It loads strings and the library, shows the logos,
   * loads the landscape and widget pictures synchronously, opens the load screen, then prepares
   * profiles, fonts and sound. It ends by starting the menu picture load, which UpdateLoad calls
   * complete.
   */
  static void Init()
    throws IOException
  {
    // The strings file is read first because initLIB and every getProperty call below depend on
    // it.
    Strings.readFile("/trans/t.dat", null, null, "_eop_");
    HCLib.setDelay(585231, 601172);
    initLIB();
    HCLib.setDebugDefenceEnabled(Strings.getProperty("DBGDEF", false));
    // Activates a localization before LoadLocStrings copies translated texts.
    Strings.activateLocalization(-1);
    HCLib.ready();
    // Scaled painting is off for 240-wide canvases and for 480-wide canvases up to 800 tall. For
    // example, 480x800 gives false and 480x854 gives true.
    Main.CanScaledPaintImage = (Main.libCanvas.getWidth() != 240) && ((Main.libCanvas.getWidth() != 480) || (Main.libCanvas.getHeight() > 800));
    lastTick = System.currentTimeMillis();
    Global.Init();
    // Each StartLogo blocks for at least three seconds when its image loads; a missing image is
    // skipped.
    StartLogo("/prov");
    StartLogo("/prov2");
    // Set before the last logo so StartLogo paints it on black, skips the jpg fallback and waits
    // while AppCtrl asks it to.
    isHCLogo = true;
    StartLogo("/pngs/hclogo");
    Map.Init();
    NEALL = Strings.getProperty("NEALL", false);
    CHEAT = Strings.getProperty("CHEAT", false);
    hasStylus = Strings.getProperty("TS", false);
    A501 = Strings.getProperty("A501", false);

    AnimPlayer.Init();

    // Only the landscape, the jet, the widgets and the progress bar are marked here, so the load
    // screen can be drawn right after this synchronous load.
    LoadProgressMax = 0;
    AnimPlayer.MarkMode = 0;
    AnimPlayer.Mark(Anim.LandscapeBackground, 1);
    AnimPlayer.Mark(Anim.LandscapeMig, 1);

    AnimPlayer.Mark(Anim.Widgets, 1);
    AnimPlayer.Mark(Anim.LoadProgressBar, 1);

    // UpdateLoad handles up to 20 pictures per call and switches from map to animation pictures by
    // itself, so this loop ends when LoadState reaches 3.
    StartLoad();
    while(Loading())
    {
      UpdateLoad();
    }

    // No widget show exists yet, so HideWidgets finds all hidden and StartNewScreen runs inside
    // this call. The load screen is current before CallGUIUpdates.
    ChangeScreen(Screen_LoadGame);
    CallGUIUpdates();
    // Back to state 0 so the progress bar shows its empty start frame while the rest of Init runs,
    // even though the first load has finished.
    LoadState = 0;
    Main.Paint();

    // Needs the active localization; it also resets cached button widths and the parsed entry
    // characters.
    LoadLocStrings();

    // Runs UpdateAwards for every profile. It leaves the last profile active until the load screen
    // picks one.
    InitProfs();

    Map.Init1();

    TitleFont = new PackFont(); TitleFont.initFont("/fonts/tf", 0, 0, 0, false, true);
    ContentFont = new PackFont(); ContentFont.initFont("/fonts/cf", 0, 0, 0, false, true);
    ScoreFont = new PackFont(); ScoreFont.initFont("/fonts/sf", 0, 0, 0, false, true);
    UltimateCountFont = new PackFont(); UltimateCountFont.initFont("/fonts/ucf", 0, 0, 0, false, true);

    // The order of this list fixes the track ids used everywhere (Music_Menu = 0 up to
    // Sound_BulletHit = 7).
    String[] sounds_list = new String[] {
            "/noises/menu",
            "/noises/death", 
            "/noises/victory", 
            "/noises/level_1_3_5", 
            "/noises/level_2_4_6", 
            "/noises/level_7_10_16", 
            "/noises/button", 
            "/noises/fireball"
    };
    sManager = new SoundManager(Main.self, Main.libCanvas, sounds_list, Strings.getProperty("SMTYPE", 0), false);
    sManager.setPriority(Strings.getProperty("SOUND_PRIORITY"));
    SoundManager.SoundIsOn = true;

    // Vibration length used by vibrateIfStylus.
    vibroClickDelay = Strings.getProperty("VCLCK", 50);

    Render.Init();

    LoadProgressMax = 0;
    AnimPlayer.MarkMode = 0;
    // Marks the menu pictures and starts loading them. Init returns with LoadState 1, and the load
    // screen receives LoadEnd when UpdateLoad reaches state 3.
    MarkAnimsForMenu();
    StartLoad();
  }

  /**
   * One logic tick. Updates due at the old GUITime fire first; GUITime then advances and the
   * screen gets its Update message. The second pass fires anything the handler scheduled for the
   * new GUITime, such as a popup's AddWidgetShow, so it starts in this tick.
   */
  static void Update()
  {
    CallGUIUpdates();
    GUITime++;

    CurScreenHandleMessage(ScreenMessageType_Update, 0, 0);
    CallGUIUpdates();
  }

  /**
   * During a logo only the logo is drawn, on a full-screen fill; otherwise the screen is painted
   * through PaintScaled.
   */
  static void Paint()
  {
    if (inLogo && imgLogo != null)
    {
      if(isHCLogo) {
        Global.Graphics2D.setColor(0);
      } else {
        Global.Graphics2D.setColor(Strings.getProperty("ProvColor", 0));
      }
      Global.Graphics2D.fillRect(0, 0, Global.Graphics2DWidth, Global.Graphics2DHeight);
      // Logo takes two thirds of the screen width and is centered
      int ww = Global.Graphics2DWidth - (Global.Graphics2DWidth / 3); 
      // Keeps the image's aspect ratio. A 200x100 image on a 480-wide screen gets ww = 320 and hh
      // = 160.
      int hh = (ww * imgLogo.getHeight()) / imgLogo.getWidth();
      // Centres the logo; for the 480-wide example, xx = 80.
      int xx = (Global.Graphics2DWidth - ww) >> 1;
      int yy = (Global.Graphics2DHeight - hh) >> 1;

      // Arguments are the image, then minimum and maximum X, then minimum and maximum Y, the same
      // order the viewport scaling call below uses.
      ScreenCanvas.ScaledPaintImage(imgLogo, xx , xx + ww, yy, yy + hh);
      return;
    }

    PaintScaled();
  }


  /**
   * Paints either directly, or into Map's viewport image at source size and then scaled onto the
   * screen, when scaled painting is allowed and the sizes differ.
   */
  static void PaintScaled()
  {
    if (Main.CanScaledPaintImage)
    {
      int OutW = Map.ScaledViewportMaxX - Map.ScaledViewportMinX;
      int OutH = Map.ScaledViewportMaxY - Map.ScaledViewportMinY;
      int SrcW = Map.ViewportRelMaxX - Map.ViewportRelMinX;
      int SrcH = Map.ViewportRelMaxY - Map.ViewportRelMinY;
      if ((OutW != SrcW) || (OutH != SrcH))
      {
        // Paint into the viewport image, then scale it onto the screen
        Graphics OldGraphics = Global.Graphics2D;
        int OldW = Global.Graphics2DWidth; int OldH = Global.Graphics2DHeight;
        // The Global graphics fields are swapped to the viewport image while painting. The finally
        // block restores them even if PaintScreen throws, so later painting does not land in the
        // viewport.
        try
        {
          Global.Graphics2D = Map.ViewportGraphics;
          Global.Graphics2DWidth = SrcW;
          Global.Graphics2DHeight = SrcH;
          PaintScreen();
        }
        finally
        {
          Global.Graphics2D = OldGraphics;
          Global.Graphics2DWidth = OldW;
          Global.Graphics2DHeight = OldH;
        }
        // The scaled copy fills the scaled viewport rectangle, and the area outside it is painted
        // black.
        ScreenCanvas.ScaledPaintImage(Map.ViewportImage, Map.ScaledViewportMinX, Map.ScaledViewportMaxX, Map.ScaledViewportMinY, Map.ScaledViewportMaxY);
        Global.Graphics2D.setColor(0, 0, 0); 
        Global.PaintRectOutside(Map.ScaledViewportMinX, Map.ScaledViewportMaxX, Map.ScaledViewportMinY, Map.ScaledViewportMaxY);
        return;
      }
    }
    PaintScreen();
  }

  /**
   * Draws one frame in back-to-front order: background, interlace wipe, game logo, title, soft
   * keys, menu buttons, book window, the screen's own widgets, and the message box last so it
   * covers the rest.
   */
  static void PaintScreen()
  {
    Painting = true;
    try
    {
      // The case numbers are Background_Landscape and Background_Map.
      switch(BackgroundId)
      {
        case 0:
          PaintLandscape();
          break;
        case 1:
          PaintMap();
          break;
      }
      // The wipe lies above the background but below every widget.
      PaintInterlace();
      if (CurScreenId != Screen_None)
      {
        // Screens that do not handle this message get the default handler, which paints the game
        // logo. The play screen ignores it, so no logo covers the map.
        CurScreenHandleMessage(ScreenMessageType_PaintGameLogo, 0, 0);
        PaintScreenTitle();
        PaintSwitches();
        PaintMenuButtons();
        PaintBookWindow();
        CurScreenHandleMessage(ScreenMessageType_PaintWidgets, 0, 0);
        PaintMessageBox();
      }
    }
    finally
    {
      // Cleared in finally so an exception in painting does not leave the flag set.
      Painting = false;
    }
  }

  static boolean Loading() {
    return (LoadState != 3);
  }

  /**
   * Begins loading pictures marked earlier with AnimPlayer.Mark or Map marking. It resets the
   * progress and enters state 1; UpdateLoad calls then advance it.
   */
  static void StartLoad()
  {
    Utils.gc();
    LoadProgress = 0;
    LoadState = 1;
    Map.StartLoadMarkedPics();
    Utils.gc();
    Utils.sleep(100);
  }

  // Loads map pictures first (state 1), then animation pictures (state 2), up to 20 per call
  static void UpdateLoad()
  {
    if (LoadState == 1)
    {
      for(int i = 0; i < 20; i++)
      {
        // A result of 1 means Map has no more pictures. The state moves to animation pictures, and
        // the recursive call starts them within the same call.
        if (Map.LoadMarkedPic() == 1)
        {
          LoadState = 2;
          AnimPlayer.StartLoadMarkedPics();
          Utils.gc();
          Utils.sleep(100);

          UpdateLoad();
          return;
        }
      }
    }
    else if (LoadState == 2)
    {
      for(int i = 0; i < 20; i++)
      {
        if(AnimPlayer.LoadMarkedPic() == 1)
        {
          // With animation pictures done, the load is complete.
          LoadState = 3;
          Utils.gc();
          Utils.sleep(100);
          // Starts the progress bar's done animation, which LoadProgressBarIsShown and
          // PaintLoadProgressBar time from here.
          LoadEndTime = GUITime;
          // During Init's first synchronous load no screen exists yet, so no LoadEnd message is
          // sent.
          if (CurScreenId != Screen_None)
          {
            CurScreenHandleMessage(ScreenMessageType_LoadEnd, 0, 0);
          }
          return;
        }
      }
    }
  }

  // Runs scheduled GUI updates for the current GUI time until none fires
  static void CallGUIUpdates()
  {
    // Repeats until a full pass fires nothing, because one update can schedule another for the
    // same GUITime. For example, the last hiding widget triggers StartNewScreen, whose Init adds
    // shows due now. An update fires only when its time equals GUITime exactly.
    while (true)
    {
      boolean DoneSomething = false;
      for(int i = 0; i < 9; i++)
      {
        if (WidgetShows_State[i] != 0)
        {
          int Time = WidgetShows_UpdateTime[i];
          if (Time != Integer.MIN_VALUE)
          {
            if (Time == GUITime)
            {
              // Cleared before UpdateWidgetShow, which may store the next time for the same slot.
              WidgetShows_UpdateTime[i] = Integer.MIN_VALUE;
              UpdateWidgetShow(i);
              DoneSomething = true;
            }
          }
        }
      }

      int Time;
      if ((Time = InterlaceUpdateTime) != Integer.MIN_VALUE && Time == GUITime)
      {
        // Cleared before UpdateInterlace, like the widget times above.
        InterlaceUpdateTime = Integer.MIN_VALUE;
        UpdateInterlace();
        DoneSomething = true;
      }

      if ((Time = CountPaneUpdateTime) != Integer.MIN_VALUE && Time == GUITime)
      {
        CountPaneUpdateTime = Integer.MIN_VALUE;
        UpdateCountPane();
        DoneSomething = true;
      }

      if (!DoneSomething)
      {
        break;
      }
    }
  }


  /**
   * Debug overlay: writes two fixed labels into the text buffer and paints them.
   */
  static void PaintBuildInfo()
  {
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("drawRegion"); Global.TextBuf_Paint(1, 3, 0);
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("2D"); Global.TextBuf_Paint(1, 3, 1);
  }


  /**
   * Debug overlay: paints the free heap size reported by Runtime.
   */
  static void PaintMemStats()
  {
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("mem:"); Global.TextBuf_WriteLong(Runtime.getRuntime().freeMemory()); Global.TextBuf_Paint(1, 3, 0);
  }


  /**
   * Dispatches a special node of the boss hull animations to Cyclop or Bomber; any other animation
   * offset throws a RuntimeException.
   */
  static void PaintSpecialAnimNode(int AnimOffset, int NodeOffset)
  {
    if (AnimOffset == AM.CyclopHull) Cyclop.PaintSpecialAnimNode(AnimOffset, NodeOffset); else
      if (AnimOffset == AM.BomberHull) Bomber.PaintSpecialAnimNode(AnimOffset, NodeOffset); else
        throw new RuntimeException("Game.PaintSpecialAnimNode: unexpected animation.");
  }

  /**
   * Records the outcome of a finished story map in the active profile. It sets the pass bit for
   * the mode, adds any leftover health and armor bonus, keeps best scores and capped statistics,
   * updates the awards, and saves the profile.
   */
  static void HandleStoryMapFinish()
  {
    // The cases are GameMode values: normal sets StoryMapAward_PassNormal (5), demolition sets
    // PassDemolition (7) and nightmare sets PassNightmare (6).
    switch(GameMode)
    {
      case 0:
        AddStoryMapAward(SelMapIndex, 5);
        break;
      case 1:
        AddStoryMapAward(SelMapIndex, 7);
        break;
      case 2:
        AddStoryMapAward(SelMapIndex, 6);

        // Nightmare remembers the next map to play. After the eighteenth map (index 17) the index
        // wraps from 18 to 0.
        Profile.Active.NightmareMapIndex = (byte)(SelMapIndex + 1);
        if (Profile.Active.NightmareMapIndex == 18)
        {
          Profile.Active.NightmareMapIndex = 0;
        }
        break;
    }


    // Ground play converts what is left into score. For example, health 80 and armor 50 add 8000 +
    // 5000 = 13000.
    if (Map.PlayMode == 0)
    {
      Map.Score += Hero.Health * 100;
      Map.Score += Hero.Armor * 100;
    }
    // The best score is read and written in the table for this mode and map, so the bonus above is
    // included.
    int BestScore = StoryMapMaxScore(GetScoresNum(GameMode, SelMapIndex), SelMapIndex);
    if (Map.Score > BestScore)
    {
      SetStoryMapMaxScore(GameMode, SelMapIndex, Map.Score);
    }


    // A perfect run depends on PlayMode: full hero health (100), both bomber turrets at 320, or
    // bomber health at 300, the same maxima the HUD bars divide by.
    boolean Perfect;
    switch(Map.PlayMode)
    {
      case 0:
        Perfect = (Hero.Health == 100); break;
      case 1:
        Perfect = (Bomber.Turrets_Health[5] == 320) &&
                (Bomber.Turrets_Health[4] == 320);
        break;
      case 2:
        Perfect = (Bomber.Health == 300); break;
      default: Perfect = false;
    }
    if (Perfect)
    {
      AddStoryMapAward(SelMapIndex, 0);
    }

    // The clear award needs at least one weak enemy on the map, so maps without them never earn it
    // here.
    if ((Map.NumWeakEnemies != 0) && (Map.NumDestroyedWeakEnemies == Map.NumWeakEnemies))
    {
      AddStoryMapAward(SelMapIndex, 1);
    }

    if ((Map.NumGoalUnits() != 0) && (Map.NumDestroyedGoalUnits() == Map.NumGoalUnits()))
    {
      AddStoryMapAward(SelMapIndex, 2);
    }

    if ((Map.NumMechs != 0) && (Map.NumDestroyedMechs == Map.NumMechs))
    {
      AddStoryMapAward(SelMapIndex, 3);
    }
    // The tunnel award needs a tunnel on the map (TunnelStart < TunnelEnd) and no hero death
    // during the run.
    if ((Map.TunnelStart < Map.TunnelEnd) && (Hero.NumDeaths == 0))
    {
      AddStoryMapAward(SelMapIndex, 4);
    }


    if (Map.PlayMode == 0)
    {
      // Statistics are stored in profile bytes and read back with & 0xFF, so values are capped at
      // 255. For example, 300 deaths are kept as 255.
      int NumDeaths = Math.min(Hero.NumDeaths, 255);
      if (NumDeaths > MaxDeaths()) SetMaxDeaths(NumDeaths);
    }


    int NumDestroyedBiplanes = Math.min(Map.NumDestroyedBiplanes, 255);
    if (NumDestroyedBiplanes > StoryMapMaxDestroyedBiplanes(SelMapIndex)) SetStoryMapMaxDestroyedBiplanes(SelMapIndex, NumDestroyedBiplanes);
    int NumDestroyedMines = Math.min(Map.NumDestroyedMines, 255);
    if (NumDestroyedMines > StoryMapMaxDestroyedMines(SelMapIndex)) SetStoryMapMaxDestroyedMines(SelMapIndex, NumDestroyedMines);

    int NumSmashedAircraftsMinified = Math.min(Map.NumSmashedAircrafts, 255);
    if (NumSmashedAircraftsMinified > MaxSmashedAircrafts()) SetMaxSmashedAircrafts(NumSmashedAircraftsMinified);
    int MaxBlastedEnemiesMinified = Math.min(Map.MaxBlastedEnemies, 255);
    if (MaxBlastedEnemiesMinified > MaxBlastedEnemies()) SetMaxBlastedEnemies(MaxBlastedEnemiesMinified);
    int MaxChainLen = Math.min(Map.MaxChainLen, 255);
    if (MaxChainLen > MaxChainLen()) SetMaxChainLen(MaxChainLen);

    // Runs after the per-map bits and statistics above, so the threshold awards already count this
    // map.
    UpdateAwards();


    // The boss awards are granted only here; UpdateAwards does not touch ids 17 to 19, so they
    // stay once earned.
    if (Map.PlayerEarnedAward_DefeatSpider)
    {
      SetHasAward(17, true);
    }
    if (Map.PlayerEarnedAward_DefeatCyclop)
    {
      SetHasAward(18, true);
    }
    if (Map.PlayerEarnedAward_DefeatBomber)
    {
      SetHasAward(19, true);
    }


    // The event path joins the mode prefix and the map number. Normal mode on map index 4 gives
    // "/winlevel105".
    MyTrack("/winlevel" + getTrackLevelNumber(SelMapIndex), "track winlevel" + getTrackLevelNumber(SelMapIndex) + ", proshli uroven");


    // Lives carry over between ground maps only.
    if (Map.PlayMode == 0)
    {
      Profile.Active.NumLives = Hero.NumLives;
    }

    Profile.Active.save();
  }


  /**
   * Keeps the longest tunnel time for map 18 and the best paratrooper score for map 19, then
   * re-evaluates the awards.
   */
  static void HandleMiniGameMapFinish()
  {
    switch(SelMapIndex)
    {
      case 18:
        if (Map.Time > Profile.Active.MaxMiniGameTunnelTime.get())
        {
          Profile.Active.MaxMiniGameTunnelTime.set(Map.Time);
        }
        break;
      case 19:
        if (Map.Score > Profile.Active.MaxMiniGameParatrooperScore.get())
        {
          Profile.Active.MaxMiniGameParatrooperScore.set(Map.Score);
        }
        break;
    }
    UpdateAwards();
  }

  /**
   * Recomputes every threshold award from the stored statistics. SetHasAward(id, false) clears the
   * award bit, while achievements already added to the profile stay. Awards 17 to 19 are left
   * alone.
   */
  static void UpdateAwards()
  {
    // Award 11 needs the normal pass bit on all 18 maps. Awards 12, 13 and 14 need nightmare
    // passes on at least 5, 12 and all 18 maps.
    SetHasAward(11, CountStoryMapAwards(5) == 18);
    int NumFinishes_Hard = CountStoryMapAwards(6);
    SetHasAward(12, NumFinishes_Hard >= 5);
    SetHasAward(13, NumFinishes_Hard >= 12);
    SetHasAward(14, NumFinishes_Hard == 18);
    // Award 29 combines both full passes; award 34 needs a demolition pass on all 18 maps.
    SetHasAward(29, HasAward(11) && HasAward(14));
    SetHasAward(34, CountStoryMapAwards(7) == 18);

    // Sums the best scores of all three story tables into a long. The thresholds 500000, 1500000
    // and 5000000 grant awards 6, 7 and 8.
    long TotalScore = 0;
    for(int i = 0; i < 18; i++)
    {
      TotalScore += StoryMapMaxScore(0, i) + StoryMapMaxScore(1, i) + StoryMapMaxScore(2, i);
    }
    SetHasAward(6, TotalScore >= 500000);
    SetHasAward(7, TotalScore >= 1500000);
    SetHasAward(8, TotalScore >= 5000000);


    // Perfect-run counts of 3, 6 and 10 grant awards 22, 23 and 24.
    int NumPerfects = CountStoryMapAwards(0);
    SetHasAward(22, NumPerfects >= 3);
    SetHasAward(23, NumPerfects >= 6);
    SetHasAward(24, NumPerfects >= 10);

    // Cleared-map counts of 1, 3, 6 and 11 grant awards 0 to 3.
    int NumWeaks = CountStoryMapAwards(1);
    SetHasAward(0, NumWeaks >= 1);
    SetHasAward(1, NumWeaks >= 3);
    SetHasAward(2, NumWeaks >= 6);
    SetHasAward(3, NumWeaks >= 11);


    // Maps without goal units are skipped. If no map has any, the flag stays true and the award is
    // granted; the mech and tunnel checks below work the same way.
    boolean AllGoalUnits = true;
    for(int i = 0; i < 18; i++)
    {
      if (MapInfo.StoryMapHasGoalUnits(i) == false) continue;
      if (HasStoryMapAward(i, 2) == false)
      {
        AllGoalUnits = false;
        break;
      }
    }
    SetHasAward(4, AllGoalUnits);

    boolean AllMechs = true;
    for(int i = 0; i < 18; i++)
    {
      if (MapInfo.StoryMapHasMechs(i) == false) continue;
      if (HasStoryMapAward(i, 3) == false)
      {
        AllMechs = false;
        break;
      }
    }
    SetHasAward(5, AllMechs);

    boolean AllTunnels = true;
    for(int i = 0; i < 18; i++)
    {
      if (MapInfo.StoryMapHasTunnel(i) == false) continue;
      if (HasStoryMapAward(i, 4) == false)
      {
        AllTunnels = false;
        break;
      }
    }
    SetHasAward(10, AllTunnels);

    // Award 21 needs a best of at least 5 deaths on one map.
    SetHasAward(21, MaxDeaths() >= 5);

    // Adds the per-map bests. 500 biplanes grant award 9, 10 mines grant award 20; each map
    // contributes at most 255.
    int TotalDestroyedBiplanes = 0;
    for(int i = 0; i < 18; i++)
    {
      TotalDestroyedBiplanes += StoryMapMaxDestroyedBiplanes(i);
    }
    SetHasAward(9, TotalDestroyedBiplanes >= 500);

    int TotalDestroyedMines = 0;
    for(int i = 0; i < 18; i++)
    {
      TotalDestroyedMines += StoryMapMaxDestroyedMines(i);
    }
    SetHasAward(20, TotalDestroyedMines >= 10);

    SetHasAward(15, MaxSmashedAircrafts() >= 5);
    SetHasAward(16, MaxBlastedEnemies() >= 15);

    // Chain lengths of 20, 25 and 30 grant awards 30, 31 and 32.
    int ChainLen = MaxChainLen();
    SetHasAward(30, ChainLen >= 20);
    SetHasAward(31, ChainLen >= 25);
    SetHasAward(32, ChainLen >= 30);

    // A tunnel time of 7500 or 12000 grants award 25 or 26; a paratrooper score of 200000 or
    // 500000 grants award 27 or 28.
    int TunnelScore = Profile.Active.MaxMiniGameTunnelTime.get();
    SetHasAward(25, TunnelScore >= 7500);
    SetHasAward(26, TunnelScore >= 12000);
    int ParatrooperScore = Profile.Active.MaxMiniGameParatrooperScore.get();
    SetHasAward(27, ParatrooperScore >= 200000);
    SetHasAward(28, ParatrooperScore >= 500000);
  }

	/**
	 * Routes a message to the current screen's handler. With Screen_None, or an id without a
	 * handler, the message is dropped.
	 */
	static void CurScreenHandleMessage(int MessageType, int Param1, int Param2) {
		switch (CurScreenId) {
		case Screen_LoadGame:
			LoadGameScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_MainMenu:
			MainMenuScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_GameMode:
			GameModeScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_MiniGames:
			MiniGamesScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_StoryMaps:
			StoryMapsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Info2:
			Info2Screen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_LoadMap:
			LoadMapScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_PlayMap:
			PlayMapScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Pause:
			PauseScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ConfirmReplay:
			ConfirmReplayScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Shop:
			ShopScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Finish:
			FinishScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Achievements:
			AchievementsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Records:
			RecordsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Awards:
			AwardsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Info:
			InfoScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_About:
			AboutScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Help:
			HelpScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Settings:
			SettingsScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Profile:
			ProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Entry:
			EntryScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ChooseProfile:
			ChooseProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ConfirmRemoveProfile:
			ConfirmRemoveProfileScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ConfirmExitToMainMenu:
			ConfirmExitToMainMenuScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Buy:
			BuyScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_BuyRescueLife:
			BuyRescueLifeScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Replay:
			ReplayScreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_Multilang:
			Multilang_HandleMessage(MessageType, Param1, Param2);
			break;
		// The yes/no screen gets its title and question from goBackScreen. Result info (31), main
		// menu (3) and choose profile (23) ask to exit; awards (16) and finish (13) ask about
		// sending records or syncing ranks, depending on sendRecords.
		case Screen_SelectYesNo: {
			String Text, Header;
			Header = " ";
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
		case Screen_ResultInfo:
			ShowResultInfo_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ConfirmSyncProgress:
			ConfirmSyncProgress_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_LockScreen:
			LockSkreen_HandleMessage(MessageType, Param1, Param2);
			break;
		case Screen_ToMoreGames:
			ToMoreGames_HandleMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * First screen after startup. It paints the load bar until loading ends, lets the landscape
	 * animation run, then starts the menu music and picks a profile screen from the profile count.
	 */
	static void LoadGameScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case ScreenMessageType_Term:
			break;
		case ScreenMessageType_Update:
			// The equality fires once, in the tick when the jet's leave animation finishes.
			if ((LandscapeAnimStartTime != Integer.MIN_VALUE) && ((GUITime - LandscapeAnimStartTime) == Anim.LandscapeMig_LeaveDuration)) {
				ShowInterlace();
				Main.Paint();
				// Defaults to on and is written back, so the global property exists afterwards.
				volumeOn = (HCLib.getGlobalProperty("volumeOn", true));
				HCLib.setGlobalProperty("volumeOn", volumeOn);
				HCLib.saveGlobalProperties();
				if (volumeOn) {
					playMusicNumber = 0;
					Game.playMusic(playMusicNumber, -1);
				}
				int profileCount = ProfileManager.getProfileQty();

				// With no profile the player must enter a name, with one it is activated directly,
				// and with several none is active until the player chooses.
				switch (profileCount) {

				case 0:
					EntryReturnScreen = Screen_MainMenu;
					ChangeScreen(Screen_Entry);
					break;

				case 1:
					ProfileManager.activateProfile(0);
					ChangeScreen(Screen_MainMenu);
					break;

				default:
					Profile.Active = null;
					ChooseProfileReturnScreen = Screen_MainMenu;
					ChangeScreen(Screen_ChooseProfile);
				}

			}
			break;
		case ScreenMessageType_PaintWidgets:
			PaintLoadProgressBar();
			break;
		case ScreenMessageType_LoadEnd:
			// The landscape animation starts only after the progress bar's done animation has
			// finished.
			LandscapeAnimStartTime = Game.GUITime + Anim.LoadProgressBar_DoneDuration;
			break;
		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
		}
	}

	/**
	 * Lists the available languages as buttons with the active one selected. Choosing one
	 * activates it, reloads the translated strings and returns to the settings.
	 */
	static void Multilang_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case ScreenMessageType_Init:
			for (int i = 0; i < Strings.getLocalizationsShort().length; i++) {
				Game.AddMenuButton(i, Strings.getLocalizationsFull()[i]);
			}

			// Overrides the first-button default set by AddMenuButton, so the active language is
			// highlighted.
			SelMenuButtonIndex = Strings.getActiveLocalizationIndex();
			// The back soft key appears only when the screen was opened from the settings, which
			// sets oldScreenId just before switching.
			if (oldScreenId == Screen_Settings) {
				AddSwitches(4, 5);
			} else {
				AddSwitches(4, 0);
			}
			break;
		case ScreenMessageType_Back:
			// back
			ChangeScreen(Screen_Settings);
			break;
		case ScreenMessageType_MenuButtonAction:
			Strings.activateLocalization(Strings.getLocalizationsShort()[Param1]);
			LoadLocStrings();
			ChangeScreen(Screen_Settings);
			break;
		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * Builds the main menu and routes its buttons. Exit asks to sync progress first when a map was
	 * played this session and the sync service is enabled, and asks to exit otherwise.
	 */
	static void MainMenuScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case ScreenMessageType_Init:

			// The continue button is shown only when FindStoryMapForContinue finds a next unplayed
			// normal-mode map.
			if (FindStoryMapForContinue() != -1) {
				Game.AddMenuButton(0, Strings.getProperty("continue"));
			}

			Game.AddMenuButton(1, Strings.getProperty("game"));
			Game.AddMenuButton(2, Strings.getProperty("settings"));

			// With the online profile service, an achievements screen holds the records and
			// awards; without it the awards screen (button id 31) is reached directly.
			if (YourCraftProfile.isEnabled()) {
				Game.AddMenuButton(3, Strings.getProperty("achievements"));
			} else {
				Game.AddMenuButton(31, Strings.getProperty("awards"));
			}

			Game.AddMenuButton(4, Strings.getProperty("info"));

			// The left soft key is "more games" (3) only when its URL is available, and is absent
			// otherwise; the right soft key is Exit (10).
			Game.AddSwitches(Profile.Active.isMoreGamesURLAvailable() ? 3 : 0, 10);
			break;
		case ScreenMessageType_MoreGames:
			// More Games
			ChangeScreen(Screen_ToMoreGames);
			break;
		case ScreenMessageType_MenuButtonAction:
			switch (Param1) {
			case 0:
				// Continue resets the hero and starts the first map lacking a normal-mode pass,
				// through the demo check and the optional lock screen.
				GameMode = GameMode_Normal;
				Reset();
				SelMapIndex = FindStoryMapForContinue();
				demoend(SelMapIndex, 0);
				Game.toLockScreenOrMap();
				break;
			case 1:
				Game.ChangeScreen(Screen_GameMode);
				break;
			case 2:
				Game.ChangeScreen(Screen_Settings);
				break;
			case 3:
				Game.ChangeScreen(Screen_Achievements);
				break;
			case 4:
				Game.ChangeScreen(Screen_Info);
				break;
			case 31:
				// The awards screen returns to the main menu. goBackScreen is set to the main menu
				// id for the sync question that the awards screen can ask.
				Game.AwardsReturnScreen = Screen_MainMenu;
				goBackScreen = 3;
				Game.ChangeScreen(Screen_Awards);
				break;

			default:
				break;
			}
			break;

		case ScreenMessageType_Exit:

			if (needSyncProgress && YourCraftProfile.isEnabled()) {
				goBackScreen = 31;
				ChangeScreen(Screen_ConfirmSyncProgress);
				needSyncProgress = false;
			} else {
				goBackScreen = 3;
				ChangeScreen(Screen_SelectYesNo);
			}

			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;

		default:
			DefHandleScreenMessage(MessageType, Param1, Param2);
			break;
		}
	}

	/**
	 * Returns the first map without a normal-mode pass, or -1 when map 0 is unpassed (nothing to
	 * continue) or all 18 are passed. With maps 0 to 2 passed, it returns 3.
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

	/**
	 * Mode selection. Demolition needs a purchase (state 4) or award 11, nightmare a purchase
	 * (state 0) or award 11; the mini games are always listed.
	 */
	static void GameModeScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case ScreenMessageType_Init:
			Game.AddScreenTitle(Strings.getProperty("game_mode"));
			Game.AddMenuButton(0, Strings.getProperty("normal"));
			// The enabled flag only changes how the button is painted; its action still arrives
			// and re-checks the unlock below.
			Game.AddMenuButton(1, Strings.getProperty("demolition"), UserState(4) || HasAward(11));
			Game.AddMenuButton(2, Strings.getProperty("nightmare"), UserState(0) || HasAward(11));
			Game.AddMenuButton(3, Strings.getProperty("mini_games"));

			AddSwitches(4, 5);
			break;

		case ScreenMessageType_Back:
			ChangeScreen(Screen_MainMenu);
			break;

		case ScreenMessageType_MenuButtonAction:
			switch (Param1) {
			case 0:
				GameMode = GameMode_Normal;
				ChangeScreen(Screen_StoryMaps);
				break;

			case 1:
				if (UserState(4) || HasAward(11)) {
					GameMode = 1;
					MyTrack("/razgrom", "voshli v razgrom");
					ChangeScreen(Screen_StoryMaps);
				} else {
					// Only one purchase offer is pending at a time. When the product can be
					// bought, the popup offers it and the flag lets the left key or soft key start
					// the purchase.
					clearBuyMessage();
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
					// Nightmare continues from the map stored in the profile rather than from the
					// map list.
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
				Game.GameMode = GameMode_MiniGame;
				Game.ChangeScreen(Screen_MiniGames);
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
	 * Receives the purchase result for demolition or nightmare; on success it records the unlock
	 * bit, and in both cases it returns to the mode screen.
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

		Game.ChangeScreen(Screen_GameMode);
	}

	/**
	 * Lists the tunnel and paratrooper mini games, enabled when unlocked. A locked one shows a
	 * popup that may offer the purchase, the same way the mode screen does.
	 */
	static void MiniGamesScreen_HandleMessage(int MessageType, int Param1, int Param2) {
		switch (MessageType) {
		case ScreenMessageType_Init:
			Game.AddScreenTitle(Strings.getProperty("mini_games"));
			Game.AddMenuButton(1, Strings.getProperty("tunnel"), MiniGameTunnelIsAvail());
			Game.AddMenuButton(2, Strings.getProperty("paratrooper"), MiniGameParatrooperIsAvail());
			Game.AddSwitches(4, 5);
			break;

		case ScreenMessageType_Back:
			ChangeScreen(Screen_GameMode);
			break;

		case ScreenMessageType_MenuButtonAction:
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
	 * On success records the mini-game unlock bit (2 tunnel, 3 paratrooper), then returns to the
	 * mini-game list.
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

		Game.ChangeScreen(Screen_MiniGames);
	}

	/**
	 * Unlocked by purchase, or by passing in any mode a story map that contains a tunnel.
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
	 * Unlocked by purchase, or by passing in any mode a story map that contains paratroopers.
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

    /**
     * Scrolling list of the 18 story maps with badges, per-map award icons, the map's best score
     * and the mode's total score. Keys and taps select a map and start it when it is available.
     */
    static void StoryMapsScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        // Set for the duration of this message so PaintMenuButton knows the list is being drawn;
        // reset at the end of the handler.
        oldScreenId = Screen_StoryMaps;

        switch (MessageType)
        {
            case ScreenMessageType_Init: // screen init
            {
                AddScreenTitle(Strings.getProperty("maps"));
                // The list, the scroll bar and the total-score bar each get a widget show, so they
                // animate in and out separately.
                MapsShowIndex = AddWidgetShow();
                MapsScrollPos = 0;
                // The list box's height, and its 18 rows from its top: a drag ends where
                // EnsureSelStoryMapBoxIsVisible puts the last map, at the bottom of the list box.
                MapsVisRange = Anim.MapsScreen_ListBoxMaxY - Anim.MapsScreen_ListBoxMinY;
                MapsAllRange = Anim.MapsScreen_ListBoxMaxY - Anim.MapsScreen_MapBox1MinY + 17 * (Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY);
                MapsDragStartScrollPos = Integer.MIN_VALUE;
                SelMapFlashStartTime = Integer.MIN_VALUE;
                TotalScoreBarShowIndex = AddWidgetShow();
                AddSwitches(6, 5);
                // Each visit starts with the first map selected and scrolled into view.
                SelectStoryMap(0);
                break;
            }

            case ScreenMessageType_Back:
            {
                ChangeScreen(Screen_GameMode);
                break;
            }

            case ScreenMessageType_Info:
            {
                ChangeScreen(Screen_Info2);
                break;
            }

            case ScreenMessageType_PaintWidgets: // paint
            {
                // Negative when the screen is narrower than the layout. '-' binds tighter than
                // '>>', so this is half of the width difference.
                int ScreenOffsX = Global.ScreenWidth - Anim.MapsScreen_ScreenWidth >> 1;
                int ScreenOffsY = Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1;

                int MapsMinX = ScreenOffsX + Anim.MapsScreen_MapBox1MinX;
                int MapsMaxX = ScreenOffsX + Anim.MapsScreen_MapBox1MaxX;
                int MapBoxHeight = Anim.MapsScreen_MapBox1MaxY - Anim.MapsScreen_MapBox1MinY;
                int DY = Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY;
                int ListBoxTop = ScreenOffsY + Anim.MapsScreen_ListBoxMinY;
                int ListBoxBottom = ScreenOffsY + Anim.MapsScreen_ListBoxMaxY;

                // Limits painting to the list box; the clip's Y is converted to top-origin.
                Global.Graphics2D.setClip(0, Global.ScreenHeight - ListBoxBottom, Global.ScreenWidth, ListBoxBottom - ListBoxTop);

                for (int i = 0; i < 18; ++i)
                {
                    int MapBoxVisHeight;
                    int MapBoxMaxStartTime = Integer.MIN_VALUE;
                    // A map just started keeps its full height while the rest of the list animates
                    // away.
                    if (i == SelMapIndex && SelMapFlashStartTime != Integer.MIN_VALUE)
                    {
                        MapBoxMaxStartTime = SelMapFlashStartTime;
                        MapBoxVisHeight = MapBoxHeight;
                    }
                    else if ((MapBoxVisHeight = WidgetShowCalcHeight(MapsShowIndex, MapBoxHeight)) == 0)
                        continue;
                    // Rows go down the screen as the index grows, by DY per row, and scrolling
                    // lifts every row by MapsScrollPos.
                    int MY = ScreenOffsY - i * DY + MapsScrollPos;
                    int MapBoxCenterY = MY + (Anim.MapsScreen_MapBox1MinY + Anim.MapsScreen_MapBox1MaxY >> 1);
                    int MapBoxVisTop = MapBoxCenterY - (MapBoxVisHeight >> 1);
                    int MapBoxVisBottom = MapBoxVisTop + MapBoxVisHeight;
                    // Paints a box only if its visible band overlaps the list box.
                    boolean btnFits = Math.max(MapBoxVisTop, ListBoxTop) < Math.min(MapBoxVisBottom, ListBoxBottom);

                    if (btnFits) {
                        ResetMenuButtonParams();
                        MenuButton_FlashStartTime = MapBoxMaxStartTime;
                        MenuButton_Selected = i == SelMapIndex;
                        PaintMenuButton(MapsMinX, MapsMaxX, MapBoxVisTop, MapBoxVisBottom);

                        // Details are drawn only at full height: badges and awards for available
                        // maps, and a lock icon otherwise.
                        if (MapBoxVisHeight == MapBoxHeight)
                            if (StoryMapIsAvail(i))
                            {
                                Global.TextBuf_Reset();
                                // The two-digit map number, such as "01" for index 0, goes into
                                // the text buffer and is painted on the badge.
                                Global.TextBuf_WriteInt_2Digits(i + 1);

                                // Score thresholds choose the badge: golden at or above the map's
                                // golden score, silver at or above the silver score, bronze
                                // otherwise.
                                int MapScore = StoryMapMaxScore(GetScoresNum(GameMode, SelMapIndex), i);

                                // badge; a fixed X is used when the screen is narrower than the layout
                                if (MapScore >= MapInfo.StoryMaps_GoldenScore[i])
                                {
                                    // On narrow screens the badge moves to a fixed X of 56 instead
                                    // of its layout position.
                                    int BadgeX = ScreenOffsX < 0 ? 56 : ScreenOffsX + Anim.MapsScreen_GoldenBadgePosX;
                                    int BadgeY = MY + Anim.MapsScreen_GoldenBadgePosY;
                                    AnimPlayer.SetPos(BadgeX, BadgeY);
                                    AnimPlayer.Paint(Anim.GoldenBadge, 0);
                                    PaintTextBuf(TitleFont, 'C', BadgeX + (Anim.GoldenBadge_TextMinX + Anim.GoldenBadge_TextMaxX >> 1), 'C', BadgeY + (Anim.GoldenBadge_TextMinY + Anim.GoldenBadge_TextMaxY >> 1));
                                }
                                else if (MapScore >= MapInfo.StoryMaps_SilverScore[i])
                                {
                                    int BadgeX = ScreenOffsX < 0 ? 56 : ScreenOffsX + Anim.MapsScreen_SilverBadgePosX;
                                    int BadgeY = MY + Anim.MapsScreen_SilverBadgePosY;
                                    AnimPlayer.SetPos(BadgeX, BadgeY);
                                    AnimPlayer.Paint(Anim.SilverBadge, 0);
                                    PaintTextBuf(TitleFont, 'C', BadgeX + (Anim.SilverBadge_TextMinX + Anim.SilverBadge_TextMaxX >> 1), 'C', BadgeY + (Anim.SilverBadge_TextMinY + Anim.SilverBadge_TextMaxY >> 1));
                                }
                                else
                                {
                                    int BadgeX = ScreenOffsX < 0 ? 56 : ScreenOffsX + Anim.MapsScreen_BronzeBadgePosX;
                                    int BadgeY = MY + Anim.MapsScreen_BronzeBadgePosY;
                                    AnimPlayer.SetPos(BadgeX, BadgeY);
                                    AnimPlayer.Paint(Anim.BronzeBadge, 0);
                                    PaintTextBuf(TitleFont, 'C', BadgeX + (Anim.BronzeBadge_TextMinX + Anim.BronzeBadge_TextMaxX >> 1), 'C', BadgeY + (Anim.BronzeBadge_TextMinY + Anim.BronzeBadge_TextMaxY >> 1));
                                }

                                // awards
                                int AwardOffsDX = Anim.MapsScreen_Award2PosX - Anim.MapsScreen_Award1PosX;
                                int AwardX = ScreenOffsX + Anim.MapsScreen_Award1PosX;
                                int AwardY = MY + Anim.MapsScreen_Award1PosY;
                                // On narrow screens the award icons start at a fixed X of 112.
                                if (ScreenOffsX < 0)
                                    AwardX = 112;
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);
                                    // The finish-healthy icon is always drawn. Frame 0 shows an
                                    // earned award and frame 1 one not yet earned.
                                    AnimPlayer.Paint(Anim.MapAward_FinishHealthy, HasStoryMapAward(i, 0) ? 0 : 1);
                                    AwardX += AwardOffsDX;
                                }

                                // Later icons are drawn only for features the map contains, and
                                // AwardX advances only after a drawn icon, so they pack to the
                                // left without gaps.
                                if (MapInfo.StoryMapHasWeakEnemies(i))
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);
                                    AnimPlayer.Paint(Anim.MapAward_Clear, HasStoryMapAward(i, 1) ? 0 : 1);
                                    AwardX += AwardOffsDX;
                                }
                                if (MapInfo.StoryMapHasGoalUnits(i))
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);

                                    AnimPlayer.Paint(Anim.MapAward_EradicateVIPs, HasStoryMapAward(i, 2) ? 0 : 1);

                                    AwardX += AwardOffsDX;
                                }
                                if (MapInfo.StoryMapHasMechs(i))
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);

                                    AnimPlayer.Paint(Anim.MapAward_EradicateMechs, HasStoryMapAward(i, 3) ? 0 : 1);

                                    AwardX += AwardOffsDX;
                                }
                                if (MapInfo.StoryMapHasTunnel(i))
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);
                                    AnimPlayer.Paint(Anim.MapAward_SurviveInTunnel, HasStoryMapAward(i, 4) ? 0 : 1);
                                }

                                Global.TextBuf_Reset();
                                Global.TextBuf_WriteInt(MapScore);
                                // The best score is right-aligned, 20 pixels from the screen edge
                                // on narrow screens.
                                if (ScreenOffsX < 0) {
                                    PaintTextBuf(TitleFont, 'R', Global.ScreenWidth - 20, 'C', MapBoxCenterY);
                                } else {
                                    PaintTextBuf(TitleFont, 'R', ScreenOffsX + Anim.MapsScreen_ScoreTextMaxX, 'C', MapBoxCenterY);
                                }

                            }
                            else
                            {
                                AnimPlayer.SetPos(MapsMinX + MapsMaxX >> 1, MapBoxCenterY);
                                AnimPlayer.Paint(Anim.MapLock, 0);
                            }
                    }
                }

                Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);

                // The scroll bar appears only when the list is taller than the list box.
                if (MapsVisRange < MapsAllRange)
                {
                    int ScrollBarHeight = Anim.MapsScreen_ScrollBarMaxY - Anim.MapsScreen_ScrollBarMinY;
                    int ScrollBarVisHeight = WidgetShowCalcHeight(MapsShowIndex, ScrollBarHeight);
                    if (ScrollBarVisHeight != 0)
                    {
                        int ScrollBarVisTop = ScreenOffsY + (Anim.MapsScreen_ScrollBarMinY + Anim.MapsScreen_ScrollBarMaxY >> 1) - (ScrollBarVisHeight >> 1);
                        int ScrollBarVisBottom = ScrollBarVisTop + ScrollBarVisHeight;
                        int ScrollBarMinX = ScreenOffsX + Anim.MapsScreen_ScrollBarMinX;
                        int ScrollBarMaxX = ScreenOffsX + Anim.MapsScreen_ScrollBarMaxX;
                        if(ScreenOffsX < 0) {
                            ScrollBarMaxX = Global.ScreenWidth;
                            // On narrow screens the bar is pinned to the right edge, using the
                            // book window's scroll bar width.
                            ScrollBarMinX = ScrollBarMaxX - (Anim.BookWindow_ScrollBarMaxX - Anim.BookWindow_ScrollBarMinX);
                        }
                        PaintScrollBar(ScrollBarMinX, ScrollBarMaxX, ScrollBarVisTop, ScrollBarVisBottom, MapsAllRange, MapsVisRange, MapsScrollPos);


                    }
                }

                {
                    int TotalScoreBarHeight     = Anim.MapsScreen_TotalScoreBarMaxY - Anim.MapsScreen_TotalScoreBarMinY;
                    int TotalScoreBarVisHeight  = WidgetShowCalcHeight(TotalScoreBarShowIndex, TotalScoreBarHeight);
                    if (TotalScoreBarVisHeight != 0)
                    {
                        // While the bar animates, drawing is clipped to a centred band of the
                        // current height.
                        if (TotalScoreBarVisHeight < TotalScoreBarHeight)
                        {
                            int TotalScoreBarCenterY    = Anim.MapsScreen_TotalScoreBarMinY + Anim.MapsScreen_TotalScoreBarMaxY >> 1;
                            int TotalScoreBarVisTop     = TotalScoreBarCenterY - (TotalScoreBarVisHeight >> 1);
                            int TotalScoreBarVisBottom  = TotalScoreBarVisTop + TotalScoreBarVisHeight;
                            Global.Graphics2D.setClip(0, Global.ScreenHeight - TotalScoreBarVisBottom, Global.ScreenWidth, TotalScoreBarVisHeight);
                        }

                        AnimPlayer.SetPos(ScreenOffsX, 0);
                        AnimPlayer.SetNodeVis(Anim.MapsScreen_TotalScoreBar, true);
                        AnimPlayer.Paint(Anim.MapsScreen, 0);
                        AnimPlayer.ResetNodeParams();

                        if (TotalScoreBarVisHeight < TotalScoreBarHeight){
                            Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                        }

                        if (TotalScoreBarVisHeight == TotalScoreBarHeight)
                        {
                            // On 360-wide canvases the smaller content font keeps the total-score
                            // label and value on one line.
                            boolean ShortInterface = ScreenCanvas.width == 360;
                            if(ScreenOffsX < 0) {
                                PaintText(Strings.getProperty("total_score"), ShortInterface ? ContentFont : TitleFont, 'L', 0, 'C', (Anim.MapsScreen_TotalScoreTextMinY + Anim.MapsScreen_TotalScoreTextMaxY) >> 1);
                            } else {
                                PaintText(Strings.getProperty("total_score"), ShortInterface ? ContentFont : TitleFont, 'L', ScreenOffsX + Anim.MapsScreen_TotalScoreTextMinX, 'C', (Anim.MapsScreen_TotalScoreTextMinY + Anim.MapsScreen_TotalScoreTextMaxY) >> 1);
                            }

                            Global.TextBuf_Reset();
                            Global.TextBuf_WriteLong(getScore(GetScoresNum(GameMode, SelMapIndex)));
                            if(ScreenOffsX < 0) {
                                PaintTextBuf(ShortInterface ? ContentFont : TitleFont, 'R', Global.ScreenWidth, 'C', (Anim.MapsScreen_TotalScoreTextMinY + Anim.MapsScreen_TotalScoreTextMaxY) >> 1);
                            } else {
                                PaintTextBuf(ShortInterface ? ContentFont : TitleFont, 'R', ScreenOffsX + Anim.MapsScreen_TotalScoreTextMaxX, 'C', (Anim.MapsScreen_TotalScoreTextMinY + Anim.MapsScreen_TotalScoreTextMaxY) >> 1);
                            }
                        }
                    }
                }
                break;
            }

            case ScreenMessageType_KeyDown: // key pressed
            {
                switch (Param1)
                {
                    // Key 7 moves the selection to the previous map and key 6 to the next, within
                    // 0..17.
                    case 7:
                    {
                        int NewSelIndex = SelMapIndex - 1;
                        if (NewSelIndex >= 0)
                        {
                            SelectStoryMap(NewSelIndex);
                        }
                        break;
                    }
                    case 6:
                    {
                        int NewSelIndex = SelMapIndex + 1;
                        if (NewSelIndex < 18)
                        {
                            SelectStoryMap(NewSelIndex);
                        }
                        break;
                    }
                    case 3:
                    {
                        // Scrolls the selection into view before starting, in case the player
                        // scrolled away from it.
                        EnsureSelStoryMapBoxIsVisible();
                        if (StoryMapIsAvail(SelMapIndex))
                        {
                            // Starting a map flashes its box, resets the hero, runs the demo check
                            // and moves on through the lock screen or straight to loading.
                            SelMapFlashStartTime = GUITime;
                            Reset();
                            demoend(SelMapIndex, 0);
                            toLockScreenOrMap();
                        }
                        break;
                    }
                }
                break;
            }

            case ScreenMessageType_PointerDown: // pointer pressed
            {
                int ScreenOffsX = Global.ScreenWidth - Anim.MapsScreen_ScreenWidth >> 1;
                int ScreenOffsY = Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1;

                // Only a press inside the list box starts a possible drag or tap.
                if (
                        ScreenOffsX + Anim.MapsScreen_ListBoxMinX <= Kbd.PointerX && Kbd.PointerX < ScreenOffsX + Anim.MapsScreen_ListBoxMaxX
                                &&
                                ScreenOffsY + Anim.MapsScreen_ListBoxMinY <= Kbd.PointerY && Kbd.PointerY < ScreenOffsY + Anim.MapsScreen_ListBoxMaxY
                        )
                {
                    MapsDragStartScrollPos = MapsScrollPos;
                    // This is return, not break, so the oldScreenId = Screen_None at the end of the handler
                    // is skipped and oldScreenId stays 6 after a press inside the list box.
                    return;
                }

                break;
            }

            case ScreenMessageType_PointerDrag: // pointer dragged

                // Scrolls only after the pointer has left the tap area and when the list is taller
                // than the box. The drag distance adds to the scroll start, clamped to 0..AllRange
                // - VisRange.
                if (Integer.MIN_VALUE != MapsDragStartScrollPos)
                {
                    boolean DragEnabled = !DragIsLocal && MapsVisRange < MapsAllRange;
                    if (DragEnabled )
                    {
                        int PointerShiftY = Kbd.PointerY - DragStartPointerY;
                        MapsScrollPos = Global.Clamp(MapsDragStartScrollPos + PointerShiftY, 0, MapsAllRange - MapsVisRange);
                    }
                }
                break;

            case ScreenMessageType_PointerUp: // pointer released
            {
                if (Integer.MIN_VALUE != MapsDragStartScrollPos)
                {
                    MapsDragStartScrollPos = Integer.MIN_VALUE;

                    // A release that never left the tap area is a tap; the code below finds the
                    // touched box using the same layout as the painter.
                    if (DragIsLocal)
                    {

                        int ScreenOffsY = Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1;
                        int ListBoxTop = ScreenOffsY + Anim.MapsScreen_ListBoxMinY;
                        int ListBoxBottom = ScreenOffsY + Anim.MapsScreen_ListBoxMaxY;
                        int TouchedIndex = Integer.MIN_VALUE;
                        if (ListBoxTop <= Kbd.PointerY && Kbd.PointerY < ListBoxBottom)
                        {
                            int ScreenOffsX = Global.ScreenWidth - Anim.MapsScreen_ScreenWidth >> 1;
                            int MapsMinX = ScreenOffsX + Anim.MapsScreen_MapBox1MinX;
                            int MapsMaxX = ScreenOffsX + Anim.MapsScreen_MapBox1MaxX;
                            if (MapsMinX <= Kbd.PointerX && Kbd.PointerX < MapsMaxX)
                            {
                                int MapBoxHeight = Anim.MapsScreen_MapBox1MaxY - Anim.MapsScreen_MapBox1MinY;
                                int DY = Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY;
                                for (int i = 0; i < 18; ++i)
                                {
                                    int MapBoxVisHeight;
                                    if (i == SelMapIndex && SelMapFlashStartTime != Integer.MIN_VALUE)
                                        MapBoxVisHeight = MapBoxHeight;
                                    else if ((MapBoxVisHeight = WidgetShowCalcHeight(MapsShowIndex, MapBoxHeight)) == 0)
                                        continue;
                                    int MY = ScreenOffsY - i * DY + MapsScrollPos;
                                    int MapBoxCenterY = MY + (Anim.MapsScreen_MapBox1MinY + Anim.MapsScreen_MapBox1MaxY >> 1);
                                    int MapBoxVisTop = MapBoxCenterY - (MapBoxVisHeight >> 1);
                                    int MapBoxVisBottom = MapBoxVisTop + MapBoxVisHeight;
                                    if (MapBoxVisTop <= Kbd.PointerY && Kbd.PointerY < MapBoxVisBottom)
                                    {
                                        TouchedIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                        if (TouchedIndex != Integer.MIN_VALUE)
                        {
                            // A tap on another map selects it, and then equals the selection, so
                            // one tap both selects and starts an available map.
                            if (TouchedIndex != SelMapIndex)
                            {
                                SelectStoryMap(TouchedIndex);
                            }
                            if (TouchedIndex == SelMapIndex)
                            {
                                EnsureSelStoryMapBoxIsVisible();
                                if (StoryMapIsAvail(SelMapIndex))
                                {
                                    SelMapFlashStartTime = GUITime;
                                    Reset();
                                    demoend(SelMapIndex, 0);
                                    toLockScreenOrMap();
                                }
                            }
                        }
                    }
                }
                break;
            }

            default:
            {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }

        oldScreenId = Screen_None;
    }

    /**
     * Selects a map and scrolls the list so the selection is visible.
     */
    static void SelectStoryMap(int MapIndex)
    {
        SelMapIndex = MapIndex;
        EnsureSelStoryMapBoxIsVisible();
    }

    // scrolls the list so that the selected map box lies inside the list box
    static void EnsureSelStoryMapBoxIsVisible()
    {
        // The lower bound grows by DY per row. With DY = 50, selecting map 6 raises the lowest
        // allowed scroll by 300, and the upper bound keeps the box bottom inside the list box.
        int DY = Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY;
        MapsScrollPos = Math.max(MapsScrollPos, Anim.MapsScreen_ListBoxMinY - Anim.MapsScreen_MapBox1MinY + SelMapIndex * DY);
        MapsScrollPos = Math.min(MapsScrollPos, Anim.MapsScreen_ListBoxMaxY - Anim.MapsScreen_MapBox1MaxY + SelMapIndex * DY);
    }

    // a map is available once the previous map has the pass award of the current game mode
    static boolean StoryMapIsAvail(int MapIndex)
    {
        // Map 0 is always available. In nightmare and mini-game modes every later map reports
        // unavailable here.
        if (MapIndex == 0)
            return true;
        switch (GameMode)
        {
            case 0:
                return HasStoryMapAward(MapIndex - 1, 5);
            case 1:
                return HasStoryMapAward(MapIndex - 1, 7);
            default:
                return false;
        }
    }

    /**
     * A map counts as passed in any of the three modes.
     */
    static boolean StoryMapIsPassed(int MapIndex)
    {
        return HasStoryMapAward(MapIndex, 5) || HasStoryMapAward(MapIndex, 7) || HasStoryMapAward(MapIndex, 6);
    }

	/**
	 * Shows a window explaining each per-map award icon, reached from the map list.
	 */
	static void Info2Screen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case ScreenMessageType_Back:
				// back
				ChangeScreen(Screen_StoryMaps);
			break;

			case ScreenMessageType_Init:

				AddScreenTitle(Strings.getProperty("information"));

				Info2WindowShowIndex = AddWidgetShow();

				AddSwitches(0, 5);
			break;

			case ScreenMessageType_PaintWidgets:

				// The window animates open, and the icons and texts are drawn only when it is
				// fully open.
				int ShowH = WidgetShowCalcHeight(Info2WindowShowIndex, Anim.Info2Screen_WindowMaxY - Anim.Info2Screen_WindowMinY);

				if(ShowH != 0)
				{
					int BaseX = (Global.ScreenWidth - Anim.Info2Screen_ScreenWidth) >> 1;
					int BaseY = (Global.ScreenHeight - Anim.Info2Screen_ScreenHeight) >> 1;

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
							gfx_w = gfx_w + 18;
							gfx_wval = Global.ScreenWidth - 50;
							gfx_posx = 8;
						}
						AnimPlayer.SetPos(gfx_posx, Anim.Info2Screen_FinishHealthyPosY + BaseY);
						AnimPlayer.Paint(Anim.MapAward_FinishHealthy, 0);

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
	 * Loads the selected map behind the progress bar, then enters the play screen once the bar's
	 * done animation has finished.
	 */
	static void LoadMapScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case ScreenMessageType_PaintWidgets:

				PaintLoadProgressBar();

			break;

			case ScreenMessageType_Update:

				// The screen waits for the done animation as well as the load, so the bar visibly
				// fills before play starts.
				if (!LoadProgressBarIsShown())
				{
					Map.LoadDone();

					ChangeScreen(Screen_PlayMap);
				}

			break;

			case ScreenMessageType_Init:

				// State 0 paints the empty bar in the repaint that follows.
				LoadState = 0;

				Main.Paint();

				InitMapWidgets();

				// load map
				LoadProgressMax = 0;
				// Maps are numbered from 1 in file names: SelMapIndex 4 loads "/maps/5.map".
				Map.StartLoad("/maps/" + (SelMapIndex + 1) + ".map");

				// mark needed pics
				Map.MarkPics();

				// HUD and multiplier pictures are marked along with the map's own pictures, so one
				// load covers both.
				AnimPlayer.Mark(Anim.HUD, 1);
				AnimPlayer.Mark(Anim.HUDButton, 1);
				AnimPlayer.Mark(Anim.ScoreMultX2, 1);
				AnimPlayer.Mark(Anim.ScoreMultX3, 1);
				AnimPlayer.Mark(Anim.ScoreMultX4, 1);

				StartLoad();

			break;

			case ScreenMessageType_Term:

				// Play starts with the map as background and no awards pending from earlier maps.
				BackgroundId = 1;

				NewAwards = false;
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

	/**
	 * Leaves a map: frees the map and transient animation pictures and stops the count pane and
	 * multiplier banner.
	 */
	static void ExitMap()
	{
		Map.FreePics();

		AnimPlayer.FreeTransientPics();

		TermMapWidgets();
	}

	/**
	 * Restarts the current map without the load screen: HUD widgets are rebuilt and the map data
	 * is reloaded; the pictures stay loaded because nothing frees them.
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

	/**
	 * Runs the map. Keys and taps go to the HUD buttons first and then to the map, each Update
	 * advances the map and watches for the end or a defeat, and leaving towards the finish screen
	 * records the results.
	 */
	static void PlayMapScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case ScreenMessageType_KeyDown:

				// Key 1 activates the left HUD button, key 2 opens the pause menu, key 3 activates
				// the right HUD button, and other keys go to the map.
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
								ChangeScreen(Screen_Shop);
							break;
						}
					break;

					// pause menu
					case 2:
						ChangeScreen(Screen_Pause);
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
								Map.KeyDown(Kbd.Key_Fire);
							break;
						}
					break;

					default:
						Map.KeyDown(p1);
						break;
				}

			break;
			case ScreenMessageType_PointerDown:
			{
				// Right-side HUD elements shift by the full extra screen width, and centred ones
				// by half of it.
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
					ChangeScreen(Screen_Pause);
					return;
				}

				// Each hit box is the button's layout rectangle grown by LMR_SwitchOffset on every
				// side.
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
							ChangeScreen(Screen_Shop);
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
						// The more button has no hit test: any tap not taken by an earlier button
						// activates it while it is shown.
						Map.MoreButtonActivated();
						return;
				}

				// scroll screen
				Map.PointerDown();
			}
			break;
			case ScreenMessageType_PointerDrag:

				Map.PointerDrag();

			break;
			case ScreenMessageType_PointerUp:

				Map.PointerUp();

			break;

			case ScreenMessageType_Term:

				// The wipe starts covering the screen as the map leaves.
				ShowInterlace();

				// Results are recorded while the play screen terminates, so the finish screen's
				// Init already sees the new stats and NewAwards.
				if (NewScreenId == Screen_Finish)
				{
					// the first 18 maps belong to the story
					if (SelMapIndex < 18)
						HandleStoryMapFinish();
					else
						HandleMiniGameMapFinish();

					BackgroundId = 0;
				}

			break;

			case ScreenMessageType_Init:

				// Entering the map uncovers the wipe started by the load screen or an earlier
				// Term.
				HideInterlace();

			break;

			case ScreenMessageType_Update:

				// Losing focus or the paused flag moves to the pause menu instead of advancing the
				// map.
				if (paused || Main.GameIsOccluded)
				{
					ChangeScreen(Screen_Pause);
				} else
				{
					Map.AdvanceTime();

					if (Map.Exit)
					{

						ChangeScreen(Screen_Finish);

					} else
					{
						switch (Map.PlayMode)
						{
							case 0:
									// Reset every tick and set again only when the last life has
									// just been lost.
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
												// On defeat in a story mode the rescue-life offer
												// comes first when that product is sold. Otherwise
												// nightmare offers a paid replay (or gives up when
												// that is not sold), and the other modes go to the
												// free replay question.
												if(isProductSupported(5)){
													ChangeScreen(Screen_BuyRescueLife);
												}else if (GameMode == 2)
												{
													if(isProductSupported(4)) {
														ChangeScreen(Screen_Replay);
													} else {
														HandleBuyResult_Replay(false);
													}
												} else
												{
													HandleBuyResult_BuyRescueLife(false);
												}
											break;
											case 3:
												ChangeScreen(Screen_Finish);
											break;
										}
									}
								break;

							case 1:
							case 2:
									// Bomber play modes end when the bomber's health reaches zero.
									// Story modes then go straight to the replay question, with no
									// life to buy.
									if (Bomber.Health() == 0)
									{
										switch (GameMode)
										{
											case 0:
											case 1:
											case 2:
												ChangeScreen(Screen_Replay);
											break;
											case 3:
												ChangeScreen(Screen_Finish);
											break;
										}
									}
								break;
						}
					}

				}

			break;

			// ignored here instead of going to the default handler
			case ScreenMessageType_PaintGameLogo:
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

	/**
	 * Pause menu: continue, replay (disabled in nightmare), sound toggle, shop when the map allows
	 * it, help, and exit to the main menu.
	 */
	static void PauseScreen_HandleMessage(int msgType, int p1, int p2)
	{
		switch (msgType)
		{
			case ScreenMessageType_Init:

				AddScreenTitle(Strings.getProperty("pause"));

				AddMenuButton(0, Strings.getProperty("continue"));
				// replay is not allowed in game mode 2
				AddMenuButton(1, Strings.getProperty("replay"), (GameMode != 2));
				
				// The enabled look shows whether sound is on; the button still works while it
				// looks disabled.
				AddMenuButton(2, Strings.getProperty("sound_toggle"), volumeOn);
				if (Map.ShopIsAvail()) {
					AddMenuButton(3, Strings.getProperty("shop"));
				}
				AddMenuButton(4, Strings.getProperty("help"));

				AddMenuButton(5, Strings.getProperty("exit_to_menu"));
				
				AddSwitches(4, 5);

			break;

			case ScreenMessageType_KeyDown:
				// With CHEAT, key 4 loses the map and key 5 finishes it; either way play resumes
				// so the map's own update reacts.
				if(CHEAT)
				{
					switch (p1)
					{
						// lose the level
						case 4:
							Hero.NumLives = -1;
							ChangeScreen(Screen_PlayMap);
							break;
						// win the level
						case 5:
							Map.ExitSuccessCHEAT();
							ChangeScreen(Screen_PlayMap);
							break;
					}
				}

			break;

			case ScreenMessageType_Back:
				ChangeScreen(Screen_PlayMap);
			break;

			case ScreenMessageType_PointerDown:
				if (CHEAT)
				{
					// Cheat taps below the title: the left half loses the map and the right half
					// finishes it.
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
						ChangeScreen(Screen_PlayMap);
					}
				}

			break;

			case ScreenMessageType_MenuButtonAction:
				switch (p1)
				{
					case 0:
							// Continue
							ChangeScreen(Screen_PlayMap);
						break;
					case 1:
						if(GameMode != 2) {
							MyTrack("/Restartonpause", "track Restartonpause, kliknuli na Pereigrat v menu pausi");
							ChangeScreen(Screen_ConfirmReplay);
						} else {
							AddPopupMessageBox(Strings.getProperty("replay_in_nightmare"), 1);
						}
						break;
					case 2:
						// The choice is saved globally, so it survives restarts.
						volumeOn = !volumeOn;
						HCLib.setGlobalProperty("volumeOn", volumeOn);
						HCLib.saveGlobalProperties();
						
						// The current track stops before a possible restart, so toggling on
						// restarts the map's music from the start.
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
						// Keeps the map category, so the return to the play screen does not switch
						// tracks again.
						playMusicNumber =1;
						
						break;
					case 3:
						fromBarShop = true;
						MyTrack("/Lookshoponpause"+ getTrackLevelNumber(SelMapIndex), "track Lookshoponpause, level" +getTrackLevelNumber(SelMapIndex) +  ", poshli v magazin iz menu pausi");
						ChangeScreen(Screen_Shop);
						break;
					case 4:
						HelpReturnScreen = Screen_Pause;
						MyTrack("/Lookhelponpause", "track Lookhelponpause, kliknuli Spravka v menu pausi");
						ChangeScreen(Screen_Help);
						break;						
					case 5:
						ChangeScreen(Screen_ConfirmExitToMainMenu);
						break;
				}
			break;

			default:
				DefHandleScreenMessage(msgType, p1, p2);
			break;
		}
	}

    /**
     * 0..17 are story maps, 18 the tunnel mini game and 19 the paratrooper mini game; the file
     * name uses SelMapIndex + 1.
     */
    static int SelMapIndex = 0;

    /**
     * Confirms a replay from the pause menu. The map is reloaded when this screen terminates
     * towards the play screen.
     */
    static void ConfirmReplayScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case ScreenMessageType_Init:
                AddScreenTitle(Strings.getProperty("replay"));
                AddMessageBox(Strings.getProperty("confirm_query"), 0);
                AddSwitches(1, 2);
                break;
            case ScreenMessageType_Term:
                switch (NewScreenId)
                {
                    case Screen_PlayMap:
                        if (Map.PlayMode == 0)
                        {
                            // In ground play, lives go back to those banked on levels 2 and 3, are
                            // saved, and the hero is reset before the reload.
                            Profile.Active.NumLives = (Hero.NumLivesOnLevel2 + Hero.NumLivesOnLevel3);
                            Profile.Active.save();
                            Game.Reset();
                        }
                        Game.ReplayMap();
                        break;
                }
                break;
            case ScreenMessageType_Yes:
                Game.ChangeScreen(Screen_PlayMap);
                break;
            case ScreenMessageType_No:
                Game.ChangeScreen(Screen_Pause);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Shop with the products that can be bought; the raw cases are Init (0), Back (5) and menu
     * button (7). Armor is offered only below 100.
     */
    static void ShopScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                AddScreenTitle(Strings.getProperty("shop"));
                if (isProductSupported(5)) {
                    AddMenuButton(0, Strings.getProperty("buy_life_"));
                }
                if (isProductSupported(6)) {
                    AddMenuButton(1, Strings.getProperty("buy_ultimate_"));
                }
                if ((isProductSupported(7)) && (Hero.Armor < 100)) {
                    AddMenuButton(2, Strings.getProperty("buy_max_armor_"));
                }
                
                AddSwitches(4, 5);
                break;
            case 5:
                Game.ChangeScreen(Screen_Pause);
                break;
            case 7:
                switch (Param1)
                {
                    case 0:
                        if (isProductSupported(5)) {
                            BuyingType = 7;
                        }
                        break;
                    case 1:
                        if (isProductSupported(6)) {
                            BuyingType = 8;
                            whereFromBuy = 0;
                        }
                    break;
                    case 2:
                        if (isProductSupported(7)) {
                            BuyingType = 9;
                            whereFromBuy = 0;
                        }
                    break;
                }
                
                // Every choice leads to the buy screen, and its result comes back through
                // HandleBuyResult_Shop.
                HandleBuyResultFunc = 3;
                Game.ChangeScreen(Screen_Buy);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Applies a successful purchase to the running map: armor to 100, one extra life that is also
     * banked, or one more ultimate. Then returns to the shop.
     */
    static void HandleBuyResult_Shop(boolean BuyResult)
    {
        if (BuyResult) {
            switch (BuyingType)
            {
                case 9:
                    Hero.Armor = 100;
                    break;
                case 7:
                    Hero.NumLives += 1;
                    Hero.NumLivesOnLevel3 += 1;
                    break;
                case 8:
                    Hero.NumUltimates++;
                    break;
            }
        }
        Game.ChangeScreen(Screen_Shop);
    }

    /**
     * Confirms leaving the map for the main menu. The map is freed when this screen terminates
     * towards the main menu.
     */
    static void ConfirmExitToMainMenuScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case ScreenMessageType_Init:
                AddScreenTitle(Strings.getProperty("exit_to_menu"));
                AddMessageBox(Strings.getProperty("confirm_query"), 0);
                AddSwitches(1, 2);
                break;
            case ScreenMessageType_Term:
                switch (NewScreenId)
                {
                    case Screen_MainMenu:
                        ExitMap();
                        BackgroundId = 0;
                        break;
                }
                break;
            case ScreenMessageType_Yes:
                // Lives are saved as those banked on levels 2 and 3 before leaving.
                Profile.Active.NumLives = (Hero.NumLivesOnLevel2 + Hero.NumLivesOnLevel3);
                Profile.Active.save();
                Game.ChangeScreen(Screen_MainMenu);
                break;
            case ScreenMessageType_No:
                Game.ChangeScreen(Screen_Pause);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Asks whether to sync progress before exiting. Yes makes StartNewScreen run the sync and show
     * its result; No goes to the exit question.
     */
    static void ConfirmSyncProgress_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init:
                AddScreenTitle(" ");
                AddMessageBox(Strings.getProperty("SYNC_Q"),1);
                AddSwitches(1, 2);
                break;
            case ScreenMessageType_Yes:
                syncProgress = true;
                Game.ChangeScreen(Screen_ResultInfo);
                break;
            case ScreenMessageType_No:
                Game.ChangeScreen(Screen_SelectYesNo);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Asks before opening the more-games link; either answer returns to the main menu.
     */
    static void ToMoreGames_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init:
                AddScreenTitle(Strings.getProperty("more_games"));
                AddMessageBox(Strings.getProperty("HC-T-MOREGAMES"),1);
                AddSwitches(1, 2);
                break;
            case ScreenMessageType_Yes:
                MyTrack("/moregames", "track MoreGames, kliknuli MoreGames");
                Profile.Active.openMoreGamesURL();
                Game.ChangeScreen(Screen_MainMenu);
                break;
            case ScreenMessageType_No:
                Game.ChangeScreen(Screen_MainMenu);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Generic yes/no screen. Title and question come from CurScreenHandleMessage, and goBackScreen
     * decides what each answer does.
     */
    static void SelectYesNo_HandleMessage(int MessageType, int Param1, int Param2,String Title,String Quest) {
        switch (MessageType) {
            case ScreenMessageType_Init:
                 AddScreenTitle(Title);
                 // The exit and plain confirmation texts use the single-line box; any other
                 // question, such as the server questions, is wrapped.
                 if (Quest.equals(Strings.getProperty("exit_full"))||Quest.equals(Strings.getProperty("confirm_query"))) 
                 AddMessageBox(Quest,0);
                 else
                 AddMessageBox(Quest,1);
                 AddSwitches(1, 2);
                 break;
            case ScreenMessageType_Yes:
                 // From the main menu, the profile chooser or the sync result (3, 23, 31), Yes
                 // exits the application; from awards or finish (16, 13), Yes runs the server
                 // request on entering ResultInfo.
                 switch(Game.goBackScreen) {
                     case 3:
                     case 23:
                         Main.Exit();
                         break;
                     case 31:
                         Main.Exit();
                         break;
                     case 16:
                     case 13:
                         Game.ChangeScreen(Screen_ResultInfo);
                         break;
                  }
                  break;
            case ScreenMessageType_No:
                switch(goBackScreen){
                    case 23:
                         Game.ChooseProfileReturnScreen = Screen_MainMenu;
                         Game.ChangeScreen(Screen_ChooseProfile);
                         break;
                    case 16:
                         if (YourCraftProfile.isEnabled()) {
                             Game.AwardsReturnScreen = Screen_Achievements;
                             Game.goBackScreen = 14;
                             Game.ChangeScreen(Screen_Awards);
                         }
                         else {
                             Game.AwardsReturnScreen = Screen_MainMenu;
                             Game.goBackScreen = 3;
                             Game.ChangeScreen(Screen_Awards);
                         }
                         break;
                    case 31:
                         Game.ChangeScreen(Screen_MainMenu);
                         break;
                    default:
                         // Other callers come back to the screen whose id is in goBackScreen.
                         Game.ChangeScreen(goBackScreen);
                         
                 }
                 break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }        
    }

    /**
     * Shows the title and text prepared by StartNewScreen or Records. Back returns to awards or
     * finish, back to the exit question after the progress sync, or to the main menu.
     */
    static void ShowResultInfo_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init:
                AddScreenTitle(Game.getMyTitle());
                AddMessageBox(Game.getMyMess(),1);
                AddSwitches(0, 5); 
                break;
            case ScreenMessageType_Back:
                switch(Game.goBackScreen) {
                    case 16:
                    case 13:
                         // If the awards screen has already cleared its return target, the screen
                         // named by goBackScreen becomes it.
                         if (AwardsReturnScreen == Screen_None) {
                             AwardsReturnScreen = goBackScreen;
                         }
                         Game.ChangeScreen(goBackScreen);
                         break;
                    case 31:
                         Game.ChangeScreen(Screen_SelectYesNo);
                         break;
                    default: 
                         Game.ChangeScreen(Screen_MainMenu);
                }
                break;
           default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }        
    }
    
    static String getMyMess() {
        return myMess;
    }
    
    static String getMyTitle() {
        return myTitle;
    }
    

    /**
     * Waits for a purchase of BuyingType. Init starts the request and records analytics; Yes, No,
     * popup hides, purchase-state changes and a 3-second pointer timeout all end in
     * HandleBuyResult.
     */
    static void BuyScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                // -1 marks the request as not started, so the timeout check below stays off if the
                // request fails.
                BuyTime = -1;
                switch (BuyingType)
                {
                    case 1:
                        AddScreenTitle(Strings.getProperty("buy_demolition"));
                        break;
                    case 6:
                        AddScreenTitle(Strings.getProperty("replay"));
                        break;
                    case 7:
                        AddScreenTitle(Strings.getProperty("buy_life_"));
                        break;
                    case 8:
                        AddScreenTitle(Strings.getProperty("buy_ultimate_"));
                        break;
                    case 9:
                        AddScreenTitle(Strings.getProperty("buy_max_armor_"));
                }
                // map the buying type to the product id
                int tmp= 3;
                
                // BuyingType 7 becomes product 5, 8 becomes 6 and 9 becomes 7; an unknown type
                // gives -1.
                switch (BuyingType) {
                        case 1 :
                                 tmp= 0;
                            break;
                        case 2 :
                                 tmp= 1;
                                 break;
                        case 6 :
                                 tmp= 4;
                                 break;
                        case 4 :
                                  tmp= 2;
                                  break;
                        case 5 :
                                  tmp= 3;
                                  break;
                        case 7 :
                                  tmp= 5;
                                  break;
                        case 8 :
                                tmp= 6;
                                break;
                        case 9 :
                                tmp= 7;
                                break;
                        default:
                            tmp = -1;
                }
                
                // A refused request shows an error popup. The screen then stays until a popup
                // hide, No or a purchase-state message decides the result.
                if (!purchaseProduct(tmp)) {
                    Game.AddPopupMessageBox(Strings.getProperty("error"), 0);
                }
                else {
                    BuyTime = System.currentTimeMillis();
                    // Products 5, 6 and 7 (life, ultimate, armor) also record where the purchase
                    // was made: after a defeat, in the pause shop, or from the HUD.
                    if (tmp == 5) {
                        if (loseLevel) {
                            Game.MyTrack("/buylifeafterdeath" + getTrackLevelNumber(SelMapIndex), "track buylifeafterdeath" + getTrackLevelNumber(SelMapIndex) + ", kupili zhizn posle proigrisha");
                        }
                        Game.MyTrack("/buysomething01", "track buysomething01, kupili zhizn");
                        if (fromBarShop) {
                            Game.MyTrack("/buyinshop" + getTrackLevelNumber(SelMapIndex) +"_01", "track buyinshop"+ getTrackLevelNumber(SelMapIndex) +"_01, kupili zhizn v magazine");
                        }
                        else {
                            Game.MyTrack("/buyanything" + getTrackLevelNumber(SelMapIndex), "track buyanything" + getTrackLevelNumber(SelMapIndex) + ", kupili chto-to na urovne");
                        }
                        
                    }
                    else if (tmp == 6) {
                        Game.MyTrack("/buysomething02", "track buysomething02, kupili vistrel");
                        if (fromBarShop) {
                            Game.MyTrack("/buyinshop" + getTrackLevelNumber(SelMapIndex) + "_02", "track buyinshop" + getTrackLevelNumber(SelMapIndex) + "_02, kupili vistrel(absolut) v magazine");
                        }
                        else {
                            Game.MyTrack("/buyanything" + getTrackLevelNumber(SelMapIndex), "track buyanything" + getTrackLevelNumber(SelMapIndex) + ", kupili chto-to na urovne");
                        }                    
                    }
                    else if (tmp == 7) {
                        Game.MyTrack("/buysomething03", "track buysomething03, kupili bronju");
                        if (fromBarShop) {
                            Game.MyTrack("/buyinshop" + getTrackLevelNumber(SelMapIndex) + "_03", "track buyinshop" + getTrackLevelNumber(SelMapIndex) + "_03, kupili bronju v magazine");
                        }
                        else {
                            Game.MyTrack("/buyanything" + getTrackLevelNumber(SelMapIndex), "track buyanything" + getTrackLevelNumber(SelMapIndex) + ", kupili chto-to na urovne");
                        }                    
                    
                    }
                }
                
                break;
            // Term clears the pending purchase, so a stale type or handler cannot apply later.
            case 1:
                BuyingType = 0;
                HandleBuyResultFunc = 0;
                break;
            // Raw case 15 is a pointer press. More than 3000 ms after the request, a press counts
            // as a failed purchase.
            case 15:
                if (BuyTime > 0)
                {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - BuyTime > 3000L) {
                        HandleBuyResult(false);
                    }
                }
                break;
            case 2:
                HandleBuyResult(true);
                break;
            // Raw case 22 carries the purchase state in Param2: 0 succeeds, 3 shows an error and
            // keeps waiting, and any other value fails.
            case 22:
                switch (Param2) {
                    case 3:
                        Game.AddPopupMessageBox(Strings.getProperty("error"), 0);
                        break;
                    case 0:
                        HandleBuyResult(true);
                        break;
                    case 1:
                    case 2:
                    case 5:
                    default:
                        HandleBuyResult(false);
                    }
                break;
            case 23:
                HandleBuyResult(false);
                break;
            case 3:
                HandleBuyResult(false);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * Offers to buy a life after the last one is lost. Yes starts the purchase with the
     * rescue-life result handler, and No takes the no-purchase path.
     */
    static void BuyRescueLifeScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                AddScreenTitle(Strings.getProperty("buy_life_"));
                AddMessageBox(Strings.getProperty("buy_rescue_life"), 1);
                AddSwitches(1, 2);
                break;
            case 2:
                BuyingType = 7;
                HandleBuyResultFunc = 4;
                Game.ChangeScreen(Screen_Buy);
                break;
            case 3:
                HandleBuyResult_BuyRescueLife(false);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    /**
     * A bought life returns to the pause menu. NumLives goes from -1 to 0, so the life is banked
     * on level 3 only when the count ends above zero (for example from 0 to 1). Without a purchase
     * the replay path follows.
     */
    static void HandleBuyResult_BuyRescueLife(boolean BuyResult)
    {
        if (BuyResult)
        {
            Hero.NumLives++;
            if (Hero.NumLives > 0) {
                Hero.NumLivesOnLevel3 += 1;
            }
            Game.ChangeScreen(Screen_Pause);
        }
        else
        {
            // Normal and demolition go to the free replay question. Nightmare needs the paid
            // replay product and gives up when it is not sold.
            switch (GameMode)
            {
                case 0:
                case 1:
                    Game.ChangeScreen(Screen_Replay);
                    break;
                case 2:
                    if (isProductSupported(4))
                        Game.ChangeScreen(Screen_Replay);
                    else {
                        HandleBuyResult_Replay(false);
                    }
                    break;
            }
        }
    }

    /**
     * Leaves the map for the landscape background.
     */
    static void HandleInterScreen_BuyRescueLife()
    {
        ExitMap();
        BackgroundId = 0;
    }

    /**
     * Replay question after a defeat. Yes replays for free in normal and demolition but becomes a
     * purchase in nightmare; No gives up the map.
     */
    static void ReplayScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                int playMode = Map.PlayMode;
                AddScreenTitle(Strings.getProperty("replay"));
                AddMessageBox(Strings.getProperty("replay_query"), 0);
                AddSwitches(1, 2);
                break;
            case 2:
                if (GameMode == 2)
                {
                    BuyingType = 6;
                    HandleBuyResultFunc = 5;
                    Game.ChangeScreen(Screen_Buy);
                }
                else
                {
                    HandleBuyResult_Replay(true);
                }
                break;
            case 3:
                HandleBuyResult_Replay(false); // proigrali
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
                
        }
    }

    /**
     * A replay goes back to the play screen. Giving up empties the saved lives where needed and
     * returns to the map list, or to the main menu in nightmare, which also restarts its map
     * index. The inter-screen step then frees or reloads the map.
     */
    static void HandleBuyResult_Replay(boolean BuyResult)
    {
        if (BuyResult)
        {
            Game.ChangeScreen(Screen_PlayMap);
        }
        else
        {
            switch (GameMode)
            {
                case 0:
                case 1:
                    if (Map.PlayMode == 0) {
                        Profile.Active.NumLives = 0;
                        Profile.Active.save();
                    }
                    Game.MyTrack("/loselevel" + getTrackLevelNumber(SelMapIndex), "track loselevel"+ getTrackLevelNumber(SelMapIndex) +", proigrali uroven");
                    Game.ChangeScreen(Screen_StoryMaps);
                    
                    break;
                case 2:
                    Game.MyTrack("/loselevel" + getTrackLevelNumber(SelMapIndex), "track loselevel" + getTrackLevelNumber(SelMapIndex) + ", proigrali uroven");
                    Profile.Active.NumLives = 0;
                    Profile.Active.save();
                    Profile.Active.NightmareMapIndex = 0;
                    Game.ChangeScreen(Screen_MainMenu);
            }
        }
        // Consumed by StartNewScreen after the current screen's Term and before the next Init,
        // when the target screen is known.
        HandleInterScreenFunc = 2;
    }

    /**
     * Giving up frees the map; a replay resets the saved lives and the hero in ground play and
     * reloads the map.
     */
    static void HandleInterScreen_Replay()
    {
        
        switch (NewScreenId)
        {
            case Screen_MainMenu:
            case Screen_StoryMaps:
                ExitMap();
                BackgroundId = 0;
                break;
            case Screen_PlayMap:
                if (Map.PlayMode == 0)
                {
                    Profile.Active.NumLives = 0;
                    Profile.Active.save();
                    Game.Reset();
                }
                Game.MyTrack("/Restartafterdeath", "track Restartafterdeath, soglasilis Pereigrat posle proigrisha");
                Game.ReplayMap();
                break;
        }
    }

    /**
     * Forwards a purchase result to the handler chosen when the purchase started.
     */
    static void HandleBuyResult(boolean BuyResult)
    {
        switch (HandleBuyResultFunc)
        {
            case 1:
                HandleBuyResult_GameMode(BuyResult);
                break;
            case 2:
                HandleBuyResult_MiniGames(BuyResult);
                break;
            case 3:
                HandleBuyResult_Shop(BuyResult);
                break;
            case 4:
                HandleBuyResult_BuyRescueLife(BuyResult);
                break;
            case 5:
                HandleBuyResult_Replay(BuyResult);
        }
    }

    /**
     * Runs the inter-screen step chosen before the screen change.
     */
    static void HandleInterScreen()
    {
        switch (HandleInterScreenFunc)
        {
            case 1:
                HandleInterScreen_BuyRescueLife();
                break;
            case 2:
                HandleInterScreen_Replay();
        }
    }

    /**
     * The map comes first, then the HUD (left out during an ultimate blast), the multiplier banner
     * and the screen cracks on top.
     */
    static void PaintMap()
    {
        Map.Paint();
        if (Map.HasUltimateBlast() == true){
         } else 
                PaintHUD();
            
        PaintScoreMult();
        Map.PaintCracks();
    }

	///////////////////////////////////////////////////////////////////////////////
	// HUD
	///////////////////////////////////////////////////////////////////////////////

	static void PaintHUD()
		{
		// The HUD animation is laid out for HUD_ScreenWidth by HUD_ScreenHeight. Right-aligned
		// parts shift by ScreenShiftX, everything by ScreenShiftY, and centred buttons by half of
		// ScreenShiftX.
		int ScreenShiftX = Global.ScreenWidth - Anim.HUD_ScreenWidth;
		int ScreenShiftY = Global.ScreenHeight - Anim.HUD_ScreenHeight;
		AnimPlayer.SetPos(0, ScreenShiftY);

		// player pane
		AnimPlayer.SetNodeVis(Anim.HUD_PlayerPane, true);
		// Ground play shows the armor bar; bomber modes jump the player pane to their own frames.
		switch(Map.PlayMode)
			{
		case 0:
			// The bar's frame grows with armor: 50 armor is half of HUD_ArmorBarGrowDuration past
			// the start.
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
		AnimPlayer.ResetNodeParams();

		// player health bar
		AnimPlayer.SetNodeVis(Anim.HUD_PlayerHealthBar1, true);
		int PlayerHealth;
		switch(Map.PlayMode)
			{
		case 0:
			AnimPlayer.SetPos(0, ScreenShiftY);
			// After the last life is lost the health bar is drawn empty.
			PlayerHealth = Hero.NumLives < 0 ? 0 : Hero.Health;
			PlayerHealth = Math.max(PlayerHealth, 0);
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 100);
			break;
		case 1:
			AnimPlayer.SetPos(0, ScreenShiftY);
			PlayerHealth = Bomber.Turrets_Health[5];
			PlayerHealth = Math.max(PlayerHealth, 0);
			// Each turret's bar scales from 0 to 320 health; 160 health shows half a bar.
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
			AnimPlayer.Paint(Anim.HUD, Anim.HUD_PlayerHealthBarGrowStart + Anim.HUD_PlayerHealthBarGrowDuration * PlayerHealth / 300);
			break;
			}
		AnimPlayer.ResetNodeParams();

		// lives
		AnimPlayer.SetNodeVis(Anim.HUD_Life1, true);
		// One life icon per remaining life, each offset by the second icon's position times its
		// index.
		for(int i = 0; i < Hero.NumLives; i++)
			{
			AnimPlayer.SetPos(Anim.HUD_Life2PosX * i, Anim.HUD_Life2PosY * i + ScreenShiftY);
			AnimPlayer.Paint(Anim.HUD, 0);
			}
		AnimPlayer.ResetNodeParams();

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
				// The chain multiplier pane shows once the chain reaches 10. It unpacks while the
				// chain is fresh, packs during the following pack duration, and disappears after
				// that.
				if(Map.Time - Map.ChainLastDeathTime < Anim.HUD_ScoreMultPanePackDuration + 100)
					{
					AnimPlayer.SetPos(Anim.SHIFT_SCORE + ScreenShiftX, ScreenShiftY);

					int PaneTime;
					// For 100 ticks after the last chain death the pane unpacks from the
					// multiplier start; after that it packs.
					if(Map.Time - Map.ChainLastDeathTime <= 100)
						{
						PaneTime = Anim.HUD_ScoreMultPaneUnpackStart + Math.min(Map.Time - Map.ScoreMultStartTime, Anim.HUD_ScoreMultPaneUnpackDuration);
						}
					else
						{
						PaneTime = Anim.HUD_ScoreMultPanePackStart + (Map.Time - Map.ChainLastDeathTime - 100);
						}

					// Chains of 20 or more pulse the x4 sign, 15 to 19 the x3 sign, and 10 to 14
					// the x2 sign.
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
			// The tunnel mini game shows elapsed time instead of score.
			if(Game.SelMapIndex == 18)
				Global.TextBuf_WriteTime(Map.Time);
			else
				Global.TextBuf_WriteInt(Map.Score);
			PaintTextBuf(ScoreFont, 'R', Anim.HUD_ScoreTextMaxX + ScreenShiftX, 'C', ((Anim.HUD_ScoreTextMinY + Anim.HUD_ScoreTextMaxY) >> 1) + ScreenShiftY);
			}

		// bomber pane - bombs
		if(Map.PlayMode == 2)
			{
			AnimPlayer.SetNodeVis(Anim.HUD_LoadedBomb1, true);
			// Bombing mode shows one icon per loaded bomb.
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

			// The bar fills in proportion to current fuel over maximum fuel.
			int ProgressBarTime = Anim.HUD_ProgressBarGrowStart + (int) ((long) Anim.HUD_ProgressBarGrowDuration * Map.fCurFuelAmount / Map.fMaxFuelAmount);
			AnimPlayer.SetNodeTime(Anim.HUD_ProgressBar, ProgressBarTime);
			// The can icon switches to its alternate frame every 3 ticks while pumping and stays
			// on the alternate frame when not pumping.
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
				// A bomb loads over 30 map ticks: 15 ticks after loading began, the bar is half
				// full.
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

			// The bar shows the remaining slow-motion time. With a duration of 200 and 50 ticks
			// elapsed, three quarters remain.
			int ProgressBarTime = Anim.HUD_ProgressBarGrowStart + Anim.HUD_ProgressBarGrowDuration * (Map.SlowMoDuration - (Map.Time - Map.SlowMoStartTime)) / Map.SlowMoDuration;
			AnimPlayer.SetNodeTime(Anim.HUD_ProgressBar, ProgressBarTime);

			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}

		// speech
		Map.PaintSpeech();

		// The HUD buttons are drawn only while the play screen is current, not behind the pause
		// menu or other screens.
		if(CurScreenId == Screen_PlayMap)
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
				// The skip and repeat buttons are sized to their translated labels by the cached
				// width getters.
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

				PaintHUDButton(Anim.HUD_MoreButtonMinX + (ScreenShiftX >> 1), Anim.HUD_MoreButtonMaxX + (ScreenShiftX >> 1), Anim.HUD_MoreButtonMinY, true);
				AnimPlayer.SetPos(ScreenShiftX >> 1, 0);
				AnimPlayer.SetNodeVis(Anim.HUD_MoreButton, true);
				AnimPlayer.Paint(Anim.HUD, 0);
				AnimPlayer.ResetNodeParams();
				break;
			case 4:

				// The ultimate button looks disabled with no ultimates left and shows the count
				// when some remain.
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
			// The pause button sits at the right edge of the HUD layout.
			AnimPlayer.SetPos(ScreenShiftX, 0);
			AnimPlayer.SetNodeVis(Anim.HUD_PauseButton, true);
			AnimPlayer.Paint(Anim.HUD, 0);
			AnimPlayer.ResetNodeParams();
			}
		}

	/**
	 * Sets the boss pane's health bar time to start + duration * Health / MaxHealth and its avatar
	 * frame, then paints the pane right-aligned. MaxHealth must not be zero.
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
	 * Measures the skip button once: left padding, label width and right padding from the HUD
	 * button layout.
	 */
	static int GetHUDSkipButtonWidth()
		{
		if(HUDSkipButtonWidth == Integer.MIN_VALUE)
			HUDSkipButtonWidth = (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX) + ContentFont.stringWidth(Strings.getProperty("skip")) + (Anim.HUDButton_MaxX - Anim.HUDButton_TextMaxX);
		return HUDSkipButtonWidth;
		}

	/**
	 * Measures the repeat button once, like the skip button.
	 */
	static int GetHUDRepeatButtonWidth()
		{
		if(HUDRepeatButtonWidth == Integer.MIN_VALUE)
			HUDRepeatButtonWidth = (Anim.HUDButton_TextMinX - Anim.HUDButton_MinX) + ContentFont.stringWidth(Strings.getProperty("repeat")) + (Anim.HUDButton_MaxX - Anim.HUDButton_TextMaxX);
		return HUDRepeatButtonWidth;
		}

	/**
	 * Paints a HUD button of any width: a left edge, tiles repeated across the middle and clipped
	 * to the tile area, and a right edge. A disabled button uses frame 1.
	 */
	static void PaintHUDButton(int MinX, int MaxX, int MinY, boolean Enabled)
		{
		int TilesMinX = Anim.HUDButton_TilesCellMinX - Anim.HUDButton_MinX + MinX;
		int TilesMaxX = Anim.HUDButton_TilesCellMaxX - Anim.HUDButton_MaxX + MaxX;

		int ButtonTime = (Enabled ? 0 : 1);

		int Tile1Width = Anim.HUDButton_Tile1CellMaxX - Anim.HUDButton_Tile1CellMinX;
		// Rounds up the number of tiles; a span of 30 with 8-pixel tiles needs (7 + 30) / 8 = 4
		// tiles.
		int NumTiles = (Tile1Width - 1 + (TilesMaxX - TilesMinX)) / Tile1Width;
		int ClipX, ClipY, ClipW, ClipH;

		// left edge
		AnimPlayer.SetPos(MinX - Anim.HUDButton_MinX, MinY - Anim.HUDButton_MinY);
		AnimPlayer.SetNodeVis(Anim.HUDButton_LeftEdge, true);
		AnimPlayer.Paint(Anim.HUDButton, ButtonTime);
		AnimPlayer.ResetNodeParams();

		// background
		ClipX = Global.Graphics2D.getClipX();
		// The clip is saved so the tile clip below can be undone exactly.
		ClipY = Global.Graphics2D.getClipY();
		ClipW = Global.Graphics2D.getClipWidth();
		ClipH = Global.Graphics2D.getClipHeight();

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

  /**
   * End-of-map results. Init lists the stats that apply, paint draws them in a window plus an
   * optional new-awards window, and Accept moves to the next story map or the main menu. Term
   * frees the map and moves SelMapIndex forward when the next map is starting.
   */
  static void FinishScreen_HandleMessage(int MessageId, int Param1, int Param2)
  {
    switch (MessageId)
    {
    case 0: 
      // Mini games get no title.
      if ((SelMapIndex != 18) && (SelMapIndex != 19)) {
        AddScreenTitle(Strings.getProperty("finish"));
      }
      // Time is always listed. Deaths appear for ground play outside the tunnel; enemies, VIPs and
      // mechs when the map has them; score outside the tunnel; total score only for story maps.
      NumFinishItems = 0;
      AddFinishItem(0);
      if ((Map.PlayMode == 0) && (SelMapIndex != 18)) {
        AddFinishItem(1);
      }
      if (Map.NumWeakEnemies != 0) {
        AddFinishItem(2);
      }
      if (Map.NumGoalUnits() != 0) {
        AddFinishItem(3);
      }
      if (Map.NumMechs != 0) {
        AddFinishItem(4);
      }
      if (SelMapIndex != 18) {
        AddFinishItem(5);
      }
      if (SelMapIndex < 18) {
        AddFinishItem(6);
      }
      // The second window exists only when this map earned new awards.
      FinishWindow1ShowIndex = AddWidgetShow();
      if (HasNewAwards()) {
        FinishWindow2ShowIndex = AddWidgetShow();
      }

      int left;
      int right;
      // With the online profile service the left soft key (13) asks to send records; the right
      // soft key (8) is Accept.
      if (YourCraftProfile.isEnabled()) {
        left = 13; right = 8;
      } else {
        left = 0; right = 8;
      }
      AddSwitches(left, right);
      break;

    // Going to the awards screen keeps the map loaded; any other target frees it.
    case 1: 
      if (NewScreenId != Screen_Awards) {
        ExitMap();
      }
      // The map index moves forward only when heading for the next map through the lock screen or
      // straight to loading, matching what toLockScreenOrMap chose.
      if (((lockScreenEnable) && (lockScreenNeed) && (NewScreenId == Screen_LockScreen)) || (((!lockScreenEnable) || (!lockScreenNeed)) && (NewScreenId == Screen_LoadMap)))
      {
        SelMapIndex += 1;
      }
      break;
    case 10: {
      int offsX = Global.ScreenWidth - Anim.FinishScreen_ScreenWidth >> 1;
      int offsY = Global.ScreenHeight - Anim.FinishScreen_ScreenHeight >> 1;
      int itemIconDy = Anim.FinishScreen_Item1IconPosY - Anim.FinishScreen_Item2IconPosY;
      int Window1MaxY = offsY + Anim.FinishScreen_Window1MaxY;
      // The layout fits 7 items. With fewer, the window's bottom rises by one row per missing
      // item; 5 items raise it by 2 rows.
      int Window1MinY = offsY + Anim.FinishScreen_Window1MinY - (NumFinishItems - 7) * itemIconDy;
      // The height is floored at zero, so a reversed range paints nothing.
      int Window1Height = WidgetShowCalcHeight(FinishWindow1ShowIndex, Math.max(Window1MaxY - Window1MinY, 0));
      if (Window1Height != 0) {
        int Window1Y = (Window1MinY + Window1MaxY >> 1) - (Window1Height >> 1);
        int Window1X = offsX + Anim.FinishScreen_Window1MinX;
        int Window1Right = offsX + Anim.FinishScreen_Window1MaxX;
        PaintWindow(Window1X, Window1Right, Window1Y, Window1Y + Window1Height);
        if (Window1Height == Math.max(Window1MaxY - Window1MinY, 0)) {
          int itemIconX = offsX + Anim.FinishScreen_Item1IconPosX;
          int itemIconY = offsY + Anim.FinishScreen_Item1IconPosY;
          int itemTextX1 = offsX + Anim.FinishScreen_Item1TextMinX;
          int itemTextX2 = offsX + Anim.FinishScreen_Item1TextMaxX;
          int itemTextY = offsY + (Anim.FinishScreen_Item1TextMinY + Anim.FinishScreen_Item1TextMaxY >> 1);
          // screen narrower than the layout: pin the items to the screen edges
          if (offsX < 0) {
            itemIconX = 8;
            itemTextX1 += 26;
            itemTextX2 = Global.ScreenWidth - 10;
          }
          for (int i = 0; i < NumFinishItems; i++) {
            AnimPlayer.SetPos(itemIconX, itemIconY);
            switch (FinishItems_Type[i]) {
            case 6: 
              AnimPlayer.Paint(Anim.FinishIcon_TotalScore, 0);
              PaintText(Strings.getProperty("total_score"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteLong(getScore(GetScoresNum(GameMode, SelMapIndex)));
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 5: 
              // Mini games always get the golden score icon; story maps use the same golden,
              // silver and bronze thresholds as the map list.
              int frame = Anim.FinishIcon_Score_GoldenStart;
              if (SelMapIndex < 18) {
                if (Map.Score >= MapInfo.StoryMaps_GoldenScore[SelMapIndex]) {
                  frame = Anim.FinishIcon_Score_GoldenStart;
                } else if (Map.Score >= MapInfo.StoryMaps_SilverScore[SelMapIndex]) {
                  frame = Anim.FinishIcon_Score_SilverStart;
                } else {
                  frame = Anim.FinishIcon_Score_BronzeStart;
                }
              }
              AnimPlayer.Paint(Anim.FinishIcon_Score, frame);
              PaintText(Strings.getProperty("score"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteInt(Map.Score);
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 3: 
              AnimPlayer.Paint(Anim.FinishIcon_VIPs, 0);
              PaintText(Strings.getProperty("vips"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteInt(Map.NumDestroyedGoalUnits());
              Global.TextBuf_WriteString("/");
              Global.TextBuf_WriteInt(Map.NumGoalUnits());
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 1: 
              AnimPlayer.Paint(Anim.FinishIcon_Deaths, 0);
              PaintText(Strings.getProperty("deaths"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteInt(Hero.NumDeaths);
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 4: 
              AnimPlayer.Paint(Anim.FinishIcon_Mechs, 0);
              PaintText(Strings.getProperty("mechs"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteInt(Map.NumDestroyedMechs);
              Global.TextBuf_WriteString("/");
              Global.TextBuf_WriteInt(Map.NumMechs);
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 2: 
              AnimPlayer.Paint(Anim.FinishIcon_Enemies, 0);
              PaintText(Strings.getProperty("enemies"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteInt(Map.NumDestroyedWeakEnemies);
              Global.TextBuf_WriteString("/");
              Global.TextBuf_WriteInt(Map.NumWeakEnemies);
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
              break;
            case 0: 
              AnimPlayer.Paint(Anim.FinishIcon_Time, 0);
              PaintText(Strings.getProperty("time"), ContentFont, 'L', itemTextX1, 'C', itemTextY);
              Global.TextBuf_Reset();
              Global.TextBuf_WriteTime(Map.Time);
              PaintTextBuf(ScoreFont, 'R', itemTextX2, 'C', itemTextY);
            }

            // Each item is one row lower than the previous.
            itemIconY -= itemIconDy;
            itemTextY -= itemIconDy;
          }
        }
      }
      if (HasNewAwards()) {
        int Window2MinY = offsY + Anim.FinishScreen_Window2MinY;
        int Window2MaxY = offsY + Anim.FinishScreen_Window2MaxY;
        int Window2Height = WidgetShowCalcHeight(FinishWindow2ShowIndex, Window2MaxY - Window2MinY);
        if (Window2Height != 0) {
          int Window2Y = (Window2MinY + Window2MaxY >> 1) - (Window2Height >> 1);
          int Window2X = offsX + Anim.FinishScreen_Window2MinX;
          int Window2Right = offsX + Anim.FinishScreen_Window2MaxX;
          PaintWindow(Window2X, Window2Right, Window2Y, Window2Y + Window2Height);
          if (Window2Height == Window2MaxY - Window2MinY) {
            AnimPlayer.SetPos(offsX, offsY);
            AnimPlayer.SetNodeVis(Anim.FinishScreen_Window2, true);
            // The awards button's push animation loops for as long as the window has been fully
            // shown.
            AnimPlayer.SetNodeTime(Anim.FinishScreen_AwardsButton, Anim.FinishScreen_AwardsButtonPushStart + WidgetShowShownTime(FinishWindow2ShowIndex) % Anim.FinishScreen_AwardsButtonPushDuration);

            // The button picture is drawn only without a stylus; with a stylus the whole width of
            // its row reacts to taps.
            if (!hasStylus) {
              AnimPlayer.Paint(Anim.FinishScreen, 0);
            }
            AnimPlayer.ResetNodeParams();
            PaintText(Strings.getProperty("new_awards"), ContentFont, 'C', offsX + (Anim.FinishScreen_NewAwardsTextMinX + Anim.FinishScreen_NewAwardsTextMaxX >> 1), 'C', (Anim.FinishScreen_NewAwardsTextMinY + Anim.FinishScreen_NewAwardsTextMaxY >> 1) + offsY);
          }
        }
      }

      break;
    }
    case 27: 
      // Send-records question: marks the records request and asks through SelectYesNo with the
      // finish screen as origin.
      sendRecords = true;
      goBackScreen = 13;
      ChangeScreen(Screen_SelectYesNo);
      break;

    case 9: 
      // Key 3 opens the new awards, which return to this screen.
      if ((HasNewAwards()) && (Param1 == 3)) {
        AwardsReturnScreen = Screen_Finish;
        goBackScreen = 13;
        ChangeScreen(Screen_Awards);
        vibrateIfStylus();
      }
      break;

    case 15: 
      if (HasNewAwards()) {
        int offsX = Global.ScreenWidth - Anim.FinishScreen_ScreenWidth >> 1;
        int offsY = Global.ScreenHeight - Anim.FinishScreen_ScreenHeight >> 1;
        int hitMinX = offsX + Anim.FinishScreen_AwardsButtonHitBoxMinX;
        int hitMaxX = offsX + Anim.FinishScreen_AwardsButtonHitBoxMaxX;
        int hitMinY = offsY + Anim.FinishScreen_AwardsButtonHitBoxMinY;
        int hitMaxY = offsY + Anim.FinishScreen_AwardsButtonHitBoxMaxY;

        boolean insideAwardsButton;
        if (hasStylus) {
          // with a stylus the hit box spans the whole screen width
          insideAwardsButton = (Kbd.PointerX >= 0) && (Kbd.PointerX < Global.ScreenWidth) && (hitMinY <= Kbd.PointerY) && (Kbd.PointerY < hitMaxY);
        } else {
          insideAwardsButton = (hitMinX <= Kbd.PointerX) && (Kbd.PointerX < hitMaxX) && (hitMinY <= Kbd.PointerY) && (Kbd.PointerY < hitMaxY);
        }
        if (insideAwardsButton) {
          // The awards screen returns here and any server question from it comes back to the
          // finish screen.
          AwardsReturnScreen = Screen_Finish;
          goBackScreen = 13;
          ChangeScreen(Screen_Awards);
          vibrateIfStylus();
        }
      }

      break;
    case 14: 
      // Accept starts the next story map when there is one. After the last map, and for mini games
      // (18 and 19), it goes to the main menu.
      if (SelMapIndex + 1 < 18) {
        demoend(SelMapIndex + 1, 0);
        toLockScreenOrMap();
      } else {
        ChangeScreen(Screen_MainMenu);
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }
  }

  /**
   * Appends an item type. Init adds at most the seven types, which fits FinishItems_Type.
   */
  static void AddFinishItem(int ItemType) {
    FinishItems_Type[(NumFinishItems++)] = ((byte)ItemType);
  }

  /**
   * Achievements menu with records and awards; Back returns to the main menu.
   */
  static void AchievementsScreen_HandleMessage(int MessageId, int Param1, int Param2) {
    switch (MessageId)
    {
    case 5: 
      ChangeScreen(Screen_MainMenu);
      break;

    case 0: 
      AddScreenTitle(Strings.getProperty("achievements"));
      AddMenuButton(0, Strings.getProperty("records"));
      AddMenuButton(1, Strings.getProperty("awards"));
      AddSwitches(4, 5);
      break;

    case 7: 
      if (Param1 == 0) {
        MyTrack("/Lookrecords", "track Lookrecords, kliknuli Recordi");
        ChangeScreen(Screen_Records);
      }
      else if (Param1 == 1) {
        MyTrack("/Lookachievements", "track Lookachievements, kliknuli Nagradi");
        AwardsReturnScreen = Screen_Achievements;
        goBackScreen = 14;
        ChangeScreen(Screen_Awards);
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }

  }

  /**
   * Records per table. Choosing a table submits the profile's best score when it is positive and
   * not yet submitted, then opens the online table (mode 0) or builds a book page from the fetched
   * scores (mode 1).
   */
  static void RecordsScreen_HandleMessage(int MessageId, int Param1, int Param2)
  {
    switch (MessageId)
    {
    case 5: 
      // While a book page is shown, Back re-enters this screen to drop the page instead of
      // leaving.
      if (bookPageMode) {
        bookPageMode = false;
        ChangeScreen(Screen_Records);
      } else {
        ChangeScreen(Screen_Achievements);
      }
      break;
    case 0: 
      AddScreenTitle(Strings.getProperty("records"));
      AddMenuButton(0, Strings.getProperty("campaign"));
      AddMenuButton(1, Strings.getProperty("demolition"));
      AddMenuButton(2, Strings.getProperty("nightmare"));
      AddMenuButton(3, Strings.getProperty("tunnel"));
      AddMenuButton(4, Strings.getProperty("paratrooper"));
      AddSwitches(4, 5);
      break;

    case 7: 
      if ((!bookPageMode) && ((Param1 == 0) || (Param1 == 1) || (Param1 == 2) || (Param1 == 3) || (Param1 == 4)))
      {
        int t = 0;
        // The looked-up strings are discarded; only t, equal to Param1 (0..4), is used as the
        // table index.
        if (Param1 == 0) {
          Strings.getProperty("normal");
          t = 0;
        } else if (Param1 == 1) {
          Strings.getProperty("demolition");
          t = 1;
        } else if (Param1 == 2) {
          Strings.getProperty("nightmare");
          t = 2;
        } else if (Param1 == 3) {
          Strings.getProperty("tunnel");
          t = 3;
        } else if (Param1 == 4) {
          Strings.getProperty("paratrooper");
          t = 4;
        }
        // The local best is handed to the profile before the submit check.
        Profile.Active.setScore(scoresTableName[t], getScore(t));
        if ((getScore(t) > 0) && (!Profile.Active.isScoreSubmitted(scoresTableName[t]))) {
          ycErr = false;
          try {
            Profile.Active.submitServerScores(scoresTableName[t]);
            ycErr = false;
          } catch (YourCraftException yex) {
            ycErr = true;
          }
        }
        if (YourCraftProfile.getMode() == 0) {
          Profile.Active.openScoresURL(scoresTableName[t], 0, 3, 3, 3);
        } else if (YourCraftProfile.getMode() == 1) {
          try {
            String[][] sScores = Profile.Active.getServerScores(scoresTableName[t], 0, 3, 3, 3);
            int width = ContentFont.stringWidth(".", 0, 1);
            int width2 = ContentFont.stringWidth("*", 0, 1);

            // Lines are padded to 80 percent of the screen width; for a 240-wide screen that is
            // 192 pixels.
            float scrWidth = Global.ScreenWidth * 8 / 10;
            myMess = "";
            int count = 0;
            for (int i = 0; i < sScores.length; i++) {
              // Rows whose second column is "empty" are skipped.
              if (!"empty".equalsIgnoreCase(sScores[i][1])) {
                String formattedString = sScores[i][0] + ". " + sScores[i][1] + sScores[i][2];
                int mesLen = ContentFont.stringWidth(formattedString, 0, formattedString.length());

                // dots filling the line between name and score
                int pointsNeeded = (int)(scrWidth - mesLen) / width;
                int pointsNeeded2 = (int)(scrWidth / width2);

                String points = "";
                for (int j = 0; j < pointsNeeded - 1; j++) {
                  points = points + ".";
                }
                // The profile's own row is marked "*" in the fourth column and is framed by lines
                // of stars.
                if (sScores[i][3].equals("*")) {
                  String stars = "p{";
                  for (int j = 0; j < pointsNeeded2 - 1; j++) {
                    stars = stars + "*";
                  }
                  stars = stars + "^";
                  myMess += stars + sScores[i][0] + ". " + sScores[i][1] + points + sScores[i][2] + "}" + stars + "}";
                } else {
                  myMess = myMess + "p{" + sScores[i][0] + ". " + sScores[i][1] + points + sScores[i][2] + "}";
                }
                count++;
                // The counter stops after the ninth listed row.
                if (count > 8) break;
              }
            }
            AddBookWindow();
            // The title item is prepended after the rows are built; SetBookPage expects the
            // t{...}, p{...} markup.
            myMess = "t{" + Strings.getProperty("SCORES_GLOBAL") + "}" + myMess;

            SetBookPage(myMess, false, false);
            // Book mode makes the menu buttons forward up and down to book scrolling and changes
            // this screen's Back.
            bookPageMode = true;
          } catch (YourCraftException yex) {
            ycErr = true;
            AddPopupMessageBox(Strings.getProperty("YC_ERR"), 1);
          }
        }
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }
  }

  static int NumFinishItems = 0;

  /**
   * Current game mode; GetScoresNum and getTrackLevelNumber read it.
   */
  static int GameMode = GameMode_Normal;

  /**
   * Set when an online profile call throws YourCraftException.
   */
  public static boolean ycErr = false;
  /**
   * Read from the "TS" property. It selects the touch help text, the full-width awards hit area on
   * the finish screen, and pointer-style handling when a popup hides.
   */
  public static boolean hasStylus = false;

  /**
   * True while the records screen shows fetched scores as a book page.
   */
  static boolean bookPageMode = false;

    /**
     * Music switch, stored in the global properties; playMusic does nothing while it is false.
     */
    public static boolean volumeOn = false;
    
	
	

	//----------------------------------------------------------------------------------------------
	static void AwardsScreen_HandleMessage( int MessageType , int Param1 , int Param2 )
	{
		// Marks the awards screen while this message runs, so PaintMenuButton does not clamp the
		// overhanging boxes on narrow screens.
		oldScreenId=Screen_Awards;
		switch ( MessageType )
		{
			case ScreenMessageType_Init:
			{
				AddScreenTitle( Strings.getProperty("awards") );
				//----------------------------
				//two different show indexes here: one for the scrolling award list [AwardsShowIndex],
				//one for the award info window [AwardsInfoShowIndex]
				//----------------------------
				AwardsShowIndex=AddWidgetShow();
				AwardsScrollPos=0;
				// The list box's height, and its 9 rows from its top, as EnsureSelAwardBoxIsVisible scrolls them.
				AwardsVisRange=Anim.AwardsScreen_ListBoxMaxY-Anim.AwardsScreen_ListBoxMinY;
				AwardsAllRange=Anim.AwardsScreen_ListBoxMaxY-Anim.AwardsScreen_AwardBox11MinY+8*(Anim.AwardsScreen_AwardBox11MinY-Anim.AwardsScreen_AwardBox21MinY);
				AwardsDragStartScrollPos=Integer.MIN_VALUE;
				SelAwardIndex=0;
				AwardsInfoShowIndex=AddWidgetShow();
				// The left soft key (12) syncs achievements when the online profile service is
				// enabled; the right soft key (5) is Back.
				AddSwitches(YourCraftProfile.isEnabled()?12:0, 5);
				break;
			}
			case ScreenMessageType_KeyDown:
			{
				switch ( Param1 )
				{
					// Key 4 selects the previous award, 5 the next, 7 the award one row up and 6
					// one row down. SelectAward ignores targets outside 0..34, so 33 plus 4 does
					// nothing.
					case 4 : SelectAward(SelAwardIndex-1); break;
					
					case 5 : SelectAward(SelAwardIndex+1); break;
					
					case 7 : SelectAward(SelAwardIndex-4); break;
					
					case 6 : SelectAward(SelAwardIndex+4); break;
				}
				break;
			}
			case ScreenMessageType_Term:
			{
				AwardsReturnScreen=Screen_None;
				break;
			}
			//----
			case ScreenMessageType_Back:
			{
				// Returns to the screen that opened the awards.
				ChangeScreen(AwardsReturnScreen);
				break;
			}
			//----
			case ScreenMessageType_SyncAch_Q:
			{
				// The sync question returns to the awards screen (16) or, when opened from the
				// finish screen, to the finish screen (13).
				if (AwardsReturnScreen == Screen_Achievements) {
					goBackScreen = 16;
				}else if (AwardsReturnScreen == Screen_MainMenu) {
					goBackScreen = 16;
				}else if (AwardsReturnScreen == Screen_Finish) {
					goBackScreen = 13;
				}
				ChangeScreen(Screen_SelectYesNo);
				break;
			}
			//----
			case ScreenMessageType_SendRecords_Q:
			{
				goBackScreen = 13;
				ChangeScreen(Screen_SelectYesNo);
				break;
			}
			//----
			//----- Mouse ------
			//----
			case ScreenMessageType_PointerDown:
			{
				int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
				int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
				int ListBoxMinX=offsetX+Anim.AwardsScreen_ListBoxMinX;
				int ListBoxMaxX=offsetX+Anim.AwardsScreen_ListBoxMaxX;
				int ListBoxMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
				int ListBoxMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
				// Only a press inside the list box can start a drag or tap.
				if(ListBoxMinX<=Kbd.PointerX && Kbd.PointerX<ListBoxMaxX && ListBoxMinY<=Kbd.PointerY && Kbd.PointerY<ListBoxMaxY){
					AwardsDragStartScrollPos=AwardsScrollPos;
					return;
				}
				break;
			}
			//----
			case ScreenMessageType_PointerDrag:
			{
				if (AwardsDragStartScrollPos != Integer.MIN_VALUE) {
					if (DragIsLocal == false) {
						if (AwardsVisRange < AwardsAllRange) {
							AwardsScrollPos= Global.Clamp( (AwardsDragStartScrollPos + (Kbd.PointerY - DragStartPointerY)), 0, AwardsAllRange - AwardsVisRange);
						}
					}
				}
				break;
			}
			//----
			case ScreenMessageType_PointerUp:
			{
				if (AwardsDragStartScrollPos != Integer.MIN_VALUE){
					AwardsDragStartScrollPos = Integer.MIN_VALUE;
					if (DragIsLocal == true) {
						
						int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
						int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
						
						int ListBoxMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
						int ListBoxMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
						if(ListBoxMinY<=Kbd.PointerY && Kbd.PointerY<ListBoxMaxY){
							int pointerAwardIndex = Integer.MIN_VALUE;
							
							int FullHeight    = Anim.AwardsScreen_AwardBox11MaxY - Anim.AwardsScreen_AwardBox11MinY;
							// Uses the same animated height as the painter, so taps hit what is
							// drawn.
							int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
							if (ShowTempCount != 0) {
								int DeltaX       = Anim.AwardsScreen_AwardBox12MinX - Anim.AwardsScreen_AwardBox11MinX;
								int DeltaY       = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
								findAward:
								for (int AwardY=0; AwardY<9; AwardY++) {
									
									// Centre Y of a row: one row lower per index, lifted by the
									// scroll position.
									int ItemYTemp = ((Anim.AwardsScreen_AwardBox11MinY + Anim.AwardsScreen_AwardBox11MaxY) >> 1) + offsetY - (AwardY * DeltaY) + AwardsScrollPos;
									int ItemY = ItemYTemp - (ShowTempCount >> 1);
								    if ((ItemY <= Kbd.PointerY) && (Kbd.PointerY < ItemY + ShowTempCount)) {
									    for (int AwardX=0; AwardX<4; AwardX++) {
										    int AwardIndex = AwardX + AwardY*4;
										    if (AwardIndex >= 35) break;
										    
									        int ItemMinX = offsetX + Anim.AwardsScreen_AwardBox11MinX + (AwardX * DeltaX);
									        int ItemMaxX = offsetX + Anim.AwardsScreen_AwardBox11MaxX + (AwardX * DeltaX);
									        // On narrow screens boxes shrink by 4 pixels and line
									        // up from the left. With a 56-pixel box, columns start
									        // at -4, 56, 116 and 176.
									        if (offsetX < 0) {
										        int ItemWidth = ItemMaxX - ItemMinX - 4;
										        ItemMinX = (AwardX * ItemWidth) + ((AwardX - 1) * 4);
										        ItemMaxX = ItemMinX + ItemWidth;
									        }
									        if ((ItemMinX <= Kbd.PointerX) && (Kbd.PointerX < ItemMaxX)) {
												pointerAwardIndex = AwardIndex;break findAward;
											}
										}
									}
								}
							}
							// A tap on the selected award only scrolls it into view; a tap on
							// another award selects it.
							if (pointerAwardIndex!=Integer.MIN_VALUE){
								if (pointerAwardIndex==SelAwardIndex){
									EnsureSelAwardBoxIsVisible();
								}
								else
									SelectAward(pointerAwardIndex);
							}
						}
					}
				}
				break;
			}
			
			//
			//---PAINT---
			//
			case ScreenMessageType_PaintWidgets:
			{
				int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
				int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
				//--------------------------------------------------------------
				//   a w a r d s    b o x e s
				//--------------------------------------------------------------
				{
					int FullHeight    = Anim.AwardsScreen_AwardBox11MaxY - Anim.AwardsScreen_AwardBox11MinY;
					int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						//draw award buttons
						{
						    int DeltaX = Anim.AwardsScreen_AwardBox12MinX - Anim.AwardsScreen_AwardBox11MinX;
						    int DeltaY = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
                            int cMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
                            int cMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
                            // Clipped to the list box; the clip's Y is converted to top-origin.
                            Global.Graphics2D.setClip(0, Global.ScreenHeight-cMaxY, Global.ScreenWidth, cMaxY-cMinY);
                            for (int AwardY=0; AwardY<9; AwardY++) {
								//----------------------------
								//center Y of the current row
								//----------------------------
							    int ItemYTemp = ((Anim.AwardsScreen_AwardBox11MinY + Anim.AwardsScreen_AwardBox11MaxY) >> 1) + offsetY - (AwardY * DeltaY) + AwardsScrollPos;
							    int ItemMinY = ItemYTemp - (ShowTempCount >> 1);
							    int ItemMaxY = ItemMinY+ShowTempCount;
							    // Rows outside the list box are skipped.
							    if (Math.max(ItemMinY,cMinY)<Math.min(ItemMaxY,cMaxY)){
									//----------------------------
								    for (int AwardX=0; AwardX<4; AwardX++) {
									    int AwardIndex = AwardX + AwardY*4;
									    if (AwardIndex >= 35) break;
									    
								        int ItemMinX = offsetX + Anim.AwardsScreen_AwardBox11MinX + (AwardX * DeltaX);
								        int ItemMaxX = offsetX + Anim.AwardsScreen_AwardBox11MaxX + (AwardX * DeltaX);

								        ResetMenuButtonParams();
								        //
								        //   p r e p a r e     p a r a m s
								        //
								        MenuButton_Selected = (AwardIndex == SelAwardIndex);
								        // An earned award gets the new-award frame colour and no Y
								        // snapping.
								        MenuButton_NewAward = Profile.Active.getAchievement(AwardIndex);
								        if (offsetX < 0) {
									        int ItemWidth = ItemMaxX - ItemMinX - 4;
									        ItemMinX = (AwardX * ItemWidth) + ((AwardX - 1) * 4);
									        ItemMaxX = ItemMinX + ItemWidth;
								        }
								        PaintMenuButton(ItemMinX,ItemMaxX,ItemMinY,ItemMaxY);
								        //--------------------------------------------------------------
								        if (ShowTempCount == FullHeight) {
								    	    //
								    	    //   m e d a l
								    	    //
								    	    AnimPlayer.SetPos( (ItemMinX+ItemMaxX)>>1, ((ItemMinY+ItemMaxY)>>1) );
								    	    // The medal is drawn at full height, with a lock on
								    	    // top when the award is not earned.
								    	    AnimPlayer.Paint(Awards_Anim[AwardIndex],0);
								    	    if (!Profile.Active.getAchievement(AwardIndex)) {
								    	    	//
								        		//   l o c k
								    	    	//
								        		AnimPlayer.Paint(Anim.AwardLock, 0);
								        	}
								        }
									}
								}
							}
                            Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
						}
				    }
				}
				//
				//   s c r o l l    b a r
				//
				if (AwardsVisRange < AwardsAllRange) {
					int FullHeight    = Anim.AwardsScreen_ScrollBarMaxY - Anim.AwardsScreen_ScrollBarMinY;
					int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						int ScrollMinX    = offsetX + Anim.AwardsScreen_ScrollBarMinX;
						int ScrollMaxX    = offsetX + Anim.AwardsScreen_ScrollBarMaxX;
						int ItemMinY      = (((Anim.AwardsScreen_ScrollBarMinY + Anim.AwardsScreen_ScrollBarMaxY) >> 1) + offsetY) - (ShowTempCount >> 1);
						int ItemMaxY      = ItemMinY+ShowTempCount;
						// On narrow screens the scroll bar is pinned to the right edge with the
						// book window's bar width.
						if (offsetX < 0) {
							//pin to the right screen edge
							ScrollMaxX = Global.ScreenWidth;
							ScrollMinX = ScrollMaxX - (Anim.BookWindow_ScrollBarMaxX - Anim.BookWindow_ScrollBarMinX);
						}
						PaintScrollBar(ScrollMinX, ScrollMaxX, ItemMinY, ItemMaxY, AwardsAllRange, AwardsVisRange, AwardsScrollPos);
					}
				}
				//--------------------------------------------------------------
				//  award information
				//--------------------------------------------------------------
				{
					int FullHeight    = (             Anim.AwardsScreen_InfoBoxMaxY - Anim.AwardsScreen_InfoBoxMinY); 
					int ShowTempCount = WidgetShowCalcHeight(AwardsInfoShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						int ItemMinX      =  offsetX +  Anim.AwardsScreen_InfoBoxMinX;
					    int ItemMaxX      =  offsetX +  Anim.AwardsScreen_InfoBoxMaxX;
					    int ItemMinY      =          ((Anim.AwardsScreen_InfoBoxMinY + Anim.AwardsScreen_InfoBoxMaxY) >> 1) - (ShowTempCount >> 1);
					    int ItemMaxY      =   ItemMinY + ShowTempCount;
					    
					    PaintWindow(ItemMinX,ItemMaxX,ItemMinY,ItemMaxY);
						//--------------------------------------------------------------
						if (ShowTempCount == FullHeight) {
							//
							//   t e x t
							//
						    String AwardInfoText;
						    AwardInfoText = Awards_Info[SelAwardIndex];
						    // Text before a '|' past index 1 becomes a centred heading and the
						    // rest wraps below it; without such a split the whole text wraps one
						    // line lower.
						    int Delimiter = Global.FindChar(AwardInfoText, '|');
						    if (Delimiter > 1) {
							    PaintText(AwardInfoText,0,Delimiter,ContentFont,'C',
							    		  offsetX+ ((Anim.AwardsScreen_InfoTextMinX + Anim.AwardsScreen_InfoTextMaxX) >> 1), 'T', Anim.AwardsScreen_InfoTextMaxY);
						        if (offsetX < 0) {
						    	    ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, Delimiter + 1, AwardInfoText.length() - Delimiter - 1, 							    		 
    								 						   0, 4, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()), (Global.ScreenWidth-8), 
    								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
    								 						   20);
						         } else ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, Delimiter + 1, AwardInfoText.length() - Delimiter - 1, 							    	
        								 						   0, offsetX+ Anim.AwardsScreen_InfoTextMinX, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()), 
        								 						   Anim.AwardsScreen_InfoTextMaxX - Anim.AwardsScreen_InfoTextMinX, 
        								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
        								 						   20);
						    }
						    else {
						        if (offsetX < 0) {
						    	    ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, 0, AwardInfoText.length(), 							    		 
    								 						   0, 4, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()) - ContentFont.getHeight(), (Global.ScreenWidth-8), 
    								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
    								 						   20);
						        }			
						        else ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, 0, AwardInfoText.length(), 							    		 
								 						   0, offsetX+ Anim.AwardsScreen_InfoTextMinX, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()) - ContentFont.getHeight(), 
								 						   Anim.AwardsScreen_InfoTextMaxX - Anim.AwardsScreen_InfoTextMinX, 
								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
								 						   20);
						    }
						}
				    }
				}
				break;
			}
			default:
			{
				DefHandleScreenMessage( MessageType , Param1 , Param2 );
				break;
			}
		}
		oldScreenId=Screen_None;
	}
	//----------------------------------------------------------------------------------------------
	static void SelectAward( int AwardIndex )
	{
		// Accepts only 0..34, then scrolls the award into view.
		if ( (AwardIndex >= 0) && (AwardIndex < 35) )
		{
			SelAwardIndex=AwardIndex;
			EnsureSelAwardBoxIsVisible();
		}
	}
	//----------------------------------------------------------------------------------------------
	static void EnsureSelAwardBoxIsVisible()
	{
		// Keeps the selected row inside the list box. With a 60-pixel row step, row 5 raises the
		// lower bound by 300, mirroring EnsureSelStoryMapBoxIsVisible.
		int SelAwardY    =  SelAwardIndex / 4;//award row-index of selected award
		int DeltaY       = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
		AwardsScrollPos = Math.max(AwardsScrollPos, (Anim.AwardsScreen_ListBoxMinY - Anim.AwardsScreen_AwardBox11MinY) + (SelAwardY * DeltaY));
		AwardsScrollPos = Math.min(AwardsScrollPos, (Anim.AwardsScreen_ListBoxMaxY - Anim.AwardsScreen_AwardBox11MaxY) + (SelAwardY * DeltaY));
	}
    
	//----------------------------------------------------------------------------------------------
	static void InfoScreen_HandleMessage( int MessageType , int Param1 , int Param2 )
	{
		// Information menu leading to About and to Help; Help returns here.
		switch ( MessageType )
		{
			case ScreenMessageType_Init:
			{
				AddScreenTitle( Strings.getProperty("information") );
				AddMenuButton( 0, Strings.getProperty("about_program"));
				AddMenuButton( 1, Strings.getProperty("help"));
				AddSwitches(4, 5);
				break;
			}
			//----
			case ScreenMessageType_Back:
			{
				ChangeScreen(Screen_MainMenu);
				break;
			}
			//----
			case ScreenMessageType_MenuButtonAction:
			{
				switch ( Param1 )
				{
					case 0: 
						ChangeScreen(Screen_About); 
			            break;
					
					case 1: 
					{
						//Статистика, track Lookhelp
						MyTrack("/Lookhelp", "track Lookhelp, kliknuli Spravka v glavnom menu");

						HelpReturnScreen = Screen_Info;
						ChangeScreen(Screen_Help); 
						break;
					}
				}
				break;
			}
			
			default:
			{
				DefHandleScreenMessage( MessageType , Param1 , Param2 );
				break;
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	static void AboutScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		// Shows the about text with the version. The version gets a leading "." in the demo and a
		// trailing "." when isDefUp is set. In defAbout mode Back opens defTxt[3] when set and
		// exits the application.
		switch (MessageType) {
		case 0:
		{
			AddScreenTitle(Strings.getProperty("about_program"));
			AddBookWindow();
			SetBookPage(PackFont.format(Strings.getProperty("about_text"), new Object[] { (HCLib.isDemoVersion() ? ".":"")+Main.version+(HCLib.isDefUp() ? ".":"")}), false, false);
			
			Main.supportEnabled = false;

			// The left soft key (8) appears only in defAbout mode with both SMS fields present.
			if (defAbout && defAboutLeft)
				AddSwitches(8, 5);
			else
				AddSwitches(0, 5);

			break;
		}
		case 5: {
			
			if (defAbout) {
				if (defTxt[3] !=null) Utils.openBrowser(defTxt[3]);
				Main.Exit();
			} else
			ChangeScreen(Screen_Info);
            break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	} 
	
	//----------------------------------------------------------------------------------------------
	static void HelpScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		// Three-page help in the book window. Page buttons and left/right keys step through the
		// pages, and Back returns to HelpReturnScreen.
		switch (MessageType) {
		case ScreenMessageType_Init:
		{
			AddScreenTitle(Strings.getProperty("help"));
			AddBookWindow();
			SetHelpPage(0);
			AddSwitches(0, 5);
			break;
		}
		case ScreenMessageType_Term:
		{
			HelpReturnScreen=Screen_None;
			break;
		}
		case ScreenMessageType_Back: {
			ChangeScreen(HelpReturnScreen);
            break;
		}
		case ScreenMessageType_PrevBookPage:
		{
			switch(HelpPageId){
				case 1:{ SetHelpPage(0); break;}
				case 2:{ SetHelpPage(1); break;}
			}
			break;
		}
		case ScreenMessageType_NextBookPage:
		{
			switch(HelpPageId){
				case 0:{ SetHelpPage(1); break;}
				case 1:{ SetHelpPage(2); break;}
			}
			break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	} 
	
	//----------------------------------------------------------------------------------------------
	static void SetHelpPage(int PageId) 
	{
		// Loads a help page. The first page has only a next button, the last only a previous
		// button; touch devices get the touch controls text.
		String HelpText;
		switch(PageId){
			case 0:{ 
				HelpText=Strings.getProperty(hasStylus==true?"help_control_touch":"help_control"); 
				SetBookPage(HelpText, false, true);
				break;
			}
			case 1:{ 
				HelpText=Strings.getProperty("help_game_modes"); 
				SetBookPage(HelpText, true, true);
				break;
			}
			case 2:{ 
				HelpText=Strings.getProperty("help_bonuses"); 
				SetBookPage(HelpText, true, false);
				break;
			}
		}
		HelpPageId=PageId;
	}
	
	//----------------------------------------------------------------------------------------------
	static void SettingsScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		// Settings: profile, sound toggle (its look shows the state) and, when several languages
		// exist, the language list.
		switch (MessageType) {
		case ScreenMessageType_Init:
		{
			AddScreenTitle(Strings.getProperty("settings"));
			AddMenuButton( 1, Strings.getProperty("profile"));
			AddMenuButton( 2, Strings.getProperty("sound_toggle"), volumeOn);
			if(Strings.isMultilang())AddMenuButton( 5, Strings.getProperty("LANG"));
			AddSwitches(4, 5);
            break;
		}
		case ScreenMessageType_Back: {
			ChangeScreen(Screen_MainMenu);
            break;
		}
		case ScreenMessageType_MenuButtonAction:
		{
			switch ( Param1 )
			{
				case 1: ChangeScreen(Screen_Profile); break;
	
				case 2:{
					// Turning sound on starts the menu track; turning it off stops the current
					// one.
					volumeOn = !volumeOn;
					HCLib.setGlobalProperty("volumeOn", volumeOn);
					HCLib.saveGlobalProperties();
					if (volumeOn) playMusic((byte)0,-1);
					else stopMusic(Game.lastMusic);
					playMusicNumber = 0; SetMenuButtonEnabled(2, volumeOn); break;
				}
				case 5: {
					 // Lets the language screen know it was opened from the settings, so it shows
					 // a back soft key.
					 oldScreenId=Screen_Settings;
					 ChangeScreen(Screen_Multilang); break;
				}
			}
			break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	}

    /**
     * Profile menu titled with the active profile's name. Creating is allowed below MaxProfs
     * profiles and removing only when more than one profile exists.
     */
    static void ProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init: {
                AddScreenTitle(Profile.Active.getProfileName());
                AddMenuButton(0 /* Item ID */, Strings.getProperty("create_new"),
                        ProfileManager.getProfileQty() < MaxProfs());
                AddMenuButton(1 /* Item ID */, Strings.getProperty("choose"));
                AddMenuButton(2 /* Item ID */, Strings.getProperty("remove"),
                        ProfileManager.getProfileQty() > 1);
                AddSwitches(4, 5);
                break;
            }
            case ScreenMessageType_MenuButtonAction: {
                switch (Param1) {
                    case 0 /* Item ID */: {
                        // Start entering a new profile name.
                        if (ProfileManager.getProfileQty() < MaxProfs()) {
                            Global.TextBuf = "";
                            EntryReturnScreen = Screen_Profile;
                            ChangeScreen(Screen_Entry);
                        } else {
                            AddPopupMessageBox(Strings.getProperty("profiles_limit"), 1);
                        }
                        break;
                    }

                    case 1 /* Item ID */: {
                        // Change the current profile.
                        ChooseProfileReturnScreen = Screen_Profile;
                        ChangeScreen(Screen_ChooseProfile);
                        break;
                    }

                    case 2 /* Item ID */: {
                        if (ProfileManager.getProfileQty() > 1) {
                            // Delete the current profile.
                            ChangeScreen(Screen_ConfirmRemoveProfile);
                        } else {
                            // Don't allow to delete the last one.
                            AddPopupMessageBox(Strings.getProperty("remove_last_profile"), 1);
                        }
                        break;
                    }
                }
                break;
            }

            case ScreenMessageType_Back: {
                ChangeScreen(Screen_Settings);
            }
            break;

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }

    /**
     * Evaluates to 6, the most profiles the profile menu allows.
     */
    static int MaxProfs() {
        return Math.min(20, 6);
    }

    /**
     * Name entry with an on-screen key grid of 8 columns. Item 0 is backspace; Accept creates a
     * profile from the typed text and returns to EntryReturnScreen.
     */
    static void EntryScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init: {
                AddScreenTitle(Strings.getProperty("enter_name"));
                // The name box, the key grid and the scroll bar animate with their own widget
                // shows.
                EntryTextShowIndex = AddWidgetShow();

                Global.TextBufPos = 0;
                InitEntryItems();

                EntryItemsShowIndex = AddWidgetShow();
                // Row step (box height plus gap) and the gap between rows, taken from the first
                // two rows' boxes.
                int ItemBox_Height_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
                int ItemBox_Gap_Height = Anim.EntryScreen_ItemBox11MinY - Anim.EntryScreen_ItemBox21MaxY;
                // Items are laid out in rows of 8.
                EntryAllHeight = ((NumEntryItems + 8 - 1) / 8
                        * ItemBox_Height_Gap) - ItemBox_Gap_Height;
                int screenDelta = (Global.ScreenHeight - Anim.EntryScreen_ScreenHeight);
                // As many whole rows as fit the list area, at least one. With a 200-pixel area, a
                // 4-pixel gap and a 36-pixel step, (200 + 4) / 36 = 5 rows give 176 pixels.
                EntryVisHeight = Math.max((screenDelta + Anim.EntryScreen_ListMaxY - Anim.EntryScreen_ListMinY
                        + ItemBox_Gap_Height) / ItemBox_Height_Gap, 1) * ItemBox_Height_Gap
                        - ItemBox_Gap_Height;

                EntryScrollPos = 0;
                SelEntryItemIndex = 0;
                // Left is Accept (8) and right is Back (5). Without any profile there is no Back,
                // so a name must be entered.
                AddSwitches(8, 0, ProfileManager.getProfileQty() == 0 ? 0 : 5);
                break;
            }

            case ScreenMessageType_Term: {
                EntryReturnScreen = Screen_None;
                break;
            }

            case ScreenMessageType_Accept: {
                // Create the profile with the entered name.
                if (Global.TextBufPos != 0
                        && ProfileManager.newProfile(new String(Global.TextBuf.substring(0, Global.TextBufPos).trim())) != -1) {
                    MyTrack("/Profilecreate", "track Profilecreate, sozdali profil");
                    ChangeScreen(EntryReturnScreen);
                }
                break;
            }

            case ScreenMessageType_PointerDown: {
                // Presses inside the visible grid may start a drag or a tap; other presses are
                // ignored.
                int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;
                int ClientMinX = ScreenX + Anim.EntryScreen_ListMinX;
                int ClientMaxX = ScreenX + Anim.EntryScreen_ListMaxX;
                int ClientMinY = Anim.EntryScreen_ListMinY;
                int ClientMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;

                // Start dragging.
                if (ClientMinX <= Kbd.PointerX && Kbd.PointerX < ClientMaxX && ClientMinY <= Kbd.PointerY && Kbd.PointerY < ClientMaxY) {
                    EntryDragStartScrollPos = EntryScrollPos;
                }
                break;
            }

            case ScreenMessageType_PointerDrag: {
                // 0x80000000 equals Integer.MIN_VALUE, the no-drag marker.
                if (EntryDragStartScrollPos != 0x80000000 && !DragIsLocal) {
                    if (EntryVisHeight < EntryAllHeight) {
                        EntryScrollPos = Global.Clamp(EntryDragStartScrollPos + (Kbd.PointerY - DragStartPointerY), 0, EntryAllHeight - EntryVisHeight);
                    }
                }
                break;
            }

            case ScreenMessageType_PointerUp: {
                // End dragging.
                if (EntryDragStartScrollPos != 0x80000000) {
                    EntryDragStartScrollPos = 0x80000000;

                    if (DragIsLocal) {
                        // select an item under the cursor, if any
                        int ItemIndex = 0x80000000;
                        int ClipMinY = Anim.EntryScreen_ListMinY;
                        int ClipMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;
                        if (ClipMinY <= Kbd.PointerY && Kbd.PointerY < ClipMaxY) {
                            int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;
                            int ClientMinX = ScreenX + Anim.EntryScreen_ListMinX;
                            int ClientMaxX = ScreenX + Anim.EntryScreen_ListMaxX;
                            if (ClientMinX <= Kbd.PointerX && Kbd.PointerX < ClientMaxX) {
                                int ButtonWidth = Anim.EntryScreen_ItemBox11MaxX - Anim.EntryScreen_ItemBox11MinX;
                                int ButtonHeight = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
                                int ButtonMinX = Anim.EntryScreen_ItemBox11MinX + ScreenX;
                                int ButtonGap = Anim.EntryScreen_ItemBox12MinX - Anim.EntryScreen_ItemBox11MinX;
                                // On narrow screens the 8 buttons spread across the width from x =
                                // 2, matching the painter. For 240 pixels and 26-pixel buttons the
                                // step is 26 + 32 / 7 = 30.
                                if (ScreenX < 0) {
                                    ButtonMinX = 2;
                                    ButtonGap = ButtonWidth + (Global.ScreenWidth - ButtonWidth * 8) / (8 - 1);
                                }
                                int ButtonHeight_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;

                                // Rows are tested from the top of the visible grid downwards, one
                                // row step at a time.
                                int ButtonMaxY = ClipMaxY + EntryScrollPos;
                                int ButtonMinY = ButtonMaxY - ButtonHeight;
                                int xI = 0;
                                for (int i = 0; i < NumEntryItems; i++) {
                                    int ButtonMinX_i = ButtonMinX + xI * ButtonGap;
                                    int ButtonMaxX_i = ButtonMinX_i + ButtonWidth;

                                    if (ButtonMinX_i <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX_i
                                            && ButtonMinY <= Kbd.PointerY && Kbd.PointerY < ButtonMaxY) {
                                        ItemIndex = i;
                                        break;
                                    }

                                    if (++xI == 8) {
                                        xI = 0;

                                        ButtonMaxY -= ButtonHeight_Gap;
                                        ButtonMinY -= ButtonHeight_Gap;
                                    }
                                } // i
                            }
                        }

                        if (ItemIndex != 0x80000000) {
                            if (ItemIndex == SelEntryItemIndex) {
                                EnsureSelEntryItemIsVisible();
                            } else {
                                SelectEntryItem(ItemIndex);
                            }
                            // ActivateSelEntryItem writes only while TextBufPos is below
                            // TextBuf.length(), and the buffer starts empty, so it is padded with
                            // spaces up to userNameMaxLength first. The padding past TextBufPos
                            // is cut off when the profile is created.
                            while (Global.TextBuf.length() < userNameMaxLength) {
                                Global.TextBuf += " ";
                            }
                            // The tapped key is typed, or backspace applied, at once.
                            ActivateSelEntryItem();
                        }
                    }
                }
                break;
            }

            case ScreenMessageType_KeyDown: {
                switch (Param1) {
                    // Key 7 moves up one row (8 items) and key 6 down one row; keys 5 and 4 move
                    // right and left. SelectEntryItem ignores targets outside the list.
                    case 7: {
                        SelectEntryItem(SelEntryItemIndex - 8);
                        break;
                    }

                    case 6: {
                        SelectEntryItem(SelEntryItemIndex + 8);
                        break;
                    }

                    case 5: {
                        SelectEntryItem(SelEntryItemIndex + 1);
                        break;
                    }

                    case 4: {
                        SelectEntryItem(SelEntryItemIndex - 1);
                        break;
                    }

                    default: {
                        // just ignore
                        break;
                    }
                }
                break;
            }

            case ScreenMessageType_Back: {
                ChangeScreen(EntryReturnScreen);
                break;
            }

            case ScreenMessageType_PaintWidgets: {
                int screenDelta = (Global.ScreenHeight - Anim.EntryScreen_ScreenHeight);
                int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;

                // paint the header box
                int ShowHeight_Text = Anim.EntryScreen_TextWindowMaxY - Anim.EntryScreen_TextWindowMinY;
                int WinHeight_Text = WidgetShowCalcHeight(EntryTextShowIndex, ShowHeight_Text);
                if (WinHeight_Text != 0) {
                    // The name box is vertically placed with the extra screen height added, like
                    // the rest of this layout.
                    int TextCenterY = ((Anim.EntryScreen_TextWindowMinY + Anim.EntryScreen_TextWindowMaxY) >> 1) + screenDelta;
                    int MinX_Text = ScreenX + Anim.EntryScreen_TextWindowMinX;
                    int MaxX_Text = ScreenX + Anim.EntryScreen_TextWindowMaxX;
                    int MinY_Text = TextCenterY - (WinHeight_Text >> 1);
                    int MaxY_Text = MinY_Text + WinHeight_Text;
                    PaintWindow(MinX_Text, MaxX_Text, MinY_Text, MaxY_Text);
                    // paint real text only if the window is fully shown
                    if (ShowHeight_Text == WinHeight_Text) {
                        int TextX = ScreenX + Anim.EntryScreen_TextMinX;
                        if (ScreenX < 0) {
                            TextX = (TitleFont.stringWidth("X") >> 1) + 4;
                        }
                        Global.Graphics2D.setClip(ScreenX + Anim.EntryScreen_TextMinX, Global.ScreenHeight - (screenDelta + Anim.EntryScreen_TextMaxY), Anim.EntryScreen_TextMaxX - Anim.EntryScreen_TextMinX, Anim.EntryScreen_TextMaxY - Anim.EntryScreen_TextMinY);
                        // Text that fits starts at the box's left; longer text is right-anchored
                        // at the same X, so its end stays visible inside the clip.
                        if (TitleFont.stringWidth(Global.TextBuf.toString(), 0, Global.TextBufPos)
                                <= Anim.EntryScreen_TextMaxX - Anim.EntryScreen_TextMinX) {
                            PaintTextBuf(TitleFont, 'L', TextX, 'C', ((Anim.EntryScreen_TextMinY + Anim.EntryScreen_TextMaxY) >> 1) + screenDelta);
                        } else {
                            PaintTextBuf(TitleFont, 'R', TextX, 'C', ((Anim.EntryScreen_TextMinY + Anim.EntryScreen_TextMaxY) >> 1) + screenDelta);
                        }
                        Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                    }
                }

                int ShowHeight_Items = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
                int WinHeight_Items = WidgetShowCalcHeight(EntryItemsShowIndex, ShowHeight_Items);
                if (WinHeight_Items != 0) {
                    int ButtonWidth = Anim.EntryScreen_ItemBox11MaxX - Anim.EntryScreen_ItemBox11MinX;
                    int ButtonGap = Anim.EntryScreen_ItemBox12MinX - Anim.EntryScreen_ItemBox11MinX;
                    int ButtonHeight_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
                    // Rows start at the top of the visible grid, lifted by the scroll position,
                    // and each following row is one step lower.
                    int ButtonCenterY = Anim.EntryScreen_ListMinY + EntryVisHeight - (ShowHeight_Items >> 1) + EntryScrollPos;
                    int MinY = ButtonCenterY - (WinHeight_Items >> 1);
                    int MaxY = MinY + WinHeight_Items;
                    final int ClipMinY = Anim.EntryScreen_ListMinY;
                    final int ClipMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;
                    Global.Graphics2D.setClip(0, Global.ScreenHeight - ClipMaxY, Global.ScreenWidth, ClipMaxY - ClipMinY);

                    int xI = 0;
                    for (int i = 0; i < NumEntryItems; i++) {
                        // Only rows overlapping the visible grid are drawn.
                        if (Math.max(MinY, ClipMinY) < Math.min(MaxY, ClipMaxY)) {
                            int ButtonMinX = Anim.EntryScreen_ItemBox11MinX + ScreenX;
                            if (ScreenX < 0) {
                                // Spread the row over the whole screen width.
                                ButtonGap = ButtonWidth + (Global.ScreenWidth - ButtonWidth * 8) / 7;
                                ButtonMinX = 2;
                            }
                            int ButtonMinX_i = ButtonMinX + xI * ButtonGap;
                            int ButtonMaxX_i = ButtonMinX_i + ButtonWidth;

                            ResetMenuButtonParams();
                            MenuButton_Selected = i == SelEntryItemIndex;
                            PaintMenuButton(ButtonMinX_i,
                                    ButtonMaxX_i, MinY, MaxY);
                            if (WinHeight_Items == ShowHeight_Items) {
                                // Item 0 shows the back icon; other items show the first character
                                // of their entry.
                                if (i == 0) {
                                    AnimPlayer.SetPos((ButtonMinX_i + ButtonMaxX_i) >> 1, ButtonCenterY);
                                    AnimPlayer.Paint(Anim.Icon_Back, 0);
                                } else {
                                    PaintText(Strings.getProperty("entry_items"), EntryItems_Start[i], 1, TitleFont, 'C', (ButtonMinX_i + ButtonMaxX_i) >> 1, 'C', ButtonCenterY);
                                }
                            }
                        }

                        if (++xI == 8) {
                            xI = 0;

                            final int ElementDelta = ButtonHeight_Gap;
                            ButtonCenterY -= ElementDelta;
                            MinY -= ElementDelta;
                            MaxY -= ElementDelta;
                        }
                    } // i
                    Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                }

                // The scroll bar appears when the grid has more rows than fit.
                if (EntryVisHeight < EntryAllHeight) {
                    // paint the vertical scrollbar
                    int WinHeight_Scrollbar = WidgetShowCalcHeight(EntryItemsShowIndex, EntryVisHeight);
                    if (WinHeight_Scrollbar != 0) {
                        int ClipMinX_Scrollbar = ScreenX + Anim.EntryScreen_ScrollBarMinX;
                        int ClipMaxX_Scrollbar = ScreenX + Anim.EntryScreen_ScrollBarMaxX;
                        int ClipCenterY_Scrollbar = (Anim.EntryScreen_ListMinY + (Anim.EntryScreen_ListMinY + EntryVisHeight)) >> 1;
                        int ClipMinY_Scrollbar = ClipCenterY_Scrollbar - (WinHeight_Scrollbar >> 1);
                        int ClipMaxY_Scrollbar = ClipMinY_Scrollbar + WinHeight_Scrollbar;

                        PaintScrollBar(ClipMinX_Scrollbar, ClipMaxX_Scrollbar,
                                ClipMinY_Scrollbar, ClipMaxY_Scrollbar, EntryAllHeight, EntryVisHeight,
                                EntryScrollPos);
                    }
                }

                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        } // switch
    }

    /**
     * Splits lsEntryItems at '|' into start offsets, once after each LoadLocStrings. For "A|B|C"
     * the starts are 0, 2 and 4 for items 1 to 3, and NumEntryItems becomes 4.
     */
    static void InitEntryItems() {
        if (NumEntryItems == 0x80000000) {
            char[] s = lsEntryItems;
            final int len = s.length;
            int start = 0;
            // Entry 0 is the backspace item; the '|'-separated items follow it.
            int numEntries = 1;
            while (true) {
                int end;
                for (end = start; end != len && s[end] != '|'; end++) {
                }
                // Each piece's start is stored, including the last one, which ends at the string's
                // end.
                EntryItems_Start[numEntries++] = (short) start;
                if (end == len) {
                    NumEntryItems = numEntries;
                    return;
                }
                start = end + 1;
            }
        }
    }

    /**
     * Ignores indexes outside 0..NumEntryItems - 1.
     */
    static void SelectEntryItem(int ItemIndex) {
        if (ItemIndex >= 0 && ItemIndex < NumEntryItems) {
            SelEntryItemIndex = ItemIndex;
            EnsureSelEntryItemIsVisible();
        }
    }

    /**
     * Keeps the selected row visible. With a 36-pixel step, 32-pixel boxes and a 176-pixel view,
     * item 50 (row 6) allows scroll positions from 72 to 216.
     */
    static void EnsureSelEntryItemIsVisible() {
        final int Index = SelEntryItemIndex / 8;
        final int ItemHeight = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
        final int ItemThink = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
        EntryScrollPos = Math.max(EntryScrollPos, +Index * ItemHeight - EntryVisHeight + ItemThink);
        EntryScrollPos = Math.min(EntryScrollPos, Index * ItemHeight);
    }

    /**
     * Backspace steps the cursor back without erasing characters, because only the first
     * TextBufPos characters count. Another key writes its character at the cursor while the buffer
     * has room and fewer than userNameMaxLength characters are typed.
     */
    static void ActivateSelEntryItem() {
        if (SelEntryItemIndex == 0) {
            // Backspace.
            if (Global.TextBufPos != 0) {
                Global.TextBufPos--;
            }
        } else if (Global.TextBufPos < Global.TextBuf.length() && Global.TextBufPos < userNameMaxLength) {
            // Put the selected character at the cursor.
            Global.replaceChar(Global.TextBufPos++, lsEntryItems[EntryItems_Start[SelEntryItemIndex]]);
        }
        vibrateIfStylus();
    }

    /**
     * Lists the profiles and activates the chosen one. Back returns to ChooseProfileReturnScreen;
     * with no active profile the right soft key (10) is Exit, which asks to leave the application.
     */
    static void ChooseProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init: {
                AddScreenTitle(Strings.getProperty("choose_profile"));

                int numProfiles = ProfileManager.getProfileQty();
                for (int i = 0; i < numProfiles; i++) {
                    AddMenuButton(i, ProfileManager.getNameByIndex(i));
                }
                // Highlights the active profile instead of the first button.
                SelMenuButtonIndex = ProfileManager.getActiveProfileIndex();
                AddSwitches(4, Profile.Active == null ? 10 : 5);
                break;
            }

            case ScreenMessageType_Term: {
                // The return target is cleared only when no other screen has marked oldScreenId.
                if (oldScreenId == Screen_None) {
                    ChooseProfileReturnScreen = Screen_None;
                }
                break;
            }

            case ScreenMessageType_MenuButtonAction: {
                ProfileManager.activateProfile(Param1);
                ChangeScreen(ChooseProfileReturnScreen);
                break;
            }

            case ScreenMessageType_Back: {
                ChangeScreen(ChooseProfileReturnScreen);
                break;
            }

            case ScreenMessageType_Exit: {
                goBackScreen = 23;
                ChangeScreen(Screen_SelectYesNo);
                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }

    /**
     * Confirms deleting the active profile. Afterwards the previous profile is activated, or the
     * next if there is none, and the count decides between entering a new name, the profile menu
     * and the chooser.
     */
    static void ConfirmRemoveProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case ScreenMessageType_Init: {
                AddMessageBox(Strings.getProperty("remove_profile_query"), 1);
                AddSwitches(1, 2);
                break;
            }

            case ScreenMessageType_Yes: {
                // Removal confirmed.
                MyTrack("/Profiledelete", "track Profiledelete, udalili profil");
                ProfileManager.deleteActiveProfile();
                if (ProfileManager.activatePrev() == -1) {
                    ProfileManager.activateNext();
                }
                switch (ProfileManager.getProfileQty()) {
                    case 0: {
                        Profile.Active = null;
                        EntryReturnScreen = Screen_Profile;
                        ChangeScreen(Screen_Entry);
                        break;
                    }
                    case 1: {
                        ChangeScreen(Screen_Profile);
                        break;
                    }
                    default: {
                        ChooseProfileReturnScreen = Screen_Profile;
                        ChangeScreen(Screen_ChooseProfile);
                        break;
                    }
                }
                break;
            }

            case ScreenMessageType_No: {
                ChangeScreen(Screen_Profile);
                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }

// ----------------------------------------------------------------
            
    static void ChangeScreen(int ScreenId){
        // Requests a screen change. It handles music for the target, records NewScreenId and hides
        // all widgets. The new screen starts when the last widget has hidden, or at once when none
        // is shown.
        if(ScreenId == Screen_PlayMap) needSyncProgress = true;

        // Music: menus use track 0, maps use the track for SelMapIndex, the finish screen plays
        // the victory jingle and the rescue offer plays track 1. From finish to the main menu, for
        // example, the category changes from -1 to 0 and the menu track starts looping.
        if(sManager != null) {
            int newTrack = 3;
            if(ScreenId == Screen_MainMenu || ScreenId == Screen_StoryMaps) {
                playMusicNumber = 0;
            } else if(ScreenId == Screen_PlayMap || ScreenId == Screen_Pause) {
                playMusicNumber = 1;
            } else if(lockScreenEnable && lockScreenNeed && NewScreenId == Screen_LockScreen || (!lockScreenEnable || !lockScreenNeed) && NewScreenId == Screen_LoadMap) {
                if(CurScreenId == Screen_MainMenu) {
                    playMusicNumber = 0;
                } else {
                    playMusicNumber = 1;
                }
            } else if(ScreenId == Screen_Finish || ScreenId == Screen_BuyRescueLife) {
                playMusicNumber = -1;
                playMusicNumber_ = -1;
            }
            // Map indices 18 and 19, and any other value outside the three groups, fall back to
            // the menu track.
            if(playMusicNumber == 0) {
                newTrack = 0;
            } else if(playMusicNumber == 1) {
                // track depends on the selected map
                if(SelMapIndex == 0 || SelMapIndex == 2 || SelMapIndex == 4 || SelMapIndex == 7 || SelMapIndex == 11 || SelMapIndex == 12 || SelMapIndex == 14) {
                    newTrack = 3;
                } else if(SelMapIndex == 1 || SelMapIndex == 3 || SelMapIndex == 5 || SelMapIndex == 8 || SelMapIndex == 10 || SelMapIndex == 13 || SelMapIndex == 16) {
                    newTrack = 4;
                } else if(SelMapIndex == 6 || SelMapIndex == 9 || SelMapIndex == 15 || SelMapIndex == 17) {
                    newTrack = 5;
                } else {
                    newTrack = 0;
                }
            } else if(playMusicNumber == -1) {
                if(ScreenId == Screen_Finish) {
                    newTrack = 2;
                } else if(ScreenId == Screen_BuyRescueLife) {
                    newTrack = 1;
                } else {
                    newTrack = 0;
                }
            } else {
                newTrack = 0;
            }

            // A new track starts only when the category changed since music was last stopped, or
            // when a jingle is due.
            if(playMusicNumber_ != playMusicNumber || 
                    playMusicNumber == -1 && playMusicNumber == -1) {
                //play music
                if(lastMusic >= 0 
                        && !((playMusicNumber == -1 && playMusicNumber_ == -1))) {
                    stopMusic(lastMusic);
                }
                if(!(playMusicNumber == -1 && playMusicNumber_ == -1)) {
                    if(playMusicNumber == 0 || playMusicNumber == 1) {
                        playMusic((byte)newTrack, -1);
                    }
                } else {
                    // A jingle plays only when leaving the play screen. It is one-shot (cicles 0),
                    // and playMusic stops the level track first because the ids differ.
                    if(CurScreenId == Screen_PlayMap) {
                        if (A501) {
                            stopMusic(lastMusic);
                            Utils.sleep(100);
                        }
                        playMusic((byte)newTrack, 0);
                    }
                }
            }
        }

        // Input is ignored from here until StartNewScreen resets MenuState.
        MenuState = 1;
        NewScreenId = ScreenId;
        HideWidgets();
    }

    /**
     * Swaps screens. The old screen gets Term and the inter-screen step runs; soft keys, buttons,
     * message box, book page and widget shows are cleared; a ResultInfo target first performs its
     * server call; then the new screen gets Init.
     */
    static void StartNewScreen(){
        if(CurScreenId != Screen_None){
            // Term runs while NewScreenId still names the target, so handlers can choose what to
            // do by destination.
            CurScreenHandleMessage(ScreenMessageType_Term, 0, 0);
            if(HandleInterScreenFunc != 0){
                HandleInterScreen();
                HandleInterScreenFunc = 0;
            }

            ScreenTitleLabel = null;
            RSwitchFunc = 0;
            MSwitchFunc = 0;
            LSwitchFunc = 0;

            RemoveMenuButtons();
            RemoveMessageBox();
            PageText = null;
            RemoveAllWidgetShows();
        }

        // The server request runs here, before ResultInfo's Init, so myTitle and myMess are ready
        // when its message box is built.
        if(NewScreenId == Screen_ResultInfo) {
            if(syncProgress) {
                syncProgress = false;
                ycErr = false;
                try {
                    myTitle = " ";
                    myMess = Strings.getProperty("YC_OK");
                    Profile.Active.syncToServer();
                } catch (YourCraftException e) {
                    ycErr = true;
                    myMess = Strings.getProperty("YC_ERR");
                }
                syncProgress = false;
            }
            if(sendRecords && goBackScreen == 13) {
                ycErr = false;
                try {
                    // The paratrooper map (19) uses table 4; other modes use their GameMode as the
                    // table.
                    int tableIndex = GameMode;
                    if(tableIndex == 3 && SelMapIndex == 19) tableIndex++;
                    Profile.Active.setScore(scoresTableName[tableIndex], getScore(tableIndex));
                    scoreInfo = Profile.Active.submitServerScores(scoresTableName[tableIndex]);
                    myTitle = Strings.getProperty("SCORES_GLOBAL");
                    if(YourCraftProfile.getMode() == 0) {
                        myMess = Strings.getProperty("SCORE_INFO") + "^" +
                            Strings.getProperty("SCORE_INFO1") + ": " + scoreInfo[1] + "^" +
                            Strings.getProperty("SCORE_INFO2") + ": " + scoreInfo[2] + "^" +
                            Strings.getProperty("SCORE_INFO3") + ": " + scoreInfo[3];
                    } else {
                        myMess = Strings.getProperty("SCORE_INFO") + "^" +
                            Strings.getProperty("SCORE_INFO1") + ": " + scoreInfo[1];
                    }
                } catch (YourCraftException e) {
                    ycErr = true;
                    myMess = Strings.getProperty("YC_ERR");
                }
                sendRecords = false;
            } else if(goBackScreen == 16) {
                // The achievement sync sets where the awards screen returns after the result.
                if(YourCraftProfile.isEnabled()) AwardsReturnScreen = Screen_Achievements;
                else AwardsReturnScreen = Screen_MainMenu;
                ycErr = false;
                try {
                    Profile.Active.syncAchievements();
                    myTitle = " ";
                    myMess = Strings.getProperty("YC_OK");
                } catch (YourCraftException e) {
                    ycErr = true;
                    myMess = Strings.getProperty("YC_ERR");
                }
            }
        }
        
        CurScreenId = NewScreenId;
        NewScreenId = Screen_None;
        MenuState = 0;
        // Widgets added during Init appear one after another from this time; later widgets appear
        // at their own time.
        WidgetAppearStartTime = GUITime;
        CurScreenHandleMessage(ScreenMessageType_Init, 0, 0);
        WidgetAppearStartTime = Integer.MIN_VALUE;
    }

// ----------------------------------------------------------------

    static void KeyDown(int Key){
        // Keys go to the first taker: a shown popup, the soft keys, the menu buttons, the book
        // window, and finally the screen. Keys are ignored during a screen change.
        if(MenuState == 1) return;
        if(MessageBox_KeyDown(Key)) return;
        if(Switches_KeyDown(Key)) return;
        if(MenuButtons_KeyDown(Key)) return;
        if(BookWindow_KeyDown(Key)) return;
        CurScreenHandleMessage(ScreenMessageType_KeyDown, Key, 0);
    }	


    static void PointerDown(){
        // Presses during a screen change are dropped without recording a start, so the following
        // drag and release are ignored as well.
        if(MenuState == 1) return;
        DragStartPointerX = Kbd.PointerX;
        DragStartPointerY = Kbd.PointerY;
        DragIsLocal = true;
        if(MessageBox_PointerDown()) return;
        if(Switches_PointerDown()) return;
        if(MenuButtons_PointerDown()) return;
        if(BookWindow_PointerDown()) return;
        CurScreenHandleMessage(ScreenMessageType_PointerDown, 0, 0);
    }

    static void PointerDrag(){
        // Without a recorded press there is nothing to drag.
        if(DragStartPointerX == Integer.MIN_VALUE) return;
        if(DragIsLocal){
            int LocalAreaSize = DragLocalAreaSize;
            int LocalAreaMinX = DragStartPointerX - (LocalAreaSize >> 1);
            int LocalAreaMinY = DragStartPointerY - (LocalAreaSize >> 1);
            // Leaving the square around the press point ends the tap, and it does not become a tap
            // again.
            if((LocalAreaMinX <= Kbd.PointerX) && (Kbd.PointerX < (LocalAreaMinX + LocalAreaSize))
                    && (LocalAreaMinY <= Kbd.PointerY) && (Kbd.PointerY < (LocalAreaMinY + LocalAreaSize)))
            {
            }else DragIsLocal = false;
        }
        // The tap state is still tracked during a screen change, but no one is told about the
        // drag.
        if(MenuState == 1) return;
        if(BookWindow_PointerDrag()) return;
        CurScreenHandleMessage(ScreenMessageType_PointerDrag, 0, 0);
    }

    /**
     * Ends a press. The book window or the screen sees the release, and the start position is
     * cleared in finally even during a screen change.
     */
    static void PointerUp(){
        if(DragStartPointerX == Integer.MIN_VALUE) return;
        try{
            if(MenuState == 1) return;
            if(BookWindow_PointerUp()) return;
            CurScreenHandleMessage(ScreenMessageType_PointerUp, 0, 0);
        }finally{
            DragStartPointerX = Integer.MIN_VALUE;
            DragStartPointerY = Integer.MIN_VALUE;
        }
    }

// ----------------------------------------------------------------

    static void DefHandleScreenMessage(int MessageType, int Param1, int Param2){
        // Fallback for messages a screen does not handle: it starts pending purchases from the
        // left key or left soft-key taps, paints the game logo, and finishes popup hides.
        switch(MessageType){
        case ScreenMessageType_KeyDown:
            // Key 1, the left soft key, with a pending offer and billing support starts the
            // purchase. The priority is paratrooper, tunnel, nightmare, demolition.
            if(Param1 == 1){
                if ((buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message) &&
                        YourCraftProfile.isBillingSupported()
                ) {
                    if(buy_paratrooper_Message) {
                        buy_paratrooper_Message = false;
                        if (isProductSupported(3)) {
                            BuyingType = 5;
                            HandleBuyResultFunc = 2;
                            ChangeScreen(Screen_Buy);
                        }
                    } else if(buy_tunnel_Message) {
                        buy_tunnel_Message = false;
                        if (isProductSupported(2)) {
                            BuyingType = 4;
                            HandleBuyResultFunc = 2;
                            ChangeScreen(Screen_Buy);
                        }
                    } else if(buy_nightmare_Message) {
                        buy_nightmare_Message = false;
                        if (isProductSupported(1)) {
                            BuyingType = 2;
                            HandleBuyResultFunc = 1;
                            ChangeScreen(Screen_Buy);
                        }
                    }else if(buy_demolition_Message) {
                        buy_demolition_Message = false;
                        if (isProductSupported(0)) {
                            BuyingType = 1;
                            HandleBuyResultFunc = 1;
                            ChangeScreen(Screen_Buy);
                        }
                    }
                }
            }
            break;

        case ScreenMessageType_PaintGameLogo:
            PaintGameLogo();
            break;

        case ScreenMessageType_PointerDown:
            short LSwitchMinX = Anim.Widgets_LSwitchMinX;
            int LSwitchMaxX = LSwitchMinX + LSwitchButtonWidth;
            short LSwitchMinY = Anim.Widgets_LSwitchMinY;
            short LSwitchMaxY = Anim.Widgets_LSwitchMaxY;

            // The left soft-key rectangle is tested with inclusive bounds and no extra margin, and
            // only while an offer is pending.
            if(((Kbd.PointerX < LSwitchMinX) || (LSwitchMaxX < Kbd.PointerX)) ||
                    ((Kbd.PointerY < LSwitchMinY) || (LSwitchMaxY < Kbd.PointerY)) ||
                    ((!buy_tunnel_Message && !buy_paratrooper_Message && !buy_nightmare_Message && !buy_demolition_Message))
            ) return;
            if (!YourCraftProfile.isBillingSupported()) return;
            if(buy_paratrooper_Message) {
                buy_paratrooper_Message = false;
                if (isProductSupported(3)) {
                    BuyingType = 5;
                    HandleBuyResultFunc = 2;
                    ChangeScreen(Screen_Buy);
                }
            } else if(buy_tunnel_Message) {
                buy_tunnel_Message = false;
                if (isProductSupported(2)) {
                    BuyingType = 4;
                    HandleBuyResultFunc = 2;
                    ChangeScreen(Screen_Buy);
                }
            } else if(buy_nightmare_Message) {
                buy_nightmare_Message = false;
                if (isProductSupported(1)) {
                    BuyingType = 2;
                    HandleBuyResultFunc = 1;
                    ChangeScreen(Screen_Buy);
                }
            }else if(buy_demolition_Message) {
                buy_demolition_Message = false;
                if (isProductSupported(0)) {
                    BuyingType = 1;
                    HandleBuyResultFunc = 1;
                    ChangeScreen(Screen_Buy);
                }
            }
            break;

        case ScreenMessageType_HidePopupMessageBox:
            // The popup starts hiding. When an offer was pending, the key or tap that closed it is
            // sent again, as a pointer press on touch devices and as a key otherwise, so the
            // handling above can start the purchase. Then the offers are cleared.
            HideWidget(MessageBoxShowIndex);
            if ((buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message)) {
                if(hasStylus) {
                    CurScreenHandleMessage(ScreenMessageType_PointerDown, Param1, 0);
                } else {
                    CurScreenHandleMessage(ScreenMessageType_KeyDown, Param1, 0);
                }
                clearBuyMessage();
            }
            break;
        }//End switch
    }

// ----------------------------------------------------------------

    static void PaintLandscape(){
        // Centres the landscape horizontally and aligns it to the top. The ruins burn and the jet
        // leaves from LandscapeAnimStartTime; before that the jet rests on frame 0, and after its
        // leave animation it is no longer drawn.
        AnimPlayer.SetPos((-Anim.LandscapeBackground_ScreenWidth + Global.ScreenWidth) >> 1
                , -Anim.LandscapeBackground_ScreenHeight + Global.ScreenHeight
        );
        AnimPlayer.Paint(Anim.LandscapeBackground, 0);

        if(LandscapeAnimStartTime != Integer.MIN_VALUE){
            if(LandscapeAnimStartTime <= GUITime){
                int LandscapeAnimTime = GUITime - LandscapeAnimStartTime;
                AnimPlayer.SetNodeTime(Anim.LandscapeThings_RuinsA
                        , Anim.LandscapeThings_RuinsABurnStart
                        + (LandscapeAnimTime % Anim.LandscapeThings_RuinsABurnDuration));
                AnimPlayer.SetNodeTime(Anim.LandscapeThings_RuinsB
                        , Anim.LandscapeThings_RuinsBBurnStart
                        + (LandscapeAnimTime % Anim.LandscapeThings_RuinsBBurnDuration));
                AnimPlayer.Paint(Anim.LandscapeThings, 0);
                AnimPlayer.ResetNodeParams();

                if(LandscapeAnimTime < Anim.LandscapeMig_LeaveDuration)
                    AnimPlayer.Paint(Anim.LandscapeMig, Anim.LandscapeMig_LeaveStart + LandscapeAnimTime);
            }else AnimPlayer.Paint(Anim.LandscapeMig, 0);
        }else AnimPlayer.Paint(Anim.LandscapeMig, 0);

        if(Global.ScreenWidth == 240){
            int ScreenHeight = Global.ScreenHeight;
        }
    }

    static void PaintGameLogo(){
        // Paints the game logo node of the widget layout, centred horizontally and aligned to the
        // top.
        AnimPlayer.SetPos((-Anim.Widgets_ScreenWidth + Global.ScreenWidth) >> 1
                , -Anim.Widgets_ScreenHeight + Global.ScreenHeight
        );
        AnimPlayer.SetNodeVis(Anim.Widgets_GameLogo, true);
        AnimPlayer.Paint(Anim.Widgets, 0);
        AnimPlayer.ResetNodeParams();
    }

// ----------------------------------------------------------------

    static void AddScreenTitle(String Label){
        // Sets the title and sizes its middle to the label plus two widths of "X". German on
        // 360-wide canvases uses the content font for the finish and name-entry titles.
        ScreenTitleLabel = Label;
        if(ScreenCanvas.width == 360 && Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de") &&
           (ScreenTitleLabel.equals(Strings.getProperty("finish")) || ScreenTitleLabel.equals(Strings.getProperty("enter_name")))) {
            ScreenTitleMiddleWidth = ContentFont.stringWidth(Label) + (ContentFont.stringWidth("X") << 1);
        } else {
            ScreenTitleMiddleWidth = TitleFont.stringWidth(Label) + (TitleFont.stringWidth("X") << 1);
        }
        // The title gets its own widget show, so it animates with the other widgets.
        ScreenTitleShowIndex = AddWidgetShow();
    }

    static void PaintScreenTitle(){
        // Draws the title bar as left edge, framed and tiled middle, and right edge, clipped to
        // the animated height. The label is drawn only at full height.
        if(ScreenTitleLabel == null) return;
        int Height = WidgetShowCalcHeight(ScreenTitleShowIndex, Anim.ScreenTitle_Height);
        if(Height == 0) return;

        int ScorX = ((-Anim.Widgets_ScreenWidth + Global.ScreenWidth) >> 1)
                + ((Anim.Widgets_ScreenTitleMinX
                + Anim.Widgets_ScreenTitleMaxX) >> 1);
        int MinX = ScorX - (ScreenTitleMiddleWidth >> 1);
        int MaxX = MinX + ScreenTitleMiddleWidth;

        int tmpdY = (-Anim.Widgets_ScreenHeight + Global.ScreenHeight);
        int tmpdeY = (Anim.InterlaceTile_StrideShift - 1);
        // Snaps the title's Y to the half interlace stride after adding the extra screen height.
        // With a shift of 2, MinY 10 and an extra height of 7, 17 becomes 16, so dY is 6.
        int dY = ((Anim.Widgets_ScreenTitleMinY + tmpdY)>>tmpdeY<<tmpdeY) - Anim.Widgets_ScreenTitleMinY;
        int ActualY = dY + ((Anim.Widgets_ScreenTitleMinY + Anim.Widgets_ScreenTitleMaxY) >> 1);        
        // The pause cheat uses this as its tap threshold.
        CHEAT_Y = ActualY;

        Global.Graphics2D.setClip(0, Global.ScreenHeight - (ActualY - (Height>>1)+Height),
                Global.ScreenWidth, Height);

        AnimPlayer.SetPos(MinX, Anim.Widgets_ScreenTitleMinY + dY);
        AnimPlayer.SetNodeVis(Anim.ScreenTitle_LeftEdge, true);
        AnimPlayer.Paint(Anim.ScreenTitle, 0);
        AnimPlayer.ResetNodeParams();

        short FrameThickness = Anim.MenuButton_FrameThickness;
        Global.Graphics2D.setColor(Anim.MenuButton_EnabledNormalFrameColor);
        Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (Anim.Widgets_ScreenTitleMinY + dY + FrameThickness), ScreenTitleMiddleWidth, FrameThickness);
        Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (Anim.Widgets_ScreenTitleMaxY + dY), ScreenTitleMiddleWidth, FrameThickness);

        PaintTiledRect(MinX, Anim.Widgets_ScreenTitleMinY + dY + FrameThickness, ScreenTitleMiddleWidth
            , Anim.ScreenTitle_Height - (FrameThickness << 1)
            , Anim.MenuButtonEnabledNormalAreaTile
        );

        AnimPlayer.SetPos(MaxX, Anim.Widgets_ScreenTitleMinY + dY);
        AnimPlayer.SetNodeVis(Anim.ScreenTitle_RightEdge, true);
        AnimPlayer.Paint(Anim.ScreenTitle, 0);
        AnimPlayer.ResetNodeParams();

        Global.Graphics2D.setClip(0, 0, Global.ScreenWidth
                , Global.ScreenHeight
        );

        if(Height == Anim.ScreenTitle_Height) {
            if(ScreenCanvas.width == 360 && Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de") &&
            (ScreenTitleLabel.equals(Strings.getProperty("finish")) || ScreenTitleLabel.equals(Strings.getProperty("enter_name")))) {
                PaintText(ScreenTitleLabel, ContentFont, 'C', ScorX, 'C', ActualY);
            } else {
                PaintText(ScreenTitleLabel, TitleFont, 'C', ScorX, 'C', ActualY);
            }
        }
    }

// ----------------------------------------------------------------

    static boolean LoadProgressBarIsShown(){
        // True while loading and for the done animation's duration after it.
        return LoadState != 3 || GUITime - LoadEndTime < Anim.LoadProgressBar_DoneDuration;
    }

    static void PaintLoadProgressBar(){
        
        // Chooses the bar's frame: the start for state 0, proportional progress in states 1 and 2,
        // and the done animation afterwards. Nothing is drawn once the done animation is over.
        int State = 0;

        if(LoadState == 0){
            State = Anim.LoadProgressBar_ProgressStart;
        }else if(LoadState == 1 || LoadState == 2){
			if(LoadProgressMax <= 0) LoadProgressMax = 1;
			State = Anim.LoadProgressBar_ProgressStart
                                + (Anim.LoadProgressBar_ProgressDuration
                                * LoadProgress / LoadProgressMax);
        }else if(LoadState == 3){
            if(GUITime - LoadEndTime >= Anim.LoadProgressBar_DoneDuration){
                return;
            }else{
                State = Anim.LoadProgressBar_DoneStart + (GUITime - LoadEndTime);
            }
        }

        // The bar is centred horizontally on a black box.
        int BarX = (-Anim.LoadProgressBar_ScreenWidth + Global.ScreenWidth) >> 1;
        int BarY = 0;
        PaintMenuBox(BarX + Anim.LoadProgressBar_MinX,  BarX + Anim.LoadProgressBar_MaxX
                ,                                       BarY + Anim.LoadProgressBar_MinY
                                                           , BarY + Anim.LoadProgressBar_MaxY);
        AnimPlayer.SetPos(BarX, BarY);        
        AnimPlayer.Paint(Anim.LoadProgressBar, State);
    }

        static final byte MENUBUTTONS_MAX = 6;
        
        
        

        /**
         * Soft-key functions with the same values as SwitchFunc_*; SWITCH_SELECT activates the
         * selected menu button and SWITCH_KEYBOARD types the selected entry key.
         */
        static final byte SWITCH_NONE = 0;
        static final byte SWITCH_START = 1;
        static final byte SWITCH_BACK = 2;
        static final byte SWITCH_MAIN_MENU = 3;
        static final byte SWITCH_SELECT = 4;
        static final byte SWITCH_EXIT = 5;
        private static final byte SWITCH_INFO = 6;
        private static final byte SWITCH_AWARDING = 8;
        private static final byte SWITCH_KEYBOARD = 9;
        private static final byte SWITCH_ADV = 10;
        static final byte SWITCH_SUPPORT = 11;
        
        private static final byte SWITCH_OPTIONS_CHOOSING_REGION = 12;
        private static final byte SWITCH_OPTIONS_CHOOSING_HAIR = 13;
        

        
        
        
        
        /**
         * Two-key form with no middle key.
         */
        static void AddSwitches( int LFunc, int RFunc ) {
            AddSwitches( LFunc, SWITCH_NONE, RFunc );
        }

        static void AddSwitches( int LFunc, int MFunc, int RFunc ) {
                // Only non-zero functions are set. StartNewScreen clears all three first, so a
                // screen's Init fully defines its soft keys.
                if( LFunc != SWITCH_NONE ) {
                        LSwitchFunc = LFunc;
                        // A flash start 1000 ticks ago means the key is not flashing when it
                        // appears.
                        LSwitchFlashStartTime = GUITime - 1000;
                        LSwitchButtonWidth = CalcSwitchButtonWidth( LSwitchFunc );
                }
                if( MFunc != SWITCH_NONE ) {
                    MSwitchFunc = MFunc;
                    MSwitchFlashStartTime = GUITime - 1000;
                    MSwitchButtonWidth = CalcSwitchButtonWidth( MSwitchFunc );
                }
                if( RFunc != SWITCH_NONE ) {
                        RSwitchFunc = RFunc;
                        RSwitchFlashStartTime = GUITime - 1000;
                        RSwitchButtonWidth = CalcSwitchButtonWidth( RSwitchFunc );
                }
                
                // All three keys share one widget show.
                SwitchesShowIndex = AddWidgetShow();
        }

        /**
         * Matches the key to the soft key with a function, marks it flashing and activates it.
         */
        static boolean Switches_KeyDown( int Key ) {
                // 1 = left soft key, 3 = middle, 2 = right
                if( LSwitchFunc != SWITCH_NONE && Key == Kbd.Key_LSK ) {
                        LSwitchFlashStartTime = GUITime;
                        SwitchActivate( LSwitchFunc );
                        return true;
                }
                if( MSwitchFunc != SWITCH_NONE && Key == Kbd.Key_Fire ) {
                        MSwitchFlashStartTime = GUITime;
                        SwitchActivate( MSwitchFunc );
                        return true;
                }
                if( RSwitchFunc != SWITCH_NONE && Key == Kbd.Key_RSK ) {
                        RSwitchFlashStartTime = GUITime;
                        SwitchActivate( RSwitchFunc );
                        return true;
                }
                return false;
        }

        /**
         * Tap on a soft key, with hit boxes grown by LMR_SwitchOffset. The left key is not
         * tappable on screens listed by UbratGalku, and in the main menu the right-hand area
         * serves the network icons.
         */
        static boolean Switches_PointerDown() {
                if( !UbratGalku(CurScreenId) && LSwitchFunc != SWITCH_NONE && Anim.Widgets_LSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_LSwitchMaxY + Script.LMR_SwitchOffset ) {

                        int ButtonMinX = Anim.Widgets_LSwitchMinX;
                        int ButtonWidth = LSwitchButtonWidth;
                        
                        if( ButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMinX + ButtonWidth + Script.LMR_SwitchOffset ) {
                                LSwitchFlashStartTime = GUITime;
                                SwitchActivate( LSwitchFunc );
                                return true;
                        }
                }
                if( MSwitchFunc != SWITCH_NONE && Anim.Widgets_MSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_MSwitchMaxY + Script.LMR_SwitchOffset ) {

                        int ButtonWidth = MSwitchButtonWidth;
                        int ButtonMidX = Global.ScreenWidth >> 1;
                        int ButtonMinX = ButtonMidX - (ButtonWidth >> 1);
                        
                        if( ButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMinX + ButtonWidth + Script.LMR_SwitchOffset ) {
                                MSwitchFlashStartTime = GUITime;
                                SwitchActivate( MSwitchFunc );
                                return true;
                        }
                }
                if(CurScreenId == Screen_MainMenu){
                    // The network icons are handled, but false is still returned, so the tap
                    // continues to the menu buttons and the screen.
                    if(rSoftInMainMenu())PointerDownVTF(); 
                }else if( RSwitchFunc != SWITCH_NONE && Anim.Widgets_RSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_RSwitchMaxY + Script.LMR_SwitchOffset ) {

                        int ButtonMaxX = Anim.Widgets_RSwitchMaxX + (Global.ScreenWidth - Anim.Widgets_ScreenWidth);
                        int ButtonWidth = RSwitchButtonWidth;
                        
                        if( ButtonMaxX - ButtonWidth - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX + Script.LMR_SwitchOffset ) {
                                RSwitchFlashStartTime = GUITime;
                                SwitchActivate( RSwitchFunc );
                                return true;
                        }
                }
                return false;
        }

        
        /**
         * Carries out a soft key's function, usually by sending the matching message to the
         * current screen, then vibrates. SWITCH_SELECT and SWITCH_KEYBOARD return early because
         * their own methods vibrate.
         */
        static void SwitchActivate( int SwitchFunc ) {
            switch( SwitchFunc ) {
                case SWITCH_START:
                    CurScreenHandleMessage( ScreenMessageType_Yes, 0, 0 );
                    break;
                case SWITCH_BACK:
                    CurScreenHandleMessage( ScreenMessageType_No, 0, 0 );
                    break;
                case SWITCH_MAIN_MENU:
                    CurScreenHandleMessage( ScreenMessageType_MoreGames, 0, 0 );
                    break;
                case SWITCH_SELECT:
                    ActivateSelMenuButton();
                        return;
                case SWITCH_EXIT:
                    CurScreenHandleMessage( ScreenMessageType_Back, 0, 0 );
                    break;
                case SWITCH_INFO:
                    CurScreenHandleMessage( ScreenMessageType_Info, 0, 0 );
                    break;
                    
                case SWITCH_AWARDING:
                    // In defAbout mode with both SMS fields, this key sends defTxt[2] to
                    // defTxt[1], opens defTxt[3] when set and closes the application; otherwise it
                    // sends Accept (14).
                    if(defAbout && defAboutLeft){
                        try {
                            Utils.sendSMS(defTxt[1], defTxt[2]);
                        } catch (Exception e) {System.out.println("Error!!! Defence!!!");}

                        if (defTxt[3] != null) Utils.openBrowser(defTxt[3]);
                        
                        Main.self.destroyApp(true);
                        return;
                    }else{
                        CurScreenHandleMessage( 14, 0, 0 );  
                    }
                    break;
                
                case SWITCH_KEYBOARD:
                    // Uses the same padding as the entry screen's tap path before typing the
                    // selected key.
                    while ( Global.TextBuf.length() < userNameMaxLength) {
                        Global.TextBuf += " ";
                    }
                    ActivateSelEntryItem();
                    return;
                case SWITCH_ADV:
                    CurScreenHandleMessage( ScreenMessageType_Exit, 0, 0 );
                    break;
                case SWITCH_SUPPORT:
                    // Opens the support link and closes the application when a link exists;
                    // otherwise the support key stays off.
                    if(Main.supportEnabled){
                        if(Profile.Active.isSupportURLAvailable()){
                            Profile.Active.openSupportURL();
                            Main.self.destroyApp(true);
                            Main.isActive = false;
                            return;
                        }else{
                            Main.supportEnabled = false;
                        }
                    }
                    break;
                case SWITCH_OPTIONS_CHOOSING_REGION:
                    CurScreenHandleMessage( ScreenMessageType_SyncAch_Q, 0, 0 );
                    break;
                case SWITCH_OPTIONS_CHOOSING_HAIR:
                    CurScreenHandleMessage( ScreenMessageType_SendRecords_Q, 0, 0 );
                    break;
            }
                vibrateIfStylus();
        }

        /**
         * Paints the three soft keys. A key flashing within 10 ticks of activation stays full
         * height; otherwise it follows the shared widget show. Labels and icons appear only at
         * full height.
         */
        static void PaintSwitches() {
                if(!UbratGalku(CurScreenId)){
                    if( LSwitchFunc != SWITCH_NONE ) {
                            int MaxHeight = Anim.Widgets_LSwitchMaxY - Anim.Widgets_LSwitchMinY;
                            int ButtonHeight = MaxHeight;
                            ResetMenuButtonParams();
                            boolean Flashing = GUITime - LSwitchFlashStartTime < 10;
                            if( Flashing ) {
                                    MenuButton_FlashStartTime = LSwitchFlashStartTime;
                            } else {
                                    ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                            }
                            // a calculated height of zero means fully hidden
                            if( Flashing || ButtonHeight != 0 ) {
                                    int ButtonMinX = Anim.Widgets_LSwitchMinX;
                                    int ButtonWidth = LSwitchButtonWidth;
                                    int ButtonMidX = ButtonMinX + (ButtonWidth >> 1);
                                    int ButtonMidY = (Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) >> 1;
                                    int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                    // In book mode the left key's frame is left out and only its
                                    // content is drawn.
                                    if(!bookPageMode) PaintMenuButton( ButtonMinX, ButtonMinX + ButtonWidth,
                                              ButtonMinY, ButtonMinY + ButtonHeight );

                                    if( ButtonHeight == MaxHeight ) {
                                            PaintSwitchButtonContent( LSwitchFunc, ButtonMidX, ButtonMidY );
                                    }
                            }
                    } 
                }
                
                if( MSwitchFunc != SWITCH_NONE ) {
                        int MaxHeight = Anim.Widgets_MSwitchMaxY - Anim.Widgets_MSwitchMinY;
                        int ButtonHeight = MaxHeight;
                        ResetMenuButtonParams();
                        boolean Flashing = GUITime - MSwitchFlashStartTime < 10;
                        if( Flashing ) {
                                MenuButton_FlashStartTime = MSwitchFlashStartTime;
                        } else {
                                ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                        }
                        if( Flashing || ButtonHeight != 0 ) {
                                int ButtonWidth = MSwitchButtonWidth;
                                int ButtonMidX = Global.ScreenWidth >> 1;
                                int ButtonMinX = ButtonMidX - (ButtonWidth >> 1);
                                int ButtonMidY = (Anim.Widgets_MSwitchMinY + Anim.Widgets_MSwitchMaxY) >> 1;
                                int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                PaintMenuButton( ButtonMinX, ButtonMinX + ButtonWidth,
                                          ButtonMinY, ButtonMinY + ButtonHeight );

                                if( ButtonHeight == MaxHeight ) {
                                        PaintSwitchButtonContent( MSwitchFunc, Global.ScreenWidth >> 1, ButtonMidY );
                                }
                        } 
                }
                
                // In the main menu the network icons, when any is available, take the right key's
                // place.
                if(CurScreenId == Screen_MainMenu){
                    if(rSoftInMainMenu())PaintVTF();
                }else if( RSwitchFunc != SWITCH_NONE ) {
                        int MaxHeight = Anim.Widgets_RSwitchMaxY - Anim.Widgets_RSwitchMinY;
                        int ButtonHeight = MaxHeight;
                        ResetMenuButtonParams();
                        boolean Flashing = GUITime - RSwitchFlashStartTime < 10;
                        if( Flashing ) {
                                MenuButton_FlashStartTime = RSwitchFlashStartTime;
                        } else {
                                ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                        }
                        if( Flashing || ButtonHeight != 0 ) {
                                int ButtonMaxX = Anim.Widgets_RSwitchMaxX + (Global.ScreenWidth - Anim.Widgets_ScreenWidth);
                                int ButtonWidth = RSwitchButtonWidth;
                                int ButtonMinX = ButtonMaxX - ButtonWidth;
                                int ButtonMidY = (Anim.Widgets_RSwitchMinY + Anim.Widgets_RSwitchMaxY) >> 1;
                                int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                PaintMenuButton( ButtonMinX, ButtonMaxX,
                                          ButtonMinY, ButtonMinY + ButtonHeight );

                                if( ButtonHeight == MaxHeight ) {
                                        PaintSwitchButtonContent( RSwitchFunc, (ButtonMinX + ButtonMaxX) >> 1, ButtonMidY );
                                }
                        } 
                }                
        }

        /**
         * A labelled key is the label width plus one "X". German or French "more games" on
         * 360-wide canvases is measured in the content font; icon keys have fixed widths, and
         * other functions get 0.
         */
        static int CalcSwitchButtonWidth( int Func ) {
                String label = GetSwitchLabel( Func );
                if( label != null ) {
                        int labelWidth; 
                        int X;
                        if (ScreenCanvas.width == 360 && ((Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de")) || (Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("fr"))) && Func == 3) {
                                labelWidth = Game.ContentFont.stringWidth(label);
                                X = Game.ContentFont.stringWidth("X");
                        } else {
                                labelWidth = TitleFont.stringWidth(label);
                                X = TitleFont.stringWidth("X");
                        }
                        return labelWidth + X;
                } else {
                        switch( Func ) {
                        case SWITCH_SELECT:
                        case SWITCH_AWARDING:
                            return Anim.Icon_Accept_ButtonWidth;
                        case SWITCH_EXIT:
                            return Anim.Icon_Back_ButtonWidth;
                        case SWITCH_KEYBOARD:
                            return Anim.Icon_Entry_ButtonWidth;
                        case SWITCH_SUPPORT:
                        case SWITCH_OPTIONS_CHOOSING_REGION:
                        case SWITCH_OPTIONS_CHOOSING_HAIR:
                            return Anim.Icon_Sync_ButtonWidth;
                        }
                }
                return 0;
        }

        /**
         * Draws a key's label centred, with the same font choice as CalcSwitchButtonWidth, or its
         * icon. In book mode the accept icon is left out.
         */
        static void PaintSwitchButtonContent( int Func, int CenX, int CenY ) {
                String label = GetSwitchLabel( Func );
                if( label != null ) {
                    if (ScreenCanvas.width == 360 && ((Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de")) || (Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("fr"))) && Func == 3)
                        PaintText(label, ContentFont, 'C', CenX, 'C', CenY);
                    else
                        PaintText(label, TitleFont, 'C', CenX, 'C', CenY);
                } else {
                    AnimPlayer.SetPos( CenX, CenY );
                    switch( Func ) {
                        case SWITCH_SELECT:
                        case SWITCH_AWARDING:
                            if(!bookPageMode)AnimPlayer.Paint( Anim.Icon_Accept, 0 );
                            break;
                        case SWITCH_EXIT:
                            AnimPlayer.Paint( Anim.Icon_Back, 0 );
                            break;
                        case SWITCH_KEYBOARD:
                            AnimPlayer.Paint( Anim.Icon_Entry, 0 );
                            break;
                        case SWITCH_SUPPORT:
                        case SWITCH_OPTIONS_CHOOSING_REGION:
                        case SWITCH_OPTIONS_CHOOSING_HAIR:
                            AnimPlayer.Paint( Anim.Icon_Sync, 0 );
                            break;
                    }
                }
        }

        /**
         * Functions 6, 10, 3, 1 and 2 have text labels; the rest return null and are drawn as
         * icons.
         */
        static String GetSwitchLabel( int Func ) {
                switch( Func ) {
                case SWITCH_INFO:
                    return Strings.getProperty("info");
                case 10:
                    return Strings.getProperty("exit");
                case 3:
                    return Strings.getProperty("more_games");
                case 1:
                    return Strings.getProperty("yes");
                case 2:
                    return Strings.getProperty("no");
                default:
                    return null;
                }
        }
        
        
        static void AddMenuButton( int Id, String Label ) {
            AddMenuButton( Id, Label, true );
        }
        
        /**
         * Appends a button with a new widget show. The first button becomes the selection; callers
         * keep to six buttons.
         */
        static void AddMenuButton( int Id, String Label, boolean Enabled ) {
            int n = NumMenuButtons;
            MenuButtons_Id[ n ] = (byte) Id;
            MenuButtons_Label[ n ] = Label;
            MenuButtons_Enabled[ n ] = Enabled;
            MenuButtons_ShowIndex[ n ] = (byte) AddWidgetShow();
            // A flash start 1000 ticks ago means the button does not flash.
            MenuButtons_FlashStartTime[ n ] = GUITime - 1000;
            
            NumMenuButtons = n + 1;
            if( n == 0 )
                SelMenuButtonIndex = 0;
        }
        
        /**
         * Looks up the button by its id, not its position, so the id must belong to a button of
         * the current screen.
         */
        static void SetMenuButtonEnabled( int Id, boolean Enabled ) {
            int index;
            for( index = 0; MenuButtons_Id[ index ] != Id; ++index )
                ;
            MenuButtons_Enabled[ index ] = Enabled;
        }
        
        static void SetMenuButtonLabel( int Id, String txt ) {
            int index;
            for( index = 0; MenuButtons_Id[ index ] != Id; ++index )
                ;
            MenuButtons_Label[ index ] = txt;
        }
        
        /**
         * Drops labels and count; the widget shows are removed separately by StartNewScreen.
         */
        static void RemoveMenuButtons() {
            for( int n = 0; n < NumMenuButtons; ++n ) {
                MenuButtons_Label[ n ] = null;
            }
            NumMenuButtons = 0;
            SelMenuButtonIndex = Integer.MIN_VALUE;
        }
        
        /**
         * Flashes the selected button and sends its id to the screen. The enabled flag is not
         * checked, so handlers verify availability themselves.
         */
        static void ActivateSelMenuButton() {
            MenuButtons_FlashStartTime[ SelMenuButtonIndex ] = GUITime;
            CurScreenHandleMessage( ScreenMessageType_MenuButtonAction, MenuButtons_Id[ SelMenuButtonIndex ], 0 );
            vibrateIfStylus();
        }
        
        /**
         * Fire activates the selection and up and down move it within the list. In book mode fire
         * does nothing and up and down scroll the book. These keys are always consumed when
         * buttons exist.
         */
        static boolean MenuButtons_KeyDown( int Key ) {
            if( NumMenuButtons == 0 )
                return false;

            switch( Key ) {
            case Kbd.Key_Fire: // select
                if(!bookPageMode){
                    ActivateSelMenuButton();
                }
                return true;

            case Kbd.Key_Up: // up
                if(!bookPageMode){
                    if( SelMenuButtonIndex != 0 )
                        --SelMenuButtonIndex;
                }else{
                    BookWindow_KeyDown(Key);
                }
                return true;

            case Kbd.Key_Down: // down
                if(!bookPageMode){
                    if( SelMenuButtonIndex != NumMenuButtons - 1 )
                        ++SelMenuButtonIndex;
                }else{
                    BookWindow_KeyDown(Key);
                }
                return true;

            default:
                return false;
            }
        }

        static boolean MenuButtons_PointerDown() {
            if( NumMenuButtons == 0 )
                return false;

            int WidgetsOffsetX, WidgetsOffsetY;
            
            // Buttons are centred horizontally; '-' binds before '>>' here.
            WidgetsOffsetX = Global.ScreenWidth - Anim.Widgets_ScreenWidth >> 1;

            int ButtonMinX = Anim.Widgets_Button1MinX + WidgetsOffsetX;
            int ButtonMaxX = Anim.Widgets_Button1MaxX + WidgetsOffsetX;

            if( ButtonMinX <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX ) {
                    if(!bookPageMode){
                        // Rows are tested from the first button downward, one button step at a
                        // time.
                        int ButtonMinY = Anim.Widgets_Button1MinY + (WidgetsOffsetY = Global.ScreenHeight - Anim.Widgets_ScreenHeight >> 1);
                        int ButtonMaxY = Anim.Widgets_Button1MaxY + WidgetsOffsetY;

                        int dy = Anim.Widgets_Button1MinY - Anim.Widgets_Button2MinY;
                        for( int n = 0; n < NumMenuButtons; ++n ) {
                            if( ButtonMinY <= Kbd.PointerY && Kbd.PointerY < ButtonMaxY ) {
                                SelMenuButtonIndex = n;
                                ActivateSelMenuButton();
                                return true;
                            }
                            ButtonMinY -= dy;
                            ButtonMaxY -= dy;
                        }
                    }else{
                        BookWindow_PointerDown();
                    }
            }
            return false;
        }

        /**
         * Paints the menu buttons down the screen. A flashing button stays full height; others
         * follow their own widget show.
         */
        static void PaintMenuButtons() {
            if( NumMenuButtons == 0 )
                return;

            int WidgetsOffsetX = Global.ScreenWidth - Anim.Widgets_ScreenWidth >> 1;

            int ButtonMinX = Anim.Widgets_Button1MinX + WidgetsOffsetX;
            int ButtonMaxX = Anim.Widgets_Button1MaxX + WidgetsOffsetX;
            int CenX = ButtonMinX + ButtonMaxX >> 1;

            int WidgetsOffsetY = Global.ScreenHeight - Anim.Widgets_ScreenHeight >> 1;

            int CenY = (Anim.Widgets_Button1MinY + Anim.Widgets_Button1MaxY >> 1) + WidgetsOffsetY;

            int MaxHeight = Anim.Widgets_Button1MaxY - Anim.Widgets_Button1MinY;

            int dy = Anim.Widgets_Button1MinY - Anim.Widgets_Button2MinY;
            for( int n = 0; n < NumMenuButtons; ++n ) {
                    int ButtonHeight = MaxHeight;
                    int ButtonFlashStartTime = MenuButtons_FlashStartTime[ n ];
                    ResetMenuButtonParams();
                    if( GUITime - ButtonFlashStartTime < 10 ) {
                            MenuButton_FlashStartTime = ButtonFlashStartTime;
                    } else {
                            ButtonHeight = WidgetShowCalcHeight( MenuButtons_ShowIndex[ n ], MaxHeight );
                    }
                    // a height of zero means fully hidden
                    if( ButtonHeight != 0 ) {
                            int ButtonMinY = CenY - (ButtonHeight >> 1);
                            boolean ButtonEnabled = MenuButtons_Enabled[ n ];
                            // A disabled button's label is painted before the frame and an enabled
                            // button's after it.
                            if( !ButtonEnabled && ButtonHeight == MaxHeight )
                                    PaintText( MenuButtons_Label[ n ], TitleFont, 'C', CenX, 'C', CenY );
                            MenuButton_Enabled = ButtonEnabled;
                            MenuButton_Selected = (n == SelMenuButtonIndex);
                            PaintMenuButton( ButtonMinX, ButtonMaxX, ButtonMinY, ButtonMinY + ButtonHeight );
                            if( ButtonEnabled && ButtonHeight == MaxHeight )
                                    PaintText( MenuButtons_Label[ n ], TitleFont, 'C', CenX, 'C', CenY );
                    }
                    CenY -= dy;
            }
        }

        /**
         * Creates the centred message box. The single-line style measures one font line; the
         * multi-line style measures the wrapped text without drawing it.
         */
        static void AddMessageBox( String Text, int Style ) {
            MessageBoxText = Text;
            MessageBoxStyle = Style;
            switch( Style ) {
            case 0:
                MessageBoxTextHeight = ContentFont.getHeight();
                break;
            case 1:
                String msgText = GetMessageBoxText();
                // With no Graphics the call only measures; its result is the wrapped height.
                // GetMessageBoxText supplies the text and, in Global.Res1, its length.
                MessageBoxTextHeight = ContentFont.drawTextInRect( null, msgText, 0, Global.Res1, 0, 0, 0, Anim.MessageBox_TextMaxX - Anim.MessageBox_TextMinX, 0, 3 );
                break;
            }

            MessageBoxShowIndex = AddWidgetShow();
            MessageBoxIsPopup = false;
        }

        /**
         * Replaces any current box with a popup, which the next key or tap hides.
         */
        static void AddPopupMessageBox( String Text, int Style ) {
                RemoveMessageBox();
                AddMessageBox( Text, Style );
                MessageBoxIsPopup = true;
        }

        /**
         * Clears the text and frees its widget show slot.
         */
        static void RemoveMessageBox() {
            MessageBoxText = null;
            if( MessageBoxShowIndex != Integer.MIN_VALUE ) {
                RemoveWidgetShow( MessageBoxShowIndex );
                MessageBoxShowIndex = Integer.MIN_VALUE;
            }
        }

        static boolean MessageBox_KeyDown( int Key ) {
                return HidePopupMessageBox( Key );
        }

        static boolean MessageBox_PointerDown() {
                return HidePopupMessageBox( -1 );
        }
        
        /**
         * Any key or tap while a popup is shown, and not hiding, is turned into
         * HidePopupMessageBox and consumed.
         */
        static boolean HidePopupMessageBox( int Key ) {
                if( MessageBoxText != null && MessageBoxIsPopup && WidgetIsPresent(MessageBoxShowIndex) ) {
                        CurScreenHandleMessage( ScreenMessageType_HidePopupMessageBox, Key, 0 );
                        return true;
                }
                return false;
        }

	/**
	 * When the popup's show has finished hiding, the popup is removed.
	 */
	static void MessageBox_WidgetDisappeared(int ShowIndex)
	{
		if(MessageBoxText != null && MessageBoxIsPopup)
		{
			if(MessageBoxShowIndex == ShowIndex)
			{
				RemoveMessageBox();
			}
		}
	}
	
	/**
	 * Draws the message box with its animated height, centred vertically. Text appears only at
	 * full height, centred on one line or wrapped in the text area.
	 */
	static void PaintMessageBox()
	{
		if(MessageBoxText == null)
		{
			return;
		}
		
		// calc window height
		final int windowMinHeight = (Anim.MessageBox_TextMinY - Anim.MessageBox_WindowMinY) + MessageBoxTextHeight + (Anim.MessageBox_WindowMaxY - Anim.MessageBox_TextMaxY);
		// The full height is the text height plus the layout margins above and below the text.
		final int windowHeight = WidgetShowCalcHeight(MessageBoxShowIndex, windowMinHeight);
		if(windowHeight == 0)
		{
			return;
		}

		// calc window coordinates
		final int windowMinX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_WindowMinX;
		final int windowMaxX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_WindowMaxX;
		
		final int windowMinY = (Global.ScreenHeight >> 1) - (windowHeight >> 1);
		final int windowMaxY = windowMinY + windowHeight;
		
		PaintWindow(windowMinX, windowMaxX, windowMinY, windowMaxY);
		if(windowHeight == windowMinHeight)
		{
			// full window height
			final String str = GetMessageBoxText();
			// Length set by GetMessageBoxText just above; nothing runs in between that could
			// overwrite Global.Res1.
			final int charsCount = Global.Res1;
			
			final int textY = windowMaxY - (Anim.MessageBox_WindowMaxY - Anim.MessageBox_TextMaxY);
			if(MessageBoxStyle == 0)
			{
				final int textX = ((Anim.MessageBox_TextMinX + Anim.MessageBox_TextMaxX) >> 1) + ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1);
				PaintText(str, 0, charsCount, ContentFont, 'C', textX, 'T', textY);
			}
			else if(MessageBoxStyle == 1)
			{
				// caution: using of Graphics
				final int textMinX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_TextMinX;
				final int textWidth = Anim.MessageBox_TextMaxX - Anim.MessageBox_TextMinX;
				
				ContentFont.drawTextInRect(Global.Graphics2D, str, 0, charsCount, 0, textMinX, Global.ScreenHeight - textY, textWidth, MessageBoxTextHeight, 20);
			}
		}
	}
	
	// returns the message box text; "0" means the text is built by the current screen into Global.TextBuf
	// sets Global.Res1 to the text length
	// caution use static buffer data
	static String GetMessageBoxText()
	{
		String str = MessageBoxText;
		
		// "0" is TextOnDemand. The current screen then writes the text into Global.TextBuf on the
		// WriteMessageBoxText message.
		if(str.equals("0"))
		{
			Global.TextBuf_Reset();
			CurScreenHandleMessage(ScreenMessageType_WriteMessageBoxText, 0, 0);
			Global.Res1 = Global.TextBufPos;
			str = Global.TextBuf.toString();
		}
		else
		{
			Global.Res1 = str.length();
		}
		
		return str;
	}
	
	// screen Book
	
	static void AddBookWindow()
	{
		// Adds the book window's widget show and computes the visible content height. The window
		// stretches with extra screen height and is floored at zero.
		BookWindowShowIndex = AddWidgetShow();
		
		// calc VisHeight = contentMaxY - contentMinY
		final int deltaY = Global.ScreenHeight - Anim.BookWindow_ScreenHeight;
		PageVisHeight = Math.max((deltaY + Anim.BookWindow_ContentMaxY) - Anim.BookWindow_ContentMinY, 0);
	}

	/**
	 * Parses markup into PageItems and totals the content height. h{...} adds a heading, p{...} a
	 * wrapped paragraph, a{...} a named animation and t{...} sets the title; other characters are
	 * skipped. Scrolling resets to the top.
	 */
	static void SetBookPage(String Text, boolean ShowPrevPageButton, boolean ShowNextPageButton)
	{
		// Items from the previous page are zeroed before parsing.
		for(int i = 0; i < PageItems.length; i++)
		{
			PageItems[i] = 0;
		}
		// Must be set before scanning, because ScanPageItem reads PageText.
		PageText = Text;
		
		final int endIndex = Text.length();
		
		PageItemsEnd = 0;
		PageAllHeight = 0;
		// Items are separated by one content line. For "h{A}p{B}" the height is one line, one gap
		// line and the paragraph's wrapped height.
		final int lineStep = ContentFont.getHeight();
		
		// scan Text, build items list
		int textIndex = 0;
		while(true)
		{
			// skip spaces
			while(textIndex < endIndex && Text.charAt(textIndex) == ' ')
			{
				textIndex++;
			}
			if(textIndex == endIndex)
			{
				break;
			}
			
			final char nextChar = Text.charAt(textIndex);
			switch(nextChar)
			{
			case 'h':
				{
					textIndex++;
					// Reads the braces after the letter; the text's start and length come back in
					// Global.Res1 and Res2.
					textIndex = ScanPageItem(textIndex);
					final int start = Global.Res1;
					final int len = Global.Res2;

					final int itemIndex = PageItemsEnd;
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 3;

					PageItems[itemIndex + 0] = 0;
					PageItems[itemIndex + 1] = (short) start;
					PageItems[itemIndex + 2] = (short) len;
					PageAllHeight += lineStep;
				}
				break;
			
			case 'p':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					final int start = Global.Res1;
					final int len = Global.Res2;

					final int itemIndex = PageItemsEnd;
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 4;

					PageItems[itemIndex + 0] = 1;
					PageItems[itemIndex + 1] = (short) start;
					PageItems[itemIndex + 2] = (short) len;
					
					// get wrapped text height, limited by MinX, MaxX
					int textWidth = Anim.BookWindow_ContentMaxX - Anim.BookWindow_ContentMinX;
					// Measured at the narrow-screen width that PaintBookWindow uses, so stored
					// heights match the drawn text.
					if(textWidth > Global.ScreenWidth)
					{
						// content wider than the screen: fit the text to the screen
						textWidth = Global.ScreenWidth - 16 - 20;
					}
					final int textHeight = ContentFont.drawTextInRect(null, Text, start, len, 0, 0, 0, textWidth, 0, 20);
					
					PageItems[itemIndex + 3] = (short) textHeight;
					PageAllHeight += textHeight;
				}
				break;
				
			case 'a':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					final int animId;
					// Names are matched by hash; a name without a match gets animation 0.
					switch(CalcHash(Text, Global.Res1, Global.Res2))
					{
					case -974188:
						animId = 3;
						break;
					case -957581:
						animId = 13;
						break;
					case -941383:
						animId = 1;
						break;
					case -941382:
						animId = 2;
						break;
					case -884314:
						animId = 9;
						break;
					case -851180:
						animId = 10;
						break;
					case -851179:
						animId = 11;
						break;
					case -851178:
						animId = 12;
						break;
					case -842932:
						animId = 4;
						break;
					case -834484:
						animId = 5;
						break;
					case -793923:
						animId = 6;
						break;
					case -793922:
						animId = 7;
						break;
					case -793921:
						animId = 8;
						break;
					default:
						animId = 0;
						break;
					}

					final int itemIndex = PageItemsEnd;
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 2;
					
					PageItems[itemIndex + 0] = 2;
					PageItems[itemIndex + 1] = (short) animId;
					PageAllHeight += BookAnimHeight(animId);
				}
				break;
				
			case 't':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					PageTitleTextStart = Global.Res1;
					PageTitleTextLen = Global.Res2;
				}
				break;

			default:
				// Characters outside the four item letters are skipped one at a time.
				textIndex++;
				break;
			}
		}
		
		PageScrollPos = 0;
		PageDragStartScrollPos = Integer.MIN_VALUE;

		BookPrevPageButtonIsShown = ShowPrevPageButton;
		BookNextPageButtonIsShown = ShowNextPageButton;
	}
	
	// skips '{', scans up to '}'; sets Global.Res1/Res2 to the item text start and length
	static int ScanPageItem(int OfsIn)
	{
		// OfsIn points at the '{'. The text starts right after it and ends before the next '}',
		// and the return value is just past the '}'. For "p{Hi}" with 'p' at 0, OfsIn is 1, the
		// text spans 2..3 and 5 is returned; a missing '}' throws.
		final String str = PageText;
		
		int index = OfsIn + 1;
		while(str.charAt(index) != '}')
		{
			index++;
		}
		
		Global.Res1 = OfsIn + 1;
		Global.Res2 = (index - (OfsIn + 1));
		OfsIn = index + 1;
		
		return OfsIn;
	}
	
	// hash = hash + char; hash = hash - (hash << 13 | hash >> 19), first hash is 0
	static int CalcHash(String Text, int Ofs, int Len)
	{
		// Rolls each character into the hash: add the char, then subtract the value rotated left
		// by 13 bits. For "A": 65 - (65 << 13) = 65 - 532480 = -532415.
		int hash = 0;
		
		int index = Ofs;
		final int maxIndex = (Ofs + Len);
		while(index < maxIndex)
		{
			hash = hash + Text.charAt(index);
			hash = hash - (hash << 13 | hash >> 19);
			index++;
		}
		
		return hash;
	}
	
	/**
	 * Draws the book window with its animated height. At full height it adds the page buttons, the
	 * title, the items visible in the content area between contentMinY and contentMaxY, and a
	 * scroll bar when the page is taller than the view.
	 */
	static void PaintBookWindow()
	{
		if(PageText == null)
		{
			return;
		}
		
		// calc BookWindow coords, Y must be centered
		final int deltaY = Global.ScreenHeight - Anim.BookWindow_ScreenHeight;

		final int windowMinY = Anim.BookWindow_WindowMinY;
		final int windowMaxY = deltaY + Anim.BookWindow_WindowMaxY;
		
		// A screen too short for the window draws nothing.
		if(windowMinY >= windowMaxY)
		{
			return;
		}
		
		// calc window height
		final int windowMinHeight = (windowMaxY - windowMinY);
		final int windowHeight = WidgetShowCalcHeight(BookWindowShowIndex, windowMinHeight);
		if(windowHeight == 0)
		{
			return;
		}

		final int windowMinY2 = ((windowMinY + windowMaxY) >> 1) - (windowHeight >> 1);
		final int windowMaxY2 = windowMinY2 + windowHeight;

		// calc window coordinates
		int deltaX = ((Global.ScreenWidth - Anim.BookWindow_ScreenWidth) >> 1);
		int windowMinX = deltaX + Anim.BookWindow_WindowMinX;
		int windowMaxX = deltaX + Anim.BookWindow_WindowMaxX;

		// when popup window is wider than screen
		if(deltaX < 0)
		{
			// When the window is wider than the screen it spans the screen minus 4 pixels on each
			// side.
			windowMinX = 4;
			windowMaxX = Global.ScreenWidth - 4;
		}

		PaintWindow(windowMinX, windowMaxX, windowMinY2, windowMaxY2);
		if(windowHeight == windowMinHeight)
		{
			// full window height and content
			if(BookPrevPageButtonIsShown)
			{
				AnimPlayer.SetPos(deltaX, deltaY);
				AnimPlayer.SetNodeVis(Anim.BookWindow_PrevPageButton, true);
				AnimPlayer.Paint(Anim.BookWindow, 0);
				AnimPlayer.ResetNodeParams();
			}
			if(BookNextPageButtonIsShown)
			{
				AnimPlayer.SetPos(deltaX, deltaY);
				AnimPlayer.SetNodeVis(Anim.BookWindow_NextPageButton, true);
				AnimPlayer.Paint(Anim.BookWindow, 0);
				AnimPlayer.ResetNodeParams();
			}
			
			// The title is centred in its layout box.
			PaintText(PageText, PageTitleTextStart, PageTitleTextLen, ContentFont, 'C',
					(((Anim.BookWindow_TitleMinX + Anim.BookWindow_TitleMaxX) >> 1) + deltaX),
					'C',
					(((Anim.BookWindow_TitleMinY + Anim.BookWindow_TitleMaxY) >> 1) + deltaY));
			if(Anim.BookWindow_ContentMinY < (deltaY + Anim.BookWindow_ContentMaxY))
			{
				final int contentMinY = Anim.BookWindow_ContentMinY;
				final int contentMaxY = deltaY + Anim.BookWindow_ContentMaxY;
				final int lineHeight = ContentFont.getHeight();
				
				// paint items
				final String str = PageText;
				// The first item starts at the top of the content area, lifted by the scroll
				// position.
				int itemY = contentMaxY + PageScrollPos;
				int i = 0;
				// skip the items above the content area
				while(true)
				{
					int itemHeight = 0;
					int t = 0;
					// Walks past items lying fully above the content area, one item height plus
					// one gap at a time.
					switch(PageItems[i + 0])
					{
					case 0:
						{
							itemHeight = lineHeight;
							t = i + 3;
						}
						break;
						
					case 1:
						{
							itemHeight = PageItems[i + 3];
							t = i + 4;
						}
						break;
						
					case 2:
						{
							itemHeight = BookAnimHeight(PageItems[i + 1]);
							t = i + 2;
						}
						break;
					}
										
					int itemMinY = itemY - itemHeight;
					// The first item reaching into the view starts the drawing loop, which draws
					// items until they fall below the content area or run out.
					if(itemMinY < contentMaxY)
					{
						// paint the visible items, clipped by (contentMinY, contentMaxY)
						int animX = ((Anim.BookWindow_ContentMinX + Anim.BookWindow_ContentMaxX) >> 1) + deltaX;
						
						// when popup window is wider than screen
						if(deltaX < 0)
						{
							animX = ((Global.ScreenWidth - 16) >> 1);
						}
						
						// caution: using of Graphics
						Global.Graphics2D.setClip(0, Global.ScreenHeight - contentMaxY, Global.ScreenWidth, contentMaxY - contentMinY);
						
						// Headings are centred; paragraphs wrap to the stored width; animations
						// hang from itemY by their top.
						while(contentMinY < itemY)
						{
							itemHeight = 0;
							t = 0;
							
							switch(PageItems[i + 0])
							{
							case 0:
								{
									ContentFont.drawString(Global.Graphics2D, str, PageItems[i + 1], PageItems[i + 2], animX, Global.ScreenHeight - itemY, Graphics.TOP | Graphics.HCENTER);
									itemHeight = lineHeight;
									t = i + 3;
								}
								break;
								
							case 1:
								{
									int textMinX = Anim.BookWindow_ContentMinX + deltaX;
									int textWidth = Anim.BookWindow_ContentMaxX - Anim.BookWindow_ContentMinX;
									
									itemHeight = PageItems[i + 3];
									
									// when popup window is wider than screen
									if(deltaX < 0)
									{
										textWidth = Global.ScreenWidth - 16 - 20;
										textMinX = 8;
									}
									
									// caution: using of Graphics
									ContentFont.drawTextInRect(Global.Graphics2D, str, PageItems[i + 1], PageItems[i + 2], 0, textMinX, Global.ScreenHeight - itemY, textWidth, itemHeight, 20);
									t = i + 4;
								}
								break;
								
							case 2:
								{
									final int animId = PageItems[i + 1];
									switch(animId)
									{
									case 0:
										AnimPlayer.SetPos(animX, itemY - AM.Score1Body_MaxY);
										AnimPlayer.Paint(AM.Score1Body, AM.Score1Body_CycleStart + (GUITime % AM.Score1Body_CycleDuration));
										break;
									case 1:
										AnimPlayer.SetPos(animX, itemY - AM.Score2Body_MaxY);
										AnimPlayer.Paint(AM.Score2Body, AM.Score2Body_CycleStart + (GUITime % AM.Score2Body_CycleDuration));
										break;
									case 2:
										AnimPlayer.SetPos(animX, itemY - AM.Score3Body_MaxY);
										AnimPlayer.Paint(AM.Score3Body, AM.Score3Body_CycleStart + (GUITime % AM.Score3Body_CycleDuration));
										break;
									case 4:
										AnimPlayer.SetPos(animX, itemY - AM.GodModeBody_MaxY);
										AnimPlayer.Paint(AM.GodModeBody, AM.GodModeBody_CycleStart + (GUITime % AM.GodModeBody_CycleDuration));
										break;
									case 6:
										AnimPlayer.SetPos(animX, itemY - AM.Armor1Body_MaxY);
										AnimPlayer.Paint(AM.Armor1Body, AM.Armor1Body_CycleStart + (GUITime % AM.Armor1Body_CycleDuration));
										break;
									case 7:
										AnimPlayer.SetPos(animX, itemY - AM.Armor2Body_MaxY);
										AnimPlayer.Paint(AM.Armor2Body, AM.Armor2Body_CycleStart + (GUITime % AM.Armor2Body_CycleDuration));
										break;
									case 8:
										AnimPlayer.SetPos(animX, itemY - AM.Armor3Body_MaxY);
										AnimPlayer.Paint(AM.Armor3Body, AM.Armor3Body_CycleStart + (GUITime % AM.Armor3Body_CycleDuration));
										break;
									case 9:
										AnimPlayer.SetPos(animX, itemY - AM.LifeBody_MaxY);
										AnimPlayer.Paint(AM.LifeBody, GUITime);
										break;
									case 10:
										AnimPlayer.SetPos(animX, itemY - AM.Health1Body_MaxY);
										AnimPlayer.Paint(AM.Health1Body, GUITime);
										break;
									case 11:
										AnimPlayer.SetPos(animX, itemY - AM.Health2Body_MaxY);
										AnimPlayer.Paint(AM.Health2Body, GUITime);
										break;
									case 12:
										AnimPlayer.SetPos(animX, itemY - AM.Health3Body_MaxY);
										AnimPlayer.Paint(AM.Health3Body, GUITime);
										break;
									case 13:
										AnimPlayer.SetPos(animX, itemY - AM.UltimateBody_MaxY);
										AnimPlayer.Paint(AM.UltimateBody, GUITime);
										break;
									case 3:
										AnimPlayer.SetPos(animX, itemY - AM.WeaponBody_MaxY);
										AnimPlayer.Paint(AM.WeaponBody, GUITime);
										break;
									case 5:
										AnimPlayer.SetPos(animX, itemY - AM.FastShootBody_MaxY);
										AnimPlayer.Paint(AM.FastShootBody, GUITime);
										break;
									}

									itemHeight = BookAnimHeight(animId);
									t = i + 2;
								}
								break;
							}
							
							// Moves down by the item's height plus one line of gap, the same
							// spacing SetBookPage summed.
							itemY -= (itemHeight + lineHeight);
							
							i = t;
							
							if(i >= PageItemsEnd)
							{
								break;
							}
						}
						
						// caution: using of Graphics
						Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
						break;
					}
					
					itemY = itemMinY - lineHeight;
					i = t;
				}
			}
			
			// scroll bar
			if(PageVisHeight < PageAllHeight)
			{
				// The scroll bar spans the content range; on narrow screens it sits 10 pixels from
				// the right edge.
				final int windowMinY_2 = Anim.BookWindow_ScrollBarMinY;
				final int windowMaxY_2 = deltaY + Anim.BookWindow_ScrollBarMaxY;
				if(windowMinY_2 < windowMaxY_2)
				{					
					int windowMinX_2 = Anim.BookWindow_ScrollBarMinX + deltaX;
					int windowMaxX_2 = Anim.BookWindow_ScrollBarMaxX + deltaX;

					// when popup window is wider than screen
					if(deltaX < 0)
					{
						windowMaxX_2 = Global.ScreenWidth - 10;
						windowMinX_2 = windowMaxX_2 - (Anim.BookWindow_ScrollBarMaxX - Anim.BookWindow_ScrollBarMinX);
					}

					PaintScrollBar(windowMinX_2, windowMaxX_2, windowMinY_2, windowMaxY_2, PageAllHeight, PageVisHeight, PageScrollPos);
				}
			}
		}
	}
	
	// returns the full height of a book anim, 0 for unknown ids
	static int BookAnimHeight(int AnimId)
	{
		// Height of each book animation from its Y bounds.
		int minY = 0;
		int maxY = 0;

		switch(AnimId)
		{
		case 0:
			maxY = AM.Score1Body_MaxY;
			minY = AM.Score1Body_MinY;
			break;
		case 1:
			maxY = AM.Score2Body_MaxY;
			minY = AM.Score2Body_MinY;
			break;
		case 2:
			maxY = AM.Score3Body_MaxY;
			minY = AM.Score3Body_MinY;
			break;
		case 4:
			maxY = AM.GodModeBody_MaxY;
			minY = AM.GodModeBody_MinY;
			break;
		case 6:
			maxY = AM.Armor1Body_MaxY;
			minY = AM.Armor1Body_MinY;
			break;
		case 7:
			maxY = AM.Armor2Body_MaxY;
			minY = AM.Armor2Body_MinY;
			break;
		case 8:
			maxY = AM.Armor3Body_MaxY;
			minY = AM.Armor3Body_MinY;
			break;
		case 9:
			maxY = AM.LifeBody_MaxY;
			minY = AM.LifeBody_MinY;
			break;
		case 10:
			maxY = AM.Health1Body_MaxY;
			minY = AM.Health1Body_MinY;
			break;
		case 11:
			maxY = AM.Health2Body_MaxY;
			minY = AM.Health2Body_MinY;
			break;
		case 12:
			maxY = AM.Health3Body_MaxY;
			minY = AM.Health3Body_MinY;
			break;
		case 13:
			maxY = AM.UltimateBody_MaxY;
			minY = AM.UltimateBody_MinY;
			break;
		case 3:
			maxY = AM.WeaponBody_MaxY;
			minY = AM.WeaponBody_MinY;
			break;
		case 5:
			maxY = AM.FastShootBody_MaxY;
			minY = AM.FastShootBody_MinY;
			break;
		}

		return maxY - minY;
	}
	
	/**
	 * Left and right step pages when the matching button is shown. Down and up scroll by three
	 * lines, clamped, and are consumed whenever a page is shown. With 16-pixel lines a press moves
	 * 48 pixels.
	 */
	static boolean BookWindow_KeyDown(int Key)
	{
		if(PageText != null)
		{
			switch(Key)
			{
			case Kbd.Key_Left:
				if(BookPrevPageButtonIsShown)
				{
					CurScreenHandleMessage(ScreenMessageType_PrevBookPage, 0, 0);
					return true;
				}
				break;
				
			case Kbd.Key_Right:
				if(BookNextPageButtonIsShown)
				{
					CurScreenHandleMessage(ScreenMessageType_NextBookPage, 0, 0);
					return true;
				}
				break;
				
			case Kbd.Key_Down:
				if(PageVisHeight < PageAllHeight)
				{
					PageScrollPos = Math.min(PageScrollPos + (ContentFont.getHeight() * 3), PageAllHeight - PageVisHeight);
				}
				return true;
				
			case Kbd.Key_Up:
				if(PageVisHeight < PageAllHeight)
				{
					PageScrollPos = Math.max(PageScrollPos - (ContentFont.getHeight() * 3), 0);
				}
				return true;
			}
		}
		
		return false;
	}

// Book window pointer handling, widget show states and their transitions, the interlace wipe,
// the count pane, the score multiplier display and the menu button painting.
// Members used here that are declared in other parts of the class:
//   static void CurScreenHandleMessage(int MessageType, int Param1, int Param2)
//   static void StartNewScreen()
//   static void MessageBox_WidgetDisappeared(int ShowIndex)
//   static void PaintTiledRect(int MinX, int MinY, int Width, int Height, int TileAnim)
//   static int ReverseAnim(int Anim1Time, int Anim1Duration, int Anim2Duration)
//   static void PaintTextBuf(PackFont Font, char XAnchor, int x, char YAnchor, int y)
	private static final int SCREEN_MESSAGE_TYPE_BOOK_PREV_PAGE_BUTTON_PRESSED = 19;

	/**
	 * Same values as the Prev and Next book page message types (19 and 20).
	 */
	private static final int SCREEN_MESSAGE_TYPE_BOOK_NEXT_PAGE_BUTTON_PRESSED = 20;

	/**
	 * Count-pane and score-multiplier states, equal to the CountPaneState_* values.
	 */
	private static final int STATE_NULL = 0;

	private static final int STATE_HIDDEN = 1;

	private static final int STATE_APPEAR = 2;

	private static final int STATE_SHOWN = 3;

	private static final int STATE_DISAPPEAR = 4;

	/**
	 * Interlace states, equal to the InterlaceState_* values.
	 */
	private static final int INTERLACE_HIDDEN = 0;

	private static final int INTERLACE_APPEARING = 1;

	private static final int INTERLACE_SHOWN = 2;

	private static final int INTERLACE_HIDING = 3;

	private static final int INTERLACE_DURATION = 12;

	/**
	 * Widget show states and timings, equal to the WidgetShowState_* values and the public
	 * durations.
	 */
	static private final int WIDGET_NULL = 0;

	static private final int WIDGET_HIDDEN = 1;

	static private final int WIDGET_APPEARING = 2;

	static private final int WIDGET_SHOWN = 3;

	static private final int WIDGET_HIDING = 4;

	static private final int WIDGETSHOW_NUM = 9;

	static private final int WIDGET_DISAPPEAR_DURATION = 5;

	static private final int WIDGET_APPEAR_DURATION = 7;

	static private final int WIDGET_APPEAR_SEQ_STEP = 2;

	/**
	 * Handles a tap on the book window: the page buttons send page messages, and a tap in the
	 * content area is consumed and, when the page can scroll, starts a drag.
	 */
	static boolean BookWindow_PointerDown()
	{
		if (PageText != null)
		{
			int BookWindowRectX = (Global.ScreenWidth - Anim.BookWindow_ScreenWidth) >> 1;
			// The book window takes all extra screen height, so its Y offset is the full height
			// difference.
			int BookWindowRectY = (Global.ScreenHeight - Anim.BookWindow_ScreenHeight);

			if (Game.BookPrevPageButtonIsShown)
			{
				int aX = BookWindowRectX + Anim.BookWindow_PrevPageButtonHitBoxMinX;
				int aY = BookWindowRectY + Anim.BookWindow_PrevPageButtonHitBoxMinY;
				int bX = BookWindowRectX + Anim.BookWindow_PrevPageButtonHitBoxMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_PrevPageButtonHitBoxMaxY;

				if (aX <= Kbd.PointerX && Kbd.PointerX < bX
						&& aY <= Kbd.PointerY && Kbd.PointerY < bY)
				{
					CurScreenHandleMessage(
							SCREEN_MESSAGE_TYPE_BOOK_PREV_PAGE_BUTTON_PRESSED,
							0, 0);
					return true;
				}
			}

			if (Game.BookNextPageButtonIsShown)
			{
				int aX = BookWindowRectX + Anim.BookWindow_NextPageButtonHitBoxMinX;
				int aY = BookWindowRectY + Anim.BookWindow_NextPageButtonHitBoxMinY;
				int bX = BookWindowRectX + Anim.BookWindow_NextPageButtonHitBoxMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_NextPageButtonHitBoxMaxY;

				if (aX <= Kbd.PointerX && Kbd.PointerX < bX
						&& aY <= Kbd.PointerY && Kbd.PointerY < bY)
				{
					CurScreenHandleMessage(
							SCREEN_MESSAGE_TYPE_BOOK_NEXT_PAGE_BUTTON_PRESSED,
							0, 0);
					return true;
				}
			}

			{
				int aX = BookWindowRectX + Anim.BookWindow_ContentMinX;
				int aY = BookWindowRectY + Anim.BookWindow_ContentMinY;
				int bX = BookWindowRectX + Anim.BookWindow_ContentMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_ContentMaxY;

				// The content rectangle is tested only when it has positive size.
				if (aX < bX && aY < bY && aX <= Kbd.PointerX
						&& Kbd.PointerX < bX && aY <= Kbd.PointerY
						&& Kbd.PointerY < bY)
				{
					if (PageVisHeight < PageAllHeight)
					{
						PageDragStartScrollPos = PageScrollPos;
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scrolls the page by the drag distance once the pointer has left the tap area, clamped to the
	 * page. A drag that started here is consumed even while it is still a tap.
	 */
	static boolean BookWindow_PointerDrag()
	{
		if (PageText != null && PageDragStartScrollPos != Integer.MIN_VALUE)
		{
			if (!DragIsLocal)
			{
				int pos = PageDragStartScrollPos
						+ (Kbd.PointerY - DragStartPointerY);
				int maxScrollPos = PageAllHeight - PageVisHeight;
				PageScrollPos = Global.Clamp(pos, 0, maxScrollPos);
			}
			return true;
		}
		return false;
	}

	/**
	 * Ends a book drag, consuming the release so the screen does not see it.
	 */
	static boolean BookWindow_PointerUp()
	{
		if (PageText != null && PageDragStartScrollPos != Integer.MIN_VALUE)
		{
			PageDragStartScrollPos = Integer.MIN_VALUE;
			return true;
		}
		return false;
	}

	/**
	 * Marks the book window and all book animations for loading.
	 */
	static void MarkAnimsForBookWindow()
	{
		AnimPlayer.Mark(Anim.BookWindow, 1);
		AnimPlayer.Mark(AM.Score1Body, 1);
		AnimPlayer.Mark(AM.Score2Body, 1);
		AnimPlayer.Mark(AM.Score3Body, 1);

		AnimPlayer.Mark(AM.WeaponBody, 1);
		AnimPlayer.Mark(AM.GodModeBody, 1);
		AnimPlayer.Mark(AM.FastShootBody, 1);
		AnimPlayer.Mark(AM.Armor1Body, 1);

		AnimPlayer.Mark(AM.Armor2Body, 1);
		AnimPlayer.Mark(AM.Armor3Body, 1);
		AnimPlayer.Mark(AM.LifeBody, 1);
		AnimPlayer.Mark(AM.Health1Body, 1);

		AnimPlayer.Mark(AM.Health2Body, 1);
		AnimPlayer.Mark(AM.Health3Body, 1);
		AnimPlayer.Mark(AM.UltimateBody, 1);
	}

	// Takes the first free slot; consecutive widgets appear staggered while
	// WidgetAppearStartTime is set.
	static int AddWidgetShow()
	{
		// The scan has no upper bound: with all nine slots taken it runs past the arrays and fails
		// with an index exception.
		for (int i = 0;; i++)
		{
			if (Game.WidgetShows_State[i] == WIDGET_NULL)
			{
				Game.WidgetShows_State[i] = WIDGET_HIDDEN;
				Game.WidgetShows_StateStartTime[i] = Game.GUITime;
				if (Game.WidgetAppearStartTime != Integer.MIN_VALUE)
				{
					Game.WidgetShows_UpdateTime[i] = Game.WidgetAppearStartTime;
					Game.WidgetAppearStartTime += WIDGET_APPEAR_SEQ_STEP;
				}
				else
				{
					Game.WidgetShows_UpdateTime[i] = Game.GUITime;
				}
				return i;
			}
		}
	}

	/**
	 * Frees a slot right away, without a hide animation.
	 */
	static void RemoveWidgetShow(int WidgetShowIndex)
	{
		Game.WidgetShows_State[WidgetShowIndex] = WIDGET_NULL;
	}

	/**
	 * Frees every slot; StartNewScreen calls it after the old screen's Term.
	 */
	static void RemoveAllWidgetShows()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			Game.WidgetShows_State[i] = WIDGET_NULL;
		}
	}

	/**
	 * Appearing or fully shown counts as present; hidden and hiding do not.
	 */
	static boolean WidgetIsPresent(int WidgetShowIndex)
	{
		int state = Game.WidgetShows_State[WidgetShowIndex];
		return state == WIDGET_APPEARING || state == WIDGET_SHOWN;
	}

	/**
	 * Starts hiding every used slot, then checks at once whether all are already hidden, which
	 * starts the new screen right away.
	 */
	static void HideWidgets()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			if (Game.WidgetShows_State[i] != WIDGET_NULL)
			{
				HideWidget(i);
			}
		}
		CheckWidgetsHidden();
	}

	/**
	 * A fully shown widget shrinks over 5 ticks. An appearing one reverses from its current
	 * height; for example, 4 of 7 ticks in becomes 3 of 5 into hiding, finishing 2 ticks later. A
	 * widget that has not started appearing stays hidden.
	 */
	static void HideWidget(int WidgetShowIndex)
	{
		int i = WidgetShowIndex;
		switch (Game.WidgetShows_State[i])
		{
		case Game.WIDGET_APPEARING:
		{
			int time = Game.GUITime - Game.WidgetShows_StateStartTime[i];
			time = ReverseAnim(time, WIDGET_APPEAR_DURATION,
					WIDGET_DISAPPEAR_DURATION);
			Game.WidgetShows_State[i] = Game.WIDGET_HIDING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime - time;
			Game.WidgetShows_UpdateTime[i] = Game.GUITime - time
					+ WIDGET_DISAPPEAR_DURATION;
		}
			break;

		case Game.WIDGET_SHOWN:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_HIDING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
			Game.WidgetShows_UpdateTime[i] = Game.GUITime
					+ WIDGET_DISAPPEAR_DURATION;

		}
			break;

		case Game.WIDGET_HIDDEN:
		{
			Game.WidgetShows_UpdateTime[i] = Integer.MIN_VALUE;
		}
			break;
		}
	}

	/**
	 * Advances a slot at its scheduled time: hidden becomes appearing for 7 ticks, appearing
	 * becomes shown, and hiding becomes hidden.
	 */
	static void UpdateWidgetShow(int WidgetShowIndex)
	{
		int i = WidgetShowIndex;
		switch (Game.WidgetShows_State[i])
		{
		case Game.WIDGET_APPEARING:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_SHOWN;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
		}
			break;

		case Game.WIDGET_HIDING:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_HIDDEN;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
			// The last widget finishing its hide starts the pending screen; a popup's own hide
			// then removes the popup.
			CheckWidgetsHidden();
			MessageBox_WidgetDisappeared(i);
		}
			break;

		case Game.WIDGET_HIDDEN:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_APPEARING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;

			Game.WidgetShows_UpdateTime[i] = Game.GUITime
					+ WIDGET_APPEAR_DURATION;

		}
			break;
		}
	}

	/**
	 * Starts the pending screen once no slot is appearing, shown or hiding. HideWidgets and each
	 * finished hide call it, so the switch happens as soon as the last widget disappears.
	 */
	static void CheckWidgetsHidden()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			switch (Game.WidgetShows_State[i])
			{
			case WIDGET_HIDDEN:
			case WIDGET_NULL:
				break;

			default:
				return;
			}
		}
		StartNewScreen();
	}

	/**
	 * Visible height for a slot: 0 hidden, fullHeight shown, and Global.Lerp over the elapsed
	 * ticks while appearing or hiding. Free slots return 0.
	 */
	static int WidgetShowCalcHeight(int WidgetShowIndex, int fullHeight)
	{
		int i = WidgetShowIndex;
		int height = 0;
		switch (Game.WidgetShows_State[i])
		{
		case WIDGET_HIDDEN:
		{
			height = 0;
		}
			break;

		case WIDGET_HIDING:
		{
			height = Global.Lerp(fullHeight, 0, Game.GUITime
					- Game.WidgetShows_StateStartTime[i],
					WIDGET_DISAPPEAR_DURATION);
		}
			break;

		case WIDGET_APPEARING:
		{
			height = Global.Lerp(0, fullHeight, Game.GUITime
					- Game.WidgetShows_StateStartTime[i], WIDGET_APPEAR_DURATION);
		}
			break;

		case WIDGET_SHOWN:
		{
			height = fullHeight;
		}
			break;
		}
		return height;
	}

	/**
	 * Ticks since the slot's state last changed.
	 */
	static int WidgetShowShownTime(int WidgetShowIndex)
	{
		return Game.GUITime - Game.WidgetShows_StateStartTime[WidgetShowIndex];
	}

	/**
	 * Starts uncovering: a covering wipe reverses from its current position (ReverseAnim(t, 12,
	 * 12) = 12 - t), and a full cover starts a full 12-tick uncover.
	 */
	static void HideInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_APPEARING:
		{
			int time = Game.GUITime - Game.InterlaceStateStartTime;
			time = ReverseAnim(time, INTERLACE_DURATION, INTERLACE_DURATION);
			Game.InterlaceState = INTERLACE_HIDING;
			Game.InterlaceStateStartTime = Game.GUITime - time;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;

		case INTERLACE_SHOWN:
		{
			Game.InterlaceState = INTERLACE_HIDING;
			Game.InterlaceStateStartTime = Game.GUITime;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;
		}
	}

	/**
	 * Starts covering, mirroring HideInterlace; after 4 ticks of uncovering, covering starts 8
	 * ticks along and ends 4 ticks later.
	 */
	static void ShowInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_HIDING:
		{
			int time = Game.GUITime - Game.InterlaceStateStartTime;
			time = ReverseAnim(time, INTERLACE_DURATION, INTERLACE_DURATION);
			Game.InterlaceState = INTERLACE_APPEARING;
			Game.InterlaceStateStartTime = Game.GUITime - time;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;

		case INTERLACE_HIDDEN:
		{
			Game.InterlaceState = INTERLACE_APPEARING;
			Game.InterlaceStateStartTime = Game.GUITime;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;
		}
	}

	/**
	 * Called at the scheduled end of a wipe phase: covering becomes shown and uncovering becomes
	 * hidden.
	 */
	static void UpdateInterlace()
	{
		int time = Game.GUITime;
		switch (Game.InterlaceState)
		{
		case INTERLACE_APPEARING:
		{
			Game.InterlaceState = INTERLACE_SHOWN;
			Game.InterlaceStateStartTime = time;
		}
			break;

		case INTERLACE_HIDING:
		{
			Game.InterlaceState = INTERLACE_HIDDEN;
			Game.InterlaceStateStartTime = time;
		}
			break;
		}
	}

	// Two rows of tiles slide in from opposite screen edges, interleaved by half a stride.
	static void PaintInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_HIDDEN:
			break;
		default:
		{
			int x;
			switch (Game.InterlaceState)
			{
			case INTERLACE_APPEARING:
			{
				int time = Game.GUITime - Game.InterlaceStateStartTime;

				x = Global.Lerp(0, Global.ScreenWidth, time, INTERLACE_DURATION);
			}
				break;
			case INTERLACE_HIDING:
			{
				int time = Game.GUITime - Game.InterlaceStateStartTime;

				x = Global.Lerp(Global.ScreenWidth, 0, time, INTERLACE_DURATION);
			}
				break;
			case INTERLACE_SHOWN:
			{
				x = Global.ScreenWidth;
			}
				break;
			default:
			{
				x = 0;
			}
			}

			// Counts the tile rows and columns, rounded up, that cover the screen height and the
			// current wipe width x.
			int numTilesY = (Global.ScreenHeight + Anim.InterlaceTile_Height - 1)
					>> Anim.InterlaceTile_HeightShift;
			int numTilesX = (x + Anim.InterlaceTile_Width - 1)
					>> Anim.InterlaceTile_WidthShift;

			for (int ty = 0; ty < numTilesY; ty++)
			{
				int tile_y = ty << Anim.InterlaceTile_HeightShift;
				for (int tx = 0; tx < numTilesX; tx++)
				{
					// The first set of rows grows leftward from x.
					int tile_x = x - (tx << Anim.InterlaceTile_WidthShift)
							- Anim.InterlaceTile_Width;
					AnimPlayer.SetPos(tile_x, tile_y);
					AnimPlayer.Paint(Anim.InterlaceTile, 0);
				}
			}

			// The second set grows rightward from the opposite edge and sits half a stride lower,
			// so the two sets interleave.
			x = Global.ScreenWidth - x;

			for (int ty = 0; ty < numTilesY; ty++)
			{
				int tile_y = (ty << Anim.InterlaceTile_HeightShift)
						+ (Anim.InterlaceTile_Stride >> 1);
				for (int tx = 0; tx < numTilesX; tx++)
				{
					int tile_x = (tx << Anim.InterlaceTile_WidthShift) + x;
					AnimPlayer.SetPos(tile_x, tile_y);
					AnimPlayer.Paint(Anim.InterlaceTile, 0);
				}
			}
		}
		}
	}

	/**
	 * A map starts with the count pane hidden and no show requests.
	 */
	static void InitMapWidgets()
	{
		InitCountPane();
	}

	/**
	 * Leaving a map stops the multiplier banner and the count pane.
	 */
	static void TermMapWidgets()
	{
		TermScoreMult();
		TermCountPane();
	}

	static void InitCountPane()
	{
		Game.CountPaneState = Game.STATE_HIDDEN;
		Game.CountPaneStateStartTime = Game.GUITime;
		Game.CountPaneShowCount = 0;
	}

	static void TermCountPane()
	{
		Game.CountPaneState = Game.STATE_NULL;
		Game.CountPaneStateStartTime = Game.GUITime;
		Game.CountPaneUpdateTime = Integer.MIN_VALUE;
	}

	/**
	 * Only the first request opens the pane; later ones just raise the count.
	 */
	static void ShowCountPane()
	{
		if (Game.CountPaneShowCount == 0)
		{
			Game.CountPaneState = Game.STATE_APPEAR;
			Game.CountPaneStateStartTime = Game.GUITime;
			int dt = Anim.HUD_CountPaneUnpackDuration;
			Game.CountPaneUpdateTime = Game.CountPaneStateStartTime + dt;
		}
		Game.CountPaneShowCount++;
	}

	/**
	 * The pane closes when the last request is released.
	 */
	static void HideCountPane()
	{
		Game.CountPaneShowCount--;
		if (Game.CountPaneShowCount == 0)
		{
			Game.CountPaneState = Game.STATE_DISAPPEAR;
			Game.CountPaneStateStartTime = Game.GUITime;
			int dt = Anim.HUD_CountPanePackDuration;
			Game.CountPaneUpdateTime = Game.CountPaneStateStartTime + dt;
		}
	}

	/**
	 * Finishes the pane's open or close animation.
	 */
	static void UpdateCountPane()
	{
		switch (Game.CountPaneState)
		{
		case Game.STATE_APPEAR:
		{
			Game.CountPaneState = Game.STATE_SHOWN;
			Game.CountPaneStateStartTime = Game.GUITime;
		}
			break;

		case Game.STATE_DISAPPEAR:
		{
			Game.CountPaneState = Game.STATE_HIDDEN;
			Game.CountPaneStateStartTime = Game.GUITime;
		}
			break;
		}
	}

	/**
	 * Paints the pane's open, shown or close frame. While open or shown, the text from
	 * Map.WriteCountPaneText is centred in the text node's rectangle for the current frame.
	 */
	static void PaintCountPane()
	{
		if (Game.CountPaneState == Game.STATE_HIDDEN)
		{
			return;
		}
		int frameIndex = 0;
		switch (Game.CountPaneState)
		{
		case Game.STATE_APPEAR:
		{
			int time = Game.GUITime - Game.CountPaneStateStartTime;
			frameIndex = time + Anim.HUD_CountPaneUnpackStart;
		}
			break;

		case Game.STATE_SHOWN:
		{
			frameIndex = Anim.HUD_CountPaneUnpackStart
					+ Anim.HUD_CountPaneUnpackDuration;
		}
			break;

		case Game.STATE_DISAPPEAR:
		{
			int time = Game.GUITime - Game.CountPaneStateStartTime;
			frameIndex = time + Anim.HUD_CountPanePackStart;
		}
			break;
		}
		{
			AnimPlayer.SetPos(0 + Global.ScreenWidth - Anim.HUD_ScreenWidth,
					0 + Global.ScreenHeight - Anim.HUD_ScreenHeight);
			AnimPlayer.Paint(Anim.HUD, frameIndex);
			if (Game.CountPaneState == Game.STATE_APPEAR
					|| Game.CountPaneState == Game.STATE_SHOWN)
			{
				// GetRect returns the text box in Global.Res1 to Res4; they are read right away,
				// before the text buffer calls.
				AnimPlayer.GetRect(Anim.HUD, Anim.HUD_CountText, frameIndex);

				int x1 = Global.Res1;
				int x2 = Global.Res2;
				int y1 = Global.Res3;
				int y2 = Global.Res4;

				Global.TextBuf_Reset();
				Map.WriteCountPaneText();
				int x = (x1 + x2) >> 1;
				int y = (y1 + y2) >> 1;
				PaintTextBuf(Game.ScoreFont, 'C', x, 'C', y);
			}
		}
	}

	static void TermScoreMult()
	{
		Game.ScoreMultState = Game.STATE_NULL;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	/**
	 * Each call restarts the banner's animation, so a new multiplier replaces the previous one.
	 */
	static void ShowScoreMultX2()
	{
		Game.ScoreMultState = 1;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void ShowScoreMultX3()
	{
		Game.ScoreMultState = 2;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void ShowScoreMultX4()
	{
		Game.ScoreMultState = 3;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	/**
	 * Plays the current multiplier's banner once, centred horizontally at five sixths of the
	 * screen height, until its duration ends.
	 */
	static void PaintScoreMult()
	{
		int time;
		switch (Game.ScoreMultState)
		{
		case 3:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX4_Duration)
			{
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX4, Anim.ScoreMultX4_Start + time);
			}
		}
			break;

		case 2:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX3_Duration)
			{
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX3, Anim.ScoreMultX3_Start + time);
			}
		}
			break;

		case 1:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX2_Duration)
			{
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX2, Anim.ScoreMultX2_Start + time);
			}
		}
			break;
		}
	}

	/**
	 * Defaults are enabled, not selected, not flashing and not a new award.
	 */
	static void ResetMenuButtonParams()
	{
		MenuButton_Enabled = true;
		MenuButton_Selected = false;
		Game.MenuButton_FlashStartTime = Integer.MIN_VALUE;
		Game.MenuButton_NewAward = false;
	}

	/**
	 * Paints a framed, tiled box using the MenuButton_* parameters. It chooses flash, selected or
	 * normal colours, snaps the Y bounds to the half interlace stride (except for new awards), and
	 * on narrow screens clamps X except on the awards screen.
	 */
	static void PaintMenuButton(int x1, int x2, int y1, int y2)
	{
		int selState;
		if (!Game.MenuButton_NewAward)
		{
			// Align the vertical bounds to half the interlace stride.
			int shift = Anim.InterlaceTile_StrideShift - 1;

			// With a shift of 2, y1 = 13 snaps to 12; y2 gets a quarter stride added after
			// snapping.
			y1 = (y1 >> shift) << shift;
			y2 = (y2 >> shift) << shift;
			y2 += Anim.InterlaceTile_Stride >> 2;
		}
		// Alternates every 2 ticks: flash colours at elapsed 0-1, selected colours at 2-3, flash
		// again at 4-5.
		if (Game.MenuButton_FlashStartTime != Integer.MIN_VALUE)
		{
			int time = Game.GUITime - Game.MenuButton_FlashStartTime;
			time /= 2;

			time &= 0x01;
			if (time == 0)
			{
				selState = 2;
			}
			else if (time == 1)
			{
				selState = 1;
			}
			else
			{
				selState = 0;
			}
		}
		else if (Game.CurScreenId == Screen_ChooseProfile
				|| Game.CurScreenId == Screen_Multilang)
		{
			// The selection highlight is shown only on the profile chooser and the language list;
			// elsewhere the selection is not marked.
			selState = Game.MenuButton_Selected ? 1 : 0;
		}
		else
		{
			selState = 0;
		}
		int color;
		short areaTile;
		switch (selState)
		{
		case 1:
		{
			if (Game.MenuButton_Enabled)
			{
				color = Anim.MenuButton_EnabledSelectedFrameColor;
				areaTile = Anim.MenuButtonEnabledSelectedAreaTile;
			}
			else
			{
				color = Anim.MenuButton_DisabledSelectedFrameColor;
				areaTile = Anim.MenuButtonDisabledSelectedAreaTile;
			}
		}
			break;

		case 2:
		{
			color = Anim.MenuButton_FlashFrameColor;
			areaTile = Anim.MenuButtonFlashAreaTile;
		}
			break;

		case 0:
		default:
		{
			if (Game.MenuButton_Enabled)
			{
				color = Anim.MenuButton_EnabledNormalFrameColor;
				areaTile = Anim.MenuButtonEnabledNormalAreaTile;
			}
			else
			{
				color = Anim.MenuButton_DisabledNormalFrameColor;
				areaTile = Anim.MenuButtonDisabledNormalAreaTile;
			}
		}
		}
		if (Game.MenuButton_NewAward)
		{
			color = Anim.AwardsScreen_NewAwardFrameColor;
		}
		Global.Graphics2D.setColor(color);
		int frameWidth = x2 - x1;
		int frameHeight = y2 - y1;
		int frameThickness = Anim.MenuButton_FrameThickness;
		int fillWidth = frameWidth - 2 * frameThickness;
		int fillHeight = frameHeight - 2 * frameThickness;

		// A box overhanging the screen is clamped. On the map list the right edge stops 16 pixels
		// short; otherwise it stops at the edge and, when the left edge is inside, mirrors the
		// left margin. For x1 = 6, x2 = 250 on a 240-wide screen, x2 becomes 234.
		if (oldScreenId != Screen_Awards
				&& (x1 < 0 || x2 > Global.ScreenWidth))
		{
			if (x1 < 0)
			{
				x1 = 0;
			}
			if (x2 > Global.ScreenWidth)
			{
				if (oldScreenId == Screen_StoryMaps)
				{
					x2 = Global.ScreenWidth - 16;
				}
				else
				{
					x2 = Global.ScreenWidth;
				}
			}
			if ((x2 == Global.ScreenWidth) && (x1 > 0))
			{
				x2 = Global.ScreenWidth - x1;
			}
			frameWidth = x2 - x1;
			fillWidth = frameWidth - 2 * frameThickness;
		}
		// A box too small for frame and fill is drawn as one solid rectangle.
		if (fillWidth <= 0 || fillHeight <= 0)
		{
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - y2, frameWidth,
					frameHeight);
		}
		else
		{
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - (y1 + frameThickness),
					frameWidth, frameThickness);
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - (y2 - frameThickness),
					frameThickness, fillHeight);
			Global.Graphics2D.fillRect(x2 - frameThickness, Global.ScreenHeight
					- (y2 - frameThickness), frameThickness, fillHeight);
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - y2, frameWidth,
					frameThickness);
			PaintTiledRect(x1 + frameThickness, y1 + frameThickness, fillWidth,
					fillHeight, areaTile);
		}
	}

    /**
     * Draws a vertical scroll bar whose thumb spans the visible fraction. With AreaH 100, AllRange
     * 400, VisRange 100 and ScrollPos 100, the thumb covers 25..50 measured from the top.
     */
    static void PaintScrollBar(int MinX, int MaxX, int MinY, int MaxY, int AllRange, int VisRange, int ScrollPos) {
        // Перевод в системные координаты.
        int Shift = Anim.InterlaceTile_StrideShift - 1;
        MinY = MinY >> Shift << Shift;
        MaxY = (MaxY >> Shift << Shift) + (Anim.InterlaceTile_Stride >> 2);

        // Рамочка.
        Global.Graphics2D.setColor(Anim.MenuButton_EnabledNormalFrameColor);
        int w = MaxX - MinX;
        int h = MaxY - MinY;
        short Thickness = Anim.MenuButton_FrameThickness;
        int Th = Thickness << 1;
        int AreaW = w - Th;
        int AreaH = h - Th;
        if ((AreaW > 0) && (AreaH > 0)) {
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (MinY + Thickness), w, Thickness);
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (MaxY - Thickness), Thickness, AreaH);
            Global.Graphics2D.fillRect(MaxX - Thickness, Global.ScreenHeight - (MaxY - Thickness), Thickness, AreaH);
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, w, Thickness);

            // Заполнение.
            int AreaY0 = AreaH * ScrollPos / AllRange,
                    AreaY1 = (ScrollPos + VisRange) * AreaH / AllRange;
            // The band above the thumb, the thumb itself and the band below are tiled separately;
            // empty bands are skipped.
            if (AreaY0 != 0)
                PaintTiledRect(MinX + Thickness, MinY + Thickness + (AreaH - AreaY0), AreaW, AreaY0, Anim.MenuButtonEnabledNormalAreaTile);
            if (AreaY0 < AreaY1)
                PaintTiledRect(MinX + Thickness, MinY + Thickness + (AreaH - AreaY1), AreaW, AreaY1 - AreaY0, Anim.MenuButtonEnabledSelectedAreaTile);
            if (AreaY1 < AreaH)
                PaintTiledRect(MinX + Thickness, MinY + Thickness, AreaW, AreaH - AreaY1, Anim.MenuButtonEnabledNormalAreaTile);
        } else
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, w, h);
    }

    /**
     * Fills the rectangle with 32-pixel tiles clipped to it, then restores the previous clip. A
     * 70x40 rectangle takes 3 by 2 tiles.
     */
    static void PaintTiledRect(int MinX, int MinY, int Width, int Height, int TileAnim) {

        int OldClipX = Global.Graphics2D.getClipX();
        int OldClipY = Global.Graphics2D.getClipY();
        int OldClipWidth = Global.Graphics2D.getClipWidth();
        int OldClipHeight = Global.Graphics2D.getClipHeight();

        Global.Graphics2D.clipRect(MinX, Global.ScreenHeight - (MinY + Height), Width, Height);

        // Тайлы 32x32.
        int TilesY = (Height + 32 - 1) >> 5;
        int TilesX = (Width + 32 - 1) >> 5;

        for (int y = 0; y < TilesY; y++)
        {
            for (int x = 0; x < TilesX; x++) {
                AnimPlayer.SetPos(MinX + (x << 5), MinY + (y << 5));
                AnimPlayer.Paint(TileAnim, 0);
            }
        }

        Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
    }

    /**
     * Solid black rectangle.
     */
    static void PaintMenuBox(int MinX, int MaxX, int MinY, int MaxY) {
        Global.Graphics2D.setColor(0);
        Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, MaxX - MinX, MaxY - MinY);
    }

    /**
     * Draws the window frame for an area: fill, tiled edges each clipped to its span, gradient
     * bars split at their middle, and four corners, all offset from the Window layout.
     */
    static void PaintWindow(int AreaMinX, int AreaMaxX, int AreaMinY, int AreaMaxY) {
        // An area starting at or left of the screen edge is widened to the screen minus 4 pixels
        // on each side.
        if (AreaMinX <= 0) {
            AreaMinX = 4;
            AreaMaxX = Global.ScreenWidth - 4;
        }

        // Заполнение системным цветом.
        Global.Graphics2D.setColor(Anim.Window_AreaColor);
        Global.Graphics2D.fillRect(AreaMinX, Global.ScreenHeight - AreaMaxY, AreaMaxX - AreaMinX, AreaMaxY - AreaMinY);

        int OffX0 = AreaMinX - Anim.Window_AreaMinX,
                OffX1 = AreaMaxX - Anim.Window_AreaMaxX,
                OffY0 = AreaMinY - Anim.Window_AreaMinY,
                OffY1 = AreaMaxY - Anim.Window_AreaMaxY;

        // Рисуем края.
        int OldClipX = Global.Graphics2D.getClipX();
        int OldClipY = Global.Graphics2D.getClipY();
        int OldClipWidth = Global.Graphics2D.getClipWidth();
        int OldClipHeight = Global.Graphics2D.getClipHeight();

        // Сверху/снизу.
        int Y0 = Anim.Window_BottomEdgeMinX + OffX0, Y1 = Anim.Window_BottomEdgeMaxX + OffX1;
        // Each edge is drawn only when its span is positive; a very small window gets corners and
        // fill only.
        if (Y0 < Y1) {
            Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
            Global.Graphics2D.clipRect(Y0, 0, Y1 - Y0, Global.ScreenHeight);

            int NumTiles = (Y1 - Y0 + Anim.Window_BottomEdgeTileWidth - 1) / Anim.Window_BottomEdgeTileWidth;

            AnimPlayer.SetNodeVis(Anim.Window_BottomEdge, true);
            for (int Tile = 0; Tile < NumTiles; Tile++) {
                AnimPlayer.SetPos(Tile * Anim.Window_BottomEdgeTileWidth + OffX0, OffY0);
                AnimPlayer.Paint(Anim.Window, 0);
            }
            AnimPlayer.ResetNodeParams();
        }


        Y0 = Anim.Window_TopEdgeMinX + OffX0;
        Y1 = Anim.Window_TopEdgeMaxX + OffX1;
        if (Y0 < Y1) {
            Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
            Global.Graphics2D.clipRect(Y0, 0, Y1 - Y0, Global.ScreenHeight);

            int NumTiles = (Y1 - Y0 + Anim.Window_TopEdgeTileWidth - 1) / Anim.Window_TopEdgeTileWidth;

            AnimPlayer.SetNodeVis(Anim.Window_TopEdge, true);
            for (int Tile = 0; Tile < NumTiles; Tile++) {
                AnimPlayer.SetPos(Tile * Anim.Window_TopEdgeTileWidth + OffX0, OffY1);
                AnimPlayer.Paint(Anim.Window, 0);
            }
            AnimPlayer.ResetNodeParams();
        }

        // Левый/правый края.
        Y0 = Anim.Window_LeftEdgeMinY + OffY0;
        Y1 = Anim.Window_LeftEdgeMaxY + OffY1;
        if (Y0 < Y1) {
            Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
            Global.Graphics2D.clipRect(0, Global.ScreenHeight - Y1, Global.ScreenWidth, Y1 - Y0);

            int NumTiles = (Y1 - Y0 + Anim.Window_LeftEdgeTileHeight - 1) / Anim.Window_LeftEdgeTileHeight;

            AnimPlayer.SetNodeVis(Anim.Window_LeftEdge, true);
            for (int Tile = 0; Tile < NumTiles; Tile++) {
                AnimPlayer.SetPos(OffX0, Tile * Anim.Window_LeftEdgeTileHeight + OffY0);
                AnimPlayer.Paint(Anim.Window, 0);
            }
            AnimPlayer.ResetNodeParams();
        }

        Y0 = Anim.Window_RightEdgeMinY + OffY0;
        Y1 = Anim.Window_RightEdgeMaxY + OffY1;
        if (Y0 < Y1) {
            Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
            Global.Graphics2D.clipRect(0, Global.ScreenHeight - Y1, Global.ScreenWidth, Y1 - Y0);

            int NumTiles = (Y1 - Y0 + Anim.Window_RightEdgeTileHeight - 1) / Anim.Window_RightEdgeTileHeight;

            AnimPlayer.SetNodeVis(Anim.Window_RightEdge, true);
            for (int Tile = 0; Tile < NumTiles; Tile++) {
                AnimPlayer.SetPos(OffX1, Tile * Anim.Window_RightEdgeTileHeight + OffY0);
                AnimPlayer.Paint(Anim.Window, 0);
            }
            AnimPlayer.ResetNodeParams();
        }

        Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);

        // Градиент.
        Y0 = Anim.Window_LeftGradientBarMinY + OffY0;
        Y1 = Anim.Window_LeftGradientBarMaxY + OffY1;
        if (Y0 < Y1) {
            int YM = (Y0 + Y1) >> 1;
            int X0 = Anim.Window_LeftGradientBarMinX + OffX0, X1 = Anim.Window_LeftGradientBarMaxX + OffX0;
            Global.PaintGradientRect(X0, X1, Y0, YM, Anim.Window_LeftGradientBarBottomColor, Anim.Window_LeftGradientBarMiddleColor, 5);
            Global.PaintGradientRect(X0, X1, YM, Y1, Anim.Window_LeftGradientBarMiddleColor, Anim.Window_LeftGradientBarTopColor, 5);
        }

        Y0 = Anim.Window_RightGradientBarMinY + OffY0;
        Y1 = Anim.Window_RightGradientBarMaxY + OffY1;
        if (Y0 < Y1) {
            int YM = (Y0 + Y1) >> 1;
            int X0 = Anim.Window_RightGradientBarMinX + OffX1, X1 = Anim.Window_RightGradientBarMaxX + OffX1;
            Global.PaintGradientRect(X0, X1, Y0, YM, Anim.Window_RightGradientBarBottomColor, Anim.Window_RightGradientBarMiddleColor, 5);
            Global.PaintGradientRect(X0, X1, YM, Y1, Anim.Window_RightGradientBarMiddleColor, Anim.Window_RightGradientBarTopColor, 5);
        }

        // Углы.
        AnimPlayer.SetPos(OffX0, OffY0);
        AnimPlayer.SetNodeVis(Anim.Window_BottomLeftCorner, true);
        AnimPlayer.Paint(Anim.Window, 0);
        AnimPlayer.ResetNodeParams();

        AnimPlayer.SetPos(OffX1, OffY0);
        AnimPlayer.SetNodeVis(Anim.Window_BottomRightCorner, true);
        AnimPlayer.Paint(Anim.Window, 0);
        AnimPlayer.ResetNodeParams();

        AnimPlayer.SetPos(OffX0, OffY1);
        AnimPlayer.SetNodeVis(Anim.Window_TopLeftCorner, true);
        AnimPlayer.Paint(Anim.Window, 0);
        AnimPlayer.ResetNodeParams();

        AnimPlayer.SetPos(OffX1, OffY1);
        AnimPlayer.SetNodeVis(Anim.Window_TopRightCorner, true);
        AnimPlayer.Paint(Anim.Window, 0);
        AnimPlayer.ResetNodeParams();
    }

    /**
     * Marks every picture the menus use, the book animations included, so one load covers them.
     */
    static void MarkAnimsForMenu() {
        // Общие.
        AnimPlayer.Mark(Anim.LandscapeThings, 1);
        AnimPlayer.Mark(Anim.ScreenTitle, 1);

        // Тайлы кнопок меню.
        AnimPlayer.Mark(Anim.MenuButtonEnabledNormalAreaTile, 1);
        AnimPlayer.Mark(Anim.MenuButtonEnabledSelectedAreaTile, 1);
        AnimPlayer.Mark(Anim.MenuButtonDisabledNormalAreaTile, 1);
        AnimPlayer.Mark(Anim.MenuButtonDisabledSelectedAreaTile, 1);
        AnimPlayer.Mark(Anim.MenuButtonFlashAreaTile, 1);

        AnimPlayer.Mark(Anim.Window, 1);            // Окна.

        AnimPlayer.Mark(Anim.InterlaceTile, 1);

        // Награды, карты и кнопки.
        for (int i = 0; i < 35; i++)
            AnimPlayer.Mark(Awards_Anim[i], 1);
        AnimPlayer.Mark(Anim.AwardLock, 1);
        AnimPlayer.Mark(Anim.MapsScreen, 1);
        AnimPlayer.Mark(Anim.GoldenBadge, 1);
        AnimPlayer.Mark(Anim.SilverBadge, 1);
        AnimPlayer.Mark(Anim.BronzeBadge, 1);
        AnimPlayer.Mark(Anim.MapAward_Clear, 1);
        AnimPlayer.Mark(Anim.MapAward_EradicateVIPs, 1);
        AnimPlayer.Mark(Anim.MapAward_EradicateMechs, 1);
        AnimPlayer.Mark(Anim.MapAward_SurviveInTunnel, 1);
        AnimPlayer.Mark(Anim.MapAward_FinishHealthy, 1);
        AnimPlayer.Mark(Anim.MapLock, 1);

        // Конец уровня.
        AnimPlayer.Mark(Anim.FinishScreen, 1);
        AnimPlayer.Mark(Anim.FinishIcon_Time, 1);
        AnimPlayer.Mark(Anim.FinishIcon_Deaths, 1);
        AnimPlayer.Mark(Anim.FinishIcon_Enemies, 1);
        AnimPlayer.Mark(Anim.FinishIcon_VIPs, 1);
        AnimPlayer.Mark(Anim.FinishIcon_Mechs, 1);
        AnimPlayer.Mark(Anim.FinishIcon_Score, 1);
        AnimPlayer.Mark(Anim.FinishIcon_TotalScore, 1);

        // Иконки.
        AnimPlayer.Mark(Anim.Icon_Accept, 1);
        AnimPlayer.Mark(Anim.Icon_Back, 1);
        AnimPlayer.Mark(Anim.Icon_Sync, 1);
        AnimPlayer.Mark(Anim.Icon_Entry, 1);

        // Книги.
        MarkAnimsForBookWindow();
    }

    /**
     * Maps elapsed time in one animation to the equivalent point of its reverse. ReverseAnim(4, 7,
     * 5) = 5 - 20 / 7 = 3.
     */
    static int ReverseAnim(int Anim1Time, int Anim1Duration, int Anim2Duration) {
        return Anim2Duration - Anim1Time * Anim2Duration / Anim1Duration;
    }

    static void PaintText(String Text, PackFont Font, char XAnchor, int x, char YAnchor, int y) {
        PaintText(Text, 0, Text.length(), Font, XAnchor, x, YAnchor, y);
    }

    /**
     * Maps L, C and R to the horizontal anchors. 'C' vertically uses a top anchor with y raised by
     * half the font height; with a 16-pixel font, y = 100 puts the text top at ScreenHeight - 108.
     */
    static void PaintText(String Text, int TextStart, int TextLen, PackFont Font, char XAnchor, int x, char YAnchor, int y) {
        int Anchor;
        switch (XAnchor) {
            case 'L':
                Anchor = Graphics.LEFT;
                break;
            case 'C':
                Anchor = Graphics.HCENTER;
                break;
            case 'R':
                Anchor = Graphics.RIGHT;
                break;
            default:
                Anchor = 0;
                break;
        }
        switch (YAnchor) {
            case 'C':
                // Центр по вертикали: сдвиг на полвысоты шрифта с привязкой к верху.
                Anchor |= Graphics.TOP;
                y += Font.getHeight() >> 1;
                break;
            case 'B':
                Anchor |= Graphics.BOTTOM;
                break;
            case 'T':
                Anchor |= Graphics.TOP;
                break;
        }
        // Converts the bottom-origin y to the canvas's top-origin coordinate.
        Font.drawString(Global.Graphics2D, Text, TextStart, TextLen, x, Global.ScreenHeight - y, Anchor);
    }

    /**
     * Paints the first TextBufPos characters of the shared text buffer.
     */
    static void PaintTextBuf(PackFont Font, char XAnchor, int x, char YAnchor, int y) {
        PaintText(Global.TextBuf.toString(), 0, Global.TextBufPos, Font, XAnchor, x, YAnchor, y);
    }

    static void InitProfs() {
        int QuantityProfiles = ProfileManager.getProfileQty();
        int i;
        for (i = 0; i < QuantityProfiles; i++) {
            ProfileManager.activateProfile(i);

            Game.UpdateAwards();
        }
    }

    static boolean UserState(int Id) {
        return (Profile.Active.States & (1 << Id)) != 0;
    }

    static void SetUserState(int Id) {
        Profile.Active.States |= (1 << Id);
    }

    static boolean HasAward(int AwardId) {
        return (Profile.Active.Awards & (1L << AwardId)) != 0L;
    }

    static void SetHasAward(int AwardId, boolean Has) {
        long Bit = 1L << AwardId;
        if (Has)
        {
            if ((Profile.Active.Awards & Bit) == 0L) {
                Profile.Active.Awards |= Bit;

                String s = "/Gainachievement" + (AwardId + 1);
                Game.MyTrack(s, "track Gainachievement, polucheno dostizhenie " + (AwardId + 1));
            }

            if (!Profile.Active.getAchievement(AwardId)) {
                Profile.Active.addAchievement(AwardId);
                NewAwards = true;
            }

        } else
            Profile.Active.Awards = (Profile.Active.Awards & (~Bit));
    }

    static boolean HasNewAwards() {
        return NewAwards;
    }

    static int MaxDeaths() {
        return Profile.Active.MaxDeaths & 0xFF;
    }

    static void SetMaxDeaths(int MaxDeaths) {
        Profile.Active.MaxDeaths = (byte) MaxDeaths;
    }

    static int MaxSmashedAircrafts() {
        return Profile.Active.MaxSmashedAircrafts & 0xFF;
    }

    static void SetMaxSmashedAircrafts(int MaxSmashedAircrafts) {
        Profile.Active.MaxSmashedAircrafts = (byte) MaxSmashedAircrafts;
    }

    static int MaxBlastedEnemies() {
        return Profile.Active.MaxBlastedEnemies & 0xFF;
    }

    static void SetMaxBlastedEnemies(int MaxBlastedEnemies) {
        Profile.Active.MaxBlastedEnemies = (byte) MaxBlastedEnemies;
    }

    static int MaxChainLen() {
        return Profile.Active.MaxChainLen & 0xFF;
    }

    static void SetMaxChainLen(int MaxChainLen) {
        Profile.Active.MaxChainLen = (byte) MaxChainLen;
    }

    static int StoryMapMaxScore(int tablIndex, int MapIndex) {
        if (tablIndex < 0 || tablIndex > 2) return 0;
        if (tablIndex == 0) return Profile.Active.StoryMapMaxScore0[MapIndex].get();
        if (tablIndex == 1) return Profile.Active.StoryMapMaxScore1[MapIndex].get();
        if (tablIndex == 2) return Profile.Active.StoryMapMaxScore2[MapIndex].get();
        if (tablIndex == 3) return Profile.Active.MaxMiniGameTunnelTime.get() / 25;
        if (tablIndex == 4) return Profile.Active.MaxMiniGameParatrooperScore.get();
        return 0;
    }

    static void SetStoryMapMaxScore(int tablIndex, int MapIndex, int Value) {
        if (tablIndex == 0) Profile.Active.StoryMapMaxScore0[MapIndex].set(Value);
        else if (tablIndex == 1) Profile.Active.StoryMapMaxScore1[MapIndex].set(Value);
        else if (tablIndex == 2) Profile.Active.StoryMapMaxScore2[MapIndex].set(Value);
    }


    static boolean HasStoryMapAward(int MapIndex, int AwardId) {
        return (Profile.Active.StoryMapAwards[MapIndex] & (1 << AwardId)) != 0;
    }

    static int CountStoryMapAwards(int AwardId) {
        int Result = 0;
        int MapIndex;
        for (MapIndex = 0; MapIndex < 18; MapIndex++)
            Result += (Profile.Active.StoryMapAwards[MapIndex] >> AwardId) & 1;
        return Result;
    }

    static void AddStoryMapAward(int MapIndex, int AwardId) {
        int Bit = 1 << AwardId;
        if ((Profile.Active.StoryMapAwards[MapIndex] & Bit) == 0)
            Profile.Active.StoryMapAwards[MapIndex] |= Bit;
    }

    static int StoryMapMaxDestroyedBiplanes(int MapIndex) {
        return Profile.Active.StoryMapMaxDestroyedBiplanes[MapIndex] & 0xFF;
    }

    static void SetStoryMapMaxDestroyedBiplanes(int MapIndex, int Value) {
        Profile.Active.StoryMapMaxDestroyedBiplanes[MapIndex] = (byte) Value;
    }

    static int StoryMapMaxDestroyedMines(int MapIndex) {
        return Profile.Active.StoryMapMaxDestroyedMines[MapIndex] & 0xFF;
    }

    static void SetStoryMapMaxDestroyedMines(int MapIndex, int Value) {
        Profile.Active.StoryMapMaxDestroyedMines[MapIndex] = (byte) Value;
    }


    static void LoadLocStrings() {
        HUDSkipButtonWidth = Integer.MIN_VALUE;
        HUDRepeatButtonWidth = Integer.MIN_VALUE;
        lsEntryItems = Strings.getProperty("entry_items").toCharArray();
        NumEntryItems = Integer.MIN_VALUE;

        // Загрузка текстов наград.
        for (int i = 0; i < 35; i++) {
            Awards_Info[i] = Strings.getProperty(Awards_Name[i]);
        }
    }

    static void playSound(int SoundId) {
        if (sManager == null) return;
        if (SoundManager.SoundIsOn) {
            sManager.play(SoundId, 1);
            lastSound = SoundId;
            soundTime = System.currentTimeMillis();
        }
    }

	public static void playMusic(byte number, int cicles) {
		if (Game.volumeOn) {
			if (Game.lastMusic >= 0 && Game.lastMusic != number) {
				Utils.sleep(50L);
				if (Game.NEALL) {
					Game.sManager.stop();
				} else {
					Game.sManager.stop(Game.lastMusic);
				}
				Utils.sleep(50L);
			}
			if (!Game.paused) {
				Utils.sleep(50L);
				if (Game.A501) {
					Game.sManager.stop();
					Utils.sleep(50L);
				}
				Game.sManager.play(number, cicles);
				Utils.sleep(50L);
			}
			Game.needMusicOn = (cicles == -1);
		}
		Game.lastMusic = (cicles != -1) ? -1 : number;
	}

	static void StartLogo(String fl) {
		try {
			imgLogo = Image.createImage(fl + ".png");
		} catch (IOException e) {
			if (isHCLogo) {
				System.out.println(fl + " - image not found");
			} else {
				try {
					imgLogo = Image.createImage(fl + ".jpg");
				} catch (IOException e2) {
				}
			}
		}
		if (imgLogo != null) {
			inLogo = true;
			Main.Paint();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e3) {
			}

			if (isHCLogo) {
				while (AppCtrl.appcontrol.getNeedWhile()) {
					Main.Paint();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e3) {
					}
				}
			}
		}
		inLogo = false;
		imgLogo = null;
	}

	public static void setStateDefAbout(String tittle, String text, String sms_num, String sms_text, String url) {
		defAbout = true;
	    defTxt= null;
		defAboutLeft = false;
		
		defTxt = new String[]{text,sms_num,sms_text,url};
		defAboutLeft = (sms_num!=null && sms_text!=null);
		
		Main.supportEnabled = false;
		ChangeScreen(Screen_About);		
	}

	public void paused() {
		if (Game.theEnd) {
			return;
		}
		if (Game.paused) {
			return;
		}
		Game.paused = true;

		if (Game.sManager != null) {
			if (Game.lastMusic != -1 && !Game.NEALL) {
				Game.sManager.stop(Game.lastMusic);
			}

			Game.sManager.stop();
		}

		if (CurScreenId == Screen_PlayMap && !Main.exiting) {
			ChangeScreen(Screen_Pause);
		}
	}

	public static void stopMusic(byte musicId) {
		if (musicId < 0) {
			return;
		}
		if (Game.NEALL) {
			Game.sManager.stop();
		} else {
			Game.sManager.stop(musicId);
		}
		Game.playMusicNumber_ = Game.playMusicNumber;
		Game.lastMusic = -1;
		Game.needMusicOn = false;
	}

	public static void deinit() {
		try {
			if (sManager != null) {
				sManager.destroy();
				sManager = null;
			}
		} catch (Exception e) {
		}
	}

	private static int GetScoresNum(int GameMode, int CurrentLevel) {
		return (GameMode == GameMode_MiniGame && CurrentLevel == 19) ? GameMode + 1
				: GameMode;
	}

	public static int getScore(int GameMode) {

		int score = 0;
		int curLevel = -1;

		if (GameMode < 3) {
			for (curLevel = 0; curLevel < 18; ++curLevel) {
				if (GameMode == GameMode_Demolition) {
					score += Profile.Active.StoryMapMaxScore1[curLevel]
							.get();
				} else if (GameMode == GameMode_Normal) {
					score += Profile.Active.StoryMapMaxScore0[curLevel]
							.get();
				} else if (GameMode == GameMode_Nightmare) {
					score += Profile.Active.StoryMapMaxScore2[curLevel]
							.get();
				}
			}
		} else if (GameMode == GameMode_MiniGame) {
			score = Profile.Active.MaxMiniGameTunnelTime.get() / 25;
		} else {
			score = Profile.Active.MaxMiniGameParatrooperScore.get();
		}
		return score;
	}
	
	static boolean IsMusic(int modeItem) {
		return modeItem <= 5;
	}

 	public void process() {
		if (HCLib.update()) {
			Utils.sleep(5L);
			return;
		}

		if (startMusic && !paused) {
			if (TickBeforeSound == 0) {
				if (sManager != null && needMusicOn && lastMusic != -1) {
					// stopMusic resets lastMusic, so keep the track to restart
					byte music = lastMusic;
					stopMusic(music);
					Utils.sleep(100L);
					playMusic(music, -1);
					Utils.sleep(100L);
				}
				startMusic = false;
			} else if (TickBeforeSound > 0) {
				--TickBeforeSound;
			}
		}
		Kbd.DispatchInputEvents();
		Game.Update();
	}

	public static void demoend(int level, int type) {
		if (HCLib.isDemoVersion()
				&& (((level >= (Strings.getProperty("DCNT", 0) + 5)) && (type == 0)) || (type != 0))) { 
			HCLib.demoEnd();
		} else {
			MyTrack("/startlevel" + getTrackLevelNumber(level),
					"track startlevel" + getTrackLevelNumber(level) + ", nachali uroven");
		}
	}
	
	public static void showDebugText(String a){
		ScreenCanvas.debugText = ScreenCanvas.debugText + a;
		Main.Paint();
		Utils.sleep(500L);
	}
	
	public static void  vibrateIfStylus()
	{
		SoundManager.vibrate(vibroClickDelay);
	}
	
	public static void MyTrack(String trackPath, String title) {
		Utils.track(trackPath);
	}

	public static String getTrackLevelNumber(int lvl) {
		String track = "";

		switch (GameMode) {
			case 0:
				track = "10";
				break;
			case 1: 
				track = "20";
				break;
			case 2:
				track = "30";
				break;
		}
		return track + (lvl + 1);
	}

	static void KeyUp(int Key) {
	}

	static void PlayLoopingSound(int SoundId) {
	}
	
	



	static void LockSkreen_HandleMessage(int MessageType, int Param1, int Param2) {
		if (MessageType == 0) {
			admob_location_game = false;
			Utils.sleep(100L);
			stopTime = System.currentTimeMillis() + counter * 1000;
			if (isProductSupported(8)) {
				AddMenuButton(0, Strings.getProperty("remove_ads"));
			}
			AddMenuButton(1, Strings.getProperty("continue") + " " + (stopTime - System.currentTimeMillis()) / 1000L,
					false);
			AddSwitches(0, 0);
			buttOk = false;
		} else if (MessageType == 7) {
			if (Param1 == 0) {
				if (purchaseProduct(8)) {
					admob_location_game = true;
					ChangeScreen(Screen_LoadMap);
				}
			} else if (Param1 == 1 && buttOk) {
				admob_location_game = true;
				ChangeScreen(Screen_LoadMap);
			}
		} else if (MessageType == 8) {
			// the continue button counts down and is enabled once the delay has passed
			if (!buttOk && stopTime > System.currentTimeMillis()) {
				SetMenuButtonLabel(1,
						Strings.getProperty("continue") + " " + (stopTime - System.currentTimeMillis()) / 1000L);
			} else if (!buttOk) {
				SetMenuButtonLabel(1, Strings.getProperty("continue"));
				SetMenuButtonEnabled(1, true);
				buttOk = true;
			}
		} else {
			DefHandleScreenMessage(MessageType, Param1, Param2);
		}
	}

	private static void toLockScreenOrMap() {
		if (lockScreenEnable) {
			if (lockScreenNeed) {
				ChangeScreen(Screen_LockScreen);
			} else {
				lockScreenNeed = true;
				ChangeScreen(Screen_LoadMap);
			}
		} else {
			ChangeScreen(Screen_LoadMap);
		}
	}

	private static void initLIB() {
		HCLib.init(ScreenCanvas.widthReal, ScreenCanvas.heightReal, "/trans/t.dat", false, 35, 2, 173, Profile.class, null);

		lockScreenEnable = false;
		
		vServOff();

		if (HCLib.isDemoVersion()) {
			Main.supportEnabled = false;
		}
		try {
			imgVK = Image.createImage("/pngs/VK.png");
		} catch (IOException e) {
		}
		try {
			imgTvitter = Image.createImage("/pngs/Twitter.png");
		} catch (IOException e) {
		}
		try {
			imgFacebook = Image.createImage("/pngs/Facebook.png");
		} catch (IOException e) {
		}
	}

	public static void vServOff() {				
		SharedPreferences sharedPref = AppCtrl.context.getSharedPreferences("gamePrefs", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("stopPreAd", true);
		editor.putBoolean("stopPostAd", true);
		editor.commit();
	}
	
	static int TickBeforeSound = 0;
	static boolean paused = false;

	private static boolean UbratGalku(int scr) {
		return (scr == Screen_Settings)
				|| (scr == Screen_Settings)
				|| (scr == Screen_Multilang)
				|| (scr == Screen_Profile)
				|| (scr == Screen_ChooseProfile)
				|| (scr == Screen_Achievements)
				|| (scr == Screen_Records)
				|| (scr == Screen_GameMode && !isMB())
				|| (scr == Screen_MiniGames && !isMB())
				|| (scr == Screen_Info)
				|| (scr == Screen_Pause)
				|| (scr == Screen_Shop);
	}

	private static boolean isMB() {
		return (MessageBoxText != null && MessageBoxIsPopup && WidgetIsPresent(MessageBoxShowIndex) && (buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message));
	}

	private static void clearBuyMessage() {
		buy_demolition_Message = false;
		buy_nightmare_Message = false;
		buy_paratrooper_Message = false;
		buy_tunnel_Message = false;
	}

	private static boolean rSoftInMainMenu() {
		return (imgVK != null && Profile.Active
				.isExternalNetworkURLAvailable(0))
				|| (imgTvitter != null && Profile.Active
						.isExternalNetworkURLAvailable(2))
				|| (imgFacebook != null && Profile.Active
						.isExternalNetworkURLAvailable(1));
	}

	private static void PaintVTF() {
		int cy = ScreenCanvas.height - Script.VTF_wh;
		int gap = ScreenCanvas.width - Script.VTF_wh - (Script.VTF_step >> 1);

		if (imgFacebook != null && Profile.Active.isExternalNetworkURLAvailable(1)) {
			Global.Graphics2D.drawImage(imgFacebook, gap, cy, Graphics.TOP | Graphics.LEFT);
		}

		gap = gap - (Script.VTF_wh + Script.VTF_step);
		if (imgTvitter != null && Profile.Active.isExternalNetworkURLAvailable(2)) {
			Global.Graphics2D.drawImage(imgTvitter, gap, cy, Graphics.TOP | Graphics.LEFT);
		}

		gap = gap - (Script.VTF_wh + Script.VTF_step);
		if (imgVK != null && Profile.Active.isExternalNetworkURLAvailable(0)) {
			Global.Graphics2D.drawImage(imgVK, gap, cy, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void PointerDownVTF() {
		int cc = 0;
		if (Kbd.PointerY < Script.VTF_wh
				&& Kbd.PointerX >= (ScreenCanvas.width - (Script.VTF_wh + Script.VTF_step) * 3)) {
			cc = (Kbd.PointerX - ScreenCanvas.width + (Script.VTF_wh + Script.VTF_step) * 3) / (Script.VTF_wh + Script.VTF_step);
			
			if (cc > 1) {
				if (imgFacebook != null && Profile.Active.isExternalNetworkURLAvailable(1)) {
					MyTrack("/Online01", "track Online01");
					Profile.Active.openExternalNetworkURL(1);
				}
			} else if (cc == 1) {
				if (imgTvitter != null && Profile.Active.isExternalNetworkURLAvailable(2)) {
					MyTrack("/Online02", "track Online02");
					Profile.Active.openExternalNetworkURL(2);
				}
			} else if (cc == 0) {
				if (imgVK != null && Profile.Active.isExternalNetworkURLAvailable(0)) {
					MyTrack("/Online03", "track Online03");
					Profile.Active.openExternalNetworkURL(0);
				}
			}
		}
	}

	public static boolean isProductSupported(final int id) {
		return YourCraftProfile.isBillingSupported() && YourCraftProfile.isProductSupported(id);
	}

	public static boolean purchaseProduct(final int id) {
		return Profile.Active.purchaseProduct(id);
	}

}
