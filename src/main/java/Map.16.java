// Paints the units in a range of the unit data: first the destroyed ones, then the living ones.
// It uses these members, declared with the rest of the class:
//   static void CalcShootTargetPos(int GunPosX, int GunPosY)
//   static boolean RectOverlapsRealViewport(int MinX, int MaxX, int MinY, int MaxY)
//   static void PaintFireHole()
//   static void PaintTurret(int TurretDirIndex, int ShootTime)
//   static int CalcUnitEnd(int UnitStart, int UnitType)
//   static boolean UnitShoots(int UnitStart)
//   static int FindClosestDir16(int x, int y)
//   static void PaintTankBase(int DirIndex, int Time)
//   static int CalcHullTime(int Roll, int MaxRoll)
class Map
{

// Unit data offsets
    private static final int UNIT_TYPE = 0;
    /**
     * A born time of -1 marks a record that neither pass paints, whatever its health.
     */
    private static final int UNIT_BORN_TIME = 1;
    private static final int UNIT_HEALTH = 10;
    private static final int UNIT_POS_X = 7;
    private static final int UNIT_POS_Y = 8;

// Unit type
    private static final int UNIT_BATISKAF = 0;
    private static final int UNIT_DASSBOAT = 1;
    private static final int UNIT_SHIP = 2;
    private static final int UNIT_TANK = 3;
    private static final int UNIT_ROCKET_TANK = 4;
    private static final int UNIT_MECH = 5;
    private static final int UNIT_MESSER = 6;
    private static final int UNIT_SWEEP_FORWARD = 7;
    private static final int UNIT_BIPLANE = 8;
    private static final int UNIT_BIPLANE_KAM = 9;
    private static final int UNIT_TWIN_BOOM = 10;
    private static final int UNIT_GREEN_ALIEN = 11;
    private static final int UNIT_RED_ALIEN = 12;
    private static final int UNIT_QUAD_MINE_LAYER = 13;
    private static final int UNIT_TRI_MINE_LAYER = 14;
    private static final int UNIT_DIRIGIBLE = 15;
    private static final int UNIT_TRUCK = 16;

// Common.
    static int Time;
    /**
     * Flat store of unit records. Each record's length depends on its type and is found by
     * CalcUnitEnd.
     */
    static final int[] Data = new int[16557];

//--------------------------------------------------------------------------------------------------
    static void PaintUnits(int start, int end)
    {
// Each unit starts from this saved transform through CopySavedTransform. It must stay paired with
// RestoreTransform at the end.
AnimPlayer.SaveTransform();

// Animations which should be played till the end.
int next;
for (int u = start; u < end; u = next)
{
    int[] data = Data;
    int unitType = data[u + UNIT_TYPE];
    // The next record is found here, before any case moves u. The cases below reuse u as a field
    // pointer, so the loop step must come from next and not from u.
    next = CalcUnitEnd(u, unitType);
    int bornTime = data[u + UNIT_BORN_TIME];

    // Destroyed means health at or below zero. Living units are skipped here and painted by the
    // second loop.
    if (bornTime != -1 && data[u + UNIT_HEALTH] <= 0) // Destroyed
    {
        switch (unitType)
        {
        case UNIT_BATISKAF:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.BatiskafMove1_VisBoxMinX + x, AM.BatiskafMove1_VisBoxMaxX + x,
                    AM.BatiskafMove1_VisBoxMinY + y, AM.BatiskafMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    // From here u points at field 13 rather than at the record start, so the UNIT_
                    // offsets no longer apply through u.
                    u += 13;
                    // The upper bits give the rotation and the low two bits pick one of four
                    // variants. For example, 19 rotates by 4 (19 >> 2) and paints BatiskafDead4
                    // (19 & 3 = 3).
                    int dirAndHp = data[u]; // Direction and animation variant
                    AnimPlayer.Rotate(dirAndHp >> 2);
                    // The death animation runs from the born time. The first loop's comment says
                    // these animations play till the end, so this value is not wrapped.
                    int animTime = Time - bornTime;

                    switch (dirAndHp & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.BatiskafDead1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.BatiskafDead2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.BatiskafDead3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.BatiskafDead4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_DASSBOAT:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.DassboatMove1_VisBoxMinX + x, AM.DassboatMove1_VisBoxMaxX + x,
                    AM.DassboatMove1_VisBoxMinY + y, AM.DassboatMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 13;
                    int dirAndHp = data[u]; // Direction and animation variant
                    AnimPlayer.Rotate(dirAndHp >> 2);
                    int animTime = Time - bornTime;

                    switch (dirAndHp & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.DassboatDead1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.DassboatDead2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.DassboatDead3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.DassboatDead4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_SHIP:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.ShipNormal_VisBoxMinX + x, AM.ShipNormal_VisBoxMaxX + x,
                    AM.ShipNormal_VisBoxMinY + y, AM.ShipNormal_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    u += 13;
                    AnimPlayer.Rotate(data[u]); // Direction
                    int animTime = Time - bornTime;

                    AnimPlayer.Paint(AM.ShipDead, animTime);
                }
            }
            break;
        case UNIT_TANK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    // The direction is read before u is moved to field 4. Swapping these two lines
                    // would read the wrong field.
                    int dir = data[u + 13];
                    u += 4;
                    // Field 4 holds a fixed-point time. It is rounded and used as the frame for
                    // the wreck's base.
                    PaintTankBase(dir, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_ROCKET_TANK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int dir = data[u + 13];
                    u += 4;
                    PaintTankBase(dir, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_MECH:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.MechMove_VisBoxMinX + x, AM.MechMove_VisBoxMaxX + x,
                    AM.MechMove_VisBoxMinY + y, AM.MechMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 4;
                    // Painting uses the mech's stored move time, so it stays on that frame while
                    // the fire hole is drawn over it.
                    AnimPlayer.Paint(AM.MechMove, Global.RoundFixed(data[u]));
                    PaintFireHole();
                }
            }
            break;
        case UNIT_TRUCK:
            {
                int x = data[u + UNIT_POS_X];
                int y = data[u + UNIT_POS_Y];

                if (RectOverlapsRealViewport(AM.TruckMove1_VisBoxMinX + x, AM.TruckMove1_VisBoxMaxX + x,
                    AM.TruckMove1_VisBoxMinY + y, AM.TruckMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    u += 13;
                    // For trucks only the low bit picks the variant and the rest is the rotation.
                    // For example, 9 rotates by 4 and paints TruckDead2.
                    int dirAndCrash = data[u];
                    AnimPlayer.Rotate(dirAndCrash >> 1);

                    switch (dirAndCrash & 1)
                    {
                    case 0: AnimPlayer.Paint(AM.TruckDead1, Time - bornTime); break;
                    case 1: AnimPlayer.Paint(AM.TruckDead2, Time - bornTime); break;
                    }
                }
            }
            break;
        }
    }
}

// Animations which should be looped.
while (start < end)
{
    int[] data = Data;
    int unitType = data[start + UNIT_TYPE];
    next = CalcUnitEnd(start, unitType);
    int bornTime = data[start + UNIT_BORN_TIME];

    // Same test as the first loop with the health sign reversed. A record is therefore painted by
    // at most one of the two loops.
    if (bornTime != -1 && data[start + UNIT_HEALTH] > 0) // Alive
    {
        int x = data[start + UNIT_POS_X];
        int y = data[start + UNIT_POS_Y];
        int dirOnTarget;
        // Frame used for guns that are not shooting. It is overwritten only when UnitShoots is
        // true.
        int shootTime = 1000;
        int gunPosX, gunPosY;

        switch (unitType)
        {
        case UNIT_BATISKAF:
            {
                if (RectOverlapsRealViewport(AM.BatiskafMove1_VisBoxMinX + x, AM.BatiskafMove1_VisBoxMaxX + x,
                    AM.BatiskafMove1_VisBoxMinY + y, AM.BatiskafMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndTorpedo = data[start + 13];
                    AnimPlayer.Rotate(dirAndTorpedo >> 2);
                    // While shooting, the animation loops over 30 ticks; otherwise it stays on
                    // frame 0. For example, 75 ticks since birth gives frame 15.
                    int animTime = UnitShoots(start)? (Time - bornTime) % 30: 0;

                    switch (dirAndTorpedo & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.BatiskafMove1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.BatiskafMove2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.BatiskafMove3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.BatiskafMove4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_DASSBOAT:
            {
                if (RectOverlapsRealViewport(AM.DassboatMove1_VisBoxMinX + x, AM.DassboatMove1_VisBoxMaxX + x,
                    AM.DassboatMove1_VisBoxMinY + y, AM.DassboatMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndStun = data[start + 13];
                    AnimPlayer.Rotate(dirAndStun >> 2);
                    // Same scheme as the batiskaf, but with a 60-tick loop.
                    int animTime = UnitShoots(start)? (Time - bornTime) % 60: 0;

                    switch (dirAndStun & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.DassboatMove1, animTime); break;
                    case 1: AnimPlayer.Paint(AM.DassboatMove2, animTime); break;
                    case 2: AnimPlayer.Paint(AM.DassboatMove3, animTime); break;
                    case 3: AnimPlayer.Paint(AM.DassboatMove4, animTime); break;
                    }
                }
            }
            break;
        case UNIT_SHIP:
            {
                if (RectOverlapsRealViewport(AM.ShipNormal_VisBoxMinX + x, AM.ShipNormal_VisBoxMaxX + x,
                    AM.ShipNormal_VisBoxMinY + y, AM.ShipNormal_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int dir = data[start + 13];
                    // Here field 13 is a plain rotation. It is multiplied by 4 below to become a
                    // 16-direction index.
                    AnimPlayer.Rotate(dir); // Direction

                    AnimPlayer.Paint(AM.ShipNormal, Time - bornTime);

                    // No transform reset precedes this, so the radar offset is applied on top of
                    // the ship's translation and rotation.
                    AnimPlayer.Translate(AM.ShipNormal_RadarPosX, AM.ShipNormal_RadarPosY);
                    AnimPlayer.Paint(AM.Radar, Time - bornTime);

                    boolean shoot = UnitShoots(start);
                    // Both guns share one shot timer, so they fire in step.
                    if (shoot)
                        shootTime = (Time - bornTime) % 60;

                    // The ship's gun positions sit in fields 14–15 and 16–17. They are translated
                    // from the saved transform and not from the ship's, so they are in the same
                    // space as x and y.
                    gunPosX = data[start + 14];
                    gunPosY = data[start + 15];
                    // If the ship is not shooting, the gun points along the hull. Direction 3
                    // becomes index 12, which is rotation 3, variant 0.
                    dirOnTarget = dir*4;
                    if (shoot)
                    {
                        // This sets Global.Res1 and Res2, which are read next. It is called again
                        // for each gun because the target offset depends on the gun position.
                        CalcShootTargetPos(gunPosX, gunPosY);

                        int deltaX = Global.Res1 - gunPosX;
                        int deltaY = Global.Res2 - gunPosY;
                        dirOnTarget = FindClosestDir16(deltaX, deltaY);
                    }
                    // Drops the ship's rotation and the radar offset before the turret is placed.
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(gunPosX, gunPosY);

                    PaintTurret(dirOnTarget, shootTime);

                    gunPosX = data[start + 16];
                    gunPosY = data[start + 17];
                    dirOnTarget = dir*4;
                    if (shoot)
                    {
                        CalcShootTargetPos(gunPosX, gunPosY);

                        int deltaX = Global.Res1 - gunPosX;
                        int deltaY = Global.Res2 - gunPosY;
                        dirOnTarget = FindClosestDir16(deltaX, deltaY);
                    }
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(gunPosX, gunPosY);

                    PaintTurret(dirOnTarget, shootTime);
                }
            }
            break;
        case UNIT_TANK:
            {
                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dir = data[start + 13];
                    // The base uses the hull direction from field 13 before dir is replaced by the
                    // aim direction.
                    PaintTankBase(dir, Global.RoundFixed(data[start + 4]));

                    if (UnitShoots(start))
                    {
                        // The aim is taken from the unit position, since the tank gun sits at x,
                        // y.
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    // A 16-direction index splits into a rotation (index >> 2) and one of four
                    // sprites (index & 3). For example, 13 gives rotation 3 and the second sprite.
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.MortarGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.MortarGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.MortarGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.MortarGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_ROCKET_TANK:
            {
                if (RectOverlapsRealViewport(AM.TankBaseMove1_VisBoxMinX + x, AM.TankBaseMove1_VisBoxMaxX + x,
                    AM.TankBaseMove1_VisBoxMinY + y, AM.TankBaseMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dir = data[start + 13];
                    PaintTankBase(dir, Global.RoundFixed(data[start + 4]));

                    if (UnitShoots(start))
                    {
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.RocketGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.RocketGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.RocketGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.RocketGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_MECH:
            {
                if (RectOverlapsRealViewport(AM.MechMove_VisBoxMinX + x, AM.MechMove_VisBoxMaxX + x,
                    AM.MechMove_VisBoxMinY + y, AM.MechMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.MechMove, Global.RoundFixed(data[start + 4]));

                    // The mech stores no direction, so an idle gun uses index 12, which is
                    // rotation 3 with the first sprite.
                    int dir = 12;
                    if (UnitShoots(start))
                    {
                        CalcShootTargetPos(x, y);

                        int deltaX = Global.Res1 - x;
                        int deltaY = Global.Res2 - y;
                        dir = FindClosestDir16(deltaX, deltaY);

                        shootTime = (Time - bornTime) % 50;
                    }
                    AnimPlayer.Rotate(dir >> 2);

                    switch (dir & 3)
                    {
                    case 0: AnimPlayer.Paint(AM.MechGunShoot1, shootTime); break;
                    case 1: AnimPlayer.Paint(AM.MechGunShoot2, shootTime); break;
                    case 2: AnimPlayer.Paint(AM.MechGunShoot3, shootTime); break;
                    case 3: AnimPlayer.Paint(AM.MechGunShoot4, shootTime); break;
                    }
                }
            }
            break;
        case UNIT_MESSER:
            {
                if (RectOverlapsRealViewport(AM.MesserHull_VisBoxMinX + x, AM.MesserHull_VisBoxMaxX + x,
                    AM.MesserHull_VisBoxMinY + y, AM.MesserHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    // Field 13 and the limit 3 are given to CalcHullTime to choose the hull frame.
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.MesserHull, hullTime);
                    // The propeller offset is applied on top of the hull transform.
                    AnimPlayer.Translate(AM.MesserHull_PropPosX, AM.MesserHull_PropPosY);

                    // This keeps the propeller inside its rotate segment, looping every
                    // Prop_RotateDuration ticks after Prop_RotateStart.
                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_SWEEP_FORWARD:
            {
                if (RectOverlapsRealViewport(AM.SweepForwardHull_VisBoxMinX + x, AM.SweepForwardHull_VisBoxMaxX + x,
                    AM.SweepForwardHull_VisBoxMinY + y, AM.SweepForwardHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.SweepForwardHull, hullTime);
                    AnimPlayer.Translate(AM.SweepForwardHull_PropPosX, AM.SweepForwardHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_BIPLANE:
            {
                if (RectOverlapsRealViewport(AM.BiplaneHull_VisBoxMinX + x, AM.BiplaneHull_VisBoxMaxX + x,
                    AM.BiplaneHull_VisBoxMinY + y, AM.BiplaneHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.BiplaneHull, hullTime);
                    AnimPlayer.Translate(AM.BiplaneHull_PropPosX, AM.BiplaneHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_BIPLANE_KAM:
            {
                if (RectOverlapsRealViewport(AM.BiplaneKamHull_VisBoxMinX + x, AM.BiplaneKamHull_VisBoxMaxX + x,
                    AM.BiplaneKamHull_VisBoxMinY + y, AM.BiplaneKamHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.BiplaneKamHull, hullTime);
                    AnimPlayer.Translate(AM.BiplaneKamHull_PropPosX, AM.BiplaneKamHull_PropPosY);

                    AnimPlayer.Paint(AM.Prop, AM.Prop_RotateStart + (Time - bornTime) % AM.Prop_RotateDuration);
                }
            }
            break;
        case UNIT_TWIN_BOOM:
            {
                if (RectOverlapsRealViewport(AM.TwinBoomHull_VisBoxMinX + x, AM.TwinBoomHull_VisBoxMaxX + x,
                    AM.TwinBoomHull_VisBoxMinY + y, AM.TwinBoomHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.TwinBoomHull, hullTime);
                }
            }
            break;
        case UNIT_GREEN_ALIEN:
            {
                if (RectOverlapsRealViewport(AM.GreenAlienHull_VisBoxMinX + x, AM.GreenAlienHull_VisBoxMaxX + x,
                    AM.GreenAlienHull_VisBoxMinY + y, AM.GreenAlienHull_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    int hullTime = CalcHullTime(data[start + 13], 3);

                    AnimPlayer.Paint(AM.GreenAlienHull, hullTime);
                }
            }
            break;
        case UNIT_RED_ALIEN:
            {
                if (RectOverlapsRealViewport(AM.RedAlienMove_VisBoxMinX + x, AM.RedAlienMove_VisBoxMaxX + x,
                    AM.RedAlienMove_VisBoxMinY + y, AM.RedAlienMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.RedAlienMove, Time - bornTime);
                }
            }
            break;
        case UNIT_QUAD_MINE_LAYER:
            {
                if (RectOverlapsRealViewport(AM.QuadMineMove_VisBoxMinX + x, AM.QuadMineMove_VisBoxMaxX + x,
                    AM.QuadMineMove_VisBoxMinY + y, AM.QuadMineMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.QuadMineMove, Time - bornTime);
                }
            }
            break;
        case UNIT_TRI_MINE_LAYER:
            {
                if (RectOverlapsRealViewport(AM.TriMineMove_VisBoxMinX + x, AM.TriMineMove_VisBoxMaxX + x,
                    AM.TriMineMove_VisBoxMinY + y, AM.TriMineMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    AnimPlayer.Paint(AM.TriMineMove, Time - bornTime);
                }
            }
            break;
        case UNIT_DIRIGIBLE:
            {
                if (RectOverlapsRealViewport(AM.DirigibleMove_VisBoxMinX + x, AM.DirigibleMove_VisBoxMaxX + x,
                    AM.DirigibleMove_VisBoxMinY + y, AM.DirigibleMove_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);
                    AnimPlayer.Rotate(data[start + 13]); // Direction

                    AnimPlayer.Paint(AM.DirigibleMove, Time - bornTime);
                }
            }
            break;
        case UNIT_TRUCK:
            {
                if (RectOverlapsRealViewport(AM.TruckMove1_VisBoxMinX + x, AM.TruckMove1_VisBoxMaxX + x,
                    AM.TruckMove1_VisBoxMinY + y, AM.TruckMove1_VisBoxMaxY + y))
                {
                    AnimPlayer.CopySavedTransform();
                    AnimPlayer.Translate(x, y);

                    int dirAndCrash = data[start + 13];
                    AnimPlayer.Rotate(dirAndCrash >> 1);

                    // Field 22 drives both the move animation and the wheel spin. The wheels
                    // therefore turn only as far as the truck has moved.
                    int movePtsTime = data[start + 22];

                    switch (dirAndCrash & 1)
                    {
                    case 0:
                        // The wheel node's time is overridden only for this paint, and
                        // ResetNodeParams clears it so the override does not carry into later
                        // units. The second variant has no such override.
                        AnimPlayer.SetNodeTime(AM.TruckMove1_Wheels, AM.TruckMove1_WheelsRotateStart + movePtsTime % AM.TruckMove1_WheelsRotateDuration);
                        AnimPlayer.Paint(AM.TruckMove1, movePtsTime);
                        AnimPlayer.ResetNodeParams();
                        break;
                    case 1:
                        AnimPlayer.Paint(AM.TruckMove2, movePtsTime);
                        break;
                    }
                }
            }
            break;
        }
    }
    // No case changes start, so this is the only place the loop advances.
    start = next;
}

// Restores the transform saved at entry, after both passes.
AnimPlayer.RestoreTransform();
    }
}
