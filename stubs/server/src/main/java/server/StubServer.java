// Stand-in for the app's forum server (not the real one). A JDK HTTP server bound to 127.0.0.1
// that answers the app's `index.php?app=X&act=Y` calls with JSON (Gson), keeping all data in
// memory for the run (see Store). Parameters are read from the query string, url-encoded bodies
// and multipart bodies alike; multipart file fields are handed to the handlers. Besides the API it
// serves uploaded files (/uploads/N.ext), avatars (/getface.php?uid=N[&s=b]), gift and lucky-draw
// pictures (/static/...), plain share pages for threads, boards and channels, and the user agreement.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    public static final int DEFAULT_PORT = 8087;

    /** A request handler for one app/act pair. */
    interface Handler { Object handle(Req r); }

    /** One multipart file field. */
    static final class FilePart { String field, filename, type; byte[] data; }

    /** The parsed request a handler sees. */
    static final class Req {
        final StubServer srv; final Store st; final Map<String, String> p; final Map<String, FilePart> files;
        final Map<String, String> headers; final Store.User user; final String token;

        Req(StubServer srv, Map<String, String> p, Map<String, FilePart> files, Map<String, String> headers) {
            this.srv = srv; this.st = srv.store; this.p = p; this.files = files; this.headers = headers;
            String t = p.get("news_tmp_name");
            Store.User u = st.session(t);
            this.user = u; this.token = u == null ? "" : t;
        }

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
        long l(String k) { try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
        int uid() { return user == null ? 0 : user.uid; }
        String base() { return srv.baseUrl(); }
    }

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Gson gsonNulls = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private HttpServer http;
    private ExecutorService pool;
    private volatile String appVersion = System.getProperty("stub.appVersion", "0");
    private volatile String appUrl = System.getProperty("stub.appUrl", "");
    private final boolean log = Boolean.getBoolean("stub.log");

    private StubServer() {
        IndexApi.register(routes);
        HomeApi.register(routes);
        PubApi.register(routes);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /**
     * A base URL for the app's API setting. The JDK server refuses a request target that starts
     * with "//" before any handler runs, so the API base carries a path segment: joining it with
     * "index.php?..." or "/index.php?..." both reach the API (any path ending in /index.php does).
     */
    public String apiBase() { return baseUrl() + "/api/"; }
    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The app version the upgrade check reports, and where its package would be. */
    public void setAppVersion(String version, String url) { appVersion = version; appUrl = url == null ? "" : url; }
    String appVersion() { return appVersion; }
    String appUrl() { return appUrl; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("Stand-in forum server listening on " + s.baseUrl() + " (API base for the app: " + s.apiBase() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, FilePart> files = new LinkedHashMap<>();
            parseUrlEncoded(rawQuery == null ? "" : rawQuery.replace('?', '&'), params);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ctype != null) {
                String lc = ctype.toLowerCase();
                if (lc.startsWith("multipart/form-data")) parseMultipart(body, ctype, params, files);
                else if (lc.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            if (log) System.err.println("[stub] " + ex.getRequestMethod() + " " + path + " " + params.keySet() + " files=" + files.keySet());
            if (path.endsWith("/index.php") || (path.equals("/") && params.containsKey("app"))) {
                Map<String, String> headers = new HashMap<>();
                for (String h : new String[]{"apiv", "devices_id"}) {
                    String v = ex.getRequestHeaders().getFirst(h);
                    if (v != null) headers.put(h, v);
                }
                String key = params.getOrDefault("app", "") + "/" + ("task".equals(params.get("app")) ? "" : params.getOrDefault("act", ""));
                Handler h = routes.get(key);
                if (h == null) {
                    sendJson(ex, 404, Views.m("status", "4040", "msg", "No such endpoint: " + key));
                    return;
                }
                Object out;
                synchronized (store) {
                    out = h.handle(new Req(this, params, files, headers));
                }
                sendJson(ex, 200, out);
            } else if (path.startsWith("/uploads/")) {
                Store.Upload u;
                synchronized (store) { u = store.uploads.get(path.substring("/uploads/".length())); }
                if (u == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.type, u.data);
            } else if (path.endsWith("/getface.php")) {
                Store.User u;
                synchronized (store) { u = store.users.get(parseInt(params.get("uid"))); }
                if (u == null || u.face == null) send(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.faceType, u.face);
            } else if (path.startsWith("/static/")) {
                byte[] png = picture(path.substring("/static/".length()));
                if (png == null) send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
            } else if (path.endsWith("/view.php") || path.endsWith("/bbs.php") || path.endsWith("/blog.php") || path.endsWith("/agreement.php")) {
                String html;
                synchronized (store) { html = Views.page(this, path.substring(path.lastIndexOf('/') + 1), params); }
                if (html == null) send(ex, 404, "text/html; charset=utf-8", "<p>Not found</p>".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain; charset=utf-8",
                        ("Stand-in forum server (not the real one). API: " + baseUrl() + "/index.php?app=...&act=...\n").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Views.m("status", "5000", "msg", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        // Models read "msg" or "message" (some take either, the later key winning): keep them equal.
        if (o instanceof Map && ((Map<String, Object>) o).containsKey("msg")) ((Map<String, Object>) o).put("message", ((Map<String, Object>) o).get("msg"));
        // A JsonNull value stands for a field the app must read as null (not as its default): it is written out.
        Gson g = o instanceof Map && ((Map<String, Object>) o).containsValue(com.google.gson.JsonNull.INSTANCE) ? gsonNulls : gson;
        send(ex, code, "application/json; charset=utf-8", g.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    static int parseInt(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** Splits a multipart/form-data body into text fields and file fields. */
    static void parseMultipart(byte[] body, String ctype, Map<String, String> params, Map<String, FilePart> files) {
        String boundary = null;
        for (String part : ctype.split(";")) {
            String t = part.trim();
            if (t.toLowerCase().startsWith("boundary=")) boundary = t.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = null, filename = null, type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    FilePart f = new FilePart();
                    f.field = name; f.type = type; f.data = data;
                    String base = filename.replace('\\', '/');
                    f.filename = base.substring(base.lastIndexOf('/') + 1);
                    files.put(name, f);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String part : line.split(";")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- uploads and pictures ----
    /** Stores an uploaded file and returns its public URL. */
    String saveUpload(FilePart f, String defaultExt) {
        String ext = defaultExt;
        int dot = f.filename == null ? -1 : f.filename.lastIndexOf('.');
        if (dot >= 0 && f.filename.length() - dot <= 6) ext = f.filename.substring(dot + 1).toLowerCase();
        Store.Upload u = new Store.Upload();
        u.data = f.data;
        u.type = typeOf(ext, f.type);
        String name = store.id() + "." + ext;
        store.uploads.put(name, u);
        return baseUrl() + "/uploads/" + name;
    }

    static String typeOf(String ext, String given) {
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "m4a": case "aac": return "audio/mp4";
            case "wav": return "audio/wav";
            default: return given == null || given.isEmpty() ? "application/octet-stream" : given;
        }
    }

    /** Plain square pictures for gifts (gift/ID.png) and the lucky draw (lucky.png). */
    private synchronized byte[] picture(String name) {
        if (pictures.containsKey(name)) return pictures.get(name);
        int color = -1;
        if (name.equals("lucky.png")) color = 0xE04030;
        else if (name.startsWith("gift/") && name.endsWith(".png")) {
            Store.Gift g;
            synchronized (store) { g = store.gifts.get(name.substring(5, name.length() - 4)); }
            if (g != null) color = Integer.parseInt(g.color.replace("#", ""), 16);
        }
        if (color < 0) return null;
        byte[] png = png(64, 64, color);
        pictures.put(name, png);
        return png;
    }

    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 0xff); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    /** Routes used by this server, for the README or a test. */
    public List<String> endpoints() {
        List<String> out = new java.util.ArrayList<>(routes.keySet());
        java.util.Collections.sort(out);
        return out;
    }
}
