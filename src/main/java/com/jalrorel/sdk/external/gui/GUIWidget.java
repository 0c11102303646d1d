/*
 * A node of a widget tree for a javax.microedition.lcdui screen. Each widget holds bounds, a
 * client area, three ordered child layers, a state bit mask with animated transitions, numbered
 * action spots, optional text and a scroll offset. The engine calls process() to fit sizes, lay
 * out, ease scrolling and recurse into children, and calls draw() and drawScreenTop() to paint the
 * same tree. Key and pointer input enter through onKeyEvent() and onReceivePointerEvent() and
 * become activateAction() calls on numbered spots. State changes go through setState(), which
 * picks matching animations and holds the new state as pending until those animations report
 * finished, which checkForTransitionFinish tests on every draw.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget owns its children through m_children and points back to its parent through m_parent.
 * addChild, removeChild, setLayer and the destroy methods keep those two links consistent. Most
 * getters hand out the live internal GUIRect, GUIPoint or GUISize objects, so callers that modify
 * what they receive change the widget directly.
 */
class GUIWidget {
    /**
     * Free text that toString prints next to the var name. Nothing else in this class reads it.
     */
    public String XML = null;
    private int m_id;
    private String m_var_name;

    protected GUIWidget m_parent;
    /**
     * destroyWithChildren clears this flag. While it is false, process() skips fitting, layout,
     * scrolling and child processing, so a destroyed widget that is still referenced stays inert.
     */
    protected boolean live;
    private Hashtable m_actions;
    /**
     * One child list per layer, indexed 0 to 2. Layer 0 children are placed in the client area,
     * move with the scroll offset and are the only ones tab navigation visits. Layer 1 children
     * are drawn after the border. Layer 2 children are drawn only by drawScreenTop. Within a list,
     * a later element is painted later and hit-tested earlier.
     */
    protected final Vector[] m_children = new Vector[3];
    /**
     * The child that setFocusedChild registered when it gained state bit 4. tabNext, tabPrevious
     * and the directional tab methods measure from it, and removeChild clears it when that child
     * leaves.
     */
    private GUIWidget m_focusedChild;
    private boolean m_allowHorizontalScroll;
    private boolean m_allowVerticalScroll;
    /**
     * m_scrollPosition is the offset currently subtracted in clientToWindow and drawText.
     * m_scrollTarget is the value processScroll moves it toward, one step per call.
     */
    private final GUIPoint m_scrollPosition;
    private final GUIPoint m_scrollTarget;
    /**
     * Rebuilt by updateScrollArea from the visible layer-0 children, the text size and the scroll
     * margins. scrollClipX and scrollClipY keep scroll values inside it, and they rebuild it when
     * it is empty.
     */
    private final GUIRect m_scrollArea;
    private final GUISize m_minSize;
    private final GUIRect m_bounds;
    /**
     * Holds the result of the last refreshing getBoundsWithChildren call. Calls with refresh false
     * only copy it out.
     */
    private final GUIRect m_bounds_w_children_cache;
    /**
     * Rectangle in this widget's window coordinates, inside m_bounds. Background, text and layer-0
     * children go here, and its origin is the offset that clientToWindow adds.
     */
    protected final GUIRect m_clientArea;
    /**
     * Used by bindingToTopLeft. The low two bits pick the horizontal anchor in the reference
     * rectangle and the next two bits pick the vertical anchor.
     */
    private int m_binding;
    /**
     * Used by alignToTopLeft with the same bit layout as m_binding, but it moves the widget by its
     * own size instead of the reference size.
     */
    private int m_alignment;
    private int m_layer;
    /**
     * Bit flags read by fit(). Bit 1 means fit to the background animation. Bits 2 and 4 fit the
     * width and height to the text. Bits 8 and 0x10 fit the width and height to the layer-0
     * children.
     */
    private int m_fitType;
    private boolean m_windowBackgroundUnderBorders;
    /**
     * Three copies of the state mask. setState writes only m_nextState. stateTransitionFinished
     * shifts current into previous and next into current. While current and next differ, a
     * transition is running and getStateAnimation serves transition animations. The starting value
     * 3 sets the bits that setVisible and setEnabled control.
     */
    private int m_previousState;
    private int m_currentState;
    private int m_nextState;
    /**
     * A tab index of -1 keeps this widget out of every tab search. Among the other children, a
     * smaller index comes earlier in tab order.
     */
    private int m_tabIndex;
    /**
     * Maps a spot key to a Vector of GUIWidgetAnimation entries, each tagged with a state value
     * and a state mask. setupCurrentAnimations chooses one entry per spot and stores its animation
     * in m_transitionAnimations or m_staticAnimations. These two maps are created lazily and are
     * null until first needed.
     */
    private final Hashtable m_animations;
    private Hashtable m_transitionAnimations;
    private Hashtable m_staticAnimations;
    /**
     * With 0, draw paints the text before the layer-0 children. With any other value, it paints
     * the text after the border, on top of those children.
     */
    private int m_textLayer;
    private GUIText m_windowText;
    /**
     * Set whenever the text, the bounds or the client area change. fitText does nothing while it
     * is false and clears it once it has measured.
     */
    private boolean m_windowTextUpdated;
    /**
     * Passed to the background animation's getRect to find a text box rectangle. drawText uses it
     * only when no explicit text rectangle has been set.
     */
    private int m_windowTextBoxID;
    /**
     * processKeyActions skips this widget's own key actions until more than m_keyProcessDelay
     * milliseconds have passed since m_lastKeyProcess.
     */
    private long m_keyProcessDelay;
    private long m_lastKeyProcess;
    /**
     * When false, children handle keys before this widget. When true, this widget handles keys
     * first and the children see them only if it handled none.
     */
    private boolean m_keyPreview;
    private boolean m_allowFocusingDisabled;
    /**
     * Padding added around the scroll area by updateScrollArea. scrollToChild also subtracts it
     * from the client area when it decides whether a child is already in view.
     */
    private final GUISize m_leftTopScrollMargin;
    private final GUISize m_rightBottomScrollMargin;
    private boolean m_transparentForClicks;
    private boolean m_transparentForDrag;
    private boolean m_allowDrag;
    private boolean m_keepTouchingWhenDragging;
    /**
     * Set on the parent when one child gives focus to another. While set, every tab method returns
     * at once. setFocusedChild clears it when the new child finishes gaining focus.
     */
    private boolean m_transitingFocus;
    private GUIAction.GUIActionCallback m_defaultActionCallback;
    private GUIAction.GUIActionCallback m_userActionCallback;
    /**
     * Explicit text rectangle relative to the client origin. resetTextArea gives it size -1 by -1.
     * When it is not empty, drawText uses it in preference to the background's text box.
     */
    private final GUIRect m_widgetTextRect;
    /**
     * Text size measured at the last completed fitText. An unchanged measurement lets fitText
     * return without resizing.
     */
    private final GUISize m_TextSize;

    /**
     * Optional drawing hooks, each checked for null before use. A pre-draw hook returning true
     * makes draw return before painting anything.
     */
    private PreDrawDelegate pre_draw;
    private PostDrawDelegate post_draw;
    private PreDrawDelegate pre_drawScreenTop;
    private PostDrawDelegate post_drawScreenTop;

    /**
     * Optional layout hooks. A pre hook returning true makes layoutChildren skip updateScrollArea
     * and the post hook.
     */
    private PreLayoutChildrenDelegate pre_layoutChildren;
    private PostLayoutChildrenDelegate post_layoutChildren;

    /**
     * Pointer tracking for processPointerEvent. dragMode stays set from the moment a drag target
     * is found until the next press clears it, and it routes later events to the drag target
     * instead of the click logic.
     */
    private boolean         dragMode;
    private boolean         pointerJustPressed;
    private boolean         pointerPressed;
    private boolean         pointerJustReleased;
    /**
     * Screen positions. The pressed point anchors the dead-zone test, and previous versus current
     * gives the per-event drag delta.
     */
    private final GUIPoint  pointerPressedPoint;
    private final GUIPoint  pointerReleasedPoint;
    private final GUIPoint  pointerPoint;
    private final GUIPoint  pointerPrevPoint;
    /**
     * Time of the last handled event, compared with the next event's time to decide whether drag
     * velocity keeps accumulating.
     */
    private long            lastPointerEventTime;
    /**
     * stVelX and stVelY hold a smoothed per-event drag delta on the drag target. On release they
     * become iScrollSpeedX and iScrollSpeedY if they are large enough. processScroll then moves
     * the scroll target by that speed on each call and shrinks the speed by 7/8.
     */
    private int             stVelX;
    private int             stVelY;
    private int				iScrollSpeedX;
    private int             iScrollSpeedY;
    private boolean         dragXChecked;
    private boolean         dragYChecked;
    /**
     * The widget found by findDragTarget for the current gesture. It is null until the pointer
     * leaves the dead zone along an axis that has a willing widget.
     */
    private GUIWidget       dragTarget;

    /**
     * Scratch rectangles kept as fields, so that pointer handling and scroll-area updates do not
     * allocate on every event.
     */
    private final GUIRect processPointerEvent_tmp_screenRect = new GUIRect();
    private final GUIRect processPointerEvent_tmp_widgetSize = new GUIRect();
    private final GUIRect updateScrollArea_tmp_GUIRect = new GUIRect();

    /**
     * Activation data sent with spot 18, so the action can read which key code fired it.
     */
    static class SActivationKeyPress
    {
        public int  keyCode;

        public SActivationKeyPress()
        {
            keyCode = 0;
        }

        public SActivationKeyPress(int keyCode)
        {
            this.keyCode = keyCode;
        }
    }

    /**
     * Activation data sent with spots 4 and 5. It carries the pointer position relative to the
     * widget's screen origin.
     */
    static class SActivationClick
    {
        public final GUIPoint point;

        public SActivationClick()
        {
            point = new GUIPoint();
        }

        public SActivationClick(int x, int y)
        {
            point = new GUIPoint();
            this.point.x = x;
            this.point.y = y;
        }
    }

    /**
     * Activation data sent with spot 17. It carries the previous and current pointer positions,
     * both relative to the drag target's screen origin.
     */
    static class SActivationDrag
    {
        public final GUIPoint previous;
        public final GUIPoint currect;

        public SActivationDrag()
        {
            previous = new GUIPoint();
            currect = new GUIPoint();
        }

        public SActivationDrag(int prevX, int prevY, int currX, int currY)
        {
            previous = new GUIPoint();
            currect = new GUIPoint();
            this.previous.x = prevX;
            this.previous.y = prevY;
            this.currect.x  = currX;
            this.currect.y  = currY;
        }
    }

    /**
     * Lets the text re-check itself, then fits this widget and, through fit(true), every
     * descendant first.
     */
    public synchronized void refresh() {
        if(m_windowText != null) {
            m_windowText.checkIfNeedToReparse();
        }
        fit(true);
    }

    /**
     * Walks up the parent chain and returns the nearest callback that has been set, so one
     * callback set on a root serves the whole subtree. Returns null when no ancestor has one.
     */
    public GUIAction.GUIActionCallback getUserActionCallback()
    {
    	if(m_userActionCallback != null)
    		return m_userActionCallback;
    	else if(m_parent != null)
    		return m_parent.getUserActionCallback();
    	else
    		return null;
    }
    public void setUserActionCallback(GUIAction.GUIActionCallback callback)
    {
    	m_userActionCallback = callback;
    }
    /**
     * An id of -1 means no id. findChildByID(-1, ...) can still match such widgets.
     */
    public GUIWidget()
    {
        this(-1);
    }

    /**
     * Allocates every geometry object once. The final fields are then only mutated in place, so
     * references handed out by getters stay valid for the widget's lifetime.
     */
    public GUIWidget(int id)
    {
        m_allowHorizontalScroll = false;
        m_allowVerticalScroll = false;

        m_scrollPosition = new GUIPoint();
        m_scrollTarget = new GUIPoint();
        m_scrollArea = new GUIRect();
        m_minSize = new GUISize();
        m_bounds = new GUIRect();
        m_bounds_w_children_cache = new GUIRect();
        m_clientArea = new GUIRect();
        m_binding = 0;
        m_alignment = 0;
        m_layer = 0;
        m_fitType = 0;
        m_windowBackgroundUnderBorders = false;
        m_previousState = 3;
        m_currentState = 3;
        m_nextState = 3;
        m_tabIndex = -1;
        m_animations = new Hashtable();
        m_transitionAnimations = null;
        m_staticAnimations = null;
        m_textLayer = 0;
        m_windowText = null;
        m_windowTextUpdated = true;
        m_windowTextBoxID = 0;
        // The default key delay is 350 ms.
        m_keyProcessDelay = 350;
        // Starting from the construction time means that this widget's own key actions stay
        // blocked for the first delay period after creation.
        m_lastKeyProcess = System.currentTimeMillis();
        m_keyPreview = false;
        m_allowFocusingDisabled = false;
        m_leftTopScrollMargin = new GUISize();
        m_rightBottomScrollMargin = new GUISize();
        m_transparentForClicks = false;
        m_transparentForDrag = false;
        m_allowDrag = false;
        m_keepTouchingWhenDragging =false;
        m_transitingFocus = false;
        m_defaultActionCallback = null;
        m_userActionCallback = null;
        m_widgetTextRect = new GUIRect();
        m_TextSize = new GUISize();

        pre_draw = null;
        post_draw = null;
        pre_drawScreenTop = null;
        post_drawScreenTop = null;

        pre_layoutChildren = null;
        post_layoutChildren = null;

        dragMode = false;
        pointerJustPressed = false;
        pointerPressed = false;
        pointerJustReleased = false;
        pointerPressedPoint = new GUIPoint();
        pointerReleasedPoint = new GUIPoint();
        pointerPoint = new GUIPoint();
        pointerPrevPoint = new GUIPoint();
        lastPointerEventTime = 0;
        stVelX = 0;
        stVelY = 0;
        iScrollSpeedX = 0;
        iScrollSpeedY = 0;
        dragXChecked = false;
        dragYChecked = false;
        dragTarget = null;

        m_id = id;
        m_parent = null;
        m_focusedChild = null;

        // All three layer lists exist from construction, so code that indexes m_children by layer
        // never meets null.
        for (int i=0; i<3; ++i)
            m_children[i] = new Vector();

        live = true;
        // Starts with an empty explicit text rectangle, so drawText falls back to the background's
        // text box.
        resetTextArea();
    }

    /**
     * Returns true if the point is inside this widget's absolute bounds, or inside any descendant
     * found through the layers listed in GUIConst.OUT_OF_BOUNDS_LAYERS. This lets children that
     * extend outside their parent still count as hits.
     */
    public boolean isContainsPoint(final GUIPoint point)
    {
        // The rectangle is borrowed from a pool. The finally block returns it even when the method
        // returns early from inside the loop.
        final GUIRect absRect = GUIRect.getPool().lock();
        try {
            getAbsoluteBounds(absRect);

            if (absRect.contains(point))
                return true;

            for (int j = 0; j < GUIConst.OUT_OF_BOUNDS_LAYERS.length; ++j) {
                Vector children = m_children[GUIConst.OUT_OF_BOUNDS_LAYERS[j]];
                for (int i = 0; i < children.size(); ++i) {
                    GUIWidget child = (GUIWidget)children.elementAt(i);
                    if (child.isContainsPoint(point))
                        return true;
                }
            }
        }
        finally {
            GUIRect.getPool().free(absRect);
        }
        return false;
    }

    /**
     * With refresh true, this refits the subtree and rebuilds the cached union of this widget's
     * bounds and its visible out-of-bounds-layer children, recursing into each child. With refresh
     * false, it only copies the cache out.
     */
    public void getBoundsWithChildren(boolean refresh, final GUIRect out) {
        if (refresh) {
            final GUIRect tmpBounds = GUIRect.getPool().lock();
            final GUIRect tmpParentBounds = GUIRect.getPool().lock();

            // Fitting first makes sure that m_bounds reflects the current text and children before
            // it seeds the union.
            fit(true);

            m_bounds_w_children_cache.set(m_bounds);

            for (int j = 0; j < GUIConst.OUT_OF_BOUNDS_LAYERS.length; ++j) {
                final Vector children = m_children[GUIConst.OUT_OF_BOUNDS_LAYERS[j]];

                for (int i = 0; i < children.size(); ++i) {
                    GUIWidget child = (GUIWidget)children.elementAt(i);

                    // Hidden children are skipped, so they neither enlarge nor shift the union.
                    if (child.getVisible()) {
                        child.getBoundsWithChildren(refresh, tmpBounds);
                        windowToParent(tmpBounds, tmpParentBounds);
                        m_bounds_w_children_cache.expand(tmpParentBounds);
                    }
                }
            }

            GUIRect.getPool().free(tmpParentBounds);
            GUIRect.getPool().free(tmpBounds);
        }

        // A null out refreshes the cache without copying it anywhere.
        if (out != null) {
            out.set(m_bounds_w_children_cache);
        }
    }

