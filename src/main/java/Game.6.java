import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftProfile;

public class Game
{
    public static boolean syncProgress = false;
    public static byte whereFromBuy = -1;

    /**
     * These hold the title and message shown by the result info screen.
     */
    private static String myMess = "";
    private static String myTitle = "";
    private static int goBackScreen = -1;

    static int GameMode;
    static int SelMapIndex = 0;
    static int BackgroundId = 0;
    static int BuyingType = 0;
    static int HandleBuyResultFunc = 0;
    static int HandleInterScreenFunc = 0;
    static int ChooseProfileReturnScreen = 0;
    static int NewScreenId = 0;
    private static boolean loseLevel = false;
    private static boolean fromBarShop = false;
    private static long BuyTime = -1;
    static int AwardsReturnScreen;

    static void ConfirmReplayScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                AddScreenTitle(Strings.getProperty("replay"));
                AddMessageBox(Strings.getProperty("confirm_query"), 0);
                AddSwitches(1, 2);
                break;
            case 1:
                switch (NewScreenId)
                {
                    case 9:
                        if (Map.PlayMode == 0)
                        {
                            // The saved life count is the sum of the level-2 and level-3 counters,
                            // and it is written before Reset so the profile keeps it.
                            Profile.Active.NumLives = (Hero.NumLivesOnLevel2 + Hero.NumLivesOnLevel3);
                            Profile.Active.save();
                            Game.Reset();
                        }
                        Game.ReplayMap();
                        break;
                }
                break;
            case 2:
                Game.ChangeScreen(9);
                break;
            case 3:
                Game.ChangeScreen(10);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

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
                Game.ChangeScreen(10);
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
                
