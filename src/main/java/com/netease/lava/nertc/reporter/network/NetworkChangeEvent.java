/*
 * Turns a network connection type into a short text label once, at construction, and reports it
 * with a timestamp through PluginManager, naming CycleEventReporter as its reporter. extraJson
 * then writes the stored label and time.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeEvent extends AbsEvent {

    public String state;
    public long timeMs;

    public NetworkChangeEvent(NetworkMonitorAutoDetect.ConnectionType type, long timeMs) {
        this.state = getNetwork(type);
        this.timeMs = timeMs;
    }

    public static void commit(NetworkMonitorAutoDetect.ConnectionType type, long timeMs) {
        PluginManager.reportEvent(new NetworkChangeEvent(type, timeMs));
    }

    /**
     * Maps each listed constant to its label; for example, CONNECTION_4G gives "4G", and any other
     * constant falls to "UNKNOWN". A null type makes the switch throw NullPointerException, so
     * callers must pass a value.
     */
    public static String getNetwork(NetworkMonitorAutoDetect.ConnectionType type) {
        switch (type) {
            case CONNECTION_ETHERNET:
                return "ETHERNET";
            case CONNECTION_WIFI:
                return "WIFI";
            case CONNECTION_4G:
                return "4G";
            case CONNECTION_3G:
                return "3G";
            case CONNECTION_2G:
                return "2G";
            case CONNECTION_BLUETOOTH:
                return "BLUETOOTH";
            case CONNECTION_VPN:
                return "VPN";
            case CONNECTION_NONE:
                return "NONE";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
        object.put("state", state);
        // Here the time goes into the JSON as a field, since getTime is not overridden as it is in
        // the decode event.
        object.put("time", timeMs);
    }
}
