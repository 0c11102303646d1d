import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.external.gui.ImagePack;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font built from numbered resource files, each a .dat glyph table plus a .pak image pack.
 * initDefFont switches it to a system Font instead. Text may hold '_' icon escapes and '^' line
 * breaks.
 */
public final class PackFont {
	
	/*
	 * Spec symbol 0xFF00 
	 */
	public static final int chSym  = 0xFF00;

	
	int iFontHeight;

	
	public int iFontSpace; /* space width */

	
	/*
	 * font images
	 */

	private char   caFont[];

	private Image  iaImages[];

	/**
	 * Parallel to caFont and iaImages, sorted by char code. baXYW[i] holds the x offset, y offset
	 * and advance width of glyph i as signed bytes.
	 */
	private byte   baXYW[][];

	/*
	 * system font used instead of the image font
	 */

	private Font defFont;

	private int defColor;

	private int defSpace;

	private int defHeight;

	public boolean fDefaultFont = false;

	public boolean fWithIco = false;
	/*
	 * index of char group start
	 */

	private int miscStart  = -1;

	private int miscEnd = -1;

	private int engStartBig   = -1;

	private int engEndBig = -1;

	private int engStartSmall = -1;

	private int engEndSmall = -1;

	private int rusStartBig   = -1;

	private int rusEndBig = -1;

	private int rusStartSmall = -1;

	private int rusEndSmall = -1;

	/**
	 * Static, so it is shared by every PackFont, and layout calls must not interleave.
	 */
	static int[]     buffer    = new int[100];

	static int    buffInter;

	static int    buffEnd;

	static char     endLineChar = '^';

	static String   endLine     = "" + endLineChar;

