/*
 * Registers three handlers on the shared HttpServer; the reports list is guarded by locking it,
 * while files rely on a concurrent map and an atomic id counter.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report server (POST /report: gunzips and keeps each report, GET /report: the kept
 * reports as a JSON array) and the upload server (POST /nos/upload?name=..: stores the file and
 * answers its URL, GET of that URL serves it). State is in memory.
 */
public class ReportEndpoints {
    public final List<String> reports = new ArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final AtomicLong nextFileId = new AtomicLong();

    public ReportEndpoints(HttpServer server) {
        server.createContext("/report", this::report);
        server.createContext("/nos/upload", this::upload);
        server.createContext("/nos/files/", this::file);
    }

    void report(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (reports) {
                Cloud.answer(exchange, 200, "[" + String.join(",", reports) + "]");
            }
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        synchronized (reports) {
            reports.add(body);
        }
        Cloud.log("report from " + exchange.getRequestHeaders().getFirst("sdktype") + " : " + body);
        Cloud.answer(exchange, 200, "{\"code\":200}");
    }

    void upload(HttpExchange exchange) throws IOException {
        String name = "file";
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("name=")) {
            // Disallowed characters become underscores: name=a b.txt is stored as 1_a_b.txt.
            name = query.substring(5).replaceAll("[^A-Za-z0-9._-]", "_");
        }
        String id = nextFileId.incrementAndGet() + "_" + name;
        files.put(id, exchange.getRequestBody().readAllBytes());
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/nos/files/" + id;
        Cloud.log("upload stored : " + url + " (" + files.get(id).length + " bytes)");
        Cloud.answer(exchange, 200, "{\"code\":200,\"url\":\"" + url + "\"}");
    }

    void file(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/nos/files/".length()));
        if (data == null) {
            Cloud.answer(exchange, 404, "{\"code\":404}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
