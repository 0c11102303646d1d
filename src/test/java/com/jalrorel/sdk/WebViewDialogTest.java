package com.jalrorel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;

import host.MidpRunner;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The news web view: closed by the system (cancel, then dismiss), it reports its closing once. */
@RunWith(MidpRunner.class)
public class WebViewDialogTest {

	@Test
	public void aCancelledWebViewReportsItsClosingOnce() throws Exception {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
		final AtomicInteger closed = new AtomicInteger();
		Platform.showWebView("about:blank", data -> closed.incrementAndGet(), 10000, 10000);
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(1, closed.get());
	}
}
