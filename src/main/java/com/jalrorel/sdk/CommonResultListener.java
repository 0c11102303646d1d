/*
 * Holds a result delivered through onResult and optionally acts on it, and lets other threads poll
 * or block until it arrives. onResult stores the value and, for any action other than NONE, runs
 * run() inline or on a new thread. Only after that does it set the flag that hasResult and
 * waitResult read. The flag and the value are volatile, so a waiting thread sees them without
 * locking.
 */
package com.jalrorel.sdk;

class CommonResultListener implements OnResultListener, Runnable {

    public static final int RESULT_ACTION_NONE = 0;
    public static final int RESULT_ACTION_RATE_ME = 1;
    public static final int RESULT_ACTION_AUTH_NOTIFY = 2;

    private int resultAction = RESULT_ACTION_NONE;
    private boolean separateThread = false;
    
    private volatile boolean bOnResultCalled = false;
    private volatile Object oResult = null;

    
    public CommonResultListener() {
        this.resultAction = RESULT_ACTION_NONE;
    }
    
    public CommonResultListener(int resultAction, boolean separateThread) {
        this.resultAction = resultAction;
        this.separateThread = separateThread;
    }


    public void onResult(Object result) {
        this.oResult = result;
        if(resultAction != RESULT_ACTION_NONE) {
            if(separateThread) {
                (new Thread(this)).start();
                Thread.yield();
            } else {
                run();
            }
        }
        // Set after an inline action finishes, so with separateThread false a waiter wakes only
        // once the action is done; with a separate thread the action may still be running.
        bOnResultCalled = true;
    }

    public boolean hasResult() {
        return bOnResultCalled;
    }

    public Object getResult() {
        return oResult;
    }

    public Object waitResult(long millis) {
        final long startCheckTime = (millis == -1 ? -1 : System.currentTimeMillis());
        // A millis of -1 waits with no limit; otherwise the loop polls every 10 ms until the flag
        // is set or millis elapse (100 gives about ten polls), then returns whatever is stored,
        // possibly null.
        while( !hasResult() && (millis == -1 || Math.abs(System.currentTimeMillis() - startCheckTime) < millis) )
            Utils.sleep(10);
        return getResult();
    }
    
    public Object waitResult() {
        return waitResult(-1);
    }
    
    public void run() {
        switch(resultAction) {
            
            case RESULT_ACTION_RATE_ME:
                if(null != oResult) {
                    try {
                        Utils.processRateMe(((Integer) oResult).intValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                
            case RESULT_ACTION_AUTH_NOTIFY:
                if(null != oResult) {
                    final YourCraftProfile profile = (YourCraftProfile) oResult;
                    // The active-profile check and notifyAuthorized both run under the lock on
                    // ProfileManager.PROFILES, so only a profile that is still active at that
                    // point is notified.
                    synchronized(ProfileManager.PROFILES) {
                        if(profile == ProfileManager.getActiveProfile())
                            profile.notifyAuthorized();
                    }
                }
                break;
            
        }
    }
    
    
}
