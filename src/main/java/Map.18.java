// Trains (update, reset, paint, scraps, collision and anim marking) and the thing table setup.
// Members used here but declared elsewhere in Map:
//   static void CalcShootTargetPos(int GunPosX, int GunPosY)
//   static int GetPathLen(int PathOffset)
//   static void CalcPathPoint(int PathOffset, int fDisp)
//   static void BeginNewBullet()
//   static void NewBullet_SetType(int Type)
//   static void NewBullet_SetDamage(int Damage)
//   static void NewBullet_SetPos(int x, int y)
//   static void NewBullet_SetVel(int fx, int fy)
//   static void EndNewBullet()
//   static boolean YieldCollABox(int BoxStart)
//   static boolean YieldCollABox(int BoxMinX, int BoxMaxX, int BoxMinY, int BoxMaxY)
//   static void EndHandleColl()
//   static boolean ExitEnumCollGeom()
//   static void PaintFireHole()
//   static void SetTurretBullet1Pos(int TurretPosX, int TurretPosY, int TurretDirIndex)
//   static void SetTurretBullet2Pos(int TurretPosX, int TurretPosY, int TurretDirIndex)
//   static void PaintTurret(int TurretDirIndex, int ShootTime)
//   static void MarkAnimsForTurret()
//   static void GetMortarGunBulletsPos(int PosX, int PosY, int DirIndex)
//   static void MarkAnimsForMortarGun()
//   static void FreeScraps(int ScrapsHeadIndex)
//   static int AddDebris(int ScrapsHeadIndex, int RelPosX, int RelPosY)
//   static int AddDeathScraps(int ScrapsHeadIndex, int RelPosX, int RelPosY)
//   static int UpdateScraps(int ScrapsHeadIndex)
//   static void PaintScraps(int ScrapsHeadIndex, int OwnerPosX, int OwnerPosY)
//   static int FindClosestDir4(int x, int y)
//   static int FindClosestDir16(int x, int y)
//   static void CalcVel16(int DirIndex, int fSpeed)
//   static void CalcVel(int DirX, int DirY, int fSpeed)
//   static void ReadBuilding(int BuildingStart, int Health)
//   static int CalcThingEnd(int ThingStart, int ThingType)
//   static void HandleWeakEnemyDeath(int Score)
//   PaintMortarGun, SetABox, UnpackPathMarker
class Map
{
    static final int[] Data = new int[16557];

    // states
    static int PlayMode; // 2 = demo playback
    static int Time;
    static int CollDamage; // Integer.MAX_VALUE destroys at once
    static int DebrisPosX = Integer.MIN_VALUE;
    static int DebrisPosY;
    static boolean SlowMoMode; // player slow motion mode is active

    // layout
    static int TrainsStart;
    static int TrainsEnd;
    static int Things1Start;
    static int ThingsEnd;

    // Train layout: +0 next train, +1 creation time (-1 if inactive), +2 path offset, +3 position,
    // +4 velocity, +5 path marker index, +6 rotation, +7 cars.
    // Car types: 0 head, 1 turret car without turrets, 2 tank car, 3 turret car with two turrets.
    // Head / plain turret car (3): +0 type, +1 pos x, +2 pos y.
    // Turret car (10): +3/+4 turret 1 pos, +5 turret 1 health, +6/+7 turret 2 pos, +8 turret 2 health, +9 scraps.
    // Tank car (11): +3 health, +4 collision box, +8/+9 tank pos, +10 scraps.

