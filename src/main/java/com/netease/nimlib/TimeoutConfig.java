/*
 * Holds the connect and request timeouts, both 30 * 1000 by default, in one shared instance from
 * InstanceHolder whose public fields can be changed directly.
 */
package com.netease.nimlib;

public class TimeoutConfig {

    public static class InstanceHolder {
        public static final TimeoutConfig instance = new TimeoutConfig();
    }

    public static TimeoutConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 连接超时
     */
    public int connectTimeout = 30 * 1000;

    /**
     * 请求超时
     */
    public int requestTimeout = 30 * 1000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }
}
