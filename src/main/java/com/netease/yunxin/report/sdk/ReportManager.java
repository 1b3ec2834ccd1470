package com.netease.yunxin.report.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import com.netease.yunxin.report.sdk.report.AbsEventReport;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;
import com.netease.yunxin.report.util.ReportLogger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * One instance per sdk type. It owns the reporters (one per reporter class) and their handler
 * thread, and routes each event to the reporter its reportClass() names.
 */
public class ReportManager {
    public static final String TAG = "ReportManager";
    public static final HashMap<String, ReportManager> INSTANCES = new HashMap<>();

    public ReportComponent component;
    public Handler handler;
    public File zipDir;
    public final HashMap<Class, AbsEventReport> reporters = new HashMap<>();
    // 频控: 每个 tag 在 period 内已上报事件的时间
    public final HashMap<String, LinkedList<Long>> frequencyTimes = new HashMap<>();
    public long requestId = 0;
    // 事件时间 = elapsedRealtime + diff, 对时前为本地时间
    public volatile long eventDiffTimeMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    public ReportManager(ReportComponent component) {
        this.component = component;
        HandlerThread thread = new HandlerThread("report_" + component.getSdkType());
        thread.start();
        handler = new Handler(thread.getLooper());
        zipDir = new File(component.getContext().getCacheDir(), "report_zip_" + component.getSdkType());
    }

    /**
     * Only the first call for a sdk type creates its instance.
     */
    public static synchronized void createInstance(String sdkType, ReportComponent component) {
        if (INSTANCES.get(sdkType) == null) {
            INSTANCES.put(sdkType, new ReportManager(component));
        }
    }

    public static synchronized ReportManager getInstance(String sdkType) {
        return INSTANCES.get(sdkType);
    }

    /**
     * Sends what the reporters still hold, then stops the instance's thread.
     */
    public static void releaseInstance(String sdkType) {
        ReportManager manager;
        synchronized (ReportManager.class) {
            manager = INSTANCES.remove(sdkType);
        }
        if (manager == null) {
            return;
        }
        manager.handler.post(() -> {
            for (AbsEventReport reporter : manager.reporters.values()) {
                reporter.release();
            }
        });
        manager.handler.getLooper().quitSafely();
    }

    public void setupImmediatelyEventTrackers(HashMap<Class, AbsEventTracker> trackers) {
        setupTrackers(ImmediatelyEventReporter.class, trackers);
    }

    public void setupCycleEventTrackers(HashMap<Class, AbsEventTracker> trackers) {
        setupTrackers(CycleEventReporter.class, trackers);
    }

    private void setupTrackers(Class reportClass, HashMap<Class, AbsEventTracker> trackers) {
        AbsEventReport reporter;
        synchronized (reporters) {
            reporter = reporters.get(reportClass);
            if (reporter == null) {
                reporter = reportClass == CycleEventReporter.class
                        ? new CycleEventReporter(handler, zipDir, component)
                        : new ImmediatelyEventReporter(handler, zipDir, component);
                reporters.put(reportClass, reporter);
            }
        }
        AbsEventReport finalReporter = reporter;
        handler.post(() -> {
            finalReporter.setupTrackers(trackers);
            finalReporter.startMonitor();
        });
    }

    /**
     * Hands the event to its reporter on the handler thread. A frequency event gets a request id,
     * which is returned, or -1 when its tag already had times() events within period() seconds.
     * Other events return 0; an event without a reporter returns -1.
     */
    public long addEvent(AbsEvent event) {
        long id = 0;
        if (event instanceof AbsFrequencyEvent) {
            id = checkFrequency((AbsFrequencyEvent) event);
            if (id < 0) {
                return id;
            }
        }
        AbsEventReport reporter;
        synchronized (reporters) {
            reporter = reporters.get(event.reportClass());
        }
        if (reporter == null) {
            ReportLogger.error(component.getSdkType(), TAG, "no reporter for event : " + event.getClass().getSimpleName());
            return -1;
        }
        handler.post(() -> reporter.addEvent(event));
        return id;
    }

    private synchronized long checkFrequency(AbsFrequencyEvent event) {
        if (!event.isDisableFrequency()) {
            long now = SystemClock.elapsedRealtime();
            LinkedList<Long> times = frequencyTimes.get(event.tag());
            if (times == null) {
                times = new LinkedList<>();
                frequencyTimes.put(event.tag(), times);
            }
            while (!times.isEmpty() && now - times.getFirst() >= event.period() * 1000L) {
                times.removeFirst();
            }
            if (times.size() >= event.times()) {
                return -1;
            }
            times.add(now);
        }
        event.setRequestId(++requestId);
        return requestId;
    }

    /**
     * Session id and base info (uid, cid) of the reports from now on.
     */
    public void configReportInfo(String sessionId, long cid, long uid) {
        handler.post(() -> {
            synchronized (reporters) {
                for (AbsEventReport reporter : reporters.values()) {
                    reporter.setSessionId(sessionId);
                    reporter.configBaseInfo(uid, cid);
                }
            }
        });
    }

    /**
     * Sets the server time now, so event timestamps follow the server clock.
     */
    public void setServerStartTime(long serverTime) {
        eventDiffTimeMs = serverTime - SystemClock.elapsedRealtime();
    }

    /**
     * What to add to an elapsedRealtime value to get an event timestamp.
     */
    public long getEventDiffTimeMS() {
        return eventDiffTimeMs;
    }

    public long getEventTimestamp() {
        return SystemClock.elapsedRealtime() + eventDiffTimeMs;
    }
}
