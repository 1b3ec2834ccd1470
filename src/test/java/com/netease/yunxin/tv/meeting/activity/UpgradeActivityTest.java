/*
 * Robolectric tests that run UpgradeActivity against a MockWebServer: each test queues one
 * response, launches the activity with a download_url that points at that server, then turns the
 * main looper until the activity either starts an install intent or shows the failure status.
 * setUp gives each test the current server's base URL and initialises AppNetManager before any
 * activity is built. The four cases are a full download (request headers, saved bytes, progress
 * 100, install intent), an HTTP 404, a package file that can't be written, and a chunked body
 * whose length is unknown.
 */
package com.netease.yunxin.tv.meeting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.netease.yunxin.tv.meeting.R;
import com.netease.yunxin.tv.meeting.manager.AppNetManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /**
     * As a JUnit rule the MockWebServer is started before each test and shut down after it, so
     * every test gets a fresh server on its own port.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the first test's files dir in a static cache; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The port differs per test, so the base URL is set anew before AppNetManager is
        // initialised.
        System.setProperty("cloud.server", server.url("/").toString());
        AppNetManager.getInstance().init(true);
    }

    /**
     * Queues the one response the download will get, then runs the activity through create, start
     * and resume. The queue dispatcher hands that response to any path, so /download/app.apk is
     * only what the request line shows.
     */
    private UpgradeActivity start(MockResponse response) {
        server.enqueue(response);
        Intent intent = new Intent().putExtra("download_url", server.url("/download/app.apk").toString());
        ActivityController<UpgradeActivity> controller =
                Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void downloadSendsTheAppHeadersWritesThePackageShowsProgressToTheEndAndStartsTheInstaller() throws Exception {
        byte[] apk = new byte[100_000];
        // The cast wraps every 256 bytes, so the body is not uniform: i = 200 gives -56 and i =
        // 256 gives 0 again.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        UpgradeActivity activity = start(new MockResponse().setBody(new Buffer().write(apk)));
        // peek leaves the intent in place, so the next line can still take it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Runs any main-looper work still queued after the installer was started, so the bar shows
        // its final value.
        ShadowLooper.idleMainLooper();
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_upgrade)).getProgress());
        // Only one request was made, so this is the download itself.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getHeader("clientType"));
        assertEquals("1520", request.getHeader("appVersionCode"));
        assertEquals("1.5.2", request.getHeader("appVersionName"));
        // The whole body must land in files/download/meeting_tv.apk byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "download/meeting_tv.apk").toPath()));
    }

    @Test
    public void failedDownloadShowsTheFailureAndInstallsNothing() {
        // A 404 with an empty body.
        UpgradeActivity activity = start(new MockResponse().setResponseCode(404));
        waitUntil(() -> activity.getString(R.string.upgrade_failed).equals(status(activity)));
        // No intent at all was started, so no installer was launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void writeFailureShowsTheFailureAndInstallsNothing() throws Exception {
        // a plain file where the download folder should be: the package can't be written
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "download").createNewFile());
        UpgradeActivity activity = start(new MockResponse().setBody(new Buffer().write(new byte[10_000])));
        waitUntil(() -> activity.getString(R.string.upgrade_failed).equals(status(activity)));
        // One more pass so that an install intent posted after the failure text would be seen
        // before the null check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownLengthReportsNoPercentButStillInstalls() {
        // Sent as chunked with no Content-Length: 50,000 bytes in 4096-byte chunks is 12 full
        // chunks plus one of 848.
        UpgradeActivity activity = start(new MockResponse().setChunkedBody(new Buffer().write(new byte[50_000]), 4096));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // With no total length, the test expects the bar to stay at 0 even though the file is
        // installed.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.pb_upgrade)).getProgress());
    }

    private static String status(UpgradeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_upgrade_status)).getText().toString();
    }

    /**
     * Robolectric's main looper runs posted work only when idled, so each pass idles it and then
     * sleeps 10 ms to let the download thread go on. It gives up after 10 s, and the final check
     * reads the condition once more so a timeout fails as an assertion. An interrupt also becomes
     * an AssertionError.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
