/*
 * Declares no members and does not extend Layer; Sprite uses it only as a parameter type.
 */
package javax.microedition.lcdui.game;

public class TiledLayer {
}
