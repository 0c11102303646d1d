class Map
{

/**
 * Flat store for every map record, addressed by index. Unit records vary in length by type (slot
 * 0), and a -1 in slot 1 makes painting and goal counting skip that unit. Trains and goal unit
 * references live in their own index ranges below.
 */
static final int[] Data = new int[16557];
   
static int Units1Start;
static int TrainsStart;
static int TrainsEnd;
static int GoalUnitRefsStart;
static int GoalUnitRefsEnd;
static int UnitsEnd; 

static int Time;
static int NumWeakEnemies;

static int Graphics2DMinX;
static int Graphics2DMaxY;

static void  PaintTankBase(int DirIndex, int Time )
    {
    AnimPlayer.SaveTransform();
    // The upper bits of DirIndex pick the rotation and the low two bits pick one of four move
    // animations. DirIndex 6 gives Rotate(1) and TankBaseMove3.
    AnimPlayer.Rotate( DirIndex >> 2 );
    switch ( DirIndex & 3 )
       {
       case 0: AnimPlayer.Paint( AM.TankBaseMove1, Time ); break;
       case 1: AnimPlayer.Paint( AM.TankBaseMove2, Time ); break;
       case 2: AnimPlayer.Paint( AM.TankBaseMove3, Time ); break;
       case 3: AnimPlayer.Paint( AM.TankBaseMove4, Time ); break;
       }
    AnimPlayer.RestoreTransform();
    }

static void PaintRedAlien( int x, int y, int DirIndex )
    {
    AnimPlayer.SaveTransform();
    AnimPlayer.Translate( x, y );
    AnimPlayer.Rotate( DirIndex - 3 );
    AnimPlayer.Paint( AM.RedAlienMove, Time );
    AnimPlayer.RestoreTransform();
    }
   
   static void PaintUnitScraps(int Start, int End)
    {
    int i;
    int ScrapsHeadRef;

    for ( i = Start; i < End; )
       {
       // The next record index is taken before the check, so skipped units still advance the walk.
       int next = CalcUnitEnd( i, Data[ i + 0 ] );
       // only units still in play that own a scraps list
       if ( Data[ i + 1 ] != -1 && ( ScrapsHeadRef = Data[ i + 12 ] ) != -1 )
          {
          PaintScraps( ScrapsHeadRef, Data[ i + 7 ], Data[ i + 8 ] );
          }
    
       i = next;
       }
    }
   
   /**
    * The arguments are ordered MinX, MaxX, MinY, MaxY, not as x/y pairs. Stored boxes use the same
    * four-slot order.
    */
   static void     PaintABox( int MinX, int MaxX, int MinY, int MaxY )
      {
      PaintLine( MaxX, MaxY, MinX, MaxY );
      PaintLine( MinX, MaxY, MinX, MinY );      
      PaintLine( MinX, MinY, MaxX, MinY );
      PaintLine( MaxX, MinY, MaxX, MaxY );
      }

static void     PaintABox(int BoxX)
    {
    PaintABox( Data[ BoxX + 0 ], Data[ BoxX + 1 ], Data[ BoxX + 2 ], Data[ BoxX + 3 ] );
    }
    
static void     PaintABoxWithCross(int MinX, int MaxX, int MinY, int MaxY)
   {
   PaintABox( MinX, MaxX, MinY, MaxY );
   PaintLine( MaxX, MaxY, MinX, MinY );      
   PaintLine( MinX, MaxY, MaxX, MinY );
   }

static void     PaintCircle(int X, int Y, int Radius)
  {
  int X2 = X + Radius;
  int Y2 = Y;
  int X3;
  int Y3;

  // The first vertex is (X + Radius, Y). Each step joins the previous vertex to the one built from
  // Res1 and Res2 as set by CalcRadialVec(r), giving 64 chords.
  for ( int r = 1; r <= 64; r++ )
     {
     CalcRadialVec( r );

     X3 = X + Global.RoundFixed( Global.Res1 * Radius );
     Y3 = Y + Global.RoundFixed( Global.Res2 * Radius );
     PaintLine( X2, Y2, X3, Y3 );
     X2 = X3;
     Y2 = Y3;
     }
  }
  
static void     PaintLine(int x1, int y1, int x2, int y2)
    {
    // Map y grows upward and screen y downward, so y is mirrored against Graphics2DMaxY and x is
    // shifted by Graphics2DMinX. With MinX 100 and MaxY 500, map point (130, 480) lands at screen
    // (30, 20).
    Global.Graphics2D.drawLine( x1 - Graphics2DMinX, Graphics2DMaxY - y1, x2 - Graphics2DMinX, Graphics2DMaxY - y2 );
    }

static boolean  HasGoalUnits()
   {
   return GoalUnitRefsStart < GoalUnitRefsEnd;
   }

static int      NumGoalUnits()
   {
   return GoalUnitRefsEnd - GoalUnitRefsStart;
   }

/**
 * Counts goal units still in play whose slot 10 is at or below zero. Units with -1 in slot 1 are
 * counted neither here nor framed below.
 */
static int      NumDestroyedGoalUnits()
   {
   int i;
   int count = 0;
   for ( i = GoalUnitRefsStart; i < GoalUnitRefsEnd; i++ )
       {
       // Each entry in the goal range is the start index of a unit record, not a unit itself.
       int UnitStart = Data[ i ];
       if ( Data[ UnitStart + 1 ] != -1 )
          {
          if ( Data[ UnitStart + 10 ] <= 0 )
             {
             count++;
             }
          }
       }
    return count;      
   }

    static void     PaintGoalUnitFrames()
    {
    for ( int i = GoalUnitRefsStart; i < GoalUnitRefsEnd; i++ )
       {
       int UnitStart = Data[ i ];

       // This is the exact complement of the destroyed test above, so a goal unit is either
       // counted or framed, never both.
       if ( ( Data[ UnitStart + 1  ] == -1         ) ||
              ( Data[ UnitStart + 10 ] <= 0          ) )
          {
          continue;
          }

       // Bounds are reset to the extremes for each unit so the first box sets them outright.
       Global.Res1 = Integer.MAX_VALUE; // minX
       Global.Res2 = Integer.MIN_VALUE; // maxX
       Global.Res3 = Integer.MAX_VALUE; // minY
       Global.Res4 = Integer.MIN_VALUE; // maxY

       // Maps unit type to the slot offset of each box it carries. Some types merge two boxes into
       // one frame.
       switch ( Data[ UnitStart + 0 ] )
          {
          case 0:
          case 1:
          case 3:
          case 4:
          case 16:
             ExpandBoundsWithRBox( UnitStart + 14 );
          break;

          case 2:
             ExpandBoundsWithABox( UnitStart + 18 );
          break;

          case 5:
          case 12:
          case 14:
             ExpandBoundsWithABox( UnitStart + 13 );
          break;

          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
             ExpandBoundsWithABox( UnitStart + 14 );
             ExpandBoundsWithABox( UnitStart + 18 );
             break;

          case 11:
          case 15:
             ExpandBoundsWithABox( UnitStart + 14 );
          break;

          case 13:
             ExpandBoundsWithABox( UnitStart + 13 );
             ExpandBoundsWithABox( UnitStart + 17 );
             break;

          default:
             break;
          }

       // The margin pushes every side outward so the frame clears the unit's boxes.
       Global.Res1 -= AM.GoalUnitFrameMargin;
       Global.Res2 += AM.GoalUnitFrameMargin;
       Global.Res3 -= AM.GoalUnitFrameMargin;
       Global.Res4 += AM.GoalUnitFrameMargin;
       PaintGoalFrame( Global.Res1, Global.Res2, Global.Res3, Global.Res4 );
       }
    }

static void     ExpandBoundsWithABox(int BoxX)
   {
   Global.Res1 = Math.min( Global.Res1, Data[ BoxX + 0 ] ); // minX
   Global.Res2 = Math.max( Global.Res2, Data[ BoxX + 1 ] ); // maxX
   Global.Res3 = Math.min( Global.Res3, Data[ BoxX + 2 ] ); // minY
   Global.Res4 = Math.max( Global.Res4, Data[ BoxX + 3 ] ); // maxY
   }

   static void PaintGoalFrame(int MinX, int MaxX, int MinY, int MaxY)
    {
    int CornerTime;
    int ArrowTime;

    // Frame parts run on the GUI clock, not the map Time used for units.
    ArrowTime = CornerTime = Game.GUITime;
    AnimPlayer.SaveTransform();

    // Each part starts again from the saved transform so translations never accumulate. Corners go
    // clockwise from top right with rotations 1, 2, 3 and none.
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MaxX,               MaxY               );
    AnimPlayer.Rotate(        1                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               MaxY               );
    AnimPlayer.Rotate(        2                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               MinY               );
    AnimPlayer.Rotate(        3                                      );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );
    
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MaxX,               MinY               );
    AnimPlayer.Paint(         Anim.GoalFrameCorner,           CornerTime         );

    AnimPlayer.CopySavedTransform();
    // Arrows sit at side midpoints, and >> 1 floors the sum. MinY 10 and MaxY 31 give 20.
    AnimPlayer.Translate(     MaxX,               ( MinY + MaxY) >> 1); 
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     ( MaxX + MinX) >> 1, MaxY               ); 
    AnimPlayer.Rotate(        1                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );

    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     MinX,               ( MinY + MaxY) >> 1); 
    AnimPlayer.Rotate(        2                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,             ArrowTime         );
    
    AnimPlayer.CopySavedTransform();
    AnimPlayer.Translate(     ( MaxX + MinX) >> 1, MinY               ); 
    AnimPlayer.Rotate(        3                                      );
    AnimPlayer.Paint(         Anim.GoalFrameArrow,           ArrowTime         );
    
    AnimPlayer.RestoreTransform();
    } 

