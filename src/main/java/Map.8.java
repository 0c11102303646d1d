class Map
{

static final int[] Data = new int[16557];

static int Time;



// Viewport and graphics bounds
static int RefCamPosX;
static int RefCamPosY;
static int RefViewportMinY;
static int RefViewportMaxY;
static int RealViewportMinX;
static int RealViewportMaxX;
static int RealViewportMinY;
static int RealViewportMaxY;
static int ViewportRelMinX;
static int ViewportRelMaxX;
static int ViewportRelMinY;
static int ViewportRelMaxY;
static int Graphics2DMinX;
static int Graphics2DMinY;
static int Graphics2DMaxY;



// Obstacle rectangle list, 5 ints each
// 	min x, max x, min y, max y
// 	Offset of an optional (dx, dy) pair added to the bounds (0 if none)
static int ObstacleRectsStart;
static int ObstacleRectsEnd;

// Obstacle alert list
// 	Obstacle rectangle offset
static int ObstacleAlertsStart;
static int ObstacleAlertsEnd;
static int ObstacleAlertDist;



// Tunnel
// 	Read by InitTunnel()
// 	(Short) background z
// 	(Int) meteor speed (fixed)
// 	(Ushort) rightSide1Start
// 	(Ushort) leftSide2Start
// 	(Ushort) rightSide2Start
// 	(Ushort) leftSide3Start
// 	(Ushort) rightSide3Start
// 	(Ushort) meteorsStart
// 	Each side
// 		(Short) z
// 		Side vertices
// 			dx
// 			dy
// 			- Scaled by the perspective zoom if z != 0
// 	Tunnel meteors (arranged by pairs)
// 		x
// 		Fixed y
// 		- Placed at random, relative to the camera
static int TunnelStart;
static int TunnelEnd;
static int TunnelLeftSide1Start;
static int TunnelRightSide1Start;
static int TunnelLeftSide2Start;
static int TunnelRightSide2Start;
static int TunnelLeftSide3Start;
static int TunnelRightSide3Start;
static int TunnelMeteorsStart;

static int TunnelBackgroundPosZ;

// Fixed-point distance the meteors move down on each update
static int fTunnelMeteorSpeed;



// Paths
// 	Header
// 		(Ushort) pointsNum
// 		(Ushort) (not used here)
// 		(Ushort) commandsEnd: absolute offset past the commands
// 		(Ushort) tickStepsNum
// 	Points arranged by triples
// 		(Disp) position along the path
// 		x
// 		y
// 	Commands
// 		(Ubyte) id
// 		(Disp)
// 		Arguments, based on id
// 	Tick steps
// 		(Ushort) t[i]
// 	Abs paths come first, then rel paths
static int AbsPathsOffset;
static int RelPathsOffset;
static int PathsEndOffset;

static int _MoveX;
static int _MoveType;



static void EnumObstacleRects()
{

	for (int base = ObstacleRectsStart; base < ObstacleRectsEnd; base += 5)
	{
		CalcObstacleRectBounds(base);
		HandleObstacleRect(Global.Res1, Global.Res2, Global.Res3, Global.Res4);
	}

	// Side 1 pair is also solid. It is walked over the Ref viewport range, unlike painting, which
	// uses the Real range.
	if (TunnelStart < TunnelEnd)
	{
		CalcTunnelSideRows(TunnelLeftSide1Start, TunnelRightSide1Start, 0);
		CalcTunnelSideRows(TunnelRightSide1Start, TunnelLeftSide2Start, 1);
	}

}



static boolean HasObstacles()
{

	return ObstacleRectsStart < ObstacleRectsEnd || TunnelStart < TunnelEnd;

}



// Outputs
// 	Res1: min x
// 	Res2: max x
// 	Res3: min y
// 	Res4: max y
static void CalcObstacleRectBounds(int RectStart)
{

	int x1 = Data[RectStart + 0];
	int x2 = Data[RectStart + 1];
	int y1 = Data[RectStart + 2];
	int y2 = Data[RectStart + 3];

	// The delta is an offset into Data, with 0 meaning none, so Data[0] can never hold a (dx, dy)
	// pair.
	int delta = Data[RectStart + 4];
	if (delta != 0)
	{
		x1 += Data[delta + 0];
		x2 += Data[delta + 0];
		y1 += Data[delta + 1];
		y2 += Data[delta + 1];
	}

	Global.Res1 = x1;
	Global.Res2 = x2;
	Global.Res3 = y1;
	Global.Res4 = y2;

}



// Inputs
// 	_ObstacleRectsMode
static int _ObstacleRectsMode;
// 	Hero.CollBox1[MinX,MaxX,MinY,MaxY]
// 	Rect[X1,X2,Y1,Y2]
// Outputs
// 	_HeroIsOverObstacle
static boolean _HeroIsOverObstacle;
// 	Update _Move*
static void HandleObstacleRect(int RectX1, int RectX2, int RectY1, int RectY2)
{

	// Strict comparisons, so boxes that only touch along an edge do not collide.
	if (_ObstacleRectsMode == 0 && RectY1 < Hero.CollBox1MaxY && Hero.CollBox1MinY < RectY2 && RectX1 < Hero.CollBox1MaxX && Hero.CollBox1MinX < RectX2)
	{
		_HeroIsOverObstacle = true;

		// The hero is pushed out through the nearer side, judged from AbsPosX. Once a direction is
		// taken this update, a rectangle asking for the opposite one is ignored. _MoveX keeps the
		// largest push.
		if (Math.max(Hero.AbsPosX - RectX1, 0) < Math.max(RectX2 - Hero.AbsPosX, 0))
		{
			if (_MoveType == 0 || _MoveType == 1)
			{
				_MoveType = 1;
				// The hero may overlap the edge by Hero_MaxIntrusionIntoObstacle. With
				// CollBox1MaxX = 110, RectX1 = 100 and an intrusion of 4, the push is at least 6.
				_MoveX = Math.max(_MoveX, Hero.CollBox1MaxX - (RectX1 + Script.Hero_MaxIntrusionIntoObstacle));
			}
		}
		else
		{
			if (_MoveType == 0 || _MoveType == 2)
			{
				_MoveType = 2;
				_MoveX = Math.max(_MoveX, RectX2 - Script.Hero_MaxIntrusionIntoObstacle - Hero.CollBox1MinX);
			}
		}
	}

}



static void PaintObstacleAlerts()
{

	int x, y;

	int base;
	for (base = ObstacleAlertsStart; base < ObstacleAlertsEnd; base++)
	{
		CalcObstacleRectBounds(Data[base]);
		x = (Global.Res1 + Global.Res2) >> 1;
		y = Global.Res3;

		// An alert is shown only for an obstacle whose min y is at or above the top of the
		// reference viewport and at most ObstacleAlertDist beyond it. It is drawn at the top edge
		// of the visible area.
		if (RefViewportMaxY <= y && y - RefViewportMaxY <= ObstacleAlertDist)
		{
			AnimPlayer.SaveTransform();
			AnimPlayer.Translate(x, Math.min(RealViewportMaxY, Graphics2DMaxY) + 0);
			AnimPlayer.Paint(Anim.ObstacleAlert, Anim.ObstacleAlert_CycleStart + Time % Anim.ObstacleAlert_CycleDuration);
			AnimPlayer.RestoreTransform();
		}
	}

}



static void MarkAnimsForObstacles()
{

	if (ObstacleAlertsStart < ObstacleAlertsEnd)
		AnimPlayer.Mark(Anim.ObstacleAlert, 1);

}



// Reads the tunnel header and sides, and places the meteors at random
static void InitTunnel()
{

	if (TunnelStart < TunnelEnd)
	{
		TunnelBackgroundPosZ = Global.ReadShort();
		fTunnelMeteorSpeed = Global.ReadInt();
		// Header offsets are absolute into Data. Left side 1 begins right at TunnelStart.
		TunnelLeftSide1Start = TunnelStart;
		TunnelRightSide1Start = Global.ReadUnsignedShort();
		TunnelLeftSide2Start = Global.ReadUnsignedShort();
		TunnelRightSide2Start = Global.ReadUnsignedShort();
		TunnelLeftSide3Start = Global.ReadUnsignedShort();
		TunnelRightSide3Start = Global.ReadUnsignedShort();
		TunnelMeteorsStart = Global.ReadUnsignedShort();

		ReadTunnelSide(TunnelLeftSide1Start, TunnelRightSide1Start);
		ReadTunnelSide(TunnelRightSide1Start, TunnelLeftSide2Start);
		ReadTunnelSide(TunnelLeftSide2Start, TunnelRightSide2Start);
		ReadTunnelSide(TunnelRightSide2Start, TunnelLeftSide3Start);
		ReadTunnelSide(TunnelLeftSide3Start, TunnelRightSide3Start);
		ReadTunnelSide(TunnelRightSide3Start, TunnelMeteorsStart);

		// Meteors
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			Data[base + 0] = Global.RandomNum(ViewportRelMinX, ViewportRelMaxX);
			// Meteor x is a whole offset from the camera. Meteor y is fixed-point, so sub-pixel
			// speeds accumulate.
			Data[base + 1] = Global.FixedFromInt(Global.RandomNum(ViewportRelMinY, ViewportRelMaxY));
		}
	}

}



