/*
 * Performs a one-time setup of the reporting stack. It stores the app key, device id, client type
 * and platform, configures the NOS and report components with log callbacks that route to LogUtil,
 * and creates the report manager named "Meeting" that UserTrack posts events to. Immediate
 * trackers come only from the caller, while the cycle trackers always include the built-in
 * handlers for UserTrackEvent and PerformanceEvent unless the caller replaces them. init must run
 * before any event is committed, and only the first call takes effect.
 */
package com.netease.yunxin.meeting.sdk.usertrack;

import android.content.Context;
import android.util.Log;

import com.netease.yunxin.meeting.sdk.usertrack.event.PerformanceTracker;
import com.netease.yunxin.meeting.sdk.usertrack.event.UserTrackEvent;
import com.netease.yunxin.meeting.sdk.usertrack.event.UserTrackEventTracker;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.nos.sdk.NosComponent;
import com.netease.yunxin.nos.sdk.NosFacade;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import java.util.HashMap;

public class UserTrackSDK {
    public static final String TAG = "UserTrackSDK";
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    public volatile static UserTrackSDK mInstance;

    /**
     * Set by the first init. Later calls only log and return, ignoring their arguments.
     */
    public boolean mIsInitBefore = false;
    public Context mApplication;
    public String mAppKey;
    public String mDeviceId;
    public String mClientType;
    public String mPlatform;

    public static UserTrackSDK getInstance() {
        if (mInstance == null) {
            synchronized (UserTrackSDK.class) {
                if (mInstance == null) {
                    mInstance = new UserTrackSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * Both callbacks forward to localLog, so the libraries' logs end up in LogUtil.
     */
    public static NosComponent.LogCallback sNosLogCallback = (level, tag, msg) -> localLog(level, tag, msg);
    public static ReportComponent.LogCallback sReportLogCallback = (level, tag, msg) -> localLog(level, tag, msg);

    /**
     * Maps Android log priorities: INFO, WARN and ERROR keep their level, and anything else,
     * including VERBOSE, DEBUG and ASSERT, is logged as debug.
     */
    public static void localLog(int priority, String tag, String msg) {
        switch (priority) {
            case Log.INFO:
                LogUtil.i(tag, msg);
                break;
            case Log.WARN:
                LogUtil.w(tag, msg);
                break;
            case Log.ERROR:
                LogUtil.e(tag, msg);
                break;
            default:
                LogUtil.d(tag, msg);
                break;
        }
    }

    public Context getApplication() {
        return mApplication;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getClientType() {
        return mClientType;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void init(Context application, String appKey, boolean isTestServer,
                     String deviceId, String clientType, String platform,
                     HashMap<Class, AbsEventTracker> immediateTracker) {
        // Delegates with no extra cycle trackers, so only the two built-in ones are registered.
        init(application, appKey, isTestServer, deviceId, clientType, platform, immediateTracker, null);
    }

    public void init(Context application, String appKey, boolean isTestServer,
                     String deviceId, String clientType, String platform,
                     HashMap<Class, AbsEventTracker> immediateTracker,
                     HashMap<Class, AbsEventTracker> cycleTracker) {
        if (mIsInitBefore) {
            LogUtil.d(TAG, "init but mIsInitBefore = true");
            return;
        }
        mIsInitBefore = true;
        mApplication = application;
        mAppKey = appKey;
        mDeviceId = deviceId;
        mClientType = clientType;
        mPlatform = platform;
        NosComponent.Builder nosBuilder = new NosComponent.Builder(mApplication, mAppKey);
        nosBuilder.logCallback(sNosLogCallback);
        NosFacade.setupOnce(nosBuilder.build(), false);
        // The "Meeting" name given here must match the one UserTrack uses to look up the manager,
        // and isTestServer becomes the builder's dev flag.
        ReportComponent.Builder reportBuilder = new ReportComponent.Builder(mApplication, mAppKey, "Meeting", "1.5.2", mDeviceId);
        reportBuilder.logCallback(sReportLogCallback);
        reportBuilder.dev(isTestServer);
        ReportComponent reportComponent = reportBuilder.build();
        ReportManager.createInstance("Meeting", reportComponent);
        if (immediateTracker != null) {
            // The caller's map is copied before it is handed to the manager.
            HashMap<Class, AbsEventTracker> trackers = new HashMap<>(immediateTracker);
            ReportManager.getInstance("Meeting").setupImmediatelyEventTrackers(trackers);
        }

        // The built-in trackers go in first, so putAll lets a tracker supplied by the caller for
        // UserTrackEvent or PerformanceEvent replace the built-in one.
        HashMap<Class, AbsEventTracker> trackers = new HashMap<>();
        trackers.put(UserTrackEvent.class, new UserTrackEventTracker());
        trackers.put(PerformanceEvent.class, new PerformanceTracker());
        if (cycleTracker != null) {
            trackers.putAll(cycleTracker);
        }
        ReportManager.getInstance("Meeting").setupCycleEventTrackers(trackers);
    }
}
