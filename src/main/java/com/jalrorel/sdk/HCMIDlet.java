/*
 * Base MIDlet that registers itself with HCLib on construction and maps device key codes to action
 * numbers 0 to 7; subclasses must supply forceRedraw.
 */
package com.jalrorel.sdk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The Base MIDLet for all apps and games.
 */
public abstract class HCMIDlet extends MIDlet {

    public HCMIDlet() {
        // Runs from the constructor, so a subclass override of setMe executes before the
        // subclass's own fields are initialised.
        setMe();
    }
    
    protected void setMe() {
        HCLib.setMidlet(this);
    }

    /* 
     * Translates key codes into common game actions 
     */
   protected int getKeyAction(int keyCode) {
        // Explicit keys win: soft keys give 5 and 6, digits 2, 8, 4, 6 and 5 give 0 to 4, and back
        // gives 7. Only other codes reach the canvas's game-action lookup, which maps up, down,
        // left, right and fire to the same 0 to 4.
        if(keyCode == HCLib.iLSKCode)
            return 5;
        else if(keyCode == HCLib.iRSKCode)
            return 6;
        else if(keyCode == '2')
            return 0;
        else if(keyCode == '8')
            return 1;
        else if(keyCode == '4')
            return 2;
        else if(keyCode == '6')
            return 3;
        else if(keyCode == '5')
            return 4;
        else if(keyCode == Platform.getBackKeyCode())
            return 7;
        try {
            Canvas canvas = (Canvas) Display.getDisplay(this).getCurrent();
            int gameKey = canvas.getGameAction(keyCode);
            switch(gameKey) {
                case Canvas.UP:
                    return 0;
                case Canvas.DOWN:
                    return 1;
                case Canvas.LEFT:
                    return 2;
                case Canvas.RIGHT:
                    return 3;
                case Canvas.FIRE:
                    return 4;
                default:
                    return 2013265919;
            }
        } catch(Exception e) {
            // A current display that is not a Canvas, or any lookup error, returns the same code
            // as an unmapped key.
            return 2013265919; 
        }
    }

    protected abstract void forceRedraw();

}
