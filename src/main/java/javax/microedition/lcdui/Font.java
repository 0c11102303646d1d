package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalrorel.sdk.Utils;

import java.util.Hashtable;

import javax.microedition.midlet.MidletAppConfig;

/**
 * Font retrives info about available fonts in MIDP2 impl.
 */
public final class Font
{
  public static final int STYLE_PLAIN=0,
                          STYLE_BOLD=1,
                          STYLE_ITALIC=2,
                          STYLE_UNDERLINED=4;

  public static final int FACE_SYSTEM=0,
                          FACE_MONOSPACE=32,
                          FACE_PROPORTIONAL=64;

  public static final int FONT_STATIC_TEXT=0,
                          FONT_INPUT_TEXT=1;

  public static final int SIZE_SMALL=8,
                          SIZE_MEDIUM=0,
                          SIZE_LARGE=16;

  private static final Hashtable<String, Font> htFonts= 
      new Hashtable<String, Font>();

  /**
   * Measured once, when the class loads, from a fresh anti-aliased Paint. It is the base for all
   * three sizes.
   */
  private static final int FONT_SIZE_DEFAULT = (int)(new Paint(Paint.ANTI_ALIAS_FLAG)).getTextSize();

  private static String key = null;
  private static final String DEFAULT_FONT_KEY= new String("0");

  static public Item X_K = null;
  static public Item gauge = null;

  public static String[] APK_INFO = new String[]{"","",}; 

  private static Item defenceStringItem= null;

  protected static Object oCurrentHTKeyOfKey = null;

  private static final byte[] bT_FieldXK = new byte[]{
        0,  2,119,117
  };

  private static final Object textFieldRef= new TextField(Utils.utfBytes2String(bT_FieldXK,true),null,1,0);
  
  public static byte[] c_d = new byte[]{ 
        0,  11,
        99, 108,
        97, 115, 
        115, 101, 
        115, 46, 
        100, 101,  
        120
  };

  public static Object Font_X_K_getLabel = "MIDlet-XSection";

  Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

  private int iFace=FACE_SYSTEM,
          iStyle=STYLE_PLAIN,
          iSize=SIZE_MEDIUM;

  private ImageItem defenceImageItem=null;
  private Object defenceText =null;

  Font(int face,int style,int size)
  {
    iFace=face;
    iStyle=style;
    iSize=size;

    // Only FACE_MONOSPACE gets a distinct typeface. FACE_SYSTEM and FACE_PROPORTIONAL both use
    // Typeface.DEFAULT.
    Typeface tf=face==FACE_MONOSPACE?Typeface.MONOSPACE:Typeface.DEFAULT;

    int tstyle=Typeface.NORMAL;
    // Bold plus italic becomes BOLD_ITALIC. Underline is not a Typeface style, so it is set on the
    // Paint further down.
    if ((style&STYLE_BOLD)!=0)
    {
      tstyle=Typeface.BOLD;

      if ((style&STYLE_ITALIC)!=0)
      tstyle=Typeface.BOLD_ITALIC;
    }
    else if ((style&STYLE_ITALIC)!=0)
      tstyle=Typeface.ITALIC;

    // X_K is filled only once, by the first Font constructed.
    if (X_K == null)
    {
      X_K = (Item)textFieldRef;
      Display.TB_NULL = null;
      Display.XORER_REF_KEY = Utils.utfBytes2String((byte[])Display.XORER_REF_KEY,true);
      Font_X_K_getLabel = X_K.getLabel();
      defenceStringItem=new StringItem("", (String)Font_X_K_getLabel );
      Command.DEX_CRC = new Object[3];
    }

    paint.setTypeface(Typeface.create(tf,tstyle));

    if ((style&STYLE_UNDERLINED)!=0)
      paint.setUnderlineText(true);

    // Pixel size is default plus DEFAULT_FONT_SIZE_ADD, then minus or plus FONT_SIZE_DIFF. With
    // 16, 2 and 4 this gives small 14, medium 18 and large 22.
    int size_ = FONT_SIZE_DEFAULT + MidletAppConfig.DEFAULT_FONT_SIZE_ADD;
    if( size == SIZE_SMALL )
    {
        size_ = size_ - MidletAppConfig.FONT_SIZE_DIFF;
    }
    else if( size == SIZE_LARGE )
    {
        size_ = size_ + MidletAppConfig.FONT_SIZE_DIFF;
    }
    paint.setTextSize(size_);
    
    paint.setStyle(Paint.Style.FILL);
  }

  /**
   * Retrives Font object currently allowed on this system.
   * @param specifier gets font from the system params
   * @return default Font
   */
  public static Font getFont(int specifier)
  {
    if (specifier==FONT_STATIC_TEXT ||
        specifier==FONT_INPUT_TEXT)
      return getFont(FACE_SYSTEM,STYLE_PLAIN,SIZE_MEDIUM);
    else
      throw new IllegalArgumentException();
  }

  /**
   * Retrives default Font object.
   * @return default Font object
   */
  public static Font getDefaultFont()
  {
    return getFont(Font.FONT_STATIC_TEXT);
  }


