/*
 * Tests the reporting SDK under Robolectric against an HTTP server started on a free loopback port
 * for each test. The "cloud.server" property points new components at that server, or at port 1 so
 * that sends fail. Each test gives a reporter or ReportManager a map from event class to a Tracker
 * whose name keys the event array in the report. It then adds events and reads back, with a GET on
 * /report, the JSON array of reports received so far. Retry and cycle timers are driven by idling
 * the Robolectric main looper.
 */
package com.netease.yunxin.report.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import com.netease.yunxin.report.sdk.report.AbsEventReport;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cloud.Cloud;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private int port;

    /**
     * The reporter class is chosen for each instance; extraJson writes "name", which the tests
     * read back from the report's event array.
     */
    public static class NameEvent extends AbsEvent {
        public String name;
        public Class reporter;

        public NameEvent(String name, Class reporter) {
            this.name = name;
            this.reporter = reporter;
        }

        @Override
        public void extraJson(JSONObject json) throws org.json.JSONException {
            json.put("name", name);
        }

        @Override
        public Class reportClass() {
            return reporter;
        }
    }

    /**
     * A file event over the single file at path, sent through the immediate reporter; the test
     * expects a zip upload whose URL appears as "filename".
     */
    public static class LogEvent extends AbsFileEvent {
        public String path;

        @Override
        public List<String> getOriginFiles() {
            return Collections.singletonList(path);
        }

        @Override
        public void extraJson(JSONObject json) {
        }

        @Override
        public Class reportClass() {
            return ImmediatelyEventReporter.class;
        }
    }

    /**
     * Frequency-limited under the tag "api"; the test shows ten accepted in one period and the
     * eleventh refused.
     */
    public static class ApiEvent extends AbsFrequencyEvent {
        @Override
        public void extraJson(JSONObject json) {
        }

        @Override
        public String tag() {
            return "api";
        }

        @Override
        public Class reportClass() {
            return CycleEventReporter.class;
        }
    }

    /**
     * Supplies only the name, such as "action" or "log", under which events of its class are
     * grouped in a report's "event" object.
     */
    public static class Tracker extends AbsEventTracker {
        public String name;

        public Tracker(String name) {
            this.name = name;
        }

        @Override
        public String eventName() {
            return name;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Passing 0 lets the server pick the port, which is returned and then used by useCloud.
        port = Cloud.start(0);
        useCloud(true);
    }

    @After
    public void tearDown() {
        Cloud.stop();
    }

    private void useCloud(boolean up) {
        // Only the property changes; a reporter built earlier keeps the server it already holds,
        // which is why the retry test reassigns mServer.
        System.setProperty("cloud.server", "http://127.0.0.1:" + (up ? port : 1));
    }

    private ReportComponent component() {
        return new ReportComponent.Builder(RuntimeEnvironment.getApplication(), "key1", "test", "1.0", "dev1").build();
    }

    /**
     * Trackers are registered before startMonitor, and each helper call registers exactly one
     * event class.
     */
    private <T extends AbsEventReport> T reporter(T reporter, Class event, String name) {
        HashMap<Class, AbsEventTracker> trackers = new HashMap<>();
        trackers.put(event, new Tracker(name));
        reporter.setupTrackers(trackers);
        reporter.startMonitor();
        return reporter;
    }

    private Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Each successful send adds one element, so the length counts the reports the server has
     * received.
     */
    private JSONArray reports() throws Exception {
        return new JSONArray(get("http://127.0.0.1:" + port + "/report"));
    }

    private int reportCount() throws Exception {
        return reports().length();
    }

    @Test
    public void eventsReachTheCloudThroughReportManagerWithTheCommonFields() throws Exception {
        ReportManager.createInstance("test", component());
        ReportManager manager = ReportManager.getInstance("test");
        HashMap<Class, AbsEventTracker> trackers = new HashMap<>();
        trackers.put(NameEvent.class, new Tracker("action"));
        manager.setupImmediatelyEventTrackers(trackers);
        manager.configReportInfo("session1", 7, 9);

        assertEquals(0, manager.addEvent(new NameEvent("join", ImmediatelyEventReporter.class)));
        // The send has not finished when addEvent returns, so this polls every 50 ms for about 5 s
        // at most.
        for (int i = 0; i < 100 && reportCount() == 0; i++) {
            Thread.sleep(50);
        }
        ReportManager.releaseInstance("test");

        JSONObject report = reports().getJSONObject(0);
        JSONObject common = report.getJSONObject("common");
        assertEquals("2.0", common.getString("ver"));
        assertEquals("test", common.getString("sdk_type"));
        assertEquals("dev1", common.getString("device_id"));
        assertEquals("session1", common.getString("session_id"));
        JSONObject event = report.getJSONObject("event").getJSONArray("action").getJSONObject(0);
        assertEquals("join", event.getString("name"));
        // configReportInfo("session1", 7, 9) comes back as cid 7 and uid 9.
        assertEquals(9, event.getLong("uid"));
        assertEquals(7, event.getLong("cid"));
    }

    @Test
    public void failedReportsRetryWithGrowingDelaysAndStopAfterTheRetryCount() throws Exception {
        useCloud(false);
        ImmediatelyEventReporter reporter = reporter(new ImmediatelyEventReporter(main(), tmp.getRoot(), component()),
                NameEvent.class, "action");
        reporter.addEvent(new NameEvent("a", ImmediatelyEventReporter.class));

        // retryReportTasks is keyed by due time in elapsedRealtime, so key minus now is the delay.
        // Each failure lengthens it: 2.5–10 s, then 10–20 s, then 20–40 s. Idling by that delay
        // runs the retry, which fails again.
        long[][] ranges = {{2500, 10000}, {10000, 20000}, {20000, 40000}};
        for (long[] range : ranges) {
            assertEquals(1, reporter.retryReportTasks.size());
            long delay = reporter.retryReportTasks.keyAt(0) - SystemClock.elapsedRealtime();
            assertTrue("delay " + delay, delay >= range[0] && delay < range[1]);
            ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        }
        // The fourth failure uses up the retries: the event is dropped and nothing is scheduled.
        assertEquals(0, reporter.retryReportTasks.size());
        // Integer.MAX_VALUE from nextRetryTime marks that no further retry is due.
        assertTrue(reporter.trackerMap.get(NameEvent.class).nextRetryTime() == Integer.MAX_VALUE);

        // A retry that succeeds clears the event.
        reporter.addEvent(new NameEvent("b", ImmediatelyEventReporter.class));
        useCloud(true);
        reporter.mServer = component().getServer();
        // Ten seconds reaches past the first retry window, whose upper bound is 10 s.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, reportCount());
        assertEquals(0, reporter.retryReportTasks.size());
    }

    @Test
    public void cycleReporterReportsEveryMinuteAndPastTheThreshold() throws Exception {
        CycleEventReporter reporter = reporter(new CycleEventReporter(main(), tmp.getRoot(), component()),
                NameEvent.class, "action");
        // Fifty events stay queued with nothing sent; the fifty-first crosses the threshold and
        // all 51 go out in one report.
        for (int i = 0; i < 50; i++) {
            reporter.addEvent(new NameEvent("e" + i, CycleEventReporter.class));
        }
        assertEquals(0, reportCount());
        reporter.addEvent(new NameEvent("e50", CycleEventReporter.class));
        assertEquals(1, reportCount());
        assertEquals(51, reports().getJSONObject(0).getJSONObject("event").getJSONArray("action").length());

        reporter.addEvent(new NameEvent("late", CycleEventReporter.class));
        // A minute of device time fires the cycle, which sends the single queued "late" event.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, reportCount());
    }

    @Test
    public void emptyTrackersSendNothingAndScheduleNoRetry() throws Exception {
        ImmediatelyEventReporter reporter = reporter(new ImmediatelyEventReporter(main(), tmp.getRoot(), component()),
                NameEvent.class, "action");
        // With no queued events neither call sends anything, so the failing server never triggers
        // a retry.
        reporter.report();
        useCloud(false);
        reporter.report();
        assertEquals(0, reportCount());
        assertEquals(0, reporter.retryReportTasks.size());
    }

    @Test
    public void fileEventIsReportedWithItsUrlOnlyAfterTheUploadAndRetriesAFailedUpload() throws Exception {
        File log = tmp.newFile("app.log");
        Files.write(log.toPath(), "line".getBytes());
        LogEvent event = new LogEvent();
        event.path = log.getPath();
        ImmediatelyEventReporter reporter = reporter(new ImmediatelyEventReporter(main(), new File(tmp.getRoot(), "zip"),
                component()), LogEvent.class, "log");
        useCloud(false);
        // The upload fails, so the event holds no URL, has one failed attempt counted and waits as
        // a file retry. It is not reported until its upload succeeds.
        reporter.addEvent(event);

        assertNull(event.fileUrl);
        assertEquals(1, event.fileRetriedCount);
        assertEquals(1, reporter.retryFileTasks.size());
        assertEquals(0, reportCount());

        useCloud(true);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, reportCount());
        String url = reports().getJSONObject(0).getJSONObject("event").getJSONArray("log")
                .getJSONObject(0).getString("filename");
        // "PK" is the zip local-header signature. The log file itself is kept and the temporary
        // zip is deleted.
        assertTrue(get(url).startsWith("PK"));
        assertTrue(log.exists());
        assertTrue(!event.getZipFile().exists());
    }

    @Test
    public void frequencyEventsAreLimitedPerTagAndPeriod() {
        ReportManager.createInstance("freq", component());
        ReportManager manager = ReportManager.getInstance("freq");
        // An empty tracker map still lets addEvent accept and refuse events for the frequency
        // check.
        manager.setupCycleEventTrackers(new HashMap<>());
        for (int i = 0; i < 10; i++) {
            assertTrue(manager.addEvent(new ApiEvent()) > 0);
        }
        // The eleventh ApiEvent in the same period is refused with -1.
        assertEquals(-1, manager.addEvent(new ApiEvent()));
        ApiEvent always = new ApiEvent();
        // Disabling the frequency check lets this event through even though the limit is reached.
        always.setDisableFrequency(true);
        assertTrue(manager.addEvent(always) > 0);
        // After 10 s a new period has begun, so the tag accepts events again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(manager.addEvent(new ApiEvent()) > 0);
        ReportManager.releaseInstance("freq");
    }
}
