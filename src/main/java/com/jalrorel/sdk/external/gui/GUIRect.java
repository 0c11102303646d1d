/*
 * A mutable rectangle made of a top-left point and a size, with edge setters, containment,
 * intersection, clipping, union and a shared pool. Right and bottom are computed as origin plus
 * size.
 */
package com.jalrorel.sdk.external.gui;

class GUIRect {
	
	/**
	 * Final and changed in place, so callers holding point or size see every change made to the
	 * rectangle.
	 */
	public final GUIPoint point = new GUIPoint();
	public final GUISize size = new GUISize();
	
	public GUIRect() {
	}
	
	public GUIRect(int _x, int _y, int _width, int _height) {
		set(_x, _y, _width, _height);
	}
	
	public GUIRect(GUIPoint _point) {
		setPoint(_point);
	}
	
	public GUIRect(GUIPoint _point, GUISize sz) {
		set(_point, sz);
	}
	
	public GUIRect(GUIRect rc) {
		set(rc);
	}
	
	public GUIRect(GUISize sz) {
		setSize(sz);
	}

	public void set(GUIRect src) {
		set(src.point, src.size);
	}
	
	public void set(GUIPoint _point, GUISize sz) {
		point.set(_point);
		size.set(sz);
	}

	public void set(int _x, int _y, int _width, int _height) {
		point.set(_x, _y);
		size.set(_width, _height);
	}
	
	public void setPoint(GUIPoint _point) {
		point.set(_point);
	}
	
	public void setSize(GUISize sz) {
		size.set(sz);
	}
	
	public boolean isEmpty() {
		return size.isEmpty();
	}
	
	public boolean equals(int _x, int _y, int _width, int _height) {
		return (
			_x == point.x
			&& _y == point.y
			&& _width == size.width
			&& _height == size.height
		);
	}
	
	public boolean equals(GUIRect rc) {
		return equals(rc.point.x, rc.point.y, rc.size.width, rc.size.height);
	}
	
	public void setLeft(int x) {
		// Keeps the right edge fixed: a rectangle at x 10 with width 20 (right 30) becomes x 5
		// with width 25 after setLeft(5).
		size.width += (point.x - x);
		point.x = x;
	}
	
	public int getLeft() {
		return point.x;
	}
	
	public void setTop(int y) {
		size.height += (point.y - y);
		point.y = y;
	}
	
	public int getTop() {
		return point.y;
	}
	
	public void setRight(int x) {
		// Keeps the left edge fixed and only changes the width; a value left of point.x gives a
		// negative width.
		size.width = (x - point.x);
	}
	
	public int getRight() {
		return (point.x + size.width);
	}
	
	public void setBottom(int y) {
		size.height = (y - point.y);
	}
	
	public int getBottom() {
		return (point.y + size.height);
	}
	
	public int getWidth() {
		return size.width;
	}
	
	public int getHeight() {
		return size.height;
	}
	
	public int getHCenter() {
		// The shift halves the width and rounds toward negative infinity; width 5 at x 0 gives 2.
		return (point.x + (size.width >> 1));
	}
	
	public int getVCenter() {
		return (point.y + (size.height >> 1));
	}
	
	public boolean contains(final GUIPoint p) {
		// Edges are inclusive: (0,0,10,10) contains (10,10).
		return
			p.x >= point.x
			&& p.y >= point.y
			&& p.x <= getRight()
			&& p.y <= getBottom();
	}

	public boolean contains(final GUIRect rc) {
		return
			rc.point.x >= point.x
			&& rc.point.y >= point.y
			&& rc.getRight() <= getRight()
			&& rc.getBottom() <= getBottom();
	}
	
	public boolean intersects(final GUIRect rc) {
		// Rectangles that only touch at an edge count as intersecting.
		if (getRight() < rc.point.x) return false;
		if (point.x > rc.getRight()) return false;
		if (getBottom() < rc.point.y) return false;
		if (point.y > rc.getBottom()) return false;
		return true;
	}
	
	public GUIRect clip(final GUIRect rc) {
		// Shrinks to the overlap. With no overlap, e.g. (0,0,10,10) clipped by (20,0,5,5), the
		// width becomes -10 and the height 5. The size is then zeroed and the point stays at
		// (20,0).
		if (point.x < rc.point.x) setLeft(rc.point.x);
		if (getRight() > rc.getRight()) setRight(rc.getRight());
		if (point.y < rc.point.y) setTop(rc.point.y);
		if (getBottom() > rc.getBottom()) setBottom(rc.getBottom());
		if (size.isEmpty()) size.empty();
		return this;
	}
	
	public GUIRect expand(final GUIRect rc) {
		// Grows to the bounding box. An empty argument is ignored, but an empty receiver still
		// keeps its own origin, so (0,0,0,0) expanded by (10,10,5,5) becomes (0,0,15,15).
		if (rc.size.isEmpty()) return this;
		if (point.x > rc.point.x) setLeft(rc.point.x);
		if (getRight() < rc.getRight()) setRight(rc.getRight());
		if (point.y > rc.point.y) setTop(rc.point.y);
		if (getBottom() < rc.getBottom()) setBottom(rc.getBottom());
		return this;
	}
	
	public String toString() {
		return "{RECT:(" + point.x + "," + point.y + "," + size.width + "," + size.height + ")}";
	}

	// ----- OBJECTS POOL -----

	static final class Pool extends AbstractPool {
		private Pool() {
		}

		public final synchronized GUIRect lock() {
			GUIRect res = (GUIRect)lockObject();
			
			return res;
		}  
		
		public final synchronized void free(GUIRect rc) {
			// Zeroed before going back to the pool.
			rc.set(0, 0, 0, 0);
			
			freeObject(rc);
		}

		protected Object createObject() {
			return new GUIRect();
		}
	}
	
	private static final Pool pool = new Pool();
	
	public static final Pool getPool() {
		return pool;
	} 

}
