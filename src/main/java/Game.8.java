import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftException;
import com.jalrorel.sdk.YourCraftProfile;

public class Game
{
  static int FinishWindow1ShowIndex;
  static int FinishWindow2ShowIndex;

  static void FinishScreen_HandleMessage(int MessageId, int Param1, int Param2)
  {
    switch (MessageId)
    {
    case 0: 
      if ((SelMapIndex != 18) && (SelMapIndex != 19)) {
        AddScreenTitle(Strings.getProperty("finish"));
      }
      // The order of the AddFinishItem calls is the order rows are painted, each one itemIconDy
      // further on. Each type 0..6 is added at most once, which keeps within the seven slots of
      // FinishItems_Type.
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
      // FinishWindow2ShowIndex is set only when there are new awards. Every later use of it is
      // guarded by HasNewAwards() again.
      FinishWindow1ShowIndex = AddWidgetShow();
      if (HasNewAwards()) {
        FinishWindow2ShowIndex = AddWidgetShow();
      }

      int left;
      int right;
      if (YourCraftProfile.isEnabled()) {
        left = 13; right = 8;
      } else {
        left = 0; right = 8;
      }
      AddSwitches(left, right);
      break;

    case 1: 
      // The map is kept when moving to screen 16, the awards screen, which returns here
      // (AwardsReturnScreen 13).
      if (NewScreenId != 16) {
        ExitMap();
      }
      // The map index advances only when leaving for the next-level screen. That screen is 33 when
      // both lock-screen flags are set, and 8 otherwise.
      if (((lockScreenEnable) && (lockScreenNeed) && (NewScreenId == 33)) || (((!lockScreenEnable) || (!lockScreenNeed)) && (NewScreenId == 8)))
      {
        SelMapIndex += 1;
      }
      break;
    case 10: {
      // Shift binds looser than minus, so this is (screen - layout) / 2. For example, a 240 screen
      // with a 176 layout gives 32. The result is negative when the screen is smaller than the
      // layout.
      int offsX = Global.ScreenWidth - Anim.FinishScreen_ScreenWidth >> 1;
      int offsY = Global.ScreenHeight - Anim.FinishScreen_ScreenHeight >> 1;
      int itemIconDy = Anim.FinishScreen_Item1IconPosY - Anim.FinishScreen_Item2IconPosY;
      int Window1MaxY = offsY + Anim.FinishScreen_Window1MaxY;
      // Every item fewer than seven moves the top edge by one item step (itemIconDy), so the
      // window fits the list. Seven items leave the layout value unchanged; five items shift it by
      // -2 * itemIconDy.
      int Window1MinY = offsY + Anim.FinishScreen_Window1MinY - (NumFinishItems - 7) * itemIconDy;
      int Window1Height = WidgetShowCalcHeight(FinishWindow1ShowIndex, Math.max(Window1MaxY - Window1MinY, 0));
      if (Window1Height != 0) {
        // Centres the growing window in its span. MinY 40, MaxY 200 and height 60 give 120 - 30 =
        // 90.
        int Window1Y = (Window1MinY + Window1MaxY >> 1) - (Window1Height >> 1);
        int Window1X = offsX + Anim.FinishScreen_Window1MinX;
        int Window1Right = offsX + Anim.FinishScreen_Window1MaxX;
        PaintWindow(Window1X, Window1Right, Window1Y, Window1Y + Window1Height);
        // Rows are painted only once the show animation reaches the full height. The comparison
        // must use the same clamped value that was passed to WidgetShowCalcHeight.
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
              // Maps at index 18 and above have no medal thresholds and always show the golden
              // frame.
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
            // The time is taken modulo the push duration, so the button animation loops while the
            // window stays shown.
            AnimPlayer.SetNodeTime(Anim.FinishScreen_AwardsButton, Anim.FinishScreen_AwardsButtonPushStart + WidgetShowShownTime(FinishWindow2ShowIndex) % Anim.FinishScreen_AwardsButtonPushDuration);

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
      sendRecords = true;
      goBackScreen = 13;
      ChangeScreen(30);
      break;

    case 9: 
      if ((HasNewAwards()) && (Param1 == 3)) {
        AwardsReturnScreen = 13;
        goBackScreen = 13;
        ChangeScreen(16);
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
          AwardsReturnScreen = 13;
          goBackScreen = 13;
          ChangeScreen(16);
          vibrateIfStylus();
        }
      }

      break;
    case 14: 
      // A next map exists only below index 18; past the last one the game goes to screen 3.
      if (SelMapIndex + 1 < 18) {
        demoend(SelMapIndex + 1, 0);
        toLockScreenOrMap();
      } else {
        ChangeScreen(3);
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }
  }

  static void AddFinishItem(int ItemType) {
    // There is no bounds check, so callers must add at most seven items after resetting
    // NumFinishItems.
    FinishItems_Type[(NumFinishItems++)] = ((byte)ItemType);
  }

  static void AchievementsScreen_HandleMessage(int MessageId, int Param1, int Param2) {
    switch (MessageId)
    {
    case 5: 
      ChangeScreen(3);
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
        ChangeScreen(15);
      }
      else if (Param1 == 1) {
        MyTrack("/Lookachievements", "track Lookachievements, kliknuli Nagradi");
        AwardsReturnScreen = 14;
        goBackScreen = 14;
        ChangeScreen(16);
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }

  }

  static void RecordsScreen_HandleMessage(int MessageId, int Param1, int Param2)
  {
    switch (MessageId)
    {
    case 5: 
      if (bookPageMode) {
        bookPageMode = false;
        ChangeScreen(15);
      } else {
        ChangeScreen(14);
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
      // While a score page is open, selections are ignored. Back (message 5) clears bookPageMode
      // and reopens this screen.
      if ((!bookPageMode) && ((Param1 == 0) || (Param1 == 1) || (Param1 == 2) || (Param1 == 3) || (Param1 == 4)))
      {
        int t = 0;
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
        // The local best is stored before any submit. A submit happens only for a positive score
        // not yet marked submitted. A failure sets ycErr and does not stop the display below.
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
        // Mode 0 hands the table to the profile's URL view; mode 1 fetches the rows and renders
        // them as a book page.
        if (YourCraftProfile.getMode() == 0) {
          Profile.Active.openScoresURL(scoresTableName[t], 0, 3, 3, 3);
        } else if (YourCraftProfile.getMode() == 1) {
          try {
            String[][] sScores = Profile.Active.getServerScores(scoresTableName[t], 0, 3, 3, 3);
            int width = ContentFont.stringWidth(".", 0, 1);
            int width2 = ContentFont.stringWidth("*", 0, 1);

            // The product and division are done in int before widening, so 240 gives 192.
            float scrWidth = Global.ScreenWidth * 8 / 10;
            myMess = "";
            int count = 0;
            for (int i = 0; i < sScores.length; i++) {
              // Rows whose name column reads "empty" are skipped and do not count toward the
              // limit.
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
                // A row whose fourth column is "*" is framed by a line of stars one short of the
                // screen width.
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
                // Stops after nine listed rows.
                if (count > 8) break;
              }
            }
            AddBookWindow();
            // The title is prepended only after all rows are built, so it always comes first.
            myMess = "t{" + Strings.getProperty("SCORES_GLOBAL") + "}" + myMess;

            SetBookPage(myMess, false, false);
            bookPageMode = true;
          } catch (YourCraftException yex) {
            ycErr = true;
          }
        }
      }
      break;
    default: 
      DefHandleScreenMessage(MessageId, Param1, Param2);
    }
  }

  static int NumFinishItems = 0;

  static int GameMode = 0;

  /**
   * One slot for each of the seven item types 0..6.
   */
  static final byte[] FinishItems_Type = new byte[7];

  /**
   * Indexed by the records button id 0..4.
   */
  public static String[] scoresTableName = { "scores1", "scores2", 
    "scores3", "scores4", "scores5" };
  public static boolean ycErr = false;
  private static String myMess = "";
  public static boolean hasStylus = false;
  private static int goBackScreen = -1;

  static PackFont ContentFont;

  static PackFont ScoreFont;
  static int SelMapIndex;
  static int NewScreenId = 0;
  static boolean bookPageMode = false;
  public static boolean lockScreenEnable = false;
  private static boolean lockScreenNeed = false;
  public static boolean sendRecords = false;
  static int AwardsReturnScreen = 0;
}
