/*
 * Builds GUI widget trees from a cached XML layout document, mapping each "object" element by its
 * class attribute to a panel, slider, box, grid or flex-grid layout, or layout item, and recursing
 * into nested objects. A loader is obtained per file name through getLoader, which parses the XML
 * once and keeps the loader in a static cache. Each parse call installs the caller's event table,
 * font hash and image-manager hash for the duration of the walk and resets the widget-id counter
 * and the variable-name table. Resource names read from tags (bitmaps, fonts, image-manager files
 * and animation names) pass through a replacement table first, so callers can swap assets without
 * editing the XML.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Holds the parsed document plus per-parse state; the events, fonts and managers fields are only
 * set while parse runs, so the parse helpers must not be called outside it.
 */
class GUILoader {

    /**
     * Action descriptor stored as a value in the events table passed to parse; parseHandlerTag
     * copies its three values into a widget action chain.
     */
    static class GUIEventParams {

        private int type = 0;

        private int actionDataInt = 0;

        private Object actionDataPtr = null;

        public GUIEventParams() {

            super();
        }

        /**
         * Stores the action type with an integer and an object payload; the shorter constructors
         * default the payloads to 0 and null.
         */
        public GUIEventParams(final int a_type, final int a_actionDataInt, final Object a_actionDataPtr) {

            super();

            type = a_type;
            actionDataInt = a_actionDataInt;
            actionDataPtr = a_actionDataPtr;
        }

        public GUIEventParams(final int a_type) {

            this(a_type, 0, null);
        }

        public GUIEventParams(final int a_type, final int a_actionDataInt) {

            this(a_type, a_actionDataInt, null);
        }

        public int getType() {

            return type;
        }

        public void setType(final int a_val) {

            type = a_val;
        }

        public int getActionDataInt() {

            return actionDataInt;
        }

        public void setActionDataInt(final int a_val) {

            actionDataInt = a_val;
        }

        public Object getActionDataPtr() {

            return actionDataPtr;
        }

        public void setActionDataPtr(final Object a_val) {

            actionDataPtr = a_val;
        }
    }

    /**
     * Shared cache of loaders keyed by the file name given to getLoader, so each XML file is read
     * and parsed once until deinit clears it.
     */
    private static final Hashtable loaders = new Hashtable();

    /**
     * Root of the parsed document; null if loadXml never assigned it, in which case parse returns
     * its target unchanged.
     */
    private XMLNode rootXML = null;

    /**
     * Maps "variable" attribute names to Integer widget ids, rebuilt on every parse call.
     */
    private Hashtable widgetIDs = null;

    /**
     * Next id to hand out; it advances only when a variable name is registered, so an unnamed
     * widget takes the same id as the next one created.
     */
    private int currentID = 0;

    private GUIFontHash fonts = null;

    private GUIImageManagerHash managers = null;

    private Hashtable events = null;

    /**
     * Key-to-value substitutions for resource names, created lazily by the accessors below.
     */
    private Hashtable replacements = null;

    private GUILoader() {

        super();

        currentID = 0;
    }

    /**
     * Returns the table filled by the most recent parse call; it is null before the first parse.
     */
    public Hashtable getWidgetIDs() {

        return widgetIDs;
    }

    String parseTextTag(final XMLNode a_xmlTag) {

        String textFormated = a_xmlTag.getText();

        return (textFormated);
    }

    /**
     * Splits the tag text on the given separator, e.g. "a|b" with '|' gives {"a", "b"}.
     */
    String[] parseStringArrayTag(final XMLNode a_xmlTag, final char a_separator) {
        final String[] arr = StringManager.splitValue(GUILoader.this.parseTextTag(a_xmlTag), a_separator);
        return arr;
    }

    /**
     * Converts each comma-separated piece with Integer.parseInt, so "3,10" becomes {3, 10} and any
     * non-numeric piece throws NumberFormatException.
     */
    int[] parseIntegerArrayTag(final XMLNode a_xmlTag) {

        final String[] arr = GUILoader.this.parseStringArrayTag(a_xmlTag, ',');

        final int count = arr.length;
        final int[] ret = new int[count];

        for (int i = 0; i < count; i++) {
            ret[i] = Integer.parseInt(arr[i]);
        }

        return (ret);
    }

    int parseIntegerTag(final XMLNode a_xmlTag) {

        return (Integer.parseInt(GUILoader.this.parseTextTag(a_xmlTag)));
    }

