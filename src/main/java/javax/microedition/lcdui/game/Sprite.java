/*
 * Animates frames cut from one image in a grid. setImage slices the image into equal cells and
 * records each cell's top-left corner in frames. sequence maps animation steps to those raw
 * frames, and paint draws the cell for the current step with the current transform. setTransform
 * maps the bounds around the reference pixel so that pixel stays fixed on screen, and it updates
 * the position, size and reference offset. setImage undoes the transform, changes the size and
 * then reapplies the transform.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    /**
     * The transform codes run from 0 to 7; setTransform checks that range and uses each code as an
     * index into TRANS_2_NONE.
     */
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_ROT90 = 5;
    // Inverse of each transform, used to undo the current one.
    private static final int[] TRANS_2_NONE = new int[]{TRANS_NONE, TRANS_MIRROR_ROT180, TRANS_MIRROR, TRANS_ROT180, TRANS_MIRROR_ROT270, TRANS_ROT270, TRANS_ROT90, TRANS_MIRROR_ROT90};

    private Image image = null;
    /**
     * Starts at -1, so the first setImage always sees a size change and resets the collision
     * rectangle.
     */
    private int iRawFrameW = -1;
    private int iRawFrameH = -1;
    /**
     * frames[i] holds {x, y}, the top-left corner of cell i in the image, numbered row by row.
     */
    private int[][] frames = new int[0][];
    private int[] sequence = new int[0];
    /**
     * True while sequence is the identity 0..n-1; setImage then rebuilds it when the frame count
     * changes.
     */
    private boolean bDefaultSequence = true;
    /**
     * Offset of the reference pixel from the current, possibly transformed, top-left corner.
     */
    private int iReferencePixelX = 0;
    private int iReferencePixelY = 0;
    /**
     * Index into sequence, not into frames.
     */
    private int iCurrentFrameSequenceIndex = 0;
    private final android.graphics.Rect collisionRectangle = new android.graphics.Rect();
	private int transform = TRANS_NONE;
	/**
	 * Scratch objects reused by setTransform on each call.
	 */
	private final android.graphics.Matrix tmpMtrx = new android.graphics.Matrix();
	private final android.graphics.RectF tmpRectF = new android.graphics.RectF();
	private final float[] tmpPoint = new float[2];

    public Sprite(Image _image, int _w, int _h) {
        super();
        setImage(_image, _w, _h);
        setPosition(0, 0);
        setVisible(true);
        defineReferencePixel(0, 0);
        setTransform(TRANS_NONE);
    }

    /**
     * The frames array is copied, but its inner {x, y} arrays are shared with the source. The
     * bounds and reference offset are copied already transformed, so no transform is reapplied.
     */
    public Sprite(Sprite _src) {
        super();
        image = _src.image;
        iRawFrameW = _src.iRawFrameW;
        iRawFrameH = _src.iRawFrameH;
        frames = new int[_src.frames.length][];
        System.arraycopy(_src.frames, 0, frames, 0, frames.length);
        sequence = new int[_src.sequence.length];
        System.arraycopy(_src.sequence, 0, sequence, 0, sequence.length);
        bDefaultSequence = _src.bDefaultSequence;
        iReferencePixelX = _src.iReferencePixelX;
        iReferencePixelY = _src.iReferencePixelY;
        iCurrentFrameSequenceIndex = _src.iCurrentFrameSequenceIndex;
        collisionRectangle.set(_src.collisionRectangle);
        transform = _src.transform;
        setPosition(_src.getX(), _src.getY());
        setVisible(_src.isVisible());
        iW = _src.getWidth();
        iH = _src.getHeight();
    }

    public Sprite(Image _image) {
        // Uses the whole image as a single frame.
        this(_image, _image.getWidth(), _image.getHeight());
    }

    public void defineReferencePixel(int _x, int _y) {
        iReferencePixelX = _x;
        iReferencePixelY = _y;
    }

    /**
     * Moves the sprite so its reference pixel lands on (x, y); with the position at (10,10) and an
     * offset of (4,4), a target of (20,20) moves it by (6,6) to (16,16).
     */
    public void setRefPixelPosition(int _x, int _y) {
        move(_x - getRefPixelX(), _y - getRefPixelY());
    }

    public int getRefPixelX() {
        return getX() + iReferencePixelX;
    }

    public int getRefPixelY() {
        return getY() + iReferencePixelY;
    }

    public void setFrame(int _index) {
        if (_index < 0 || _index >= sequence.length) {
            throw new IndexOutOfBoundsException();
        }
        iCurrentFrameSequenceIndex = _index;
    }

    public final int getFrame() {
        return iCurrentFrameSequenceIndex;
    }

    public int getRawFrameCount() {
        return frames.length;
    }

    public int getFrameSequenceLength() {
        return sequence.length;
    }

    /**
     * Wraps forward: with a sequence of length 3, index 2 goes to 0.
     */
    public void nextFrame() {
        iCurrentFrameSequenceIndex++;
        iCurrentFrameSequenceIndex = (iCurrentFrameSequenceIndex >= sequence.length) ? 0 : iCurrentFrameSequenceIndex;
    }

    public void prevFrame() {
        iCurrentFrameSequenceIndex--;
        // Wraps backward: index 0 goes to length - 1.
        iCurrentFrameSequenceIndex = (iCurrentFrameSequenceIndex <= -1) ? sequence.length - 1 : iCurrentFrameSequenceIndex;
    }

    @Override
    public final void paint(Graphics _g) {
        if (!isVisible()) {
            return;
        }
        _g.drawRegion(image, frames[sequence[iCurrentFrameSequenceIndex]][0],
                frames[sequence[iCurrentFrameSequenceIndex]][1], iRawFrameW, iRawFrameH,
                transform, getX(), getY(), 0 | Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Null restores the identity sequence over all raw frames. Otherwise every entry must be a
     * valid raw frame index, and the array is copied.
     */
    public void setFrameSequence(int[] _sequence) {
		final int iRawFrameCount = getRawFrameCount();
        if (_sequence == null) {
            bDefaultSequence = true;
            sequence = new int[iRawFrameCount];
            for (int i = 0; i < sequence.length; i++) {
                sequence[i] = i;
            }
            return;
        }
        bDefaultSequence = false;
        if (_sequence.length < 1) {
            throw new IllegalArgumentException();
        }
        sequence = new int[_sequence.length];
        for (int i = 0; i < sequence.length; i++) {
			if(_sequence[i] < 0 || _sequence[i] >= iRawFrameCount) {
				throw new ArrayIndexOutOfBoundsException();
			}
            sequence[i] = _sequence[i];
        }
    }

    /**
     * A 64x32 image with 16x16 cells gives 4 columns and 2 rows, so 8 frames; frames[5] is
     * {16,16}.
     */
    public void setImage(Image _image, int _w, int _h) {
		if(_w < 1 || _h < 1) {
			throw new IllegalArgumentException();
		}
		if(_image.getWidth() % _w != 0 || _image.getHeight() % _h != 0) {
			throw new IllegalArgumentException();
		}
        final int iTmpTrans = transform;
        final int iOldLen = frames.length;
        final int iOldW = iRawFrameW;
        final int iOldH = iRawFrameH;
        image = _image;
        iRawFrameW = _w;
        iRawFrameH = _h;
        int iColumns = image.getWidth() / iRawFrameW;
        int iRows = image.getHeight() / iRawFrameH;
        int iNewArrLen = iColumns * iRows;
        frames = new int[iNewArrLen][2];
        for (int y = 0, i = 0; y < iRows; y++) {
            for (int x = 0; x < iColumns; x++) {
                frames[i][0] = x * iRawFrameW;
                frames[i][1] = y * iRawFrameH;
                i++;
            }
        }
        // When the frame count does not shrink, a custom sequence and the current index are kept.
        // When it shrinks, the sequence is reset and the frame goes back to 0, so the old indices
        // stay in range.
        if (iNewArrLen >= iOldLen) {
            if (bDefaultSequence) {
                setFrameSequence(null);
            }
        } else {
            setFrameSequence(null);
            setFrame(0);
        }
        // The collision rectangle is reset only when the cell size changes.
        if (iRawFrameW != iOldW || iRawFrameH != iOldH) {
            defineCollisionRectangle(0, 0, iRawFrameW, iRawFrameH);
        }
        // Undo the current transform against the old bounds before they are replaced.
        setTransform(TRANS_NONE);
        // With the transform undone, the bounds become the raw cell size. The transform is then
        // forced to NONE, so setTransform(iTmpTrans) sees a change and reapplies the old transform
        // around the reference pixel.
        iW = iRawFrameW;
        iH = iRawFrameH;
		transform = TRANS_NONE;
		setTransform(iTmpTrans);
    }

    /**
     * Stored as a Rect whose right and bottom edges are x + w and y + h; the values are not
     * validated.
     */
    public void defineCollisionRectangle(int _x, int _y, int _w, int _h) {
        collisionRectangle.set(_x, _y, _x + _w, _y + _h);
    }

    /**
     * Does nothing when the transform is unchanged. Otherwise it maps the bounds and the reference
     * pixel back through the inverse of the old transform, then forward through the new one, both
     * about the reference pixel. The mapped rectangle gives the new position, size and reference
     * offset.
     */
    public void setTransform(int _transform) {
        if (_transform < TRANS_NONE || _transform > TRANS_MIRROR_ROT90) {
            throw new IllegalArgumentException();
        }
        if (transform != _transform) {
			// Inclusive bounds, hence the -1 here and the +1 below: a width of 10 becomes left 0
			// and right 9, and width() + 1 gives 10 again.
			tmpRectF.set(getX(), getY(),
				getX() + getWidth() - 1, getY() + getHeight() - 1);
			tmpPoint[0] = getRefPixelX();
			tmpPoint[1] = getRefPixelY();
			if(transform != TRANS_NONE) {
				// The position is not changed until later, so both mappings pivot on the same
				// reference pixel.
				AndroidUtils.fillTransformMatrix(tmpMtrx, TRANS_2_NONE[transform],
					getRefPixelX(), getRefPixelY()
				);
				tmpMtrx.mapRect(tmpRectF);
				tmpMtrx.mapPoints(tmpPoint);
			}
            transform = _transform;
            if(_transform != TRANS_NONE) {
				AndroidUtils.fillTransformMatrix(tmpMtrx, _transform, 
					getRefPixelX(), getRefPixelY()
				);
				tmpMtrx.mapRect(tmpRectF);
				tmpMtrx.mapPoints(tmpPoint);
            }
			// The int casts truncate the mapped float coordinates toward zero.
			setPosition((int) tmpRectF.left, (int) tmpRectF.top);
			iW = (int)(tmpRectF.width()) + 1;
			iH = (int)(tmpRectF.height()) + 1;
			iReferencePixelX = (int)(tmpPoint[0])-getX();
			iReferencePixelY = (int)(tmpPoint[1])-getY();
        }
    }

	// Collision detection is not implemented.
    public final boolean collidesWith(Sprite _sprite, boolean _pixelLevel) {
		System.out.println("Sprite STUB !!!");
		return false;
    }
	
	/**
	 * Returns false for any tiled layer.
	 */
	public final boolean collidesWith(TiledLayer _tiledLayer, boolean _pixelLevel) {
		System.out.println("Sprite STUB !!!");
		return false;
	}
	
    /**
     * Returns false for any image and offset.
     */
    public final boolean collidesWith(Image _image, int _x, int _y, boolean _pixelLevel) {
		System.out.println("Sprite STUB !!!");
		return false;
    }
}
