/*
 * Stand-in for the app's backend servers (the real ones can't be had here). A plain HTTP server on
 * 127.0.0.1 built on the JDK's own com.sun.net.httpserver. Each area of the app registers its
 * endpoints (see the Api classes beside this file); every answer is computed from the request and
 * the server's state, which starts from the seed files in stubs/server/data/.
 *
 * Start: see README ("Backend stand-in").
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One area's endpoints. */
    public interface Api {
        void register(BackendServer server);
    }

    /** Answers one request: a value that Gson writes as the JSON body, or a {@link Reply}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A reply with its own status code, content type or raw body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request with every parameter it carried: query string, form, JSON body and multipart parts. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public JsonElement json;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String fallback) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The whole state: one JSON object per area, loaded from the seed files and changed by requests. */
    public final JsonObject state = new JsonObject();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;

    /** A path ending in "/*" answers every path under it (e.g. a page named by a token). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler registered for exactly this path, else null. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    private Handler handlerFor(String path) {
        Handler handler = routes.get(path);
        for (int slash = path.lastIndexOf('/'); handler == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
            handler = routes.get(path.substring(0, slash) + "/*");
        }
        return handler;
    }

    /** The area's part of the state (seed file data/NAME.json), created empty when absent. */
    public synchronized JsonObject area(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    /** The identifier of the driver signed in with the request's access token ("driver" area's sessions), else null. */
    public String driverId(Request request) {
        JsonObject sessions = area("driver").getAsJsonObject("sessions");
        String token = request.get("access_token", "");
        return sessions != null && sessions.has(token) ? sessions.get(token).getAsString() : null;
    }

    /** That driver's record in the "driver" area, else null. */
    public JsonObject driver(Request request) {
        String id = driverId(request);
        if (id != null) {
            for (JsonElement e : area("driver").getAsJsonArray("drivers")) {
                if (e.getAsJsonObject().get("user_identifier").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public void loadSeeds(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().replace(".json", "");
            state.add(name, JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            Handler handler = handlerFor(request.path);
            if (handler == null) {
                reply = Reply.json(404, message("No such endpoint: " + request.path));
            } else {
                Object result;
                synchronized (this) {
                    result = handler.handle(request);
                }
                reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
            }
        } catch (Exception e) {
            reply = Reply.json(500, message(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (type.contains("json") && body.length > 0) {
            request.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (request.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : request.json.getAsJsonObject().entrySet()) {
                    request.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                request.files.put(name.group(1), bytes);
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Every area's endpoints; each area adds its Api here. */
    public static BackendServer create(File seeds) throws IOException {
        BackendServer server = new BackendServer();
        server.loadSeeds(seeds);
        Api[] apis = {
            new DriverApi(),
            new DriverHomeApi(),
            // each area's endpoints
            new ObvalinApi(),
            new SydedexApi(),
            new DriverRidesApi(),
            new ShuttleApi(),
            new TripApi(),
            new PlansApi(),
            new BrandingApi(),
        };
        for (Api api : apis) {
            api.register(server);
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = create(new File("stubs/server/data")).start(port);
        System.out.println("Backend stand-in listening on " + server.url());
    }
}