	/**
	 * initialization of image fonts.
	 * 
	 * @param path
	 *            path to image font files.
	 * @param noadd
	 *            do not load the extended (.dti) symbol files.
	 */
	void initFont(String path, int h, int s, int l, boolean colorize, boolean noadd) {
		int i;

		Vector images = new Vector();

		Vector xywVec = new Vector();

		String sChars = new String();

		boolean fNeedBI = false;
		boolean fNeedSI = false;

		boolean extend = false;

		// font files are numbered from 0 up to the first missing one
		int fileIndex = 0;

		for (;;) {
			final InputStream is = Utils.getResourceAsStream(path + fileIndex
					+ ((extend == false ) ? ".dat" : ".dti"));
			if (is == null) {
				// no more base files: go on with the extended symbol files
				if (extend == false && noadd == false) {
					// fileIndex is not reset, so .dti numbering continues where .dat stopped.
					// After path0.dat and path1.dat, the next file tried is path2.dti.
					extend = true;
					continue;
				}
				
				break;
			}

			char[][] chars = null;

			byte[][] xyw = null;

			final DataInputStream dis = new DataInputStream(is);
			int iCharsCount;

			int extShift;
			// Symbols from .dti files are stored with 0xFF00 ORed in. Text reaches them through
			// '_' plus the low byte, e.g. '_' 'A' looks up 0xFF41.
			extShift = ((extend == false) ? 0 : chSym);

			try {
				// Entry count is an unsigned byte, 0 to 255. Each entry is a 2-byte char and 3
				// signed bytes, and the file ends with one height byte.
				iCharsCount = (int) dis.readByte() & 0xff;

				chars = new char[2][iCharsCount];

				xyw = new byte[iCharsCount][3];

				for (i = 0; i < iCharsCount; ++i) {
					chars[extend ? 1 : 0][i] = (char) (extShift | dis.readChar());

					// only the first 'I' and the first 'i' are kept,
					// later ones are disabled
					if (fNeedBI == true) {
						if (chars[extend ? 1 : 0][i] == 'I') {
							// fNeedBI spans all files, so only the first 'I' in load order
							// survives. 0xffff sorts after every other char, so disabled entries
							// collect at the end of caFont.
							chars[extend ? 1 : 0][i] = 0xffff;
						}
					} else if (chars[extend ? 1 : 0][i] == 'I') {
						fNeedBI = true;
					}

					if (fNeedSI == true) {
						if (chars[extend ? 1 : 0][i] == 'i') {
							chars[extend ? 1 : 0][i] = 0xffff;
						}
					} else if (chars[extend ? 1 : 0][i] == 'i') {
						fNeedSI = true;
					}

					xyw[i][0] = dis.readByte();
					xyw[i][1] = dis.readByte();
					xyw[i][2] = dis.readByte();

					// On 240-pixel-wide screens every /fonts/cf glyph advances 2 extra pixels.
					// Offsets are unchanged.
					if ((ScreenCanvas.width == 240)
							&& path.equals("/fonts/cf")) {
						xyw[i][2] += 2;
					}
				}

				// Each file overwrites the height, so the last file read sets it.
				iFontHeight = (int) dis.readByte();

				dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				// A read error abandons the whole load before the glyph arrays are assigned, so
				// glyphs from earlier files are dropped too.
				return;
			}

			int Count = 0;

			final InputStream packIS = Utils.getResourceAsStream(path + fileIndex
					+ ".pak");

			final ImagePack packimgStr = new ImagePack(packIS);

			for (i = 0; i < iCharsCount; ++i) {
				try {
					if (chars[extend ? 1 : 0][i] != ' ') {
						sChars = sChars + chars[extend ? 1 : 0][i];

						xywVec.addElement(xyw[i]);

						images.addElement(packimgStr.getImage(Count));
					} else {
						// The space entry gets no glyph; only its advance is kept, and a later
						// file with a space overrides it.
						iFontSpace = (int) xyw[i][2];
					}
				} catch (Exception ex) {
				}

				// Count advances for every entry, space included, so pack image n always pairs
				// with record n of the .dat file.
				++Count;
			}

			try {
				packIS.close();
			} catch (Exception ex) {
			}

			++fileIndex;
		}

		int len = sChars.length();
		caFont = new char[len];
		sChars.getChars(0, len, caFont, 0);

		iaImages = new Image[xywVec.size()];

		images.copyInto(iaImages);

		baXYW = new byte[xywVec.size()][];

		for (i = 0; i < xywVec.size(); ++i) {
			baXYW[i] = (byte[]) xywVec.elementAt(i);
		}

		// Selection sort by char code. caFont, iaImages and baXYW are swapped together so entry i
		// of each still describes the same glyph. The binary search in _findCharIndex needs this
		// order.
		for (i = 0; i < len; i++) {
			char temp = caFont[i];
			int index = i;
			for (int j = i + 1; j < len; j++) {
				if (temp > caFont[j]) {
					temp = caFont[j];
					index = j;
				}
			}
			if (i != index) {
				char tempCharVal = caFont[i];
				Image tempImageVal = iaImages[i];
				byte[] tempByteVal = baXYW[i];

				caFont[i] = caFont[index];
				iaImages[i] = iaImages[index];
				baXYW[i] = baXYW[index];

				caFont[index] = tempCharVal;
				iaImages[index] = tempImageVal;
				baXYW[index] = tempByteVal;
			}
		
           // Bounds are recorded once position i holds its final char. _findCharIndex indexes a
           // group as start plus offset, so each group must be present in full, e.g. all 26 of
           // 'A'..'Z' or all 32 of '!'..'@'.
           switch (caFont[i]) {
              case 'Z':
            	  engEndBig = i;
            	  continue;
              case 'a':
            	  engStartSmall = i;
            	  continue;
              case 'z':
            	  engEndSmall = i;
            	  continue;
              case '@':
            	  miscEnd = i;
            	  continue;
              case 'A':
            	  engStartBig = i;
            	  continue;
              case '!':
            	  miscStart = i;
            	  continue;
              case 'Я':
            	  rusEndBig = i;
            	  continue;
              case 'а':
            	  rusStartSmall = i;
            	  continue;
              case 'я':
            	  rusEndSmall = i;
            	  continue;
              case 'А':
            	  rusStartBig = i;
           }	
		}
	}

