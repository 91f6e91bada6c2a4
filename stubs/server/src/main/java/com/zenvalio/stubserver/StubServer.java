/*
 * Stand-in for the app's own backend server, written for tests and the start command. It is not
 * the real server: it keeps everything in memory and serves, on 127.0.0.1, the paths the app
 * calls (form POSTs, multipart uploads, the Ktor calls, media GETs and the place autocomplete).
 */
package com.zenvalio.stubserver;

import com.google.gson.JsonObject;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * The server object. Start it with {@link #start(int)}, read {@link #baseUrl()}, and
 * {@link #stop()} it when done. Tests may set state that no HTTP route can set, such as the
 * premium flag, through the public methods below.
 */
public final class StubServer {

    /** One call's parameters (query and body merged, first value wins), files and caller. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, FilePart> files = new HashMap<>();
        String path;
        String base;
        Store.User viewer;

        String get(String key) {
            return params.get(key);
        }

        String get(String key, String fallback) {
            String v = params.get(key);
            return v == null ? fallback : v;
        }

        boolean has(String key) {
            String v = params.get(key);
            return v != null && !v.isEmpty() && !"null".equals(v);
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        Double getDouble(String key) {
            try {
                return Double.parseDouble(params.get(key).trim());
            } catch (Exception e) {
                return null;
            }
        }

        boolean flag(String key) {
            String v = params.get(key);
            return "1".equals(v) || "true".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
        }

        String need(String key) {
            if (!has(key)) throw new ApiError("Missing parameter: " + key);
            return params.get(key);
        }
    }

    /** An uploaded file part. */
    static final class FilePart {
        final String filename;
        final byte[] bytes;

        FilePart(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A refused call: becomes an envelope with a message, or logout:1, or an HTTP error code. */
    static final class ApiError extends RuntimeException {
        final int httpStatus;
        final boolean logout;

        ApiError(String message) {
            this(message, 400, false);
        }

        ApiError(String message, int httpStatus, boolean logout) {
            super(message);
            this.httpStatus = httpStatus;
            this.logout = logout;
        }

        static ApiError notFound(String what) {
            return new ApiError(what + " not found", 404, false);
        }

        static ApiError forbidden() {
            return new ApiError("You are not allowed to do this", 403, false);
        }
    }

    interface Handler {
        JsonObject handle(Req req);
    }

    /** How a path answers: auth needed or not, and whether errors use HTTP codes (Ktor callers). */
    private static final class Route {
        final Handler handler;
        final boolean auth;
        final boolean httpErrors;

        Route(Handler handler, boolean auth, boolean httpErrors) {
            this.handler = handler;
            this.auth = auth;
            this.httpErrors = httpErrors;
        }
    }

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        UserHandlers users = new UserHandlers(store);
        TripHandlers trips = new TripHandlers(store);
        FootprintHandlers fps = new FootprintHandlers(store);
        users.register(this);
        trips.register(this);
        fps.register(this);
    }

    /** A form/multipart route: envelope answers, HTTP 200 even for refusals. */
    void post(String path, boolean auth, Handler handler) {
        routes.put(path, new Route(handler, auth, false));
    }

    /** A Ktor route: a bare body with status OK on success, HTTP 4xx on refusal. */
    void ktor(String path, Handler handler) {
        routes.put(path, new Route(handler, true, true));
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
        server.executor = Executors.newFixedThreadPool(8);
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. {@code http://127.0.0.1:PORT/} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets a user's premium flag. No HTTP route grants premium; only a test's own call does. */
    public void setPremium(String userId, boolean premium) {
        synchronized (store) {
            store.user(userId).premium = premium;
        }
    }

    /** Makes an account private (follow requests need acceptance) or public again. */
    public void setPrivateAccount(String userId, boolean privateAccount) {
        synchronized (store) {
            store.user(userId).privateAccount = privateAccount;
        }
    }

    /** Adds or removes {@code friendId} from {@code userId}'s close friends. */
    public void setCloseFriend(String userId, String friendId, boolean closeFriend) {
        synchronized (store) {
            if (closeFriend) store.user(userId).closeFriends.add(friendId);
            else store.user(userId).closeFriends.remove(friendId);
        }
    }

    /** Sets a user's verified badge. */
    public void setVerified(String userId, boolean verified) {
        synchronized (store) {
            store.user(userId).verified = verified;
        }
    }

    /** The id of the account with this e-mail, or null. */
    public String userIdByEmail(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? null : u.id;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                sendJson(ex, 404, error("Unknown path " + path));
                return;
            }
            Req req = new Req();
            req.path = path;
            req.base = base;
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            JsonObject answer;
            int status = 200;
            try {
                synchronized (store) {
                    store.base = base;
                    String token = req.get("access_token");
                    req.viewer = token == null ? null : store.userByToken(token);
                    if (route.auth && req.viewer == null) {
                        throw new ApiError("Please log in again", 401, true);
                    }
                    if (req.viewer != null && req.has("seens")) store.recordSeens(req.viewer, req.get("seens"));
                    answer = route.handler.handle(req);
                }
                if (!answer.has("status")) answer.addProperty("status", "OK");
            } catch (ApiError e) {
                answer = error(e.getMessage());
                if (e.logout) answer.addProperty("logout", 1);
                if (route.httpErrors) status = e.httpStatus;
            }
            sendJson(ex, status, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("message", message);
        return o;
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/media/")) {
            Store.Media m;
            synchronized (store) {
                m = store.media.get(URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            }
            if (m == null) {
                sendJson(ex, 404, error("No such file"));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", m.contentType);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : m.bytes.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(m.bytes);
                }
            }
            return;
        }
        if (path.equals("/video")) {
            // The share video of a trip or footprint: no video is rendered, the body names what was asked for.
            Map<String, String> q = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), q);
            byte[] video = null;
            synchronized (store) {
                Store.User viewer = q.containsKey("access_token") ? store.userByToken(q.get("access_token")) : null;
                boolean known = q.containsKey("trip") ? store.trips.containsKey(q.get("trip")) : store.footprints.containsKey(q.get("footprint"));
                if (viewer != null && known) video = ("video " + q.get("orientation") + " " + ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            }
            if (video == null) {
                sendJson(ex, 404, error("No such video"));
                return;
            }
            // The body sent under this video/mp4 type is a short UTF-8 text line holding the
            // orientation and the raw query, not a playable video as a real share video would be.
            // A client that tries to decode it as MP4 will fail, so against this stub a test can
            // only check the status, the content type or the echoed query text.
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, video.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(video);
            }
            return;
        }
        if (path.equals("/v1/autocomplete.php")) {
            Map<String, String> q = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), q);
            int limit;
            try {
                limit = Integer.parseInt(q.getOrDefault("limit", "10"));
            } catch (NumberFormatException e) {
                limit = 10;
            }
            String text = store.places.autocomplete(q.getOrDefault("q", ""), limit).toString();
            send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(ex, 404, error("Unknown path " + path));
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Gzips the body when the caller accepts gzip (the form client can only read gzip). */
    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(bytes);
            }
            bytes = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    /** A small multipart/form-data reader: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String contentType, Req req) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) throw new ApiError("Multipart body without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4));
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (name != null) {
                if (filename != null) req.files.putIfAbsent(name, new FilePart(filename, content));
                else req.params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
