import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game
{
  public static boolean A501;
  public static boolean CHEAT;
  public static boolean hasStylus; 
  private static int vibroClickDelay;
  private static boolean inLogo = false;
  private static Image imgLogo = null;
  private static boolean isHCLogo = false;
  static int GameMode;
  static int SelMapIndex;
  static int GUITime = 0;
  static int BackgroundId = 0;
  public static long lastTick;
  static volatile boolean Painting = false;
  public static boolean NEALL;
  static int LoadState = 3;
  static int LoadProgress;
  static int LoadProgressMax;
  static int LoadEndTime = -1000;
  static int CurScreenId = 0;
  static final byte[] WidgetShows_State = new byte[9];
  static final int[] WidgetShows_UpdateTime = new int[9];
  static int CountPaneUpdateTime = Integer.MIN_VALUE;
  static int InterlaceUpdateTime = Integer.MIN_VALUE;
  static SoundManager sManager = null;
  static void Init()
    throws IOException
  {
    Strings.readFile("/trans/t.dat", null, null, "_eop_");
    HCLib.setDelay(585231, 601172);
    initLIB();
    HCLib.setDebugDefenceEnabled(Strings.getProperty("DBGDEF", false));
    Strings.activateLocalization(-1);
    HCLib.ready();
    // Scaled painting stays off for 240-wide screens and for 480-wide screens no taller than 800.
    Main.CanScaledPaintImage = (Main.libCanvas.getWidth() != 240) && ((Main.libCanvas.getWidth() != 480) || (Main.libCanvas.getHeight() > 800));
    lastTick = System.currentTimeMillis();
    Global.Init();
    StartLogo("/prov");
    StartLogo("/prov2");
    isHCLogo = true;
    StartLogo("/pngs/hclogo");
    Map.Init();
    NEALL = Strings.getProperty("NEALL", false);
    CHEAT = Strings.getProperty("CHEAT", false);
    hasStylus = Strings.getProperty("TS", false);
    A501 = Strings.getProperty("A501", false);

    AnimPlayer.Init();

    LoadProgressMax = 0;
    AnimPlayer.MarkMode = 0;
    AnimPlayer.Mark(Anim.LandscapeBackground, 1);
    AnimPlayer.Mark(Anim.LandscapeMig, 1);

    AnimPlayer.Mark(Anim.Widgets, 1);
    AnimPlayer.Mark(Anim.LoadProgressBar, 1);

    // Blocks here until the marked landscape, widget and progress-bar pictures are loaded, since
    // the first screen is painted right after.
    StartLoad();
    while(Loading())
    {
      UpdateLoad();
    }

    ChangeScreen(1);
    CallGUIUpdates();
    // Leaves state 3, which makes Loading() report true again; UpdateLoad does nothing until
    // StartLoad sets state 1.
    LoadState = 0;
    Main.Paint();

    LoadLocStrings();

    InitProfs();

    Map.Init1();

    TitleFont = new PackFont(); TitleFont.initFont("/fonts/tf", 0, 0, 0, false, true);
    ContentFont = new PackFont(); ContentFont.initFont("/fonts/cf", 0, 0, 0, false, true);
    ScoreFont = new PackFont(); ScoreFont.initFont("/fonts/sf", 0, 0, 0, false, true);
    UltimateCountFont = new PackFont(); UltimateCountFont.initFont("/fonts/ucf", 0, 0, 0, false, true);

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

    vibroClickDelay = Strings.getProperty("VCLCK", 50);

    Render.Init();

    LoadProgressMax = 0;
    AnimPlayer.MarkMode = 0;
    MarkAnimsForMenu();
    // Init returns with this menu load still running; Loading() stays true until UpdateLoad
    // reaches state 3.
    StartLoad();
  }

  static void Update()
  {
    // Runs updates due at the current GUITime, advances the clock, then runs again after message
    // 8, so anything the message schedules for the new time fires in this same frame.
    CallGUIUpdates();
    GUITime++;

    CurScreenHandleMessage(8, 0, 0);
    CallGUIUpdates();
  }

  static void Paint()
  {
    if (inLogo && imgLogo != null)
    {
      if(isHCLogo) {
        // The final logo always gets a black background; the earlier logos use the ProvColor
        // property, black by default.
        Global.Graphics2D.setColor(0);
      } else {
        Global.Graphics2D.setColor(Strings.getProperty("ProvColor", 0));
      }
      Global.Graphics2D.fillRect(0, 0, Global.Graphics2DWidth, Global.Graphics2DHeight);
      // Logo takes two thirds of the screen width and is centered
      int ww = Global.Graphics2DWidth - (Global.Graphics2DWidth / 3); 
      // Keeps the logo's aspect ratio. For example, a 240-wide screen and a 120x60 logo give ww
      // 160, hh 80 and xx 40.
      int hh = (ww * imgLogo.getHeight()) / imgLogo.getWidth();
      int xx = (Global.Graphics2DWidth - ww) >> 1;
      int yy = (Global.Graphics2DHeight - hh) >> 1;

      ScreenCanvas.ScaledPaintImage(imgLogo, xx , xx + ww, yy, yy + hh);
      return;
    }

    Paint___();
  }


  static void Paint___()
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
        // The finally restores the screen target even if painting throws; otherwise later frames
        // would keep drawing into the viewport image.
        try
        {
          Global.Graphics2D = Map.ViewportGraphics;
          Global.Graphics2DWidth = SrcW;
          Global.Graphics2DHeight = SrcH;
          ___Paint();
        }
        finally
        {
          Global.Graphics2D = OldGraphics;
          Global.Graphics2DWidth = OldW;
          Global.Graphics2DHeight = OldH;
        }
        ScreenCanvas.ScaledPaintImage(Map.ViewportImage, Map.ScaledViewportMinX, Map.ScaledViewportMaxX, Map.ScaledViewportMinY, Map.ScaledViewportMaxY);
        // Fills the area around the scaled viewport with black.
        Global.Graphics2D.setColor(0, 0, 0); 
        Global.PaintRectOutside(Map.ScaledViewportMinX, Map.ScaledViewportMaxX, Map.ScaledViewportMinY, Map.ScaledViewportMaxY);
        return;
      }
    }
    ___Paint();
  }

  static void ___Paint()
  {
    Painting = true;
    try
    {
      switch(BackgroundId)
      {
        case 0:
          PaintLandscape();
          break;
        case 1:
          PaintMap();
          break;
      }
      PaintInterlace();
      if (CurScreenId != 0)
      {
        CurScreenHandleMessage(11, 0, 0);
        PaintScreenTitle();
        PaintSwitches();
        PaintMenuButtons();
        PaintBookWindow();
        CurScreenHandleMessage(10, 0, 0);
        PaintMessageBox();
      }
    }
    finally
    {
      // Cleared in finally so an exception while painting cannot leave Painting stuck at true.
      Painting = false;
    }
  }

  static boolean Loading() {
    return (LoadState != 3);
  }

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
        if (Map.LoadMarkedPic() == 1)
        {
          LoadState = 2;
          AnimPlayer.StartLoadMarkedPics();
          Utils.gc();
          Utils.sleep(100);

          // Recurses once so the animation stage starts in the same call that finished the map
          // stage.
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
          // State 3 is what makes Loading() return false.
          LoadState = 3;
          Utils.gc();
          Utils.sleep(100);
          LoadEndTime = GUITime;
          if (CurScreenId != 0)
          {
            CurScreenHandleMessage(12, 0, 0);
          }
          return;
        }
      }
    }
  }

  // Runs scheduled GUI updates for the current GUI time until none fires
  static void CallGUIUpdates()
  {
    // Repeats full passes until one fires nothing, because an update may schedule another for the
    // same GUITime. Integer.MIN_VALUE marks a slot as not scheduled.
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
              // Cleared before the call so the update can reschedule itself without firing again
              // in the same pass.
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


  static void PaintBuildInfo()
  {
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("drawRegion"); Global.TextBuf_Paint(1, 3, 0);
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("2D"); Global.TextBuf_Paint(1, 3, 1);
  }


  static void PaintMemStats()
  {
    Global.TextBuf_Reset(); Global.TextBuf_WriteString("mem:"); Global.TextBuf_WriteLong(Runtime.getRuntime().freeMemory()); Global.TextBuf_Paint(1, 3, 0);
  }


  static void PaintSpecialAnimNode(int AnimOffset, int NodeOffset)
  {
    // Only the two hull animations have special nodes; any other offset throws.
    if (AnimOffset == AM.CyclopHull) Cyclop.PaintSpecialAnimNode(AnimOffset, NodeOffset); else
      if (AnimOffset == AM.BomberHull) Bomber.PaintSpecialAnimNode(AnimOffset, NodeOffset); else
        throw new RuntimeException("Game.PaintSpecialAnimNode: unexpected animation.");
  }

  static void HandleStoryMapFinish()
  {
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

        // Moves nightmare progress to the next map and wraps to 0 after the last of the 18 story
        // maps.
        Profile.Active.NightmareMapIndex = (byte)(SelMapIndex + 1);
        if (Profile.Active.NightmareMapIndex == 18)
        {
          Profile.Active.NightmareMapIndex = 0;
        }
        break;
    }


    if (Map.PlayMode == 0)
    {
      // Adds the bonus before the best-score check so it counts toward the record. For example,
      // health 80 and armor 20 add 10000.
      Map.Score += Hero.Health * 100;
      Map.Score += Hero.Armor * 100;
    }
    int BestScore = StoryMapMaxScore(GetScoresNum(GameMode, SelMapIndex), SelMapIndex);
    if (Map.Score > BestScore)
    {
      SetStoryMapMaxScore(GameMode, SelMapIndex, Map.Score);
    }


    boolean Perfect;
    // What counts as a perfect finish depends on the play mode; any other mode never earns it.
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

    // The nonzero check stops maps with no such enemies from granting the award.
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
    // Requires a tunnel on the map and no deaths on it.
    if ((Map.TunnelStart < Map.TunnelEnd) && (Hero.NumDeaths == 0))
    {
      AddStoryMapAward(SelMapIndex, 4);
    }


    if (Map.PlayMode == 0)
    {
      // Counts are capped at 255 before they are compared with the stored maxima.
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

    // Recomputes the cumulative awards from the records just updated above.
    UpdateAwards();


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


    MyTrack("/winlevel" + getTrackLevelNumber(SelMapIndex), "track winlevel" + getTrackLevelNumber(SelMapIndex) + ", proshli uroven");


    if (Map.PlayMode == 0)
    {
      Profile.Active.NumLives = Hero.NumLives;
    }

    // Saved last so every award and record change above is persisted together.
    Profile.Active.save();
  }


  static void HandleMiniGameMapFinish()
  {
    // Map 18 keeps the best tunnel time and map 19 the best paratrooper score; other indexes store
    // nothing here.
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

  static void UpdateAwards()
  {
    // Awards 11, 14 and 34 need the matching finish award on all 18 story maps.
    SetHasAward(11, CountStoryMapAwards(5) == 18);
    int NumFinishes_Hard = CountStoryMapAwards(6);
    SetHasAward(12, NumFinishes_Hard >= 5);
    SetHasAward(13, NumFinishes_Hard >= 12);
    SetHasAward(14, NumFinishes_Hard == 18);
    // Must come after awards 11 and 14 are set, since it reads them.
    SetHasAward(29, HasAward(11) && HasAward(14));
    SetHasAward(34, CountStoryMapAwards(7) == 18);

    // A long so the sum of 54 best scores can go past int range.
    long TotalScore = 0;
    for(int i = 0; i < 18; i++)
    {
      TotalScore += StoryMapMaxScore(0, i) + StoryMapMaxScore(1, i) + StoryMapMaxScore(2, i);
    }
    SetHasAward(6, TotalScore >= 500000);
    SetHasAward(7, TotalScore >= 1500000);
    SetHasAward(8, TotalScore >= 5000000);


    int NumPerfects = CountStoryMapAwards(0);
    SetHasAward(22, NumPerfects >= 3);
    SetHasAward(23, NumPerfects >= 6);
    SetHasAward(24, NumPerfects >= 10);

    int NumWeaks = CountStoryMapAwards(1);
    SetHasAward(0, NumWeaks >= 1);
    SetHasAward(1, NumWeaks >= 3);
    SetHasAward(2, NumWeaks >= 6);
    SetHasAward(3, NumWeaks >= 11);


    boolean AllGoalUnits = true;
    for(int i = 0; i < 18; i++)
    {
      // Maps without goal units are skipped, so they cannot block this award.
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

    SetHasAward(21, MaxDeaths() >= 5);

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

    int ChainLen = MaxChainLen();
    SetHasAward(30, ChainLen >= 20);
    SetHasAward(31, ChainLen >= 25);
    SetHasAward(32, ChainLen >= 30);

    int TunnelScore = Profile.Active.MaxMiniGameTunnelTime.get();
    SetHasAward(25, TunnelScore >= 7500);
    SetHasAward(26, TunnelScore >= 12000);
    int ParatrooperScore = Profile.Active.MaxMiniGameParatrooperScore.get();
    SetHasAward(27, ParatrooperScore >= 200000);
    SetHasAward(28, ParatrooperScore >= 500000);
  }


  static PackFont TitleFont;
  static PackFont ContentFont;
  static PackFont ScoreFont;
  static PackFont UltimateCountFont;
}