// Reads the side's z and vertices into Data[Start, End[
// 	Vertices are scaled by the perspective zoom if z != 0
static void ReadTunnelSide(int Start, int End)
{

	if (Start == End)
		return;

	short z = Global.ReadShort();
	// The side's z is stored in front of its vertices, which start at Start + 1. An empty range
	// (Start == End) means there is no side, and every reader skips it.
	Data[Start++] = z;
	int zoom = 0x4000;

	// A side with z == 0 keeps its vertices unscaled.
	if (z != 0)
		zoom = Global.DivInt(Script.Camera_PosZ, Script.Camera_PosZ - z);

	for (int base = Start; base < End; base += 2)
	{
		Global.Read2Coords();
		int dx = Global.Res1;
		int dy = Global.Res2;

		if (z != 0)
		{
			dx = Global.RoundFixed(dx * zoom);
			dy = Global.RoundFixed(dy * zoom);
		}

		Data[base + 0] = dx;
		Data[base + 1] = dy;
	}

}



// Moves the meteors down and places those that went below the viewport again at the top
static void UpdateTunnel()
{

	if (TunnelStart < TunnelEnd)
	{
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			int y = Data[base + 1] - fTunnelMeteorSpeed;
			// A meteor is kept while its top, y plus TunnelMeteor_MaxY, is still above the bottom
			// of the view. After that it respawns with its lowest point on the top edge.
			if (RefViewportMinY < RefCamPosY + Global.RoundFixed(y) + AM.TunnelMeteor_MaxY)
				Data[base + 1] = y;
			else
			{
				Data[base + 0] = Global.RandomNum(ViewportRelMinX, ViewportRelMaxX);
				Data[base + 1] = Global.FixedFromInt(ViewportRelMaxY - AM.TunnelMeteor_MinY);
			}
		}
	}

}



