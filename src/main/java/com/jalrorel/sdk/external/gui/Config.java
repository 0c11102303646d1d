/*
 * Picks a resolution-specific GUI config from the screen size and uses it to prefix GUI and
 * graphic resource paths. It also supplies fixed values for news tabs.
 */
package com.jalrorel.sdk.external.gui;

class Config {
	/**
	 * Stays Res240Config until setConfig is called.
	 */
	private static GUIConfig cfg = new Res240Config();
	
	public static void setConfig( int width, int height ) {
		
		// For example, 800x480 gives max 800 and min 480, so Res480Config. 1920x1080 gives
		// Res1920Config. 640x360 fails the min test, so Res240Config.
		int min = Math.min(width, height);
		int max = Math.max(width, height);
		if ( max >= 1900 ) {
			cfg = new Res1920Config();
		} else if ( max >= 640 && min >= 480 ) {
			cfg = new Res480Config();
		} else {
			cfg = new Res240Config();
		}
		
	}

	public static final GUIConfig getGUIConfig() {
		return cfg;
	}

	public static String getGUIResPath( String res ) {
		return cfg.getGUIResPath() + res;
	}

	public static String getGraphicResPath( String res ) {
		return cfg.getGraphicResPath() + res;
	}

	public static int newsTabHeight() {
		return 60;
	}
	
	public static int newsTabReadBgColor() {
		return 0xFFFFFFFF;
	}
	
	public static int newsTabsUnreadBgColor() {
		return 0xFFDEDEDE;
	}


	
}
