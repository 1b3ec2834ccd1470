/*
 * Reports that the first packet of a media type arrived from a remote user, passed to
 * PluginManager with CycleEventReporter as its reporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketRecvEvent extends AbsEvent {

    public int mediaType;
    public long remoteId;

    public FirstPacketRecvEvent(int mediaType, long remoteId) {
        this.mediaType = mediaType;
        this.remoteId = remoteId;
    }

    /**
     * Static shortcut that builds and reports the event in one call.
     */
    public static void commit(int mediaType, long remoteId) {
        PluginManager.reportEvent(new FirstPacketRecvEvent(mediaType, remoteId));
    }


    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        // Same keys as the decode event, but with no time override, so the event keeps its
        // inherited time.
        object.put("media_type", mediaType);
        object.put("pull_uid", remoteId);
    }
}
