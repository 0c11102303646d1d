import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import host.MidpRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A1 and A2: the system's install-referrer broadcast reaches both receivers the manifest names.
 * CommonReceiver stores the referrer; TrackingReceiver sends the install event to the event server,
 * here one on this machine that the setting tracking.event_url points at.
 */
@RunWith(MidpRunner.class)
public class ReceiverJobsTest {

	@Test
	public void installReferrerIsStoredAndSentToTheEventServer() throws Exception {
		final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
		// The server answers once the broadcast's dispatch on the main thread has returned.
		final CountDownLatch dispatched = new CountDownLatch(1);
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			try {
				requests.add((dispatched.await(3, TimeUnit.SECONDS) ? "" : "main thread: ") + x.getRequestMethod() + " " + x.getRequestURI());
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		System.setProperty("tracking.event_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/event");
		try {
			final Context app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop&x=1"));
			shadowOf(Looper.getMainLooper()).idle();
			dispatched.countDown();

			// A1: the referrer is in the app's preferences
			assertEquals("utm_source=shop&x=1", app.getSharedPreferences(AndroidUtils.REFERRER_PARAM, 0)
					.getString(AndroidUtils.REFERRER_PARAM, null));
			// A2: the OPEN event with package and referrer reached the server
			String r = requests.poll(10, TimeUnit.SECONDS);
			assertNotNull("no install event", r);
			assertTrue(r, r.startsWith("GET /event?eventType=OPEN&eventTimestamp="));
			assertTrue(r, r.endsWith("&package=javax.microedition.midlet&referrer=utm_source%3Dshop%26x%3D1"));

			// a broadcast without a referrer keeps the stored one and reports the placeholder
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("utm_source=shop&x=1", app.getSharedPreferences(AndroidUtils.REFERRER_PARAM, 0)
					.getString(AndroidUtils.REFERRER_PARAM, null));
			r = requests.poll(10, TimeUnit.SECONDS);
			assertNotNull("no second install event", r);
			assertTrue(r, r.endsWith("&referrer=null_referrer_found"));
		} finally {
			server.stop(0);
		}
	}
}