    /**
     * Strips the extension before the replacement lookup, so "menu/bg.png" is looked up as
     * "menu/bg"; a name whose only dot is at index 0 keeps its full text. Without a replacement
     * the stripped name itself is loaded.
     */
    Image parseBitmapTag(final XMLNode a_xmlTag) {

        String iffFile = GUILoader.this.parseTextTag(a_xmlTag);
        final int dotIdx = iffFile.lastIndexOf('.');

        if (dotIdx > 0) {
            iffFile = iffFile.substring(0, dotIdx);
        }

        String replacement = GUILoader.this.getReplacement(iffFile);

        if (replacement == null) {
            replacement = iffFile;
        }

        return (GUIUtils.loadImage(replacement));
    }

    /**
     * Requires exactly two integers, e.g. "10,20" gives the point (10, 20); any other count throws
     * IllegalStateException.
     */
    GUIPoint parsePointTag(final XMLNode a_xmlTag) {

        final int[] arr = GUILoader.this.parseIntegerArrayTag(a_xmlTag);

        if (arr.length != 2) {
            throw new IllegalStateException();
        }

        return (new GUIPoint(arr[0], arr[1]));
    }

    /**
     * Same two-integer rule as parsePointTag, producing a width and height pair.
     */
    GUISize parseSizeTag(final XMLNode a_xmlTag) {

        final int[] arr = GUILoader.this.parseIntegerArrayTag(a_xmlTag);

        if (arr.length != 2) {
            throw new IllegalStateException();
        }

        return (new GUISize(arr[0], arr[1]));
    }

    /**
     * Reads the "function" attribute as a key into the events table and the "entry" attribute as a
     * slot name from GUI_SPOT_NAME_TO_INDEX; a missing attribute, an unknown event or an unknown
     * slot each throw IllegalStateException.
     */
    void parseHandlerTag(final XMLNode a_xmlTag, final GUIWidget widget) {

        final String event = a_xmlTag.getAttributeByName("function");
        final String slot = a_xmlTag.getAttributeByName("entry");

        if ((event == null) || (slot == null)) {
            throw new IllegalStateException();
        }

        final GUIEventParams eventParams = (GUIEventParams) events.get(event);

        if (eventParams == null) {
            throw new IllegalStateException("can't find " + event);
        }

        int slotInt = -1;

        if (slot != null) {
            for (int i = 0; i < GUIConst.GUI_SPOT_NAME_TO_INDEX.length; i++) {
                if (slot.equals(GUIConst.GUI_SPOT_NAME_TO_INDEX[i][0])) {
                    slotInt = Integer.parseInt(GUIConst.GUI_SPOT_NAME_TO_INDEX[i][1]);
                    break;
                }
            }
        }

        if (slotInt == -1) {
            throw new IllegalStateException();
        }

        // Appends the event's stored type and payloads to the widget's action chain for the
        // resolved slot.
        widget.chainAction(slotInt, eventParams.getType(), eventParams.getActionDataInt(), eventParams.getActionDataPtr());
    }

    /**
     * Returns -1 for "default" and 0 for "GUI_STATE_NONE"; otherwise ORs the table values of the
     * '|'-separated names, matched case-insensitively. Unknown names add nothing, so a list of
     * only unknown names yields 0.
     */
    int parseWidgetStateFlags(final XMLNode a_xmlTag) {

        final String flags = GUILoader.this.parseTextTag(a_xmlTag);

        if (flags.equalsIgnoreCase("default")) {
            return (-1);
        }

        if (flags.equalsIgnoreCase("GUI_STATE_NONE")) {
            return (0);
        }

        final String[] arr = GUILoader.this.parseStringArrayTag(a_xmlTag, '|');

        int ret = 0;

        for (int i = 0; i < arr.length; i++) {
            // FIND STATE
            for (int j = 0; j < GUIConst.GUI_STATE_NAME_TO_INDEX.length; j++) {
                if (arr[i].equalsIgnoreCase(GUIConst.GUI_STATE_NAME_TO_INDEX[j][0])) {

                    ret |= Integer.parseInt(GUIConst.GUI_STATE_NAME_TO_INDEX[j][1]);
                    break;
                }
            }
        }

        return (ret);
    }

