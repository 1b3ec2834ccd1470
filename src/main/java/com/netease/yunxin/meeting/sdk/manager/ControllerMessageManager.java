/*
 * Receives control messages from the paired remote controller or app and routes each one, by its
 * attachment type, to the meeting, UI, binding or upgrade handlers. The class is a lazily created
 * singleton, and its one observer is registered with ServerMessageManager by init and removed by
 * release. Create and join requests are checked twice before a meeting starts: first that IM is
 * logged in, then that MeetingManager is idle. A failed check is reported to the controller
 * through ControllerMessageSender, tagged with the request id. cancelCreateAndJoinMeeting lets
 * other code abort a pending request, report a failure for it and return the status to NONE.
 */
package com.netease.yunxin.meeting.sdk.manager;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.attachment.TCCancelMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCChangeHostAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCloseMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestCheckUpgradeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestStatusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestUpgradeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerUnBindAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCreateMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCFeedbackAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostRejectHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCJoinMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCModifyTVNickNameAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRemoveMemberAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestJoinersAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestMeetingInfoAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfUnHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCShowTypeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCTurnPageAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.model.MeetingParam;
import com.netease.yunxin.meeting.sdk.usertrack.MeetingUserTrack;
import com.netease.yunxin.meeting.sdk.usertrack.UserTrack;
import com.netease.yunxin.meeting.sdk.usertrack.event.FeedbackEvent;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收遥控器/APP端消息
 */
public class ControllerMessageManager {
    /**
     * Double-checked locking needs volatile so another thread cannot see a reference to a
     * half-built instance.
     */
    public static volatile ControllerMessageManager mInstance;
    public static final String TAG = "ControllerMessageManager";

