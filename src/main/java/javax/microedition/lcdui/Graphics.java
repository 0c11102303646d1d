package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * MIDP Graphics: keeps the state shared by every implementation (colour in
 * paint, current font, translation). The drawing methods do nothing here;
 * GraphicsCanvas and GraphicsOGL draw.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /** Holds the current colour; opaque black at first. */
    protected Paint paint = new Paint();

    protected Font fontCurr;

    protected int iTranslateX = 0;
    protected int iTranslateY = 0;

    protected Graphics() {
        this.fontCurr = Font.getDefaultFont();
    }

    public void translate(int x, int y) {
        this.iTranslateX += x;
        this.iTranslateY += y;
    }

    public void setColor(int RGB) {
        // Always opaque: the paint's alpha also applies to bitmaps drawn with it.
        this.paint.setColor(0xFF000000 | RGB);
    }

    public void setColor(int red, int green, int blue) {
        this.paint.setColor(0xFF000000 | (red << 16) | (green << 8) | blue);
    }

    public int getColor() {
        return this.paint.getColor() & 0xFFFFFF;
    }

    public Font getFont() {
        return this.fontCurr;
    }

    public void setFont(Font font) {
        this.fontCurr = (font == null) ? Font.getDefaultFont() : font;
    }

    public int getClipX() {
        return 0;
    }

    public int getClipY() {
        return 0;
    }

    public int getClipWidth() {
        return 0;
    }

    public int getClipHeight() {
        return 0;
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void clipRect(int x, int y, int width, int height) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void drawString(String str, int x, int y, int anchor) {
    }

    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        drawString(new String(data, offset, length), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
    }

    public void drawRegion(Image src, int x_src, int y_src, int width, int height,
            int transform, int x_dest, int y_dest, int anchor) {
    }

    public void drawImageWithScale(Image img, int x, int y, int width, int height) {
    }
}