                HandleBuyResultFunc = 3;
                Game.ChangeScreen(26);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    static void HandleBuyResult_Shop(boolean BuyResult)
    {
        if (BuyResult) {
            switch (BuyingType)
            {
                case 9:
                    // Armor is capped at 100, which also hides the armor button in the shop until
                    // armor drops below 100 again.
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
        // The screen changes to 12 whether or not the purchase succeeded.
        Game.ChangeScreen(12);
    }

    static void ConfirmExitToMainMenuScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                AddScreenTitle(Strings.getProperty("exit_to_menu"));
                AddMessageBox(Strings.getProperty("confirm_query"), 0);
                AddSwitches(1, 2);
                break;
            case 1:
                switch (NewScreenId)
                {
                    case 3:
                        ExitMap();
                        BackgroundId = 0;
                        break;
                }
                break;
            case 2:
                // Lives are saved before leaving. Map teardown happens separately when NewScreenId
                // is 3.
                Profile.Active.NumLives = (Hero.NumLivesOnLevel2 + Hero.NumLivesOnLevel3);
                Profile.Active.save();
                Game.ChangeScreen(3);
                break;
            case 3:
                Game.ChangeScreen(10);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    static void ConfirmSyncProgress_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0:
                AddScreenTitle(" ");
                AddMessageBox(Strings.getProperty("SYNC_Q"),1);
                AddSwitches(1, 2);
                break;
            case 2:
                // The flag is set before switching, so screen 31 can read it on entry.
                syncProgress = true;
                Game.ChangeScreen(31);
                break;
            case 3:
                Game.ChangeScreen(30);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    static void ToMoreGames_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0:
                AddScreenTitle(Strings.getProperty("more_games"));
                AddMessageBox(Strings.getProperty("HC-T-MOREGAMES"),1);
                AddSwitches(1, 2);
                break;
            case 2:
                // The tracking event is sent before the URL is opened. Both choices then return to
                // the main menu.
                MyTrack("/moregames", "track MoreGames, kliknuli MoreGames");
                Profile.Active.openMoreGamesURL();
                Game.ChangeScreen(3);
                break;
            case 3:
                Game.ChangeScreen(3);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    static void SelectYesNo_HandleMessage(int MessageType, int Param1, int Param2,String Title,String Quest) {
        switch (MessageType) {
            case 0:
                 AddScreenTitle(Title);
                 // The exit and generic confirm questions use box style 0; every other question
                 // uses style 1. Quest must not be null.
                 if (Quest.equals(Strings.getProperty("exit_full"))||Quest.equals(Strings.getProperty("confirm_query"))) 
                 AddMessageBox(Quest,0);
                 else
                 AddMessageBox(Quest,1);
                 AddSwitches(1, 2);
                 break;
            case 2:
                 // On yes: from 3, 23 or 31 the application exits. From 16 or 13 the next screen
                 // is 31. Any other goBackScreen leaves the screen unchanged.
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
                         Game.ChangeScreen(31);
                         break;
                  }
                  break;
            case 3:
                switch(goBackScreen){
                    case 23:
                         Game.ChooseProfileReturnScreen = 3;
                         Game.ChangeScreen(23);
                         break;
                    case 16:
                         // AwardsReturnScreen and goBackScreen are updated together so leaving
                         // screen 16 returns to 14 when YourCraftProfile is enabled, and to 3
                         // otherwise.
                         if (YourCraftProfile.isEnabled()) {
                             Game.AwardsReturnScreen = 14;
                             Game.goBackScreen = 14;
                             Game.ChangeScreen(16);
                         }
                         else {
                             Game.AwardsReturnScreen = 3;
                             Game.goBackScreen = 3;
                             Game.ChangeScreen(16);
                         }
                         break;
                    case 31:
                         Game.ChangeScreen(3);
                         break;
                    default:
                         Game.ChangeScreen(goBackScreen);
                         
                 }
                 break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }        
    }

    static void ShowResultInfo_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0:
                AddScreenTitle(Game.getMyTitle());
                AddMessageBox(Game.getMyMess(),1);
                AddSwitches(0, 5); 
                break;
            case 5:
                switch(Game.goBackScreen) {
                    case 16:
                    case 13:
                         // A return target that is already set is kept. Only an unset (0) value
                         // takes goBackScreen.
                         if (AwardsReturnScreen == 0) {
                             AwardsReturnScreen = goBackScreen;
                         }
                         Game.ChangeScreen(goBackScreen);
                         break;
                    case 31:
                         Game.ChangeScreen(30);
                         break;
                    default: 
                         Game.ChangeScreen(3);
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
    

    static void BuyScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        switch (MessageType)
        {
            case 0:
                // Clear the previous timestamp so a stale purchase cannot trigger the timeout on
                // this screen.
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
                
                // Maps BuyingType to product id: 1→0, 2→1, 4→2, 5→3, 6→4, 7→5, 8→6, 9→7. Any other
                // type gives -1. These ids must match the ones passed to isProductSupported: the
                // shop offers products 5, 6 and 7 as types 7, 8 and 9, and a paid replay is
                // product 4 as type 6.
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
                
                // BuyTime is set only after purchaseProduct accepts the request. On rejection it
                // stays -1, and the error popup is the only outcome.
                if (!purchaseProduct(tmp)) {
                    Game.AddPopupMessageBox(Strings.getProperty("error"), 0);
                }
                else {
                    BuyTime = System.currentTimeMillis();
                    // Purchases are tracked per product: 5 is a life, 6 is an ultimate, 7 is
                    // armor. fromBarShop picks between the shop event and the in-level event.
                    if (tmp == 5) {
                        // This extra event is added only when the life was bought after losing the
                        // level.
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
            case 1:
                // Clearing HandleBuyResultFunc makes any later result on this screen dispatch to
                // nothing.
                BuyingType = 0;
                HandleBuyResultFunc = 0;
                break;
            case 15:
                if (BuyTime > 0)
                {
                    long currentTime = System.currentTimeMillis();
                    // A purchase counts as failed if no result arrives within 3000 ms of the
                    // request. For example, a request at t=10000 fails on the first tick after
                    // t=13000. The check only runs while BuyTime is positive, so a request that
                    // purchaseProduct rejected never times out.
                    if (currentTime - BuyTime > 3000L) {
                        HandleBuyResult(false);
                    }
                }
                break;
            case 2:
                HandleBuyResult(true);
                break;
            case 22:
                // Param2 0 means success. 3 only shows the error popup and leaves the purchase
                // pending, so the 3000 ms timeout can still end it. Every other code counts as
                // failure.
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
                Game.ChangeScreen(26);
                break;
            case 3:
                HandleBuyResult_BuyRescueLife(false);
                break;
            default:
                Game.DefHandleScreenMessage(MessageType, Param1, Param2);
        }
    }

    static void HandleBuyResult_BuyRescueLife(boolean BuyResult)
    {
        if (BuyResult)
        {
            // The increment happens before the check, so a count that was below zero reaches 1 or
            // more without adding to NumLivesOnLevel3.
            Hero.NumLives++;
            if (Hero.NumLives > 0) {
                Hero.NumLivesOnLevel3 += 1;
            }
            Game.ChangeScreen(10);
        }
        else
        {
            // On failure, modes 0 and 1 always go to screen 28. Mode 2 goes there only if the
            // replay product (4) is supported; otherwise it is handled as a declined replay.
            switch (GameMode)
            {
                case 0:
                case 1:
                    Game.ChangeScreen(28);
                    break;
                case 2:
                    if (isProductSupported(4))
                        Game.ChangeScreen(28);
                    else {
                        HandleBuyResult_Replay(false);
                    }
                    break;
            }
        }
    }

    static void HandleInterScreen_BuyRescueLife()
    {
        // Leaving through this path tears down the map and resets the background to 0.
        ExitMap();
        BackgroundId = 0;
    }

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
                // Only GameMode 2 charges for a replay (BuyingType 6, product 4). Other modes
                // replay at no cost.
                if (GameMode == 2)
                {
                    BuyingType = 6;
                    HandleBuyResultFunc = 5;
                    Game.ChangeScreen(26);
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

    static void HandleBuyResult_Replay(boolean BuyResult)
    {
        if (BuyResult)
        {
            Game.ChangeScreen(9);
        }
        else
        {
            switch (GameMode)
            {
                case 0:
                case 1:
                    // Saved lives are cleared only in PlayMode 0. Other play modes leave the
                    // profile as it was.
                    if (Map.PlayMode == 0) {
                        Profile.Active.NumLives = 0;
                        Profile.Active.save();
                    }
                    Game.MyTrack("/loselevel" + getTrackLevelNumber(SelMapIndex), "track loselevel"+ getTrackLevelNumber(SelMapIndex) +", proigrali uroven");
                    Game.ChangeScreen(6);
                    
                    break;
                // In GameMode 2 a declined or failed replay zeroes the saved lives, resets
                // NightmareMapIndex to 0 and returns to the main menu.
                case 2:
                    Game.MyTrack("/loselevel" + getTrackLevelNumber(SelMapIndex), "track loselevel" + getTrackLevelNumber(SelMapIndex) + ", proigrali uroven");
                    Profile.Active.NumLives = 0;
                    Profile.Active.save();
                    Profile.Active.NightmareMapIndex = 0;
                    Game.ChangeScreen(3);
            }
        }
        // This is set on both success and failure, so HandleInterScreen_Replay handles whichever
        // screen (3, 6 or 9) this branch switched to.
        HandleInterScreenFunc = 2;
    }

    static void HandleInterScreen_Replay()
    {
        
        // This acts on the screen being entered. Leaving for the main menu (3) or screen 6 tears
        // down the map. Screen 9 restarts it, first zeroing and saving lives in PlayMode 0.
        switch (NewScreenId)
        {
            case 3:
            case 6:
                ExitMap();
                BackgroundId = 0;
                break;
            case 9:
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

    static void HandleBuyResult(boolean BuyResult)
    {
        // HandleBuyResultFunc must be set before switching to screen 26, because it decides which
        // handler gets the result. Values other than 1 to 5 drop the result.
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

    static void PaintMap()
    {
        Map.Paint();
        // The HUD is hidden while an ultimate blast is active. The score multiplier and cracks are
        // drawn after it, so they appear on top.
        if (Map.HasUltimateBlast() == true){
         } else 
                PaintHUD();
            
        PaintScoreMult();
        Map.PaintCracks();
    }
}
