/*
 * Carries the remote user id for the first fully received video frame, names CycleEventReporter as
 * its reporter, and offers no commit helper.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstRecvVideoFrameCompleteEvent extends AbsEvent {

    public final long remoteUid;

    public FirstRecvVideoFrameCompleteEvent(long remoteUid) {
        this.remoteUid = remoteUid;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        // The uid is written as a string; for example, 42 becomes "42", unlike the numeric
        // pull_uid.
        object.put("remote_uid", String.valueOf(remoteUid));
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
