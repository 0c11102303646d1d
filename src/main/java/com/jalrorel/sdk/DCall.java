/*
 * Delegates equality to the Android demo module when one is set, else returns false.
 */
package com.jalrorel.sdk;

import javax.microedition.lcdui.AndroidUtils;

class DCall {
    public boolean equals(Object oDemoModule) {
        if(AndroidUtils.androidDemoModule != null)
            return AndroidUtils.androidDemoModule.equals(oDemoModule);
        return false;
    }
}
