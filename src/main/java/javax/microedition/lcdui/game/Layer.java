/*
 * Base for drawable game layers: it keeps the position, size and visibility, while subclasses set
 * the size and implement paint.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
	protected int iX = 0;
	protected int iY = 0;
	/**
	 * Layer itself never writes iW or iH; subclasses such as Sprite keep them in line with their
	 * drawn bounds.
	 */
	protected int iW = 0;
	protected int iH = 0;
	protected boolean bVisible = true;
	
	public void setPosition(int _iX, int _iY) {
		iX = _iX;
		iY = _iY;
	}
	
	public void move(int dx, int dy) {
		try{
			iX += dx;
			iY += dy;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final int getX() {
		return iX;
	}
	
	public final int getY() {
		return iY;
	}
	
	public final int getWidth() {
		return iW;
	}
	
	public final int getHeight() {
		return iH;
	}
	
	public void setVisible(boolean _bVisible) {
		bVisible = _bVisible;
	}
	
	public final boolean isVisible() {
		return bVisible;
	}
	
	public abstract void paint(Graphics _oGfx);
}
