/*
 * Returns a fixed graphic resource path for the 240 resolution set.
 */
package com.jalrorel.sdk.external.gui;

class Res240Config extends GUIConfig
{

	@Override
	public String getGraphicResPath()
	{
		return "/yourcraft/240";
	}
	
}
