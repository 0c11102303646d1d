package com.jalrorel.sdk.external.gui;

/**
 * Name tables for the loader. The numbers are the spots, state bits and layers the widgets use;
 * the names are the ones the /gui/*.wxs layouts must spell.
 */
class GUIConst {

	/** action spots a handler tag can be chained to */
	static final String[][] GUI_SPOT_NAME_TO_INDEX = {
		{ "GUI_SPOT_SOFT_LEFT", "1" },
		{ "GUI_SPOT_FIRE", "2" },
		{ "GUI_SPOT_SOFT_RIGHT", "3" },
		{ "GUI_SPOT_CLICK", "4" },
		{ "GUI_SPOT_TOUCH", "5" },
		{ "GUI_SPOT_CLOSE", "6" },
		{ "GUI_SPOT_OPEN", "7" },
		{ "GUI_SPOT_UP", "8" },
		{ "GUI_SPOT_DOWN", "9" },
		{ "GUI_SPOT_LEFT", "10" },
		{ "GUI_SPOT_RIGHT", "11" },
		{ "GUI_SPOT_SCROLL", "12" },
		{ "GUI_SPOT_PAGE_UP", "13" },
		{ "GUI_SPOT_PAGE_DOWN", "14" },
		{ "GUI_SPOT_DRAG", "17" },
		{ "GUI_SPOT_ANY_KEY", "18" },
		{ "GUI_SPOT_RESIZE", "19" },
		// a state bit set fires 20 + its position, cleared fires 52 + its position
		{ "GUI_SPOT_SHOW", "20" },
		{ "GUI_SPOT_ENABLE", "21" },
		{ "GUI_SPOT_FOCUS", "22" },
		{ "GUI_SPOT_TOUCHING", "25" },
		{ "GUI_SPOT_HIDE", "52" },
		{ "GUI_SPOT_DISABLE", "53" },
		{ "GUI_SPOT_UNFOCUS", "54" },
		{ "GUI_SPOT_UNTOUCHING", "57" },
		{ "GUI_SPOT_VALUE_CHANGED", "256" },
	};

	static final String[][] GUI_STATE_NAME_TO_INDEX = {
		{ "GUI_STATE_VISIBLE", "1" },
		{ "GUI_STATE_ENABLED", "2" },
		{ "GUI_STATE_FOCUS", "4" },
		{ "GUI_STATE_PULSE", "8" },
		{ "GUI_STATE_DRAGGING", "16" },
		{ "GUI_STATE_TOUCHING", "32" },
		{ "GUI_STATE_MOVED", "64" },
		{ "GUI_STATE_CUSTOM", "32768" },
	};

	/** widget subtags that set an animation spot */
	static final String[][] GUI_ANIM_NAME_TO_INDEX = {
		{ "border_lt", "0" },
		{ "border_rt", "1" },
		{ "border_lb", "2" },
		{ "border_rb", "3" },
		{ "border_t", "4" },
		{ "border_b", "5" },
		{ "border_l", "6" },
		{ "border_r", "7" },
		{ "background", "8" },
		{ "window_background", "9" },
		{ "slider_fill", "256" },
		{ "slider_frame", "257" },
		{ "slider_thumb", "258" },
	};

	/** child layers drawn and hit-tested outside the parent's bounds: over border, screen top */
	static final int[] OUT_OF_BOUNDS_LAYERS = { 1, 2 };
}
