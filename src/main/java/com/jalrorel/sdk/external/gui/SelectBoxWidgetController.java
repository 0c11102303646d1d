/*
 * A dialog that lists the texts of the given buttons as toggleable rows and reports the choice to
 * an observer. open builds one row per item from the selectBoxItem layout, and each row's click
 * carries its index. A click flips that row's stored state and its widget state. In exclusive mode
 * there is no submit button, and the first click submits an Integer index; otherwise submit sends
 * a boolean array of all row states. Cancel sends null, and the dialog closes before the observer
 * is called.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;
import java.util.Vector;

class SelectBoxWidgetController extends DialogWidgetController {

    /**
     * ACTION_BASE + 1 is 65540, so it differs from the 65537 and 65538 codes that processAction
     * treats as submit and cancel.
     */
    protected static final int   ACTION_BASE                 = 0x10003;
    protected static final int   ACTION_SELECT_BOX_ITEM_CLICK = ACTION_BASE + 1;
    protected static final int   ACTION_LAST                 = ACTION_BASE + 2;

    private Button[] items = null;
    private boolean          exclusive    = false;
    private OnResultListener      observer = null;
    private Object           userData     = null;
    /**
     * Holds one SelectBoxItem per entry of items, in the same order, so an action's index
     * addresses both; it stays null until open builds the rows.
     */
    private Vector           selectBoxItems = null;


    public SelectBoxWidgetController(GUIController controllerWeakPtr, int priority,
                                     Label title, Label text, Button[] itemsToSelect, 
                                     boolean exclusive, 
                                     String submitBtnText, String cancelBtnText, OnResultListener observer, 
                                     Object userDataBack,
                                     int backButtonIndex) 
    {
        // In exclusive mode the base dialog gets no submit text, because a click on a row submits
        // by itself.
        super(controllerWeakPtr, priority, title, text, exclusive ? null : submitBtnText, null, cancelBtnText, null, backButtonIndex);
        
        this.items = itemsToSelect;
        this.exclusive = exclusive;
        this.userData = userDataBack;
        this.observer = observer;
    }

    public void open(boolean modal) 
    {
        super.open(modal);

        GUIWidget root = getRootWidget();      
        GUIWidget scroll = getWidget(root, getRootWidgetIds(), "scrollerPanel");
        scroll.setVisible(true);
        
        constructSelectBoxItems();
        
        root.relayoutChildren();
        refresh();
    }
    
    protected void setupSize() {
        // Screens whose larger side is at most 500 are filled completely; otherwise the base
        // sizing applies.
        boolean fullscreen = Math.max(GUIController.screenWidth, GUIController.screenHeight) <= 500;
        if (!fullscreen) 
        	super.setupSize(); 
        else 
        {
            GUIWidget root = getRootWidget();
            root.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
            root.refresh();
            root.relayoutChildren();
            // force layout to finish recursively
            GUIEngine.getGUIEngine().process();
            enableScrolling(needScrolling());
            this.fullscreen = true;
        }
    }

    void onSubmitPressed() {
        submit();
    }

    void onCancelPressed() {
        cancel();
    }
    
    void constructSelectBoxItems() 
    {
        // Rebuilt on each call, so only the rows from the latest build are tracked.
        selectBoxItems = new Vector();

        GUIController controller = controllerWeakPtr();

        GUIImageManagerHash imgHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();

        GUILayout selectBoxALayout =  (GUILayout) getWidget(getRootWidget(), getRootWidgetIds(), "contentContainer");
        GUIWidget itemWidget = null;
        selectBoxALayout.addSpacer(new GUISize(), 0, 0);
        // items must be non-null here; an empty array adds only the two spacers.
        int size = items.length;

        GUILoader selectBoxItemLoader = GUILoader.getLoader(Config.getGUIResPath("/gui/selectBoxItem.wxs"));
        
        for (int i = 0; i < size; i++) 
        {
            Hashtable events = new Hashtable();
            // The row index i travels with the click and comes back through getActionDataInt.
            events.put("OnSelectBoxItemClick", new GUILoader.GUIEventParams(ACTION_SELECT_BOX_ITEM_CLICK, i));
            itemWidget = selectBoxItemLoader.parse(events, fontHash, imgHash);

            GUIWidget selectBoxFieldTextWidget = getWidget(itemWidget, selectBoxItemLoader.getWidgetIDs(), "titleTextField");
            selectBoxFieldTextWidget.setText(items[i].text);
            selectBoxALayout.addChild(itemWidget, 6146, 3);
            SelectBoxItem selectItem = new SelectBoxItem(itemWidget);

            selectBoxItems.addElement(selectItem);
        }
        selectBoxALayout.addSpacer(new GUISize(), 0, 0);
        // With three items added to an empty container, the count is 5, and rows 0 and 4, the two
        // spacers, become growable.
        int rows = selectBoxALayout.getChildrenCount();
        // the leading and trailing spacers absorb the free space
        ((GUILayout.GUIFlexGridLayout)selectBoxALayout).setGrowableRows(new int[] { 0, rows - 1 });
    }
    
    public void processAction(GUIAction action) 
    {
        switch (action.getType()) 
        {
            case ACTION_SELECT_BOX_ITEM_CLICK:
            {
                onSelectBoxItemClick(action);
            }
            break;
            case 65537: // submit button
                onSubmitPressed(); 
            break;
            case 65538: // cancel button
                onCancelPressed(); 
            break;
        }
    }

    private final void onSelectBoxItemClick(GUIAction action) 
    {
        // The value is the index bound when the rows were built, or onBackButtonIndex when called
        // from the key handler.
        int id = action.getActionDataInt();
        SelectBoxItem selItem = (SelectBoxItem)selectBoxItems.elementAt(id);
        boolean state = !selItem.getState();
        selItem.setState(state); 
        GUIWidget widgetBkgrnd = selItem.getWidget();
        // The row widget's state flag is kept in step with the stored selection.
        widgetBkgrnd.setState(32768, state); 
        
        if (exclusive)
            submit();
    }

    void submit() 
    {
        int size = selectBoxItems.size();
        boolean[] states = new boolean[size];
        // If no row is selected, selectedId stays -1.
        int selectedId = -1;
        for (int i=0; i<size; i++) 
        {
            states[i] = ((SelectBoxItem)selectBoxItems.elementAt(i)).getState();
            // The highest selected index wins if several rows are on.
            if (exclusive && states[i])
            	selectedId = i;
        }
        
        // The dialog is closed before the observer is notified.
        close();
        if (observer != null)
            observer.onResult( exclusive ? new Integer(selectedId) : (Object) states);
    }
    
    void cancel() 
    {
        // The observer receives null on cancel.
        close();
        if (observer != null)
            observer.onResult(null);
    }    
    
    public void setupRootWidgetBounds() {
        GUIWidget root = getRootWidget();
        root.setPosition(new GUIPoint(0, 0));
        controllerWeakPtr();
        root.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
    }
    
    public boolean isProcessKeyEvent(int keyCode, int deviceEvent) 
    {
        // While no close is scheduled, events with deviceEvent 7 are consumed here and never reach
        // the base class; only keyCode 1 acts.
        if (!scheduleClose && deviceEvent == 7)
        {
            if (keyCode == 1)
            {
                // Index -1 with cancel text cancels the dialog. An index within the rows toggles
                // that row, which in exclusive mode also submits. Any other index does nothing.
                if (onBackButtonIndex == -1 && strCancelBtnText != null)
                    onCancelPressed();
                else if (selectBoxItems != null && onBackButtonIndex >= 0 && onBackButtonIndex < selectBoxItems.size())
                    onSelectBoxItemClick(new GUIAction(-1, onBackButtonIndex));
            }
            return true; 
        }
        return super.isProcessKeyEvent(keyCode, deviceEvent);
    }
        
    /**
     * Pairs a row widget with its selection flag, which starts false.
     */
    private static final class SelectBoxItem 
    {
        private GUIWidget itemWidgetWeakPtr = null;
        private boolean   state             = false;

        public SelectBoxItem(GUIWidget selectItemWeakPtr) 
        {
            state = false;
            itemWidgetWeakPtr = selectItemWeakPtr;
        }
        public void setState(boolean isSelected) 
        {
            state = isSelected;
        }

        public boolean getState() 
        {
            return state;
        }

        public GUIWidget getWidget()
        {
        	return itemWidgetWeakPtr;
        }
    }
}
