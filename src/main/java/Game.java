import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public class Game {

	public static boolean A501;
	/** слушаем зажатые кнопки */
	public static final boolean CHEAT_InGame = true;
	public static boolean NEALL = false;
	public static boolean theEnd = false;
	public static boolean CHEAT = false;
	public static boolean hasStylus;
	public static final boolean removeADS__ = true;
	/**
	 * Music and sound effects share one byte id space, 0..7, so a new sound must not reuse a music
	 * id.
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
	public static boolean needMusicOn = false;
	/**
	 * -1 matches none of the ids 0..7, so the first request never equals lastMusic.
	 */
	public static byte lastMusic = -1;
	public static long lastTick = 0;
	public static boolean startMusic;
	public static boolean volumeOn;
	public static boolean admob_location_game = true;
	/**
	 * There are five table names, so valid indices are 0..4.
	 */
	public static String[] scoresTableName = {"scores1", "scores2", "scores3", "scores4", "scores5"};
	private static  int CHEAT_Y = 30;
	public static byte playMusicNumber = 0, playMusicNumber_ = 0;
	public static boolean syncProgress  = false,
	sendRecords = false;
	private static boolean needSyncProgress = false;
	private static String myMess = "";
	private static String myTitle = "";
	private static int goBackScreen = -1;

	private static boolean defAbout = false;
	private static boolean defAboutLeft = false;
	private static String[] defTxt = null;
	private static boolean inLogo = false;
	private static Image imgLogo = null;
	private static boolean isHCLogo = false;
	private static int [] scoreInfo;

	private static Image imgVK, imgFacebook, imgTvitter;

	static PackFont TitleFont;
	static PackFont ScoreFont;
	static PackFont ContentFont;
	static PackFont UltimateCountFont;

	static SoundManager sManager = null;

	/** при редактировании имени профиля
	 * максимальное количество букв
	 * */
	static byte userNameMaxLength	= 5;

	static int GUITime = 0;

	static final int Background_Landscape = 0,
			   Background_Map = 1;
	static int BackgroundId = Background_Landscape;

	/**
	 * Volatile makes a write to the flag visible to other threads without locking. It does not
	 * make a read-then-write on it atomic.
	 */
	static volatile boolean Painting = false;
	static boolean paused;

	static final int LoadState_BeforeStart		= 0,
					 LoadState_LoadMarkedMapPics		= 1,
					 LoadState_LoadMarkedAnimPics 	= 2,
					 LoadState_Done				= 3;
	/**
	 * This starts at Done, so no loading step runs until the state is moved back to BeforeStart.
	 */
	static int LoadState = LoadState_Done;

	static int LoadProgress, LoadProgressMax;

	/**
	 * GUITime starts at 0, so at startup the load appears to have ended 1000 ticks ago.
	 */
	static int LoadEndTime = -1000;

	/**
	 * Ids are not contiguous and not in declaration order: 2 is unused, and LockScreen (33) is
	 * listed before ConfirmSyncProgress (32). Don't derive an id from its position in the list.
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
	static int CurScreenId	= Screen_None;
	public static boolean lockScreenEnable = false;
	private static boolean lockScreenNeed = false;

	/**
	 * BuyingType values skip 3 and do not line up with PRODUCT_ ids. Nightmare is 2 here but
	 * PRODUCT_Nightmare is 1, so convert between them explicitly, never by value.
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
	static int BuyingType = BuyingType_None;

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
	 * The values skip 1, and Demolition is 4 although PRODUCT_Demolition is 0.
	 */
	static final int UserState_BoughtNightmare  = 0,
			UserState_BoughtMiniGameTunnel      = 2,
			UserState_BoughtMiniGameParatrooper = 3,
			UserState_BoughtDemolition          = 4;

	public static boolean buy_nightmare_Message, buy_demolition_Message, buy_tunnel_Message, buy_paratrooper_Message;

	public static byte whereFromBuy = -1;
	private static long BuyTime = -1L;

	/**
	 * This numbering is separate from HandleInterScreenFunc_, although both use 0 for None.
	 */
	static final int
		HandleBuyResultFunc_None            = 0,
	        HandleBuyResultFunc_GameMode        = 1,
	        HandleBuyResultFunc_MiniGames       = 2,
	        HandleBuyResultFunc_Shop			= 3,
	        HandleBuyResultFunc_BuyRescueLife	= 4,
		HandleBuyResultFunc_Replay	= 5;
	static final int
		HandleInterScreenFunc_None          = 0,
                HandleInterScreenFunc_BuyRescueLife = 1,
                HandleInterScreenFunc_Replay        = 2;

	static int HandleBuyResultFunc = HandleBuyResultFunc_None;
	static int HandleInterScreenFunc = HandleInterScreenFunc_None;
	/**
	 * Integer.MIN_VALUE is a value no measured width takes, so these fields start out distinct
	 * from every real width.
	 */
	static int HUDSkipButtonWidth = Integer.MIN_VALUE;
	static int HUDRepeatButtonWidth = Integer.MIN_VALUE;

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
	static final int MaxFinishItems = 7;
	/**
	 * This holds one FinishItemType_ per row, up to 7 rows. NumFinishItems says how many leading
	 * entries are valid.
	 */
	static final byte[] FinishItems_Type = new byte[MaxFinishItems];
	/** количество строк на экране Finish */
	static int NumFinishItems;
	static int FinishWindow1ShowIndex;
	static int FinishWindow2ShowIndex;

	static int TotalScoreBarShowIndex;

	static int Info2WindowShowIndex;

	/** когда Screen_Help открыт из другого экрана, то HelpReturnScreen
	 * сохраняет номер этого экрана для возврата
	 * */
	static int HelpReturnScreen = 0;

	/** индекс страницы, выведенной на экран:<br>
	<code>
	<br> {@link #HelpPage_Control} = 0,
	<br>  {@link #HelpPage_GameModes}     = 1,
	<br>  {@link #HelpPage_Bonuses}	  = 2;
	</code>
	 * */
	static int HelpPageId;
	static final int HelpPage_Control    = 0,
					 HelpPage_GameModes  = 1,
					 HelpPage_Bonuses = 2;

	/** когда Screen_Entry открыт из другого экрана, то EntryReturnScreen
	 * сохраняет номер этого экрана для возврата
	 * */
	static int EntryReturnScreen = 0;

	/** когда Screen_ChooseProfile открыт из другого экрана, то
	 * ChooseProfileReturnScreen сохраняет номер этого экрана для возврата
	 * */
	static int ChooseProfileReturnScreen = 0;

	/** Выбор варианта игры :<br>
	<code>
	<br>	{@link #GameMode_Normal}     = 0,
	<br>	{@link #GameMode_Demolition} = 1,
	<br>	{@link #GameMode_Nightmare}= 2
	<br>	{@link #GameMode_MiniGame} = 3
	 * */
	static int GameMode;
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

	private static int vibroClickDelay = 0;

	static int TickBeforeSound;
	private static int lastSound = -1;

	/** "X" */
	static final String LetterX = "X";
	/** "0" */
	static final String TextOnDemand = "0";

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
	 * NumAwards must equal the number of Award_ ids (0..34) and the length of Awards_Name, so
	 * adding an award means changing all three. The 4 x 9 grid gives 36 cells, one more than the
	 * 35 awards.
	 */
	static final int NumAwards = 35;
	static final int NumAwardsCols = 4;
	static final int NumAwardsRows = 9;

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

	static boolean bookPageMode;
	static boolean BookNextPageButtonIsShown;
	static boolean BookPrevPageButtonIsShown;
	static int BookWindowShowIndex;

	/**
	 * PageItems holds variable-length records whose first slot (PageItem_Type) is the item type.
	 * An anim record is 2 shorts: type and anim id. The offsets here are relative to the record
	 * start.
	 */
	static final int AnimPageItem_AnimId = 1,
	                 //
	                 AnimPageItemSize    = 2;

	/**
	 * A heading record is 3 shorts: type, text start, text length. The step to the next record
	 * must use HeadingPageItemSize, not a fixed width.
	 */
	static final int HeadingPageItem_TextStart      = 1,
	                 //
	                 HeadingPageItem_TextLen        = 2,
	                 //
	                 HeadingPageItemSize            = 3;

	/**
	 * A paragraph record is 4 shorts: type, text start, text length, height. With 117 slots, at
	 * most 29 paragraphs fit (29 x 4 = 116).
	 */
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

	/**
	 * This is the size of the shared header alone, which is just the type slot.
	 */
	static final int PageItemSize = 1;

	static final int MaxEntryItems = 137;
	static final int NumEntryItemCols = 8;
	/**
	 * Holds start positions for up to 137 list items. As shorts they cannot go above 32767.
	 */
	final static short EntryItems_Start[] = new short[MaxEntryItems];
	/** количество пунктов списка */
	static int NumEntryItems = Integer.MIN_VALUE;
	static int EntryItemsShowIndex;
	static int EntryScrollPos;
	static int EntryAllHeight;
	static int EntryVisHeight;
	static int EntryTextShowIndex;
	static int EntryDragStartScrollPos;
	static char[] lsEntryItems;
	/** индекс выбранного пункта списка */
	static int SelEntryItemIndex;

	static String PageText = null;
	/**
	 * The capacity is fixed at 117 shorts, and PageItemsEnd marks how far it is filled. The record
	 * sizes above decide how many items a page can hold.
	 */
	final static short PageItems[] = new short[117];
	static int PageTitleTextStart;
	static int PageTitleTextLen;
	static int PageItemsEnd;
	static int PageScrollPos;
	static int PageAllHeight;
	static int PageVisHeight;
	static int PageDragStartScrollPos;

	static final int CountPaneState_None     = 0,
	                 CountPaneState_Hidden   = 1,
	                 CountPaneState_Unpack   = 2,
	                 CountPaneState_Shown    = 3,
	                 CountPaneState_Pack     = 4;

	static int CountPaneState = CountPaneState_None;
	static int CountPaneStateStartTime = 0;
	/**
	 * This starts at Integer.MIN_VALUE, so subtracting it from GUITime wraps to a negative value
	 * until a real time is stored.
	 */
	static int CountPaneUpdateTime = Integer.MIN_VALUE;
	static int CountPaneShowCount;

	static final int InterlaceState_None    = 0,
	                 InterlaceState_Enter   = 1,
	                 InterlaceState_Shown   = 2,
	                 InterlaceState_Leave   = 3;

	static int InterlaceState = InterlaceState_None;
	static int InterlaceStateStartTime = 0;
	static int InterlaceUpdateTime = Integer.MIN_VALUE;

	/**
	 * The state value plus one equals the factor in the name: X3 = 2 means a factor of 3. None is
	 * 0.
	 */
	static final int ScoreMultState_None = 0,
	                 ScoreMultState_X2   = 1,
	                 ScoreMultState_X3   = 2,
	                 ScoreMultState_X4   = 3;

	static int ScoreMultState = ScoreMultState_None;
	static int ScoreMultStateStartTime = 0;

	static final int MenuBoxAreaColor = 0;

	static boolean MenuButton_Enabled = true;
	static boolean MenuButton_Selected = false;
	/**
	 * The Integer.MIN_VALUE starting values of time fields act as markers, not real times. An
	 * elapsed difference taken from them wraps: with GUITime = 10, 10 - Integer.MIN_VALUE gives
	 * Integer.MIN_VALUE + 10, a negative number.
	 */
	static int MenuButton_FlashStartTime = Integer.MIN_VALUE;
	static boolean MenuButton_NewAward = false;

	static final int StoryMapAward_FinishHealthy    = 0,
	                 StoryMapAward_Clear            = 1,
	                 StoryMapAward_EradicateVIPs    = 2,
	                 StoryMapAward_EradicateMechs   = 3,
	                 StoryMapAward_SurviveInTunnel  = 4,
	                 StoryMapAward_PassNormal       = 5,
	                 StoryMapAward_PassNightmare    = 6,
	                 StoryMapAward_PassDemolition       = 7;

	static final int NumStoryMapAwards = 8;

	final static int MaxMenuButtons = 6;

	/**
	 * These are parallel arrays indexed by button slot 0..5. Only the first NumMenuButtons slots
	 * hold current data.
	 */
	final static byte MenuButtons_Id[] = new byte[MaxMenuButtons];
	final static String MenuButtons_Label[] = new String[MaxMenuButtons];
	final static boolean MenuButtons_Enabled[] = new boolean[MaxMenuButtons];
	final static byte MenuButtons_ShowIndex[] = new byte[MaxMenuButtons];
	final static int MenuButtons_FlashStartTime[] = new int[MaxMenuButtons];

	static int NumMenuButtons = 0;
	/**
	 * Integer.MIN_VALUE lies outside every slot index, so it cannot be confused with a real
	 * selection.
	 */
	static int SelMenuButtonIndex = Integer.MIN_VALUE;

	static boolean NewAwards = false;
	static byte AwardsCount = 0;

	public static boolean ycErr;

	static boolean DragIsLocal;

	static int MSwitchFlashStartTime;
	static int RSwitchFlashStartTime;
	static int LSwitchFlashStartTime;

	static int SelMapIndex;
	static int SelMapFlashStartTime;
	static int SelAwardIndex;

	/**
	 * This stays null until an array is assigned.
	 */
	static short[] Awards_Anim;

	 final static int WidgetShowState_Dormant    = 0,
	                  WidgetShowState_Hidden     = 1,
	                  WidgetShowState_Appear     = 2,
	                  WidgetShowState_Shown      = 3,
	                  WidgetShowState_Disappear  = 4;

	 final static int MaxWidgetShows = 9;

	 /**
	  * These are parallel arrays, one slot per widget show, 9 in all. Each state is a
	  * WidgetShowState_ value and fits in a byte.
	  */
	 final static byte WidgetShows_State[] = new byte[MaxWidgetShows];
	 final static int WidgetShows_StateStartTime[] = new int[MaxWidgetShows];
	 final static int WidgetShows_UpdateTime[] = new int[MaxWidgetShows];
	 static int WidgetAppearStartTime = Integer.MIN_VALUE;

	static final int WidgetAppearDuration = 7,
	                        WidgetAppearInterval = 2,
	                        WidgetDisappearDuration = 5;

	/**
	 * The duration is 1 + 9 + 2 = 12 for both entering and leaving.
	 */
	static final int InterlaceEnterDuration = 1 + 9 + 2,
	                        InterlaceLeaveDuration = 1 + 9 + 2;

	/**
	 * The flash lasts 5 intervals of 2, which is 10 in total.
	 */
	final static int MenuButtonFlashInterval = 2,
	                        MenuButtonFlashDuration = 5 * MenuButtonFlashInterval;

	final static int MenuState_Idle          = 0,
	                 MenuState_ChangeScreen  = 1;

	static int MenuState = MenuState_Idle;

	static int NewScreenId = 0, oldScreenId = 0;

	static int DragLocalAreaSize = 20;
	static int DragStartPointerX = Integer.MIN_VALUE;
	static int DragStartPointerY = Integer.MIN_VALUE;

	static int MapsShowIndex, AwardsShowIndex;
	/** количество видимых страниц карт, для скроллинга */
	static int MapsVisRange, AwardsVisRange;
	/** общее количество страниц с картами */
	static int MapsAllRange, AwardsAllRange;

	static int MapsScrollPos, AwardsScrollPos;
	static int MapsDragStartScrollPos;
	static int AwardsDragStartScrollPos;

	static int SwitchesShowIndex, AwardsInfoShowIndex;

	static int ScreenTitleMiddleWidth;
	static int ScreenTitleShowIndex;

	static int MessageBoxShowIndex = Integer.MIN_VALUE;

	static int AwardsReturnScreen = 0;

	static int LandscapeAnimStartTime = Integer.MIN_VALUE;

	static String ScreenTitleLabel = null;

	static String MessageBoxText = null;
	private static boolean loseLevel = false;
	private static boolean fromBarShop = false;

	/**
	 * Hashtable rejects null keys and null values with NullPointerException, so a missing
	 * translation cannot be stored as null.
	 */
	static final Hashtable LocStrings = new Hashtable(); // strings for current language.

	static boolean MessageBoxIsPopup;

	static final int MessageBoxStyle_SingleLine = 0,
	                 MessageBoxStyle_MultiLine  = 1;

	static int MessageBoxTextHeight;
	/** может принимать значения:<br>
	<code>
	<br>	MessageBoxStyle_SingleLine = 0
	<br>	MessageBoxStyle_MultiLine  = 1
	 * */
	static int MessageBoxStyle;

	/**
	 * Names are listed in Award_ id order, so Awards_Name[Award_DefeatSpider] is
	 * "award_defeat_spider". Inserting an entry anywhere but the end shifts every later id.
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
	 * Indexed by Award_ id like Awards_Name. Every element is null until something stores a string
	 * in it.
	 */
	final static String[] Awards_Info = new String[NumAwards];

	private static int counter = 6;
	private static boolean buttOk;

	private static long soundTime;
	private static long stopTime;

}