static void PaintTunnel()
{

	if (TunnelStart < TunnelEnd)
	{

		// Tunnel background
		CalcPerspectiveBias(0, 0, TunnelBackgroundPosZ);
		int x0 = Global.Res1;
		int y0 = Global.Res2;

		// FloorDiv includes the partly visible cells on the low side when the viewport edge is
		// below y0 or x0.
		for (int i = Global.FloorDiv(RealViewportMinY - y0, AM.TunnelBackground_CellHeight);
		i <= Global.FloorDiv(RealViewportMaxY - y0, AM.TunnelBackground_CellHeight);
		i++)
		{
			int y = i * AM.TunnelBackground_CellHeight + y0;
			for (int j = Global.FloorDiv(RealViewportMinX - x0, AM.TunnelBackground_CellWidth);
			j <= Global.FloorDiv(RealViewportMaxX - x0, AM.TunnelBackground_CellWidth);
			j++)
			{
				AnimPlayer.SetPos(j * AM.TunnelBackground_CellWidth + x0 - Graphics2DMinX, y - Graphics2DMinY);
				AnimPlayer.Paint(AM.TunnelBackground, Time);
			}
		}

		// Tunnel sides
		CalcTunnelSideRows(TunnelLeftSide3Start, TunnelRightSide3Start, 6);
		CalcTunnelSideRows(TunnelRightSide3Start, TunnelMeteorsStart, 7);
		CalcTunnelSideRows(TunnelLeftSide2Start, TunnelRightSide2Start, 4);
		CalcTunnelSideRows(TunnelRightSide2Start, TunnelLeftSide3Start, 5);
		CalcTunnelSideRows(TunnelLeftSide1Start, TunnelRightSide1Start, 2);
		CalcTunnelSideRows(TunnelRightSide1Start, TunnelLeftSide2Start, 3);
		// Every side row leaves its own clip set, so the clip must be reset after the last one.
		ResetClip();

	}

}



