/*
 * Keeps the TV's pairing state: the current pairing code, the controller that is bound now, and
 * the controller bound before it. tryAccept checks an incoming bind request against the code, the
 * meeting status, BindControllerInfo.forbidBind and the protocol major version, and sends an error
 * result for failures after the code check. A compatible request records the new controller and
 * sends it a success result. It also sends a force-unbind to the previous controller when the
 * device differs. Bind, unbind and upgrade events reach NEMeetingSDK through the main-thread
 * handler, while code changes go to the BindListener set.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerBindAttachment;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.info.BindControllerInfo;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.model.TCProtocolUpgrade;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 配对管理
 */
public class BindManager {

    public static final String TAG = "AuthorizationManager";

    /**
     * Published through a volatile field so that the unsynchronized first check in getInstance
     * sees a fully built instance.
     */
    public static volatile BindManager sInstance;
    // 配对码
    public String code = "";
    // 当前电视绑定的控制设备帐号
    public String pairedControllerAccount;
    // 上一次绑定的控制设备帐号
    public String lastPairedControllerAccount;
    /**
     * Device ID of the last accepted controller. notifyBind compares the next device against it to
     * decide on a force-unbind, and unbind leaves it set.
     */
    public String lastPairedControllerDeviceId;
    /**
     * Device ID taken from the most recent request that passed every check before the protocol
     * check, whether or not it proved compatible.
     */
    public String pairedControllerDeviceId;
    public String pairedNick;
    // 绑定时的登录帐号
    public String currentAccount;
    // 控制设备协议版本
    public String controllerProtocolVersion;
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    public Set<BindListener> bindListenerSet = new HashSet<>();

    /**
     * Bound to the main looper, so the NEMeetingSDK notifications run on the UI thread whichever
     * thread calls tryAccept or unbind.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    public static BindManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (BindManager.class) {
            if (sInstance == null) {
                sInstance = new BindManager();
                return sInstance;
            }
            return sInstance;
        }
    }

    public void addBindListener(BindListener listener) {
        bindListenerSet.add(listener);
    }

    /**
     * Removes a listener added through addBindListener; nothing happens if it is absent.
     */
    public void removeMeetingListener(BindListener listener) {
        bindListenerSet.remove(listener);
    }

    public void setPairedNick(String pairedNick) {
        // An empty or null nick keeps the previous value instead of clearing it.
        if (TextUtils.isEmpty(pairedNick)) {
            return;
        }
        this.pairedNick = pairedNick;
    }

    public boolean isAccepted(String account) {
        // With no controller bound, a null account also counts as accepted, since TextUtils.equals
        // treats two nulls as equal.
        return TextUtils.equals(account, pairedControllerAccount);
    }

    public String getPairedCode() {
        return code;
    }

    public void setCode(String code) {
        // An identical code from a refresh changes nothing and notifies no listener.
        if (TextUtils.equals(code, this.code)) {
            return;
        }
        this.code = code;
        notifyPairCodeChange(code);
    }

