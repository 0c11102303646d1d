/*
 * Loads key/value strings from resource text files into a Hashtable and serves them as strings,
 * ints, sizes and points. init reads a file line by line through readLine, which decodes one of
 * three encodings. Lines starting with // are skipped, #INCLUDE directives recurse into init for
 * files beside the top-level file, and every other line is split at DELIMITER into key and value.
 * A top-level init clears the table and records topfileName, while nested includes add to the same
 * table, so a later line overwrites an earlier key; toUpperOnGet changes what the string getters
 * return.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class StringManager {

	/**
	 * Separator between key and value; '=' means a one-character separator, any other char a
	 * two-character one such as ": " (see init). It is swapped to ':' while an #INCLUDE_HERO file
	 * loads.
	 */
	protected char DELIMITER = '=';
	protected boolean appendTxtExt   = false;
	/**
	 * Path of the last top-level file; every include path is resolved against its directory.
	 */
	protected String topfileName     = null;
	protected boolean toUpperOnGet   = false;
	protected boolean logStringManagerInit = false;

	/**
	 * Key to value table shared by all includes of one top-level load; getAllItems hands out this
	 * same instance.
	 */
	protected final Hashtable items = new Hashtable();

	public static final int FORMAT_ANSI = 0;
	public static final int FORMAT_JAVA_UTF8 = 1;
	public static final int FORMAT_UTF8 = 2;

	/**
	 * Loads sFileName as a top-level file right away; the other constructors leave the table empty
	 * until init is called.
	 */
	public StringManager (String sFileName, int format, boolean bAppendTXT){
		super ();
		DELIMITER = '=';
		appendTxtExt = bAppendTXT;
		toUpperOnGet = false;
		logStringManagerInit = false;
		init(sFileName, format);
	}

	public StringManager (boolean bAppendTXT) {
		super ();
		DELIMITER = '=';
		appendTxtExt = bAppendTXT;
		toUpperOnGet = false;
		logStringManagerInit = false;
	}
	public StringManager () {this(false);}

	/**
	 * Reads one line without its terminator; an empty line gives "". Returns null at end of
	 * stream and on a read error.
	 */
	public static String readLine(DataInputStream is, int format){
		// This format stores each line as a readUTF record (two-byte length, then modified UTF-8),
		// so no terminator is scanned; any failure, including end of stream, gives null.
		if (format == FORMAT_JAVA_UTF8) {
			try {
				return is.readUTF();
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		char ch;
		StringBuffer string = new StringBuffer();
		// a format read by neither loop below has no lines
		boolean eof = format != FORMAT_ANSI && format != FORMAT_UTF8;

		if (format == StringManager.FORMAT_ANSI) {
			try {
				while(true) {
					byte ansi = is.readByte();
					if (ansi == '\n') break;
					else if (ansi == '\r') {
						// \r is taken as the start of a \r\n pair, so the next byte is consumed
						// with it.
						is.readByte();
						break;
					} else {
						// Masking maps each byte to chars 0 to 255, so byte 0xE9 becomes U+00E9
						// rather than a negative value.
						string.append((char)(0x00ff&ansi));
					}
				}
			} catch (Exception e) {
				eof = true;
			}
		} else if (format == StringManager.FORMAT_UTF8) {
			try {
				while(true) {
					ch = readUTFChar(is);
					if (ch == '\ufeff') continue; // skip ZERO WIDTH NO-BREAK SPACE
					if (ch == '\n') break;
					else if (ch == '\r') {
						readUTFChar(is);
						break;
					} else {
						string.append(ch);
					}
				}
			} catch (Exception e) {
				eof = true;
			}
		}

		// An unterminated last line is still returned; only end of stream with nothing collected
		// gives null, which is what ends the callers' loops.
		if (string.length() > 0 || !eof) return string.toString();
		else return null;
	}

	/**
	 * Decodes one UTF-8 sequence: a lead below 0x80 is the char itself, below 0xE0 starts a
	 * two-byte sequence, otherwise three bytes. For C3 A9: a = 0x03 << 6 = 0xC0, then 0xA9 & 0x3F
	 * = 0x29 gives 0xE9. End of stream throws, which readLine treats as end of file.
	 */
	public static char readUTFChar(DataInputStream is) throws IOException {
		int a, ch = is.readByte() & 0xff;
		if (ch >= 128) {
			if (ch<0xe0) {
				a = (ch & 0x1F) << 6;
				ch = is.readByte(); 
			} else {
				a = (ch & 0x0F) << 12;
				a |= (is.readByte() & 0x3F) << 6;
				ch = is.readByte(); 
			}
			a |= ( ch & 0x3F);
		} else {
			a = ch;
		}
		return (char) a;
	}

	/**
	 * Collects only the bytes that available() reports as ready, each as a char 0 to 255; gives
	 * null when none were read or a read fails.
	 */
	public String readString(DataInputStream is) {
		char ch;
		StringBuffer string = new StringBuffer();
		while(true) {
			try {
				if (is.available() > 0) {
					byte ansi = is.readByte();
					ch = (char)(0x00ff&ansi);
					string.append(ch);
				} else {
					break;
				}
			} catch (Exception e) {
				return null;
			}
		}

		if (string.length() > 0) return string.toString();
		else return null;
	}

	public void init(String sFileName, int format) {
		init(sFileName, format, true, false);
	}

	public void init(String sFileName, int format, boolean bTopLev) {
		init(sFileName, format, bTopLev, false);
	}

	public void init(String sFileName, int format, boolean bTopLev, boolean bCapset) {
		String sName = sFileName;
		// Appends .txt only when the path has no dot anywhere: "/gui/menu" becomes
		// "/gui/menu.txt", "/gui/menu.dat" stays.
		if (appendTxtExt && sFileName.indexOf('.') < 0) {
			sName += ".txt";
		}
		init(sName, Utils.getResourceAsStream(sName), format, bTopLev, bCapset);
	}

	public void init(final String sFName, final InputStream inp, final int format,
	                 final boolean bTopLev, final boolean bCapset) {
		if (logStringManagerInit) {
			Utils.debug_print("DStringManager init ("+sFName+")\r\n", false);
		}
		DataInputStream is = null;
		final String RDCL_JAVAUTF8 = new String("#INCLUDE_JAVAUTF");
		final String RDCL_TXT      = new String("#INCLUDE_TXT");
		final String RDCL_UTF8     = new String("#INCLUDE");
		final String RDCL_HERO     = new String("#INCLUDE_HERO");
		int i;

		is = new DataInputStream(inp);
		String sLine;
		// Clearing happens before the null check below, so a missing top-level resource leaves an
		// empty table.
		if (bTopLev) {
			items.clear();
			topfileName = sFName;
		}
		if (inp != null) {
			try {
				while ((sLine = readLine(is, format)) != null) {
					if (! sLine.startsWith("//")) {
						String sLineCap = sLine.toUpperCase();
						// The longer #INCLUDE_JAVAUTF and #INCLUDE_TXT prefixes are tested before
						// plain #INCLUDE, which they also start with, and HERO is excluded from
						// the plain branch for the same reason. Each substring offset drops the
						// directive plus one separator char.
						if (sLineCap.startsWith(RDCL_JAVAUTF8)) {
							sLine = sLine.substring(17).toLowerCase().trim();
							// With topfileName "/lang/en.txt", "#INCLUDE_TXT menu.txt" loads
							// "/lang/menu.txt".
							int pos = topfileName.lastIndexOf('/');
							String fName = topfileName.substring(0, pos+1);
							fName += sLine;
							try {
								init(fName, StringManager.FORMAT_JAVA_UTF8, false, bCapset);
							} catch (Exception ex) {
							}
							continue;
						} else if (sLineCap.startsWith(RDCL_TXT)) {
							sLine = sLine.substring(13).toLowerCase().trim();
							int pos = topfileName.lastIndexOf('/');
							String fName = topfileName.substring(0, pos+1);
							fName += sLine;
							try {
								init(fName, StringManager.FORMAT_ANSI, false, bCapset);
							} catch (Exception ex) {
							}
							continue;
						} else if (sLineCap.startsWith(RDCL_UTF8) && !sLineCap.startsWith(RDCL_HERO)) {
							sLine = sLine.substring(9).toLowerCase().trim();
							int pos = topfileName.lastIndexOf('/');
							String fName = topfileName.substring(0, pos+1);
							fName += sLine;
							try {
								init(fName, format, false, bCapset);
							} catch (Exception ex) {
							}
							continue;
						} else if (sLineCap.startsWith(RDCL_HERO)) {
							sLine = sLine.substring(14).toLowerCase().trim();
							int pos = topfileName.lastIndexOf('/');
							String fName = topfileName.substring(0, pos+1);
							fName += sLine;
							// HERO files are read as Java UTF records with ':' as separator; the
							// old delimiter is restored afterwards so this file continues with its
							// own.
							char delimiter = getDelimiter();
							setDelimiter(':');
							try {
								init(fName, StringManager.FORMAT_JAVA_UTF8, false, bCapset);
							} catch (Exception ex) {
							}
							setDelimiter(delimiter);
							continue;
						}
						// Lines without the delimiter, blank lines included, are ignored.
						i = sLine.indexOf(DELIMITER);
						if (i>-1){
							// With '=', a leading '=' becomes the key itself, so "==x" stores key
							// "=" with value "x". Other delimiters skip two chars: "title: Hi"
							// with ':' gives key "title", value "Hi".
							int lngth = 2;
							if (DELIMITER == '=') {
								lngth = 1;
								if (i==0) {
									i = 1;
								}
							}
							String s1, s2;
							s1 = sLine.substring(0,i);
							s2 = sLine.substring(i+lngth, sLine.length());
							if (bCapset) {
								s1 = s1.toUpperCase();
							}
							String s2Cap = s2.toUpperCase();
							// A value that is itself an include directive is replaced by the whole
							// named file, every line followed by \n.
							if (s2Cap.startsWith(RDCL_JAVAUTF8)) {
								s2 = s2.substring(17).toLowerCase().trim();
								int pos = topfileName.lastIndexOf('/');
								String fName = topfileName.substring(0, pos+1);
								fName += s2;
								s2 = readFile(fName, StringManager.FORMAT_JAVA_UTF8);
							} else if (s2Cap.startsWith(RDCL_TXT)) {
								s2 = s2.substring(13).toLowerCase().trim();
								int pos = topfileName.lastIndexOf('/');
								String fName = topfileName.substring(0, pos+1);
								fName += s2;
								s2 = readFile(fName, StringManager.FORMAT_ANSI);
							} else if (s2Cap.startsWith(RDCL_UTF8)) {
								s2 = s2.substring(9).toLowerCase().trim();
								int pos = topfileName.lastIndexOf('/');
								String fName = topfileName.substring(0, pos+1);
								fName += s2;
								s2 = readFile(fName, format);
							}
							// A repeated key overwrites the earlier value, including values from
							// earlier includes.
							items.put(s1, s2);
							if (logStringManagerInit) {
								Utils.debug_print("DStringManager: "+s1+"="+s2+"\r\n", false);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// Any exception ends parsing of this file silently; the stream is closed either way
			// once it was present.
			Utils.closeInputStream(is);
			System.gc();
		}
	}

	/**
	 * Returns the file's lines, each followed by \n, or "" when the resource is missing.
	 */
	public static String readFile(String sFName, int format) {
		String sLine;
		InputStream inp = Utils.getResourceAsStream(sFName);
		DataInputStream is = new DataInputStream(inp);
		StringBuffer sb = new StringBuffer();
		if (inp != null) {
			try {
				while ((sLine = readLine(is, format)) != null) {
					sb.append(sLine);
					sb.append('\n');
				}
			} catch (Exception e) {
			}
			Utils.closeInputStream(is);
			System.gc();
		}
		return sb.toString();
	}

	public void setProperty(String sID, String sProperty) {
		items.put(sID,sProperty);
	}

	/**
	 * A missing key returns the key itself, so an untranslated ID still shows as text;
	 * getPropertyOrNull tells the cases apart.
	 */
	public String getProperty (String sID){
		String sResult = (String)items.get(sID);
		if (sResult == null){
			return sID;
		} else {
			if (toUpperOnGet) return sResult.toUpperCase();
			else return sResult;
		}
	}

	public String getPropertyOrNull(String sID){
		String sValue = (String)items.get(sID);
		if (sValue == null){
			return null;
		}
		String sResult = new String(sValue);
		if (toUpperOnGet) return sResult.toUpperCase();
		else return sResult;	
	}

	/**
	 * "12" gives 12, while a missing key or a value like "12px" gives iDefault.
	 */
	public int getProperty(String sID, int iDefault){
		String sValue = (String)items.get(sID);
		int iResult = iDefault;
		if (sValue == null){
			return iDefault;
		} else {
			try {
				iResult = Integer.parseInt(sValue);
			} catch (Exception e) {}
			return iResult;
		}
	}

	public GUISize getPropertySize (String sID){
		String sValue = (String)items.get(sID);
		return parseSize (sValue);
	}

	public GUIPoint getPropertyPoint (String sID){
		// Width becomes x and height y; a missing key gives (-1, -1).
		GUISize szResult = getPropertySize (sID);
		return new GUIPoint(szResult.width, szResult.height);
	}

	/**
	 * True only when the value parses as a base-10 int.
	 */
	public boolean isIntProperty (String sID) {
		String sValue = (String)items.get(sID);
		if (sValue == null){
			return false;
		} else {
			boolean result = false;
			try {
				Integer.parseInt(sValue, 10);
				result = true;
			} catch (Exception e) {}
			if (sValue.equalsIgnoreCase("false")) {
				return false;
			}
			return result;
		}
	}

	public boolean isContainsProperty(String string) {
		String result = (String) items.get(string);
		return result != null;
	}

	/**
	 * Counts delimiters to size the array, then peels parts off the end with lastIndexOf: "a;b;;c"
	 * gives ["a","b","","c"]; a value with no delimiter gives one element.
	 */
	public final static String[] splitValue(String value, char delimeter){
		int delimterCount = 1;
		for (int i=0; i<value.length(); i++){
			if (value.charAt(i) == delimeter) delimterCount++;
		}
		String[] result = new String[delimterCount];
		while (--delimterCount > 0) {
			result[delimterCount] = value.substring(
			                            value.lastIndexOf(delimeter)+1);
			value = value.substring(0, value.lastIndexOf(delimeter));
		}
		result[0] = value;
		return result;
	}

	public void setDelimiter (char delim){
		DELIMITER = delim;
	}

	public char getDelimiter (){
		return DELIMITER;
	}

	/**
	 * "(320x240)" lowercases, loses its parentheses and turns 'x' into ';', giving " 320;240 " and
	 * so 320 by 240. Parts that fail to parse stay -1; a width parsed before a failing height is
	 * kept.
	 */
	public static GUISize parseSize (String sSize){
		int width = -1, height = -1;
		if (sSize != null) {
			String strVal = sSize.toLowerCase();
			strVal = strVal.replace('(', ' ');
			strVal = strVal.replace(')', ' ');
			strVal = strVal.replace('x', ';');
			String[] val = splitValue (strVal, ';');
			try {
				val[0] = val[0].trim();
				val[1] = val[1].trim();
				width = Integer.parseInt(val[0]);
				height = Integer.parseInt(val[1]);
			} catch (Exception e){
			}
		}
		return new GUISize(width, height);
	}

	public StringManager setUppercaseOnGet(){
		return setUppercaseOnGet(true);
	}

	public StringManager setUppercaseOnGet(boolean bToUpper){
		toUpperOnGet = bToUpper;
		return this;
	}

	/** internal functions **/
	Hashtable getAllItems(){
		// The live table, not a copy, so changes through it show in this manager.
		return this.items;
	}

	/**
	 * enable log init
	 **/
	public void setEnableInitLog(boolean bEnable){
		logStringManagerInit = bEnable;
	}

	public boolean getEnableInitLog(){
		return logStringManagerInit;
	}

	/** same as splitValue **/
	public static String[] SplitValue(String string, char delimeter){
		return splitValue(string, delimeter);
	}
}
