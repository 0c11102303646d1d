/*
 * Returns a fixed graphic resource path for the 480 resolution set.
 */
package com.jalrorel.sdk.external.gui;

class Res480Config extends GUIConfig
{
	@Override
    public String getGraphicResPath()
    {
    	return "/yourcraft/480";
    }
}