/**
 * Marks each unit type's animations at most once, however many units share that type. Shared sets
 * such as Prop and the tank base may still be marked by several types.
 */
static void  MarkAnimsForUnits()
   {
   int unitInfo ;
   int Type;
   boolean Batiskaf;
   boolean Dassboat;
   boolean Ship;
   boolean Tank;
   boolean Rocket;
   boolean Mech;
   boolean Messer;
   boolean Sweep;
   boolean Biplane;
   boolean BiplaneKam;
   boolean TwinBoom;
   boolean GreenAlien;
   boolean RedAlien;
   boolean QuadMine;
   boolean TriMine;
   boolean Dirigible;
   boolean Truck;

   unitInfo = Units1Start;
   Batiskaf = false;
   Dassboat = false;
   Ship = false;
   Tank = false;
   Rocket = false;
   Mech = false;
   Messer = false;
   Sweep = false;
   Biplane =   false;
   BiplaneKam = false;
   TwinBoom = false;
   GreenAlien = false;
   RedAlien = false;
   QuadMine = false;
   TriMine = false;
   Dirigible = false;
   Truck = false;
   
   while ( unitInfo < UnitsEnd )
      {
      Type = Data[ unitInfo + 0 ];
      // The walk advances before the switch, so unknown types also move on to the next record.
      unitInfo = CalcUnitEnd( unitInfo, Type );
      switch ( Type )
         {
         case 0:
           if ( ! Batiskaf )
             {
             AnimPlayer.Mark( AM.BatiskafMove1,         15 );
             AnimPlayer.Mark( AM.BatiskafMove2,         15 );
             AnimPlayer.Mark( AM.BatiskafMove3,         15 );
             AnimPlayer.Mark( AM.BatiskafMove4,         15 );

             AnimPlayer.Mark( AM.BatiskafDead1,         15 );
             AnimPlayer.Mark( AM.BatiskafDead2,         15 );
             AnimPlayer.Mark( AM.BatiskafDead3,         15 );
             AnimPlayer.Mark( AM.BatiskafDead4,         15 );

             Batiskaf = true;
             }
           break;
       
         case 1:
           if ( ! Dassboat )
             {
             AnimPlayer.Mark( AM.DassboatMove1,         15 );
             AnimPlayer.Mark( AM.DassboatMove2,         15 );
             AnimPlayer.Mark( AM.DassboatMove3,         15 );
             AnimPlayer.Mark( AM.DassboatMove4,         15 );

             AnimPlayer.Mark( AM.DassboatDead1,         15 );
             AnimPlayer.Mark( AM.DassboatDead2,         15 );
             AnimPlayer.Mark( AM.DassboatDead3,         15 );
             AnimPlayer.Mark( AM.DassboatDead4,         15 );

             Dassboat = true;
             }
           break;
        
         case 2:
           if ( ! Ship )
             {
             AnimPlayer.Mark( AM.ShipNormal,               15 );
             AnimPlayer.Mark( AM.ShipDead,                 15 );
             AnimPlayer.Mark( AM.Radar,                    15 );
             MarkAnimsForTurret();
             Ship = true;
             }
           break;
           
         case 3:
           if ( ! Tank )
             {
             MarkAnimsForTankBase();
             MarkAnimsForMortarGun();
             Tank = true;
             }
           break;
            
         case 4:
           if ( ! Rocket )
             {
             MarkAnimsForTankBase();

             AnimPlayer.Mark( AM.RocketGunShoot1,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot2,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot3,       15 );
             AnimPlayer.Mark( AM.RocketGunShoot4,       15 );
             Rocket = true;
             }
           break;

         case 5:
           if ( ! Mech )
             {
             AnimPlayer.Mark( AM.MechMove,              1  );
             
             AnimPlayer.Mark( AM.MechGunShoot1,         15 );
             AnimPlayer.Mark( AM.MechGunShoot2,         15 );
             AnimPlayer.Mark( AM.MechGunShoot3,         15 );
             AnimPlayer.Mark( AM.MechGunShoot4,         15 );
             Mech = true;
             }
           break;
           
         case 6:
           if ( ! Messer )
             {
             AnimPlayer.Mark( AM.MesserHull,             1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.MesserShadow,           1  );
             Messer = true;
             }
           break;
           
         case 7:
           if ( ! Sweep )
             {
             AnimPlayer.Mark( AM.SweepForwardHull,       1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.SweepForwardShadow,     1  );
             Sweep = true;
             }
           break;
           
         case 8:
           if ( ! Biplane )
             {
             AnimPlayer.Mark( AM.BiplaneHull,            1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.BiplaneShadow,          1  );
             Biplane = true;
             }
           break;
           
         case 9:
           if ( ! BiplaneKam )
             {
             AnimPlayer.Mark( AM.BiplaneKamHull,         1  );
             AnimPlayer.Mark( AM.Prop,                      1  );
             AnimPlayer.Mark( AM.BiplaneKamShadow,       1  );
             BiplaneKam = true;
             }
           break;
            
         case 10:
           if ( ! TwinBoom )
             {
             AnimPlayer.Mark( AM.TwinBoomHull,            1  );
             AnimPlayer.Mark( AM.TwinBoomShadow,          1  );
             TwinBoom = true;
             }
           break;

         case 11:
           if ( ! GreenAlien )
             {
             AnimPlayer.Mark( AM.GreenAlienHull,         1  );
             AnimPlayer.Mark( AM.GreenAlienShadow,       1  );
             GreenAlien = true;
             }
           break;

         case 13:
           if ( ! QuadMine )
             {
             AnimPlayer.Mark( AM.QuadMineMove,           1  );
             AnimPlayer.Mark( AM.QuadMineShadow,         1  );
             QuadMine = true;
             }
           break;
         
         case 14:
           if ( ! TriMine )
             {
             AnimPlayer.Mark( AM.TriMineMove,            1  );
             AnimPlayer.Mark( AM.TriMineShadow,          1  );
             TriMine = true;
             }
           break;
         
         case 12:
           if ( ! RedAlien )
             {
             AnimPlayer.Mark( AM.RedAlienMove,           1  );
             AnimPlayer.Mark( AM.RedAlienShadow,         1  );
             RedAlien = true;
             }
           break;
           
         case 15:
           if ( ! Dirigible )
             {
             AnimPlayer.Mark( AM.DirigibleMove,          15 );
             AnimPlayer.Mark( AM.DirigibleShadow,        15 );
             Dirigible = true;
             }
           break;

         case 16:
           if ( ! Truck )
             {
             AnimPlayer.Mark( AM.TruckMove1,           15 );
             AnimPlayer.Mark( AM.TruckMove2,           15 );

             AnimPlayer.Mark( AM.TruckDead1,           15 );
             AnimPlayer.Mark( AM.TruckDead2,           15 );
             Truck = true;
             }
           break;

         default:
            break;
         }
      }
   // Frame animations are marked only when goal units exist, matching what PaintGoalUnitFrames
   // draws.
   if ( Map.HasGoalUnits() )
      {
      AnimPlayer.Mark(  Anim.GoalFrameCorner, 15  );
      AnimPlayer.Mark(  Anim.GoalFrameArrow, 15  );
      }
   }

