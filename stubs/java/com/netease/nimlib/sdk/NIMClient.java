package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.SdkLogSwitch;
import com.netease.nimlib.SdkState;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM SDK (absent here): its entry point (configuration, start, services).
 */
public class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * The info argument goes unused here, while the IM SDK, given a non-null LoginInfo, logs in
     * automatically on start.
     */
    public static void config(Context context, LoginInfo info, SDKOptions options) {
        SdkContext.init(context, options);
        if (options != null && options.appKey != null) {
            SdkState.setAppKey(options.appKey);
        }
    }

    public static void initSDK() {
        SdkLogSwitch.enableLog(true);
        SdkState.setSdkMode(ModeCode.INIT);
        SdkState.setInitialized(true);
    }

    /** The services are the stand-in's classes themselves, one instance each. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.computeIfAbsent(clazz, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no IM service " + c, e);
            }
        }));
    }
}
