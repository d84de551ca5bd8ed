// Stand-in replacement of the app's HTTP backend (the real one cannot be had): the HTTP server on
// loopback, request parsing (query, url-encoded and multipart forms, session cookie), routing on
// the `s` parameter, the answer envelope and the store of served files.
package childtravel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    /** Radius, in km, of "near the point" for Public/actList and public/actPic. */
    public static final double NEAR_KM = 50;

    // In-memory data. Handlers run under the server's lock: synchronize on the server to read.
    public final Map<Integer, Model.User> users = new LinkedHashMap<>();
    public final Map<Integer, Model.Act> activities = new LinkedHashMap<>();
    public final List<Model.Message> messages = new ArrayList<>();
    public final List<Model.Photo> photos = new ArrayList<>();
    public final List<Model.Vote> votes = new ArrayList<>();
    public final List<Model.Feedback> feedback = new ArrayList<>();
    /** Served files by relative path (uploads, covers, QR codes, the apk). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** TSKSESSID to user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Last SMS code per mobile + "|" + type. */
    final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();

    /** The replacement's own release record, served by Public/version_check. */
    public final String releaseVersion = System.getProperty("childtravel.backend.version", "2");
    public final String releaseApk = "apk/childtravel-" + releaseVersion + ".apk";

    final Random random = new SecureRandom();
    /** Id counters: users, activities, messages, photos, uploaded avatars. */
    int nextUser = 1, nextAct = 1, nextMessage = 1, nextPhoto = 1, nextUpload = 1;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Handlers handlers = new Handlers(this);

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        files.put(releaseApk, apkBytes());
    }

    /** Starts a backend on 127.0.0.1 (port 0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(Integer.getInteger("childtravel.port", 8080));
        System.out.println("[backend] listening at " + s.baseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/qin/": the app's PIC_ADDRESS; HOST_ADDRESS is this + "index.php". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/qin/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this mobile (any type), or null. */
    public synchronized String smsCode(String mobile) {
        return lastCode.get(mobile);
    }

    /** The user with this mobile, or null. */
    public synchronized Model.User user(String mobile) {
        for (Model.User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    String newCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile + "|" + type, code);
        lastCode.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + " (type " + type + "): " + code);
        return code;
    }

    // ---- HTTP ----

    /** One parsed request: parameters, uploaded files and the session's user (or null). */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        String session;
        Model.User user;

        /** The trimmed parameter, or "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static final class Upload {
        String filename;
        byte[] bytes;
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req req = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(ctype), req);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            req.session = cookie(ex.getRequestHeaders().get("Cookie"));
            String s = req.params.get("s");
            if (s != null) {
                String route = s.trim().toLowerCase().replaceFirst("^/+", "").replaceFirst("^app/", "")
                        .replaceFirst("\\.html$", "");
                synchronized (this) {
                    Integer uid = req.session == null ? null : sessions.get(req.session);
                    req.user = uid == null ? null : users.get(uid);
                    out = handlers.handle(route, req).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                String path = ex.getRequestURI().getPath().replaceFirst("^/qin/", "").replaceFirst("^/+", "");
                byte[] f;
                synchronized (this) {
                    f = files.get(path);
                }
                if (f == null) {
                    code = 404;
                    out = envelope(0, "文件不存在", null).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = f;
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                            ? "application/vnd.android.package-archive" : "image/jpeg";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = envelope(0, "服务器错误: " + e, null).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String cookie(List<String> headers) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("TSKSESSID") && !kv[1].trim().isEmpty()) {
                    return kv[1].trim();
                }
            }
        }
        return null;
    }

    private static String boundary(String ctype) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(ctype);
        if (!m.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        return m.group(2);
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into parameters (no filename) and uploads (filename). */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + blank.length;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                Matcher f = FILENAME.matcher(head);
                if (f.find()) {
                    Upload u = new Upload();
                    u.filename = f.group(1);
                    u.bytes = data;
                    req.uploads.put(n.group(1), u);
                } else {
                    req.params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- answers ----

    /** {"status":N,"message":"..."[,"data":...]}: status first, no spaces; data left out when null. */
    static String envelope(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message == null ? "" : message);
        if (data != null) {
            m.put("data", data);
        }
        return JSON.toJSONString(m, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A small zip standing for the release's apk, served at releaseApk. */
    private byte[] apkBytes() {
        try {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("release.txt"));
                z.write(("childtravel release " + releaseVersion + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