    /**
     * Only event codes 0 and 1 go through. Code 0 passes true to GUIInput.setKey and code 1 passes
     * false. The key then runs through the whole key-action pass of this subtree.
     */
    public boolean onKeyEvent(KeyEventQueue.KeyEvent key)
    {
        if (key.event != 0 &&
            key.event != 1)
        {
            return false;
        }

        GUIInput.setKey(key.action, (key.event == 0));
        return processKeyActions();
    }

    /**
     * Hit test over the subtree. Layers are tried from 2 down to 0 and, within a layer, from the
     * last child back, so whatever draws on top is found first. This widget itself is tried last.
     */
    public synchronized GUIWidget findPointerTarget(final GUIPoint point)
    {
        // A widget that is hidden, and not about to become visible, hides its whole subtree from
        // pointer hits.
        if (!getState(1) && !getNextState(1))
            return null;

        for (int i = 2; i >= 0; --i)
        {
            final Vector children = m_children[i];
            for (int j = children.size()-1; j >= 0; --j)
            {
                GUIWidget child = (GUIWidget) children.elementAt(j);
                GUIWidget target = child.findPointerTarget(point);
                if (target != null)
                    return target;
            }
        }

        // The child search above comes first, so a widget takes the pointer only where none of its
        // descendants does.
        if (isTakePointer(point))
            return this;

        return null;
    }

    /**
     * Climbs from this widget toward the root and returns the first widget that is visible now and
     * after any pending transition, and that accepts a drag along the given axis. Returns null if
     * none does.
     */
    public synchronized GUIWidget findDragTarget(boolean hor)
    {
        if (getState(1) && getNextState(1))
            if (isTakeDrag(hor))
                return this;

        if (m_parent != null)
        	return m_parent.findDragTarget(hor);

        return null;
    }

    /**
     * Uses the clip rectangle recorded by the last draw. A widget that was never drawn, or was
     * clipped away, has an empty clip and takes no pointer.
     */
    protected boolean isTakePointer(final GUIPoint point)
    {
        if (m_transparentForClicks)
            return false;

        if (!currentClip.contains(point))
            return false;

        return true;
    }

    /**
     * A widget accepts a drag only if drag is allowed, it is not transparent to drags, and its
     * content can move along that axis.
     */
    protected boolean isTakeDrag(boolean hor)
    {
        if (m_transparentForDrag)
            return false;

        if (!m_allowDrag)
            return false;

        // Probes scrolling by one pixel each way. If either clipped value differs from the current
        // position, there is room to scroll. As a side effect, the probe result is stored as the
        // horizontal scroll permission that processScroll checks. For example, with a scroll range
        // of 0 to 300 and position 0, the +1 probe gives 1, so scrolling is allowed.
        if (hor) {
            m_allowHorizontalScroll =
                    scrollClipX(m_scrollPosition.x + 1) != m_scrollPosition.x ||
                    scrollClipX(m_scrollPosition.x - 1) != m_scrollPosition.x;

            if (m_allowHorizontalScroll)
                return true;
        }
        else if (!hor) {
            m_allowVerticalScroll =
                    scrollClipY(m_scrollPosition.y + 1) != m_scrollPosition.y ||
                    scrollClipY(m_scrollPosition.y - 1) != m_scrollPosition.y;

            if (m_allowVerticalScroll)
                return true;
        }

        return false;
    }

    /**
     * Synchronized entry point that the event queue uses.
     */
    public synchronized void onReceivePointerEvent(PointerEventQueue.PointerEvent pe)
    {
        processPointerEvent(pe);
    }

    /**
     * Hook for subclasses. Returning true consumes the event before any tracking state is touched.
     */
    protected boolean onPointerEvent(PointerEventQueue.PointerEvent pe) {
        return false;
    }

    /**
     * A state machine over press, release and drag events. The press resets tracking. Drags past
     * the engine's dead zone pick a drag target and send it spot 17 with positions. Without a
     * drag, the widget gets pressed state bit 32, spot 5 while held and inside, and spot 4 on
     * release inside.
     */
    protected synchronized void processPointerEvent(PointerEventQueue.PointerEvent pe)
    {
        if (onPointerEvent(pe))
            return;

        // The previous point is kept before the update, so the drag branch can compute this
        // event's delta.
        pointerPrevPoint.set(pointerPoint);
        pointerPoint.set(pe.x, pe.y);

        pointerJustPressed = false;
        pointerJustReleased = false;

        // 0 - pressed, 1 - released, 2 - dragged
        switch(pe.event) {
        case 0:
            {
                pointerPressedPoint.set(pointerPoint);
                // Making the previous point equal to the press point means that the first drag
                // event measures its delta from the press and not from a stale earlier gesture.
                pointerPrevPoint.set(pointerPoint);

                dragTarget = null;

                pointerJustPressed = true;
                pointerJustReleased = false;

                dragXChecked = false;
                dragYChecked = false;

                dragMode = false;
                stVelX  = 0;
                stVelY  = 0;
      			iScrollSpeedX = 0;
      			iScrollSpeedY = 0;
                lastPointerEventTime = 0;
            }
            break;

        // On release, a fast enough drag hands its smoothed velocity to the target as fling speed
        // for processScroll. Then the dragging bit 16, and bit 32 if the target was kept touched,
        // are cleared.
        case 1:
            {
                if (dragTarget != null) {
                    // The threshold is half the dead zone. For example, with a dead zone of 16,
                    // the threshold is 8: a smoothed stVelX of 12 becomes iScrollSpeedX, while a
                    // value of 5 leaves the speed as set at drag start.
                    int velThreshDiv = GUIEngine.getGUIEngine().getDragDeadZone() >> 1;

                    if (Math.abs(dragTarget.stVelX) > velThreshDiv)
                    	dragTarget.iScrollSpeedX = dragTarget.stVelX;
                    if (Math.abs(dragTarget.stVelY) > velThreshDiv)
                    	dragTarget.iScrollSpeedY = dragTarget.stVelY;

                    dragTarget.stVelY = 0;
                    dragTarget.stVelX = 0;

                    if (dragTarget.getKeepTouchingWhenDragging())
                        dragTarget.setState(32, false);

                    dragTarget.setState(16, false);
                }

                pointerReleasedPoint.set(pointerPoint);
                pointerJustReleased = true;
                dragTarget = null;
                dragXChecked = false;
                dragYChecked = false;
            }
            break;

        // The target is searched once per axis per gesture. The dragXChecked and dragYChecked
        // flags stop repeated searches after an axis has crossed the dead zone.
        case 2:
            {
                if (!dragXChecked || !dragYChecked) {
                    int deadZone = GUIEngine.getGUIEngine().getDragDeadZone();

                    // The horizontal axis is tested first. The vertical search runs only when no
                    // horizontal target was found, so a diagonal drag prefers a horizontal
                    // scroller.
                    if (!dragXChecked && Math.abs((pointerPressedPoint.x - pointerPoint.x)) > deadZone) {
                        dragXChecked = true;
                        dragTarget = findDragTarget(true);
                    }

                    if (dragTarget == null && !dragYChecked && Math.abs((pointerPressedPoint.y - pointerPoint.y)) > deadZone) {
                        dragYChecked = true;
                        dragTarget = findDragTarget(false);
                    }

                    if (dragTarget != null) {
                        dragMode = true;
                        dragXChecked = true;
                        dragYChecked = true;

                        // When the target is an ancestor that keeps touch while dragging, it takes
                        // over pressed bit 32.
                        if (this != dragTarget) {
                            if (dragTarget.getKeepTouchingWhenDragging()) {
                                dragTarget.setState(32, true);
                            }
                        }

                        dragTarget.setState(16, true);

                        // The widget under the finger loses pressed bit 32 once an ancestor takes
                        // the drag, so its release will not count as a click.
                        if (this != dragTarget) {
                            setState(32, false);
                        }

                        // Clearing pointerPressed stops the click branch from sending spot 5 for
                        // the rest of this gesture.
                        pointerPressed = false;

                        dragTarget.stVelX  = 0;
                        dragTarget.stVelY  = 0;
                        dragTarget.iScrollSpeedX  = 0;
                        dragTarget.iScrollSpeedY = 0;
                    }
                }
            }
            break;
        }

        // Positions for the drag target are made relative to its top-left corner on screen. The
        // rectangle is built from size only, so windowToScreen maps the origin.
        if (dragMode) {
            if (dragTarget != null) {
                processPointerEvent_tmp_widgetSize.set(0, 0, 0, 0);
                dragTarget.getSize(processPointerEvent_tmp_widgetSize.size);
                dragTarget.windowToScreen(processPointerEvent_tmp_widgetSize, processPointerEvent_tmp_screenRect);

                SActivationDrag drag = new SActivationDrag();
                drag.previous.x = pointerPrevPoint.x - processPointerEvent_tmp_screenRect.point.x;
                drag.previous.y = pointerPrevPoint.y - processPointerEvent_tmp_screenRect.point.y;
                drag.currect.x = pointerPoint.x - processPointerEvent_tmp_screenRect.point.x;
                drag.currect.y = pointerPoint.y - processPointerEvent_tmp_screenRect.point.y;

                // A target that keeps touch while dragging also gets spot 5 on each move, as if it
                // were still being pressed.
                if (dragTarget.getKeepTouchingWhenDragging()) {
                    SActivationClick ac = new SActivationClick(pointerPoint.x - processPointerEvent_tmp_screenRect.point.x,
                                                               pointerPoint.y - processPointerEvent_tmp_screenRect.point.y);
                    dragTarget.activateAction(5, false, ac);
                }

                dragTarget.activateAction(17, false, drag);

                // dx and dy are previous minus current. Moving the finger left or up gives
                // positive values, which then raise the scroll target.
                final long currPointerEventTime = pe.time;
                final int dx = pointerPrevPoint.x - pointerPoint.x;
                final int dy = pointerPrevPoint.y - pointerPoint.y;

                // accumulate a smoothed drag velocity while events come in quickly
                if (Math.abs(currPointerEventTime - lastPointerEventTime) < 33L) {
                    dragTarget.stVelX += dx;
                    dragTarget.stVelY += dy;
                    dragTarget.stVelX -= dragTarget.stVelX / 3;
                    dragTarget.stVelY -= dragTarget.stVelY / 3;
                }
                else {
                    // A pause of 33 ms or more between events drops the accumulated velocity, so a
                    // drag that stops before release does not fling.
                    dragTarget.stVelX = 0;
                    dragTarget.stVelY = 0;
                }
            }
        }
        else
        {
            // Click path, run only while a press is being tracked on this widget.
            if (pointerJustPressed || pointerPressed || pointerJustReleased)
            {
                processPointerEvent_tmp_widgetSize.set(0, 0, 0, 0);
                getSize(processPointerEvent_tmp_widgetSize.size);
                windowToScreen(processPointerEvent_tmp_widgetSize, processPointerEvent_tmp_screenRect);

                SActivationClick ac = new SActivationClick();
                ac.point.x = pointerPoint.x - processPointerEvent_tmp_screenRect.point.x;
                ac.point.y = pointerPoint.y - processPointerEvent_tmp_screenRect.point.y;

                // inside compares the screen pointer with this widget's own screen rectangle.
                // Children are not considered here.
                boolean inside = processPointerEvent_tmp_screenRect.contains(pointerPoint);

                if (pointerJustPressed) {
                    setState(32, true);
                    pointerPressed = true;
                    pointerJustPressed = false;
                }

                // While the finger is held, bit 32 follows whether the pointer is inside, so
                // sliding off a widget visually releases it and sliding back re-presses it. Spot 5
                // fires on each event while pressed.
                if (pointerPressed) {
                    if (inside && !getState(32))
                        setState(32, true);
                    else if (!inside && getState(32))
                        setState(32, false);

                    if (getState(32)) {
                        activateAction(5, false, ac);
                    }
                }

                // Spot 4 fires only when the release happens inside. Bit 32 and the press tracking
                // are cleared in both cases.
                if (pointerJustReleased) {
                    if (inside) {
                        activateAction(4, false, ac);
                    }

                    setState(32, false);
                    pointerPressed = false;
                    pointerJustReleased = false;
                }
            }
        }

        // Recorded for every event, including press and release, so the next drag event compares
        // against the most recent time.
        lastPointerEventTime = pe.time;
    }

    /**
     * If the child, shrunk by nothing and compared against the client area reduced by the scroll
     * margins, is not fully visible, this sets the scroll target so that the child's centre lands
     * in the centre of the client area. Children of other parents are ignored.
     */
    private void scrollToChild(GUIWidget child)
    {
        if (child == null)
            return;

        if (child.m_parent != this)
            return;

        final GUIRect tmp_childBounds = GUIRect.getPool().lock();
        // With scrolling considered, this gives the child's rectangle in this widget's window
        // coordinates, the same space as m_clientArea.
        child.windowToParent(child.m_bounds.size, tmp_childBounds);
        GUIRect m_targetClientRect = new GUIRect(m_clientArea);

        if (!m_leftTopScrollMargin.isZero()) {
            m_targetClientRect.setLeft(m_targetClientRect.point.x + m_leftTopScrollMargin.width);
            m_targetClientRect.setTop(m_targetClientRect.point.y + m_leftTopScrollMargin.height);
        }

        if (!m_rightBottomScrollMargin.isZero()) {
            m_targetClientRect.setRight(m_targetClientRect.getRight() - m_rightBottomScrollMargin.width);
            m_targetClientRect.setBottom(m_targetClientRect.getBottom() - m_rightBottomScrollMargin.height);
        }

        // For example, with a client area 200 by 100 at (0,0) and a child centred at (300,50), the
        // corner point becomes (300-100, 50-50) = (200,0). windowToClient then adds the current
        // scroll offset to make it a scroll target.
        if (!m_targetClientRect.contains(tmp_childBounds)) {
            GUIPoint tmp_childCenter = new GUIPoint(tmp_childBounds.getHCenter() - (m_clientArea.size.width >> 1), tmp_childBounds.getVCenter() - (m_clientArea.size.height >> 1));
            windowToClient(tmp_childCenter, tmp_childCenter);
            setScrollTarget(tmp_childCenter);
        }

        GUIRect.getPool().free(tmp_childBounds);
    }

    /**
     * Also ends the focus handover that setState started, which lets tab navigation work again,
     * and scrolls the new child into view.
     */
    void setFocusedChild(GUIWidget child)
    {
        m_focusedChild = child;
        m_transitingFocus = false;

        scrollToChild(m_focusedChild);
    }

    /**
     * Removes the child from every layer before appending it, so it ends up in exactly one list,
     * at the top of the new layer.
     */
    void setChildLayer(GUIWidget child, int layer)
    {
        for (int i = 0; i < 3; ++i)
            m_children[i].removeElement(child);

        m_children[layer].addElement(child);
    }

    /**
     * Moving the child to the end of its layer list makes it draw last and be hit-tested first. A
     * child already at the end, or absent from the list, is left alone.
     */
    void bringChildToTop(GUIWidget child)
    {
        int layer = child.getLayer();

        if (m_children[layer].size() >= 1)
            if (m_children[layer].elementAt(m_children[layer].size() - 1) == child)
                return;

        if (m_children[layer].removeElement(child))
        {
            m_children[layer].addElement(child);
        }
    }

    boolean isChildOnTop(GUIWidget child)
    {
        int layer = child.getLayer();
        return (m_children[layer].indexOf(child) == m_children[layer].size() - 1);
    }

    /**
     * A widget can take focus only when it is visible and either enabled or allowed to be focused
     * while disabled.
     */
    boolean canFocus()
    {
        if (!getAllowFocusingDisabled() && !getEnabled())
            return false;

        if (!getVisible())
            return false;

        return true;
    }

