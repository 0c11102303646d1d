/*
 * A single entry point through which callers request SDK actions by command number, with named
 * parameters in a Hashtable. act returns null when HCLib is inactive, for unknown commands, or
 * when anything throws. DEMO_UNLOCK returns a Boolean, and the two dialog commands return a
 * Runnable that closes the window they showed. Message-box buttons map back by index to Runnables
 * supplied by the caller, through an OnResultListener.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.WindowController;

import java.util.Hashtable;

public class HCExtAct {

    public static final int TRACK = 0;
    public static final int DEMO_UNLOCK = 1;
    public static final int SHOW_PROGRESS_DIALOG = 2;
    public static final int SHOW_MESSAGE_BOX = 3;
    
    private static HCExtAct processor;


    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls share it.
     */
    public static final synchronized HCExtAct getInstance() {
        if(processor == null)
            processor = new HCExtAct();
        return processor;
    }

    public Object act(int command, Hashtable params) {
        if(!HCLib.isActive())
            return null;
        try {
            if(command == TRACK) {
                // Takes String values under the keys "what" and "params".
                Utils.track((String) params.get("what"), (String) params.get("params"));
            } else if(command == DEMO_UNLOCK) {
                YourCraftProfile profile = ProfileManager.getActiveProfile();
                if(profile != null && YourCraftProfile.isDemoProductSupported()) {
                    // Returns purchaseProduct's boolean result for product 9999 on the active
                    // profile; with no profile or no demo support the answer is FALSE.
                    return Boolean.valueOf(profile.purchaseProduct(9999));
                } else
                    return Boolean.FALSE;
            } else if(command == SHOW_PROGRESS_DIALOG) {
                GUI gui = HCLib.getGUI();
                if(gui != null) {
                    String title = (String) params.get("title");
                    String text = (String) params.get("text");
                    WindowController wc = gui.showWaitScreen(new Label(text), null);
                    // A close Runnable is returned only when the GUI gives back a controller;
                    // otherwise act falls through to null.
                    if(wc != null)
                        return createWindowControllerCloseRunnable(wc);
                }
            } else if(command == SHOW_MESSAGE_BOX) {
                GUI gui = HCLib.getGUI();
                if(gui != null) {
                    String title = (String) params.get("title");
                    String text = (String) params.get("text");
                    String[] buttonTitles = (String[]) params.get("buttons");
                    final Runnable[] buttonCallbacks = (Runnable[]) params.get("button_callbacks");
                    Button[] buttons = null;
                    OnResultListener resultListener = null;
                    // Buttons and the listener are built only when titles are given; otherwise the
                    // box is shown with null buttons and no listener.
                    if(buttonTitles != null && buttonTitles.length > 0) {
                        buttons = new Button[buttonTitles.length];
                        for(int i=0; i<buttons.length; i++)
                            buttons[i] = new Button(buttonTitles[i], null, null, null);
                        // Callback
                        resultListener = new OnResultListener() {
                            public void onResult(Object result) {
                                try {
                                    // The result is read as the pressed button's index. Null or
                                    // negative means no button, and an index past the callbacks
                                    // array or a null entry is ignored; for example, a result of 1
                                    // runs buttonCallbacks[1].
                                    int buttonNum = (result == null) ? -1 : ((Integer) result).intValue();
                                    if(buttonNum >= 0) {
                                        if(buttonCallbacks != null && buttonCallbacks.length > buttonNum)
                                            if(buttonCallbacks[buttonNum] != null)
                                                buttonCallbacks[buttonNum].run();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                    WindowController wc = gui.showMessageBox(new Label(title), new Label(text), buttons, resultListener);
                    if(wc != null)
                        return createWindowControllerCloseRunnable(wc);
                }
            }
        } catch(Throwable e) {
        }
        return null;
    }
    
    
    private HCExtAct() {
    }
    
    // ======================================
    
    private Runnable createWindowControllerCloseRunnable(final WindowController wc) {
        // Closes the window when run; an exception from close is printed rather than passed to the
        // caller.
        return new Runnable() {
            public void run() {
                try {
                    if(wc != null)
                        wc.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    
    private OnResultListener createRunnableRunOnResultListener(final Runnable action) {
        return new OnResultListener() {
            public void onResult(Object result) {
                try {
                    if(action != null)
                        action.run();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    
}
