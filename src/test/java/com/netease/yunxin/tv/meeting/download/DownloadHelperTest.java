package com.netease.yunxin.tv.meeting.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.yunxin.tv.meeting.manager.AppNetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Rule
    public MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onStartDownload() {
            events.add("start");
        }

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }

        @Override
        public void onFinishDownload() {
            events.add("finish");
        }

        @Override
        public void onFail(String errorInfo) {
            events.add("fail:" + errorInfo);
        }
    };

    @Test
    public void downloadSendsAppHeadersWritesTheFileAndReportsProgress() throws Exception {
        System.setProperty("cloud.server", server.url("/").toString());
        AppNetManager.getInstance().init(true);
        byte[] apk = new byte[200_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        File out = new File(tmp.getRoot(), "download/app.apk");

        new DownloadHelper(listener).download(server.url("/files/app.apk").toString(), out.getPath());
        waitFor("finish");

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("1", request.getHeader("clientType"));
        assertEquals("1520", request.getHeader("appVersionCode"));
        assertEquals("1.5.2", request.getHeader("appVersionName"));
        assertEquals("[start, finish]", events.toString());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(out.toPath()));
    }

    private void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains(event));
    }
}
