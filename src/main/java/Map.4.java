class Map {
    static int CamPathOffset;
    static int CutScene_AliveTankPosX;
    static int CutScene_AliveTankPosY;
    static int CutScene_BomberRelPosX;
    static int CutScene_BomberShadowRelPosX;
    static int CutScene_DeadTankPosX;
    static int CutScene_DeadTankPosY;
    static int CutScene_DeadTankScrapsHeadIndex;
    static int CutScene_Mig1PosX;
    static int CutScene_Mig1PosY;
    static int CutScene_Mig1RelPosX;
    static int CutScene_Mig1RelPosY;
    static int CutScene_Mig2PosX;
    static int CutScene_Mig2PosY;
    static int CutScene_Mig3PosX;
    static int CutScene_Mig3PosY;
    static int CutScene_MigsRollStartTime;
    static int CutScene_RedAlien1PosX;
    static int CutScene_RedAlien1PosY;
    static int CutScene_RedAlien2PosX;
    static int CutScene_RedAlien2PosY;
    static int CutScene_RedAlien3PosX;
    static int CutScene_RedAlien3PosY;
    static int CutScene_fBomberRelPosY;
    static int CutScene_fBomberShadowRelPosY;
    static int CutScene_fBomberShadowTargetRelPosY;
    static int CutScene_fBomberTargetRelPosY;
    static int DesiredNumMeteors;
    static int DriftState;
    static boolean ExitLoop;
    static int RefCamPosX;
    static int RefCamPosY;
    static int RefViewportMaxY;
    static int RefViewportMinY;
    static boolean Skip;
    static int State;
    static int StateStartTime;
    static int Time;
    static int ViewportRelMaxY;
    static int ViewportRelMinY;
    static boolean WantEnergyLines;
    static int fCurFuelAmount;
    static int fDriftRelPosX;
    static int fDriftRelPosY;
    static int fMaxFuelAmount;

    /**
     * Advances the cut-scene state machine. A state that hands over to the next one
     * resets StateStartTime and re-enters UpdateState at once.
     */
    static void UpdateState() {
        // Every call starts with the Mig and red alien positions at Integer.MIN_VALUE. Only the
        // positions the current state samples are rewritten below, so any actor the state does not
        // mention keeps the sentinel for this tick.
        CutScene_Mig1PosX = Integer.MIN_VALUE;
        CutScene_Mig1PosY = Integer.MIN_VALUE;
        CutScene_Mig2PosX = Integer.MIN_VALUE;
        CutScene_Mig2PosY = Integer.MIN_VALUE;
        CutScene_Mig3PosX = Integer.MIN_VALUE;
        CutScene_Mig3PosY = Integer.MIN_VALUE;
        CutScene_RedAlien1PosX = Integer.MIN_VALUE;
        CutScene_RedAlien1PosY = Integer.MIN_VALUE;
        CutScene_RedAlien2PosX = Integer.MIN_VALUE;
        CutScene_RedAlien2PosY = Integer.MIN_VALUE;
        CutScene_RedAlien3PosX = Integer.MIN_VALUE;
        CutScene_RedAlien3PosY = Integer.MIN_VALUE;
        int NoScraps = 0;
        // The meteor count and energy lines are also reset each call. A state must set them on
        // every tick it wants them, and state 63 relies on this to drop to zero meteors after its
        // first 200 ticks.
        DesiredNumMeteors = 0;
        WantEnergyLines = false;
        int CurTime = Time;
        // A state entered during this call sees ElapsedTime 0, because each hand-over sets
        // StateStartTime to Time and re-enters before Time changes. The end tests use ==, so a
        // state ends only on the call where ElapsedTime equals its duration exactly.
        int ElapsedTime = CurTime - StateStartTime;
        switch (State) {
            case 3:
                {
                    // Skip forces ElapsedTime to the end of the segment so the hand-over happens
                    // in this call. Skip is still set during the recursive call, so the states
                    // that follow are skipped too, until one that waits on speech clears it.
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsEnterDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsEnterDuration) {
                        StartSpeech(1);
                        State = 4;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    // All red alien encounter states sample one animation on one timeline. Each
                    // segment covers Start to Start + Duration - 1, because reaching Duration
                    // hands over before any sampling.
                    int AnimTime = AM.RedAliensEncounter_MigsEnterStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    // This reads the camera speed that GetRect just produced, before the marker
                    // lookups below reuse the shared results.
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    // GetMarkerPos leaves its result in Global.Res1 and Global.Res2, so each
                    // marker must be copied out before the next lookup overwrites them.
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 4:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsPatrolDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsPatrolDuration) {
                        if (HasSpeech()) {
                            // While a speech is still playing, the patrol segment restarts from
                            // its start, so the Migs keep looping until the speech ends.
                            State = 4;
                        } else {
                            State = 5;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsPatrolStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 5:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_RedAliensStreakDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_RedAliensStreakDuration) {
                        StartSpeech(4);
                        State = 6;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_RedAliensStreakStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien2, AnimTime);
                    CutScene_RedAlien2PosX = Global.Res1;
                    CutScene_RedAlien2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien3, AnimTime);
                    CutScene_RedAlien3PosX = Global.Res1;
                    CutScene_RedAlien3PosY = Global.Res2;
                    break;
                }
            case 6:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsAlertDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsAlertDuration) {
                        if (HasSpeech()) {
                            State = 6;
                        } else {
                            State = 7;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsAlertStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 7:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_MigsChaseDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_MigsChaseDuration) {
                        State = 8;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigsChaseStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    break;
                }
            case 8:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_ZoneStartDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneStartDuration) {
                        CutScene_MigsRollStartTime = Time;
                        StartZone();
                        StartSpeech(6);
                        State = 9;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneStartStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    // Meteors rise from 0 toward 200 across the zone start segment. This matches
                    // the 200 held in state 9 and the 200 that the zone end segment lowers from.
                    DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, AM.RedAliensEncounter_ZoneStartDuration);
                    break;
                }
            case 9:
                {
                    if (Skip) {
                        ElapsedTime = AM.RedAliensEncounter_ZoneCycleDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneCycleDuration) {
                        if (HasSpeech()) {
                            State = 9;
                        } else {
                            // EndZone runs only when the cycle leaves for the zone end, never
                            // while a speech keeps the cycle looping.
                            EndZone();
                            State = 10;
                        }
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneCycleStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    DesiredNumMeteors = 200;
                    break;
                }
            case 10:
                {
                    if (Skip) {
                        // SkipZone runs before the jump, so the zone is finished off even though
                        // its fade-out frames are not played.
                        SkipZone();
                        ElapsedTime = AM.RedAliensEncounter_ZoneEndDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_ZoneEndDuration) {
                        State = 11;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_ZoneEndStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig2, AnimTime);
                    CutScene_Mig2PosX = Global.Res1;
                    CutScene_Mig2PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig3, AnimTime);
                    CutScene_Mig3PosX = Global.Res1;
                    CutScene_Mig3PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, AM.RedAliensEncounter_ZoneEndDuration);
                    break;
                }
            case 11:
                {
                    if (Skip) {
                        // Bullets already fired are removed when the attack is skipped, since the
                        // remaining shoot times will not be reached.
                        RemoveAllBullets();
                        ElapsedTime = AM.RedAliensEncounter_RedAlien1AttackDuration;
                    }
                    if (ElapsedTime == AM.RedAliensEncounter_RedAlien1AttackDuration) {
                        StartSpeech(8);
                        State = 12;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_RedAlien1AttackStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_RedAlien1, AnimTime);
                    CutScene_RedAlien1PosX = Global.Res1;
                    CutScene_RedAlien1PosY = Global.Res2;
                    for (int ShootIndex = 0; ShootIndex < AM.RedAliensEncounter_RedAlien1ShootTimes.length; ShootIndex++) {
                        // A shot fires only on the exact AnimTime listed. The break means
                        // duplicate entries still give one shot per tick.
                        if (AM.RedAliensEncounter_RedAlien1ShootTimes[ShootIndex] == AnimTime) {
                            RedAlienShoot(CutScene_RedAlien1PosX, CutScene_RedAlien1PosY, 3);
                            break;
                        }
                    }
                    break;
                }
            case 12:
                {
                    // This segment repeats instead of ending. Skip is not applied to its timer, so
                    // the state leaves only once the speech is over.
                    if (ElapsedTime == AM.RedAliensEncounter_MigAloneDuration) {
                        State = 12;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    int AnimTime = AM.RedAliensEncounter_MigAloneStart + ElapsedTime;
                    AnimPlayer.GetRect(AM.RedAliensEncounter, AM.RedAliensEncounter_CameraSpeed, AnimTime);
                    SetCamSpeedFromBar();
                    AnimPlayer.GetMarkerPos(AM.RedAliensEncounter, AM.RedAliensEncounter_Mig1, AnimTime);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    // Skip is cleared here, so a skip started in an earlier state stops at this
                    // speech wait.
                    if (Skip) {
                        Skip = false;
                    }
                    if (HasSpeech()) {
                        break;
                    }
                    // The hero is shown at the Mig's last sampled position. The recursive call
                    // into state 0 then resets the cut-scene Mig position to the sentinel, after
                    // Hero.Show has already taken the values.
                    Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                    ExitLoop();
                    State = 0;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
            case 13:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(9);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // The hero entry animation is anchored at the top of the viewport; the tanker
                // tutorial states anchor theirs at the bottom.
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 14:
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                // Duration - 1 is the last time state 13 samples, so the hero holds the pose it
                // ended on without a jump.
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 15:
                if (Skip) {
                    EndDrift();
                }
                CutScene_Mig1PosX = RefCamPosX + Global.RoundFixed(fDriftRelPosX);
                CutScene_Mig1PosY = RefCamPosY + Global.RoundFixed(fDriftRelPosY);
                if (DriftState == 2) {
                    StartSpeech(12);
                    State = 16;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 16:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_IdleDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_IdleDuration) {
                    if (HasSpeech()) {
                        State = 16;
                    } else {
                        State = 17;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 17:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_ConnectDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_ConnectDuration) {
                    StartSpeech(13);
                    State = 18;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_ConnectStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 18:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_RefuelDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_RefuelDuration) {
                    if (HasSpeech()) {
                        State = 18;
                    } else {
                        State = 19;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_RefuelStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 19:
                if (Skip) {
                    ElapsedTime = AM.TankerTutorial_DisconnectDuration;
                }
                if (ElapsedTime == AM.TankerTutorial_DisconnectDuration) {
                    StartSpeech(15);
                    State = 20;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig,
                        AM.TankerTutorial_DisconnectStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 20:
                if (ElapsedTime == AM.TankerTutorial_IdleDuration) {
                    State = 20;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.TankerTutorial, AM.TankerTutorial_Mig, AM.TankerTutorial_IdleStart + ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                // This leaves the fuel at half capacity. The shift halves a non-negative amount
                // and rounds down, so a maximum of 1001 gives 500.
                fCurFuelAmount = fMaxFuelAmount >> 1;
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 21:
                if (Skip) {
                    // This meteor ramp lasts a fixed 100 ticks instead of an animation duration.
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    StartSpeech(16);
                    State = 22;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                break;
            case 22:
                if (Skip) {
                    Skip = false;
                }
                if (!HasSpeech()) {
                    // ExitSuccess is called on every tick once the speech has ended, and this
                    // state never changes State itself.
                    ExitSuccess();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 23:
                // There is no Skip test here, so this fade always runs its full 200 ticks.
                if (ElapsedTime == 200) {
                    State = 0;
                    // CurTime equals Time here, since nothing in this method changes Time.
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                // The viewport is filled only on the first tick, so the fade from 200 meteors
                // starts from a full screen instead of building up.
                if (ElapsedTime == 0) {
                    FillViewportWithMeteors();
                }
                WantEnergyLines = true;
                break;
            case 24:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(17);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 25:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(20);
                    State = 14;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 26:
                if (Skip) {
                    ElapsedTime = AM.Hero2Enter2_Duration;
                }
                if (ElapsedTime == AM.Hero2Enter2_Duration) {
                    StartSpeech(23);
                    State = 27;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, ElapsedTime);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 27:
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                // The bomber is placed beyond the viewport before state 28 starts moving it
                // upward.
                Bomber.State = 1;
                Bomber.StateStartTime = Time;
                PlaceBomberBeyondViewport();
                State = 28;
                StateStartTime = Time;
                UpdateState();
                return;
            case 28:
                {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    // Y decreases, so the bomber climbs the screen at the bombing cut-scene speed
                    // each tick. Skip puts it straight at the top edge of the viewport.
                    CutScene_fBomberRelPosY -= Script.Bombing_fBomberCutSceneSpeed;
                    if (Skip) {
                        CutScene_fBomberRelPosY = Global.FixedFromInt(ViewportRelMinY);
                    }
                    Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    // MigPosY is read after SetHullPos, so it reflects this tick's hull position.
                    int BomberMigPosY = Bomber.MigPosY;
                    int HeroPosY = CutScene_Mig1PosY;
                    // The bomber has reached the hero: snap it so the captured mig lines up
                    if (BomberMigPosY <= HeroPosY) {
                        // HeroPosY - MigPosY is zero or negative, so this moves the bomber back by
                        // its overshoot. A Mig slot at 95 against the hero at 100 moves the bomber
                        // 5 pixels down, so the slot sits exactly on the hero.
                        CutScene_fBomberRelPosY += Global.FixedFromInt(HeroPosY - Bomber.MigPosY);
                        State = 29;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    break;
                }
            case 29:
                // Skip makes the compared value equal the duration, so the capture ends at once.
                // ElapsedTime itself is left unchanged.
                if ((Skip ? AM.BomberHull_CaptureMigDuration : ElapsedTime) == AM.BomberHull_CaptureMigDuration) {
                    State = 30;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                // The captured Mig now follows the bomber's Mig slot instead of the hero
                // animation.
                CutScene_Mig1PosX = Bomber.MigPosX;
                CutScene_Mig1PosY = Bomber.MigPosY;
                break;
            case 30:
                CutScene_fBomberRelPosY += Script.Bombing_fBomberCutSceneSpeed;
                if (Skip) {
                    PlaceBomberBeyondViewport();
                }
                Bomber.SetHullPos(RefCamPosX, RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                // The bomber counts as gone once the top of its shadow, ShadowPosY +
                // BomberShadow_MinY, reaches the bottom of the viewport.
                if (Bomber.ShadowPosY + AM.BomberShadow_MinY >= RefViewportMaxY) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    State = 31;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 31:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    Bomber.State = 1;
                    Bomber.StateStartTime = Time;
                    // The hull is parked at the sentinel, so state 32 only moves the shadow.
                    Bomber.HullPosX = Integer.MIN_VALUE;
                    Bomber.HullPosY = Integer.MIN_VALUE;
                    // Sampling at position 0,0 gives the marker as an offset from the camera,
                    // which is then used as the shadow's relative X and target Y.
                    AnimPlayer.SetPos(0, 0);
                    AnimPlayer.GetMarkerPos(AM.BomberBombing, AM.BomberBombing_Shadow, 0);
                    CutScene_BomberShadowRelPosX = Global.Res1;
                    CutScene_fBomberShadowTargetRelPosY = Global.FixedFromInt(Global.Res2);
                    // The shadow starts with its top edge on the bottom of the viewport, the same
                    // line state 30 used to decide the bomber had left.
                    CutScene_fBomberShadowRelPosY = Global.FixedFromInt(ViewportRelMaxY - AM.BomberShadow_MinY);
                    State = 32;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 32:
                CutScene_fBomberShadowRelPosY -= Script.Bombing_fBomberCutSceneSpeed;
                if (Skip) {
                    // Skip is cleared here, ending the skip chain through the bomber's arrival and
                    // departure.
                    Skip = false;
                    CutScene_fBomberShadowRelPosY = CutScene_fBomberShadowTargetRelPosY;
                }
                if (CutScene_fBomberShadowRelPosY <= CutScene_fBomberShadowTargetRelPosY) {
                    Bomber.State = 9;
                    Bomber.StateStartTime = Time;
                    // This branch does not set State itself. The state that runs in the recursive
                    // call is whatever State holds after StartBombingTutorial.
                    StartBombingTutorial();
                    UpdateState();
                    return;
                }
                Bomber.ShadowPosX = RefCamPosX + CutScene_BomberShadowRelPosX;
                Bomber.ShadowPosY = RefCamPosY + Global.RoundFixed(CutScene_fBomberShadowRelPosY);
                Bomber.DirIndex = 1;
                break;
            case 33:
                if (Skip) {
                    CutScene_AliveTankPosY = RefCamPosY;
                }
                // The tank counts as arrived once its Y is at or above the camera reference.
                if (CutScene_AliveTankPosY <= RefCamPosY) {
                    StartSpeech(26);
                    State = 34;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 34:
                if (HasSpeech()) {
                    MoveBombingTutorialTank();
                    break;
                }
                State = 35;
                StateStartTime = Time;
                UpdateState();
                return;
            case 35:
                Bomber.fCrosshairRelPosX += Script.Bombing_fCrosshairSpeed;
                if (Skip) {
                    Bomber.fCrosshairRelPosX = Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX);
                }
                // The crosshair is clamped to the tank's X, so it never ends past the target
                // whatever the per-tick speed.
                if (Bomber.fCrosshairRelPosX >= Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX)) {
                    Bomber.fCrosshairRelPosX = Global.FixedFromInt(CutScene_AliveTankPosX - RefCamPosX);
                    StartSpeech(29);
                    State = 36;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                MoveBombingTutorialTank();
                break;
            case 36:
                if (HasSpeech()) {
                    MoveBombingTutorialTank();
                    break;
                }
                Bomber.DropBomb = true;
                // State 37 has no case in this switch. From here on, this method only runs the
                // dead-tank check until State changes.
                State = 37;
                StateStartTime = Time;
                UpdateState();
                return;
            case 38:
                {
                    // UpdateScraps returns the new head of the scrap list, or -1 once it is empty.
                    // The field and the local hold the same index, so Skip frees the current list.
                    int ScrapsHeadIndex = CutScene_DeadTankScrapsHeadIndex = UpdateScraps(CutScene_DeadTankScrapsHeadIndex);
                    if (Skip) {
                        FreeScraps(ScrapsHeadIndex);
                        CutScene_DeadTankScrapsHeadIndex = -1;
                    }
                    if (CutScene_DeadTankScrapsHeadIndex == -1) {
                        StartSpeech(30);
                        State = 39;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    break;
                }
            case 39:
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                // The crosshair offset returns to 0,0 when the bombing tutorial ends.
                Bomber.fCrosshairRelPosX = 0;
                Bomber.fCrosshairRelPosY = 0;
                ExitLoop();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 40:
                CutScene_fBomberRelPosY -= Script.Paratrooper_fBomberCutSceneSpeed;
                if (Skip) {
                    CutScene_fBomberRelPosY = CutScene_fBomberTargetRelPosY;
                }
                if (CutScene_fBomberRelPosY <= CutScene_fBomberTargetRelPosY) {
                    Bomber.State = 8;
                    Bomber.StateStartTime = Time;
                    StartSpeech(31);
                    State = 41;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // X here follows GetPathStartX(CamPathOffset) instead of the camera reference,
                // unlike the other bomber placements.
                Bomber.SetHullPos(GetPathStartX(CamPathOffset) + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 3);
                break;
            case 41:
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    break;
                }
                ExitLoop();
                // The bomber's shooting is timed from the tick the cut-scene ends.
                Bomber.ShootStartTime = Time;
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 42:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    State = 43;
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                break;
            case 43:
                if (Skip) {
                    ElapsedTime = AM.BomberHull_ReleaseMigDuration;
                    // StateStartTime is moved back by the same duration, so Time - StateStartTime
                    // agrees with the forced ElapsedTime.
                    StateStartTime = Time - AM.BomberHull_ReleaseMigDuration;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                CutScene_Mig1PosX = Bomber.MigPosX;
                CutScene_Mig1PosY = Bomber.MigPosY;
                // The Mig's offset from the camera is kept so that state 44 can hold it at the
                // same place on screen while the camera moves.
                CutScene_Mig1RelPosX = Bomber.MigPosX - RefCamPosX;
                CutScene_Mig1RelPosY = Bomber.MigPosY - RefCamPosY;
                if (ElapsedTime == AM.BomberHull_ReleaseMigDuration) {
                    StartSpeech(33);
                    State = 44;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 44:
                CutScene_Mig1PosX = RefCamPosX + CutScene_Mig1RelPosX;
                CutScene_Mig1PosY = RefCamPosY + CutScene_Mig1RelPosY;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefCamPosY);
                    AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    break;
                }
                Bomber.State = 2;
                Bomber.StateStartTime = Time;
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 45:
                if (Skip) {
                    EndDrift();
                }
                CutScene_Mig1PosX = RefCamPosX + Global.RoundFixed(fDriftRelPosX);
                CutScene_Mig1PosY = RefCamPosY + Global.RoundFixed(fDriftRelPosY);
                if (DriftState == 2) {
                    StartSpeech(36);
                    State = 46;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                break;
            case 46:
                if (HasSpeech()) {
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                // This hands over to 47 with a break instead of a return, so the dead-tank check
                // below runs again after the recursive call.
                SmoothlyChangeCamSpeed(Script.Bomber_fCameraChaseSpeed, 100);
                State = 47;
                StateStartTime = Time;
                UpdateState();
                break;
            case 47:
                CutScene_fBomberRelPosY += Script.Bomber_fCutSceneSpeed;
                if (Skip) {
                    PlaceBomberBeyondViewport();
                }
                Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                        RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Bomber.ShadowPosY + AM.BomberShadow_MinY >= RefViewportMaxY) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    // When the bomber is gone, the hero is shown with shooting disabled and is
                    // told to leave.
                    Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                    Hero.DisableShoot();
                    Hero.Leave();
                    State = 48;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                // Meteors reach 200 over the first 100 ticks of the departure and then stay there.
                if (ElapsedTime < 100) {
                    DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                } else {
                    DesiredNumMeteors = 200;
                }
                WantEnergyLines = true;
                break;
            case 48:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 49:
                // States 49, 50 and 51 differ only in the speech they start; all three go on to
                // 52.
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(39);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 50:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(40);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 51:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(41);
                    State = 52;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 52:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_ShakeDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_ShakeDuration) {
                    if (HasSpeech()) {
                        State = 52;
                    } else {
                        State = 53;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_ShakeStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 53:
                if (Skip) {
                    Skip = false;
                    // Skip is cleared here, so a skip that began in the entry or shake ends with
                    // this departure.
                    ElapsedTime = AM.BomberEncounter_LeaveDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_LeaveDuration) {
                    ExitLoop();
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    // Shooting is enabled again when the bomber leaves.
                    Hero.EnableShoot();
                    State = 0;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_LeaveStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 54:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_EnterDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_EnterDuration) {
                    StartSpeech(47);
                    State = 55;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_EnterStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 55:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_ShakeDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_ShakeDuration) {
                    if (HasSpeech()) {
                        State = 55;
                    } else {
                        State = 56;
                    }
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_ShakeStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 56:
                if (Skip) {
                    ElapsedTime = AM.BomberEncounter_LeaveDuration;
                }
                if (ElapsedTime == AM.BomberEncounter_LeaveDuration) {
                    Bomber.State = 0;
                    Bomber.StateStartTime = Time;
                    State = 57;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMaxY);
                AnimPlayer.GetMarkerPos(AM.BomberEncounter, AM.BomberEncounter_Bomber,
                        AM.BomberEncounter_LeaveStart + ElapsedTime);
                Bomber.SetHullPos(Global.Res1, Global.Res2, 1);
                break;
            case 57:
                if (Skip) {
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    StartSpeech(48);
                    State = 58;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                WantEnergyLines = true;
                break;
            case 58:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                if (!HasSpeech()) {
                    // Hero.Leave is called on every tick after the speech ends.
                    Hero.Leave();
                }
                DesiredNumMeteors = 200;
                WantEnergyLines = true;
                break;
            case 59:
                if (Skip) {
                    ElapsedTime = 200;
                }
                if (ElapsedTime == 200) {
                    State = 60;
                    StateStartTime = CurTime;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                // This state lasts 200 ticks, so the hero time is clamped to the last time state
                // 13 samples, in case the animation is shorter.
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, Math.min(ElapsedTime, AM.Hero2Enter2_Duration - 1));
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                if (ElapsedTime == 0) {
                    FillViewportWithMeteors();
                }
                WantEnergyLines = true;
                break;
            case 60:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    StartSpeech(49);
                    State = 61;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                break;
            case 61:
                if (HasSpeech()) {
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    break;
                }
                State = 62;
                StateStartTime = Time;
                UpdateState();
                return;
            case 62:
                if (Skip) {
                    ElapsedTime = 100;
                }
                if (ElapsedTime == 100) {
                    Bomber.State = 1;
                    Bomber.StateStartTime = Time;
                    AnimPlayer.SetPos(0, 0);
                    // The marker is sampled at the origin, so CutScene_BomberRelPosX and the
                    // target Y are offsets from the camera.
                    AnimPlayer.GetMarkerPos(AM.BomberAct1Attack, AM.BomberAct1Attack_Bomber, 0);
                    CutScene_BomberRelPosX = Global.Res1;
                    CutScene_fBomberTargetRelPosY = Global.FixedFromInt(Global.Res2);
                    PlaceBomberBeyondViewport();
                    State = 63;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                DesiredNumMeteors = Global.Lerp(0, 200, ElapsedTime, 100);
                WantEnergyLines = true;
                break;
            case 63:
                {
                    CutScene_fBomberRelPosY -= Script.Bomber_fCutSceneSpeed;
                    if (Skip) {
                        CutScene_fBomberRelPosY = CutScene_fBomberTargetRelPosY;
                    }
                    int fBomberRelPosY = CutScene_fBomberRelPosY;
                    int fBomberTargetRelPosY = CutScene_fBomberTargetRelPosY;
                    if (fBomberRelPosY <= fBomberTargetRelPosY) {
                        // The bomber is snapped to the target so it stops exactly there, whatever
                        // the per-tick speed.
                        CutScene_fBomberRelPosY = fBomberTargetRelPosY;
                        StartSpeech(50);
                        State = 64;
                        StateStartTime = Time;
                        UpdateState();
                        return;
                    }
                    AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                    AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                    CutScene_Mig1PosX = Global.Res1;
                    CutScene_Mig1PosY = Global.Res2;
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    // The meteor fade runs only over the first 200 ticks. After that, the reset at
                    // the top keeps the count at 0.
                    if (ElapsedTime < 200) {
                        DesiredNumMeteors = Global.Lerp(200, 0, ElapsedTime, 200);
                        WantEnergyLines = true;
                    }
                    break;
                }
            case 64:
                AnimPlayer.SetPos(RefCamPosX, RefViewportMinY);
                AnimPlayer.GetMarkerPos(AM.Hero2Enter2, AM.Hero2Enter2_Hero, AM.Hero2Enter2_Duration - 1);
                CutScene_Mig1PosX = Global.Res1;
                CutScene_Mig1PosY = Global.Res2;
                if (Skip) {
                    Skip = false;
                }
                if (HasSpeech()) {
                    Bomber.SetHullPos(RefCamPosX + CutScene_BomberRelPosX,
                            RefCamPosY + Global.RoundFixed(CutScene_fBomberRelPosY), 1);
                    break;
                }
                Hero.Show(CutScene_Mig1PosX, CutScene_Mig1PosY);
                Bomber.State = 3;
                Bomber.StateStartTime = Time;
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            case 65:
                if ((Skip ? 50 : ElapsedTime) == 50) {
                    StartSpeech(52);
                    State = 66;
                    StateStartTime = Time;
                    UpdateState();
                    return;
                }
                break;
            case 66:
                if (Skip) {
                    Skip = false;
                    ExitSuccess();
                }
                if (HasSpeech()) {
                    break;
                }
                Hero.Leave();
                State = 0;
                StateStartTime = Time;
                UpdateState();
                return;
            default:
                break;
        }
        // Forget the dead tank once it is off screen and its scraps are gone
        int DeadTankPosX = CutScene_DeadTankPosX;
        // Integer.MIN_VALUE marks that there is no dead tank to track.
        if (DeadTankPosX != Integer.MIN_VALUE) {
            // Visibility is tested on the tank's vis box, given as offsets from the tank position.
            boolean Visible = RectOverlapsRealViewport(DeadTankPosX + AM.TankBaseMove1_VisBoxMinX,
                    CutScene_DeadTankPosX + AM.TankBaseMove1_VisBoxMaxX,
                    CutScene_DeadTankPosY + AM.TankBaseMove1_VisBoxMinY,
                    CutScene_DeadTankPosY + AM.TankBaseMove1_VisBoxMaxY);
            // HasScraps is 1 while the dead tank still has a scrap list, and 0 otherwise.
            int HasScraps = CutScene_DeadTankScrapsHeadIndex != -1 ? 1 : NoScraps;
            if (!Visible && HasScraps == 0) {
                CutScene_DeadTankPosX = Integer.MIN_VALUE;
                CutScene_DeadTankPosY = Integer.MIN_VALUE;
            }
        }
    }
}
