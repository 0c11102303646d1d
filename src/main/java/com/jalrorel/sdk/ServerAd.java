package com.jalrorel.sdk;

/**
 * The server ads: this game shows none, so there is no cache to drop and nothing to end.
 */
class ServerAd {

    static void destroy() {
    }

    static void deleteAllCache() {
    }
}
