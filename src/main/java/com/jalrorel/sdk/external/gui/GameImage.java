/*
 * Describes a rectangle inside an ImageManager's image by offset, size and a transform code.
 * SetTransform recomputes that rectangle for codes 2, 5 and 6 and only records any other code.
 * cloneObject copies every field into a new instance that shares the same ImageManager.
 */
package com.jalrorel.sdk.external.gui;

class GameImage 
{

	public ImageManager imgManager = null;
	public int xOffset = 0;
	public int yOffset = 0;
	public int width = 0;
	public int height = 0;
	public int Transform = 0;

	public void SetTransform(int trans)
	{
		this.Transform = trans;

		if (trans == 2)
		{
			// Reflects the offset across the image width: imageWidth 100, xOffset 10 and width 20
			// give 70.
			xOffset = imgManager.imageWidth - xOffset - width;
		}
		else if (trans == 6 || trans == 5)
		{
			int w = width;
			width = height;
			height = w;

			// Width and height are already swapped at this point, so the offset formulas below use
			// the new sizes. Offsets are computed from their current values, so repeated calls
			// build on each other.
			if (trans == 6)
			{
				w = xOffset;
				xOffset = yOffset;
				yOffset = imgManager.imageWidth - w - height;
			}
			else
			{
				w = xOffset;
				xOffset = imgManager.imageHeight - yOffset - width;
				yOffset = w;
			}
		}
	}

	public GameImage cloneObject()
	{
		GameImage img = new GameImage();
		img.imgManager = imgManager;
		img.xOffset = xOffset;
		img.yOffset = yOffset;
		img.width = width;
		img.height = height;
		img.Transform = Transform;
		return img;
	}
}
