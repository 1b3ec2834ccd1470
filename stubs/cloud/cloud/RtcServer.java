package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RTC servers:
 * <ul>
 * <li>channel info, POST /nrtc/getChannelInfos.action (form): checks the checksum (the meeting's
 * join token with secureType 1, else md5(appkey.uid.curtime)) and answers {code, cid, token, ips:{turnaddrs,
 * token (room server), logtrace}, config, time}; a cid per channel name (a meeting's channel keeps the
 * meeting's cid). Codes: 414 a missing channelName, uid or appkey; 403 a wrong checksum.</li>
 * <li>media rooms at the turn address it hands out, JSON APIs /nrtc/media/{join, state, room, leave} with
 * {cid, uid, token}: the users of a channel with their audio/video state (0 stopped, 1 on, 2 muted) and
 * video profile, the meeting's members counting as users of its channel; a user leaving (reason 0)
 * leaves the meeting too. Codes: 403 a wrong token, 404 not in the room, 409 removed from the
 * channel's meeting, 410 the channel's meeting ended.</li>
 * <li>room server live tasks, POST /v2/sdk/rooms/{cid}/{tasks | task/update | tasks/delete}, header Token:
 * answers {code, errmsg}: 401 a wrong token, 404 no such room or task, 400 taskId or streamUrl
 * missing, 409 a taskId in use. A task pushes (state 1) to an rtmp:// URL and fails (state 2) on any other.</li>
 * <li>compat config, GET /cc/nrtc/v2?manufacturer&amp;board&amp;model&amp;uvcId...: the entries of {@link #compat}
 * ({"default"|"extra": {device key: {compat key: value}}}) for the device keys the query names
 * (common, each field, and their #-joined combinations).</li>
 * </ul>
 */
public final class RtcServer {

    private static final String SECRET = Long.toHexString(new SecureRandom().nextLong());

    static final class User {
        long uid;
        int audio = 1, video = 1, profile = 1;
    }

    static final class Room {
        long cid;
        /** a meeting's channel: the room closes when the meeting ends and drops whom the meeting removed */
        boolean meeting;
        final Map<Long, User> users = new LinkedHashMap<>();
        final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    }

    private final Map<String, Long> cids = new HashMap<>();
    private final Map<Long, Room> rooms = new HashMap<>();
    private long nextCid = 5_000_000;
    /** the compat table the config server answers from, {"default":{..}, "extra":{..}} */
    public final JsonObject compat = new JsonObject();

    RtcServer(HttpServer server) {
        server.createContext("/nrtc/getChannelInfos.action", this::channelInfo);
        server.createContext("/v2/sdk/rooms/", this::liveTask);
        server.createContext("/cc/nrtc/v2", this::compatConfig);
        Cloud.api("/nrtc/media/join", c -> join(c.body));
        Cloud.api("/nrtc/media/state", c -> state(c.body));
        Cloud.api("/nrtc/media/room", c -> listRoom(c.body));
        Cloud.api("/nrtc/media/leave", c -> leave(c.body));
    }

    private void channelInfo(HttpExchange exchange) throws IOException {
        long t2 = System.currentTimeMillis();
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        String cname = form.getOrDefault("channelName", "");
        long uid = parseLong(form.get("uid"));
        String appKey = form.getOrDefault("appkey", "");
        String checksum = form.getOrDefault("checksum", "");
        boolean tokenMode = "1".equals(form.get("secureType"));
        if (cname.isEmpty() || uid <= 0 || appKey.isEmpty()) {
            reply.addProperty("code", 414);
            reply.addProperty("desc", "channelName, uid and appkey are required");
        } else if (!checksum.equals(tokenMode ? MeetingServer.checkSum(cname, uid)
                : md5(appKey + "." + uid + "." + form.getOrDefault("curtime", "")))) {
            reply.addProperty("code", 403);
            reply.addProperty("desc", "checksum invalid");
        } else {
            Room room = room(cname);
            JsonArray turn = new JsonArray();
            turn.add("http://" + exchange.getRequestHeaders().getFirst("Host") + "/nrtc/media");
            JsonArray turns = new JsonArray();
            turns.add(turn);
            JsonObject tokenInfo = new JsonObject();
            tokenInfo.addProperty("bucket", "rtc-logs");
            tokenInfo.addProperty("token", hex("log:" + room.cid + ":" + uid + SECRET));
            tokenInfo.addProperty("objectName", room.cid + "_" + uid);
            tokenInfo.addProperty("expireAt", t2 / 1000 + 86400);
            JsonObject logtrace = new JsonObject();
            logtrace.addProperty("cid", room.cid);
            logtrace.addProperty("uid", uid);
            logtrace.addProperty("deviceid", form.getOrDefault("deviceid", ""));
            logtrace.add("tokenInfo", tokenInfo);
            JsonObject ips = new JsonObject();
            ips.add("turnaddrs", turns);
            ips.addProperty("token", roomToken(room.cid));
            ips.add("logtrace", logtrace);
            JsonObject net = new JsonObject();
            net.addProperty("p2p", !"2".equals(form.get("mode")));
            net.addProperty("dtunnel", true);
            net.addProperty("record", false);
            JsonObject config = new JsonObject();
            config.add("net", net);
            JsonObject time = new JsonObject();
            time.addProperty("t1", parseLong(form.get("t1")));
            time.addProperty("t2", t2);
            time.addProperty("t3", System.currentTimeMillis());
            reply.addProperty("code", 200);
            reply.addProperty("cid", room.cid);
            reply.addProperty("token", mediaToken(room.cid, uid));
            reply.add("ips", ips);
            reply.add("config", config);
            reply.add("time", time);
        }
        Cloud.log("channel info " + cname + " uid " + uid + " -> " + reply.get("code"));
        Cloud.answer(exchange, 200, reply.toString());
    }

    /** The room of a channel name, made on first use; a meeting's channel gets the meeting's cid. */
    private Room room(String cname) {
        String meetingCid = null;
        synchronized (Cloud.meeting) {
            for (MeetingServer.Meeting m : Cloud.meeting.meetings.values()) {
                if (cname.equals(m.cname)) {
                    meetingCid = m.cid;
                }
            }
        }
        synchronized (this) {
            Long cid = cids.get(cname);
            if (cid == null) {
                cid = meetingCid != null ? Long.parseLong(meetingCid) : ++nextCid;
                cids.put(cname, cid);
            }
            Room room = rooms.get(cid);
            if (room == null) {
                room = new Room();
                room.cid = cid;
                room.meeting = meetingCid != null;
                rooms.put(cid, room);
            }
            return room;
        }
    }

    private synchronized Room room(JsonObject body) {
        long cid = Cloud.num(body, "cid");
        if (!mediaToken(cid, Cloud.num(body, "uid")).equals(Cloud.str(body, "token"))) {
            throw new Cloud.Fail(403, "media token invalid");
        }
        Room room = rooms.get(cid);
        if (room == null) {
            throw new Cloud.Fail(404, "no such room");
        }
        return room;
    }

    private synchronized User user(JsonObject body) {
        User u = room(body).users.get(Cloud.num(body, "uid"));
        if (u == null) {
            throw new Cloud.Fail(404, "not in the room");
        }
        return u;
    }

    /** Joins the room of the cid; a token of this server opens a room it no longer holds (after a restart). */
    private synchronized JsonElement join(JsonObject body) {
        Room room = rooms.get(Cloud.num(body, "cid"));
        if (room == null && mediaToken(Cloud.num(body, "cid"), Cloud.num(body, "uid")).equals(Cloud.str(body, "token"))) {
            room = new Room();
            room.cid = Cloud.num(body, "cid");
            rooms.put(room.cid, room);
        }
        room = room(body);
        User u = new User();
        u.uid = Cloud.num(body, "uid");
        room.users.put(u.uid, u);
        return null;
    }

    /** A user's audio and video state (0 stopped, 1 on, 2 muted) and the video profile it sends. */
    private synchronized JsonElement state(JsonObject body) {
        User u = user(body);
        u.audio = (int) Cloud.num(body, "audio");
        u.video = (int) Cloud.num(body, "video");
        u.profile = (int) Cloud.num(body, "profile");
        return null;
    }

    /** The other users of the caller's room and the room's live tasks. */
    private JsonElement listRoom(JsonObject body) {
        long self = Cloud.num(body, "uid");
        Map<Long, JsonObject> users = new LinkedHashMap<>();
        List<JsonObject> tasks = new ArrayList<>();
        String cid;
        boolean meeting, ended = true;
        synchronized (this) {
            Room room = room(body);
            user(body);
            cid = String.valueOf(room.cid);
            meeting = room.meeting;
            for (User u : room.users.values()) {
                users.put(u.uid, user(u.uid, u.audio, u.video, u.profile));
            }
            tasks.addAll(room.tasks.values());
        }
        // in a meeting's channel the users are the meeting's members, those who have not joined with the
        // meeting's audio/video state
        if (meeting) {
            Map<Long, JsonObject> members = new LinkedHashMap<>();
            synchronized (Cloud.meeting) {
                for (MeetingServer.Meeting m : Cloud.meeting.meetings.values()) {
                    if (cid.equals(m.cid)) {
                        ended = false;
                        for (MeetingServer.Member mb : m.members.values()) {
                            JsonObject joined = users.get(mb.uid);
                            members.put(mb.uid, joined != null ? joined : user(mb.uid, mb.audio == 1 ? 1 : 2, mb.video == 1 ? 1 : 2, 1));
                        }
                    }
                }
            }
            if (!members.containsKey(self)) {
                throw ended ? new Cloud.Fail(410, "the meeting ended") : new Cloud.Fail(409, "removed from the meeting");
            }
            users = members;
        }
        users.remove(self);
        JsonArray list = new JsonArray();
        users.values().forEach(list::add);
        JsonArray taskList = new JsonArray();
        tasks.forEach(taskList::add);
        JsonObject ret = new JsonObject();
        ret.add("users", list);
        ret.add("tasks", taskList);
        return ret;
    }

    private static JsonObject user(long uid, int audio, int video, int profile) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("audio", audio);
        o.addProperty("video", video);
        o.addProperty("profile", profile);
        return o;
    }

    /** The user leaves the room; with reason 0 (not a rejoin) it leaves the channel's meeting too. */
    private JsonElement leave(JsonObject body) {
        long uid = Cloud.num(body, "uid");
        String cid;
        synchronized (this) {
            Room room = room(body);
            room.users.remove(uid);
            cid = String.valueOf(room.cid);
        }
        if (Cloud.num(body, "reason") == 0) {
            synchronized (Cloud.meeting) {
                for (MeetingServer.Meeting m : new ArrayList<>(Cloud.meeting.meetings.values())) {
                    for (MeetingServer.Member mb : new ArrayList<>(m.members.values())) {
                        if (cid.equals(m.cid) && mb.uid == uid) {
                            Cloud.meeting.leave(m.id, mb.accountId);
                        }
                    }
                }
            }
        }
        return null;
    }

    private void liveTask(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v2/sdk/rooms/".length()).split("/", 2);
        JsonObject body = Cloud.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = path.length > 1 ? path[1] : "";
        int code = 200;
        String msg = "ok";
        synchronized (this) {
            Room room = rooms.get(parseLong(path[0]));
            String taskId = Cloud.str(body, "taskId");
            if (room == null) {
                code = 404;
                msg = "no such room";
            } else if (!roomToken(room.cid).equals(exchange.getRequestHeaders().getFirst("Token"))) {
                code = 401;
                msg = "token invalid";
            } else if (taskId.isEmpty() || (!action.equals("tasks/delete") && Cloud.str(body, "streamUrl").isEmpty())) {
                code = 400;
                msg = "taskId and streamUrl are required";
            } else if (action.equals("tasks") && room.tasks.containsKey(taskId)) {
                code = 409;
                msg = "taskId in use";
            } else if (!action.equals("tasks") && !room.tasks.containsKey(taskId)) {
                code = 404;
                msg = "no such task";
            } else if (action.equals("tasks/delete")) {
                room.tasks.remove(taskId);
            } else if (action.equals("tasks") || action.equals("task/update")) {
                JsonObject task = new JsonObject();
                String url = Cloud.str(body, "streamUrl");
                task.addProperty("taskId", taskId);
                task.addProperty("url", url);
                task.addProperty("state", url.startsWith("rtmp://") ? 1 : 2);
                task.add("layout", body.get("layout"));
                room.tasks.put(taskId, task);
            } else {
                code = 404;
                msg = "no such path";
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("errmsg", msg);
        Cloud.log("live task " + exchange.getRequestURI().getPath() + " " + body + " -> " + code);
        Cloud.answer(exchange, 200, reply.toString());
    }

    private void compatConfig(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = decode(query == null ? "" : query);
        String m = q.getOrDefault("manufacturer", ""), b = q.getOrDefault("board", "");
        String x = q.getOrDefault("model", ""), uvc = q.getOrDefault("uvcId", "");
        List<String> keys = new ArrayList<>(List.of("common", m, x, b, uvc, m + "#" + x, m + "#" + b, b + "#" + x,
                m + "#" + b + "#" + x, m + "#" + b + "#" + x + "#" + uvc));
        JsonObject reply = new JsonObject();
        synchronized (compat) {
            for (String section : new String[]{"default", "extra"}) {
                JsonElement table = compat.get(section);
                JsonObject picked = new JsonObject();
                for (String key : keys) {
                    if (table != null && table.isJsonObject() && table.getAsJsonObject().has(key)) {
                        picked.add(key, table.getAsJsonObject().get(key));
                    }
                }
                reply.add(section, picked);
            }
        }
        Cloud.answer(exchange, 200, reply.toString());
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a value sent unencoded (the device info JSON) stays as sent
                }
                map.put(pair.substring(0, eq), value);
            }
        }
        return map;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mediaToken(long cid, long uid) {
        return hex("media:" + cid + ":" + uid + SECRET);
    }

    private static String roomToken(long cid) {
        return hex("room:" + cid + SECRET);
    }

    private static String md5(String s) {
        return digest("MD5", s);
    }

    private static String hex(String s) {
        return digest("SHA-1", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
