/*
 * Runs an ad banner from a worker thread. prepare stores static settings and starts a thread whose
 * run() enters workingThread. That loop hands each UI step (init, show, hide, rotate, deinit) to
 * the UI thread: it sets runTask, posts this same Runnable with runOnUiThread, and polls until
 * run() resets runTask to TASK_NONE. The static show, hide and rotate methods only set volatile
 * flags, which the loop polls every 100 ms. Subclasses supply the banner view, rotation and
 * cleanup, and must call received() once loading succeeds or fails.
 */
package javax.microedition.lcdui;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;

public abstract class AndroidAdsBase implements Runnable, Animation.AnimationListener {

    /**
     * Values of runTask that choose the branch in run(). The negative value starts the worker
     * body; the others are UI steps.
     */
    private static final int TASK_WORKING_THREAD = -1;
    private static final int TASK_NONE = 0;
    private static final int TASK_SHOW = 1;
    private static final int TASK_HIDE = 2;
    private static final int TASK_ROTATE = 3;
    private static final int TASK_INIT = 4;
    private static final int TASK_DEINIT = 5;
    private static final int RECEIVE_STATUS_NONE = 0;
    private static final int RECEIVE_STATUS_FAILED = 1;
    private static final int RECEIVE_STATUS_RECEIVED = 2;
    private static volatile boolean bEnabled = false;
    private static volatile boolean bRotate = false;
    /**
     * Both are in seconds (multiplied by 1000 in workingThread). A show time below 1 turns off
     * automatic toggling.
     */
    protected static int ads_auto_hide_time;
    protected static int ads_auto_show_time;
    protected static int ads_auto_refresh_seconds = 180;
    protected static boolean ads_location_top = true;
    protected static boolean ads_overlay = true;

    /**
     * Throws every time; setup in this class happens through prepare().
     */
    public static void init(int show_time, int hide_time, int refresh_seconds, boolean location_top, boolean overlay) {
        throw new RuntimeException("empty init()");
    }


    /**
     * Clearing bWorkRun ends the worker loop, which runs TASK_DEINIT and nulls adView. This waits
     * for that for at most 90 polls of 30 ms (2.7 s), then returns either way.
     */
    public static final void deinit() {
        bWorkRun = false;
        Thread.yield();
        int i = 0;
        while (AndroidAdsBase.adView != null && i++ < 90) {
            SystemClock.sleep(30);
        }
    }

    /**
     * Only flags are set here; the worker applies them on its next 100 ms poll.
     */
    public static final void show() {
        if (isBannerShown()) {
            return;
        }
        bEnabled = true;
        bStateShow = true;
    }

    public static final void hide() {
        if (!isBannerShown()) {
            return;
        }
        bEnabled = false;
        bStateShow = false;
    }

    public static final void rotate() {
        bRotate = true;
    }

    public static final boolean isBannerShown() {
        // With auto-show on, the timer toggles bStateShow, so bEnabled is the real answer. For
        // example, with show_time 10 the banner counts as shown during its hidden phase. Without
        // auto-show, bStateShow holds the request.
        return (ads_auto_show_time > 0 ? bEnabled : bStateShow);
    }

    protected static final void prepare(AndroidAdsBase ads_manager, int show_time, int hide_time, int refresh_seconds, boolean location_top, boolean overlay) {

        // Only one banner and one worker at a time; a second prepare is ignored until deinit has
        // finished.
        if (AndroidAdsBase.adView != null || AndroidAdsBase.bWorkRun) {
            return;
        }

        // The settings are static, so they are shared by every subclass instance.
        AndroidAdsBase.ads_auto_show_time = show_time;
        AndroidAdsBase.ads_auto_hide_time = hide_time;
        AndroidAdsBase.ads_auto_refresh_seconds = refresh_seconds;
        AndroidAdsBase.ads_location_top = location_top;
        AndroidAdsBase.ads_overlay = overlay;

        AndroidAdsBase.mainLayout = AppCtrl.getAddLayout();
        if (AndroidAdsBase.ads_auto_show_time < 1) {//if autoshow disabled
            AndroidAdsBase.bEnabled = true;//show banner immediately and then won't hide it
        }

        // This is set before the thread starts, so run() on the new thread takes the worker branch
        // rather than a UI task.
        ads_manager.runTask = AndroidAdsBase.TASK_WORKING_THREAD;
        AndroidAdsBase.bWorkRun = true;
        (new Thread(ads_manager)).start();
        Thread.yield();
    }

    /**
     * Subclass callback. Until it is called, isReceived keeps the worker blocked.
     */
    protected void received(boolean is_received) {
        this.receiveStatus = is_received ? AndroidAdsBase.RECEIVE_STATUS_RECEIVED : AndroidAdsBase.RECEIVE_STATUS_FAILED;
    }

