/*
 * Wraps one drawable GUI element whose kind the constructor fixes in m_type: a frame animation
 * looked up by ID through an ImageManager, a solid color fill with an optional outline, or a
 * static image. Most getters and setters check m_type and ignore the call or return a default
 * value for kinds they do not apply to. draw renders one frame and returns the next frame index
 * reported by the image manager. drawAndAdvance stores that index and flags the engine as
 * animating, while drawTiled repeats the element across a clip rectangle with alignment offsets.
 * Scratch point, size and rect fields are reused by every call on an instance, so no allocation
 * happens per frame.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Objects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GUIAnimation {

    /**
     * Kind codes stored in m_type; no method changes m_type after construction.
     */
    public static final int	TYPE_ANIMATION	= 0;
    public static final int	TYPE_SOLID_COLOR	= 1;
    public static final int	TYPE_IMAGE	= 2;

    protected int m_type;
    protected ImageManager	m_imageManager;
    protected int m_fillColor;
    protected int m_animationID;
    protected int m_currentFrame;
    protected boolean	m_loop;
    protected boolean	m_finished;
    protected GUISize m_fillSize;
	protected int	m_blendMode;

    protected Image m_solidImage;
	protected int	m_rectColor;
	protected boolean m_tile;
    protected int m_alignment;
    protected int m_alpha;
	protected Image m_alphaMask;
	protected int m_alphaColorLayer;

    GUIAnimation(ImageManager imageManager, int animationID) {

        m_type = TYPE_ANIMATION;

        m_imageManager = imageManager;
        m_fillColor = 0x0;
        m_animationID = animationID;
        m_currentFrame = 0;
        m_loop = true;
        m_finished = false;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
		// The manager is dereferenced without a check by getAnimation and draw, so a null one is
		// rejected here.
		Objects.requireNonNull(imageManager);
    }

    GUIAnimation(ImageManager imageManager, int animationID, boolean loop) {

        m_type = TYPE_ANIMATION;

        m_imageManager = imageManager;
        m_fillColor = 0x0;
        m_animationID = animationID;
        m_currentFrame = 0;
        m_loop = loop;
        m_finished = false;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
		Objects.requireNonNull(imageManager);
    }

    /**
     * The outline color -1 disables drawRect in draw; m_fillSize stays unset, so setFillSize must
     * run before a plain draw, while drawTiled supplies its own size.
     */
    GUIAnimation(int fillColor) {
        m_type = TYPE_SOLID_COLOR;
        m_fillColor = fillColor;
        m_rectColor = -1;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
    }
    
    GUIAnimation(int fillColor, int rectColor) {
        m_type = TYPE_SOLID_COLOR;
        m_fillColor = fillColor;
        m_rectColor = rectColor;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
    }

    GUIAnimation(Image image) {
        m_type = TYPE_IMAGE;
        m_solidImage = image;
        m_fillColor = 0x0;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
    }


    GUIAnimation() {
        m_type = TYPE_ANIMATION;
        m_imageManager = null;
        m_fillColor = 0x0;
        m_animationID = -1;
        m_currentFrame = 0;
        m_loop = false;
        m_finished = false;
		m_tile = true;
		m_alignment = 0;
		m_blendMode = 0;
		m_alpha = 255;
		m_alphaColorLayer = 0;
    }

    //--------------------------------------------------------------------------

	int getFrameCount() {
		// Non-animation kinds count as one frame; an animation the manager cannot find yields 0.
		if( m_type != TYPE_ANIMATION ) return 1;
		
		int count = 0;
		Animation anim = getAnimation();
		if( null != anim ) count = anim.getFramesCount();
		return count;
	}
	//--------------------------------------------------------------------------
	
	GUISize getSize() {
		// The solid color kind has no intrinsic size, so it falls through to 0x0, as do a missing
		// animation and a missing image.
		switch( m_type ) {
			case TYPE_ANIMATION:
				Animation anim = getAnimation();
				if( null != anim ) {
					return new GUISize(anim.getWidth() , anim.getHeight() );
				}
				break;
			case TYPE_IMAGE:
				if( null != m_solidImage ) {
					return new GUISize( m_solidImage.getWidth(), m_solidImage.getHeight() );
				}
				break;
		}
		
		return new GUISize(0, 0);
	}

	//--------------------------------------------------------------------------

    private final GUIPoint getMaxSize_minPoint = new GUIPoint();
	/**
	 * Scratch points reused on each getMaxSize call.
	 */
	private final GUIPoint getMaxSize_maxPoint = new GUIPoint();

	public void getMaxSize(final GUISize out) {
		
		switch( m_type ) {
			case TYPE_ANIMATION:
				final Animation animation = getAnimation();
				if (animation != null) {
					animation.getMinPoint(getMaxSize_minPoint);
					animation.getMaxPoint(getMaxSize_maxPoint);
					// The extent spans the min point to the max point, e.g. min (-4,-2) and max
					// (12,10) give a 16x12 size.
					out.set(getMaxSize_maxPoint.x - getMaxSize_minPoint.x, getMaxSize_maxPoint.y - getMaxSize_minPoint.y);
					return;
				}
				break;
			case TYPE_IMAGE:
				if( null != m_solidImage ) {
					out.set(m_solidImage.getWidth(), m_solidImage.getHeight());
					return;
				}
		}

		out.set(0, 0);
	}

    //--------------------------------------------------------------------------

    void setAnimationID(int animationID) {

        if ( m_type != TYPE_ANIMATION ) {
            return;
        }
        m_animationID = animationID;
    }

    int getAnimationID() {

        if ( m_type != TYPE_ANIMATION ) {
            return -1;
        }
        return m_animationID;
    }

    Animation getAnimation() {

        if ( m_type != TYPE_ANIMATION ) {
            return null;
        }
        // The lookup repeats on every call, so a new ID from setAnimationID takes effect on the
        // next draw.
        Animation anim = m_imageManager.getAnimation(m_animationID);
        return anim;
    }

    void setLoop(boolean loop) {

        if ( m_type != TYPE_ANIMATION ) {
            return;
        }
        m_loop = loop;
    }

    boolean getLoop() {

        if ( m_type != TYPE_ANIMATION ) {
            return false;
        }
        return m_loop;
    }

    void setCurrentFrame(int currentFrame) {

        if ( m_type != TYPE_ANIMATION ) {
            return;
        }
        m_currentFrame = currentFrame;
    }

    int getCurrentFrame() {

        if ( m_type != TYPE_ANIMATION ) {
            return -1;
        }
        return m_currentFrame;
    }

    void setFinished(boolean finished) {

        if ( m_type != TYPE_ANIMATION ) {
            return;
        }
        m_finished = finished;
    }

    boolean getFinished() {

        if ( m_type != TYPE_ANIMATION ) {
            // Non-animation kinds always report themselves finished.
            return true;
        }
        return m_finished;
    }

    /**
     * Copies the animation's text rectangle, or a zero rectangle for other kinds and a missing
     * animation.
     */
    public void getRect(int id, final GUIRect out) {
        if ( m_type != TYPE_ANIMATION ) {
            out.set(0,0,0,0);
        } else {
            final Animation animation = getAnimation();
            if( animation != null ) {
                animation.getTextRect(out);
            } else {
                out.set(0,0,0,0);
            }
        }
    }
    
    //--------------------------------------------------------------------------

    //  fill parameters
    void setFillSize(GUISize size) {
        if ( m_type != TYPE_SOLID_COLOR ) {
            return;
        }
        m_fillSize = size;
    }

    GUISize getFillSize() {
        // Other kinds get a fresh empty size; a solid color whose size was never set returns null.
        if ( m_type != TYPE_SOLID_COLOR ) {
            return new GUISize();
        }
        return m_fillSize;
    }

    void setFillColor(int color) {
        if ( m_type != TYPE_SOLID_COLOR ) {
            return;
        }
        m_fillColor = color;
    }

    int getFillColor() {
        if ( m_type != TYPE_SOLID_COLOR ) {
            return -1;
        }
        return m_fillColor;
    }

	void setRectColor(int color) {
        if ( m_type != TYPE_SOLID_COLOR ) {
            return;
        }
        m_rectColor = color;
    }

    int getRectColor() {
        if ( m_type != TYPE_SOLID_COLOR ) {
            return -1;
        }
        return m_rectColor;
    }

    
	/**
	 * Unlike the other setters, this applies to every kind, but only the image kind draws it.
	 */
	void setSolidImage(Image img) {
    	m_solidImage = img;
    }
    
    Image getSolidImage() {
    	return m_solidImage;
    }

    int draw(RenderContext rc, int x, int y) {
        return draw( rc, x, y, false, 0, false );
    }

	private final GUIPoint draw_tmp_Point = new GUIPoint();

	/**
	 * Returns the next frame index from the image manager, or 0 for the other kinds and for a
	 * missing animation.
	 */
	int draw(RenderContext rc, int x, int y, boolean requiresOffset, int renderableAnimationGroup, boolean hTransform) {

        final Graphics g = rc.graphics;

		switch (m_type) {
			case TYPE_ANIMATION: {
				final Animation animation = m_imageManager.getAnimation(m_animationID);
				if( animation == null ) {
					break;
				}
				// The animation's own offset is applied first, then the min point is subtracted,
				// so both shifts apply independently.
				if( requiresOffset ) {
					animation.getOffset( draw_tmp_Point );
					x += draw_tmp_Point.x;
					y += draw_tmp_Point.y;
				}
				// Subtracting the min point puts the bounding box's top-left at the requested
				// position, e.g. min (-4,-2) drawn at (10,20) renders from origin (14,22).
				animation.getMinPoint(draw_tmp_Point);
				x -= draw_tmp_Point.x;
				y -= draw_tmp_Point.y;
				
				int newFrame = m_imageManager.drawAnimation(rc, animation, x, y, m_currentFrame, renderableAnimationGroup, hTransform);
				// A non-looping animation counts as finished once the manager wraps back to frame
				// 0.
				if ( !m_loop && newFrame == 0) {
					m_finished = true;
				} else {
					m_finished = false;
				}
				return newFrame;
			}
			case TYPE_SOLID_COLOR:
				if( !m_fillSize.isEmpty() ) {
					final int savedColor = g.getColor();
					// -1 means no fill; the outline check below uses -1 in the same way.
					if( m_fillColor != -1 ) { 
						rc.setColorRGBA( m_fillColor );
						g.fillRect( x, y, m_fillSize.width, m_fillSize.height );
					}
					if( m_rectColor != -1 ) {
						rc.setColorRGBA( m_rectColor );
						// drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the
						// outline inside the filled area.
						g.drawRect( x, y, m_fillSize.width-1, m_fillSize.height-1 );
					}
					// Restores the caller's color so that later drawing is not tinted.
					rc.setColorRGBA( savedColor );
				}
				break;
			case TYPE_IMAGE:
				
				if( null != m_solidImage ) {
					if( m_blendMode == 0 ) {
						g.drawImage( m_solidImage, x,y, 0);
					} else {
						g.drawImage(m_solidImage, x, y, 0);
					}
				}
				
				break;
		}

        return 0;
    }

    void drawAndAdvance(RenderContext rc, int x, int y) {
        drawAndAdvance( rc, x, y, false );
    }

    void drawAndAdvance(RenderContext rc, int x, int y, boolean requiresOffset) {
        drawAndAdvance( rc, x, y, requiresOffset, 0, false );
    }

    /**
     * The returned frame is stored only while the animation continues, so a finished non-looping
     * animation keeps its last m_currentFrame and does not mark the engine active.
     */
    void drawAndAdvance(RenderContext rc, int x, int y, boolean requiresOffset, int renderableAnimationGroup, boolean hTransform) {
        final int newFrame = draw(rc, x, y, requiresOffset, renderableAnimationGroup, hTransform);
		if( m_type == TYPE_ANIMATION ) {
			if (!m_loop && newFrame == 0) {
				m_finished = true;
			} else {
				final GUIEngine guiEngine = GUIEngine.getGUIEngine();
				guiEngine.setAnimationActive();
				m_finished = false;
				m_currentFrame = newFrame;
			}
		}

    }

	/**
	 * Scratch state for drawTiled, reused across calls.
	 */
	private final GUIRect drawTiled_oldClip = new GUIRect();
	private final GUISize drawTiled_tileSize = new GUISize();
	private final GUIPoint drawTiled_offset = new GUIPoint();

	//--------------------------------------------------------------------------

	public void drawTiled(RenderContext rc, GUIRect rect) {
		drawTiled( rc, rect, false );
	}

	public void drawTiled(RenderContext rc, GUIRect clipRect, boolean requiresOffset) {

		if (rc == null) {
			return;
		}
		
		final Graphics g = rc.graphics;
		
		// Saves the clip so it can be restored at the end after intersecting with clipRect.
		GUIEngine.getClippingRect(g, drawTiled_oldClip);
		if( requiresOffset && getAnimation() != null ) {
			final Animation animation = m_imageManager.getAnimation(m_animationID);
			animation.getOffset( drawTiled_offset );
			
            // Shifts the caller's rectangle in place, so the caller sees the offset clipRect
            // afterwards.
            clipRect.point.x += drawTiled_offset.x;
            clipRect.point.y += drawTiled_offset.y;
		}		
		GUIEngine.intersectClippingRect(g, clipRect);
		
		switch( m_type ) {
			case TYPE_IMAGE:
			case TYPE_ANIMATION:
			
				getMaxSize(drawTiled_tileSize );
				// A zero tile dimension would make the loops below step by 0 and never end.
				if( drawTiled_tileSize.width == 0 || drawTiled_tileSize.height == 0 ) {
					break;
				}
				
				int newFrame = 0;
				
				int maxY = clipRect.point.y + clipRect.size.height;
				int maxX = clipRect.point.x + clipRect.size.width;
				
				// Leftover width and height after whole tiles, used to place partial tiles
				// according to m_alignment.
				int remX = clipRect.size.width % drawTiled_tileSize.width;
				int remY = clipRect.size.height % drawTiled_tileSize.height;
				
				int offsetX = 0;
				int offsetY = 0;
				
				// horizontal alignment: 2 = center, 1 = right, otherwise left
				switch( m_alignment & 3 ) {
					case 2 : {
						// Centering splits the leftover between both edges, e.g. width 100 and
						// tile 30 give rem 10 and offsetX 5-15=-10, so tiles start at -10 and 20
						// pixels show at each edge.
						offsetX = remX >> 1;
						if( 0 != remX ) {
							offsetX -= ( drawTiled_tileSize.width >> 1 );
						}
					}; break;
					case 1 : {
						// Right alignment makes the last tile end exactly at the right edge, e.g.
						// rem 10 with tile 30 starts at -20; when rem is 0 an extra tile starts a
						// full tile left and is clipped away.
						offsetX = drawTiled_tileSize.width - remX;
						offsetX = - offsetX;
					}; break;
					default: { offsetX = 0; }
				}
				
				// vertical alignment: 8 = center, 4 = bottom, otherwise top
				switch( m_alignment & 0xc ) {
					case 8 : {
						// Same scheme as the horizontal center, using heights.
						offsetY = remY >> 1;
						if( 0 != remY ) {
							offsetY -= ( drawTiled_tileSize.height >> 1 );
						}
					}; break;
					case 4: {
						offsetY = drawTiled_tileSize.height - remY;
						offsetY = - offsetY;
						
					}; break;
					default : { offsetY = 0; }
				}
				int y = clipRect.point.y + offsetY;
				// Each tile draws the same m_currentFrame; only the last tile's returned frame is
				// kept.
				while (y < maxY) {
					int x = clipRect.point.x + offsetX;
					while (x < maxX) {
						newFrame = draw(rc, x, y);
						x += drawTiled_tileSize.width;
					}
					y += drawTiled_tileSize.height;
				}
		
				// The frame advances unless a non-looping animation wrapped to 0; the image kind
				// returns 0 and reports no loop, so it never advances.
				if (newFrame != 0 || getLoop()) {
					
					GUIEngine.getGUIEngine().setAnimationActive();
					setCurrentFrame(newFrame);
				}
				
				break;

			case TYPE_SOLID_COLOR :
				 // Temporarily fills the whole clip rectangle, then restores the configured fill
				 // size.
				 final GUISize tmpSize = m_fillSize;
				 m_fillSize = clipRect.size;
				 draw(rc, clipRect.point.x, clipRect.point.y);
				 m_fillSize = tmpSize;
				break;
				
		}

		// Restores the clip saved at the start.
		GUIEngine.setClippingRect(g, drawTiled_oldClip);
	}

	public final void setTile(boolean tile) {      
		m_tile = tile;
    }

    public final boolean getTile() {
        return m_tile;
    }
}
