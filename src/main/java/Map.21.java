/**
 * Data is one flat int pool that holds every thing's record. A record is addressed by its start
 * index, and its type is at +0.
 */
class Map {
    static int CollDamage;
    static int DebrisPosY;
    static int NumWeakEnemies;
    static int Time;
    static final int[] Data = new int[16557];
    static int DebrisPosX = Integer.MIN_VALUE;

    /**
     * Record layout: +1 state, +2 tick the state began, +3/+4 position relative to the anchor at
     * +5, +6 health, +7 scraps head, +8 bonus type (0 for none).
     */
    static void EnumSunkenDefenseCollGeom(int SDStart) {
        int state = Data[SDStart + 1];
        // Only states 1..4 can be hit: 0 is still sunken, 5 is destroyed
        if (state == 1 || state == 2 || state == 3 || state == 4) {
            CalcSunkenDefensePos(SDStart);
            // CalcSunkenDefensePos returns its result through Global.Res1/Res2, which later calls
            // overwrite, so the values are copied at once.
            int posX = Global.Res1;
            int posY = Global.Res2;
            if (YieldCollABox(AM.SunkenDefense_CollisionBoxMinX + posX, AM.SunkenDefense_CollisionBoxMaxX + posX,
                    AM.SunkenDefense_CollisionBoxMinY + posY, AM.SunkenDefense_CollisionBoxMaxY + posY)) {
                // A damage of Integer.MAX_VALUE destroys the target outright, whatever its health.
                if (CollDamage == Integer.MAX_VALUE) {
                    Data[SDStart + 6] = 0; // Health
                } else {
                    Data[SDStart + 6] -= CollDamage;
                }
                if (Data[SDStart + 6] > 0) {
                    // Debris is stored relative to the thing. For example, a hit at x 120 on a
                    // thing at x 100 gives 20.
                    Data[SDStart + 7] = AddDebris(Data[SDStart + 7], DebrisPosX - posX, DebrisPosY - posY);
                } else {
                    // State 5 is final, and the tick of death is kept in +2.
                    Data[SDStart + 1] = 5;
                    Data[SDStart + 2] = Time;
                    Data[SDStart + 7] = AddDeathScraps(Data[SDStart + 7], 0, 0);
                    int bonusType = Data[SDStart + 8];
                    if (bonusType != 0)
                        AddBonus(bonusType, posX, posY);
                    HandleWeakEnemyDeath(2000);
                }
                EndHandleColl();
            }
        }
    }

