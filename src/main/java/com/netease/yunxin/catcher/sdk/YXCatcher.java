/*
 * Public entry point that validates a component and keeps a static registry keyed by sdk type.
 * First-time registrations are forwarded to CrashDispatcher.register and removals to
 * CrashDispatcher.unregister. Registry checks and updates happen under a lock on the map, and the
 * dispatcher calls run after that lock is released.
 */
package com.netease.yunxin.catcher.sdk;

import android.text.TextUtils;

import com.netease.yunxin.catcher.crash.CrashDispatcher;

import java.util.HashMap;

/**
 * 异常捕获插件类
 */
public class YXCatcher {

    public static final HashMap<String, YXCatcherComponent> CRASH_COMPONENT = new HashMap<>();

    /**
     * 注册组件
     *
     * @param sdkType  SDK类型
     * @param component 组件
     */
    public static void setup(String sdkType, YXCatcherComponent component) {
        // A component is silently rejected when the key differs from its own sdk type or it has no
        // crash handler, since the dispatcher keys and calls components by these.
        if (TextUtils.isEmpty(sdkType) || component == null || !sdkType.equals(component.getSdkType()) || component.getCrashHandler() == null) {
            return;
        }

        synchronized (CRASH_COMPONENT) {
            // A repeated setup for a type already registered is ignored, so the first component
            // stays in force until release.
            if (CRASH_COMPONENT.get(sdkType) != null) {
                return;
            }
            CRASH_COMPONENT.put(sdkType, component);
        }
        CrashDispatcher.register(component);
    }

    /**
     * 解注册组件，
     *
     * @param sdkType SDK类型
     */
    public static void release(String sdkType) {
        if (TextUtils.isEmpty(sdkType)) {
            return;
        }

        synchronized (CRASH_COMPONENT) {
            YXCatcherComponent component = CRASH_COMPONENT.get(sdkType);
            if (component == null) {
                return;
            }

            CRASH_COMPONENT.remove(sdkType);
        }
        CrashDispatcher.unregister(sdkType);
    }

}
