/*
 * Static helpers that load an image by base name, read a boolean from a string, and turn anchor
 * bits into the offset that moves a box's top-left corner to that anchor.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GUIUtils
{
	public final static Image loadImage (String name)
	{
		String tailArray[] = {".png",".gif",".jpg", ""};
		Image img = null;
		Throwable lastError = null;
		// Suffixes are tried in order until one loads: for "logo" that is logo.png, logo.gif,
		// logo.jpg, then logo itself. Only the last failure is printed, and null is returned when
		// all four fail.
		for (int i = 0; i < tailArray.length && img==null; i++)
		{
			String imageName = name + tailArray[i];
			try
			{
				img = Image.createImage (imageName);
			}
			catch (Throwable e)
			{
				lastError = e;
			}
		}
		if (img == null && lastError!=null)
		{
			lastError.printStackTrace ();
		}
		return img;
	}

	public static final boolean parseBoolean(String s)
	{
		return (s != null && ("1".equals(s) || "true".equalsIgnoreCase(s)));
	}

	public final static int getDX (int align, int width)
	{
		int dx = 0;
		// Centering takes priority over right when both bits are set; width 10 gives -5 when
		// centered or -10 when right-aligned.
		if ((align & Graphics.HCENTER) != 0) dx -= (width>>1);
		else if ((align & Graphics.RIGHT) != 0) dx -= width;
		return dx;
	}
	public final static int getDY (int align, int height)
	{
		int dy = 0;
		// Baseline is treated like vertical center and moves up by half the height.
		if ((align & (Graphics.VCENTER | Graphics.BASELINE)) != 0) dy -= (height>>1);
		else if ((align & Graphics.BOTTOM) != 0) dy -= height;
		return dy;
	}
}
