/**
 * Shared static map state. Data holds unit records back to back from Units1Start up to UnitsEnd,
 * with each field read at a fixed offset from the record base.
 */
class Map {

    static boolean SlowMoMode;
    static int Time;
    static int Units1Start;
    static int UnitsEnd;
    static final int[] Data = new int[0x40ad]; // Unit records and other shared map state

    /**
     * Advances every active unit by one frame. It moves the unit along its path unless a unit
     * ahead blocks it, applies passed markers, resets it at the path end, then refreshes pose,
     * boxes and shots by kind and updates scraps. Fields used: +0 kind, +1 start time or -1, +2
     * state, +3 path, +4 X2, +5 speed, +6 next marker, +7 and +8 position, +10 fire gate, +12
     * scraps, +13 onward per kind.
     */
    static void UpdateUnits() {
        int nextUnit;
        for (int i = Units1Start; i < UnitsEnd; i = nextUnit) {
            int unitKind = Data[i + 0];
            // The stride comes from CalcUnitEnd because record length depends on the kind. It is
            // read before the active check so that inactive records are still stepped over. It
            // must return a value above i, or the loop never ends.
            nextUnit = CalcUnitEnd(i, unitKind); // Next unit base pointer
            // time0 is also the base of every firing cadence below, counted as Time - time0.
            int time0 = Data[i + 1]; // Start time, -1 when the unit is inactive
            if (time0 != -1) {
                int unitStartX2 = Data[i + 4]; // X2 position at the start of this frame
                int pathRef = Data[i + 3]; // Current path reference
                // canFire gates movement and the per-kind update, but not the path-end check,
                // markers or scraps.
                boolean canFire = Data[i + 10] > 0; // Positive while the unit is active
                int unitX2 = unitStartX2; // X2 position after this frame's move
                // No move happens on the frame the unit started (Time == time0), while canFire is
                // false, or while Data[i + 2] is 1. The path-end check, markers and position below
                // still run.
                if (canFire && Time != time0 && Data[i + 2] != 1) { // Moves unless in state 1
                    boolean canMove = true; // False if blocked by another unit in the same corridor
                    int newX2 = unitStartX2 + Data[i + 5]; // Candidate X2 before blocking checks
                    if (SlowMoMode) { // Slow motion divides movement speed by five
                        // Integer division truncates toward zero, so speed 12 becomes 2, 4 becomes
                        // 0 and -7 becomes -1. Units slower than 5 stand still in slow motion.
                        newX2 = unitStartX2 + Data[i + 5] / 5;
                    }
                    // Only these kinds are ever held back. Every other kind moves freely, however
                    // crowded its path.
                    if (unitKind == 0 || unitKind == 1 || unitKind == 3 || unitKind == 4 || unitKind == 16) { // Units that may block each other on a path
                        GetPathUnitRefsList(pathRef);
                        // Global.Res1 to Res4 are shared output slots that the next helper call
                        // overwrites. Each result is copied into a local right after the call that
                        // produced it.
                        int refsOffset = Global.Res1; // Start of unit references on the path
                        int refsCount = Global.Res2; // Number of unit references on the path
                        int maxPos = -2147483648; // This unit's front edge after the move
                        for (int j = 0; j < refsCount; j++) {
                            int leaderRef = Data[refsOffset + j]; // Candidate leader unit in front
                            // The path's reference list contains this unit too, and inactive
                            // records stay in it, so both are skipped.
                            if (leaderRef != i && Data[leaderRef + 1] != -1) { // Not self and active
                                int leaderStartX2 = Data[leaderRef + 4]; // Leader X2 position
                                // Only units whose frame-start X2 is strictly greater count as
                                // leaders. Two units at the same X2 never block each other.
                                if (leaderStartX2 > unitStartX2) {
                                    // MIN_VALUE marks maxPos as not yet computed. The unit's own
                                    // width is looked up once, and only after some unit ahead has
                                    // been found.
                                    if (maxPos == -2147483648) {
                                        int myWidthFixed = 0; // Current unit width in fixed-point coordinates
                                        switch (unitKind) {
                                            case 0:
                                                myWidthFixed = Global.FixedFromInt(AM.BatiskafMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 1:
                                                myWidthFixed = Global.FixedFromInt(AM.DassboatMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 3:
                                            case 4:
                                                myWidthFixed = Global.FixedFromInt(AM.TankBaseMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                            case 16:
                                                myWidthFixed = Global.FixedFromInt(AM.TruckMove1_MoveCellMaxX);
                                                maxPos = newX2 + myWidthFixed;
                                                break;
                                        }
                                    }
                                    int leaderKind = Data[leaderRef + 0]; // Leader unit kind
                                    int minPos = 0; // Leader's rear edge
                                    switch (leaderKind) {
                                        case 0:
                                            minPos = Global.FixedFromInt(AM.BatiskafMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 1:
                                            minPos = Global.FixedFromInt(AM.DassboatMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 3:
                                        case 4:
                                            minPos = Global.FixedFromInt(AM.TankBaseMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                        case 16:
                                            minPos = Global.FixedFromInt(AM.TruckMove1_MoveCellMinX) + leaderStartX2;
                                            break;
                                    }
                                    // This compares the unit's front edge after the move with the
                                    // leader's rear edge at frame start. Example in fixed units:
                                    // newX2 = 100 and width 20 give maxPos = 120. A leader at 130
                                    // with a rear offset of -15 gives minPos = 115, and 120 > 115
                                    // blocks. Equal edges do not block.
                                    if (maxPos > minPos) {
                                        canMove = false;
                                        // One blocking leader is enough, so the scan stops at the
                                        // first one.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A blocked unit does not creep up to the leader. It keeps its old X2 for the
                    // whole frame and tries again next frame at the same speed.
                    if (canMove) { // No leader vehicle blocks movement
                        Data[i + 4] = newX2;
                        unitX2 = newX2;
                    }
                }
                int pathLen = GetPathLen(pathRef); // Current path length
                // Reaching exactly pathLen counts as the end. This check also runs when the unit
                // did not move, for example when blocked or when Data[i + 2] is 1. A reset unit
                // gets no per-kind or scraps update this frame.
                if (unitX2 >= pathLen) { // Unit finished the path
                    ResetUnit(i);
                } else {
                    int pathMarkerRef = Data[i + 6]; // Active path marker, 0 when none is left
                    // Markers form a chain through nextMarker, and 0 ends it. A unit with no
                    // markers left skips the loop.
                    while (pathMarkerRef != 0) { // Skip all path markers already passed
                        UnpackPathMarker(pathRef, pathMarkerRef);
                        int nextMarker = Global.Res1; // Next path marker id
                        int markerType = Global.Res2; // 2 = speed change
                        int markerX2 = Global.Res3; // Marker X2 position
                        int markerData = Global.Res4; // New speed for a speed change marker
                        // A marker at exactly unitX2 counts as passed. Several markers can be
                        // passed in one frame, and their speed changes apply in order, so the last
                        // one wins. The new speed takes effect next frame, since this frame's move
                        // already used the old speed.
                        if (unitX2 < markerX2) break; // Current marker is still ahead of the unit
                        pathMarkerRef = nextMarker;
                        if (markerType == 2) { // Change speed
                            Data[i + 5] = markerData;
                        }
                    } // End skipping all path markers already passed
                    // Store the first marker not yet reached, or 0, so the next frame resumes the
                    // chain here instead of at its start.
                    Data[i + 6] = pathMarkerRef;

                    CalcPathPoint(pathRef, unitX2);
                    int unitX = Global.Res1; // Current unit X
                    int unitY = Global.Res2; // Current unit Y
                    int tangentX = Global.Res3; // Current path tangent X
                    int tangentY = Global.Res4; // Current path tangent Y
                    int boxStart = 0; // First output collision-box field for this unit kind
                    // The position is stored even when canFire is false, so Data[i + 7] and Data[i
                    // + 8] always match unitX2 after the move.
                    Data[i + 7] = unitX;
                    Data[i + 8] = unitY;
                    switch (unitKind) { // Per-kind update
                        case 0: { // Batiskaf
                            if (canFire) {
                                // The 16-way result is stored in Data[i + 13] despite the local's
                                // name. The >> 2 below turns it into the four-step rotation used
                                // when firing.
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                int radialX = 0; // Radial vector X for rotated collision data
                                int radialY = 0; // Radial vector Y for rotated collision data
                                Data[i + 13] = rotationDir4;
                                CalcRadialVec16(rotationDir4);
                                radialX = Global.Res1;
                                radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.BatiskafMove1_CollisionBoxMinX, AM.BatiskafMove1_CollisionBoxMaxX,
                                        AM.BatiskafMove1_CollisionBoxMinY, AM.BatiskafMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);
                                // Fires when 7, 37, 67 and so on frames have passed since time0.
                                // It also requires the 16-way direction to be a multiple of 4, so
                                // it lines up with one of the four turns Rotate takes. For
                                // example, 8 gives Rotate(2), while 9 fires nothing.
                                if (UnitShoots(i) && (Time - time0) % 30 == 7 && (rotationDir4 & 3) == 0) {
                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(rotationDir4 >> 2);

                                    AnimPlayer.TransformPoint(AM.BatiskafMove1_Bullet1PosX, AM.BatiskafMove1_Bullet1PosY);
                                    int bullet1X = Global.Res1; // Bullet 1 source X
                                    int bullet1Y = Global.Res2; // Bullet 1 source Y
                                    AnimPlayer.TransformPoint(AM.BatiskafMove1_Bullet2PosX, AM.BatiskafMove1_Bullet2PosY);
                                    int bullet2X = Global.Res1; // Bullet 2 source X
                                    int bullet2Y = Global.Res2; // Bullet 2 source Y
                                    // The >> 1 floors the midpoint: 3 and 6 give 4, and -3 and 0
                                    // give -2. Both bullets reuse one velocity aimed from this
                                    // midpoint, so they fly parallel rather than converging on the
                                    // target.
                                    int midBulletX = (bullet1X + bullet2X) >> 1; // Middle bullet X
                                    int midBulletY = (bullet1Y + bullet2Y) >> 1; // Middle bullet Y
                                    CalcShootTargetPos(midBulletX, midBulletY);
                                    // The velocity is computed once so both bullets share it.
                                    CalcVel(Global.Res1 - midBulletX, Global.Res2 - midBulletY, Script.Batiskaf_fBulletSpeed);
                                    int bulletVelX = Global.Res1; // Bullet velocity X
                                    int bulletVelY = Global.Res2; // Bullet velocity Y

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(5);
                                    NewBullet_SetPos(bullet1X, bullet1Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(5);
                                    NewBullet_SetPos(bullet2X, bullet2Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of batiskaf logic

                        case 1: { // Dassboat
                            if (canFire) {
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;
                                CalcRadialVec16(rotationDir4);
                                int radialX = Global.Res1;
                                int radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.DassboatMove1_CollisionBoxMinX, AM.DassboatMove1_CollisionBoxMaxX,
                                        AM.DassboatMove1_CollisionBoxMinY, AM.DassboatMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 7 && (rotationDir4 & 3) == 0) {
                                    // This uses the same gate as the batiskaf but every 60 frames,
                                    // at 7, 67, 127 and so on frames after time0.
                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(rotationDir4 >> 2);

                                    AnimPlayer.TransformPoint(AM.DassboatMove1_Bullet1PosX, AM.DassboatMove1_Bullet1PosY);
                                    int bullet1X = Global.Res1; // Bullet 1 source X
                                    int bullet1Y = Global.Res2; // Bullet 1 source Y
                                    AnimPlayer.TransformPoint(AM.DassboatMove1_Bullet2PosX, AM.DassboatMove1_Bullet2PosY);
                                    int bullet2X = Global.Res1; // Bullet 2 source X
                                    int bullet2Y = Global.Res2; // Bullet 2 source Y
                                    int midBulletX = (bullet1X + bullet2X) >> 1; // Middle bullet X
                                    int midBulletY = (bullet1Y + bullet2Y) >> 1; // Middle bullet Y
                                    CalcShootTargetPos(midBulletX, midBulletY);
                                    CalcVel(Global.Res1 - midBulletX, Global.Res2 - midBulletY, Script.Dassboat_fBulletSpeed);
                                    int bulletVelX = Global.Res1; // Bullet velocity X
                                    int bulletVelY = Global.Res2; // Bullet velocity Y

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(10);
                                    NewBullet_SetPos(bullet1X, bullet1Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(10);
                                    NewBullet_SetPos(bullet2X, bullet2Y);
                                    NewBullet_SetVel(bulletVelX, bulletVelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of dassboat logic

                        case 2: { // Ship
                            if (canFire) {
                                // The ship and dirigible use a 4-way direction passed straight to
                                // Rotate, without the >> 2 that the 16-way kinds need.
                                int rotationDir4 = FindClosestDir4(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.Rotate(rotationDir4);

                                AnimPlayer.TransformRect(AM.ShipNormal_CollisionBoxMinX, AM.ShipNormal_CollisionBoxMaxX,
                                        AM.ShipNormal_CollisionBoxMinY, AM.ShipNormal_CollisionBoxMaxY);
                                // The ship's box starts at i + 18 because the turret positions
                                // fill i + 14 to i + 17. Those are rewritten every frame, not only
                                // on firing frames.
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                AnimPlayer.TransformPoint(AM.ShipNormal_Turret1PosX, AM.ShipNormal_Turret1PosY);
                                int turret1X = Global.Res1; // Turret 1 position X
                                int turret1Y = Global.Res2; // Turret 1 position Y
                                Data[i + 14] = turret1X;
                                Data[i + 15] = turret1Y;

                                AnimPlayer.TransformPoint(AM.ShipNormal_Turret2PosX, AM.ShipNormal_Turret2PosY);
                                int turret2X = Global.Res1; // Turret 2 position X
                                int turret2Y = Global.Res2; // Turret 2 position Y
                                Data[i + 16] = turret2X;
                                Data[i + 17] = turret2Y;

                                // A remainder of 0 includes the start frame itself, so the unit
                                // fires on the frame it appears and then every 60 frames. Every
                                // kind with an == 0 cadence behaves the same way.
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) {
                                    CalcShootTargetPos(turret1X, turret1Y);
                                    int turret1TargetX = Global.Res1; // Turret 1 target X
                                    int turret1TargetY = Global.Res2; // Turret 1 target Y
                                    int turret1DeltaX = turret1TargetX - turret1X;
                                    int turret1DeltaY = turret1TargetY - turret1Y;
                                    // The 16-way direction only picks the muzzle offsets. The
                                    // velocity is aimed along the exact delta.
                                    int turret1Dir = FindClosestDir16(turret1DeltaX, turret1DeltaY);
                                    CalcVel(turret1DeltaX, turret1DeltaY, Script.Ship_fBulletSpeed);
                                    int turret1VelX = Global.Res1;
                                    int turret1VelY = Global.Res2;

                                    // Turret 1: bullets 1 and 2

                                    // Bullet 1 (turret 1)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet1Pos(turret1X, turret1Y, turret1Dir);
                                    NewBullet_SetVel(turret1VelX, turret1VelY);
                                    EndNewBullet();

                                    // Bullet 2 (turret 1)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet2Pos(turret1X, turret1Y, turret1Dir);
                                    NewBullet_SetVel(turret1VelX, turret1VelY);
                                    EndNewBullet();

                                    // Turret 1's values were kept in locals because this call
                                    // overwrites Global.Res1 and Global.Res2.
                                    CalcShootTargetPos(turret2X, turret2Y);
                                    int turret2TargetX = Global.Res1; // Turret 2 target X
                                    int turret2TargetY = Global.Res2; // Turret 2 target Y
                                    int turret2DeltaX = turret2TargetX - turret2X;
                                    int turret2DeltaY = turret2TargetY - turret2Y;
                                    int turret2Dir = FindClosestDir16(turret2DeltaX, turret2DeltaY);
                                    CalcVel(turret2DeltaX, turret2DeltaY, Script.Ship_fBulletSpeed);
                                    int turret2VelX = Global.Res1;
                                    int turret2VelY = Global.Res2;

                                    // Turret 2: bullets 1 and 2

                                    // Bullet 1 (turret 2)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet1Pos(turret2X, turret2Y, turret2Dir);
                                    NewBullet_SetVel(turret2VelX, turret2VelY);
                                    EndNewBullet();

                                    // Bullet 2 (turret 2)
                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(16);
                                    SetTurretBullet2Pos(turret2X, turret2Y, turret2Dir);
                                    NewBullet_SetVel(turret2VelX, turret2VelY);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of ship logic

                        case 3:
                        case 4: { // Mortar and rocket tank base
                            if (canFire) {
                                int rotationDir4 = FindClosestDir16(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;

                                CalcRadialVec16(rotationDir4);
                                int radialX = Global.Res1;
                                int radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.TankBaseMove1_CollisionBoxMinX, AM.TankBaseMove1_CollisionBoxMaxX,
                                        AM.TankBaseMove1_CollisionBoxMinY, AM.TankBaseMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Mortar stuff
                                if (unitKind == 3) {
                                    if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                        CalcShootTargetPos(unitX, unitY);
                                        int bulletDir = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);
                                        // Unlike the ship's, this velocity follows the rounded
                                        // 16-way direction, so shots travel along one of 16
                                        // headings rather than exactly at the target.
                                        CalcVel16(bulletDir, Script.MortarTank_fBulletSpeed);
                                        int bulletVelX = Global.Res1; // Bullet velocity X
                                        int bulletVelY = Global.Res2; // Bullet velocity Y
                                        // Both positions come back in all four Global.Res slots,
                                        // so read them before any other helper call.
                                        GetMortarGunBulletsPos(unitX, unitY, bulletDir); // Both bullet positions in Res1..Res4
                                        int bullet1X = Global.Res1; // Bullet 1 source X
                                        int bullet1Y = Global.Res2; // Bullet 1 source Y
                                        int bullet2X = Global.Res3; // Bullet 2 source X
                                        int bullet2Y = Global.Res4; // Bullet 2 source Y

                                        BeginNewBullet();
                                        NewBullet_SetType(6); // Bullet 1 (mortar)
                                        NewBullet_SetDamage(20);
                                        NewBullet_SetPos(bullet1X, bullet1Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6); // Bullet 2 (mortar)
                                        NewBullet_SetDamage(20);
                                        NewBullet_SetPos(bullet2X, bullet2Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();
                                    } // End if we shoot
                                } // End if this is mortar tank

                                // Rocket tank stuff
                                else { // not mortar tank
                                    // Every case of the switch below writes all four values, since
                                    // rocketDir16 & 3 is always 0 to 3. The zero start values only
                                    // satisfy definite assignment.
                                    int bullet1X = 0; // Bullet 1 source X
                                    int bullet1Y = 0; // Bullet 1 source Y
                                    int bullet2X = 0; // Bullet 2 source X
                                    int bullet2Y = 0; // Bullet 2 source Y

                                    if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                        CalcShootTargetPos(unitX, unitY);
                                        int rocketDir16 = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);
                                        CalcVel16(rocketDir16, Script.RocketTank_fBulletSpeed);
                                        int bulletVelX = Global.Res1; // Bullet velocity X
                                        int bulletVelY = Global.Res2; // Bullet velocity Y

                                        AnimPlayer.SetPos(unitX, unitY);
                                        AnimPlayer.Rotate(rocketDir16 >> 2);

                                        // Rotate applies the quarter turns (rocketDir16 >> 2), and
                                        // the low two bits pick one of four shoot poses for the
                                        // steps in between. For example, 13 gives Rotate(3) and
                                        // the pose of case 1.
                                        switch (rocketDir16 & 3) {
                                            case 0:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot1_Bullet1PosX, AM.RocketGunShoot1_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot1_Bullet2PosX, AM.RocketGunShoot1_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 1:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot2_Bullet1PosX, AM.RocketGunShoot2_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot2_Bullet2PosX, AM.RocketGunShoot2_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 2:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot3_Bullet1PosX, AM.RocketGunShoot3_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot3_Bullet2PosX, AM.RocketGunShoot3_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                            case 3:
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot4_Bullet1PosX, AM.RocketGunShoot4_Bullet1PosY);
                                                bullet1X = Global.Res1;
                                                bullet1Y = Global.Res2;
                                                AnimPlayer.TransformPoint(AM.RocketGunShoot4_Bullet2PosX, AM.RocketGunShoot4_Bullet2PosY);
                                                bullet2X = Global.Res1;
                                                bullet2Y = Global.Res2;
                                                break;
                                        } // End find bullet spawn points

                                        BeginNewBullet();
                                        NewBullet_SetType(12); // Bullet 1 (rocket tank)
                                        NewBullet_SetDamage(25);
                                        NewBullet_SetPos(bullet1X, bullet1Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(12); // Bullet 2 (rocket tank)
                                        NewBullet_SetDamage(25);
                                        NewBullet_SetPos(bullet2X, bullet2Y);
                                        NewBullet_SetVel(bulletVelX, bulletVelY);
                                        EndNewBullet();
                                    } // End if shoot
                                } // End if this is rocket tank
                            } // End if we can shoot
                            break;
                        } // End of tank base logic

                        case 5: { // Mech
                            if (canFire) {
                                // The mech and red alien boxes are local boxes shifted to the unit
                                // position, with no rotation. They start at i + 13 because these
                                // kinds store no direction.
                                SetABox(i + 13, AM.MechMove_CollisionBoxMinX + unitX, AM.MechMove_CollisionBoxMaxX + unitX,
                                        AM.MechMove_CollisionBoxMinY + unitY, AM.MechMove_CollisionBoxMaxY + unitY); // Collision box in global coordinates

                                if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                    CalcShootTargetPos(unitX, unitY);
                                    int gunDir16 = FindClosestDir16(Global.Res1 - unitX, Global.Res2 - unitY);

                                    BeginNewBullet(); // Bullet (mech)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(50);

                                    AnimPlayer.SetPos(unitX, unitY);
                                    AnimPlayer.Rotate(gunDir16 >> 2);

                                    switch (gunDir16 & 3) {
                                        case 0: AnimPlayer.TransformPoint(AM.MechGunShoot1_BulletPosX, AM.MechGunShoot1_BulletPosY); break;
                                        case 1: AnimPlayer.TransformPoint(AM.MechGunShoot2_BulletPosX, AM.MechGunShoot2_BulletPosY); break;
                                        case 2: AnimPlayer.TransformPoint(AM.MechGunShoot3_BulletPosX, AM.MechGunShoot3_BulletPosY); break;
                                        case 3: AnimPlayer.TransformPoint(AM.MechGunShoot4_BulletPosX, AM.MechGunShoot4_BulletPosY); break;
                                    }
                                    // The position must be set before CalcVel16 runs, because that
                                    // call replaces Global.Res1 and Global.Res2 with the velocity.
                                    NewBullet_SetPos(Global.Res1, Global.Res2);

                                    CalcVel16(gunDir16, Script.Mech_fBulletSpeed);
                                    NewBullet_SetVel(Global.Res1, Global.Res2);
                                    EndNewBullet();
                                } // End if we shoot
                            } // End if we can shoot
                            break;
                        } // End of mech logic

                        case 6: { // Messer
                            if (canFire) {
                                // When Data[i + 2] is not 0, the hull is posed with roll 0 for
                                // this frame. The roll stored in Data[i + 13] stays unchanged
                                // until the next state-0 frame.
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    // UpdateRoll starts from the roll stored last frame and reads
                                    // only the X component of the tangent.
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                // The hull animation time comes from the roll, so the collision
                                // boxes and gun markers below follow the current roll.
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                // Each GetRect for this unit comes after SetPos at the unit
                                // position.
                                AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 40 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (messer)
                                    NewBullet_SetType(1);
                                    NewBullet_SetDamage(15);
                                    AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_Gun1Marker, fullTime);
                                    // GetRect results follow the SetABox order: min X, max X, min
                                    // Y, max Y. So (Res1, Res3) is the marker's min X, min Y
                                    // corner. The shot goes straight along -Y whatever the roll or
                                    // target.
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.Messer_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (messer)
                                    NewBullet_SetType(1);
                                    NewBullet_SetDamage(15);
                                    AnimPlayer.GetRect(AM.MesserHull, AM.MesserHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.Messer_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 7: { // Sweep forward
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 50 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (sweep forward)
                                    NewBullet_SetType(9);
                                    NewBullet_SetDamage(20);
                                    AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_Gun1Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.SweepForward_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (sweep forward)
                                    NewBullet_SetType(9);
                                    NewBullet_SetDamage(20);
                                    AnimPlayer.GetRect(AM.SweepForwardHull, AM.SweepForwardHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.SweepForward_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        // The biplane and the kamikaze biplane update roll and boxes only and
                        // never spawn bullets here.
                        case 8: { // Biplane
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                AnimPlayer.SetPos(unitX, unitY);
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.GetRect(AM.BiplaneHull, AM.BiplaneHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.BiplaneHull, AM.BiplaneHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 9: { // Biplane kamikaze
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                AnimPlayer.SetPos(unitX, unitY);
                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.GetRect(AM.BiplaneKamHull, AM.BiplaneKamHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.BiplaneKamHull, AM.BiplaneKamHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 10: { // Twin boom
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_CollisionBox1, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_CollisionBox2, fullTime);
                                SetABox(i + 18, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 40 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet 1 (twin boom)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(25);
                                    AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_Gun1Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.TwinBoom_fBulletSpeed);
                                    EndNewBullet();

                                    BeginNewBullet(); // Bullet 2 (twin boom)
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(25);
                                    AnimPlayer.GetRect(AM.TwinBoomHull, AM.TwinBoomHull_Gun2Marker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.TwinBoom_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 11: { // Green alien
                            if (canFire) {
                                int unitDir32 = 0; // Current roll
                                int fullTime = 0; // Hull animation time for the current roll

                                // Rotation
                                if (Data[i + 2] == 0) { // Roll is only updated in state 0
                                    int rotationDir32 = Data[i + 13];
                                    rotationDir32 = UpdateRoll(rotationDir32, tangentX, 3);
                                    unitDir32 = rotationDir32;
                                    Data[i + 13] = rotationDir32;
                                }

                                fullTime = CalcHullTime(unitDir32, 3);

                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.GreenAlienHull, AM.GreenAlienHull_CollisionBox, fullTime);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) { // Shoot
                                    BeginNewBullet(); // Bullet (green alien)
                                    NewBullet_SetType(4);
                                    NewBullet_SetDamage(50);
                                    AnimPlayer.GetRect(AM.GreenAlienHull, AM.GreenAlienHull_GunMarker, fullTime);
                                    NewBullet_SetPos(Global.Res1, Global.Res3);
                                    NewBullet_SetVel(0, -Script.GreenAlien_fBulletSpeed);
                                    EndNewBullet();
                                } // End if we shoot
                            } // if canFire
                            break;
                        }

                        case 12: { // Red alien
                            if (canFire) {
                                SetABox(i + 13, AM.RedAlienMove_CollisionBoxMinX + unitX, AM.RedAlienMove_CollisionBoxMaxX + unitX,
                                        AM.RedAlienMove_CollisionBoxMinY + unitY, AM.RedAlienMove_CollisionBoxMaxY + unitY); // Collision box in global coordinates

                                // Shooting
                                if (UnitShoots(i) && (Time - time0) % 60 == 0) { // Shoot
                                    RedAlienShoot(unitX, unitY, 3);
                                } // End if we shoot
                            } // End if canFire
                            break;
                        }

                        case 13: { // Quad mine
                            if (canFire) {
                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                // Mines use the frames since time0 as animation time, so their
                                // boxes follow the animation frame by frame.
                                AnimPlayer.GetRect(AM.QuadMineMove, AM.QuadMineMove_CollisionBox1, Time - time0);
                                SetABox(i + 13, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                AnimPlayer.GetRect(AM.QuadMineMove, AM.QuadMineMove_CollisionBox2, Time - time0);
                                // With no direction slot, the boxes start at i + 13 and take four
                                // fields each: i + 13 to i + 16, then i + 17 to i + 20. Two-box
                                // hull kinds use i + 14 to i + 17 and i + 18 to i + 21 instead.
                                SetABox(i + 17, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 14: { // Tri mine
                            if (canFire) {
                                // Collision boxes
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.GetRect(AM.TriMineMove, AM.TriMineMove_CollisionBox, Time - time0);
                                SetABox(i + 13, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 15: { // Dirigible
                            if (canFire) {
                                int rotationDir4 = FindClosestDir4(tangentX, tangentY);
                                Data[i + 13] = rotationDir4;

                                // Collision box
                                AnimPlayer.SetPos(unitX, unitY);
                                AnimPlayer.Rotate(rotationDir4);

                                AnimPlayer.TransformRect(AM.DirigibleMove_CollisionBoxMinX, AM.DirigibleMove_CollisionBoxMaxX,
                                        AM.DirigibleMove_CollisionBoxMinY, AM.DirigibleMove_CollisionBoxMaxY);
                                SetABox(i + 14, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                            } // if canFire
                            break;
                        }

                        case 16: { // Truck
                            if (canFire) {
                                // The truck uses an 8-way direction with CalcRadialVec8, while the
                                // other blocking kinds use 16 ways.
                                int rotationDir8 = FindClosestDir8(tangentX, tangentY);
                                Data[i + 13] = rotationDir8;

                                // Collision box
                                CalcRadialVec8(rotationDir8);
                                int radialX = Global.Res1, radialY = Global.Res2;
                                boxStart = i + 14; // RBox
                                CalcRBox(boxStart, AM.TruckMove1_CollisionBoxMinX, AM.TruckMove1_CollisionBoxMaxX,
                                        AM.TruckMove1_CollisionBoxMinY, AM.TruckMove1_CollisionBoxMaxY,
                                        unitX, unitY, radialX, radialY);

                                // Counter advances only on frames where the truck changed position
                                if (unitX2 != unitStartX2) {
                                    // This counts only frames where X2 changed. Blocked frames,
                                    // the start frame and state 1 leave it unchanged.
                                    Data[i + 22]++;
                                }
                            } // if canFire
                            break;
                        }
                    } // End of unitKind switches

                    // Scraps
                    int unitScraps = Data[i + 12]; // Scraps state
                    // Scraps are updated for every active unit still on its path, whether or not
                    // canFire holds.
                    Data[i + 12] = UpdateScraps(unitScraps);
                } // End unit exists on the path
            } // End unit active
        } // End of data units loop
    } // End of UpdateUnits
}
