/*
 * Shows a web page in a dialog and tells a listener once when the dialog goes away. showWebView
 * posts the building of the dialog to the UI thread. The constructor picks a full-screen or
 * windowed theme by comparing the requested size with the display, then loads the URL into a
 * JavaScript-enabled view. MyWebViewClient turns custom-scheme links into close or
 * external-browser actions. Closing, dismissing and cancelling all go through callListener, which
 * clears the listener after its first call.
 */
package com.jalrorel.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrorel.sdk.android.AppCtrl;

class WebViewDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * Set only in the constructor; callListener nulls it so it fires at most once.
	 */
	private OnResultListener onCloseListener = null;

	private class MyWebViewClient extends WebViewClient {
		private static final String ACTION_CLOSE = "s3e://close";
		private static final String ACTION_OPEN_URL = "s3e://open_url:";
		private static final String ACTION_HTTP_PREFIX = "s3e://http";

		public MyWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			if (url != null) {
				try {
					if (ACTION_CLOSE.equals(url)) {
						close();
					} else if (url.startsWith(ACTION_OPEN_URL) || url.startsWith(ACTION_HTTP_PREFIX)) {
						if (url.startsWith(ACTION_OPEN_URL))
							url = url.substring(ACTION_OPEN_URL.length());
						else
							url = url.substring(ACTION_HTTP_PREFIX.length() - 4);// strips "s3e://", keeps "http"
						if (url != null && url.length() > 0)
							Utils.openBrowser(url);
					} else
						view.loadUrl(url);
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
			// Returns true for every URL, including null, so WebView never navigates on its own.
			return true;
		}
	}

	private class MyWebView extends WebView {

		public MyWebView() {
			super(AppCtrl.context, null, android.R.attr.webViewStyle);

			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new MyWebViewClient());
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				// Tapping takes focus back, so key events reach onKeyDown and onKeyUp below.
				if (!hasFocus()) {
					requestFocus();
				}
			}

			return super.onTouchEvent(event);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
			switch (keyCode) {
			// Consumes these on key down so the dialog's own handling never sees them; back is
			// acted on in onKeyUp.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}

			return super.onKeyDown(keyCode, msg);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back moves through web history first and closes the dialog only when there is no
				// earlier page.
				if (canGoBack())
					goBack();
				else
					close();
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}

			return super.onKeyUp(keyCode, msg);
		}
	}

	private WebViewDialog(String URL, OnResultListener onClose, int width, int height) {
		// The theme must go to the super constructor, so the size test is a static helper that can
		// run before this object exists.
		super(AppCtrl.context, isFullScreen(width, height) ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
				: android.R.style.Theme_Black_NoTitleBar);
		onCloseListener = onClose;
		setOnCancelListener(this);
		setOnDismissListener(this);

		MyWebView webview = new MyWebView();
		webview.loadUrl(URL);
		setContentView(webview);

		webview.requestFocus(View.FOCUS_DOWN);

		// The requested size is clamped to the display. For example, 800x600 on a 720x1280 screen
		// gives 720x600.
		if (!isFullScreen(width, height)) {
			DisplayMetrics metrics = new DisplayMetrics();
			AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			getWindow().setLayout(Math.min(width, metrics.widthPixels), Math.min(height, metrics.heightPixels));
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	public static final void showWebView(final String URL, final OnResultListener onClose, final int width,
			final int height) {
		// The dialog is built on the UI thread, so it appears after this method returns.
		AppCtrl.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new WebViewDialog(URL, onClose, width, height).show();
			}
		});
		Thread.yield();
	}

	private void close() {
		AppCtrl.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener runs before dismiss. The onDismiss that dismiss triggers then finds
				// it null and calls nothing.
				callListener();
				dismiss();
			}
		});
		Thread.yield();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callListener();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callListener();
	}

	private final synchronized void callListener() {
		if (onCloseListener != null)
			onCloseListener.onResult(null);
		onCloseListener = null;
	}

	private static final boolean isFullScreen(final int width, final int height) {
		DisplayMetrics metrics = new DisplayMetrics();
		AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both sizes must reach the display's size. For example, 720x1280 on a 720x1280 display
		// counts as full screen, but 720x1000 does not.
		return width >= metrics.widthPixels && height >= metrics.heightPixels;
	}
}