    /**
     * Reads each "state" child of an animation tag and installs one animation on the given spot.
     * The image source is chosen in priority order: an "iff" file, then an image-manager animation
     * when "ifim_image" is present, then a pair of "cfr" values. A state with none of these is
     * skipped.
     */
    void parseAnimationSpotTag(final int spot, final XMLNode a_xmlTag, final GUIWidget widget) {

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            if (xmlSubtag.getName().equalsIgnoreCase("state")) {
                int anim = -1;
                int mask = -1;

                boolean loop = false;

                String iffFile = null;
                String[] cfrValues = null;
                String ifimFile = null;
                String ifimAnim = null;

                for (final Enumeration stateEnum = xmlSubtag.getChildren(); stateEnum.hasMoreElements();) {
                    final XMLNode xmlSubsubtag = (XMLNode) stateEnum.nextElement();

                    if (xmlSubsubtag.getName().equalsIgnoreCase("flags")) {
                        anim = GUILoader.this.parseWidgetStateFlags(xmlSubsubtag);
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("mask")) {
                        mask = GUILoader.this.parseWidgetStateFlags(xmlSubsubtag);
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("iff")) {
                        iffFile = GUILoader.this.parseTextTag(xmlSubsubtag);
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("cfr")) {
                        cfrValues = GUILoader.this.parseStringArrayTag(xmlSubsubtag, ',');
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("ifim_file")) {
                        ifimFile = GUILoader.this.parseTextTag(xmlSubsubtag);

                        // Forces a leading '/' so the name matches the form passed to
                        // Config.getGraphicResPath; empty text throws at charAt(0).
                        if (ifimFile.charAt(0) != '/') {
                            ifimFile = '/' + ifimFile;
                        }
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("ifim_image")) {
                        ifimAnim = GUILoader.this.parseTextTag(xmlSubsubtag);
                    } else if (xmlSubsubtag.getName().equalsIgnoreCase("loop")) {
                        final String value = GUILoader.this.parseTextTag(xmlSubsubtag);
                        loop = GUIUtils.parseBoolean(value);
                    }
                }

                // A mask of -1 ("default") or 0 falls back to the animation flags, e.g. flags 5
                // with no mask tag gives mask 5.
                if ((mask == -1) || (mask == 0)) {
                    mask = anim;
                }

                // Bitmap source: the extension is stripped before the replacement lookup, as in
                // parseBitmapTag.
                if (iffFile != null) {
                    final int dotIdx = iffFile.lastIndexOf('.');

                    if (dotIdx > 0) {
                        iffFile = iffFile.substring(0, dotIdx);
                    }

                    final String replacement = GUILoader.this.getReplacement(iffFile);

                    if (replacement != null) {
                        iffFile = replacement;
                    }

                    final Image img = GUIUtils.loadImage(iffFile);

                    // A negative flag value selects the overload without state flags, which
                    // installs the animation for the spot regardless of state.
                    if (anim < 0) {
                        widget.setAnimation(spot, img);
                    } else {
                        widget.setAnimation(spot, img, anim, mask);
                    }
                } else if (ifimAnim != null) {
                    // The manager file and the animation name are each run through the replacement
                    // table separately before the manager lookup and the id resolution.
                    String replacement = GUILoader.this.getReplacement(ifimFile);

                    if (replacement != null) {
                        ifimFile = replacement;
                    }

                    final ImageManager im = (ImageManager) managers.getBy(Config.getGraphicResPath(ifimFile));

                    replacement = GUILoader.this.getReplacement(ifimAnim);

                    if (replacement != null) {
                        ifimAnim = replacement;
                    }

                    final int idx = im.getAnimationId(ifimAnim);

                    // An animation name that the manager does not know throws instead of
                    // installing an invalid index.
                    if (idx < 0) {
                        throw new IllegalStateException("no anim: " + ifimAnim);
                    }

                    if (anim < 0) {
                        widget.setAnimation(spot, im, idx, loop);
                    } else {
                        widget.setAnimation(spot, im, idx, loop, anim, mask);
                    }
                } else if ((cfrValues != null) && (cfrValues.length == 2)) {
                    // Each value drops its first character and is read as hexadecimal, then the
                    // top byte is forced to 0xFF; e.g. "#FF8000" gives 0xFF8000, then 0xFFFF8000.
                    // A long is used so the OR happens before narrowing to int.
                    long valueFrom = Integer.parseInt(cfrValues[0].substring(1), 16);
                    long valueTo = Integer.parseInt(cfrValues[1].substring(1), 16);

                    valueFrom |= 0xFF000000;
                    valueTo |= 0xFF000000;

                    if (anim < 0) {
                        widget.setAnimation(spot, (int) valueFrom, (int) valueTo);
                    } else {
                        widget.setAnimation(spot, (int) valueFrom, (int) valueTo, anim, mask);
                    }
                }
            }
        }
    }

    /**
     * ORs fit bits into the widget's fit type in document order; "fullscreen" resets the type to
     * 0, so "fit_back|fullscreen" ends at 0 while "fullscreen|fit_back" ends at 1. Unknown names
     * are ignored.
     */
    void parseSizeFlags(final XMLNode a_xmlTag, final GUIWidget widget) {

        final String[] arr = GUILoader.this.parseStringArrayTag(a_xmlTag, '|');

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase("fit_back")) {
                widget.setFitType(widget.getFitType() | 1);
            } else if (arr[i].equalsIgnoreCase("fullscreen")) {
                widget.setFitType(0);
                widget.setBoundsFullscreen();
            } else if (arr[i].equalsIgnoreCase("fit_text_vert")) {
                widget.setFitType(widget.getFitType() | 4);
            } else if (arr[i].equalsIgnoreCase("fit_text_horz")) {
                widget.setFitType(widget.getFitType() | 2);
            } else if (arr[i].equalsIgnoreCase("fit_content_vert")) {
                widget.setFitType(widget.getFitType() | 0x10);
            } else if (arr[i].equalsIgnoreCase("fit_content_horz")) {
                widget.setFitType(widget.getFitType() | 8);
            }
        }
    }

    /**
     * Sets touch behaviour switches from '|'-separated names; "allow_drag" also chains an extra
     * action onto the widget. Unknown names are ignored.
     */
    void parseTouchFlags(final XMLNode a_xmlTag, final GUIWidget widget) {

        final String[] arr = GUILoader.this.parseStringArrayTag(a_xmlTag, '|');

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase("transp_for_clicks")) {
                widget.setTransparentForClicks(true);
            } else if (arr[i].equalsIgnoreCase("transp_for_drag")) {
                widget.setTransparentForDrag(true);
            } else if (arr[i].equalsIgnoreCase("allow_drag")) {
                widget.setAllowDrag(true);
                widget.chainAction(17, 37);
            } else if (arr[i].equalsIgnoreCase("touch_when_drag")) {
                widget.setKeepTouchingWhenDragging(true);
            }
        }
    }

    /**
     * Accepts only the three named layers, mapped to 0, 1 and 2; any other text throws
     * IllegalStateException.
     */
    int parseLayerFlags(final XMLNode a_xmlTag) {

        int layer = -1;

        final String layerString = GUILoader.this.parseTextTag(a_xmlTag);

        if (layerString.equalsIgnoreCase("GUI_LAYER_NORMAL")) {
            layer = 0;
        } else if (layerString.equalsIgnoreCase("GUI_LAYER_OVER_BORDER")) {
            layer = 1;
        } else if (layerString.equalsIgnoreCase("GUI_LAYER_SCREEN_TOP")) {
            layer = 2;
        }

        if (layer < 0) {
            throw new IllegalStateException();
        }

        return (layer);
    }

    /**
     * Fills a plain widget from the children of an object tag, creating and registering a new
     * widget only when no target is given. Children apply in document order, so a later tag
     * overrides an earlier one of the same kind.
     */
    private GUIWidget parseWidget(final XMLNode a_xmlTag, GUIWidget widget) {
        if (widget == null) {
            // The widget takes the current id before the counter is advanced, so the first named
            // widget of a parse gets id 0.
            widget = new GUIWidget(currentID);

            final String varName = a_xmlTag.getAttributeByName("variable");

            if (varName != null) {
                widget.setVarName(varName);

                widgetIDs.put(varName, new Integer(currentID++));
            }
        }

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            if (xmlSubtag.getName().equalsIgnoreCase("object") == true) {
                // Nested objects are parsed recursively and keep their raw XML tag; layouts also
                // get this widget as their parent.
                GUIWidget newTag = parseObject(xmlSubtag);

                newTag.XML = xmlSubtag.getXMLTag();

                if (newTag instanceof GUILayout) {
                    ((GUILayout) newTag).setParent(widget);
                }
                widget.addChild(newTag);
            } else if (xmlSubtag.getName().equalsIgnoreCase("pos")) {
                widget.setPosition(GUILoader.this.parsePointTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("size")) {
                widget.setSize(GUILoader.this.parseSizeTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("handler")) {
                GUILoader.this.parseHandlerTag(xmlSubtag, widget);
            } else if (xmlSubtag.getName().equalsIgnoreCase("size_flags")) {
                GUILoader.this.parseSizeFlags(xmlSubtag, widget);
            } else if (xmlSubtag.getName().equalsIgnoreCase("touch_flags")) {
                GUILoader.this.parseTouchFlags(xmlSubtag, widget);
            } else if (xmlSubtag.getName().equalsIgnoreCase("label")) {
                widget.setText(GUILoader.this.parseTextTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("label_align")) {
                // Alignment and font tags create an empty text first when no label has been set
                // yet, so they can appear before "label" in the XML.
                GUIText txt = widget.getText();

                if (txt == null) {
                    widget.setText("");

                    txt = widget.getText();
                }
                txt.setDefaultAlignment(GUILoader.this.parseLayoutFlags(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("label_font")) {
                GUIText txt = widget.getText();

                if (txt == null) {
                    widget.setText("");

                    txt = widget.getText();
                }

                String fntFile = GUILoader.this.parseTextTag(xmlSubtag);

                if (fntFile.charAt(0) != '/') {
                    fntFile = '/' + fntFile;
                }

                final String replacement = GUILoader.this.getReplacement(fntFile);

                if (replacement != null) {
                    fntFile = replacement;
                }

                // The font is looked up by its full graphic resource path after the '/' prefix and
                // replacement; an unknown font throws IllegalArgumentException naming that path.
                final ImageFont font = (ImageFont) fonts.getBy(Config.getGraphicResPath(fntFile));

                if (font == null) {
                    throw new IllegalArgumentException("no f " + Config.getGraphicResPath(fntFile));
                }
                txt.setFont(font);
            } else if (xmlSubtag.getName().equalsIgnoreCase("label_layer")) {
                widget.setTextLayer(GUILoader.this.parseLayerFlags(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("widget_binding")) {
                widget.setBinding(GUILoader.this.parseLayoutFlags(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("widget_alignment")) {
                widget.setAlignment(GUILoader.this.parseLayoutFlags(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("widget_layer")) {
                widget.setLayer(GUILoader.this.parseLayerFlags(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("hidden")) {
                // Only the value 1 hides the widget; any other integer makes it visible, and
                // non-numeric text throws NumberFormatException.
                final boolean hidden = (Integer.parseInt(GUILoader.this.parseTextTag(xmlSubtag)) == 1);
                widget.setVisible(!hidden);
            }

            // Checked for every child independently of the chain above, so any tag whose name
            // matches an entry in GUI_ANIM_NAME_TO_INDEX is parsed as an animation spot with that
            // entry's index.
            for (int i = 0; i < GUIConst.GUI_ANIM_NAME_TO_INDEX.length; i++) {
                if (xmlSubtag.getName().equalsIgnoreCase(GUIConst.GUI_ANIM_NAME_TO_INDEX[i][0])) {

                    GUILoader.this.parseAnimationSpotTag(Integer.parseInt(GUIConst.GUI_ANIM_NAME_TO_INDEX[i][1]),
                            xmlSubtag, widget);

                    break;
                }
            }
        }

        // update all animations
        widget.updateAnimations();

        // to save it's valid minimum size.
        final GUISize size = new GUISize();

        // Reads the size after all tags have been applied, so the minimum size reflects "size" and
        // fit flags as well as any size the animation update sets.
        widget.getSize(size);

        widget.setMinSize(size);

        return widget;
    }

    /**
     * Creates the slider with defaults 0..100, step 1, value 0, applies the common widget tags
     * through parseWidget, then makes a second pass over the same children for the slider-only
     * tags.
     */
    GUISlider parseSlider(final XMLNode a_xmlTag) {

        final GUISlider slider = new GUISlider(currentID);

        final String varName = a_xmlTag.getAttributeByName("variable");

        // Unlike parseWidget, only the id is registered here; the slider's variable name is not
        // set on it.
        if (varName != null) {
            widgetIDs.put(varName, new Integer(currentID++));
        }

        slider.setMinValue(0);
        slider.setMaxValue(100);
        slider.setValueStep(1);
        slider.setValue(0);

        // parseWidget already records a minimum size here; the second pass below may add slider
        // animations, so the update and minimum size are repeated at the end.
        parseWidget(a_xmlTag, slider);

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            // Range tags are applied in document order, so a "value" listed before "min" or "max"
            // is set against the range that exists at that moment.
            if (xmlSubtag.getName().equalsIgnoreCase("min")) {
                slider.setMinValue(GUILoader.this.parseIntegerTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("max")) {
                slider.setMaxValue(GUILoader.this.parseIntegerTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("step")) {
                slider.setValueStep(GUILoader.this.parseIntegerTag(xmlSubtag));
            } else if (xmlSubtag.getName().equalsIgnoreCase("value")) {
                slider.setValue(GUILoader.this.parseIntegerTag(xmlSubtag));
            }

            // These three spot names use fixed slot indices 256, 257 and 258 rather than the
            // shared animation table.
            if (xmlSubtag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_VALUE_BAR")) {
                GUILoader.this.parseAnimationSpotTag(256, xmlSubtag, slider);
            } else if (xmlSubtag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_DRAGGER")) {
                GUILoader.this.parseAnimationSpotTag(257, xmlSubtag, slider);
            } else if (xmlSubtag.getName().equalsIgnoreCase("GUI_ANIM_SLIDER_MARKER")) {
                GUILoader.this.parseAnimationSpotTag(258, xmlSubtag, slider);
            }
        }

        // update all animations
        slider.updateAnimations();

        // to save it's valid minimum size.
        final GUISize size = new GUISize();

        slider.getSize(size);

        slider.setMinSize(size);

        return slider;
    }

    /**
     * ORs the bit of each '|'-separated name; left and top alignment add 0, so
     * "wxALIGN_RIGHT|wxALL|wxEXPAND" gives 1 | 0xF00 | 0x1000 = 0x1F01. Unknown names are ignored.
     */
    int parseLayoutFlags(final XMLNode a_xmlTag) {
        final String[] arr = GUILoader.this.parseStringArrayTag(a_xmlTag, '|');

        int flags = 0;

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equalsIgnoreCase("wxALIGN_LEFT")) {
                flags |= 0;
            } else if (arr[i].equalsIgnoreCase("wxALIGN_RIGHT")) {
                flags |= 1;
            } else if (arr[i].equalsIgnoreCase("wxALIGN_CENTER_HORIZONTAL")) {
                flags |= 2;
            } else if (arr[i].equalsIgnoreCase("wxALIGN_TOP")) {
                flags |= 0;
            } else if (arr[i].equalsIgnoreCase("wxALIGN_BOTTOM")) {
                flags |= 4;
            } else if (arr[i].equalsIgnoreCase("wxALIGN_CENTER_VERTICAL")) {
                flags |= 8;
            } else if (arr[i].equalsIgnoreCase("wxLEFT")) {
                flags |= 0x100;
            } else if (arr[i].equalsIgnoreCase("wxRIGHT")) {
                flags |= 0x200;
            } else if (arr[i].equalsIgnoreCase("wxTOP")) {
                flags |= 0x400;
            } else if (arr[i].equalsIgnoreCase("wxBOTTOM")) {
                flags |= 0x800;
            } else if (arr[i].equalsIgnoreCase("wxALL")) {
                flags |= 0xf00;
            } else if (arr[i].equalsIgnoreCase("wxEXPAND")) {
                flags |= 0x1000;
            } else if (arr[i].equalsIgnoreCase("wxSHAPED")) {
                flags |= 0x2000;
            }
        }

        return (flags);
    }

    /**
     * Builds a layout item from a sizeritem or spacer tag; child names here are matched
     * case-sensitively, unlike most of the other parsers.
     */
    private GUILayout.GUILayoutItem parseLayoutItem(final XMLNode a_xmlTag) {
        final GUILayout.GUILayoutItem item = new GUILayout.GUILayoutItem();
        final GUISize size = new GUISize();

        for (final Enumeration pointEnum = a_xmlTag.getChildren(); pointEnum.hasMoreElements();) {
            final XMLNode subtag = (XMLNode) pointEnum.nextElement();

            if (subtag.getName().equals("object")) {
                item.addChild(GUILoader.this.parseObject(subtag));
            } else if (subtag.getName().equals("flag")) {
                item.setFlags(GUILoader.this.parseLayoutFlags(subtag));
            } else if (subtag.getName().equals("border")) {
                // The border grows by one percent of screen height, e.g. border 5 on a 320-pixel
                // screen gives 5 + 3 = 8.
                final int borderOffset = GUIEngine.getGUIEngine().getScreenHeight() / 100;

                item.setBorder(GUILoader.this.parseIntegerTag(subtag) + borderOffset);
            } else if (subtag.getName().equals("size")) {
                // A "size" child becomes an empty widget whose minimum size equals that size, so
                // it reserves space in the layout.
                final GUIWidget widget = new GUIWidget();
                widget.setSize(GUILoader.this.parseSizeTag(subtag));
                widget.getSize(size);

                widget.setMinSize(size);
                item.addChild(widget);
            }
        }

        // update all animations
        item.updateAnimations();
        return item;
    }

    /**
     * Maps "none", "fit_vert", "fit_horz" and "fit_both" to 0..3, so fit_both equals fit_vert |
     * fit_horz; any other text throws IllegalStateException.
     */
    int parseLayoutFitFlags(final XMLNode a_xmlTag) {
        final String flags = GUILoader.this.parseTextTag(a_xmlTag);

        int ret = -1;

        if (flags.equalsIgnoreCase("none")) {
            ret = 0;
        } else if (flags.equalsIgnoreCase("fit_vert")) {
            ret = 1;
        } else if (flags.equalsIgnoreCase("fit_horz")) {
            ret = 2;
        } else if (flags.equalsIgnoreCase("fit_both")) {
            ret = 3;
        }
        if (ret < 0) {
            throw new IllegalStateException();
        }

        return ret;
    }

    /**
     * Each "object" child becomes a layout item; the other settings are read case-insensitively
     * and may appear in any order.
     */
    GUILayout.GUIBoxLayout parseBoxLayout(final XMLNode a_xmlTag) {
        final GUILayout.GUIBoxLayout ret = new GUILayout.GUIBoxLayout(currentID);

        final String varName = a_xmlTag.getAttributeByName("variable");

        if (varName != null) {
            widgetIDs.put(varName, new Integer(currentID++));
        }

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            if (xmlSubtag.getName().equals("object")) {
                ret.addItem(GUILoader.this.parseLayoutItem(xmlSubtag));
            } else {
                if (xmlSubtag.getName().equalsIgnoreCase("orient")) {
                    String orient = GUILoader.this.parseTextTag(xmlSubtag);

                    // Any orientation other than wxHORIZONTAL, including a misspelled one, selects
                    // orientation 1.
                    if (orient.equalsIgnoreCase("wxHORIZONTAL")) {
                        ret.setOrientation(0);
                    } else {
                        ret.setOrientation(1);
                    }
                } else if (xmlSubtag.getName().equalsIgnoreCase("showborder")) {
                    ret.setShowBorder(GUILoader.this.parseIntegerTag(xmlSubtag) == 1);
                } else if (xmlSubtag.getName().equalsIgnoreCase("parent_fit")) {
                    ret.setParentFitType(GUILoader.this.parseLayoutFitFlags(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("widget_layer")) {
                    ret.setLayer(GUILoader.this.parseLayerFlags(xmlSubtag));
                }
            }
        }

        return ret;
    }

    /**
     * Same structure as parseBoxLayout, but with column, row and gap settings instead of an
     * orientation.
     */
    GUILayout.GUIGridLayout parseGridLayout(final XMLNode a_xmlTag) {
        final GUILayout.GUIGridLayout ret = new GUILayout.GUIGridLayout(currentID);

        final String varName = a_xmlTag.getAttributeByName("variable");

        if (varName != null) {
            widgetIDs.put(varName, new Integer(currentID++));
        }

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            if (xmlSubtag.getName().equals("object")) {
                ret.addItem(GUILoader.this.parseLayoutItem(xmlSubtag));
            } else {
                if (xmlSubtag.getName().equalsIgnoreCase("cols")) {
                    ret.setColumnsCount(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("rows")) {
                    ret.setRowsCount(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("hgap")) {
                    ret.setHGap(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("vgap")) {
                    ret.setVGap(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("showborder")) {
                    ret.setShowBorder(GUILoader.this.parseIntegerTag(xmlSubtag) == 1);
                } else if (xmlSubtag.getName().equalsIgnoreCase("parent_fit")) {
                    ret.setParentFitType(GUILoader.this.parseLayoutFitFlags(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("widget_layer")) {
                    ret.setLayer(GUILoader.this.parseLayerFlags(xmlSubtag));
                }
            }
        }

        return ret;
    }

    /**
     * Extends the grid settings with growable column and row index lists given as comma-separated
     * integers.
     */
    GUILayout.GUIFlexGridLayout parseFlexGridLayout(final XMLNode a_xmlTag) {
        final GUILayout.GUIFlexGridLayout ret = new GUILayout.GUIFlexGridLayout(currentID);

        final String varName = a_xmlTag.getAttributeByName("variable");

        if (varName != null) {
            widgetIDs.put(varName, new Integer(currentID++));
        }

        for (final Enumeration xmlEnum = a_xmlTag.getChildren(); xmlEnum.hasMoreElements();) {
            final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

            if (xmlSubtag.getName().equals("object")) {
                ret.addItem(GUILoader.this.parseLayoutItem(xmlSubtag));
            } else {
                if (xmlSubtag.getName().equalsIgnoreCase("cols")) {
                    ret.setColumnsCount(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("rows")) {
                    ret.setRowsCount(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("growablecols")) {
                    final int[] arr = GUILoader.this.parseIntegerArrayTag(xmlSubtag);
                    ret.setGrowableColumns(arr);
                } else if (xmlSubtag.getName().equalsIgnoreCase("growablerows")) {
                    final int[] arr = GUILoader.this.parseIntegerArrayTag(xmlSubtag);
                    ret.setGrowableRows(arr);
                } else if (xmlSubtag.getName().equalsIgnoreCase("showborder")) {
                    ret.setShowBorder(GUILoader.this.parseIntegerTag(xmlSubtag) == 1);
                } else if (xmlSubtag.getName().equalsIgnoreCase("hgap")) {
                    ret.setHGap(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("vgap")) {
                    ret.setVGap(GUILoader.this.parseIntegerTag(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("parent_fit")) {
                    ret.setParentFitType(GUILoader.this.parseLayoutFitFlags(xmlSubtag));
                } else if (xmlSubtag.getName().equalsIgnoreCase("widget_layer")) {
                    ret.setLayer(GUILoader.this.parseLayerFlags(xmlSubtag));
                }
            }
        }

        return ret;
    }

    GUIWidget parseObject(final XMLNode a_xmlTag) {
        return parseObject(a_xmlTag, null);
    }

    /**
     * Dispatches on the class attribute, matched case-insensitively. Only wxPanel fills the given
     * target; a slider with a target throws, the layout classes ignore it, and an unknown class
     * throws IllegalArgumentException.
     */
    GUIWidget parseObject(final XMLNode a_xmlTag, final GUIWidget target) {
        final String objClass = a_xmlTag.getAttributeByName("class");

        // widget
        if (objClass.equalsIgnoreCase("wxPanel")) {
            return (parseWidget(a_xmlTag, target));
        }

        // slider
        if (objClass.equalsIgnoreCase("wxSlider")) {
            if (target != null) {
                throw new IllegalArgumentException();
            }

            return (parseSlider(a_xmlTag));
        }

        // box layout
        if (objClass.equalsIgnoreCase("wxBoxSizer")) {
            return (parseBoxLayout(a_xmlTag));
        }

        // grid layout
        if (objClass.equalsIgnoreCase("wxGridSizer")) {
            return (parseGridLayout(a_xmlTag));
        }

        // flex grid layout
        if (objClass.equalsIgnoreCase("wxFlexGridSizer")) {
            return (parseFlexGridLayout(a_xmlTag));
        }

        // widget as a layout item
        if (objClass.equalsIgnoreCase("sizeritem") || objClass.equalsIgnoreCase("spacer")) {
            return (parseLayoutItem(a_xmlTag));
        }

        throw new IllegalArgumentException();
    }

    public GUIWidget parse(final Hashtable a_events, final GUIFontHash a_fonts, final GUIImageManagerHash a_managers) {
        return (parse(a_events, a_fonts, a_managers, null));
    }

    /**
     * Parses every top-level object in document order. Each result becomes the target for the next
     * object, so consecutive wxPanel objects fill the same widget, while a layout or slider result
     * replaces it. The result of the last top-level object is returned.
     */
    public GUIWidget parse(final Hashtable a_events, final GUIFontHash a_fonts, final GUIImageManagerHash a_managers,
            GUIWidget target) {
        this.events = a_events;
        fonts = a_fonts;
        managers = a_managers;

        // The id counter and name table are reset, so ids restart at 0 on each parse, even for a
        // cached loader.
        currentID = 0;

        widgetIDs = new Hashtable();

        final XMLNode xmlRoot = rootXML;

        if (xmlRoot != null) {
            for (final Enumeration xmlEnum = xmlRoot.getChildren(); xmlEnum.hasMoreElements();) {
                final XMLNode xmlSubtag = (XMLNode) xmlEnum.nextElement();

                if (xmlSubtag.getName().equals("object") == true) {
                    target = GUILoader.this.parseObject(xmlSubtag, target);
                }
            }
        }

        // The borrowed tables are released after a successful walk; the loader keeps no reference
        // to them between parses.
        this.events = null;
        fonts = null;
        managers = null;

        return (target);
    }

    void clearReplacementTable() {
        replacements = new Hashtable();
    }

    /**
     * A later call with the same key overwrites the earlier value.
     */
    void setReplacement(final String key, final String value) {

        if (replacements == null) {
            replacements = new Hashtable();
        }

        replacements.put(key, value);
    }

    void unsetReplacement(final String key) {

        if (replacements == null) {
            replacements = new Hashtable();
        }

        replacements.remove(key);
    }

    /**
     * Returns null for a key with no entry, and the callers then keep the original name.
     */
    String getReplacement(final String key) {

        if (replacements == null) {
            replacements = new Hashtable();
        }

        return (String) replacements.get(key);
    }

    /**
     * Reads and parses the XML resource; the stream is closed in finally even when parsing throws.
     */
    private void loadXml(final String a_fileName) {

        final InputStream is = Utils.getResourceAsStream(a_fileName);

        try {
            rootXML = XMLNode.parseXML(is);
        } finally {
            Utils.closeInputStream(is);
        }
    }

    /**
     * Returns the cached loader for the file name, loading and caching it on first use; a load
     * that throws leaves nothing in the cache.
     */
    public static GUILoader getLoader(final String a_fileName) {

        GUILoader ret = (GUILoader) loaders.get(a_fileName);

        if (ret == null) {
            ret = new GUILoader();

            ret.loadXml(a_fileName);

            loaders.put(a_fileName, ret);
        }

        return (ret);
    }

    /**
     * Clears the shared cache for all file names, not only for this loader, so the next getLoader
     * call reads the XML again.
     */
    void deinit() {
        loaders.clear();
    }

    public static void init() {

    }
}
