/*
 * Stands in for the app's backend server, which can't be had: a small JDK HTTP server on 127.0.0.1
 * with an in-memory store seeded from stubs/server/data.json. It answers the app's API calls in the
 * envelope {"errno":0,"errstr":"","data":{...}}, Qiniu's form upload (POST / multipart) and bucket
 * listing (GET /list), the files it keeps (GET /qiniu/<bucket>/<key>), the media in stubs/server/media
 * (GET /media/<name>) and the app's web pages.
 *
 * Start: java -cp target/classes:<android-all jar> server.StandInServer [port] [data dir]
 * (see README.md); in a test: new StandInServer(0).start(), then url().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Store.o;
import static server.Store.put;

/**
 * Routes each request to a registered API handler, the Qiniu upload or listing, a stored blob, a
 * media file or a web page. It first merges the query string with a form-encoded or JSON body into
 * one flat parameter map. Handlers and pages are registered in the constructor through the API and
 * page objects, which use on and the pages map; pages are matched by the longest prefix. Any work
 * that touches the store runs while holding the store's lock, so the four pool threads never
 * change it at the same time.
 */
public class StandInServer {

    /** An API handler: answers the "data" of the envelope, or throws ApiError. */
    interface Handler {
        JSONObject handle(Req r);
    }

    /** A web page: answers HTML for the rest of the path after its prefix, null when none. */
    interface Page {
        String render(Req r, String rest);
    }

    /** An error answered as errno and errstr (data may carry more, as createTopic's 802 does). */
    static final class ApiError extends RuntimeException {
        final int errno;
        final JSONObject data;

        ApiError(int errno, String errstr) {
            this(errno, errstr, new JSONObject());
        }

        ApiError(int errno, String errstr, JSONObject data) {
            super(errstr);
            this.errno = errno;
            this.data = data;
        }
    }

    /** One request: its parameters (query and form body) and who asks. */
    static final class Req {
        final Store s;
        final Map<String, String> p;
        final JSONObject viewer;
        final boolean badSession;