	/**
	 * Switches into system-font mode. Image glyphs stay in use only for icon chars, and only when
	 * fWithIco is set. Space width and height come from the system font.
	 */
	public static void initDefFont(PackFont defFont, int cI, int iDefFontType, int iDefFontStyle, int iDefFontSize) {
		defFont.fDefaultFont = true;
		Font font = defFont.defFont = Font.getFont(iDefFontType, iDefFontStyle,
				iDefFontSize);
		defFont.defColor = cI;
		defFont.defSpace = font.charWidth(' ');
		defFont.defHeight = defFont.defFont.getHeight();
	}

	int getHeight() {
		return fDefaultFont ? defHeight : iFontHeight;
	}

	/**
	 * get image character's index
	 * 
	 * @param chChar
	 *            character it required to find
	 * @return character's index or -1 if character doesn't exist.
	 */
	private int findCharIndex(final char chChar) {
		// look for exact match
		int index = _findCharIndex(chChar);
		if (index != -1) {
			return index;
		}

		// find feasible
		// there is no lowercase so look up for an uppercase one
		if ('a' <= chChar && chChar <= 'z') {
			return _findCharIndex((char) (chChar - 'a' + 'A'));
		}
		// russian lowercase character: look up the capital one
		else if ('а' <= chChar && chChar <= 'я') {
			// 'а'..'я' and 'А'..'Я' are both contiguous 32-letter runs, so a fixed offset maps the
			// case. 'ё' lies outside them and is handled separately.
			return _findCharIndex((char) (chChar -'а' + 'А'));
		}
		// if unable to locate 'ё' then replace it with 'Ё'.
		else if (chChar == 'ё') {
			return _findCharIndex('Ё');
		}

		return -1;
	}

	/**
	 * get image character's index
	 * 
	 * @param chChar
	 *            character it required to find
	 * @return character's index or -1 if character doesn't exist.
	 */
	private int _findCharIndex(final char chChar) {
		// In system-font mode only icon chars are looked up, and only when fWithIco is set.
		// Everything else goes to defFont.
		if (fDefaultFont && (fWithIco == false || (chChar & 0xFF00) != chSym)) {
			return -1;
		}

		int iHigh = caFont.length - 1;
		int iLow = 0;
		int iHash;

		// Each present group either answers directly or narrows [iLow, iHigh] to the side of it
		// the char lies on. Groups are checked in ascending code order, so a later group can
		// tighten an earlier bound. For example, '~' gets iLow after 'z' and iHigh before 'А'.
		if (miscStart != -1) {
			if (chChar >= '!' && chChar <= '@') {
				return miscStart + (chChar - '!');
			}

			if (chChar < '!') {
				iHigh = miscStart - 1;
			} else {
				iLow = miscEnd + 1;
			}
		}

		if (engStartBig != -1) {
			if (chChar >= 'A' && chChar <= 'Z') {
				return engStartBig + (chChar - 'A');
			}

			if (chChar < 'A') {
				iHigh = engStartBig - 1;
			} else {
				iLow = engEndBig + 1;
			}
		}

		if (engStartSmall != -1) {
			if (chChar >= 'a' && chChar <= 'z') {
				return engStartSmall + (chChar - 'a');
			}

			if (chChar < 'a') {
				iHigh = engStartSmall - 1;
			} else {
				iLow = engEndSmall + 1;
			}
		}

		if (rusStartBig != -1) {
			if (chChar >= 'А' && chChar <= 'Я') {
				return rusStartBig + (chChar - 'А');
			}

			if (chChar < 'А') {
				iHigh = rusStartBig - 1;
			} else {
				iLow = rusEndBig + 1;
			}
		}

		if (rusStartSmall != -1) {
			if (chChar >= 'а' && chChar <= 'я') {
				return rusStartSmall + (chChar - 'а');
			}

			if (chChar < 'а') {
				iHigh = rusStartSmall - 1;
			} else {
				iLow = rusEndSmall + 1;
			}
		}

		if (iLow > iHigh) {
			return -1;
		}

		// The loop below stops with iHigh - iLow == 1 and only iLow is compared afterwards, so a
		// match at iHigh has to be caught here.
		if (caFont[iHigh] == chChar) {
			iLow = iHigh;
		} else {
			while ((iHigh - iLow) > 1) {
				iHash = (iHigh + iLow) >> 1;
				if (caFont[iHash] > chChar) {
					// to left
					iHigh = iHash;
				} else if (caFont[iHash] < chChar) {
					// to right
					iLow = iHash;
				} else {
					// otherwise found
					iHigh = iLow = iHash;
				}
			}
		}

		if (chChar == caFont[iLow]) {
			return iLow;
		}

		// not found
		return -1;
	}

