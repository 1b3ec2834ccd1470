/*
 * Wires the RTC layer's telemetry into the report SDK under the fixed SDK type "nertc". install
 * creates the single report instance, maps each event class to a named tracker (either immediate
 * or cycle), and hooks in the crash catcher. All other static methods look the instance up again
 * on every call and degrade gracefully when it is absent: events are dropped with -1,
 * configuration calls do nothing, and clock queries fall back to the device clock. Because of
 * this, calls made before install or after unInstall do not throw.
 */
package com.netease.lava.nertc.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.crash.CrashEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.log.LogFileEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticManager;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.yunxin.catcher.sdk.YXCatcher;
import com.netease.yunxin.catcher.sdk.YXCatcherComponent;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.AbsEventReport;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Plugs the layer's telemetry into the report SDK: one report instance for the layer, a tracker
 * per event kind, the session (channel, uid) of the reports and the server clock.
 */
public class PluginManager {
    public static final String TAG = "PluginManager";
    public static final String SDK_TYPE = "nertc";
    public static final String SDK_VERSION = "3.8.1";

    public static void install(Context context, String appKey, String logDir) {
        // Makes install idempotent. A second call, even with another app key or log dir, is
        // ignored while an instance exists.
        if (ReportManager.getInstance(SDK_TYPE) != null) {
            return;
        }
        ReportComponent component = new ReportComponent.Builder(context, appKey, SDK_TYPE, SDK_VERSION,
                DeviceUtils.getDeviceId(context))
                .logCallback((priority, tag, msg) -> {
                    // Log.ERROR and Log.ASSERT go to the error trace; every lower priority,
                    // warnings included, goes to the info trace.
                    if (priority >= Log.ERROR) {
                        Trace.e(tag, msg);
                    } else {
                        Trace.i(tag, msg);
                    }
                })
                .build();
        ReportManager.createInstance(SDK_TYPE, component);
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);

        // Events of these classes go to the immediate trackers. The name given to each Tracker is
        // the event name it reports under. An event class should appear in only one of the two
        // maps.
        HashMap<Class, AbsEventTracker> immediate = new HashMap<>();
        immediate.put(LoginEvent.class, new Tracker("login"));
        immediate.put(ReLoginEvent.class, new Tracker("relogin"));
        immediate.put(LogoutEvent.class, new Tracker("logout"));
        immediate.put(LogFileEvent.class, new Tracker("log"));
        immediate.put(AudioDumpEvent.class, new Tracker("audio_dump"));
        immediate.put(CrashEvent.class, new Tracker("crash"));
        manager.setupImmediatelyEventTrackers(immediate);