        Req(Store s, Map<String, String> p) {
            this.s = s;
            this.p = p;
            Integer uid = s.sessions.get(str("session"));
            JSONObject u = uid == null ? null : s.find("users", uid);
            // A uid that doesn't belong to the session counts as no login.
            if (u != null && p.containsKey("uid") && num("uid", -1) != uid) u = null;
            viewer = u;
            badSession = u == null && p.containsKey("session");
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(str(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int num(String k) {
            return num(k, 0);
        }

        JSONArray array(String k) {
            try {
                return new JSONArray(str(k));
            } catch (Exception e) {
                return new JSONArray();
            }
        }

        JSONObject object(String k) {
            try {
                return new JSONObject(str(k));
            } catch (Exception e) {
                return null;
            }
        }

        /** The logged-in user, or errno 1001. */
        JSONObject login() {
            if (viewer == null) throw new ApiError(1001, badSession ? "登录已过期，请重新登录" : "请先登录");
            return viewer;
        }

        int vid() {
            return viewer == null ? 0 : viewer.optInt("id");
        }

        /** The one asking: user id when logged in, else the device's setid. */
        String who() {
            return viewer != null ? "u" + vid() : "s" + str("setid");
        }
    }

    public final Store store;
    final Views views;
    private final HttpServer http;
    private final ExecutorService pool;
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    final Map<String, Page> pages = new TreeMap<String, Page>(Collections.<String>reverseOrder());

    /** Serves on 127.0.0.1:port (0 = a free port), seeded from stubs/server under the working directory. */
    public StandInServer(int port) throws IOException {
        this(port, new File("stubs/server"));
    }

    public StandInServer(int port, File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(dataDir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        views = new Views(store);
        new ContentApi(this);
        new AccountApi(this);
        new WebPages(this);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return store.base;
    }

    /** The last login code "sent" to a phone (the SMS is printed instead of sent). */
    public String codeSentTo(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8711;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        StandInServer server = new StandInServer(port, dir).start();
        System.out.println("stand-in server at " + server.url() + " (Ctrl-C stops it)");
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<String, String>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            if (path.isEmpty() && "POST".equals(method) && type != null && type.startsWith("multipart/form-data")) {
                qiniuUpload(ex, multipart(body, type));
                return;
            }
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, "UTF-8"), params);
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                JSONObject json = Store.parse(new String(body, "UTF-8"));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    params.put(k, String.valueOf(json.opt(k)));
                }
            }
            Handler h = routes.get(path);
            if (h != null) {
                api(ex, h, params);
            } else if (path.equals("list")) {
                qiniuList(ex, params);
            } else if (path.startsWith("qiniu/")) {
                byte[] data;
                synchronized (store) {
                    data = store.blobs.get(path.substring("qiniu/".length()));
                }
                if (data == null) send(ex, 404, "application/json", o("error", "Document not found").toString().getBytes("UTF-8"));
                else send(ex, 200, mime(path), data);
            } else if (path.startsWith("media/") && !path.contains("..")) {
                File f = new File(store.dir, path);
                if (f.isFile()) send(ex, 200, mime(path), Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                page(ex, path, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private void api(HttpExchange ex, Handler h, Map<String, String> params) throws IOException {
        JSONObject data;
        int errno = 0;
        String errstr = "";
        synchronized (store) {
            try {
                data = h.handle(new Req(store, params));
            } catch (ApiError e) {
                errno = e.errno;
                errstr = e.getMessage();
                data = e.data;
            }
        }
        JSONObject env = o("errno", errno, "errstr", errstr, "data", data == null ? new JSONObject() : data);
        send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes("UTF-8"));
    }

    private void page(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String html = null;
        synchronized (store) {
            Req r = new Req(store, params);
            // Longest prefix first (the map is in reverse order).
            for (Map.Entry<String, Page> e : pages.entrySet()) {
                if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
                    html = e.getValue().render(r, path.substring(e.getKey().length()).replaceFirst("^/", ""));
                    break;
                }
            }
        }
        if (html == null) send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes("UTF-8"));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    /** One page of rows under key, with total, size and page; page is 0-based. */
    static JSONObject page(Req r, String key, List<JSONObject> rows, Function<JSONObject, Object> view) {
        int page = Math.max(0, r.num("page", 0));
        int size = r.num("pagesize", 20);
        if (size <= 0) size = 20;
        JSONArray arr = new JSONArray();
        for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) arr.put(view.apply(rows.get(i)));
        return o(key, arr, "total", rows.size(), "size", arr.length(), "page", page);
    }

    // ---- Qiniu's form upload and listing ----

