package com.jalrorel.sdk;

/**
 * Stand-in for the maker's analytics service: it logs each event it is given, with its
 * parameters, to standard output.
 */
class HCAnalyticsProvider implements Analytics.AnalyticsProvider {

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
    }

    public void dispatch() {
    }

    public void destroy() {
    }
}
