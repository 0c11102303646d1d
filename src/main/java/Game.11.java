import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.YourCraftException;
import com.jalrorel.sdk.YourCraftProfile;

public class Game{
    public static boolean sendRecords;
    public static boolean syncProgress;
    public static String[] scoresTableName = {
                "scores1",
                "scores2",
                "scores3",
                "scores4",
                "scores5",        
    };
    
    private static String myMess = "";
    private static String myTitle = "";
    public static boolean ycErr;
    private static int goBackScreen = -1;
    private static boolean needSyncProgress;
    private static int[] scoreInfo;
    public static boolean A501;

    public static byte lastMusic = -1;
    public static byte playMusicNumber;
    public static byte playMusicNumber_;
    public static boolean lockScreenEnable;
    private static boolean lockScreenNeed;

    static int GameMode;    

    static int SelMapIndex;

    static int LoadProgress;
    static int LoadProgressMax;
    static int LoadState = 3;
    static int LoadEndTime = -1000;

    static int ScreenTitleMiddleWidth;
    static int ScreenTitleShowIndex;
    static String ScreenTitleLabel = null;

    static int LSwitchButtonWidth;
    static int LSwitchFunc = 0;
    static int MSwitchFunc = 0;
    static int RSwitchFunc = 0;

    static PackFont ContentFont;
    static PackFont TitleFont;

    static int GUITime = 0;
    static int CurScreenId = 0;
    static int NewScreenId = 0;
    static int MenuState = 0;
    static int BuyingType = 0;
    static int HandleBuyResultFunc = 0;
    static int HandleInterScreenFunc = 0;
    static int WidgetAppearStartTime = Integer.MIN_VALUE;
    static String PageText = null;
    static int AwardsReturnScreen = 0;
    static int LandscapeAnimStartTime = Integer.MIN_VALUE;
    static int MessageBoxShowIndex = Integer.MIN_VALUE;

// ----------------------------------------------------------------
            
