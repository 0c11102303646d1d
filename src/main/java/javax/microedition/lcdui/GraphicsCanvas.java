/*
 * Draws MIDP-style Graphics calls onto an android.graphics.Canvas, using the paint, current font
 * and optional transform matrix inherited from AndroidExtendedGraphics. Fill and outline methods
 * set the paint style on every call, so one call's style does not carry into the next. Clipping
 * depends on a single canvas save made by the first setClip or clipRect while the static
 * needSaveCanvas flag is true; setClip then restores and saves again to replace the clip. Clip
 * queries read the live canvas clip bounds. Reusable Rect, RectF, Path and Matrix fields are
 * overwritten by each call that uses them.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Objects;

import javax.microedition.midlet.MidletAppConfig;

/**
 * Base Graphics class for screen drawings Other Graphics implementations could
 * inherit this class
 *
 */

public class GraphicsCanvas extends AndroidExtendedGraphics {
    private static final String DEBUG_TAG = "CANV_GRAPHX";

    protected android.graphics.Canvas canvas = null;

    /**
     * Static, so it is shared by every instance: once any instance has made the first save, the
     * others skip it until the default constructor sets it back to true.
     */
    protected static boolean needSaveCanvas = true;

    /**
     * Scratch objects that spare each draw call an allocation; no value in them lasts past the
     * call that set it.
     */
    final private RectF tmpRectF = new RectF();
    final private android.graphics.Rect tmpRect = new android.graphics.Rect();
    final private android.graphics.Rect tmpClipRect = new android.graphics.Rect();
    final private Path tmpPath = new Path();
    final private Matrix transformMatrixTMP = new Matrix();
    final private Matrix tmpClipMatrix = new Matrix();
    final private Paint tmpPaint = new Paint();

    /**
     * Leaves the canvas null for a subclass to assign, as GraphicsImage does, and re-arms the
     * first clip save.
     */
    public GraphicsCanvas() {
        this.canvas = null;
        GraphicsCanvas.needSaveCanvas = true;
    }

    public GraphicsCanvas(android.graphics.Canvas in_canvas) {
        super();
        this.canvas = in_canvas;
    }

    /**
     * Replaces the clip rather than intersecting it. Negative sizes become zero and give an empty
     * clip, so setClip(10, 20, 30, -5) clips to x 10..40 with no height.
     */
    public void setClip(int in_x, int in_y, int in_width, int in_height) {

        if (in_width < 0) {
            in_width = 0;
        }
        if (in_height < 0) {
            in_height = 0;
        }

        if (GraphicsCanvas.needSaveCanvas) {
            this.canvas.save();
            GraphicsCanvas.needSaveCanvas = false;
        }

        // Keeps the current matrix, so the restore below drops only the clip.
        this.canvas.getMatrix(this.tmpClipMatrix);

        try {
            // Pops the last save and with it the previous clip. If nothing is saved, the
            // IllegalStateException is ignored.
            this.canvas.restore();
        } catch (IllegalStateException e) {
            // нет записей для отката и ладно
        }

        // The fresh save gives the next setClip a state to restore.
        this.canvas.save();
        // Reapplies the matrix so translations made since the last save are kept, while only the
        // clip is reset.
        this.canvas.setMatrix(this.tmpClipMatrix);
        this.canvas.clipRect(in_x, in_y, in_x + in_width, in_y + in_height);
    }

    /**
     * Intersects with the current clip, unlike setClip, so repeated calls keep narrowing it until
     * the next setClip.
     */
    public void clipRect(int in_x, int in_y, int in_width, int in_height) {
        if (in_width < 0) {
            in_width = 0;
        }
        if (in_height < 0) {
            in_height = 0;
        }

        if (GraphicsCanvas.needSaveCanvas) {
            this.canvas.save();
            GraphicsCanvas.needSaveCanvas = false;
        }

        this.canvas.clipRect(in_x, in_y, in_x + in_width, in_y + in_height);
    }

    public void fillRect(int in_x, int in_y, int in_width, int in_height) {

        // Right and bottom are exclusive, so exactly width by height pixels are filled.
        this.tmpRect.set(in_x, in_y, in_x + in_width, in_y + in_height);
        this.paint.setStyle(Paint.Style.FILL);

        this.canvas.drawRect(this.tmpRect, this.paint);

    }

    public void translate(int x, int y) {
        super.translate(x, y);
        // The offset goes into the canvas matrix, so later coordinates are used as given.
        this.canvas.translate(x, y);
    }

    public void drawRGB(int[] in_rgbData, int in_offset, int in_scanlength, int in_x, int in_y, int in_width, int in_height,
            boolean in_processAlpha) throws ArrayIndexOutOfBoundsException, NullPointerException {

        // Pixels come straight from the array, starting at in_offset with in_scanlength as the row
        // stride. in_processAlpha becomes the hasAlpha flag, and the null paint keeps the current
        // colour from affecting the pixels.
        this.canvas.drawBitmap(in_rgbData, in_offset, in_scanlength, in_x, in_y, in_width, in_height, in_processAlpha, null);
    }

