/*
 * Checks the crash catcher end to end. Two components are set up, an exception is fed to the
 * default uncaught handler, and only the rtc component is told, before the handler that was
 * installed earlier runs. The crash is written as a fresh log file that starts with the
 * component's header. After release and a new setup, the same file comes back through onOldCrash,
 * renamed as dirty.
 */
package com.netease.yunxin.catcher.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.yunxin.catcher.crash.CrashDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YXCatcherTest {
    /**
     * Holds one entry per callback, as type, kind, first crash name and log directory; files
     * collects the crash files those callbacks pass.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<File> files = new CopyOnWriteArrayList<>();
    /**
     * Either callback counts this down. It reaches zero once and is never re-armed, so the second
     * phase polls calls instead.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private YXCatcherComponent component(String type, String tag) {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> header = new HashMap<>();
        header.put("sdk", type);
        YXCatcherComponent.CrashHandler handler = new YXCatcherComponent.CrashHandler() {
            @Override
            public void onCrash(String name, File logFile, String sdkLogDir) {
                calls.add(type + " crash " + name + " " + sdkLogDir);
                files.add(logFile);
                done.countDown();
            }

            @Override
            public void onOldCrash(List<String> names, List<File> logFiles, String sdkLogDir) {
                calls.add(type + " old " + names.get(0) + " " + sdkLogDir);
                files.addAll(logFiles);
                done.countDown();
            }
        };
        // Each component writes its type into the log header under the key sdk and names /sdk/log
        // as the SDK log directory, which the callbacks echo back.
        return new YXCatcherComponent.Builder(context, type, new ArrayList<>(Collections.singletonList(tag)), handler)
                .crashLogHeader(header).logDir("/sdk/log").build();
    }

    @Test
    public void crashWritesTheFreshFileAndTheNextSetupReportsItAsOld() throws Exception {
        List<Throwable> chained = new CopyOnWriteArrayList<>();
        List<Integer> toldBeforeChain = new CopyOnWriteArrayList<>();
        // components other tests left set up (the RTC layer's) go first
        new ArrayList<>(YXCatcher.CRASH_COMPONENT.keySet()).forEach(YXCatcher::release);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Records the chained exception and how many component calls had already been made at that
        // moment.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            chained.add(e);
            toldBeforeChain.add(calls.size());
        });
        YXCatcher.setup("rtc", component("rtc", "YXCatcherTest"));
        // The other component's tag is not expected to match, so it must stay silent; the single
        // recorded call checked below depends on this.
        YXCatcher.setup("other", component("other", "no.such.tag"));

        Throwable crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        CountDownLatch idle = new CountDownLatch(1);
        // A handler runs posted messages in order, so this countdown runs only after the work
        // already queued on the dispatcher, and the checks below see its final state.
        CrashDispatcher.instance.handler.post(idle::countDown);
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(crash), chained);
        // on a device the previous handler ends the process: the component is told before it runs
        assertEquals(Collections.singletonList(1), toldBeforeChain);
        assertEquals(1, calls.size());
        // An entry reads "rtc crash <name> /sdk/log", so index 2 of the split is the crash name,
        // which must be 32 characters long.
        String name = calls.get(0).split(" ")[2];
        assertEquals("rtc crash " + name + " /sdk/log", calls.get(0));
        assertEquals(32, name.length());
        assertEquals(name + "_yx_fresh_crash.log", files.get(0).getName());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8");
        assertTrue(text, text.startsWith("sdk: rtc\n") && text.contains("IllegalStateException: boom"));

        // The next start (a new setup) hands the crash over as an old one, renamed dirty.
        YXCatcher.release("rtc");
        YXCatcher.release("other");
        calls.clear();
        files.clear();
        YXCatcher.setup("rtc", component("rtc", "YXCatcherTest"));
        // Polls up to 100 times at 50 ms for the old-crash callback.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        YXCatcher.release("rtc");
        // Restored before the assertions, so a failing assertion leaves the test handler behind
        // for no other test.
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertEquals("rtc old " + name + " /sdk/log", calls.get(0));
        assertEquals(name + "_yx_dirty_crash.log", files.get(0).getName());
        // Only the suffix of the name changes from fresh to dirty; the file's text stays the same.
        assertEquals(text, new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8"));
    }
}
