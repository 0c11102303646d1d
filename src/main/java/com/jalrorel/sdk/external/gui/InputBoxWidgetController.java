/*
 * Shows a dialog with one tappable row per TextInput, built from the inputBoxItem layout when the
 * dialog opens. Tapping an editable row sends an action carrying the row index. A worker thread
 * then blocks in the native text dialog and passes the result to onReadStringClose, which writes
 * it into the caller's TextInput and shows or hides that row's validation error. Submit validates
 * every row again, and only when all pass does it close the dialog and hand the same inputs array
 * to the observer. Cancel and the back key close it and hand over null. The rows must exist before
 * any row action arrives, since clicks index into the row list.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.TextInput;

import java.util.Hashtable;
import java.util.Vector;

class InputBoxWidgetController extends DialogWidgetController {
    protected static final int ACTION_BASE = 65539;
    /**
     * Equals the literal 65540 used in processAction and in each row's event parameters, so
     * changing one means changing the others.
     */
    protected static final int ACTION_INPUT_BOX_ITEM_CLICK = 65540;
    protected static final int ACTION_LAST = 65541;
    private TextInput[] inputs = null;
    /**
     * Widget id map taken from the loader when the first row is parsed and reused for every row,
     * since all rows come from the same layout file.
     */
    private Hashtable inputBoxWidgetIds = null;
    private OnResultListener observer = null;
    private Object userData = null;
    /**
     * Rows in the same order as inputs, so a row index from an action selects both the row and its
     * TextInput.
     */
    private Vector inputBoxItems = null;

    public InputBoxWidgetController(GUIController controller, int id, Label title, Label text, TextInput[] inputs, String submitBtnText, String cancelBtnText, OnResultListener observer, Object userData) {
        // The base receives no button observers, so results reach this class's observer only
        // through submit and cancel. The last argument is -1 when there is no cancel text and 1
        // otherwise.
        super(controller, id, title, text, submitBtnText, null, cancelBtnText, null, cancelBtnText == null ? -1 : 1);
        this.inputs = inputs;
        this.userData = userData;
        this.observer = observer;
    }

    public void open(boolean modal) {
        super.open(modal);
        GUIWidget rootWidget = this.getRootWidget();
        // Rows are added after the base has opened and the scroller is visible, and the root is
        // relaid out afterwards so the new rows get positions.
        this.getWidget(rootWidget, this.getRootWidgetIds(), "scrollerPanel").setVisible(true);
        this.constructInputBoxItems();
        rootWidget.relayoutChildren();
        this.refresh();
    }

    protected void setupSize() {
        // Screens whose longer side is at most 500 pixels get a full-screen dialog: 480×320 gives
        // 480 and goes full screen, while 800×480 gives 800 and uses the base sizing.
        if ((Math.max(GUIController.screenWidth, GUIController.screenHeight) <= 500 ? 1 : 0) != 0) {
            GUIWidget rootWidget = this.getRootWidget();
            rootWidget.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
            rootWidget.refresh();
            rootWidget.relayoutChildren();
            // The engine is processed after the relayout and before needScrolling is asked, the
            // same order used after showing an error.
            GUIEngine.getGUIEngine().process();
            this.enableScrolling(this.needScrolling());
            this.fullscreen = true;
        }
        else {
            super.setupSize();
        }
    }

    void onSubmitClick() {
        this.submit();
    }

    void onCancelClick() {
        this.cancel();
    }

    public void processAction(GUIAction action) {
        // 65537 leads to submit, 65538 to cancel and 65540 to a row click; any other action type
        // is ignored.
        switch(action.getType()) {
            case 65537: {
                this.onSubmitClick();
                break;
            }
            case 65538: {
                this.onCancelClick();
                break;
            }
            case 65540: {
                this.onInputBoxItemClick(action);
                break;
            }
            default: {
                break;
            }
        }
    }

    void constructInputBoxItems() {
        this.inputBoxItems = new Vector();
        GUILayout container = (GUILayout)this.getWidget(this.getRootWidget(), this.getRootWidgetIds(), "contentContainer");
        GUIController controller = this.controllerWeakPtr();
        GUIImageManagerHash imageManagerHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();
        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/inputBoxItem.wxs"));
        int i = 0;
        while(i < this.inputs.length) {
            Hashtable events = new Hashtable();
            // The row index travels with the click event and comes back through getActionDataInt
            // in onInputBoxItemClick.
            events.put("OnInputBoxItemClick", new GUILoader.GUIEventParams(65540, i));
            GUIWidget itemWidget = loader.parse(events, fontHash, imageManagerHash);
            if(this.inputBoxWidgetIds == null) {
                this.inputBoxWidgetIds = loader.getWidgetIDs();
            }

            GUIWidget labelWidget = this.getWidget(itemWidget, this.inputBoxWidgetIds, "inputBoxLabel");
            labelWidget.setText(this.inputs[i].label);
            this.setWidgetHeightByFontHeight(labelWidget, 1.1f);
            GUIWidget textWidget = this.getWidget(itemWidget, this.inputBoxWidgetIds, "inputBoxText");
            if(!this.inputs[i].hidden) {
                textWidget.setText(this.inputs[i].text);
            }
            else {
                // Hidden values show only their length, so "secret" displays as "6 CHARS"; a null
                // text passes null to setText.
                String hiddenText = this.inputs[i].text == null ? null : Integer.toString(this.inputs[i].text.length()) + " CHARS";
                textWidget.setText(hiddenText);
            }

            GUIWidget errorWidget = this.getWidget(itemWidget, this.inputBoxWidgetIds, "inputBoxError");
            // Each row starts with an empty, hidden error line that onReadStringClose or submit
            // reveal when a validator returns an error.
            errorWidget.setTextID("");
            errorWidget.setVisible(false);
            this.setWidgetHeightByFontHeight(errorWidget, 1.1f);
            container.addChild(itemWidget, 6146, 3);
            GUIWidget inputWidget = this.getWidget(itemWidget, this.inputBoxWidgetIds, "inputBox");
            InputBoxItem item = new InputBoxItem(inputWidget, textWidget, errorWidget, this.inputs[i]);
            this.inputBoxItems.addElement(item);
            ++i;
        }
    }

    public void onInputBoxItemClick(GUIAction action) {
        int index = action.getActionDataInt();
        final InputBoxItem item = (InputBoxItem)this.inputBoxItems.elementAt(index);
        final TextInput textInput = this.inputs[index];
        // Read-only rows ignore clicks and start no thread.
        if(!textInput.editable) {
            return;
        }

        // The native input dialog blocks until closed, so it runs on its own thread
        new Thread(new Runnable() {
            public void run() {
                // Nulls become empty strings for the native dialog, so a cancelled edit of a null
                // text stores "" rather than null.
                String label = textInput.label != null ? textInput.label : "";
                String text = textInput.text != null ? textInput.text : "";
                // Blocks this worker thread until the native dialog closes. The result, or the old
                // text on cancel, reaches onReadStringClose on this thread, under the controller's
                // lock that the GUI thread's onUpdate (and so submit) holds.
                String inputText = new NativeInput().getInpuText(text, label, textInput.maxSize, textInput.hidden);
                synchronized (InputBoxWidgetController.this.controllerWeakPtr()) {
                    InputBoxWidgetController.this.onReadStringClose(inputText, item);
                }
            }
        }).start();
        // Gives the new worker a chance to run before the GUI thread continues.
        Thread.yield();
    }

    public void submit() {
        int i;
        int itemCount = this.inputBoxItems.size();
        String[] texts = new String[itemCount];
        // Stays 1 only if no validator returns an error. Every row is checked without stopping
        // early, so all errors appear at once.
        int valid = 1;
        for(i = 0; i < itemCount; ++i) {
            InputBoxItem item = (InputBoxItem)this.inputBoxItems.elementAt(i);
            TextInput textInput = item.getTextInput();
            if(textInput.validator != null) {
                String error = textInput.validator.validate(textInput.text);
                if(error != null) {
                    valid = 0;
                    GUIWidget errorWidget = item.getErrorWidget();
                    errorWidget.setText(error);
                    errorWidget.setVisible(true);
                    this.getRootWidget().refresh();
                    GUIEngine.getGUIEngine().process();
                    this.enableScrolling(this.needScrolling());
                }
            }

            texts[i] = textInput.text;
        }

        if(valid != 0) {
            this.close();
            if(this.observer != null) {
                // The observer receives the same inputs array whose text fields onReadStringClose
                // updated in place.
                this.observer.onResult(this.inputs);
            }

            return;
        }
    }

    public void cancel() {
        this.close();
        if(this.observer != null) {
            // Cancel is reported as a null result.
            this.observer.onResult(null);
        }
    }

    public void onReadStringClose(String inputStr, Object userData) {
        InputBoxItem item = (InputBoxItem)userData;
        TextInput textInput = item.getTextInput();
        // The new text is stored even when the validator rejects it, so a later submit validates
        // it again and fails until the row is edited to a valid value.
        textInput.text = inputStr;
        String error = null;
        if(textInput.validator != null) {
            error = textInput.validator.validate(inputStr);
        }

        GUIWidget errorWidget = item.getErrorWidget();
        if(error == null) {
            GUIWidget inputWidgetText = item.getInputWidgetText();
            if(!textInput.hidden) {
                inputWidgetText.setText(inputStr);
            }
            else {
                // When called from onInputBoxItemClick, inputStr is never null, because
                // getInpuText falls back to a non-null starting text. For example, "abc" shows as
                // "3 CHARS".
                inputWidgetText.setText(Integer.toString(inputStr.length()) + " CHARS");
            }

            errorWidget.setTextID("");
            errorWidget.setVisible(false);
        }
        else {
            // On an error, the row keeps its previous display text while the error line is shown
            // and scrolling is re-evaluated for the changed content.
            errorWidget.setVisible(true);
            errorWidget.setText(error);
            this.getRootWidget().refresh();
            GUIEngine.getGUIEngine().process();
            this.enableScrolling(this.needScrolling());
        }
    }

    public void setupRootWidgetBounds() {
        GUIWidget rootWidget = this.getRootWidget();
        rootWidget.setPosition(new GUIPoint(0, 0));
        this.controllerWeakPtr();
        rootWidget.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
    }

    protected void onBackKey() {
        // Without cancel button text, the back key is ignored.
        if(this.strCancelBtnText != null) {
            this.onCancelClick();
        }
    }

    /**
     * Links a row's value text and error widgets to the TextInput it edits, so onReadStringClose
     * and submit can update a row from the item alone.
     */
    private static class InputBoxItem {
        private GUIWidget inputWidget;
        private GUIWidget inputWidgetText;
        private GUIWidget errorWidget;
        private TextInput textInput;

        public InputBoxItem(GUIWidget inputWidget, GUIWidget inputWidgetText, GUIWidget errorWidget, TextInput textInput) {
            super();
            this.inputWidget = null;
            this.inputWidgetText = null;
            this.errorWidget = null;
            this.textInput = null;
            this.inputWidget = inputWidget;
            this.inputWidgetText = inputWidgetText;
            this.errorWidget = errorWidget;
            this.textInput = textInput;
        }

        public GUIWidget getInputWidget() {
            return this.inputWidget;
        }

        public GUIWidget getInputWidgetText() {
            return this.inputWidgetText;
        }

        public GUIWidget getErrorWidget() {
            return this.errorWidget;
        }

        public TextInput getTextInput() {
            return this.textInput;
        }
    }

}
