package com.jalrorel.sdk.gui;

/**
 * Handle of a window opened by a GUI. The position is staged by setPosition and takes effect on
 * refresh.
 */
public interface WindowController {

public void close ();

public void refresh ();

public void setPosition (int x, int y, int anchor);

public int getAnchor ();

public int getX ();

public int getY ();

public int getWidth ();

public int getHeight ();

}
