/*
 * Shows a message dialog with up to three buttons that all report to the same observer. It is
 * placed at the screen centre and sized by widening the text until the box is wide enough for its
 * height.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

class MessageBoxWidgetController extends DialogWidgetController {
    public MessageBoxWidgetController(GUIController controller, int id, Label title, Label text, String submitBtnText, String cancelBtnText, String additionalBtnText, OnResultListener observer, Object userData, int onBackButtonIndex) {
        // The same observer is passed for the submit, cancel and additional buttons.
        super(controller, id, title, text, submitBtnText, observer, cancelBtnText, observer, additionalBtnText, observer, onBackButtonIndex);
        this.setPosition(GUIController.screenWidth >> 1, GUIController.screenHeight >> 1, 3);
    }

    public void open(boolean modal) {
        super.open(modal);
        this.getWidget(this.getRootWidget(), this.getRootWidgetIds(), "scrollerPanel").setVisible(true);
        this.refresh();
    }

    protected void setupSizeToText() {
        this.setupText();
    }

    private final void setupText() {
        GUIWidget rootWidget = this.getRootWidget();
        // The height reserves three button heights on top of the text.
        int buttonHeight = this.getWidget(this.getRootWidget(), this.rootWidgetIDs, "okBtn").getMinSize().height;
        int maxWidth = GUIController.screenWidth - 10;
        int maxHeight = GUIController.screenHeight - 10;
        int textAreaWidth = maxWidth - 6;
        String message = this.strText != null && this.strText.text != null && this.strText.text.length() != 0 ? this.strText.text : "";
        GUIText text = this.messageLabelWidget.getText();
        text.setString(message);
        // The text starts at a third of the available width and grows by a sixth per step: on a
        // 320-pixel screen, 304/3 = 101, then 151, 201, 251 and so on.
        int widthStep = textAreaWidth / 6;
        int textWidth = textAreaWidth / 3;
        int prevWidth = 0;
        int prevHeight = 0;
        int width;
        int height;
        // Widen the text until the box reaches golden-ratio proportions, the screen edge, or stops changing
        while(true) {
            width = text.getTextWidth(textWidth) + 6;
            height = text.getTextHeight(textWidth) + buttonHeight * 3;
            // The loop ends when the height drops below width/1.618 + 5 (a 200-wide box must be
            // under 128 high), when the width passes the screen margin, or when a step changes
            // neither size.
            if(height < ((int)(((float)width) / 1.618f)) + 5 || width > maxWidth || width == prevWidth && height == prevHeight) {
                break;
            }

            textWidth += widthStep;
            prevWidth = width;
            prevHeight = height;
        }

        // Oversized content is clamped to the screen minus a 10-pixel margin and made scrollable
        // instead.
        boolean scroll = width > maxWidth || height > maxHeight;
        this.enableScrolling(scroll);
        GUIRect rect = new GUIRect(0, 0, Math.min(width, maxWidth), Math.min(height, maxHeight));
        rootWidget.setMinSize(rect.size);
        rootWidget.setBounds(rect);
        rootWidget.process();
        rootWidget.refresh();
        rootWidget.relayoutChildren();
    }
}
