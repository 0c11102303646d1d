/*
 * Static helpers that mark a Displayable as current or not current through setStateCurrent.
 */
package javax.microedition.lcdui;

public class LinkLcdui {
    
    public static final void showDisplayable(Displayable d) {
        d.setStateCurrent( true );
    }
    
    public static final void hideDisplayable(Displayable d) {
        d.setStateCurrent( false );
    }

}
