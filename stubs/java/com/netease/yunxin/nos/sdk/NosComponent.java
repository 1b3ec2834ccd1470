package com.netease.yunxin.nos.sdk;

import android.content.Context;

/**
 * Stand-in for the upload SDK's component: the app key and log callback the uploads use.
 */
public class NosComponent {
    public String appKey;
    public LogCallback logCallback;

    public interface LogCallback {
        void log(int priority, String tag, String msg);
    }

    public static class Builder {
        public NosComponent component = new NosComponent();

        public Builder(Context context, String appKey) {
            component.appKey = appKey;
        }

        public Builder logCallback(LogCallback logCallback) {
            component.logCallback = logCallback;
            return this;
        }

        public NosComponent build() {
            return component;
        }
    }
}
