package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud the TV talks to (the meeting server, the IM server and the other servers),
 * one HTTP server on 127.0.0.1 (port 18080 unless given). Each server part is a class that
 * registers its handlers with ONE line in {@link #start}; JSON APIs registered with {@link #api}
 * answer {code, msg, ret} over HTTP and through the IM passthrough proxy alike. State is in memory
 * and starts empty on every start.
 * <p>Run: {@code java -cp <classes and deps> cloud.Cloud [port]}.
 */
public final class Cloud {

    public static final int DEFAULT_PORT = 18080;

    /** A JSON API: returns the "ret" of a successful reply, or throws {@link Fail}. */
    public interface Api {
        JsonElement call(Call call);
    }

    /** One request to a JSON API. */
    public static final class Call {
        public final String path;
        /** request headers, names in lower case */
        public final Map<String, String> headers;
        public final JsonObject body;

        public Call(String path, Map<String, String> headers, JsonObject body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }
    }

    /** A failed call: the reply is {code, msg}. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Map<String, Api> APIS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;

    /** the parts other parts talk to */
    public static ImServer im;
    public static MeetingServer meeting;
    public static RtcServer rtc;

    /** Starts the cloud; port 0 picks a free port. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", Cloud::serveApi);
        // the cloud's parts, one line each
        im = new ImServer(server);
        meeting = new MeetingServer(server);
        new ReportEndpoints(server);
        new UpgradeServer(server);
        rtc = new RtcServer(server);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        APIS.clear();
    }

    /** Registers a JSON API at a path (leading slash; IM proxy paths without it are matched too). */
    public static void api(String path, Api api) {
        APIS.put(path, api);
    }

    /** Calls the JSON API at the path and returns its reply {code, msg, ret}. */
    public static JsonObject call(Call call) {
        JsonObject reply = new JsonObject();
        Api api = APIS.get(call.path.startsWith("/") ? call.path : "/" + call.path);
        try {
            if (api == null) {
                throw new Fail(404, "no such path " + call.path);
            }
            JsonElement ret = api.call(call);
            reply.addProperty("code", 200);
            reply.addProperty("msg", "success");
            if (ret != null) {
                reply.add("ret", ret);
            }
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
        }
        return reply;
    }

    private static void serveApi(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = call(new Call(path, headers, parse(text)));
        if (!path.equals("/im/poll") && !path.equals("/im/proxy") && !path.equals("/nrtc/media/room")) {
            log(path + " " + text + " -> " + reply);
        }
        answer(exchange, 200, reply.toString());
    }

    /** JSON object text to an object; anything else (empty, null, not an object, bad) to an empty one. */
    public static JsonObject parse(String text) {
        try {
            JsonElement e = text == null || text.isEmpty() ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** the string at key, "" when absent or null */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** the number at key (true counts 1), 0 when absent or not a number */
    public static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static void log(String line) {
        System.out.println("[cloud] " + line);
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        log("listening on http://127.0.0.1:" + port);
    }
}