        // Events of these classes are grouped into periodic batches. Their reportClass values (for
        // example ApiEvent, CallbackEvent and StatisticEvent) all name CycleEventReporter, which
        // matches this map.
        HashMap<Class, AbsEventTracker> cycle = new HashMap<>();
        cycle.put(ApiEvent.class, new Tracker("api"));
        cycle.put(CallbackEvent.class, new Tracker("callback"));
        cycle.put(FunctionEvent.class, new Tracker("function"));
        cycle.put(NetworkChangeEvent.class, new Tracker("network"));
        cycle.put(FirstPacketSentEvent.class, new Tracker("first_packet_sent"));
        cycle.put(FirstPacketRecvEvent.class, new Tracker("first_packet_recv"));
        cycle.put(FirstPacketDecodeEvent.class, new Tracker("first_packet_decode"));
        cycle.put(FirstRecvVideoFrameCompleteEvent.class, new Tracker("first_video_frame_complete"));
        cycle.put(FirstVideoToRenderEvent.class, new Tracker("first_video_render"));
        cycle.put(AudioDeviceEvent.class, new Tracker("audio_device"));
        cycle.put(DeviceStateEvent.class, new Tracker("device_state"));
        cycle.put(StatsChangeEvent.class, new Tracker("stats_change"));
        cycle.put(StatisticManager.StatisticEvent.class, new Tracker("statistic"));
        manager.setupCycleEventTrackers(cycle);
        // crashes in the layer are written by the crash catcher and reported as crash events
        YXCatcher.setup(SDK_TYPE, new YXCatcherComponent.Builder(context, SDK_TYPE,
                new ArrayList<>(Collections.singletonList("com.netease.lava")), new YXCatcherComponent.CrashHandler() {
            @Override
            public void onCrash(String name, File logFile, String sdkLogDir) {
                // A crash caught now is reported straight away as a crash event through the
                // immediate tracker registered above.
                reportEvent(new CrashEvent(name, logFile, sdkLogDir));
            }

            @Override
            public void onOldCrash(List<String> names, List<File> logFiles, String sdkLogDir) {
                // Crashes recorded in earlier runs arrive here as lists, and all of them are
                // reported together as one crash event.
                reportEvent(new CrashEvent(names, logFiles, sdkLogDir));
            }
        }).logDir(logDir).build());
        Trace.i(TAG, "install, log dir: " + logDir);
    }

    /**
     * Sends what is still held and stops the layer's report instance.
     */
    public static void unInstall() {
        // The catcher is released before the report instance, so that nothing from the catcher is
        // left to call reportEvent against an instance that is being torn down.
        YXCatcher.release(SDK_TYPE);
        ReportManager.releaseInstance(SDK_TYPE);
    }

    /**
     * The request id of a frequency event, 0 for other events, or a negative value when the event
     * was dropped (too frequent, or reporting not installed).
     */
    public static long reportEvent(AbsEvent event) {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        // Reporting is not installed, so the event is dropped and -1 is returned, which is the
        // negative "dropped" value.
        if (manager == null) {
            return -1;
        }
        return manager.addEvent(event);
    }

    public static void configReportInfo(String sessionId, long cid, long uid) {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        // Before install this does nothing and the session is not remembered, so it must be called
        // again after install.
        if (manager != null) {
            manager.configReportInfo(sessionId, cid, uid);
        }
    }

    public static void setServerStartTime(long serverTime) {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        if (manager != null) {
            manager.setServerStartTime(serverTime);
        }
    }

    public static long getEventTimestamp() {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        // Without an instance, this falls back to the device's wall clock rather than the
        // server-aligned one.
        return manager != null ? manager.getEventTimestamp() : System.currentTimeMillis();
    }

    /**
     * What to add to an elapsedRealtime value to get an event timestamp.
     */
    public static long getEventDiffTimeMS() {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        // The fallback is the wall clock minus the time since boot. For example, with
        // currentTimeMillis at 10,000,500 and elapsedRealtime at 500, the diff is 10,000,000. An
        // elapsed value of 800 then maps to a timestamp of 10,000,800.
        return manager != null ? manager.getEventDiffTimeMS()
                : System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The call has ended: its periodic events are sent now rather than at the next cycle.
     */
    public static void leaveRoomDone() {
        ReportManager manager = ReportManager.getInstance(SDK_TYPE);
        if (manager == null) {
            return;
        }
        AbsEventReport reporter;
        // The reporters map is shared with the report SDK, so it is read under that SDK's own
        // lock.
        synchronized (manager.reporters) {
            reporter = manager.reporters.get(CycleEventReporter.class);
        }
        if (reporter != null) {
            // The report is posted to the manager's handler, so it runs on that handler's thread
            // and not on the caller's. No report is posted when no cycle reporter is registered.
            manager.handler.post(reporter::report);
        }
    }

    /**
     * Supplies only the event name. Everything else comes from AbsEventTracker's defaults.
     */
    private static class Tracker extends AbsEventTracker {
        private final String name;

        Tracker(String name) {
            this.name = name;
        }

        @Override
        public String eventName() {
            return name;
        }
    }
}