// Walks the side's vertices by rows of 8 pixels inside the viewport
// and calls HandleTunnelSideRow() for each row
static void CalcTunnelSideRows(int Start, int End, int Mode)
{

	if (Start == End)
		return;

	int z = Data[Start];
	int x0, y0;

	if (z == 0)
	{
		x0 = 0;
		y0 = 0;
	}
	else
	{
		CalcPerspectiveBias(0, 0, z);
		x0 = Global.Res1;
		y0 = Global.Res2;
	}

	int y, h;
	switch (Mode)
	{
	case 0:
	case 1:
	y = RefViewportMinY;
	h = RefViewportMaxY;
	break;

	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	y = RealViewportMinY;
	h = RealViewportMaxY;
	break;

	default:
	y = 0;
	h = 0;
	break;
	}

	// Subtraction binds tighter than the shift, so this is (y - y0) >> 3, an arithmetic shift that
	// floors: y - y0 = -5 gives row -1, not 0.
	int frameA = y - y0 >> 3;
	int frameB = h - y0 >> 3;

	// Rows are the 8-pixel bands [prevFrameRow, frameY[ above y0. The walk starts one row early,
	// so crossing the first boundary only seeds minX and maxX and emits nothing.
	int frameRow = frameA - 1;
	int frameY = (frameA << 3) + y0;

	int base = Start + 1;
	int prevBase = Integer.MIN_VALUE;
	int x1 = Integer.MIN_VALUE;
	int y1 = Integer.MIN_VALUE;

	while (true)
	{
		int x2 = Data[base + 0] + x0;
		int y2 = Data[base + 1] + y0;

		if (frameY < y2)
		{
			int minX = Integer.MAX_VALUE;
			int prevFrameRow = Integer.MIN_VALUE;
			int maxX = Integer.MIN_VALUE;

			while (true)
			{
				if (frameY < y2)
				{
					// The row ends inside [y1,y2[
					if (prevBase != Integer.MIN_VALUE)
					{
						// Interpolated point between the two vertices, on the row
						int currX = ((y2 - frameY) * x1 + (frameY - y1) * x2) / (y2 - y1);

						if (frameRow >= frameA)
							HandleTunnelSideRow(Math.min(minX, currX) + Math.max(maxX, currX) >> 1, prevFrameRow, frameY, y0, Mode);

						minX = currX;
						maxX = currX;
					}

					if (frameRow == frameB)
						return;

					frameRow++;
					prevFrameRow = frameY;
					frameY += 8;
				}
				else
				{
					// The vertex is inside the row
					minX = Math.min(minX, x2);
					maxX = Math.max(maxX, x2);

					// The last vertex closes the partly covered row and ends the walk, even if
					// frameB was not reached.
					if (base + 2 == End)
					{
						HandleTunnelSideRow(minX + maxX >> 1, prevFrameRow, frameY, y0, Mode);
						return;
					}

					prevBase = base;
					base += 2;
					x1 = x2;
					y1 = y2;
					x2 = Data[base + 0] + x0;
					y2 = Data[base + 1] + y0;
				}
			}
		}

		// Vertices below the first row
		if (base + 2 == End)
			return;

		y1 = y2;
		x1 = x2;
		prevBase = base;
		base += 2;
	}

}



