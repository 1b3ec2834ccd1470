/*
 * Reports a rejoin with the same room settings that a login carries, but without timing, network
 * or device details. commit builds the event and passes it to PluginManager.reportEvent, and
 * extraJson serializes the stored fields for the immediate reporter.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ReLoginEvent extends AbsEvent {
    public long cid;
    public String server;
    public boolean isMeetingMode;
    public boolean isAudioRecord;
    public boolean isVideoRecord;
    public boolean isHostSpeaker;
    public int recordType;
    public int result;


    public ReLoginEvent(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
    }

    public static void commit(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result) {
        PluginManager.reportEvent(new ReLoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord, isHostSpeaker, recordType, result));
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        // Keys and encodings match LoginEvent's room fields, with meeting_mode as 1 or 0 and the
        // other flags as booleans, so both events can be read the same way.
        jsonObject.put("meeting_mode", isMeetingMode ? 1 : 0);
        jsonObject.put("a_record", isAudioRecord);
        jsonObject.put("v_record", isVideoRecord);
        jsonObject.put("record_type", recordType);
        jsonObject.put("host_speaker", isHostSpeaker);
        jsonObject.put("server_ip", server);
        jsonObject.put("result", result);
        // reason is fixed at 1 for every rejoin, unlike LogoutEvent where the caller supplies the
        // value.
        jsonObject.put("reason", 1);
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