static void MarkAnimsForTankBase()
   {
   AnimPlayer.Mark( AM.TankBaseMove1,      15 );
   AnimPlayer.Mark( AM.TankBaseMove2,      15 );
   AnimPlayer.Mark( AM.TankBaseMove3,      15 );
   AnimPlayer.Mark( AM.TankBaseMove4,      15 );
   }

/**
 * Reads train records from the stream in order. The header is two unsigned shorts, and each car is
 * a type byte. Slot 0 of a train holds the absolute index where its record ends.
 */
static void InitTrains()
   {
   int i;
   int chunk;
   int type;

   i = TrainsStart;
   
   while ( i < TrainsEnd )
      {   
      chunk = Global.ReadUnsignedShort();
      
      Data[ i + 0 ] = chunk;
      // -1 means not yet activated; ActivateTrain stores Time here.
      Data[ i + 1 ] = -1;
      Data[ i + 2 ] = Global.ReadUnsignedShort();      
      
      // The train header takes 7 slots, and cars follow up to the stored end.
      i += 7;

      while ( i < chunk )
         {
         type = Global.ReadUnsignedByte();
         Data[ i + 0 ] = type;
         
         switch ( type )
            {
            case 0:
            case 1:
               i += 3;
               break;
            case 2:
               // A car's scraps head starts empty so later FreeScraps calls see no list.
               Data[ i + 10 ] = -1;
               i += 11;
               break;
            case 3:
               Data[ i + 9 ] = -1;
               i += 10;
               break;
            default:
               // unknown car type: the next byte is read into the same slot
               break;
            }
         }
      // The next train always starts at the stored end, even if the cars filled fewer slots.
      i = chunk;
      }
   }

