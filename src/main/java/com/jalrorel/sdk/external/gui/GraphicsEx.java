/*
 * Provides float helpers for polygons stored as three equal blocks of x values, y values and a
 * constant 1 entry. cutPolygon clips such a polygon against a line of constant x or y.
 * triangulatePolygon, with triangulateQuad for four points, turns it into a list of triangles in
 * the same block layout. ARGB2ABGR swaps the red and blue bytes of a packed color. Each helper
 * writes into an output array the caller provides and returns the number of floats written.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics methods that doesn't exist in MIDP 2.0 specification.
 */
class GraphicsEx
{
    private static final float SCALAR_MAX = Float.MAX_VALUE;
    private static final float SCALAR_PI = (float) (3.1415927410125732D);
    private static final float SCALAR_NAN = 2.1432893E9F;
    private static final float SCALAR_ONE = 1.0f;
    private static final float SCALAR_TWO = 2.0f;
    private static final float SCALAR_TWOPI = (float) (6.2831854820251465D);
    private static final float SCALAR_PI_OVER_2 = (float) (1.5707963705062866D);
    private static final float SCALAR_PI_OVER_3 = (float) (1.0471975803375244D);
    private static final float SCALAR_PI_OVER_4 = (float) (.7853981852531433D);
    private static final float SCALAR_ONE_OVER_PI = (float) (.31830987334251404D);
    private static final float SCALAR_E = (float) (2.7182817459106445D);
    private static final float SCALAR_ZERO = 0.0F;
    private static final float SCALAR_QUARTER = 0.25F;
    private static final float SCALAR_HALF = 0.5F;
    private static final float SCALAR_MS = 0.001F;
    private static final float SCALAR_ALMOST_ZERO = 0.0001F;

    public final static void setColorRGBA (final Graphics graphics, final int colorRGBA) {}
    public final static void setColorRGBA (final Graphics graphics, final int red, final int green, final int blue, final int alpha) {}

    public final static void setColorModulation (final Graphics graphics, final boolean enabled) {}
    public final static int  getColorRGBA (final Graphics graphics) { return 0; }
    public final static boolean  getColorModulation (final Graphics graphics) { return false; }

    public final static void setTransformMatrix (final Graphics g, final float[] matrix) {}

