/*
 * Holds the remote user id for the first video sent to render, with CycleEventReporter as its
 * reporter; the uid is fixed at construction and there is no commit helper.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstVideoToRenderEvent extends AbsEvent {

    public final long remoteUid;

    public FirstVideoToRenderEvent(long remoteUid) {
        this.remoteUid = remoteUid;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        // Stored as text, unlike the numeric pull_uid of the packet events.
        object.put("remote_uid", String.valueOf(remoteUid));
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
