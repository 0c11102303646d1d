/*
 * Loads an animation from a binary stream: a frame count, then per frame its sprite layers, each
 * placed by its own transformation matrix, and optional object rectangles. Each AnimationFrame
 * works out its bounds from its layers' transformed sprite corners, and load merges those into one
 * animation rect and min/max points. load must run before the other accessors, since frames stays
 * null until then.
 */
package com.jalrorel.sdk.external.gui;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Set of sprites. Could be animation.
 */

class Animation {

    public Animation() {
    }

    private AnimationFrame[] frames = null;
    /**
     * Union of all frame bounds, built at the end of load; getBounds returns this same instance.
     */
    private GUIRect bounds = null;
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected int width = 0;
    protected int height = 0;
    protected int minX = 0;
    protected int minY = 0;
    protected int maxX = 0;
    protected int maxY = 0;
    protected int alpha = 255;

    /**
     * Loads animation in binary data and initializes it with given source images.
     * @param dis data input stream
     * @param sprites array of prepared images
     * @throws IOException
     */

    public void load(DataInputStream dis, GameImage[] sprites) throws IOException {
        // minX and minY start at Integer.MAX_VALUE and width and height at Integer.MIN_VALUE so
        // the first frame replaces them; maxX and maxY start at 0, so a frame whose right or
        // bottom edge is negative leaves them at 0. With no frames the sentinels end up in the
        // bounds rect.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = 0;
        maxY = 0;
        width = Integer.MIN_VALUE;
        height = Integer.MIN_VALUE;
        GUIRect bounds = new GUIRect();
        int idx;
        int num_frames = dis.readUnsignedShort();
        frames = new AnimationFrame[num_frames];
        for (idx = 0; idx < num_frames; ++idx) {
            frames[idx] = new AnimationFrame();
            frames[idx].load(dis, sprites);
            frames[idx].getBounds(bounds);

            if(minX > bounds.point.x) {
                // When the left edge moves further left, width grows by the shift so it still
                // reaches the old right side; e.g. a first frame at x 10 width 20 gives minX 10,
                // width 20, then a frame at x 4 width 6 adds 6, so width 26 spans 4..30.
                if(minX != Integer.MAX_VALUE) width += minX - bounds.point.x;
                minX = bounds.point.x;
            }
            if(minY > bounds.point.y) {
                if(minY != Integer.MAX_VALUE) height += minY - bounds.point.y;
                minY = bounds.point.y;
            }
            if(maxX < bounds.point.x + bounds.size.width) {
                maxX = bounds.point.x + bounds.size.width;
            }
            if(maxY < bounds.point.y + bounds.size.height) {
                maxY = bounds.point.y + bounds.size.height;
            }
            // Widens to this frame's right edge measured from the current minX; the first frame
            // sets width to its own width because minX then equals its x.
            if(width < bounds.size.width + bounds.point.x - minX) {
                width = bounds.size.width + bounds.point.x - minX;
            }
            if(height < bounds.size.height + bounds.point.y - minY) {
                height = bounds.size.height + bounds.point.y - minY;
            }
        }

        this.bounds = new GUIRect(minX, minY, width, height);
    }