    // update
    static void UpdateTrains() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            int CreationTime = Data[i + 1];
            if (CreationTime != -1)
            {
                int Pos = Data[i + 3];
                // On the creation tick the train stays put, but the firing checks below still see
                // an elapsed time of 0. Since 0 % 50 and 0 % 60 are both 0, armed cars fire on
                // their first update.
                if (Time - CreationTime != 0) // don't move on 1st update
                {
                    int Vel = Data[i + 4];
                    if (SlowMoMode)
                        Vel /= 5;
                    Pos += Vel;
                    Data[i + 3] = Pos;
                }

                int PathOffs = Data[i + 2];
                // At or beyond the path end the train is deactivated, and nothing else about it is
                // updated this tick.
                if (Pos >= GetPathLen(PathOffs))
                    ResetTrain(i);
                else
                {
                    // apply the path markers passed so far
                    int PathMarkerIdx;
                    int NextPathMarkerIdx;
                    // Markers form a chain through Global.Res1 that ends at index 0. The walk
                    // stops at the first marker the train hasn't reached, and +5 keeps that index
                    // so the next update resumes there. Markers must therefore be chained in order
                    // of position.
                    for (PathMarkerIdx = Data[i + 5]; PathMarkerIdx != 0; PathMarkerIdx = NextPathMarkerIdx)
                    {
                        UnpackPathMarker(PathOffs, PathMarkerIdx);
                        NextPathMarkerIdx = Global.Res1;
                        int MarkerType = Global.Res2;
                        if (Pos < Global.Res3) // not active yet
                            break;
                        if (MarkerType == 2) // new velocity
                            Data[i + 4] = Global.Res4;
                    }
                    Data[i + 5] = PathMarkerIdx;

                    // compute train rotation
                    CalcPathPoint(PathOffs, Pos); int PosX = Global.Res1; int PosY = Global.Res2;
                    // Global.Res3/Res4 from CalcPathPoint give the path direction, snapped here to
                    // one of 4 rotations. PaintTrains repeats the Rot - 1 passed to Rotate, so
                    // painted cars line up with the positions stored here.
                    int Rot = FindClosestDir4(Global.Res3, Global.Res4);
                    Data[i + 6] = Rot;

                    int FirstCar = i + 7;
                    // Cars are stacked toward negative local y. Each car steps back by its cell's
                    // max y, is placed there, then steps on by its min y to reach its far edge.
                    // For instance, with cells spanning -15..5, the first car sits at -5 and the
                    // second at -25.
                    int y = 0;
                    int i2 = FirstCar;
                    // Every car type must be 0 to 3, because any other value leaves i2 unchanged
                    // and the loop never ends. The same holds for the other car walks below.
                    while (i2 < NextTrain)
                    {
                        int Type = Data[i2 + 0];
                        switch (Type)
                        {
                            case 0: y -= AM.HeadCar_CellMaxY; break;
                            case 1: y -= AM.TurretCar_CellMaxY; break;
                            case 2: y -= AM.TankCar_CellMaxY; break;
                            case 3: y -= AM.TurretCar_CellMaxY; break;
                        }

                        // update position
                        AnimPlayer.SetPos(PosX, PosY);
                        AnimPlayer.Rotate(Rot - 1);
                        AnimPlayer.Translate(0, y);
                        if (i2 != FirstCar) // all but the first car shake
                        {
                            int Train_ShakePeriod = AM.Train_ShakePeriod;
                            int yRound = Global.RoundFixed(Pos) + y;
                            // Rounds yRound to the nearest multiple of the shake period, adding or
                            // subtracting half a period by sign because Java division truncates
                            // toward zero. The car then shakes while it lies within
                            // Train_MaxShakeDist of that multiple. With a period of 10, 23 rounds
                            // to 20 and -23 rounds to -20, both 3 away.
                            if (Math.abs(yRound - (yRound >= 0 ? (yRound + (Train_ShakePeriod >> 1)) / Train_ShakePeriod : (yRound - (Train_ShakePeriod >> 1)) / Train_ShakePeriod) * Train_ShakePeriod) <= AM.Train_MaxShakeDist)
                                AnimPlayer.Translate(0, AM.Train_ShakeAmount);
                        }
                        // The car origin is read before the tank offset is applied, because the
                        // tank transform below builds on the car's transform. Painting, debris and
                        // scraps offsets are all measured from the origin stored at +1/+2.
                        AnimPlayer.GetPos();
                        Data[i2 + 1] = Global.Res1;
                        Data[i2 + 2] = Global.Res2;

                        switch (Type)
                        {
                            case 0:
                                i2 += 3;
                                y += AM.HeadCar_CellMinY;
                                break;

                            case 1:
                                i2 += 3;
                                y += AM.TurretCar_CellMinY;
                                break;

                            case 2:
                            {
                                // update tank position
                                AnimPlayer.Translate(AM.TankCar_TankPosX, AM.TankCar_TankPosY);
                                AnimPlayer.Rotate(3);
                                // The box is refreshed only while the tank lives. A dead tank's
                                // box is never tested, because the collision walk checks health
                                // first.
                                boolean TankAlive = Data[i2 + 3] > 0;
                                if (TankAlive)
                                {
                                    AnimPlayer.TransformRect(AM.TankBaseMove1_CollisionBoxMinX, AM.TankBaseMove1_CollisionBoxMaxX, AM.TankBaseMove1_CollisionBoxMinY, AM.TankBaseMove1_CollisionBoxMaxY);
                                    SetABox(i2 + 4, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
                                }
                                AnimPlayer.GetPos(); int TankPosX = Global.Res1; int TankPosY = Global.Res2;
                                Data[i2 + 8] = TankPosX;
                                Data[i2 + 9] = TankPosY;

                                // shoot
                                if (PlayMode != 2 && TankAlive && (Time - CreationTime) % 50 == 0)
                                {
                                    CalcShootTargetPos(TankPosX, TankPosY);
                                    int ShootDirIndex = FindClosestDir16(Global.Res1 - TankPosX, Global.Res2 - TankPosY);
                                    CalcVel16(ShootDirIndex, Script.MortarTank_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;
                                    // Both bullets share one velocity and leave from the two
                                    // positions GetMortarGunBulletsPos returns.
                                    GetMortarGunBulletsPos(TankPosX, TankPosY, ShootDirIndex); int BulletPos1X = Global.Res1; int BulletPos1Y = Global.Res2; int BulletPos2X = Global.Res3; int BulletPos2Y = Global.Res4;

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(20);
                                    NewBullet_SetPos(BulletPos1X, BulletPos1Y);
                                    NewBullet_SetVel(BulletVelX, BulletVelY);
                                    EndNewBullet();

                                    BeginNewBullet();
                                    NewBullet_SetType(6);
                                    NewBullet_SetDamage(20);
                                    NewBullet_SetPos(BulletPos2X, BulletPos2Y);
                                    NewBullet_SetVel(BulletVelX, BulletVelY);
                                    EndNewBullet();
                                }

                                // update the scraps
                                Data[i2 + 10] = UpdateScraps(Data[i2 + 10]);

                                i2 += 11;
                                y += AM.TankCar_CellMinY;
                                break;
                            }

                            case 3:
                            {
                                // compute turret positions
                                AnimPlayer.TransformPoint(AM.TurretCar_Turret1PosX, AM.TurretCar_Turret1PosY); int Turret1PosX = Global.Res1; int Turret1PosY = Global.Res2;
                                Data[i2 + 3] = Turret1PosX;
                                Data[i2 + 4] = Turret1PosY;
                                AnimPlayer.TransformPoint(AM.TurretCar_Turret2PosX, AM.TurretCar_Turret2PosY); int Turret2PosX = Global.Res1; int Turret2PosY = Global.Res2;
                                Data[i2 + 6] = Turret2PosX;
                                Data[i2 + 7] = Turret2PosY;

                                // shoot
                                if (PlayMode != 2 && (Time - CreationTime) % 60 == 0)
                                {
                                    // A turret with health 0 or below stays silent. Each live
                                    // turret fires two bullets, one from each barrel position.
                                    if (Data[i2 + 5] > 0)
                                    {
                                        CalcShootTargetPos(Turret1PosX, Turret1PosY); int TargetPosX = Global.Res1; int TargetPosY = Global.Res2;
                                        int ShootDirX = TargetPosX - Turret1PosX;
                                        int ShootDirY = TargetPosY - Turret1PosY;

                                        // we need direction id to perform animation
                                        int ShootDirIndex = FindClosestDir16(ShootDirX, ShootDirY);

                                        // apply speed
                                        CalcVel(ShootDirX, ShootDirY, Script.TurretCar_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet1Pos(Turret1PosX, Turret1PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet2Pos(Turret1PosX, Turret1PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();
                                    }

                                    if (Data[i2 + 8] > 0)
                                    {
                                        CalcShootTargetPos(Turret2PosX, Turret2PosY); int TargetPosX = Global.Res1; int TargetPosY = Global.Res2;
                                        int ShootDirX = TargetPosX - Turret2PosX;
                                        int ShootDirY = TargetPosY - Turret2PosY;

                                        // we need direction id to perform animation
                                        int ShootDirIndex = FindClosestDir16(ShootDirX, ShootDirY);

                                        // apply speed
                                        CalcVel(ShootDirX, ShootDirY, Script.TurretCar_fBulletSpeed); int BulletVelX = Global.Res1; int BulletVelY = Global.Res2;

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet1Pos(Turret2PosX, Turret2PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();

                                        BeginNewBullet();
                                        NewBullet_SetType(6);
                                        NewBullet_SetDamage(3);
                                        SetTurretBullet2Pos(Turret2PosX, Turret2PosY, ShootDirIndex);
                                        NewBullet_SetVel(BulletVelX, BulletVelY);
                                        EndNewBullet();
                                    }
                                }

                                // update the scraps
                                Data[i2 + 9] = UpdateScraps(Data[i2 + 9]);

                                i2 += 10;
                                y += AM.TurretCar_CellMinY;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    static void ResetTrain(int TrainStart) {
        // -1 in +1 marks the train inactive, and every train walk skips it. After freeing, the
        // scraps heads are set to -1, which PaintTrainScraps treats as having no list.
        Data[TrainStart + 1] = -1;
        // +0 holds the start of the next train, so it is also the end of this one.
        int TrainEnd = Data[TrainStart + 0];
        int i = TrainStart + 7;
        while (i < TrainEnd)
        {
            int Type = Data[i + 0];
            switch (Type)
            {
                case 0:
                case 1:
                    i += 3;
                    break;
                case 2:
                    FreeScraps(Data[i + 10]); Data[i + 10] = -1;
                    i += 11;
                    break;
                case 3:
                    FreeScraps(Data[i + 9]); Data[i + 9] = -1;
                    i += 10;
                    break;
            }
        }
    }

    // paint
    static void PaintTrains() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            int CreationTime = Data[i + 1];
            if (CreationTime != -1)
            {
                int rot = Data[i + 6];
                int i2 = i + 7;
                while (i2 < NextTrain)
                {
                    int Type = Data[i2 + 0];

                    AnimPlayer.SaveTransform();
                    AnimPlayer.Translate(Data[i2 + 1], Data[i2 + 2]);
                    AnimPlayer.Rotate(rot - 1);
                    switch (Type)
                    {
                        case 0: AnimPlayer.Paint(AM.HeadCar, Time - CreationTime); break;
                        case 1: AnimPlayer.Paint(AM.TurretCar, Time - CreationTime); break;
                        case 2:
                            AnimPlayer.Paint(AM.TankCar, Time - CreationTime);
                            // Repeats the tank offset and Rotate(3) from UpdateTrains, so the base
                            // is drawn where its collision box was placed.
                            AnimPlayer.Translate(AM.TankCar_TankPosX, AM.TankCar_TankPosY); AnimPlayer.Rotate(3); AnimPlayer.Paint(AM.TankBaseMove1, 0);
                            break;
                        case 3: AnimPlayer.Paint(AM.TurretCar, Time - CreationTime); break;
                    }
                    AnimPlayer.RestoreTransform();

                    switch (Type)
                    {
                        case 0:
                        case 1:
                            i2 += 3;
                            break;

                        case 2:
                        {
                            // paint mortar gun at tank pos
                            AnimPlayer.SaveTransform();
                            int TankPosX = Data[i2 + 8];
                            int TankPosY = Data[i2 + 9];
                            AnimPlayer.Translate(TankPosX, TankPosY);
                            if (Data[i2 + 3] > 0)
                            {
                                int DirIndex;
                                int ShootTime = 1000;
                                // In demo playback the gun faces along the train: rot * 4 maps the
                                // 4-step rotation to the 16-step index, so rot 1 gives 4. A
                                // ShootTime of 1000 lies outside the 0..49 range the modulo gives.
                                if (PlayMode == 2)
                                    DirIndex = rot * 4;
                                else
                                {
                                    CalcShootTargetPos(TankPosX, TankPosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - TankPosX, Global.Res2 - TankPosY);
                                    // This matches the firing rule in UpdateTrains: it is 0 on the
                                    // tick a shot leaves.
                                    ShootTime = (Time - CreationTime) % 50;
                                }
                                PaintMortarGun(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();
                            i2 += 11;
                            break;
                        }

                        case 3:
                        {
                            // turret 1
                            AnimPlayer.SaveTransform();
                            int Turret1PosX = Data[i2 + 3];
                            int Turret1PosY = Data[i2 + 4];
                            AnimPlayer.Translate(Turret1PosX, Turret1PosY);
                            if (Data[i2 + 5] > 0)
                            {
                                int DirIndex;
                                int ShootTime;
                                // Same demo handling as the mortar gun, with the 60-tick turret
                                // period.
                                if (PlayMode == 2)
                                {
                                    DirIndex = rot * 4;
                                    ShootTime = 1000;
                                }
                                else
                                {
                                    CalcShootTargetPos(Turret1PosX, Turret1PosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - Turret1PosX, Global.Res2 - Turret1PosY);
                                    ShootTime = (Time - CreationTime) % 60;
                                }
                                PaintTurret(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();

                            // turret 2
                            AnimPlayer.SaveTransform();
                            int Turret2PosX = Data[i2 + 6];
                            int Turret2PosY = Data[i2 + 7];
                            AnimPlayer.Translate(Turret2PosX, Turret2PosY);
                            if (Data[i2 + 8] > 0)
                            {
                                int DirIndex;
                                int ShootTime = 1000;
                                if (PlayMode == 2)
                                    DirIndex = rot * 4;
                                else
                                {
                                    CalcShootTargetPos(Turret2PosX, Turret2PosY);
                                    DirIndex = FindClosestDir16(Global.Res1 - Turret2PosX, Global.Res2 - Turret2PosY);
                                    ShootTime = (Time - CreationTime) % 60;
                                }
                                PaintTurret(DirIndex, ShootTime);
                            }
                            else
                                PaintFireHole();
                            AnimPlayer.RestoreTransform();
                            i2 += 10;
                            break;
                        }
                    }
                }
            }
        }
    }

    static void PaintTrainScraps() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            if (Data[i + 1] != -1)
            {
                int i2 = i + 7;
                while (i2 < NextTrain)
                {
                    int Type = Data[i2 + 0];
                    switch (Type)
                    {
                        case 0:
                        case 1:
                            i2 += 3;
                            break;
                        case 2:
                        {
                            int Scraps = Data[i2 + 10];
                            // Scraps offsets are relative to the car origin. This matches the
                            // DebrisPos - CarPos offsets used when the scraps were added.
                            if (Scraps != -1) PaintScraps(Scraps, Data[i2 + 1], Data[i2 + 2]);
                            i2 += 11;
                            break;
                        }
                        case 3:
                        {
                            int Scraps = Data[i2 + 9];
                            if (Scraps != -1) PaintScraps(Scraps, Data[i2 + 1], Data[i2 + 2]);
                            i2 += 10;
                            break;
                        }
                    }
                }
            }
        }
    }

    // enum coll
    static void EnumTrainsCollGeom() {
        int NextTrain;
        for (int i = TrainsStart; i < TrainsEnd; i = NextTrain)
        {
            NextTrain = Data[i + 0];
            if (Data[i + 1] == -1) continue;
            int i2 = i + 7;
            while (i2 < NextTrain)
            {
                int Type = Data[i2 + 0];
                switch (Type)
                {
                    case 0:
                    case 1:
                        i2 += 3;
                        break;

                    case 2:
                    {
                        // Health is checked before yielding, so a destroyed tank, whose box at +4
                        // is no longer refreshed, takes no more hits. The box tested is the one
                        // placed during the last update.
                        if (Data[i2 + 3] > 0 && YieldCollABox(i2 + 4))
                        {
                            // Integer.MAX_VALUE sets health to exactly 0. Ordinary damage may
                            // drive health negative, which is fine because every check uses > 0.
                            if (CollDamage == Integer.MAX_VALUE) Data[i2 + 3] = 0;
                            else Data[i2 + 3] -= CollDamage;
                            int CarPosX = Data[i2 + 1];
                            int CarPosY = Data[i2 + 2];
                            if (Data[i2 + 3] > 0)
                                Data[i2 + 10] = AddDebris(Data[i2 + 10], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                            else
                            {
                                Data[i2 + 10] = AddDeathScraps(Data[i2 + 10], Data[i2 + 8] - CarPosX, Data[i2 + 9] - CarPosY);
                                HandleWeakEnemyDeath(2000);
                            }

                            EndHandleColl();
                            // A true result ends the whole enumeration, not just this train.
                            if (ExitEnumCollGeom()) return;
                        }
                        i2 += 11;
                        break;
                    }

                    case 3:
                    {
                        if (Data[i2 + 5] > 0)
                        {
                            int TurretPosX = Data[i2 + 3];
                            int TurretPosY = Data[i2 + 4];
                            // Turret boxes aren't stored. Each time, they are TurretShoot1's box
                            // shifted to the turret position.
                            if (YieldCollABox(AM.TurretShoot1_CollisionBoxMinX + TurretPosX, AM.TurretShoot1_CollisionBoxMaxX + TurretPosX, AM.TurretShoot1_CollisionBoxMinY + TurretPosY, AM.TurretShoot1_CollisionBoxMaxY + TurretPosY))
                            {
                                if (CollDamage == Integer.MAX_VALUE) Data[i2 + 5] = 0;
                                else Data[i2 + 5] -= CollDamage;
                                int CarPosX = Data[i2 + 1];
                                int CarPosY = Data[i2 + 2];
                                if (Data[i2 + 5] > 0)
                                    Data[i2 + 9] = AddDebris(Data[i2 + 9], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                                else
                                {
                                    // Both turrets share the scraps list at +9.
                                    Data[i2 + 9] = AddDeathScraps(Data[i2 + 9], TurretPosX - CarPosX, TurretPosY - CarPosY);
                                    HandleWeakEnemyDeath(1200);
                                }

                                EndHandleColl();
                                if (ExitEnumCollGeom()) return;
                            }
                        }

                        if (Data[i2 + 8] > 0)
                        {
                            int TurretPosX = Data[i2 + 6];
                            int TurretPosY = Data[i2 + 7];
                            if (YieldCollABox(AM.TurretShoot1_CollisionBoxMinX + TurretPosX, AM.TurretShoot1_CollisionBoxMaxX + TurretPosX, AM.TurretShoot1_CollisionBoxMinY + TurretPosY, AM.TurretShoot1_CollisionBoxMaxY + TurretPosY))
                            {
                                if (CollDamage == Integer.MAX_VALUE) Data[i2 + 8] = 0;
                                else Data[i2 + 8] -= CollDamage;
                                int CarPosX = Data[i2 + 1];
                                int CarPosY = Data[i2 + 2];
                                if (Data[i2 + 8] > 0)
                                    Data[i2 + 9] = AddDebris(Data[i2 + 9], DebrisPosX - CarPosX, DebrisPosY - CarPosY);
                                else
                                {
                                    Data[i2 + 9] = AddDeathScraps(Data[i2 + 9], TurretPosX - CarPosX, TurretPosY - CarPosY);
                                    HandleWeakEnemyDeath(1200);
                                }

                                EndHandleColl();
                                if (ExitEnumCollGeom()) return;
                            }
                        }
                        i2 += 10;
                        break;
                    }
                }
            }
        }
    }

    // mark anims
    static void MarkAnimsForTrains() {
        // Animations are marked whenever any train slot exists, active or not.
        if (TrainsStart < TrainsEnd)
        {
            AnimPlayer.Mark(AM.HeadCar, 15);
            AnimPlayer.Mark(AM.TankCar, 15);
            AnimPlayer.Mark(AM.TankBaseMove1, 15);
            MarkAnimsForMortarGun();
            AnimPlayer.Mark(AM.TurretCar, 15);
            MarkAnimsForTurret();
        }
    }

    // init
    static void InitThings() {
        int Type;
        // Type is read at the top of each pass, and CalcThingEnd then uses it to find the next
        // thing. Each case must therefore read exactly the fields of its type, in stream order.
        for (int i = Things1Start; i < ThingsEnd; i = CalcThingEnd(i, Type))
        {
            // An unknown type reads only this byte and leaves its size to CalcThingEnd.
            Type = Global.ReadUnsignedByte();
            Data[i + 0] = Type;

            switch (Type)
            {
                case 0:
                    // Types 0 to 3 share the same head: 0 at +1, the current Time at +2,
                    // coordinates, a 16-bit value, then -1 and a byte at a slot that depends on
                    // the type.
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 16] = -1;
                    Data[i + 17] = Global.ReadUnsignedByte();
                    break;
                case 1:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 16] = -1;
                    Data[i + 17] = Global.ReadUnsignedByte();
                    break;
                case 2:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 15] = -1;
                    Data[i + 16] = Global.ReadUnsignedByte();
                    break;
                case 3:
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Global.Read2Coords(); Data[i + 3] = Global.Res1; Data[i + 4] = Global.Res2;
                    Data[i + 5] = Global.ReadUnsignedShort();
                    Data[i + 7] = -1;
                    Data[i + 8] = Global.ReadUnsignedByte();
                    break;
                case 4:
                    // Type 4 has no coordinates; it reads the 16-bit value before the byte, and
                    // the -1 goes to +14.
                    Data[i + 1] = 0;
                    Data[i + 2] = Time;
                    Data[i + 3] = Global.ReadUnsignedShort();
                    Data[i + 4] = 0;
                    Data[i + 8] = Global.ReadUnsignedByte();
                    Data[i + 14] = -1;
                    break;
                case 5:
                    // Type 5 keeps only coordinates and a 16-bit value.
                    Global.Read2Coords(); Data[i + 1] = Global.Res1; Data[i + 2] = Global.Res2;
                    Data[i + 3] = Global.ReadUnsignedShort();
                    break;

                // buildings with their initial health
                case 6:
                    ReadBuilding(i, 200);
                    break;
                case 7:
                    ReadBuilding(i, 150);
                    break;
                case 8:
                    ReadBuilding(i, 100);
                    break;

                // Types 9 to 11 and 12 to 14 repeat the 200, 150, 100 health pattern of types 6 to
                // 8.
                case 9:
                    ReadBuilding(i, 200);
                    break;
                case 10:
                    ReadBuilding(i, 150);
                    break;
                case 11:
                    ReadBuilding(i, 100);
                    break;

                case 12:
                    ReadBuilding(i, 200);
                    break;
                case 13:
                    ReadBuilding(i, 150);
                    break;
                case 14:
                    ReadBuilding(i, 100);
                    break;
            }
        }
    }
}
