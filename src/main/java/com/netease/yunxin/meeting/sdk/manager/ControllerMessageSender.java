/*
 * Builds attachments and sends them to a remote controller as custom messages. Most helpers read
 * the paired controller account from BindManager when called. The unbind, reject and bind-result
 * helpers take an explicit account instead. Every send goes through sendCustomMessage, which drops
 * the message when the account is empty or the attachment is null; otherwise it hands the
 * attachment's JSON to NimApi.control. All calls here pass a null callback, so send results are
 * not observed. Meeting info for many members is split into several messages that share one
 * request id.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.attachment.AbsCustomAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCBaseAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCBindTVResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCChangeHostAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCreateMeetingResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCJoinMeetingResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRemoveMemberAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestCheckUpgradeResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestJoinersResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestMeetingInfoResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestTVStatusResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCResponseAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUnBindAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUnBindFeedbackAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUserJoinedAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUserLeavedAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TVFeedbackAttachment;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.model.MeetingInfo;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.model.MemberInfo;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.NimApi;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 向遥控器发消息
 */
public class ControllerMessageSender {
    public static final String TAG = "ControllerMessageSender";
    /**
     * Action codes carried by TCUnBindAttachment: 1 for a normal unbind, 2 for a forced one.
     */
    public static final int UNBIND_ACTION = 1;
    public static final int UNBIND_ACTION_FORCE = 2;

    public static void requestSyncMembers() {

    }

    /**
     * Forwards the caller's attachment unchanged to the controller that is paired when this is
     * called.
     */
    public static void notifyScreenShare(TCScreenShareAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    /**
     * Forwards a response attachment unchanged; when the paired account is empty,
     * sendCustomMessage logs and drops it.
     */
    public static void notifyResult(TCResponseAttachment responseAttachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, responseAttachment, null);
    }