/**
 * Walks the cars with the same layout as InitTrains: types 0 and 1 take 3 slots, type 2 takes 11
 * and type 3 takes 10.
 */
static void ActivateTrain(int trainRef)
    {
       int trainSubchunk;
       int    ScrapsHead;
       int    NumWeakEnemiesAdd;

       Data[ trainRef + 1 ] = Time; // Train_ActivationTime;
       Data[ trainRef + 3 ] = 0;
       Data[ trainRef + 4 ] = Script.Train_fSpeed;      
       // The path reference read into slot 2 at load picks the starting marker.
       Data[ trainRef + 5 ] =     GetFirstPathMarkerOffset( Data[ trainRef + 2 ] );

       for ( trainSubchunk = trainRef + 7; trainSubchunk < Data[ trainRef + 0 ]; )
           {
           switch ( Data[ trainSubchunk + 0 ] ) 
              {
              case 0:
              case 1:
                 trainSubchunk += 3;
                 // Types 0 and 1 skip the weak-enemy increment through continue.
                 continue;
              case 2:
                 Data[ trainSubchunk + 3 ] = 120;
                 ScrapsHead = Data[ trainSubchunk + 10 ];
                 // Any scraps left on the car are released, and the head is cleared so the list is
                 // not freed twice.
                 FreeScraps( ScrapsHead );
                 Data[ trainSubchunk + 10 ] = -1;
                 NumWeakEnemiesAdd = 1;
                 trainSubchunk += 11;
                 break;
              case 3:
                 Data[ trainSubchunk + 5 ] = 30;
                 Data[ trainSubchunk + 8 ] = 30;
                 ScrapsHead = Data[ trainSubchunk + 9 ];
                 FreeScraps( ScrapsHead );
                 Data[ trainSubchunk + 9 ] = -1;
                 NumWeakEnemiesAdd = 2;
                 trainSubchunk += 10;
                 break;
           default:
              continue;
           }

       // Type 2 cars add 1 and type 3 cars add 2. A train with cars 0, 2 and 3 adds 3.
       NumWeakEnemies += NumWeakEnemiesAdd;

       }
    }

}