	/**
	 * Calculate a string width
	 * 
	 * @param Text
	 *            string
	 * @return string width
	 */
	int stringWidth(String Text) {
		return stringWidth(Text, 0, Text.length());
	}

	/**
	 * Calculate a string width
	 * 
	 * @param Text
	 *            string
	 * @param TextStart
	 *            start symbol
	 * @param TextLen
	 *            length of string
	 * @return string width
	 */
	int stringWidth(String Text, int TextStart, int TextLen) {
		if (fDefaultFont && fWithIco == false) {
			return defFont.charsWidth(Text.toCharArray(), TextStart, TextLen);
		}

		int len = 0;

		int space = fDefaultFont ? defSpace : iFontSpace;

		char chCurr;

		int cIdx;

		for (int i = 0; i < TextLen; i++) {
			chCurr = Text.charAt(TextStart + i);

			if (chCurr == ' ') {
				len += space;
				continue;
			}

			// '_' escapes the next char into the icon range and is consumed with it, so a '_' as
			// the last char makes charAt throw.
			if (chCurr == '_') {
				++i;

				chCurr = (char) (chSym | Text.charAt(TextStart + i));
			}

			cIdx = findCharIndex(chCurr);

			if (cIdx != -1) {
				len += baXYW[cIdx][2];
			} else if (fDefaultFont == true) {
				len += defFont.charWidth(chCurr);
			}
		}

		return len;
	}

	/**
	 * Draw a string
	 * 
	 * @param g
	 *            graphic
	 * @param Text
	 *            string
	 * @param TextStart
	 *            start symbol
	 * @param TextLen
	 *            length of string
	 * @param x
	 *            to point
	 * @param y
	 *            to point
	 * @param AnchorType
	 *            Anchor Type
	 */
	void drawString(Graphics g, String Text, int TextStart, int TextLen, int x,
			int y, int AnchorType) {

		if (fDefaultFont) {
			try {
				if ((AnchorType & Graphics.BASELINE) == Graphics.BASELINE) {
					// With the system font, a baseline anchor moves y down a quarter of the
					// height, e.g. 4 pixels for height 16.
					y += getHeight() >> 2;
				}

				g.setFont(defFont);

				// A one-pixel black shadow is drawn first, then the text in defColor on top.
				g.setColor(0x000000);

				g.drawChars(Text.toCharArray(), TextStart, TextLen, x + 1,
						y + 1, AnchorType);

				g.setColor(defColor);

				g.drawChars(Text.toCharArray(), TextStart, TextLen, x, y,
						AnchorType);
			} catch (Exception ex) {

			}
		} else {
			// Image glyphs are always drawn top-left, so the anchor is turned into a top-left
			// origin here. For example, HCENTER with width 50 moves x left by 25.
			if ((AnchorType & Graphics.HCENTER) == Graphics.HCENTER) {
				x -= stringWidth(Text, TextStart, TextLen) >> 1;
			}

			if ((AnchorType & Graphics.RIGHT) == Graphics.RIGHT) {
				x -= stringWidth(Text, TextStart, TextLen);
			}

			if ((AnchorType & Graphics.BASELINE) == Graphics.BASELINE) {
				y -= getHeight() >> 1;
			}

			if ((AnchorType & Graphics.BOTTOM) == Graphics.BOTTOM) {
				y -= getHeight();
			}

			char chCurr;
			int space = fDefaultFont ? defSpace : iFontSpace;
			int cIdx;

			for (int i = 0; i < TextLen; i++) {
				chCurr = Text.charAt(TextStart + i);

				if (chCurr == ' ') {
					x += space;
				}
				if (chCurr == '_') {
					++i;
					chCurr = (char) (chSym | Text.charAt(TextStart + i));
				}

				cIdx = findCharIndex(chCurr);

				// Chars with no glyph are skipped without advancing x.
				if (cIdx != -1) {
					g.drawImage(iaImages[cIdx], x + baXYW[cIdx][0], y
							+ baXYW[cIdx][1], Graphics.TOP | Graphics.LEFT);
					x += baXYW[cIdx][2];
				}
			}
		}
	}

