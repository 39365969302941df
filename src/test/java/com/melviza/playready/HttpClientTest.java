package com.melviza.playready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String url;

    /** Answers with the method, the X- headers and the body it got; /missing answers 404. */
    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            StringBuilder reply = new StringBuilder(exchange.getRequestMethod());
            for (String name : new String[] { "X-One", "X-Two", "X-Three" }) {
                reply.append(' ').append(name).append('=').append(exchange.getRequestHeaders().getFirst(name));
            }
            reply.append(' ').append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static String exchange(String url, String headers, byte[] body) throws IOException {
        return new String(HttpClient.doTransaction(url, null, headers, body), StandardCharsets.UTF_8);
    }

    @Test
    public void headersUpToTheFirstMalformedLineAreSent() throws IOException {
        assertEquals("GET X-One=a X-Two=b c X-Three=null ", exchange(url, "X-One: a\nX-Two: b c\nX-Three:\nX-Four: d", null));
        assertEquals("GET X-One=a X-Two=null X-Three=null ", exchange(url, "X-One: a\nno colon\nX-Two: b", new byte[0]));
        assertEquals("GET X-One=a X-Two=null X-Three=null ", exchange(url, "X-One: a\n\nX-Two: b", null));
    }

    @Test
    public void aBodyIsPostedAndOnlyTwoHundredsPass() throws IOException {
        assertEquals("POST X-One=1 X-Two=null X-Three=null challenge", exchange(url, "X-One: 1", "challenge".getBytes(StandardCharsets.UTF_8)));
        try {
            exchange(url + "/missing", "", null);
            fail("404 passed");
        } catch (IOException e) {
            assertTrue(e.getMessage().endsWith("resp:404"));
        }
    }
}
