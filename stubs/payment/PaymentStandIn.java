/*
 * Stand-in for the maker's web payment service, as com.jalrorel.sdk.WebPaymentPurchaser speaks to it
 * (settings WP_P_URL_INIT_TR, WP_P_URL_CNFRM_TR, WP_P_URL_GET_PR in t.dat). It opens transactions,
 * knows no prices, takes no payment and answers every confirmation as not paid. Only a test's own
 * call to markPaid marks a transaction paid; no request can.
 * Run: java payment.PaymentStandIn [port]   (the settings use 18765)
 */
package payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class PaymentStandIn {
    private final HttpServer server;
    private final Map<Long, String> paid = new HashMap<>(); // transaction id -> paid status, set only by markPaid
    private final Map<Long, Integer> checks = new HashMap<>(); // transaction id -> confirmations answered
    private static long nextId = System.currentTimeMillis(); // ids unique across stand-ins and runs: a pending transaction is never another's
    private long lastId = -1;

    public PaymentStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/begin", ex -> {
            long id;
            synchronized (PaymentStandIn.class) {
                id = nextId++;
            }
            synchronized (this) {
                lastId = id;
            }
            reply(ex, "<transaction><id>" + id + "</id><url>http://127.0.0.1:" + port()
                    + "/pay?t=" + id + "</url></transaction>");
        });
        server.createContext("/check", ex -> {
            String value;
            synchronized (this) {
                long id = Long.parseLong(param(ex, "t"));
                value = paid.getOrDefault(id, "unpaid");
                checks.merge(id, 1, Integer::sum);
            }
            reply(ex, "<response><status value=\"" + value + "\"/></response>");
        });
        server.createContext("/price", ex -> reply(ex, "<response></response>"));
        server.createContext("/pay", ex -> reply(ex, "No payment can be made here."));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Id of the last transaction opened, -1 if none. */
    public synchronized long lastTransaction() {
        return lastId;
    }

    /** How many confirmations of the transaction were answered. */
    public synchronized int checks(long id) {
        return checks.getOrDefault(id, 0);
    }

    /** The test's own call: later confirmations of the transaction answer paid, signed with the game's yes-marker. */
    public synchronized void markPaid(long id, byte[] yesMarker) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((id + new String(yesMarker)).getBytes());
        paid.put(id, String.format("%032x", new BigInteger(1, md5)));
    }

    private static String param(HttpExchange ex, String name) {
        for (String p : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
            if (p.startsWith(name + "="))
                return p.substring(name.length() + 1);
        return null;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        PaymentStandIn s = new PaymentStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        System.out.println("payment stand-in on 127.0.0.1:" + s.port());
    }
}
