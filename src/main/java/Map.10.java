// Bullet update and paint routines of the map.

class Map
{
  static int Time, PlayMode;

  static boolean SlowMoMode;

  static int RefCamPosX, RefCamPosY;

  /**
   * These are parallel arrays with one slot per bullet and a capacity of 100. Only indices below
   * NumBullets are live.
   */
  static final byte
    Bullets_Type      [] = new byte [100],
    Bullets_Party     [] = new byte [100],
    Bullets_Special   [] = new byte [100];

  /**
   * fPos and fVel are fixed point. Positions are rounded with Global.RoundFixed and offset by
   * RefCamPosX/Y to get view coordinates. CreateTime is subtracted from Time to get a bullet's
   * age.
   */
  static final int
    Bullets_CreateTime[] = new int  [100],
    Bullets_fPosX     [] = new int  [100],
    Bullets_fPosY     [] = new int  [100],
    Bullets_fVelX     [] = new int  [100],
    Bullets_fVelY     [] = new int  [100];

  static final short
    Bullets_Damage    [] = new short[100];

  static int
    NumBullets = -1;

  static int BulletCollBoxMinX, BulletCollBoxMinY, BulletCollBoxMaxX, BulletCollBoxMaxY;
  static int CollDamage;
  static boolean BulletHit;
  static int EnumCollGeomMode;


  // Bullets
  static void UpdateBullets()
  {
    int i = 0;
    // i advances only when the bullet is kept. After FreeBullet the same index is visited again.
    // NumBullets starts at -1, so nothing runs until RemoveAllBullets sets it to 0.
    while (i < NumBullets)
    {
      int dt = Time - Bullets_CreateTime[i];

      int VelX = Bullets_fVelX[i], VelY = Bullets_fVelY[i];
      // Skip the movement on the tick the bullet was created.
      if (dt !=0)
      {
        byte Special = Bullets_Special[i];

        // Special 2 and 3 steer towards the target each tick. Other values keep their velocity and
        // fly straight.
        if (Special == 2 || Special == 3)
        {
          // The angCos and angSin pairs give a fixed turn per tick. 343/16384 is about 0.021 rad,
          // roughly 1.2 degrees. 143/16384 is roughly 0.5 degrees. Since cos² + sin² is almost
          // 16384², the turn leaves the speed nearly unchanged.
          int MinSpeed, angCos, angSin;

          // RocketMode
          if (Special == 2)
          {
            MinSpeed = Script.Cyclop_fGunAttack1BulletSpeed;
            angCos = 16380;
            angSin = 343;
          }
          // RocketModeNASA
          else
          {
            MinSpeed = Script.Cyclop_fGunAttack2BulletSpeed;
            angCos = 16383;
            angSin = 143;
          }

          int 
            PlayerX = Global.RoundFixed(Bullets_fPosX[i]) + RefCamPosX,
            PlayerY = Global.RoundFixed(Bullets_fPosY[i]) + RefCamPosY;

          // get the target position into Global.Res1 / Global.Res2
          CalcShootTargetPos(PlayerX, PlayerY);

          // Res1 and Res2 are read into locals at once, because CalcVel and TransformRect
          // overwrite the same globals.
          int 
            dx = Global.Res1 - PlayerX, 
            dy = Global.Res2 - PlayerY;

          // This is the cross product of the velocity and the target offset, taken in long so the
          // products cannot overflow int. Its sign picks the turn direction. Zero means the
          // velocity is parallel to the offset, either at the target or straight away from it, and
          // no turn happens.
          long sign = (long) VelX * dy - (long) VelY * dx;

          // Rotate the velocity one step towards the target.
          if (sign > 0)
          {
            long OldVelX = VelX, OldVelY = VelY;

            // Angles are 14-bit fixed point, with 16384 standing for 1.0. Adding 8192 rounds to
            // the nearest value before the shift. The shift binds looser than + and -, so the
            // whole sum is shifted.
            VelX = (int) (angCos * OldVelX + 8192L - angSin * OldVelY >> 14);

            VelY = (int) (angSin * OldVelX + 8192L + angCos * OldVelY >> 14);

            long r = (long) VelX * dy - (long) VelY * dx;

            // If the rotation went past the target direction, aim straight at the target.
            if (r < 0)
            {
              // CalcVel replaces Global.Res1 and Res2, which now hold the new velocity. After this
              // snap the speed comes from MinSpeed, not from the rotated vector.
              CalcVel(dx, dy, MinSpeed);

              VelX = Global.Res1;
              VelY = Global.Res2;
            }
          }
          else
            if (sign < 0)
            {
              long OldVelX = VelX, OldVelY = VelY;

              VelX = (int) (angCos * OldVelX + 8192L + angSin * OldVelY >> 14);

              VelY = (int) (8192L - angSin * OldVelX + angCos * OldVelY >> 14);

              long r = (long) VelX * dy - (long) VelY * dx;

              if (r > 0)
              {
                CalcVel(dx, dy, MinSpeed);

                VelX = Global.Res1;
                VelY = Global.Res2;
              }
            }

          // update speed
          Bullets_fVelX[i] = VelX;
          Bullets_fVelY[i] = VelY;
        }

        // Slow-mo mode.
        if (SlowMoMode && Bullets_Party[i] == 1)
        {
          // Only party 1 bullets slow down, and only in movement; the stored velocity stays full.
          // Integer division truncates toward zero, so a component below 5 in magnitude does not
          // move at all.
          Bullets_fPosX[i] += (VelX / 5);
          Bullets_fPosY[i] += (VelY / 5);
        }
        else
        {
          Bullets_fPosX[i] += VelX;
          Bullets_fPosY[i] += VelY;
        }
      }


      int 
        PosX = RefCamPosX + Global.RoundFixed(Bullets_fPosX[i]),
        PosY = RefCamPosY + Global.RoundFixed(Bullets_fPosY[i]);


      // Set the bullet position for animation calculations.
      AnimPlayer.SetPos(PosX, PosY);

      byte Type = Bullets_Type[i];
      
      // RotStep must survive into the collision switch below. Types 5 and 12 pick their collision
      // box from the RotStep & 3 computed here, so both switches must handle the same types.
      int RotStep = Integer.MIN_VALUE;


      switch (Type)
      {
        case 0:
          // The FindClosestDir4 result is offset by 1 before rotating. Type 13 uses an offset of 3
          // instead.
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM1_MinX, AM.BulletM1_MaxX, AM.BulletM1_MinY, AM.BulletM1_MaxY);
          break;
            
        case 1:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM2_MinX, AM.BulletM2_MaxX, AM.BulletM2_MinY, AM.BulletM2_MaxY);
          break;
            
        case 2:
          AnimPlayer.TransformRect(AM.BulletM3_MinX, AM.BulletM3_MaxX, AM.BulletM3_MinY, AM.BulletM3_MaxY);
          break;
            
        case 3:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM4_MinX, AM.BulletM4_MaxX, AM.BulletM4_MinY, AM.BulletM4_MaxY);
          break;
            
