/*
 * Runs the TV's sign-in chain and keeps its pairing code fresh. login() calls the HTTP login API.
 * On success it either logs into IM or, if IM is already logged in, fetches a pairing code
 * directly. The IM status observer that init() registers records each status in loginCode and
 * fetches a code whenever the status is LOGINED. Each fetched code is handed to BindManager, and
 * the same fetchAccountTask is rescheduled on MsicHandler: after the code's expiry time on
 * success, or after FETCH_IM_ACCOUNT_DELAY while the network is down.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.model.LoginResultModel;
import com.netease.yunxin.meeting.sdk.model.PairCodeInfo;
import com.netease.yunxin.meeting.sdk.net.NetworkUtil;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.HttpApi;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.MsicHandler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 鉴权管理：获取im信息，获取nrtc appKey,登录im.
 * 配对码过期处理
 */
public class AuthManager {

    public static final String TAG = "AuthManager";

    /**
     * Delay in milliseconds before fetchPairCode is retried when no network is available.
     */
    public static final int FETCH_IM_ACCOUNT_DELAY = 6000;
    public static final int CHECK_IM_LOGIN_DELAY = 6000;

    public static AuthManager sInstance;
    public PairCodeInfo pairCodeInfo;  // 配对码信息类
    public String nrtcAppKey;
    public String tvNickname;
    /**
     * Integer value of the last IM status reported to the observer, starting at UNLOGIN;
     * isIMLogined and loginCallBack compare against LOGINED.
     */
    public AtomicInteger loginCode = new AtomicInteger(StatusCode.UNLOGIN.getValue());


    /**
     * A single Runnable instance, so MsicHandler.remove can cancel a pending retry or expiry
     * refresh before a new one is posted.
     */
    public Runnable fetchAccountTask = this::fetchPairCode;

