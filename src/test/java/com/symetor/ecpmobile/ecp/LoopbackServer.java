/*
 * Serves the app's HTTP calls during tests. Every request on any path is captured as a Request
 * holding its method, path, raw body and decoded query and form parameters. It is then answered
 * with the body that reply() registered for that exact path. Tests register replies, run the app,
 * and inspect what arrived with last() and count(); await() advances the main looper while HTTP
 * threads answer. The constructor starts serving at once, and stop() clears the server setting and
 * releases the port.
 */
package com.symetor.ecpmobile.ecp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test backend on 127.0.0.1 (port 0): answers each path with the body set for it and records the
 * requests. The app reaches it through the ecp.server setting.
 */
public class LoopbackServer {

    public static class Request {
        public String method;
        public String path;
        public String body;
        /**
         * Query parameters are stored first and form fields after, so a form field replaces a
         * query parameter of the same name.
         */
        public Map<String, String> params = new ConcurrentHashMap<>();
    }

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LoopbackServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                r.body = out.toString("UTF-8");
            }
            parse(exchange.getRequestURI().getRawQuery(), r.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("form-urlencoded")) {
                parse(r.body, r.params);
            }
            requests.add(r);
            String reply = replies.get(r.path);
            // A path with no registered reply gets 404 and an empty body; a registered empty
            // string gets 200 with no body.
            byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // Any earlier value of the property is overwritten, so only one instance at a time can be
        // the app's server.
        System.setProperty("ecp.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public LoopbackServer reply(String path, String body) {
        replies.put(path, body);
        return this;
    }

    /**
     * Returns the most recent request for exactly this path, or null if none arrived.
     */
    public Request last(String path) {
        Request found = null;
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    public int count(String path) {
        int n = 0;
        for (Request r : requests) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        System.clearProperty("ecp.server");
        server.stop(0);
    }

    /**
     * Runs the main looper, its clock 10 ms on each round, until the condition holds (background
     * replies arrive meanwhile).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, so the looper clock moves 5 s in all and at least 5 s of real
        // time pass. The sleep gives HTTP threads time to post their replies.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        // A pair without '=' becomes a key with an empty value: "a=1&b" gives a = 1 and b = "". A
        // repeated key keeps its last value, and '+' decodes to a space.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
