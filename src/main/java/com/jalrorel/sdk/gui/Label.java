/*
 * Holds a display text that may be null; toString turns null into "".
 */
package com.jalrorel.sdk.gui;

public class Label {

public String text = null;

public Label (String text) {
	this.text = text;
}

public String toString () {
	return text == null ? "" : text;
}

}
