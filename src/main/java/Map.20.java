/**
 * Entities live as records in the flat int array Data. Each defense routine takes the start index
 * of its record, and positions and times are kept in its fields.
 */
class Map
{
    static final int[] Data = new int[16557];
    static int PlayMode;
    static int CollDamage;
    static int DebrisPosX = Integer.MIN_VALUE, DebrisPosY;
    static int NumWeakEnemies;
    static int Time;

    static void UpdateVulcanDefense( int VDStart )
    {
        CalcVulcanDefensePos( VDStart );
        // Global.Res1 and Res2 are overwritten by the next helper call that returns through them,
        // so they are copied right away.
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ VDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.VulcanDefenseNormal_ActivateBoxMinX, RefWX + AM.VulcanDefenseNormal_ActivateBoxMaxX, RefWY + AM.VulcanDefenseNormal_ActivateBoxMinY, RefWY + AM.VulcanDefenseNormal_ActivateBoxMaxY ) )
            {
                // Vulcan record fields: +1 state, +2 tick the state began, +3/+4 local position,
                // +5 girder record or 0, +6 gun angle in 64 steps, +7 hit points, +8 collision
                // box, +16 scraps, +17 bonus type.
                Data[ VDStart + 7 ] = 80;
                NumWeakEnemies++;
                Data[ VDStart + 1 ] = 1;
                Data[ VDStart + 2 ] = Time;
                // The recursive call runs state 1 on this same tick, where the elapsed time is 0.
                // The return skips the UpdateScraps at the end, so scraps are still updated only
                // once per tick.
                UpdateVulcanDefense( VDStart );
                return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.VulcanDefenseNormal_VisBoxMinX, RefWX + AM.VulcanDefenseNormal_VisBoxMaxX, RefWY + AM.VulcanDefenseNormal_VisBoxMinY, RefWY + AM.VulcanDefenseNormal_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int ElapsedTime = Time - Data[ VDStart + 2 ];
                    // The state advances only on the exact tick where the elapsed time equals the
                    // duration. If Time ever skipped that value, the defense would stay in state
                    // 1.
                    if ( ElapsedTime == AM.VulcanDefenseEmerge_Duration )
                    {
                        // In PlayMode 2 the gun skips turning (state 2) and goes straight to state
                        // 3, where it holds Rot 12 and never fires.
                        if ( PlayMode == 2 )
                      Data[ VDStart + 1 ] = 3;
                        else
                        {
                      // The turning gun starts at angle 48 of 64.
                      Data[ VDStart + 6 ] = 6*8;
                      Data[ VDStart + 1 ] = 2;
                        }
                  // Restarting the state clock here makes the first state 3 tick see GunPaintTime
                  // 0, so the gun fires on the tick it becomes ready, then every 60 ticks.
                  Data[ VDStart + 2 ] = Time;
                        UpdateVulcanDefense( VDStart );
                        return;
                    }
                }
                break;

                case 2:
                {
                    int Angle = Data[ VDStart + 6 ];
                    CalcRadialVec( Angle );
                    int RefDirX = Global.Res1;
                    int RefDirY = Global.Res2;
                    int RefDirIndex = FindClosestDir16( RefDirX, RefDirY );

                    int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    CalcShootTargetPos( GunPosX, GunPosY );
                    int TargetDirX = Global.Res1 - GunPosX;
                    int TargetDirY = Global.Res2 - GunPosY;
                    // Turning ends once the current angle and the target fall into the same
                    // 16-direction sector. The angle is not required to match exactly.
                    if ( RefDirIndex == FindClosestDir16( TargetDirX, TargetDirY ) )
                    {
                      Data[ VDStart + 1 ] = 3;
                      Data[ VDStart + 2 ] = Time;
                        UpdateVulcanDefense( VDStart );
                        return;
                    }

                    // turn one step towards the target, side given by the sign of the cross product
                    if ( (long)TargetDirX * RefDirY - (long)RefDirX * TargetDirY < 0 )
                        Angle++;
                    else
                        Angle--;
                    // The angle wraps into 64 steps, so stepping 0 down gives 63. The new angle is
                    // stored and its radial vector recomputed, so the collision box follows the
                    // turned gun and not the old angle.
                    CalcRadialVec( Data[ VDStart + 6 ] = Angle & 0x3f );

                    int GunPosX1 = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY1 = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    int Rot = FindClosestDir16( Global.Res1, Global.Res2 );
                    CalcVulcanDefenseCollBox( VDStart, GunPosX1, GunPosY1, Rot );
                }
                break;

                case 3:
                {
                    int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                    int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                    int Rot;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                    }
                    else
                    {
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        // The fire period is 60 ticks. A bullet pair spawns only when the
                        // remainder is 0.
                        int GunPaintTime = (Time - Data[ VDStart + 2 ]) % (20*3);
                        if ( GunPaintTime == 0 )
                        {
                            CalcVel16( Rot, Script.VulcanDefense_fBulletSpeed );
                            int BulletVelX = Global.Res1;
                            int BulletVelY = Global.Res2;

                            int Bullet1PosX, Bullet1PosY;
                            int Bullet2PosX, Bullet2PosY;
                            AnimPlayer.SetPos( GunPosX, GunPosY );
                            // Rot has 16 directions. Rot >> 2 picks a quarter turn and Rot & 3
                            // picks one of four pre-drawn gun angles. For example, Rot 13 rotates
                            // 3 quarters and uses GunShoot2. The bullet spawn points must use the
                            // same split as PaintVulcanDefense, or shots would leave from the
                            // wrong muzzle.
                            AnimPlayer.Rotate( Rot >> 2 );
                            switch ( Rot & 3 )
                            {
                                case 0:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot1_Bullet1PosX, AM.VulcanDefenseGunShoot1_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot1_Bullet2PosX, AM.VulcanDefenseGunShoot1_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 1:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot2_Bullet1PosX, AM.VulcanDefenseGunShoot2_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot2_Bullet2PosX, AM.VulcanDefenseGunShoot2_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 2:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot3_Bullet1PosX, AM.VulcanDefenseGunShoot3_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot3_Bullet2PosX, AM.VulcanDefenseGunShoot3_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;
                                case 3:
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot4_Bullet1PosX, AM.VulcanDefenseGunShoot4_Bullet1PosY );
                                    Bullet1PosX = Global.Res1;
                                    Bullet1PosY = Global.Res2;
                                    AnimPlayer.TransformPoint( AM.VulcanDefenseGunShoot4_Bullet2PosX, AM.VulcanDefenseGunShoot4_Bullet2PosY );
                                    Bullet2PosX = Global.Res1;
                                    Bullet2PosY = Global.Res2;
                                    break;

                                // Rot & 3 is always 0 to 3, so this branch only satisfies Java's
                                // definite assignment.
                                default: Bullet1PosX = Bullet1PosY = Bullet2PosX = Bullet2PosY = 0;
                            }

                            int BulletDamage = 30;

                            BeginNewBullet();
                            NewBullet_SetType( 5 );
                            NewBullet_SetDamage( BulletDamage );
                            NewBullet_SetPos( Bullet1PosX, Bullet1PosY );
                            NewBullet_SetVel( BulletVelX, BulletVelY );
                            EndNewBullet();

                            BeginNewBullet();
                            NewBullet_SetType( 5 );
                            NewBullet_SetDamage( BulletDamage );
                            NewBullet_SetPos( Bullet2PosX, Bullet2PosY );
                            NewBullet_SetVel( BulletVelX, BulletVelY );
                            EndNewBullet();
                        }
                    }

                    CalcVulcanDefenseCollBox( VDStart, GunPosX, GunPosY, Rot );
                }
                break;

                case 4:
                break;
            }
        }
        else
        {
          // Any active state, including the dead state, falls back to 0 once the visibility box
          // leaves the reference viewport. Entering the activation box again resets hit points to
          // 80 and counts the enemy in NumWeakEnemies again.
          Data[ VDStart + 1 ] = 0;
          Data[ VDStart + 2 ] = Time;
        }

        Data[ VDStart + 16 ] = UpdateScraps( Data[ VDStart + 16 ] );
    }

    static void CalcVulcanDefenseCollBox( int VDStart, int GunPosX, int GunPosY, int GunDirIndex )
    {
        // The 16-direction unit vector orients the rotated box that CalcRBox writes at VDStart +
        // 8.
        CalcRadialVec16( GunDirIndex );
        int DirX = Global.Res1;
        int DirY = Global.Res2;
        CalcRBox(
            VDStart + 8,
            AM.VulcanDefenseGunShoot1_CollisionBoxMinX, AM.VulcanDefenseGunShoot1_CollisionBoxMaxX, AM.VulcanDefenseGunShoot1_CollisionBoxMinY, AM.VulcanDefenseGunShoot1_CollisionBoxMaxY,
            GunPosX, GunPosY, DirX, DirY );
    }

    static void EnumVulcanDefenseCollGeom( int VDStart )
    {
        int state = Data[ VDStart + 1 ];
        // Hits register only in states 2 and 3. The box at +8 is computed only in those states, so
        // it would be stale or unset otherwise.
        if ( state != 2 && state != 3 )
            return;

        if ( YieldCollRBox( VDStart + 8 ) )
        {
            // Integer.MAX_VALUE in CollDamage marks an instant kill, so hit points are set to 0
            // directly.
            if ( CollDamage == Integer.MAX_VALUE )
                Data[ VDStart + 7 ] = 0;
            else
                Data[ VDStart + 7 ] -= CollDamage;

            if ( Data[ VDStart + 7 ] > 0 )
            {
                CalcVulcanDefensePos( VDStart );
                int RefWX = Global.Res1;
                int RefWY = Global.Res2;
                // The debris position is stored relative to the defense, so scraps move with a
                // mounted girder.
                Data[ VDStart + 16 ] = AddDebris( Data[ VDStart + 16 ], DebrisPosX - RefWX, DebrisPosY - RefWY );
            }
            else
            {
                Data[ VDStart + 1 ] = 4;
                Data[ VDStart + 2 ] = Time;
                Data[ VDStart + 16 ] = AddDeathScraps( Data[ VDStart + 16 ], 0, 0 );

                int BonusType = Data[ VDStart + 17 ];
                if ( BonusType != 0 )
                {
                    CalcVulcanDefensePos( VDStart );
                    AddBonus( BonusType, Global.Res1, Global.Res2 );
                }

                HandleWeakEnemyDeath( 8000 );
            }

            // This is reached for every hit on the box, whether it is fatal or not.
            EndHandleColl();
        }
    }

    static void PaintVulcanDefense( int VDStart )
    {
        CalcVulcanDefensePos( VDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        // Painting tests the real viewport, while updating tests the reference viewport.
        if ( RectOverlapsRealViewport( RefWX + AM.VulcanDefenseNormal_VisBoxMinX, RefWX + AM.VulcanDefenseNormal_VisBoxMaxX, RefWY + AM.VulcanDefenseNormal_VisBoxMinY, RefWY + AM.VulcanDefenseNormal_VisBoxMaxY ) )
        {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate( RefWX, RefWY );

            switch ( Data[ VDStart + 1 ] )
            {
                case 0:
                    AnimPlayer.Paint( AM.VulcanDefenseEmerge, 0 );
                    break;

                case 1:
                {
                    int ElapsedTime = Time - Data[ VDStart + 2 ];
                    AnimPlayer.Paint( AM.VulcanDefenseEmerge, ElapsedTime );
                }
                break;

                case 2:
                case 3:
                {
                    AnimPlayer.Paint( AM.VulcanDefenseNormal, 0 );

                    int GunPaintTime;
                    int Rot;
                    switch ( Data[ VDStart + 1 ] )
                    {
                        case 2:
                           // 1000 picks a fixed animation frame for a gun that is not firing.
                           GunPaintTime = 1000;
                           CalcRadialVec( Data[ VDStart + 6 ] );
                           Rot = FindClosestDir16( Global.Res1, Global.Res2 );
                           break;
                        case 3:
                        {
                           int GunPosX = RefWX + AM.VulcanDefenseEmerge_GunPosX;
                           int GunPosY = RefWY + AM.VulcanDefenseEmerge_GunPosY;
                           if ( PlayMode == 2 )
                           {
                                Rot = 12;
                                GunPaintTime = 1000;
                           }
                           else
                           {
                               // The target direction is recomputed the same way as in state 3 of
                               // UpdateVulcanDefense, so the drawn gun matches the direction
                               // bullets fly.
                               CalcShootTargetPos( GunPosX, GunPosY );
                               int TargetDirX = Global.Res1 - GunPosX;
                               int TargetDirY = Global.Res2 - GunPosY;
                               Rot = FindClosestDir16( TargetDirX, TargetDirY );
                               GunPaintTime = (Time - Data[ VDStart + 2 ]) % (20*3);
                           }
                        }
                        break;
                        default: GunPaintTime = 0; Rot = 0; break;
                    }

                    AnimPlayer.Translate( AM.VulcanDefenseEmerge_GunPosX, AM.VulcanDefenseEmerge_GunPosY );
                    AnimPlayer.Rotate( Rot >> 2 );
                    switch ( Rot & 3 )
                    {
                        case 0: AnimPlayer.Paint( AM.VulcanDefenseGunShoot1, GunPaintTime ); break;
                        case 1: AnimPlayer.Paint( AM.VulcanDefenseGunShoot2, GunPaintTime ); break;
                        case 2: AnimPlayer.Paint( AM.VulcanDefenseGunShoot3, GunPaintTime ); break;
                        case 3: AnimPlayer.Paint( AM.VulcanDefenseGunShoot4, GunPaintTime ); break;
                    }
                }
                break;

                case 4:
                    AnimPlayer.SetNodeVis( AM.VulcanDefenseNormal_Ruins, true );
                    AnimPlayer.Paint( AM.VulcanDefenseNormal, 0 );
                    // This hides the ruins node again so later paints of VulcanDefenseNormal show
                    // the intact model.
                    AnimPlayer.ResetNodeParams();
                    break;
            }

            // This balances SaveTransform, including the gun Translate and Rotate.
            AnimPlayer.RestoreTransform();
        }
    }

    /**
     * The result is returned in Global.Res1/Res2. A nonzero +5 is the Data index of a girder
     * record whose first two fields are its position. For example, a local (10,5) on a girder at
     * (100,200) gives (110,205).
     */
    static void CalcVulcanDefensePos( int VDStart )
    {
        Global.Res1 = Data[ VDStart + 3 ];
        Global.Res2 = Data[ VDStart + 4 ];
        int MountedGirder = Data[ VDStart + 5 ];
        if ( MountedGirder != 0 )
        {
            Global.Res1 += Data[ MountedGirder + 0 ];
            Global.Res2 += Data[ MountedGirder + 1 ];
        }
    }

    static void UpdateMortarDefense( int MDStart )
    {
        CalcMortarDefensePos( MDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ MDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.MortarDefense_ActivateBoxMinX, RefWX + AM.MortarDefense_ActivateBoxMaxX, RefWY + AM.MortarDefense_ActivateBoxMinY, RefWY + AM.MortarDefense_ActivateBoxMaxY ) )
            {
                // Mortar record fields: +1 state, +2 tick the state began, +3/+4 local position,
                // +5 girder record or 0, +6 hit points, +7 collision box, +15 scraps, +16 bonus
                // type.
                Data[ MDStart + 6 ] = 80;
                NumWeakEnemies++;
                Data[ MDStart + 1 ] = 1;
                Data[ MDStart + 2 ] = Time;
                // The mortar is armed at once. In the recursive run (Time − start) % 60 is 0, so a
                // pair fires on the activation tick.
                UpdateMortarDefense( MDStart );
                return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.MortarDefense_VisBoxMinX, RefWX + AM.MortarDefense_VisBoxMaxX, RefWY + AM.MortarDefense_VisBoxMinY, RefWY + AM.MortarDefense_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int GunPosX = RefWX + AM.MortarDefense_GunPosX;
                    int GunPosY = RefWY + AM.MortarDefense_GunPosY;
                    int Rot, GunPaintTime;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                        GunPaintTime = 1000;
                    }
                    else
                    {
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        GunPaintTime = (Time - Data[ MDStart + 2 ]) % (20*3);
                        if ( GunPaintTime == 0 )
                        {
                            CalcVel16( Rot, Script.MortarDefense_fBulletSpeed );
                            int VelX = Global.Res1;
                            int VelY = Global.Res2;
                            GetMortarGunBulletsPos( GunPosX, GunPosY, Rot );
                            int Bullet1PosX = Global.Res1;
                            int Bullet1PosY = Global.Res2;
                            int Bullet2PosX = Global.Res3;
                            int Bullet2PosY = Global.Res4;

                            BeginNewBullet();
                            NewBullet_SetType( 6 );
                            NewBullet_SetDamage( 25 );
                            NewBullet_SetPos( Bullet1PosX, Bullet1PosY );
                            NewBullet_SetVel( VelX, VelY );
                            EndNewBullet();

                            BeginNewBullet();
                            NewBullet_SetType( 6 );
                            NewBullet_SetDamage( 25 );
                            NewBullet_SetPos( Bullet2PosX, Bullet2PosY );
                            NewBullet_SetVel( VelX, VelY );
                            EndNewBullet();
                        }
                    }

                    // With the position at the origin, the box comes back local to the gun.
                    // CalcRBox then rotates it by Rot and places it at the gun position.
                    AnimPlayer.SetPos( 0, 0 );
                    // The collision box follows the animation frame, so it changes during the
                    // firing cycle.
                    AnimPlayer.GetRect( AM.MortarGunShoot1, AM.MortarGunShoot1_CollisionBox, GunPaintTime );
                    int BoxMinX = Global.Res1;
                    int BoxMaxX = Global.Res2;
                    int BoxMinY = Global.Res3;
                    int BoxMaxY = Global.Res4;

                    CalcRadialVec16( Rot );
                    int BoxVec1X = Global.Res1;
                    int BoxVec1Y = Global.Res2;
                    CalcRBox( MDStart + 7, BoxMinX, BoxMaxX, BoxMinY, BoxMaxY, GunPosX, GunPosY, BoxVec1X, BoxVec1Y );
                }
                break;
            }
        }
        else
        {
          Data[ MDStart + 1 ] = 0;
          Data[ MDStart + 2 ] = Time;
        }

        Data[ MDStart + 15 ] = UpdateScraps( Data[ MDStart + 15 ] );
    }

    static void EnumMortarDefenseCollGeom( int MDStart )
    {
        // Only the armed state 1 takes hits. State 2 is destroyed.
        if ( Data[ MDStart + 1 ] != 1 )
            return;

        if ( YieldCollRBox( MDStart + 7 ) )
        {
            if ( CollDamage == Integer.MAX_VALUE )
                Data[ MDStart + 6 ] = 0;
            else
                Data[ MDStart + 6 ] -= CollDamage;

            if ( Data[ MDStart + 6 ] > 0 )
            {
                CalcMortarDefensePos( MDStart );
                int RefWX = Global.Res1;
                int RefWY = Global.Res2;
                Data[ MDStart + 15 ] = AddDebris( Data[ MDStart + 15 ], DebrisPosX - RefWX, DebrisPosY - RefWY );
            }
            else
            {
                Data[ MDStart + 1 ] = 2;
                Data[ MDStart + 2 ] = Time;
                Data[ MDStart + 15 ] = AddDeathScraps( Data[ MDStart + 15 ], 0, 0 );

                int BonusType = Data[ MDStart + 16 ];
                if ( BonusType != 0 )
                {
                    CalcMortarDefensePos( MDStart );
                    AddBonus( BonusType, Global.Res1, Global.Res2 );
                }

                HandleWeakEnemyDeath( 5000 );
            }

            EndHandleColl();
        }
    }

    static void PaintMortarDefense( int MDStart )
    {
        CalcMortarDefensePos( MDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        if ( RectOverlapsRealViewport( RefWX + AM.MortarDefense_VisBoxMinX, RefWX + AM.MortarDefense_VisBoxMaxX, RefWY + AM.MortarDefense_VisBoxMinY, RefWY + AM.MortarDefense_VisBoxMaxY ) )
        {
            AnimPlayer.SaveTransform();
            AnimPlayer.Translate( RefWX, RefWY );

            AnimPlayer.Paint( AM.MortarDefense, 0 );

            switch ( Data[ MDStart + 1 ] )
            {
                case 0:
                case 1:
                {
                    AnimPlayer.Translate( AM.MortarDefense_GunPosX, AM.MortarDefense_GunPosY );

                    int Rot, GunPaintTime;
                    if ( PlayMode == 2 )
                    {
                        Rot = 12;
                        GunPaintTime = 1000;
                    }
                    else
                    {
                        int GunPosX = RefWX + AM.MortarDefense_GunPosX;
                        int GunPosY = RefWY + AM.MortarDefense_GunPosY;
                        CalcShootTargetPos( GunPosX, GunPosY );
                        int TargetDirX = Global.Res1 - GunPosX;
                        int TargetDirY = Global.Res2 - GunPosY;
                        Rot = FindClosestDir16( TargetDirX, TargetDirY );
                        // State 0 has no running shot cycle, so a fixed frame is painted.
                        if ( Data[ MDStart + 1 ] == 0 )
                            GunPaintTime = 1000;
                        else
                            GunPaintTime = (Time - Data[ MDStart + 2 ]) % (20*3);
                    }

                    PaintMortarGun( Rot, GunPaintTime );
                }
                break;

                case 2:
                    PaintFireHole();
                    break;
            }

            AnimPlayer.RestoreTransform();
        }
    }

    static void CalcMortarDefensePos( int MDStart )
    {
        Global.Res1 = Data[ MDStart + 3 ];
        Global.Res2 = Data[ MDStart + 4 ];
        int MountedGirder = Data[ MDStart + 5 ];
        if ( MountedGirder != 0 )
        {
            Global.Res1 += Data[ MountedGirder + 0 ];
            Global.Res2 += Data[ MountedGirder + 1 ];
        }
    }

    static void UpdateSunkenDefense( int SDStart )
    {
        CalcSunkenDefensePos( SDStart );
        int RefWX = Global.Res1;
        int RefWY = Global.Res2;

        int State = Data[ SDStart + 1 ];
        if ( State == 0 )
        {
            if ( RectIsInsideRefViewport( RefWX + AM.SunkenDefense_ActivateBoxMinX, RefWX + AM.SunkenDefense_ActivateBoxMaxX, RefWY + AM.SunkenDefense_ActivateBoxMinY, RefWY + AM.SunkenDefense_ActivateBoxMaxY ) )
            {
                // Sunken record fields: +1 state, +2 tick the state began, +6 hit points, +7
                // scraps.
                Data[ SDStart + 6 ] = (PlayMode == 2) ? 40 : 40;
                NumWeakEnemies++;
                Data[ SDStart + 1 ] = 1;
                Data[ SDStart + 2 ] = Time;
                UpdateSunkenDefense( SDStart );
              return;
            }
        }
        else if ( RectOverlapsRefViewport( RefWX + AM.SunkenDefense_VisBoxMinX, RefWX + AM.SunkenDefense_VisBoxMaxX, RefWY + AM.SunkenDefense_VisBoxMinY, RefWY + AM.SunkenDefense_VisBoxMaxY ) )
        {
            switch ( State )
            {
                case 1:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                  if ( ElapsedTime == AM.SunkenDefense_Duration )
                    {
                        // PlayMode 2 skips the aimed state 2 and goes through state 3 to state 4.
                        if ( PlayMode == 2 )
                            Data[ SDStart + 1 ] = 3;
                        else
                            Data[ SDStart + 1 ] = 2;
                        Data[ SDStart + 2 ] = Time;
                        UpdateSunkenDefense( SDStart );
                        return;
                    }
                }
                break;

                case 2:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // An aimed shot every 60 ticks, the first on the tick state 2 begins.
                    if ( ElapsedTime % (20*3) == 0 )
                    {
                        int BulletPosX = RefWX + AM.SunkenDefense_BulletPosX;
                        int BulletPosY = RefWY + AM.SunkenDefense_BulletPosY;
                        CalcShootTargetPos( BulletPosX, BulletPosY );
                        int TargetDirX = Global.Res1 - BulletPosX;
                        int TargetDirY = Global.Res2 - BulletPosY;

                        CalcVel( TargetDirX, TargetDirY, Script.SunkenDefense_fBulletSpeed );
                        int BulletVelX = Global.Res1;
                        int BulletVelY = Global.Res2;

                        BeginNewBullet();
                        NewBullet_SetType( 8 );
                        NewBullet_SetDamage( 40 );
                        NewBullet_SetPos( BulletPosX, BulletPosY );
                        NewBullet_SetVel( BulletVelX, BulletVelY );
                        EndNewBullet();
                    }
                }
                break;

                case 3:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // State 3 lasts exactly 90 ticks before state 4. The equality needs an update
                    // on every tick.
                    if ( ElapsedTime == 3*3*10 )
                    {
                        Data[ SDStart + 1 ] = 4;
                        Data[ SDStart + 2 ] = Time;
                        UpdateSunkenDefense( SDStart );
                        return;
                    }
                }
                break;

                case 4:
                {
                    int ElapsedTime = Time - Data[ SDStart + 2 ];
                    // State 4 releases a bullet with zero X velocity every 80 ticks, starting on
                    // its first tick.
                    if ( ElapsedTime % (4*20) == 0 )
                    {
                        int BulletPosX = RefWX + AM.SunkenDefense_BulletPosX;
                        int BulletPosY = RefWY + AM.SunkenDefense_BulletPosY;
                        int BulletDamage = 15;
                        BeginNewBullet();
                          NewBullet_SetType( 12 );
                          NewBullet_SetDamage( BulletDamage );
                          NewBullet_SetPos( BulletPosX, BulletPosY );
                          NewBullet_SetVel( 0x00, Script.Bombing_fSunkenDefenseBulletSpeed );
                        EndNewBullet();
                    }
                }
                break;
            }
        }
        else
        {
          Data[ SDStart + 1 ] = 0;
          Data[ SDStart + 2 ] = Time;
        }

        // All paths that don't return early reach this, so scraps keep animating while idle or
        // after death.
        Data[ SDStart + 7 ] = UpdateScraps( Data[ SDStart + 7 ] );
    }
}
