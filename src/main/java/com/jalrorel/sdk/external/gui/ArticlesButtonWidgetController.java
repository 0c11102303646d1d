/*
 * Shows a small, non-fullscreen news button whose look depends on an article count, with a numeric
 * badge when the count is positive. The constructor stores the position, count and listeners.
 * `open` then calls `refresh`, which runs `updateWidget` to pick the button and pressed animations
 * and to place the badge before the base refresh. Widget lookups go through the ID table filled by
 * `createRootWidget` and cleared by `close`. A click action calls the press listener, and `close`
 * calls the close listener. The hit tests check points against the base widget named
 * "ArticlesButton".
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;

import java.util.Hashtable;

class ArticlesButtonWidgetController extends GUILibWidgetController {
	/**
	 * The click and touch codes are offsets from ACTION_BASE. createRootWidget binds the layout's
	 * event names to them, and processAction switches on them.
	 */
	protected static final int ACTION_BASE				     	= 65536;
	protected static final int ACTION_ARTICLES_BTN_CLICK	= ACTION_BASE + 1;
	protected static final int ACTION_ARTICLES_BTN_TOUCH	= ACTION_BASE + 2;

	/**
	 * A value above zero selects the "has news" animations and shows the counter badge in
	 * updateWidget.
	 */
	private int count;
	/**
	 * Stored only so that callers can read it back through getChannel.
	 */
	private int channel;

	private OnResultListener onPressListener = null;
	private OnResultListener onCloseListener = null;

	/**
	 * Holds the widget IDs from the parsed layout, which every getWidget lookup here passes in. It
	 * is set in createRootWidget and set back to null in close.
	 */
	private Hashtable rootWidgetIDs = null;
	/**
	 * Filled lazily by getBaseWidget. close does not reset it.
	 */
	private GUIWidget baseWidget = null;

	private static final String BASE_WIDGET_NAME = new String("ArticlesButton");

	public ArticlesButtonWidgetController(GUIController controller,
			int channel, int x, int y, int anchor, int count,
			OnResultListener onPressListener, OnResultListener onCloseListener) {
		super(controller);
		this.channel = channel;
		setPosition(x, y, anchor);
		this.count = count;

		this.onPressListener = onPressListener;
		this.onCloseListener = onCloseListener;
	}

	public void open(boolean modal) {
		super.open(modal);
		// Refreshing after super.open makes the animations and badge match the count passed to the
		// constructor or to setArticlesCount.
		refresh();
	}

	public void close() {
		super.close();

		rootWidgetIDs = null;

		if (onCloseListener != null) {
			onCloseListener.onResult(null);
		}
	}

	@Override
	public GUIWidget createRootWidget() {

		Hashtable eventsProcessors = new Hashtable();
		eventsProcessors.put("OnArticlesBtnClick", new GUILoader.GUIEventParams(ACTION_ARTICLES_BTN_CLICK));
		eventsProcessors.put("OnArticlesBtnTouch", new GUILoader.GUIEventParams(ACTION_ARTICLES_BTN_TOUCH));

		GUIController controller = controllerWeakPtr();
		GUIImageManagerHash imageManagers = controller.getGUIImageManagerHash();
		GUIFontHash fonts = controller.getGUIFontHash();

		GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/articlesButtonPanel.wxs"));
		GUIWidget rootWidget = loader.parse(eventsProcessors, fonts, imageManagers);
		// The root ignores clicks and drags and cannot be dragged. The pointer checks below test
		// only the base widget's area.
		rootWidget.setTransparentForClicks(true);
		rootWidget.setTransparentForDrag(true);
		rootWidget.setAllowDrag(false);
		rootWidgetIDs = loader.getWidgetIDs();
		return rootWidget;
	}

	/**
	 * Only the click action is handled. A touch action reaches the switch but matches no case, so
	 * nothing happens.
	 */
	public void processAction(GUIAction action) {
		int actionType = action.getType();
		switch (actionType) {
		case ACTION_ARTICLES_BTN_CLICK:
			if (onPressListener != null) {
				onPressListener.onResult(null);
			}
			break;
		}
	}

	/**
	 * Only stores the value. The button and badge change on the next refresh.
	 */
	public void setArticlesCount(int count) {
		this.count = count;
	}

	public void setListeners(OnResultListener onPressListener,
			OnResultListener onCloseListener) {
		this.onPressListener = onPressListener;
		this.onCloseListener = onCloseListener;
	}

	public int getChannel() {
		return channel;
	}

	private void updateWidget() {
		GUIWidget pWNewsButton = getWidget(getRootWidget(), rootWidgetIDs,
				BASE_WIDGET_NAME);
		
		boolean hasNews = count > 0;
		
		ImageManager gui = (ImageManager) controllerWeakPtr()
				.getGUIImageManagerHash().getBy(
						Config.getGraphicResPath("/img/newsBtn"));
		int animation = gui.getAnimationId("news_but");
		
		// The plain "news_but" animation is required, and a lookup result of -1 throws. The other
		// animations are optional and fall back to it.
		if (animation == -1) {
			throw new IllegalStateException();
		}
		
		int animationHasNews = gui.getAnimationId("news_but_has_news");

		if (hasNews) {
			pWNewsButton.setAnimation(8, gui,
					(animationHasNews != -1) ? animationHasNews : animation);
		} else {
			pWNewsButton.setAnimation(8, gui,
					animation);
		}
		
		// The has-news pressed variant is looked up only when the count is positive and the
		// has-news animation exists. For example, with count 3 and no "news_but_has_news", the
		// code uses "news_but_pressed". If neither lookup finds an animation, no pressed animation
		// is set.
		int pressedAnimationIdx = -1;
		if (hasNews && animationHasNews > -1) {
			pressedAnimationIdx = gui.getAnimationId("news_but_has_news_pressed");
		} else {
			pressedAnimationIdx = gui.getAnimationId("news_but_pressed");
		}

		if (pressedAnimationIdx  > -1) {
			pWNewsButton.setAnimation(8, gui,
					pressedAnimationIdx, false, 32, 32);
		}
		
		pWNewsButton.updateAnimations();

		GUIWidget pWNumbers = getWidget(getRootWidget(), rootWidgetIDs,
				"Counter");
		// The counter is hidden first, so it stays hidden when the count is 0 or
		// "new_messages_counter" is missing.
		pWNumbers.setVisible(false);

		if (hasNews) {
			int animationId = gui.getAnimationId("new_messages_counter");

			if (animationId > -1) {
				// The pooled point only receives the animation's minimum point. The widget gets
				// its own new GUIPoint, and the pooled one is freed at the end.
				GUIPoint point = GUIPoint.getPool().lock();

				pWNumbers.setAnimation(8, gui,
						animationId);
				pWNumbers.updateAnimations();
				pWNumbers.setVisible(true);

				gui.getAnimation(animationId).getMinPoint(point);

				int x = point.x;
				int y = point.y;
				pWNumbers.setPosition(new GUIPoint(x, y));

				GUIWidget pWBadge = getWidget(getRootWidget(), rootWidgetIDs,
						"CounterText");
				// The badge text is the decimal count, for example "12".
				pWBadge.setText(Integer.toString(count));

				GUIPoint.getPool().free(point);
			}
		}
	}

	/**
	 * Tests the point against the base widget's bounds rectangle. Both pooled objects are freed
	 * before returning.
	 */
	public boolean isProcessPointerEvent(int x, int y) {
		GUIRect bounds = GUIRect.getPool().lock();
		GUIPoint p = GUIPoint.getPool().lock();
		getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME).getBounds(
				bounds);
		p.set(x, y);
		boolean isProcess = bounds.contains(p);
		GUIPoint.getPool().free(p);
		GUIRect.getPool().free(bounds);
		return isProcess;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	protected GUIWidget getBaseWidget() {
		if (baseWidget == null) {
			baseWidget = getWidget(getRootWidget(), rootWidgetIDs,
					BASE_WIDGET_NAME);
		}
		return baseWidget;
	}

	@Override
	public synchronized void refresh() {
		// The animations are rebuilt before super.refresh so that the base refresh sees the
		// updated widgets.
		updateWidget();
		super.refresh();
	}

	/**
	 * Uses the widget's own containment test rather than the bounds rectangle used by
	 * isProcessPointerEvent.
	 */
	public boolean isPointOnWidget(int x, int y) {
		GUIPoint p = GUIPoint.getPool().lock();
		p.set(x, y);
		boolean isContains = getWidget(getRootWidget(), rootWidgetIDs,
				BASE_WIDGET_NAME).isContainsPoint(p);
		GUIPoint.getPool().free(p);
		return isContains;
	}
}
