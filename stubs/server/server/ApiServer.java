/*
 * Stand-in for the app's REST server (Constants.API), which can't be had: a small working
 * replacement on 127.0.0.1 that the app reaches through the "endpoint" system property.
 *   POST /{appName}/<group>.<method>  the app's API calls (see Api)
 *   POST /media/                      multipart "thumb" + "file": stores both, answers
 *                                     {"media": address, "thumb": address}
 *   GET  /media/files/<name>          a stored file, with Content-Length
 *   GET  /v/<id>                      a video's short link: redirects to its media
 *   GET  /outbox?phone=+NNN           the text of the last SMS sent to the phone (404 if none)
 * Settings: the port (system property server.port or the first argument; 0 = any free port) and
 * an optional seed file with other users' content (system property server.seed, else the SEED
 * environment variable, or the second argument).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final String PORT_PROPERTY = "server.port";
    public static final String SEED_PROPERTY = "server.seed";
    public static final String SEED_ENV = "SEED";

    private final int mRequestedPort;
    private final Path mSeed;
    private final Outbox mOutbox = new Outbox();
    private HttpServer mHttp;
    private ExecutorService mExecutor;
    private Media mMedia;
    private Api mApi;

    /**
     * @param port the port to bind on 127.0.0.1, 0 for any free one
     * @param seed a seed file, or null for none
     */
    public ApiServer(int port, Path seed) {
        mRequestedPort = port;
        mSeed = seed;
    }

    /**
     * A server set up from the system properties server.port and server.seed (else $SEED).
     */
    public static ApiServer fromSettings() {
        String seed = System.getProperty(SEED_PROPERTY, System.getenv(SEED_ENV));
        return new ApiServer(Integer.getInteger(PORT_PROPERTY, 0),
                seed == null || seed.isEmpty() ? null : Paths.get(seed));
    }

    public synchronized void start() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mRequestedPort), 0);
        mMedia = new Media();
        mMedia.setBaseUrl(getUrl());
        State state = new State();
        if (mSeed != null) {
            state.loadSeed(mSeed, mMedia);
        }
        mApi = new Api(state, mOutbox, getUrl());
        mHttp.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.start();
    }

    public synchronized void stop() {
        if (mHttp != null) {
            mHttp.stop(0);
            mExecutor.shutdownNow();
            mMedia.delete();
            mHttp = null;
        }
    }

    /**
     * Starts over from the seed, on the same address: the server forgets the users, videos and
     * messages it learned since, as after losing its data.
     */
    public synchronized void reset() throws IOException {
        State state = new State();
        if (mSeed != null) {
            state.loadSeed(mSeed, mMedia);
        }
        mApi = new Api(state, mOutbox, getUrl());
    }

    /**
     * The bound port; valid after start.
     */
    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT", the value for the app's endpoint setting.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Makes a call as the app would, without HTTP: the reply's body (the envelope), or null for a
     * method the server does not have.
     */
    public JsonObject call(String method, JsonObject args) {
        Api.Reply reply = mApi.call(method, args);
        return reply == null ? null : reply.body();
    }

    /**
     * The push token the server holds for the user of the phone, or null.
     */
    public String getFcmToken(String phone) {
        return mApi.fcmToken(phone);
    }

    /**
     * Where the video was shared to, oldest first.
     */
    public java.util.List<String> getShares(int videoId) {
        return mApi.shares(videoId);
    }

    public Outbox getOutbox() {
        return mOutbox;
    }

    /**
     * The text of the last SMS the server sent to the phone, or null.
     */
    public String getLastSms(String phone) {
        return mOutbox.lastText(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // an endpoint ending in "/" gives paths like "//imon/user.get", which read as an
            // authority followed by a path
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (uri.getScheme() == null && uri.getAuthority() != null) {
                path = "/" + uri.getAuthority() + path;
            }
            path = path.replaceAll("/{2,}", "/");
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && (path.equals("/media/") || path.equals("/media"))) {
                upload(exchange);
            } else if (method.equals("GET") && path.startsWith(Media.PATH)) {
                serveFile(exchange, path.substring(Media.PATH.length()));
            } else if (method.equals("GET") && path.startsWith("/v/")) {
                String media = path.substring(3).matches("\\d+") ? mApi.videoMedia(Integer.parseInt(path.substring(3))) : null;
                if (media == null) {
                    send(exchange, 404, "text/plain", "No such video");
                } else {
                    exchange.getResponseHeaders().set("Location", media);
                    exchange.sendResponseHeaders(302, -1);
                }
            } else if (method.equals("GET") && path.equals("/outbox")) {
                String text = mOutbox.lastText(query(exchange, "phone"));
                send(exchange, text == null ? 404 : 200, "text/plain; charset=utf-8", text == null ? "" : text);
            } else if (method.equals("POST") && path.matches("/[^/]+/[^/]+\\.[^/]+")) {
                apiCall(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void apiCall(HttpExchange exchange, String apiMethod) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
        if (!json.isJsonObject()) {
            send(exchange, 400, "text/plain", "The body must be a JSON object");
            return;
        }
        Api.Reply reply = mApi.call(apiMethod, json.getAsJsonObject());
        if (reply == null) {
            send(exchange, 404, "text/plain", "No method " + apiMethod);
        } else {
            send(exchange, reply.code(), "application/json; charset=utf-8", reply.body().toString());
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, Multipart.Part> parts = Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts == null || !parts.containsKey("thumb") || !parts.containsKey("file")) {
            send(exchange, 400, "application/json; charset=utf-8", "{\"error\":\"expected the parts thumb and file\"}");
            return;
        }
        Multipart.Part thumb = parts.get("thumb");
        Multipart.Part file = parts.get("file");
        JsonObject answer = new JsonObject();
        answer.addProperty("media", mMedia.store(file.fileName() == null ? "video.mp4" : file.fileName(), file.data()));
        answer.addProperty("thumb", mMedia.store(thumb.fileName() == null ? "thumb.png" : thumb.fileName(), thumb.data()));
        send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = mMedia.file(name);
        if (file == null) {
            send(exchange, 404, "text/plain", "No such file");
            return;
        }
        long length = Files.size(file);
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Runs the server alone: [port [seed file]]. It prints its address and serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        ApiServer server = fromSettings();
        if (args.length > 0) {
            server = new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : server.mSeed);
        }
        server.start();
        System.out.println("Server stand-in on " + server.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