    /**
     * The lock is taken only while the instance is still null; later calls read the volatile field
     * without locking.
     */
    public static ControllerMessageManager getInstance() {
        if (mInstance == null) {
            synchronized (ControllerMessageManager.class) {
                if (mInstance == null) {
                    mInstance = new ControllerMessageManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers the shared messageObserver field; release must be given this same object to remove
     * it.
     */
    public void init() {
        ServerMessageManager.getInstance().registerReceiveMessageObserver(messageObserver);
    }

    /**
     * Unregisters the same observer instance that init registered, so incoming controller messages
     * stop being handled.
     */
    public void release() {
        ServerMessageManager.getInstance().unregisterReceiveMessageObserver(messageObserver);
    }


    /**
     * The else-if branches are tested in order and the first matching type wins. A null attachment
     * or a type with no branch is ignored without a reply.
     */
    public Observer<MsgAttachment> messageObserver = attachment -> {
        if (attachment != null) {
            // Create and join share one path; both are handled as TCRequestAttachment, which the
            // cast below relies on to read the request id.
            if (attachment instanceof TCCreateMeetingAttachment || attachment instanceof TCJoinMeetingAttachment) {
                boolean isCreate = attachment instanceof TCCreateMeetingAttachment;
                TCRequestAttachment requestAttachment = (TCRequestAttachment) attachment;
                int requestId = requestAttachment.getRequestId();
                // Login is checked before busy state, so a logged-out device replies NOT_LOGIN
                // even if a meeting is in progress.
                if (!AuthManager.getInstance().isIMLogined()) {
                    notifyControllerFailed(requestId, Constant.NOT_LOGIN, NEMeetingSDK.getInstance().getApplication().getString(R.string.failed_tv_login), isCreate);
                    return;
                }
                // checkBusy has already sent the failure reply to the controller, so this branch
                // only logs and stops.
                if (checkBusy(requestId, isCreate)) {
                    LogUtil.e(TAG, "create or join failed , status : " + MeetingManager.getInstance().getStatus() + ", " + attachment.toJson(false));
                    return;
                }
                // Clears the cancel flag, which a TCCancelMeetingAttachment sets to true, before
                // the new request starts.
                MeetingManager.getInstance().setIsCancel(false);

                // The request id travels in the param so that later success or failure replies,
                // including cancelCreateAndJoinMeeting, can be matched to this request.
                MeetingParam param = new MeetingParam();
                param.setRequestId(requestId);
                if (isCreate) {
                    param.setType(Constant.TYPE_CREATE);
                    TCCreateMeetingAttachment createRequest = (TCCreateMeetingAttachment) attachment;
                    param.setMeetingId(createRequest.getMeetingId());
                    param.setMuteAudio(createRequest.isMuteAudio());
                    param.setMuteVideo(createRequest.isMuteVideo());
                } else {
                    // Only the join branch copies a password; create requests set the meeting id
                    // and the mute flags only.
                    param.setType(Constant.TYPE_JOIN);
                    TCJoinMeetingAttachment joinRequest = (TCJoinMeetingAttachment) attachment;
                    param.setMeetingId(joinRequest.getMeetingId());
                    param.setMuteAudio(joinRequest.isMuteAudio());
                    param.setMuteVideo(joinRequest.isMuteVideo());
                    param.setPassword(joinRequest.getPassword());
                }
                // The SDK is told a meeting is being entered before MeetingManager starts the
                // create or join.
                NEMeetingSDK.getInstance().notifyEnteringMeeting();
                MeetingManager.getInstance().createOrJoinMeeting(param);
            } else if (attachment instanceof TCCancelMeetingAttachment) {
                LogUtil.d(TAG, "attachment = " + attachment);
                // A cancel only raises the flag; no reply is sent from here.
                MeetingManager.getInstance().setIsCancel(true);
            } else if (attachment instanceof TCControllerRequestStatusAttachment) {
                // Replies with the current setup info and status; the password argument is passed
                // as null.
                ControllerMessageSender.sendMeetingInfo(MeetingManager.getInstance().getMeetingSetupInfo(), MeetingManager.getInstance().getStatus(), null);
            } else if (attachment instanceof TCControllerUnBindAttachment) {
                BindManager.getInstance().unbind();
            } else if (attachment instanceof TCSelfAudioControlAttachment) {
                MeetingManager.getInstance().controllerSelfAudio((TCSelfAudioControlAttachment) attachment);
            } else if (attachment instanceof TCHostAudioControlAttachment) {
                MeetingManager.getInstance().controllerHostAudio((TCHostAudioControlAttachment) attachment);
            } else if (attachment instanceof TCSelfVideoControlAttachment) {
                MeetingManager.getInstance().controllerSelfVideo((TCSelfVideoControlAttachment) attachment);
            } else if (attachment instanceof TCHostVideoControlAttachment) {
                MeetingManager.getInstance().controllerHostVideo((TCHostVideoControlAttachment) attachment);
            } else if (attachment instanceof TCSelfHandsUpAttachment) {
                MeetingManager.getInstance().controllerSelfHandsUp((TCSelfHandsUpAttachment) attachment);
            } else if (attachment instanceof TCSelfUnHandsUpAttachment) {
                MeetingManager.getInstance().controllerSelfUnHandsUp((TCSelfUnHandsUpAttachment) attachment);
            } else if (attachment instanceof TCUpdateFocusAttachment) {
                MeetingManager.getInstance().controllerUpdateSpeaker((TCUpdateFocusAttachment) attachment);
            } else if (attachment instanceof TCChangeHostAttachment) {
                MeetingManager.getInstance().controllerChangeHost((TCChangeHostAttachment) attachment);
            } else if (attachment instanceof TCRemoveMemberAttachment) {
                MeetingManager.getInstance().controllerRemoveMember((TCRemoveMemberAttachment) attachment);
            } else if (attachment instanceof TCLeaveMeetingAttachment) {
                MeetingManager.getInstance().controllerLeaveMeeting();
            } else if (attachment instanceof TCCloseMeetingAttachment) {
                MeetingManager.getInstance().controllerCloseMeeting();
            } else if (attachment instanceof TCFeedbackAttachment) {
                // Feedback is first reported to user tracking, then counted as an action, then
                // handed to MeetingManager with its category and description.
                TCFeedbackAttachment feedbackAttachment = (TCFeedbackAttachment) attachment;
                UserTrack.reportEvent(new FeedbackEvent(getReportMap(feedbackAttachment)));
                MeetingUserTrack.commitAction("we_meeting", "feedback");
                MeetingManager.getInstance().controllerNotifyControlFeedback(feedbackAttachment.getCategory(), feedbackAttachment.getDescription());
            } else if (attachment instanceof TCRequestJoinersAttachment) {
                MeetingUIManager.getInstance().controllerSendJoiners2Control();
            } else if (attachment instanceof TCTurnPageAttachment) {
                MeetingUIManager.getInstance().controllerTurnPage(((TCTurnPageAttachment) attachment).isDown());
            } else if (attachment instanceof TCShowTypeAttachment) {
                int showType = ((TCShowTypeAttachment) attachment).getShowType();
                MeetingUIManager.getInstance().controllerChangeShowType(showType);
            } else if (attachment instanceof TCRequestMeetingInfoAttachment) {
                MeetingManager.getInstance().controllerRequestMeetingInfo((TCRequestMeetingInfoAttachment) attachment);
            } else if (attachment instanceof TCLockStatusChangeAttachment) {
                MeetingManager.getInstance().controllerChangeLockStatus((TCLockStatusChangeAttachment) attachment);
            } else if (attachment instanceof TCHostRejectHandsUpAttachment) {
                MeetingManager.getInstance().hostRejectHandsUp((TCHostRejectHandsUpAttachment) attachment);
            } else if (attachment instanceof TCModifyTVNickNameAttachment) {
                MeetingManager.getInstance().modifyTVNickName((TCModifyTVNickNameAttachment) attachment);
            } else if (attachment instanceof TCControllerRequestCheckUpgradeAttachment && NEMeetingSDK.getInstance().upgradeListener != null) {
                TCControllerRequestCheckUpgradeAttachment checkUpgrade = (TCControllerRequestCheckUpgradeAttachment) attachment;
                NEMeetingSDK.getInstance().upgradeListener.onCheckAppUpgrade(checkUpgrade.getRequestId(), checkUpgrade.onlyCheckForce());
            } else if (attachment instanceof TCControllerRequestUpgradeAttachment && NEMeetingSDK.getInstance().upgradeListener != null) {
                NEMeetingSDK.getInstance().upgradeListener.onUpgradeApp();
            }
        }
    };

    /**
     * Builds the tracking payload. "account" is always an empty string, the channel uid and the
     * feedback time are turned into strings, and "uid" holds the bound current account.
     */
    private Map<String, String> getReportMap(TCFeedbackAttachment attachment) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", AuthManager.getInstance().getTvNickname());
        map.put("account", "");
        map.put("uid", BindManager.getInstance().getCurrentAccount());
        map.put("phone", attachment.getPhone());
        map.put("meeting_id", MeetingManager.getInstance().getLastMeetId());
        map.put("channel_id", String.valueOf(MeetingManager.getInstance().getLastChannelUid()));
        map.put("paired_id", BindManager.getInstance().getPairedControllerDeviceId());
        map.put("category", attachment.getCategory());
        map.put("description", attachment.getDescription());
        map.put("time", String.valueOf(attachment.getTime()));
        return map;
    }

    /**
     * Sends a create or join failure to the paired controller; isCreate picks the result
     * attachment type.
     */
    private void notifyControllerFailed(int requestId, int errorCode, String msg, boolean isCreate) {
        ControllerMessageSender.createOrJoinFailed(requestId, errorCode, msg, isCreate);
    }

    /**
     * Returns true and sends an ERR_IN_ACTIONING failure when MeetingManager is not idle; returns
     * false, sending nothing, only when the status is NONE.
     */
    private boolean checkBusy(int requestId, boolean isCreate) {
        String msg;
        // status 6: requesting permission; status 0: idle
        if (MeetingManager.getInstance().getStatus() == MeetingManager.REQUEST_PERMISSION) {
            msg = NEMeetingSDK.getInstance().getApplication().getString(R.string.tv_requesting_permission);
        } else if (MeetingManager.getInstance().getStatus() != MeetingManager.NONE) {
            msg = NEMeetingSDK.getInstance().getApplication().getString(R.string.please_no_repeat);
        } else {
            return false;
        }
        notifyControllerFailed(requestId, Constant.ERR_IN_ACTIONING, msg, isCreate);
        return true;
    }


    /**
     * Reports failure code -1 for the pending request, using the param's type to choose a create
     * or join reply. It then resets the status to NONE, so the next create or join passes
     * checkBusy.
     */
    public void cancelCreateAndJoinMeeting(MeetingParam param, String msg) {
        notifyControllerFailed(param.getRequestId(), -1, msg, param.getType() == Constant.TYPE_CREATE);
        MeetingManager.getInstance().setStatus(MeetingManager.NONE);
    }
}