    public void getObject(int object_idx, int frame_number, final GUIRect rect) {
        // An index past the frame's object list throws ArrayIndexOutOfBoundsException, which the
        // frame-free getObject catches as IndexOutOfBoundsException; a frame with no objects
        // zeroes rect instead.
        frames[frame_number].getObject(object_idx, rect);
    }
    /**
     * Tries frames in order and returns on the first that does not throw. Frames with no objects
     * are skipped; if no other frame has the object but such a frame exists, rect is set to zero.
     */
    public void getObject(int object_idx, final GUIRect rect) {
        boolean empty = false;
        for (int frame_number = 0; frame_number < frames.length; ++frame_number) {
            // Skipped because a frame without objects would zero the rect without throwing, ending
            // the search before frames that do have the object.
            if (frames[frame_number].getObjectCount() == 0) {
                empty = true;
                continue;
            }
            try {
                getObject(object_idx, frame_number, rect);
                return;
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        if (empty) {
            rect.set(0, 0, 0, 0);
            return;
        }
        // Reached when there are no frames at all, or every frame has objects and none has this
        // index.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns frames available within animation.
     * @return frames count
     */
    public int getFramesCount() {
        return frames.length;
    }

    /**
     * Returns frame by it's position.
     * @param pos position
     * @return frame
     */
    public AnimationFrame getFrame(int pos) {
        return frames[pos];
    }

    /**
     * Copy condensed frame size to out
     * @param pos frame position in animation
     * @param out result value
     */
    public void getFrameSize(int pos, final GUISize out) {
        // Borrows a scratch rect from GUIRect's pool and hands it back once the size has been
        // written to out.
        final GUIRect a = GUIRect.getPool().lock();
        getFrame(pos).getBounds(a);
        out.set(a.size);
        GUIRect.getPool().free(a);
    }

    /**
     * Copy condensed frame offset to out.
     * Offset is relative vector from animation start point.
     * @param pos frame position in animation
     * @param out result value
     */
    public void getFrameOffset(int pos, final GUIPoint out) {
        final GUIRect a = GUIRect.getPool().lock();
        getFrame(pos).getBounds(a);
        out.set(a.point);
        GUIRect.getPool().free(a);
    }

    /**
     * Returns animation rect.<br>
     * Do not free this object!
     * @return animation rect
     */
    public GUIRect getBounds() {
        return bounds;
    }

    public Animation cloneObject() {
        throw new RuntimeException("unsupported");
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlfa() {
        return this.alpha;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void getOffset(final GUIPoint out) {
        out.set(offsetX, offsetY);
    }

    public void getMinPoint(final GUIPoint out) {
        out.set(minX, minY);
    }

    public void getMaxPoint(final GUIPoint out) {
        out.set(maxX, maxY);
    }

    /**
     * Per-layer placement read by AnimationFrame.load: offset, pivot, scale factors, rotation in
     * degrees and the orientation code in transform; dx and dy are set to 0 on load.
     */
    static class AnimationFrameLayer {
        public final GUIPoint offset = new GUIPoint();
        public int transform = 0;
        public int spriteIndex = 0;
        public short mask = 0;
        public float scaleX = 0.0f;
        public float scaleY = 0.0f;
        public int alpha = 0;
        public int rotation = 0;
        public final GUIPoint pivot = new GUIPoint();
        public int dx = 0;
        public int dy = 0;
        public float[] matrix = null;
    }

    /**
     * Animation frame is string of single images we have to paint on screen as single one.
     */
    static class AnimationFrame {

        private AnimationFrameLayer[] layers = null;

        /**
         * Object records of five shorts each, of which getObject reads elements 1 to 4 as x, y,
         * width and height; null when the frame has no objects.
         */
        private short [] objects = null;

        private final GUIRect bounds = new GUIRect();

        private int drawCountMax = 0;
        private int drawCount = 0;
        /**
         * Loads animation frame from datainputstream and resources.
         * @param dis input stream to load data from
         * @param sprites array of prepared images
         * @throws IOException
         */
        public void load(DataInputStream dis, GameImage[] sprites) throws IOException {
            // Record layout: int drawCountMax, short layer count, then per layer x, y and sprite
            // index as shorts, a mask byte and seven shorts from transform to pivot y; then an
            // unsigned byte object count and five shorts per object.
            drawCountMax = dis.readInt();
            drawCount = 0;
            final short layersCount = dis.readShort();
            layers = new AnimationFrameLayer[layersCount];

            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            for(int i = 0; i < layersCount; ++i) {
                layers[i] = new AnimationFrameLayer();
                layers[i].offset.x = dis.readShort();
                layers[i].offset.y = dis.readShort();
                layers[i].spriteIndex = dis.readShort();
                layers[i].mask = dis.readByte();
                // readByte sign-extends, so masking restores 0..255; e.g. a stored 0xF0 is read as
                // -16 and kept as 240.
                layers[i].mask &= 0xFF;
                layers[i].transform = dis.readShort();
                // Scale is stored in hundredths: 150 becomes 1.5f and 100 becomes 1.0f.
                layers[i].scaleX = (float) dis.readShort() / 100;
                layers[i].scaleY = (float) dis.readShort() / 100;
                layers[i].alpha = dis.readShort();
                layers[i].rotation = dis.readShort();
                layers[i].pivot.x = dis.readShort();
                layers[i].pivot.y = dis.readShort();
                layers[i].dx = 0;
                layers[i].dy = 0;

                // get condense animation width and height
                int si = layers[i].spriteIndex;
                // The top bit is cleared only for indexing sprites, so indexes 0..32767 are used
                // while layers[i].spriteIndex keeps the bit.
                si &= 0x7FFF;
                layers[i].matrix = Animation.getTransformationMatrix(layers[i], sprites[si]);
                int iWidth = sprites[si].width;
                int iHeight = sprites[si].height;

                // A 3x4 block of the sprite's corners (0,0), (w,0), (w,h), (0,h): xs in elements
                // 0..3, ys in 4..7 and homogeneous ones in 8..11; the result is read back in the
                // same layout.
                float []OrigPoints = new float[12];

                OrigPoints[0] = (float)(0);
                OrigPoints[1] = (float)(iWidth);
                OrigPoints[2] = (float)(iWidth);
                OrigPoints[3] = (float)(0);
                
                OrigPoints[4] = (float)(0);
                OrigPoints[5] = (float)(0);
                OrigPoints[6] = (float)(iHeight);
                OrigPoints[7] = (float)(iHeight);
                
                OrigPoints[8] = (float)(1);
                OrigPoints[9] = (float)(1);
                OrigPoints[10] = (float)(1);
                OrigPoints[11] = (float)(1);
                
                float[] ScaledPoints = Matrix.multiply(OrigPoints, layers[i].matrix);
                
                for(int j = 0; j < 4; ++j) {
                    if(minX > (int) ScaledPoints[j]) {
                        minX = (int) ScaledPoints[j];
                    }
                    if(minY > (int) ScaledPoints[j + 4]) {
                        minY = (int) ScaledPoints[j + 4];
                    }
                    if(maxX < (int) ScaledPoints[j]) {
                        maxX = (int) ScaledPoints[j];
                    }
                    if(maxY < (int) ScaledPoints[j + 4]) {
                        maxY = (int) ScaledPoints[j + 4];
                    }
                }
                
                if(layers[i].rotation != 0) {
                    maxX *= 1;
                }
            }

            // Bounds are the union over all layers; e.g. corners spanning x -5..30 and y 0..12
            // give a rect at (-5,0) of 35 by 12.
            bounds.set(minX, minY, maxX-minX, maxY-minY);
            
            // Unsigned byte: counts 0..255; zero leaves objects null.
            final int objectsCount = dis.readUnsignedByte();
            if(objectsCount > 0) {
                objects = new short [ELEMENTS_PER_OBJECT*objectsCount];
                for(int i = 0; i < ELEMENTS_PER_OBJECT*objectsCount; ++i) {
                    objects[i] = dis.readShort();
                }
            }
        }

        public AnimationFrameLayer getLayer(int layer_index) {
            if(layers == null) {
                return null;
            }
            return layers[layer_index];
        }

        public int getLayerCount() {
            return layers == null ? 0 : layers.length;
        }
        
        private static final int ELEMENTS_PER_OBJECT = 5;

        public void getObject(int object_index, final GUIRect bounds) {
            if(objects == null) {
                bounds.set(0,0,0,0);
                return;
            }
            
            // Turns the object number into the start of its five-short record; e.g. object 2 reads
            // elements 11 to 14.
            object_index *= ELEMENTS_PER_OBJECT;
            bounds.set(objects[object_index+1],objects[object_index+2],objects[object_index+3],objects[object_index+4]);
        }

        public int getObjectCount() {
            return objects == null ? 0 : objects.length/ELEMENTS_PER_OBJECT;
        }
        
        public void getBounds(final GUIRect bounds) {
            bounds.set(this.bounds);
        }

        public int getDrawCountMax() {
            return drawCountMax;
        }

        public int getDrawCount() {
            return drawCount;
        }

        public void setDrawCount(int drawCount) {
            this.drawCount = drawCount;
        }
    }

    /**
     * Multiplies, in this order, a shift by minus half the sprite size, the orientation rotation,
     * the mirror scale, a shift by half the possibly swapped size, the layer scale, a shift by
     * minus the pivot, the layer rotation, a shift back by the pivot and finally the layer offset.
     */
    public static float[] getTransformationMatrix(AnimationFrameLayer frame, GameImage src) {
        // need to pre-shift surface from left top to center
        GUIPoint scale = new GUIPoint(1,1);
        // Half sizes use a right shift, so an odd width of 41 gives 20.
        int shiftX1 = src.width >> 1, shiftY1 = src.height >> 1;

        // need to perform transformation at center center
        int shiftX2 = shiftX1;
        int shiftY2 = shiftY1;

        float rotation = 0;

        // transforms 4..7 turn the sprite by 90 or 270 degrees, so width and height swap
        switch(frame.transform) {
            // Codes outside 0..7 match no case and keep scale (1,1), no rotation and unswapped
            // shifts.
            case 0:
                // Do nothing
                break;
            case 1:
                scale = new GUIPoint(-1, 1);
                rotation = (float) Math.toRadians(180);
                break;
            case 2:
                scale = new GUIPoint(-1, 1);
                break;
            case 3:
                rotation = (float) Math.toRadians(180);
                break;
            case 4:
                scale = new GUIPoint(1, -1);
                rotation = (float) Math.toRadians(270);
                // For a 40x20 sprite the first shift uses (-20,-10) and the shift back becomes
                // (10,20).
                shiftX2 = shiftY1;
                shiftY2 = shiftX1;
                break;
            case 5:
                rotation = (float) Math.toRadians(90);
                shiftX2 = shiftY1;
                shiftY2 = shiftX1;
                break;
            case 6:
                rotation = (float) Math.toRadians(270);
                shiftX2 = shiftY1;
                shiftY2 = shiftX1;
                break;
            case 7:
                scale = new GUIPoint(1, -1);
                rotation = (float) Math.toRadians(90);
                shiftX2 = shiftY1;
                shiftY2 = shiftX1;
                break;
        }

        final float [] shift1 = Matrix.getShiftMatrix(-shiftX1, -shiftY1);
        final float [] to_源 = Matrix.getRotationMatrix(rotation);

        final float [] scale1 = Matrix.getScaleMatrix(scale.x, scale.y);
        final float [] shift2 = Matrix.getShiftMatrix(shiftX2, shiftY2);

        final float [] scaleMatrix = Matrix.getScaleMatrix(frame.scaleX, frame.scaleY);
        final float [] pivot = Matrix.getShiftMatrix(-frame.pivot.x, -frame.pivot.y);
        // Layer rotation is stored in degrees and converted to radians here.
        final float  [] frameRotationMatrix = Matrix.getRotationMatrix((float)Math.toRadians((float)frame.rotation));
        final float [] pivotBack = Matrix.getShiftMatrix(frame.pivot.x, frame.pivot.y);
        final float [] shift3 = Matrix.getShiftMatrix(frame.offset.x, frame.offset.y);

        float [] transform = Matrix.multiply(Matrix.multiply(Matrix.multiply(Matrix.multiply(Matrix.multiply(Matrix.multiply(Matrix.multiply(shift1, to_源), scale1), shift2 ), scaleMatrix), pivot), frameRotationMatrix), pivotBack);

        return Matrix.multiply(transform, shift3);
    }

    public void getTextRect(final GUIRect out) {
        // Object 0 found through the frame search of getObject, so it can throw
        // IndexOutOfBoundsException or give a zero rect.
        getObject(0, out);
    }
}
