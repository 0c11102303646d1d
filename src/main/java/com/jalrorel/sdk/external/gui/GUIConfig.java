/*
 * Abstract source of resource paths: subclasses supply the graphics directory, and each font path
 * appends a fixed font name directly to it, so that prefix needs its own trailing separator; the
 * GUI path is fixed.
 */
package com.jalrorel.sdk.external.gui;

abstract class GUIConfig {
    public abstract String getGraphicResPath();
	public String getMainFontPath() { return getGraphicResPath() + "YCMain"; }
	public String getHeadlineRedFontPath() { return getGraphicResPath() + "YCHeadlineRed"; }
	public String getHeadlineRedBoldFontPath() { return getGraphicResPath() + "YCHeadlineRed_Bold"; }
	public String getDroidSansFontPath() { return getGraphicResPath() + "DroidSans"; }
    public String getGUIResPath() { return "/yourcraft"; }
	public String getLogoCounterFontPath() { return getGraphicResPath() + "YCLogoCounter"; }
}
