package com.jalrorel.sdk.gui;

import javax.microedition.lcdui.AndroidExtendedGraphics;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps the Graphics a frame is drawn into. Every Graphics the platform creates is an
 * AndroidExtendedGraphics, which carries the RGBA colour and modulation calls.
 */
public class RenderContext {

public Graphics graphics = null;

public RenderContext (Graphics graphics) {
	this.graphics = graphics;
}

public void setColorRGBA (int rgba) {
	((AndroidExtendedGraphics)graphics).setColorRGBA(rgba);
}

public void setColorRGBA (int red, int green, int blue, int alpha) {
	((AndroidExtendedGraphics)graphics).setColorRGBA(red, green, blue, alpha);
}

public int getColorRGBA () {
	return ((AndroidExtendedGraphics)graphics).getColorRGBA();
}

public boolean isColorModulationEnabled () {
	return ((AndroidExtendedGraphics)graphics).isColorModulationEnabled();
}

public void setColorModulationEnabled (boolean enabled) {
	((AndroidExtendedGraphics)graphics).setColorModulationEnabled(enabled);
}

}
