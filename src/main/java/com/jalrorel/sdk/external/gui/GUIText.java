package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;
import java.util.Vector;

/**
 * Text of a widget: a plain string, or a Strings key that is looked up again after a language
 * change. It is wrapped into lines at a width and drawn with its own font or, without one, the
 * engine font. The alignment takes the loader's layout flags: 1 right, 2 centred horizontally,
 * 4 bottom, 8 centred vertically; 0 is left and top.
 */
class GUIText {

	private static final int ALIGN_RIGHT = 1;
	private static final int ALIGN_HCENTER = 2;
	private static final int ALIGN_BOTTOM = 4;
	private static final int ALIGN_VCENTER = 8;

	private String m_string = "";
	private String m_stringID = null;
	private int m_languageID = -1;
	private int m_align = 0;
	private GUIFont m_font = null;
	private boolean m_newLineAsBR = false;

	// Lines of the last layout, valid for m_width (0 or less: no wrapping) and m_layoutFont.
	private final Vector m_lines = new Vector();
	private boolean m_valid = false;
	private int m_width = 0;
	private GUIFont m_layoutFont = null;
	private int m_textWidth = 0;

	public void setString(String str) {
		m_string = str;
		m_stringID = null;
		m_valid = false;
	}

	public void setStringID(String id) {
		m_stringID = id;
		m_languageID = GUIEngine.getGUIEngine().getLanguageID();
		m_string = Strings.getProperty(id, "");
		m_valid = false;
	}

	void checkIfNeedToReparse() {
		if (m_stringID != null && m_languageID != GUIEngine.getGUIEngine().getLanguageID()) {
			setStringID(m_stringID);
		}
	}

	void setDefaultAlignment(int align) {
		m_align = align;
	}

	void setFont(ImageFont font) {
		m_font = new GUIFont(font);
		m_valid = false;
	}

	GUIFont getFont() {
		return m_font;
	}

	/**
	 * Off by default: a '\n' in the text is then read as a space.
	 */
	void setNewLineAsBR(boolean newLineAsBR) {
		m_newLineAsBR = newLineAsBR;
		m_valid = false;
	}

	void getTextSize(int width, GUISize out) {
		layout(width);
		out.set(m_textWidth, getTextHeight());
	}

	int getTextHeight(int width) {
		layout(width);
		return getTextHeight();
	}

	/**
	 * The no-width calls measure the text as last wrapped.
	 */
	int getTextHeight() {
		layout(m_width);
		return m_layoutFont == null ? 0 : m_lines.size() * m_layoutFont.getHeight();
	}

	int getTextWidth() {
		layout(m_width);
		return m_textWidth;
	}

	int getTextWidth(int width) {
		layout(width);
		return m_textWidth;
	}

	void draw(RenderContext rc, GUIRect rect) {
		layout(rect.size.width);
		if (m_layoutFont == null) {
			return;
		}

		int lineHeight = m_layoutFont.getHeight();
		int y = rect.point.y;
		if ((m_align & ALIGN_BOTTOM) != 0) {
			y += rect.size.height - m_lines.size() * lineHeight;
		} else if ((m_align & ALIGN_VCENTER) != 0) {
			y += (rect.size.height - m_lines.size() * lineHeight) >> 1;
		}

		for (int i = 0; i < m_lines.size(); i++) {
			String line = (String) m_lines.elementAt(i);
			int x = rect.point.x;
			if ((m_align & ALIGN_RIGHT) != 0) {
				x += rect.size.width - m_layoutFont.stringWidth(line);
			} else if ((m_align & ALIGN_HCENTER) != 0) {
				x += (rect.size.width - m_layoutFont.stringWidth(line)) >> 1;
			}
			m_layoutFont.drawString(rc, line, x, y + i * lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	private void layout(int width) {
		GUIFont font = m_font != null ? m_font : GUIEngine.getGUIEngine().getFont();
		if (m_valid && width == m_width && font == m_layoutFont) {
			return;
		}
		m_valid = true;
		m_width = width;
		m_layoutFont = font;
		m_lines.removeAllElements();
		m_textWidth = 0;
		if (font == null || m_string == null || m_string.length() == 0) {
			return;
		}

		String text = m_newLineAsBR ? m_string : m_string.replace('\n', ' ');
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrap(text.substring(start, end), width, font);
			if (end == text.length()) {
				break;
			}
			start = end + 1;
		}
	}

	/**
	 * Greedy wrap of one paragraph at spaces. A word wider than the width is split between
	 * characters, keeping at least one character per line.
	 */
	private void wrap(String par, int width, GUIFont font) {
		String line = "";
		int pos = 0;
		while (pos < par.length()) {
			int sp = par.indexOf(' ', pos);
			if (sp < 0) {
				sp = par.length();
			}
			String word = par.substring(pos, sp);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (width <= 0 || font.stringWidth(joined) <= width) {
				line = joined;
			} else {
				if (line.length() > 0) {
					addLine(line, font);
				}
				while (word.length() > 1 && font.stringWidth(word) > width) {
					int n = word.length() - 1;
					while (n > 1 && font.stringWidth(word.substring(0, n)) > width) {
						n--;
					}
					addLine(word.substring(0, n), font);
					word = word.substring(n);
				}
				line = word;
			}
			pos = sp + 1;
		}
		addLine(line, font);
	}

	private void addLine(String line, GUIFont font) {
		m_lines.addElement(line);
		m_textWidth = Math.max(m_textWidth, font.stringWidth(line));
	}
}
