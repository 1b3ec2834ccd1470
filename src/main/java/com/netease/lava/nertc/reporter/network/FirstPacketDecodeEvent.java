/*
 * Records when the first packet of a media type from a remote user was decoded, and gives it to
 * PluginManager with CycleEventReporter named as its reporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketDecodeEvent extends AbsEvent {

    public int mediaType;
    public long timeMs;
    public long remoteId;

    public FirstPacketDecodeEvent(int mediaType, long timeMs, long remoteId) {
        this.mediaType = mediaType;
        this.timeMs = timeMs;
        this.remoteId = remoteId;
    }

    public static void commit(int mediaType, long timeMs, long remoteId) {
        PluginManager.reportEvent(new FirstPacketDecodeEvent(mediaType, timeMs, remoteId));
    }

    /**
     * Overrides the inherited time with the caller-supplied timeMs, which is why extraJson does
     * not add the time as a field.
     */
    @Override
    public long getTime() {
        return timeMs;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        // Both values go in as numbers; for example, mediaType 1 and remoteId 42 give
        // "media_type":1 and "pull_uid":42.
        object.put("media_type", mediaType);
        object.put("pull_uid", remoteId);
    }
}
