class Map {
    static int Time;
    static int State;

    static boolean ExitLoop;

    static int RefViewportMinX;
    static int RefViewportMaxY;
    static int RefCamPosX;
    static int RefCamPosY;

    static int NumHoles;
    static int NumSlits;

    // Bonuses

    final static byte Bonus__Score1     = 1;
    final static byte Bonus__Score2     = 2;
    final static byte Bonus__Score3     = 3;
    final static byte Bonus__Weapon     = 4;
    final static byte Bonus__GodMode    = 5;
    final static byte Bonus__FastShoot  = 6;
    final static byte Bonus__Armor1     = 7;
    final static byte Bonus__Armor2     = 8;
    final static byte Bonus__Armor3     = 9;
    final static byte Bonus__Life       = 10;
    final static byte Bonus__Health1    = 11;
    final static byte Bonus__Health2    = 12;
    final static byte Bonus__Health3    = 13;
    final static byte Bonus__Ultimate   = 14;

    static int NumBonuses;

    /**
     * Parallel arrays indexed by bonus. Only the first NumBonuses entries are live, and NumBonuses
     * may not exceed 250.
     */
    static final byte[] Bonuses_Type       = new byte[250];
    static final int [] Bonuses_PosX       = new int [250];
    static final int [] Bonuses_PosY       = new int [250];
    static final int [] Bonuses_CreateTime = new int [250];