    static void ChangeScreen(int ScreenId){
        if(ScreenId == 9) needSyncProgress = true;

        if(sManager != null) {
            int newTrack = 3;
            if(ScreenId == 3 || ScreenId == 6) {
                playMusicNumber = 0;
            } else if(ScreenId == 9 || ScreenId == 10) {
                playMusicNumber = 1;
            } else if(lockScreenEnable && lockScreenNeed && NewScreenId == 33 || (!lockScreenEnable || !lockScreenNeed) && NewScreenId == 8) {
                if(CurScreenId == 3) {
                    playMusicNumber = 0;
                } else {
                    playMusicNumber = 1;
                }
            } else if(ScreenId == 13 || ScreenId == 27) {
                playMusicNumber = -1;
                playMusicNumber_ = -1;
            }
            // If no branch above matched, playMusicNumber keeps its earlier value, so the track is
            // chosen from the previous screen's music group.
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
                if(ScreenId == 13) {
                    newTrack = 2;
                } else if(ScreenId == 27) {
                    newTrack = 1;
                } else {
                    newTrack = 0;
                }
            } else {
                newTrack = 0;
            }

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
                    // When both numbers are -1 the stop above is skipped, so the previous track is
                    // stopped here only on A501. This path passes 0 as the second argument instead
                    // of -1.
                    if(CurScreenId == 9) {
                        if (A501) {
                            stopMusic(lastMusic);
                            Utils.sleep(100);
                        }
                        playMusic((byte)newTrack, 0);
                    }
                }
            }
        }

        // The switch is deferred: StartNewScreen performs it later, and input handlers ignore
        // events while MenuState is 1.
        MenuState = 1;
        NewScreenId = ScreenId;
        HideWidgets();
    }

    static void StartNewScreen(){
        // CurScreenId 0 means no screen has been shown yet, so there is nothing to notify or tear
        // down.
        if(CurScreenId != 0){
            CurScreenHandleMessage(1, 0, 0);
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

        if(NewScreenId == 31) {
            if(syncProgress) {
                // Cleared before the attempt, so a failed sync is not retried automatically. The
                // success text is set first and replaced only if an exception is thrown.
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
                    int tableIndex = GameMode;
                    // GameMode 3 on map 19 uses the fifth table. tableIndex must stay within 0..4
                    // or the array access throws.
                    if(tableIndex == 3 && SelMapIndex == 19) tableIndex++;
                    Profile.Active.setScore(scoresTableName[tableIndex], getScore(tableIndex));
                    scoreInfo = Profile.Active.submitServerScores(scoresTableName[tableIndex]);
                    myTitle = Strings.getProperty("SCORES_GLOBAL");
                    // Mode 0 reads scoreInfo[1..3], so the returned array needs at least 4 entries
                    // there and at least 2 otherwise.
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
                // Cleared on failure as well, so the score is submitted at most once per request.
                sendRecords = false;
            } else if(goBackScreen == 16) {
                if(YourCraftProfile.isEnabled()) AwardsReturnScreen = 14;
                else AwardsReturnScreen = 3;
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
        NewScreenId = 0;
        MenuState = 0;
        // Widgets added while the new screen handles message 0 take GUITime as their appear time.
        // The value is cleared afterwards so later additions do not animate.
        WidgetAppearStartTime = GUITime;
        CurScreenHandleMessage(0, 0, 0);
        WidgetAppearStartTime = Integer.MIN_VALUE;
    }

// ----------------------------------------------------------------

    static void KeyDown(int Key){
        // Handlers are tried in this order and the first that consumes the key stops dispatch. The
        // screen sees the key as message 9 only if nobody took it.
        if(MenuState == 1) return;
        if(MessageBox_KeyDown(Key)) return;
        if(Switches_KeyDown(Key)) return;
        if(MenuButtons_KeyDown(Key)) return;
        if(BookWindow_KeyDown(Key)) return;
        CurScreenHandleMessage(9, Key, 0);
    }	

    static int DragLocalAreaSize = 20;
    static int DragStartPointerX = Integer.MIN_VALUE;
    static int DragStartPointerY = Integer.MIN_VALUE;
    static boolean DragIsLocal;

    static void PointerDown(){
        if(MenuState == 1) return;
        // Recorded before any widget can consume the press, so drags and releases work for every
        // consumer. A press ignored while MenuState is 1 leaves the start at MIN_VALUE, and the
        // following drag and release are dropped.
        DragStartPointerX = Kbd.PointerX;
        DragStartPointerY = Kbd.PointerY;
        DragIsLocal = true;
        if(MessageBox_PointerDown()) return;
        if(Switches_PointerDown()) return;
        if(MenuButtons_PointerDown()) return;
        if(BookWindow_PointerDown()) return;
        CurScreenHandleMessage(15, 0, 0);
    }

    static void PointerDrag(){
        if(DragStartPointerX == Integer.MIN_VALUE) return;
        // The drag stays local while the pointer remains inside a DragLocalAreaSize square centred
        // on the press point. For a press at (100,50) that is x 90..109 and y 40..59. Once it
        // leaves, it stays non-local until the next press.
        if(DragIsLocal){
            int LocalAreaSize = DragLocalAreaSize;
            int LocalAreaMinX = DragStartPointerX - (LocalAreaSize >> 1);
            int LocalAreaMinY = DragStartPointerY - (LocalAreaSize >> 1);
            if((LocalAreaMinX <= Kbd.PointerX) && (Kbd.PointerX < (LocalAreaMinX + LocalAreaSize))
                    && (LocalAreaMinY <= Kbd.PointerY) && (Kbd.PointerY < (LocalAreaMinY + LocalAreaSize)))
            {
            }else DragIsLocal = false;
        }
        // Checked after the locality update, so locality is still tracked while a screen change is
        // pending.
        if(MenuState == 1) return;
        if(BookWindow_PointerDrag()) return;
        CurScreenHandleMessage(16, 0, 0);
    }

    static void PointerUp(){
        if(DragStartPointerX == Integer.MIN_VALUE) return;
        try{
            if(MenuState == 1) return;
            if(BookWindow_PointerUp()) return;
            CurScreenHandleMessage(17, 0, 0);
        }finally{
            DragStartPointerX = Integer.MIN_VALUE;
            DragStartPointerY = Integer.MIN_VALUE;
        }
    }

// ----------------------------------------------------------------

    static void DefHandleScreenMessage(int MessageType, int Param1, int Param2){
        switch(MessageType){
        case 9:
            if(Param1 == 1){
                // Only one pending purchase is handled per event, in the order paratrooper,
                // tunnel, nightmare, demolition. Its flag is cleared before the support check, so
                // an unsupported product is simply dropped.
                if ((buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message) &&
                        YourCraftProfile.isBillingSupported()
                ) {
                    if(buy_paratrooper_Message) {
                        buy_paratrooper_Message = false;
                        if (isProductSupported(3)) {
                            BuyingType = 5;
                            HandleBuyResultFunc = 2;
                            ChangeScreen(26);
                        }
                    } else if(buy_tunnel_Message) {
                        buy_tunnel_Message = false;
                        if (isProductSupported(2)) {
                            BuyingType = 4;
                            HandleBuyResultFunc = 2;
                            ChangeScreen(26);
                        }
                    } else if(buy_nightmare_Message) {
                        buy_nightmare_Message = false;
                        if (isProductSupported(1)) {
                            BuyingType = 2;
                            HandleBuyResultFunc = 1;
                            ChangeScreen(26);
                        }
                    }else if(buy_demolition_Message) {
                        buy_demolition_Message = false;
                        if (isProductSupported(0)) {
                            BuyingType = 1;
                            HandleBuyResultFunc = 1;
                            ChangeScreen(26);
                        }
                    }
                }
            }
            break;

        case 11:
            PaintGameLogo();
            break;

        case 15:
            short LSwitchMinX = Anim.Widgets_LSwitchMinX;
            int LSwitchMaxX = LSwitchMinX + LSwitchButtonWidth;
            short LSwitchMinY = Anim.Widgets_LSwitchMinY;
            short LSwitchMaxY = Anim.Widgets_LSwitchMaxY;

            // Bounds are inclusive on both sides. The press is ignored unless it lands on the left
            // switch while a purchase offer is pending.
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
                    ChangeScreen(26);
                }
            } else if(buy_tunnel_Message) {
                buy_tunnel_Message = false;
                if (isProductSupported(2)) {
                    BuyingType = 4;
                    HandleBuyResultFunc = 2;
                    ChangeScreen(26);
                }
            } else if(buy_nightmare_Message) {
                buy_nightmare_Message = false;
                if (isProductSupported(1)) {
                    BuyingType = 2;
                    HandleBuyResultFunc = 1;
                    ChangeScreen(26);
                }
            }else if(buy_demolition_Message) {
                buy_demolition_Message = false;
                if (isProductSupported(0)) {
                    BuyingType = 1;
                    HandleBuyResultFunc = 1;
                    ChangeScreen(26);
                }
            }
            break;

        // Dismissing the message box replays it as a press (message 15) or a key (message 9) on
        // the current screen. The offer flags are cleared afterwards, whether or not a purchase
        // started.
        case 23:
            HideWidget(MessageBoxShowIndex);
            if ((buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message)) {
                if(hasStylus) {
                    CurScreenHandleMessage(15, Param1, 0);
                } else {
                    CurScreenHandleMessage(9, Param1, 0);
                }
                clearBuyMessage();
            }
            break;
        }//End switch
    }

// ----------------------------------------------------------------

    static void PaintLandscape(){
        // Horizontally centred: a 320-wide layout on a 240-wide screen gives x = -40.
        AnimPlayer.SetPos((-Anim.LandscapeBackground_ScreenWidth + Global.ScreenWidth) >> 1
                , -Anim.LandscapeBackground_ScreenHeight + Global.ScreenHeight
        );
        AnimPlayer.Paint(Anim.LandscapeBackground, 0);

        // MIN_VALUE means the animation has not been started, and a start time in the future also
        // shows frame 0.
        if(LandscapeAnimStartTime != Integer.MIN_VALUE){
            if(LandscapeAnimStartTime <= GUITime){
                int LandscapeAnimTime = GUITime - LandscapeAnimStartTime;
                // The burn loops wrap with the modulo, while the jet's leave animation plays once
                // and is then no longer painted.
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
        AnimPlayer.SetPos((-Anim.Widgets_ScreenWidth + Global.ScreenWidth) >> 1
                , -Anim.Widgets_ScreenHeight + Global.ScreenHeight
        );
        AnimPlayer.SetNodeVis(Anim.Widgets_GameLogo, true);
        AnimPlayer.Paint(Anim.Widgets, 0);
        AnimPlayer.ResetNodeParams();
    }

// ----------------------------------------------------------------

    static void AddScreenTitle(String Label){
        ScreenTitleLabel = Label;
        // This check must match the one in PaintScreenTitle, or the measured width and the drawn
        // font disagree.
        if(ScreenCanvas.width == 360 && Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de") &&
           (ScreenTitleLabel.equals(Strings.getProperty("finish")) || ScreenTitleLabel.equals(Strings.getProperty("enter_name")))) {
            // Pads the label by two "X" widths, so an 80 px label with an 8 px X gives 96.
            ScreenTitleMiddleWidth = ContentFont.stringWidth(Label) + (ContentFont.stringWidth("X") << 1);
        } else {
            ScreenTitleMiddleWidth = TitleFont.stringWidth(Label) + (TitleFont.stringWidth("X") << 1);
        }
        ScreenTitleShowIndex = AddWidgetShow();
    }

    private static int CHEAT_Y = 30;
    static void PaintScreenTitle(){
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
        // Snaps the title's vertical position down to a multiple of 2^(InterlaceTile_StrideShift -
        // 1); with a shift of 2 and MinY + tmpdY = 37 the title lands on 36, and dY is that
        // snapped offset relative to the layout.
        int dY = ((Anim.Widgets_ScreenTitleMinY + tmpdY)>>tmpdeY<<tmpdeY) - Anim.Widgets_ScreenTitleMinY;
        int ActualY = dY + ((Anim.Widgets_ScreenTitleMinY + Anim.Widgets_ScreenTitleMaxY) >> 1);        
        CHEAT_Y = ActualY;

        // Clips to a band of the current animated height centred on ActualY, converted with
        // ScreenHeight - y as the fill calls below are.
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

        // Text is drawn only once the title has fully grown.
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
        // LoadState 3 means done, and the bar stays visible for DoneDuration after LoadEndTime.
        // The initial -1000 keeps it hidden at start only while DoneDuration is at most 1000.
        return LoadState != 3 || GUITime - LoadEndTime < Anim.LoadProgressBar_DoneDuration;
    }

    static void PaintLoadProgressBar(){
        
        int State = 0;

        // Any LoadState other than 0 to 3 paints state 0.
        if(LoadState == 0){
            State = Anim.LoadProgressBar_ProgressStart;
        }else if(LoadState == 1 || LoadState == 2){
			// Guards the division below against a zero or negative maximum.
			if(LoadProgressMax <= 0) LoadProgressMax = 1;
			// Multiplies before dividing to keep precision: with a duration of 100 and progress 3
			// of 4, the state is start + 75.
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

        int BarX = (-Anim.LoadProgressBar_ScreenWidth + Global.ScreenWidth) >> 1;
        int BarY = 0;
        PaintMenuBox(BarX + Anim.LoadProgressBar_MinX,  BarX + Anim.LoadProgressBar_MaxX
                ,                                       BarY + Anim.LoadProgressBar_MinY
                                                           , BarY + Anim.LoadProgressBar_MaxY);
        AnimPlayer.SetPos(BarX, BarY);        
        AnimPlayer.Paint(Anim.LoadProgressBar, State);
    }

// ----------------------------------------------------------------
    public static boolean buy_tunnel_Message;
    public static boolean buy_paratrooper_Message;
    public static boolean buy_nightmare_Message;
    public static boolean buy_demolition_Message;

    static SoundManager sManager = null;
    public static boolean hasStylus;

}