        case 4:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM5_MinX, AM.BulletM5_MaxX, AM.BulletM5_MinY, AM.BulletM5_MaxY);
          break;
            
        case 5:
          // RotStep >> 2 is the coarse step passed to Rotate, and RotStep & 3 picks one of four
          // sprite variants. For example, 9 gives Rotate(2) with Move2.
          RotStep = FindClosestDir16(VelX, VelY);
          AnimPlayer.Rotate(RotStep >> 2);
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.TransformRect(AM.BulletM6Move1_MinX, AM.BulletM6Move1_MaxX, AM.BulletM6Move1_MinY, AM.BulletM6Move1_MaxY);
              break;
            case 1:
              AnimPlayer.TransformRect(AM.BulletM6Move2_MinX, AM.BulletM6Move2_MaxX, AM.BulletM6Move2_MinY, AM.BulletM6Move2_MaxY);
              break;
            case 2:
              AnimPlayer.TransformRect(AM.BulletM6Move3_MinX, AM.BulletM6Move3_MaxX, AM.BulletM6Move3_MinY, AM.BulletM6Move3_MaxY);
              break;
            case 3:
              AnimPlayer.TransformRect(AM.BulletM6Move4_MinX, AM.BulletM6Move4_MaxX, AM.BulletM6Move4_MinY, AM.BulletM6Move4_MaxY);
              break;
          }
          break;
            
        case 6:
          AnimPlayer.TransformRect(AM.BulletM7_MinX, AM.BulletM7_MaxX, AM.BulletM7_MinY, AM.BulletM7_MaxY);
          break;
            
        case 7:
          AnimPlayer.TransformRect(AM.BulletM8_MinX, AM.BulletM8_MaxX, AM.BulletM8_MinY, AM.BulletM8_MaxY);
          break;
            
        case 8:
          AnimPlayer.TransformRect(AM.BulletM9_MinX, AM.BulletM9_MaxX, AM.BulletM9_MinY, AM.BulletM9_MaxY);
          break;
            
        case 9:
          AnimPlayer.TransformRect(AM.BulletM10_MinX, AM.BulletM10_MaxX, AM.BulletM10_MinY, AM.BulletM10_MaxY);
          break;
            
        case 10:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM11_MinX, AM.BulletM11_MaxX, AM.BulletM11_MinY, AM.BulletM11_MaxY);
          break;
            
        case 11:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 1);
          AnimPlayer.TransformRect(AM.BulletM12_MinX, AM.BulletM12_MaxX, AM.BulletM12_MinY, AM.BulletM12_MaxY);
          break;
            
        case 12:
          RotStep = FindClosestDir16(VelX, VelY);
          AnimPlayer.Rotate((RotStep >> 2));
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.TransformRect(AM.RocketMove1_MinX, AM.RocketMove1_MaxX, AM.RocketMove1_MinY, AM.RocketMove1_MaxY);
              break;
            case 1:
              AnimPlayer.TransformRect(AM.RocketMove2_MinX, AM.RocketMove2_MaxX, AM.RocketMove2_MinY, AM.RocketMove2_MaxY);
              break;
            case 2:
              AnimPlayer.TransformRect(AM.RocketMove3_MinX, AM.RocketMove3_MaxX, AM.RocketMove3_MinY, AM.RocketMove3_MaxY);
              break;
            case 3:
              AnimPlayer.TransformRect(AM.RocketMove4_MinX, AM.RocketMove4_MaxX, AM.RocketMove4_MinY, AM.RocketMove4_MaxY);
              break;
          }
          break;
        case 13:
          RotStep = FindClosestDir4(VelX, VelY);
          AnimPlayer.Rotate(RotStep - 3);
          AnimPlayer.TransformRect(AM.BomberBomb_MinX, AM.BomberBomb_MaxX, AM.BomberBomb_MinY, AM.BomberBomb_MaxY);
          break;
        default:
          RotStep = 0;
          break;
       }

      
      // TransformRect leaves MinX, MaxX, MinY and MaxY in Res1..Res4. The render bounds are tested
      // here, before the collision switch overwrites them. A bullet whose bounds leave the view is
      // freed without a collision test.
      if (RectOverlapsRefViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4))
      {
        // Get the collision box instead of the bounds used for rendering.
        switch (Type)
        {
          case 0:
            AnimPlayer.TransformRect(AM.BulletM1_CollisionBoxMinX, AM.BulletM1_CollisionBoxMaxX,
                                     AM.BulletM1_CollisionBoxMinY, AM.BulletM1_CollisionBoxMaxY);
            break;
          
          case 1:
            AnimPlayer.TransformRect(AM.BulletM2_CollisionBoxMinX, AM.BulletM2_CollisionBoxMaxX,
                                     AM.BulletM2_CollisionBoxMinY, AM.BulletM2_CollisionBoxMaxY);
            break;
          
          case 2:
            AnimPlayer.TransformRect(AM.BulletM3_CollisionBoxMinX, AM.BulletM3_CollisionBoxMaxX,
                                     AM.BulletM3_CollisionBoxMinY, AM.BulletM3_CollisionBoxMaxY);
            break;
          
          case 3:
            AnimPlayer.TransformRect(AM.BulletM4_CollisionBoxMinX, AM.BulletM4_CollisionBoxMaxX,
                                     AM.BulletM4_CollisionBoxMinY, AM.BulletM4_CollisionBoxMaxY);
            break;
          
          case 4:
            AnimPlayer.TransformRect(AM.BulletM5_CollisionBoxMinX, AM.BulletM5_CollisionBoxMaxX,
                                     AM.BulletM5_CollisionBoxMinY, AM.BulletM5_CollisionBoxMaxY);
            break;
          
          case 5:
            switch (RotStep & 3)
            {
              case 0:
                AnimPlayer.TransformRect(AM.BulletM6Move1_CollisionBoxMinX, AM.BulletM6Move1_CollisionBoxMaxX,
                                         AM.BulletM6Move1_CollisionBoxMinY, AM.BulletM6Move1_CollisionBoxMaxY);
                break;
              case 1:
                AnimPlayer.TransformRect(AM.BulletM6Move2_CollisionBoxMinX, AM.BulletM6Move2_CollisionBoxMaxX,
                                         AM.BulletM6Move2_CollisionBoxMinY, AM.BulletM6Move2_CollisionBoxMaxY);
                break;
              case 2:
                AnimPlayer.TransformRect(AM.BulletM6Move3_CollisionBoxMinX, AM.BulletM6Move3_CollisionBoxMaxX,
                                         AM.BulletM6Move3_CollisionBoxMinY, AM.BulletM6Move3_CollisionBoxMaxY);
                break;
              case 3:
                AnimPlayer.TransformRect(AM.BulletM6Move4_CollisionBoxMinX, AM.BulletM6Move4_CollisionBoxMaxX,
                                         AM.BulletM6Move4_CollisionBoxMinY, AM.BulletM6Move4_CollisionBoxMaxY);
                break;
            }
            break;
          
          case 6:
            AnimPlayer.TransformRect(AM.BulletM7_CollisionBoxMinX, AM.BulletM7_CollisionBoxMaxX,
                                     AM.BulletM7_CollisionBoxMinY, AM.BulletM7_CollisionBoxMaxY);
            break;
          
          case 7:
            AnimPlayer.TransformRect(AM.BulletM8_CollisionBoxMinX, AM.BulletM8_CollisionBoxMaxX,
                                     AM.BulletM8_CollisionBoxMinY, AM.BulletM8_CollisionBoxMaxY);
            break;
          
          case 8:
            AnimPlayer.TransformRect(AM.BulletM9_CollisionBoxMinX, AM.BulletM9_CollisionBoxMaxX,
                                     AM.BulletM9_CollisionBoxMinY, AM.BulletM9_CollisionBoxMaxY);
            break;
          
          case 9:
            AnimPlayer.TransformRect(AM.BulletM10_CollisionBoxMinX, AM.BulletM10_CollisionBoxMaxX,
                                     AM.BulletM10_CollisionBoxMinY, AM.BulletM10_CollisionBoxMaxY);
            break;
          
          case 10:
            AnimPlayer.TransformRect(AM.BulletM11_CollisionBoxMinX, AM.BulletM11_CollisionBoxMaxX,
                                     AM.BulletM11_CollisionBoxMinY, AM.BulletM11_CollisionBoxMaxY);
            break;
          
          case 11:
            AnimPlayer.TransformRect(AM.BulletM12_CollisionBoxMinX, AM.BulletM12_CollisionBoxMaxX,
                                     AM.BulletM12_CollisionBoxMinY, AM.BulletM12_CollisionBoxMaxY);
            break;
          
          case 12:
            switch (RotStep & 3)
            {
              case 0:
                AnimPlayer.TransformRect(AM.RocketMove1_CollisionBoxMinX, AM.RocketMove1_CollisionBoxMaxX,
                                         AM.RocketMove1_CollisionBoxMinY, AM.RocketMove1_CollisionBoxMaxY);
                break;
              case 1:
                AnimPlayer.TransformRect(AM.RocketMove2_CollisionBoxMinX, AM.RocketMove2_CollisionBoxMaxX,
                                         AM.RocketMove2_CollisionBoxMinY, AM.RocketMove2_CollisionBoxMaxY);
                break;
              case 2:
                AnimPlayer.TransformRect(AM.RocketMove3_CollisionBoxMinX, AM.RocketMove3_CollisionBoxMaxX,
                                         AM.RocketMove3_CollisionBoxMinY, AM.RocketMove3_CollisionBoxMaxY);
                break;
              case 3:
                AnimPlayer.TransformRect(AM.RocketMove4_CollisionBoxMinX, AM.RocketMove4_CollisionBoxMaxX,
                                         AM.RocketMove4_CollisionBoxMinY, AM.RocketMove4_CollisionBoxMaxY);
                break;
            }
            break;
          case 13:
            AnimPlayer.TransformRect(AM.BomberBomb_CollisionBoxMinX, AM.BomberBomb_CollisionBoxMaxX,
                                     AM.BomberBomb_CollisionBoxMinY, AM.BomberBomb_CollisionBoxMaxY);
            break;
        }

        // The box, damage and a cleared BulletHit are set before enumerating. Only a hit found for
        // this bullet then removes it.
        BulletCollBoxMinX = Global.Res1;
        BulletCollBoxMaxX = Global.Res2;
        BulletCollBoxMinY = Global.Res3;
        BulletCollBoxMaxY = Global.Res4;

        EnumCollGeomMode = 0;
        BulletHit = false;
        CollDamage = Bullets_Damage[i];

        // Party 0 is tested against enemy geometry and party 1 against the player. Any other value
        // never collides and lives until it leaves the view.
        switch (Bullets_Party[i])
        {
          case 0:
            EnumEnemyCollGeom();
            break;
          case 1:
            EnumPlayerCollGeom();
            break;
        }


        if (BulletHit)
        {
          // Remove bullet only in case if it hit something.
          FreeBullet(i);
        }
        else
          i++;
      }
      else
      {
        // In bomber mode a bullet leaving the viewport damages the bomber.
        if(Map.PlayMode == 2)
        {
          // Damage is applied whatever the bullet's party. The bullet is then freed as in any
          // other mode.
          Bomber.TakeDamage(Bullets_Damage[i]);
        }
        
        FreeBullet(i);
      }

    }
  }
  
  
  static void RemoveAllBullets()
  {
    // Only the count is reset. The array contents stay but are ignored, since every loop is
    // bounded by NumBullets.
    NumBullets = 0;
  }
  
  
  static void PaintBullets()
  {
    // Each bullet starts from the saved base transform, so one bullet's translation and rotation
    // do not carry into the next. RestoreTransform at the end undoes the save.
    AnimPlayer.SaveTransform();


    for (int i = 0; i < NumBullets; i++)
    {
      AnimPlayer.CopySavedTransform();
        
      // translate to the bullet position
      AnimPlayer.Translate(RefCamPosX + Global.RoundFixed(Bullets_fPosX[i]), RefCamPosY + Global.RoundFixed(Bullets_fPosY[i]));
      

      // get bullet velocity
      int RocketDirX = Bullets_fVelX[i];
      int RocketDirY = Bullets_fVelY[i];

      // The age in ticks drives the animation frame. It is 0 on the creation tick, the same tick
      // on which UpdateBullets skips the move.
      int dt = Time - Bullets_CreateTime[i];
      int RotStep = 0;

      // This switch must mirror the one in UpdateBullets, so the painted sprite matches the
      // rotation and box used for collision. Types not listed are not painted.
      switch (Bullets_Type[i])
      {
        case 0:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM1, dt);
          break;
            
        case 1:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM2, dt);
          break;
        
        case 2:
          AnimPlayer.Paint(AM.BulletM3, dt);
          break;
        
        case 3:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM4, dt);
          break;
        
        case 4:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM5, dt);
          break;
        
        case 5:
          RotStep = FindClosestDir16(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep >> 2);
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.Paint(AM.BulletM6Move1, dt);
              break;
            case 1:
              AnimPlayer.Paint(AM.BulletM6Move2, dt);
              break;
            case 2:
              AnimPlayer.Paint(AM.BulletM6Move3, dt);
              break;
            case 3:
              AnimPlayer.Paint(AM.BulletM6Move4, dt);
              break;
          }
          break;
        
        case 6:
          AnimPlayer.Paint(AM.BulletM7, dt);
          break;
        
        case 7:
          AnimPlayer.Paint(AM.BulletM8, dt);
          break;
        
        case 8:
          AnimPlayer.Paint(AM.BulletM9, dt);
          break;
        
        case 9:
          AnimPlayer.Paint(AM.BulletM10, dt);
          break;
        
        case 10:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM11, dt);
          break;
        
        case 11:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate(RotStep - 1); 
          AnimPlayer.Paint(AM.BulletM12, dt);
          break;
        
        case 12:
          RotStep = FindClosestDir16(RocketDirX, RocketDirY);
          AnimPlayer.Rotate((RotStep >> 2));
          switch (RotStep & 3)
          {
            case 0:
              AnimPlayer.Paint(AM.RocketMove1, dt);
              break;
            case 1:
              AnimPlayer.Paint(AM.RocketMove2, dt);
              break;
            case 2:
              AnimPlayer.Paint(AM.RocketMove3, dt);
              break;
            case 3:
              AnimPlayer.Paint(AM.RocketMove4, dt);
              break;
          }
          break;
        case 13:
          RotStep = FindClosestDir4(RocketDirX, RocketDirY);
          AnimPlayer.Rotate((RotStep-3));
          AnimPlayer.Paint(AM.BomberBomb, dt);
          break;
      }

    }


    AnimPlayer.RestoreTransform();
  }

}
