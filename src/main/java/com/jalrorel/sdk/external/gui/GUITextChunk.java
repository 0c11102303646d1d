/*
 * Stores one node of a text layout tree: a kind from the TYPE_ constants, an alignment, bounds,
 * two margins, an optional payload object and font, and child nodes. Both constructors overwrite
 * the -1 defaults of type and align; the one-argument form sets align to 0.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class GUITextChunk
{
	public static final int TYPE_PARAGRAPH			= 0;
	public static final int TYPE_ALIGNMENT			= 1;
	public static final int TYPE_VALIGNMENT			= 2;
	public static final int TYPE_TEXT				= 3;
	public static final int TYPE_ANIMATION			= 4;
	public static final int TYPE_IMAGE				= 5;
	public static final int TYPE_ALIGNED_ANIMATION	= 6;
	public static final int TYPE_ALIGNED_IMAGE		= 7;
	public static final int TYPE_LINEBREAK			= 8;
	public static final int TYPE_FONT				= 9;
	
	public int					type			= -1;
	public int					align			= -1;
	public final GUIRect		bounds			= new GUIRect();
	public Object				object			= null;
	public GUIFont				font			= null;
	public final GUISize		leftTopMargin	= new GUISize();
	public final GUISize		rightBottomMargin= new GUISize();
	public Vector				children		= null;

	public GUITextChunk (int type)
	{
		this.type = type;
		this.align = 0;
	}
	public GUITextChunk (int type, int align)
	{
		this.type = type;
		this.align = align;
	}
	public void	addChild (GUITextChunk n)
	{
		// The child vector is created on the first add, so children stays null for a node without
		// children.
		if (children == null) children = new Vector ();
		children.addElement (n);
	}
}