    static void PaintSunkenDefense(int SDStart) {
        CalcSunkenDefensePos(SDStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.SunkenDefense_VisBoxMinX + posX, AM.SunkenDefense_VisBoxMaxX + posX,
                AM.SunkenDefense_VisBoxMinY + posY, AM.SunkenDefense_VisBoxMaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int state = Data[SDStart + 1];
            switch (state) {
                case 0:
                    AnimPlayer.Paint(AM.SunkenDefense, 0);
                    break;
                case 1:
                    // Rising out of the ground
                    AnimPlayer.Paint(AM.SunkenDefense, Time - Data[SDStart + 2]);
                    break;
                case 2:
                case 3:
                case 4:
                    AnimPlayer.Paint(AM.SunkenDefense, AM.SunkenDefense_Duration - 1);
                    break;
                case 5:
                    AnimPlayer.Paint(AM.SunkenDefense, AM.SunkenDefense_Duration - 1);
                    PaintFireHole();
                    break;
            }
            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcSunkenDefensePos(int SDStart) {
        Global.Res1 = Data[SDStart + 3];
        Global.Res2 = Data[SDStart + 4];
        int anchor = Data[SDStart + 5];
        // An anchor of 0 means no parent. Otherwise the anchor is the Data index of another
        // record, and its first two slots are added as an offset.
        if (anchor != 0) {
            Global.Res1 += Data[anchor + 0];
            Global.Res2 += Data[anchor + 1];
        }
    }

    /**
     * Record layout: +1 state, +2 tick the state began, +3 path offset, +4 distance along the
     * path, +5 direction (0 forward, 1 back), +6/+7 cached position, +8 rotation value (3 is
     * subtracted before use), +9 health, box from +10, +14 scraps head. The states run 0 → 1 → 2 →
     * 3 (repeats) → 4 → 1, and 5 is dead.
     */
    static void UpdateLaser(int LaserStart) {
        int state = Data[LaserStart + 1];
        int fDisp = Data[LaserStart + 4];
        if (state == 3) {
            // Move along the path while shooting
            int direction = Data[LaserStart + 5];
            if (direction == 0) {
                fDisp += Script.Laser_fSpeed;
            } else if (direction == 1) {
                // Backward travel stops at 0 and never goes negative.
                fDisp = Math.max(fDisp - Script.Laser_fSpeed, 0);
            }
            Data[LaserStart + 4] = fDisp;
        }
        int pathOffset = Data[LaserStart + 3];
        CalcPathPoint(pathOffset, fDisp);
        int posX = Global.Res1;
        int posY = Global.Res2;
        // The position is cached at +6/+7 for debris offsets and painting. It is computed even in
        // state 5, so the wreck and its scraps stay on the path point.
        Data[LaserStart + 6] = posX;
        Data[LaserStart + 7] = posY;
        if (state != 5) {
            AnimPlayer.SetPos(posX, posY);
            AnimPlayer.Rotate(Data[LaserStart + 8] - 3);
            AnimPlayer.TransformRect(AM.Laser_HullCollisionBoxMinX, AM.Laser_HullCollisionBoxMaxX,
                    AM.Laser_HullCollisionBoxMinY, AM.Laser_HullCollisionBoxMaxY);
            // TransformRect writes to the shared Global.Res1..Res4. The hull box is copied out
            // here because state 3 overwrites those values with the ray box.
            int boxMinX = Global.Res1;
            int boxMaxX = Global.Res2;
            int boxMinY = Global.Res3;
            int boxMaxY = Global.Res4;
            SetABox(LaserStart + 10, boxMinX, boxMaxX, boxMinY, boxMaxY);
            switch (state) {
                case 0:
                    // Activate once fully visible
                    if (RectIsInsideRefViewport(boxMinX, boxMaxX, boxMinY, boxMaxY)) {
                        Data[LaserStart + 5] = 0;
                        Data[LaserStart + 9] = 100; // Health
                        // The laser is counted as a weak enemy once, when it leaves state 0.
                        NumWeakEnemies++;
                        Data[LaserStart + 1] = 1;
                        Data[LaserStart + 2] = Time;
                        // After a state change the function runs again so the new state acts on
                        // this same tick. The return stops the outer call from also updating the
                        // scraps, which the inner call already did.
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 1:
                    // Every state change tests for exact equality, so it fires only on that one
                    // tick. It is missed if Time moves on by more than one between updates.
                    if (Time - Data[LaserStart + 2] == 30) {
                        Data[LaserStart + 1] = 2;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 2:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootStartDuration) {
                        Data[LaserStart + 1] = 3;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
                case 3:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootCycleDuration) {
                        // Shooting repeats only while the laser is strictly inside its path.
                        // Forward travel is never clamped, so reaching or passing GetPathLen ends
                        // the cycle, and so does being pushed back to 0.
                        if (fDisp != 0 && fDisp < GetPathLen(pathOffset)) {
                            Data[LaserStart + 1] = 3;
                        } else {
                            Data[LaserStart + 1] = 4;
                        }
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    AnimPlayer.TransformRect(AM.Laser_RayCollisionBoxMinX, AM.Laser_RayCollisionBoxMaxX,
                            AM.Laser_RayCollisionBoxMinY, AM.Laser_RayCollisionBoxMaxY);
                    if (Hero.TestColl(Global.Res1, Global.Res2, Global.Res3, Global.Res4)) {
                        Hero.TakeDamage(4);
                    }
                    break;
                case 4:
                    if (Time - Data[LaserStart + 2] == AM.Laser_ShootEndDuration) {
                        // Reverse the direction of travel
                        int direction = Data[LaserStart + 5];
                        // The direction flips between 0 and 1. Any other value is left unchanged.
                        if (direction == 0) {
                            Data[LaserStart + 5] = 1;
                        } else if (direction == 1) {
                            Data[LaserStart + 5] = 0;
                        }
                        Data[LaserStart + 1] = 1;
                        Data[LaserStart + 2] = Time;
                        UpdateLaser(LaserStart);
                        return;
                    }
                    break;
            }
        }
        Data[LaserStart + 14] = UpdateScraps(Data[LaserStart + 14]);
    }

    static void EnumLaserCollGeom(int LaserStart) {
        int state = Data[LaserStart + 1];
        // States 0 (not yet active) and 5 (dead) take no hits. The box at +10 is the one last set
        // by UpdateLaser.
        if (state != 0 && state != 5 && YieldCollABox(LaserStart + 10)) {
            if (CollDamage == Integer.MAX_VALUE) {
                Data[LaserStart + 9] = 0; // Health
            } else {
                Data[LaserStart + 9] -= CollDamage;
            }
            if (Data[LaserStart + 9] > 0) {
                int laserPosX = Data[LaserStart + 6];
                int laserPosY = Data[LaserStart + 7];
                Data[LaserStart + 14] = AddDebris(Data[LaserStart + 14], DebrisPosX - laserPosX, DebrisPosY - laserPosY);
            } else {
                Data[LaserStart + 1] = 5;
                Data[LaserStart + 14] = AddDeathScraps(Data[LaserStart + 14], 0, 0);
                HandleWeakEnemyDeath(5000);
            }
            EndHandleColl();
        }
    }

    static void PaintLaser(int LaserStart) {
        AnimPlayer.SaveTransform();
        AnimPlayer.Translate(Data[LaserStart + 6], Data[LaserStart + 7]);
        AnimPlayer.Rotate(Data[LaserStart + 8] - 3);
        int stateTime = Time - Data[LaserStart + 2];
        int state = Data[LaserStart + 1];
        // States 0 and 1 paint frame 0.
        int frame = 0;
        switch (state) {
            case 2:
                frame = AM.Laser_ShootStartStart + stateTime;
                break;
            case 3:
                frame = AM.Laser_ShootCycleStart + stateTime;
                break;
            case 4:
                frame = AM.Laser_ShootEndStart + stateTime;
                break;
            case 5:
                // Once stateTime passes DeathDuration - 1, the death animation holds its last
                // frame.
                frame = AM.Laser_DeathStart + Math.min(stateTime, AM.Laser_DeathDuration - 1);
                break;
        }
        AnimPlayer.Paint(AM.Laser, frame);
        AnimPlayer.RestoreTransform();
    }

    static void PaintRadar(int RadarStart) {
        int posX = Data[RadarStart + 1];
        int posY = Data[RadarStart + 2];
        int anchor = Data[RadarStart + 3];
        if (anchor != 0) {
            posX += Data[anchor + 0];
            posY += Data[anchor + 1];
        }
        if (RectOverlapsRealViewport(AM.Radar_MinX + posX, AM.Radar_MaxX + posX, AM.Radar_MinY + posY, AM.Radar_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            AnimPlayer.Paint(AM.Radar, Time);
            AnimPlayer.RestoreTransform();
        }
    }

    /**
     * The box bounds are passed in relative to the building position.
     */
    static void UpdateBuilding(int BuildingStart, int CollBoxMinX, int CollBoxMaxX, int CollBoxMinY, int CollBoxMaxY) {
        // Health is at +4. Once it reaches 0, the box is no longer refreshed and
        // EnumBuildingCollGeom ignores the building. The scraps still update every call.
        if (Data[BuildingStart + 4] > 0) {
            CalcBuildingPos(BuildingStart);
            int posX = Global.Res1;
            int posY = Global.Res2;
            SetABox(BuildingStart + 5, CollBoxMinX + posX, posX + CollBoxMaxX, CollBoxMinY + posY, posY + CollBoxMaxY);
        }
        Data[BuildingStart + 9] = UpdateScraps(Data[BuildingStart + 9]);
    }

    /**
     * Score is awarded only on the hit that brings health to 0 or below.
     */
    static void EnumBuildingCollGeom(int BuildingStart, int Score) {
        if (Data[BuildingStart + 4] > 0 && YieldCollABox(BuildingStart + 5)) {
            if (CollDamage == Integer.MAX_VALUE) {
                Data[BuildingStart + 4] = 0; // Health
            } else {
                Data[BuildingStart + 4] -= CollDamage;
            }
            if (Data[BuildingStart + 4] > 0) {
                CalcBuildingPos(BuildingStart);
                int posX = Global.Res1;
                int posY = Global.Res2;
                Data[BuildingStart + 9] = AddDebris(Data[BuildingStart + 9], DebrisPosX - posX, DebrisPosY - posY);
            } else {
                Data[BuildingStart + 9] = AddDeathScraps(Data[BuildingStart + 9], 0, 0);
                ShakeCam();
                AddScore(Score);
            }
            EndHandleColl();
        }
    }

    static void PaintWinterBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding1_MinX + posX, AM.WinterBuilding1_MaxX + posX,
                AM.WinterBuilding1_MinY + posY, AM.WinterBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            // A living building shows frame 0, and a dead one loops through its dead range. For
            // example, DeadStart 10, DeadDuration 4 and Time 7 give frame 13.
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding1_DeadStart + Time % AM.WinterBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintWinterBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding2_MinX + posX, AM.WinterBuilding2_MaxX + posX,
                AM.WinterBuilding2_MinY + posY, AM.WinterBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding2_DeadStart + Time % AM.WinterBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintWinterBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.WinterBuilding3_MinX + posX, AM.WinterBuilding3_MaxX + posX,
                AM.WinterBuilding3_MinY + posY, AM.WinterBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.WinterBuilding3_DeadStart + Time % AM.WinterBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.WinterBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding1_MinX + posX, AM.DesertBuilding1_MaxX + posX,
                AM.DesertBuilding1_MinY + posY, AM.DesertBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding1_DeadStart + Time % AM.DesertBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding2_MinX + posX, AM.DesertBuilding2_MaxX + posX,
                AM.DesertBuilding2_MinY + posY, AM.DesertBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding2_DeadStart + Time % AM.DesertBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintDesertBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.DesertBuilding3_MinX + posX, AM.DesertBuilding3_MaxX + posX,
                AM.DesertBuilding3_MinY + posY, AM.DesertBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.DesertBuilding3_DeadStart + Time % AM.DesertBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.DesertBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding1(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding1_MinX + posX, AM.TechBuilding1_MaxX + posX,
                AM.TechBuilding1_MinY + posY, AM.TechBuilding1_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding1_DeadStart + Time % AM.TechBuilding1_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding1, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding2(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding2_MinX + posX, AM.TechBuilding2_MaxX + posX,
                AM.TechBuilding2_MinY + posY, AM.TechBuilding2_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding2_DeadStart + Time % AM.TechBuilding2_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding2, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void PaintTechBuilding3(int BuildingStart) {
        CalcBuildingPos(BuildingStart);
        int posX = Global.Res1;
        int posY = Global.Res2;
        if (RectOverlapsRealViewport(AM.TechBuilding3_MinX + posX, AM.TechBuilding3_MaxX + posX,
                AM.TechBuilding3_MinY + posY, AM.TechBuilding3_MaxY + posY)) {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate(posX, posY);
            int frame = Data[BuildingStart + 4] > 0 ? 0
                    : AM.TechBuilding3_DeadStart + Time % AM.TechBuilding3_DeadDuration;
            AnimPlayer.Paint(AM.TechBuilding3, frame);
            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcBuildingPos(int BuildingStart) {
        Global.Res1 = Data[BuildingStart + 1];
        Global.Res2 = Data[BuildingStart + 2];
        int anchor = Data[BuildingStart + 3];
        if (anchor != 0) {
            Global.Res1 += Data[anchor + 0];
            Global.Res2 += Data[anchor + 1];
        }
    }

    /**
     * This walks consecutive records from Start up to End, using CalcThingEnd to find where each
     * one ends. The slot holding the scraps head and the way the position is found both depend on
     * the type. Types not listed have no scraps painted.
     */
    static void PaintThingScraps(int Start, int End) {
        while (Start < End) {
            int thingType = Data[Start + 0];
            int thingEnd = CalcThingEnd(Start, thingType);
            int scraps;
            // A scraps head of -1 means the thing has no scraps
            switch (thingType) {
                case 0:
                    scraps = Data[Start + 16];
                    if (scraps != -1) {
                        CalcRocketDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 1:
                    scraps = Data[Start + 16];
                    if (scraps != -1) {
                        CalcVulcanDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 2:
                    scraps = Data[Start + 15];
                    if (scraps != -1) {
                        CalcMortarDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 3:
                    scraps = Data[Start + 7];
                    if (scraps != -1) {
                        CalcSunkenDefensePos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                case 4:
                    scraps = Data[Start + 14];
                    if (scraps != -1) {
                        // Type 4 records paint at their cached position in +6/+7 rather than from
                        // an anchor calculation.
                        PaintScraps(scraps, Data[Start + 6], Data[Start + 7]);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    scraps = Data[Start + 9];
                    if (scraps != -1) {
                        CalcBuildingPos(Start);
                        PaintScraps(scraps, Global.Res1, Global.Res2);
                    }
                    break;
                default:
                    break;
            }
            Start = thingEnd;
        }
    }
}
