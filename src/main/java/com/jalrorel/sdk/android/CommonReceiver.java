/*
 * Receives broadcasts and acts only on the install referrer action, copying the intent's
 * "referrer" string extra into a SharedPreferences file; a null intent and every other action are
 * ignored.
 */
package com.jalrorel.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import javax.microedition.lcdui.AndroidUtils;

public class CommonReceiver extends BroadcastReceiver {
    private static String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static String ACTION_FORTUMO_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null==intent){
            return;
        }
        String action = intent.getAction();
        
        // The constant is on the left of equals, so a null action simply fails the test.
        if(ACTION_INSTALL_REFERRER.equals(action)) {
            saveReferrer(context, intent);
        }
    }

    private final void saveReferrer(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            Log.i("HCSDK", "CommonReceiver saveReferrer='"+referrer+"'");
            // A missing extra stores nothing and leaves any earlier stored value as it was.
            if (referrer != null) {
                // The same AndroidUtils.REFERRER_PARAM value names both the preferences file and
                // the key inside it; mode 0 keeps the file private to the app, and commit writes
                // synchronously.
                SharedPreferences prefs = context.getSharedPreferences(AndroidUtils.REFERRER_PARAM, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AndroidUtils.REFERRER_PARAM, referrer);
                editor.commit();
            }
        } catch (Exception ex) {
            Log.e("HCSDK", "CommonReceiver saveReferrer error: "+ex);
            ex.printStackTrace();
        }
    }

}
