/*
 * Image used when OpenGL is enabled: init() wraps the bitmap in a GraphicsOGL.TextureInfo with id
 * 0, adds it to the shared GraphicsOGL.activeTextures list, caches the size and sets bUpdated.
 * finalize() queues that texture for deletion, removes it from the list under the same lock and
 * recycles the bitmap. Width and height come from the cached fields, not from the bitmap, and
 * getGraphics() hands out a GraphicsImageOGL instead of the plain image graphics.
 */
package javax.microedition.lcdui;

/*
 *  Implementation of ImageOGL
 */
class ImageOGL extends Image {

    /**
     * Cached in init(); reloadBitmap() does not refresh them.
     */
    protected int width = 0;
    protected int height = 0;
    protected int texWidth = 0;
    protected int texHeight = 0;
    protected GraphicsOGL.TextureInfo textureInfo = null;
    /**
     * Set true by init() and by each successful reload.
     */
    protected boolean bUpdated = false;
    private static int activeImagesCnt = 0;

    protected ImageOGL() {
        super();
    }

    /*
     *  Init image
     */
    @Override
    protected final void init() {
        super.init();

        // Needs bitmap to be assigned already, which every Image factory does before calling
        // init().
        textureInfo = new GraphicsOGL.TextureInfo(0, bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bUpdated = true;

        // Locks the list for the same span finalize() holds it while queueing and removing, so the
        // two never interleave.
        synchronized (GraphicsOGL.activeTextures) {
            GraphicsOGL.activeTextures.addElement(textureInfo);
        }
    }

    @Override
    protected void finalize() {
        // textureInfo is null only when init() never ran, in which case nothing was registered.
        if (textureInfo != null) {
            synchronized (GraphicsOGL.activeTextures) {
                GraphicsOGL.queueTextureToDelete(textureInfo);
                GraphicsOGL.activeTextures.removeElement(textureInfo);
            }
        }
        if (bitmap != null) {
            // Any exception from recycling is swallowed so finalize() itself does not throw.
            try {
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        if (textureInfo == null) {
            return "null";
        }
        return "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap;
    }

    /*
     *  Return the height
     */
    @Override
    public int getHeight() {
        return height;
    }

    /*
     *  Return the width
     */
    @Override
    public int getWidth() {
        return width;
    }

    /*
     * reload bitmap
     */
    @Override
    protected boolean reloadBitmap() {

        // Only a successful reload sets bUpdated; a failed one leaves the flag as it was.
        if (super.reloadBitmap()) {
            bUpdated = true;
            return true;
        }
        return false;
    }

    /*
     *  Return the graphics
     */
    @Override
    public Graphics getGraphics() {

        if (graphics == null) {
            graphics = new GraphicsImageOGL(this);
        }
        return graphics;
    }
}
