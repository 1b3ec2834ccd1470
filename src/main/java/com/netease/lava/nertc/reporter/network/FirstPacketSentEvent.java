/*
 * Reports that the first packet of a media type was sent, handing it to PluginManager with
 * CycleEventReporter as its reporter.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketSentEvent extends AbsEvent {

    public int mediaType;

    public FirstPacketSentEvent(int mediaType) {
        this.mediaType = mediaType;
    }

    public static void commit(int mediaType) {
        PluginManager.reportEvent(new FirstPacketSentEvent(mediaType));
    }


    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        // Only media_type is added; unlike the receive events there is no remote user, so there is
        // no pull_uid.
        object.put("media_type", mediaType);
    }
}