    /**
     * Wraps the member's uid and name in a left event for the paired controller.
     */
    public static void notifyUserLeave(long uId, String name) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        TCUserLeavedAttachment leavedAttachment = new TCUserLeavedAttachment(uId, name);
        ControllerMessageSender.sendCustomMessage(account, leavedAttachment, null);
    }

    public static void notifyUserJoined(long uId, String name) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        TCUserJoinedAttachment joinedAttachment = new TCUserJoinedAttachment(uId, name);
        ControllerMessageSender.sendCustomMessage(account, joinedAttachment, null);
    }

    public static void notifyFocusUpdate(TCUpdateFocusAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    public static void notifyVideoMuteUpdate(TCVideoControlAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    public static void notifyAudioMuteUpdate(TCAudioControlAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    public static void notifyHandsUp(TCHandsUpAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    public static void notifyUpdateMaster(TCChangeHostAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    /**
     * Sends a fresh TCLeaveMeetingAttachment carrying only the given reason code.
     */
    public static void notifyLeaveMeeting(int reason) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, new TCLeaveMeetingAttachment(reason), null);
    }

    public static void notifyLockStatusChange(TCLockStatusChangeAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    public static void notifyRemoveMember(TCRemoveMemberAttachment attachment) {
        String account = BindManager.getInstance().getPairedControllerAccount();
        ControllerMessageSender.sendCustomMessage(account, attachment, null);
    }

    /**
     * Sent to the given account rather than the paired one, with action code UNBIND_ACTION.
     */
    public static void notifyUnBind(String account) {
        ControllerMessageSender.sendCustomMessage(account, new TCUnBindAttachment(UNBIND_ACTION), null);
    }

    /**
     * Same as notifyUnBind but carries UNBIND_ACTION_FORCE.
     */
    public static void notifyForceUnBind(String account) {
        ControllerMessageSender.sendCustomMessage(account, new TCUnBindAttachment(UNBIND_ACTION_FORCE), null);
    }

    /**
     * Sends an empty TCUnBindFeedbackAttachment to the given account.
     */
    public static void rejectMsg(String account) {
        ControllerMessageSender.sendCustomMessage(account, new TCUnBindFeedbackAttachment(), null);
    }

    /**
     * Sends nothing if meetingInfo, its member set or the paired account is empty; an empty member
     * set sends no message at all. Otherwise each message repeats the copied meeting fields with a
     * slice of the members.
     */
    public static void sendMeetingInfoResult2Control(int requestId, int status, MeetingInfo meetingInfo) {
        if (meetingInfo == null) {
            LogUtil.d(TAG, "sendMeetingInfoResult2Control but meetingInfo = null");
            return;
        }
        if (meetingInfo.getMembers() == null) {
            LogUtil.d(TAG, "sendMeetingInfoResult2Control but meetingInfo.getMembers = null");
            return;
        }
        Set<MemberInfo> members = meetingInfo.getMembers();
        int size = members.size();
        // Trace for 45 members: flushes happen at index 20 (21 members, 0–20), at 40 (20 members,
        // 21–40) and at 44 (the last 4). The first page holds one extra member because index 0
        // never flushes unless it is the only member.
        int pageSize = 20;
        int index = 0;
        Set<MemberInfo> memberInfoSet = new HashSet<>();
        // One header object is reused for every page, so all pages carry the same meeting fields
        // and differ only in members.
        MeetingInfo mi = new MeetingInfo();
        mi.setAudioAllMute(meetingInfo.getAudioAllMute());
        mi.setMeetingId(meetingInfo.getMeetingId());
        mi.setFocusUserId(meetingInfo.getFocusUserId());
        mi.setJoinControlType(meetingInfo.getJoinControlType());
        mi.setMasterUserId(meetingInfo.getMasterUserId());
        mi.setScreenSharersUidSet(meetingInfo.getScreenSharersUidSet());
        mi.setSubject(meetingInfo.getSubject());
        mi.setSipCid(meetingInfo.getSipCid());
        mi.setSettings(meetingInfo.getSettings());
        // members are sent in pages; each page boundary and the last member flush the collected set
        for (MemberInfo info : members) {
            memberInfoSet.add(info);
            // Index 0 flushes only when the whole set holds a single member; otherwise the first
            // page keeps filling.
            if (index == 0) {
                if (members.size() == 1) {
                    mi.setMembers(memberInfoSet);
                    TCRequestMeetingInfoResultAttachment attachment = new TCRequestMeetingInfoResultAttachment(requestId, status, mi);
                    ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), attachment, null);
                    // Clearing the same set right after sending is valid because sendCustomMessage
                    // turns the attachment into JSON before it returns.
                    memberInfoSet.clear();
                }
            } else if (index % pageSize == 0) {
                mi.setMembers(memberInfoSet);
                TCRequestMeetingInfoResultAttachment attachment = new TCRequestMeetingInfoResultAttachment(requestId, status, mi);
                ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), attachment, null);
                memberInfoSet.clear();
            } else if (index == size - 1) {
                mi.setMembers(memberInfoSet);
                TCRequestMeetingInfoResultAttachment attachment = new TCRequestMeetingInfoResultAttachment(requestId, status, mi);
                ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), attachment, null);
                memberInfoSet.clear();
            }
            index++;
        }
    }

    /**
     * Builds a status reply that also carries this device's bound account; pwd is passed through
     * as given and may be null.
     */
    public static void sendMeetingInfo(MeetingSetupInfo meetingInfo, int status, String pwd) {
        TCRequestTVStatusResultAttachment requestStatusAttachment = new TCRequestTVStatusResultAttachment(meetingInfo, status, pwd, BindManager.getInstance().getCurrentAccount());
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), requestStatusAttachment, null);
    }

    public static void sendUpgradeResult2Control(int requestId, boolean hasNew) {
        TCRequestCheckUpgradeResultAttachment checkUpgradeResult = new TCRequestCheckUpgradeResultAttachment(requestId, hasNew);
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), checkUpgradeResult, null);
    }

    /**
     * Sent to the given account rather than the paired one. The attachment also carries the
     * current bound account and the show type.
     */
    public static void sendBindTVResult(String account, int code, MeetingSetupInfo meetingInfo, int status, String msg, int showType) {
        ControllerMessageSender.sendCustomMessage(account, new TCBindTVResultAttachment(code, meetingInfo, status, msg, BindManager.getInstance().getCurrentAccount(), showType), null);
    }

    public static void sendJoiners2Control(List<Long> joiners) {
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), new TCRequestJoinersResultAttachment(joiners), null);
    }

    /**
     * An empty or null account, or a null attachment, is logged and dropped, and the callback is
     * not invoked. Otherwise the attachment is serialized now and sent through NimApi.control.
     */
    public static void sendCustomMessage(String account, AbsCustomAttachment customAttachment, final BaseApi.HttpResultCallback<Void> callback) {
        if (TextUtils.isEmpty(account)) {
            LogUtil.i(TAG, "sendCustomMessage but account is empty");
            return;
        }
        if (customAttachment == null) {
            LogUtil.i(TAG, "sendCustomMessage but customAttachment is null");
            return;
        }
        NimApi.control(account, customAttachment.toJson(), callback);
    }

    /**
     * 加入/创建会议失败的消息
     */
    public static void createOrJoinFailed(int requestId, int status, String msg, boolean isCreate) {
        // The status argument is the error code; the failure reply carries no meeting id and zero
        // uid. The join variant also sends 0 in the slot where a success reply carries the
        // all-mute value.
        TCBaseAttachment attachment = null;
        if (isCreate) {
            attachment = new TCCreateMeetingResultAttachment(requestId, status, msg, null, 0L);
        } else {
            attachment = new TCJoinMeetingResultAttachment(requestId, status, msg, null, 0L, 0);
        }
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), attachment, null);
    }

    /**
     * 加入/创建会议成功的消息
     */
    public static void createOrJoinSuccess(int requestId, MeetingSetupInfo meetingInfo, boolean isCreate, String msg) {
        // meetingInfo must not be null, since its meeting id and room uid are read for both reply
        // types.
        TCBaseAttachment attachment = null;
        if (isCreate) {
            attachment = new TCCreateMeetingResultAttachment(requestId, Constant.RES_CODE_SUCCESS, msg, meetingInfo.getMeetingId(), meetingInfo.getAvRoomUid());
        } else {
            attachment = new TCJoinMeetingResultAttachment(requestId, Constant.RES_CODE_SUCCESS, msg, meetingInfo.getMeetingId(), meetingInfo.getAvRoomUid(), meetingInfo.getAudioAllMute());
        }
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), attachment, null);
    }

    /**
     * IOT设备反馈给遥控器
     *
     * @param category    反馈类型
     * @param description 反馈描述
     */
    public static void notifyFeedback(String category, String description) {
        // An empty or null category stops the send, so a feedback message always carries a
        // category.
        if (TextUtils.isEmpty(category)) {
            LogUtil.d(TAG, "notifyFeedback bug category 为空");
            return;
        }
        // Defaults to an empty meeting id and uid 0. The last meeting id and channel uid are used
        // only while MeetingManager holds setup info.
        String meetId = "";
        long uid = 0;
        if (MeetingManager.getInstance().getMeetingSetupInfo() != null) {
            meetId = MeetingManager.getInstance().getLastMeetId();
            uid = MeetingManager.getInstance().getLastChannelUid();
        }
        // The device id identifies this device in the feedback attachment sent to the paired
        // controller.
        String deviceId = DeviceManager.getInstance().getDeviceID(NEMeetingSDK.getInstance().getApplication());
        ControllerMessageSender.sendCustomMessage(BindManager.getInstance().getPairedControllerAccount(), new TVFeedbackAttachment(meetId, uid, deviceId, category, description), null);
    }
}
