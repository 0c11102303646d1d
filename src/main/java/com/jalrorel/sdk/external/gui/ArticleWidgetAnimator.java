/*
 * Animates one article widget's full-text container between zero height and an expanded height
 * measured in init, by setting its minimum height. expand and collapse start a timed transition,
 * update advances it by the caller's time step, and animationComplete snaps to the end height and
 * notifies the observer with the widget index. Each height change flags a scroll check, run at the
 * next update, that keeps the growing text visible for the most recently started animator only.
 * init must run first, since setCurrentHeight uses the container init finds.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;

import java.util.Vector;

class ArticleWidgetAnimator {

    private ArticlesWidgetController widgetControllerWeakPtr = null;
    private GUILayout articlesContainerWeakPtr = null;
    private GUIWidget textContainerWeakPtr = null;

    private OnResultListener expandCompleteObserver = null;
    private OnResultListener collapseCompleteObserver = null;

    private final GUIPoint position = new GUIPoint();
    private final GUISize size = new GUISize();
    private final GUIPoint widgetScreenPoint = new GUIPoint();
    private final GUIPoint zero_point = new GUIPoint();

    private int widgetIndex;

    private int state;
    private long timerMax;
    private long timer;

    private int oldHeight;
    private int newHeight;
    private int currentHeight;
    /**
     * Only ever 0 in this class, so the collapsed state is zero height.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private int containerBottom;
    private int containerTop;

    private boolean inited;
    private boolean needUpdateScrollArea;

    /**
     * Static, so shared by all animators: the widgetAnimators index of the one whose expand or
     * collapse was started last; only that animator scrolls.
     */
    private static int lastActiveAnimatorIndex;

    public static final int ANIM_STATE_NONE = 0;
    public static final int ANIM_STATE_EXPAND = 1;
    public static final int ANIM_STATE_EXPANDED = 2;
    public static final int ANIM_STATE_COLLAPSE = 3;
    public static final int ANIM_STATE_COLLAPSED = 4;

    public ArticleWidgetAnimator(ArticlesWidgetController widgetController,
           int index) {
        widgetIndex = index;
        widgetControllerWeakPtr = widgetController;
        articlesContainerWeakPtr = widgetController.articlesContainer;
        state = ANIM_STATE_NONE;
        timerMax = 0;
        timer = 0;
        newHeight = 0;
        currentHeight = 0;
        collapsedHeight = 0;
        expandedHeight = 0;
        containerBottom = 0;
        containerTop = 0;
        inited = false;
        needUpdateScrollArea = false;
    }

    void init() {
        if(inited) {
            return;
        }

        final ArticlesWidgetController widgetController = widgetControllerWeakPtr;
        GUIWidget articleWidget = (GUIWidget) widgetController.articleWidgets
                .elementAt(widgetIndex);
        textContainerWeakPtr = widgetController.getWidget(articleWidget,
                widgetController.articleWidgetIDs, "fullTextContainer");
        GUIWidget textContainer = widgetController.getWidget(articleWidget,
                widgetController.articleWidgetIDs, "textPanel");
        GUIWidget gotoButton = widgetController.getWidget(articleWidget,
                widgetController.articleWidgetIDs, "gotoBtn");
        GUISize textContainerSize = new GUISize();
        textContainer.getSize(textContainerSize);
        GUISize gotoButtonSize = new GUISize();
        gotoButton.getSize(gotoButtonSize);
        // Padding is a quarter of the button height and is added even when the button is hidden;
        // e.g. text 200 and a visible 40-high button give 200 + 40 + 10 = 250.
        int padding = gotoButtonSize.height >> 2;
        expandedHeight = textContainerSize.height
                + (gotoButton.getVisible() ? gotoButtonSize.height : 0)
                + padding;
        setCurrentHeight(0);

        GUIWidget rootWidget = widgetController.getRootWidget();
        GUIWidget scrollerPane = widgetController.getWidget(rootWidget, widgetController.rootWidgetIDs,
                "scrollerPane");
        GUIPoint point = new GUIPoint();
        // containerTop and containerBottom are the screen y of the scroller pane's top and bottom
        // edges, used to bound scrolling.
        scrollerPane.windowToScreen(new GUIPoint(0, 0), point);
        containerTop = point.y;
        point = new GUIPoint();
        GUISize scrollerPaneSize = new GUISize();
        scrollerPane.getSize(scrollerPaneSize);
        scrollerPane.windowToScreen(new GUIPoint(0, scrollerPaneSize.height),
                point);
        containerBottom = point.y;
        inited = true;
    }

    void expand(int time, OnResultListener completeObserver) {
        if(state == ANIM_STATE_EXPAND || state == ANIM_STATE_EXPANDED) {
            return;
        }

        expandCompleteObserver = completeObserver;

        state = ANIM_STATE_EXPAND;
        timerMax = time;
        oldHeight = collapsedHeight;
        newHeight = expandedHeight;
        // Starting the timer in proportion to the current height lets a reversed animation
        // continue from where it is: height 60 of 120 with time 300 starts at 150.
        timer = (int) ((float) timerMax * currentHeight / newHeight);
        setCurrentHeight(currentHeight);
        setupLastActiveAnimatorIndex();
    }

    void collapse(int time, OnResultListener completeObserver) {
        if(state == ANIM_STATE_COLLAPSE || state == ANIM_STATE_COLLAPSED) {
            return;
        }

        collapseCompleteObserver = completeObserver;

        state = ANIM_STATE_COLLAPSE;
        timerMax = time;
        // Mirror of expand: height 90 of 120 with time 300 starts the timer at 75, since 90 is
        // reached a quarter of the way through collapsing.
        timer = (int) (timerMax * (1F - (float)currentHeight/expandedHeight));
        oldHeight = expandedHeight;
        newHeight = collapsedHeight;
        setupLastActiveAnimatorIndex();
    }

    void update(long timeStep) {

        // Runs before the state check so the height set by animationComplete is still scrolled
        // into view on the following call.
        if(needUpdateScrollArea) {
            updateScrollArea();
            needUpdateScrollArea = false;
        }

        switch (state) {
        case ANIM_STATE_NONE:
            return;
        case ANIM_STATE_EXPANDED:
            return;
        case ANIM_STATE_COLLAPSED:
            return;
        }

        // Checked before the step is applied, so the last interpolated height is below the target
        // and animationComplete snaps to it; a time of 0 completes on the first update.
        if(timer >= timerMax) {
            animationComplete();
            return;
        }

        int value = 0;
        switch (state) {
        case ANIM_STATE_EXPAND:
            // Linear interpolation used directly as the height, which works because the collapsed
            // height is 0; e.g. timer 150 of 300 expanding to 120 gives 60.
            value = (int) ((double) timer / timerMax * (newHeight - oldHeight));
            break;
        case ANIM_STATE_COLLAPSE:
            value = (int) ((1D - (double) timer / timerMax) * (oldHeight - newHeight));
            break;
        default:
            throw new IllegalStateException();
        }

        setCurrentHeight(value);
        timer += timeStep;
    }

    void animationComplete() {
        switch (state) {
        case ANIM_STATE_EXPAND:
            state = ANIM_STATE_EXPANDED;
            setCurrentHeight(expandedHeight);
            // The observer given to expand, like the one given to collapse below, is called
            // without a null check, so it must be supplied.
            expandCompleteObserver.onResult(new Integer(getWidgetIndex()));
            break;
        case ANIM_STATE_COLLAPSE:
            state = ANIM_STATE_COLLAPSED;
            setCurrentHeight(collapsedHeight);
            collapseCompleteObserver.onResult(new Integer(getWidgetIndex()));
            break;
        default:
            throw new IllegalStateException();
        }
        timer = 0;
    }

    private final void updateScrollArea() {
        if(state != ANIM_STATE_EXPAND && state != ANIM_STATE_EXPANDED) {
            return;
        }

        final ArticlesWidgetController widgetController = widgetControllerWeakPtr;
        int currentActiveAnimatorIndex = widgetController.widgetAnimators
                .indexOf(this);
        if(lastActiveAnimatorIndex != currentActiveAnimatorIndex) {
            return;
        }

        GUIWidget textContainer = textContainerWeakPtr;
        zero_point.set(0, 0);
        textContainer.windowToScreen(zero_point, position);
        textContainer.getSize(size);

        GUIWidget containerPane = articlesContainerWeakPtr.getParent();

        GUISize marginSize = containerPane.getRightBottomScrollMargin();

        int bottom = containerBottom - marginSize.height;
        // Overlap is how far the text's bottom passes the container bottom less the scroll margin;
        // e.g. limit 800 - 20 = 780 and text bottom 850 give 70.
        if(position.y + size.height > bottom) {
            int overlap = position.y + size.height - bottom;
            int index = getWidgetIndex();
            Vector articleWidgets = widgetController.articleWidgets;
            GUIWidget articleView = (GUIWidget) articleWidgets
                    .elementAt(index);
            zero_point.set(0, 0);
            articleView.windowToScreen(zero_point, widgetScreenPoint);
            int widgetScreenTop = widgetScreenPoint.y;

            int top = widgetScreenTop - overlap;
            // Capped so scrolling does not push the widget's top above the container: widget top
            // 100 and containerTop 60 give top 30, so overlap drops by 30 to 40.
            if(top < containerTop) {
                overlap -= (containerTop - top);
            }

            // The first and last articles snap to the top or bottom margin instead of scrolling by
            // the overlap.
            if(index == 0) {
                containerPane.scrollToTopMargin();
            } else if(index == articleWidgets.size() - 1) {
                containerPane.scrollToBottomMargin();
            } else {
                containerPane.scrollDown(overlap);
            }
        }
    }

    private void setCurrentHeight(int value) {
        // Takes a pooled size, changes only its height after reading the container's size into it,
        // and hands it back to the pool.
        GUISize size = GUISize.getPool().lock();
        GUIWidget textContainer = textContainerWeakPtr;
        textContainer.getSize(size);
        size.height = value;
        textContainer.setMinSize(size);
        currentHeight = value;
        needUpdateScrollArea = true;
        GUISize.getPool().free(size);
    }

    void setupLastActiveAnimatorIndex() {
        lastActiveAnimatorIndex = widgetControllerWeakPtr.widgetAnimators
                .indexOf(this);
    }

    public boolean isInited() {
        return inited;
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    public int getState() {
        return state;
    }
}
