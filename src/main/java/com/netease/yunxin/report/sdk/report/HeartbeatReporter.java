/*
 * Sends heartbeat events one at a time from a single HeartbeatEventTracker, each in its own POST,
 * with retries per event. addEvent hands the event to the tracker and calls report. report sends
 * the tracker's available event under the tracker's event name next to the common block, then
 * calls itself for the next one. A failed send is retried with the same JSON through
 * checkHeartbeatReportResult, which uses the event's own retry counter and backoff rather than the
 * shared retry arrays.
 */
package com.netease.yunxin.report.sdk.report;

import android.os.Handler;
import android.util.Log;

import com.netease.yunxin.report.util.HttpClient;
import com.netease.yunxin.report.util.ReportLogger;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;
import com.netease.yunxin.report.sdk.tracker.HeartbeatEventTracker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class HeartbeatReporter extends AbsEventReport {
    public static final String TAG = "HeartbeatReporter";
    public HeartbeatEventTracker heartbeatTracker;

    public HeartbeatReporter(Handler handler, File zipDir, ReportComponent component) {
        super(handler, zipDir, component);
    }

    @Override
    public void addEvent(AbsEvent event) {
        // Bypasses the base's tracker map and file upload. Nothing happens until setupTrackers has
        // set heartbeatTracker.
        if (released || event == null || heartbeatTracker == null) {
            return;
        }

        heartbeatTracker.addEvent(event);
        report();
    }

    @Override
    public void report() {
        HttpClient.HttpResponse result = null;
        JSONObject report = null;
        AbsEvent event = null;
        try {
            event = heartbeatTracker == null ? null : heartbeatTracker.getAvailableEvent();
            if (event == null) {
                return;
            }

            JSONObject entity = event.toJson();
            if (entity == null) {
                return;
            }
            JSONObject common = createCommonJson();

            report = new JSONObject();
            report.putOpt("common", common);
            report.put(heartbeatTracker.eventName(), entity);
            result = httpPost(report);
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogger.error(reportComponent.getSdkType(), logTag(), "reporter exception : " + Log.getStackTraceString(e));
        }

        // The recursive call keeps sending while the tracker yields events. It stops only through
        // the returns above, on a null event or null JSON.
        checkHeartbeatReportResult(false, result, event, report);
        report();
    }

    @Override
    public void setupTrackers(HashMap<Class, AbsEventTracker> trackers) {
        // Exactly one tracker is required, and it must be a HeartbeatEventTracker. A null map
        // empties the base map but leaves heartbeatTracker as it was.
        if (trackers != null && trackers.size() != 1) {
            throw new RuntimeException("heartbeat tracker count must be 1");
        }

        if (trackers != null) {
            heartbeatTracker = (HeartbeatEventTracker) trackers.values().toArray()[0];
        }


        super.setupTrackers(trackers);
    }

    @Override
    public String tag() {
        return TAG;
    }

    private void checkHeartbeatReportResult(boolean isRetryTask, HttpClient.HttpResponse result, AbsEvent event, JSONObject entityJson) {
        if (event == null || entityJson == null) {
            return;
        }

        ReportLogger.info(reportComponent.getSdkType(), logTag(), "reporter, len : " + entityJson.toString().length()
                + ", is retry : " + isRetryTask
                + " , result : " + (result == null ? " null " : result));
        boolean needRetry = needRetry(result);

        if (!needRetry) {
            return;
        }

        // With the default limit of 3, the event is resent at most three times, after 2.5–10 s,
        // 10–20 s and 20–40 s. Retries reuse the first payload, including its common time.
        event.markRetry();
        if (event.retryUseUp()) {
            return;
        }

        int nextRetryTime = event.nextRetryTime();
        boolean postRet = handler.postDelayed(() -> {
            HttpClient.HttpResponse response = null;
            try {
                response = httpPost(entityJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkHeartbeatReportResult(true, response, event, entityJson);
        }, nextRetryTime);

        ReportLogger.info(reportComponent.getSdkType(), logTag(), "next try : time  " + nextRetryTime + " , post ret : " + postRet);
    }
}
