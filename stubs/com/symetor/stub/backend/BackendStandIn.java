/*
 * Answers the app's HTTP requests on a loopback port from a JSON state map that is loaded from a
 * seed file and kept only in memory. handle reads the body, merges URL-encoded form fields over
 * the query parameters, and calls route while holding the instance lock, so changes such as saved
 * or deleted reminders, new ids and recorded crash uploads happen one request at a time; any
 * RuntimeException becomes a 400 JSON error. route tries exact paths first, then path prefixes and
 * suffixes, and answers 404 otherwise. Replies are built from the state with the nested Json
 * reader and writer, and list() inserts an empty list for a missing key.
 */
package com.symetor.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's servers (the portal, app, api, health, mhealth, mobile-service, bank and
 * gateway hosts the code names, and the crash-log upload server). The app reaches it through the
 * setting -Decp.server=http://127.0.0.1:PORT, which keeps each URL's path and query. It serves on
 * loopback only, keeps its state in memory, seeded from backend-seed.json beside this file, and
 * computes every reply from that state and the request.
 *
 * Run: java stubs/com/symetor/stub/backend/BackendStandIn.java PORT [seed.json]
 */
public class BackendStandIn {

    private final Map<String, Object> state;
    private final HttpServer server;
    private int nextId = 1000;
    private String host;

