/*
 * Starts the local cloud server on a free port, points the plugin layer at it through the
 * cloud.server system property, and checks what arrives at the cloud's /report endpoint. One test
 * commits an uploaded call log and expects a log event carrying the call's cid and uid and an
 * uploaded file URL. It then checks API event throttling, and that leaving the room sends every
 * accepted event. The other test feeds an exception to the default uncaught handler after install
 * and expects a crash event whose file was uploaded. tearDown uninstalls the layer, stops the
 * cloud and clears the property, so each test starts afresh.
 */
package com.netease.lava.nertc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.reporter.api.ApiEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    /**
     * Gives each test its own root directory, used both for the log file and as the directory
     * passed to install.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PluginManager.unInstall();
        Cloud.stop();
        System.clearProperty("cloud.server");
    }

    @Test
    public void callLogIsUploadedAndReportedWithTheCallAndApiEventsAreThrottled() throws Exception {
        // Port 0 lets the cloud pick a free port, which it returns. Both tests set the property to
        // that port before calling install.
        int port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        File log = tmp.newFile("nertc_sdk.log");
        Files.write(log.toPath(), "call log".getBytes("UTF-8"));

        PluginManager.install(RuntimeEnvironment.getApplication(), "app-key", tmp.getRoot().getPath());
        // The cid 42 and uid 7 here match those passed to commit below, and the log event must
        // carry them back.
        PluginManager.configReportInfo("session", 42, 7);
        UploadFileRequest.commit(log.getPath(), UploadType.LOG, 42, 7);

        JSONObject event = awaitEvent(port, "log");
        assertEquals(42, event.getLong("cid"));
        assertEquals(7, event.getLong("uid"));
        assertTrue(event.getString("filename").startsWith("http://127.0.0.1:" + port + "/nos/files/"));

        // The first ten joinChannel events are accepted with a positive result, and the eleventh,
        // sent at once, gets a negative one. Setting disableFrequency lets one more through.
        for (int i = 0; i < 10; i++) {
            assertTrue(PluginManager.reportEvent(new ApiEvent("joinChannel", 0, new HashMap<>())) > 0);
        }
        assertTrue(PluginManager.reportEvent(new ApiEvent("joinChannel", 0, new HashMap<>())) < 0);
        ApiEvent unlimited = new ApiEvent("joinChannel", 0, new HashMap<>());
        unlimited.setDisableFrequency(true);
        assertTrue(PluginManager.reportEvent(unlimited) > 0);

        // leaving the room sends the periodic events at once; the dropped one is not among them
        PluginManager.leaveRoomDone();
        int apiEvents = 0;
        // Polls up to 100 times at 50 ms and stops at the first fetch that holds any api events,
        // summing them over every report in that fetch.
        for (int i = 0; i < 100 && apiEvents == 0; i++) {
            Thread.sleep(50);
            JSONArray reports = new JSONArray(get("http://127.0.0.1:" + port + "/report"));
            for (int r = 0; r < reports.length(); r++) {
                JSONArray api = reports.getJSONObject(r).getJSONObject("event").optJSONArray("api");
                apiEvents += api == null ? 0 : api.length();
            }
        }
        // The ten accepted events plus the unlimited one make 11; the refused event must not be
        // among them.
        assertEquals(11, apiEvents);
    }

    @Test
    public void crashInTheLayerIsReportedAsCrashEvent() throws Exception {
        int port = Cloud.start(0);
        System.setProperty("cloud.server", "http://127.0.0.1:" + port);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op default handler is in place while install runs, and the finally block puts the
        // runner's own handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            PluginManager.unInstall(); // an engine another test left running
            PluginManager.install(RuntimeEnvironment.getApplication(), "app-key", tmp.getRoot().getPath());
            // Calls the handler that is the default after install directly instead of throwing, so
            // the test thread goes on to poll for the crash event.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            JSONObject crash = awaitEvent(port, "crash");
            assertTrue(crash.toString(), crash.getString("filename").contains("/nos/files/"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** the first event of that name the cloud's report server received, from the layer's reports */
    private static JSONObject awaitEvent(int port, String name) throws Exception {
        // Polls /report up to 100 times at 50 ms, about five seconds. It returns element 0 of the
        // first report whose event object holds an array under that name.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            JSONArray reports = new JSONArray(get("http://127.0.0.1:" + port + "/report"));
            for (int r = 0; r < reports.length(); r++) {
                JSONArray events = reports.getJSONObject(r).getJSONObject("event").optJSONArray(name);
                if (events != null) {
                    // A matching report must also be tagged with sdk_type nertc in its common
                    // object.
                    assertEquals("nertc", reports.getJSONObject(r).getJSONObject("common").getString("sdk_type"));
                    return events.getJSONObject(0);
                }
            }
        }
        throw new AssertionError("no " + name + " event reached the cloud");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
