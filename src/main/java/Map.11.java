/**
 * This class defines game map and its objects.
 *
 */
class Map {
	/**
	 * Mark bullet animations.
	 */
	static void MarkAnimsForBullets() {
		AnimPlayer.Mark(AM.BulletM1, 15);
		AnimPlayer.Mark(AM.BulletM2, 15);
		AnimPlayer.Mark(AM.BulletM3, 1);
		AnimPlayer.Mark(AM.BulletM4, 15);
		AnimPlayer.Mark(AM.BulletM5, 15);
		AnimPlayer.Mark(AM.BulletM6Move1, 15);
		AnimPlayer.Mark(AM.BulletM6Move2, 15);
		AnimPlayer.Mark(AM.BulletM6Move3, 15);
		AnimPlayer.Mark(AM.BulletM6Move4, 15);
		AnimPlayer.Mark(AM.BulletM7, 1);
		AnimPlayer.Mark(AM.BulletM8, 1);
		AnimPlayer.Mark(AM.BulletM9, 1);
		AnimPlayer.Mark(AM.BulletM10, 1);
		AnimPlayer.Mark(AM.BulletM11, 15);
		AnimPlayer.Mark(AM.BulletM12, 15);
		AnimPlayer.Mark(AM.RocketMove1, 15);
		AnimPlayer.Mark(AM.RocketMove2, 15);
		AnimPlayer.Mark(AM.RocketMove3, 15);
		AnimPlayer.Mark(AM.RocketMove4, 15);
		AnimPlayer.Mark(AM.BomberBomb, 15);
	}

