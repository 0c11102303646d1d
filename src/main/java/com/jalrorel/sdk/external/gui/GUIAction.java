package com.jalrorel.sdk.external.gui;

/**
 * Action queued for processing by the GUI engine
 */
class GUIAction {

    interface GUIActionCallback {
        public boolean invoke( GUIAction a );
    }

    // Construction
    public GUIAction( int type, int data, Object dataPtr, GUIActionCallback callback )
    {
        m_type = type;
        m_actionDataInt = data;
        m_actionDataPtr = dataPtr;
        m_callback = callback;

        m_activationSpot = 0;
        m_activationData = null;

        // -1 means no sound, the value onActivation checks for.
        m_soundID = -1;
        m_soundPanning = 0;
        m_soundLoop = false;
        m_vibrationDuration = 0;
    }
    public GUIAction( int type, int data, Object dataPtr )
    {
        m_type = type;
        m_actionDataInt = data;
        m_actionDataPtr = dataPtr;
        m_callback = null;

        m_activationSpot = 0;
        m_activationData = null;

        m_soundID = -1;
        m_soundPanning = 0;
        m_soundLoop = false;
        m_vibrationDuration = 0;
    }
    public GUIAction( int type, int data )
    {
        m_type = type;
        m_actionDataInt = data;
        m_actionDataPtr = null;
        m_callback = null;

        m_activationSpot = 0;
        m_activationData = null;

        m_soundID = -1;
        m_soundPanning = 0;
        m_soundLoop = false;
        m_vibrationDuration = 0;
    }
    public GUIAction( int type ) {
        m_type = type;
        m_actionDataInt = 0;
        m_actionDataPtr = null;
        m_callback = null;

        m_activationSpot = 0;
        m_activationData = null;

        m_soundID = -1;
        m_soundPanning = 0;
        m_soundLoop = false;
        m_vibrationDuration = 0;
    }




    /**
     * The copy takes every field except the chain, so a queued copy never re-activates the chained
     * actions.
     */
    public GUIAction ( GUIAction a ) {
        m_type = a.m_type;
        m_actionDataInt = a.m_actionDataInt;
        m_actionDataPtr = a.m_actionDataPtr;
        m_callback = a.m_callback;

        m_activatedWidget = a.m_activatedWidget;
        m_activationSpot = a.m_activationSpot;
        m_activationData = a.m_activationData;

        m_soundID = a.m_soundID;
        m_soundPanning = a.m_soundPanning;
        m_soundLoop = a.m_soundLoop;

        m_vibrationDuration = a.m_vibrationDuration;

        // disable action chain in the copy
        m_chainedAction = null;
    }

    // Action tree building
    void chainAction( GUIAction a ) {
        // This walks to the tail each time. Chaining an action into its own chain makes this loop
        // and Activate run forever.
        GUIAction last = this;

        // find tail and chain an action
        while( last.m_chainedAction != null )
            last = last.m_chainedAction;

        last.m_chainedAction = a;
    }

    // Action execution
    // * returns the callback's result, false if there is no callback
    boolean onActivation() {
        // play sound
        SoundManager soundMan =
                GUIEngine.getGUIEngine().getSoundManager();

        if( m_soundID != -1 && soundMan != null ) {
            System.out.println( "soundManager.play(m_soundID, m_soundLoop, m_soundPanning); STUB" );
        }

        // start vibration
        if( m_vibrationDuration > 0 &&
                GUIEngine.getGUIEngine().getEnableVibration() ) {
            System.out.println( "soundManager.vibrate(m_vibrationDuration); STUB" );
        }

        // Returns false when there is no callback, otherwise whatever the callback returns.
        return m_callback != null && m_callback.invoke( this );
    }