	/**
	 * Calculate/Draw text in rectangle area
	 * 
	 * @param g
	 *            graphic
	 * @param Text
	 *            string
	 * @param txtYOffset
	 * @param x
	 *            to point
	 * @param y
	 *            to point
	 * @param w
	 *            - width
	 * @param h
	 *            - heigth
	 * @param AnchorType
	 *            Anchor Type
	 * @return text Height
	 */
	int drawTextInRect(Graphics g, String Text, int txtYOffset, int x, int y,
			int w, int h, int AnchorType) {
		return drawTextInRect(g, Text, 0, Text.length(), txtYOffset, x, y, w, h, AnchorType);
	}

	/**
	 * Calculate/Draw text in rectangle area
	 * 
	 * @param g
	 *            graphic
	 * @param Text
	 *            string
	 * @param txtYOffset
	 * @param x
	 *            to point
	 * @param y
	 *            to point
	 * @param w
	 *            - width
	 * @param h
	 *            - heigth
	 * @param AnchorType
	 *            Anchor Type
	 * @return text Height
	 */
	int drawTextInRect(Graphics g, String Text, int TextStart, int TextLen,
			int txtYOffset, int x, int y, int w, int h, int AnchorType) {

		// vertical centering: measure the text height first
		if ((g != null)
				&& ((AnchorType & Graphics.VCENTER) == Graphics.VCENTER)) {
			// A null Graphics runs layout only and returns the height. For example, h 100 and
			// height 40 give a top offset of 30; text taller than h keeps the given offset.
			final int Height = drawTextInRect(null, Text, TextStart, TextLen, 0, x,
					y, w, h, AnchorType);

			if (h > Height) {
				txtYOffset = (h - Height) >> 1;
			}
		}

		int xy = x;
		int j, k;

		int i = 0;

		int currw = 0;

		// line width up to the last possible line break
		int breakw = 0;

		boolean fLast = false;

		int currh = y + txtYOffset;

		final int bot = y + h;

		int out = 0;

		int space = fDefaultFont ? defSpace : iFontSpace;
		int heightFont = fDefaultFont ? defHeight : iFontHeight;

		if (g != null && fDefaultFont == true) {
			g.setFont(defFont);
		}

		while (out < TextLen) {
			// buffer caches the glyph index of each non-space char laid out on this line, so the
			// draw pass needn't search again. Past 100 entries the draw pass falls back to
			// findCharIndex.
			buffInter = buffEnd = 0;

			// After a '^' line, i sits on the '^', so step past it. A '^' as the last char ends
			// the text.
			if (fLast == true) {
				if (++i >= TextLen) {
					break;
				}
			}

			k = j = i;

			currw = 0;

			breakw = 0;

			fLast = false;

			while (currw < w && j < TextLen) {
				char c = Text.charAt(TextStart + j);

				if (c == endLineChar) {
					++j;

					breakw = currw;

					k = j;

					fLast = true;

					break;
				}

				if (c == ' ') {
					++j;

					currw += space;

					breakw = currw;

					k = j;

					continue;
				}

				if (c == '_') {
					++j;

					c = (char) (chSym | Text.charAt(TextStart + j));
				}

				final int cIdx = findCharIndex(c);

				if (cIdx != -1) {
					if (baXYW[cIdx][2] + currw > w) {
						break;
					}

					currw += baXYW[cIdx][2];
				} else if (fDefaultFont == true) {
					int newW = currw + defFont.charWidth(c);

					if (newW > w) {
						break;
					}
					currw = newW;
				}

				if (buffInter < buffer.length) {
					buffer[buffInter++] = cIdx;
				}

				++j;
			}

			// wrap the line at the last space
			if (j != TextLen && i != k) {
				j = k;

				currw = breakw;
			}

			buffEnd = buffInter;

			buffInter = 0;

			// remove last space if last symbol is space
			if (Text.charAt(TextStart + j - 1) == ' ') {
				currw -= space;
			}

			if ((AnchorType & Graphics.HCENTER) == Graphics.HCENTER) {
				xy = x + ((w - currw) >> 1);
			} else if ((AnchorType & Graphics.RIGHT) == Graphics.RIGHT) {
				xy = x + w - currw;
			} else {
				xy = x;
			}

			int iDrawBeginPos = i;

			// j pointed past the '^'. Stepping back keeps it out of drawing and leaves i on it for
			// the next line.
			if (fLast == true) {
				--j;
			}

			if (g != null) {
				if (fDefaultFont == false) {
					// is viewable?
					if (((currh + iFontHeight) > y) && (currh < bot - 1)) {
						while (iDrawBeginPos < j) {
							char c = Text.charAt(TextStart + iDrawBeginPos);

							if (c == ' ') {
								xy += space;
							} else {
								if (c == '_') {
									++iDrawBeginPos;

									c = (char) (chSym | Text.charAt(TextStart + iDrawBeginPos));
								}

								int cIZx = buffInter < buffEnd ? buffer[buffInter++]
										: findCharIndex(c);

								if (cIZx != -1) {
									g.drawImage(iaImages[cIZx], xy
											+ baXYW[cIZx][0], currh
											+ baXYW[cIZx][1], Graphics.TOP
											| Graphics.LEFT);

									xy += baXYW[cIZx][2];
								} else if (fDefaultFont == true) {
									g.setColor(0x000000);

									g.drawChar(c, xy + 1, currh + 1,
											Graphics.TOP | Graphics.LEFT);

									g.setColor(defColor);

									g.drawChar(c, xy, currh, Graphics.TOP
											| Graphics.LEFT);

									xy += defFont.charWidth(c);
								}
							}

							++iDrawBeginPos;
						}
					}
				} else {
					if (((currh + heightFont) > y) && (currh < bot - 1)) {
						g.setColor(0x000000);

						g.drawChars(Text.toCharArray(), TextStart + iDrawBeginPos, j
								- iDrawBeginPos, xy + 1, currh + 1,
								Graphics.TOP | Graphics.LEFT);

						g.setColor(defColor);

						g.drawChars(Text.toCharArray(), TextStart + iDrawBeginPos, j
								- iDrawBeginPos, xy, currh, Graphics.TOP
								| Graphics.LEFT);
					}
				}
			}

			currh += heightFont;

			// out is the start of the line just laid out. After the last line one more empty pass
			// runs with i at TextLen and adds another heightFont, which is removed below.
			out = i;

			i = j;
		}

		currh = currh - txtYOffset - y;

		// Drop that extra pass. Text ending in '^' leaves the loop early without it. With height
		// 16, "Hi" reaches 32 and returns 16, while "Hi^" returns 16 directly.
		if (fLast == false) {
			currh -= heightFont;
		}

		// Empty text gives -heightFont here, so it is clamped to 0.
		if (currh < 0) {
			currh = 0;
		}

		return currh;
	}

