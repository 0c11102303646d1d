/*
 * Builds and runs a modal dialog with a title, a message and up to three buttons, loaded from a
 * layout resource. createRootWidget parses the layout, maps its click events to action codes and
 * stores the widget-ID table that the other methods use to find named children. open fills in the
 * texts and shows only the buttons that have a caption. refresh then sizes the dialog in
 * setupSize, which grows it until its content no longer needs scrolling. processAction and
 * onBackKey send clicks or the back key to one handler per button, which closes the dialog and
 * then reports 0, 1 or 2 to that button's listener.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

abstract class DialogWidgetController extends GUILibWidgetController {
    /**
     * Codes start above 0x10000, and ACTION_LAST marks the highest, so a subclass can add its own
     * codes from ACTION_LAST + 1.
     */
    protected static final int ACTION_BASE                  = 0x10000;
    protected static final int ACTION_OK_BTN_CLICK       = 0x10000 + 1;
    protected static final int ACTION_CANCEL_BTN_CLICK   = 0x10000 + 2;
    protected static final int ACTION_ADDITIONAL_BTN_CLICK  = 0x10000 + 3;
    protected static final int ACTION_LAST               = 0x10000 + 3;

    private int id = 0;
    protected Label strTitle = null;
    protected Label strText = null;
    protected String strSubmitBtnText = null;
    protected String strCancelBtnText = null;
    protected String strAdditionalBtnText = null;

    private OnResultListener submitObserver = null;
    private OnResultListener cancelObserver = null;
    private OnResultListener additionalObserver = null;

    /**
     * Maps names from the layout file to widgets; it is filled by createRootWidget and read by
     * every getWidget lookup here.
     */
    protected Hashtable rootWidgetIDs;
    /**
     * Selects which button the back key presses: 0 OK, 1 cancel, 2 additional; any other value, or
     * a button without a caption, makes the back key do nothing.
     */
    protected int onBackButtonIndex = -1;

    protected boolean fullscreen = false;

    public DialogWidgetController(GUIController theGUIController, int dialogId, Label title, Label message,
                                  String okBtnText, OnResultListener okBtnObserver,
                                  String cancelBtnText, OnResultListener cancelBtnObserver,
                                  int onBackButtonIndex) {
        // Builds a dialog without the additional button by passing null for its caption and
        // listener.
        this(theGUIController, dialogId, title, message, okBtnText, okBtnObserver, cancelBtnText,
             cancelBtnObserver, null, null, onBackButtonIndex );
    }

    public DialogWidgetController(GUIController theGUIController, int dialogId, Label title, Label message,
                                  String okBtnText, OnResultListener okBtnObserver,
                                  String cancelBtnText, OnResultListener cancelBtnObserver,
                                  String additionalBtnText, OnResultListener additionalBtnObserver,
                                  int onBackButtonIndex) {
        super(theGUIController);

        id = dialogId;
        strTitle = title;
        strText = message;
        strSubmitBtnText = okBtnText;
        submitObserver = okBtnObserver;
        strCancelBtnText = cancelBtnText;
        cancelObserver = cancelBtnObserver;

        strAdditionalBtnText = additionalBtnText;
        additionalObserver = additionalBtnObserver;

        // Half the screen size puts the anchor at the screen centre.
        this.onBackButtonIndex = onBackButtonIndex;

        // anchor 3: horizontal and vertical center
        setPosition( GUIController.screenWidth >> 1, GUIController.screenHeight >> 1, 3 );
    }

    public boolean isModal() {
        return true;
    }

    @Override
    protected void getPositionBounds(GUIRect outRect) {
        // The dialog is positioned by the bounds of its root widget.
        getRootWidget().getBounds( outRect );
    }

    public boolean isFullScreen() {
        return fullscreen;
    }

    /**
     * Needs rootWidgetIDs from createRootWidget, and sets the two label fields that refresh later
     * uses.
     */
    public void open( boolean immediately ) {
        super.open( immediately );

        GUIWidget rootWidget = getRootWidget();

        // The border is 1/64 of the screen width, e.g. 7 px on a 480-px-wide screen.
        setWidgetBorders( (GUILayout) getWidget( rootWidget, rootWidgetIDs, "mainLayout" ), GUIController.screenWidth >> 6 );
        titleLabelWidget = getWidget( rootWidget, rootWidgetIDs, "titleLabel" );
        messageLabelWidget = getWidget( rootWidget, rootWidgetIDs, "messageLabel" );

        // setting title text
        titleLabelWidget.setText( (strTitle == null) ? null : strTitle.text );

        messageLabelWidget.setText( (strText == null) ? null : strText.text );
        setWidgetHeightByFontHeight( messageLabelWidget, LABEL_SCALE_HEIGHT );

        // A null caption hides its button; the text is set to "" rather than null.
        boolean okClick = (strSubmitBtnText != null);
        getWidget( rootWidget, rootWidgetIDs, "okBtnText" ).setText( ((strSubmitBtnText == null) ? "" : strSubmitBtnText) );
        getWidget( rootWidget, rootWidgetIDs, "okBtn" ).setVisible( okClick);

        boolean cancelClick = (strCancelBtnText != null);
        getWidget( rootWidget, rootWidgetIDs, "cancelBtnTxt" ).setText( ((strCancelBtnText == null) ? "" : strCancelBtnText) );
        getWidget( rootWidget, rootWidgetIDs, "cancelBtn" ).setVisible( cancelClick );

        // The additional button is set up only if the layout defines it.
        if( rootWidgetIDs.containsKey("additionalBtn" ) ) {
            boolean additionalClick = (strAdditionalBtnText != null);
            getWidget( rootWidget, rootWidgetIDs, "additionalBtnTxt" ).setText( ((strAdditionalBtnText == null) ? "" : strAdditionalBtnText) );
            getWidget( rootWidget, rootWidgetIDs, "additionalBtn" ).setVisible( additionalClick );
        }

        rootWidget.process();
        rootWidget.refresh();
    }

    /**
     * The label fields are cleared here, so refresh may only run between open and close.
     */
    public void close() {
        titleLabelWidget = null;
        messageLabelWidget = null;
        super.close();
    }

    /**
     * With no title, an empty string is shown; with no message, the message row is hidden, using
     * messageSizer if the layout has one and messageLabel otherwise.
     */
    public synchronized void refresh() {
        String text = (strTitle != null && strTitle.text != null) ? strTitle.text : "";
        titleLabelWidget.setText( text );

        if (strText != null && strText.text != null) {
            messageLabelWidget.setText( strText.text );

            if( rootWidgetIDs.containsKey("messageSizer" ) )
                getWidget( getRootWidget(), rootWidgetIDs, "messageSizer" ).setVisible( true );
            else if( rootWidgetIDs.containsKey("messageLabel" ) )
                getWidget( getRootWidget(), rootWidgetIDs, "messageLabel" ).setVisible( true );

            GUIText guiText = messageLabelWidget.getText();
            if( guiText != null)
                guiText.setNewLineAsBR( true );
        } else {
            messageLabelWidget.setText( "" );

            if( rootWidgetIDs.containsKey("messageSizer" ) )
                getWidget( getRootWidget(), rootWidgetIDs, "messageSizer" ).setVisible( false );
            else if( rootWidgetIDs.containsKey("messageLabel" ) )
                getWidget( getRootWidget(), rootWidgetIDs, "messageLabel" ).setVisible( false );
        }

        // Sizing must run after the texts are set, because the loop in setupSize measures the
        // content.
        setupSize();

        GUIEngine.getGUIEngine().process();

        super.refresh();
    }

    /**
     * Starts at one third of the usable width, with height = width / 1.618, and grows by one sixth
     * per pass, each size clamped to the maximum. E.g. on a 480x320 screen: rawSize 3, padding 23,
     * max 457x297, start 152x93, step 76x46. The passes try 152x93, 228x139, 304x185, 380x231,
     * 456x277, then 457x297. A second 457x297 matches the last size, so the loop stops even if the
     * content still scrolls.
     */
    protected void setupSize()
    {
        // dialog size initial estimation
        int sizeBorderPixel = 10;
        int w0 = GUIEngine.getGUIEngine().getScreenWidth();
        int h0 = GUIEngine.getGUIEngine().getScreenHeight();

        int rawSize = Math.min( w0, h0 ) / 100;

        final int dialogPaddingSize = 2 * sizeBorderPixel + rawSize;
        int maxWidth = GUIController.screenWidth - dialogPaddingSize;
        int maxHeight = GUIController.screenHeight - dialogPaddingSize;

        final float goldenRatio = 1.618F;

        int currentWidth = maxWidth / 3;
        int currentHeight = (int)(currentWidth / goldenRatio);

        int deltaWidth = maxWidth / 6;
        int deltaHeight = (int)(deltaWidth / goldenRatio);

        // dialog widget process
        GUIWidget rootWidget = getRootWidget();
        GUISize size = null;
        GUIRect rect = new GUIRect();
        int prevX = 0;
        int prevY = 0;
        boolean requiresScrolling = false;

        // pass cycle (dialog size estimate)
        do {
            {
                int x = Math.min( currentWidth, maxWidth );
                int y = Math.min( currentHeight, maxHeight );

                // dialog bound setup
                rect.size.set( x, y );

                rootWidget.setMinSize( rect.size );
                rootWidget.setBounds( rect );
            }

            // processing all widgets in the layout
            rootWidget.process();
            rootWidget.refresh();

            // The layout must be redone at the new bounds before needScrolling measures it.
            rootWidget.relayoutChildren();

            requiresScrolling = needScrolling();
            if( requiresScrolling ) {
                // check is new size different
                if( rect.size.width != prevX || rect.size.height != prevY )
                {
                    prevX = rect.size.width;
                    prevY = rect.size.height;

                    // grow the dialog and try again
                    currentWidth += deltaWidth;
                    currentHeight += deltaHeight;
                }
                else {
                    break;
                }
            }
            else
            {
                break;
            }
        } while( true );

        // Scrolling is switched on only if the content still overflows at the final size.
        enableScrolling( requiresScrolling );

        size = new GUISize();

        rect = new GUIRect();

        rootWidget.getSize( size );
        rootWidget.getBounds( rect );
    }

    /**
     * A non-null drag target on scrollerPanel is taken to mean the content overflows; it throws if
     * the layout has no scrollerPanel.
     */
    protected boolean needScrolling() {
        GUIWidget scrollerPanel = getRootWidget().findChildByVarName("scrollerPanel", true);
        return scrollerPanel.findDragTarget( false ) != null;
    }

    /**
     * The event names must match the handler names in the layout file; each becomes the action
     * code that processAction handles.
     */
    public GUIWidget createRootWidget() {
        Hashtable newEvents = new Hashtable();
        newEvents.put( "OnOkBtnClick", new GUILoader.GUIEventParams(ACTION_OK_BTN_CLICK) );
        newEvents.put( "OnCancelBtnClick", new GUILoader.GUIEventParams(ACTION_CANCEL_BTN_CLICK) );
        newEvents.put( "OnAdditionalBtnClick", new GUILoader.GUIEventParams(ACTION_ADDITIONAL_BTN_CLICK) );

        GUIController guic = controllerWeakPtr();
        GUIImageManagerHash myImageManagers = guic.getGUIImageManagerHash();
        GUIFontHash myFontHash = guic.getGUIFontHash();
        GUILoader loader = GUILoader.getLoader( Config.getGUIResPath( "/gui/dialogPanel.wxs" ) );
        GUIWidget widget = loader.parse( newEvents, myFontHash, myImageManagers );

        rootWidgetIDs = loader.getWidgetIDs();

        GUIWidget scrollerPanel = getWidget( widget, rootWidgetIDs, "scrollerPanel" );
        // scrollerPanel starts hidden.
        scrollerPanel.setVisible( false );

        return widget;
    }

    public void processAction( GUIAction action ) {
        switch( action.getType() ) {
            case ACTION_OK_BTN_CLICK:
                onOkBtnClick();
                break;
            case ACTION_CANCEL_BTN_CLICK:
                onCancelBtnClick();
                break;
            case ACTION_ADDITIONAL_BTN_CLICK:
                onAdditionalBtnClick();
                break;
        }
    }

    /**
     * The dialog is closed before the listener is called, so the listener can open another dialog;
     * the result value matches onBackButtonIndex.
     */
    public void onOkBtnClick() {
        close();

        if( submitObserver != null ) {
            submitObserver.onResult( new Integer(0) );
        }
    }

    public void onCancelBtnClick() {
        close();

        if( cancelObserver != null ) {
            cancelObserver.onResult( new Integer(1) );
        }
    }

    public void onAdditionalBtnClick() {
        close();

        if( additionalObserver != null ) {
            additionalObserver.onResult( new Integer(2) );
        }
    }

    /**
     * Does nothing if the image manager has no "white_to_gray" animation. Otherwise the top and
     * bottom scroll margins are set to that animation's height, or to 0 when scrolling is off.
     */
    public void enableScrolling( boolean enable ) {
        ImageManager imgManager = controllerWeakPtr().getGUIImageManager();
        int p0 = imgManager.getAnimationId("white_to_gray");
        if( p0 == -1 )
            return;

        GUIWidget scrollerPanel = getWidget( getRootWidget(), getRootWidgetIds(), "scrollerPanel" );

        Animation anim = imgManager.getAnimation( p0 );
        GUISize scrollMargin = new GUISize( 0, enable ? anim.getHeight() : 0 );
        scrollerPanel.setLeftTopScrollMargin( scrollMargin );
        scrollerPanel.setRightBottomScrollMargin( scrollMargin );
        scrollerPanel.updateScrollArea();

        scrollerPanel.setState( 32768, !enable );

        if( enable ) {
            // When scrolling is on, the view starts at the top of the content.
            scrollerPanel.scrollToTopMargin();
            scrollerPanel.scrollPositionToTarget();
        }
    }

    /**
     * The width is half the longer screen side, capped at the screen width, and the height is
     * width / 1.618. E.g. 320x480 gives w = 240, h = 148, a position of (40, 166), and buttons at
     * least 60 px wide (w / 4).
     */
    public void setupRootWidgetBounds() {
        // dialog size initial estimation
        final float goldenRatio = 1.618F;
        int w = (GUIController.screenWidth > GUIController.screenHeight ? GUIController.screenWidth : GUIController.screenHeight) >> 1;
        if( w > GUIController.screenWidth )
            w = GUIController.screenWidth;

        int h = (int)(w / goldenRatio);

        GUIWidget rootWidget = getRootWidget();
        rootWidget.setMinSize(new GUISize(w,h));
        rootWidget.setPosition( new GUIPoint(
                (GUIController.screenWidth - w ) >> 1,
                (GUIController.screenHeight - h ) >> 1 ) );

        GUIWidget okBtn = getWidget( rootWidget, rootWidgetIDs, "okBtn");
        // The buttons are laid out again first, so that getMinSize returns their natural height,
        // which is then kept while the width is raised.
        okBtn.relayoutChildren(true, true);
        okBtn.setFitBackground(false);
        okBtn.setMinSize(new GUISize( w >> 2, okBtn.getMinSize().height));

        GUIWidget cancelBtn = getWidget( rootWidget, rootWidgetIDs, "cancelBtn");
        cancelBtn.relayoutChildren(true, true);
        cancelBtn.setFitBackground(false);
        cancelBtn.setMinSize(new GUISize( w >> 2, cancelBtn.getMinSize().height));
    }

    protected int calculateContentHeight()
    {
        int height = 0;

        GUIWidget rootWidget = getRootWidget();

        GUISize size = new GUISize();

        // Only the height of contentContainer is counted.
        GUIWidget contentContainer = getWidget( rootWidget, getRootWidgetIds(), "contentContainer" );
        contentContainer.getSize( size );
        height += size.height;

        return height;
    }

    /**
     * Adds the heights of the fixed parts: title, message (only while visible), button panel and
     * bottom border. One GUISize is reused, and each getSize overwrites it before its height is
     * added.
     */
    protected int calculateEmptyWidgetHeight()
    {
        int height = 0;

        GUIWidget rootWidget = getRootWidget();

        GUISize size = new GUISize();

        getWidget( rootWidget, getRootWidgetIds(), "titlePlaceholder" ).getSize( size );
        height += size.height;

        if( getWidget( rootWidget, getRootWidgetIds(), "messageSizer" ).getVisible() ) {
            getWidget( rootWidget, getRootWidgetIds(), "messageSizer" ).getSize( size );
            height += size.height;
        }

        getWidget( rootWidget, getRootWidgetIds(), "buttonPanel" ).getSize( size );
        height += size.height;

        getWidget( rootWidget, getRootWidgetIds(), "bottomBorderPanel" ).getSize( size );
        height += size.height;

        return height;
    }

    public boolean isProcessKeyEvent( int event, int action )
    {
        // the dialog swallows key action 7 while open; event 1 triggers the back handling
        if( !scheduleClose && action == 7 ) {
            if( event == 1 )
                onBackKey();
            return true;
        }
        return super.isProcessKeyEvent( event, action );
    }

    protected void onBackKey() {
        if ((onBackButtonIndex == 0) && (strSubmitBtnText != null)) {
            onOkBtnClick();
        } else if ((onBackButtonIndex == 1) && (strCancelBtnText != null)) {
            onCancelBtnClick();
        } else if ((onBackButtonIndex == 2) && (strAdditionalBtnText != null)) {
            onAdditionalBtnClick();
        }
    }
    protected Hashtable getRootWidgetIds()
    {
        return rootWidgetIDs;
    }

    protected GUIWidget messageLabelWidget;
    protected GUIWidget titleLabelWidget;

    final float LABEL_SCALE_HEIGHT = 1.f;
}
