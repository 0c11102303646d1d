/*
 * A mutable integer point, with a shared pool of reusable instances for short-lived temporaries.
 */
package com.jalrorel.sdk.external.gui;

class GUIPoint {
    public int x, y;

	public GUIPoint() {
		x = 0;
		y = 0;
	}
		
	public GUIPoint(int _x, int _y) {
		set(_x, _y);
	}
	
	public GUIPoint(GUIPoint _src) {
		set(_src);
	}
	
	/**
	 * Copies the rectangle's top-left corner.
	 */
	public GUIPoint(GUIRect _src) {
		this(_src.point);
	}

    public void set(int _x, int _y) {
		x = _x;
		y = _y;
	}
	
	public void set(GUIPoint src) {
		x = src.x;
		y = src.y;
	}
	
	public void moveBy(int dx, int dy) {
		x += dx;
		y += dy;
	}
	
	public void moveBy(GUIPoint dp) {
		moveBy(dp.x, dp.y);
	}
	
	public boolean equals(int _x, int _y) {
		return (x == _x && y == _y);
	}
	 
	/**
	 * These overload rather than override Object.equals, so Vector and Hashtable lookups still
	 * compare points by identity.
	 */
	public boolean equals(final GUIPoint p) {
		return (x == p.x && y == p.y);
	}
	
	public String toString() {
		return "{POINT(" + x + ", " + y + ")}";
	}

    // ----- OBJECTS POOL -----

	static final class Pool extends AbstractPool {
		private Pool() {
		}

		public final synchronized GUIPoint lock() {
			GUIPoint res = (GUIPoint)lockObject();
			
			return res;
		}  
		
		public final synchronized void free(GUIPoint rc) {
			// Resets to the origin so a reused instance starts at (0, 0). Callers pair each lock
			// with a free.
			rc.set(0, 0);
			
			freeObject(rc);
		}

		protected Object createObject() {
			return new GUIPoint();
		}
	}
	
	private static final Pool pool = new Pool();
	
	public static final Pool getPool() {
		return pool;
	} 

}