	/**
	 * Calculate text height in rectangle area
	 * 
	 * @param Text
	 *            string
	 * @param TextStart
	 *            start symbol
	 * @param TextLen
	 *            length of string
	 * @param x
	 *            to point
	 * @param y
	 *            to point
	 * @param w
	 *            - width
	 * @param h
	 *            - heigth
	 * @param AnchorType
	 *            Anchor Type
	 * @return text height
	 */
	int getScrollTextH(String Text, int TextStart, int TextLen, int x, int y,
			int w, int h, int AnchorType) {
		return drawTextInRect(null, Text, TextStart, TextLen, 0, x, y, w, h,
				AnchorType);
	}

	/**
	 * Calculate/Draw text with icon symbols in rectangle area
	 * 
	 * @param g
	 *            graphic
	 * @param Text
	 *            string
	 * @param txtYOffset
	 * @param x
	 *            to point
	 * @param y
	 *            to point
	 * @param w
	 *            - width
	 * @param h
	 *            - heigth
	 * @param AnchorType
	 *            Anchor Type
	 * @return text Height
	 */
	int drawTextInRectWithIco(Graphics g, String Text, int txtYOffset, int x,
			int y, int w, int h, int AnchorType) {
		// Same layout as drawTextInRect, over the whole string. With the system font and no icons
		// there are no image glyphs, so it returns 0 and draws nothing.
		if (fDefaultFont == true && fWithIco == false) {
			return 0;
		}

		// vertical centering: measure the text height first
		if ((g != null)
				&& ((AnchorType & Graphics.VCENTER) == Graphics.VCENTER)) {
			final int Height = drawTextInRectWithIco(null, Text, 0, x, y, w, h,
					AnchorType);

			if (h > Height) {
				txtYOffset = (h - Height) >> 1;
			}
		}

		int xy = x;

		int j, k;

		int i = 0;

		int currw = 0;

		// line width up to the last possible line break
		int breakw = 0;

		boolean fLast = false;

		int currh = y + txtYOffset;

		int bot = y + h;

		int out = 0;

		int TextLen = Text.length();

		int space = fDefaultFont ? defSpace : iFontSpace;

		int heightFont = fDefaultFont ? defHeight : iFontHeight;

		if (g != null && fDefaultFont == true) {
			g.setFont(defFont);
		}

		while (out < TextLen) {
			buffInter = buffEnd = 0;

			if (fLast == true) {
				if (++i >= TextLen) {
					break;
				}
			}

			k = j = i;

			currw = 0;

			breakw = 0;

			fLast = false;

			while (currw < w && j < TextLen) {
				char c = Text.charAt(j);

				if (c == endLineChar) {
					++j;

					breakw = currw;

					k = j;

					fLast = true;

					break;
				}

				if (c == ' ') {
					++j;

					currw += space;

					breakw = currw;

					k = j;

					continue;
				}

				if (c == '_') {
					++j;

					c = (char) (chSym | Text.charAt(j));
				}

				final int cIdx = findCharIndex(c);

				if (cIdx != -1) {
					if (baXYW[cIdx][2] + currw > w) {
						break;
					}

					currw += baXYW[cIdx][2];
				} else if (fDefaultFont == true) {
					int newW = currw + defFont.charWidth(c);

					if (newW > w) {
						break;
					}
					currw = newW;
				}

				if (buffInter < buffer.length) {
					buffer[buffInter++] = cIdx;
				}

				++j;
			}

			// wrap the line at the last space
			if (j != TextLen && i != k) {
				currw = breakw;

				j = k;
			}

			buffEnd = buffInter;

			buffInter = 0;

			// remove last space if last symbol is space
			if (Text.charAt(j - 1) == ' ') {
				currw -= space;
			}

			if ((AnchorType & Graphics.HCENTER) == Graphics.HCENTER) {
				xy = x + ((w - currw) >> 1);
			} else if ((AnchorType & Graphics.RIGHT) == Graphics.RIGHT) {
				xy = x + w - currw;
			} else {
				xy = x;
			}

			if (fLast == true) {
				--j;
			}

			// is viewable?
			if ((g != null) && ((currh + heightFont) > y) && (currh < bot - 1)) {
				int iDrawBeginPos = i;

				while (iDrawBeginPos < j) {
					char c = Text.charAt(iDrawBeginPos);

					if (c == ' ') {
						xy += space;
					} else {
						if (c == '_') {
							++iDrawBeginPos;

							c = (char) (chSym | Text.charAt(iDrawBeginPos));
						}

						int cIZx = buffInter < buffEnd ? buffer[buffInter++]
								: findCharIndex(c);

						if (cIZx != -1) {
							g.drawImage(iaImages[cIZx], xy + baXYW[cIZx][0],
									currh + baXYW[cIZx][1], Graphics.TOP
											| Graphics.LEFT);

							xy += baXYW[cIZx][2];
						} else if (fDefaultFont == true) {
							g.setColor(0x000000);

							g.drawChar(c, xy + 1, currh + 1, Graphics.TOP
									| Graphics.LEFT);

							g.setColor(defColor);

							g.drawChar(c, xy, currh, Graphics.TOP
									| Graphics.LEFT);

							xy += defFont.charWidth(c);
						}
					}

					++iDrawBeginPos;
				}
			}

			currh += heightFont;

			out = i;

			i = j;
		}

		currh = currh - txtYOffset - y;

		if (fLast == false) {
			currh -= heightFont;
		}

		if (currh < 0) {
			currh = 0;
		}

		return currh;
	}

