package com.jalrorel.sdk.gui;

/**
 * One field of an input box. The GUI writes the accepted text back into text.
 */
public class TextInput {

public final String label;
public String text = null;
public final boolean editable;
public final boolean hidden;
/** the characters allowed in the text; null allows any */
public final String restrictions;
public final TextValidator validator;
public final int maxSize;

public TextInput (String label, String text, boolean editable, boolean hidden, String restrictions, TextValidator validator, int maxSize) {
	this.label = label;
	this.text = text;
	this.editable = editable;
	this.hidden = hidden;
	this.restrictions = restrictions;
	this.validator = validator;
	this.maxSize = maxSize;
}

}
