package javax.microedition.lcdui;

/**
 * Graphics implementation for direct drawing on an Image. Constructor of the
 * class checks that Image canvas is mutable (because it is needed to draw on
 * it).
 */

public class GraphicsImage extends GraphicsCanvas {
    protected Image image = null;

    protected GraphicsImage(Image in_img) {
        super();
        // Android cannot draw into an immutable bitmap, so this is rejected up front with a clear
        // message.
        if (!in_img.bitmap.isMutable()) {
            throw new IllegalStateException("not mutable bmp");
        }

        this.image = in_img;
        // Drawing goes straight into the image's own bitmap.
        this.canvas = new android.graphics.Canvas(this.image.bitmap);

    }

}