	/**
	 * Format a string
	 * 
	 * @param baseString
	 *            string
	 * @param parameters
	 *            parameters
	 * @return string
	 */
	static String format(String baseString, Object[] parameters) {
		StringBuffer strb = new StringBuffer();

		int len = baseString.length();

		boolean isGreater = false;

		// '<n>' becomes parameters[n], e.g. "Score <0>/<1>" with {5, 10} gives "Score 5/10". An
		// index past the array drops the placeholder, and non-numeric content such as "<ab>" is
		// copied as is.
		for (int i = 0; i < len; ++i) {
			if (isGreater == true) {
				int closeIndex = baseString.indexOf('>', i);

				if (closeIndex > -1) {
					try {// digit
						String strParam = baseString.substring(i, closeIndex);
						int iIndex = Integer.parseInt(strParam);

						if (iIndex < parameters.length) {
							strb.append(parameters[iIndex]);
						}

						i = closeIndex;
					} catch (Exception ex) {
						strb.append('<');

						strb.append(baseString.charAt(i));
					}
				} else {
					strb.append('<');

					strb.append(baseString.charAt(i));
				}

				isGreater = false;
			} else {
				char c = baseString.charAt(i);

				if (c == '<') {
					// if another < comes before the closing >
					// then keep this < as a plain character

					final int greater2 = baseString.indexOf('<', i + 1);

					int greater = baseString.indexOf('>', i);

					if (greater2 > -1 && greater2 < greater) {
						strb.append(baseString.charAt(i));
					} else {
						isGreater = true;
					}
				} else {
					strb.append(baseString.charAt(i));
				}
			}
		}

		return strb.toString();
	}

