package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

/**
 * Stand-in for the IM SDK's internals (absent here): the context, options and current login the
 * IM SDK works with.
 */
public class SdkContext {

    private static Context context;
    private static SDKOptions options;
    private static volatile String account;
    private static volatile String session;

    public static void init(Context context, SDKOptions options) {
        SdkContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SdkContext.options = options != null ? options : new SDKOptions();
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static String getAppKey() {
        return SdkState.getAppKey();
    }

    public static String getAccount() {
        return account;
    }

    /** the session id the IM server gave at the last login */
    public static String getSession() {
        return session;
    }

    static void setLogin(String account, String session) {
        SdkContext.account = account;
        SdkContext.session = session;
    }
}
