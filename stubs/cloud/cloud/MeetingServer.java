/*
 * Holds accounts, pairing codes and meetings in plain maps and serves the routes registered
 * through Cloud.api; each method touching these maps is synchronized on this server or is called
 * only from one that is. Most routes resolve the caller with auth, act on a Meeting and its Member
 * entries, then fan the change out through notifyMembers to each member's IM queue.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the meeting server: accounts per device id, login, pairing codes with an expiry,
 * global config, meetings with members, member and host control, nicknames, and the controller
 * channel. Callers are named by the headers accountId and accountToken. Every meeting change is
 * sent to the members as an IM passthrough notification {type 100-111, subType, data}; controller
 * messages go to their target as type 201. Paths: see the constructor. Codes: 200 ok, 400 missing
 * value, 401 unknown account, 1005 wrong token, 403 not allowed, 404 not found, 2001 meeting id in
 * use, 2002 meeting ended or not found, 2003 meeting locked.
 */
public final class MeetingServer {

    static final String APP_KEY = "cloud-app-key";
    static final int PAIRING_CODE_EXPIRE = 600;
    /**
     * Drawn anew at each start, so every token and checksum hashed from it holds only for this
     * process.
     */
    private static final String SECRET = Long.toHexString(new SecureRandom().nextLong());

    static final class Account {
        String accountId, token, imAccid, imToken, nickname, pairingCode = "";
        long pairingExpireAt;
    }

    static final class Member {
        String accountId, nick;
        long uid;
        int video, audio, clientType, role;
        JsonObject handsUp;
    }

    static final class Meeting {
        String id, cid, cname, host, focus = "", subject, sharer;
        int audioAllMute, joinControlType = 1;
        boolean allowSelfAudioOn = true, attendeeAudioOff;
        long createTime;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private final Random random = new Random();
    /** state other parts of the cloud (package cloud) may read, synchronized on this server */
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> byDevice = new HashMap<>();
    final Map<String, Meeting> meetings = new HashMap<>();
    /**
     * One counter feeds account and IM ids, meeting cids and member uids; the first device gets
     * acc1001 and im1001.
     */
    private long next = 1000;

