package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the push registration server (the regServer meta-data host), which is not part of
 * this project. HTTPS on the loopback address only, JSON in and out, the paths PushManager posts to:
 * <ul>
 * <li>/athena/psh/bindUda {userName, deviceToken, qtToken, deviceType, brand, pkgName}: binds the
 * user to the device</li>
 * <li>/athena/psh/unbindUda {userName, deviceToken, deviceType, pkgName}: drops that binding</li>
 * <li>/athena/psh/bindUser {userName, groupList[]}: adds the user to groups</li>
 * <li>/athena/psh/unbindUser {userName, group}: takes the user out of a group</li>
 * <li>/athena/psh/queryCacheInfo {userName, pkgName}: {"records":[{"ID":n,"MSG":"{\"data\":{..}}"}]}
 * from the messages queued for the user with {@link #queue}</li>
 * </ul>
 * Every answer is {"status":200,"success":true} or {"status":400,"success":false,"errors":text}.
 * The TLS key and certificate come from the caller's SSLContext; the client must trust that
 * certificate (a trust-store setting of the JVM under test).
 */
public class RegistrationServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpsServer server;
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();
    private final Map<String, List<JSONObject>> queued = new ConcurrentHashMap<String, List<JSONObject>>();

    public RegistrationServer(SSLContext sslContext) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/athena/psh/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply;
                try {
                    String path = exchange.getRequestURI().getPath();
                    JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                    reply = answer(path.substring("/athena/psh/".length()), body);
                } catch (JSONException e) {
                    reply = error("bad request: " + e.getMessage());
                }
                byte[] out = reply.toString().getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        });
    }

    public RegistrationServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last bindUda body of the user, or null when the user is not bound. */
    public JSONObject device(String userName) {
        return devices.get(userName);
    }

    public Set<String> groups(String userName) {
        Set<String> set = groups.get(userName);
        return set == null ? new LinkedHashSet<String>() : set;
    }

    /** Queues a message for queryCacheInfo; data is the message's "data" object. */
    public void queue(String userName, int id, JSONObject data) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("ID", id);
        record.put("MSG", new JSONObject().put("data", data).toString());
        List<JSONObject> list = queued.get(userName);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            queued.put(userName, list);
        }
        list.add(record);
    }

    private synchronized JSONObject answer(String method, JSONObject body) throws JSONException {
        String user = body.optString("userName");
        if (user.isEmpty()) {
            return error("userName is empty");
        }
        if ("bindUda".equals(method)) {
            if (body.optString("deviceToken").isEmpty()) {
                return error("deviceToken is empty");
            }
            devices.put(user, body);
            return ok();
        } else if ("unbindUda".equals(method)) {
            JSONObject device = devices.get(user);
            if (device == null || !device.optString("deviceToken").equals(body.optString("deviceToken"))) {
                return error("user is not bound to this device");
            }
            devices.remove(user);
            return ok();
        } else if ("bindUser".equals(method)) {
            JSONArray list = body.optJSONArray("groupList");
            if (list == null || list.length() == 0) {
                return error("groupList is empty");
            }
            Set<String> set = groups.get(user);
            if (set == null) {
                set = new LinkedHashSet<String>();
                groups.put(user, set);
            }
            for (int i = 0; i < list.length(); i++) {
                set.add(list.getString(i));
            }
            return ok();
        } else if ("unbindUser".equals(method)) {
            Set<String> set = groups.get(user);
            if (set == null || !set.remove(body.optString("group"))) {
                return error("user is not in this group");
            }
            return ok();
        } else if ("queryCacheInfo".equals(method)) {
            JSONObject reply = ok();
            JSONArray records = new JSONArray();
            List<JSONObject> list = queued.get(user);
            if (list != null) {
                for (JSONObject record : list) {
                    records.put(record);
                }
            }
            reply.put("records", records);
            return reply;
        }
        return error("unknown method " + method);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 200).put("success", true);
    }

    private static JSONObject error(String text) {
        try {
            return new JSONObject().put("status", 400).put("success", false).put("errors", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF_8);
    }
}
