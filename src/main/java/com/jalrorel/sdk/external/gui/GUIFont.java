/*
 * Wraps either a system Font with an optional colour or an ImageFont behind one drawing and
 * measuring interface, chosen by m_type. Each constructor measures the width of a space once,
 * after the font fields are set, so getSpaceWidth needs no further measurement.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class GUIFont {

	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int SIZE_FORMAT_PIXELS = 0;
	public static final int SIZE_FORMAT_CONSTANT = 1;

	int m_type = TYPE_SYSTEM;
	Font m_systemFont;
	int m_systemFontColor = 0;
	ImageFont m_imageFont;
	int m_spaceWidth;

	public GUIFont(Font font, int color) {
		m_systemFont = font;
		m_systemFontColor = color;
		m_spaceWidth = stringWidth(" ");
	}

	public GUIFont(Font font) {
		m_systemFont = font;
		// A colour of -1 means the Graphics object's current colour is used unchanged.
		m_systemFontColor = -1;
		m_spaceWidth = stringWidth(" ");
	}

	public GUIFont(ImageFont font) {
		m_type = TYPE_IMAGE;
		m_imageFont = font;
		m_spaceWidth = stringWidth(" ");
	}

	final void drawString(RenderContext rc, String str, int x, int y, int anchor) {
		drawString(rc, str, x, y, anchor, 0);
	}

	/**
	 * For system fonts the previous Graphics font, and the colour when one is set, are restored
	 * after drawing. maxWidth applies only to image fonts, where 0 means no limit.
	 */
	public void drawString(RenderContext rc, String str, int x, int y, int anchor, int maxWidth) {
		Graphics g = rc.graphics;
		int tmp = 0;

		switch (m_type) {
			case TYPE_SYSTEM: {
				if (m_systemFontColor != -1) {
					tmp = g.getColor();
					rc.setColorRGBA(m_systemFontColor);
				}
				Font f = g.getFont();
				g.setFont(m_systemFont);
				g.drawString(str, x, y, anchor);
				g.setFont(f);
				if (m_systemFontColor != -1) {
					rc.setColorRGBA(tmp);
				}
			}
			break;

			case TYPE_IMAGE: {
				// truncate with "..." when the text is wider than maxWidth
				if (maxWidth != 0) {
					if (m_imageFont.stringWidth(str) > maxWidth) {
						String restStr = new String(str);
						// Trims one character at a time until the text plus "..." fits. Example:
						// if even "..." alone exceeds maxWidth, restStr empties and "..." is drawn
						// anyway.
						while (m_imageFont.stringWidth(restStr) + m_imageFont.stringWidth("...") > maxWidth && restStr.length() > 0) {
							restStr = restStr.substring(0, restStr.length()-1);
						}
						restStr += "...";
						m_imageFont.drawString(rc, restStr, x, y, anchor);
					}
					else {
						m_imageFont.drawString(rc, str, x, y, anchor);
					}
				}
				else {
					m_imageFont.drawString(rc, str, x, y, anchor);
				}
			}
			break;
		}
	}

	public int getHeight() {
		switch (m_type) {
			case TYPE_IMAGE:
				return m_imageFont.getHeight();

			case TYPE_SYSTEM:
				return m_systemFont.getHeight();
		}

		// Reached only for an unknown m_type.
		return 0;
	}

	public int stringWidth(String text) {
		switch (m_type) {
			case TYPE_IMAGE:
				return m_imageFont.stringWidth(text);

			case TYPE_SYSTEM:
				return m_systemFont.stringWidth(text);
		}

		return 0;
	}

	int getSpaceWidth() {
		return m_spaceWidth;
	}
}
