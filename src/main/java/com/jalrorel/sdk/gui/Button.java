package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;

public class Button {

public String text = null;
public String URL = null;
public String ID = null;

/**
 * Every caller passes null for the image, and nothing reads it, so it is not kept.
 */
public Button (String text, AsyncImage image, String URL, String ID) {
	this.text = text;
	this.URL = URL;
	this.ID = ID;
}

}
