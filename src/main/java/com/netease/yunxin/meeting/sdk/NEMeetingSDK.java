/*
 * Singleton entry point of a TV meeting SDK. initialize configures the IM client with the app key
 * in every process; in the main process only, it also starts the IM SDK and the analytics,
 * network, meeting, bind, login, auth and message managers. login stores the account and token on
 * the instance, then asks AuthManager to log in. Events from the meeting and bind callbacks at the
 * end of the class fan out through the notify methods to every registered NEMeetingListener. A
 * static flag records whether IM message sync is over. It is set when sync completes or when a
 * two-second timer fires.
 */
package com.netease.yunxin.meeting.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.netease.yunxin.meeting.sdk.activity.NEMeetingActivity;
import com.netease.yunxin.meeting.sdk.activity.NEPairCodeActivity;
import com.netease.yunxin.meeting.sdk.attachment.parser.CustomAttachParser;
import com.netease.yunxin.meeting.sdk.config.ServerConfig;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.feedback.FeedbackEventTracker;
import com.netease.yunxin.meeting.sdk.manager.AuthManager;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageSender;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.manager.LoginStatusManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.ServerMessageManager;
import com.netease.yunxin.meeting.sdk.manager.ThreadManager;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.model.TCProtocolUpgrade;
import com.netease.yunxin.meeting.sdk.net.NetworkMonitor;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.UserTrackSDK;
import com.netease.yunxin.meeting.sdk.usertrack.event.FeedbackEvent;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.AssetUtils;
import com.netease.yunxin.meeting.sdk.util.MsicHandler;
import com.netease.yunxin.meeting.sdk.util.ScreenUtil;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NEMeetingSDK {

    public static final String TAG = "NEMeetingSDK";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    public static volatile NEMeetingSDK instance;

    /**
     * Static and shared by all code. It turns true on a completed-sync status or when
     * checkMsgSyncCompleteTask fires, and false on any other sync status.
     */
    public static boolean sIsMsgSyncCompleted;
    public Context context;
    public String appKey;
    public String loginAccountToken;

    public String loginAccountId;


    public Class<? extends NEPairCodeActivity> pairCodeActivityClass;

    /**
     * A plain HashSet, so adding the same listener twice keeps one entry, and notification order
     * is unspecified.
     */
    public Set<NEMeetingListener> meetingListenerSet = new HashSet<>();

    /**
     * Receives the controller's upgrade check (TC 32) and upgrade start (TC 34).
     */
    public UpgradeListener upgradeListener;

    /**
     * Delay in milliseconds: 2 * 1000 = 2000, matching the "beyond 2s" log in
     * checkMsgSyncComplete.
     */
    public static final int CHECK_MSG_COMPLETE_TIME_OUT = 2 * 1000;
    /**
     * Posted by initIM and removed on each sync status. If it runs, sync counts as completed even
     * though no completed status arrived.
     */
    public Runnable checkMsgSyncCompleteTask = () -> NEMeetingSDK.this.checkMsgSyncComplete();


    private void checkMsgSyncComplete() {
        sIsMsgSyncCompleted = true;
        LogUtil.d("TVApplication", "msg sync already beyond 2s");
    }

    /**
     * Reads this.context and this.appKey, so initialize must assign both first. Unlike initIM,
     * this runs in every process.
     */
    private void configIM() {
        // Passes the configured appKey from sdkConfig into options.appKey.
        NIMClient.config(context, null, getSDKOptions(this.context, this.appKey));
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both passed the outer check from each creating an instance.
     */
    public static NEMeetingSDK getInstance() {
        if (instance == null) {
            synchronized (NEMeetingSDK.class) {
                if (instance == null) {
                    instance = new NEMeetingSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so options can be built without the singleton. The IM database goes under the same
     * directory LogUtil uses for logs.
     */
    public static SDKOptions getSDKOptions(Context context, String appKey) {
        SDKOptions options = new SDKOptions();
        options.asyncInitSDK = false;

        //设置sdk的数据库目录
        options.sdkStorageRootPath = LogUtil.getLogDir(context);

        options.appKey = appKey;
        return options;
    }

    /**
     * The timer is armed before the observer is registered, so the flag still becomes true if no
     * status ever arrives. Each status cancels the pending timer; a status other than
     * SYNC_COMPLETED re-arms it. Example: a non-complete status at 0 ms sets the flag false and
     * schedules the task for 2000 ms; if nothing else arrives, the flag is true at 2000 ms.
     */
    private void initIM() {
        NIMClient.initSDK();
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        MsicHandler.postDelay(checkMsgSyncCompleteTask, CHECK_MSG_COMPLETE_TIME_OUT);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(status -> {
            MsicHandler.remove(checkMsgSyncCompleteTask);
            if (LoginSyncStatus.SYNC_COMPLETED == status) {
                sIsMsgSyncCompleted = true;
                LogUtil.d("TVApplication", "msg sync completed");
            } else {
                sIsMsgSyncCompleted = false;
                LogUtil.d("TVApplication", "msg sync not completed");
                MsicHandler.postDelay(checkMsgSyncCompleteTask, CHECK_MSG_COMPLETE_TIME_OUT);
            }
        }, true);
    }

    /**
     * Expects asset JSON shaped like {"meeting":{"serverUrl":...}}. Malformed JSON, or a missing
     * "meeting" or "serverUrl" key, raises JSONException. That is only logged, and
     * ServerConfig.privateBaseServerUrl keeps its earlier value.
     */
    private void initServerConfig(Context context) {
        String serverConfig = AssetUtils.getServerConfig(context);
        try {
            JSONObject privateObject = new JSONObject(serverConfig);
            JSONObject meetingObject = privateObject.getJSONObject("meeting");
            String privateBaseServerUrl = meetingObject.getString("serverUrl");
            ServerConfig.privateBaseServerUrl = privateBaseServerUrl;
            LogUtil.d(TAG, "privateBaseServerUrl = " + privateBaseServerUrl);
        } catch (JSONException e) {
            LogUtil.d(TAG, "initServerConfig JSONException e = " + e.getMessage());
        }

    }

    /**
     * Reached only through bindListener.onPairCodeChange. Null entries in the set are skipped.
     */
    private void notifyPairCodeChange(String pinNumber) {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onPairCodeChange(pinNumber);
            }
        }

    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void addMeetingListener(NEMeetingListener meetingListener) {
        meetingListenerSet.add(meetingListener);
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getApplication() {
        return context;
    }

    /**
     * Only FAILED, FAILED_SDK_LOGIN and FAILED_IM_LOGIN have text. Any other code, including
     * FAILED_PARAM and FAILED_FETCH_PAIR_CODE, yields an empty string.
     */
    public String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case NEMeetingErrorCode.FAILED:
                return "未知异常";
            case NEMeetingErrorCode.FAILED_SDK_LOGIN:
                return "SDK登陆异常";
            case NEMeetingErrorCode.FAILED_IM_LOGIN:
                return "IM登陆异常";
        }
        return "";
    }

    public String getLoginAccountId() {
        return loginAccountId;
    }

    public String getLoginAccountToken() {
        return loginAccountToken;
    }

    public Class<? extends NEPairCodeActivity> getPairCodeActivityClass() {
        return pairCodeActivityClass;
    }

    /**
     * A null sdkConfig throws at once. Otherwise context and appKey are stored before configIM,
     * which reads them. Server config from assets is applied only when useAssetServerConfig is
     * true; otherwise ServerConfig keeps its own values.
     */
    public void initialize(Context context, NEMeetingSDKConfig sdkConfig) {
        if (sdkConfig == null) {
            throw new RuntimeException("sdkConfig = null");
        }

        this.context = context;
        this.appKey = sdkConfig.appKey;

        if (sdkConfig.enableDebugLog) {
            LogUtil.init(context, Log.DEBUG, sdkConfig.logSize);
        }
        if (sdkConfig.useAssetServerConfig) {
            initServerConfig(context);
        }
        //初始化IM配置
        configIM();
        // In other processes initialization stops after configIM, so none of the managers below
        // are started there.
        if (NIMUtil.isMainProcess(context)) {
            //以下操作在主进程中进行
            //初始化IM
            initIM();
            //初始化屏幕参数
            ScreenUtil.update(context);
            //线程管理类初始化
            ThreadManager.getInstance().init();
            // Maps FeedbackEvent to its tracker and hands the map to UserTrackSDK. The debug
            // argument is the negation of ServerConfig.isOnline().
            HashMap<Class, AbsEventTracker> map = new HashMap<Class, AbsEventTracker>();
            map.put(FeedbackEvent.class, new FeedbackEventTracker());
            //数据上报SDK的初始化
            UserTrackSDK.getInstance().init(context, sdkConfig.appKey,
                    !ServerConfig.isOnline(), DeviceManager.getInstance().getDeviceID(context),
                    "Meeting", "TV", map);
            AnalyticsManager.getInstance().init(context);
            AnalyticsManager.getInstance().onSDKInit();
            NetworkMonitor.getInstance().start(context);
            //会议模块初始化
            MeetingManager.getInstance().setMeetingListener(meetingInitListener);
            BindManager.getInstance().addBindListener(bindListener);
            MeetingManager.getInstance().init();
            //登录状态通知管理器初始化
            LoginStatusManager.getInstance().init();
            //登录鉴权管理器初始化
            AuthManager.getInstance().init();
            //服务器数据通知管理类初始化
            ServerMessageManager.getInstance().init();
            //控制端消息管理类初始化
            ControllerMessageManager.getInstance().init();
        }

    }

    /**
     * Passing null makes start fall back to the default NEPairCodeActivity.
     */
    public void injectNEPairCodeActivity(Class<? extends NEPairCodeActivity> pairCodeActivityCls) {
        this.pairCodeActivityClass = pairCodeActivityCls;
    }

    /**
     * The account and token are stored before AuthManager.login runs, so getLoginAccountId and
     * getLoginAccountToken return the new values during that call.
     */
    public void login(String accountId, String accountToken) {
        this.loginAccountId = accountId;
        this.loginAccountToken = accountToken;
        AuthManager.getInstance().login();
    }

    /**
     * Like the other notify methods, this calls every non-null listener in the set on the caller's
     * thread.
     */
    public void notifyBind(String account) {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onBind(account);
            }
        }
    }

    public void notifyEnterMeetingCancel() {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onEnterMeetingCancel();
            }
        }
    }

    public void notifyEnterMeetingFailed(int errorCode, String msg) {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onEnterMeetingFailed(errorCode, msg);
            }
        }
    }

    public void notifyEnterMeetingSuccess() {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onEnterMeetingSuccess();
            }
        }
    }

    public void notifyEnteringMeeting() {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onEnteringMeeting();
            }
        }
    }

    public void notifyFailed(int errorCode) {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onFailed(errorCode);
            }
        }
    }

    public void notifyTCProtocolUpgrade(TCProtocolUpgrade tcProtocolUpgrade) {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onTCProtocolUpgrade(tcProtocolUpgrade);
            }
        }
    }

    public void notifyUnbind() {
        for (NEMeetingListener meetingListener : meetingListenerSet) {
            if (meetingListener != null) {
                meetingListener.onUnbind();
            }
        }
    }

    public void removeMeetingListener(NEMeetingListener meetingListener) {
        meetingListenerSet.remove(meetingListener);
    }

    /**
     * A null context throws IllegalArgumentException. FLAG_ACTIVITY_NEW_TASK lets Android start
     * the activity from a non-Activity context such as an application context.
     */
    public void start(Context startContext) {
        if (startContext == null) {
            throw new IllegalArgumentException("context is null");
        }
        Intent i = new Intent(startContext, NEPairCodeActivity.class);
        // An injected NEPairCodeActivity subclass replaces the default target.
        if (NEMeetingSDK.getInstance().getPairCodeActivityClass() != null) {
            i = new Intent(startContext, NEMeetingSDK.getInstance().getPairCodeActivityClass());
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startContext.startActivity(i);
    }

    /**
     * logSize takes effect only when enableDebugLog is true.
     */
    public static class NEMeetingSDKConfig{

        /**
         * 云信后台申请的appKey
         */
        public String appKey;
        /**
         * 是否使用assets目录下的配置进行服务器初始化
         */
        public boolean useAssetServerConfig = false;

        /**
         * 是否启动日志
         */
        public boolean enableDebugLog;
        /**
         * 日志大小
         */
        public int logSize;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setUseAssetServerConfig(boolean useAssetServerConfig) {
            this.useAssetServerConfig = useAssetServerConfig;
        }

        public void setEnableDebugLog(boolean enableDebugLog) {
            this.enableDebugLog = enableDebugLog;
        }

        public void setLogSize(int logSize) {
            this.logSize = logSize;
        }
    }



    /**
     * Each callback is driven by the matching notify method. onPairCodeChange comes from
     * bindListener, and the enter-meeting callbacks come from meetingInitListener.
     */
    public interface NEMeetingListener {
        void onBind(String account);
        void onUnbind();
        void onEnteringMeeting();
        void onEnterMeetingFailed(int errorCode, String msg);
        void onEnterMeetingCancel();
        void onEnterMeetingSuccess();
        void onFailed(int errorCode);
        void onPairCodeChange(String code);
        void onTCProtocolUpgrade(TCProtocolUpgrade protocolUpgrade);
    }

    /**
     * Stored through setUpgradeListener in the upgradeListener field.
     */
    public interface UpgradeListener {
        /**
         * 检测应用是否需要升级，结果用 ControllerMessageSender.sendUpgradeResult2Control 回复
         *
         * @param requestId      控制器请求 id
         * @param onlyCheckForce 是否只检测强制升级
         */
        void onCheckAppUpgrade(int requestId, boolean onlyCheckForce);

        /**
         * 开始应用升级
         */
        void onUpgradeApp();
    }

    /**
     * An inner class, but its constants are static, so callers use them as
     * NEMeetingSDK.NEMeetingErrorCode.FAILED without an outer instance. Codes run from -1 to -5.
     */
    public class NEMeetingErrorCode {
        public static final int FAILED = -1;
        public static final int FAILED_PARAM = -2;
        public static final int FAILED_SDK_LOGIN = -3;
        public static final int FAILED_IM_LOGIN = -4;
        public static final int FAILED_FETCH_PAIR_CODE = -5;
    }



    /**
     * Created with the singleton and registered with MeetingManager in initialize. On cancel it
     * shows a toast, then notifies listeners.
     */
    public MeetingManager.MeetingInitListener meetingInitListener = new MeetingManager.MeetingInitListener() {
        @Override
        public void onMeetingCreateOrJoinCancel() {
            ToastUtil.showToast(R.string.success_meeting_canceled);
            NEMeetingSDK.this.notifyEnterMeetingCancel();
        }

        // Order on failure: reply to the controller with the same requestCode, log to analytics,
        // notify listeners, then show msg as a toast.
        @Override
        public void onMeetingCreateOrJoinFailed(int requestCode, int type, int code, String msg) {
            // type == 0 is passed on as a boolean flag. Any other type value yields false.
            ControllerMessageSender.createOrJoinFailed(requestCode, code, msg, type == Constant.TYPE_CREATE);
            AnalyticsManager.getInstance().printCreateOrJoinFailed(type, code, msg);
            NEMeetingSDK.this.notifyEnterMeetingFailed(code, msg);
            ToastUtil.showToast(msg);
        }

        // On success it replies to the controller with an empty message, logs analytics and
        // notifies listeners. It then opens NEMeetingActivity in this app's own package and passes
        // the audioAllMute flag as an extra. This uses the context stored by initialize, so the
        // callback needs initialize to have run.
        @Override
        public void onMeetingCreateOrJoinSuccess(int requestCode, int type, MeetingSetupInfo meetingSetupInfo) {
            ControllerMessageSender.createOrJoinSuccess(requestCode, meetingSetupInfo, type == Constant.TYPE_CREATE, "");
            AnalyticsManager.getInstance().printCreateOrJoinSuccessInfo(type, meetingSetupInfo);
            NEMeetingSDK.this.notifyEnterMeetingSuccess();
            Intent intent = new Intent(NEMeetingSDK.this.context, NEMeetingActivity.class);
            intent.setPackage(NEMeetingSDK.this.context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("audioAllMute", meetingSetupInfo.getAudioAllMute());
            NEMeetingSDK.this.context.startActivity(intent);

        }
    };



    /**
     * Forwards each pair-code change from BindManager to the registered meeting listeners.
     */
    public BindManager.BindListener bindListener = new BindManager.BindListener() {

        @Override
        public void onPairCodeChange(String s) {
            NEMeetingSDK.this.notifyPairCodeChange(s);
        }
    };
}
