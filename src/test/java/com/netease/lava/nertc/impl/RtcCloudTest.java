/*
 * Base class for tests that drive the NERtcEx engine against a local cloud server started for each
 * test. setUp starts the server, points the cloud.server system property at its port, grants
 * camera and microphone permissions and initializes the engine with a recorder callback. tearDown
 * releases the engine and stops the server. Listeners built by recorder append "name[args]"
 * strings to the shared events list, and await polls that list while advancing the main looper.
 * The other helpers join a channel, add a second client through the server's HTTP endpoints, set
 * that client's media state, build push tasks and read uploaded reports.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamLayout;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamUserTranscoding;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.Cloud;

/** The engine of NERtcEx on the engine stand-in and the cloud; every callback is recorded as "name[args]". */
@RunWith(RobolectricTestRunner.class)
public abstract class RtcCloudTest {
    /**
     * Shared by the proxies, which engine threads may call, and by await on the test thread. await
     * locks it while iterating, because iterating a synchronizedList needs the lock.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    protected NERtcEx rtc;
    protected int port;

    @Before
    public void setUp() throws Exception {
        // The port returned here is used for every URL the helpers build, and the property below
        // carries it to the code under test.
        port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        rtc = NERtcEx.getInstance();
        // The engine is a process-wide instance. A non-zero native handle means it is still
        // initialized, so it is released before init runs again.
        if (LavaRtcEngineImpl.getInstance().mNativeRtcEngine != 0) {
            rtc.release(); // an engine another test left running
        }
        // Engine callbacks go to a recorder, so each one lands in events.
        rtc.init(app, "app-key", recorder(NERtcCallbackEx.class), null);
    }

    @After
    public void tearDown() {
        rtc.release();
        Cloud.stop();
        // Cleared so that a later test class that sets no server does not inherit this port.
        System.clearProperty("cloud.server");
    }

    /** A listener of type T that records each call in {@link #events}. */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here and never recorded: equals compares identity,
                // hashCode is 0 and toString gives "recorder".
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            // Arguments are rendered with deepToString, so a call onUserJoined(22) is stored as
            // "onUserJoined[22]" and a call without arguments as "name[]".
            events.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
            return null;
        });
    }

    /** Turns the main looper until an event starting with prefix comes, and returns it (removed from the list). */
    protected String await(String prefix) {
        // Polls for up to 15 seconds. Each round advances the main looper by 20 ms so that posted
        // callbacks run, then scans the list.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        // Removing the match lets a later await with the same prefix wait for a
                        // second occurrence, as the mixing test does with its two timestamp
                        // updates.
                        events.remove(e);
                        return e;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message lists the events that did arrive.
        fail("no " + prefix + " in " + events);
        return null;
    }

    /** Joins a channel without a token and waits for the result. */
    protected void join(String channel, long uid) {
        assertEquals(0, rtc.joinChannel(null, channel, uid));
        // The join result is the first argument of onJoinChannel, and the regex keeps only that
        // argument. For example, "onJoinChannel[0, ...]" gives 0, which must be zero.
        assertEquals(0, Integer.parseInt(await("onJoinChannel[").replaceAll("onJoinChannel\\[(-?\\d+),.*", "$1")));
    }

    /** Another client in the channel: asks the channel info, joins the room and returns its {cid, uid, token}. */
    protected JsonObject remoteJoin(String channel, long uid) throws Exception {
        // curtime is in seconds and also goes into the checksum, the MD5 of "k.<uid>.<curtime>",
        // where k matches the appkey in the form.
        long now = System.currentTimeMillis() / 1000;
        String form = "appkey=k&uid=" + uid + "&channelName=" + channel + "&secureType=2&curtime=" + now
                + "&checksum=" + MD5.md5("k." + uid + "." + now);
        // The channel info reply supplies cid and token, which together with uid make the room
        // object that the cloud's join call takes.
        HttpStack.HttpStackResponse r = HttpStack.doPost("http://127.0.0.1:" + port + "/nrtc/getChannelInfos.action",
                null, form.getBytes(), 5000);
        JsonObject info = JsonParser.parseString(r.result).getAsJsonObject();
        JsonObject room = new JsonObject();
        room.add("cid", info.get("cid"));
        room.addProperty("uid", uid);
        room.add("token", info.get("token"));
        assertEquals(200, Cloud.call(new Cloud.Call("/nrtc/media/join", Collections.emptyMap(), room)).get("code").getAsInt());
        return room;
    }

    /** The remote client's audio and video state (0 stopped, 1 on, 2 muted). */
    protected static void remoteState(JsonObject room, int audio, int video) {
        // Copied, so the caller's room object keeps only cid, uid and token for later calls.
        JsonObject body = room.deepCopy();
        body.addProperty("audio", audio);
        body.addProperty("video", video);
        body.addProperty("profile", 2);
        assertEquals(200, Cloud.call(new Cloud.Call("/nrtc/media/state", Collections.emptyMap(), body)).get("code").getAsInt());
    }

    /** A push task of one user's audio and video. */
    protected static NERtcLiveStreamTaskInfo task(String taskId, String url, long uid) {
        NERtcLiveStreamTaskInfo task = new NERtcLiveStreamTaskInfo();
        task.taskId = taskId;
        task.url = url;
        task.layout = new NERtcLiveStreamLayout();
        task.layout.width = 640;
        task.layout.height = 360;
        NERtcLiveStreamUserTranscoding user = new NERtcLiveStreamUserTranscoding();
        user.uid = uid;
        user.width = 640;
        user.height = 360;
        // Copied into an ArrayList, so the layout does not hold the fixed-size singleton list.
        task.layout.userTranscodingList = new ArrayList<>(Collections.singletonList(user));
        return task;
    }

    /** The first event of that name in the reports the cloud's report server received. */
    protected JsonObject reportedEvent(String name) throws Exception {
        // Polls the report endpoint up to 200 times, 50 ms apart, about 10 seconds. The sleep sits
        // in the loop update, so it runs after each pass that finds nothing.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/report").openStream()) {
                for (JsonElement report : JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonArray()) {
                    // Each report is an object whose event member maps names to arrays. The first
                    // element of the first matching array is returned.
                    JsonElement events = report.getAsJsonObject().getAsJsonObject("event").get(name);
                    if (events != null) {
                        return events.getAsJsonArray().get(0).getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no " + name + " report");
    }
}
