import javax.microedition.lcdui.Image;

class Map
{
  /**
   * -1 means not yet computed for the current Time.
   */
  static int TowerShownLightIndex;
  static int NumMaskBands;
  /**
   * The mask is a list of vertical bands sorted by MinX, each holding a Y-sorted list of open
   * rects. An index of -1 ends a list; band 0 is the head and band 1 the end marker.
   */
  static final short[] MaskBands_Next = new short[50];
  static final int[] MaskBands_MinX = new int[50];
  static final short[] MaskBands_RectsHead = new short[50];
  static int NumMaskRects;
  static final short[] MaskRects_Next = new short[100];
  static final int[] MaskRects_MinY = new int[100];
  static final int[] MaskRects_MaxY = new int[100];
  static boolean HasMask = false;

  /**
   * Walks a pile (a count, then records) and removes from the mask whatever its shapes cover: the
   * mask rects of masked pictures (type 0) and the full bounds of type 1 records. The low 3 bits
   * of a record's first int give its type, bit 3 makes it depend on ShapeIsShown, and bits 4 to 6
   * hold its transform. Type 1 records are 6 ints long, type 4 records 9, and the others 8.
   */
  static void CalcShadowMask(int PileOffset, int TransformType, int X, int Y)
  {
    int Count = Data[PileOffset + 0];
    PileOffset += 1;
    for (int i = 0; i < Count; i++)
    {
      switch (Data[PileOffset + 0] & 7)
      {
      case 0:
        {
          int TransformShapeOffset = PileOffset;
          int PicIndex = Data[TransformShapeOffset + 5];
          if (MapInfo.Pics_HasMask[PicIndex])
          {
            Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
            // Groups of type 3 and 4 recurse only when their bounds overlap the Vis rectangle.
            if (RectOverlapsRealViewport(Global.Res1, Global.Res2, Global.Res3, Global.Res4) && ((Data[TransformShapeOffset + 0] & 8) == 0 || ShapeIsShown(TransformShapeOffset)))
            {
              Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
              int PicTransformType = Global.Res1;
              int PicX = Global.Res2;
              int PicY = Global.Res3;
              MapInfo.GetMaskRects(PicIndex);
              int MaskRectOffset = Global.Res1;
              int EndMaskRectOffset = Global.Res2;
              for (;MaskRectOffset < EndMaskRectOffset; MaskRectOffset += 4)
              {
                Global.TransformBounds(PicTransformType, PicX, PicY, MapInfo.MaskRects[MaskRectOffset + 0], MapInfo.MaskRects[MaskRectOffset + 1], MapInfo.MaskRects[MaskRectOffset + 2], MapInfo.MaskRects[MaskRectOffset + 3]);
                ExcludeRectFromMask(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
              }
            }
          }
        }
        break;
      case 1:
        {
          int TranslateShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TranslateShapeOffset + 1], Data[TranslateShapeOffset + 2], Data[TranslateShapeOffset + 3], Data[TranslateShapeOffset + 4]);
          ExcludeRectFromMask(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
        }
        PileOffset += 6;
        continue;
      case 2:
        break;
      case 3:
        {
          int TransformShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
          if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY))
          {
            int SubPileCountOffset = Data[TransformShapeOffset + 5];
            Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
            CalcShadowMask(SubPileCountOffset, Global.Res1, Global.Res2, Global.Res3);
          }
        }
        break;
      case 4:
        {
          int TransformShapeOffset = PileOffset;
          Global.TransformBounds(TransformType, X, Y, Data[TransformShapeOffset + 1], Data[TransformShapeOffset + 2], Data[TransformShapeOffset + 3], Data[TransformShapeOffset + 4]);
          if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY))
          {
            int SubPileCountOffset = Data[TransformShapeOffset + 5];
            CalcElevatedGroupPerspectiveBias(TransformShapeOffset, TransformType, X, Y);
            // Elevated groups shift their contents by the perspective bias instead of
            // concatenating a transform.
            CalcShadowMask(SubPileCountOffset, TransformType, Global.Res1 + X, Global.Res2 + Y);
          }
        }
        PileOffset += 9;
        continue;
      default:
        continue;
      }
      PileOffset += 8;
    }
  }

  /**
   * The shape's extra value picks which timer test applies; values above 22 are always shown.
   */
  static boolean ShapeIsShown(int ShapeOffset)
  {
    int Count = Data[ShapeOffset + 0];
    FindShapeExtra(ShapeOffset);
    switch (Global.Res1)
    {
    case 0:
      return AirdromeLightIsShown(0);
    case 1:
      return AirdromeLightIsShown(1);
    case 2:
      return AirdromeLightIsShown(2);
    case 3:
      return AirdromeLightIsShown(3);
    case 4:
      return AirdromeLightIsShown(4);
    case 5:
      return AirdromeLightIsShown(5);
    case 6:
      return AirdromeLightIsShown(6);
    case 7:
      return AirdromeLightIsShown(7);
    case 8:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 1;
    case 9:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 2;
    case 10:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 3;
    case 11:
      CalcTowerShownLightIndex();
      return TowerShownLightIndex == 4;
    case 12:
      // On for 8 ticks, then off for 8.
      return (Time / 8 & 1) == 0;
    case 13:
      return DesertFanIsShown(0);
    case 14:
      return DesertFanIsShown(1);
    case 15:
      return DesertFanIsShown(2);
    case 16:
      return DesertFanIsShown(3);
    case 17:
      return DesertBridgeLightIsShown(0);
    case 18:
      return DesertBridgeLightIsShown(1);
    case 19:
      return DesertBridgeLightIsShown(2);
    case 20:
      return DesertBridgeLightIsShown(3);
    case 21:
      return DesertBridgeLightIsShown(4);
    case 22:
      return (Time / 3 & 1) == 0;
    default:
      return true;
    }
  }

  static boolean AirdromeLightIsShown(int LightIndex)
  {
    // One of eight lights is lit at a time, moving on every 3 ticks; for example, Time 50 gives 50
    // / 3 = 16, and 16 & 7 = 0.
    return LightIndex == (Time / 3 & 7);
  }

  /**
   * Computed only while TowerShownLightIndex is -1, so it must be set back to -1 for a new Time to
   * take effect. Over a 37-tick cycle there is no light for ticks 0 to 19 and light 1 for ticks 20
   * to 23. Ticks 24 to 36 then give 0,1,2,3,2,3,4,3,4,3,2,1,0. Index 0 shows none of the four
   * tower shapes.
   */
  static void CalcTowerShownLightIndex()
  {
    if (TowerShownLightIndex == -1)
    {
      int T = Time % 37;
      if (T < 20)
        TowerShownLightIndex = 0;
      else if (T < 24)
        TowerShownLightIndex = 1;
      else
        switch (T)
        {
        case 24:
          TowerShownLightIndex = 0;
          break;
        case 25:
          TowerShownLightIndex = 1;
          break;
        case 26:
          TowerShownLightIndex = 2;
          break;
        case 27:
          TowerShownLightIndex = 3;
          break;
        case 28:
          TowerShownLightIndex = 2;
          break;
        case 29:
          TowerShownLightIndex = 3;
          break;
        case 30:
          TowerShownLightIndex = 4;
          break;
        case 31:
          TowerShownLightIndex = 3;
          break;
        case 32:
          TowerShownLightIndex = 4;
          break;
        case 33:
          TowerShownLightIndex = 3;
          break;
        case 34:
          TowerShownLightIndex = 2;
          break;
        case 35:
          TowerShownLightIndex = 1;
          break;
        case 36:
          TowerShownLightIndex = 0;
        }
    }
  }

  static boolean DesertFanIsShown(int FanIndex)
  {
    return FanIndex == (Time / 3 & 3);
  }

  static boolean DesertBridgeLightIsShown(int LightIndex)
  {
    // Five lights, each lit for 8 ticks in turn; for example, Time 100 gives 12 % 5 = 2.
    return LightIndex == (Time / 8 % 5);
  }

  /**
   * Transform types map to MIDP drawRegion transforms, and the transform decides on which side of
   * X, Y the footprint lies. For example, type 1 places it left of X, with width and height
   * swapped. Anchor 20 is TOP | LEFT. Any other type draws nothing.
   */
  static void PaintPicture(int PicIndex, int TransformType, int X, int Y)
  {
    Image Pic = Pics_Image[PicIndex];
    int Width = Pic.getWidth();
    int Height = Pic.getHeight();
    // Map coordinates grow upwards, screen coordinates grow downwards
    switch (TransformType)
    {
    case 0:
      // A picture 10 high at Y = 5 with Graphics2DMaxY = 100 has its top at map y 15, which is
      // screen y 85.
      Global.Graphics2D.drawImage(Pic, X - Graphics2DMinX, Graphics2DMaxY - (Y + Height), 20);
      break;
    case 1:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 6, X - Height - Graphics2DMinX, Graphics2DMaxY - (Y + Width), 20);
      break;
    case 2:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 3, X - Width - Graphics2DMinX, Graphics2DMaxY - Y, 20);
      break;
    case 3:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 5, X - Graphics2DMinX, Graphics2DMaxY - Y, 20);
      break;
    case 4:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 2, X - Width - Graphics2DMinX, Graphics2DMaxY - (Y + Height), 20);
      break;
    case 5:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 4, X - Height - Graphics2DMinX, Graphics2DMaxY - Y, 20);
      break;
    case 6:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 1, X - Graphics2DMinX, Graphics2DMaxY - Y, 20);
      break;
    case 7:
      Global.Graphics2D.drawRegion(Pic, 0, 0, Width, Height, 7, X - Graphics2DMinX, Graphics2DMaxY - (Y + Width), 20);
      break;
    }
  }

  /**
   * Precondition: an entry for ShapeOffset must exist; the search has no end check.
   */
  static void FindShapeExtra(int ShapeOffset)
  {
    // Extras are stored as (value, shape offset) pairs
    int ExtraOffset = ShapeExtrasStartOffset;
    for (;;)
    {
      if (Data[ExtraOffset + 1] == ShapeOffset)
      {
        Global.Res1 = Data[ExtraOffset + 0];
        return;
      }
      ExtraOffset += 2;
    }
  }

  /**
   * Writes a (0, 0) pair first, then one (BiasX, BiasY) pair per type 4 group, depth-first over
   * layers 1, 2 and 3. No viewport test is made here, so every group gets an entry and the table
   * layout is the same whatever the view.
   */
  static void CalcPerspectiveBiases()
  {
    _PerspectiveBiasOffset = PerspectiveBiasesStartOffset;
    Data[_PerspectiveBiasOffset + 0] = 0;
    Data[_PerspectiveBiasOffset + 1] = 0;
    _PerspectiveBiasOffset += 2;
    CalcPerspectiveBiasesInPile(ShapeLayer1PileOffset, 0, 0, 0);
    CalcPerspectiveBiasesInPile(ShapeLayer2PileOffset, 0, 0, 0);
    CalcPerspectiveBiasesInPile(ShapeLayer3PileOffset, 0, 0, 0);
  }

  static void CalcPerspectiveBiasesInPile(int PileOffset, int TransformType, int X, int Y)
  {
    int Count = Data[PileOffset + 0];
    PileOffset += 1;
    for (int i = 0; i < Count; i++)
    {
      switch (Data[PileOffset + 0] & 7)
      {
      case 0:
      case 2:
        break;
      case 1:
        PileOffset += 6;
        continue;
      case 3:
        {
          int TransformShapeOffset = PileOffset;
          int SubPileCountOffset = Data[TransformShapeOffset + 5];
          Global.ConcatTransforms(TransformType, X, Y, Data[TransformShapeOffset + 0] >>> 4 & 7, Data[TransformShapeOffset + 6], Data[TransformShapeOffset + 7]);
          CalcPerspectiveBiasesInPile(SubPileCountOffset, Global.Res1, Global.Res2, Global.Res3);
        }
        break;
      case 4:
        {
          int TransformShapeOffset = PileOffset;
          int SubPileCountOffset = Data[TransformShapeOffset + 5];
          CalcElevatedGroupPerspectiveBias(TransformShapeOffset, TransformType, X, Y);
          int BiasX = Global.Res1;
          int BiasY = Global.Res2;
          Data[_PerspectiveBiasOffset + 0] = BiasX;
          Data[_PerspectiveBiasOffset + 1] = BiasY;
          _PerspectiveBiasOffset += 2;
          // Biases accumulate: a nested group's contents are offset by all enclosing biases.
          CalcPerspectiveBiasesInPile(SubPileCountOffset, TransformType, BiasX + X, BiasY + Y);
        }
        PileOffset += 9;
        continue;
      default:
        continue;
      }
      PileOffset += 8;
    }
  }

  /**
   * The pools restart here, freeing every band and rect slot.
   */
  static void ResetMask()
  {
    // Band 0 covers the whole viewport with one rect; band 1 is the end marker
    MaskBands_Next[0] = 1;
    MaskBands_MinX[0] = RealViewportMinX;
    MaskBands_RectsHead[0] = 0;
    MaskRects_Next[0] = -1;
    MaskRects_MinY[0] = RealViewportMinY;
    MaskRects_MaxY[0] = RealViewportMaxY;
    MaskBands_Next[1] = -1;
    MaskBands_MinX[1] = RealViewportMaxX;
    MaskBands_RectsHead[1] = -1;
    NumMaskBands = 2;
    NumMaskRects = 1;
    HasMask = true;
  }

  /**
   * The rect is clamped to the real viewport first; if nothing is left, the mask stays unchanged.
   * Bands are split so that band edges fall exactly on EMinX and EMaxX, then the Y range is cut
   * out of every band in between.
   */
  static void ExcludeRectFromMask(int EMinX, int EMaxX, int EMinY, int EMaxY)
  {
    if (HasMask)
    {
      EMinY = Math.max(EMinY, RealViewportMinY);
      EMaxY = Math.min(EMaxY, RealViewportMaxY);
      if (EMinY < EMaxY)
      {
        EMinX = Math.max(EMinX, RealViewportMinX);
        EMaxX = Math.min(EMaxX, RealViewportMaxX);
        if (EMinX < EMaxX)
        {
          // The walk cannot run off the list: EMinX is at least band 0's MinX and below the end
          // marker's MinX, which is RealViewportMaxX.
          int C1 = 0;
          for (;;)
          {
            int C2 = MaskBands_Next[C1];
            if (EMinX < MaskBands_MinX[C2])
              break;
            C1 = C2;
          }
          // Splitting leaves the covered area unchanged; it only makes a band start exactly at
          // EMinX, so the part to its left keeps its rects.
          if (MaskBands_MinX[C1] < EMinX)
          {
            C1 = SplitBand(C1, EMinX);
            if (C1 == -1)
              return;
          }
          for (;;)
          {
            int C2 = MaskBands_Next[C1];
            int NextMinX = MaskBands_MinX[C2];
            if (EMaxX <= NextMinX)
            {
              // The last band is split at EMaxX so the part to its right keeps its rects; either
              // way the loop ends after this band.
              if (EMaxX < NextMinX && SplitBand(C1, EMaxX) == -1 || ExcludeRectFromBand(C1, EMinY, EMaxY))
                return;
              break;
            }
            if (!ExcludeRectFromBand(C1, EMinY, EMaxY))
              break;
            C1 = C2;
          }
        }
      }
    }
  }

  /**
   * Inserts a new band starting at x right after Band, holding a copy of Band's rect list, so both
   * halves cover the same Y ranges. Each split uses one band slot and as many rect slots as Band
   * has rects; only ResetMask gives slots back.
   */
  static int SplitBand(int Band, int x)
  {
    int C1 = MaskBands_Next[Band];
    int C2 = AllocMaskBand();
    if (C2 != -1)
    {
      MaskBands_MinX[C2] = x;
      int FirstPrevMaskRectOffset = -1;
      int MaskRectOffset = MaskBands_RectsHead[Band];
      while (MaskRectOffset != -1)
      {
        int C3 = AllocMaskRect();
        if (C3 == -1)
          return -1;
        MaskRects_MinY[C3] = MaskRects_MinY[MaskRectOffset];
        MaskRects_MaxY[C3] = MaskRects_MaxY[MaskRectOffset];
        if (FirstPrevMaskRectOffset != -1)
          MaskRects_Next[FirstPrevMaskRectOffset] = (short)C3;
        else
          MaskBands_RectsHead[C2] = (short)C3;
        MaskRectOffset = MaskRects_Next[MaskRectOffset];
        FirstPrevMaskRectOffset = C3;
      }
      if (FirstPrevMaskRectOffset != -1)
        MaskRects_Next[FirstPrevMaskRectOffset] = (short)-1;
      else
        MaskBands_RectsHead[C2] = (short)-1;
      MaskBands_Next[Band] = (short)C2;
      MaskBands_Next[C2] = (short)C1;
    }
    return C2;
  }

  /**
   * A band's rects are kept sorted by Y and disjoint. A rect spanning the whole cut is split in
   * two: for example [0,100) minus [40,60) gives [0,40) and [60,100). Rects lying inside the cut
   * are unlinked.
   */
  static boolean ExcludeRectFromBand(int Band, int EMinY, int EMaxY)
  {
    int FirstPrevMaskRectOffset = -1;
    int MaskRectOffset = MaskBands_RectsHead[Band];
    if (MaskRectOffset == -1)
      return true;
    // Rects wholly below the cut are kept; if all of them are, nothing changes.
    while (MaskRects_MaxY[MaskRectOffset] <= EMinY)
    {
      int NextMaskRectOffset = MaskRects_Next[MaskRectOffset];
      if (NextMaskRectOffset == -1)
        return true;
      FirstPrevMaskRectOffset = MaskRectOffset;
      MaskRectOffset = NextMaskRectOffset;
    }
    for (;;)
    {
      if (MaskRects_MinY[MaskRectOffset] >= EMaxY)
        break;
      if (EMaxY < MaskRects_MaxY[MaskRectOffset])
      {
        if (MaskRects_MinY[MaskRectOffset] < EMinY)
        {
          int C1 = AllocMaskRect();
          if (C1 == -1)
            return false;
          MaskRects_MaxY[C1] = MaskRects_MaxY[MaskRectOffset];
          MaskRects_MaxY[MaskRectOffset] = EMinY;
          MaskRects_MinY[C1] = EMaxY;
          int C2 = MaskRects_Next[MaskRectOffset];
          MaskRects_Next[MaskRectOffset] = (short)C1;
          MaskRects_Next[C1] = (short)C2;
        }
        else
          MaskRects_MinY[MaskRectOffset] = EMaxY;
        return true;
      }
      if (MaskRects_MinY[MaskRectOffset] < EMinY)
      {
        MaskRects_MaxY[MaskRectOffset] = EMinY;
        FirstPrevMaskRectOffset = MaskRectOffset;
        MaskRectOffset = MaskRects_Next[MaskRectOffset];
      }
      else
      {
        // Unlinked rect slots are not reused until the next ResetMask.
        int C1 = MaskRects_Next[MaskRectOffset];
        MaskRectOffset = C1;
        if (FirstPrevMaskRectOffset != -1)
          MaskRects_Next[FirstPrevMaskRectOffset] = (short)C1;
        else
          MaskBands_RectsHead[Band] = (short)C1;
      }
      if (MaskRectOffset == -1)
        return true;
    }
    return true;
  }

  /**
   * On shortage, HasMask is cleared before throwing. Until ResetMask, ExcludeRectFromMask then
   * does nothing and PaintMaskedPicture draws unclipped.
   */
  static int AllocMaskBand()
  {
    int C1 = NumMaskBands;
    if (C1 < 50)
    {
      NumMaskBands = C1 + 1;
      return C1;
    }
    HasMask = false;
    throw new RuntimeException("Map.AllocMaskBand: shortage");
  }

  static int AllocMaskRect()
  {
    int C1 = NumMaskRects;
    if (C1 < 100)
    {
      NumMaskRects = C1 + 1;
      return C1;
    }
    HasMask = false;
    throw new RuntimeException("Map.AllocMaskRect: shortage");
  }

  /**
   * Draws the picture once for each open mask rect that overlaps its bounds. Each draw is clipped
   * to that band's X span and that rect's Y span, so the cost grows with how fragmented the mask
   * is.
   */
  static void PaintMaskedPicture(int PicIndex, int TransformType, int X, int Y, int PMinX, int PMaxX, int PMinY, int PMaxY)
  {
    if (HasMask)
    {
      int Band = 0;
      for (;;)
      {
        int NextBand = MaskBands_Next[Band];
        if (PMinX < MaskBands_MinX[NextBand])
          break;
        // The picture starts at or right of the viewport's right edge; no clip has been set yet.
        if (NextBand == 1)
          return;
        Band = NextBand;
      }
      int ClipMinX = MaskBands_MinX[Band];
      while (ClipMinX < PMaxX)
      {
        int NextBand = MaskBands_Next[Band];
        int NextClipMinX = MaskBands_MinX[NextBand];
        int MaskRectOffset = MaskBands_RectsHead[Band];
        while (MaskRectOffset != -1)
        {
          if (PMinY < MaskRects_MaxY[MaskRectOffset])
          {
            do
            {
              int MinY = MaskRects_MinY[MaskRectOffset];
              int MaxY = MaskRects_MaxY[MaskRectOffset];
              if (MinY >= PMaxY)
                break;
              // The top of the clip is flipped with Graphics2DMaxY, as in PaintPicture.
              Global.Graphics2D.setClip(ClipMinX - Graphics2DMinX, Graphics2DMaxY - MaxY, NextClipMinX - ClipMinX, MaxY - MinY);
              PaintPicture(PicIndex, TransformType, X, Y);
              MaskRectOffset = MaskRects_Next[MaskRectOffset];
            }
            while (MaskRectOffset != -1);
            break;
          }
          MaskRectOffset = MaskRects_Next[MaskRectOffset];
        }
        if (NextBand == 1)
          break;
        Band = NextBand;
        ClipMinX = NextClipMinX;
      }
      ResetClip();
    }
    else
      PaintPicture(PicIndex, TransformType, X, Y);
  }

  /**
   * The reads must follow the data layout exactly. Each obstacle rect takes 5 ints: two coordinate
   * pairs, then an unsigned short. Each alert takes one unsigned short, and the alert distance
   * comes last.
   */
  static void InitObstacles()
  {
    int FieldOffset = ObstacleRectsStart;
    while (FieldOffset < ObstacleRectsEnd)
    {
      Global.Read2Coords();
      Data[FieldOffset + 0] = Global.Res1;
      Data[FieldOffset + 1] = Global.Res2;
      Global.Read2Coords();
      Data[FieldOffset + 2] = Global.Res1;
      Data[FieldOffset + 3] = Global.Res2;
      Data[FieldOffset + 4] = Global.ReadUnsignedShort();
      FieldOffset += 5;
    }
    FieldOffset = ObstacleAlertsStart;
    while (FieldOffset < ObstacleAlertsEnd)
    {
      Data[FieldOffset] = Global.ReadUnsignedShort();
      FieldOffset++;
    }
    ObstacleAlertDist = Global.ReadUnsignedShort();
  }

  /**
   * EnumObstacleRects reports a push by _MoveX (type 1 moves left, type 2 right) and whether the
   * hero is over an obstacle.
   */
  static void TestCollHeroWithObstacles()
  {
    if (PlayMode == 0 && Hero.IsShown())
    {
      _HeroIsOverObstacle = false;
      _MoveType = 0;
      _MoveX = 0;
      _ObstacleRectsMode = 0;
      EnumObstacleRects();
      switch (_MoveType)
      {
      case 1:
        // A push wider than Hero_MaxObstacleLeap kills at once unless LEVEL17_Die is set; in that
        // case the push is clamped to that maximum instead.
        if (_MoveX > Script.Hero_MaxObstacleLeap && !Hero.LEVEL17_Die)
        {
          Hero.TakeDamage(Integer.MAX_VALUE);
          return;
        }
        if (Hero.LEVEL17_Die)
          _MoveX = Script.Hero_MaxObstacleLeap;
        Hero.fRelPosX -= Global.FixedFromInt(_MoveX);
        Hero.CalcAbsPos();
        Hero.LastTimeWithSparks2 = Time;
        break;
      case 2:
        if (_MoveX > Script.Hero_MaxObstacleLeap && !Hero.LEVEL17_Die)
        {
          Hero.TakeDamage(Integer.MAX_VALUE);
          return;
        }
        if (Hero.LEVEL17_Die)
          _MoveX = Script.Hero_MaxObstacleLeap;
        Hero.fRelPosX += Global.FixedFromInt(_MoveX);
        Hero.CalcAbsPos();
        Hero.LastTimeWithSparks1 = Time;
      }
      // This is cleared after the push, so the clamp still applies on the frame the protection
      // ends.
      if (Time >= Hero.ProtectionEndTime)
        Hero.LEVEL17_Die = false;
      // Deals 2 damage on every call while the hero is over an obstacle and LEVEL17_Die is not
      // set.
      if (_HeroIsOverObstacle && !Hero.LEVEL17_Die)
        Hero.TakeDamage(2);
    }
  }

  static int _PerspectiveBiasOffset;
  static boolean _HeroIsOverObstacle;
  static int PlayMode;
  static int Time;
  static int _MoveType;
  static int _MoveX;
  static int _ObstacleRectsMode;
  static Image[] Pics_Image;
  static int Graphics2DMinX;
  static int Graphics2DMaxY;
  static int ShapeExtrasStartOffset;
  static int PerspectiveBiasesStartOffset;
  static int ShapeLayer1PileOffset;
  static int ShapeLayer2PileOffset;
  static int ShapeLayer3PileOffset;
  static final int Data[] = new int[16557];
  static int VisMinX;
  static int VisMaxX;
  static int VisMinY;
  static int VisMaxY;
  static int RealViewportMinX;
  static int RealViewportMaxX;
  static int RealViewportMinY;
  static int RealViewportMaxY;
  static int ObstacleRectsStart;
  static int ObstacleRectsEnd;
  static int ObstacleAlertsStart;
  static int ObstacleAlertsEnd;
  static int ObstacleAlertDist;
}
