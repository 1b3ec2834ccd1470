/*
 * Listens for NIM passthrough notifications once init registers messageObserver, parses each body
 * with CustomAttachParser and routes it by attachment class. Meeting-control attachments for
 * audio, video, focus, host, nickname, screen share, lock state and hands up go straight to the
 * matching MeetingManager method. TC attachments are rebuilt into a concrete class chosen by the
 * numeric type in their JSON, and bind requests are offered to BindManager. The rebuilt attachment
 * reaches the observers in imMessageObserverSet only when BindManager accepts the sender;
 * otherwise ControllerMessageSender.rejectMsg is called for that sender. release removes the NIM
 * registration, while the observer set changes only through the register and unregister methods.
 */
package com.netease.yunxin.meeting.sdk.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.passthrough.PassthroughServiceObserve;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;
import com.netease.yunxin.meeting.sdk.attachment.AbsCustomAttachment;
import com.netease.yunxin.meeting.sdk.attachment.AudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.HandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.LockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.ScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCBindTVResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCancelMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCChangeHostAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCloseMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerBindAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestCheckUpgradeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestStatusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerRequestUpgradeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCControllerUnBindAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCreateMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCCreateMeetingResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCFeedbackAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostRejectHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCJoinMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCJoinMeetingResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCModifyTVNickNameAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRemoveMemberAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestCheckUpgradeResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestControllerSyncMembersAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestJoinersAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestMeetingInfoAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestTVStatusResultAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfUnHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCShowTypeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCTurnPageAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUnBindFeedbackAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateNickAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateMasterAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateNickAttachment;
import com.netease.yunxin.meeting.sdk.attachment.VideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.parser.CustomAttachParser;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 服务器特殊消息监听类
 */
public class ServerMessageManager {

    public static final String TAG = "ServerMessageManager";

    /**
     * getInstance sets this once with double-checked locking; volatile makes the published
     * instance fully visible.
     */
    public static volatile ServerMessageManager mInstance;

    /**
     * messageObserver casts its parse result to AbsCustomAttachment, so it must return that type
     * or null; anything else throws ClassCastException inside the listener.
     */
    public CustomAttachParser attachParser = new CustomAttachParser();

    /**
     * Only TC messages from accepted senders reach these observers; meeting-control messages
     * bypass them. Because it is a HashSet, an observer added twice is held once, and the
     * notification order is not fixed.
     */
    public final Set<Observer<MsgAttachment>> imMessageObserverSet = new HashSet<>();

    public final Observer<PassthroughNotifyData> messageObserver = data -> {
        // Stays empty except for audio and video control, whose sender is read out only for the
        // log line at the end.
        String from = "";
        // A null parse result fails every instanceof test below and is only logged.
        AbsCustomAttachment customAttachment = (AbsCustomAttachment) attachParser.parse(data.getBody());
        // The else-if chain runs at most one branch, and TCAttachment is tested first, so a TC
        // message is never handed to MeetingManager here.
        if (customAttachment instanceof TCAttachment) {
            processTCAttachment((TCAttachment) customAttachment);
        } else if (customAttachment instanceof AudioControlAttachment) {
            MeetingManager.getInstance().serverControlAudio((AudioControlAttachment) customAttachment);
            from = ((AudioControlAttachment) customAttachment).getFromUser();
        } else if (customAttachment instanceof VideoControlAttachment) {
            MeetingManager.getInstance().serverControlVideo((VideoControlAttachment) customAttachment);
            from = ((VideoControlAttachment) customAttachment).getFromUser();
        } else if (customAttachment instanceof UpdateFocusAttachment) {
            // These branches pass the attachment on without reading from it; any change to meeting
            // state happens inside MeetingManager.
            MeetingManager.getInstance().serverUpdateFocus((UpdateFocusAttachment) customAttachment);
        } else if (customAttachment instanceof UpdateMasterAttachment) {
            MeetingManager.getInstance().serverChangeHost((UpdateMasterAttachment) customAttachment);
        } else if (customAttachment instanceof UpdateNickAttachment) {
            MeetingManager.getInstance().serverUserUpdateNick((UpdateNickAttachment) customAttachment);
        } else if (customAttachment instanceof ScreenShareAttachment) {
            MeetingManager.getInstance().serverChangeScreenShareState((ScreenShareAttachment) customAttachment);
        } else if (customAttachment instanceof LockStatusChangeAttachment) {
            MeetingManager.getInstance().serverLockStatusChange((LockStatusChangeAttachment) customAttachment);
        } else if (customAttachment instanceof HandsUpAttachment) {
            MeetingManager.getInstance().serverHandsUp((HandsUpAttachment) customAttachment);
        }
        // Runs for every notification, including ones that matched no branch.
        LogUtil.printNotify(TAG, from, data, customAttachment);
    };

    public static ServerMessageManager getInstance() {
        if (mInstance == null) {
            synchronized (ServerMessageManager.class) {
                if (mInstance == null) {
                    mInstance = new ServerMessageManager();
                }
            }
        }
        return mInstance;
    }

