/*
 * Builds one root widget tree, hands it to the global GUI engine, and reports the tree's size,
 * position and hit tests to the surrounding controller. open builds the tree through the subclass
 * factory, makes this object the action callback and registers the tree with the engine. Widget
 * actions then come back through invoke into processAction. setPosition only stores the position,
 * and refresh applies it. Setting scheduleClose defers a close to the next update.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Hashtable;
import java.util.Vector;

abstract class GUILibWidgetController extends WidgetController implements GUIAction.GUIActionCallback {
	
	/**
	 * Null before open and after close. Hit tests, size getters and setSize dereference it
	 * directly, so they need an open controller.
	 */
	private GUIWidget rootWidget = null;
	
	public GUILibWidgetController(GUIController parent) {
		super(parent);
	}
	
	/**
	 * While true, pointer hit tests report false and each update calls close; nothing here resets
	 * it.
	 */
	protected boolean scheduleClose = false;
	
	/**
	 * These stay -1 until setPosition is called.
	 */
	protected int x = -1, y = -1, anchor = -1;
	
	protected abstract GUIWidget createRootWidget();
	
	@Override
	public void open(boolean modal) {
		// The bounds hook runs after the callback is attached and before the engine receives the
		// widget, so a subclass can size the tree before it is shown.
		rootWidget = createRootWidget();
		rootWidget.setUserActionCallback(this);
		setupRootWidgetBounds();
		
		GUIEngine.getGUIEngine().openWidget(rootWidget, modal);
	}
	
	@Override
	public void close() {
		// A repeated close skips the engine and destroy steps, but super.close still runs every
		// time.
		if(rootWidget != null) {
			GUIEngine.getGUIEngine().closeWidget(rootWidget);
			rootWidget.destroyWithChildren();
			rootWidget = null;
		}
		super.close();
	}

	@Override
	public void update(long timeDelta) {
		if(scheduleClose)
			close();
	}
	
	@Override
	public void draw(RenderContext rc) {
	}
	
	protected GUIWidget getWidget(GUIWidget root, Hashtable widgetMap, String name) {
		// The map links names to Integer IDs, and the search also covers nested children. An
		// unknown name yields null, and unboxing it throws NullPointerException.
		Integer id = (Integer)widgetMap.get(name);
		return root.findChildByID(id.intValue(), true); 
	}
	
	void setWidgetHeightByFontHeight(GUIWidget w, float factor) {
		GUIFont font = w.getText().getFont();
		if(font == null)
			font = GUIEngine.getGUIEngine().getFont(); 
		
		// Keeps the current minimum width and truncates the product; a 14 px font with factor 1.5
		// gives a minimum height of 21.
		w.setMinSize(new GUISize(w.getMinSize().width, (int)(font.getHeight() * factor)));
	}
	
	void setWidgetBorders(GUILayout layout, int borderWidth) {
		// Visits only the items from getChildren(0), recursing into any child that is itself a
		// layout, so the whole nested tree gets the same border.
		Vector vec = layout.getChildren(0);
		
		int numChildren = vec.size();
		
		for(int i = 0; i < numChildren; i++) {
			GUILayout.GUILayoutItem li = (GUILayout.GUILayoutItem)vec.elementAt(i);
			li.setBorder(borderWidth);
			
			GUIWidget wdg = li.getChild();
			if(wdg instanceof GUILayout)
				setWidgetBorders((GUILayout)wdg, borderWidth);
		}
	}

	
	@Override
	public boolean isProcessPointerEvent(int x, int y) {
		// The pooled temporaries go back before returning, so no pointer event allocates. Edge
		// points count as inside because GUIRect.contains is inclusive.
		GUIRect bounds = GUIRect.getPool().lock();
		GUIPoint point = GUIPoint.getPool().lock();
		
		rootWidget.getBounds(bounds);
		point.set(x, y);
		
		boolean isProcessed = !scheduleClose &&
				( isFullScreen() ? true : bounds.contains(point));
		GUIPoint.getPool().free(point);
		GUIRect.getPool().free(bounds);
		return isProcessed;
	}

	@Override
	public boolean isProcessKeyEvent(int keyCode, int type){
		return scheduleClose; 
	}

	void setSize(GUIRect rc) {
		rootWidget.setSize(new GUISize(rc.size.width, rc.size.height));
	}

	@Override
	public boolean processPointerEvent(int type, int x, int y) {
		// Handling a pointer event here means only claiming it when it falls on the widget.
		return isProcessPointerEvent(x, y);
	}

	@Override
	public int getAnchor() {
		return anchor;
	}

	@Override
	public int getHeight() {
		GUISize size = GUISize.getPool().lock();
		
		rootWidget.getSize(size);
		int result = size.height; 
		
		GUISize.getPool().free(size);
		
		return result;
	}

	@Override
	public int getWidth() {
		GUISize size = GUISize.getPool().lock();
		
		rootWidget.getSize(size);
		int result = size.width; 
		
		GUISize.getPool().free(size);
		
		return result;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}
	
	// temporary objects, used in refresh()
	private final GUIPoint refresh_tmp_GUIPoint = new GUIPoint();
	/**
	 * These are reused on every refresh instead of allocating. refresh is synchronized, so two
	 * threads never use them at once.
	 */
	private final GUIRect refresh_tmp_Bounds = new GUIRect();
	private final GUIRect refresh_tmp_BoundsWithChildren = new GUIRect();
	
	@Override
	public synchronized void refresh() {
		GUIWidget baseWidget = getBaseWidget();
		// Does nothing until a root exists.
		if(baseWidget != null && rootWidget != null) {
			rootWidget.refresh();
			
			baseWidget.getBounds(refresh_tmp_Bounds);
			getPositionBounds(refresh_tmp_BoundsWithChildren);
			// Converts the group's bounds into offsets from the base widget's own origin.
			refresh_tmp_BoundsWithChildren.point.moveBy(-refresh_tmp_Bounds.point.x, -refresh_tmp_Bounds.point.y);
			// Places the base widget so the anchored point of the whole group, children included,
			// lands on (x, y). For example, with children reaching 5 px left of the base (offset
			// -5) and a zero GUIUtils shift, the base goes to x + 5.
			refresh_tmp_GUIPoint.set(
				x + GUIUtils.getDX(anchor, refresh_tmp_BoundsWithChildren.size.width) - refresh_tmp_BoundsWithChildren.point.x,
				y + GUIUtils.getDY(anchor, refresh_tmp_BoundsWithChildren.size.height) - refresh_tmp_BoundsWithChildren.point.y);
			baseWidget.setPosition(refresh_tmp_GUIPoint);
		}
	}
	
	/**
	 * Overridable hook for the area that anchoring aligns; by default it is the base widget with
	 * all its children.
	 */
	protected void getPositionBounds(GUIRect bounds) {
		GUIWidget baseWidget = getBaseWidget();
		baseWidget.getBoundsWithChildren(true, bounds);
	}

	@Override
	public synchronized void setPosition(int x, int y, int anchor) {
		// Only stored; the widget moves on the next refresh. Being synchronized with refresh, it
		// never lets refresh read a half-written position.
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	@Override
	public boolean isPointOnWidget(int x, int y) {
		GUIPoint point = GUIPoint.getPool().lock();
		
		point.set(x, y); 
		
		boolean isContainsPoint = rootWidget.isContainsPoint(point);
		
		GUIPoint.getPool().free(point);
		
		return isContainsPoint;
	}

	@Override
	public boolean isModal() {
		return GUIEngine.getGUIEngine().isModalWidget(getRootWidget());
	}

	protected abstract void processAction(GUIAction action);
	
	protected GUIWidget getRootWidget() {
		return rootWidget;
	}
	
	protected void setRootWidget(GUIWidget root) {
		rootWidget = root;
	}
	
	/**
	 * The widget that refresh moves; it is the root unless overridden.
	 */
	protected GUIWidget getBaseWidget() {
		return rootWidget;
	}
	
	@Override
	public boolean invoke(GUIAction action) {
		// Reports every action as handled.
		processAction(action);
		return true;
	}
	
	/**
	 * Empty hook run by open; override it to set the root's size or position.
	 */
	protected void setupRootWidgetBounds() {
	}
}
