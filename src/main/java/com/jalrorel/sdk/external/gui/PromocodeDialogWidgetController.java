/*
 * A promo code dialog built from the promocodePanel layout, with copy, share, enter-code and
 * cancel buttons. The constructor stores the given labels and buttons and sorts the external
 * network buttons by their numeric ID. createRootWidget loads the layout and binds its seven click
 * event names to the ACTION_ codes. open then fills in the texts and hides each section whose data
 * is absent. processAction maps a click back to the stored Button and passes it to the listener.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

class PromocodeDialogWidgetController extends DialogWidgetController {

    /**
     * Click codes run from ACTION_BASE + 1 to ACTION_BASE + 7; ACTION_LAST is the first value
     * after them.
     */
    protected static final int   ACTION_BASE                    = 0x10000;
    
    protected static final int   ACTION_OnCopyBtnClick          = ACTION_BASE + 1;
    
    protected static final int   ACTION_OnEmailBtnClick         = ACTION_BASE + 2;
    
    protected static final int   ACTION_OnTwitterBtnClick       = ACTION_BASE + 3;
    
    protected static final int   ACTION_OnVkontakteBtnClick     = ACTION_BASE + 4;
    
    protected static final int   ACTION_OnFacebookBtnClick      = ACTION_BASE + 5;
    
    protected static final int   ACTION_OnOkBtnClick            = ACTION_BASE + 6; // Enter promocode btn
    
    protected static final int   ACTION_OnCancelBtnClick        = ACTION_BASE + 7;
    
    protected static final int   ACTION_LAST                    = ACTION_BASE + 8;

    
    private Label       promocode           = null;
    
    private Label       text                = null;
    
    private Button      buttonCopy          = null;
    
    private Button      buttonEnterCode     = null;
    
    private Button      buttonCancel        = null;
    
    private Button      buttonMail          = null;
    
    private Button      buttonTwitter       = null;
    
    /**
     * Set only by the constructor, from the external network button whose ID parses to 0.
     */
    private Button      buttonBkontakte     = null;   
    
    private Button      buttonFacebook      = null;
    
    private OnResultListener  listener    = null;
   
    public PromocodeDialogWidgetController(GUIController controllerWeakPtr, int priority,
                                    Label title, Label text, Label promocode, Button buttonCopy, Button buttonEnterCode, Button buttonCancel, Button buttonMail, 
                                    Button[] externalNetworks, OnResultListener listener  ) 
    {
        // Only the texts of the enter-code and cancel buttons go to the base dialog. The last
        // argument is 1 only when a cancel button with non-null text exists; a cancel Button whose
        // text is null gives -1.
        super(controllerWeakPtr, priority, title, null, buttonEnterCode == null ? null :buttonEnterCode.text, null, buttonCancel == null ? null :buttonCancel.text, null, (buttonCancel != null && buttonCancel.text != null) ? 1 : -1 );
        
        this.promocode = promocode;
        this.text = text;
        
        this.buttonCopy = buttonCopy; 
        this.buttonEnterCode = buttonEnterCode;
        this.buttonCancel = buttonCancel;
        this.buttonMail = buttonMail;
        
        this.listener = listener;
        
        if (externalNetworks != null)
        {
        	for(int i = 0; i < externalNetworks.length; i++)
        	{
        		Button externalNetworkButton = externalNetworks[i];
        		if (externalNetworkButton != null)
        		{
        			// The fallback -999 matches no case, like any ID other than 0, 1 or 2, so such
        			// a button is ignored; a later button with a repeated ID replaces the earlier
        			// one.
        			int iID = Utils.str2int(externalNetworkButton.ID, -999);
        			switch (iID)
        			{
        				case 0 :
        					this.buttonBkontakte = externalNetworkButton;
        					break;
        					
        				case 1 :
        					this.buttonFacebook = externalNetworkButton;
        					break;
        					
        				case 2 :
        					this.buttonTwitter = externalNetworkButton;
        					break;
        			}
        		}
        	}
        }
    }

    public void open(boolean modal) 
    {
        super.open(modal);

        GUIWidget root = getRootWidget();      
        GUIWidget scroll = getWidget(root, getRootWidgetIds(), "scrollerPanel");
        scroll.setVisible(true);
        
        // Sections are shown or hidden only after the base open; the root is then laid out again
        // and refreshed so the change takes effect.
        constructContent();
        
        root.relayoutChildren();
        refresh();
    }
    
    protected void setupSize() 
    {
        // A 480x320 screen has a larger side of 480, at most 500, so the dialog takes the whole
        // screen; an 800x480 screen gives 800 and uses the base sizing.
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
            // The layout pass above has to finish before needScrolling can measure the content.
            enableScrolling(needScrolling());
            this.fullscreen = true;
        }
    }

    private final void constructContent() {
        // ID tags

        GUIWidget mRoot = getRootWidget();
        // This is the ID table saved by createRootWidget; every lookup below goes through it.
        Hashtable IDTags = rootWidgetIDs;
        
        boolean hasPromocode = promocode != null && promocode.text != null;
         
        GUIWidget inputPromocode = getWidget(mRoot, IDTags, "inputBoxText");
        // A missing code leaves an empty text, and the input box is hidden below.
        inputPromocode.setText(hasPromocode ? promocode.text : "");
        
        GUIWidget inputPromocodeSizer = getWidget(mRoot, IDTags, "inputBox");
        inputPromocodeSizer.setVisible(hasPromocode);

        boolean hasButtonCopy = buttonCopy != null;
        GUIWidget buttonCopyText = getWidget(mRoot, IDTags, "copyBtnText");
        buttonCopyText.setText(hasButtonCopy ? buttonCopy.text : "");
        
        GUIWidget buttonCopySizer = getWidget(mRoot, IDTags, "copyBtn");
        buttonCopySizer.setVisible(hasButtonCopy);
        
        boolean hasDescription = text != null && text.text != null;
        GUIWidget descriptionText = getWidget(mRoot, IDTags, "descriptionText");
        // Unlike the other texts, a missing description is set to null rather than an empty
        // string; its sizer is hidden either way.
        descriptionText.setText(hasDescription ? text.text : null);

        GUIWidget descriptionSizer = getWidget(mRoot, IDTags, "descriptionSizer");
        descriptionSizer.setVisible(hasDescription);
        
        // The share buttons only have their visibility toggled; no text is written into them.
        boolean hasButtonMail = buttonMail != null;
        GUIWidget buttonMailSizer = getWidget(mRoot, IDTags, "emailBtn");
        buttonMailSizer.setVisible(hasButtonMail);
        
        boolean hasButtonTwitter = buttonTwitter != null;
        GUIWidget buttonTwitterSizer = getWidget(mRoot, IDTags, "twitterBtn");
        buttonTwitterSizer.setVisible(hasButtonTwitter);
        
        boolean hasButtonBkontakte = buttonBkontakte != null;
        GUIWidget buttonBkontakteSizer = getWidget(mRoot, IDTags, "vkBtn");
        buttonBkontakteSizer.setVisible(hasButtonBkontakte);
        
        boolean hasButtonFacebook = buttonFacebook != null;
        GUIWidget buttonFacebookSizer = getWidget(mRoot, IDTags, "facebookBtn");
        buttonFacebookSizer.setVisible(hasButtonFacebook);
        
        boolean hasButtonEnterCode = buttonEnterCode != null;
        GUIWidget buttonEnterCodeText = getWidget(mRoot, IDTags, "okBtnText");
        buttonEnterCodeText.setText(hasButtonEnterCode ? buttonEnterCode.text : "");

        GUIWidget buttonEnterCodeSizer = getWidget(mRoot, IDTags, "okBtn");
        buttonEnterCodeSizer.setVisible(hasButtonEnterCode);
        
        
        boolean hasCancelBtn = buttonCancel != null;
        GUIWidget cancelBtn = getWidget(mRoot, IDTags, "cancelBtnTxt");
        cancelBtn.setText(hasCancelBtn ? buttonCancel.text : "");
        
        GUIWidget cancelBtnSizer = getWidget(mRoot, IDTags, "cancelBtn");
        cancelBtnSizer.setVisible(hasCancelBtn);

        // The final layout pass covers every visibility change made above.
        mRoot.relayoutChildren(true, true);
    }

    public GUIWidget createRootWidget() 
    {
        GUIWidget root = null;

        Hashtable events = new Hashtable();
        // The keys must match the event names used in the layout file; each key maps to the action
        // code that processAction switches on.
        events.put("OnCopyBtnClick", new GUILoader.GUIEventParams(ACTION_OnCopyBtnClick));
        events.put("OnEmailBtnClick", new GUILoader.GUIEventParams(ACTION_OnEmailBtnClick));
        events.put("OnTwitterBtnClick", new GUILoader.GUIEventParams(ACTION_OnTwitterBtnClick));
        events.put("OnVkontakteBtnClick", new GUILoader.GUIEventParams(ACTION_OnVkontakteBtnClick));
        events.put("OnFacebookBtnClick", new GUILoader.GUIEventParams(ACTION_OnFacebookBtnClick));
        events.put("OnOkBtnClick", new GUILoader.GUIEventParams(ACTION_OnOkBtnClick));
        events.put("OnCancelBtnClick", new GUILoader.GUIEventParams(ACTION_OnCancelBtnClick));
        
        GUIController controller = controllerWeakPtr();
        GUIImageManagerHash imgHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();

        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/promocodePanel.wxs"));
        root = loader.parse(events, fontHash, imgHash);
        // The ID table is stored here because constructContent and open find their widgets through
        // it.
        rootWidgetIDs = loader.getWidgetIDs();

        return root;
    }

    public void setupRootWidgetBounds() 
    {
        GUIWidget root = getRootWidget();
        root.setPosition(new GUIPoint(0, 0));
        // The root covers the whole screen from the origin.
        root.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
    }
    
    
    public void processAction(GUIAction action) 
    {
    	Button button = null;
        switch (action.getType()) 
        {
        	case ACTION_OnCopyBtnClick: 
        		button = buttonCopy;
            	break;
            
            case ACTION_OnEmailBtnClick: 
            	button = buttonMail;
            	break;
                
            case ACTION_OnTwitterBtnClick: 
            	button = buttonTwitter; 
            	break;
                
            case ACTION_OnVkontakteBtnClick: 
            	button = buttonBkontakte;
            	break;
            
            case ACTION_OnFacebookBtnClick: 
            	button = buttonFacebook;
            	break;
                
            case ACTION_OnOkBtnClick: 
            	button = buttonEnterCode;
            	break;
                
            case ACTION_OnCancelBtnClick:
            	// Cancel closes the dialog and leaves button null, so the listener is still
            	// called, with null.
            	this.close(); 
            	break;
            
            default:
            	// Unknown actions return before the listener is reached.
            	return;
         }
        
        // For the other clicks the listener gets the matching stored Button, which may be null if
        // none was supplied.
        if (listener != null)
        {
        	listener.onResult(button);
        }
    }
}