    /**
     * Returns true only when the controller was bound. Requests with missing fields or the wrong
     * code are dropped silently, with no result sent back.
     */
    public boolean tryAccept(TCControllerBindAttachment attachment) {
        if (attachment == null ||
                TextUtils.isEmpty(attachment.getAccount()) ||
                TextUtils.isEmpty(attachment.getCode()) ||
                TextUtils.isEmpty(attachment.getDeviceId())) {
            return false;
        }
        if (!TextUtils.equals(attachment.getCode(), this.code)) {
            return false;
        }
        LogUtil.d(TAG, "status = " + MeetingManager.getInstance().getStatus());
        // Binding is allowed only when there is no meeting or a meeting is in progress; in any
        // other status the controller is told ERR_TV_CAN_NOT_MATCH.
        if (MeetingManager.getInstance().getStatus() != MeetingManager.NONE && MeetingManager.getInstance().getStatus() != MeetingManager.IN_MEETING) {
            ControllerMessageSender.sendBindTVResult(attachment.getAccount(), Constant.ERR_TV_CAN_NOT_MATCH, MeetingManager.getInstance().getMeetingSetupInfo(), MeetingManager.getInstance().getStatus(), null, MeetingManager.getInstance().getShowType());
            return false;
        }
        if (BindControllerInfo.forbidBind) {  // 禁止新控制端绑定
            ControllerMessageSender.sendBindTVResult(attachment.getAccount(), Constant.ERR_IN_UPGRADING, MeetingManager.getInstance().getMeetingSetupInfo(), MeetingManager.getInstance().getStatus(), null, MeetingManager.getInstance().getShowType());
            return false;
        }

        // These fields are set before the protocol check. The account is cleared when the check fails.
        pairedControllerAccount = attachment.getAccount();
        pairedNick = attachment.getNick();
        pairedControllerDeviceId = attachment.getDeviceId();
        currentAccount = NEMeetingSDK.getInstance().getLoginAccountId();
        controllerProtocolVersion = attachment.getControllerProtocolVersion();
        // Example with TV version 2.1: controller 2.3 gives fallBehind true and compatible true;
        // controller 3.0 gives both true; controller 1.9 gives both false.
        boolean protocolFallBehind = isTCProtocolFallBehind(TCProtocol.TV_PROTOCOL_VERSION, controllerProtocolVersion);
        boolean protocolCompatible = isTCProtocolCompatible(TCProtocol.TV_PROTOCOL_VERSION, controllerProtocolVersion);
        LogUtil.i(TAG, "tryAccept " + " tvProtocolVersion = " + TCProtocol.TV_PROTOCOL_VERSION + ", controllerProtocolVersion = " + controllerProtocolVersion);
        LogUtil.i(TAG, "tryAccept " + " isProtocolFallBehind = " + protocolFallBehind + ", isProtocolCompatible = " + protocolCompatible);
        if (protocolCompatible) {
            notifyBind(lastPairedControllerAccount, lastPairedControllerDeviceId, pairedControllerAccount, pairedControllerDeviceId);
            // Updated after notifyBind, which must still see the previous controller to decide
            // whether it is force-unbound.
            lastPairedControllerAccount = attachment.getAccount();
            lastPairedControllerDeviceId = attachment.getDeviceId();
        } else {
            ControllerMessageSender.sendBindTVResult(attachment.getAccount(), Constant.ERR_TV_CAN_NOT_MATCH, MeetingManager.getInstance().getMeetingSetupInfo(), MeetingManager.getInstance().getStatus(), null, MeetingManager.getInstance().getShowType());
            // Only the account is cleared; the nick, device ID and protocol version from the
            // rejected request stay stored.
            pairedControllerAccount = null;
            notifyUnbind();
        }
        // The upgrade notice is sent for both compatible and incompatible controllers; the
        // compatible flag tells which case it is.
        if (protocolFallBehind) {
            notifyTCProtocolUpgrade(new TCProtocolUpgrade(TCProtocol.TV_PROTOCOL_VERSION, controllerProtocolVersion, protocolCompatible));
        }
        return protocolCompatible;
    }

    /**
     * Clears both the current and the previous account, so the next accepted bind passes a null
     * last account to notifyBind.
     */
    public void unbind() {
        LogUtil.i(TAG, "controller " + " unbind " + " :" + pairedControllerAccount);
        pairedControllerAccount = null;
        lastPairedControllerAccount = null;
        notifyUnbind();
    }

    public boolean isControllerOffline() {
        return TextUtils.isEmpty(pairedControllerAccount);
    }