// Modes
// 	0, 1: obstacle rectangle left / right of the row
// 	2 to 7: paint the row of side 1, 2 or 3 (odd modes mirrored)
static void HandleTunnelSideRow(int CenterX, int Y1, int Y2, int y0, int Mode)
{

	switch (Mode)
	{

	case 0:
	// Mode 0 treats a viewport-wide band left of the side's centre as solid. Mode 1 does the same
	// to the right.
	HandleObstacleRect(CenterX - (ViewportRelMaxX - ViewportRelMinX), CenterX, Y1, Y2);
	break;

	case 1:
	HandleObstacleRect(CenterX, ViewportRelMaxX - ViewportRelMinX + CenterX, Y1, Y2);
	break;

	case 2:
	// The clip turns the row's y into a screen y from Graphics2DMaxY, so rows stacked upwards in y
	// appear higher on screen.
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	// Side 1 snaps Y1 down to its cell height from y = 0. Sides 2 and 3 snap relative to y0. With
	// a shift of 5, Y1 = 70 snaps to 64.
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, (Y1 >> AM.TunnelSide1_CellHeightShift << AM.TunnelSide1_CellHeightShift) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide1, Time);
	break;

	case 3:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, (Y1 >> AM.TunnelSide1_CellHeightShift << AM.TunnelSide1_CellHeightShift) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide1, Time);
	break;

	case 4:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide2_CellHeightShift << AM.TunnelSide2_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide2, Time);
	break;

	case 5:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide2_CellHeightShift << AM.TunnelSide2_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide2, Time);
	break;

	case 6:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide3_CellHeightShift << AM.TunnelSide3_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.Paint(AM.TunnelSide3, Time);
	break;

	case 7:
	Global.Graphics2D.setClip(0, Graphics2DMaxY - Y2, Global.Graphics2DWidth, Y2 - Y1);
	AnimPlayer.SetPos(CenterX - Graphics2DMinX, ((Y1 - y0 >> AM.TunnelSide3_CellHeightShift << AM.TunnelSide3_CellHeightShift) + y0) - Graphics2DMinY);
	AnimPlayer.MirrorRelYAxis();
	AnimPlayer.Paint(AM.TunnelSide3, Time);
	break;

	}

}



static void PaintTunnelMeteors()
{

	if (TunnelStart < TunnelEnd)
	{
		AnimPlayer.SaveTransform();
		for (int base = TunnelMeteorsStart; base < TunnelEnd; base += 2)
		{
			int x = RefCamPosX + Data[base + 0];
			int y = RefCamPosY + Global.RoundFixed(Data[base + 1]);

			AnimPlayer.CopySavedTransform();
			AnimPlayer.Translate(x, y);
			AnimPlayer.Paint(AM.TunnelMeteor, Time);
		}
		AnimPlayer.RestoreTransform();
	}

}



static void MarkAnimsForTunnel()
{

	if (TunnelStart < TunnelEnd)
	{

		AnimPlayer.Mark(AM.TunnelBackground, 1);
		if (TunnelLeftSide1Start < TunnelRightSide1Start)
			AnimPlayer.Mark(AM.TunnelSide1, 1);
		if (TunnelRightSide1Start < TunnelLeftSide2Start)
			AnimPlayer.Mark(AM.TunnelSide1, 1 << 4);
		if (TunnelLeftSide2Start < TunnelRightSide2Start)
			AnimPlayer.Mark(AM.TunnelSide2, 1);
		if (TunnelRightSide2Start < TunnelLeftSide3Start)
			AnimPlayer.Mark(AM.TunnelSide2, 1 << 4);
		if (TunnelLeftSide3Start < TunnelRightSide3Start)
			AnimPlayer.Mark(AM.TunnelSide3, 1);
		if (TunnelRightSide3Start < TunnelMeteorsStart)
			AnimPlayer.Mark(AM.TunnelSide3, 1 << 4);
		if (TunnelMeteorsStart < TunnelEnd)
			AnimPlayer.Mark(AM.TunnelMeteor, 1);

	}

}



