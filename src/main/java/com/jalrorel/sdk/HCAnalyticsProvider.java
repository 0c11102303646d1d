package com.jalrorel.sdk;

/**
 * Stand-in for the maker's analytics service: it logs each event it is given, with its
 * parameters, and keeps the count of events logged.
 */
class HCAnalyticsProvider implements Analytics.AnalyticsProvider {

    static int iEventsLogged = 0;

    public void init() {
    }

    public boolean isSupported() {
        return true;
    }

    public void track(final String what, final String[][] params) {
        final StringBuffer sb = new StringBuffer("analytics: ").append(what);
        for (int i = 0; params != null && i < params.length; i++) {
            sb.append(' ').append(params[i][0]).append('=').append(params[i].length > 1 ? params[i][1] : null);
        }
        System.out.println(sb);
        iEventsLogged++;
    }

    public void dispatch() {
    }

    public void destroy() {
    }
}
