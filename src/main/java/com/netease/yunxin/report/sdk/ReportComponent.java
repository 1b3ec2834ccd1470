/*
 * Holds the settings a report manager reads: context, app key, sdk type and version, device id,
 * the server URL, the event threshold count, an optional assembler and a log callback. Builder
 * fills most of them and chooses the server. The fields are public and mutable, so a holder can
 * still change them after build.
 */
package com.netease.yunxin.report.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportComponent {
    public static final String SERVER_ONLINE = "https://statistic.example";
    public static final String SERVER_TEST = "https://statistic-test.example";
    public static final String REPORT_PATH = "/report";
    public static final int DEFAULT_EVENT_THRESHOLD_COUNT = 50;

    public Context context;
    public String appKey;
    public String sdkType;
    public String sdkVersion;
    public String deviceId;
    public String server;
    /**
     * Stays at 50 unless this field is assigned directly, because Builder does not set it.
     */
    public int eventThresholdCount = DEFAULT_EVENT_THRESHOLD_COUNT;
    public Assembler assembler;
    public LogCallback logCallback;

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getServer() {
        return server;
    }

    public int getEventThresholdCount() {
        return eventThresholdCount;
    }

    /**
     * Null unless set; when set it builds the whole common block of every report.
     */
    public Assembler getAssembler() {
        return assembler;
    }

    public LogCallback getLogCallback() {
        return logCallback;
    }

    public interface Assembler {
        JSONObject createCommonJson() throws JSONException;
    }

    public interface LogCallback {
        void log(int priority, String tag, String msg);
    }

    /**
     * The constructor takes five required values. The optional values are logCallback, which
     * defaults to null, and dev, which defaults to false, meaning the online server.
     */
    public static class Builder {
        public Context context;
        public String appKey;
        public String sdkType;
        public String sdkVersion;
        public String deviceId;
        public boolean dev;
        public LogCallback logCallback;

        public Builder(Context context, String appKey, String sdkType, String sdkVersion, String deviceId) {
            this.context = context;
            this.appKey = appKey;
            this.sdkType = sdkType;
            this.sdkVersion = sdkVersion;
            this.deviceId = deviceId;
        }

        public Builder logCallback(LogCallback logCallback) {
            this.logCallback = logCallback;
            return this;
        }

        /**
         * True reports to the test server, false to the online one.
         */
        public Builder dev(boolean dev) {
            this.dev = dev;
            return this;
        }

        /**
         * assembler is not copied from the builder, so a built component has none until the field
         * is assigned.
         */
        public ReportComponent build() {
            ReportComponent component = new ReportComponent();
            component.context = context;
            component.appKey = appKey;
            component.sdkType = sdkType;
            component.sdkVersion = sdkVersion;
            component.deviceId = deviceId;
            component.logCallback = logCallback;
            // The cloud.server setting replaces the host of both environments.
            component.server = System.getProperty("cloud.server", dev ? SERVER_TEST : SERVER_ONLINE) + REPORT_PATH;
            // With dev false and no cloud.server property, server is SERVER_ONLINE followed by
            // REPORT_PATH. When the property is set, its value replaces the host and REPORT_PATH
            // is still appended.
            return component;
        }
    }
}