    /**
     * Make action copy, adds it to the perform queue
     */
    void Activate( GUIWidget widget, int spot, Object activationData, GUIActionCallback defaultCallback ) {
        // A copy is queued, so per-activation data never alters this template action.
        GUIAction copy = new GUIAction( this );

        // after copy construction
        if( copy.m_activatedWidget == null )
            copy.m_activatedWidget = widget;

        // keep the copied data unless new data is given
        if( activationData != null )
            copy.m_activationData = activationData;

        copy.m_activationSpot = spot;

        // The action's own callback takes precedence, and the default is used only when it has
        // none.
        if( copy.m_callback == null )
            copy.m_callback = defaultCallback;

        // push action copy into perform queue
        GUIEngine.getGUIEngine().pushActivatedAction( copy );

        // then activate the chained actions
        if( getChainedAction() != null ) {
            getChainedAction().Activate( widget, spot, activationData, defaultCallback );
        }
    }

    //////////////////////////////////////////////////////////////////
    ///      -=-=-=-=-     Inline accessors         -=-=-=-=-        ///
    //////////////////////////////////////////////////////////////////
    /**
     * Returns action type
     */
    public final int getType() { return m_type; }
    /**
     * Returns action meaning, integer form
     */
    public final int getActionDataInt() { return m_actionDataInt; }
    /**
     * Sets action meaning, integer form
     */
    public final void setActionDataInt( int data ) { m_actionDataInt = data; }
    /**
     * Returns action pointer form
     */
    public final Object getActionDataPtr() { return m_actionDataPtr; }

    /**
     * Returns activated widget pointer, it is used in dispatching activated GUIAction
     */
    public final GUIWidget getActivatedWidget() { return m_activatedWidget; }
    /**
     * Returns activation widget spot
     */
    public final int getActivationSpot() { return m_activationSpot; }
    /**
     * Returns activationData - additional data passed on activation
     */
    public final Object getActivationData() { return m_activationData; }


    // Action sound and vibration settings

    public final void setSound( int soundID, boolean loop, int panning ) {
        m_soundID = soundID;
        m_soundLoop = loop;
        m_soundPanning = panning;
    }

    public final void setSound( int soundID, boolean loop ) {
        m_soundID = soundID;
        m_soundLoop = loop;
        m_soundPanning = 0;
    }

    public final void setSound( int soundID ) {
        m_soundID = soundID;
        m_soundLoop = false;
        m_soundPanning = 0;
    }

    public final void setVibration( int duration ) {
        m_vibrationDuration = duration;
    }

    ///////////////////////////////////////////////////////////////////
    ///           -=-=-=-=-==-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-      ///
    ///          Action properties passed to the constructed copy   ///
    ///////////////////////////////////////////////////////////////////

    /**
     * Returns ID of sound played with activation
     */
    public final int getSoundID() { return m_soundID; }
    /**
     * Repeating sound flag
     */
    public final boolean getSoundLoop() { return m_soundLoop; }
    /**
     * Sound Panning
     */
    public final int getSoundPanning() { return m_soundPanning; }
    /**
     * Returns vibration duration
     */
    public final int getVibration() { return m_vibrationDuration; }
    /**
     * Returns chained action ( action to be activated along with this one )
     */
    public final GUIAction getChainedAction() { return m_chainedAction; }

    /**
     * A widget set here is kept by Activate instead of the widget it is given.
     */
    public final void setTargetWidget( GUIWidget widget ) {
        m_activatedWidget = widget;
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////// overloads

    void Activate( GUIWidget widget, int spot, Object activationData ) {
        Activate( widget, spot, activationData, null );
    }

    void Activate( GUIWidget widget, int spot ) {
        Activate( widget, spot, null, null );
    }

    private int m_type;

    private int m_actionDataInt;
    private Object m_actionDataPtr;
    private GUIActionCallback m_callback;

    // location from where action was invoked
    private int m_activationSpot;
    // additional data passed on activation
    private Object m_activationData;

    private GUIWidget m_activatedWidget;

    private int m_soundID;
    private int m_soundPanning;
    private boolean m_soundLoop;

    private int m_vibrationDuration;


    // composition
    private GUIAction m_chainedAction;
};
