/*
 * Reports on a fixed 60-second cycle, and earlier when enough events arrive. startMonitor posts
 * the first cycle, each cycleReport reports and posts itself again until released, and every
 * report resets the event counter.
 */
package com.netease.yunxin.report.sdk.report;

import android.os.Handler;
import android.os.SystemClock;

import com.netease.yunxin.report.util.ReportLogger;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.event.AbsEvent;

import java.io.File;

public class CycleEventReporter extends AbsEventReport{
    public static final String TAG = "CycleEventReporter";
    public int eventCount;
    public static final int REPORT_INTERVAL = 60 * 1000;

    public CycleEventReporter(Handler handler, File zipDir, ReportComponent component) {
        super(handler,zipDir,component);
    }

    private void cycleReport(){
        if(released) {
            return;
        }

        long start = SystemClock.elapsedRealtime();
        report();
        // The time spent inside report is subtracted so that cycles start about 60 s apart. A
        // report taking 1500 ms gives a next delay of 58500 ms, and one taking over 60 s gives 0.
        long interval = REPORT_INTERVAL - (SystemClock.elapsedRealtime() - start);
        if(interval <= 0L) {
            interval = 0L;
        }

        handler.postDelayed(()->cycleReport(),interval);
    }

    @Override
    public void addEvent(AbsEvent event) {
        super.addEvent(event);
        // The event is counted even when the base dropped it. With a threshold of 50, the 51st
        // event triggers an early report.
        eventCount++;
        if(eventCount > reportComponent.getEventThresholdCount()) {
            ReportLogger.info(reportComponent.getSdkType(), TAG,"event count is larger than "+ reportComponent.getEventThresholdCount());
            report();
        }
    }

    @Override
    public void report() {
        super.report();
        eventCount = 0;
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void startMonitor() {
        handler.postDelayed(()->cycleReport(),REPORT_INTERVAL);
    }
}