    private boolean isReceived() {
        // Polls every 40 ms with no time limit.
        while (this.receiveStatus == AndroidAdsBase.RECEIVE_STATUS_NONE) {
            SystemClock.sleep(40);
        }
        return this.receiveStatus == AndroidAdsBase.RECEIVE_STATUS_RECEIVED;
    }

    /**
     * bStateShow is the requested state; bStateShowInternal is the last state the worker applied.
     */
    private static volatile boolean bStateShow = false;
    private static volatile boolean bStateShowInternal = false;
    /**
     * Non-null from TASK_INIT until the worker ends; prepare and deinit read it as "banner alive".
     */
    private static volatile View adView;
    private static LinearLayout mainLayout = null;

    private static Animation anmShow, anmHide;
    private volatile int runTask = AndroidAdsBase.TASK_NONE;
    private volatile int receiveStatus = AndroidAdsBase.RECEIVE_STATUS_NONE;
    private static volatile boolean bWorkRun = false;

    public void setVisibility(int mode) {
        // The null checks allow calls before TASK_INIT has built the view.
        if (AndroidAdsBase.mainLayout != null) {
            AndroidAdsBase.mainLayout.setVisibility(mode);
        }
        if (AndroidAdsBase.adView != null) {
            AndroidAdsBase.adView.setVisibility(mode);
        }
    }

    /**
     * Synchronized so only one task is posted at a time. It waits for any earlier task, posts
     * this, and then waits for run() to clear runTask. TASK_INIT is not awaited here; the next
     * call's waitTask covers it.
     */
    private final synchronized void runTask(int task) {
        waitTask();
        this.runTask = task;
        AppCtrl.context.runOnUiThread(this);
        Thread.yield();
        if (task != AndroidAdsBase.TASK_INIT) {
            waitTask();
        }
    }

    private final void waitTask() {
        while (this.runTask != AndroidAdsBase.TASK_NONE) {
            SystemClock.sleep(10);
        }
    }

