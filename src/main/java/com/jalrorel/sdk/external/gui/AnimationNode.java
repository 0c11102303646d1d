/*
 * Wraps an animation held by an ImageManager, kept as an index and looked up again on each
 * getAnimation call, together with a current frame and a play flag; the render and resize hooks
 * are empty or return false.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

/**
 * Animation with parameters
 */
class AnimationNode {
    private ImageManager imageManager = null;

    private int iAnimationIndex = 0;
    private int iCurrentFrame = 0;
    private int iFramesCount = 0;

    private boolean bPlay = false;

    public AnimationNode(ImageManager im, int animationIndex, boolean playState) {
        imageManager = im;
        iAnimationIndex = animationIndex;

        bPlay = playState;

        // The frame count is read once here, and setCurrentFrame checks frame numbers against this
        // cached value.
        iFramesCount = getAnimation().getFramesCount();
        setCurrentFrame(0);
    }

    /**
     * Get animation this node refers to.
     */
    public Animation getAnimation() {
        return imageManager.getAnimation(iAnimationIndex);
    }

    public void setCurrentFrame(int frameNumber) {
        // Any out-of-range number, negative or too large, resets to frame 0, so nextFrame wraps:
        // with 3 frames it goes 1, 2, 0.
        if(frameNumber >= 0 && frameNumber < iFramesCount) {
            iCurrentFrame = frameNumber;
        } else {
            iCurrentFrame = 0;
        }
    }

    public int getCurrentFrame() {
        return iCurrentFrame;
    }

    public int nextFrame() {
        setCurrentFrame(iCurrentFrame+1);
        return iCurrentFrame;
    }

    public void setPlay(boolean play) {
        bPlay = play;
    }

    public boolean isPlay() {
        return bPlay;
    }

    public void onRender(RenderContext rc) {
    }

    public boolean isHorizontalResizeable() {
        return false;
    }

    public boolean isVerticalResizeable() {
        return false;
    }
}
