/*
 * Asks the user for one line of text through an Android AlertDialog with an EditText. The dialog
 * is built and shown on the UI thread while the calling thread polls every 50 ms, until OK, Cancel
 * or the editor action clears its wait flag. The typed text passes back through the static
 * messageBoxRes, which OK and the editor action set and Cancel clears; getInpuText falls back to
 * its starting text when it finds null. Only one dialog is tracked at a time: opening another
 * cancels the current one and releases its waiting caller. The caller must not be the UI thread,
 * since the wait loop would then keep the UI thread from handling the dialog's clicks.
 */
package com.jalrorel.sdk.external.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.android.AppCtrl;

class NativeInput {
    private static String messageBoxRes;
    private static AlertDialog adMessageBox;
    private static NativeInput adMessageBoxOwner;
    /**
     * volatile so the polling thread sees the UI thread's write that ends the wait.
     */
    private volatile boolean messageBoxWait;

    public NativeInput() {
        super();
        this.messageBoxWait = false;
    }

    public String getInpuText(String textFieldText, String textLabel, int maxLen, boolean password) {
        String result;
        this.messageBox(textLabel, new String[]{Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL)}, textFieldText, maxLen, password);
        // Null means Cancel or a superseded dialog, so the starting text is returned unchanged.
        result = NativeInput.messageBoxRes == null ? textFieldText : NativeInput.messageBoxRes;
        return result;
    }

    private void messageBox(final String title, final String[] button, final String textFieldText, final int maxLen, final boolean password) {
        // A previous dialog still registered is cancelled, the shared result is cleared and its
        // owner's wait is ended, so that waiting thread returns.
        if(NativeInput.adMessageBox != null) {
            NativeInput.adMessageBox.cancel();
            NativeInput.adMessageBox = null;
            if(NativeInput.adMessageBoxOwner != null) {
                NativeInput.messageBoxRes = null;
                NativeInput.adMessageBoxOwner.messageBoxWait = false;
            }
        }

        // Set before posting the dialog, so the wait loop below cannot exit before the UI thread
        // has run.
        this.messageBoxWait = true;
        AppCtrl.context.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
                if(title != null) {
                    builder.setTitle(title);
                }

                LinearLayout layout = new LinearLayout(AppCtrl.context);
                layout.setOrientation(1);
                final EditText editText = new EditText(layout.getContext());
                // maxLen caps how many characters the field accepts.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                editText.setText(textFieldText);
                int inputType = 1;
                if(password) {
                    inputType = 129;
                }

                editText.setInputType(inputType);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        // This editor action behaves like OK: it keeps the text, hides the
                        // keyboard, cancels the dialog and ends the wait. Returning false leaves
                        // the event to default handling.
                        if(actionId == 6) {
                            NativeInput.messageBoxRes = (editText.getText().toString());
                            ((InputMethodManager)AppCtrl.context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            NativeInput.adMessageBox.cancel();
                            NativeInput.this.messageBoxWait = false;
                        }

                        return false;
                    }
                });
                layout.addView(editText);
                builder.setView(layout);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ((InputMethodManager)AppCtrl.context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                });
                if(button[0] != null) {
                    builder.setPositiveButton(button[0], new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                NativeInput.messageBoxRes = (editText.getText().toString());
                                dialog.cancel();
                                NativeInput.this.messageBoxWait = false;
                            }
                            catch(Exception e) {
                            }
                        }
                    });
                }

                if(button[1] != null) {
                    builder.setNegativeButton(button[1], new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the shared result, so getInpuText returns the starting
                            // text.
                            NativeInput.messageBoxRes = null;
                            dialog.cancel();
                            NativeInput.this.messageBoxWait = false;
                        }
                    });
                }

                ((InputMethodManager)AppCtrl.context.getSystemService("input_method")).toggleSoftInput(2, 0);
                NativeInput.adMessageBoxOwner = NativeInput.this;
                NativeInput.adMessageBox = builder.create();
                // Not cancelable, so the back key cannot dismiss the dialog without ending the
                // wait. Only the buttons, the editor action or a newer dialog end it.
                NativeInput.adMessageBox.setCancelable(false);
                NativeInput.adMessageBox.show();
            }
        });
        // Block the calling thread until the dialog is closed
        while(this.messageBoxWait) {
            try {
                Thread.sleep(50);
            }
            catch(Exception e) {
            }
        }
    }
}
