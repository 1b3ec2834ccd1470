/*
 * Reports the state code of one capture device through the periodic reporter. The audio flag
 * chooses the JSON shape. An audio device goes in as a single object under a_device, and a video
 * device goes in as a one-element array under v_device, both holding device_id and code.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateEvent extends AbsEvent {

    public boolean audio;
    public String deviceId;
    public int deviceState;


    public DeviceStateEvent(String deviceId, int deviceState, boolean audio) {
        this.audio = audio;
        this.deviceId = deviceId;
        this.deviceState = deviceState;
    }

    public static void commit(String deviceId, int deviceState, boolean audio) {
        PluginManager.reportEvent(new DeviceStateEvent(deviceId, deviceState, audio));
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        if (audio) {
            JSONObject jo = new JSONObject();
            jo.put("device_id", deviceId);
            jo.put("code", deviceState);
            jsonObject.put("a_device", jo);
        } else {
            // Video is wrapped in an array even though only one device is added here. For example,
            // device cam0 with code 2 gives v_device [{"device_id":"cam0","code":2}].
            JSONArray devices = new JSONArray();
            JSONObject device = new JSONObject();
            device.put("device_id", deviceId);
            device.put("code", deviceState);
            devices.put(device);
            jsonObject.put("v_device", devices);
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