    /**
     * Anchor offsets use the unscaled image size. A 40x20 image drawn at (100, 50) with
     * HCENTER|VCENTER gets its top-left corner at (80, 40).
     */
    public void drawImage(Image in_img, int in_x, int in_y, int in_anchor) {

        Objects.requireNonNull(in_img, "Image is null");

        boolean isNativeImage = MidletAppConfig.ENABLE_OPENGL;

        if ((in_anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            in_x -= (in_img.getWidth() >> 1);
        } else if ((in_anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            in_x -= in_img.getWidth();
        }
        if ((in_anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            in_y -= (in_img.getHeight() >> 1);
        } else if ((in_anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            in_y -= in_img.getHeight();
        }
        final Matrix _mtx = this.getTransformMatrix();
        if (_mtx == null) {
            this.canvas.drawBitmap(in_img.bitmap, in_x, in_y, this.paint);
        } else {
            // The anchored position is applied after the transform, so the transform acts around
            // the image's own origin before the image is moved into place.
            _mtx.postTranslate(in_x, in_y);
            this.canvas.drawBitmap(in_img.bitmap, _mtx, this.paint);
        }
    }

    public void drawString(String in_str, int in_x, int in_y, int in_anchor) {

        // Horizontal anchoring is left to the font paint's text alignment, while vertical
        // anchoring moves the baseline.
        Paint.Align _cAlign = Paint.Align.LEFT;

        if ((in_anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            _cAlign = Paint.Align.CENTER;
        } else if ((in_anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            _cAlign = Paint.Align.RIGHT;
        }

        if ((in_anchor & Graphics.TOP) == Graphics.TOP) {
            // ascent() is negative, so subtracting it moves the baseline down. With an ascent of
            // -12, a TOP anchor at y 10 draws on baseline 22. BOTTOM subtracts the positive
            // descent, and BASELINE leaves y unchanged.
            in_y -= this.fontCurr.paint.ascent();
        } else if ((in_anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            in_y -= this.fontCurr.paint.descent();
        }

        // The font keeps its own Paint, so the current colour is copied into it before drawing.
        this.fontCurr.paint.setColor(this.paint.getColor());
        this.fontCurr.paint.setTextAlign(_cAlign);

        this.canvas.drawText(in_str, in_x, in_y, this.fontCurr.paint);
    }

    public void drawLine(int in_x1, int in_y1, int in_x2, int in_y2) {

        // Equal endpoints are drawn as a point, so a single pixel still appears.
        if (in_x1 == in_x2 && in_y1 == in_y2) {
            this.canvas.drawPoint(in_x1, in_y1, this.paint);
        } else {
            this.canvas.drawLine(in_x1, in_y1, in_x2, in_y2, this.paint);
        }

    }

    public void drawRect(int in_x, int in_y, int in_width, int in_height) {

        // A rectangle one pixel wide or high is filled instead of stroked. Otherwise the far edges
        // are pulled in by one, so drawRect(0, 0, 10, 5) strokes from (0, 0) to (9, 4).
        if (in_width == 1 || in_height == 1) {
            this.fillRect(in_x, in_y, in_width, in_height);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            this.tmpRect.set(in_x, in_y, in_x + in_width - 1, in_y + in_height - 1);
            this.canvas.drawRect(this.tmpRect, this.paint);
        }
    }

    @Override
    public int getClipY() {
        // Each clip getter reads the canvas clip bounds fresh, in the canvas's current local
        // coordinates.
        this.canvas.getClipBounds(this.tmpClipRect);
        return this.tmpClipRect.top;
    }

    @Override
    public int getClipHeight() {
        this.canvas.getClipBounds(this.tmpClipRect);
        return this.tmpClipRect.height();
    }

    @Override
    public int getClipX() {
        this.canvas.getClipBounds(this.tmpClipRect);
        return this.tmpClipRect.left;
    }

    @Override
    public int getClipWidth() {
        this.canvas.getClipBounds(this.tmpClipRect);
        return this.tmpClipRect.width();
    }

    public void drawRoundRect(int in_x, int in_y, int in_width, int in_height, int in_arcWidth, int in_arcHeight) {

        // Uses the same one-pixel fill fallback and inset far edges as drawRect.
        if (in_width == 1 || in_height == 1) {
            this.fillRect(in_x, in_y, in_width, in_height);
        } else {
            this.tmpRectF.set(in_x, in_y, in_x + in_width - 1, in_y + in_height - 1);
            this.paint.setStyle(Paint.Style.STROKE);
            this.canvas.drawRoundRect(this.tmpRectF, in_arcWidth, in_arcHeight, this.paint);
        }
    }

    public void drawArc(int in_x, int in_y, int in_width, int in_height, int in_startAngle, int in_arcAngle) {

        if (in_width == 1 || in_height == 1) {
            // A one-pixel-thick arc becomes a line from the box's top-left corner to its opposite
            // corner.
            this.canvas.drawLine(in_x, in_y, in_x + in_width, in_y + in_height, this.paint);
        } else {
            this.tmpRectF.set(in_x, in_y, in_x + in_width - 1, in_y + in_height - 1);
            this.paint.setStyle(Paint.Style.STROKE);
            // Angles go to Canvas.drawArc unchanged. With useCenter false, only the curve is
            // stroked.
            this.canvas.drawArc(this.tmpRectF, in_startAngle, in_arcAngle, false, this.paint);
        }
    }

    public void drawChar(char in_character, int in_x, int in_y, int in_anchor)
            throws IllegalArgumentException {
        this.drawString(new String(new char[]{in_character}), in_x, in_y, in_anchor);
    }

    public void drawChars(char[] in_data, int in_offset, int in_length, int in_x, int in_y, int in_anchor) {
        // A bad offset or length fails in the String constructor before anything is drawn.
        this.drawString(new String(in_data, in_offset, in_length), in_x, in_y, in_anchor);
    }

    public void drawRegion(Image in_src, int in_x_src, int in_y_src, int in_width, int in_height,
            int in_transform, int in_x_dest, int in_y_dest, int in_anchor) {

        Objects.requireNonNull(in_src, "src is null");

        if (in_width < 0) {
            in_width = 0;
        }
        if (in_height < 0) {
            in_height = 0;
        }

        // The matrix is first built from in_transform at the origin, and any graphics transform is
        // appended after it.
        AndroidUtils.fillTransformMatrix(this.transformMatrixTMP, in_transform, 0, 0);

        final Matrix transform = this.getTransformMatrix();
        if (transform != null) {
            this.transformMatrixTMP.postConcat(transform);
        }

        this.tmpRectF.set(in_x_src, in_y_src, in_x_src + in_width, in_y_src + in_height);
        // Mapping the source rectangle gives the bounds after the transform, and anchoring uses
        // that width and height.
        this.transformMatrixTMP.mapRect(this.tmpRectF);

        if ((in_anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            in_x_dest -= (((int) this.tmpRectF.width()) >> 1);
        } else if ((in_anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            in_x_dest -= (int) this.tmpRectF.width();
        }
        if ((in_anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            in_y_dest -= (((int) this.tmpRectF.height()) >> 1);
        } else if ((in_anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            in_y_dest -= (int) this.tmpRectF.height();
        }

        // Shifts the mapped region's top-left corner onto the destination. For a 16x16 region at
        // source x 16 drawn at (100, 50) with no transform, the shift is (84, 50), so source x 16
        // lands at x 100.
        this.transformMatrixTMP.postTranslate(in_x_dest - this.tmpRectF.left, in_y_dest - this.tmpRectF.top);

        this.canvas.save();
        // The clip limits the output to the region while the whole bitmap is drawn, and the save
        // and restore keep that clip from lasting past this call.
        this.canvas.clipRect(in_x_dest, in_y_dest, in_x_dest + this.tmpRectF.width(), in_y_dest + this.tmpRectF.height());
        this.canvas.drawBitmap(in_src.bitmap, this.transformMatrixTMP, this.paint);
        this.canvas.restore();
    }

    @Override
    public void fillArc(int in_x, int in_y, int in_width, int in_height, int in_startAngle, int in_arcAngle) {
        // Unlike drawArc, the box is not inset. useCenter true fills a pie wedge.
        this.tmpRectF.set(in_x, in_y, in_x + in_width, in_y + in_height);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawArc(this.tmpRectF, in_startAngle, in_arcAngle, true, this.paint);
    }

    @Override
    public void fillRoundRect(int in_x, int in_y, int in_width, int in_height, int in_arcWidth, int in_arcHeight) {
        this.tmpRectF.set(in_x, in_y, in_x + in_width, in_y + in_height);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRoundRect(this.tmpRectF, in_arcWidth, in_arcHeight, this.paint);
    }

    @Override
    public void fillTriangle(int in_x1, int in_y1, int in_x2, int in_y2, int in_x3, int in_y3) {
        this.tmpPath.reset();
        this.tmpPath.moveTo(in_x1, in_y1);
        this.tmpPath.lineTo(in_x2, in_y2);
        this.tmpPath.lineTo(in_x3, in_y3);
        // Returns to the first vertex, closing the outline before the fill.
        this.tmpPath.lineTo(in_x1, in_y1);

        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawPath(this.tmpPath, this.paint);

    }

    @Override
    public void setTransformMatrix(Matrix mtx) {
        super.setTransformMatrix(mtx);
    }

    @Override
    public void setTransformMatrixF(float[] mtx) {
        super.setTransformMatrixF(mtx);
    }

    /**
     * Returns the live canvas, so clip or matrix changes made on it show up in this object's later
     * calls and clip queries.
     */
    public android.graphics.Canvas getCanvas() {
        return canvas;
    }

    public Paint getPaint() {
        return this.paint;
    }

    @Override
    public void drawImageWithScale(Image in_img, int x, int y, int width, int height) {

        Objects.requireNonNull(in_img, "Image is null");

        boolean isNativeImage = MidletAppConfig.ENABLE_OPENGL;

        // Each call allocates a scaled copy. Filtering is off, so pixels are scaled without
        // smoothing.
        this.canvas.drawBitmap(Bitmap.createScaledBitmap(in_img.bitmap, width, height, false), x, y, this.paint);

    }

}