	/**
	 * Divide text on parts by width
	 * 
	 * @param textToSplit
	 *            string
	 * @param textWidth
	 *            width
	 * @return vector
	 */
	Vector stringFragmentation(String textToSplit, int textWidth) {
		int start;

		int end = -1;

		Vector returnArray = new Vector();

		// Each pass builds one line from start, adding words while they fit. A space or '^'
		// separates words, and '^' always ends the line. For example, "ab cd" where only "ab" fits
		// gives ["ab", "cd"].
		do {
			// Skip the separator that ended the previous line.
			start = end + 1;

			while (true) {
				int from = end + 1;

				int wordEnd = textToSplit.indexOf(" ", from);

				if (wordEnd == -1) {
					wordEnd = textToSplit.length();
				}

				int temp = textToSplit.indexOf(endLine, from);

				if (temp == -1) {
					temp = textToSplit.length();
				}

				if (temp < wordEnd) {
					wordEnd = temp;
				}

				char[] charText = textToSplit.substring(start, wordEnd).toCharArray();

				if (stringWidth(new String(charText), 0, charText.length) > textWidth) {
					// too wide: end the line before this word, unless it is the first one
					if (end >= start) {
						break;
					}
				} else if (wordEnd != temp && wordEnd != textToSplit.length()) {
					// still fits and ends with a space: try the next word
					end = wordEnd;
					continue;
				}

				// Reached on a '^', at the end of the text, or for an over-wide first word, which
				// is kept whole on its own line.
				end = wordEnd;
				break;
			}

			String sub = textToSplit.substring(start, end);

			returnArray.addElement(sub);
		} while (end < textToSplit.length());
		return returnArray;
	}
}
