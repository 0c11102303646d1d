/*
 * Abstract base for an app's entry class, with empty hooks named after Android Activity lifecycle,
 * state-saving and result callbacks, input dispatch methods and onBackPressed that return false,
 * and an onSetupFrame hook that receives the GL11 context; subclasses override the ones they need.
 * The activity and the map come from static fields of AppCtrl rather than from instance state.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

public abstract class HCAppBase {
    
    public final Activity getContext() {
        return AppCtrl.context;
    }
    
    public final Map getDnach() {
        return AppCtrl.appcontrol.getDnach();
    }
    
    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onStart() {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onNewIntent(Intent intent) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    public void stop() {
        // Exceptions from destroying the application control are printed and not rethrown, so stop
        // always returns normally.
        try {
            AppCtrl.appcontrol.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    protected void onSaveInstanceState(Bundle outState) {
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    public boolean onBackPressed() {
        return false;
    }
    
    public void onSetupFrame(GL11 gl) {
    }

}
