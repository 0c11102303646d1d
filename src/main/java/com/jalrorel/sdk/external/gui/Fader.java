/*
 * Draws a partly transparent dark layer over its parent area and reports every pointer and key
 * event as handled. It can be placed behind a modal widget to shade what lies under it. The fill
 * is a 64x64 image built once, the first time it is drawn, and reused by tiling it over the area.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Fader extends GUIWidget
{
    private static final int W = 64, H = 64;
    /**
     * ARGB: the high byte is alpha and the colour bytes are zero, so this is partly transparent
     * black.
     */
    private static final int COLOR = 0xA0000000;

    private Image imgFog = null;

    public void draw(RenderContext rc, GUIRect parentRect)
    {
        try {
            Graphics g = rc.graphics;
            int width = GUIEngine.getGUIEngine().getScreenWidth();
            int height = GUIEngine.getGUIEngine().getScreenHeight();

            // Clips to the whole screen, so that an earlier clip does not cut off the overlay.
            g.setClip(0, 0, width, height);
            int x, y;

            if (imgFog == null)
            {
                int [] rgbArray = new int[W * H];

                for (x = 0; x < rgbArray.length; x ++)
                {
                    rgbArray[x] = COLOR;
                }
                // The true argument keeps the alpha channel, so the image stays translucent.
                imgFog = Image.createRGBImage(rgbArray, W, H, true);
            }

            // tile the translucent image over the parent area
            for (y = parentRect.getTop(); y <= parentRect.getBottom() + 1; y += H)
            {
                // Steps by the tile size until past the right or bottom edge plus one. E.g. top 0,
                // bottom 99 gives rows at 0 and 64, which covers 128 px.
                for (x = parentRect.getLeft(); x <= parentRect.getRight() + 1; x += W)
                {
                    g.drawImage(imgFog, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        catch(Exception e)
        {
            // A drawing error is printed and does not leave draw.
            e.printStackTrace();
        }
    }

    /**
     * Always returns true, so every event is reported as handled.
     */
    public boolean onPointerEvent(int type, int x, int y) { return true; }
    public boolean onKeyEvent(int keyCode, int keyEvent) { return true; }
    public void process(GUIRect clipping, GUIRect parentRect) {}

    protected boolean isTakePointer(GUIPoint pos) { return true; }
    protected boolean isTakeDrag() { return true; }
    public synchronized boolean isFullscreen() { return false; }
}