	/**
	 * Test collision when hero shoot with laser.
	 */
	static void TestCollHeroLaserRaysWithEnemies() {
		// Laser hits are only tested when PlayMode is 0.
		if (PlayMode != 0 || !Hero.HasLaserRays())
			return;
		for (int RayIdx = 0; RayIdx < 2; RayIdx++) {
			int RayCollBoxMinX, RayCollBoxMaxX, RayCollBoxMinY, RayCollBoxMaxY;
			switch (RayIdx) {
			case 0:
				RayCollBoxMinX = Hero.LaserRay1CollBoxMinX;
				RayCollBoxMaxX = Hero.LaserRay1CollBoxMaxX;
				RayCollBoxMinY = Hero.LaserRay1CollBoxMinY;
				RayCollBoxMaxY = Hero.LaserRay1CollBoxMaxY;
				break;
			case 1:
				RayCollBoxMinX = Hero.LaserRay2CollBoxMinX;
				RayCollBoxMaxX = Hero.LaserRay2CollBoxMaxX;
				RayCollBoxMinY = Hero.LaserRay2CollBoxMinY;
				RayCollBoxMaxY = Hero.LaserRay2CollBoxMaxY;
				break;
			default:
				RayCollBoxMinX = RayCollBoxMaxX = RayCollBoxMinY = RayCollBoxMaxY = 0;
				break;
			}
			// divide laser ray into 5 segments, check collide with each segments.
			boolean HadHitRayCollBox = false;
			BulletCollBoxMinX = RayCollBoxMinX;
			BulletCollBoxMaxX = RayCollBoxMaxX;
			// Each of the 5 slices runs its own enumeration with BulletHit cleared, and
			// ExitEnumCollGeom ends an enumeration at its first hit. So one ray deals CollDamage
			// at most 5 times per call. The slices are contiguous: a ray spanning y 0..100 gives
			// 0-20, 20-40, ..., 80-100, each clipped to the reference viewport.
			for (int RayIdx2 = 0; RayIdx2 < 5; RayIdx2++) {
				BulletCollBoxMinY = Math.max(
						(RayCollBoxMaxY - RayCollBoxMinY) * RayIdx2 / 5 + RayCollBoxMinY,
						RefViewportMinY);
				BulletCollBoxMaxY = Math.min(
						(RayCollBoxMaxY - RayCollBoxMinY) * (RayIdx2 + 1) / 5
								+ RayCollBoxMinY, RefViewportMaxY);
				// Slices with no height after clipping are skipped, as are those left empty by
				// integer division on rays shorter than 5.
				if (BulletCollBoxMinY < BulletCollBoxMaxY) {
					EnumCollGeomMode = 0;
					BulletHit = false;
					CollDamage = 5;
					EnumEnemyCollGeom();
					if (HadHitRayCollBox || BulletHit) {
						HadHitRayCollBox = true;
					}
				}
			}
			
			// The hit time is stamped once per ray, however many slices hit.
			if (HadHitRayCollBox) {
				switch (RayIdx) {
				case 0:
					Hero.Laser1HitTime = Time;
					break;
				case 1:
					Hero.Laser2HitTime = Time;
					break;
				default:
					;
				}
			}
		}
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * This method takes the box encoded in the Data array.
	 * @param BoxStart The starting position of the array that is assumed to contain four
	 * integers defining the rectangle box in this order: Left, Right, Top, Bottom.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollABox(int BoxStart) {
		return YieldCollABox(Data[BoxStart + 0], Data[BoxStart + 1],
				Data[BoxStart + 2], Data[BoxStart + 3]);
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * This method takes the box as separate values.
	 * @param BoxMinX left of the box.
	 * @param BoxMaxX right of the box.
	 * @param BoxMinY top of the box.
	 * @param BoxMaxY bottom of the box.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollABox(int BoxMinX, int BoxMaxX, int BoxMinY,
			int BoxMaxY) {
		switch (EnumCollGeomMode) {
		case 0:
			BodyMinX = BulletCollBoxMinX;
			BodyMaxX = BulletCollBoxMaxX;
			BodyMinY = BulletCollBoxMinY;
			BodyMaxY = BulletCollBoxMaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				// In bullet mode a hit also sets BulletHit, which ends the enumeration through
				// ExitEnumCollGeom.
				BulletHit = true;
				return true;
			}
			return false;
		case 1:
			BodyMinX = Hero.CollBox1MinX;
			BodyMaxX = Hero.CollBox1MaxX;
			BodyMinY = Hero.CollBox1MinY;
			BodyMaxY = Hero.CollBox1MaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				return true;
			}
			BodyMinX = Hero.CollBox2MinX;
			BodyMaxX = Hero.CollBox2MaxX;
			BodyMinY = Hero.CollBox2MinY;
			BodyMaxY = Hero.CollBox2MaxY;
			if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				return true;
			}
			return false;
		case 2:
			// BomberTurretIndex is a static field, so after a hit it still holds the index of the
			// turret that was hit; after a miss it ends at 6. Only turrets 4 and 5 with health
			// above 0 are tested, each with the TurretShoot1 collision box.
			for (BomberTurretIndex = 4; BomberTurretIndex <= 5; BomberTurretIndex++) {
				if (Bomber.Turrets_Health[BomberTurretIndex] > 0) {
					int BomberTurretPosX = Bomber.Turrets_PosX[BomberTurretIndex];
					int BomberTurretPosY = Bomber.Turrets_PosY[BomberTurretIndex];
					BodyMinX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMinX;
					BodyMaxX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMaxX;
					BodyMinY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMinY;
					BodyMaxY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMaxY;
					if (TestHitWithACollBox(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
						return true;
					}
				}
			}
			return false;
		case 3:
			// true if a sampled point of the box lies within the blast radius.
			for (int TestX = 0; TestX <= 8; TestX++) {
				int TestPosX = BoxMinX + ((BoxMaxX - BoxMinX) * TestX >> 3);
				for (int TestY = 0; TestY <= 8; TestY++) {
					int TestPosY = BoxMinY + ((BoxMaxY - BoxMinY) * TestY >> 3);
					if ((TestPosX - BlastCenterX) * (TestPosX - BlastCenterX)
							+ (TestPosY - BlastCenterY)
							* (TestPosY - BlastCenterY) <= BlastRadius
							* BlastRadius) {
						DebrisPosX = TestPosX;
						DebrisPosY = TestPosY;
						return true;
					}
				}
			}
			return false;
		case 4:
			// enemy debris.
			if (RectOverlapsRefViewport(BoxMinX, BoxMaxX, BoxMinY, BoxMaxY)) {
				// Only overlap with the viewport is checked here, not the body box. The debris
				// position is the box center.
				DebrisPosX = (BoxMinX + BoxMaxX) >> 1;
				DebrisPosY = (BoxMinY + BoxMaxY) >> 1;
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Before collision test is performed, the main algorithm uses this function to enumerate
	 * collision boxes of an object. Return value indicates if collision is detected.
	 * @param BoxStart The starting position of the array that is assumed to contain four
	 * vertices of the rotated rectangle box.
	 * @return true if collision is detected.
	 */
	static boolean YieldCollRBox(int BoxStart) {
		switch (EnumCollGeomMode) {
		case 0:
			BodyMinX = BulletCollBoxMinX;
			BodyMaxX = BulletCollBoxMaxX;
			BodyMinY = BulletCollBoxMinY;
			BodyMaxY = BulletCollBoxMaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				BulletHit = true;
				return true;
			}
			return false;
		case 1:
			BodyMinX = Hero.CollBox1MinX;
			BodyMaxX = Hero.CollBox1MaxX;
			BodyMinY = Hero.CollBox1MinY;
			BodyMaxY = Hero.CollBox1MaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				return true;
			}
			BodyMinX = Hero.CollBox2MinX;
			BodyMaxX = Hero.CollBox2MaxX;
			BodyMinY = Hero.CollBox2MinY;
			BodyMaxY = Hero.CollBox2MaxY;
			if (TestHitWithRCollBox(BoxStart)) {
				return true;
			}
			return false;
		case 2:
			// This is the same turret scan as in YieldCollABox; BomberTurretIndex keeps the hit
			// turret's index.
			for (BomberTurretIndex = 4; BomberTurretIndex <= 5; BomberTurretIndex++) {
				if (Bomber.Turrets_Health[BomberTurretIndex] > 0) {
					int BomberTurretPosX = Bomber.Turrets_PosX[BomberTurretIndex];
					int BomberTurretPosY = Bomber.Turrets_PosY[BomberTurretIndex];
					BodyMinX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMinX;
					BodyMaxX = BomberTurretPosX
							+ AM.TurretShoot1_CollisionBoxMaxX;
					BodyMinY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMinY;
					BodyMaxY = BomberTurretPosY
							+ AM.TurretShoot1_CollisionBoxMaxY;
					if (TestHitWithRCollBox(BoxStart)) {
						return true;
					}
				}
			}
			return false;
		case 3:
			// true if a sampled point of the rotated box lies within the blast radius.
			int P1X = Data[BoxStart + 0];
			int P1Y = Data[BoxStart + 1];
			int P2X = Data[BoxStart + 2];
			int P2Y = Data[BoxStart + 3];
			int P4X = Data[BoxStart + 6];
			int P4Y = Data[BoxStart + 7];
			// This samples a 9 by 9 grid over the parallelogram from P1 along P2-P1 and P4-P1. P3
			// is not read, so the box must be a parallelogram. Only sampled points count, so a
			// blast smaller than the sample spacing can be missed.
			for (int TestX = 0; TestX <= 8; TestX++) {
				int TestP1X = P1X + ((P2X - P1X) * TestX >> 3);
				int TestP1Y = P1Y + ((P2Y - P1Y) * TestX >> 3);
				for (int TestY = 0; TestY <= 8; TestY++) {
					int TestPosX = TestP1X + ((P4X - P1X) * TestY >> 3);
					int TestPosY = TestP1Y + ((P4Y - P1Y) * TestY >> 3);
					if ((TestPosX - BlastCenterX) * (TestPosX - BlastCenterX)
							+ (TestPosY - BlastCenterY)
							* (TestPosY - BlastCenterY) <= BlastRadius
							* BlastRadius) {
						DebrisPosX = TestPosX;
						DebrisPosY = TestPosY;
						return true;
					}
				}
			}
			return false;
		case 4:
			// These reuse the variables declared in case 3, since the switch body is one scope.
			// Every one is assigned here before use.
			P1X = Data[BoxStart + 0];
			P1Y = Data[BoxStart + 1];
			P2X = Data[BoxStart + 2];
			P2Y = Data[BoxStart + 3];
			int P3X = Data[BoxStart + 4];
			int P3Y = Data[BoxStart + 5];
			P4X = Data[BoxStart + 6];
			P4Y = Data[BoxStart + 7];
			{
				// Despite the names, these are min x, max x, min y and max y of the vertices, in
				// the argument order RectOverlapsRefViewport takes.
				int TestPosX = Math.min(P1X,
						Math.min(P2X, Math.min(P3X, P4X)));
				int TestPosY = Math.max(P1X,
						Math.max(P2X, Math.max(P3X, P4X)));
				int TestPosZ = Math.min(P1Y,
						Math.min(P2Y, Math.min(P3Y, P4Y)));
				int TestPosW = Math.max(P1Y,
						Math.max(P2Y, Math.max(P3Y, P4Y)));
				if (RectOverlapsRefViewport(TestPosX, TestPosY, TestPosZ, TestPosW)) {
					// Debris goes to the vertex average, floored by >> 2.
					DebrisPosX = (P1X + P2X + P3X + P4X) >> 2;
					DebrisPosY = (P1Y + P2Y + P3Y + P4Y) >> 2;
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	/** current enum collision box geometry mode.
	 * 0: bullet collision box against enemies
	 * 1: hero collision boxes
	 * 2: bomber turrets
	 * 3: blast circle
	 * 4: debris inside reference viewport
	 */
	static int EnumCollGeomMode;
	/**
	 * Ends collision examination for current object.
	 */
	static void EndHandleColl() {
		switch (EnumCollGeomMode) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Integer.MIN_VALUE marks that no debris position is set, matching the field's initial
			// value.
			DebrisPosX = Integer.MIN_VALUE;
			return;
		}
	}
	
	/**
	 * This function is used to jump out of a collision detection routine.
	 * This function should be used in conjunction with YieldCollRBox() and YieldCollABox().
	 * @return Return true when no further collisions should be examined.
	 */
	static boolean ExitEnumCollGeom() {
		switch (EnumCollGeomMode) {
		case 0:
			// A bullet stops at its first hit.
			return BulletHit;
		case 1:
			// Hero collision stops once the hero is hidden. Modes 2, 3 and 4 examine every box.
			return !Hero.IsShown();
		case 4:
		default:
			return false;
		}
	}

	/**
	 * Test an axis aligned box against the body box. On a hit the debris position
	 * is set to the center of the overlap.
	 * @return true if the boxes overlap.
	 */
	static boolean TestHitWithACollBox(int MinX, int MaxX, int MinY, int MaxY) {
		int OverlapMinX = Math.max(MinX, BodyMinX);
		int OverlapMaxX = Math.min(MaxX, BodyMaxX);
		// The strict comparisons make the boxes half-open, so boxes that only touch along an edge
		// do not hit.
		if (OverlapMinX < OverlapMaxX) {
			int OverlapMinY = Math.max(MinY, BodyMinY);
			int OverlapMaxY = Math.min(MaxY, BodyMaxY);
			if (OverlapMinY < OverlapMaxY) {
				// The >> 1 floors, including for negative sums.
				DebrisPosX = (OverlapMinX + OverlapMaxX) >> 1;
				DebrisPosY = (OverlapMinY + OverlapMaxY) >> 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Test a rotated box against the body box. The rotated box is rasterized row by
	 * row inside the body box; on a hit the debris position is set to the centroid
	 * of the covered area.
	 * @param CollBoxStart starting position in Data of the four vertices of the box.
	 * @return true if the boxes overlap.
	 */
	static boolean TestHitWithRCollBox(int CollBoxStart) {
		int P1X = Data[CollBoxStart + 0];
		int P1Y = Data[CollBoxStart + 1];
		int P2X = Data[CollBoxStart + 2];
		int P2Y = Data[CollBoxStart + 3];
		int P3X = Data[CollBoxStart + 4];
		int P3Y = Data[CollBoxStart + 5];
		int P4X = Data[CollBoxStart + 6];
		int P4Y = Data[CollBoxStart + 7];
		int MinX = Math.min(P1X, Math.min(P2X, Math.min(P3X, P4X)));
		int MaxX = Math.max(P1X, Math.max(P2X, Math.max(P3X, P4X)));
		if (Math.max(MinX, BodyMinX) < Math.min(MaxX, BodyMaxX)) {
			int MinY = Math.min(P1Y, Math.min(P2Y, Math.min(P3Y, P4Y)));
			int MaxY = Math.max(P1Y, Math.max(P2Y, Math.max(P3Y, P4Y)));
			if (Math.max(MinY, BodyMinY) < Math.min(MaxY, BodyMaxY)) {
				// clear the left and right x of every row.
				for (int RowY = BodyMinY; RowY < BodyMaxY; RowY++) {
					// RCollBoxRows needs two ints per body row, 2 * (BodyMaxY - BodyMinY) in all.
					// A row that no edge reaches keeps Integer.MIN_VALUE on the right, so its span
					// clips to empty below.
					RCollBoxRows[((RowY - BodyMinY) << 1) + 0] = Integer.MIN_VALUE;
					RCollBoxRows[((RowY - BodyMinY) << 1) + 1] = Integer.MIN_VALUE;
				}
				AddRCollBoxEdge(P1X, P1Y, P2X, P2Y);
				AddRCollBoxEdge(P2X, P2Y, P3X, P3Y);
				AddRCollBoxEdge(P3X, P3Y, P4X, P4Y);
				AddRCollBoxEdge(P4X, P4Y, P1X, P1Y);
				// accumulate covered area and the sums of its x and y offsets.
				int Area = 0;
				int SumX = 0;
				int SumY = 0;
				for (int RowY = BodyMinY; RowY < BodyMaxY; RowY++) {
					int RowLeft = RCollBoxRows[((RowY - BodyMinY) << 1) + 0];
					int RowRight = RCollBoxRows[((RowY - BodyMinY) << 1) + 1];
					int SpanMinX = Math.max(RowLeft, BodyMinX);
					int SpanMaxX = Math.min(RowRight, BodyMaxX);
					if (SpanMinX < SpanMaxX) {
						int SpanLeft = SpanMinX - BodyMinX;
						int SpanRight = SpanMaxX - BodyMinX;
						// This is the sum of x offsets SpanLeft..SpanRight-1, computed as (R-1)R/2
						// - (L-1)L/2. For L=2, R=5 it gives 9 = 2+3+4.
						SumX += ((SpanRight - 1) * SpanRight - (SpanLeft - 1) * SpanLeft) >> 1;
						int SpanWidth = SpanRight - SpanLeft;
						SumY += (RowY - BodyMinY) * SpanWidth;
						Area += SpanWidth;
					}
				}
				// The bounding boxes can overlap while no row of the rotated box falls inside the
				// body, so this still counts as a miss.
				if (Area == 0) {
					return false;
				}
				// Integer division truncates the centroid offsets before they are added to the
				// body's min corner.
				DebrisPosX = BodyMinX + SumX / Area;
				DebrisPosY = BodyMinY + SumY / Area;
				return true;
			}
		}
		return false;
	}

	/** left and right x of the rotated box for each row of the body box. */
	static int[] RCollBoxRows;
	
	/**
	 * Add a line segment into collision detection rows #RCollBoxRows.
	 * @param x1 x coordinate of the start point.
	 * @param y1 y coordinate of the start point.
	 * @param x2 x coordinate of the end point.
	 * @param y2 y coordinate of the end point.
	 */
	static void AddRCollBoxEdge(int x1, int y1, int x2, int y2) {
		int MinY, MaxY, VAddX, VAddXZero;
		// Edges running toward smaller y set the left x of each row; edges toward larger y set the
		// right x. Horizontal edges add nothing. This matches the vertex order CalcRBox writes,
		// where an unrotated box has its MinX side going up and its MaxX side going down.
		// Reversing the winding swaps left and right, and every span comes out empty. Rows are
		// half-open: the high y is not written.
		if (y2 < y1) {
			MinY = Math.max(y2, BodyMinY);
			MaxY = Math.min(y1, BodyMaxY);
			if (MinY < MaxY) {
				// The slope dx/dy is held in 14-bit fixed point. The start adds half a slope step,
				// so each row is sampled at its middle, plus 1 << 13 (one half), so the >> 14
				// below rounds to nearest. Example: from (4,8) to (0,0), VAddX is 8192 and rows
				// 0..3 get x 0, 1, 1, 2.
				VAddX = ((x1 - x2) << 14) / (y1 - y2);
				VAddXZero = (x2 << 14) + (MinY - y2) * VAddX + (VAddX >> 1)
						+ (1 << 13);
				while (MinY < MaxY) {
					RCollBoxRows[((MinY - BodyMinY) << 1)] = VAddXZero >> 14;
					VAddXZero += VAddX;
					MinY++;
				}
			}
		} else if (y1 < y2) {
			MinY = Math.max(y1, BodyMinY);
			MaxY = Math.min(y2, BodyMaxY);
			if (MinY < MaxY) {
				VAddX = ((x2 - x1) << 14) / (y2 - y1);
				VAddXZero = (x1 << 14) + (MinY - y1) * VAddX + (VAddX >> 1)
						+ (1 << 13);
				while (MinY < MaxY) {
					RCollBoxRows[((MinY - BodyMinY) << 1) + 1] = VAddXZero >> 14;
					VAddXZero += VAddX;
					MinY++;
				}
			}
		}
	}

	/**
	 * Store the four vertices of a box rotated by the given fixed point cosine and
	 * sine and moved to the given position.
	 */
	static void CalcRBox(int BoxStart, int MinX, int MaxX, int MinY, int MaxY, int PosX, int PosY,
			int fCosRot, int fSinRot) {
		// Vertices are stored as (MaxX,MaxY), (MinX,MaxY), (MinX,MinY), (MaxX,MinY), each rotated
		// and then offset by PosX, PosY. AddRCollBoxEdge depends on this order, and YieldCollRBox
		// mode 3 expects P3 opposite P1.
		Data[BoxStart + 0] = Global.RoundFixed(fCosRot * MaxX - fSinRot * MaxY) + PosX;
		Data[BoxStart + 1] = Global.RoundFixed(MaxX * fSinRot + MaxY * fCosRot) + PosY;
		Data[BoxStart + 2] = Global.RoundFixed(fCosRot * MinX - fSinRot * MaxY) + PosX;
		Data[BoxStart + 3] = Global.RoundFixed(MaxY * fCosRot + MinX * fSinRot) + PosY;
		Data[BoxStart + 4] = Global.RoundFixed(fCosRot * MinX - fSinRot * MinY) + PosX;
		Data[BoxStart + 5] = Global.RoundFixed(MinX * fSinRot + fCosRot * MinY) + PosY;
		Data[BoxStart + 6] = PosX + Global.RoundFixed(fCosRot * MaxX - fSinRot * MinY);
		Data[BoxStart + 7] = PosY + Global.RoundFixed(MaxX * fSinRot + fCosRot * MinY);
	}

	/**
	 * Expand the bounds in Global.Res1 (min x), Res2 (max x), Res3 (min y) and
	 * Res4 (max y) to hold the four vertices of a rotated box.
	 */
	static void ExpandBoundsWithRBox(int BoxStart) {
		// This only widens Res1..Res4, so the caller must seed them before the first call.
		for (int VertexIdx = 0; VertexIdx < 4; VertexIdx++) {
			int VertexStart = (VertexIdx << 1) + BoxStart;
			int VertexX = Data[VertexStart + 0];
			int VertexY = Data[VertexStart + 1];
			Global.Res1 = Math.min(Global.Res1, VertexX);
			Global.Res2 = Math.max(Global.Res2, VertexX);
			Global.Res3 = Math.min(Global.Res3, VertexY);
			Global.Res4 = Math.max(Global.Res4, VertexY);
		}
	}
	
	/**
	 * Paint a randomly chosen fire hole animation.
	 */
	static void PaintFireHole() {
		switch (Global.RandomNum(0, 2)) {
		case 0:
			AnimPlayer.Paint(AM.FireHole1, Time);
			break;
		case 1:
			AnimPlayer.Paint(AM.FireHole2, Time);
			break;
		case 2:
			AnimPlayer.Paint(AM.FireHole3, Time);
			break;
		}
	}
	
	/**
	 * Mark fire hole animations.
	 */
	static void MarkAnimsForFireHole() {
		AnimPlayer.Mark(AM.FireHole1, 1);
		AnimPlayer.Mark(AM.FireHole2, 1);
		AnimPlayer.Mark(AM.FireHole3, 1);
	}
	
	/**
	 * Place the new bullet at the first bullet marker of the turret.
	 * @param TurretPosX position of the turret
	 * @param TurretPosY position of the turret
	 * @param TurretDirIndex direction of the turret
	 */
	static void SetTurretBullet1Pos(int TurretPosX, int TurretPosY, int TurretDirIndex) {
		AnimPlayer.SetPos(TurretPosX, TurretPosY);
		// The bits above the low two pick the rotation; the low two pick one of the four
		// TurretShoot animations.
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.GetRect(AM.TurretShoot1,
					AM.TurretShoot1_Bullet1Marker, 0);
			break;
		case 1:
			AnimPlayer.GetRect(AM.TurretShoot2,
					AM.TurretShoot2_Bullet1Marker, 0);
			break;
		case 2:
			AnimPlayer.GetRect(AM.TurretShoot3,
					AM.TurretShoot3_Bullet1Marker, 0);
			break;
		case 3:
			AnimPlayer.GetRect(AM.TurretShoot4,
					AM.TurretShoot4_Bullet1Marker, 0);
			break;
		}
		// The bullet is placed at Global.Res1, Res3 as they stand after GetRect.
		NewBullet_SetPos(Global.Res1, Global.Res3);
	}
	
	/**
	 * Place the new bullet at the second bullet marker of the turret.
	 * @param TurretPosX position of the turret
	 * @param TurretPosY position of the turret
	 * @param TurretDirIndex direction of the turret
	 */
	static void SetTurretBullet2Pos(int TurretPosX, int TurretPosY, int TurretDirIndex) {
		AnimPlayer.SetPos(TurretPosX, TurretPosY);
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.GetRect(AM.TurretShoot1,
					AM.TurretShoot1_Bullet2Marker, 0);
			break;
		case 1:
			AnimPlayer.GetRect(AM.TurretShoot2,
					AM.TurretShoot2_Bullet2Marker, 0);
			break;
		case 2:
			AnimPlayer.GetRect(AM.TurretShoot3,
					AM.TurretShoot3_Bullet2Marker, 0);
			break;
		case 3:
			AnimPlayer.GetRect(AM.TurretShoot4,
					AM.TurretShoot4_Bullet2Marker, 0);
			break;
		}
		NewBullet_SetPos(Global.Res1, Global.Res3);
	}
	
	/**
	 * Paint turret.
	 * @param TurretDirIndex direction of the turret
	 * @param ShootTime time in the turret shoot animation
	 */
	static void PaintTurret(int TurretDirIndex, int ShootTime) {
		// This paints at the position already set on AnimPlayer; it does not call SetPos.
		AnimPlayer.Rotate(TurretDirIndex >> 2);
		switch (TurretDirIndex & 3) {
		case 0:
			AnimPlayer.Paint(AM.TurretShoot1, ShootTime);
			break;
		case 1:
			AnimPlayer.Paint(AM.TurretShoot2, ShootTime);
			break;
		case 2:
			AnimPlayer.Paint(AM.TurretShoot3, ShootTime);
			break;
		case 3:
			AnimPlayer.Paint(AM.TurretShoot4, ShootTime);
			break;
		}
	}
	
	/**
	 * Mark turret.
	 */
	static void MarkAnimsForTurret() {
		AnimPlayer.Mark(AM.TurretShoot1, 15);
		AnimPlayer.Mark(AM.TurretShoot2, 15);
		AnimPlayer.Mark(AM.TurretShoot3, 15);
		AnimPlayer.Mark(AM.TurretShoot4, 15);
	}
	
	static final int[] Data = new int[16557];
	static boolean BulletHit;
	static int Time;
	static int BodyMinX, BodyMaxX, BodyMinY, BodyMaxY;
	static int BlastCenterX, BlastCenterY, BlastRadius;
	static int PlayMode, DebrisPosY;
	static int BomberTurretIndex;
	static int RefViewportMinY, RefViewportMaxY, BulletCollBoxMinX, BulletCollBoxMaxX, BulletCollBoxMinY, BulletCollBoxMaxY;
	static int CollDamage;
	static int DebrisPosX = Integer.MIN_VALUE;
}
