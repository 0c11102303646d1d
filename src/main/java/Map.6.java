import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Map {

	static Image WaterTile;
	static int WaterTileSize = Integer.MIN_VALUE;
	static int WaterRectsEnd;

	static final int[] Data = new int[16557];

	static int Time;



	/**
	 * Water rects fill Data from 0 up to WaterRectsEnd as MinX, MaxX, MinY, MaxY quadruples. Each
	 * one is clipped to the real viewport and covered with whole tiles.
	 */
	static void PaintWater() {
		boolean WaterTileValid = false;
		for (int RectOffset = 0; RectOffset < WaterRectsEnd; RectOffset += 4) {
			int MinX = Data[RectOffset+0];
			int MaxX = Data[RectOffset+1];
			int MinY = Data[RectOffset+2];
			int MaxY = Data[RectOffset+3];
			MinY = Math.max(MinY, RealViewportMinY);
			MaxY = Math.min(MaxY, RealViewportMaxY);
			if (MinY >= MaxY)
				continue;
			MinX = Math.max(MinX, RealViewportMinX);
			MaxX = Math.min(MaxX, RealViewportMaxX);
			if (MinX >= MaxX)
				continue;
			// The tile is regenerated at most once per call, and only when some water rect is
			// visible, so it picks up the current Time.
			if (!WaterTileValid) {
				WaterTileValid = true;
				GenWaterTile();
			}
			// FloorDiv rounds negative coordinates down, so -1 falls in tile -1 rather than tile
			// 0.
			int MinTileI = Global.FloorDiv(MinY, WaterTileSize);
			int MaxTileI = Global.FloorDiv(MaxY, WaterTileSize);
			int MinTileJ = Global.FloorDiv(MinX, WaterTileSize);
			int MaxTileJ = Global.FloorDiv(MaxX, WaterTileSize);
			for (int TileI = MinTileI; TileI <= MaxTileI; TileI++) {
				int RowY = WaterTileSize*TileI;
				for (int TileJ = MinTileJ; TileJ <= MaxTileJ; TileJ++) {
					int RowX = WaterTileSize*TileJ;
					// World Y grows upward and screen Y downward, so a tile's top screen edge is
					// its highest world Y, RowY+WaterTileSize.
					Global.Graphics2D.drawImage(WaterTile, RowX-Graphics2DMinX, Graphics2DMaxY-(RowY+WaterTileSize), Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		if (WaterTileValid) {
			ResetClip();
		}
	}

	static Graphics WaterTileGraphics;
	static void GenWaterTile() {
		Graphics SavedGraphics2D = Global.Graphics2D;
		int SavedGraphics2DWidth = Global.Graphics2DWidth;
		int SavedGraphics2DHeight = Global.Graphics2DHeight;
		// Global.Graphics2D is swapped so AnimPlayer paints into the tile, and the finally
		// restores the previous target even if painting throws.
		try {
			Global.Graphics2D = WaterTileGraphics;
			Global.Graphics2DWidth = WaterTileSize;
			Global.Graphics2DHeight = WaterTileSize;
			AnimPlayer.SetPos(0, 0);
			AnimPlayer.Paint(AM.WaterTile, Time);
		} finally {
			Global.Graphics2D = SavedGraphics2D;
			Global.Graphics2DWidth = SavedGraphics2DWidth;
			Global.Graphics2DHeight = SavedGraphics2DHeight;
		}
	}

	static void MarkAnimsForWater() {
		if (WaterRectsEnd > 0) {
			AnimPlayer.Mark(AM.WaterTile, 1);
		}
	}



	static Image[] Pics_Image;



	static int RealViewportMinX;
	static int RealViewportMaxX;
	static int RealViewportMinY;
	static int RealViewportMaxY;
	static int RealCamPosX;
	static int RealCamPosY;

	static int VisMinX;
	static int VisMaxX;
	static int VisMinY;
	static int VisMaxY;


	static int Graphics2DMinX;
	static int Graphics2DMaxY;



	static int PilesStartOffset;

	static int PilesEndOffset;

	static int ShapeLayer1PileOffset;
	static int ShapeLayer2PileOffset;
	static int ShapeLayer3PileOffset;

	static int ShapeExtrasStartOffset;
	static int ShapeExtrasEndOffset;

	// Shape kind is in the low 3 bits of the header: 0 picture, 1 filled rect, 2 model,
	// 3 transformed sub-pile, 4 elevated sub-pile
	static void InitShapes() {
		// The stream holds the three layer pile offsets first, then the piles, then the shape
		// extras.
		ShapeLayer1PileOffset = Global.ReadUnsignedShort();
		ShapeLayer2PileOffset = Global.ReadUnsignedShort();
		ShapeLayer3PileOffset = Global.ReadUnsignedShort();
		int Offset = PilesStartOffset;
		while (Offset < PilesEndOffset) {
			// Record sizes are 8 ints for kind 0, 6 for kind 1, 8 for kinds 2 and 3, and 9 for
			// kind 4. Every walker over Data must advance by these same sizes. Slots 1 to 4 hold
			// MinX, MaxX, MinY, MaxY.
			int NumShapesInThisPile = Global.ReadUnsignedShort();  Data[Offset] = NumShapesInThisPile;
			Offset++;
			for (int Index = 0; Index < NumShapesInThisPile; Index++) {
				int h = Global.ReadUnsignedByte();  Data[Offset] = h;
				switch (h & 0x07) {
				case 0:{
					int PicIndex = Global.ReadUnsignedShort();  Data[Offset+5] = PicIndex;
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					// The sentinel marks a picture as needed, so each distinct picture is counted
					// into LoadProgressMax once, however many shapes use it.
					if (Pics_Image[PicIndex] == null) {
						Pics_Image[PicIndex] = Global.ImageNotCreatedYet;
						Game.LoadProgressMax++;
					}
					Offset += 8;
					break;}
				case 1:{
					Global.Read2Coords(); Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2;
					Global.Read2Coords(); Data[Offset+3] = Global.Res1; Data[Offset+4] = Global.Res2;
					// The three bytes are packed as 0xRRGGBB, the form Graphics.setColor takes, so
					// 0x12, 0x34, 0x56 give 0x123456.
					int Color = (
						(Global.ReadUnsignedByte() << 16) |
						(Global.ReadUnsignedByte() << 8) |
						(Global.ReadUnsignedByte()) );
					Data[Offset+5] = Color;
					Offset += 6;
					break;}
				case 4:{
					Data[Offset+5] = Global.ReadUnsignedShort();
					Data[Offset+6] = Global.ReadShort();
					Global.Read2Coords(); Data[Offset+7] = Global.Res1; Data[Offset+8] = Global.Res2;
					Offset += 9;
					break;}
				case 3:{
					Data[Offset+5] = Global.ReadUnsignedShort();
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					Offset += 8;
					break;}
				case 2:{
					Data[Offset+5] = Global.ReadUnsignedByte();
					Global.Read2Coords(); Data[Offset+6] = Global.Res1; Data[Offset+7] = Global.Res2;
					Offset += 8;
					break;}
				}
			}
		}
		// Each extra is a byte and a shape index, stored as two ints.
		for (int ShapeExtrasOffset = ShapeExtrasStartOffset; ShapeExtrasOffset < ShapeExtrasEndOffset; ShapeExtrasOffset += 2) {
			int b = Global.ReadUnsignedByte();  Data[ShapeExtrasOffset+0] = b;
			int ShapeIndex = Global.ReadUnsignedShort();  Data[ShapeExtrasOffset+1] = ShapeIndex;
		}
	}

	static void MarkPicTransformsInPile(int PileOffset, int AbsTransformType) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				int PicIndex = Data[Offset+5];
				Global.ConcatTransforms(AbsTransformType, ((h >>> 4) & 0x07));
				Offset += 8;
				break;}
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				int PileOffset2 = Data[Offset+5];
				// An elevated sub-pile keeps the parent's transform. Only kind 3 composes its own
				// transform from header bits 4 to 6.
				MarkPicTransformsInPile(PileOffset2, AbsTransformType);
				Offset += 9;
				break;}
			case 3:{
				int PileOffset2 = Data[Offset+5];
				int AbsTransformType2 = Global.ConcatTransforms(AbsTransformType, ((h >>> 4) & 0x07));
				MarkPicTransformsInPile(PileOffset2, AbsTransformType2);
				Offset += 8;
				break;}
			case 2:{
				Offset += 8;
				break;}
			}
		}
	}

	static int LoadPicIndex = Integer.MIN_VALUE;
	static void StartLoadMarkedPics() {
		LoadPicIndex = 0;
	}
	/**
	 * At most one picture is loaded per call, and the result is 1 once all NumPics slots are
	 * passed, otherwise 0. StartLoadMarkedPics must run first.
	 */
	static int LoadMarkedPic() {
		try {
			for (;;) {
				if (LoadPicIndex == MapInfo.NumPics) {
					LoadPicIndex = Integer.MIN_VALUE;
					return 1;
				}
				if (Pics_Image[LoadPicIndex] == Global.ImageNotCreatedYet) {
					Pics_Image[LoadPicIndex] = Global.LoadImage("/pngs/m"+LoadPicIndex+".png");
					break;
				}
				LoadPicIndex++;
			}
		} catch (Exception e) {
		}
		// A picture whose load throws is still counted and skipped, so one failing file does not
		// stall loading.
		Game.LoadProgress++;
		LoadPicIndex++;
		return 0;
	}

	static void PrecalcPicTransform_Clones(int PicIndex, Image[] Clones, int TransformType) {
		// Only a slot still holding the sentinel gets a transformed copy, so each clone is built
		// once, and the source picture must already be loaded.
		if (Clones[PicIndex] == Global.ImageNotCreatedYet) {
			Image Src = Map.Pics_Image[PicIndex];
			Clones[PicIndex] = Image.createImage(Src, 0, 0, Src.getWidth(), Src.getHeight(), TransformType);
		}
	}

	/**
	 * Every picture must be loaded before this runs, since picture bounds come from the image
	 * width and height.
	 */
	static void CalcShapeBounds() {
		int Offset = PilesStartOffset;
		// Piles are walked in storage order and a sub-pile's bounds are read back through
		// CalcPileBounds, so every pile that a kind 3 or 4 record refers to must lie before that
		// record.
		while (Offset < PilesEndOffset) {
			int NumShapesInThisPile = Data[Offset];
			Offset++;
			for (int Index = 0; Index < NumShapesInThisPile; Index++) {
				int h = Data[Offset];
				switch (h & 0x07) {
				case 0:{
					int PicIndex = Data[Offset+5];
					int x = Data[Offset+6];
					int y = Data[Offset+7];
					Global.TransformBounds(((h >>> 4) & 0x07), x, y, 0, Pics_Image[PicIndex].getWidth(), 0, Pics_Image[PicIndex].getHeight());
					Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2; Data[Offset+3] = Global.Res3; Data[Offset+4] = Global.Res4;
					Offset += 8;
					break;}
				case 1:{
					Offset += 6;
					break;}
				case 4:{
					int PicIndex = Data[Offset+5];
					int z = Data[Offset+6];
					int x = Data[Offset+7];
					int y = Data[Offset+8];
					CalcPileBounds(PicIndex);
					int BoundMinX = Global.Res1;
					int BoundMaxX = Global.Res2;
					int BoundMinY = Global.Res3;
					int BoundMaxY = Global.Res4;
					// Elevated bounds shrink toward the anchor by (Camera_PosZ-z)/Camera_PosZ.
					// With Camera_PosZ 100, z 20 and an edge 50 right of x, the edge ends 40 right
					// of x. The division truncates toward zero.
					BoundMinX = x+((BoundMinX-x)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMaxX = x+((BoundMaxX-x)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMinY = y+((BoundMinY-y)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					BoundMaxY = y+((BoundMaxY-y)*(Script.Camera_PosZ-z)/Script.Camera_PosZ);
					Data[Offset+1] = BoundMinX; Data[Offset+2] = BoundMaxX; Data[Offset+3] = BoundMinY; Data[Offset+4] = BoundMaxY;
					Offset += 9;
					break;}
				case 3:{
					int PicIndex = Data[Offset+5];
					int x = Data[Offset+6];
					int y = Data[Offset+7];
					CalcPileBounds(PicIndex);
					Global.TransformBounds(((h >>> 4) & 0x07), x, y, Global.Res1, Global.Res2, Global.Res3, Global.Res4);
					Data[Offset+1] = Global.Res1; Data[Offset+2] = Global.Res2; Data[Offset+3] = Global.Res3; Data[Offset+4] = Global.Res4;
					Offset += 8;
					break;}
				case 2:{
					Offset += 8;
					break;}
				}
			}
		}
	}

	/**
	 * On an empty pile the result stays Integer.MAX_VALUE/MIN_VALUE, so MinX > MaxX. Slots 1 to 4
	 * of every record are read, so they must already be filled.
	 */
	static void CalcPileBounds(int PileOffset) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		int MinX = Integer.MAX_VALUE;
		int MaxX = Integer.MIN_VALUE;
		int MinY = Integer.MAX_VALUE;
		int MaxY = Integer.MIN_VALUE;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			MinX = Math.min(MinX, Data[Offset+1]);
			MaxX = Math.max(MaxX, Data[Offset+2]);
			MinY = Math.min(MinY, Data[Offset+3]);
			MaxY = Math.max(MaxY, Data[Offset+4]);
			switch (Data[Offset] & 0x07) {
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				Offset += 9;
				break;}
			case 0:
			case 2:
			case 3:{
				Offset += 8;
				break;}
			}
		}
		Global.Res1 = MinX; Global.Res2 = MaxX; Global.Res3 = MinY; Global.Res4 = MaxY;
	}



	static void CalcElevatedGroupPerspectiveBias(int Offset, int AbsTransformType, int x, int y) {
		int z = Data[Offset+6];
		Global.TransformPoint(AbsTransformType, x, y, Data[Offset+7], Data[Offset+8]);
		int ProjX = Global.Res1;
		int ProjY = Global.Res2;
		CalcPerspectiveBias(ProjX, ProjY, z);
	}

	/**
	 * This is the shift an elevated point at height z gets in projection, and Camera_PosZ must
	 * differ from z. With ProjX 60 right of the camera, z 20 and Camera_PosZ 100, the bias is
	 * 60*20/80 = 15.
	 */
	static void CalcPerspectiveBias(int ProjX, int ProjY, int z) {
		Global.Res1 = ((ProjX-RealCamPosX)*z/(Script.Camera_PosZ-z));
		Global.Res2 = ((ProjY-RealCamPosY)*z/(Script.Camera_PosZ-z));
	}

	/**
	 * This inverts the bias from the already shifted point. A point 60 right of the camera at z 20
	 * with Camera_PosZ 100 maps back to 60-12 = 48, and 48 biases forward to 60 again.
	 */
	static void UnprojectPoint(int ProjX, int ProjY, int z) {
		Global.Res1 = (ProjX)-(((ProjX)-RealCamPosX)*z/Script.Camera_PosZ);
		Global.Res2 = (ProjY)-(((ProjY)-RealCamPosY)*z/Script.Camera_PosZ);
	}

	
	static void PaintModels(int PileOffset, int AbsTransformType, int x, int y) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				// Bit 7 gates model painting for kinds 0, 3 and 4, while kind 2 records are always
				// tested. For kind 0, slot 5 goes through MapInfo.GetModel.
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int ModelIndex = Data[Offset+5];
						ModelIndex = MapInfo.GetModel(ModelIndex);
						Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
						int AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						Render.PaintModel(ModelIndex, AbsTransformType2, x2, y2);
					}
				}
				Offset += 8;
				break;}
			case 1:{
				Offset += 6;
				break;}
			case 4:{
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int PileOffset2 = Data[Offset+5];
						// Res1 and Res2 now hold the perspective bias, and the sub-pile is painted
						// with the same transform, its origin shifted by that bias.
						CalcElevatedGroupPerspectiveBias(Offset, AbsTransformType, x, y);
						PaintModels(PileOffset2, AbsTransformType, x+Global.Res1, y+Global.Res2);
					}
				}
				Offset += 9;
				break;}
			case 3:{
				if ((h & 0x80) != 0) {
					Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
					if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
						int PileOffset2 = Data[Offset+5];
						Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
						int AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						PaintModels(PileOffset2, AbsTransformType2, x2, y2);
					}
				}
				Offset += 8;
				break;}
			case 2:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int ModelIndex = Data[Offset+5];
					Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
					int AbsTransformType2 = Global.Res1;
					int x2 = Global.Res2;
					int y2 = Global.Res3;
					Render.PaintModel(ModelIndex, AbsTransformType2, x2, y2);
				}
				Offset += 8;
				break;}
			}
		}
	}

	static void PaintFlats(int PileOffset, int AbsTransformType, int x, int y) {
		int NumShapesInThisPile = Data[PileOffset];
		int Offset = PileOffset+1;
		for (int Index = 0; Index < NumShapesInThisPile; Index++) {
			int h = Data[Offset];
			switch (h & 0x07) {
			case 0:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				// Copy the bounds out of Global.Res1..Res4 now, because ConcatTransforms below
				// overwrites Res1 to Res3 and the masked paint still needs these screen-space
				// bounds.
				int MinX = Global.Res1;
				int MaxX = Global.Res2;
				int MinY = Global.Res3;
				int MaxY = Global.Res4;
				// Pictures and rects are culled against the real viewport, while sub-piles are
				// culled against the Vis rectangle.
				if (RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY)) {
					// Only when bit 3 is set does ShapeIsShown decide whether the picture is
					// drawn.
					if ((h & 0x08) == 0 || ShapeIsShown(Offset)) {
						int AbsTransformType2 = ((h >>> 4) & 0x07);
						int PicIndex = Data[Offset+5];
						Global.ConcatTransforms(AbsTransformType, x, y, AbsTransformType2, Data[Offset+6], Data[Offset+7]);
						AbsTransformType2 = Global.Res1;
						int x2 = Global.Res2;
						int y2 = Global.Res3;
						if (MapInfo.Pics_IsShadow[PicIndex]) {
							PaintMaskedPicture(PicIndex, AbsTransformType2, x2, y2, MinX, MaxX, MinY, MaxY);
						} else {
							PaintPicture(PicIndex, AbsTransformType2, x2, y2);
						}
					}
				}
				Offset += 8;
				break;}
			case 1:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				int MinX = Global.Res1;
				int MaxX = Global.Res2;
				int MinY = Global.Res3;
				int MaxY = Global.Res4;
				if (RectOverlapsRealViewport(MinX, MaxX, MinY, MaxY)) {
					Global.Graphics2D.setColor(Data[Offset+5]);
					// fillRect takes a top-left corner, so the screen y is Graphics2DMaxY-MaxY.
					Global.Graphics2D.fillRect(MinX-Graphics2DMinX, Graphics2DMaxY-MaxY, MaxX-MinX, MaxY-MinY);
				}
				Offset += 6;
				break;}
			case 4:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int PileOffset2 = Data[Offset+5];
					CalcElevatedGroupPerspectiveBias(Offset, AbsTransformType, x, y);
					PaintFlats(PileOffset2, AbsTransformType, x+Global.Res1, y+Global.Res2);
				}
				Offset += 9;
				break;}
			case 3:{
				Global.TransformBounds(AbsTransformType, x, y, Data[Offset+1], Data[Offset+2], Data[Offset+3], Data[Offset+4]);
				if (Global.RectsOverlap(Global.Res1, Global.Res2, Global.Res3, Global.Res4, VisMinX, VisMaxX, VisMinY, VisMaxY)) {
					int PileOffset2 = Data[Offset+5];
					Global.ConcatTransforms(AbsTransformType, x, y, ((h >>> 4) & 0x07), Data[Offset+6], Data[Offset+7]);
					int AbsTransformType2 = Global.Res1;
					int x2 = Global.Res2;
					int y2 = Global.Res3;
					PaintFlats(PileOffset2, AbsTransformType2, x2, y2);
				}
				Offset += 8;
				break;}
			case 2:{
				Offset += 8;
				break;}
			}
		}
	}

}