    /**
     * Focuses the focusable layer-0 child with the smallest tab index other than -1. For example,
     * with indices 3, -1 and 1, the child with 1 wins. The scan stops early at index 0 because
     * nothing can beat it.
     */
    void tabFirst()
    {
        // Ignored while a focus handover is pending, so a second tab press cannot start a
        // competing focus change.
        if (m_transitingFocus)
            return;

        GUIWidget tmpFocus = null;
        final Vector children = m_children[0];

        // find tab index ranking order start
        int order_start = -1;
        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {
                if (tabIndex < order_start || order_start == -1) {
                    order_start = tabIndex;
                    tmpFocus = child;

                    if (order_start == 0) {
                        break;
                    }
                }
            }
        }

        if (tmpFocus != null) {
            tmpFocus.focus();
        }
    }

    /**
     * Same scan as tabFirst, but keeps the largest tab index, so the last entry in tab order gets
     * focus.
     */
    void tabLast()
    {
        if (m_transitingFocus)
            return;

        GUIWidget tmpFocus = null;
        final Vector children = m_children[0];

        // find tab index ranking order end
        int order_end = -1;
        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {
                if (tabIndex > order_end || order_end == -1) {
                    order_end = tabIndex;
                    tmpFocus = child;
                }
            }
        }

        if (tmpFocus != null) {
            tmpFocus.focus();
        }
    }

    /**
     * Picks the smallest tab index greater than the focused child's. For example, with indices 0,
     * 2 and 5 and focus on 2, the child with 5 is picked. When nothing is greater, focus wraps to
     * tabFirst. With no focused child, it starts at tabFirst.
     */
    void tabNext()
    {
        if (m_transitingFocus)
            return;
        if (m_focusedChild == null) {
            tabFirst();
            return;
        }
        int currFocusTabIndex = m_focusedChild.getTabIndex();

        GUIWidget tmpFocus = null;
        final Vector children = m_children[0];

        // find next tab index ranking order
        int order = -1;
        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);
            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();
            if (tabIndex != -1) {
                if (tabIndex > currFocusTabIndex && (tabIndex < order || order == -1)) {
                    order = tabIndex;
                    tmpFocus = child;
                    // An index exactly one above the current index cannot be beaten, so the scan
                    // stops there.
                    if (tabIndex == currFocusTabIndex + 1)
                        break;
                }
            }
        }

        if (tmpFocus != null) {
            tmpFocus.focus();
        } else
            tabFirst();
    }

    /**
     * Mirror of tabNext. It picks the largest tab index below the current one and wraps to tabLast
     * when there is none.
     */
    void tabPrevious()
    {
        if (m_transitingFocus)
            return;

        if (m_focusedChild == null) {
            tabLast();
            return;
        }

        int currFocusTabIndex = m_focusedChild.getTabIndex();

        GUIWidget tmpFocus = null;
        final Vector children = m_children[0];

        // find previous tab index ranking order
        int order = -1;
        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {
                if (tabIndex < currFocusTabIndex && (tabIndex > order || order == -1)) {
                    order = tabIndex;
                    tmpFocus = child;

                    if (tabIndex == currFocusTabIndex - 1)
                        break;
                }
            }
        }

        if (tmpFocus != null) {
            tmpFocus.focus();
        } else
            tabLast();
    }

    /**
     * Moves focus to a focusable layer-0 child whose top edge is above the focused child's. If
     * none qualifies, it uses the nearest one below. If that also fails, it falls back to
     * tabFirst. Positions are the raw m_bounds points of the children.
     */
    public void tabUp()
    {
        if (m_transitingFocus)
            return;

        if (m_focusedChild == null) {
            tabFirst();
            return;
        }

        // Four pooled objects are borrowed here and returned at the end of the method. Every path
        // past the null check reaches those frees.
        GUIPoint m_focusedChildPosition = GUIPoint.getPool().lock();
        GUISize  m_focusedChildSize = GUISize.getPool().lock();
        GUIPoint child_fitPos = GUIPoint.getPool().lock();
        GUISize  child_fitSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(m_focusedChildPosition);
        m_focusedChild.getSize(m_focusedChildSize);

        GUIPoint closest_top_pos = new GUIPoint();
        GUISize  closest_top_size = new GUISize();
        GUIPoint closest_bot_pos = new GUIPoint();
        GUISize  closest_bot_size = new GUISize();

        final Vector children = m_children[0];

        // find the closest focusable child above, or below if there is none
        GUIWidget closest_top = null;
        GUIWidget closest_bot = null;
        int closest_top_xdistance = -1;
        int closest_bot_xdistance = -1;

        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {

                child.getPosition(child_fitPos);
                child.getSize(child_fitSize);

                // Horizontal offset between left edges. A later candidate replaces the current
                // best only if it is not farther sideways.
                int xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);

                if (child_fitPos.y < m_focusedChildPosition.y) {

                    // The first candidate on each side must pass GUIEngine.vIntersectionTest with
                    // the focused child. After that, a child replaces the best if its y is not
                    // above the stored one and its xdistance is not larger, which keeps the
                    // nearest row.
                    boolean bCheckCuond = closest_top == null ? GUIEngine.vIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_top_pos.y > child_fitPos.y || xdistance > closest_top_xdistance);

                    if (bCheckCuond) {
                        closest_top_xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);
                        closest_top_pos.set(child_fitPos);
                        closest_top_size = child_fitSize;
                        closest_top = child;
                    }

                } else if (child_fitPos.y > m_focusedChildPosition.y) {

                    boolean bCheckCuond = closest_bot == null ? GUIEngine.vIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_bot_pos.y > child_fitPos.y || xdistance > closest_bot_xdistance);

                    if (bCheckCuond) {
                        closest_bot_xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);
                        closest_bot_pos.set(child_fitPos);
                        closest_bot_size = child_fitSize;
                        closest_bot = child;
                    }
                }

            }
        }

        // The requested direction wins. The opposite side is only a fallback, so pressing up at
        // the top row moves to the row below instead of doing nothing.
        if (closest_top != null) {
            closest_top.focus();
        }
        else if (closest_bot != null) {
            closest_bot.focus();
        }
        else {
            tabFirst();
        }

        GUIPoint.getPool().free(m_focusedChildPosition);
        GUISize.getPool().free(m_focusedChildSize);
        GUIPoint.getPool().free(child_fitPos);
        GUISize.getPool().free(child_fitSize);
    }

    /**
     * Downward counterpart of tabUp. Here closest_top collects children below the focused one,
     * which is the requested direction, and closest_bot collects those above for the fallback. The
     * last resort is tabLast.
     */
    void tabDown()
    {
        if (m_transitingFocus)
            return;

        if (m_focusedChild == null) {
            tabLast();
            return;
        }

        GUIPoint m_focusedChildPosition = GUIPoint.getPool().lock();
        GUISize  m_focusedChildSize = GUISize.getPool().lock();
        GUIPoint child_fitPos = GUIPoint.getPool().lock();
        GUISize  child_fitSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(m_focusedChildPosition);
        m_focusedChild.getSize(m_focusedChildSize);

        GUIPoint closest_top_pos = new GUIPoint();
        GUISize  closest_top_size = new GUISize();
        GUIPoint closest_bot_pos = new GUIPoint();
        GUISize  closest_bot_size = new GUISize();

        final Vector children = m_children[0];

        // find the closest focusable child below, or above if there is none
        GUIWidget closest_top = null;
        GUIWidget closest_bot = null;
        int closest_top_xdistance = -1;
        int closest_bot_xdistance = -1;

        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {

                child.getPosition(child_fitPos);
                child.getSize(child_fitSize);

                int xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);

                if (child_fitPos.y > m_focusedChildPosition.y) {
                    boolean bCheckCuond = closest_top == null ? GUIEngine.vIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_bot_pos.y < child_fitPos.y || xdistance > closest_top_xdistance);

                    if (bCheckCuond) {
                        closest_top_xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);
                        closest_bot_pos.set(child_fitPos);
                        closest_bot_size = child_fitSize;
                        closest_top = child;
                    }
                }
                else if (child_fitPos.y < m_focusedChildPosition.y) {

                    boolean bCheckCuond = closest_bot == null ? GUIEngine.vIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_top_pos.y < child_fitPos.y || xdistance > closest_bot_xdistance);

                    if (bCheckCuond) {
                        closest_bot_xdistance = Math.abs(m_focusedChildPosition.x - child_fitPos.x);
                        closest_top_pos.set(child_fitPos);
                        closest_top_size = child_fitSize;
                        closest_bot = child;
                    }
                }
            }
        }

        if (closest_top != null) {
        	closest_top.focus();
        }
        else if (closest_bot != null) {
        	closest_bot.focus();
        }
        else {
            tabLast();
        }

        GUIPoint.getPool().free(m_focusedChildPosition);
        GUISize.getPool().free(m_focusedChildSize);
        GUIPoint.getPool().free(child_fitPos);
        GUISize.getPool().free(child_fitSize);
    }

    /**
     * Horizontal counterpart of tabUp. It looks for children whose left edge is left of the
     * focused child's, uses GUIEngine.hIntersectionTest for the first candidate, ranks later ones
     * by vertical offset, and falls back to the right side and then tabFirst.
     */
    void tabLeft()
    {
        if (m_transitingFocus)
            return;

        if (m_focusedChild == null) {
            tabFirst();
            return;
        }

        GUIPoint m_focusedChildPosition = GUIPoint.getPool().lock();
        GUISize  m_focusedChildSize = GUISize.getPool().lock();
        GUIPoint child_fitPos = GUIPoint.getPool().lock();
        GUISize  child_fitSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(m_focusedChildPosition);
        m_focusedChild.getSize(m_focusedChildSize);

        GUIPoint closest_top_pos = new GUIPoint();
        GUISize  closest_top_size = new GUISize();
        GUIPoint closest_bot_pos = new GUIPoint();
        GUISize  closest_bot_size = new GUISize();

        final Vector children = m_children[0];

        // find the closest focusable child to the left, or to the right if there is none
        GUIWidget closest_top = null;
        GUIWidget closest_bot = null;
        int closest_top_distance = -1;
        int closest_bot_distance = -1;

        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {

                child.getPosition(child_fitPos);
                child.getSize(child_fitSize);

                // Vertical offset between top edges, the tie-breaker for moving sideways.
                int distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);

                if (child_fitPos.x < m_focusedChildPosition.x) {

                    boolean bCheckCuond = closest_top == null ? GUIEngine.hIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_top_pos.x > child_fitPos.x || distance > closest_top_distance);

                    if (bCheckCuond) {
                        closest_top_distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);
                        closest_top_pos.set(child_fitPos);
                        closest_top_size = child_fitSize;
                        closest_top = child;
                    }

                } else if (child_fitPos.x > m_focusedChildPosition.x) {

                    boolean bCheckCuond = closest_bot == null ? GUIEngine.hIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_bot_pos.x > child_fitPos.x || distance > closest_bot_distance);

                    if (bCheckCuond) {
                        closest_bot_distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);
                        closest_bot_pos.set(child_fitPos);
                        closest_bot_size = child_fitSize;
                        closest_bot = child;
                    }
                }

            }
        }

        if (closest_top != null) {
            closest_top.focus();
        }
        else if (closest_bot != null) {
            closest_bot.focus();
        }
        else {
            tabFirst();
        }

        GUIPoint.getPool().free(m_focusedChildPosition);
        GUISize.getPool().free(m_focusedChildSize);
        GUIPoint.getPool().free(child_fitPos);
        GUISize.getPool().free(child_fitSize);
    }

    /**
     * Rightward counterpart. closest_top collects children to the right, closest_bot those to the
     * left for the fallback, and the last resort is tabLast.
     */
    void tabRight()
    {
        if (m_transitingFocus)
            return;

        if (m_focusedChild == null) {
            tabLast();
            return;
        }

        GUIPoint m_focusedChildPosition = GUIPoint.getPool().lock();
        GUISize  m_focusedChildSize = GUISize.getPool().lock();
        GUIPoint child_fitPos = GUIPoint.getPool().lock();
        GUISize  child_fitSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(m_focusedChildPosition);
        m_focusedChild.getSize(m_focusedChildSize);

        GUIPoint closest_top_pos = new GUIPoint();
        GUISize  closest_top_size = new GUISize();
        GUIPoint closest_bot_pos = new GUIPoint();
        GUISize  closest_bot_size = new GUISize();

        final Vector children = m_children[0];

        // find the closest focusable child to the right, or to the left if there is none
        GUIWidget closest_top = null;
        GUIWidget closest_bot = null;
        int closest_top_distance = -1;
        int closest_bot_distance = -1;

        for (int i = 0; i < children.size(); ++i) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if (!child.canFocus())
                continue;

            int tabIndex = child.getTabIndex();

            if (tabIndex != -1) {

                child.getPosition(child_fitPos);
                child.getSize(child_fitSize);

                int distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);

                if (child_fitPos.x > m_focusedChildPosition.x) {

                    boolean bCheckCuond = closest_top == null ? GUIEngine.hIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_bot_pos.x < child_fitPos.x || distance > closest_top_distance);

                    if (bCheckCuond) {
                        closest_top_distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);
                        closest_bot_pos.set(child_fitPos);
                        closest_bot_size = child_fitSize;
                        closest_top = child;
                    }

                } else if (child_fitPos.x < m_focusedChildPosition.x) {

                    boolean bCheckCuond = closest_bot == null ? GUIEngine.hIntersectionTest(m_focusedChildPosition,
                                                                                 m_focusedChildSize,
                                                                                 child_fitPos,
                                                                                 child_fitSize)
                                                              : !(closest_top_pos.x < child_fitPos.x || distance > closest_bot_distance);

                    if (bCheckCuond) {
                        closest_bot_distance = Math.abs(m_focusedChildPosition.y - child_fitPos.y);
                        closest_top_pos.set(child_fitPos);
                        closest_top_size = child_fitSize;
                        closest_bot = child;
                    }
                }

            }
        }

        if (closest_top != null) {
            closest_top.focus();
        }
        else if (closest_bot != null) {
            closest_bot.focus();
        }
        else {
            tabLast();
        }

        GUIPoint.getPool().free(m_focusedChildPosition);
        GUISize.getPool().free(m_focusedChildSize);
        GUIPoint.getPool().free(child_fitPos);
        GUISize.getPool().free(child_fitSize);
    }

    /**
     * Draws one layer in list order, so later children paint over earlier ones. parentRect is this
     * widget's window rectangle on screen, and each child offsets from it.
     */
    void drawChildren(RenderContext rc, int layer, GUIRect parentRect)
    {
        final Vector children = m_children[layer];
        for (int i=0; i<children.size(); ++i)
            ((GUIWidget) children.elementAt(i)).draw(rc, parentRect);
    }

    public void fit() {
        fit(false);
    }

    /**
     * With children_fit, the whole subtree fits bottom-up first, so that content fitting here sees
     * the children's final bounds. Only one fit mode runs, chosen by priority: background, then
     * text, then content. For example, m_fitType 1|8 fits only to the background.
     */
    public void fit(boolean children_fit)
    {
        if (children_fit)
            for (int i=0; i<3; ++i) {
                Vector children = getChildren(i);
                for (int j=0; j<children.size(); ++j)
                    ((GUIWidget)children.elementAt(j)).fit(children_fit);
            }

    	if((m_fitType & 1) != 0)
    		fitBackground();
    	else if ((m_fitType & 6) != 0)
    		fitText();
    	else if ((m_fitType & 0x18) != 0)
    		fitContent();
    }

    /**
     * Runs only when the fit type is exactly 1. It grows or shrinks the client area to the
     * background animation's largest frame, which resizes the bounds to match, and records that
     * size as the minimum size.
     */
    private void fitBackground() {
    	if(m_fitType != 1)
    		return;

    	final GUISize tmp_size = GUISize.getPool().lock();

    	GUIAnimation background = getStateAnimation(8);
    	if(background != null) {
            background.getMaxSize(tmp_size);
            if(!m_clientArea.size.equals(tmp_size)) {
            	setClientArea(
            			new GUIRect(m_clientArea.point.x,m_clientArea.point.y,
            						tmp_size.width,tmp_size.height),true);
            	setMinSize(tmp_size);
            }
    	}

    	GUISize.getPool().free(tmp_size);
    }

    /**
     * Resizes the client area so that the text fits, but only after the text, bounds or client
     * area changed. Bit 2 measures the width against the screen width, and bit 4 lets the height
     * follow the wrapped text height.
     */
    void fitText()
    {
    	GUIText text = getText();

        if (text == null)
        	return;

        if (!m_windowTextUpdated)
        	return;

    	GUISize tmp_std_size = GUISize.getPool().lock();
    	GUISize tmp_fit_size = GUISize.getPool().lock();
        try {
        	// The width to wrap at is the full screen width under bit 2, otherwise the current
        	// client width. The height starts at the current client height.
        	tmp_std_size.set(
        			(m_fitType & 2) != 0?
        					GUIEngine.getGUIEngine().getScreenWidth():
        					m_clientArea.size.width,
        			m_clientArea.size.height);

            // Under bit 2, the measured text size replaces the starting size. The height is reset
            // to the client height unless bit 4 also lets it change.
            if((m_fitType & 2) != 0) {
            	text.getTextSize(tmp_std_size.width, tmp_std_size);

            	if((m_fitType & 4) == 0)
            		tmp_std_size.height = m_clientArea.size.height;

            } else if((m_fitType & 4) != 0)
            	tmp_std_size.height = text.getTextHeight(tmp_std_size.width);

            text.getTextSize(tmp_std_size.width, tmp_fit_size);

            // If the text measures the same as last time, nothing is resized. The finally block
            // still clears the updated flag.
            if(m_TextSize.equals(tmp_fit_size))
            	return;

        	if(!m_clientArea.size.equals(tmp_std_size)) {
    		    setClientArea(
    			    	new GUIRect(m_clientArea.point.x,m_clientArea.point.y,
    			    				tmp_std_size.width,tmp_std_size.height),true);

    		    // The fitted axes become the minimum size, so later setMinSize checks keep the
    		    // text from being squeezed.
    		    if((m_fitType & 2) != 0)
    		    	m_minSize.width = m_bounds.size.width;

    		    if((m_fitType & 4) != 0)
    		    	m_minSize.height = m_bounds.size.height;
            }

            text.getTextSize(tmp_std_size.width, m_TextSize);

        } finally {
	        // Cleared on every exit, including the early returns, so an unchanged text is not
	        // measured again on each frame.
	        m_windowTextUpdated = false;

            GUISize.getPool().free(tmp_fit_size);
            GUISize.getPool().free(tmp_std_size);
        }
    }

    /**
     * Fits the client area to the union of the layer-0 children's bounds along the axes chosen by
     * bits 8 and 0x10. For example, with children at x=10 width 30 and x=0 width 20, the first
     * gives l=10, w=30. The second moves l to 0 and widens w to 40, and its right edge at 20 adds
     * nothing.
     */
    private void fitContent()
    {
    	final GUIRect tmp_rect = GUIRect.getPool().lock();

    	int	l = m_clientArea.point.x,
    		t = m_clientArea.point.y,
    		w = m_clientArea.size.width,
    		h = m_clientArea.size.height;

    	for(int i=0;i<getChildren(0).size();i++) {
    		GUIRect childBounds = ((GUIWidget)getChildren(0).elementAt(i)).m_bounds;
    		if ( (m_fitType & 8) != 0) {
    			if(i == 0) {
    				l = childBounds.point.x;
    				w = childBounds.size.width;

    			} else {
	    			if(childBounds.point.x < l) {
	    				w += l - childBounds.point.x;
	    				l = childBounds.point.x;
	    			}

	    			if(childBounds.getRight() > (l + w))
	    				w = childBounds.getRight() - l;
    			}
    		}

    		if ((m_fitType & 0x10) != 0) {
    			if(i == 0) {
    				t = childBounds.point.y;
    				h = childBounds.size.height;

    			} else {
	    			if(childBounds.point.y < t) {
	    				h += t - childBounds.point.y;
	    				t = childBounds.point.y;
	    			}

	    			if(childBounds.getBottom() > (t + h))
	    				h = childBounds.getBottom() - t;
    			}
    		}
    	}

    	tmp_rect.set(l, t, w, h);
        // Bounds follow through the resizing form of setClientArea. Only a real change touches the
        // minimum size.
        if(!m_clientArea.equals(tmp_rect)) {
    		setClientArea(tmp_rect, true);

		    if((m_fitType & 8) != 0)
		    	m_minSize.width = m_bounds.size.width;

		    if((m_fitType & 0x10) != 0)
		    	m_minSize.height = m_bounds.size.height;
        }

		GUIRect.getPool().free(tmp_rect);
    }

    /**
     * Children of a hidden widget are not processed unless it is about to become visible. They get
     * no fitting, layout or scrolling while hidden.
     */
    void processChildren(int layer)
    {
        if (!getState(1) && !getNextState(1))
            return;

        final Vector children = m_children[layer];
        for (int i=0; i<children.size(); ++i)
            ((GUIWidget) children.elementAt(i)).process();
    }

	private final GUIRect windowToParent_tmp_GUIRect = new GUIRect();
	/**
	 * These overloads treat a size as a rectangle at (0,0). Mapping it gives the widget's own
	 * rectangle in parent coordinates. The shared scratch rectangle is locked so that two threads
	 * mapping at once do not overwrite each other.
	 */
	public void windowToParent(final GUISize size, final GUIRect out)
	{
		synchronized (windowToParent_tmp_GUIRect) {
			windowToParent_tmp_GUIRect.set(0, 0, size.width, size.height);
			windowToParent(windowToParent_tmp_GUIRect, out);
		}
	}

	public void windowToParent(final GUIRect rect, final GUIRect out)
	{
		windowToParent(rect, true, out);
	}

	public void windowToParent(final GUISize size, boolean considerScrolling, final GUIRect out)
	{
		synchronized (windowToParent_tmp_GUIRect) {
			windowToParent_tmp_GUIRect.set(0, 0, size.width, size.height);
			windowToParent(windowToParent_tmp_GUIRect, considerScrolling, out);
		}
	}

	/**
	 * Only the origin moves. Width and height are copied unchanged.
	 */
	public void windowToParent(final GUIRect rect, boolean considerScrolling, final GUIRect out)
	{
		out.set(rect);
		windowToParent(rect.point, considerScrolling, out.point);
	}

	private final GUISize windowToParent_tmp_bindingRectSize = new GUISize();
	private final GUIRect windowToParent_tmp_screenRect = new GUIRect();
	/**
	 * Maps a point from this widget's window space into its parent's space. It adds the bounds
	 * origin, adds the binding anchor inside the reference rectangle, subtracts the alignment
	 * share of the widget's own size, and, for layer 0, passes the result through the parent's
	 * client offset and scroll.
	 */
	public void windowToParent(final GUIPoint source, boolean considerScrolling, final GUIPoint out)
	{
		synchronized (windowToParent_tmp_bindingRectSize) {
			windowToParent_tmp_bindingRectSize.set(0, 0);

			// The reference rectangle for binding is the screen for a root widget, the parent's
			// client area for layer 0, and the parent's whole bounds for layers 1 and 2.
			if (m_parent == null) {
				GUIEngine.getGUIEngine().getScreenRect(windowToParent_tmp_screenRect);
				windowToParent_tmp_bindingRectSize.set(windowToParent_tmp_screenRect.size);
			} else if (m_layer == 0)
				windowToParent_tmp_bindingRectSize.set(m_parent.getClientArea().size);
			else
				windowToParent_tmp_bindingRectSize.set(m_parent.m_bounds.size);

			out.set(source.x + m_bounds.point.x, source.y + m_bounds.point.y);

			// For example, binding 2|8 on a 200 by 100 reference adds (100,50). Alignment 2|8 on a
			// 40 by 20 widget subtracts (20,10). A bounds origin of (0,0) therefore ends at
			// (80,40), which centres the widget.
			bindingToTopLeft(out, windowToParent_tmp_bindingRectSize, m_binding, out);
			alignToTopLeft(out, m_bounds.size, m_alignment, out);

			// Only layer-0 children move with the parent's client origin and scroll. For example,
			// with a point at (10,5), client origin (4,4) and scroll (0,20), the result is
			// (14,-11).
			if (m_layer == 0 && m_parent != null)
				m_parent.clientToWindow(out, considerScrolling, out);
		}
	}

	/**
	 * Applies windowToParent at each level from this widget up to the root, which turns window
	 * coordinates into screen coordinates.
	 */
	public void windowToScreen(final GUIRect rect, final GUIRect out)
	{
		out.set(rect);
		windowToScreen(rect.point, out.point);
	}

	public void windowToScreen(final GUIPoint source, final GUIPoint out)
	{
		out.set(source);
		for (GUIWidget w = this; w != null; w = w.m_parent)
			w.windowToParent(out, true, out);
	}

	private void windowToClient(final GUIRect rect, boolean considerScrolling, final GUIRect out)
	{
		out.set(rect);
		windowToClient(new GUIPoint(rect.point), considerScrolling, out.point);
	}

	private void windowToClient(final GUIPoint source, final GUIPoint out)
	{
		windowToClient(source, true, out);
	}

	/**
	 * Inverse direction of clientToWindow. For example, with client origin (4,4) and scroll
	 * (0,20), window point (14,-11) maps back to client point (10,5).
	 */
	private void windowToClient(final GUIPoint source, boolean considerScrolling, final GUIPoint out)
	{
		if (!considerScrolling)
			out.set(source.x - m_clientArea.point.x, source.y - m_clientArea.point.y);
		else
			out.set(source.x - m_clientArea.point.x + m_scrollPosition.x,
					source.y - m_clientArea.point.y + m_scrollPosition.y);
	}

	public void clientToWindow(final GUIRect rect, final GUIRect out)
	{
		clientToWindow(rect, true, out);
	}

	private void clientToWindow(final GUIRect rect, boolean considerScrolling, final GUIRect out)
	{
		out.set(rect);
		clientToWindow(rect.point, considerScrolling, out.point);
	}

	/**
	 * Adds the client origin and subtracts the scroll offset. Without scrolling considered, the
	 * point is returned unchanged and even the client origin is not added.
	 */
	private void clientToWindow(final GUIPoint source, boolean considerScrolling, final GUIPoint out)
	{
		if (!considerScrolling)
			out.set(source.x, source.y);
		else
			out.set(source.x + m_clientArea.point.x - m_scrollPosition.x,
					source.y + m_clientArea.point.y - m_scrollPosition.y);
	}

	/**
	 * The -1 size is the marker for "no explicit text rectangle", which is how drawText decides to
	 * look at the background's text box instead.
	 */
	void resetTextArea()
	{
		m_widgetTextRect.point.x = 0;
		m_widgetTextRect.point.y = 0;
		m_widgetTextRect.size.width = -1;
		m_widgetTextRect.size.height = -1;
	}

	private GUIRect getTextArea()
	{
		return m_widgetTextRect;
	}

	void setTextArea(GUIRect r)
	{
		m_widgetTextRect.set(r);
	}

    public Vector getChildren(int layer)
    {
        return m_children[layer];
    }

    /**
     * Detaches the child from any previous parent before linking it, then appends it to the list
     * of its own layer. A null argument creates and adds a blank widget. The added child is
     * returned.
     */
    public GUIWidget addChild(GUIWidget child)
    {
        if (child == null)
            child = new GUIWidget();

        GUIWidget childParent = child.getParent();
        if (childParent != null)
            childParent.removeChild(child);
        // A GUILayout drops the wrapping item; the child leaves that item too.
        if (child.m_parent != null)
            child.m_parent.removeChild(child);

        child.m_parent = this;

        int layer = child.getLayer();

        m_children[layer].addElement(child);

        return child;
    }

    /**
     * Removes the child from the first layer list that holds it and clears its parent link. If it
     * was the focused child, focus moves on through tabNext. Removing a widget that is not a child
     * changes nothing.
     */
    void removeChild(GUIWidget child)
    {
        boolean removed = false;

        for (int i = 0; i < 3; ++i)
            if (m_children[i].removeElement(child))
            {
                removed = true;
                break;
            }

        if (removed) {
            child.m_parent = null;

            // remove focus from removed widget
            if (m_focusedChild == child) {
                m_focusedChild = null;
                tabNext();
            }
        }
    }

    /**
     * Skips GUILayout.GUILayoutItem wrappers, so callers see the logical parent and not the layout
     * item that holds the widget.
     */
    public GUIWidget getParent()
    {
    	if(m_parent!= null &&
    	   m_parent instanceof GUILayout.GUILayoutItem)
    		return m_parent.getParent();

        return m_parent;
    }

    /**
     * Requests a state change. It only updates m_nextState and selects transition animations. The
     * current state switches in stateTransitionFinished, either at once when no transition
     * animation applies, or later when checkForTransitionFinish sees them all finished.
     */
    public void setState(int mask, boolean set)
    {
        // A request that matches the pending state is a no-op, so repeated setVisible(true) calls
        // do not restart animations.
        if ((m_nextState & mask) == (set ? mask : 0))
            return;

        // Gaining bit 4 requires canFocus. The sibling that currently has focus loses it, the
        // parent forgets it, and the parent is marked as transiting so tab keys are ignored until
        // the new child registers.
        if ((mask & 4) != 0) {
    		if(set) {
    			if(!canFocus())
    				return;

    			if(m_parent != null) {
    				GUIWidget lastFocusedChild = m_parent.getFocusedChild();
    				if(lastFocusedChild != null && lastFocusedChild != this) {
                        lastFocusedChild.setFocused(false);
                        m_parent.setFocusedChild(null);
                        m_parent.setTransitingFocus(true);
    				}
    			}
    		}
        }

        if (set)
            m_nextState |= mask;
        else
            m_nextState &= ~mask;

        // A count of zero means that no transition animation matches, so the new state takes
        // effect immediately.
        if (setupCurrentAnimations(true) == 0) // no animations
            stateTransitionFinished();
    }

    /**
     * Switches at once and ignores any transition animation. Unlike setState, it does not skip
     * unchanged requests or handle focus.
     */
    void setStateImmediate(int mask, boolean set)
    {
        if (set)
            m_nextState |= mask;
        else
            m_nextState &= ~mask;

        stateTransitionFinished();
    }

    /**
     * Called from every draw. The transition ends when every chosen transition animation reports
     * finished, or at once if there are none.
     */
    void checkForTransitionFinish()
    {
        if (m_currentState == m_nextState)
            return;

        if (m_transitionAnimations != null)
        {
            boolean finished = true;

            Enumeration elems = m_transitionAnimations.elements();
            while (elems.hasMoreElements())
            {
                GUIAnimation a = (GUIAnimation) elems.nextElement();
                if (!a.getFinished())
                {
                    finished = false;
                    break;
                }
            }

            if (finished)
                stateTransitionFinished();
        }
        else
            stateTransitionFinished();
    }

    /**
     * Commits the pending state. Transition animations are rewound for reuse, static animations
     * are chosen for the new state, and one action fires for each changed bit. Focus links are
     * then kept in sync with bit 4.
     */
    void stateTransitionFinished()
    {
        if (m_transitionAnimations != null)
        {
            Enumeration elems = m_transitionAnimations.elements();
            while (elems.hasMoreElements())
            {
                GUIAnimation a = (GUIAnimation) elems.nextElement();
                a.setCurrentFrame(0);
                a.setFinished(false);
            }
        }

        m_previousState = m_currentState;
        m_currentState = m_nextState;

        setupCurrentAnimations(false);

        // state-enter action spots start at 20, state-leave spots at 52
        int changed = m_previousState ^ m_currentState;
        for (int i = 0; i < 32; ++i)
        {
            int bit = 1 << i;
            if ((changed & bit) == 0)
                continue;

            if ((bit & m_currentState) != 0)
                activateAction(20 + i);
            else
                activateAction(52 + i);
        }

        // Gaining focus also focuses the parent, which cascades up to the root, and makes this
        // widget the parent's focused child.
        if (stateChangedTo(4, true))
        {
            if(m_parent != null) {
	            GUIWidget lastFocusedChild = m_parent.getFocusedChild();
	            if(lastFocusedChild != null && lastFocusedChild != this)
	                lastFocusedChild.setFocused(false);

                if(!m_parent.getFocused())
                	m_parent.focus();

                m_parent.setFocusedChild(this);
            }
        }

        if (stateChangedTo(4, false))
        {
            if(m_parent != null) {
	            GUIWidget lastFocusedChild = m_parent.getFocusedChild();
	            if(lastFocusedChild != null && lastFocusedChild == this)
	                m_parent.setFocusedChild(null);
            }
        }

        // Bit 8 acts as a one-shot pulse. As soon as it turns on, it is requested off again, which
        // fires its leave action after its enter action.
        if(stateChangedTo(8, true))
        	setState(8, false);
    }

    /**
     * All bits in the mask must be set. A mask of 0 is always true.
     */
    boolean getState(int mask)
    {
        return (m_currentState & mask) == mask;
    }

    boolean getPreviousState(int mask)
    {
        return (m_previousState & mask) == mask;
    }

    boolean getNextState(int mask)
    {
        return (m_nextState & mask) == mask;
    }

    boolean stateChanged(int mask)
    {
        return (getState(mask) != getPreviousState(mask));
    }

    /**
     * True only when the masked bits differ between the previous and current state and now equal
     * value.
     */
    boolean stateChangedTo(int mask, boolean value)
    {
        if (!stateChanged(mask))
            return false;

        return (getState(mask) == value);
    }

    void bringToTop()
    {
        if(m_parent == null)
            return;

        m_parent.bringChildToTop(this);
    }

    boolean isOnTop()
    {
        if(m_parent == null)
            return true;

        return m_parent.isChildOnTop(this);
    }

    /**
     * Only layer-0 widgets take focus. Calls on widgets in other layers are ignored.
     */
    void setFocused(boolean flag)
    {
    	if(m_layer != 0)
    		return;

        setState(4, flag);
    }

    /**
     * Delegates to the engine, which decides how the widget leaves the screen.
     */
    public void close()
    {
        GUIEngine.getGUIEngine().closeWidget(this);
    }

    /**
     * The parent's lists are updated before the field, because setChildLayer looks the child up by
     * identity in every layer.
     */
    void setLayer(int layer)
    {
        if (m_parent != null)
            m_parent.setChildLayer(this, layer);

        m_layer = layer;
    }

    public GUIWidget findChildByID(final int id, boolean recursive)
    {
        return findChild(id, null, recursive);
    }

    public GUIWidget findChildByVarName(final String var_name, boolean recursive)
    {
    	if(var_name == null)
    		return null;

        return findChild(-1, var_name, recursive);
    }

    /**
     * Depth-first search over layers 0 to 2. Each child is checked before its own descendants. A
     * null var_name means a search by id. The first match wins.
     */
    private GUIWidget findChild(final int id, final String var_name, boolean recursive)
    {
        boolean isId_search = var_name == null;

        for (int layer = 0; layer < 3; ++layer)
        {
            for (int i = 0; i < m_children[layer].size(); ++i)
            {
                GUIWidget child = (GUIWidget) m_children[layer].elementAt(i);

                if(isId_search && child.getID() == id || !isId_search && var_name.equals(child.getVarName()))
                    return child;

                if (recursive)
                {
                    GUIWidget grandchild = child.findChild(id, var_name, recursive);
                    if (grandchild != null)
                        return grandchild;
                }
            }
        }

        return null;
    }

    public void relayoutChildren() {
        relayoutChildren(true, true);
    }

    /**
     * The fit pass runs once at the top, and fit(true) already covers the subtree, so children are
     * told not to fit again. Every descendant's layoutChildren then runs, top-down.
     * children_layout is passed along unchanged.
     */
    public void relayoutChildren(boolean children_layout, boolean children_fit)
    {
        if(children_fit)
        	fit(true);

        layoutChildren();

        for (int i=0; i<3; ++i) {
            Vector children = getChildren(i);
            for (int j=0; j<children.size(); ++j)
                ((GUIWidget)children.elementAt(j)).relayoutChildren(children_layout,false);
        }
    }

    private final void refreshBounds()
    {
    }

    /**
     * Changing the bounds keeps the client area's right and bottom margins. For example, with 100
     * by 80 bounds and a client area at (5,5) sized 90 by 70, the margins are 5 and 5. New bounds
     * 120 by 80 give a client area 110 by 70. Spot 19 then fires, which rebuilds the scroll area.
     */
    public synchronized void setBounds(final GUIRect _r)
    {
        if (!m_bounds.equals(_r))
        {
        	// Bit 64 marks a position change. process() clears it at the end of its next pass.
        	if(!m_bounds.point.equals(_r.point))
        		setState(64, true);

    		GUIPoint cb_br = new GUIPoint(m_bounds.size.width - m_clientArea.point.x - m_clientArea.size.width,
                    					  m_bounds.size.height - m_clientArea.point.y - m_clientArea.size.height);

            m_bounds.set(_r);

            GUISize tmp_size = new GUISize(m_bounds.size.width - m_clientArea.point.x - cb_br.x,
            							   m_bounds.size.height - m_clientArea.point.y - cb_br.y);
            setClientArea(new GUIRect(m_clientArea.point,tmp_size));
            activateAction(19);

            refreshBounds();
            m_windowTextUpdated = true;
        }
    }

    /**
     * Fills the screen rectangle that the engine reports.
     */
    public void setBoundsFullscreen()
    {
        final GUIRect rect = GUIRect.getPool().lock();
        GUIEngine.getGUIEngine().getScreenRect(rect);
        setBounds(rect);
        GUIRect.getPool().free(rect);
    }

    public void setPosition(GUIPoint p)
    {
        setBounds(new GUIRect(p, m_bounds.size));
    }

    /**
     * Moves relative to the current bounds origin, through setPosition, so bit 64 and spot 19 fire
     * as for any move.
     */
    void move(final GUIPoint deltas)
    {
        final GUIPoint tmp_pos = GUIPoint.getPool().lock();
        getPosition(tmp_pos);
        tmp_pos.x += deltas.x;
        tmp_pos.y += deltas.y;
        setPosition(tmp_pos);
        GUIPoint.getPool().free(tmp_pos);
    }

    /**
     * Grows the widget through setSize(m_minSize) when either dimension exceeds the current
     * bounds. Otherwise it only fires spot 19.
     */
    public void setMinSize(final GUISize sz)
    {
        if (m_minSize.width != sz.width || m_minSize.height != sz.height) {
            m_minSize.set(sz);

            //If minimal size is incorrect - fix it
            if (m_minSize.width > m_bounds.size.width || m_minSize.height > m_bounds.size.height)
                setSize(m_minSize);
            else
                activateAction(19);
        }
    }

    public void setSize(GUISize sz)
    {
        setBounds(new GUIRect(m_bounds.point, sz));
    }

    /**
     * Without resizeBounds, the rectangle is clamped so that it ends inside m_bounds. With
     * resizeBounds, m_bounds is stretched so that its right and bottom gaps to the client area
     * stay as they were.
     */
    public synchronized void setClientArea(GUIRect rect, boolean resizeBounds) {
    	if(!resizeBounds) {
    		m_clientArea.set(rect);

			// For example, with bounds 100 wide and a client area at x=10 asking for width 120,
			// the width is clamped to 90.
			if(m_clientArea.point.x + m_clientArea.size.width >= m_bounds.size.width)
				m_clientArea.size.width = m_bounds.size.width - m_clientArea.point.x;

			if(m_clientArea.point.y + m_clientArea.size.height >= m_bounds.size.height)
				m_clientArea.size.height = m_bounds.size.height - m_clientArea.point.y;

    	} else {
    		// For example, with bounds right at 100 and client right at 95, the gap is 5. A new
    		// client area ending at 150 moves the bounds' right edge to 155.
    		GUIPoint bounds_clientArea_br = new GUIPoint(m_bounds.getRight() - m_clientArea.getRight(),
    													 m_bounds.getBottom() - m_clientArea.getBottom());
    		m_clientArea.set(rect);

    		GUIRect boundsBefore = new GUIRect(m_bounds);

    		m_bounds.setRight(m_clientArea.getRight() + bounds_clientArea_br.x);
    		m_bounds.setBottom(m_clientArea.getBottom() + bounds_clientArea_br.y);

    		if(!boundsBefore.equals(m_bounds)) {
    			activateAction(19);
    			refreshBounds();
    		}
    	}

    	// Marks the text for refitting, because the wrap width may have changed.
    	m_windowTextUpdated = true;
    }

    /**
     * Convenience overloads. The ImageManager and Image forms build an animation from images, and
     * the two-int form builds one from two colours. A state value and mask of 0 make a default
     * entry that matches any state with zero matched bits.
     */
    public GUIAnimation setAnimation(int spot, ImageManager im, int id)
    {
        return setAnimation(spot, im, id, true, 0, 0);
    }

    public GUIAnimation setAnimation(int spot, ImageManager im, int id, boolean loop)
    {
        return setAnimation(spot, im, id, loop, 0, 0);
    }

    public GUIAnimation setAnimation(int spot, ImageManager im, int id, boolean loop, int stateVal, int stateMask)
    {
        GUIAnimation a = new GUIAnimation(im, id, loop);
        setAnimation(spot, a, stateVal, stateMask);
        return a;
    }

    public GUIAnimation setAnimation(int spot, Image img)
    {
        return setAnimation(spot, img, 0, 0);
    }

    public GUIAnimation setAnimation(int spot, Image img, int stateVal, int stateMask)
    {
        GUIAnimation a = new GUIAnimation(img);
        setAnimation(spot, a, stateVal, stateMask);
        return a;
    }

    GUIAnimation setAnimation(int spot, int color, int color1)
    {
        return setAnimation(spot, color, color1, 0, 0);
    }

    GUIAnimation setAnimation(int spot, int color, int color1, int stateVal, int stateMask)
    {
        GUIAnimation a = new GUIAnimation(color, color1);
        setAnimation(spot, a, stateVal, stateMask);
        return a;
    }

    /**
     * Each spot keeps at most one entry per state value and mask pair. A new entry replaces the
     * old one, and a null animation only removes it. Lookups use a fresh or reused IntObject key,
     * so matching relies on IntObject's equals and hashCode.
     */
    void setAnimation(final int spot, GUIAnimation a, int stateVal, int stateMask)
    {
    	final IntObject i = new IntObject(spot);
        if (m_animations.get(i) == null)
            m_animations.put(i, new Vector());

        Enumeration animations = ((Vector) m_animations.get(i)).elements();

        while (animations.hasMoreElements())
        {
            GUIWidgetAnimation wa = (GUIWidgetAnimation) animations.nextElement();
            if (wa.getStateValue() == stateVal && wa.getStateMask() == stateMask)
            {
                ((Vector) m_animations.get(i)).removeElement(wa);
                break;
            }
        }

        if (a != null)
        {
            GUIWidgetAnimation wa = new GUIWidgetAnimation(stateVal, stateMask, a);
            ((Vector) m_animations.get(i)).addElement(wa);
        }
    }

    private final IntObject getAnimation_tmp = new IntObject();
    /**
     * Exact lookup by spot, state value and mask. It does not do the best-match selection of
     * setupCurrentAnimations.
     */
    GUIAnimation getAnimation(int spot, int stateVal, int stateMask)
    {
    	getAnimation_tmp.value = spot;
        Vector v = (Vector) m_animations.get(getAnimation_tmp);
        if (v == null)
            return null;

        Enumeration animations = v.elements();

        while (animations.hasMoreElements())
        {
            GUIWidgetAnimation wa = (GUIWidgetAnimation) animations.nextElement();
            if (wa.getStateValue() == stateVal && wa.getStateMask() == stateMask)
                return wa.getAnimation();
        }

        return null;
    }

    /**
     * Bounds at (0,0) shrunk by the current frame sizes of the edge animations at spots 6, 7, 4
     * and 5, which drawBorder places left, right, top and bottom.
     */
    GUIRect getAnimationBorderedArea()
    {
        final GUIAnimation L = getStateAnimation(6);
        final GUIAnimation R = getStateAnimation(7);
        final GUIAnimation T = getStateAnimation(4);
        final GUIAnimation B = getStateAnimation(5);

        GUIRect area = new GUIRect(0, 0, m_bounds.size.width, m_bounds.size.height);

        if (L != null)
            area.setLeft(L.getSize().width);
        if (R != null)
            area.size.width -= R.getSize().width;
        if (T != null)
            area.setTop(T.getSize().height);
        if (B != null)
            area.size.height -= B.getSize().height;

        return area;
    }

    /**
     * Re-chooses static animations for the current state, then fits, since the background size may
     * have changed.
     */
    public void updateAnimations()
    {
        setupCurrentAnimations(false);
        fit();
    }

    /**
     * Clears the chosen maps and the full animation table. After this, no spot has any animation
     * until setAnimation runs again.
     */
    void resetAnimations()
    {
        if(m_staticAnimations != null)
        	m_staticAnimations.clear();

        if(m_transitionAnimations != null)
        	m_transitionAnimations.clear();

        if (m_animations != null)
            m_animations.clear();
    }

    /**
     * For each spot, chooses the entry whose masked state bits agree with the target state in the
     * most positions and stores it in the static or transition map. With transitions true, the
     * target is the pending state and only changing bits count. Returns how many spots got an
     * animation.
     */
    private int setupCurrentAnimations(boolean transitions)
    {
        if (m_animations == null)
            return 0;

        int stateAnims = 0;

        // The map for this mode is emptied first, so spots that no longer match lose their old
        // animation.
        Hashtable anims =
        	transitions ? m_transitionAnimations : m_staticAnimations;

        if (anims != null)
            anims.clear();

        int currentState = transitions ? m_nextState : m_currentState;

        Enumeration ids = m_animations.keys();
        while (ids.hasMoreElements())
        {
        	Object id = ids.nextElement();
            Vector animations = (Vector) m_animations.get(id);
            if (animations == null)
                continue;

            Enumeration wa_elems = animations.elements();
            GUIWidgetAnimation bestAnim = null;
            GUIWidgetAnimation mostStatesAnim = null;
            int mostStates = -1;

            while (wa_elems.hasMoreElements())
            {
                GUIWidgetAnimation a = (GUIWidgetAnimation) wa_elems.nextElement();
                int sMask = a.getStateMask();
                // the top bit marks transition animations
                if((transitions && ((sMask & 0x80000000) == 0)) ||
                	(!transitions && ((sMask & 0x80000000) != 0)))
                	continue;

                sMask &= 0x7fffffff;
                int sVal = a.getStateValue();
                // diff has a 1 wherever the entry's value agrees with the state. For example, with
                // state 0111 and an entry of value 0011 and mask 0111, two masked bits agree. An
                // entry of value 0111 with the same mask agrees on three and wins. On a tie, the
                // earlier entry stays.
                int diff = ~(sVal ^ currentState);

                if(transitions) {
                	// For transitions, only bits that actually change in this transition can count
                	// as matches.
                	diff &= m_currentState ^ m_nextState;
                }

        		sMask &= diff;

                int bc = GUIWidgetAnimation.getBitCount(sMask);
                if (mostStatesAnim == null)
                {
                    mostStatesAnim = a;
                    mostStates = bc;
                }
                else if (bc > mostStates)
                {
                    mostStatesAnim = a;
                    mostStates = bc;
                }
            }

            // A static entry is used even with zero matches, which is how default entries apply. A
            // transition entry needs at least one matching changing bit.
            if (!transitions || mostStates != 0) // we want to find at least one matching state
                bestAnim = mostStatesAnim;

            if (bestAnim != null)
            {
                if (transitions) {
                    if (m_transitionAnimations == null)
                        m_transitionAnimations = new Hashtable();

                    anims = m_transitionAnimations;
                }
                else {
                    if (m_staticAnimations == null)
                        m_staticAnimations = new Hashtable();

                    anims = m_staticAnimations;
                }

                anims.put(id, bestAnim.getAnimation());

                stateAnims++;
            }
        }

        return stateAnims;
    }

    /**
     * During a transition only the transition map is consulted, so a spot without a transition
     * animation draws nothing until the state settles.
     */
    protected GUIAnimation getStateAnimation(int spot)
    {
    	tmp_getStateAnimation.value = spot;

        if (m_currentState != m_nextState) {
            if(m_transitionAnimations != null)
                return (GUIAnimation)m_transitionAnimations.get(tmp_getStateAnimation);
        }
        else if(m_staticAnimations != null)
            return (GUIAnimation)m_staticAnimations.get(tmp_getStateAnimation);

        return null;
    }

    private final IntObject tmp_getStateAnimation = new IntObject();

    /**
     * Creates an action and makes it the only action on the spot, replacing any earlier action and
     * chain.
     */
    GUIAction setAction(int spot, int act_type, int actionDataInt, Object actionDataPtr, GUIAction.GUIActionCallback callback)
    {
        GUIAction action = new GUIAction(act_type, actionDataInt, actionDataPtr, callback);
        setAction(spot, action);
        return action;
    }

    GUIAction setAction(GUIWidget target, int spot, int act_type, int actionDataInt, Object actionDataPtr, GUIAction.GUIActionCallback callback)
    {
        GUIAction action = new GUIAction(act_type, actionDataInt, actionDataPtr, callback);
        action.setTargetWidget(target);
        setAction(spot, action);
        return action;
    }

    GUIAction chainAction(int spot, int act_type)
    {
        return chainAction(spot, act_type, 0, null, null);
    }

    GUIAction chainAction(int spot, int act_type, int actionDataInt, Object actionDataPtr)
    {
        return chainAction(spot, act_type, actionDataInt, actionDataPtr, null);
    }

    /**
     * The chainAction forms append to the existing action's chain on that spot. When the spot has
     * no action yet, they set the new action directly.
     */
    GUIAction chainAction(int spot, int act_type, int actionDataInt, Object actionDataPtr, GUIAction.GUIActionCallback callback)
    {
        GUIAction action = new GUIAction(act_type, actionDataInt, actionDataPtr, callback);
        chainAction(spot, action);
        return action;
    }

    GUIAction chainAction(GUIWidget target, int spot, int act_type, int actionDataInt, Object actionDataPtr, GUIAction.GUIActionCallback callback)
    {
        GUIAction action = new GUIAction(act_type, actionDataInt, actionDataPtr, callback);
        action.setTargetWidget(target);
        chainAction(spot, action);
        return action;
    }

    /**
     * The table is created on first use. A null action clears the spot.
     */
    void setAction(int spot, GUIAction action)
    {
        if (m_actions == null)
            m_actions = new Hashtable();

        IntObject i = new IntObject(spot);

        if (action == null)
        {
            m_actions.remove(i);
            return;
        }

        m_actions.put(i, action);
    }

    void chainAction(int spot, GUIAction action)
    {
        GUIAction cur = getAction(spot);
        if (cur != null)
            cur.chainAction(action);
        else
            setAction(spot, action);
    }

    private final IntObject getAction_tmp = new IntObject();
    GUIAction getAction(int spot)
    {
        if (m_actions == null)
            return null;

        getAction_tmp.value = spot;

        return (GUIAction) m_actions.get(getAction_tmp);
    }

    public void getBounds(final GUIRect val)
    {
        val.set(m_bounds);
    }

	/**
	 * Adds up the parent-space rectangles of every ancestor, which gives screen-space bounds.
	 */
	public void getAbsoluteBounds(final GUIRect out)
	{
		windowToParent(m_bounds.size, out);
		if(m_parent != null) {
			final GUIRect parentAbsoluteBounds = GUIRect.getPool().lock();
			m_parent.getAbsoluteBounds(parentAbsoluteBounds);
			out.point.x += parentAbsoluteBounds.point.x;
			out.point.y += parentAbsoluteBounds.point.y;
			GUIRect.getPool().free(parentAbsoluteBounds);
		}
	}

    private final GUIRect	drawWindowBackground_windowRect = new GUIRect();
    /**
     * Tiles the spot-9 animation over the window rectangle. Unless m_windowBackgroundUnderBorders
     * is set, it first shrinks the rectangle by the largest frame of each edge animation, so the
     * background stays inside the border.
     */
    protected void drawWindowBackground(RenderContext rc,GUIRect windowRect)
    {
    	drawWindowBackground_windowRect.set(windowRect);

        if (!m_windowBackgroundUnderBorders)
        {
        	final GUISize tmp_background_size = GUISize.getPool().lock();

            final GUIAnimation L = getStateAnimation(6);
            final GUIAnimation R = getStateAnimation(7);
            final GUIAnimation T = getStateAnimation(4);
            final GUIAnimation B = getStateAnimation(5);

            if (L != null) {
                L.getMaxSize(tmp_background_size);
                drawWindowBackground_windowRect.setLeft(drawWindowBackground_windowRect.point.x + tmp_background_size.width);
            }

            if (R != null)
            {
                R.getMaxSize(tmp_background_size);
                drawWindowBackground_windowRect.setRight(drawWindowBackground_windowRect.getRight() - tmp_background_size.width);
            }

            if (T != null)
            {
                T.getMaxSize(tmp_background_size);
                drawWindowBackground_windowRect.setTop(drawWindowBackground_windowRect.point.y + tmp_background_size.height);
            }

            if (B != null)
            {
                B.getMaxSize(tmp_background_size);
                drawWindowBackground_windowRect.setBottom(drawWindowBackground_windowRect.getBottom() - tmp_background_size.height);
            }

            GUISize.getPool().free(tmp_background_size);
        }

        final GUIAnimation wb = getStateAnimation(9);
        if (wb != null) {
            wb.drawTiled(rc, drawWindowBackground_windowRect);
        }
    }

    /**
     * The spot-8 animation is tiled over the client area, or drawn once at its top-left corner, as
     * the animation's tile setting decides.
     */
    void drawBackground(RenderContext rc, GUIRect clientRect)
    {
        final GUIAnimation bkg = getStateAnimation(8);
        if (bkg != null)
        {
            if (bkg.getTile())
                bkg.drawTiled(rc, clientRect);
            else
                bkg.drawAndAdvance(rc, clientRect.point.x, clientRect.point.y);
        }
    }

    /**
     * Draws the text inside a chosen box: the explicit text rectangle if it is set, otherwise the
     * background's text box if it has one, otherwise the whole client area. The box is offset by
     * the client origin, clipped, then shifted by the scroll offset. Note that clientRect is
     * modified in place.
     */
    protected void drawText(RenderContext rc, GUIRect clientRect) {
        if(m_windowText == null)
            return;

        Graphics g = rc.graphics;

        GUIRect clip1 = GUIRect.getPool().lock();

        GUIRect tmp_rect = GUIRect.getPool().lock();

        final GUIAnimation bkg = getStateAnimation(8);
        final int clientX = clientRect.point.x, clientY = clientRect.point.y;

        if(!m_widgetTextRect.isEmpty()) {

        	clientRect.set(m_widgetTextRect);
        	clientRect.point.x += clientX;
        	clientRect.point.y += clientY;

        } else if (bkg != null)	{

            bkg.getRect(m_windowTextBoxID, tmp_rect);
            if(!tmp_rect.isEmpty())	 {
            	clientRect.set(tmp_rect);
            	clientRect.point.x += clientX;
            	clientRect.point.y += clientY;
			}
        }

        // The caller's clip is saved and restored afterwards, so the text clip does not leak into
        // later drawing.
        GUIEngine.getClippingRect(g, clip1);
        GUIEngine.intersectClippingRect(g, clientRect);

        // The shift comes after clipping, so scrolling moves the text inside a fixed visible box.
        clientRect.point.x -= m_scrollPosition.x;
        clientRect.point.y -= m_scrollPosition.y;

        m_windowText.draw(rc,clientRect);

        GUIEngine.setClippingRect(g, clip1);


        GUIRect.getPool().free(tmp_rect);
        GUIRect.getPool().free(clip1);
    }

    private final GUISize drawBorder_tmp_sizeLT = new GUISize();
    private final GUISize drawBorder_tmp_sizeRT = new GUISize();
    private final GUISize drawBorder_tmp_sizeLB = new GUISize();
    private final GUISize drawBorder_tmp_sizeRB = new GUISize();
    private final GUIRect drawBorder_tmp_rect = new GUIRect();
    private final GUISize drawBorder_tmp_size = new GUISize();
    /**
     * Draws up to four edge strips and four corners around the window rectangle. Each edge is
     * shortened by the adjacent corners. For example, in a rectangle 100 by 60 with a 6-wide left
     * edge, an 8-high top-left corner and a 10-high bottom-left corner, the left strip is at y=8
     * with width 6 and height 42.
     */
    protected void drawBorder(RenderContext rc, GUIRect clientRect)
    {
        drawBorder_tmp_sizeLT.set(0, 0);
        drawBorder_tmp_sizeRT.set(0, 0);
        drawBorder_tmp_sizeLB.set(0, 0);
        drawBorder_tmp_sizeRB.set(0, 0);
        final GUIAnimation L = getStateAnimation(6);
        final GUIAnimation R = getStateAnimation(7);
        final GUIAnimation T = getStateAnimation(4);
        final GUIAnimation B = getStateAnimation(5);
        final GUIAnimation LT = getStateAnimation(0);
        final GUIAnimation RT = getStateAnimation(1);
        final GUIAnimation LB = getStateAnimation(2);
        final GUIAnimation RB = getStateAnimation(3);

        if (LT != null)
            LT.getMaxSize(drawBorder_tmp_sizeLT);

        if (RT != null)
            RT.getMaxSize(drawBorder_tmp_sizeRT);

        if (LB != null)
            LB.getMaxSize(drawBorder_tmp_sizeLB);

        if (RB != null)
            RB.getMaxSize(drawBorder_tmp_sizeRB);

        if (L != null)
        {
            L.getMaxSize(drawBorder_tmp_size);

            drawBorder_tmp_rect.set(clientRect.point.x, clientRect.point.y, drawBorder_tmp_size.width, clientRect.size.height);
            drawBorder_tmp_rect.setTop(drawBorder_tmp_rect.point.y + drawBorder_tmp_sizeLT.height);
            drawBorder_tmp_rect.setBottom(drawBorder_tmp_rect.getBottom() - drawBorder_tmp_sizeLB.height);

            L.drawTiled(rc, drawBorder_tmp_rect, false);
        }

        if (R != null)
        {
            R.getMaxSize(drawBorder_tmp_size);

            drawBorder_tmp_rect.set(clientRect.getRight() - drawBorder_tmp_size.width, clientRect.point.y, drawBorder_tmp_size.width, clientRect.size.height);
            drawBorder_tmp_rect.setTop(drawBorder_tmp_rect.point.y + drawBorder_tmp_sizeRT.height);
            drawBorder_tmp_rect.setBottom(drawBorder_tmp_rect.getBottom() - drawBorder_tmp_sizeRB.height);

            R.drawTiled(rc, drawBorder_tmp_rect, false);
        }

        if (T != null)
        {
            T.getMaxSize(drawBorder_tmp_size);

            drawBorder_tmp_rect.set(clientRect.point.x, clientRect.point.y, clientRect.size.width, drawBorder_tmp_size.height);
            drawBorder_tmp_rect.setLeft(drawBorder_tmp_rect.point.x + drawBorder_tmp_sizeLT.width);
            drawBorder_tmp_rect.setRight(drawBorder_tmp_rect.getRight() - drawBorder_tmp_sizeRT.width);

            T.drawTiled(rc, drawBorder_tmp_rect, false);
        }

        if (B != null)
        {
            B.getMaxSize(drawBorder_tmp_size);

            drawBorder_tmp_rect.set(clientRect.point.x, clientRect.getBottom() - drawBorder_tmp_size.height, clientRect.size.width, drawBorder_tmp_size.height);
            drawBorder_tmp_rect.setLeft(drawBorder_tmp_rect.point.x + drawBorder_tmp_sizeLB.width);
            drawBorder_tmp_rect.setRight(drawBorder_tmp_rect.getRight() - drawBorder_tmp_sizeRB.width);

            B.drawTiled(rc, drawBorder_tmp_rect, false);
        }

        // Corners are drawn after the edges so they sit on top where the strips meet.
        if(LT != null)
            LT.drawAndAdvance(rc, clientRect.point.x, clientRect.point.y, false);

        if(RT != null)
            RT.drawAndAdvance(rc, clientRect.getRight() - drawBorder_tmp_sizeRT.width, clientRect.point.y, false);

        if(LB != null)
            LB.drawAndAdvance(rc, clientRect.point.x, clientRect.getBottom() - drawBorder_tmp_sizeLB.height, false);

        if(RB != null)
            RB.drawAndAdvance(rc, clientRect.getRight() - drawBorder_tmp_sizeRB.width, clientRect.getBottom() - drawBorder_tmp_sizeRB.height, false);
    }

    private interface PreLayoutChildrenDelegate {
        boolean preLayoutChildrenDelegate(GUIWidget w);
    }

    private interface PostLayoutChildrenDelegate {
        boolean postLayoutChildrenDelegate(GUIWidget w);
    }

    private interface PreDrawDelegate {
        boolean preDrawDelegate(GUIWidget w, Graphics g);
    }

    private interface PostDrawDelegate {
        boolean postDrawDelegate(GUIWidget w, Graphics g);
    }

    /**
     * Layout here only rebuilds the scroll area, unless the pre hook returns true.
     */
    public void layoutChildren() {
        if(pre_layoutChildren != null && pre_layoutChildren.preLayoutChildrenDelegate(this))
            return;

        updateScrollArea();

        if(post_layoutChildren != null)
            post_layoutChildren.postLayoutChildrenDelegate(this);
    }

    /**
     * An empty scroll area is rebuilt on demand. Otherwise the stored area is returned as is, even
     * if children have changed since.
     */
    public GUIRect getScrollArea()
    {
        if (m_scrollArea.isEmpty())
            updateScrollArea();

        return m_scrollArea;
    }

    /**
     * The scroll area is built from the visible layer-0 children's rectangles in client
     * coordinates without scroll, enlarged to at least the text size, and then padded by the
     * margins. The left and top margins move the origin out, and all margins add to the size.
     */
    public void updateScrollArea()
    {
        m_scrollArea.set(0, 0, 0, 0);

        final Vector viewChildren = m_children[0];
        for (int i = viewChildren.size()-1; i >= 0; --i)
        {
            final GUIWidget child = (GUIWidget)viewChildren.elementAt(i);
            if (child.getVisible())
            {
            	synchronized(updateScrollArea_tmp_GUIRect) {
            		// Scrolling is left out so the result does not depend on the current scroll
            		// offset.
            		child.windowToParent(child.m_bounds.size, false, updateScrollArea_tmp_GUIRect);
            		m_scrollArea.expand(updateScrollArea_tmp_GUIRect);
            	}
            }
        }

        if (m_windowText != null)
        {
            int tmp_h = m_windowText.getTextHeight();
            int tmp_w = m_windowText.getTextWidth();
            if (m_scrollArea.size.height < tmp_h)
                m_scrollArea.size.height = tmp_h;
            if (m_scrollArea.size.width < tmp_w)
                m_scrollArea.size.width = tmp_w;
        }

        m_scrollArea.point.x -= m_leftTopScrollMargin.width;
        m_scrollArea.size.width += m_leftTopScrollMargin.width;
        m_scrollArea.point.y -= m_leftTopScrollMargin.height;
        m_scrollArea.size.height += m_leftTopScrollMargin.height;

        m_scrollArea.size.width += m_rightBottomScrollMargin.width;
        m_scrollArea.size.height += m_rightBottomScrollMargin.height;
    }

    /**
     * Keeps x between the scroll area's left edge and its right edge minus the client width. For
     * example, with a scroll area at x=0 of width 500 and a client width of 200, x is kept in 0 to
     * 300 and 350 becomes 300. When the content is narrower than the client, the left edge wins.
     */
    int scrollClipX(int x)
    {
        if (m_scrollArea.isEmpty())
            updateScrollArea();

        if (x > m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width)
            x = m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width;

        if (x < m_scrollArea.point.x)
            x = m_scrollArea.point.x;

        return x;
    }

    /**
     * Vertical twin of scrollClipX, using heights.
     */
    int scrollClipY(int y)
    {
        if (m_scrollArea.isEmpty())
            updateScrollArea();

        if (y > m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height)
            y = m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height;

        if (y < m_scrollArea.point.y) {
            y = m_scrollArea.point.y;
        }

        return y;
    }

    /**
     * Copies the point. processScroll clips it when it moves toward it.
     */
    void setScrollTarget(GUIPoint target)
    {
    	m_scrollTarget.set(target);
    }

    private final GUIPoint processScroll_tmp_oldScrollPosition = new GUIPoint();
    /**
     * Moves the scroll position one step toward the target on each axis that allows scrolling.
     * While dragging it snaps. During a fling it adds the speed. Otherwise it eases. A position
     * change fires spot 12 and keeps the engine animating.
     */
    void processScroll()
    {
    	synchronized(processScroll_tmp_oldScrollPosition) {
	    	processScroll_tmp_oldScrollPosition.set(m_scrollPosition);

	        if (m_allowHorizontalScroll && (m_scrollPosition.x != m_scrollTarget.x || iScrollSpeedX != 0)) {
	        	synchronized (m_scrollPosition) {
		        	// With dragging bit 16 set, the position follows the target directly, so
		        	// content tracks the finger without easing.
		        	if (getState(16))
		        		m_scrollPosition.x = m_scrollTarget.x;
		        	else {
				        // A fling moves the clipped target by the speed on each call, and the
				        // position jumps straight to it.
				        if (iScrollSpeedX != 0) {
				        	m_scrollTarget.x = scrollClipX(m_scrollTarget.x + iScrollSpeedX);
				        	m_scrollPosition.x = m_scrollTarget.x;
				        } else if (m_scrollPosition.x != m_scrollTarget.x) {
				            int scrollTargetClamped = scrollClipX(m_scrollTarget.x);

				        	int delta = scrollTargetClamped - m_scrollPosition.x;
				            if (delta < 0) delta = -delta;

				            // A small or very large gap snaps. The limit is three quarters of the
				            // client width, so for a width of 200 a gap of 150 or more snaps.
				            // Otherwise the step is one eighth of the gap, at least 1. For
				            // example, a gap of 80 closes by 10, then by 8, and so on.
				            if (delta < 2 || delta >= (m_clientArea.size.width >> 1) + (m_clientArea.size.width >> 2)) {
				            	m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
				                m_scrollPosition.x = m_scrollTarget.x;
				            }
				            else {
				                delta >>= 3;
				                if (delta <= 0)
				                    delta = 1;
				                if (m_scrollPosition.x > scrollTargetClamped)
				                    m_scrollPosition.x -= delta;
				                else
				                    m_scrollPosition.x += delta;
				            }
				        }
		        	}
	        	}
	        }

	        if (m_allowVerticalScroll && (m_scrollPosition.y != m_scrollTarget.y || iScrollSpeedY != 0)) {
	        	synchronized (m_scrollPosition) {
		        	if (getState(16))
		        		m_scrollPosition.y = m_scrollTarget.y;
		        	else {
				        if (iScrollSpeedY != 0) {
				        	m_scrollTarget.y = scrollClipY(m_scrollTarget.y + iScrollSpeedY);
				        	m_scrollPosition.y = m_scrollTarget.y;
				        } else if (m_scrollPosition.y != m_scrollTarget.y) {
				            int scrollTargetClamped = scrollClipY(m_scrollTarget.y);

				        	int delta = scrollTargetClamped - m_scrollPosition.y;
				            if (delta < 0) delta = -delta;

				            if (delta < 2 || delta >= (m_clientArea.size.height >> 1) + (m_clientArea.size.height >> 2)) {
				            	m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
				                m_scrollPosition.y = m_scrollTarget.y;
				            } else {
				                delta >>= 3;
				                if (delta <= 0)
				                    delta = 1;
				                if (m_scrollPosition.y > scrollTargetClamped)
				                    m_scrollPosition.y -= delta;
				                else
				                    m_scrollPosition.y += delta;
				            }
				        }
		        	}
	        	}
	        }

	        // When nothing moved, the target is clipped, so a target set beyond the content
	        // settles at the edge without another frame.
	        if(!processScroll_tmp_oldScrollPosition.equals(m_scrollPosition)) {
	        	activateAction(12);
	        	GUIEngine.getGUIEngine().setAnimationActive();
	        }
	        else {
	        	m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
	        	m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
	        }

	        // Fling speed decays by 7/8 per call with integer rounding toward zero. For example,
	        // 16 becomes 14, then 12, then 10.
	        if(iScrollSpeedX != 0)
	        	iScrollSpeedX = (iScrollSpeedX * 7) / 8;
	        if(iScrollSpeedY != 0)
	        	iScrollSpeedY = (iScrollSpeedY * 7) / 8;
    	}
    }

    /**
     * Fires the action spot for each key flag that is currently set: arrows on 8 to 11, the soft
     * keys on 1 and 3, fire on 2, and any key on 18 with its key code. Returns true if any action
     * was active. Each key seen restarts the delay, even if its spot had no action.
     */
    boolean handleKeyActions() {
        boolean val = false;

        if(GUIInput.KeyUp) {
        	val |= activateAction(8);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeyDown) {
        	val |= activateAction(9);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeyLeft) {
        	val |= activateAction(10);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeyRight) {
        	val |= activateAction(11);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeySoftLeft) {
        	val |= activateAction(1);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeySoftRight) {
        	val |= activateAction(3);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.KeyFire) {
        	val |= activateAction(2);
			m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.AnyKey) {
        	val |= activateAction(18, false,
        						  new SActivationKeyPress(GUIInput.keyCode));
			m_lastKeyProcess = System.currentTimeMillis();
        }

        return val;
    }

    /**
     * Children get the keys first unless key preview is on. This widget's own actions run only
     * after its key delay has passed. For example, with the default of 350 ms, a second press 200
     * ms later reaches the children but not this widget's own spots.
     */
    boolean processKeyActions()
    {
    	if(!m_keyPreview && processChildrenKeyActions())
    		return true;

        if(Math.abs(System.currentTimeMillis() - m_lastKeyProcess) > m_keyProcessDelay) {
        	if(handleKeyActions())
        		return true;
        }

        if(m_keyPreview && processChildrenKeyActions())
    		return true;

    	return false;
    }

    /**
     * Stops at the first child subtree that reports a handled key, so siblings after it never see
     * that key.
     */
    boolean processChildrenKeyActions()
    {
        for (int i=0; i<3; ++i)
            for (int j=0; j<m_children[i].size(); ++j)
                if (((GUIWidget)m_children[i].elementAt(j)).processKeyActions())
                    return true;
        return false;
    }

    /**
     * Returns the deepest, last-drawn widget in this subtree whose window rectangle contains the
     * point and that is not transparent to drags. Children found later overwrite earlier ones, so
     * layer 2 and the last children win.
     */
    GUIWidget findDragTargetAt(int layer, GUIRect clipping, GUIRect parentRect, int ptX, int ptY)
    {
        boolean visible = getState(1);
        GUIWidget target = null;

        if (!visible && !getNextState(1))
            return null;

        GUIRect windowRect = new GUIRect();
        windowToParent(new GUIRect(m_bounds.size), windowRect);
        windowRect.point.x += parentRect.point.x;
        windowRect.point.y += parentRect.point.y;

        GUIRect clientClip = clipping.clip(new GUIRect(windowRect.point.x + m_clientArea.point.x,
                windowRect.point.y + m_clientArea.point.y, m_clientArea.size.width, m_clientArea.size.height));

        // The test is against the unclipped window rectangle. clientClip is only passed down to
        // the children.
        if (!m_transparentForDrag && windowRect.contains(new GUIPoint(ptX, ptY)))
            target = this;

        // later children and higher layers take precedence
        for (int j = 0; j < 3; ++j) {
            final Vector children = m_children[j];
            for (int i = children.size() - 1; i >= 0; --i) {
                GUIWidget found = ((GUIWidget) children.elementAt(i))
                        .findDragTargetAt(layer, clientClip, windowRect, ptX, ptY);
                if (found != null)
                    target = found;
            }
        }

        return target;
    }

    /**
     * Per-frame update. The order matters: sizes fit, layout rebuilds the scroll area, scrolling
     * uses it, then each child layer runs the same sequence.
     */
    public void process()
    {
    	if(live) {

			fit();
    		layoutChildren();

    		processScroll();
    		processChildren(0);
    		processChildren(1);
    		processChildren(2);

            // Bit 64, set by setBounds on a move, therefore stays set for one process pass after
            // the move.
            setState(64, false);
        }
    }

    // post-close cleanup; unlike destroyWithChildren it does not remove itself from the parent's children
    void destroy()
    {
        // Drops every reference this widget holds and unlinks its direct children, but does not
        // recurse into them or touch the parent's lists.
        m_parent = null;
        m_actions = null;
        m_focusedChild = null;
        m_animations.clear();
        m_transitionAnimations = null;
        m_staticAnimations = null;
        m_windowText = null;

        // Each child's parent link is cleared one step behind the enumeration and once more after
        // it, so every child in the layer loses its link before the list is emptied.
        for (int j=0; j<3; ++j)
        {
            GUIWidget w = null;
            Enumeration e = m_children[j].elements();
            while (e.hasMoreElements())
            {
                if (w != null)
                    w.m_parent = null;
                w = (GUIWidget)e.nextElement();
            }
            if (w != null)
                w.m_parent = null;
            m_children[j].removeAllElements();
        }
    }

    /**
     * Marks the widget dead, detaches it from its parent, clears actions, focus, animations and
     * text, and destroys every descendant.
     */
    public void destroyWithChildren()
    {
        live = false;

        if(m_parent != null)
            m_parent.removeChild(this);

        m_actions = null;
        m_focusedChild = null;
        resetAnimations();
        m_animations.clear();
        m_transitionAnimations = null;
        m_staticAnimations = null;
        m_windowText = null;

        for (int j=0; j<3; ++j)
        {
            //destroy children
        	int size = m_children[j].size();
        	for (int i=0; i<size; ++i) {
        		GUIWidget w = (GUIWidget)m_children[j].elementAt(i);

        		if(w != null) {
        			// The child's parent link is cleared first, so its own destroyWithChildren
        			// skips removeChild and does not shrink this list while the loop walks it by
        			// the size taken beforehand.
        			w.m_parent = null;
        			w.destroyWithChildren();
        		}
        	}

            m_children[j].removeAllElements();
        }

        m_parent = null;
    }

    private final GUIRect getAbsoluteClippingRect_tmp = new GUIRect();
    private final GUIRect getAbsoluteClippingRect_cache = new GUIRect();
    /**
     * Computes, and caches, the screen area this widget's client area covers after clipping. With
     * withChildren, the area is widened by its layer-1 and layer-2 children. With refresh false,
     * the cache is only copied out.
     */
    public void getAbsoluteClippingRect(boolean withChildren, boolean refresh, final GUIRect parentRect, final GUIRect clippingRect, final GUIRect out) {
    	if(refresh) {
            // This shares the draw scratch rectangles and their lock with draw, so the two cannot
            // run at the same time on one widget.
            synchronized (draw_tmp_windowRect) {
            	getAbsoluteClippingRect_cache.set(0, 0, 0, 0);

	            if (getState(1) || getNextState(1)) {
	                GUIEngine.getGUIEngine().getScreenRect(draw_tmp_screenRect);
	                fitBackground();
	                windowToParent(m_bounds.size, draw_tmp_windowRect);

	                draw_tmp_windowRect.point.x += parentRect.point.x;
	                draw_tmp_windowRect.point.y += parentRect.point.y;

	                draw_tmp_clientRect.set(
	                		draw_tmp_windowRect.point.x + m_clientArea.point.x,
	            			draw_tmp_windowRect.point.y + m_clientArea.point.y,
	            			m_clientArea.size.width, m_clientArea.size.height);

	                // Only an on-screen or transitioning widget contributes its own clipped client
	                // area and its layer-1 children.
	                if (draw_tmp_screenRect.intersects(draw_tmp_windowRect) || (m_currentState != m_nextState)) {
	                	getAbsoluteClippingRect_cache.set(draw_tmp_clientRect);
	                	getAbsoluteClippingRect_cache.clip(clippingRect);

	                	if (withChildren) {
		                	Vector children = m_children[1];
		                	for(int i=0;i<children.size();i++) {
		                		GUIWidget child = (GUIWidget)children.elementAt(i);
		                		if (child.getVisible()) {
		                			child.getAbsoluteClippingRect(withChildren, refresh, draw_tmp_windowRect, clippingRect, getAbsoluteClippingRect_tmp);
			                		if(getAbsoluteClippingRect_tmp.getWidth() <= 0 || getAbsoluteClippingRect_tmp.getHeight() <= 0)
			                			continue;

			                		// The first non-empty child area replaces an empty cache
			                		// instead of expanding it.
			                		if(getAbsoluteClippingRect_cache.getWidth() > 0 && getAbsoluteClippingRect_cache.getHeight() > 0)
			                			getAbsoluteClippingRect_cache.expand(getAbsoluteClippingRect_tmp);
			                		else
			                			getAbsoluteClippingRect_cache.set(getAbsoluteClippingRect_tmp);
		                		}
		                	}
	                	}
	                }

	                // Layer-2 children are added even when this widget is off-screen, as long as
	                // it is visible.
	                if (withChildren) {
		                Vector children = m_children[2];
		                for(int i=0;i<children.size();i++) {
		                	GUIWidget child = (GUIWidget)children.elementAt(i);
		                	if (child.getVisible()) {
		                		child.getAbsoluteClippingRect(withChildren, refresh, draw_tmp_windowRect, clippingRect, getAbsoluteClippingRect_tmp);
		                		if(getAbsoluteClippingRect_tmp.getWidth() <= 0 || getAbsoluteClippingRect_tmp.getHeight() <= 0)
		                			continue;

		                		if(getAbsoluteClippingRect_cache.getWidth() > 0 && getAbsoluteClippingRect_cache.getHeight() > 0)
		                			getAbsoluteClippingRect_cache.expand(getAbsoluteClippingRect_tmp);
		                		else
		                			getAbsoluteClippingRect_cache.set(getAbsoluteClippingRect_tmp);
		                	}
		                }
	                }
	            }
            }
    	}

    	if(out != null)
    		out.set(getAbsoluteClippingRect_cache);
	}

    /**
     * The clip in force while this widget's client area was drawn. isTakePointer uses it for hit
     * testing, and it is reset on every draw.
     */
    private final GUIRect currentClip = new GUIRect();
    final GUIRect draw_tmp_windowRect = new GUIRect();
    final GUIRect draw_tmp_screenRect = new GUIRect();
    final GUIRect draw_tmp_clip = new GUIRect();
    final GUIRect draw_tmp_clientRect = new GUIRect();
    /**
     * Painting order: window background, then inside the client clip the background, text when the
     * text layer is 0, and layer-0 children, then the clip is restored for the border, text when
     * the text layer is non-zero, and layer-1 children. The transition check runs after that.
     */
    public void draw(RenderContext rc, GUIRect parentRect)
    {
        synchronized (draw_tmp_windowRect) {
            Graphics g = rc.graphics;

            // Cleared before the visibility check, so a hidden widget takes no pointer hits.
            currentClip.set(0, 0, 0, 0);

            if (!getState(1) && !getNextState(1))
                return;

            if(pre_draw != null && pre_draw.preDrawDelegate(this, g))
                return;

            GUIEngine.getGUIEngine().getScreenRect(draw_tmp_screenRect);
            GUIEngine.getClippingRect(g, draw_tmp_clip);

            fitBackground();
            windowToParent(m_bounds.size, draw_tmp_windowRect);
            draw_tmp_windowRect.point.x += parentRect.point.x;
            draw_tmp_windowRect.point.y += parentRect.point.y;
            draw_tmp_clientRect.set(	draw_tmp_windowRect.point.x + m_clientArea.point.x,
            							draw_tmp_windowRect.point.y + m_clientArea.point.y, m_clientArea.size.width, m_clientArea.size.height);

            // Off-screen widgets skip painting. A widget in a transition still paints, so its
            // animations keep advancing and can finish.
            if (draw_tmp_screenRect.intersects(draw_tmp_windowRect) || (m_currentState != m_nextState)) {
                drawWindowBackground(rc, draw_tmp_windowRect);

                GUIEngine.intersectClippingRect(g, draw_tmp_clientRect);

                GUIEngine.getClippingRect(g, currentClip);
                // An empty client clip skips the client contents, but the border and layer 1 are
                // still drawn.
                if (!currentClip.isEmpty() || (m_currentState != m_nextState)) {
                    // draw background
                    drawBackground(rc, draw_tmp_clientRect);

                    // text under children
                    if(m_textLayer == 0)
                        drawText(rc, draw_tmp_clientRect);

                    // layer 0
                    drawChildren(rc, 0, draw_tmp_windowRect);
                }

                GUIEngine.setClippingRect(g, draw_tmp_clip);

                // draw border
                drawBorder(rc, draw_tmp_windowRect);

                // text over children
                if(m_textLayer != 0)
                    drawText(rc, draw_tmp_clientRect);

                // layer 1
                drawChildren(rc, 1, draw_tmp_windowRect);
            }

            // Runs even for off-screen widgets, so pending state changes still complete.
            checkForTransitionFinish();

            if(post_draw != null)
                post_draw.postDrawDelegate(this, g);
        }
    }

    /**
     * Second pass for layer 2. It maps this widget's rectangle again and draws only the layer-2
     * children, so they can be painted above everything drawn by draw.
     */
    void drawScreenTop(RenderContext rc, GUIRect parentRect)
    {
    	if(!getVisible())
    		return;

    	final GUIRect draw_tmp_wRect = GUIRect.getPool().lock();
    	windowToParent(m_bounds.size, draw_tmp_wRect);
    	draw_tmp_wRect.point.x += parentRect.point.x;
    	draw_tmp_wRect.point.y += parentRect.point.y;

    	drawChildren(rc, 2, draw_tmp_wRect);

    	GUIRect.getPool().free(draw_tmp_wRect);
    }

    /**
     * Prepares a widget when it opens. It rebuilds the scroll area and static animations and fits.
     * If a layer-0 child already holds focus, this widget takes focus and registers that child,
     * searching from the last one. It then jumps the scroll position to the clipped target and
     * fires spot 12.
     */
    void updateOnOpen()
    {
        updateScrollArea();
        setupCurrentAnimations(false);

        fit();

        final Vector children = m_children[0];

        for (int i=children.size()-1; i>=0; --i)
        {
            GUIWidget w = (GUIWidget)children.elementAt(i);
            if (w.getFocused())
            {
                focus();
                setFocusedChild(w);
                break;
            }
        }

        // Moves the position straight to the clipped target, so an opening widget does not ease in
        // from 0.
        if (m_allowHorizontalScroll) {
        	m_scrollPosition.x = m_scrollTarget.x;
        	m_scrollPosition.x = scrollClipX(m_scrollPosition.x);
        }

        if (m_allowVerticalScroll) {
        	m_scrollPosition.y = m_scrollTarget.y;
        	m_scrollPosition.y = scrollClipY(m_scrollPosition.y);
        }
		processScroll();

        activateAction(12);
    }

    public final boolean activateAction(int spot, boolean sendRegardlessRecursive)
    {
        return activateAction(spot, sendRegardlessRecursive, null);
    }

    public final boolean activateAction(int spot)
    {
        return activateAction(spot, false, null);
    }

    /**
     * Runs the action on the spot and, with sendRegardlessRecursive, also on every descendant.
     * Returns true if any action was present. Spot 7 first runs an extra built-in action of type 5
     * on this widget, and spot 19 first rebuilds the scroll area.
     */
    public final boolean activateAction(int spot, boolean sendRegardlessRecursive, Object activationData)
    {
    	if(spot == 7)
    		new GUIAction(5,0,this,null).Activate(this, spot, activationData, m_defaultActionCallback);

        if(spot == 19)
            updateScrollArea();

        // key actions only go to a focused widget
        if ((spot == 1 ||
             spot == 2 ||
             spot == 3 ||
             spot == 8 ||
             spot == 9 ||
             spot == 10 ||
             spot == 11)
             && !getFocused())
            return false;

        boolean anyActionActive = false;

        GUIAction a = getAction(spot);
        if (a != null)
        {
            a.Activate(this, spot, activationData, m_defaultActionCallback);
            anyActionActive = true;
        }

        // A broadcast reaches every descendant and ignores the return values for stopping.
        if (sendRegardlessRecursive)
            for (int j=0; j<3; ++j)
                for (int i=0; i<m_children[j].size(); ++i)
                    anyActionActive |= ((GUIWidget)m_children[j].elementAt(i)).activateAction(spot, true, activationData);

        return anyActionActive;
    }

    // set default layer where text will render
    public void setTextLayer(int layer) {
        m_textLayer = layer;
    }

    public int getTextLayer() {
        return m_textLayer;
    }

    /**
     * A null id removes the text. Otherwise the text object is created if needed and switched to
     * the id.
     */
    public synchronized void setTextID(String index)
    {
        if(index == null) {
        	m_windowText = null;
        	return;
        }

        if(m_windowText == null)
            m_windowText = new GUIText();

        m_windowText.setStringID(index);
        m_windowTextUpdated = true;
    }

    /**
     * A null string is ignored and leaves any current text in place. This differs from
     * setTextID(null), which removes the text.
     */
    public synchronized void setText(String text)
    {
    	if(text == null)
    		return;

        if(m_windowText == null)
            m_windowText = new GUIText();

        m_windowText.setString(text);
        m_windowTextUpdated = true;
    }

    /**
     * Replaces the text object itself. Null removes it.
     */
    public synchronized void setText(GUIText text)
    {
        m_windowText = text;
        m_windowTextUpdated = true;
    }

	/**
	 * Jumps the position to the target without clipping and without firing spot 12.
	 */
	public void scrollPositionToTarget() {
		m_scrollPosition.set(m_scrollTarget);
	}

    public void scrollToLeftMargin()
    {
        m_scrollTarget.set(m_scrollArea.point.x, m_scrollTarget.y);
    }

    /**
     * Sets the target to the right end of the scroll area minus the client width, which puts the
     * right edge of the content at the right of the view. No clipping happens here.
     */
    public void scrollToRightMargin()
    {
        m_scrollTarget.set(m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width, m_scrollTarget.y);
    }

    public void scrollToTopMargin()
    {
        m_scrollTarget.set(m_scrollTarget.x, m_scrollArea.point.y);
    }

    public void scrollToBottomMargin()
    {
        m_scrollTarget.set(m_scrollTarget.x, m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height);
    }

    /**
     * A deltaPost of 0 means one eighth of the screen height. For example, a 320-high screen steps
     * by 40. If an earlier scroll down is still under way, the target is stepped back until it
     * reaches the position. Otherwise it moves one step above the position. The result is clipped.
     */
    void scrollUp(int deltaPost)
    {
    	if(deltaPost == 0)
    		deltaPost = GUIEngine.getGUIEngine().getScreenHeight()>>3;

        if (m_scrollPosition.y < m_scrollTarget.y) {
            while (m_scrollPosition.y < m_scrollTarget.y) {
            	m_scrollTarget.y -= deltaPost;
            }
        } else {
        	m_scrollTarget.y = m_scrollPosition.y - deltaPost;
        }

    	m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Mirror of scrollUp. An earlier upward target is stepped forward until it passes the
     * position. Otherwise the target becomes the position plus one step, then it is clipped.
     */
    public void scrollDown(int deltaPost)
    {
    	if(deltaPost == 0)
    		deltaPost = GUIEngine.getGUIEngine().getScreenHeight()>>3;

        if (m_scrollPosition.y > m_scrollTarget.y) {
            while (m_scrollPosition.y > m_scrollTarget.y) {
            	m_scrollTarget.y += deltaPost;
            }
        } else {
        	m_scrollTarget.y = m_scrollPosition.y + deltaPost;
        }

    	m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Horizontal version with a default step of one eighth of the screen width. Unlike scrollUp, a
     * pending opposite target is stepped back only once.
     */
    void scrollLeft(int deltaPost)
    {
    	if(deltaPost == 0)
    		deltaPost = GUIEngine.getGUIEngine().getScreenWidth()>>3;

        if (m_scrollPosition.x < m_scrollTarget.x)
        	m_scrollTarget.x -= deltaPost;
        else
        	m_scrollTarget.x = m_scrollPosition.x - deltaPost;

    	m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
    }

    void scrollRight(int deltaPost)
    {
    	if(deltaPost == 0)
    		deltaPost = GUIEngine.getGUIEngine().getScreenWidth()>>3;

        if (m_scrollPosition.x > m_scrollTarget.x)
        	m_scrollTarget.x += deltaPost;
        else
        	m_scrollTarget.x = m_scrollPosition.x + deltaPost;

    	m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
    }

    /**
     * Adds an arbitrary offset on both axes and clips each.
     */
    void scrollInDirection(int deltaPosX, int deltaPosY)
    {
        m_scrollTarget.x += deltaPosX;
    	m_scrollTarget.x = scrollClipX(m_scrollTarget.x);

    	m_scrollTarget.y += deltaPosY;
    	m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Adds the anchor offset inside the reference rectangle. The horizontal values are 1 for the
     * right edge and 2 for the centre, and the vertical values are 4 for the bottom and 8 for the
     * centre. For example, with a reference 200 by 100, binding 1|4 adds (200,100). Other bit
     * combinations add nothing.
     */
    private void bindingToTopLeft(final GUIPoint src, final GUISize bindingRectSize, int binding, final GUIPoint out)
	{
		out.set(src);

	    // horizontal binding: 1 - right, 2 - center
	    switch (binding & 3)
	    {
	    case 1:
	        out.x += bindingRectSize.width;
	        break;

	    case 2:
	        out.x += (bindingRectSize.width >> 1);
	        break;
	    }

	    // vertical binding: 4 - bottom, 8 - center
	    switch (binding & 0xc)
	    {
	    case 4:
	        out.y += bindingRectSize.height;
	        break;

	    case 8:
	        out.y += (bindingRectSize.height >> 1);
	        break;
	    }
	}

    /**
     * Subtracts the chosen share of the widget's own size, so the anchor point lands on the
     * widget's right edge, bottom edge or centre. For example, with a widget 40 by 20, alignment 2
     * subtracts 20 from x.
     */
    private void alignToTopLeft(final GUIPoint src, final GUISize boundsSize, int alignment, final GUIPoint out) {
    	out.set(src);

        // horizontal alignment: 1 - right, 2 - center
        switch(alignment & 3)
        {
        case 1:
            out.x -= boundsSize.width;
            break;

        case 2:
            out.x -= (boundsSize.width >> 1);
            break;
        }

        // vertical alignment: 4 - bottom, 8 - center
        switch(alignment & 0xc)
        {
        case 4:
            out.y -= boundsSize.height;
            break;

        case 8:
            out.y -= (boundsSize.height >> 1);
            break;
        }
    }

    public void getSize(final GUISize out)
    {
        out.set(m_bounds.size);
    }

    public void getPosition(final GUIPoint out)
    {
        out.set(m_bounds.point);
    }

    /**
     * Returns a copy, so callers cannot change the stored minimum.
     */
    public GUISize getMinSize() {
        return new GUISize(m_minSize);
    }

    void setClientArea(GUIRect r) {
		setClientArea(r, false);
    }

    /**
     * Returns the live rectangle. Modifying it bypasses setClientArea's clamping and the text
     * refit flag.
     */
    GUIRect getClientArea() {
        return m_clientArea;
    }

    /**
     * true selects fitting to the background only. false turns off every fit mode, including text
     * and content fitting.
     */
    public void setFitBackground(boolean flag)
    {
    	if(flag)
    		m_fitType = 1;
    	else
    		m_fitType = 0;
    }

    boolean getFitBackground()
    {
        return m_fitType == 1;
    }

    void setFitType(int fitType)
    {
        m_fitType = fitType;
    }

    int getFitType()
    {
        return m_fitType;
    }

    void setWindowBackgroundUnderBorders(boolean flag)
    {
        m_windowBackgroundUnderBorders = flag;
    }

    boolean getWindowBackgroundUnderBorders() { return m_windowBackgroundUnderBorders; }
    int getLayer()
    {
        return m_layer;
    }

    void setEnabled(boolean flag)
    {
        setState(2, flag);
    }

    boolean getEnabled()
    {
        return getState(2);
    }

    public void setVisible(boolean flag)
    {
        setState(1, flag);
    }

    public boolean getVisible()
    {
        return getState(1);
    }

    void focus()
    {
        setFocused(true);
    }

    boolean getFocused()
    {
        return getState(4);
    }

    void setAllowFocusingDisabled(boolean flag)
    {
        m_allowFocusingDisabled = flag;
    }

    boolean getAllowFocusingDisabled()
    {
        return m_allowFocusingDisabled;
    }

    void setTabIndex(int ti)
    {
        m_tabIndex = ti;
    }

    int getTabIndex()
    {
        return m_tabIndex;
    }

    public synchronized GUIText getText()
    {
        return m_windowText;
    }

    public final void setKeyProcessDelay(long delay) {
    	m_keyProcessDelay = delay;
    }

    public final long getKeyProcessDelay() {
    	return m_keyProcessDelay;
    }

    public final void setKeyPreview(boolean state) {
    	m_keyPreview = state;
    }

    public final boolean getKeyPreview() {
    	return m_keyPreview;
    }

    public final void setTransparentForClicks(boolean state) {
    	m_transparentForClicks = state;
    }

    public final boolean getTransparentForClicks() {
    	return m_transparentForClicks;
    }

    public final void setTransparentForDrag(boolean state) {
    	m_transparentForDrag = state;
    }

    public final boolean getTransparentForDrag() {
    	return m_transparentForDrag;
    }

    public final void setKeepTouchingWhenDragging(boolean state) {
    	m_keepTouchingWhenDragging = state;
    }

    public final boolean getKeepTouchingWhenDragging() {
    	return m_keepTouchingWhenDragging;
    }

    public final void setAllowDrag(boolean state) {
    	m_allowDrag = state;
    }

    public final boolean getAllowDrag() {
    	return m_allowDrag;
    }

    public final void setScrollPosition(GUIPoint position) {
    	m_scrollPosition.set(position);
    }

    /**
     * The live point. Changes through it take effect at once, without clipping.
     */
    public final GUIPoint getScrollPosition() {
    	return m_scrollPosition;
    }

    public final void setID(int ID) {
        m_id = ID;
    }

    public final int getID() {
    	return m_id;
    }

    public final void setVarName(String varname) {
        m_var_name = varname;
    }

    public final String getVarName() {
    	return m_var_name;
    }

    /**
     * The same value sets both the binding and the alignment. For example, 2|8 centres the widget
     * on the centre of its reference.
     */
    public final void setBindingAndAlignment(int bindAndAlign) {
        setBinding(bindAndAlign);
        setAlignment(bindAndAlign);
    }

    public final void setBinding(int binding) {
        m_binding = binding;
    }

    public final int getBinding() {
    	return m_binding;
    }

    public final void setAlignment(int alignment) {
        m_alignment = alignment;
    }

    public final int getAlignment() {
    	return m_alignment;
    }

    public final void setLeftTopScrollMargin(final GUISize margin) {
    	m_leftTopScrollMargin.set(margin);
    }

    public final GUISize getLeftTopScrollMargin() {
    	return m_leftTopScrollMargin;
    }

    public final void setRightBottomScrollMargin(final GUISize margin) {
    	m_rightBottomScrollMargin.set(margin);
    }

    public final GUISize getRightBottomScrollMargin() {
    	return m_rightBottomScrollMargin;
    }

    public final GUIWidget getFocusedChild() {
    	return m_focusedChild;
    }

    public final void setTransitingFocus(boolean state) {
    	m_transitingFocus = state;
    }

	/**
	 * True when this widget covers the whole screen, or when any descendant in the out-of-bounds
	 * layers does.
	 */
	public synchronized boolean isFullscreen() {
		if(m_bounds.getLeft() <= 0 &&
						m_bounds.getTop() <= 0 &&
						m_bounds.getRight() >= GUIEngine.getGUIEngine().getScreenWidth() &&
								m_bounds.getBottom() >= GUIEngine.getGUIEngine().getScreenHeight())
				return true;

		for (int j = 0; j < GUIConst.OUT_OF_BOUNDS_LAYERS.length; ++j) {
			Vector children = m_children[GUIConst.OUT_OF_BOUNDS_LAYERS[j]];
			for (int i = 0; i < children.size(); ++i) {
				GUIWidget child = (GUIWidget)children.elementAt(i);
				if (child.isFullscreen())
					return true;
			}
		}

		return false;
	}

    @Override
    public String toString() {
    	// Shows the var name, the XML text and the default Object identity, so widgets with the
    	// same name can be told apart.
    	return "{WIDGET: " + getVarName() + " / " + XML + " / " + super.toString() + "}";
    }
}
