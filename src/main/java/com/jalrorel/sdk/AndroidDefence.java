package com.jalrorel.sdk;

/**
 * The external defence's hand-back: Platform.exd leaves the starter's listener here.
 */
class AndroidDefence {

    static OnResultListener defenceResultListener;
}
