package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IM server: accounts with tokens, one session per account (a new login replaces
 * it), passthrough notifications queued per account and fetched by long poll, the passthrough HTTP
 * proxy to the cloud's JSON APIs, and the IM SDK's exception reports.
 * <ul>
 * <li>/im/login {account, token, appKey} → ret {session}; 302 for an unknown account or a wrong token</li>
 * <li>/im/poll {account, session, wait ms} → ret {notifications:[{fromAccid, body, time}]}; 401 for a
 * dropped session</li>
 * <li>/im/proxy {account, session, path, header, body} → ret {body: the reply of the API at path}</li>
 * <li>/im/report (form) → logged</li>
 * </ul>
 */
public final class ImServer {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<JsonObject>> queues = new ConcurrentHashMap<>();

    ImServer(HttpServer server) {
        Cloud.api("/im/login", this::login);
        Cloud.api("/im/poll", this::poll);
        Cloud.api("/im/proxy", this::proxy);
        server.createContext("/im/report", this::report);
    }

    /** Creates or updates an IM account. */
    public void addAccount(String accid, String token) {
        tokens.put(accid, token);
    }

    /** Queues a passthrough notification for an account. */
    public void send(String toAccid, String fromAccid, JsonObject body) {
        JsonObject n = new JsonObject();
        n.addProperty("fromAccid", fromAccid);
        n.addProperty("body", body.toString());
        n.addProperty("time", System.currentTimeMillis());
        queue(toAccid).add(n);
    }

    private BlockingQueue<JsonObject> queue(String accid) {
        return queues.computeIfAbsent(accid, a -> new LinkedBlockingQueue<>());
    }

    private JsonElement login(Cloud.Call c) {
        String account = Cloud.str(c.body, "account");
        String token = tokens.get(account);
        if (token == null || !token.equals(Cloud.str(c.body, "token"))) {
            throw new Cloud.Fail(302, "wrong account or token");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(account, session);
        JsonObject ret = new JsonObject();
        ret.addProperty("session", session);
        return ret;
    }

    private String checkSession(JsonObject body) {
        String account = Cloud.str(body, "account");
        if (!Cloud.str(body, "session").equals(sessions.get(account))) {
            throw new Cloud.Fail(401, "not logged in");
        }
        return account;
    }

    private JsonElement poll(Cloud.Call c) {
        String account = checkSession(c.body);
        BlockingQueue<JsonObject> queue = queue(account);
        List<JsonObject> got = new ArrayList<>();
        try {
            JsonObject first = queue.poll(Math.min(Cloud.num(c.body, "wait"), 25_000), TimeUnit.MILLISECONDS);
            if (first != null) {
                got.add(first);
                queue.drainTo(got);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JsonArray list = new JsonArray();
        got.forEach(list::add);
        JsonObject ret = new JsonObject();
        ret.add("notifications", list);
        return ret;
    }

    private JsonElement proxy(Cloud.Call c) {
        String account = checkSession(c.body);
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : Cloud.parse(Cloud.str(c.body, "header")).entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        JsonObject reply = Cloud.call(new Cloud.Call(Cloud.str(c.body, "path"), headers,
                Cloud.parse(Cloud.str(c.body, "body"))));
        Cloud.log("im proxy " + account + " " + Cloud.str(c.body, "path") + " " + Cloud.str(c.body, "body") + " -> " + reply);
        JsonObject ret = new JsonObject();
        ret.addProperty("body", reply.toString());
        return ret;
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Cloud.log("im exception report " + form);
        Cloud.answer(exchange, 200, "{\"code\":200}");
    }
}
