/*
 * Reports as soon as an event arrives, except for file events. Those are reported only after their
 * upload succeeds, so the report can carry the file URL.
 */
package com.netease.yunxin.report.sdk.report;

import android.os.Handler;

import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;

import java.io.File;

public class ImmediatelyEventReporter extends AbsEventReport {

    public static final String TAG = "ImmediatelyEventReporter";

    public ImmediatelyEventReporter(Handler handler, File zipDir, ReportComponent component) {
        super(handler, zipDir, component);
    }

    @Override
    public void addEvent(AbsEvent event) {
        // Checked here as well as in the base because the report below would otherwise still run
        // after release.
        if (released) {
            return;
        }
        super.addEvent(event);
        if (!(event instanceof AbsFileEvent)) {
        report();
        }
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void onFileUploadSuccess(AbsFileEvent event) {
        super.onFileUploadSuccess(event);
        report();
    }
}
