/*
 * Starts a local HTTP server on a free port before each test and sends GET requests through
 * URLSession.shared(). The tests check what reaches the completion handler: the body, MIME type
 * and echoed header on success, and NSError codes with userInfo for 400 and 500 replies. The
 * handler is a plain object with a protected handle method, and a latch lets the test thread wait
 * for it.
 */
package com.obbebex.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class URLSessionTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which get reads back through getAddress when it
        // builds request URLs; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /bad answers 400, /fail answers 500, and any other path answers 200.
            int status = path.equals("/bad") ? 400 : path.equals("/fail") ? 500 : 200;
            // Echoes the request path and the AppKey header as JSON so tests can check what was
            // sent; a missing header would be echoed as the text null.
            byte[] body = ("{\"path\":\"" + path + "\",\"key\":\"" + exchange.getRequestHeaders().getFirst("AppKey") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The charset parameter lets the success test check that mimeType comes back without
            // it.
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The handler fills this in on whatever thread the session uses; the latch's countDown and
     * await make those writes visible to the test thread.
     */
    static class Result {
        final CountDownLatch done = new CountDownLatch(1);
        Data data;
        URLResponse response;
        NSError error;
    }

    private Result get(String path) throws Exception {
        final Result result = new Result();
        NSMutableURLRequest request = NSMutableURLRequest.init_URL(
                URL.init_string("http://127.0.0.1:" + server.getAddress().getPort() + path));
        // The value comes first and the header name second; the server echoes the value back under
        // key.
        request.setValue_forHTTPHeaderField("YOUR_APP_KEY", "AppKey");
        URLSession.shared().dataTask_with_completionHandler(request, new Object() {
            protected void handle(Data data, URLResponse response, NSError error) {
                result.data = data;
                result.response = response;
                result.error = error;
                result.done.countDown();
            }
        }).resume();
        // Fails after ten seconds instead of hanging if the handler is never called.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void successBodyReachesHandler() throws Exception {
        Result ok = get("/drivers/status");
        assertNull(ok.error);
        assertEquals("application/json", ok.response.mimeType);
        NSDictionary<?, ?> json = (NSDictionary<?, ?>) JSONSerialization.jsonObject_with_options(ok.data, null);
        assertEquals("/drivers/status", json.object_forKey("path"));
        assertEquals("YOUR_APP_KEY", json.object_forKey("key"));
    }

    @Test
    public void clientAndServerErrorsBecomeNSErrors() throws Exception {
        Result bad = get("/bad");
        // A 400 reply delivers no data, only an error carrying the HTTP status under "code".
        assertNull(bad.data);
        assertEquals(-1013, bad.error.getCode());
        assertEquals(400, bad.error.userInfo().object_forKey("code"));

        Result fail = get("/fail");
        // A 500 reply maps to a different error code and also carries a title.
        assertEquals(-1011, fail.error.getCode());
        assertEquals(500, fail.error.userInfo().object_forKey("code"));
        assertEquals("Unable to Connect", fail.error.userInfo().object_forKey("title"));
    }
}
