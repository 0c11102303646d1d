package com.jalrorel.sdk;

import java.util.Vector;

class Analytics {

    /**
     * Holds only providers that reported isSupported() after init().
     */
    private static final Vector PROVIDERS = new Vector();

    public interface AnalyticsProvider {
        public void init();
        public boolean isSupported();
        public void track(final String what, final String[][] params);
        public void dispatch();
        public void destroy();
    }

    public final static void track(final String what, final String[][] params) {
        if(isSupported()) {
            synchronized(PROVIDERS) {
                for(int i = 0; i < PROVIDERS.size(); ++i) {
                    ((AnalyticsProvider)PROVIDERS.elementAt(i)).track(what, params);
                }
            }
        }
    }

    public final static void dispatch() {
        if(isSupported()) {
            synchronized(PROVIDERS) {
                for(int i = 0; i < PROVIDERS.size(); ++i) {
                    ((AnalyticsProvider)PROVIDERS.elementAt(i)).dispatch();
                }
            }
        }
    }

    /**
     * A provider that throws from init() or isSupported() is dropped without notice.
     */
    public final static void registerAnalyticsProvider(final AnalyticsProvider ap) {
        try {
            ap.init();
            if(ap.isSupported()) {
                PROVIDERS.addElement(ap);
            }
        } catch (Exception ex) {
        }
    }

    public final static boolean isSupported() {
        return (PROVIDERS.size() > 0);
    }

    /**
     * Empties the list, so track and dispatch do nothing until providers register again.
     */
    public final static void destroy() {
        if(isSupported()) {
            synchronized(PROVIDERS) {
                for(int i = 0; i < PROVIDERS.size(); ++i) {
                    ((AnalyticsProvider)PROVIDERS.elementAt(i)).destroy();
                }
                PROVIDERS.removeAllElements();
            }
        }
    }

}