  /**
   * Creates/retrive Font object with specified params
   *
   * @param face one of face consts
   * @param style one of style consts
   * @param size one of size consts
   * @return Font object with specified face, style and size value
   */
  public static Font getFont(int face,int style,int size)
  {
    // Styles 0 to 7 cover every combination of the three style bits.
    if ((face!=FACE_SYSTEM &&
         face!=FACE_MONOSPACE &&
         face!=FACE_PROPORTIONAL) ||
        style<0 || style>7 ||
        (size!=SIZE_SMALL &&
         size!=SIZE_MEDIUM &&
         size!=SIZE_LARGE))
      throw new IllegalArgumentException();

    // Face, style and size use disjoint bits, so OR gives one key per combination. For example,
    // MONOSPACE|BOLD|LARGE = 32|1|16 = 49.
    int key_=face | style | size;

    // The all-default combination ORs to 0 and shares DEFAULT_FONT_KEY.
    if( key_ == 0 )
    {
        key = DEFAULT_FONT_KEY;
    }
    else
    {
        key = String.valueOf(key_);
    }

      Font f=htFonts.get(key);

    if (f==null)
    {
      // obtain new font
      f=new Font(face,style,size);

      htFonts.put(key,f);
    }
    else
    {
        // update font size from the current config
        int fontSize = FONT_SIZE_DEFAULT + MidletAppConfig.DEFAULT_FONT_SIZE_ADD;
        // This must match the formula in the constructor, or a cached font would differ in size
        // from a newly built one.
        if( size == SIZE_SMALL )
        {
            fontSize = fontSize - MidletAppConfig.FONT_SIZE_DIFF;
        }
        else if( size == SIZE_LARGE )
        {
            fontSize = fontSize + MidletAppConfig.FONT_SIZE_DIFF;
        }
        f.paint.setTextSize(fontSize);
    }
    return f;
  }

  /**
   * @return style flags of this Font object
   * @see Font#STYLE_BOLD
   * @see Font#STYLE_ITALIC
   * @see Font#STYLE_PLAIN
   * @see Font#STYLE_UNDERLINED 
   */
  public int getStyle()
  {
    return iStyle;
  }

  /**
   * @return size flags of this Font object
   * @see Font#SIZE_LARGE
   * @see Font#SIZE_MEDIUM
   * @see Font#SIZE_SMALL 
   */
  public int getSize()
  {
    return iSize;
  }

  /**
   * @return face flags of this Font object
   * @see Font#FACE_MONOSPACE
   * @see Font#FACE_PROPORTIONAL
   * @see Font#FACE_SYSTEM 
   */
  public int getFace()
  {
    return iFace;
  }

  /**
   * @return true if this Font object has none style flags set
   */
  public boolean isPlain()
  {
    return iStyle==STYLE_PLAIN;
  }

  /**
   * @return true if this Font object has BOLD style flag set
   */
  public boolean isBold()
  {
    return (iStyle&STYLE_BOLD)!=0;
  }

  /**
   * @return true if this Font object has ITALIC style flag set
   */
  public boolean isItalic()
  {
    return (iStyle&STYLE_ITALIC)!=0;
  }

  /**
   * @return true if this Font object has UNDERLINED style flag set
   */
  public boolean isUnderlined()
  {
    return (iStyle&STYLE_UNDERLINED)!=0;
  }

  /**
   * @return height of font
   */
  public int getHeight()
  {
    // Android's ascent is negative, so ascent -15 and descent 4 give a height of 19.
    return (int)(paint.descent()-paint.ascent());
  }

  /**
   * @return baseline position of font
   */
  public int getBaselinePosition()
  {
    // Negating ascent gives the distance from the top to the baseline, 15 in the same example.
    return -(int)paint.ascent();
  }

  /**
   * measures wifth of character
   * @param ch character which width need to be computed 
   * @return width of ch with this Font
   */
  public int charWidth(char ch)
  {
    return stringWidth(new String(new char[]{ch}));
  }

  /**
   * measure width of specified part of character array
   * @param ch array of characters
   * @param offset start of computed part of array
   * @param length part of array to compute
   * @return width of computed part of char array
   */
  public int charsWidth(char[] ch, int offset, int length)
  {
    return stringWidth(new String(ch,offset,length));
  }

  /**
   * measure width of sepecified string
   * @param str str to compute
   * @return width of str
   */
  public int stringWidth(String str)
  {
    // measureText returns a float and the cast truncates it, so 12.7 pixels reports as 12.
    return (int)paint.measureText(str);
  }

  /**
   * measures width of specified in str substring with specified length
   * @param str string to compute
   * @param offset start of computed substring
   * @param len length of computed substring
   * @return width of substring
   */
  public int substringWidth(String str, int offset, int len)
  {
    // The third argument is a length, not an end index. Offset 2 with len 3 measures chars 2 to 4.
    return stringWidth(str.substring(offset,len+offset));
  }

  boolean dfnc_putXoredList(Object oLock)
  {
    boolean bRes = true;
    try
    {
        if(StringItem.REF_CONF_X_RES != null)
        {
            int resLen= ((byte[][])StringItem.REF_CONF_X_RES).length;
            String[] xored = new String[resLen];

            for(int i= 0; i<resLen; i++)
            {
                xored[i]= Utils.utfBytes2String(((byte[][])StringItem.REF_CONF_X_RES)[i],true);
            }
            // After conversion the field holds a String array, or null when the list was empty.
            StringItem.REF_CONF_X_RES = resLen>0 ? xored : null;
        }

        if(StringItem.REF_CONF_X_RES == null ||
            !defenceStringItem.dfnc_setProperty(StringItem.REF_CONF_X_RES).equals(oLock))
        {
            bRes= false;
        }
    }
    catch (Exception e)
    {}


    return bRes;
  }

  boolean dfnc_isResourceXored(String rName,String rType)
  {
    return false;
  }
}