static void InitPaths()
{

	int nTicks, tOfs;

	for (int base = AbsPathsOffset; base < PathsEndOffset; )
	{
		Data[base + 0] = Global.ReadUnsignedShort();
		Data[base + 1] = Global.ReadUnsignedShort();
		Data[base + 2] = Global.ReadUnsignedShort();
		Data[base + 3] = Global.ReadUnsignedShort();

		tOfs = base;
		// The point count is read from header slot 0.
		nTicks = Data[base + 0];

		base += 4;

		// Points
		for (int i = 0; i < nTicks; i++)
		{
			Data[base + 0] = Global.ReadDisp();
			Global.Read2Coords();
			Data[base + 1] = Global.Res1;
			Data[base + 2] = Global.Res2;

			// Each point takes three ints: position, x, y.
			base += 2 + 1;
		}

		// Commands
		for ( ; base < Data[tOfs + 2]; )
		{
			int cmdId;
			Data[base + 0] = cmdId = Global.ReadUnsignedByte();
			Data[base + 1] = Global.ReadDisp();
			switch (cmdId)
				{
			case 0:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 2:
				Data[base + 2] = Global.ReadInt();
				base += 1 + 2;
				break;

			case 5:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 6:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 7:
				Data[base + 2] = Global.ReadUnsignedByte();
				Data[base + 3] = Global.ReadUnsignedShort();
				base += 1 + 3;
				break;

			case 1:
			case 4:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				base += 1 + 1;
				break;

			case 10:
				Data[base + 2] = Global.ReadUnsignedShort();
				base += 1 + 2;
				break;

			case 3:
				Data[base + 2] = Global.ReadInt();
				Data[base + 3] = Global.ReadInt();
				base += 1 + 3;
				break;

			case 16:
				Data[base + 2] = Global.ReadUnsignedByte();
				base += 1 + 2;
				break;

			case 9:
				Data[base + 2] = Global.ReadUnsignedShort();
				Data[base + 3] = Global.ReadInt();
				Data[base + 4] = Global.ReadInt();
				base += 1 + 4;
				break;
			}
		}

		// Tick steps
		base = Data[tOfs + 2];
		for (int i = 0; i < Data[tOfs + 3]; i++, base++)
			Data[base] = Global.ReadUnsignedShort();
	}

}



// Inputs
// 	(Ushort) PathOffset
static boolean PathIsAbs(int PathOffset)
{
	// Absolute paths are stored before relative ones, so one offset comparison tells them apart.
	return PathOffset < RelPathsOffset;
}



// Inputs
// 	(Ushort) PathOffset
// Returns
// 	The last point's position, as fixed
static int GetPathLen(int PathOffset)
{
	// The last point sits at 4 header ints plus (n - 1) * 3. For n = 3 that is PathOffset + 10.
	// The path needs at least one point.
	return Global.FixedFromInt(Data[PathOffset + 4 + (Data[PathOffset + 0] - 1) * 3]);
}



// Inputs
// 	(Ushort) PathOffset
// Returns
// 	The first point's x
static int GetPathStartX(int PathOffset)
{
	return Data[PathOffset + 4 + 1];
}



// Inputs
// 	(Ushort) PathOffset
// Outputs
// 	Res1, Res2: the first point's x, y
static void GetPathStart(int PathOffset)
{

	int ofs = PathOffset + 4;
	Global.Res1 = Data[ofs + 1];
	Global.Res2 = Data[ofs + 2];

}
}
