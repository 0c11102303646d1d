package javax.microedition.io;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ConnectorTest {

    /** A GET through Connector carries its method and header to a loopback server and reads code and body back. */
    @Test
    public void getReachesLoopbackServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-T")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            HttpConnection c = (HttpConnection) Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/p", Connector.READ);
            c.setRequestMethod(HttpConnection.GET);
            c.setRequestProperty("X-T", "v1");
            assertEquals(200, c.getResponseCode());
            InputStream is = c.openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            for (int b; (b = is.read()) >= 0;) {
                bos.write(b);
            }
            is.close();
            c.close();
            assertEquals("GET v1", bos.toString("UTF-8"));
        } finally {
            server.stop(0);
        }
    }
}
