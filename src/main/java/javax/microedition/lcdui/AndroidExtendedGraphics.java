package javax.microedition.lcdui;

import android.graphics.Matrix;

/**
 * Adds an optional transform matrix and RGBA colour setters to Graphics. The matrix is set from a
 * Matrix or from float values and copied into this object's own Matrix. Null disables it, and then
 * both getters return null. The colour methods write straight to the shared paint.
 */
public class AndroidExtendedGraphics extends Graphics {
    protected final static int BYTE_MASK = 0xFF;

    /**
     * Only this flag turns the matrix off; the stored values stay until the next set.
     */
    private boolean bTransformMatrixEnabled = false;
    private final Matrix transformMatrix = new Matrix();
    private final float[] transformMatrixFloatTMP = new float[9];

    public void setTransformMatrix(final Matrix matrix) {
        if (matrix != null) {
            transformMatrix.set(matrix);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    }

    public Matrix getTransformMatrix() {
        if (bTransformMatrixEnabled) {
            // Returns the internal Matrix, so a caller's edits change the active transform.
            return transformMatrix;
        }
        return null;
    }

    public void setTransformMatrixF(final float[] f_values) {
        if (f_values != null) {
            transformMatrix.setValues(f_values);
            bTransformMatrixEnabled = true;
        } else {
            bTransformMatrixEnabled = false;
        }
    }

    public float[] getTransformMatrixF() {
        if (bTransformMatrixEnabled) {
            // Refills and returns one reused array, so each call overwrites the previous result.
            transformMatrix.getValues(transformMatrixFloatTMP);
            return transformMatrixFloatTMP;
        }
        return null;
    }

    public boolean isAlphaSupported() {
        return true;
    }

    public boolean isColorModulationEnabled() {
        return false;
    }

    public boolean isColorModulationSupported() {
        return false;
    }

    public boolean isTransformMatrixSupported() {
        return true;
    }

    public void setColorModulationEnabled(boolean enable) {
    }

    public int getColorRGBA() {
        return paint.getColor();
    }

    public void setColorRGBA(int RGBA) {
        // The int goes to the paint unchanged.
        paint.setColor(RGBA);

    }

    public void setColorRGBA(int red, int green, int blue, int alpha) {
        // Each part is masked to 8 bits and packed with alpha on top: (255, 0, 0, 128) becomes
        // 0x80FF0000, and 256 wraps to 0.
        paint.setColor(
                ((red & AndroidExtendedGraphics.BYTE_MASK) << 16)
                | ((green & AndroidExtendedGraphics.BYTE_MASK) << 8)
                | ((alpha & AndroidExtendedGraphics.BYTE_MASK) << 24)
                | ((blue & AndroidExtendedGraphics.BYTE_MASK) << 0));
    }

    protected boolean isTransformMatrixEnabled() {
        return bTransformMatrixEnabled;
    }
}
