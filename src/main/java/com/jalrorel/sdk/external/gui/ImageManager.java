/*
 * Loads a sprite sheet from a binary descriptor of item rectangles and animations, an atlas image
 * and an optional name table, then draws items and animation frames into a RenderContext. Both
 * init overloads call reset first, then read the descriptor through loadBin, then the image and
 * names, so the other methods assume init has succeeded. Item drawing reads a 3x3 row-major affine
 * matrix as a translation plus one Sprite transform and calls Graphics.drawRegion. Animation
 * drawing walks each frame's layers, filters them by group mask, sets layer alpha through the
 * context's color modulation and returns the frame to draw next. The polygon helpers clip and
 * triangulate float polygons, stored as separate x, y and third-coordinate blocks, for
 * drawImageRegion.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.RenderContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class ImageManager {
	/**
	 * These seven 2x2 tables line up index by index with TRANS_TRANSFORMS; each holds the linear
	 * part of an affine matrix as elements 0, 1, 3 and 4, which getJ2METransform compares one by
	 * one.
	 */
	private static final int[] TRANS_ROT90_MAT = { 0, -1, 1, 0 };
	private static final int[] TRANS_ROT180_MAT = { -1, 0, 0, -1 };
	private static final int[] TRANS_ROT270_MAT = { 0, 1, -1, 0 };
	private static final int[] TRANS_MIRROR_MAT = { -1, 0, 0, 1 };
	private static final int[] TRANS_MIRROR_ROT90_MAT = { 0, -1, -1, 0 };
	private static final int[] TRANS_MIRROR_ROT180_MAT = { 1, 0, 0, -1 };
	private static final int[] TRANS_MIRROR_ROT270_MAT = { 0, 1, 1, 0 };
	private static final int[][] TRANS_MATRIXES = { TRANS_ROT90_MAT, TRANS_ROT180_MAT, TRANS_ROT270_MAT, TRANS_MIRROR_MAT, TRANS_MIRROR_ROT90_MAT, TRANS_MIRROR_ROT180_MAT, TRANS_MIRROR_ROT270_MAT };
	/**
	 * Must keep the same order as TRANS_MATRIXES, since getJ2METransform returns the entry at the
	 * matching index.
	 */
	private static final int[] TRANS_TRANSFORMS = { Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };
	/**
	 * Each element is truncated to int before comparing, so 0.9 compares as 0 and a scale of 2
	 * matches nothing. Example: {0, -1, tx, 1, 0, ty, 0, 0, 1} matches the first table and yields
	 * TRANS_ROT90. An unmatched matrix, identity included, yields TRANS_NONE.
	 */
	private static final int getJ2METransform(final float[] matrix) {
		for (int i = 0; i < TRANS_MATRIXES.length; i++) {
			if (TRANS_MATRIXES[i][0] == (int) matrix[0+0] &&
				TRANS_MATRIXES[i][1] == (int) matrix[0+1] &&
				TRANS_MATRIXES[i][2] == (int) matrix[3+0] &&
				TRANS_MATRIXES[i][3] == (int) matrix[3+1]) {
				return TRANS_TRANSFORMS[i];
			}
		}
		return Sprite.TRANS_NONE;
	}
	/**
	 * Base resource name used by the String init and by awake; null after reset and after the
	 * byte-array init.
	 */
	private String fileName;
	Image image;
	/**
	 * Pre-transformed copies of the atlas, read only by drawImage_DELME; reset sets them to null.
	 */
	Image imageMirror;
	Image imageLeft;
	Image imageDown;
	Image imageUp;
	int imageWidth;
	int imageHeight;
	public GameImage[] items = null;
	public Animation[] animations = null;
	/**
	 * Name-to-number table; getIndexByName and getAnimationId both read it and return -1 for
	 * unknown names.
	 */
	private final StringManager names = new StringManager();
	
	ImageManager() { fileName = null; }
	public String getFileName() { return fileName; }
	/**
	 * Passes no font, so any font data after the animations is left unread.
	 */
	public void init(String fileName) throws IOException { init(fileName, null); }
	/**
	 * A null txt leaves the name table empty after reset. If the image bytes fail to decode, the
	 * descriptor has already been loaded into items and animations.
	 */
	public void init(byte bin[], byte image[], byte txt[], ImageFont imgFont) throws IOException {
		reset();
		loadBin(new DataInputStream(new ByteArrayInputStream(bin)), imgFont);
		this.image = Image.createImage(image, 0, image.length); imageWidth = this.image.getWidth(); imageHeight = this.image.getHeight();
		if (txt != null) names.init(null, new ByteArrayInputStream(txt), 2, true, false);
	}
	/**
	 * A missing descriptor or image propagates as an exception, but any failure reading fileName +
	 * ".txt" is swallowed, so the name table is optional. The finally block closes the descriptor
	 * stream on every path.
	 */
	public void init(String fileName, ImageFont imgFont) throws IOException {
		reset();
		this.fileName = fileName;
		DataInputStream dis = null;
		try {
			loadBin(dis = new DataInputStream(Utils.getResourceAsStream(fileName + ".bin")), imgFont); Utils.closeInputStream(dis);
			image = GUIUtils.loadImage(fileName); imageWidth = image.getWidth(); imageHeight = image.getHeight();
			try { names.init(fileName + ".txt", 2, true); } catch (Exception e) {}
		} finally { Utils.closeInputStream(dis); }
	}
	/**
	 * Layout, big-endian as DataInputStream reads it: a signed short item count, four shorts per
	 * item (x offset, y offset, width, height), a short animation count, each animation's data,
	 * then font data. A negative count throws NegativeArraySizeException. An EOFException after
	 * the items is swallowed, so a descriptor holding only items leaves animations null, and one
	 * cut inside an animation leaves the later entries null.
	 */
	private final void loadBin(DataInputStream dis, ImageFont outImgFont) throws IOException {
		short itmCnt = dis.readShort(); items = new GameImage[itmCnt]; for (int i = 0; i < itmCnt; ++i) {
			items[i] = new GameImage(); items[i].xOffset = dis.readShort(); items[i].yOffset = dis.readShort(); items[i].width = dis.readShort(); items[i].height = dis.readShort();
		}
		try {
			itmCnt = dis.readShort(); animations = new Animation[itmCnt];
			for (int i = 0; i < itmCnt; i++) {animations[i] = new Animation(); animations[i].load(dis, items);}
			if (outImgFont != null) outImgFont.load(dis);
		} catch (EOFException eofe) {}
	}
	
	/**
	 * Loads only when no atlas is held, from the resource named exactly fileName with no suffix;
	 * an IOException is printed and leaves image null.
	 */
	public void awake() {if (image == null) { final InputStream is = Utils.getResourceAsStream(fileName); try { image = Image.createImage(is); } catch (IOException ioe) { ioe.printStackTrace(); } finally { Utils.closeInputStream(is); }}}
	public void suspend() { }
	
	public int getIndexByName(String name) { return names.getProperty(name, -1); }
	public int getAnimationId(String animIdName) { return names.getProperty(animIdName, -1); }
	
	public GameImage getGImage(int index) {return items[index];}
	
	/**
	 * Returns the clipping coordinate of point nn: swapped 0 reads the x block, 1 the y block,
	 * each n long. A negative nn wraps once, so -1 becomes n-1, letting callers read the edge that
	 * closes the polygon; nn >= n wraps through the modulo.
	 */
	float polyArg(int nn, float[] poly, int swapped, int n) { return (nn >= 0 ? poly[swapped * n + nn % n] : poly[swapped * n + (nn + n) % n]); };
	/**
	 * The other coordinate of the same point: swapped 0 reads y from block n, swapped 1 reads x
	 * from block 0.
	 */
	float polyVal(int nn, float[] poly, int swapped, int n) { return (nn >= 0 ? poly[((swapped + 1) % 2) * n + nn % n] : poly[((swapped + 1) % 2) * n + (nn + n) % n]); };
	// возвращает индекс аргумента точки с номером nn в полигоне res размерностью n
	int resArg(int nn, int swapped, int n) { return swapped * n + nn % n; }
	/**
	 * Like resArg, it has no wrap for negative nn, so writers must pass nn >= 0.
	 */
	int resVal(int nn, int swapped, int n) { return ((swapped + 1) % 2) * n + nn % n; }
	/**
	 * Index of point nn in the third block, which the clipping and triangulation code fill with 1.
	 */
	int resOne(int nn, int n) { return n * 2 + nn % n; }
	/**
	 * True when point nn lies on the discarded side: below maxVal when swapped is false, above it
	 * when true, so points exactly on the boundary are kept.
	 */
	boolean predSkip(int nn, boolean swapped, float maxVal, float[] poly, int swappedPoly, int n) {
		float val = polyArg(nn, poly, swappedPoly, n);
		return ((swapped ? val > maxVal : val < maxVal));
	}
	/**
	 * The exact complement of predSkip, so every point is either skipped or added.
	 */
	boolean predAdd(int nn, boolean swapped, float maxVal, float[] poly, int swappedPoly, int n) {
		float val = polyArg(nn, poly, swappedPoly, n);
		return ((swapped ? val <= maxVal : val >= maxVal));
	}
	/**
	 * True only when edge nn to nn+1 crosses maxVal strictly; an endpoint on the line makes the
	 * product zero, so no crossing point is made. Since nn+1 wraps, the last edge closes back to
	 * point 0.
	 */
	boolean predSplit(int nn, boolean swapped, float maxVal, float[] poly, int swappedPoly, int n) { return (((polyArg(nn, poly, swappedPoly, n) - maxVal) * (polyArg(nn + 1, poly, swappedPoly, n) - maxVal)) < 0); }
	/**
	 * Linear interpolation: from (0, 0) to (10, 20), x = 5 gives 10. cutPolygon calls it only on
	 * edges found by predSplit, whose endpoints differ in x, so the division is never by zero.
	 */
	final static float linearYByX(float x, float x1, float y1, float x2, float y2) { return (x - x1) / (x2 - x1) * (y2 - y1) + y1; }
	/**
	 * Отсекает полигон по граничному значению одной из координат.
	 * @param poly - входящий полигон в формате x1, x2, x3, ..., y1, y2, y3, ..., alpha1, alpha2, alpha3, ...
	 * @param n - размер входного полигона в элементах
	 * @param maxVal - граничное значение
	 * @param swappedPoly - координата, по которой идёт отсечение (0 - x, 1 - y)
	 * @param swappedVal - направление отсечения
	 * @param res - результат в формате x1, x2, x3, ..., y1, y2, y3, ..., alpha1, alpha2, alpha3, ...
	 * @return размер отсечённого полигона в элементах
	 */
	int cutPolygon(float[] poly, int n, float maxVal, int swappedPoly, boolean swappedVal, float[] res) {
		int i = 0, j = 0, k = 0;
		// считаем число точек нового полигона, чтобы знать куда распихивать...
		int pc = n / 3;
		// First pass counts the output points k: for each run of kept points, one for the crossing
		// that enters it, one per kept point, and one for the crossing that leaves it. It must
		// match the second pass exactly, because k sets the block size of res.
		while (j < pc) {
			// predSkip runs before the j < pc test, which stays in range because polyArg wraps j =
			// pc to point 0.
			for (; predSkip(j, swappedVal, maxVal, poly, swappedPoly, pc) && (j < pc); ++j) ;
			if (j < pc) {
				// j - 1 can be -1, the edge from the last point to point 0.
				if (predSplit(j - 1, swappedVal, maxVal, poly, swappedPoly, pc)) k++;
				for (; predAdd(j, swappedVal, maxVal, poly, swappedPoly, pc) && (j < pc); ++j, ++k) ;
				if (predSplit(j - 1, swappedVal, maxVal, poly, swappedPoly, pc)) k++;
			}
		}

		// The input's third coordinate is not carried over; every output point gets 1.
		for (i = 0; i < k; i++) res[resOne(i, k)] = 1;

		// далее пишем рассечения:
		int r = 0;
		i = 0;
		// Second pass repeats the walk, writing each crossing at arg = maxVal with the
		// interpolated other coordinate. Example, keeping x >= 5 of x {0,10,10,0}, y {0,0,10,10}:
		// point 0 is skipped, edge 0-1 gives (5,0), points 1 and 2 are kept, edge 2-3 gives
		// (5,10), point 3 is skipped; k = 4 and 12 is returned.
		while (i < pc) {
			for (; predSkip(i, swappedVal, maxVal, poly, swappedPoly, pc) && (i < pc); ++i) ;
			if (i < pc) {
				if (predSplit(i - 1, swappedVal, maxVal, poly, swappedPoly, pc)) {
					final float val = linearYByX(maxVal, polyArg(i - 1, poly, swappedPoly, pc), polyVal(i - 1, poly, swappedPoly, pc), polyArg(i, poly, swappedPoly, pc), polyVal(i, poly, swappedPoly, pc));
					res[resArg(r, swappedPoly, k)] = maxVal; res[resVal(r, swappedPoly, k)] = val; ++r;
				}
				for (; predAdd(i, swappedVal, maxVal, poly, swappedPoly, pc) && (i < pc); ++i, ++r) { res[resArg(r, swappedPoly, k)] = polyArg(i, poly, swappedPoly, pc); res[resVal(r, swappedPoly, k)] = polyVal(i, poly, swappedPoly, pc); }
				if (predSplit(i - 1, swappedVal, maxVal, poly, swappedPoly, pc)) {
					final float val = linearYByX(maxVal, polyArg(i - 1, poly, swappedPoly, pc), polyVal(i - 1, poly, swappedPoly, pc), polyArg(i, poly, swappedPoly, pc), polyVal(i, poly, swappedPoly, pc));
					res[resArg(r, swappedPoly, k)] = maxVal; res[resVal(r, swappedPoly, k)] = val; ++r;
				}
			}
		}
		// Zero when every point is discarded; callers treat fewer than 9 elements, under three
		// points, as nothing to draw.
		return k * 3;
	}
	
	/**
	 * Splits a 4-point polygon (block size 4) into triangles 0-1-2 and 2-3-0, written with block
	 * size 6; the last vertex reads point 4, which wraps to 0.
	 */
	int triangulateQuad(final float[] poly, final float[] res) {
		for (int i = 0; i < 6; i++) {// делим четырёхугольник на два треугольника
			if (i < 3) {
				res[resArg(i, 0, 6)] = polyArg(i, poly, 0, 4);
				res[resVal(i, 0, 6)] = polyVal(i, poly, 0, 4);
			}
			else {
				res[resArg(i, 0, 6)] = polyArg(i - 1, poly, 0, 4);
				res[resVal(i, 0, 6)] = polyVal(i - 1, poly, 0, 4);
			}
			res[resOne(i, 6)] = 1;
		}
		return 18;
	}
	
	/**
	 * Under four points the input is copied unchanged, four go to triangulateQuad, and more become
	 * a fan of triangles (point i, vertex mean, point i+1), the last wrapping to point 0. Five
	 * points give 15 vertices and return 45, so res needs 9 floats per input point.
	 */
	int triangulatePolygon(final float[] poly, final int n, final float[] res) {
		int i = 0;
		final int pc = n / 3;
		if (pc < 4) {
			while (i < (pc * 3)) { res[i] = poly[i]; ++i; }
			return pc * 3;
		} else if (pc == 4) {
			return triangulateQuad(poly, res);
		}
		// веер треугольников вокруг центра полигона
		float centerX = 0f, centerY = 0f;
		while (i < pc) { centerX += polyArg(i, poly, 0, pc); centerY += polyVal(i, poly, 0, pc); ++i; }
		// i equals pc here, so the sums are divided by the point count.
		centerX /= i; centerY /= i; i = 0;
		while (i < pc) {
			final int t = i * 3;
			res[resArg(t, 0, 3 * pc)] = polyArg(i, poly, 0, pc); res[resVal(t, 0, 3 * pc)] = polyVal(i, poly, 0, pc); res[resOne(t, 3 * pc)] = 1;
			res[resArg(t + 1, 0, 3 * pc)] = centerX; res[resVal(t + 1, 0, 3 * pc)] = centerY; res[resOne(t + 1, 3 * pc)] = 1;
			res[resArg(t + 2, 0, 3 * pc)] = polyArg(++i, poly, 0, pc); res[resVal(t + 2, 0, 3 * pc)] = polyVal(i, poly, 0, pc); res[resOne(t + 2, 3 * pc)] = 1;
		}
		return pc * 9;
	}
	/**
	 * Shared scratch rectangle; the lock in drawImage keeps another thread from overwriting it
	 * between set and the draw.
	 */
	private final GUIRect drawImage_tmp_GUIRect = new GUIRect();
	public void drawImage(RenderContext rc, int index, int xPos, int yPos, float[] matrix) {
		drawImage(rc, items[index], xPos, yPos, matrix);
	}
	public void drawImage(RenderContext rc, GameImage gimg, int xPos, int yPos, float[] matrix) {
		synchronized (drawImage_tmp_GUIRect) {
			drawImage_tmp_GUIRect.set(gimg.xOffset, gimg.yOffset, gimg.width, gimg.height);
			drawImage(rc, image, drawImage_tmp_GUIRect, xPos, yPos, matrix);
		}
	}
	
	/**
	 * Instance scratch for the region drawImage, rewritten on every call.
	 */
	private int dst_x, dst_y, transform;
	/**
	 * Translation comes from mat[2] and mat[5]; scale and shear are not applied. The shift for a
	 * chosen transform puts the region where the matrix maps it on column vectors: ROT90 sends (x,
	 * y) to (-y, x), so a 20x10 region spans x from -10 to 0, and at xPos 100 with mat[2] 0 it is
	 * drawn from x 90.
	 */
	public void drawImage(RenderContext rc, final Image image, final GUIRect region, int xPos, int yPos, float[] mat) {
		final Graphics g = rc.graphics;
		dst_x = xPos + (int)mat[2];
		dst_y = yPos + (int)mat[5];
		transform = Sprite.TRANS_NONE;
		if (!(mat[0] == 1.0f && mat[4] == 1.0f && mat[1] == 0.0f && mat[3] == 0.0f)) {
			transform = getJ2METransform(mat);
			if (transform == Sprite.TRANS_ROT90) {
				dst_x -= region.size.height;
			} else if (transform == Sprite.TRANS_ROT180) {
				dst_x -= region.size.width; dst_y -= region.size.height;
			} else if (transform == Sprite.TRANS_ROT270) {
				dst_y -= region.size.width;
			} else if (transform == Sprite.TRANS_MIRROR) {
				 dst_x -= region.size.width;
			} else if (transform == Sprite.TRANS_MIRROR) {
				 dst_x -= region.size.width;
			} else if (transform == Sprite.TRANS_MIRROR_ROT90) {
				dst_x -= region.size.height; dst_y -= region.size.width; 
			} else if (transform == Sprite.TRANS_MIRROR_ROT180) {
				dst_y -= region.size.height; 
			}

		}
		g.drawRegion(image, region.point.x, region.point.y, region.size.width, region.size.height, transform, dst_x, dst_y, 0);
	}
	
	/**
	 * An identity linear part takes the direct path. Otherwise the region's corners go to screen
	 * space, are clipped to the current clip and triangulated, with the matching source
	 * coordinates kept in origCR.
	 */
	void drawImageRegion(RenderContext rc, final Image image, final GUIRect region, int xPos, int yPos, float[] mat) {
		final Graphics g = rc.graphics;
		if (mat[0] == 1.0f && mat[4] == 1.0f && mat[1] == 0.0f && mat[3] == 0.0f) {
			g.drawRegion(image,
					region.point.x, region.point.y, region.size.width, region.size.height, Sprite.TRANS_NONE,
					(int)(xPos + mat[2]), (int)(yPos + mat[5]), 0);
			return;
		}
		int j = 0;
		// mat may hold at most 9 elements; the position is folded into the translation so later
		// steps work in screen coordinates.
		final float[] mat2 = new float[9];
		for (int i = 0; i < mat.length; ++i) mat2[j++] = mat[i];
		mat2[2] += (float)xPos; mat2[5] += (float)yPos;
		final GUIRect clipRect = new GUIRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		// 72 floats hold 8 points after fan triangulation (8 times 9); clipping a quad against
		// four edges leaves at most 8 points.
		final float[] origCR = new float[3 * 4 * 2 * 3];
		j = 0;
		// Corners (0,0), (0,h), (w,h), (w,0) with a third block of ones, block size 4.
		final float[] axisRect = {
				0, 0, identityFloat(region.size.width), identityFloat(region.size.width),
				0, identityFloat(region.size.height), identityFloat(region.size.height), 0,
				1, 1, 1, 1,
		};
		for (int i = 0; j < origCR.length && i < axisRect.length; ++i) origCR[j] = axisRect[j++];
		final float[] origImage = new float[3 * 4 * 2 * 3];
		j = 0;
		for (int i = 0; j < origImage.length && i < axisRect.length; ++i) origImage[j] = axisRect[j++];
		final float[] resTr = new float[3 * 4 * 2 * 3];
		final float[] clipRes = new float[3 * 4 * 2 * 3];
		int n = 3 * 4;
		// Each corner is mapped per axis and clamped, and the source coordinate moves by the
		// clamped distance divided by the scale. Example: scale 2, translation -10, source x 0
		// maps to -10; with clip left 0 the source x becomes 5 and the screen x 0.
		if (mat2[1] == 0 && mat2[3] == 0 && mat2[0] != 0 && mat2[4] != 0) { // без поворота и наклона отсекаем прямоугольник напрямую
			for (int k = 0; k < 4; ++k) {
				clipRes[k] = mat2[0] * origImage[k] + mat2[2];
				if (clipRes[k] < clipRect.getLeft()) {
					origImage[k] += (clipRect.getLeft() - clipRes[k]) / mat2[0];
					clipRes[k] = identityFloat(clipRect.getLeft());
				} else if (clipRes[k] > clipRect.getRight()) {
					origImage[k] -= (clipRes[k] - clipRect.getRight()) / mat2[0];
					clipRes[k] = identityFloat(clipRect.getRight());
				}
				clipRes[k + 4] = mat2[4] * origImage[k + 4] + mat2[5];
				if (clipRes[k + 4] < clipRect.getTop()) {
					origImage[k + 4] += (clipRect.getTop() - clipRes[k + 4]) / mat2[4];
					clipRes[k + 4] = identityFloat(clipRect.getTop());
				} else if (clipRes[k + 4] > clipRect.getBottom()) {
					origImage[k + 4] -= (clipRes[k + 4] - clipRect.getBottom()) / mat2[4];
					clipRes[k + 4] = identityFloat(clipRect.getBottom());
				}
			}
			final float width = clipRes[2] - clipRes[0], height = clipRes[6] - clipRes[4];
			// Width and height between corners 0 and 2; under one pixel either way leaves nothing
			// visible.
			if ((width < 1 && width > -1) || (height < 1 && height > -1)) return;
			n = triangulateQuad(clipRes, resTr);
			n = triangulateQuad(origImage, origCR);
		} else {
			// Corners and mat2 go to Matrix.multiply, and its output is clipped against the left,
			// right, top and bottom edges in turn, alternating clipRes and resTr as source and
			// target; each stage stops once fewer than three points remain.
			Matrix.multiply(origCR, n, mat2, clipRes);
			n = cutPolygon(clipRes, n, identityFloat(clipRect.point.x), 0, false, resTr);
			if (n < 3 * 3) return; n = cutPolygon(resTr, n, identityFloat(clipRect.point.x + clipRect.size.width), 0, true, clipRes);
			if (n < 3 * 3) return; n = cutPolygon(clipRes, n, identityFloat(clipRect.point.y), 1, false, resTr);
			if (n < 3 * 3) return; n = cutPolygon(resTr, n, identityFloat(clipRect.point.y + clipRect.size.height), 1, true, clipRes);
			if (n < 3 * 3) return; n = triangulatePolygon(clipRes, n, resTr);
			// Mapping the triangles back through the inverse of mat2 gives each screen vertex its
			// source coordinates in origCR.
			final float invmat[] = new float[9];
			Matrix.invertMatrix(mat2, invmat);
			Matrix.multiply(resTr, n, invmat, origCR);
		}
	}
	
	/**
	 * Clips to the destination rectangle and draws a whole pre-transformed atlas offset so the
	 * item lands inside the clip, then restores the previous clip. For TRANS_MIRROR, an item at x
	 * offset 10 and width 20 in an atlas 100 wide starts at 100 - 10 - 20 = 70 in the mirrored
	 * copy, so the copy is drawn at dstX - 70.
	 */
	public void drawImage_DELME(RenderContext rc, GameImage image, int dstX, int dstY, int anchor, int transform, boolean mirrored) {
		final Graphics g = rc.graphics;
		final int preClipX = g.getClipX();
		final int preClipY = g.getClipY();
		final int preClipW = g.getClipWidth();
		final int preClipH = g.getClipHeight();
		if (transform != Sprite.TRANS_NONE && transform != Sprite.TRANS_MIRROR && transform != Sprite.TRANS_ROT180) {
			if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270) {
				// A quarter turn swaps the axes, so HCENTER subtracts half the item height: 10 for
				// a height of 20.
				if ((anchor & Graphics.HCENTER) != 0) dstX -= image.height >> 1; else if ((anchor & Graphics.RIGHT) != 0) dstX -= image.height;
				if ((anchor & Graphics.VCENTER) != 0) dstY -= image.width >> 1; else if ((anchor & Graphics.BOTTOM) != 0) dstY -= image.width;
			}
		} else {
			if ((anchor & Graphics.HCENTER) != 0) dstX -= image.width >> 1; else if ((anchor & Graphics.RIGHT) != 0) dstX -= image.width;
			if ((anchor & Graphics.VCENTER) != 0) dstY -= image.height >> 1; else if ((anchor & Graphics.BOTTOM) != 0) dstY -= image.height;
		}
		if (transform == Sprite.TRANS_NONE) {
			g.clipRect(dstX, dstY, image.width, image.height);
			g.drawImage(this.image, dstX - image.xOffset, dstY - image.yOffset, Graphics.TOP | Graphics.LEFT);
		} else if (transform == Sprite.TRANS_MIRROR) {
			g.clipRect(dstX, dstY, image.width, image.height);
			g.drawImage(this.imageMirror, dstX - (this.imageWidth - image.xOffset - image.width), dstY - image.yOffset, Graphics.TOP | Graphics.LEFT);
		} else if (transform == Sprite.TRANS_ROT180) {
			g.clipRect(dstX, dstY, image.width, image.height);
			g.drawImage(this.imageLeft, dstX - this.imageLeft.getWidth() + image.xOffset + image.width, dstY - this.imageLeft.getHeight() + image.yOffset + image.height, Graphics.TOP | Graphics.LEFT);
		} else if (transform == Sprite.TRANS_ROT90) {
			g.clipRect(dstX, dstY, image.width, image.height);
			g.drawImage(this.imageDown, dstX - (this.imageHeight - image.yOffset - image.height), dstY - image.xOffset, Graphics.TOP | Graphics.LEFT);
		} else if (transform == Sprite.TRANS_ROT270) {
			g.clipRect(dstX, dstY, image.width, image.height);
			g.drawImage(this.imageUp, dstX - image.yOffset, dstY - (this.imageWidth - image.xOffset - image.width), Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(preClipX, preClipY, preClipW, preClipH);
	}
	
	/**
	 * Layers with a nonzero mask are drawn only when it shares a bit with hideGroups. Alpha other
	 * than 255 enables white modulation only if it was off, and disables it after that layer. The
	 * high bit of spriteIndex adds a horizontal flip. Returns the next frame, wrapping: with 4
	 * frames, frame 3 gives 0; negatives clamp to 0.
	 */
	public int drawAnimationWithMatrix(RenderContext rc, int index, int xPos, int yPos, final int curFrameIndex, final float[] matrix, int hideGroups) {
		final Animation anim = animations[index];
		final int FRAME_KOEF = 1;
		int frameNum = curFrameIndex;
		if (frameNum < 0) frameNum = 0;
		final Animation.AnimationFrame frame = anim.getFrame(frameNum);
		for (int i = 0, n = frame.getLayerCount(); i < n; ++i) {
			final Animation.AnimationFrameLayer layer = frame.getLayer(i);
			final GameImage img = items[layer.spriteIndex & 0x7FFF];
			if ((layer.mask != 0) && ((layer.mask & hideGroups) == 0)) continue;
			boolean colorModulationDisabled = false;
			if (layer.alpha != 255 && !rc.isColorModulationEnabled()) {
				colorModulationDisabled = true;
				rc.setColorModulationEnabled(true);
				rc.setColorRGBA(255, 255, 255, layer.alpha);
			}
			final float[] matrix2 = ((layer.spriteIndex & 0x8000) != 0) ? Matrix.multiply(matrix, Matrix.getScaleMatrix(-1, 1)) : matrix;
			drawImage(rc, img, xPos, yPos, Matrix.multiply(layer.matrix, matrix2));
			if (layer.alpha != 255 && colorModulationDisabled) {
				rc.setColorModulationEnabled(false);
			}
		}
		return ((frameNum + FRAME_KOEF) < anim.getFramesCount() ? frameNum + FRAME_KOEF : 0);
	}
	public int drawAnimation(RenderContext rc, int index, int xPos, int yPos, final int curFrameIndex, int hideGroups, boolean mirrored) {
		return drawAnimation(rc, animations[index], xPos, yPos, curFrameIndex, hideGroups, mirrored);
	}
	public int drawAnimation(RenderContext rc, final Animation anim, int xPos, int yPos, final int curFrameIndex, int hideGroups, boolean mirrored) {
		// Negatives clamp to 0 and indices past the end wrap, so 10 with 4 frames gives 2; anim
		// needs at least one frame or the modulo divides by zero.
		int frameNum = (curFrameIndex >= 0 ? curFrameIndex : 0);
		frameNum = (frameNum < anim.getFramesCount() ? frameNum : frameNum % anim.getFramesCount());
		final Animation.AnimationFrame frame = anim.getFrame(frameNum);
		for (int i = 0, n = frame.getLayerCount(); i < n; ++i) {
			final Animation.AnimationFrameLayer layer = frame.getLayer(i);
			if ((layer.alpha == 0)) continue;
			// The low 15 bits are the item index. In drawAnimationWithMatrix the high bit selects
			// a horizontal mirror.
			GameImage img = items[layer.spriteIndex & 0x7FFF];
			if (layer.mask != 0 && ((layer.mask & hideGroups) == 0)) continue;
			boolean colorModulationDisabled = false;
			// With modulation already on, only the top byte of the current color is replaced
			// (0x80FF0000 with alpha 0x40 becomes 0x40FF0000), and it is not restored after the
			// layer.
			if (rc.isColorModulationEnabled()) {
				rc.setColorRGBA((rc.getColorRGBA() & 0xffffff) | ((layer.alpha & 0xff) << 24));
			} else {
				rc.setColorModulationEnabled(true);
				rc.setColorRGBA(255, 255, 255, layer.alpha);
				colorModulationDisabled = true;
			}
			// The flip applies when exactly one of the high bit and mirrored is set, so both
			// together cancel.
			final float[] layerMatrix = ((((layer.spriteIndex & 0x8000) != 0) != mirrored) ? Matrix.multiply(layer.matrix, Matrix.getScaleMatrix(-1, 1)) : layer.matrix);
			drawImage(rc, img, xPos, yPos, layerMatrix);
			if (colorModulationDisabled) {
				rc.setColorModulationEnabled(false);
			}
		}
		// Each frame counts its own draws on the shared frame object, so every caller of this
		// animation advances it. With drawCountMax 3 and a count starting at 0, two calls return
		// the same index and the third the next.
		frame.setDrawCount(frame.getDrawCount() + 1);
		if (frame.getDrawCount() >= frame.getDrawCountMax()) {
			frame.setDrawCount(0);
			++frameNum;
			if (frameNum >= anim.getFramesCount()) {
				return 0;
			}
		}
		return frameNum;
	}
	
	public Animation getAnimation(int id) { return animations[id]; }
	/**
	 * animations is null when the descriptor ended before the animation count.
	 */
	public int getAnimationsCount() { return animations.length ; }
	
	/**
	 * Also empties the name table, so each init starts from nothing instead of mixing with the
	 * previous sheet.
	 */
	private void reset() {
		fileName = null;
		items = null;
		imageMirror = null; imageLeft = null; imageDown = null; imageUp = null;
		image = null;
		imageHeight = 0; imageWidth = 0;
		animations = null;
		names.items.clear();
	}
	
	/**
	 * Returns its argument unchanged; calls only widen int arguments to float.
	 */
	private final float identityFloat(float f) {
		return f;
	}
	
	int ARGB2ABGR(int ARGB) {
		// Swaps the low and third bytes, keeping alpha and green: 0x11223344 becomes 0x11443322.
		// Shift binds tighter than &, so 0xFF << 16 is the mask 0xFF0000.
		return (ARGB & 0xFF) << 16 | (ARGB & ~0xFF00FF | (ARGB & 0xFF << 16) >> 16);
	}
}
