package javax.microedition.lcdui;

/**
 * Graphics for drawing on an ImageOGL: draws into the image's bitmap, which
 * is the bitmap its texture is built from.
 */
class GraphicsImageOGL extends GraphicsImage {

    protected GraphicsImageOGL(ImageOGL in_img) {
        super(in_img);
    }

}
