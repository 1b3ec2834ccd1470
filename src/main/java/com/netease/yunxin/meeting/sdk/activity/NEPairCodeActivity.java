/*
 * Pairing screen that shows a pairing code, then a bound hint once a controller connects, then a
 * joining hint while a meeting is being entered. onCreate binds the views and registers a network
 * listener and an NEMeetingSDK listener. It also fetches an account over HTTP and logs the SDK in
 * with it. SDK callbacks set state and call updateBaseUI, while the network and server error
 * overlays are toggled on their own. Back presses step the state backwards, and the screen closes
 * only from the unbound state.
 */
package com.netease.yunxin.meeting.sdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageSender;
import com.netease.yunxin.meeting.sdk.manager.DeviceManager;
import com.netease.yunxin.meeting.sdk.model.TCProtocolUpgrade;
import com.netease.yunxin.meeting.sdk.model.account.AccountRequestModel;
import com.netease.yunxin.meeting.sdk.model.account.AccountResponseModel;
import com.netease.yunxin.meeting.sdk.net.NetworkChangeListener;
import com.netease.yunxin.meeting.sdk.net.NetworkMonitor;
import com.netease.yunxin.meeting.sdk.net.NetworkUtil;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.HttpApi;
import com.netease.yunxin.meeting.sdk.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.MeetingSDKUtil;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;
import com.netease.yunxin.meeting.sdk.view.CodeView;

public class NEPairCodeActivity extends NEBaseActivity {

    public static final String TAG = "NEPairCodeActivity";

    public static final int STATE_UNBIND = 0;//未配对
    public static final int STATE_BIND = 1;//配对成功
    public static final int STATE_JOINING = 2;//正在加入会议

    /**
     * Read by updateBaseUI; any value other than the three constants is shown like STATE_UNBIND.
     */
    public int state = STATE_UNBIND;

    /**
     * Counts account re-fetches caused by error code 401. Nothing here resets it, so the limit of
     * three holds for the life of the activity.
     */
    public int fetchAccountTime;

    public ViewGroup containerCode;
    public CodeView codeView;
    public FrameLayout flBindHint;
    public TextView tvBindHintCode;
    public RelativeLayout rlJoiningHint;
    public FrameLayout flNetworkErr;
    public FrameLayout flServerErr;

    public int getContentViewLayout() {
        return R.layout.ne_activity_pair_code;
    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 初始化视图
     */
    public void initViews() {
        containerCode = findViewById(R.id.container_code);
        codeView = findViewById(R.id.code_view);
        flBindHint = findViewById(R.id.fl_bind_hint_container);
        tvBindHintCode = findViewById(R.id.tv_bind_hint_code);
        rlJoiningHint = findViewById(R.id.rl_joining_meeting_hint);
        flNetworkErr = findViewById(R.id.fl_network_err);
        flServerErr = findViewById(R.id.fl_server_err);
    }

    /**
     * 初始化Listeners
     */
    private void initListeners() {
        NetworkMonitor.getInstance().addNetworkListener(networkListener);
    }

    /**
     * Losing the network shows the error overlay and getting it back hides it. Added in
     * initListeners and removed in onDestroy.
     */
    public final NetworkChangeListener networkListener = available -> updateNetErrHintUI(!available);

    private void fetchAccount() {
        // The request names the device by device ID, manufacturer, model and SDK level. The SDK
        // logs in only when both the account ID and the token are non-empty. A null response, or
        // one missing either value, is only logged. An HTTP failure and an exception both report
        // FAILED_SDK_LOGIN.
        AccountRequestModel requestModel = new AccountRequestModel(DeviceManager.getInstance().getDeviceID(this),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT);
        HttpApi.getAccountInfo(requestModel, new BaseApi.HttpResultCallback<AccountResponseModel>() {
            @Override
            public void onSuccess(AccountResponseModel data) {
                if (data != null) {
                    if (TextUtils.isEmpty(data.accountId)) {
                        LogUtil.d(TAG, "init meeting sdk, but accountId = null");
                    } else if (TextUtils.isEmpty(data.accountToken)) {
                        LogUtil.d(TAG, "init meeting sdk, but accountToken = null");
                    } else {
                        MeetingSDKUtil.loginSDK(data.accountId, data.accountToken);
                    }
                }
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_SDK_LOGIN);
            }

            @Override
            public void onException(Throwable exception) {
                NEMeetingSDK.getInstance().notifyFailed(NEMeetingSDK.NEMeetingErrorCode.FAILED_SDK_LOGIN);
            }
        });
    }