    /**
     * Compares only the major numbers: TV 2.x accepts controller 2.9 but not 3.0. An empty or
     * single-part controller version counts as compatible. A part that fails to parse stays 0, so
     * for controller "x.1" against TV 2.1 the result is 2 >= 0, which is true.
     */
    private boolean isTCProtocolCompatible(String tvVersion, String controllerVersion) {
        if (TextUtils.isEmpty(controllerVersion)) {
            return true;
        }
        String[] tvSplit = tvVersion.split("\\.");
        String[] controllerSplit = controllerVersion.split("\\.");
        if (controllerSplit == null || controllerSplit.length < 2) {
            return true;
        }
        int tvA = 0;
        int controllerA = 0;
        try {
            tvA = Integer.parseInt(tvSplit[0]);
            controllerA = Integer.parseInt(controllerSplit[0]);
        } catch (Exception e) {
            LogUtil.d(TAG, "isTCProtocolCompatible Exception e = " + e.getMessage());
        }
        return tvA >= controllerA;
    }

    /**
     * True when the controller has a higher major number, or the same major and a higher minor. An
     * empty or single-part controller version is never ahead. A missing or unparsable part,
     * including a one-part TV version, stops parsing at that point and leaves the remaining values
     * at 0.
     */
    private boolean isTCProtocolFallBehind(String tvVersion, String controllerVersion) {
        if (TextUtils.isEmpty(controllerVersion)) {
            return false;
        }
        String[] tvSplit = tvVersion.split("\\.");
        String[] controllerSplit = controllerVersion.split("\\.");
        if (controllerSplit == null || controllerSplit.length < 2) {
            return false;
        }
        int tvA = 0;
        int tvB = 0;
        int controllerA = 0;
        int controllerB = 0;
        try {
            tvA = Integer.parseInt(tvSplit[0]);
            tvB = Integer.parseInt(tvSplit[1]);
            controllerA = Integer.parseInt(controllerSplit[0]);
            controllerB = Integer.parseInt(controllerSplit[1]);
        } catch (Exception e) {
            LogUtil.d(TAG, "isTCProtocolCompatible Exception e = " + e.getMessage());
        }
        return (tvA < controllerA) || (tvA == controllerA && tvB < controllerB);
    }

    public String getCurrentAccount() {
        return currentAccount;
    }

    private void notifyTCProtocolUpgrade(TCProtocolUpgrade upgrade) {
        // Posted rather than called directly, so listeners always run on the main thread.
        uiHandler.post(() -> NEMeetingSDK.getInstance().notifyTCProtocolUpgrade(upgrade));
    }

    private void notifyUnbind() {
        uiHandler.post(() -> NEMeetingSDK.getInstance().notifyUnbind());
    }

    private void notifyBind(String lastAccount, String lastDeviceId, String account, String deviceId) {
        // On a first bind the last device ID is null, so this still sends a force-unbind, with a
        // null last account. A controller rebinding from the same device skips it.
        if (!TextUtils.equals(lastDeviceId, deviceId)) {
            ControllerMessageSender.notifyForceUnBind(lastAccount);
        }
        MeetingSetupInfo info = MeetingManager.getInstance().getMeetingSetupInfo();
        // The TV's nickname from AuthManager is put into the setup info before the info is sent to
        // the controller.
        if (info != null) {
            info.setNick(AuthManager.getInstance().getTvNickname());
        }
        ControllerMessageSender.sendBindTVResult(account, Constant.RES_CODE_SUCCESS, info, MeetingManager.getInstance().getStatus(), null, MeetingManager.getInstance().getShowType());
        uiHandler.post(() -> NEMeetingSDK.getInstance().notifyBind(account));

    }

    private void notifyPairCodeChange(String code) {
        // Runs synchronously on the thread that called setCode, unlike the bind and unbind
        // notifications, which are posted to the main thread.
        for (BindListener listener : bindListenerSet) {
            listener.onPairCodeChange(code);
        }
    }

    public String getPairedControllerDeviceId() {
        return pairedControllerDeviceId;
    }

    public String getPairedControllerAccount() {
        return pairedControllerAccount;
    }

    public String getPairedNick() {
        return pairedNick;
    }

    /**
     * Registered through addBindListener; receives each distinct new pairing code.
     */
    public interface BindListener {
        void onPairCodeChange(String code);
    }
}