    public void run() {
        try {
            switch (this.runTask) {
                case TASK_WORKING_THREAD: {
                    // This is reset before the worker body runs; otherwise the worker's own
                    // runTask(TASK_INIT) would wait on this value forever.
                    this.runTask = AndroidAdsBase.TASK_NONE;
                    this.workingThread();
                }
                break;

                case TASK_SHOW: {
                    setVisibility(View.VISIBLE);
                    if (ads_overlay) {
                        // Overlay mode fades in over 800 ms; non-overlay mode just becomes
                        // visible.
                        adView.startAnimation(anmShow);
                    }
                }
                break;

                case TASK_HIDE: {
                    if (ads_overlay) {
                        // Overlay mode stays visible until onAnimationEnd applies GONE after the
                        // fade.
                        adView.startAnimation(anmHide);
                    } else {
                        setVisibility(View.GONE);
                    }
                }
                break;

                case TASK_ROTATE: {
                    setNextBanner(AndroidAdsBase.adView);
                }
                break;

                case TASK_INIT: {
                    // The view and animations are built only once, and the banner starts GONE
                    // until TASK_SHOW.
                    if (AndroidAdsBase.adView == null) {
                        adView = getView();
                        if (ads_overlay) {
                            anmShow = new AlphaAnimation(0, 1);
                            anmShow.setDuration(800);
                            anmShow.setAnimationListener(this);

                            anmHide = new AlphaAnimation(1, 0);
                            anmHide.setDuration(800);
                            anmHide.setAnimationListener(this);
                        } else {
                            adView.setBackgroundColor(Color.BLACK);
                        }

                        AndroidAdsBase.mainLayout.setGravity(AndroidAdsBase.ads_location_top ? Gravity.TOP : Gravity.BOTTOM);
                        setVisibility(View.GONE);

                        AndroidAdsBase.mainLayout.addView(
                                AndroidAdsBase.adView,
                                new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                break;

                case TASK_DEINIT: {
                    // The view is detached and handed to onDestroy here; the worker thread nulls
                    // adView afterwards.
                    setVisibility(View.GONE);
                    if (AndroidAdsBase.adView != null && AndroidAdsBase.mainLayout != null) {
                        AndroidAdsBase.mainLayout.removeView(AndroidAdsBase.adView);
                        onDestroy(AndroidAdsBase.adView);
                    }
                }
                break;
            }//switch
        } finally {//try-finally
            // This runs on every path, including exceptions, and is what releases waitTask on the
            // worker.
            this.runTask = AndroidAdsBase.TASK_NONE;
        }
    }

    /**
     * The banner height is measured once, on the first non-overlay show, and reused by hide.
     */
    private static volatile int iAdHeight = 0;

    // Runs on the worker thread; UI work is dispatched through runTask()
    private void workingThread() {
        runTask(AndroidAdsBase.TASK_INIT);
        // On failure the flags are cleared so a later prepare can start over.
        if (!isReceived()) {
            runTask(AndroidAdsBase.TASK_DEINIT);
            adView = null;
            bWorkRun = false;
            return;
        }

        // Deadline for the next automatic flip. With show 10 and hide 20, a shown banner flips at
        // now+10000 ms, and its hidden phase flips back at now+20000 ms.
        long now_time = 0;
        while (bWorkRun) {
            if (bRotate) {
                bRotate = false;
                if (AndroidUtils.midletview != null) {
                    // Holds the surface holder lock, the same one that show and hide take.
                    synchronized (AndroidUtils.midletview.surfHolder) {
                        runTask(AndroidAdsBase.TASK_ROTATE);
                    }
                }
            }
            if (AndroidAdsBase.bStateShowInternal != AndroidAdsBase.bStateShow) {
                if (AndroidAdsBase.bStateShow) {
                    workingThreadShow();
                    if (ads_auto_show_time > 0) {
                        now_time = System.currentTimeMillis() + AndroidAdsBase.ads_auto_show_time * 1000;
                    }
                } else {//if (bStateShow)
                    workingThreadHide();
                    if (ads_auto_show_time > 0) {
                        now_time = System.currentTimeMillis() + AndroidAdsBase.ads_auto_hide_time * 1000;
                    }
                }
                // Recorded even when workingThreadShow returned early because midletview was null.
                AndroidAdsBase.bStateShowInternal = AndroidAdsBase.bStateShow;
            }
            //wait state change
            while (AndroidAdsBase.bStateShowInternal == AndroidAdsBase.bStateShow && bWorkRun && !bRotate) {
                // hide() clears bEnabled, which stops the timer from flipping the banner back on.
                if (ads_auto_show_time > 0 && AndroidAdsBase.bStateShowInternal == AndroidAdsBase.bStateShow && bEnabled) {
                    if (System.currentTimeMillis() >= now_time) {
                        //switch show/hide state
                        AndroidAdsBase.bStateShow = !AndroidAdsBase.bStateShow;
                        break;
                    }
                }
                SystemClock.sleep(100);
            }//while
        }//while

        runTask(AndroidAdsBase.TASK_DEINIT);
        adView = null;
    }

    private void workingThreadShow() {
        if (AndroidUtils.midletview == null) {
            return;
        }
        synchronized (AndroidUtils.midletview.surfHolder) {
            runTask(AndroidAdsBase.TASK_SHOW);
            if (!ads_overlay) {
                if (iAdHeight == 0) {
                    // Layout may not have sized the banner yet, so this polls every 40 ms with no
                    // limit.
                    while (adView.getHeight() < 1) {
                        SystemClock.sleep(40);
                    }
                    iAdHeight = adView.getHeight();
                    Log.i("Activity", "ViewCode: " + iAdHeight);
                }
                // With a 50 px banner at the top, DY grows by 50 and DH shrinks by 50. At the
                // bottom, only DH shrinks.
                if (ads_location_top) {
                    MidletView.iGlobalCanvasDY += iAdHeight;
                }
                MidletView.iGlobalCanvasDH -= iAdHeight;
                AndroidUtils.midletview.setCanvasSize(-1, -1);
            }
        }
    }

    private void workingThreadHide() {
        if (AndroidUtils.midletview == null) {
            return;
        }
        synchronized (AndroidUtils.midletview.surfHolder) {
            // Reverses the offsets from workingThreadShow before hiding, using the same cached
            // height.
            if (!ads_overlay) {
                if (ads_location_top) {
                    MidletView.iGlobalCanvasDY -= iAdHeight;
                }
                MidletView.iGlobalCanvasDH += iAdHeight;
                AndroidUtils.midletview.setCanvasSize(-1, -1);
            }
            runTask(AndroidAdsBase.TASK_HIDE);
        }
    }

    public void onAnimationEnd(Animation anmt) {
        // Only the fade-out ends in GONE; the end of the fade-in needs nothing.
        if (ads_overlay && anmt == anmHide) {
            setVisibility(View.GONE);
        }
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }

    /**
     * Called on the UI thread after the banner is detached during TASK_DEINIT.
     */
    protected abstract void onDestroy(View arg0);

    /**
     * Called once on the UI thread during TASK_INIT; the result becomes adView.
     */
    protected abstract View getView();

    /**
     * Called on the UI thread for TASK_ROTATE with the current banner.
     */
    protected abstract void setNextBanner(View banner);
}