    private void clear() {
        // Empties only the local observer set; the NIM registration stays in place.
        imMessageObserverSet.clear();
    }

    private void processTCAttachment(TCAttachment tcAttachment) {
        if (tcAttachment == null) {
            LogUtil.d(TAG, "processTCAttachment but tcAttachment == null");
            return;
        }

        // Observers receive this rebuilt attachment, not tcAttachment; tcAttachment is kept for
        // the sender check in isPairedMessage.
        AbsCustomAttachment customAttachment = transTCAttachment2AbsCustomAttachment(tcAttachment);
        // There is no return here. An unknown type or missing data still reaches the pairing
        // check, and for an accepted sender the observers are called with null, so they must
        // accept a null attachment.
        if (customAttachment == null) {
            LogUtil.d(TAG, "processTCAttachment but customAttachment == null");
        }

        // Bind requests go to BindManager.tryAccept before isPairedMessage runs, so whatever
        // tryAccept decides is already in effect when isAccepted is asked about the same sender
        // below.
        if (customAttachment instanceof TCControllerBindAttachment) {
            TCControllerBindAttachment tcControllerBindAttachment = (TCControllerBindAttachment) customAttachment;
            boolean accept = BindManager.getInstance().tryAccept(tcControllerBindAttachment);
            LogUtil.i(TAG, "bind controller , account :" + tcControllerBindAttachment.getAccount() + " , result : " + accept);
        }

        if (isPairedMessage(tcAttachment)) {
            // The set is iterated directly and HashSet's iterator is fail-fast, so an observer
            // must not register or unregister from inside onEvent.
            for (Observer<MsgAttachment> observer : imMessageObserverSet) {
                // HashSet accepts null, so a null passed to registerReceiveMessageObserver is
                // stored and skipped here.
                if (observer != null) {
                    observer.onEvent(customAttachment);
                }
            }
        } else {
            LogUtil.d(TAG, "processTCAttachment but tcAttachment is not paired message");
        }
    }

    private boolean isPairedMessage(TCAttachment attachment) {
        // Only the sender's account is checked. Each refusal also calls
        // ControllerMessageSender.rejectMsg for that account, once per incoming message, besides
        // logging.
        if (!BindManager.getInstance().isAccepted(attachment.getFromAccountId())) {
            LogUtil.e(TAG, "incoming message , but not accept , account :" + attachment.getFromAccountId());
            ControllerMessageSender.rejectMsg(attachment.getFromAccountId());
            return false;
        }
        // True means the sender is accepted; nothing here looks at the message type.
        return true;
    }

