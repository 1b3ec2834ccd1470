/*
 * Captures the outcome of joining a room as a report event. commit builds the event and hands it
 * to PluginManager.reportEvent. The constructor stamps the event timestamp and turns the
 * connection type into a network label, and extraJson later writes device, app and join fields
 * into the given JSON object. Time and network are fixed when the event is built, while device and
 * app details are read only at serialization.
 */
package com.netease.lava.nertc.reporter.channel;

import android.os.Build;

import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends AbsEvent {

    public String network;
    public int channelProfile;
    public boolean emulator;

    public String server;
    public boolean isMeetingMode;
    public boolean isAudioRecord;
    public boolean isVideoRecord;
    public boolean isHostSpeaker;
    public int recordType;
    public int result;
    public long elapsed;
    public long time;
    public long signalTimeElapsed;

    /**
     * Builds and submits in one step. Its parameter list mirrors the constructor's order exactly,
     * so adding a field means changing both signatures and the call between them.
     */
    public static void commit(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result, long elapsed, long signalTimeElapsed, NetworkMonitorAutoDetect.ConnectionType connectionType, int channelProfile, boolean emulator) {
        PluginManager.reportEvent(new LoginEvent(server, isMeetingMode, isAudioRecord, isVideoRecord, isHostSpeaker, recordType, result, elapsed, signalTimeElapsed, connectionType, channelProfile, emulator));
    }

    public LoginEvent(String server, boolean isMeetingMode, boolean isAudioRecord, boolean isVideoRecord, boolean isHostSpeaker, int recordType, int result, long elapsed, long signalTimeElapsed, NetworkMonitorAutoDetect.ConnectionType connectionType, int channelProfile, boolean emulator) {
        this.server = server;
        this.isMeetingMode = isMeetingMode;
        this.isAudioRecord = isAudioRecord;
        this.isVideoRecord = isVideoRecord;
        this.isHostSpeaker = isHostSpeaker;
        this.recordType = recordType;
        this.result = result;
        this.elapsed = elapsed;
        this.signalTimeElapsed = signalTimeElapsed;
        // The timestamp comes from PluginManager at construction, not in extraJson, so a delayed
        // report still carries the moment the event was created.
        this.time = PluginManager.getEventTimestamp();
        this.network = NetworkChangeEvent.getNetwork(connectionType);
        this.channelProfile = channelProfile;
        this.emulator = emulator;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {

        // 其它环境信息
        jsonObject.put("sdk_ver", "3.8.1");
        jsonObject.put("platform", "AOS");
        jsonObject.put("os_ver", Build.VERSION.SDK_INT);
        jsonObject.put("manufacturer", Build.MANUFACTURER);
        jsonObject.put("model", Build.MODEL);
        // The device id and app key are read from GlobalRef when extraJson runs, not when the
        // event is built, so they reflect global state at serialization time.
        jsonObject.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        jsonObject.put("app_key", GlobalRef.appKey);

        // 加入房间信息
        jsonObject.put("meeting_mode", isMeetingMode ? 1 : 0);
        jsonObject.put("a_record", isAudioRecord);
        jsonObject.put("v_record", isVideoRecord);
        jsonObject.put("record_type", recordType);
        jsonObject.put("host_speaker", isHostSpeaker);
        jsonObject.put("server_ip", server);
        jsonObject.put("result", result);
        jsonObject.put("time", time);
        // An elapsed of 0 drops the time_elapsed key instead of sending 0. For example, elapsed 0
        // gives no key and elapsed 120 gives time_elapsed 120. signalling_time has no such check
        // and is always written.
        if (elapsed != 0) {
            jsonObject.put("time_elapsed", elapsed);
        }
        jsonObject.put("signalling_time", signalTimeElapsed);
        jsonObject.put("network", network);
        jsonObject.put("channel_profile", channelProfile);
        jsonObject.put("emulator", emulator);
    }


    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
