/*
 * A mutable width and height pair, with emptiness checks and a shared pool of reusable instances.
 */
package com.jalrorel.sdk.external.gui;

class GUISize {
    public int width, height;

	public GUISize() {
		width = 0;
		height = 0;
	}

	public GUISize(int _width, int _height) {
		set(_width, _height);
	}

	public GUISize(GUISize src) {
		set(src);
	}

	public void set(int _width, int _height) {
		width = _width;
		height = _height;
	}

	public void set(GUISize src) {
		width = src.width;
		height = src.height;
	}

	boolean isEmpty() {
		// Empty when either side is zero or negative, so (0,5) is empty while isZero is false for
		// it.
		return (width <= 0 || height <= 0);
	}
	
	boolean isZero() {
		return (width == 0 && height == 0);
	}
	
	int area() {
		// A plain int product: a negative side gives a negative area, and very large sides wrap
		// around.
		return width * height;
	}
	
	void empty() {
		width = 0;
		height = 0;
	}
	
	boolean equals(int w, int h) {
		return (width == w && height == h);
	}
	
	boolean equals(final GUISize rhs) {
		return (width == rhs.width && height == rhs.height);
	}
	
	public String toString() {
		return "{GUISize (" + width + ", " + height + ")}"; 
	}

    // ----- OBJECTS POOL -----

	static final class Pool extends AbstractPool {
		private Pool() {
		}

		public final synchronized GUISize lock() {
			GUISize res = (GUISize)lockObject();
			
			return res;
		}  
		
		public final synchronized void free(GUISize rc) {
			// Zeroed before going back to the pool, so reused instances start at (0, 0).
			rc.set(0, 0);
			
			freeObject(rc);
		}

		protected Object createObject() {
			return new GUISize();
		}
	}
	
	private static final Pool pool = new Pool();
	
	public static final Pool getPool() {
		return pool;
	} 

}
