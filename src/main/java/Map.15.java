class Map {
    // МАССИВ ДЛЯ ТЕКУЩЕГО УРОВНЯ
    static final int[] Data = new int[16557];
    static int RefViewportMinX;
    static int RefViewportMaxX;
    static int RefViewportMinY;
    static int RefViewportMaxY;

    static int Time;

    static void PaintUnitsShadows(int StartAdr, int EndAdr) {
        int U;
        int UnitST;
        int ShadowX;
        int ShadowY;
        AnimPlayer.SaveTransform();
        // Unit record: [0] type, [1] appear time, [2] state, [7]/[8] position, [10] life, [13] dirigible direction
        for (U = StartAdr; U < EndAdr; U = CalcUnitEnd(U, UnitST)) {
            UnitST = Data[U];
            // Shadows are drawn only for units whose appear time is not -1, whose state is not 1
            // and whose life is above zero.
            if ((Data[U + 1] != -1) && (Data[U + 2] != 1) && (Data[U + 10] > 0)) {
                // Types without a case here draw no shadow.
                switch (UnitST) {
                    case 8: // Biplane
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        // Skips painting when the shadow's visible box, shifted to the shadow
                        // position, lies outside the viewport.
                        if (RectOverlapsRealViewport(ShadowX + AM.BiplaneShadow_VisBoxMinX,
                                ShadowX + AM.BiplaneShadow_VisBoxMaxX, ShadowY + AM.BiplaneShadow_VisBoxMinY,
                                ShadowY + AM.BiplaneShadow_VisBoxMaxY)) {
                            // Reset to the transform saved before the loop, so this unit's
                            // translate does not stack on the previous unit's.
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            // Animation time counts from the unit's appear time, so its animation
                            // starts at frame 0 when it appears.
                            AnimPlayer.Paint(AM.BiplaneShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 9: // Biplane kamikaze
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.BiplaneKamShadow_VisBoxMinX,
                                ShadowX + AM.BiplaneKamShadow_VisBoxMaxX, ShadowY + AM.BiplaneKamShadow_VisBoxMinY,
                                ShadowY + AM.BiplaneKamShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.BiplaneKamShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 10: // Twin boom
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.TwinBoomShadow_VisBoxMinX,
                                ShadowX + AM.TwinBoomShadow_VisBoxMaxX, ShadowY + AM.TwinBoomShadow_VisBoxMinY,
                                ShadowY + AM.TwinBoomShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.TwinBoomShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 7: // Sweep forward
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.SweepForwardShadow_VisBoxMinX,
                                ShadowX + AM.SweepForwardShadow_VisBoxMaxX, ShadowY + AM.SweepForwardShadow_VisBoxMinY,
                                ShadowY + AM.SweepForwardShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.SweepForwardShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 6: // Messer
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.MesserShadow_VisBoxMinX,
                                ShadowX + AM.MesserShadow_VisBoxMaxX, ShadowY + AM.MesserShadow_VisBoxMinY,
                                ShadowY + AM.MesserShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.MesserShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 15: // Dirigible
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.DirigibleShadow_VisBoxMinX,
                                ShadowX + AM.DirigibleShadow_VisBoxMaxX, ShadowY + AM.DirigibleShadow_VisBoxMinY,
                                ShadowY + AM.DirigibleShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            // Only the dirigible's shadow turns with its stored direction.
                            AnimPlayer.Rotate(Data[U + 13]);
                            AnimPlayer.Paint(AM.DirigibleShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 11: // Green alien
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.GreenAlienShadow_VisBoxMinX,
                                ShadowX + AM.GreenAlienShadow_VisBoxMaxX, ShadowY + AM.GreenAlienShadow_VisBoxMinY,
                                ShadowY + AM.GreenAlienShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.GreenAlienShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 12: // Red alien
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.RedAlienShadow_VisBoxMinX,
                                ShadowX + AM.RedAlienShadow_VisBoxMaxX, ShadowY + AM.RedAlienShadow_VisBoxMinY,
                                ShadowY + AM.RedAlienShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.RedAlienShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 13: // Quad mine
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.QuadMineShadow_VisBoxMinX,
                                ShadowX + AM.QuadMineShadow_VisBoxMaxX, ShadowY + AM.QuadMineShadow_VisBoxMinY,
                                ShadowY + AM.QuadMineShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.QuadMineShadow, Time - Data[U + 1]);
                        }
                        break;
                    case 14: // Tri mine
                        CalcShadowPos(Data[U + 7], Data[U + 8]);
                        ShadowX = Global.Res1;
                        ShadowY = Global.Res2;
                        if (RectOverlapsRealViewport(ShadowX + AM.TriMineShadow_VisBoxMinX,
                                ShadowX + AM.TriMineShadow_VisBoxMaxX, ShadowY + AM.TriMineShadow_VisBoxMinY,
                                ShadowY + AM.TriMineShadow_VisBoxMaxY)) {
                            AnimPlayer.CopySavedTransform();
                            AnimPlayer.Translate(ShadowX, ShadowY);
                            AnimPlayer.Paint(AM.TriMineShadow, Time - Data[U + 1]);
                        }
                        break;

                }
            }
        }
        // Pairs with the SaveTransform before the loop, leaving the caller's transform unchanged.
        AnimPlayer.RestoreTransform();
    }

    /**
     * Draws one red alien shadow outside the unit list, using the global Time rather than a time
     * since appearance.
     */
    static void PaintRedAlienShadow(int RAPosX, int RAPosY, int RADirIndex) {
        CalcShadowPos(RAPosX, RAPosY);
        int ShadowX = Global.Res1;
        int ShadowY = Global.Res2;
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(ShadowX, ShadowY);
        AnimPlayer.Rotate(RADirIndex - 3);
        AnimPlayer.Paint(AM.RedAlienShadow, Time);
        // Pairs with SaveTransform above so the translate and rotate do not leak to the caller.
        AnimPlayer.RestoreTransform();
    }

    /**
     * Results go to the shared Global.Res1/Res2, so callers copy them right away before any other
     * call can overwrite them.
     */
    static void CalcShadowPos(int HullPosX, int HullPosY) {
        // Shadow offset grows linearly from zero at the right edge of the reference viewport to
        // the full Script.ShadowOffsetX at its left edge. Example: MinX 0, MaxX 240, offset 20,
        // hull x 60 gives (180 * 20) / 240 = 15, so Res1 = 75. Right of MaxX the max() clamps the
        // offset to 0, but left of MinX it exceeds the full offset. MaxX must differ from MinX or
        // this divides by zero.
        Global.Res1 = HullPosX + (Math.max(RefViewportMaxX - HullPosX, 0) * Script.ShadowOffsetX) / (RefViewportMaxX - RefViewportMinX);
        // Same rule vertically, but subtracted and measured from the top edge: zero at MinY, the
        // full ShadowOffsetY at MaxY, and clamped to 0 above MinY. MaxY must differ from MinY.
        Global.Res2 = HullPosY - (Math.max(HullPosY - RefViewportMinY, 0) * Script.ShadowOffsetY) / (RefViewportMaxY - RefViewportMinY);
    }


}