    private void qiniuUpload(HttpExchange ex, Map<String, Part> parts) throws IOException {
        Part file = parts.get("file");
        String token = parts.containsKey("token") ? parts.get("token").text() : "";
        String[] seg = token.split(":");
        JSONObject policy = null;
        try {
            policy = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(seg[seg.length - 1]), "UTF-8"));
        } catch (Exception e) {
            // a bad token
        }
        // This only checks that the token has three colon-separated parts and a decodable policy
        // with a scope; it never verifies the signed middle part against a secret key, which Qiniu
        // does, so any well-formed token is accepted.
        if (seg.length != 3 || policy == null || policy.optString("scope").isEmpty()) {
            qiniuAnswer(ex, 401, o("error", "bad token"));
            return;
        }
        if (policy.optLong("deadline", Long.MAX_VALUE) < Store.now()) {
            qiniuAnswer(ex, 401, o("error", "expired token"));
            return;
        }
        if (file == null) {
            qiniuAnswer(ex, 400, o("error", "file not specified"));
            return;
        }
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!parts.get("crc32").text().equals(String.valueOf(crc.getValue()))) {
                qiniuAnswer(ex, 406, o("error", "crc32 not match"));
                return;
            }
        }
        String scope = policy.optString("scope");
        String bucket = scope.contains(":") ? scope.substring(0, scope.indexOf(':')) : scope;
        String scopeKey = scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : null;
        String hash = etag(file.data);
        String key = parts.containsKey("key") ? parts.get("key").text() : hash;
        if (scopeKey != null && !scopeKey.equals(key)) {
            qiniuAnswer(ex, 403, o("error", "key doesn't match with scope"));
            return;
        }
        synchronized (store) {
            JSONObject row = null;
            for (JSONObject f : store.table("files")) {
                if (f.optString("bucket").equals(bucket) && f.optString("key").equals(key)) row = f;
            }
            // Without key in the scope an existing key is only overwritten by the same content.
            if (row != null && scopeKey == null && !row.optString("hash").equals(hash)) {
                qiniuAnswer(ex, 614, o("error", "file exists"));
                return;
            }
            if (row == null) row = store.insert("files", o("bucket", bucket, "key", key));
            describeFile(row, file.data, file.type);
            put(row, "puttime", Store.now());
            store.blobs.put(bucket + "/" + key, file.data);
        }
        // The reply is always hash and key. The policy's returnBody, callback fields and size or
        // MIME limits are ignored, whereas Qiniu applies them.
        qiniuAnswer(ex, 200, o("hash", hash, "key", key));
    }

    /** Qiniu's listing: items of a bucket by key, after marker, at most limit. */
    private void qiniuList(HttpExchange ex, Map<String, String> params) throws IOException {
        String bucket = params.containsKey("bucket") ? params.get("bucket") : "";
        String prefix = params.containsKey("prefix") ? params.get("prefix") : "";
        String marker = params.containsKey("marker") ? params.get("marker") : "";
        int limit = 1000;
        try {
            limit = Math.max(1, Math.min(1000, Integer.parseInt(params.get("limit"))));
        } catch (Exception e) {
            // the default
        }
        TreeMap<String, JSONObject> sorted = new TreeMap<String, JSONObject>();
        synchronized (store) {
            for (JSONObject f : store.table("files")) {
                String key = f.optString("key");
                if (f.optString("bucket").equals(bucket) && key.startsWith(prefix) && key.compareTo(marker) > 0) {
                    // putTime counts in units of 100 ns.
                    sorted.put(key, o("key", key, "hash", f.optString("hash"), "fsize", f.optLong("fsize"),
                            "mimeType", f.optString("mimeType"), "putTime", f.optLong("puttime") * 10000000L,
                            "type", 0, "status", 0));
                }
            }
        }
        JSONArray items = new JSONArray();
        String last = "";
        for (JSONObject item : sorted.values()) {
            if (items.length() == limit) break;
            items.put(item);
            last = item.optString("key");
        }
        String next = sorted.size() > items.length() ? last : "";
        qiniuAnswer(ex, 200, o("marker", next, "commonPrefixes", new JSONArray(), "items", items));
    }

    private void qiniuAnswer(HttpExchange ex, int status, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, status, "application/json", body.toString().getBytes("UTF-8"));
    }

    static void describeFile(JSONObject row, byte[] data, String type) {
        put(row, "hash", etag(data));
        put(row, "fsize", data.length);
        put(row, "mimeType", type != null && !type.isEmpty() ? type : mime(row.optString("key")));
    }

    /** Qiniu's etag: urlsafe base64 of 0x16 + sha1, or 0x96 + sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(sha, 0, out, 1, 20);
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, i, Math.min(block, data.length - i));
                    all.update(one.digest());
                }
                out = new byte[21];
                out[0] = (byte) 0x96;
                System.arraycopy(all.digest(), 0, out, 1, 20);
            }
            return java.util.Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP helpers ----

    static final class Part {
        String type;
        byte[] data;

        String text() {
            try {
                return new String(data, "UTF-8");
            } catch (IOException e) {
                return "";
            }
        }
    }

    static Map<String, Part> multipart(byte[] body, String contentType) throws IOException {
        Map<String, Part> parts = new HashMap<String, Part>();
        String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) marks.add(i);
        for (int m = 0; m + 1 < marks.size(); m++) {
            int from = marks.get(m) + delim.length + 2;
            int to = marks.get(m + 1) - 2;
            int split = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), from);
            if (split < 0 || split > to) continue;
            String head = new String(body, from, split - from, "UTF-8");
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, split + 4, Math.max(split + 4, to));
            String name = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) name = line.replaceFirst(".*\\bname=\"([^\"]*)\".*", "$1");
                if (lower.startsWith("content-type:")) part.type = line.substring(13).trim();
            }
            if (name != null) parts.put(name, part);
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String mime(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null && name.endsWith(".mp4")) type = "video/mp4";
        if (type == null && name.endsWith(".apk")) type = "application/vnd.android.package-archive";
        return type == null ? "application/octet-stream" : type;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
