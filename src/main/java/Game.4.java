import com.jalrorel.sdk.Strings;

public class Game {
    static int GUITime = 0;

    static int oldScreenId = 0;

    static boolean DragIsLocal;
    static int DragStartPointerY = Integer.MIN_VALUE;

    static int MapsShowIndex;
    static int MapsScrollPos;
    static int MapsDragStartScrollPos;
    static int MapsAllRange;
    static int MapsVisRange;
    static int SelMapIndex;
    static int SelMapFlashStartTime;
    static int GameMode;
    static int TotalScoreBarShowIndex;

    static boolean MenuButton_Selected = false;
    static int MenuButton_FlashStartTime = Integer.MIN_VALUE;

    static PackFont TitleFont;
    static PackFont ContentFont;

    static void StoryMapsScreen_HandleMessage(int MessageType, int Param1, int Param2)
    {
        // The value is 6 while this screen handles a message and 0 again at the end.
        oldScreenId = 6;

        switch (MessageType)
        {
            case 0: // screen init
            {
                AddScreenTitle(Strings.getProperty("maps"));
                MapsShowIndex = AddWidgetShow();
                MapsScrollPos = 0;
                MapsDragStartScrollPos = Integer.MIN_VALUE;
                SelMapFlashStartTime = Integer.MIN_VALUE;
                TotalScoreBarShowIndex = AddWidgetShow();
                AddSwitches(6, 5);
                // Selection runs last, after the scroll position has been reset to 0, so the
                // visibility adjustment starts from the top.
                SelectStoryMap(0);
                break;
            }

            case 5:
            {
                ChangeScreen(4);
                break;
            }

            case 6:
            {
                ChangeScreen(7);
                break;
            }

            case 10: // paint
            {
                // Subtraction binds tighter than >>, so this is (screen - layout) / 2, rounded
                // down. It is negative on a screen narrower than the layout, for example 360 - 400
                // gives -20. The ScreenOffsX < 0 branches below rely on that sign.
                int ScreenOffsX = Global.ScreenWidth - Anim.MapsScreen_ScreenWidth >> 1;
                int ScreenOffsY = Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1;

                int MapsMinX = ScreenOffsX + Anim.MapsScreen_MapBox1MinX;
                int MapsMaxX = ScreenOffsX + Anim.MapsScreen_MapBox1MaxX;
                int MapBoxHeight = Anim.MapsScreen_MapBox1MaxY - Anim.MapsScreen_MapBox1MinY;
                int DY = Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY;
                int ListBoxTop = ScreenOffsY + Anim.MapsScreen_ListBoxMinY;
                int ListBoxBottom = ScreenOffsY + Anim.MapsScreen_ListBoxMaxY;

                // setClip receives a Y mirrored against ScreenHeight, so its top edge is
                // ScreenHeight - ListBoxBottom. Boxes that only partly overlap the list box are
                // cut here.
                Global.Graphics2D.setClip(0, Global.ScreenHeight - ListBoxBottom, Global.ScreenWidth, ListBoxBottom - ListBoxTop);

                for (int i = 0; i < 18; ++i)
                {
                    int MapBoxVisHeight;
                    int MapBoxMaxStartTime = Integer.MIN_VALUE;
                    // While the selected map flashes after being chosen, it is drawn at full
                    // height whatever the show animation is doing, and it passes the flash start
                    // time to the button.
                    if (i == SelMapIndex && SelMapFlashStartTime != Integer.MIN_VALUE)
                    {
                        MapBoxMaxStartTime = SelMapFlashStartTime;
                        MapBoxVisHeight = MapBoxHeight;
                    }
                    else if ((MapBoxVisHeight = WidgetShowCalcHeight(MapsShowIndex, MapBoxHeight)) == 0)
                        continue;
                    int MY = ScreenOffsY - i * DY + MapsScrollPos;
                    int MapBoxCenterY = MY + (Anim.MapsScreen_MapBox1MinY + Anim.MapsScreen_MapBox1MaxY >> 1);
                    int MapBoxVisTop = MapBoxCenterY - (MapBoxVisHeight >> 1);
                    int MapBoxVisBottom = MapBoxVisTop + MapBoxVisHeight;
                    // This is a half-open interval overlap between the box and the list box. A box
                    // entirely outside is not painted at all.
                    boolean btnFits = Math.max(MapBoxVisTop, ListBoxTop) < Math.min(MapBoxVisBottom, ListBoxBottom);

                    if (btnFits) {
                        // Button parameters are reset before each box so the flash time and
                        // selection state of the previous box do not carry over.
                        ResetMenuButtonParams();
                        MenuButton_FlashStartTime = MapBoxMaxStartTime;
                        MenuButton_Selected = i == SelMapIndex;
                        PaintMenuButton(MapsMinX, MapsMaxX, MapBoxVisTop, MapBoxVisBottom);

                        // Number, badge, awards and score appear only once the box has fully
                        // grown. A partly shown box is a bare button.
                        if (MapBoxVisHeight == MapBoxHeight)
                            if (StoryMapIsAvail(i))
                            {
                                // The map number (i + 1, so numbering starts at 1) is buffered
                                // here and painted inside the badge. The buffer is reset for the
                                // score afterwards, so the badge must be painted first.
                                Global.TextBuf_Reset();
                                Global.TextBuf_WriteInt_2Digits(i + 1);

                                int MapScore = StoryMapMaxScore(GetScoresNum(GameMode, SelMapIndex), i);

                                // badge; a fixed X is used when the screen is narrower than the layout
                                if (MapScore >= MapInfo.StoryMaps_GoldenScore[i])
                                {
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
                                // The if guards only this assignment. The block below always runs,
                                // so the finish-healthy award is drawn for every available map.
                                if (ScreenOffsX < 0)
                                    AwardX = 112;
                                {
                                    AnimPlayer.SetPos(AwardX, AwardY);
                                    AnimPlayer.Paint(Anim.MapAward_FinishHealthy, HasStoryMapAward(i, 0) ? 0 : 1);
                                    AwardX += AwardOffsDX;
                                }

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

                // The list clip must be lifted before the scroll bar and total-score bar are
                // painted.
                Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);

                // A scroll bar is shown only when the maps do not all fit.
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
                            // On a narrow screen the scroll bar is pinned to the right screen
                            // edge, with the width of the BookWindow scroll bar.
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
                        if (TotalScoreBarVisHeight < TotalScoreBarHeight)
                        {
                            // The bar is painted with a Y offset of 0 below, so its clip band uses
                            // layout Y directly, centred on the bar.
                            int TotalScoreBarCenterY    = Anim.MapsScreen_TotalScoreBarMinY + Anim.MapsScreen_TotalScoreBarMaxY >> 1;
                            int TotalScoreBarVisTop     = TotalScoreBarCenterY - (TotalScoreBarVisHeight >> 1);
                            int TotalScoreBarVisBottom  = TotalScoreBarVisTop + TotalScoreBarVisHeight;
                            Global.Graphics2D.setClip(0, Global.ScreenHeight - TotalScoreBarVisBottom, Global.ScreenWidth, TotalScoreBarVisHeight);
                        }

                        AnimPlayer.SetPos(ScreenOffsX, 0);
                        // Node visibility is set just for this paint and reset afterwards, so it
                        // does not affect later uses of AnimPlayer.
                        AnimPlayer.SetNodeVis(Anim.MapsScreen_TotalScoreBar, true);
                        AnimPlayer.Paint(Anim.MapsScreen, 0);
                        AnimPlayer.ResetNodeParams();

                        // The full-screen clip is restored only when the partial clip above was
                        // set.
                        if (TotalScoreBarVisHeight < TotalScoreBarHeight){
                            Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                        }

                        if (TotalScoreBarVisHeight == TotalScoreBarHeight)
                        {
                            // A canvas exactly 360 wide switches the total-score text to the
                            // smaller content font.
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

            case 9: // key pressed
            {
                switch (Param1)
                {
                    case 7:
                    {
                        // Keys 7 and 6 step the selection within 0..17. Steps past either end are
                        // ignored rather than wrapped.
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
                        EnsureSelStoryMapBoxIsVisible();
                        if (StoryMapIsAvail(SelMapIndex))
                        {
                            // The flash start time is set before the calls that follow. From then
                            // on, paint and hit testing keep this map at full height.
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

            case 15: // pointer pressed
            {
                int ScreenOffsX = Global.ScreenWidth - Anim.MapsScreen_ScreenWidth >> 1;
                int ScreenOffsY = Global.ScreenHeight - Anim.MapsScreen_ScreenHeight >> 1;

                if (
                        ScreenOffsX + Anim.MapsScreen_ListBoxMinX <= Kbd.PointerX && Kbd.PointerX < ScreenOffsX + Anim.MapsScreen_ListBoxMaxX
                                &&
                                ScreenOffsY + Anim.MapsScreen_ListBoxMinY <= Kbd.PointerY && Kbd.PointerY < ScreenOffsY + Anim.MapsScreen_ListBoxMaxY
                        )
                {
                    // Pressing outside the list box leaves the marker at MIN_VALUE, so later drags
                    // and the release do nothing.
                    MapsDragStartScrollPos = MapsScrollPos;
                    // This is return, not break, so the oldScreenId = 0 at the end of the handler
                    // is skipped and oldScreenId stays 6 after a press inside the list box.
                    return;
                }

                break;
            }

            case 16: // pointer dragged

                // MIN_VALUE means no drag started inside the list box.
                if (Integer.MIN_VALUE != MapsDragStartScrollPos)
                {
                    // A local drag counts as a tap and never scrolls. There is also nothing to
                    // scroll when everything already fits.
                    boolean DragEnabled = !DragIsLocal && MapsVisRange < MapsAllRange;
                    if (DragEnabled )
                    {
                        int PointerShiftY = Kbd.PointerY - DragStartPointerY;
                        // The result is clamped to 0..AllRange - VisRange. Example: AllRange 900,
                        // VisRange 300 and a start position of 100 with a 50-pixel drag give 150.
                        // A drag of 600 would stop at 600.
                        MapsScrollPos = Global.Clamp(MapsDragStartScrollPos + PointerShiftY, 0, MapsAllRange - MapsVisRange);
                    }
                }
                break;

            case 17: // pointer released
            {
                if (Integer.MIN_VALUE != MapsDragStartScrollPos)
                {
                    // The drag marker is cleared before hit testing so that every release ends the
                    // drag, whether or not a map is hit.
                    MapsDragStartScrollPos = Integer.MIN_VALUE;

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
                                // This repeats the paint geometry exactly, including the
                                // full-height rule for the flashing map. If either copy changes,
                                // taps will miss the drawn boxes. The first box containing the
                                // pointer wins.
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
                            if (TouchedIndex != SelMapIndex)
                            {
                                SelectStoryMap(TouchedIndex);
                            }
                            // SelectStoryMap has just set SelMapIndex to TouchedIndex, so this
                            // always holds after a switch. A single tap therefore both selects a
                            // map and opens it if it is available.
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

        oldScreenId = 0;
    }

    static void SelectStoryMap(int MapIndex)
    {
        // There is no range check. Callers keep MapIndex within 0..17.
        SelMapIndex = MapIndex;
        EnsureSelStoryMapBoxIsVisible();
    }

    // scrolls the list so that the selected map box lies inside the list box
    static void EnsureSelStoryMapBoxIsVisible()
    {
        int DY = Anim.MapsScreen_MapBox1MinY - Anim.MapsScreen_MapBox2MinY;
        // The scroll bounds come from box i's top at ListBoxMinY and its bottom at ListBoxMaxY,
        // each shifted by i * DY. Max is taken first and min second, so a box taller than the list
        // box ends up bottom-aligned. Example: ListBoxMinY 50, MapBox1MinY 60, DY 40 and index 3
        // give a lower bound of 50 - 60 + 120 = 110.
        MapsScrollPos = Math.max(MapsScrollPos, Anim.MapsScreen_ListBoxMinY - Anim.MapsScreen_MapBox1MinY + SelMapIndex * DY);
        MapsScrollPos = Math.min(MapsScrollPos, Anim.MapsScreen_ListBoxMaxY - Anim.MapsScreen_MapBox1MaxY + SelMapIndex * DY);
    }

    // a map is available once the previous map has the pass award of the current game mode
    static boolean StoryMapIsAvail(int MapIndex)
    {
        // Map 0 is always open. Otherwise, the previous map needs award 5 in mode 0 or award 7 in
        // mode 1. Any other mode locks every later map.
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

    static boolean StoryMapIsPassed(int MapIndex)
    {
        // A map counts as passed with any one of awards 5, 7 or 6, whatever the current game mode.
        return HasStoryMapAward(MapIndex, 5) || HasStoryMapAward(MapIndex, 7) || HasStoryMapAward(MapIndex, 6);
    }
}