    MeetingServer(HttpServer server) {
        Cloud.api("/v1/sdk/account/tv/accountInfo", this::accountInfo);
        Cloud.api("/v1/sdk/account/login", c -> login(auth(c, 401)));
        Cloud.api("/v2/sdk/account/createPairingCode", c -> pairingCode(auth(c, 1005)));
        Cloud.api("/v1/sdk/controller/pair", c -> pair(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/config/global", c -> globalConfig());
        Cloud.api("/v1/sdk/account/changeNickname", c -> changeNickname(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/meeting/create", c -> create(auth(c, 1005), c));
        Cloud.api("/v1/sdk/meeting/joinInfo", c -> join(auth(c, 1005), c));
        Cloud.api("/v1/sdk/meeting/delete", c -> delete(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/meeting/info", c -> info(meeting(c.body), Cloud.num(c.body, "avRoomUid")));
        Cloud.api("/v1/sdk/meeting/member/modify", c -> modifyNick(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/meeting/control/host", c -> hostControl(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/meeting/control/member", c -> memberControl(auth(c, 1005), c.body));
        Cloud.api("/v1/sdk/controller/control", c -> control(auth(c, 1005), c.body));
    }

    /**
     * login passes 401 and the other routes 1005, so only a wrong token's code depends on the
     * route.
     */
    private synchronized Account auth(Cloud.Call c, int wrongTokenCode) {
        Account a = accounts.get(c.header("accountId"));
        if (a == null) {
            throw new Cloud.Fail(401, "unknown account");
        }
        if (!a.token.equals(c.header("accountToken"))) {
            throw new Cloud.Fail(wrongTokenCode, "token illegal");
        }
        return a;
    }

    private static String required(JsonObject body, String key) {
        String v = Cloud.str(body, key);
        if (v.isEmpty()) {
            throw new Cloud.Fail(400, key + " missing");
        }
        return v;
    }

    private synchronized JsonElement accountInfo(Cloud.Call c) {
        String uuid = required(c.body, "uuid");
        Account a = byDevice.get(uuid);
        if (a == null) {
            a = new Account();
            a.accountId = "acc" + (++next);
            a.token = hex(uuid + a.accountId + SECRET);
            a.imAccid = "im" + next;
            a.imToken = hex(a.token + SECRET);
            String type = Cloud.str(c.body, "deviceType");
            a.nickname = (type.isEmpty() ? "device" : type) + "-" + next;
            accounts.put(a.accountId, a);
            byDevice.put(uuid, a);
            Cloud.im.addAccount(a.imAccid, a.imToken);
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("accountId", a.accountId);
        ret.addProperty("accountToken", a.token);
        ret.addProperty("imAccid", a.imAccid);
        ret.addProperty("imToken", a.imToken);
        ret.addProperty("appKey", APP_KEY);
        return ret;
    }

    private synchronized JsonElement login(Account a) {
        JsonObject ret = new JsonObject();
        ret.addProperty("appKey", APP_KEY);
        ret.addProperty("accountId", a.accountId);
        ret.addProperty("accountToken", a.token);
        ret.addProperty("nickname", a.nickname);
        ret.addProperty("imAppKey", APP_KEY);
        ret.addProperty("imAccid", a.imAccid);
        ret.addProperty("imToken", a.imToken);
        ret.addProperty("nrtcAppKey", APP_KEY);
        return ret;
    }

    /** The account's code while it is valid (with the seconds left), else a new one. */
    private synchronized JsonElement pairingCode(Account a) {
        long now = System.currentTimeMillis();
        // A code never issued (expiry 0) or already expired is replaced; the loop redraws while
        // another account holds the same live code.
        if (a.pairingExpireAt <= now) {
            String code;
            do {
                code = String.format("%06d", random.nextInt(1_000_000));
            } while (holder(code) != null);
            a.pairingCode = code;
            a.pairingExpireAt = now + PAIRING_CODE_EXPIRE * 1000L;
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("pairingCode", a.pairingCode);
        // Seconds left round up: 1500 ms left gives (1500 + 999) / 1000 = 2.
        ret.addProperty("pairingCodeExpire", (a.pairingExpireAt - now + 999) / 1000);
        return ret;
    }

    private Account holder(String code) {
        long now = System.currentTimeMillis();
        for (Account a : accounts.values()) {
            if (a.pairingCode.equals(code) && a.pairingExpireAt > now) {
                return a;
            }
        }
        return null;
    }

    /** For the controller: the account of the device that shows this pairing code. */
    private synchronized JsonElement pair(Account controller, JsonObject body) {
        Account tv = holder(required(body, "pairingCode"));
        if (tv == null) {
            throw new Cloud.Fail(404, "pairing code invalid or expired");
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("accountId", tv.accountId);
        ret.addProperty("nickname", tv.nickname);
        return ret;
    }

    /** The server's settings (the same for every device). */
    private JsonElement globalConfig() {
        JsonObject device = new JsonObject();
        device.addProperty("galleryPageSize", 9);
        device.addProperty("videoStreamCount", 9);
        JsonObject ret = new JsonObject();
        ret.addProperty("focusSwitchInterval", 4);
        ret.addProperty("meetingRecordAudioEnable", false);
        ret.addProperty("meetingRecordVideoEnable", false);
        ret.addProperty("meetingRecordMode", 0);
        ret.add("deviceConfig", device);
        return ret;
    }

    private synchronized JsonElement changeNickname(Account a, JsonObject body) {
        a.nickname = required(body, "nickname");
        return null;
    }

    private synchronized JsonElement create(Account a, Cloud.Call c) {
        String id = Cloud.str(c.body, "meetingId");
        if (id.isEmpty()) {
            do {
                // Nine digits, 100000000 to 999999999, redrawn while that id is in use.
                id = String.valueOf(100_000_000 + random.nextInt(900_000_000));
            } while (meetings.containsKey(id));
        } else if (meetings.containsKey(id)) {
            throw new Cloud.Fail(2001, "meeting id in use");
        }
        Meeting m = new Meeting();
        m.id = id;
        m.cid = String.valueOf(++next);
        m.cname = "meeting-" + id + "-" + m.cid;
        m.host = a.accountId;
        m.createTime = System.currentTimeMillis();
        m.subject = nick(a, c.body) + "'s meeting";
        meetings.put(id, m);
        return enter(m, a, c);
    }

    private synchronized JsonElement join(Account a, Cloud.Call c) {
        Meeting m = meeting(c.body);
        if (m.joinControlType == 2 && !m.members.containsKey(a.accountId)) {
            throw new Cloud.Fail(2003, "meeting locked");
        }
        return enter(m, a, c);
    }

    private static String nick(Account a, JsonObject body) {
        String nick = Cloud.str(body, "nickName");
        return nick.isEmpty() ? a.nickname : nick;
    }

    /** Adds the account to the meeting (again: same uid) and answers what it needs to join the channel. */
    private JsonElement enter(Meeting m, Account a, Cloud.Call c) {
        Member mb = m.members.get(a.accountId);
        if (mb == null) {
            mb = new Member();
            mb.accountId = a.accountId;
            mb.uid = ++next;
            m.members.put(a.accountId, mb);
        }
        mb.nick = nick(a, c.body);
        String clientType = c.header("clientType");
        mb.clientType = clientType.matches("\\d+") ? Integer.parseInt(clientType) : 0;
        mb.role = a.accountId.equals(m.host) ? 2 : 1;
        // video/audio: 1 on, 2 off by the member; a member joining a muted-all meeting is muted by the host
        mb.video = Cloud.num(c.body, "video") == 2 ? 2 : 1;
        mb.audio = m.attendeeAudioOff && mb.role != 2 ? 3 : Cloud.num(c.body, "audio") == 2 ? 2 : 1;
        JsonObject ret = new JsonObject();
        ret.addProperty("meetingId", m.id);
        ret.addProperty("audioAllMute", m.audioAllMute);
        ret.addProperty("avRoomCName", m.cname);
        ret.addProperty("avRoomCid", m.cid);
        ret.addProperty("avRoomCheckSum", checkSum(m.cname, mb.uid));
        ret.addProperty("avRoomUid", mb.uid);
        ret.addProperty("createTime", m.createTime);
        return ret;
    }

    /** The token a member shows to join the meeting's channel. */
    public static String checkSum(String cname, long uid) {
        return hex(cname + ":" + uid + ":" + SECRET);
    }

    /** With accountId: that member leaves. Without: the host ends the meeting. */
    private synchronized JsonElement delete(Account a, JsonObject body) {
        Meeting m = meeting(body);
        String leaver = Cloud.str(body, "accountId");
        // A named leaver may be removed by itself or by the host; with no leaver only the host may
        // end the meeting, and a non-host naming someone else gets 403.
        if (!leaver.isEmpty() && (leaver.equals(a.accountId) || a.accountId.equals(m.host))) {
            leave(m.id, leaver);
        } else if (a.accountId.equals(m.host)) {
            meetings.remove(m.id);
        } else {
            throw new Cloud.Fail(403, "only the host can end the meeting");
        }
        return null;
    }

    /** A member leaves; the meeting ends with its last member. */
    public synchronized void leave(String meetingId, String accountId) {
        Meeting m = meetings.get(meetingId);
        // remove gives null for a non-member, so only the real departure of the last member ends
        // the meeting.
        if (m != null && m.members.remove(accountId) != null && m.members.isEmpty()) {
            meetings.remove(meetingId);
        }
    }

    private synchronized Meeting meeting(JsonObject body) {
        Meeting m = meetings.get(required(body, "meetingId"));
        if (m == null) {
            throw new Cloud.Fail(2002, "meeting ended or not found");
        }
        return m;
    }

    /** The meeting and its members (only the one with that uid when uid > 0). */
    private synchronized JsonElement info(Meeting m, long uid) {
        JsonObject meeting = new JsonObject();
        meeting.addProperty("meetingId", m.id);
        meeting.addProperty("subject", m.subject);
        meeting.addProperty("sipCid", m.cid);
        meeting.addProperty("audioAllMute", m.audioAllMute);
        meeting.addProperty("hostAccountId", m.host);
        meeting.addProperty("focusAccountId", m.focus);
        meeting.addProperty("joinControlType", m.joinControlType);
        JsonObject settings = new JsonObject();
        settings.addProperty("allowSelfAudioOn", m.allowSelfAudioOn);
        settings.addProperty("attendeeAudioOff", m.attendeeAudioOff);
        meeting.add("settings", settings);
        JsonArray sharers = new JsonArray();
        if (m.sharer != null) {
            sharers.add(m.sharer);
        }
        meeting.add("screenSharersAccountId", sharers);
        JsonArray members = new JsonArray();
        for (Member mb : m.members.values()) {
            if (uid > 0 && mb.uid != uid) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("accountId", mb.accountId);
            o.addProperty("nickName", mb.nick);
            o.addProperty("avRoomUid", mb.uid);
            o.addProperty("video", mb.video);
            o.addProperty("audio", mb.audio);
            o.addProperty("clientType", mb.clientType);
            o.addProperty("roleType", mb.role);
            JsonArray handsUps = new JsonArray();
            if (mb.handsUp != null) {
                handsUps.add(mb.handsUp);
            }
            o.add("handsUps", handsUps);
            members.add(o);
        }
        JsonObject ret = new JsonObject();
        ret.add("meeting", meeting);
        ret.add("members", members);
        return ret;
    }

    private Member member(Meeting m, String accountId) {
        Member mb = m.members.get(accountId);
        if (mb == null) {
            throw new Cloud.Fail(404, "not a member of the meeting");
        }
        return mb;
    }

    private synchronized JsonElement modifyNick(Account a, JsonObject body) {
        Meeting m = meeting(body);
        Member mb = member(m, a.accountId);
        mb.nick = required(body, "nickName");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", mb.accountId);
        data.addProperty("nick", mb.nick);
        notifyMembers(m, 104, 0, data);
        return null;
    }

    /** Actions of a member on itself (Constant.Action 50-59). */
    private synchronized JsonElement memberControl(Account a, JsonObject body) {
        Meeting m = meeting(body);
        Member mb = member(m, a.accountId);
        int action = (int) Cloud.num(body, "action");
        switch (action) {
            case 50:
            case 55:
                mb.video = action == 50 ? 2 : 1;
                notifyMembers(m, 101, 0, mute("mute_video", mb.video, mb.accountId, mb.accountId));
                break;
            case 51:
            case 56:
                // Unmuting is refused only for a non-host muted by the host (3) while
                // attendeeAudioOff is set and allowSelfAudioOn is cleared, as action 40 leaves
                // them.
                if (action == 56 && mb.audio == 3 && mb.role != 2 && m.attendeeAudioOff && !m.allowSelfAudioOn) {
                    throw new Cloud.Fail(403, "the host does not allow to unmute");
                }
                mb.audio = action == 51 ? 2 : 1;
                notifyMembers(m, 100, 0, mute("mute_audio", mb.audio, mb.accountId, mb.accountId));
                break;
            case 57:
                m.sharer = a.accountId.equals(m.sharer) ? null : a.accountId;
                JsonObject share = new JsonObject();
                share.addProperty("user_id", a.accountId);
                share.addProperty("screen_sharing", a.accountId.equals(m.sharer) ? 1 : 0);
                notifyMembers(m, 105, 0, share);
                break;
            case 58:
            case 59:
                handsUp(m, mb, action == 58 ? 1 : 2, mb.accountId);
                break;
            default:
                throw new Cloud.Fail(400, "unknown action " + action);
        }
        return null;
    }

    /** Actions of the host on members or the meeting (Constant.Action 0-42). */
    private synchronized JsonElement hostControl(Account a, JsonObject body) {
        Meeting m = meeting(body);
        if (!a.accountId.equals(m.host)) {
            throw new Cloud.Fail(403, "only the host can do this");
        }
        int action = (int) Cloud.num(body, "action");
        Set<String> targets = new LinkedHashSet<>();
        JsonElement list = body.get("members");
        if (list != null && list.isJsonArray()) {
            list.getAsJsonArray().forEach(e -> targets.add(e.getAsString()));
        }
        switch (action) {
            case 12:
            case 40:
            case 17:
                // 12 mutes all others with self-unmute allowed, 40 without it, 17 lifts the mute;
                // 17 moves only host-muted members (3) to 4, and the host's own audio is never
                // touched.
                boolean muteAll = action != 17;
                m.audioAllMute = muteAll ? 1 : 0;
                m.attendeeAudioOff = muteAll;
                m.allowSelfAudioOn = action != 40;
                for (Member mb : m.members.values()) {
                    if (mb.role != 2 && (muteAll || mb.audio == 3)) {
                        mb.audio = muteAll ? 3 : 4;
                    }
                }
                notifyMembers(m, 100, action == 12 ? 2 : action == 40 ? 1 : 3,
                        mute("mute_audio", muteAll ? 3 : 4, null, a.accountId));
                return null;
            case 13:
            case 18:
                m.joinControlType = action == 13 ? 2 : 1;
                JsonObject lock = new JsonObject();
                lock.addProperty("join_control_type", m.joinControlType);
                notifyMembers(m, 107, 0, lock);
                return null;
            default:
                break;
        }
        if (targets.isEmpty()) {
            throw new Cloud.Fail(400, "members missing");
        }
        // Targets are handled in order, so a non-member met mid-list fails with 404 after earlier
        // targets were already changed and notified.
        for (String target : targets) {
            Member mb = member(m, target);
            switch (action) {
                case 0:
                    if (target.equals(m.host)) {
                        throw new Cloud.Fail(403, "the host can not be removed");
                    }
                    m.members.remove(target);
                    break;
                case 10:
                case 15:
                    mb.video = action == 10 ? 3 : 4;
                    notifyMembers(m, 101, 0, mute("mute_video", mb.video, target, a.accountId));
                    break;
                case 11:
                case 16:
                case 41:
                    mb.audio = action == 11 ? 3 : 4;
                    notifyMembers(m, 100, action == 41 ? 4 : 0, mute("mute_audio", mb.audio, target, a.accountId));
                    if (action == 41) {
                        handsUp(m, mb, 4, a.accountId);
                    }
                    break;
                case 42:
                    handsUp(m, mb, 3, a.accountId);
                    break;
                case 22:
                    Member old = m.members.get(m.host);
                    if (old != null) {
                        old.role = 1;
                    }
                    mb.role = 2;
                    m.host = target;
                    JsonObject host = new JsonObject();
                    host.addProperty("oper_user", target);
                    notifyMembers(m, 103, 0, host);
                    break;
                case 30:
                case 31:
                    // Action 31 clears focus only when the target holds it, and otherwise sends
                    // nothing.
                    if (action == 31 && !target.equals(m.focus)) {
                        break;
                    }
                    m.focus = action == 30 ? target : "";
                    JsonObject focus = new JsonObject();
                    focus.addProperty("is_focus", action == 30);
                    focus.addProperty("oper_user", target);
                    notifyMembers(m, 102, 0, focus);
                    break;
                default:
                    throw new Cloud.Fail(400, "unknown action " + action);
            }
        }
        return null;
    }

    private static JsonObject mute(String key, int status, String operUser, String fromUser) {
        JsonObject data = new JsonObject();
        data.addProperty(key, status);
        if (operUser != null) {
            data.addProperty("oper_user", operUser);
        }
        data.addProperty("from_user", fromUser);
        return data;
    }

    /** type: HandsUpSubType (1 up, 2 down, 3 host rejects, 4 host agrees); only 1 leaves the hand up */
    private void handsUp(Meeting m, Member mb, int type, String by) {
        mb.handsUp = new JsonObject();
        mb.handsUp.addProperty("handsUpType", type);
        mb.handsUp.addProperty("handsUpTime", System.currentTimeMillis());
        mb.handsUp.addProperty("status", type == 1 ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("from_user", by);
        data.addProperty("oper_user", mb.accountId);
        data.add("hands_up", mb.handsUp);
        notifyMembers(m, 111, type, data);
    }

    /**
     * roomCid is written into the caller's data object; the members present at this call are the
     * ones that receive it.
     */
    private void notifyMembers(Meeting m, int type, int subType, JsonObject data) {
        data.addProperty("roomCid", m.cid);
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("subType", subType);
        body.add("data", data);
        for (Member mb : m.members.values()) {
            Cloud.im.send(accounts.get(mb.accountId).imAccid, "meeting-server", body);
        }
    }

    /** A controller message {toAccountId, data}, sent to the target as {type 201, data:{fromAccountId, toAccountId, data}}. */
    private synchronized JsonElement control(Account from, JsonObject body) {
        Account to = accounts.get(required(body, "toAccountId"));
        if (to == null) {
            throw new Cloud.Fail(404, "unknown toAccountId");
        }
        JsonObject data = new JsonObject();
        data.addProperty("fromAccountId", from.accountId);
        data.addProperty("toAccountId", to.accountId);
        data.add("data", body.has("data") ? body.get("data") : new JsonObject());
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 201);
        msg.add("data", data);
        Cloud.im.send(to.imAccid, from.imAccid, msg);
        return null;
    }

    private static String hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
