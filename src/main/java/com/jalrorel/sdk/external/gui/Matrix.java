/*
 * Builds and combines 3×3 affine transforms stored row-major in nine-float arrays, with
 * translation at indices 2 and 5, plus float approximations of arcsin and arccos. The matrix
 * builders fill and return shared static arrays, so each call overwrites the previous result of
 * the same builder, and a result must be used or copied before the next call. After deinit the
 * builders throw NullPointerException until init runs again. multiply applies its second argument
 * to its first, which is either a full matrix or a set of point columns.
 */
package com.jalrorel.sdk.external.gui;

class Matrix {
    private static float[] unity;
    private static float[] shift;
    private static float[] rotation;
    private static float[] scale;

    static {
        Matrix.unity = new float[9];
        Matrix.shift = new float[9];
        Matrix.rotation = new float[9];
        Matrix.scale = new float[9];
    }

    private Matrix() {
        super();
    }

    public static void init() {
        Matrix.unity = new float[9];
        Matrix.shift = new float[9];
        Matrix.rotation = new float[9];
        Matrix.scale = new float[9];
    }

    public static void deinit() {
        Matrix.unity = null;
        Matrix.shift = null;
        Matrix.rotation = null;
        Matrix.scale = null;
    }

    /**
     * Resets the shared identity array on every call, so any earlier caller that modified it gets
     * a fresh identity back.
     */
    static float[] getUnity() {
        Matrix.unity[0] = 1f;
        Matrix.unity[3] = 0f;
        Matrix.unity[6] = 0f;
        Matrix.unity[1] = 0f;
        Matrix.unity[4] = 1f;
        Matrix.unity[7] = 0f;
        Matrix.unity[2] = 0f;
        Matrix.unity[5] = 0f;
        Matrix.unity[8] = 1f;
        return Matrix.unity;
    }

    /**
     * Fills a caller-owned array instead of the shared one.
     */
    static void getUnity(float[] unity) {
        unity[0] = 1f;
        unity[3] = 0f;
        unity[6] = 0f;
        unity[1] = 0f;
        unity[4] = 1f;
        unity[7] = 0f;
        unity[2] = 0f;
        unity[5] = 0f;
        unity[8] = 1f;
    }

    static float[] getShiftMatrix(float shiftX, float shiftY) {
        Matrix.shift[0] = 1f;
        Matrix.shift[3] = 0f;
        Matrix.shift[6] = 0f;
        Matrix.shift[1] = 0f;
        Matrix.shift[4] = 1f;
        Matrix.shift[7] = 0f;
        Matrix.shift[2] = shiftX;
        Matrix.shift[5] = shiftY;
        Matrix.shift[8] = 1f;
        return Matrix.shift;
    }

    /**
     * angle is in radians, as Math.cos and Math.sin take it; the first row holds cos and -sin, and
     * the second holds sin and cos.
     */
    static float[] getRotationMatrix(float angle) {
        Matrix.rotation[0] = (((float)Math.cos(((double)angle))));
        Matrix.rotation[3] = (((float)Math.sin(((double)angle))));
        Matrix.rotation[6] = 0f;
        Matrix.rotation[1] = (-(((float)Math.sin(((double)angle)))));
        Matrix.rotation[4] = (((float)Math.cos(((double)angle))));
        Matrix.rotation[7] = 0f;
        Matrix.rotation[2] = 0f;
        Matrix.rotation[5] = 0f;
        Matrix.rotation[8] = 1f;
        return Matrix.rotation;
    }

    static float[] getScaleMatrix(float scaleX, float scaleY) {
        Matrix.scale[0] = scaleX;
        Matrix.scale[3] = 0f;
        Matrix.scale[6] = 0f;
        Matrix.scale[1] = 0f;
        Matrix.scale[4] = scaleY;
        Matrix.scale[7] = 0f;
        Matrix.scale[2] = 0f;
        Matrix.scale[5] = 0f;
        Matrix.scale[8] = 1f;
        return Matrix.scale;
    }

    static float[] multiply(float[] arg1, float[] arg2) {
        return Matrix.multiply(arg1, arg1.length, arg2);
    }

    static float[] multiply(float[] arg1, int lenArg1, float[] arg2) {
        float[] res = new float[lenArg1];
        Matrix.multiply(arg1, lenArg1, arg2, res);
        return res;
    }