    public final NEMeetingSDK.NEMeetingListener meetingListener = new NEMeetingSDK.NEMeetingListener() {
        @Override
        public void onBind(String userId) {
            // A connected controller hides the code panel and shows the bound hint.
            state = STATE_BIND;
            updateBaseUI();
            ToastUtil.showToast(NEMeetingSDK.getInstance().getApplication().getString(R.string.success_controller_connect));
        }

        @Override
        public void onUnbind() {
            state = STATE_UNBIND;
            updateBaseUI();
            ToastUtil.showToast(NEPairCodeActivity.this.getString(R.string.controller_disconnect_rematch));
        }

        @Override
        public void onPairCodeChange(String code) {
            // An empty code is ignored so the shown code is not blanked. A real code also clears
            // any server error overlay.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            updateServerErrHintUI(false);
            refreshCode(code);
        }

        @Override
        public void onEnterMeetingFailed(int reason, String errorStr) {
            // Failing, succeeding and cancelling a meeting entry all return to the bound state,
            // which drops the joining hint.
            state = STATE_BIND;
            updateBaseUI();
        }

        @Override
        public void onEnterMeetingSuccess() {
            state = STATE_BIND;
            updateBaseUI();
        }

        @Override
        public void onEnterMeetingCancel() {
            state = STATE_BIND;
            updateBaseUI();
        }

        @Override
        public void onEnteringMeeting() {
            state = STATE_JOINING;
            updateBaseUI();
        }

        @Override
        public void onFailed(int errorCode) {
            LogUtil.d(TAG, "onFailed errorCode = " + errorCode + ", errorMessage = " + NEMeetingSDK.getInstance().getErrorMessage(errorCode));
            // Error 401 starts a fresh account fetch while the counter is 0, 1 or 2. The fourth
            // such error, and every other code, shows the server error overlay instead.
            if (errorCode == 401 && fetchAccountTime < 3) {
                fetchAccount();
                fetchAccountTime++;
            } else {
                updateServerErrHintUI(true);
            }
        }

        @Override
        public void onTCProtocolUpgrade(TCProtocolUpgrade tcProtocolUpgrade) {
            LogUtil.d(TAG, "onTCProtocolUpgrade tcProtocolUpgrade = " + tcProtocolUpgrade);
            // A null notice is ignored; only an incompatible one shows a toast.
            if (tcProtocolUpgrade != null && !tcProtocolUpgrade.isCompatible()) {
                Toast.makeText(NEPairCodeActivity.this, R.string.tcProtocolNotCompatible, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void refreshCode(String code) {
        // Sets both the large code view and the hint text shown in the bound state, so they show
        // the same code.
        codeView.setCode(code);
        String text = getString(R.string.match_code) + code;
        tvBindHintCode.setText(text);
    }

    private void updateBaseUI() {
        // Makes exactly one of the three panels visible: unbound shows the code, bound shows the
        // bind hint, and joining shows the joining hint.
        boolean showCode = false, showBind = false, showJoining = false;
        switch (state) {
            case STATE_UNBIND:
            default:
                showCode = true;
                showBind = false;
                showJoining = false;
                break;
            case STATE_BIND:
                showCode = false;
                showBind = true;
                showJoining = false;
                break;
            case STATE_JOINING:
                showCode = false;
                showBind = false;
                showJoining = true;
                break;
        }

        flBindHint.setVisibility(showBind ? View.VISIBLE : View.GONE);
        rlJoiningHint.setVisibility(showJoining ? View.VISIBLE : View.GONE);
        containerCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
    }

    private void updateNetErrHintUI(boolean netError) {
        flNetworkErr.setVisibility(netError ? View.VISIBLE : View.GONE);
    }

    private void updateServerErrHintUI(boolean serverError) {
        flServerErr.setVisibility(serverError ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Joining steps back to bound without leaving the screen. From bound, the paired
        // controller account is read and notified before BindManager.unbind runs. Only an unbound
        // screen falls through to the default back handling.
        if (state == STATE_JOINING) {
            state = STATE_BIND;
            updateBaseUI();
        } else if (state == STATE_BIND) {
            state = STATE_UNBIND;
            updateBaseUI();
            ControllerMessageSender.notifyUnBind(BindManager.getInstance().getPairedControllerAccount());
            BindManager.getInstance().unbind();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateWindowFlags();
        setContentView(getContentViewLayout());
        initViews();
        initData();
        initListeners();
        // Panels and the network overlay are set from the current state before any callback
        // arrives.
        updateBaseUI();
        updateNetErrHintUI(!NetworkUtil.isNetAvailable(this));
        fetchAccount();
        NEMeetingSDK.getInstance().addMeetingListener(meetingListener);
        // Shows the code BindManager holds when the screen is created; onResume reads it again
        // each time the screen comes back to the foreground.
        refreshCode(BindManager.getInstance().getPairedCode());
    }

    @Override
    public void onDestroy() {
        // Removes the listeners added in onCreate and initListeners, so neither singleton calls
        // into a destroyed activity.
        NEMeetingSDK.getInstance().removeMeetingListener(meetingListener);
        NetworkMonitor.getInstance().removeNetworkListener(networkListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCode(BindManager.getInstance().getPairedCode());
    }

    /**
     * 更新窗口标识
     */
    private void updateWindowFlags() {
        // Unlike the meeting screen this does not go full screen. It only keeps the display on and
        // lets the screen wake the device and show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
