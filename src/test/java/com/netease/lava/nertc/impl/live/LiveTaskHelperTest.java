/*
 * Exercises LiveTaskHelper's HTTP requests against a MockWebServer, which it finds through the
 * cloud.server property. The first test holds the add request open with a latch. This shows that
 * one task's requests run one at a time and that updates queued behind the add collapse: replaced
 * updates fail at once with 1301, and only the latest is sent once the add answers. waitFor idles
 * the main looper while polling, so posted result callbacks can run. The second test shows that a
 * reply without a code is reported as 1417.
 */
package com.netease.lava.nertc.impl.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamImageInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamLayout;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamUserTranscoding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LiveTaskHelperTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests do not keep sending to this server.
        System.clearProperty("cloud.server");
        server.shutdown();
    }

    @Test
    public void requestsOfATaskRunInOrderAndPendingUpdatesMerge() throws Exception {
        CountDownLatch addAnswered = new CountDownLatch(1);
        List<RecordedRequest> requests = new ArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                if (request.getPath().endsWith("/tasks")) {
                    // The add request blocks, for up to 10 seconds, until the latch opens, which
                    // keeps the same task's later requests queued.
                    addAnswered.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setBody("{\"code\":200}");
                }
                // Every other request gets code 403 with a message.
                return new MockResponse().setBody("{\"code\":403,\"errmsg\":\"no\"}");
            }
        });
        server.start();
        System.setProperty("cloud.server", "http://127.0.0.1:" + server.getPort());
        // localUid 7 must appear as hostUid in the update body.
        GlobalRef.localUid = 7;

        List<String> results = new ArrayList<>();
        assertEquals(0, LiveTaskHelper.addLiveStreamTask(0, "room-token", 42, task(1),
                (id, code) -> results.add("add " + code)));
        for (int i = 2; i <= 4; i++) {
            int n = i;
            assertEquals(0, LiveTaskHelper.updateLiveStreamTask(0, "room-token", 42, task(i),
                    (id, code) -> results.add("update" + n + " " + code)));
        }
        // An empty token is refused at once with -1, and no request is sent.
        assertEquals(-1, LiveTaskHelper.removeLiveStreamTask(0, "", 42, "t", null));

        waitFor(results, 2);
        // While the add is still open, updates 2 and 3 have already ended with 1301, because
        // update 4 replaced them.
        assertEquals("[update2 1301, update3 1301]", results.toString());
        addAnswered.countDown();
        waitFor(results, 4);
        // After the latch opens, the add completes, then update 4 runs. The server answers it with
        // 403, and the test expects 1403.
        assertEquals("[update2 1301, update3 1301, add 0, update4 1403]", results.toString());

        // Only two requests reached the server: the add and update 4.
        assertEquals(2, requests.size());
        assertEquals("/v2/sdk/rooms/42/tasks", requests.get(0).getPath());
        assertEquals("room-token", requests.get(0).getHeader("Token"));
        assertEquals("/v2/sdk/rooms/42/task/update", requests.get(1).getPath());
        JSONObject body = new JSONObject(requests.get(1).getBody().readUtf8());
        assertEquals(7, body.getLong("hostUid"));
        JSONObject layout = body.getJSONObject("layout");
        // The background image sets no size of its own, yet its entry in images has width 640, the
        // layout's width.
        assertEquals(640, layout.getJSONArray("images").getJSONObject(0).getInt("width"));
        JSONArray users = layout.getJSONArray("users");
        // The silent user, which pushes neither audio nor video, is left out, so only uid 4
        // remains.
        assertEquals(1, users.length());
        assertEquals(4, users.getJSONObject(0).getLong("uid"));
        // Crop-fill scale mode is sent as adaption 1.
        assertEquals(1, users.getJSONObject(0).getInt("adaption"));
        // Once both requests have finished, no runnable is left for task t.
        assertNull(LiveTaskHelper.findOldestRunnableById("t"));
    }

    @Test
    public void anAnswerWithoutACodeIsReportedAsAFailure() throws Exception {
        // A 502 with a plain-text body carries no code field, and the test expects 1417 for it.
        server.enqueue(new MockResponse().setResponseCode(502).setBody("Bad Gateway"));
        server.start();
        System.setProperty("cloud.server", "http://127.0.0.1:" + server.getPort());
        List<String> results = new ArrayList<>();
        assertEquals(0, LiveTaskHelper.addLiveStreamTask(0, "room-token", 42, task(1),
                (id, code) -> results.add("add " + code)));
        waitFor(results, 1);
        assertEquals("[add 1417]", results.toString());
    }

    /**
     * Every task built here has id t, so all requests fall on one task; the uid tells the versions
     * apart.
     */
    private static NERtcLiveStreamTaskInfo task(long uid) {
        NERtcLiveStreamUserTranscoding user = new NERtcLiveStreamUserTranscoding();
        user.uid = uid;
        user.adaption = NERtcLiveStreamUserTranscoding.NERtcLiveStreamVideoScaleMode.kNERtcLsModeVideoScaleCropFill;
        NERtcLiveStreamUserTranscoding silent = new NERtcLiveStreamUserTranscoding();
        silent.audioPush = false;
        silent.videoPush = false;
        NERtcLiveStreamTaskInfo info = new NERtcLiveStreamTaskInfo();
        info.taskId = "t";
        info.url = "rtmp://push.example/live";
        info.layout = new NERtcLiveStreamLayout();
        info.layout.width = 640;
        info.layout.height = 360;
        info.layout.backgroundImg = new NERtcLiveStreamImageInfo();
        info.layout.userTranscodingList = new ArrayList<>();
        info.layout.userTranscodingList.add(user);
        info.layout.userTranscodingList.add(silent);
        return info;
    }

    private static void waitFor(List<String> results, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds, idling the main looper on each round.
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("results: " + results, results.size() >= count);
    }
}
