import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;

import javax.microedition.lcdui.Graphics;

public class Game {
    static int HUDSkipButtonWidth = Integer.MIN_VALUE,
            HUDRepeatButtonWidth = Integer.MIN_VALUE;

    static char lsEntryItems[];
    static int NumEntryItems = Integer.MIN_VALUE;

    static short Awards_Anim[];
    static final String[] Awards_Info = new String[35];

    static SoundManager sManager = null;

    static boolean NewAwards = false;

    private static int lastSound = -1;
    private static long soundTime;

    static void PaintScrollBar(int MinX, int MaxX, int MinY, int MaxY, int AllRange, int VisRange, int ScrollPos) {
        // Перевод в системные координаты.
        int Shift = Anim.InterlaceTile_StrideShift - 1;
        // Y is measured upward from the screen bottom and becomes device Y through ScreenHeight -
        // y. Both ends are snapped down to a multiple of 1 << Shift so the bar lines up with the
        // interlace tile rows.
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
        // If the frame is as thick as the bar, only a solid rectangle in frame colour is drawn.
        if ((AreaW > 0) && (AreaH > 0)) {
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (MinY + Thickness), w, Thickness);
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - (MaxY - Thickness), Thickness, AreaH);
            Global.Graphics2D.fillRect(MaxX - Thickness, Global.ScreenHeight - (MaxY - Thickness), Thickness, AreaH);
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, w, Thickness);

            // Заполнение.
            int AreaY0 = AreaH * ScrollPos / AllRange,
                    AreaY1 = (ScrollPos + VisRange) * AreaH / AllRange;
            // AllRange must be non-zero. Heights grow upward from MinY and ScrollPos 0 sits at the
            // top. Example: AreaH=100, AllRange=200, ScrollPos=20, VisRange=30 gives AreaY0=10 and
            // AreaY1=25, so 10 px are plain on top, 15 px are highlighted, and 75 px are plain
            // below.
            if (AreaY0 != 0)
                PaintTiledRect(MinX + Thickness, MinY + Thickness + (AreaH - AreaY0), AreaW, AreaY0, Anim.MenuButtonEnabledNormalAreaTile);
            if (AreaY0 < AreaY1)
                PaintTiledRect(MinX + Thickness, MinY + Thickness + (AreaH - AreaY1), AreaW, AreaY1 - AreaY0, Anim.MenuButtonEnabledSelectedAreaTile);
            if (AreaY1 < AreaH)
                PaintTiledRect(MinX + Thickness, MinY + Thickness, AreaW, AreaH - AreaY1, Anim.MenuButtonEnabledNormalAreaTile);
        } else
            Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, w, h);
    }

    static void PaintTiledRect(int MinX, int MinY, int Width, int Height, int TileAnim) {

        int OldClipX = Global.Graphics2D.getClipX();
        int OldClipY = Global.Graphics2D.getClipY();
        int OldClipWidth = Global.Graphics2D.getClipWidth();
        int OldClipHeight = Global.Graphics2D.getClipHeight();

        // clipRect intersects with the current clip, so the last tile column and row are cut to
        // Width and Height. The clip saved above is put back afterwards.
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

    static void PaintMenuBox(int MinX, int MaxX, int MinY, int MaxY) {
        Global.Graphics2D.setColor(0);
        Global.Graphics2D.fillRect(MinX, Global.ScreenHeight - MaxY, MaxX - MinX, MaxY - MinY);
    }

    static void PaintWindow(int AreaMinX, int AreaMaxX, int AreaMinY, int AreaMaxY) {
        // A non-positive left edge means a full-width window with a 4 px margin on each side.
        if (AreaMinX <= 0) {
            AreaMinX = 4;
            AreaMaxX = Global.ScreenWidth - 4;
        }

        // Заполнение системным цветом.
        Global.Graphics2D.setColor(Anim.Window_AreaColor);
        Global.Graphics2D.fillRect(AreaMinX, Global.ScreenHeight - AreaMaxY, AreaMaxX - AreaMinX, AreaMaxY - AreaMinY);

        // These offsets shift the window layout from its authored area to the requested one. Left
        // pieces follow OffX0, right pieces OffX1, bottom pieces OffY0 and top pieces OffY1.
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
        if (Y0 < Y1) {
            // The original clip is restored before every clipRect, because clipRect only narrows
            // the current clip and would otherwise stack with the previous edge.
            Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);
            Global.Graphics2D.clipRect(Y0, 0, Y1 - Y0, Global.ScreenHeight);

            // Round up to whole tiles. The clip trims the overhang of the last one.
            int NumTiles = (Y1 - Y0 + Anim.Window_BottomEdgeTileWidth - 1) / Anim.Window_BottomEdgeTileWidth;

            AnimPlayer.SetNodeVis(Anim.Window_BottomEdge, true);
            for (int Tile = 0; Tile < NumTiles; Tile++) {
                AnimPlayer.SetPos(Tile * Anim.Window_BottomEdgeTileWidth + OffX0, OffY0);
                AnimPlayer.Paint(Anim.Window, 0);
            }
            // Node visibility is reset after each piece so that only one part of the window
            // animation is shown per paint.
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

        // Gradients and corners are drawn with the caller's clip again.
        Global.Graphics2D.setClip(OldClipX, OldClipY, OldClipWidth, OldClipHeight);

        // Градиент.
        Y0 = Anim.Window_LeftGradientBarMinY + OffY0;
        Y1 = Anim.Window_LeftGradientBarMaxY + OffY1;
        if (Y0 < Y1) {
            // The bar is painted as two gradients meeting at the midpoint: bottom to middle
            // colour, then middle to top colour.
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

    static int ReverseAnim(int Anim1Time, int Anim1Duration, int Anim2Duration) {
        // Maps the time elapsed in one animation to the time remaining in another. Multiplying
        // before dividing keeps precision. Example: 30 of 60 with a duration of 100 gives 50.
        // Anim1Duration must be non-zero.
        return Anim2Duration - Anim1Time * Anim2Duration / Anim1Duration;
    }

    static void PaintText(String Text, PackFont Font, char XAnchor, int x, char YAnchor, int y) {
        PaintText(Text, 0, Text.length(), Font, XAnchor, x, YAnchor, y);
    }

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
            // Any other character adds no horizontal flag. An unknown YAnchor adds no vertical
            // flag.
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
        Font.drawString(Global.Graphics2D, Text, TextStart, TextLen, x, Global.ScreenHeight - y, Anchor);
    }

    static void PaintTextBuf(PackFont Font, char XAnchor, int x, char YAnchor, int y) {
        // Only the first TextBufPos characters of the buffer are drawn.
        PaintText(Global.TextBuf.toString(), 0, Global.TextBufPos, Font, XAnchor, x, YAnchor, y);
    }

    static void InitProfs() {
        int QuantityProfiles = ProfileManager.getProfileQty();
        int i;
        for (i = 0; i < QuantityProfiles; i++) {
            // Each profile is activated in turn so UpdateAwards acts on it. The loop ends with the
            // highest index as the last one activated.
            ProfileManager.activateProfile(i);

            Game.UpdateAwards();
        }
    }

    static boolean UserState(int Id) {
        // States is an int, so Id is valid from 0 to 31. Java masks the shift count, so 32 would
        // test bit 0 again.
        return (Profile.Active.States & (1 << Id)) != 0;
    }

    static void SetUserState(int Id) {
        Profile.Active.States |= (1 << Id);
    }

    static boolean HasAward(int AwardId) {
        // Awards is a long, so AwardId runs from 0 to 63.
        return (Profile.Active.Awards & (1L << AwardId)) != 0L;
    }

    static void SetHasAward(int AwardId, boolean Has) {
        long Bit = 1L << AwardId;
        if (Has)
        {
            // The tracking event fires only when the bit goes from clear to set, and it uses the
            // 1-based award number.
            if ((Profile.Active.Awards & Bit) == 0L) {
                Profile.Active.Awards |= Bit;

                String s = "/Gainachievement" + (AwardId + 1);
                Game.MyTrack(s, "track Gainachievement, polucheno dostizhenie " + (AwardId + 1));
            }

            // This is checked apart from the bit, so an achievement missing from the profile list
            // is added even if the bit was already set. Only this path raises NewAwards.
            if (!Profile.Active.getAchievement(AwardId)) {
                Profile.Active.addAchievement(AwardId);
                NewAwards = true;
            }

        } else
            Profile.Active.Awards = (Profile.Active.Awards & (~Bit));
    }

    static boolean HasNewAwards() {
        // NewAwards is never cleared in this class.
        return NewAwards;
    }

    static int MaxDeaths() {
        // Stored as a byte. Masking with 0xFF reads it back as 0 to 255.
        return Profile.Active.MaxDeaths & 0xFF;
    }

    static void SetMaxDeaths(int MaxDeaths) {
        // Values above 255 wrap. Example: 300 is stored and read back as 44.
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
        // Any tablIndex outside 0 to 2 returns 0. MapIndex is not range-checked.
        if (tablIndex < 0 || tablIndex > 2) return 0;
        if (tablIndex == 0) return Profile.Active.StoryMapMaxScore0[MapIndex].get();
        if (tablIndex == 1) return Profile.Active.StoryMapMaxScore1[MapIndex].get();
        if (tablIndex == 2) return Profile.Active.StoryMapMaxScore2[MapIndex].get();
        if (tablIndex == 3) return Profile.Active.MaxMiniGameTunnelTime.get() / 25;
        if (tablIndex == 4) return Profile.Active.MaxMiniGameParatrooperScore.get();
        return 0;
    }

    static void SetStoryMapMaxScore(int tablIndex, int MapIndex, int Value) {
        // Other tablIndex values are ignored.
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
        // Counts over the 18 story maps, so StoryMapAwards needs at least 18 entries.
        for (MapIndex = 0; MapIndex < 18; MapIndex++)
            Result += (Profile.Active.StoryMapAwards[MapIndex] >> AwardId) & 1;
        return Result;
    }

    static void AddStoryMapAward(int MapIndex, int AwardId) {
        int Bit = 1 << AwardId;
        // Setting a bit that is already set changes nothing.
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
        // These are reset to their starting Integer.MIN_VALUE, so values measured with the
        // previous strings are not kept.
        HUDSkipButtonWidth = Integer.MIN_VALUE;
        HUDRepeatButtonWidth = Integer.MIN_VALUE;
        lsEntryItems = Strings.getProperty("entry_items").toCharArray();
        NumEntryItems = Integer.MIN_VALUE;

        // Загрузка текстов наград.
        for (int i = 0; i < 35; i++) {
            // Awards_Name must hold 35 property keys, matching Awards_Info.
            Awards_Info[i] = Strings.getProperty(Awards_Name[i]);
        }
    }

    static void playSound(int SoundId) {
        // No sound plays before a SoundManager is assigned or while sound is off. lastSound and
        // soundTime change only when a sound is actually played.
        if (sManager == null) return;
        if (SoundManager.SoundIsOn) {
            sManager.play(SoundId, 1);
            lastSound = SoundId;
            soundTime = System.currentTimeMillis();
        }
    }

}