    /**
     * Computes arg2 × arg1, where arg1 holds lenArg1/3 columns of three rows. With lenArg1 of 3,
     * arg1 {x, y, 1} and a shift matrix give {x + shiftX, y + shiftY, 1}. res must not be arg1 or
     * arg2, because results are written while later rows still read the inputs.
     */
    static void multiply(float[] arg1, int lenArg1, float[] arg2, float[] res) {
        int columns = lenArg1 / 3;
        int row;
        for(row = 0; row < 3; ++row) {
            float sum = 0f;
            int column;
            for(column = 0; column < columns; ++column) {
                int k;
                for(k = 0; true; ++k) {
                    if(k >= 3) {
                        break;
                    }

                    sum += (arg1[k * columns + column]) * (arg2[row * 3 + k]);
                }

                res[row * columns + column] = sum;
                sum = 0f;
            }
        }
    }

    static float[] invertMatrix(float[] a) {
        float[] res = new float[9];
        Matrix.invertMatrix(a, res);
        return res;
    }

    /**
     * Divides the adjugate by the determinant, expanded along the first column. A singular matrix
     * gives a zero determinant and therefore infinite or NaN entries, with no exception.
     */
    static void invertMatrix(float[] a, float[] res) {
        float det = a[0] * (a[4] * a[8] - a[5] * a[7]) + a[3] * (a[2] * a[7] - a[1] * a[8]) + (a[1] * a[5] - a[2] * a[4]) * a[6];
        res[0] = (a[4] * a[8] - a[5] * a[7]) / det;
        res[1] = (a[2] * a[7] - a[1] * a[8]) / det;
        res[2] = (a[1] * a[5] - a[2] * a[4]) / det;
        res[3] = (a[5] * a[6] - a[3] * a[8]) / det;
        res[4] = (a[0] * a[8] - a[2] * a[6]) / det;
        res[5] = (a[2] * a[3] - a[0] * a[5]) / det;
        res[6] = (a[3] * a[7] - a[4] * a[6]) / det;
        res[7] = (a[1] * a[6] - a[0] * a[7]) / det;
        res[8] = (a[0] * a[4] - a[1] * a[3]) / det;
    }

    public static final float getRotationAngle(float[] matrix) {
        // Divides the cosine entry by the square root of the upper-left 2×2 determinant, which
        // removes a uniform scale, then converts to degrees. A scale-2 rotation by 60° has m[0] =
        // 1 and determinant 4, giving about arccos(0.5) = 60. Results lie between 0 and 180, so
        // the direction of rotation is lost.
        return Matrix.arccos((matrix[0]) / (((float)Math.sqrt(((double)(matrix[0] * matrix[4] - matrix[1] * matrix[3])))))) * 180f / 3.1415927f;
    }

    public static final float arccos(float x) {
        return 1.5707964f - Matrix.arcsin(x);
    }

    public static final float arcsin(float x) {
        float absX = x < 0f ? -x : x;
        // Inputs at or beyond ±1 return ±π/2 directly, so values rounded just past 1 never reach
        // the series.
        if(absX >= 1f) {
            return x < 0f ? -1.5707964f : 1.5707964f;
        }
        float term = absX;
        int n = 1;
        float sum = absX;
        // Adds series terms until one falls to 1e-16 or below, then restores the sign of x.
        while(((double)term)>1E-16) {
            term = term * (1f / (((float)n)) + 2f) * 0.5f * absX * absX;
            sum += term / (((float)(n * 2 + 1))) / (((float)(n * 2 + 1)));
            ++n;
        }

        return x < 0f ? -sum : sum;
    }

    private float arctg(float x) {
        float absX = x < 0f ? -x : x;
        int steps = 0;
        if(((double)absX)>1.0) {
            absX = 1f / absX;
        }

        while(((double)absX)>0.2617993877991495) {
            absX = (absX * (((float)Math.sqrt(3.0))) - 1f) / (absX + (((float)Math.sqrt(3.0))));
            ++steps;
        }

        float term = absX;
        float sum = absX;
        int n = 1;
        while(true) {
            if(((double)term)<=1E-16) {
                break;
            }
            else {
                term = term * (1f / (((float)n)) + 2f) * 0.5f * absX * absX;
                sum += term / (((float)(n * 2 + 1))) / (((float)(n * 2 + 1)));
                ++n;
            }
        }

        sum += ((float)steps) * 0.5235988f;
        if(x > 1f) {
            sum = 0.2617994f - sum;
        }

        if(x < 0f) {
            sum = -sum;
        }

        return sum;
    }
}
