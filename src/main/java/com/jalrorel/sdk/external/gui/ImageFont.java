/*
 * Draws strings with a bitmap font whose glyphs are the animations of an ImageManager. init loads
 * that manager and a string table from the same base name, builds a sorted character list with a
 * parallel array of animation indices, and derives the space width, tracking and line height from
 * the glyphs. binaryIndexOf maps a character to its glyph animation. drawString, stringWidth and
 * charIndexAt all advance by the same per-character width, so measured widths match the drawn
 * output.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ImageFont
{
	private char			chStart			= 0;
	private char			chEnd			= 0;
	private int				spaceWidth		= 0;
	private int				tracking		= 0;
	private ImageManager	fontImageManager= null;
	private String			characters		= null;
	private int[]			animIndices		= null;
	private int				height			= 0;
	private String			fileName		= null;
	
	public ImageFont()
	{
		super();
	}

	public ImageFont(String fName) throws IOException
	{
		super();
		init(fName);
	}

	public void init(String fName) throws IOException
	{
		tracking = 0;
		height = 0;
		spaceWidth = 0;
		fileName = fName;
        fontImageManager = new ImageManager();
		fontImageManager.init(fName, this);

		StringManager fontStringManager = new StringManager();
		fontStringManager.init(fName+".txt",2);

		//GET CHARACTERS
		Hashtable	allItems=fontStringManager.getAllItems();
		// Only the first character of each key is used. Inserting before the first strictly
		// greater character keeps the list ascending, which binaryIndexOf relies on, and places
		// repeated characters next to each other.
		StringBuffer sb = new StringBuffer(allItems.size());
		Enumeration	keys=allItems.keys();
		while (keys.hasMoreElements())	
		{
			char e=((String)keys.nextElement()).charAt(0);
			boolean inserted = false;
			for (int i=0; i<sb.length(); i++)
			{
				if (sb.charAt(i)>e)
				{
					inserted = true;
					sb.insert(i,e);
					break;
				}
			}
			if (!inserted) sb.append(e);
		}
		characters = sb.toString();

		//SET ANIM INDICES
		animIndices = new int[allItems.size()];
		for (int i=0; i<characters.length(); i++)
		{
			char ch = characters.charAt(i);
			String animName = new String(new char[] {ch});
			animIndices[i] = fontImageManager.getIndexByName(animName);
		}

		//GET SPACE WIDTH
		int targetIndex = binaryIndexOf ( 'A' );
		// When there is no 'A' glyph, animation 0 sets the space width.
		if ( targetIndex < 0 ) targetIndex = 0;
		Animation animation = fontImageManager.getAnimation( targetIndex );
		spaceWidth = animation.getWidth();

		//GET HEIGHT
		int minPy = -1;
		int maxPy = -1;
		GUIPoint	point = new GUIPoint ();
		int count = fontImageManager.getAnimationsCount();
		for (int i=0; i<count; i++) 
		{
			animation = fontImageManager.getAnimation(i);

			// minY
			animation.getMinPoint(point);
			if(point.y < minPy || minPy == -1) 
			{
				minPy = point.y;
			}
			
			// maxY
			animation.getMaxPoint(point);
			if(point.y > maxPy || maxPy == -1) 
			{
				maxPy = point.y;
			}
		}
		// A negative top extends the height and a positive top is ignored: minPy -3 with maxPy 10
		// gives 13, and minPy 2 gives 10.
		height = maxPy - (minPy<0?minPy:0);

		// Tracking is one eighth of the space width, so a space width of 16 gives 2.
		tracking = (spaceWidth>>3);
	}


	int binaryIndexOf( char searchKey )
	{
		// Binary search over the sorted characters; the result is the matching entry of
		// animIndices, not the position in the list, or -1 when the character is absent.
		int low = 0;
		int mid = 0;
		int high = characters.length() - 1;
		char key;
		while ( true )
		{
			mid = ( low + high ) >> 1;
			key = characters.charAt(mid);
			if ( searchKey < key )
			{
				high = mid -  1;
			}
			else if ( searchKey >= key )
			{
				if ( searchKey > key )
				{
					low = mid + 1;
				}
				else
				{
					break;
				}
			}
			if ( low > high )
			{
				return -1;
			}
		}

	   return animIndices[mid];
	}



	void load (DataInputStream is) throws IOException
	{
		// Only the character list and the tracking are read here; chStart and chEnd are the list's
		// first and last characters, so the string must not be empty.
		characters = is.readUTF();
		chStart = characters.charAt (0);
		chEnd = characters.charAt (characters.length()-1);
		tracking = is.readInt();
	}

	void drawString(RenderContext rc, String strValue,int x,int y,int align, int animationIndex)
	{
		// Anchor bits shift the start point: 1 centers and 8 right-aligns on x, while 0x40 centers
		// and 0x20 bottom-aligns on y. These shifts use stringWidth and the font height.
		int th = getHeight();

		// add center align
		if ((align & 1) == 1) x -= stringWidth(strValue)>>1;
		if ((align & 8) == 8) x -= stringWidth(strValue);

		if ((align & 0x40) == 0x40) y -= getHeight()>>1;
		if ((align & 0x20) == 0x20) y -= getHeight();

		// Nothing is drawn when the whole line lies above y 0.
		if (y+th < 0) return;

		final int charsLength = strValue.length();
		int index = 0;

		for (int i=0;i<charsLength;i++)
		{
			char ch = strValue.charAt(i);
			if (ch==' ')
			{
				// A space becomes a gap of spaceWidth + tracking. Characters without a glyph are
				// skipped with no advance, which matches getCharWidth.
				index = -1;
			}
			else
			{
				index = binaryIndexOf(ch);
				if (index < 0) continue;
			}

			if (index>=0)
			{
				fontImageManager.drawAnimation(rc,index,x,y,animationIndex,0,false);
				x += fontImageManager.getAnimation(index).getWidth()+tracking;
			}
			else
			{
				x += spaceWidth+tracking;
			}
		}
	}

	public int stringWidth(String str)
	{
		int width = 0;

		final int lenght = str.length();

		for (int i=0;i<lenght;i++)
		{
			char ch = str.charAt(i);
			width += getCharWidth(ch);
		}

		return width;
	}

	public final int getHeight ()
	{
		return height;
	}

	String getFileName()
	{
		return fileName;
	}

    // javax.microedition.lcdui.Font emulation

    public void drawString(RenderContext rc, String str,int x,int y,int anchor)
    {
        drawString(rc, str, x, y, anchor, 0);
    }
    public void drawSubstring(RenderContext rc, String str,int offset,int len,int x,int y,int anchor)
    {
        drawString(rc, str.substring(offset, offset+len), x, y, anchor);
    }

    public int substringWidth(String str,int offset,int len)
    {
        return stringWidth(str.substring(offset, offset+len));
    }

    public int charIndexAt(String str, int x)
    {
        final int strWidth = stringWidth(str);
        final int strLen = str.length();
        // Example with character widths 5, 5 and 5: x 7 returns 1, and x 15 or more returns 3.
        if (x >= strWidth) return strLen;
        for (int i = 0; i < strLen-1; i++)
        {
            int chWidth = getCharWidth(str.charAt(i));
            if (x < chWidth) return i;
            x-=chWidth;
        }
        return strLen;
    }

    private int getCharWidth (char ch)
    {
        if (ch == ' ')
        {
            return spaceWidth+tracking;
        }
        else
        {
            final int index = binaryIndexOf(ch);
            if (index < 0) return 0;
            return fontImageManager.getAnimation(index).getWidth()+tracking;
        }
    }

	// ImageManager's equalent -- empty methods

    public int getColor() { return 0; }
    public void setColor(int rgb) {}
}
