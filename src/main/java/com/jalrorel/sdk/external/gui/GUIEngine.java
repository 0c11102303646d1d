/*
 * Keeps one shared GUI engine that tracks open widgets, routes input to them, runs queued actions
 * and draws them each frame. Non-modal widgets live in SCREEN_VIDGETS and modal ones in
 * MODAL_VIDGETS. A dirty flag, set by opening or closing widgets and by background changes, makes
 * checkWidgetQueue rebuild CURRENT_WIDGET_QUEUE, a bottom-to-top list that also places the fader.
 * Drawing walks that list upward, while hit testing and per-frame processing walk it downward, so
 * the topmost widget is asked first. init must run before screen size, drag dead zone or language
 * index hold real values.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.RenderContext;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Global object holding all required runtime control instances. Updates every
 * object in the GUI system.
 */
class GUIEngine {

	public static final boolean DEBUG_DRAW_BOUNDS = false;
	/**
	 * Created on the first getGUIEngine call and reused after that.
	 */
	private static GUIEngine s_self = null;

	/**
	 * Values for m_dragState, tested by getDragStart, getDrag and getDragEnd.
	 */
	public static final int DS_NO_DRAG = 0;
	public static final int DS_PENDING_THRESHOLD = 1;
	public static final int DS_START = 2;
	public static final int DS_DRAG = 3;
	public static final int DS_END = 4;

	/**
	 * Non-modal widgets in open order. openWidget, closeWidget and closeAll all lock this list
	 * before MODAL_VIDGETS, always in that order.
	 */
	private final Vector SCREEN_VIDGETS = new Vector();
	/**
	 * A Stack used through the Vector API: the last element is the top modal returned by
	 * getTopModal, and while any modal is open isPointOnWidget reports every point as covered.
	 */
	private final Vector MODAL_VIDGETS = new Stack();
	/**
	 * FIFO of actions added by pushActivatedAction and drained from index 0 by processActions or
	 * getActivatedAction.
	 */
	private final Vector m_activatedActions = new Vector();

	/**
	 * Written only by setClickTarget, and only while m_touchStart is true.
	 */
	private GUIWidget m_clickTarget = null;
	private GUIText m_defaultTruncationText = null;

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int dragDeadZone = 0;

	/**
	 * Scratch point reused by isPointOnWidget so a hit test allocates nothing.
	 */
	private final GUIPoint isPointOnWidget_tmp = new GUIPoint();

	private boolean bAppOnBackground = false;
	private boolean bFullScreen = false;

	private final GUIPoint onPointerEvent_tmp_Point = new GUIPoint();
	private GUIWidget keyEventTarget = null;
	private GUIWidget pointerEventTarget = null;
	private Hashtable m_tokens;

	private GUIWidget processKeyEvent_tmp = null;
	private GUIWidget draw_tmp = null;

	/**
	 * Placed in the widget queue under the top modal, or above the screen widgets while the app is
	 * in the background, and chosen as the input target in the background when no widget claims an
	 * event.
	 */
	private final Fader fader = new Fader();
	/**
	 * Bottom-to-top widget list built by updateWidgetQueue; it is only valid after
	 * checkWidgetQueue has cleared the dirty flag.
	 */
	private final Vector CURRENT_WIDGET_QUEUE = new Vector(5);
	/**
	 * Starts true so the first draw, process or hit test builds the queue.
	 */
	private boolean bUpdateWidgetQueue = true;

	private GUIWidget drawWidgets_tmp = null;

	private int m_languageID;

	private boolean m_animationActive;
	private GUIAction.GUIActionCallback processAction_tmp = null;
	/**
	 * Copied from GUIInput.PtTap when the singleton is constructed.
	 */
	private boolean m_tapPrevState = GUIInput.PtTap;
	private boolean m_touchStart;
	private boolean m_touching;
	private boolean m_touchEnd;
	private GUIWidget m_dragTarget;
	
	private int m_prevDragX;
	private int m_prevDragY;
	private int m_dragState = DS_NO_DRAG;
	private int m_dragThreshold = 5;
	
	private StringManager m_stringManager;
	private SoundManager m_soundManager;
	private boolean m_actionVibrationEnabled = true;
	private GUIFont m_font;
	
	/**
	 * Screen size stays zero until init runs; the default truncation text is a GUIText holding
	 * three dots.
	 */
	private GUIEngine() {
		m_defaultTruncationText = new GUIText();
		m_defaultTruncationText.setString("...");
		
		screenHeight = 0;
		screenWidth = 0;
	}