    private AbsCustomAttachment transTCAttachment2AbsCustomAttachment(TCAttachment tcAttachment) {
        if (tcAttachment == null) {
            LogUtil.d(TAG, "transTCAttachment2AbsCustomAttachment but tcAttachment = null");
            return null;
        }

        JSONObject tcData = tcAttachment.getData();
        // A TC attachment without a JSON body yields null, which processTCAttachment logs before
        // it carries on.
        if (tcData == null) {
            LogUtil.d(TAG, "transTCAttachment2AbsCustomAttachment but tcAttachment.getData() = null");
            return null;
        }
        AbsCustomAttachment customAttachment = null;
        // The type is read from the outer object and the fields from its nested data object, as in
        // {"type": T, "data": {...}}. optInt gives 0 when type is missing or not numeric, so such
        // a message is handled by whichever case equals 0, or falls to default when none does.
        int type = tcData.optInt("type");

        // 按消息 type 创建对应的 TC 附件，未知 type 返回 null
        switch (type) {
            // Each case only creates an empty attachment of the matching class. Its fields are
            // filled after the switch, so supporting a new type takes one case here plus that
            // class's fromJson.
            case TCProtocol.TC_CONTROLLER_BIND:
                customAttachment = new TCControllerBindAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_CREATE_MEETING:
                customAttachment = new TCCreateMeetingAttachment();
                break;
            case TCProtocol.TC_AUDIO_CONTROL:
                customAttachment = new TCAudioControlAttachment();
                break;
            case TCProtocol.TC_VIDEO_CONTROL:
                customAttachment = new TCVideoControlAttachment();
                break;
            case TCProtocol.TC_REQUEST_SHOW_TYPE:
                customAttachment = new TCShowTypeAttachment();
                break;
            case TCProtocol.TC_UPDATE_NICK:
                customAttachment = new TCUpdateNickAttachment();
                break;
            case TCProtocol.TC_REQUEST_TURN_PAGE:
                customAttachment = new TCTurnPageAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_REQUEST_STATUS:
                customAttachment = new TCControllerRequestStatusAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_REQUEST_STATUS_RESULT:
                customAttachment = new TCRequestTVStatusResultAttachment();
                break;
            case TCProtocol.TC_TV_REQUEST_CONTROLLER_MEMBER_CHANGE:
                customAttachment = new TCRequestControllerSyncMembersAttachment();
                break;
            case TCProtocol.TC_UN_BIND_FEEDBACK:
                customAttachment = new TCUnBindFeedbackAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_UN_BIND:
                customAttachment = new TCControllerUnBindAttachment();
                break;
            case TCProtocol.TC_UPDATE_HOST:
                customAttachment = new TCChangeHostAttachment();
                break;
            case TCProtocol.TC_UPDATE_SPEAKER:
                customAttachment = new TCUpdateFocusAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_REQUEST_CHECK_UPGRADE:
                customAttachment = new TCControllerRequestCheckUpgradeAttachment();
                break;
            case TCProtocol.TC_REQUEST_CHECK_UPGRADE_RESULT:
                customAttachment = new TCRequestCheckUpgradeResultAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_CANCEL_MEETING:
                customAttachment = new TCCancelMeetingAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_JOIN_MEETING:
                customAttachment = new TCJoinMeetingAttachment();
                break;
            case TCProtocol.TC_TV_CREATE_RESULT:
                customAttachment = new TCCreateMeetingResultAttachment();
                break;
            case TCProtocol.TC_TV_JOIN_RESULT:
                customAttachment = new TCJoinMeetingResultAttachment();
                break;
            case TCProtocol.TC_CONTROLLER_REQUEST_UPGRADE:
                customAttachment = new TCControllerRequestUpgradeAttachment();
                break;
            case TCProtocol.TC_REQUEST_MEMBERS:
                customAttachment = new TCRequestMeetingInfoAttachment();
                break;
            case TCProtocol.TC_BIND_TV_RESULT:
                customAttachment = new TCBindTVResultAttachment();
                break;
            case TCProtocol.TC_REMOVE_MEMBER:
                customAttachment = new TCRemoveMemberAttachment();
                break;
            case TCProtocol.TC_REQUEST_JOINERS:
                customAttachment = new TCRequestJoinersAttachment();
                break;
            case TCProtocol.TC_LEAVE_MEETING:
                customAttachment = new TCLeaveMeetingAttachment();
                break;
            case TCProtocol.TC_FEED_BACK:
                customAttachment = new TCFeedbackAttachment();
                break;
            case TCProtocol.TC_CLOSE_MEETING:
                customAttachment = new TCCloseMeetingAttachment();
                break;
            case TCProtocol.TC_MODIFY_TV_NICKNAME:
                customAttachment = new TCModifyTVNickNameAttachment();
                break;
            case TCProtocol.TC_LOCK_STATUS_CHANGE:
                customAttachment = new TCLockStatusChangeAttachment();
                break;
            case TCProtocol.TC_SCREEN_SHARE:
                customAttachment = new TCScreenShareAttachment();
                break;
            case TCProtocol.TC_SELF_AUDIO:
                customAttachment = new TCSelfAudioControlAttachment();
                break;
            case TCProtocol.TC_HOST_AUDIO:
                customAttachment = new TCHostAudioControlAttachment();
                break;
            case TCProtocol.TC_SELF_VIDEO:
                customAttachment = new TCSelfVideoControlAttachment();
                break;
            case TCProtocol.TC_HOST_VIDEO:
                customAttachment = new TCHostVideoControlAttachment();
                break;
            case TCProtocol.TC_SELF_HANDS_UP:
                customAttachment = new TCSelfHandsUpAttachment();
                break;
            case TCProtocol.TC_SELF_UN_HANDS_UP:
                customAttachment = new TCSelfUnHandsUpAttachment();
                break;
            case TCProtocol.TC_HOST_REJECT_AUDIO_HANDS_UP:
                customAttachment = new TCHostRejectHandsUpAttachment();
                break;
            // An unlisted type leaves customAttachment null; the caller logs this and does not
            // stop there.
            default:
                break;
        }

        // optJSONObject returns null when "data" is missing or not an object; fromJson then
        // leaves the fields as they are.
        JSONObject data = tcData.optJSONObject("data");
        // fromJson runs only when a case matched, and it may be given a null data object.
        if (customAttachment != null) {
            customAttachment.fromJson(data);
        }

        // Each call builds a new attachment instance, so observers get a separate object per
        // message.
        return customAttachment;
    }

    public void init() {
        // Registers the final messageObserver field, so release can remove that same instance.
        // Observers added before init remain in the set.
        NIMClient.getService(PassthroughServiceObserve.class).observePassthroughNotify(messageObserver, true);
    }

    public void registerReceiveMessageObserver(Observer<MsgAttachment> observer) {
        // An observer equal to one already present is ignored; a new one starts receiving with the
        // next accepted TC message.
        imMessageObserverSet.add(observer);
    }

    public void release() {
        // Stops passthrough delivery but keeps the observer set, so a later init resumes notifying
        // the same observers.
        NIMClient.getService(PassthroughServiceObserve.class).observePassthroughNotify(messageObserver, false);
    }

    public void unregisterReceiveMessageObserver(Observer<MsgAttachment> observer) {
        // Removing an observer that was never added does nothing.
        imMessageObserverSet.remove(observer);
    }

}
