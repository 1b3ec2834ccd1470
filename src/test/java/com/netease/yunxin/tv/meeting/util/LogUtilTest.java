/*
 * Checks LogUtil's file output: a 1000-byte log file is seeded with 500 'a' then 500 'b', LogUtil
 * is started with INFO as the lowest level and 1000 as the size limit, and one debug and one info
 * line are logged. The test expects the file to keep its last half, drop the debug line and
 * contain the info line.
 */
package com.netease.yunxin.tv.meeting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void logLinesGoToTheLogDirAndAnOversizedFileKeepsItsLastHalf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(LogUtil.getLogDir(context), LogUtil.LOG_FILE_NAME);
        file.getParentFile().mkdirs();
        byte[] old = new byte[1000];
        Arrays.fill(old, 0, 500, (byte) 'a');
        Arrays.fill(old, 500, 1000, (byte) 'b');
        Files.write(file.toPath(), old);

        LogUtil.init(context, Log.INFO, 1000);
        LogUtil.d("Test", "hidden");
        LogUtil.i("Test", "hello log");
        CountDownLatch written = new CountDownLatch(1);
        // The latch task is posted behind whatever the two log calls queued on the same handler,
        // so once it runs those writes are done.
        LogUtil.sLogHandler.post(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));

        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The first 500 characters must be the 'b' half, and the next one must not be a 'b'. That
        // means exactly the older 500 'a' bytes were dropped.
        assertEquals(new String(old, 500, 500, "UTF-8"), text.substring(0, 500));
        assertTrue(text.charAt(500) != 'b');
        assertTrue(text, text.contains("hello log") && !text.contains("hidden"));
    }
}