	/**
	 * The dead zone is the longer screen side divided by 40, with a floor of 18. For 480x800 it is
	 * 800/40 = 20; for 240x320 it is 320/40 = 8, so it is raised to 18. Also caches the active
	 * localization index, initialises GUIInput and clears held keys.
	 */
	public void init(int iWidth, int iHeight)
	{
		screenWidth = iWidth;
		screenHeight = iHeight;

		dragDeadZone = Math.max(screenWidth, screenHeight);
		dragDeadZone /= 40;
		
		if (dragDeadZone<18) dragDeadZone=18;

		m_languageID = Strings.getActiveLocalizationIndex();

		GUIInput.init(null);
		resetInput();
	}
	
	public static final GUIEngine getGUIEngine() {
		if (s_self == null) {
			s_self = new GUIEngine();
		}

		return s_self;
	}

	public int getDragDeadZone() {
		return dragDeadZone;
	}

	/**
	 * Any open modal counts as covering the whole screen. Otherwise each screen widget is asked
	 * whether it contains the point; the fader and the widget queue are not consulted.
	 */
	public boolean isPointOnWidget(int x, int y) {
		GUIWidget ww = null;

		if (MODAL_VIDGETS.size() > 0) {
			return true;
		}

		if (SCREEN_VIDGETS.size() > 0) {
			synchronized (SCREEN_VIDGETS) {
				isPointOnWidget_tmp.set(x, y);

				for (int i = 0, n = SCREEN_VIDGETS.size(); i < n; i++) {
					ww = (GUIWidget) SCREEN_VIDGETS.elementAt(i);

					if (ww.isContainsPoint(isPointOnWidget_tmp)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean isAppOnBackground() {
		return bAppOnBackground;
	}

	public void setAppOnBackground(boolean b) {
		bAppOnBackground = b;
		// The background state decides whether the fader goes into the queue, so the queue must be
		// rebuilt.
		bUpdateWidgetQueue = true;
	}

	/**
	 * Rebuilds the queue first if it is dirty, because bFullScreen is only set during a rebuild.
	 */
	public boolean isFullScreen() {
		synchronized (CURRENT_WIDGET_QUEUE) {
			checkWidgetQueue();

			return bFullScreen;
		}
	}

	public boolean hasActiveWidgets() {
		return MODAL_VIDGETS.size() > 0 || SCREEN_VIDGETS.size() > 0;
	}

	/**
	 * On a press (event 0) a target is chosen once: the top modal, or the fader in the background.
	 * Later events go to that same target until the release (event 1), even if the modal stack
	 * changes in between. For non-press events, handled starts true only if an earlier press left
	 * a target.
	 */
	public synchronized boolean onKeyEvent(KeyEventQueue.KeyEvent ev) {
		boolean bEventHandled = keyEventTarget != null;

		// 0 = key pressed
		if (ev.event == 0) {
			GUIWidget _keyEventTarget = processKeyEvent(ev);
			if (_keyEventTarget != null) {
				keyEventTarget = _keyEventTarget;

				bEventHandled = true;
			} else {
				keyEventTarget = null;

				bEventHandled = false;
			}
		}

		if (keyEventTarget != null) {
			keyEventTarget.onKeyEvent(ev);
			// 1 = key released
			if (ev.event == 1) {
				keyEventTarget = null;
			}
		}

		// special handling of events during 'FadeToBlack'
		if (bEventHandled || isAppOnBackground()) {
			return true;
		}

		return false;
	}

	/**
	 * Works like onKeyEvent, but the press picks its target by hit testing the widget queue from
	 * the top. The chosen widget keeps every event until the pointer is released.
	 */
	public synchronized boolean onPointerEvent(PointerEventQueue.PointerEvent ev) {
		boolean bEventHandled = pointerEventTarget != null;

		// 0 = pointer pressed
		if (ev.event == 0) {
			onPointerEvent_tmp_Point.set(ev.x, ev.y);
			GUIWidget _pointerEventTarget = findPointerTarget(onPointerEvent_tmp_Point);
			if (_pointerEventTarget != null) {
				pointerEventTarget = _pointerEventTarget;

				bEventHandled = true;
			} else {
				pointerEventTarget = null;

				bEventHandled = false;
			}
		}

		if (pointerEventTarget != null) {
			pointerEventTarget.onReceivePointerEvent(ev);
			// 1 = pointer released
			if (ev.event == 1) {
				pointerEventTarget = null;
			}
		}

		// special handling of events during 'FadeToBlack'
		if (bEventHandled || isAppOnBackground()) {
			return true;
		}

		return false;
	}
	
	public void resetInput() {
		GUIInput.resetKeys();
	}

	/**
	 * Key targets never come from screen widgets, only from the top modal or, in the background,
	 * the fader.
	 */
	private GUIWidget processKeyEvent(final KeyEventQueue.KeyEvent ev) {
		processKeyEvent_tmp = getTopModal();
		if (processKeyEvent_tmp != null) {
			return processKeyEvent_tmp;
		}

		if (isAppOnBackground()) {
			return fader;
		}

		return null;
	}

	/**
	 * Walks the queue from the topmost entry down and asks each widget, the fader included, for a
	 * target under the point; the first non-null answer wins.
	 */
	private GUIWidget findPointerTarget(final GUIPoint pos) {
		checkWidgetQueue();

		if (CURRENT_WIDGET_QUEUE.size() > 0) {
			synchronized (CURRENT_WIDGET_QUEUE) {
				for (int i = CURRENT_WIDGET_QUEUE.size() - 1; i >= 0; --i) {
					GUIWidget ww = ((GUIWidget) CURRENT_WIDGET_QUEUE
							.elementAt(i)).findPointerTarget(pos);
					if (ww != null) {
						return ww;
					}
				}
			}
		}

		// special handling of events during 'FadeToBlack'
		if (isAppOnBackground()) {
			return fader;
		}

		return null;
	}

	/**
	 * The fader counts as modal even though it is never in MODAL_VIDGETS.
	 */
	public boolean isModalWidget(GUIWidget w) {
		return MODAL_VIDGETS.contains(w) || w == fader;
	}

	public int getModalWidgetsCount() {
		return MODAL_VIDGETS.size();
	}

	public int getScreenWidgetsCount() {
		return SCREEN_VIDGETS.size();
	}

	void pushActivatedAction(GUIAction action) 
	{ 
		m_activatedActions.addElement(action); 
	}

	/**
	 * Pops actions from the front. An action whose onActivation returns true is dropped; the first
	 * one returning false is returned. Returns null once the queue is empty.
	 */
	public GUIAction getActivatedAction() {
		while (m_activatedActions.size() > 0) {
			GUIAction action = (GUIAction) m_activatedActions.elementAt(0);

			m_activatedActions.removeElementAt(0);

			if (!action.onActivation()) {
				return action;
			}
		}

		return null;
	}

	/**
	 * The catch returns null if the list was emptied between the size check and lastElement.
	 */
	public GUIWidget getTopModal() {
		if (MODAL_VIDGETS.size() > 0) {
			synchronized (MODAL_VIDGETS) {
				try {
					return (GUIWidget) MODAL_VIDGETS.lastElement();
				} catch (Exception e) {
					return null;
				}
			}
		}

		return null;
	}

	void OnLangChanged() {
		// Refreshes the cached index that init first stored.
		getGUIEngine().m_languageID = Strings.getActiveLocalizationIndex();
	}

	/**
	 * Draws the queue from bottom to top. The animation flag is cleared after each drawn frame, so
	 * it stays on only if setAnimationActive is called again before the next draw.
	 */
	public void draw(RenderContext rc) {
		checkWidgetQueue();

		drawWidgets(rc, CURRENT_WIDGET_QUEUE);

		if (m_animationActive) {
			m_animationActive = false;
		}
	}

	// --- INTERNAL STUFF ------------------------------------------------------
	private final void checkWidgetQueue() {
		// The flag is cleared before the rebuild, so if another thread sets it during
		// updateWidgetQueue the loop rebuilds again rather than losing the change.
		while (bUpdateWidgetQueue) {
			bUpdateWidgetQueue = false;
			updateWidgetQueue();
		}
	}

	/**
	 * Each widget is inserted at index 0 while walking from the top down, which leaves the list
	 * bottom-to-top. With modals [M1, M2] and screens [S1, S2], the result is [S1, S2, M1, fader,
	 * M2]: the fader sits only under the top modal. A fullscreen widget ends the walk, so nothing
	 * below it is drawn or processed. If the top modal is fullscreen the queue is just [M2].
	 */
	private final void updateWidgetQueue() {
		synchronized (CURRENT_WIDGET_QUEUE) {
			CURRENT_WIDGET_QUEUE.removeAllElements();
			bFullScreen = false;

			if (SCREEN_VIDGETS.size() != 0 || MODAL_VIDGETS.size() != 0
					|| isAppOnBackground()) {
				boolean bRenderFade = false;

				synchronized (MODAL_VIDGETS) {
					for (int i = MODAL_VIDGETS.size() - 1; i >= 0; --i) {
						draw_tmp = (GUIWidget) MODAL_VIDGETS.elementAt(i);
						CURRENT_WIDGET_QUEUE.insertElementAt(draw_tmp, 0);

						if (draw_tmp.isFullscreen()) {
							bFullScreen = true;
							return;
						}

						if (!bRenderFade) {
							CURRENT_WIDGET_QUEUE.insertElementAt(fader, 0);
							bRenderFade = true;
						}
					}
				}

				// special handling of events during 'FadeToBlack'
				if (!bRenderFade && isAppOnBackground()) {
					CURRENT_WIDGET_QUEUE.insertElementAt(fader, 0);
				}

				synchronized (SCREEN_VIDGETS) {
					for (int i = SCREEN_VIDGETS.size() - 1; i >= 0; --i) {
						draw_tmp = (GUIWidget) SCREEN_VIDGETS.elementAt(i);
						CURRENT_WIDGET_QUEUE.insertElementAt(draw_tmp, 0);

						if (draw_tmp.isFullscreen()) {
							bFullScreen = true;
							return;
						}
					}
				}
			} else {
				// Nothing is open, so the pooled rects, points and sizes are released.
				clearPools();
			}
		}
	}

	private final void clearPools() {
		GUIRect.getPool().clear();
		GUIPoint.getPool().clear();
		GUISize.getPool().clear();
	}

	/**
	 * One pooled screen rect is the parent rect for every widget and goes back to the pool after
	 * the loop. Each widget draws its normal content, then its screen-top layer, before the next
	 * widget starts.
	 */
	private final void drawWidgets(RenderContext rc, Vector widgets) {
		if (widgets.size() == 0) {
			return;
		}

		synchronized (widgets) {
			GUIRect rcParent = GUIRect.getPool().lock();
			getScreenRect(rcParent);

			for (int i = 0; i < widgets.size(); ++i) {
				drawWidgets_tmp = (GUIWidget) widgets.elementAt(i);
				drawWidgets_tmp.draw(rc, rcParent);
				drawWidgets_tmp.drawScreenTop(rc, rcParent);
			}

			GUIRect.getPool().free(rcParent);
		}
	}

	/**
	 * A null widget is ignored. Activation spot 7 is fired after the widget is listed. Only modals
	 * get focus. Held keys are cleared so input from before the open does not carry over.
	 */
	public void openWidget(GUIWidget w, boolean bModal) {
		synchronized (SCREEN_VIDGETS) {
			synchronized (MODAL_VIDGETS) {
				if (w != null) {
					if (bModal) {
						MODAL_VIDGETS.addElement(w);
					} else {
						SCREEN_VIDGETS.addElement(w);
					}

					w.activateAction(7, true);
					if (bModal) {
						w.focus();
					}
					resetInput();
					bUpdateWidgetQueue = true;
				}
			}
		}
	}

	/**
	 * Spot 6 is fired before removal. The widget is detached from its parent and removed from both
	 * lists, so it does not matter which list held it.
	 */
	public void closeWidget(GUIWidget w) {
		synchronized (SCREEN_VIDGETS) {
			synchronized (MODAL_VIDGETS) {
				if (w == null) {
					return;
				}

				w.activateAction(6, true);

				GUIWidget parent = w.getParent();
				if (parent != null) {
					parent.removeChild(w);
				}

				SCREEN_VIDGETS.removeElement(w);
				MODAL_VIDGETS.removeElement(w);
				resetInput();
				bUpdateWidgetQueue = true;
			}
		}
	}

	/**
	 * Screen widgets are closed first, then modals, each from the end. closeWidget takes the same
	 * monitors again, which Java allows for the same thread. If closeWidget throws, the widget is
	 * removed directly so the while loop still shrinks the list and ends.
	 */
	void closeAll() {
		synchronized (SCREEN_VIDGETS) {
			synchronized (MODAL_VIDGETS) {

				Vector[] queues = new Vector[] { SCREEN_VIDGETS,
						MODAL_VIDGETS, };

				for (int i = 0; i < queues.length; i++) {
					while (queues[i].size() > 0) {
						final GUIWidget last = (GUIWidget) queues[i].lastElement();
						try {
							closeWidget(last);
						} catch (Exception e) {
							queues[i].removeElement(last);
							bUpdateWidgetQueue = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Clicks are recorded only on the frame a touch starts.
	 */
	void setClickTarget(GUIWidget w) {
		if (m_touchStart) {
			m_clickTarget = w;
		}
	}

	/**
	 * Actions run first because they may open or close widgets. The queue is then rebuilt so input
	 * and widget processing see the result.
	 */
	public void process()
	{
		processActions();

		checkWidgetQueue();
		GUIInput.process();

		if (CURRENT_WIDGET_QUEUE.size() == 0) {
			return;
		}

		processWidgets(CURRENT_WIDGET_QUEUE);
	}
	
	private final void processWidgets(Vector widgets) {
		if (widgets.size() == 0) {
			return;
		}

		synchronized (widgets) {
			// Topmost widget first, the reverse of draw order.
			for (int i = widgets.size() - 1; i >= 0; --i) {
				((GUIWidget) widgets.elementAt(i)).process();
			}
		}
	}

	/**
	 * Actions pushed on this thread during dispatch are handled in the same drain, because the
	 * loop checks the size again. Vector methods lock the same monitor that is held here.
	 */
	private final void processActions() {
		if (m_activatedActions.size() > 0) {
			synchronized (m_activatedActions) {
				while (m_activatedActions.size() > 0) {
					GUIAction action = (GUIAction) m_activatedActions
							.elementAt(0);

					m_activatedActions.removeElementAt(0);

					if (!action.onActivation()) {
						processAction(action);
					}
				}
			}
		}
	}

	/**
	 * Action types above 65536 go first to the activated widget's user callback, and a true result
	 * ends handling before any pooled objects are locked. Other actions use the switch, and types
	 * without a case only lock and free the pooled objects.
	 */
	public void processAction(GUIAction a) {
		if (a == null) {
			return;
		}
		GUIRect bounds;
		GUIPoint pos;
		GUISize size;
		GUIWidget w;
		final GUIWidget activatedWidget = a.getActivatedWidget();
		// user defined actions go to the widget's callback first
		if (activatedWidget != null && a.getType() > 65536) {
			processAction_tmp = activatedWidget.getUserActionCallback();
			if (processAction_tmp != null) {
				if (processAction_tmp.invoke(a)) {
					return;
				}
			}
		}

		// Scratch objects shared by the cases below; every path through the switch reaches the
		// frees at the end.
		bounds = GUIRect.getPool().lock();
		pos = GUIPoint.getPool().lock();
		size = GUISize.getPool().lock();

		switch (a.getType()) {
		case 1:
		case 2:
			boolean bModalWidget;
			if (a.getType() == 1) {
				w = a.getActivatedWidget();
				bModalWidget = false;
			} else {
				w = getTopModal();
				bModalWidget = true;
			}
			if (w != null) {
				// The int data picks the spot to fire, and 0 means reuse the spot that fired this
				// action. The activation data is passed on only when the same spot is fired again.
				// For example, data 0 with spot 4 fires 4 with the original data, while data 9
				// fires 9 with null.
				int iSpot = a.getActionDataInt();
				if (iSpot == 0) {
					iSpot = a.getActivationSpot();
				}

				final Object data = iSpot != a.getActivationSpot() ? null : a
						.getActivationData();
				w.activateAction(iSpot, bModalWidget, data);
			}
			break;
		case 3:
			// The pointer data must be a GUIWidget; it is opened as a modal.
			openWidget((GUIWidget) a.getActionDataPtr(), true);
			break;
		case 4:
			w = getTopModal();
			closeWidget(w);
			break;
		case 5:
			((GUIWidget) a.getActionDataPtr()).updateOnOpen();
			break;
		case 6:
			w = getTopModal();
			final GUIWidget child = (GUIWidget) a.getActionDataPtr();

			if (w != null && child != null) {
				w.addChild(child);
				// Fires spot 7 on the child, the same as openWidget does for a new widget.
				child.activateAction(7, true);
			}
			break;
		case 7:
			w = (GUIWidget) a.getActionDataPtr();
			closeWidget(w);
			break;
		case 8:
			w = getTopModal();
			final GUIWidget focusChild = w != null ? w.findChildByID(a.getActionDataInt(),
					true) : null;
			if (w != null && focusChild != null) {
				focusChild.focus();
			}
			break;
		// Cases 9 to 24 each pass the call to one tab, state or scroll method of the activated
		// widget, using the int data as the argument where one is taken. Each does nothing without
		// an activated widget.
		case 9:
			if (activatedWidget != null) {
				activatedWidget.tabNext();
			}
			break;
		case 10:
			if (activatedWidget != null) {
				activatedWidget.tabPrevious();
			}
			break;
		case 11:
			if (activatedWidget != null) {
				activatedWidget.tabUp();
			}
			break;
		case 12:
			if (activatedWidget != null) {
				activatedWidget.tabDown();
			}
			break;
		case 13:
			if (activatedWidget != null) {
				activatedWidget.tabLeft();
			}
			break;
		case 14:
			if (activatedWidget != null) {
				activatedWidget.tabRight();
			}
			break;
		case 15:
			if (activatedWidget != null) {
				activatedWidget.setState(a.getActionDataInt(), true);
			}
			break;
		case 16:
			if (activatedWidget != null) {
				activatedWidget.setState(a.getActionDataInt(), false);
			}
			break;
		case 17:
			if (activatedWidget != null) {
				activatedWidget.scrollUp(a.getActionDataInt());
			}
			break;
		case 18:
			if (activatedWidget != null) {
				activatedWidget.scrollDown(a.getActionDataInt());
			}
			break;
		case 19:
			if (activatedWidget != null) {
				activatedWidget.scrollLeft(a.getActionDataInt());
			}
			break;
		case 20:
			if (activatedWidget != null) {
				activatedWidget.scrollRight(a.getActionDataInt());
			}
			break;
		case 21:
			if (activatedWidget != null) {
				activatedWidget.scrollToTopMargin();
			}
			break;
		case 22:
			if (activatedWidget != null) {
				activatedWidget.scrollToBottomMargin();
			}
			break;
		case 23:
			if (activatedWidget != null) {
				activatedWidget.scrollToLeftMargin();
			}
			break;
		case 24:
			if (activatedWidget != null) {
				activatedWidget.scrollToRightMargin();
			}
			break;
		case 25: {
			final GUIWidget parent = activatedWidget;
			final GUIWidget child2 = (GUIWidget) a.getActionDataPtr();

			if (parent != null && child2 != null) {
				GUIWidget scrollBar = child2.getParent();

				if (scrollBar != null) {
					// Maps the scroll offset onto the scrollBar's free height. With scroll y 100,
					// margin 0, scroll area 600 and client 200, the range is 400. With a scrollBar
					// client height 200 and a child height 40, the new y is 100*160/400 = 40. A
					// zero range puts the child at 0.
					final int iTop = parent.getScrollPosition().y
							+ parent.getLeftTopScrollMargin().height;
					final int iScrollAreaHeight = parent.getScrollArea().size.height
							- parent.getClientArea().size.height;
					int iNewY;

					child2.getSize(size);
					iNewY = iScrollAreaHeight == 0 ? 0 : iTop
							* (scrollBar.getClientArea().size.height - size.height)
							/ iScrollAreaHeight;
					child2.getPosition(pos);
					child2.setPosition(new GUIPoint(pos.x, iNewY));
				}
			}
			break;
		}
		case 27:
			final GUIWidget parent2 = (GUIWidget) a.getActionDataPtr();
			final GUIWidget child3 = a.getActivatedWidget();

			// Responds only to spot 4 or 5. If the pointer widget has a parent, a click at or
			// above its top fires 13, at or below its bottom fires 14, and a click in between
			// fires nothing. Without a pointer widget, the activated widget's own half height
			// splits the two: for height 100, y 49 fires 13 and y 50 fires 14.
			if (child3 != null
					&& (a.getActivationSpot() == 4 || a
							.getActivationSpot() == 5)) {
				final GUIWidget.SActivationClick data = (GUIWidget.SActivationClick) a
						.getActivationData();

				if (parent2 != null) {
					final GUIWidget scrollBar2 = parent2.getParent();

					if (scrollBar2 != null) {
						parent2.getBounds(bounds);

						if (data.point.y <= bounds.point.y) {
							child3
									.activateAction(13);
						} else if (data.point.y >= bounds.getBottom()) {
							child3
									.activateAction(14);
						}
					}
				} else {
					child3.getBounds(bounds);

					if (data.point.y < (bounds.size.height >> 1)) {
						child3
								.activateAction(13);
					} else {
						child3
								.activateAction(14);
					}
				}
			}
			break;
		case 29:
			final GUIWidget parent3 = (GUIWidget) a.getActionDataPtr();
			final GUIWidget child4 = a.getActivatedWidget();
			if (child4 != null && parent3 != null
					&& a.getActivationSpot() == 17) {
				final GUIWidget scrollBar3 = parent3.getParent();

				if (scrollBar3 != null) {
					final GUIWidget.SActivationDrag data = (GUIWidget.SActivationDrag) a
							.getActivationData();
					int iScrollBarHeight;
					int iTop2;
					int iTopEnd2;
					int iTopNew;
					int iPosNew;

					parent3.getSize(size);
					// Travel is the scrollBar client height minus the dragged widget's height. The
					// drag point is converted to parent coordinates, centred, clamped to 0 through
					// travel and scaled to the content range. With travel 160, height 40 and drag
					// y 100, the top is 80; a content range of 400 gives scroll 400*80/160 = 200.
					iScrollBarHeight = scrollBar3.getClientArea().size.height - size.height;

					parent3.getPosition(pos);
					iTop2 = pos.y;

					final GUIPoint dragPos = new GUIPoint();
					parent3.windowToParent(data.currect, false, dragPos);

					parent3.getSize(size);
					iTopEnd2 = dragPos.y - (size.height >> 1);

					iTopNew = iTopEnd2 >= 0 ? (iTopEnd2 <= iScrollBarHeight ? iTopEnd2
							: iScrollBarHeight)
							: 0;
					iPosNew = iScrollBarHeight == 0 ? 0 : (child4.getScrollArea().size.height - child4
							.getClientArea().size.height)
							* iTopNew
							/ iScrollBarHeight;

					// Content shorter than the client area gives a negative range and a negative
					// result, so nothing moves.
					if (iPosNew >= 0) {
						child4.setScrollPosition(new GUIPoint(child4
								.getScrollPosition().x, iPosNew));
						child4.setScrollTarget(child4.getScrollPosition());

						parent3.getPosition(pos);
						parent3.setPosition(new GUIPoint(pos.x, iTopNew));
					}
				}
			}
			break;
		case 31:
			if (a.getActivationSpot() == 256) {
				final GUISlider.SActivationValueChanged sliderData = (GUISlider.SActivationValueChanged) a
						.getActivationData();
				a.getActionDataInt();

				System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
			}
			break;
		case 32:
			if (a.getActivationSpot() == 256) {
				final GUISlider.SActivationValueChanged sliderData = (GUISlider.SActivationValueChanged) a
						.getActivationData();

				System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
			}
			break;
		case 33:
			if (a.getActivationSpot() == 256) {
				final GUISlider.SActivationValueChanged sliderData = (GUISlider.SActivationValueChanged) a
						.getActivationData();

				System.out.println("m_soundManager.setMusicLevel(sliderData.value); STUB");
			}
			break;
		case 34:
			// The int data becomes a key code. Code 11 fires spot 513 and code 12 fires spot 514;
			// any other code fires spot 18, all with the same key data.
			final GUIWidget a_activatedWidget = a.getActivatedWidget();

			if (a_activatedWidget != null) {
				final GUIWidget.SActivationKeyPress data = new GUIWidget.SActivationKeyPress(
						a.getActionDataInt());

				if (data.keyCode == 11) {
					a_activatedWidget.activateAction(513,
							false, data);
				} else if (data.keyCode == 12) {
					a_activatedWidget.activateAction(514,
							false, data);
				} else {
					a_activatedWidget.activateAction(18, false,
							data);
				}
			}
			break;
		case 35:
			String URLString = (String) a.getActionDataPtr();
			if (URLString != null) {
				// A string without a scheme separator gets an http prefix before going to the
				// browser.
				if (URLString.indexOf("://") < 0) {
					URLString = "http://" + URLString;
				}

				Utils.openBrowser(URLString);
			}
			break;
		case 36: {
			// Every widget is closed before HCLib.destroy runs.
			closeAll();

			HCLib.destroy();
		}
			break;
		case 37:
			GUIWidget c2 = a.getActivatedWidget();
			// The scroll delta is previous minus current. A drag from y 50 to y 60 passes -10,
			// opposite to the pointer's movement.
			if (c2 != null && a.getActivationSpot() == 17) {
				final GUIWidget.SActivationDrag data = (GUIWidget.SActivationDrag) a
						.getActivationData();

				c2.scrollInDirection(
						data.previous.x - data.currect.x,
						data.previous.y - data.currect.y
				);
			}
			break;
		}

		// Reached by every case, including types with no case, so the pool never keeps these
		// objects.
		GUIRect.getPool().free(bounds);
		GUIPoint.getPool().free(pos);
		GUISize.getPool().free(size);
		bounds = null;
		pos = null;
		size = null;
	}

	/**
	 * Keys are stored lowercased, so lookups ignore case. A null value removes the key, and the
	 * table is created only when the first non-null value arrives.
	 */
	void setToken(String token, Object value) {
		if (m_tokens == null) {
			if (value == null) {
				return;
			}

			m_tokens = new Hashtable();
		}

		if (value == null) {
			m_tokens.remove(token.toLowerCase());
		} else {
			m_tokens.put(token.toLowerCase(), value);
		}
	}

	Object getToken(String token) {
		// Lowercases the key the same way setToken does; returns null before any token was set.
		return (m_tokens == null ? null : m_tokens.get(token.toLowerCase()));
	}

	public void getScreenRect(final GUIRect out) {
		// Origin 0,0 with the size given to init, which is zero until init runs.
		out.set(0, 0, getScreenWidth(), getScreenHeight());
	}

	public static void getClippingRect(Graphics g, final GUIRect out) {
		out.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	/**
	 * Replaces the clip entirely, whereas intersectClippingRect only narrows the existing one
	 * through Graphics.clipRect.
	 */
	public static void setClippingRect(Graphics g, GUIRect rect) {
		g.setClip(rect.point.x, rect.point.y, rect.size.width, rect.size.height);
	}

	public static void intersectClippingRect(Graphics g, GUIRect rect) {
		g.clipRect(rect.point.x, rect.point.y, rect.size.width, rect.size.height);
	}

	/**
	 * Tests overlap along x of the half-open spans [x, x+width). A Dst starting inside Src counts
	 * whatever its width. A Dst starting left of Src counts if it ends inside Src or covers it
	 * fully. With Src x 10 width 20, Dst x 0 width 15 ends at 15, which is above 10, so true; with
	 * width 10 it ends at 10, so false.
	 */
	public static boolean vIntersectionTest(GUIPoint posSrc, GUISize sizeSrc,
			GUIPoint posDst, GUISize sizeDst) {
		if (posDst.x >= posSrc.x) {
			if (posDst.x < posSrc.x + sizeSrc.width) {
				return true;
			}
		} else {
			if (posDst.x + sizeDst.width <= posSrc.x + sizeSrc.width) {
				if (posDst.x + sizeDst.width > posSrc.x) {
					return true;
				}
			} else if (posDst.x <= posSrc.x
					&& posDst.x + sizeDst.width >= posSrc.x + sizeSrc.width) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The same test as vIntersectionTest, applied along y with the heights.
	 */
	public static boolean hIntersectionTest(GUIPoint posSrc, GUISize sizeSrc,
			GUIPoint posDst, GUISize sizeDst) {
		if (posDst.y >= posSrc.y) {
			if (posDst.y < posSrc.y + sizeSrc.height) {
				return true;
			}
		} else {
			if (posDst.y + sizeDst.height <= posSrc.y + sizeSrc.height) {
				if (posDst.y + sizeDst.height > posSrc.y) {
					return true;
				}
			} else if (posDst.y <= posSrc.y
					&& posDst.y + sizeDst.height >= posSrc.y + sizeSrc.height) {
				return true;
			}
		}

		return false;
	}

	public final int getScreenWidth() {
		return this.screenWidth;
	}

	public final int getScreenHeight() {
		return this.screenHeight;
	}
	
	public void setEnableVibration(boolean enabled)
	{
		m_actionVibrationEnabled = enabled ;
	}
	
	public boolean getEnableVibration()
	{
		return m_actionVibrationEnabled ;
	}
	
	public int getLanguageID() {
		return m_languageID ;
	}

	public void setStringManager(StringManager stringManager)
	{
		this.m_stringManager = stringManager ;
	}

	public StringManager getStringManager()
	{
		return this.m_stringManager ;
	}

	public void setSoundManager(SoundManager soundManager)
	{
		this.m_soundManager = soundManager ;
	}

	public SoundManager getSoundManager()
	{
		return this.m_soundManager ;
	}
	
	public void setFont(GUIFont font)
	{
		this.m_font = font ;
	}
	
	public void setFont(ImageFont font)
	{
		setFont( new GUIFont(font) ) ;
	}

	public void setFont(Font font, int color)
	{
		setFont( new GUIFont(font, color) ) ;
	}
	
	public void setFont(Font font)
	{
		// Wraps the plain font with -1 as the color argument.
		setFont( new GUIFont(font, -1) ) ;
	}
	
	public GUIFont getFont()
	{
		return this.m_font ;
	}

	GUIText getDefaultTruncationText() {
		return m_defaultTruncationText;
	}
	
	void setDefaultTruncationText(GUIText text) {
		m_defaultTruncationText = text;
	}
	
	/**
	 * draw clears this flag after every frame it draws.
	 */
	void setAnimationActive(boolean on) 
	{ 
		m_animationActive = on; 
	}
	void setAnimationActive() 
	{ 
		m_animationActive = true; 
	}
	
	boolean getAnimationActive() 
	{ 
		return m_animationActive; 
	}

	boolean getTouchStart() {	return m_touchStart; }
	
	boolean getTouching() {	return m_touching; }
	
	boolean getTouchEnd() { return m_touchEnd;}

    /**
     * @return true if the current drag state is DS_START.
     */
    boolean getDragStart() { return m_dragState == DS_START;}
    
    /**
     * @return true if the current drag state is DS_START, DS_DRAG or DS_END.
     */
    boolean getDrag() { return (m_dragState == DS_START || m_dragState == DS_DRAG || m_dragState == DS_END);}	
	
    /**
     * @return true if the current drag state is DS_END.
     */
	boolean getDragEnd() { return m_dragState == DS_END;}
}
