/*
 * Shows one asynchronously loaded image, either animated or still, in a small panel. `open` starts
 * loading and checks at once. `update` keeps polling until the image is ready or has failed. After
 * that, `asyncImage` is set to null, which ends the polling. A click passes its coordinates to the
 * click listener as an int pair, and `close` calls the close listener.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;

import java.util.Hashtable;

class AsyncImageWidgetController extends GUILibWidgetController {
	
	private static final int ACTION_BASE = 65536;
	
	private static final int ACTION_CLICK = ACTION_BASE + 1;
	
	/**
	 * Set to null once the image is set up or has failed to load. update checks for that to stop
	 * polling.
	 */
	private AsyncImage asyncImage = null;
	private OnResultListener onClickListener = null;
	private OnResultListener onCloseListener = null;

	private Hashtable rootWidgetIDs = null;

	
	public AsyncImageWidgetController(GUIController controller, AsyncImage asyncImage, 
			int x, int y, int anchor, 
			OnResultListener onClickListener, OnResultListener onCloseListener) {

		super(controller);
		
		this.asyncImage = asyncImage;
		// The inherited position fields are stored here but applied only in open, through
		// setPosition.
		this.x = x;
		this.y = y;
		this.anchor = anchor;
		this.onClickListener = onClickListener;
		this.onCloseListener = onCloseListener;

	}

	@Override
	public synchronized void open(boolean modal) {
		super.open(modal);

		if ( asyncImage != null ) {
			asyncImage.load();
			
			// Checks right after starting the load, so an image that is already ready appears
			// during open.
			processAsyncImage();

		}
		
		setPosition(x, y, anchor);
		refresh();

	}

	@Override
	public synchronized void close() {
		super.close();
		
		rootWidgetIDs = null;
		
		if ( onCloseListener != null ) {
			
			onCloseListener.onResult(null);
			
		}
		
	}

	@Override
	protected GUIWidget createRootWidget() {

		Hashtable eventsProcessors = new Hashtable();
		eventsProcessors.put("OnAsyncImageClick", new GUILoader.GUIEventParams(ACTION_CLICK));

		GUIController controller = controllerWeakPtr();
		GUIImageManagerHash imageManagers = controller.getGUIImageManagerHash();
		GUIFontHash fonts = controller.getGUIFontHash();

		GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/asyncImagePanel.wxs"));
		GUIWidget rootWidget = loader.parse(eventsProcessors, fonts, imageManagers);
		rootWidgetIDs = loader.getWidgetIDs();
		return rootWidget;

	}
	
	@Override
	protected void processAction(GUIAction action) {
		final int actionType = action.getType();
		
		switch ( actionType ) {
			case ACTION_CLICK:
				if ( onClickListener != null ) {
					
					try {
						
						// Any failure, including a wrong activation data type, is printed, and the
						// click is dropped.
						GUIWidget.SActivationClick activationData = (GUIWidget.SActivationClick) action.getActivationData();
						// The listener receives {x, y} of the click point.
						onClickListener.onResult( new int [] { activationData.point.x, activationData.point.y } );
						
					} catch (Throwable th) {
						
						th.printStackTrace();
						
					}
					
				}
				break;
		}

		
	}
	
	public synchronized void update( long timeDelta ) {
		
		// Polling stops once a close is scheduled or the image has been handled.
		if ( !scheduleClose && asyncImage != null ) {
			
			processAsyncImage();

		}
		
		super.update(timeDelta);
		
	}
	
	
	private final void processAsyncImage() {

		if ( asyncImage.isReady() ) {
			
			setupAnimation(asyncImage);
			asyncImage = null;
			// Refreshes only after a successful setup. A failed load leaves the panel as it was.
			refresh();
			
		} else if( asyncImage.isLoadingError() ) {
			asyncImage = null;
		}

		
	}

	final void setupAnimation( final AsyncImage asyncImage ) {

		try {
			
			GUIWidget pWImage = getWidget(getRootWidget(), rootWidgetIDs, "AsyncImage");
			
			if ( asyncImage.isAnimation() ) {
				
				// An animated image gets its own ImageManager, built from the two byte arrays
				// returned by getAnimation, and the widget plays animation 0. A still image is set
				// directly.
				byte [] data[] = asyncImage.getAnimation();
				
				ImageManager gui = new ImageManager();
				gui.init( data[1], data[0], null, null );

				pWImage.setAnimation(8, gui, 0, true);
				
			} else {
				pWImage.setAnimation(8, asyncImage.getImage());
			}
			
			pWImage.updateAnimations();
						
		} catch ( Throwable th ) {
			// A setup failure is printed, and processAsyncImage still drops the image afterwards.
			th.printStackTrace();
		}
		
	}
	

	public boolean isFullScreen() {
		return false;
	}


	
}