    /**
     * Bonuses whose body bounds miss the viewport are skipped. Each drawn bonus starts from the
     * saved transform, so translations do not accumulate across the loop.
     */
    static void PaintBonusBodies() {
        AnimPlayer.SaveTransform();
        for (int iBonus = 0; iBonus < NumBonuses; iBonus++) {
            CalcBonusBodyBounds(iBonus);
            if (!RectOverlapsRealViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4)) {
                continue;
            }
            AnimPlayer.CopySavedTransform();
            AnimPlayer.Translate(Bonuses_PosX[iBonus], Bonuses_PosY[iBonus]);
            // Age since the bonus was created. Looping bodies wrap it into their cycle. With
            // CycleStart 10, CycleDuration 8 and age 21, the frame is 15. The other bodies get the
            // raw age.
            int Time_ = Time - Bonuses_CreateTime[iBonus];
            switch (Bonuses_Type[iBonus]) {
                case  Bonus__Score1:
                    AnimPlayer.Paint(AM.Score1Body, AM.Score1Body_CycleStart + Time_ % AM.Score1Body_CycleDuration);
                    break;
                case  Bonus__Score2:
                    AnimPlayer.Paint(AM.Score2Body, AM.Score2Body_CycleStart + Time_ % AM.Score2Body_CycleDuration);
                    break;
                case  Bonus__Score3:
                    AnimPlayer.Paint(AM.Score3Body, AM.Score3Body_CycleStart + Time_ % AM.Score3Body_CycleDuration);
                    break;
                case  Bonus__Weapon:
                    AnimPlayer.Paint(AM.WeaponBody, Time_);
                    break;
                case  Bonus__GodMode:
                    AnimPlayer.Paint(AM.GodModeBody, AM.GodModeBody_CycleStart + Time_ % AM.GodModeBody_CycleDuration);
                    break;
                case  Bonus__FastShoot:
                    AnimPlayer.Paint(AM.FastShootBody, Time_);
                    break;
                case  Bonus__Armor1:
                    AnimPlayer.Paint(AM.Armor1Body, AM.Armor1Body_CycleStart + Time_ % AM.Armor1Body_CycleDuration);
                    break;
                case  Bonus__Armor2:
                    AnimPlayer.Paint(AM.Armor2Body, AM.Armor2Body_CycleStart + Time_ % AM.Armor2Body_CycleDuration);
                    break;
                case  Bonus__Armor3:
                    AnimPlayer.Paint(AM.Armor3Body, AM.Armor3Body_CycleStart + Time_ % AM.Armor3Body_CycleDuration);
                    break;
                case  Bonus__Life:
                    AnimPlayer.Paint(AM.LifeBody, Time_);
                    break;
                case  Bonus__Health1:
                    AnimPlayer.Paint(AM.Health1Body, Time_);
                    break;
                case  Bonus__Health2:
                    AnimPlayer.Paint(AM.Health2Body, Time_);
                    break;
                case  Bonus__Health3:
                    AnimPlayer.Paint(AM.Health3Body, Time_);
                    break;
                case  Bonus__Ultimate:
                    AnimPlayer.Paint(AM.UltimateBody, Time_);
                    break;
            }
        }
        AnimPlayer.RestoreTransform();
    }

    /**
     * Leaves the body bounds of one bonus in Global.Res1..Res4 as MinX, MaxX, MinY, MaxY, offset
     * by its position. Types outside 1..14 leave these four values untouched, so read them right
     * after the call.
     */
    static void CalcBonusBodyBounds(int BonusIndex) {
        int PosX_ = Bonuses_PosX[BonusIndex];
        int PosY_ = Bonuses_PosY[BonusIndex];
        switch (Bonuses_Type[BonusIndex]) {
            case  Bonus__Score1:
                Global.Res1 = PosX_ + AM.Score1Body_MinX;
                Global.Res2 = PosX_ + AM.Score1Body_MaxX;
                Global.Res3 = PosY_ + AM.Score1Body_MinY;
                Global.Res4 = PosY_ + AM.Score1Body_MaxY;
                break;
            case  Bonus__Score2:
                Global.Res1 = PosX_ + AM.Score2Body_MinX;
                Global.Res2 = PosX_ + AM.Score2Body_MaxX;
                Global.Res3 = PosY_ + AM.Score2Body_MinY;
                Global.Res4 = PosY_ + AM.Score2Body_MaxY;
                break;
            case  Bonus__Score3:
                Global.Res1 = PosX_ + AM.Score3Body_MinX;
                Global.Res2 = PosX_ + AM.Score3Body_MaxX;
                Global.Res3 = PosY_ + AM.Score3Body_MinY;
                Global.Res4 = PosY_ + AM.Score3Body_MaxY;
                break;
            case  Bonus__Weapon:
                Global.Res1 = PosX_ + AM.WeaponBody_MinX;
                Global.Res2 = PosX_ + AM.WeaponBody_MaxX;
                Global.Res3 = PosY_ + AM.WeaponBody_MinY;
                Global.Res4 = PosY_ + AM.WeaponBody_MaxY;
                break;
            case  Bonus__GodMode:
                Global.Res1 = PosX_ + AM.GodModeBody_MinX;
                Global.Res2 = PosX_ + AM.GodModeBody_MaxX;
                Global.Res3 = PosY_ + AM.GodModeBody_MinY;
                Global.Res4 = PosY_ + AM.GodModeBody_MaxY;
                break;
            case  Bonus__FastShoot:
                Global.Res1 = PosX_ + AM.FastShootBody_MinX;
                Global.Res2 = PosX_ + AM.FastShootBody_MaxX;
                Global.Res3 = PosY_ + AM.FastShootBody_MinY;
                Global.Res4 = PosY_ + AM.FastShootBody_MaxY;
                break;
            case  Bonus__Armor1:
                Global.Res1 = PosX_ + AM.Armor1Body_MinX;
                Global.Res2 = PosX_ + AM.Armor1Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor1Body_MinY;
                Global.Res4 = PosY_ + AM.Armor1Body_MaxY;
                break;
            case  Bonus__Armor2:
                Global.Res1 = PosX_ + AM.Armor2Body_MinX;
                Global.Res2 = PosX_ + AM.Armor2Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor2Body_MinY;
                Global.Res4 = PosY_ + AM.Armor2Body_MaxY;
                break;
            case  Bonus__Armor3:
                Global.Res1 = PosX_ + AM.Armor3Body_MinX;
                Global.Res2 = PosX_ + AM.Armor3Body_MaxX;
                Global.Res3 = PosY_ + AM.Armor3Body_MinY;
                Global.Res4 = PosY_ + AM.Armor3Body_MaxY;
                break;
            case  Bonus__Life:
                Global.Res1 = PosX_ + AM.LifeBody_MinX;
                Global.Res2 = PosX_ + AM.LifeBody_MaxX;
                Global.Res3 = PosY_ + AM.LifeBody_MinY;
                Global.Res4 = PosY_ + AM.LifeBody_MaxY;
                break;
            case  Bonus__Health1:
                Global.Res1 = PosX_ + AM.Health1Body_MinX;
                Global.Res2 = PosX_ + AM.Health1Body_MaxX;
                Global.Res3 = PosY_ + AM.Health1Body_MinY;
                Global.Res4 = PosY_ + AM.Health1Body_MaxY;
                break;
            case  Bonus__Health2:
                Global.Res1 = PosX_ + AM.Health2Body_MinX;
                Global.Res2 = PosX_ + AM.Health2Body_MaxX;
                Global.Res3 = PosY_ + AM.Health2Body_MinY;
                Global.Res4 = PosY_ + AM.Health2Body_MaxY;
                break;
            case  Bonus__Health3:
                Global.Res1 = PosX_ + AM.Health3Body_MinX;
                Global.Res2 = PosX_ + AM.Health3Body_MaxX;
                Global.Res3 = PosY_ + AM.Health3Body_MinY;
                Global.Res4 = PosY_ + AM.Health3Body_MaxY;
                break;
            case  Bonus__Ultimate:
                Global.Res1 = PosX_ + AM.UltimateBody_MinX;
                Global.Res2 = PosX_ + AM.UltimateBody_MaxX;
                Global.Res3 = PosY_ + AM.UltimateBody_MinY;
                Global.Res4 = PosY_ + AM.UltimateBody_MaxY;
                break;
        }
    }

    /**
     * Draws each bonus's collision box rather than its body bounds, using the same per-type
     * layout.
     */
    static void PaintBonusCollBoxes() {
        for (int iBonus = 0; iBonus < NumBonuses; iBonus++) {
            int PosX_ = Bonuses_PosX[iBonus];
            int PosY_ = Bonuses_PosY[iBonus];
            switch (Bonuses_Type[iBonus]) {
                case  Bonus__Score1:
                    PaintABox(PosX_ + AM.Score1Body_CollBoxMinX, PosX_ + AM.Score1Body_CollBoxMaxX, PosY_ + AM.Score1Body_CollBoxMinY, PosY_ + AM.Score1Body_CollBoxMaxY);
                    break;
                case  Bonus__Score2:
                    PaintABox(PosX_ + AM.Score2Body_CollBoxMinX, PosX_ + AM.Score2Body_CollBoxMaxX, PosY_ + AM.Score2Body_CollBoxMinY, PosY_ + AM.Score2Body_CollBoxMaxY);
                    break;
                case  Bonus__Score3:
                    PaintABox(PosX_ + AM.Score3Body_CollBoxMinX, PosX_ + AM.Score3Body_CollBoxMaxX, PosY_ + AM.Score3Body_CollBoxMinY, PosY_ + AM.Score3Body_CollBoxMaxY);
                    break;
                case  Bonus__Weapon:
                    PaintABox(PosX_ + AM.WeaponBody_CollBoxMinX, PosX_ + AM.WeaponBody_CollBoxMaxX, PosY_ + AM.WeaponBody_CollBoxMinY, PosY_ + AM.WeaponBody_CollBoxMaxY);
                    break;
                case  Bonus__GodMode:
                    PaintABox(PosX_ + AM.GodModeBody_CollBoxMinX, PosX_ + AM.GodModeBody_CollBoxMaxX, PosY_ + AM.GodModeBody_CollBoxMinY, PosY_ + AM.GodModeBody_CollBoxMaxY);
                    break;
                case  Bonus__FastShoot:
                    PaintABox(PosX_ + AM.FastShootBody_CollBoxMinX, PosX_ + AM.FastShootBody_CollBoxMaxX, PosY_ + AM.FastShootBody_CollBoxMinY, PosY_ + AM.FastShootBody_CollBoxMaxY);
                    break;
                case  Bonus__Armor1:
                    PaintABox(PosX_ + AM.Armor1Body_CollBoxMinX, PosX_ + AM.Armor1Body_CollBoxMaxX, PosY_ + AM.Armor1Body_CollBoxMinY, PosY_ + AM.Armor1Body_CollBoxMaxY);
                    break;
                case  Bonus__Armor2:
                    PaintABox(PosX_ + AM.Armor2Body_CollBoxMinX, PosX_ + AM.Armor2Body_CollBoxMaxX, PosY_ + AM.Armor2Body_CollBoxMinY, PosY_ + AM.Armor2Body_CollBoxMaxY);
                    break;
                case  Bonus__Armor3:
                    PaintABox(PosX_ + AM.Armor3Body_CollBoxMinX, PosX_ + AM.Armor3Body_CollBoxMaxX, PosY_ + AM.Armor3Body_CollBoxMinY, PosY_ + AM.Armor3Body_CollBoxMaxY);
                    break;
                case  Bonus__Life:
                    PaintABox(PosX_ + AM.LifeBody_CollBoxMinX, PosX_ + AM.LifeBody_CollBoxMaxX, PosY_ + AM.LifeBody_CollBoxMinY, PosY_ + AM.LifeBody_CollBoxMaxY);
                    break;
                case  Bonus__Health1:
                    PaintABox(PosX_ + AM.Health1Body_CollBoxMinX, PosX_ + AM.Health1Body_CollBoxMaxX, PosY_ + AM.Health1Body_CollBoxMinY, PosY_ + AM.Health1Body_CollBoxMaxY);
                    break;
                case  Bonus__Health2:
                    PaintABox(PosX_ + AM.Health2Body_CollBoxMinX, PosX_ + AM.Health2Body_CollBoxMaxX, PosY_ + AM.Health2Body_CollBoxMinY, PosY_ + AM.Health2Body_CollBoxMaxY);
                    break;
                case  Bonus__Health3:
                    PaintABox(PosX_ + AM.Health3Body_CollBoxMinX, PosX_ + AM.Health3Body_CollBoxMaxX, PosY_ + AM.Health3Body_CollBoxMinY, PosY_ + AM.Health3Body_CollBoxMaxY);
                    break;
                case  Bonus__Ultimate:
                    PaintABox(PosX_ + AM.UltimateBody_CollBoxMinX, PosX_ + AM.UltimateBody_CollBoxMaxX, PosY_ + AM.UltimateBody_CollBoxMinY, PosY_ + AM.UltimateBody_CollBoxMaxY);
                    break;
            }
        }
    }

    /**
     * The three score types share a single shadow animation, so there are twelve marks for
     * fourteen types.
     */
    static void MarkAnimsForBonusShadows() {
        AnimPlayer.Mark(AM.ScoreShadow, 1);
        AnimPlayer.Mark(AM.WeaponShadow, 1);
        AnimPlayer.Mark(AM.GodModeShadow, 1);
        AnimPlayer.Mark(AM.FastShootShadow, 1);
        AnimPlayer.Mark(AM.Armor1Shadow, 1);
        AnimPlayer.Mark(AM.Armor2Shadow, 1);
        AnimPlayer.Mark(AM.Armor3Shadow, 1);
        AnimPlayer.Mark(AM.LifeShadow, 1);
        AnimPlayer.Mark(AM.Health1Shadow, 1);
        AnimPlayer.Mark(AM.Health2Shadow, 1);
        AnimPlayer.Mark(AM.Health3Shadow, 1);
        AnimPlayer.Mark(AM.UltimateShadow, 1);
    }

    /**
     * Clears the counts only. The arrays behind them are not touched.
     */
    static void InitCracks(){
        NumSlits = 0;
        NumHoles = 0;
    }

    /**
     * Resets every tanker part to its idle state, timed from now. Fuel values are left as they
     * are.
     */
    static void InitTanker() {
        TankerWingState = TankerWing__Disabled;
        TankerWingStateStartTime = Time;

        TankerTailState = TankerTail__Disabled;
        TankerTailStateStartTime = Time;

        TankerHoseState = TankerHose__Collapsed;
        TankerHoseStateStartTime = Time;
    }

    // ---------------
    // TankerWing

    private final static int TankerWing__Disabled = 0;
    private final static int TankerWing__Enabled  = 1;

    static int TankerWingState;
    static int TankerWingStateStartTime;

    static void ActivateTankerWing() {
        // Only a disabled wing starts. Calling this again while it is enabled does not restart its
        // animation.
        if (TankerWingState == TankerWing__Disabled) {
            TankerWingState = TankerWing__Enabled;
            TankerWingStateStartTime = Time;
        }
    }

    // ---------------
    // TankerTail

    final static int TankerTail__Disabled      = 0;
    private final static int TankerTail__PackIn      = 1; // entering
    private final static int TankerTail__Fly         = 2;
    private final static int TankerTail__PackOut     = 3; // leaving

    final static int TankerHose__Collapsed = 0;
    private final static int TankerHose__Unpack    = 1;
    final static int TankerHose__Extended  = 2;
    private final static int TankerHose__Pack      = 3;

    static int TankerTailState;
    static int TankerTailStateStartTime;

    static int TankerHoseState;
    static int TankerHoseStateStartTime;

    static int fCurFuelAmount;
    static int fMaxFuelAmount;
    static int fRefuelSpeed;
    static int fDefuelSpeed;

    static int PumpTime;
    static boolean Pumping;

    // states 15..20 are the tanker tutorial states
    static boolean TankerTutorial() {
        switch (State) {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return true;
        }
        return false;
    }

    static void PaintTankerWing() {
        if (TankerWingState == TankerWing__Disabled) {
            return;
        }
        int StateTime = Time - TankerWingStateStartTime;
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(RefViewportMinX, RefCamPosY);
        AnimPlayer.Paint(AM.TankerWing, StateTime);
        AnimPlayer.RestoreTransform();
    }

    static void PaintTankerTailShadow() {
        if (TankerTailState == TankerTail__Disabled) {
            return;
        }
        // The shadow position is read with the tail's node times applied. Those times are reset
        // and the transform restored before the shadow is painted, so they do not carry over to
        // it.
        AnimPlayer.SaveTransform();
        AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
        SetTankerTailNodeParams(false/*PaintMode*/);
        AnimPlayer.GetMarkerPos(AM.TankerTail, AM.TankerTail_ShadowPos, 0);
        int Umbra_X = Global.Res1;
        int Umbra_Y = Global.Res2;
        AnimPlayer.ResetNodeParams();
        AnimPlayer.RestoreTransform();

        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(Umbra_X, Umbra_Y);
        AnimPlayer.Paint(AM.TankerTailShadow, 0);
        AnimPlayer.RestoreTransform();
    }

    static void PaintTankerTail() {
        if (TankerTailState == TankerTail__Disabled) {
            return;
        }
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(RefCamPosX, RefViewportMaxY);
        SetTankerTailNodeParams(true/*PaintMode*/);
        AnimPlayer.Paint(AM.TankerTail, 0);
        AnimPlayer.ResetNodeParams();
        AnimPlayer.RestoreTransform();
    }

    static void SetTankerTailNodeParams(boolean PaintMode) {
        switch (TankerTailState) {
            case TankerTail__PackIn:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailEnterStart + (Time - TankerTailStateStartTime));
                break;
            case TankerTail__Fly:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailShakeStart + (Time - TankerTailStateStartTime));
                break;
            case TankerTail__PackOut:
                AnimPlayer.SetNodeTime(AM.TankerTail_Tail, AM.TankerTail_TailLeaveStart + (Time - TankerTailStateStartTime));
                break;
        }

        // A collapsed hose uses node time 0.
        int HoseTime = 0;
        switch (TankerHoseState) {
            case TankerHose__Collapsed:
                break;
            case TankerHose__Unpack:
                HoseTime = AM.TankerTail_HoseUnpackStart + (Time - TankerHoseStateStartTime);
                break;
            case TankerHose__Extended:
                HoseTime = AM.TankerTail_HoseShakeStart + (Time - TankerHoseStateStartTime);
                break;
            case TankerHose__Pack:
                HoseTime = AM.TankerTail_HosePackStart + (Time - TankerHoseStateStartTime);
                break;
        }
        AnimPlayer.SetNodeTime(AM.TankerTail_Hose, HoseTime);

        // Covers and tube segments are only needed for painting. Shadow and collision lookups pass
        // false and set only the tail and hose nodes.
        if (PaintMode) {
            AnimPlayer.SetNodeTime(AM.TankerTail_Covers, HoseTime);
            // All seven tube segments share one looping time. With PumpStart 40, PumpDuration 12
            // and PumpTime 30, each segment gets 46.
            int PumpSegTime = AM.TankerTail_PumpStart + PumpTime % AM.TankerTail_PumpDuration;
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg1, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg2, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg3, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg4, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg5, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg6, PumpSegTime);
            AnimPlayer.SetNodeTime(AM.TankerTail_TubeSeg7, PumpSegTime);
        }
    }

    static void UpdateTanker() {
        UpdateTankerWing();
        UpdateTankerTail();
        UpdateTankerHose();
        // Pumping is recomputed every tick. The wing, tail and hose are updated first, so the hose
        // state tested below is this tick's.
        Pumping = false;
        switch (State) {
            case 15:
            case 16:
            case 17:
                break;
            case 18:
                if (fCurFuelAmount < fMaxFuelAmount) {
                    Pumping = true;
                }
                break;
            case 19:
            case 20:
                // Tutorial drain never drops below half the tank. With a max of 100, a current of
                // 52 and a drain of 5, the result is 50, not 47.
                fCurFuelAmount = Math.max(fCurFuelAmount - fDefuelSpeed, fMaxFuelAmount >> 1);
                break;
            default:
                // Outside the tutorial, fuel changes only while the hose is fully extended and the
                // tank is not full. Touching the drogue box pumps. Otherwise the tank drains.
                if (TankerHoseState == TankerHose__Extended) {
                    if (fCurFuelAmount < fMaxFuelAmount) {
                        AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                        SetTankerTailNodeParams(false);
                        // Node times must be set before GetRect so the drogue box follows the
                        // current tail and hose animation. They are reset afterwards.
                        AnimPlayer.GetRect(AM.TankerTail, AM.TankerTail_DrogueCollisionBox, 0);
                        int MinX = Global.Res1;
                        int MaxX = Global.Res2;
                        int MinY = Global.Res3;
                        int MaxY = Global.Res4;
                        AnimPlayer.ResetNodeParams();
                        if (Hero.TestColl(MinX, MaxX, MinY, MaxY)) {
                            Pumping = true;
                        } else {
                            fCurFuelAmount -= fDefuelSpeed;
                            // Running dry kills the hero and refills the tank to half, so the next
                            // attempt starts from the same level as activation.
                            if (fCurFuelAmount <= 0) {
                                Hero.Die();
                                fCurFuelAmount = fMaxFuelAmount >> 1;
                            }
                        }
                    }
                }
        }

        if (Pumping) {
            // Refuel is clamped to the max. PumpTime advances only while pumping, so the tube
            // segments animate only then.
            fCurFuelAmount = Math.min(fCurFuelAmount + fRefuelSpeed, fMaxFuelAmount);
            PumpTime++;
        }
    }

    static void UpdateTankerWing() {
        if (TankerWingState == TankerWing__Enabled
            && Time - TankerWingStateStartTime == AM.TankerWing_Duration) {
            TankerWingState = TankerWing__Disabled;
            TankerWingStateStartTime = Time;
            UpdateTankerWing();
        }
    }

    static void UpdateTankerTail() {
        switch (TankerTailState) {
            case TankerTail__PackIn:
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailEnterDuration) {
                    // When the tail finishes entering, the hose starts unpacking on the same tick.
                    TankerHoseState = TankerHose__Unpack;
                    TankerHoseStateStartTime = Time;
                    TankerTailState = TankerTail__Fly;
                    TankerTailStateStartTime = Time;
                    // The recursion re-checks the new state at elapsed zero, so it stops as long
                    // as the next duration is nonzero.
                    UpdateTankerTail();
                }
                break;
            case TankerTail__Fly:
                // Same exact-equality rule as the other state timers. TailShakeDuration must be
                // above zero, because Fly can re-enter Fly and the recursive call would then match
                // again at once.
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailShakeDuration) {
                    // The tail keeps looping its shake until the hose has fully collapsed. Only
                    // then does it start leaving.
                    if (TankerHoseState == TankerHose__Collapsed) {
                        TankerTailState = TankerTail__PackOut;
                    } else {
                        TankerTailState = TankerTail__Fly;
                    }
                    TankerTailStateStartTime = Time;
                    UpdateTankerTail();
                }
                break;
            case TankerTail__PackOut:
                if (Time - TankerTailStateStartTime == AM.TankerTail_TailLeaveDuration) {
                    // Called before the tail is marked disabled.
                    ExitLoop();
                    TankerTailState = TankerTail__Disabled;
                    TankerTailStateStartTime = Time;
                    UpdateTankerTail();
                }
                break;
        }
    }


    static void ActivateTankerTail(int FuelMaxAmount, int Pump_fRefuelSpeed, int Pump_fDefuelSpeed) {
        if (TankerTailState == TankerTail__Disabled) {
            // The max is converted with FixedFromInt, and the tank starts half full. The two
            // speeds are stored as passed, so they must already be in the units fMaxFuelAmount
            // ends up in. Calls while the tail is active are ignored and keep the current fuel.
            fCurFuelAmount = (fMaxFuelAmount = Global.FixedFromInt(FuelMaxAmount)) >> 1;
            fRefuelSpeed = Pump_fRefuelSpeed;
            fDefuelSpeed = Pump_fDefuelSpeed;
            PumpTime = 0;
            TankerTailState = TankerTail__PackIn;
            TankerTailStateStartTime = Time;
        }
    }

    static void UpdateTankerHose() {
        switch (TankerHoseState) {
            case TankerHose__Unpack:
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HoseUnpackDuration) {
                    TankerHoseState = TankerHose__Extended;
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
            case TankerHose__Extended:
                // The transition fires only when the elapsed time equals the duration exactly. If
                // an update does not see that exact value, the hose stays in this state.
                // HoseShakeDuration must be above zero, or the re-entry below recurses without
                // end.
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HoseShakeDuration) {
                    // While in a tanker tutorial state or while the tank is below full, the hose
                    // goes back into Extended with a fresh start time, which restarts the shake
                    // cycle. It packs only once a shake cycle ends with the tank full outside the
                    // tutorial.
                    if (TankerTutorial() || fCurFuelAmount < fMaxFuelAmount) {
                        TankerHoseState = TankerHose__Extended;
                    } else {
                        TankerHoseState = TankerHose__Pack;
                    }
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
            case TankerHose__Pack:
                if (Time - TankerHoseStateStartTime == AM.TankerTail_HosePackDuration) {
                    TankerHoseState = TankerHose__Collapsed;
                    TankerHoseStateStartTime = Time;
                    UpdateTankerHose();
                }
                break;
        }
    }
}