    /**
     * Lazily creates the shared instance: the first check avoids locking once it exists, and the
     * second check inside the lock stops two first callers from each creating one.
     */
    public static AuthManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AuthManager.class) {
            if (sInstance == null) {
                sInstance = new AuthManager();
            }
            return sInstance;
        }
    }

    /**
     * Must run before login() so that the observer is already registered when IM reports LOGINED
     * and can trigger the first pair-code fetch.
     */
    public void init() {
        initIM();
    }

    private void initIM() {
        // Every reported status is stored, but only LOGINED starts a fetch, so each later report
        // of LOGINED also fetches a fresh code.
        Observer<StatusCode> imLoginStatus = code -> {
            LogUtil.i(TAG, "loginIM code = " + code);
            loginCode.set(code.getValue());
            if (code == StatusCode.LOGINED) {
                fetchPairCode();
            }
        };
        LoginStatusManager.getInstance().registerLoginStatusObserver(imLoginStatus);
    }

    public boolean isIMLogined() {
        return loginCode.get() == StatusCode.LOGINED.getValue();
    }

    /**
     * 登录im
     */
    private void loginIM(String account, String token, String imAppKey) {
        // 防止TV已经登录im状态下重复调用
        if (isIMLogined()) {
            return;
        }
        LogUtil.d(TAG, "loginIM account = " + account);
        // An empty token or app key is only logged; the IM login is still attempted with it.
        if (TextUtils.isEmpty(token)) {
            LogUtil.e(TAG, "loginIM token = null");
        }
        if (TextUtils.isEmpty(imAppKey)) {
            LogUtil.e(TAG, "loginIM appKey = null");
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token, imAppKey));
    }

    /**
     * Handles the HTTP login result; every failure path, including a null model, reports
     * FAILED_SDK_LOGIN to the SDK.
     */
    private final BaseApi.HttpResultCallback<LoginResultModel> loginCallBack = new BaseApi.HttpResultCallback<LoginResultModel>() {
        @Override
        public void onException(Throwable exception) {
            LogUtil.e(TAG, "login onException e = " + exception.getMessage());
            NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_SDK_LOGIN);
        }

        @Override
        public void onFailed(int code, String errorMsg) {
            LogUtil.e(TAG, "login onFailed code = " + code + ", msg = " + errorMsg);
            NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_SDK_LOGIN);
        }

        @Override
        public void onSuccess(LoginResultModel loginModel) {
            if (loginModel != null) {
                LogUtil.e(TAG, "login sdk success");
                // If IM is not yet logged in, the pairing code comes later through the status
                // observer once IM reports LOGINED; otherwise no new status would arrive, so the
                // code is fetched here.
                if (loginCode.get() != StatusCode.LOGINED.getValue()) {
                    loginIM(loginModel.imAccid, loginModel.imToken, loginModel.imAppKey);
                } else {
                    fetchPairCode();
                }
                tvNickname = loginModel.nickname;
                nrtcAppKey = loginModel.nrtcAppKey;
            } else {
                LogUtil.e(TAG, "login sdk loginModel = null");
                NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_SDK_LOGIN);
            }
        }
    };

    /**
     * 密码过期后需要重新登录
     * @param code 错误码
     */
    public void checkTokenIllegality(int code) {
        // Only TOKEN_ILLEGALITY triggers a fresh login; every other code is ignored.
        switch (code) {
            case Constant.HttpCode.TOKEN_ILLEGALITY:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * 登录互动
     */
    public void login() {
        // When offline this returns without scheduling a retry, unlike fetchPairCode.
        if (!NetworkUtil.isNetAvailable(NEMeetingSDK.getInstance().getApplication())) {
            return;
        }
        HttpApi.login(loginCallBack);
    }

    private void delayFetchPairCode() {
        LogUtil.d(TAG, "delayFetchPairCode");
        // Removing before posting keeps at most one pending fetch: two offline calls 2 s apart
        // leave one task, due 6000 ms after the second call.
        MsicHandler.remove(fetchAccountTask);
        MsicHandler.postDelay(fetchAccountTask, FETCH_IM_ACCOUNT_DELAY);
    }

    /**
     * 获取配对码，无网络时延迟后再次获取，配对码过期后再次获取
     */
    public void fetchPairCode() {
        // 没网络时延迟后再次获取
        if (!NetworkUtil.isNetAvailable(NEMeetingSDK.getInstance().getApplication())) {
            delayFetchPairCode();
            return;
        }
        // The device ID from DeviceManager is sent as the identifier for which the pairing code is
        // requested.
        HttpApi.fetchPairCode(DeviceManager.getInstance().getDeviceID(NEMeetingSDK.getInstance().getApplication()), fetchPairCodeCallBack);
    }

    public final BaseApi.HttpResultCallback<PairCodeInfo> fetchPairCodeCallBack = new BaseApi.HttpResultCallback<PairCodeInfo>() {
        @Override
        public void onException(Throwable exception) {
            LogUtil.e(TAG, "fetch pair code exception , e : " + exception.getMessage());
            NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_FETCH_PAIR_CODE);
        }

        @Override
        public void onFailed(int code, String errorMsg) {
            LogUtil.e(TAG, "fetch pair code failed , code : " + code + ", msg : " + errorMsg);
            // Unlike the exception path, this passes the server's own error code on to the SDK
            // listeners.
            NEMeetingSDK.getInstance().notifyFailed(code);
        }

        @Override
        public void onSuccess(PairCodeInfo info) {
            if (info == null) {
                // A null result stores nothing and schedules no refresh, so the code is not
                // renewed until something else calls fetchPairCode.
                LogUtil.e(TAG, "fetch pair code success but info = null");
                return;
            }
            pairCodeInfo = info;
            // BindManager notifies its listeners only when this code differs from the one it
            // already holds.
            BindManager.getInstance().setCode(info.getPairingCode());
            LogUtil.e(TAG, "fetchPairCodeCallBack onSuccess");
            MsicHandler.remove(fetchAccountTask);
            // The expiry is treated as seconds: 300 becomes 300000 ms, after which
            // fetchAccountTask fetches a new code. Values above 2147483 seconds do not fit in int
            // after the cast.
            MsicHandler.postDelay(fetchAccountTask, (int) (info.getPairingCodeExpireTime() * 1000L));
        }
    };


    public void setTvNickname(String tvNickname) {
        this.tvNickname = tvNickname;
    }

    public String getTvNickname() {
        return tvNickname;
    }

    public PairCodeInfo getPairCodeInfo() {
        return pairCodeInfo;
    }

    public String getNrtcAppKey() {
        return nrtcAppKey;
    }
}