    // Copy array
    private static void initFloatArray(float[] dst, float[] src)
    {
        try
        {
            // Copies only as many elements as the shorter array holds; a null array raises an
            // exception, which is caught and printed.
            for (int i = 0; i < dst.length && i < src.length; i++)
            {
                dst[i] = src[i];
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Polygon arrays hold three blocks per point set: x values, y values and an extra value that is not read.
    private static float polyArg(int a, final float[] polygon, final int rx, final int polylen)
    {
        // rx selects the coordinate read as the argument: 0 reads the x block and 1 reads the y
        // block. Indices wrap around the point count, so with 4 points index 4 reads point 0 and
        // index -1 reads point 3.
        final int off = rx * polylen;
        return (a >= 0) ? polygon[off + (a % polylen)] : polygon[off + (a + polylen) % polylen];
    }

    private static float polyVal(int a, final float[] polygon, final int rx, final int polylen)
    {
        // The value is read from the other coordinate, so rx 0 pairs x arguments with y values and
        // rx 1 pairs y arguments with x values.
        final int off = ((rx + 1) % 2) * polylen;
        return (a >= 0) ? polygon[off + (a % polylen)] : polygon[off + (a + polylen) % polylen];
    }

    private static int resArg(int a, int rx, final int reslen)
    {
        // Output position in the argument block of a result holding reslen points; unlike the
        // polygon readers, only non-negative a is wrapped correctly.
        rx *= reslen;
        return rx + (a % reslen);
    }

    private static int resVal(int a, final int rx, final int reslen)
    {
        final int off = ((rx + 1) % 2) * reslen;
        return off + (a % reslen);
    }

    private static int resOne(final int a, final int reslen)
    {
        // Position in the third block of the result, which every writer fills with 1.0.
        final int off = 2 * reslen;
        return off + (a % reslen);
    }

    private static boolean predSkip(final int idx, final float[] polygon, final int rx, final int polylen, boolean subj, final float scanline)
    {
        final float a = polyArg(idx, polygon, rx, polylen);
        // With subj set, points whose argument is above the scanline are skipped, otherwise points
        // below it; predAdd keeps exactly the complement, including points that lie on the line.
        return subj ? a > scanline : a < scanline;
    }

    private static boolean predAdd(final int idx, final float[] polygon, final int rx, final int polylen, boolean subj, final float scanline)
    {
        final float a = polyArg(idx, polygon, rx, polylen);
        return subj ? a <= scanline : a >= scanline;
    }

    private static boolean predSplit(final int idx, final float[] polygon, final int rx, final int polylen, boolean subj, final float scanline)
    {
        // An edge from idx to idx+1 is split only when its ends lie strictly on opposite sides; an
        // end on the line makes the product zero and produces no split.
        return (polyArg(idx, polygon, rx, polylen) - scanline) * (polyArg(idx + 1, polygon, rx, polylen) - scanline) < 0;
    }

    static float linearYByX(float x0, float x1, float y1, float x2, float y2)
    {
        // Callers pass only edges that cross the scanline strictly, so x2 differs from x1 and the
        // division is defined. Example: x0 1 between (2,2) and (0,2) gives t 0.5 and the result 2.
        float t = ((x0 - x1) / (x2 - x1));
        return (t * (y2 - y1)) + y1;
    }

    private static int cutPolygon(float[] polygon, final int poly_size, final float scanline, final int idx, boolean subj, float[] newpolygon)
    {
        int newsize = 0;
        // Keeps the part of the polygon on the subj side of the line where the argument equals the
        // scanline; idx 0 uses x as the argument and idx 1 uses y. Two identical walks run: the
        // first counts output points so that the result blocks can be laid out, and the second
        // writes them. The walks must stay in step, and newpolygon needs room for 3 * count
        // floats.
        final int polylen = poly_size / 3;

        // Count refined points
        int curIdx = 0;
        while (curIdx < polylen)
        {
            // The predicate is evaluated before the bound check, but it wraps its index, so
            // reaching polylen reads point 0 instead of overrunning the array.
            while ((predSkip(curIdx, polygon, idx, polylen, subj, scanline)) && (curIdx < polylen))
            {
                curIdx++;
            }

            if (curIdx < polylen)
            {
                // At curIdx 0 this tests the closing edge from the last point back to the first.
                if (predSplit(curIdx - 1, polygon, idx, polylen, subj, scanline))
                {
                    newsize++;
                }

                while ((predAdd(curIdx, polygon, idx, polylen, subj, scanline)) && (curIdx < polylen))
                {
                    newsize++;
                    curIdx++;
                }

                // The edge that leaves a kept run adds an intersection point; curIdx may equal
                // polylen here, and then it wraps to point 0.
                if (predSplit(curIdx - 1, polygon, idx, polylen, subj, scanline))
                {
                    newsize++;
                }
            }
        }
        //
        // Generate new polygon
        //
        for (int i = 0; i < newsize; i++) newpolygon[resOne(i, newsize)] = 1.0f;

        int outIdx = 0;
        curIdx = 0;
        while (curIdx < polylen)
        {
            while ((predSkip(curIdx, polygon, idx, polylen, subj, scanline)) && (curIdx < polylen))
            {
                curIdx++;
            }

            if (curIdx < polylen)
            {
                if (predSplit(curIdx - 1, polygon, idx, polylen, subj, scanline))
                {
                    final float tmp_y = linearYByX(scanline,
                                                   polyArg(curIdx - 1, polygon, idx, polylen),
                                                   polyVal(curIdx - 1, polygon, idx, polylen),
                                                   polyArg(curIdx, polygon, idx, polylen),
                                                   polyVal(curIdx, polygon, idx, polylen));

                    newpolygon[resArg(outIdx, idx, newsize)] = scanline;
                    newpolygon[resVal(outIdx, idx, newsize)] = tmp_y;
                    outIdx++;
                }

                while ((predAdd(curIdx, polygon, idx, polylen, subj, scanline)) && (curIdx < polylen))
                {
                    newpolygon[resArg(outIdx, idx, newsize)] = polyArg(curIdx, polygon, idx, polylen);
                    newpolygon[resVal(outIdx, idx, newsize)] = polyVal(curIdx, polygon, idx, polylen);
                    outIdx++;
                    curIdx++;
                }

                if (predSplit(curIdx - 1, polygon, idx, polylen, subj, scanline))
                {
                    final float tmp_y = linearYByX(scanline,
                                                   polyArg(curIdx - 1, polygon, idx, polylen),
                                                   polyVal(curIdx - 1, polygon, idx, polylen),
                                                   polyArg(curIdx, polygon, idx, polylen),
                                                   polyVal(curIdx, polygon, idx, polylen));

                    newpolygon[resArg(outIdx, idx, newsize)] = scanline;
                    newpolygon[resVal(outIdx, idx, newsize)] = tmp_y;
                    outIdx++;
                }
            }
        }
        // Example: cutting the square (0,0),(2,0),(2,2),(0,2) at x 1 with subj set gives
        // (0,0),(1,0),(1,2),(0,2). That is four points, so 12 is returned, which counts floats and
        // not points.
        newsize *= 3;
        return newsize;
    }


    private static int triangulatePolygon(float[] polygon, int poly_size, float[] newpolygon)
    {
        // Fewer than four points are copied unchanged, with poly_size rounded down to a multiple
        // of 3.
        if ((poly_size / 3) < 4)
        {
            final int newsize = (poly_size / 3) * 3;

            for (int k = 0; k < newsize; k++)
            {
                newpolygon[k] = polygon[k];
            }
            return newsize;
        }
        if ((poly_size / 3) == 4)
        {
            return triangulateQuad(polygon, newpolygon);
        }

        // Five or more points become a fan around their mean point. Each edge from i to i+1, with
        // the last edge wrapping to point 0, yields the triangle (point i, mean, point i+1). A
        // pentagon therefore gives 15 points and 45 floats, and newpolygon needs 9 * polylen
        // floats.
        float mx = 0;
        float my = 0;
        final int polylen = poly_size / 3;

        for (int q = 0; q < polylen; q++)
        {
            mx += polyArg(q, polygon, 0, polylen);
            my += polyVal(q, polygon, 0, polylen);
        }
        mx = mx / polylen;
        my = my / polylen;

        int npind = 0;
        final int res_size = polylen * 3;

        for (int i = 0; i < polylen; i++)
        {
            newpolygon[resArg(npind, 0, res_size)] = polyArg(i, polygon, 0, polylen);
            newpolygon[resVal(npind, 0, res_size)] = polyVal(i, polygon, 0, polylen);
            newpolygon[resOne(npind, res_size)] = 1.0f;
            npind++;

            newpolygon[resArg(npind, 0, res_size)] = mx;
            newpolygon[resVal(npind, 0, res_size)] = my;
            newpolygon[resOne(npind, res_size)] = 1.0f;
            npind++;

            newpolygon[resArg(npind, 0, res_size)] = polyArg(i + 1, polygon, 0, polylen);
            newpolygon[resVal(npind, 0, res_size)] = polyVal(i + 1, polygon, 0, polylen);
            newpolygon[resOne(npind, res_size)] = 1.0f;
            npind++;
        }
        return res_size * 3;
    }

    private static int triangulateQuad(final float[] _polygon, float[] _newpolygon)
    {
        // Emits points 0, 1, 2 and then 2, 3, 0 (index 4 wraps to 0), which form the triangles
        // (0,1,2) and (2,3,0). The source must have exactly four points per block, and 6 points
        // times 3 blocks gives the 18 returned.
        for (int i = 0; i < 6; i++)
        {
            if (i < 3)
            {
                _newpolygon[resArg(i, 0, 6)] = polyArg(i, _polygon, 0, 4);
                _newpolygon[resVal(i, 0, 6)] = polyVal(i, _polygon, 0, 4);
            }
            else
            {
                _newpolygon[resArg(i, 0, 6)] = polyArg(i - 1, _polygon, 0, 4);
                _newpolygon[resVal(i, 0, 6)] = polyVal(i - 1, _polygon, 0, 4);
            }
            _newpolygon[resOne(i, 6)] = 1.0f;
        }
        return 18;
    }

    private static int ARGB2ABGR(int c)
    {
        // Swaps bits 0-7 with bits 16-23 and keeps the alpha and green bytes, so 0x11223344
        // becomes 0x11443322. The red byte is masked before the shift, so the sign bit cannot
        // spread into the result.
        return ((c & 0xFF) << 16) | ((c &~ 0xFF00FF) | ((c & 0xFF0000) >> 16));
    }

}