    public BackendStandIn(int port, File seed) throws IOException {
        state = asMap(Json.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on a loopback port (0 = a free one) seeded from the default data file. */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn b = new BackendStandIn(port, defaultSeed());
        b.server.start();
        return b;
    }

    public static File defaultSeed() {
        return new File("stubs/com/symetor/stub/backend/backend-seed.json");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app: -Decp.server=<this>. */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The state, for a caller that wants to look at what the app sent (crash uploads, reminders). */
    public synchronized Map<String, Object> state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File seed = args.length > 1 ? new File(args[1]) : defaultSeed();
        BackendStandIn b = new BackendStandIn(port, seed);
        b.server.start();
        System.out.println("backend stand-in on " + b.address() + " (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, Object value) {
        return new Reply(code, "application/json;charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", message);
        return json(code, m);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if (contentType.contains("application/x-www-form-urlencoded") && body.length > 0) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                host = ex.getRequestHeaders().getFirst("Host");
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, contentType, body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> p, String contentType, byte[] body) {
        switch (path) {
            case "/home/api/version/check":
                return versionCheck();
            case "/home/api/systemconfig/getValue":
                return systemValue(p);
            case "/home/api/signup/querycheckinstatus":
                return json(200, filter(list("checkIns"), "signUp.member.pkMember", p.get("signUp.member.pkMember")));
            case "/home/api/member/querymemberbypersonal":
                return members(p);
            case "/home/api/remindsettings/query":
                return remindQuery(p);
            case "/home/api/remindsettings/save":
                return remindSave(p);
            case "/home/api/remindsettings/delete":
                return remindDelete(p);
            case "/home/api/order/querybyappmember":
                return orders(p);
            case "/home/api/appOrganization/queryAll":
                return organizations(p);
            case "/home/api/banner/queryall":
                return banners(p);
            case "/home/api/serviceclass/queryServicePrimaryClass":
                return json(200, list("serviceClasses"));
            case "/home/api/complexiondata/queryComplexionDataByMember":
                return emirror("complexion", p);
            case "/home/api/envExamDate/queryNewDateByPkMember":
                return emirror("environment", p);
            case "/home/remote":
                return remote(p);
            case "/home/hcumv/security/encode":
                return encode(body);
            case "/service/DedicatedService":
                return dedicated("EC2002", p);
            case "/LHECISM/LanHaiDedicatedService":
                return dedicated("EC2003", p);
            case "/ecpweb/ecpJson.action":
                return crashUpload(body);
            default:
                break;
        }
        if (path.startsWith("/home/api/attachment/userphoto/") || path.startsWith("/home/api/attachment/agencyphoto/")) {
            return new Reply(200, "image/png", placeholderPng());
        }
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            Object size = asMap(state.get("appVersion")).get("appSize");
            return new Reply(200, "application/vnd.android.package-archive",
                    ("stand-in package " + path + " " + size).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/home/") && path.matches(".*\\.(png|jpg|jpeg)$")) {
            return new Reply(200, "image/png", placeholderPng());
        }
        if (path.startsWith("/home/api/organization/getpayinfo/")) {
            String pk = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> org = find(list("organizations"), "pkOrganization", pk);
            if (org == null || org.get("payInfo") == null) {
                return error(404, "no pay info for organization " + pk);
            }
            return json(200, org.get("payInfo"));
        }
        return error(404, "no such service: " + path);
    }

    // ---------------------------------------------------------------- services

    /** The stored version; a download url given as a path is answered on this server's address. */
    private Reply versionCheck() {
        Map<String, Object> version = new LinkedHashMap<>(asMap(state.get("appVersion")));
        if (String.valueOf(version.get("url")).startsWith("/")) {
            version.put("url", "http://" + host + version.get("url"));
        }
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("exMessage", Json.write(version));
        return json(200, ex);
    }

    private Reply systemValue(Map<String, String> p) {
        Object v = asMap(state.get("settings")).get(p.get("name"));
        if (v == null) {
            return error(404, "no setting " + p.get("name"));
        }
        return text(200, String.valueOf(v));
    }

    private Reply members(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Object o : list("members")) {
            Map<String, Object> m = asMap(o);
            if (matches(m, "status", p.get("status")) && matches(m, "deleteFlag", p.get("deleteFlag"))
                    && matches(m, "pkOrg", p.get("pkOrg"))) {
                out.add(m);
            }
        }
        return json(200, out);
    }

    private Reply remindQuery(Map<String, String> p) {
        if (empty(p.get("target"))) {
            return error(400, "target is required");
        }
        long from = empty(p.get("fromDate")) ? Long.MIN_VALUE : Long.parseLong(p.get("fromDate"));
        long to = empty(p.get("toDate")) ? Long.MAX_VALUE : Long.parseLong(p.get("toDate"));
        List<Object> out = new ArrayList<>();
        for (Object o : list("reminds")) {
            Map<String, Object> r = asMap(o);
            long t = num(r.get("remindTime"));
            if (String.valueOf(r.get("target")).equals(p.get("target")) && t >= from && t <= to) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong(o -> num(asMap(o).get("remindTime"))));
        return json(200, out);
    }

    private Reply remindSave(Map<String, String> p) {
        for (String k : new String[]{"target", "title", "repeatInterval", "remindTime"}) {
            if (empty(p.get(k))) {
                return error(400, k + " is required");
            }
        }
        if (!"EveryDay".equals(p.get("repeatInterval")) && !"NoRepeat".equals(p.get("repeatInterval"))) {
            return error(400, "repeatInterval must be EveryDay or NoRepeat");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("pkRemindSettings", nextId++);
        r.put("version", 0);
        r.put("target", Long.parseLong(p.get("target")));
        r.put("title", p.get("title"));
        r.put("repeatInterval", p.get("repeatInterval"));
        r.put("remindTime", Long.parseLong(p.get("remindTime")));
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("key", "Unfinished");
        status.put("value", "未完成");
        r.put("remindStatus", status);
        list("reminds").add(r);
        return json(200, r);
    }

    private Reply remindDelete(Map<String, String> p) {
        Iterator<Object> it = list("reminds").iterator();
        while (it.hasNext()) {
            Map<String, Object> r = asMap(it.next());
            if (String.valueOf(num(r.get("pkRemindSettings"))).equals(p.get("pkRemindSettings"))) {
                if (!String.valueOf(num(r.get("version"))).equals(p.get("version"))) {
                    return error(409, "version mismatch");
                }
                it.remove();
                return json(200, r);
            }
        }
        return error(404, "no reminder " + p.get("pkRemindSettings"));
    }

    private Reply orders(Map<String, String> p) {
        if (empty(p.get("member.pkMember"))) {
            return error(400, "member.pkMember is required");
        }
        long end = empty(p.get("startDateEnd")) ? Long.MAX_VALUE : Long.parseLong(p.get("startDateEnd"));
        List<Object> out = new ArrayList<>();
        for (Object o : list("orders")) {
            Map<String, Object> r = asMap(o);
            if (String.valueOf(num(r.get("pkMember"))).equals(p.get("member.pkMember")) && num(r.get("startDate")) <= end) {
                out.add(r);
            }
        }
        Comparator<Object> byStart = Comparator.comparingLong(o -> num(asMap(o).get("startDate")));
        out.sort("startDate:DESC".equals(p.get("orderString")) ? byStart.reversed() : byStart);
        return json(200, out);
    }

    private Reply organizations(Map<String, String> p) {
        String q = p.get("nameOrstreet");
        List<Object> out = new ArrayList<>();
        for (Object o : list("organizations")) {
            Map<String, Object> m = asMap(o);
            if (empty(q) || String.valueOf(m.get("name")).contains(q) || String.valueOf(m.get("street")).contains(q)) {
                out.add(m);
            }
        }
        return json(200, out);
    }

    private Reply banners(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Object o : list("banners")) {
            Map<String, Object> m = asMap(o);
            if (matches(m, "organization", p.get("organization")) && matches(m, "pageType", p.get("pageType"))) {
                out.add(m);
            }
        }
        return json(200, out);
    }

    private Reply emirror(String kind, Map<String, String> p) {
        if (empty(p.get("pkMember"))) {
            return error(400, "pkMember is required");
        }
        Object readings = asMap(state.get(kind)).get(p.get("pkMember"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Emirror", readings == null ? new ArrayList<>() : readings);
        return json(200, m);
    }

    /** /home/remote: the eureka envelope, dispatched on serviceParam's serviceName. */
    private Reply remote(Map<String, String> p) {
        if (!"eurekaService".equals(p.get("serviceId"))) {
            return error(400, "unknown serviceId " + p.get("serviceId"));
        }
        String serviceName = String.valueOf(asMap(Json.parse(p.get("serviceParam"))).get("serviceName"));
        Map<String, Object> entity = asMap(asMap(Json.parse(p.get("jsonData"))).get("msgEntity"));
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("serviceName", serviceName);
        out.put("msgHead", head);
        switch (serviceName) {
            case "/occ-klm-service/knwldgSrv/queryKnwldgInfList": {
                List<Object> hits = new ArrayList<>();
                for (Object o : list("knowledge")) {
                    Map<String, Object> k = asMap(o);
                    if (matches(k, "queryType", str(entity.get("queryType")))
                            && matches(k, "knwldgLglpsnId", str(entity.get("knwldgLglpsnId")))) {
                        hits.add(k);
                    }
                }
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("data", page(hits, entity));
                e.put("total", hits.size());
                out.put("msgEntity", e);
                return json(200, out);
            }
            case "/ofsp-query-service/query/qryHoldList": {
                Map<String, Object> h = find(list("holdings"), "Scr_Ivsr_Crdt_No", str(entity.get("Scr_Ivsr_Crdt_No")));
                if (h == null || !String.valueOf(h.get("Scr_Ivsr_FullNm")).equals(str(entity.get("Scr_Ivsr_FullNm")))) {
                    return error(404, "no holdings for this investor");
                }
                out.put("msgEntity", h);
                return json(200, out);
            }
            case "/ofsp-query-service/query/qryProdList": {
                List<Object> hits = new ArrayList<>();
                for (Object o : list("products")) {
                    Map<String, Object> k = asMap(o);
                    if (matches(k, "StrUsInd_1", str(entity.get("StrUsInd_1"))) && matches(k, "PyMd_Cd", str(entity.get("PyMd_Cd")))
                            && (empty(str(entity.get("Fnd_Nm"))) || String.valueOf(k.get("Fnd_Nm")).contains(str(entity.get("Fnd_Nm"))))) {
                        hits.add(k);
                    }
                }
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("LIST1", page(hits, entity));
                e.put("TOTAL_REC", hits.size());
                out.put("msgEntity", e);
                return json(200, out);
            }
            default:
                return error(404, "unknown serviceName " + serviceName);
        }
    }

    /** security/encode: packs the name/value pairs into an encodeStr that the dedicated services unpack. */
    private Reply encode(byte[] body) {
        Map<String, Object> entity = asMap(asMap(Json.parse(new String(body, StandardCharsets.UTF_8))).get("msgEntity"));
        List<Object> names = asList(entity.get("vName"));
        List<Object> values = asList(entity.get("vValue"));
        if (!"H7".equals(entity.get("sysId")) || names.size() != values.size()) {
            return error(400, "bad encode request");
        }
        Map<String, Object> pairs = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            pairs.put(String.valueOf(names.get(i)), values.get(i));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("encodeStr", Base64.getEncoder().encodeToString(Json.write(pairs).getBytes(StandardCharsets.UTF_8)));
        return json(200, out);
    }

    /** EC2002 (ID card check) and EC2003 (face check): the decoded person must be a member on file. */
    private Reply dedicated(String txCode, Map<String, String> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!txCode.equals(p.get("TXCODE")) || !"H7".equals(p.get("Chnl_TpCd")) || empty(p.get("ccbParam"))) {
            out.put("SUCCESS", false);
            out.put("ERRORMSG", "交易参数错误");
            return json(200, out);
        }
        Map<String, Object> person;
        try {
            person = asMap(Json.parse(new String(Base64.getDecoder().decode(p.get("ccbParam")), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            out.put("SUCCESS", false);
            out.put("ERRORMSG", "报文无法解析");
            return json(200, out);
        }
        boolean known = false;
        for (Object o : list("members")) {
            Map<String, Object> info = asMap(asMap(o).get("personalInfo"));
            if (String.valueOf(info.get("name")).equals(person.get("Cst_Nm"))
                    && String.valueOf(info.get("idNumber")).equals(person.get("Crdt_No"))) {
                known = true;
            }
        }
        boolean imageOk = !"EC2003".equals(txCode) || !empty(str(person.get("Image")));
        out.put("SUCCESS", true);
        out.put("StrUsInd_1", known && imageOk ? "0" : "1");
        out.put("ERRORMSG", known ? (imageOk ? "" : "未收到人脸图像") : "身份信息与登记信息不符");
        return json(200, out);
    }

    /** The crash-log upload: step one (simpleTransaction) stores the file, step two (saveBug) the report. */
    private Reply crashUpload(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("size", body.length);
        if (text.contains("simpleTransaction")) {
            upload.put("step", "simpleTransaction");
            list("crashUploads").add(upload);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("BK_STATUS", "00");
            return json(200, out);
        }
        if (text.contains("saveBug")) {
            upload.put("step", "saveBug");
            list("crashUploads").add(upload);
            return text(200, "success");
        }
        return error(400, "unknown crash upload step");
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) {
        Object v = state.get(key);
        if (v == null) {
            v = new ArrayList<>();
            state.put(key, v);
        }
        return (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        return o == null ? 0 : Long.parseLong(String.valueOf(o));
    }

    /** An empty or absent parameter does not filter; otherwise the field (a dotted path) must equal it. */
    private static boolean matches(Map<String, Object> m, String path, String want) {
        if (empty(want)) {
            return true;
        }
        Object v = m;
        for (String part : path.split("\\.")) {
            v = asMap(v).get(part);
        }
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            v = ((Number) v).longValue();
        }
        return want.equals(String.valueOf(v));
    }

    private static List<Object> filter(List<Object> in, String path, String want) {
        if (empty(want)) {
            return new ArrayList<>();
        }
        List<Object> out = new ArrayList<>();
        for (Object o : in) {
            if (matches(asMap(o), path, want)) {
                out.add(o);
            }
        }
        return out;
    }

    private static Map<String, Object> find(List<Object> in, String key, String want) {
        for (Object o : in) {
            if (!empty(want) && matches(asMap(o), key, want)) {
                return asMap(o);
            }
        }
        return null;
    }

    private static List<Object> page(List<Object> in, Map<String, Object> entity) {
        int pageNo = entity.get("pageJump") == null ? 1 : (int) num(entity.get("pageJump"));
        int size = entity.get("recInPage") == null ? in.size() : (int) num(entity.get("recInPage"));
        int from = Math.max(0, (pageNo - 1) * size);
        return new ArrayList<>(in.subList(Math.min(from, in.size()), Math.min(from + size, in.size())));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 16x16 grey PNG for user and agency photos. */
    private static byte[] placeholderPng() {
        int size = 16;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i % (size * 3 + 1) == 0 ? 0 : 0xBD);
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[1024];
        int len = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader and writer (objects as LinkedHashMap, arrays as ArrayList). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            if (text == null) {
                throw new IllegalArgumentException("no JSON");
            }
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) {
                throw new IllegalArgumentException("trailing text in JSON");
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end of JSON");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
