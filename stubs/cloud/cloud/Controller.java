package cloud;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the phone controller: logs in to the cloud as a controller account (device id →
 * account → IM login), sends TC messages (passthrough type 201) to the paired TV through the IM
 * proxy, and prints every message it receives. Usable from a command line (see {@link #HELP}) and
 * from code ({@link #login}, {@link #pair}, {@link #send}, {@link #received}).
 * <p>Run: {@code java -cp <classes and deps> cloud.Controller [server]} (default from cloud.server).
 */
public final class Controller {

    static final String HELP = String.join("\n",
            "commands:",
            "  pair <code>                 pair with the TV that shows this code (TC 1)",
            "  create [meetingId]          create a meeting (TC 2), camera and mic on",
            "  join <meetingId> [password] join a meeting (TC 4)",
            "  cancel | status | joiners   cancel create/join (TC 6), TV status (TC 7), joiners (TC 21)",
            "  members [avRoomUid]         meeting info with members (TC 35)",
            "  mic on|off | cam on|off     the TV's own microphone / camera (TC 44 / 46)",
            "  leave | close | unbind      leave (TC 12), end the meeting (TC 14), unpair (TC 11)",
            "  nick <name>                 the TV's name (TC 64)",
            "  upgrade-check | upgrade     check for / start an upgrade (TC 32 / 34)",
            "  feedback <text>             feedback with log upload (TC 16)",
            "  send <type> [json]          any TC message, e.g. send 39 {\"isFocus\":true,\"operAccountId\":\"acc1001\"}",
            "  http <path> [json]          call a cloud API as this account, e.g. http /v1/sdk/meeting/joinInfo {\"meetingId\":\"..\"}",
            "  quit");

    private final String server;
    private final String deviceId = "controller-" + UUID.randomUUID();
    public String accountId;
    private String token;
    private String imAccid;
    private String session;
    /** the account of the paired TV */
    public String tvAccountId;
    private int requestId;
    /** every TC message received: {type, subType, data} */
    public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    public Controller(String server) {
        this.server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /** Gets the controller's account and logs in to the IM server; a daemon thread then receives. */
    public void login() throws IOException {
        JsonObject device = new JsonObject();
        device.addProperty("uuid", deviceId);
        device.addProperty("deviceType", "controller");
        JsonObject account = ret(post("/v1/sdk/account/tv/accountInfo", device, false));
        accountId = Cloud.str(account, "accountId");
        token = Cloud.str(account, "accountToken");
        JsonObject login = ret(post("/v1/sdk/account/login", new JsonObject(), true));
        imAccid = Cloud.str(login, "imAccid");
        JsonObject im = new JsonObject();
        im.addProperty("account", imAccid);
        im.addProperty("token", Cloud.str(login, "imToken"));
        session = Cloud.str(ret(post("/im/login", im, false)), "session");
        Thread t = new Thread(this::receive, "controller-poll");
        t.setDaemon(true);
        t.start();
        System.out.println("logged in as " + accountId + " (IM " + imAccid + ")");
    }

    private void receive() {
        JsonObject poll = new JsonObject();
        poll.addProperty("account", imAccid);
        poll.addProperty("session", session);
        poll.addProperty("wait", 20_000);
        while (true) {
            try {
                for (var n : ret(post("/im/poll", poll, false)).getAsJsonArray("notifications")) {
                    JsonObject body = Cloud.parse(Cloud.str(n.getAsJsonObject(), "body"));
                    JsonObject tc = body.getAsJsonObject("data");
                    if (Cloud.num(body, "type") == 201 && tc != null && tc.has("data")) {
                        JsonObject msg = tc.getAsJsonObject("data");
                        received.add(msg);
                        System.out.println("<- TC " + Cloud.str(msg, "type") + " from " + Cloud.str(tc, "fromAccountId")
                                + " " + msg.get("data"));
                    } else {
                        System.out.println("<- " + body);
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("receive failed: " + e.getMessage());
                return;
            }
        }
    }

    /** Finds the TV showing the code and sends it the bind request (TC 1). */
    public JsonObject pair(String code) throws IOException {
        JsonObject q = new JsonObject();
        q.addProperty("pairingCode", code);
        tvAccountId = Cloud.str(ret(post("/v1/sdk/controller/pair", q, true)), "accountId");
        JsonObject data = new JsonObject();
        data.addProperty("nickName", "controller");
        data.addProperty("accountId", accountId);
        data.addProperty("code", code);
        data.addProperty("deviceId", deviceId);
        data.addProperty("controllerProtocolVersion", "1.1");
        return send(1, data);
    }

    /** Sends a TC message to the paired TV through the IM proxy; returns the cloud's reply. */
    public JsonObject send(int type, JsonObject data) throws IOException {
        JsonObject tc = new JsonObject();
        tc.addProperty("type", type);
        tc.addProperty("subType", 0);
        tc.add("data", data);
        JsonObject body = new JsonObject();
        body.addProperty("toAccountId", tvAccountId);
        body.add("data", tc);
        return proxy("v1/sdk/controller/control", body);
    }

    /** A request through the IM passthrough proxy, as the TV sends them. */
    public JsonObject proxy(String path, JsonObject body) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("accountId", accountId);
        header.addProperty("accountToken", token);
        JsonObject req = new JsonObject();
        req.addProperty("account", imAccid);
        req.addProperty("session", session);
        req.addProperty("path", path);
        req.addProperty("header", header.toString());
        req.addProperty("body", body.toString());
        return Cloud.parse(Cloud.str(ret(post("/im/proxy", req, false)), "body"));
    }

    /** POSTs JSON to the cloud (with this account's headers when auth) and returns the reply. */
    public JsonObject post(String path, JsonObject body, boolean auth) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(30_000);
        conn.setRequestProperty("Content-Type", "application/json");
        if (auth) {
            conn.setRequestProperty("accountId", accountId);
            conn.setRequestProperty("accountToken", token);
            conn.setRequestProperty("deviceId", deviceId);
        }
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return Cloud.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    private static JsonObject ret(JsonObject reply) throws IOException {
        if (Cloud.num(reply, "code") != 200) {
            throw new IOException("cloud answered " + reply);
        }
        JsonObject ret = reply.getAsJsonObject("ret");
        return ret == null ? new JsonObject() : ret;
    }

    private JsonObject request(Map<String, Object> fields) {
        JsonObject o = new JsonObject();
        o.addProperty("requestId", ++requestId);
        fields.forEach((k, v) -> {
            if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        });
        return o;
    }

    /** Runs one command line; false for quit. */
    boolean command(String line) throws IOException {
        String[] w = line.trim().split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        JsonObject reply;
        switch (w[0]) {
            case "":
                return true;
            case "quit":
                return false;
            case "pair":
                reply = pair(arg);
                break;
            case "create":
                reply = send(2, request(arg.isEmpty() ? Map.of("nickName", "", "video", false, "audio", false)
                        : Map.of("nickName", "", "video", false, "audio", false, "meetingId", arg)));
                break;
            case "join":
                reply = send(4, request(Map.of("nickName", "", "video", false, "audio", false, "meetingId", arg,
                        "password", w.length > 2 ? w[2] : "")));
                break;
            case "cancel":
                reply = send(6, new JsonObject());
                break;
            case "status":
                reply = send(7, new JsonObject());
                break;
            case "joiners":
                reply = send(21, new JsonObject());
                break;
            case "members":
                JsonObject members = request(Map.of());
                members.addProperty("avRoomUid", arg.isEmpty() ? 0 : Long.parseLong(arg));
                reply = send(35, members);
                break;
            case "mic":
            case "cam":
                JsonObject self = new JsonObject();
                self.addProperty(w[0].equals("mic") ? "audio" : "video", arg.equals("off") ? 2 : 1);
                reply = send(w[0].equals("mic") ? 44 : 46, self);
                break;
            case "leave":
                reply = send(12, new JsonObject());
                break;
            case "close":
                reply = send(14, new JsonObject());
                break;
            case "unbind":
                reply = send(11, new JsonObject());
                break;
            case "nick":
                JsonObject nick = new JsonObject();
                nick.addProperty("nickName", rest);
                reply = send(64, nick);
                break;
            case "upgrade-check":
                reply = send(32, request(Map.of("onlyCheckForce", false)));
                break;
            case "upgrade":
                reply = send(34, new JsonObject());
                break;
            case "feedback":
                JsonObject feedback = new JsonObject();
                feedback.addProperty("phone", "");
                feedback.addProperty("category", "other");
                feedback.addProperty("description", rest);
                feedback.addProperty("time", System.currentTimeMillis());
                reply = send(16, feedback);
                break;
            case "send":
                reply = send(Integer.parseInt(arg), Cloud.parse(w.length > 2 ? w[2] : ""));
                break;
            case "http":
                reply = post(arg, Cloud.parse(w.length > 2 ? w[2] : ""), true);
                break;
            default:
                System.out.println(HELP);
                return true;
        }
        System.out.println("-> " + reply);
        return true;
    }

    public static void main(String[] args) throws IOException {
        Controller c = new Controller(args.length > 0 ? args[0] : System.getProperty("cloud.server", "http://127.0.0.1:18080"));
        c.login();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!c.command(line)) {
                    break;
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("failed: " + e.getMessage());
            }
        }
    }
}
