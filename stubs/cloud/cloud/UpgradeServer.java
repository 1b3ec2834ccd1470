/*
 * Answers the latest-version call with release.json from the release folder, its file field
 * swapped for a download URL built from the request's Host header, and serves that folder's files
 * under /client/download/.
 */
package cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the upgrade server: POST /client/latestVersion answers the release described in
 * stubs/cloud/release/release.json (its versions and a download URL on this cloud), and
 * GET /client/download/NAME serves that release's file with its length.
 */
public class UpgradeServer {

    static final Path RELEASE_DIR = Paths.get("stubs/cloud/release");

    public UpgradeServer(HttpServer server) {
        Cloud.api("/client/latestVersion", call -> {
            JsonObject release = release();
            JsonObject ret = release.deepCopy();
            String url = "http://" + call.header("host") + "/client/download/" + Cloud.str(release, "file");
            ret.remove("file");
            ret.addProperty("downloadUrl", url);
            ret.addProperty("url", url);
            return ret;
        });
        server.createContext("/client/download/", this::download);
    }

    static JsonObject release() {
        try {
            return Cloud.parse(new String(Files.readAllBytes(RELEASE_DIR.resolve("release.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Cloud.Fail(500, "no release: " + e.getMessage());
        }
    }

    void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/client/download/".length());
        Path file = RELEASE_DIR.resolve(name).normalize();
        if (!file.startsWith(RELEASE_DIR) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
        Cloud.log("download " + name);
    }
}
