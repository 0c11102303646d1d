package javax.microedition.midlet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the broadcast's "referrer" extra as an OPEN event by HTTP GET on a thread of its own, as
 * the receiving (main) thread may not use the network; failures are only printed.
 */
public class TrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent i) {
		Log.i("TR", "onReceive");
		String cReferer;

		try {
			cReferer = i.getStringExtra("referrer");
			// Placeholders mark a missing extra or a read failure, so the request always carries a
			// referrer value.
			if (cReferer == null) {
				cReferer = "null_referrer_found";
			}
		} catch (Exception e) {
			cReferer = "exception_found_in_reading_referrer";
		}

		final String referrer = cReferer;
		// keeps the receiver's process alive until the event is sent
		final PendingResult pendingResult = goAsync();
		new Thread() {
			public void run() {
				try {
					Package currentPackage = getClass().getPackage();
					String fromPackageName = "null_package";

					if (currentPackage != null) {
						fromPackageName = currentPackage.getName();
					}

					// Package and referrer are URL-encoded; the timestamp is milliseconds since the epoch.
					// The system property tracking.event_url points the event at another server.
					String strApiCall = String.format(System.getProperty("tracking.event_url", "http://eventlogger.getjar.com/backchannel/event") + "?eventType=OPEN&eventTimestamp=%1$d&package=%2$s&referrer=%3$s",
							System.currentTimeMillis(), URLEncoder.encode(fromPackageName), URLEncoder.encode(referrer));

					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(strApiCall));
					StatusLine statusLine = null;
					if (response != null) {
						statusLine = response.getStatusLine();
					}
					if (statusLine != null) {
						String.format("GET to \u2018%1$s\u2019 [%2$d - '%3$s']", strApiCall, statusLine.getStatusCode(), statusLine.getReasonPhrase());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pendingResult.finish();
			}
		}.start();
	}
}
