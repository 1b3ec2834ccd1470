/*
 * Runs a device's side of a video meeting, from requesting it to tearing it down.
 * createOrJoinMeeting fetches global config and then creates or joins the meeting over HTTP.
 * queryMeetingMemberList reads the member list, and startMeeting initialises the NERtcEx engine
 * and joins the audio/video channel, whose callbacks move the meeting to IN_MEETING and fan events
 * out to every registered ActionListener. Commands arriving as TC* attachments from the controller
 * become NimApi requests. Server attachments update local state and are relayed back through
 * ControllerMessageSender. The status counter, meetingSetupInfo, roomCid and the cancel flag are
 * shared by all these paths, and every setup step rechecks the cancel flag before going on.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.attachment.AudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.HandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.LockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.ScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCChangeHostAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostRejectHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCHostVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLockStatusChangeAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCModifyTVNickNameAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRemoveMemberAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRequestMeetingInfoAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCResponseAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCScreenShareAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfAudioControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfUnHandsUpAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCSelfVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCVideoControlAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateMasterAttachment;
import com.netease.yunxin.meeting.sdk.attachment.UpdateNickAttachment;
import com.netease.yunxin.meeting.sdk.attachment.VideoControlAttachment;
import com.netease.yunxin.meeting.sdk.config.GlobalConfig;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.constant.TCProtocol;
import com.netease.yunxin.meeting.sdk.model.AudioSubType;
import com.netease.yunxin.meeting.sdk.model.GlobalConfigResult;
import com.netease.yunxin.meeting.sdk.model.HandsUpSubType;
import com.netease.yunxin.meeting.sdk.model.JoinMeetingResult;
import com.netease.yunxin.meeting.sdk.model.MeetingInfo;
import com.netease.yunxin.meeting.sdk.model.MeetingParam;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.model.MemberInfo;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.remote.api.HttpApi;
import com.netease.yunxin.meeting.sdk.remote.api.NimApi;
import com.netease.yunxin.meeting.sdk.rtc.NERtcSimpleCallback;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.ModelUtil;
import com.netease.yunxin.meeting.sdk.util.PreferenceUtil;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A process-wide singleton: all state lives in public instance fields of the one object returned
 * by getInstance, and the RTC callback and stats observer below read it back through getInstance
 * rather than through captured values.
 */
public class MeetingManager {
    public static final String TAG = "MeetingManager";

    /**
     * Receives the single outcome of a create/join flow. requestCode is the MeetingParam request
     * id and type is Constant.TYPE_CREATE or TYPE_JOIN. Cancel is reported from
     * checkActionCanceled instead of success or failure once the cancel flag is set.
     */
    public interface MeetingInitListener {
        void onMeetingCreateOrJoinFailed(final int requestCode, final int type, final int code, final String msg);

        void onMeetingCreateOrJoinCancel();

        void onMeetingCreateOrJoinSuccess(final int requestCode, final int type, final MeetingSetupInfo meetingSetupInfo);
    }

    /**
     * Receives in-meeting events from the RTC engine, from server attachments and from the results
     * of controller commands. Listeners live in a HashSet, so one instance is registered at most
     * once and the order of calls among listeners is not defined.
     */
    public interface ActionListener {
        void onJoinChannel(final int result, final long channelId);

        void onLeaveChannel(final int result);

        void onDisconnect(final int result);

        void onStartMeetingFailed(final int error);

        void onUserJoined(final long channelId);

        void onUserLeave(final long channelId, final int leaveReason);

        void onUserVideoStart(final long uid, final int maxProfile);

        void onUserVideoStop(final long uid);

        void onLocalAudioStats(final int volume);

        void onRemoteAudioStats(final long uid, final int volume);

        void removeMember(final String account);

        void updateFocus(final String operateUser, final boolean mIsFocus);

        void changeScreenShareState(final String userId, final int state);

        void userUpdateNick(final String account, final String nickName);

        void muteAudio(final String operateUser, final int muteStatus);

        void muteVideo(final String operateUser, final int muteStatus);

        void updateMaster(String operateUser);

        void leaveMeeting();

        void meetingClosed();
    }

    /**
     * Status values for the status field. The normal path is NONE, then REQUEST_CONFIG
     * (createOrJoinMeeting), then CREATING or JOINING (compareAndSet in
     * createMeeting/joinMeeting), then START_MEETING (startMeeting), then IN_MEETING
     * (meetingBegin). stopMeeting, release and createOrJoinFailed all return it to NONE.
     */
    public static final int NONE = 0;
    public static final int CREATING = 1;
    public static final int JOINING = 2;
    public static final int IN_MEETING = 3;
    public static final int START_MEETING = 5;
    public static final int REQUEST_PERMISSION = 6;
    public static final int REQUEST_CONFIG = 7;

    /**
     * Atomic so that createMeeting and joinMeeting can move out of REQUEST_CONFIG with
     * compareAndSet. Everything else writes it with a plain set, which overrides whatever value is
     * current.
     */
    public AtomicInteger status = new AtomicInteger(NONE);

    /**
     * Created on the first getInstance call and never replaced here.
     */
    public static MeetingManager sInstance;

    /**
     * Copied from the join result only when the server sends a non-empty meeting id. It survives
     * stopMeeting and is cleared only by controllerLeaveMeeting.
     */
    public String lastMeetId;
    /**
     * Set only when the join result carries a non-zero uid; nothing in this class clears it.
     */
    public long lastChannelUid;
    /**
     * Channel id of the current room from the join result. Attachments with a non-empty roomCid
     * are dropped unless they equal it, so after stopMeeting sets it to null only attachments
     * without a roomCid get through.
     */
    public String roomCid;
    /**
     * Last lock/join-control value pushed by the server; stopMeeting resets it to 0.
     */
    public int joinControlType;
    public int showType;
    /**
     * Set through setIsCancel and read by checkActionCanceled. It is not cleared by stopMeeting or
     * release, so it stays in force until setIsCancel(false).
     */
    public boolean mIsCancel;
    public MeetingInitListener mMeetingInitListener;

    /**
     * Replaced by a fresh object in createMeeting, joinMeeting and stopMeeting. Code that holds an
     * older reference, such as the member-list callback, keeps writing to the old object.
     */
    public MeetingSetupInfo meetingSetupInfo = new MeetingSetupInfo();
    /**
     * The notify loops iterate this set directly, so it must not be changed from inside a listener
     * callback while a loop is running.
     */
    public Set<ActionListener> actionListeners = new HashSet<>();

    /**
     * Lazily builds the singleton. The second null check inside the class lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static MeetingManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MeetingManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new MeetingManager();
            return sInstance;
        }
    }

    /**
     * Handed to NERtcEx.init in startMeeting, so it only fires after the engine is initialised.
     * Each override logs, records analytics where relevant and forwards the event to the
     * ActionListeners.
     */
    public NERtcSimpleCallback rtcSimpleCallback = new NERtcSimpleCallback() {

        @Override
        public void onJoinChannel(int result, long channelId, long elapsed) {
            LogUtil.i(TAG, "onJoinChannel result: " + result + " channelId: " + channelId);
            super.onJoinChannel(result, channelId, elapsed);
            // Zero means the channel join succeeded.
            if (result == 0) {
                // Reports the success to the controller first. The channel id is then stored and
                // the saved mute flags are applied to the local streams. These flags come from the
                // request and may have been overridden by the member list or an all-mute flag.
                // Only after that does meetingBegin set IN_MEETING.
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_TV_JOIN_CHANNEL_RESULT, Constant.RES_CODE_SUCCESS, ""));
                MeetingManager.getInstance().getMeetingSetupInfo().setCid(channelId);
                NERtcEx.getInstance().muteLocalVideoStream(MeetingManager.getInstance().getMeetingSetupInfo().isMuteVideo());
                NERtcEx.getInstance().muteLocalAudioStream(MeetingManager.getInstance().getMeetingSetupInfo().isMuteAudio());
                // meetingBegin rechecks the cancel flag, so a cancel raised during the join still
                // tears the meeting down here, before the listeners hear about the join.
                MeetingManager.getInstance().meetingBegin();
                notifyJoinChannel(result, channelId);
            } else {
                // A failed join tells the controller with JOIN_AV_ROOM_ERR. controllerLeaveMeeting
                // then resets state, releases the engine and fires leaveMeeting on the listeners;
                // onJoinChannel is not forwarded in this case.
                ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.JOIN_AV_ROOM_ERR);
                LogUtil.e(TAG, "onJoinChannel error result = " + result);
                MeetingManager.this.controllerLeaveMeeting();
            }
        }

        @Override
        public void onLeaveChannel(int result) {
            LogUtil.i(TAG, "onLeaveChannel result: " + result);
            super.onLeaveChannel(result);
            notifyLeaveChannel(result);
        }

        @Override
        public void onDisconnect(int reason) {
            LogUtil.i(TAG, "onDisconnect reason: " + reason);
            notifyDisconnect(reason);
        }

        @Override
        public void onUserJoined(long uid) {
            LogUtil.i(TAG, "onUserJoined uid: " + uid);
            super.onUserJoined(uid);
            AnalyticsManager.getInstance().onUserJoined(uid);
            notifyUserJoined(uid);
        }

        @Override
        public void onUserLeave(long uid, int reason) {
            LogUtil.i(TAG, "onUserLeave uid: " + uid + " reason: " + reason);
            super.onUserLeave(uid, reason);
            AnalyticsManager.getInstance().onUserLeave(uid);
            notifyUserLeave(uid, reason);
        }

        @Override
        public void onUserVideoStart(long uid, int maxProfile) {
            LogUtil.i(TAG, "onUserVideoStart uid: " + uid + " maxProfile: " + maxProfile);
            AnalyticsManager.getInstance().onUserVideoStart(uid);
            notifyUserVideoStart(uid, maxProfile);
        }

        @Override
        public void onUserVideoStop(long uid) {
            LogUtil.i(TAG, "onUserVideoStop uid: " + uid);
            super.onUserVideoStop(uid);
            AnalyticsManager.getInstance().onUserVideoStop(uid);
            notifyUserVideoStop(uid);
        }

        // Only feeds analytics; listeners are not told about profile changes.
        @Override
        public void onUserVideoProfileUpdate(long uid, int maxProfile) {
            LogUtil.d(TAG, "============ meeting actualVideoProfile uid = " + uid + ", profile = " + maxProfile);
            AnalyticsManager.getInstance().onUserVideoProfileUpdate(uid, maxProfile);
        }

        @Override
        public void onError(int code) {
            super.onError(code);
            LogUtil.i(TAG, "onError code: " + code);
        }

        @Override
        public void onWarning(int code) {
            super.onWarning(code);
            LogUtil.i(TAG, "onWarning code: " + code);
        }

        @Override
        public void onFirstVideoDataReceived(long uid) {
            LogUtil.i(TAG, "onFirstVideoDataReceived uid: " + uid);
            AnalyticsManager.getInstance().onFirstVideoFrameReceived(uid);
        }

        @Override
        public void onVideoDeviceStageChange(int device_state) {
            super.onVideoDeviceStageChange(device_state);
            LogUtil.i(TAG, "onVideoDeviceStageChange deviceState: " + device_state);
        }
    };

    /**
     * Registered with the engine in startMeeting right after the local video setup. Only CPU
     * usage, local video size and audio volumes are used.
     */
    public NERtcStatsObserver statsObserver = new NERtcStatsObserver() {
        @Override
        public void onRtcStats(NERtcStats neRtcStats) {
            AnalyticsManager.getInstance().printCPUPercent(neRtcStats.cpuAppUsage, neRtcStats.cpuTotalUsage);
        }

        @Override
        public void onNetworkQuality(NERtcNetworkQualityInfo[] neRtcNetworkQualityInfos) {

        }

        @Override
        public void onLocalVideoStats(NERtcVideoSendStats neRtcVideoSendStats) {
            LogUtil.d(TAG, neRtcVideoSendStats != null ? "onLocalVideoStats stats  height = " + neRtcVideoSendStats.height +
                    ", width = " + neRtcVideoSendStats.width : "onLocalVideoStats stats = null");
        }

        @Override
        public void onRemoteVideoStats(NERtcVideoRecvStats[] neRtcVideoRecvStats) {

        }

        @Override
        public void onLocalAudioStats(NERtcAudioSendStats neRtcAudioSendStats) {
            // A null sample is dropped, so listeners only ever receive real volume readings.
            if (neRtcAudioSendStats == null) {
                return;
            }
            notifyLocalAudioStats(neRtcAudioSendStats.volume);
        }

        @Override
        public void onRemoteAudioStats(NERtcAudioRecvStats[] neRtcAudioRecvStats) {
            // The whole batch is skipped when the array is null, empty or starts with a null
            // entry. Otherwise each entry is forwarded with its own uid, so three remote speakers
            // produce three onRemoteAudioStats calls.
            if (neRtcAudioRecvStats == null || neRtcAudioRecvStats.length == 0 || neRtcAudioRecvStats[0] == null) {
                return;
            }
            for (NERtcAudioRecvStats stats : neRtcAudioRecvStats) {
                notifyRemoteAudioStats(stats.uid, stats.volume);
            }
        }
    };

    /**
     * Set once NERtcEx.init succeeds and read by stopMeeting before releasing the engine. It is
     * not reset here, so after the first successful init every stopMeeting calls release.
     */
    public boolean isNertcInited;

    /**
     * Set semantics: adding the same listener twice keeps one entry, and a null listener is stored
     * once and later skipped by the notify loops.
     */
    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }

    /**
     * Records the end of the join in analytics before fanning out, so the measured time does not
     * include listener work.
     */
    private void notifyJoinChannel(int result, long channelId) {
        LogUtil.d(TAG, "onJoinChannel result = " + result + ", channelId = " + channelId);
        AnalyticsManager.getInstance().joinChannelEnd(result, channelId);
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onJoinChannel(result, channelId);
            }
        }
    }

    /**
     * Each notify method below has the same shape: walk the current listener set, skip a null
     * entry and call one ActionListener method with the given arguments.
     */
    private void notifyStartMeetingFailed(int error) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onStartMeetingFailed(error);
            }
        }
    }

    private void notifyUserJoined(long uid) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onUserJoined(uid);
            }
        }
    }

    private void notifyUserVideoStart(long uid, int maxProfile) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onUserVideoStart(uid, maxProfile);
            }
        }
    }

    private void notifyUserVideoStop(long uid) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onUserVideoStop(uid);
            }
        }
    }

    private void notifyRemoteAudioStats(long uid, int volume) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onRemoteAudioStats(uid, volume);
            }
        }
    }

    private void notifyLocalAudioStats(int volume) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onLocalAudioStats(volume);
            }
        }
    }

    private void notifyUserLeave(long uid, int reason) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onUserLeave(uid, reason);
            }
        }
    }

    private void notifyRemoveMember(String account) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.removeMember(account);
            }
        }
    }

    /**
     * Unpacks the attachment for each listener. The focus flag and operate user therefore come
     * from the server or controller message, not from meetingSetupInfo.
     */
    private void notifyFocusUpdate(UpdateFocusAttachment focusAttachment) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.updateFocus(focusAttachment.getOperateUser(), focusAttachment.isFocus());
            }
        }
    }

    private void notifyMuteAudio(final String operateUser, final int muteStatus) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.muteAudio(operateUser, muteStatus);
            }
        }
    }

    private void notifyMuteVideo(final String operateUser, final int muteStatus) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.muteVideo(operateUser, muteStatus);
            }
        }
    }

    private void notifyMasterUpdate(String operateUser) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.updateMaster(operateUser);
            }
        }
    }

    private void notifyUserUpdateNick(final String userId, final String nickName) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.userUpdateNick(userId, nickName);
            }
        }
    }

    private void notifyLeaveMeeting() {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.leaveMeeting();
            }
        }
    }

    private void notifyCloseMeeting() {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.meetingClosed();
            }
        }
    }

    private void notifyLeaveChannel(int result) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onLeaveChannel(result);
            }
        }

    }

    private void notifyDisconnect(int reason) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.onDisconnect(reason);
            }
        }
    }

    private void notifyChangeScreenShare(final String operateUser, final int state) {
        Iterator<ActionListener> iterator = actionListeners.iterator();
        while (iterator.hasNext()) {
            ActionListener next = iterator.next();
            if (next != null) {
                next.changeScreenShareState(operateUser, state);
            }
        }
    }

    public void setShowType(int type) {
        showType = type;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * A plain set with no transition check; use it with care, since it can skip over the
     * compareAndSet guard in createMeeting and joinMeeting.
     */
    public void setStatus(int status) {
        this.status.set(status);
    }

    public int getStatus() {
        return status.get();
    }

    public int getJoinControlType() {
        return joinControlType;
    }

    public String getLastMeetId() {
        return lastMeetId;
    }

    public long getLastChannelUid() {
        return lastChannelUid;
    }

    /**
     * True only once meetingBegin has run. START_MEETING, where the channel join is still pending,
     * counts as not in a meeting.
     */
    public boolean inMeeting() {
        return status.get() == IN_MEETING;
    }

    /**
     * Reads the master flag from the current setup info. After stopMeeting that is a fresh object,
     * so the answer comes from its defaults.
     */
    public boolean isCurrentMaster() {
        return meetingSetupInfo != null && meetingSetupInfo.isMaster();
    }

    /**
     * Clears any leftover meeting through stopMeeting; it does nothing when status is already
     * NONE.
     */
    public void init() {
        stopMeeting();
    }

    /**
     * Only drops the status and the init listener. The engine is not released and meetingSetupInfo
     * is kept, and later create/join callbacks find no listener and report nothing.
     */
    public void release() {
        status.set(NONE);
        mMeetingInitListener = null;
    }

    /**
     * Dispatches on the request type. Any type other than TYPE_CREATE or TYPE_JOIN does nothing
     * and leaves status at REQUEST_CONFIG.
     */
    public void requestCreateOrJoinMeeting(MeetingParam meetingParam) {
        if (meetingParam.getType() == Constant.TYPE_CREATE) {
            LogUtil.i(TAG, "create and join , user : " + BindManager.getInstance().getCurrentAccount());
            createMeeting(meetingParam);
        } else if (Constant.TYPE_JOIN == meetingParam.getType()) {
            LogUtil.i(TAG, "join , user : " + BindManager.getInstance().getCurrentAccount());
            joinMeeting(meetingParam);
        }
    }

    private void createMeeting(final MeetingParam meetingParam) {
        // Checked before analytics starts so that a cancelled request records no create attempt.
        if (checkActionCanceled()) {
            return;
        }
        AnalyticsManager.getInstance().createMeetingBegin();
        // Proceeds only if status is exactly REQUEST_CONFIG, as set by createOrJoinMeeting. If a
        // create or join is already under way the status is CREATING or later, so the swap fails.
        // The listener then gets ERR_IN_ACTIONING and status is left as it was.
        if (!status.compareAndSet(REQUEST_CONFIG, CREATING)) {
            if (mMeetingInitListener != null) {
                mMeetingInitListener.onMeetingCreateOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_CREATE, Constant.ERR_IN_ACTIONING, NEMeetingSDK.getInstance().getApplication().getString(R.string.please_no_repeat));
            }
            LogUtil.e(TAG, "create failed , status : " + status.get());
            return;
        }
        // Fills a fresh setup info with what is known before the server answers: this device is
        // master, it has no focus and it uses its own nickname. Each requested mute becomes
        // MUTE_BY_SELF, otherwise NO_MUTE. setupMeetingInfo and the member list may overwrite
        // these later.
        meetingSetupInfo = new MeetingSetupInfo();
        meetingSetupInfo.setMaster(true);
        meetingSetupInfo.setFocus(false);
        meetingSetupInfo.setNick(AuthManager.getInstance().getTvNickname());
        meetingSetupInfo.setMuteVideoStatus(meetingParam.isMuteVideo() ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
        meetingSetupInfo.setMuteAudioStatus(meetingParam.isMuteAudio() ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
        meetingSetupInfo.setMeetingId(meetingParam.getMeetingId());
        HttpApi.createMeeting(meetingParam.isMuteVideo(), meetingParam.isMuteAudio(), meetingParam.getMeetingId(),
                AuthManager.getInstance().getTvNickname(), new BaseApi.HttpResultCallback<JoinMeetingResult>() {
                    @Override
                    public void onSuccess(JoinMeetingResult result) {
                        // A null body counts as failure with code -1; a non-null one goes on to
                        // the member-list query, which finishes the flow.
                        if (result != null) {
                            AnalyticsManager.getInstance().createMeetingEnd(result.getMeetingId(), result.getAvRoomCid(), result.getAvRoomUid());
                            setupMeetingInfo(result);
                            queryMeetingMemberList(meetingParam.getRequestId(), Constant.TYPE_CREATE);
                        } else {
                            createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_CREATE, -1, null, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_CREATE,
                                code, msg, null);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_CREATE, -1, null, tr);
                    }
                });
    }

    /**
     * Same flow as createMeeting, but the guard moves to JOINING, this device starts as a
     * non-master and the password is kept with the meeting id.
     */
    private void joinMeeting(final MeetingParam meetingParam) {
        if (checkActionCanceled()) {
            return;
        }
        AnalyticsManager.getInstance().joinMeetingBegin();
        if (!status.compareAndSet(REQUEST_CONFIG, JOINING)) {
            if (mMeetingInitListener != null) {
                mMeetingInitListener.onMeetingCreateOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_JOIN, Constant.ERR_IN_ACTIONING, NEMeetingSDK.getInstance().getApplication().getString(R.string.please_no_repeat));
            }
            LogUtil.e(TAG, "join failed , status : " + status.get());
            return;
        }
        meetingSetupInfo = new MeetingSetupInfo();
        meetingSetupInfo.setMaster(false);
        meetingSetupInfo.setFocus(false);
        meetingSetupInfo.setNick(AuthManager.getInstance().getTvNickname());
        LogUtil.d(TAG, "============ meeting before join ===============");
        meetingSetupInfo.setMuteVideoStatus(meetingParam.isMuteVideo() ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
        meetingSetupInfo.setMuteAudioStatus(meetingParam.isMuteAudio() ? Constant.MuteStatus.MUTE_BY_SELF : Constant.MuteStatus.NO_MUTE);
        meetingSetupInfo.setMeetingId(meetingParam.getMeetingId());
        meetingSetupInfo.setPassword(meetingParam.getPassword());
        // The request reads its values back from the setup info just filled in, so the id and
        // password sent are the ones stored for the rest of the meeting.
        HttpApi.joinMeeting(meetingSetupInfo.getMeetingId(), meetingSetupInfo.getPassword(), meetingSetupInfo.isMuteVideo(),
                meetingSetupInfo.isMuteAudio(), AuthManager.getInstance().getTvNickname(), new BaseApi.HttpResultCallback<JoinMeetingResult>() {
                    @Override
                    public void onSuccess(JoinMeetingResult result) {
                        if (result == null) {
                            createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_JOIN, -1, null, null);
                            return;
                        }
                        AnalyticsManager.getInstance().joinMeetingEnd(result.getMeetingId(), result.getAvRoomCid(), result.getAvRoomUid());
                        setupMeetingInfo(result);
                        queryMeetingMemberList(meetingParam.getRequestId(), Constant.TYPE_JOIN);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_JOIN,
                                code, msg, null);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        createOrJoinFailed(meetingParam.getRequestId(), Constant.TYPE_JOIN, -1, null, tr);
                    }
                });

    }

    /**
     * Copies only the fields the server actually sent: non-empty strings, positive times and a
     * non-zero uid. Defaults set before the request survive a missing field. roomCid and the
     * all-mute flag, by contrast, are always overwritten.
     */
    private void setupMeetingInfo(JoinMeetingResult joinResult) {
        if (joinResult == null) {
            LogUtil.d(TAG, "setupMeetingInfo but joinResult = null");
            return;
        }
        if (!TextUtils.isEmpty(joinResult.getMeetingId())) {
            meetingSetupInfo.setMeetingId(joinResult.getMeetingId());
            lastMeetId = joinResult.getMeetingId();
        }
        if (!TextUtils.isEmpty(joinResult.getAvRoomCheckSum())) {
            meetingSetupInfo.setSum(joinResult.getAvRoomCheckSum());
        }
        if (!TextUtils.isEmpty(joinResult.getAvRoomCName())) {
            meetingSetupInfo.setChannelName(joinResult.getAvRoomCName());
        }
        if (joinResult.getCreateTime() > 0L) {
            meetingSetupInfo.setCreateTime(joinResult.getCreateTime());
        }

        if (joinResult.getDuration() > 0L) {
            meetingSetupInfo.setDuration(joinResult.getDuration());
        }

        if (joinResult.getAvRoomUid() != 0L) {
            meetingSetupInfo.setAvRoomUid(joinResult.getAvRoomUid());
            lastChannelUid = joinResult.getAvRoomUid();
        }
        // Assigned even when the result has no cid. A null roomCid then makes the filters reject
        // every attachment that names a room.
        roomCid = joinResult.getAvRoomCid();
        meetingSetupInfo.setAudioAllMute(joinResult.getAudioAllMute());
        // An all-mute meeting overrides the requested audio state. A join with audio on starts as
        // NO_MUTE and ends as MUTE_BY_MASTER here, and onJoinChannel later mutes the local audio
        // stream from it.
        if (joinResult.isAudioAllMute()) {
            meetingSetupInfo.setMuteAudioStatus(Constant.MuteStatus.MUTE_BY_MASTER);
        }
    }

    /**
     * Last step of create/join: loads the full member list so this device's own entry can correct
     * the guessed master, focus and mute values. It then reports success.
     */
    private void queryMeetingMemberList(final int requestCode, final int type) {
        if (checkActionCanceled()) {
            return;
        }
        AnalyticsManager.getInstance().getMembersBegin();
        // Held locally so the callback updates the setup info of this request even if
        // meetingSetupInfo is replaced while the query is in flight.
        final MeetingSetupInfo info = meetingSetupInfo;
        MeetingMembersManager.getInstance().queryMeetingInfoAll(meetingSetupInfo.getMeetingId(), new BaseApi.HttpResultCallback<MeetingInfo>() {
            @Override
            public void onSuccess(MeetingInfo result) {
                AnalyticsManager.getInstance().getMembersEnd();
                MemberInfo memberInfo = MeetingMembersManager.getInstance().findByUserId(BindManager.getInstance().getCurrentAccount());
                // When this account is in the list, the server's view wins. A creator that is not
                // listed as master becomes a non-master here. If the account is missing, the
                // values from createMeeting or joinMeeting stay and success is still reported.
                if (memberInfo != null) {
                    info.setMaster(memberInfo.isMaster());
                    info.setFocus(memberInfo.isFocus());
                    info.setMuteAudioStatus(memberInfo.getAudioMuteStatus());
                    info.setMuteVideoStatus(memberInfo.getVideoMuteStatus());
                } else {
                    LogUtil.e(TAG, "joined meeting , but can not find self user info");
                }
                MemberInfo selfInfo = MeetingMembersManager.getInstance().findByUserId(BindManager.getInstance().getCurrentAccount());
                String toastText = null;
                if (selfInfo != null) {
                    toastText = selfInfo.getNick() + " 加入会议";
                }
                createOrJoinSuccess(requestCode, type, toastText);
            }

            @Override
            public void onFailed(int code, String msg) {
                createOrJoinFailed(requestCode, type, code, msg, null);
            }

            @Override
            public void onException(Throwable tr) {
                createOrJoinFailed(requestCode, type, -1, null, tr);
            }
        });
    }

    /**
     * Handles every failure of the create/join chain.
     */
    private void createOrJoinFailed(final int requestCode, final int type, final int code, final String msg, Throwable throwable) {
        // Codes passed on to the listener here are -1 for an exception or an empty result (with
        // msg null) and otherwise the server code. A duplicate request's -100 is sent directly.
        status.set(NONE);
        // IN_MEETING_ERR triggers a leave request for this account and meeting with no callback,
        // so its outcome is not observed. It runs before the cancel check and is sent even for a
        // cancelled flow.
        if (code == Constant.HttpCode.IN_MEETING_ERR) {
            HttpApi.leaveMeeting(BindManager.getInstance().getCurrentAccount(), meetingSetupInfo.getMeetingId(), null);
        }
        // When cancelled, checkActionCanceled has already sent the cancel callback, so no failure
        // callback follows.
        if (checkActionCanceled()) {
            return;
        }
        if (throwable != null) {
            throwable.printStackTrace();
        }
        if (mMeetingInitListener != null) {
            mMeetingInitListener.onMeetingCreateOrJoinFailed(requestCode, type, code, msg);
        }
    }

    /**
     * Status stays CREATING or JOINING here. The caller is expected to go on to startMeeting,
     * which sets START_MEETING.
     */
    private void createOrJoinSuccess(int requestCode, int type, String toastText) {
        if (checkActionCanceled()) {
            return;
        }
        if (mMeetingInitListener != null) {
            mMeetingInitListener.onMeetingCreateOrJoinSuccess(requestCode, type, meetingSetupInfo);
        }
    }

    /**
     * Sets up the RTC engine and joins the channel with the checksum, channel name and uid stored
     * by setupMeetingInfo, so createOrJoinMeeting must have succeeded first. The join result
     * arrives later in rtcSimpleCallback.onJoinChannel.
     */
    public void startMeeting(Activity activity, IVideoRender render) {
        LogUtil.d(TAG, "startMeeting status = " + status);
        if (checkActionCanceled()) {
            return;
        }
        // Set before engine init. If init fails twice the method returns with status still
        // START_MEETING, and listeners get onStartMeetingFailed.
        status.set(START_MEETING);
        AnalyticsManager.getInstance().nertcInitBegin();
        NERtcParameters parameters = new NERtcParameters();
        parameters.set(NERtcParameters.KEY_VIDEO_ENCODE_MODE,
                PreferenceUtil.isVideoEncodeHard(NEMeetingSDK.getInstance().getApplication()) ? "media_codec_hardware" :
                        "media_codec_software");
        // The decode mode follows the same hardware-encode preference as the encode mode.
        parameters.set(NERtcParameters.KEY_VIDEO_DECODE_MODE,
                PreferenceUtil.isVideoEncodeHard(NEMeetingSDK.getInstance().getApplication()) ? "media_codec_hardware" :
                        "media_codec_software");
        // These recording settings read GlobalConfig, which createOrJoinMeeting may have updated
        // from the server config.
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_AUDIO, GlobalConfig.meetingRecordAudioEnable);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_VIDEO, GlobalConfig.meetingRecordVideoEnable);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_SPEAKER, true);
        parameters.set(NERtcParameters.KEY_VIDEO_SEND_MODE, 0);
        parameters.set(NERtcParameters.KEY_SERVER_RECORD_MODE, getRecordMode());
        // Remote audio is not subscribed automatically.
        parameters.set(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, false);

        // Parameters are applied before init so the engine starts with them.
        NERtcEx.getInstance().setParameters(parameters);

        NERtcEx.getInstance().setAudioProfile(2, 1);
        NERtcOption option = new NERtcOption();
        option.logDir = LogUtil.getLogDir(activity);
        // Init is tried with the app key from AuthManager first. If that throws, the engine is
        // released and init is retried once with the SDK's own app key. Only a second exception
        // ends the method with START_MEETING_FAILED_REASON_SDK_NERTC_INIT.
        try {
            NERtcEx.getInstance().init(activity, AuthManager.getInstance().getNrtcAppKey(), rtcSimpleCallback, option);
            isNertcInited = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil.e(TAG, "sdk init failed , e1 : " + e1);
            NERtcEx.getInstance().release();
            try {
                NERtcEx.getInstance().init(activity, NEMeetingSDK.getInstance().getAppKey(), rtcSimpleCallback, option);
                isNertcInited = true;
            } catch (Exception e2) {
                notifyStartMeetingFailed(Constant.START_MEETING_FAILED_REASON_SDK_NERTC_INIT);
                e2.printStackTrace();
                LogUtil.e(TAG, "sdk init failed  again, e2 : " + e2);
                return;
            }
        }

        NERtcVideoConfig neRtcVideoConfig = new NERtcVideoConfig();
        neRtcVideoConfig.frontCamera = true;
        neRtcVideoConfig.videoProfile = 3;
        NERtcEx.getInstance().enableLocalAudio(true);
        NERtcEx.getInstance().enableLocalVideo(true);
        // Dual-stream mode lets receivers pick a stream type per user, as
        // subscribeRemoteVideoStream does.
        NERtcEx.getInstance().enableDualStreamMode(true);
        NERtcEx.getInstance().setLocalVideoConfig(neRtcVideoConfig);
        NERtcEx.getInstance().setupLocalVideoCanvas(render);
        // The stats observer is attached after init, so volume and CPU reports only start for a
        // working engine.
        NERtcEx.getInstance().setStatsObserver(statsObserver);
        AnalyticsManager.getInstance().joinChannelBegin();
        int ret = NERtcEx.getInstance().joinChannel(meetingSetupInfo.getCheckSum(), meetingSetupInfo.getChannelName(),
                meetingSetupInfo.getAvRoomUid());
        AnalyticsManager.getInstance().nertcInitEnd();
        // A non-zero return means the join was not started. Listeners get JOIN_CHANNEL failure,
        // but status stays START_MEETING and the all-mute tip below is still shown.
        if (ret != 0) {
            LogUtil.e(TAG, "join channel  failed , err : " + ret);
            notifyStartMeetingFailed(Constant.START_MEETING_FAILED_REASON_SDK_NERTC_JOIN_CHANNEL);
        }
        showAudioAllMuteTip(activity);

    }

    /**
     * Shows the host-mute toast when the launching intent carries audioAllMute equal to
     * Constant.AUDIO_ALL_MUTE. A missing extra reads as 0.
     */
    private void showAudioAllMuteTip(Activity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                int audioAllMute = intent.getIntExtra("audioAllMute", 0);
                if (audioAllMute == Constant.AUDIO_ALL_MUTE) {
                    ToastUtil.showToast(R.string.meeting_host_mute_audio);
                }
            }
        }
    }

    /**
     * Keeps the server-supplied record mode within 0 to 2: a configured 2 passes through, while -1
     * or 5 become 0.
     */
    private int getRecordMode() {
        int recordMode = GlobalConfig.meetingRecordMode;
        if (recordMode < 0 || recordMode > 2) {
            recordMode = 0;
        }
        return recordMode;
    }

    /**
     * Idempotent teardown. It does nothing at NONE; otherwise it resets the setup info, member
     * list, status, room id and join control type, and then releases the engine. Listeners,
     * lastMeetId and the cancel flag are left alone.
     */
    public void stopMeeting() {
        if (status.get() == NONE) {
            LogUtil.i(TAG, "had stop , status ： " + status.get());
            return;
        }
        AnalyticsManager.getInstance().printStopMeeting();
        meetingSetupInfo = new MeetingSetupInfo();
        MeetingMembersManager.getInstance().clear();
        status.set(NONE);
        roomCid = null;
        joinControlType = 0;
        // Release depends on a past successful init, so a flow that failed before startMeeting
        // does not touch the engine.
        if (isNertcInited) {
            NERtcEx.getInstance().release();
        }
    }

    /**
     * Returns the engine's result code unchanged; binding a renderer does not subscribe to the
     * stream.
     */
    public int setupRemoteVideoRenderer(IVideoRender videoRender, long userId) {
        return NERtcEx.getInstance().setupRemoteVideoCanvas(videoRender, userId);
    }

    public int muteLocalAudioStream(boolean mask) {
        return NERtcEx.getInstance().muteLocalAudioStream(mask);
    }

    public int muteLocalVideoStream(boolean mask) {
        return NERtcEx.getInstance().muteLocalVideoStream(mask);
    }

    /**
     * Analytics records a cancel only when the flag is turned on, not when it is cleared.
     */
    public void setIsCancel(boolean isCancel) {
        if (isCancel) {
            AnalyticsManager.getInstance().onMeetingCancel();
        }
        mIsCancel = isCancel;
    }

    public void setMeetingListener(MeetingInitListener listener) {
        mMeetingInitListener = listener;
    }

    public MeetingSetupInfo getMeetingSetupInfo() {
        return meetingSetupInfo;
    }

    /**
     * 此 cancel 只是外部要求 取消创建&加入会议
     */
    public boolean checkActionCanceled() {
        // Each call that sees the flag has side effects: the cancel callback, a full
        // controllerLeaveMeeting and a meeting-info message to the controller. That message is
        // built after the teardown, so it carries status NONE and, if a meeting was active, the
        // fresh setup info.
        if (mIsCancel) {
            LogUtil.i(TAG, " cancel meeting");
            if (mMeetingInitListener != null) {
                mMeetingInitListener.onMeetingCreateOrJoinCancel();
            }
            controllerLeaveMeeting();
            ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, status.get(), "取消成功");
        }
        return mIsCancel;
    }

    /**
     * Sent with no callback, so the nickname change has no success or failure handling here.
     */
    public void updateNick(String nickName) {
        NimApi.updateNickByIM(nickName, meetingSetupInfo.getMeetingId(), null);
    }

    /**
     * Analytics records the profile only when subscribing; unsubscribing goes straight to the
     * engine. The engine's result code is returned.
     */
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean stream) {
        if (stream) {
            AnalyticsManager.getInstance().subVideoProfile(uid, type);
        }
        return NERtcEx.getInstance().subscribeRemoteVideoStream(uid, type, stream);
    }

    /**
     * Called only from a successful channel join. If the cancel flag was raised meanwhile, the
     * meeting is torn down instead of being marked IN_MEETING.
     */
    private void meetingBegin() {
        if (checkActionCanceled()) {
            return;
        }
        LogUtil.d(TAG, "meetingBegin status = " + status.get());
        status.set(IN_MEETING);
        // The controller learns the new IN_MEETING status together with the full setup info.
        ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, status.get(), null);
    }

    /**
     * Entry point for a create or join. It returns false only when already cancelled. True means
     * the flow has started, and its result comes later through MeetingInitListener.
     */
    public boolean createOrJoinMeeting(final MeetingParam meetingParam) {
        if (checkActionCanceled()) {
            return false;
        }
        // REQUEST_CONFIG is the only state from which createMeeting and joinMeeting may proceed.
        status.set(REQUEST_CONFIG);
        LogUtil.i(TAG, "permission is ok");
        AnalyticsManager.getInstance().getMeetingConfigBegin();
        // The config fetch never blocks the meeting. Failure or exception still goes on to
        // create/join with the current GlobalConfig and Constant values. A success with a null
        // body, however, stops here with status left at REQUEST_CONFIG and no listener call.
        HttpApi.fetchGlobalConfig(new BaseApi.HttpResultCallback<GlobalConfigResult>() {
            @Override
            public void onSuccess(GlobalConfigResult result) {
                if (result != null) {
                    AnalyticsManager.getInstance().getMeetingConfigEnd();
                    LogUtil.i(TAG, "fetchGlobalConfig result focusSwitchInterval = " + result.focusSwitchInterval);
                    // The interval arrives in seconds and is stored in milliseconds, so 3 becomes
                    // 3000. The three recording settings are applied only inside this
                    // positive-interval branch.
                    if (result.focusSwitchInterval > 0) {
                        GlobalConfig.checkSpeakerInterval = result.focusSwitchInterval * 1000;
                        GlobalConfig.meetingRecordAudioEnable = result.meetingRecordAudioEnable ;
                        GlobalConfig.meetingRecordVideoEnable = result.meetingRecordVideoEnable;
                        GlobalConfig.meetingRecordMode = result.meetingRecordMode;
                    }
                    if (result.deviceConfig != null) {
                        LogUtil.i(TAG, "fetchGlobalConfig result galleryPageSize = " + result.deviceConfig.galleryPageSize + ", videoStreamCount = " + result.deviceConfig.videoStreamCount);
                        // A gallery page size below 2 keeps the current value.
                        if (result.deviceConfig.galleryPageSize >= 2) {
                            Constant.GALLERY_PAGE_MAX_COUNT = result.deviceConfig.galleryPageSize;
                        }

                        // Zero is accepted, which sets the maximum subscribed video count to 0.
                        if (result.deviceConfig.videoStreamCount >= 0) {
                            Constant.MAX_SUBSCRIBE_VIDEO_COUNT = result.deviceConfig.videoStreamCount;
                        }
                    }
                    requestCreateOrJoinMeeting(meetingParam);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.i(TAG, "fetchGlobalConfig result onFailed code = " + code + ", msg = " + msg);
                requestCreateOrJoinMeeting(meetingParam);
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.e(TAG, "fetchGlobalConfig result onException", tr);
                requestCreateOrJoinMeeting(meetingParam);
            }
        });
        return true;
    }

    /**
     * Handles a focus change pushed by the server.
     */
    public void serverUpdateFocus(final UpdateFocusAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "updateFocus , msgAttachment = null");
            return;
        }
        // Room filter used throughout this class: an attachment without a roomCid is accepted, and
        // one with a roomCid must match the current room exactly.
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "updateFocus , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        String operateUser = msgAttachment.getOperateUser();
        if (TextUtils.isEmpty(operateUser)) {
            return;
        }
        // Focus is set to the operate user or cleared with "" when focus is removed. The member
        // manager is updated before listeners and the controller are told.
        MeetingMembersManager.getInstance().meetingInfo.setFocusUserId(msgAttachment.isFocus() ? operateUser : "");
        notifyFocusUpdate(msgAttachment);
        ControllerMessageSender.notifyFocusUpdate(new TCUpdateFocusAttachment(msgAttachment.isFocus(), msgAttachment.getOperateUser()));

        // Only this device's own focus flag is mirrored into meetingSetupInfo; changes for other
        // users live only in the member manager.
        boolean isSelf = TextUtils.equals(operateUser, BindManager.getInstance().getCurrentAccount());
        if (isSelf) {
            meetingSetupInfo.setFocus(msgAttachment.isFocus());
        }
    }

    /**
     * A controller asks this device to hand the host role to another user.
     */
    public void controllerChangeHost(final TCChangeHostAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "updateMaster , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "updateMaster , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        String operateUser = msgAttachment.getOperateUser();
        if (TextUtils.isEmpty(operateUser)) {
            return;
        }
        AnalyticsManager.getInstance().changeHost(msgAttachment.getOperateUser());
        // Listeners hear of the new master only after the server accepts. A failure shows the
        // server message and returns the code to the controller, while an exception is only logged
        // and the controller gets no reply.
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), Constant.Action.MASTER_TRANSFER_MASTER, msgAttachment.getOperateUser(), new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                notifyMasterUpdate(msgAttachment.getOperateUser());
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.showToast(msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_UPDATE_HOST_RESULT, code, msg));
                LogUtil.d(TAG, "changeHost operateUser = " + msgAttachment.getOperateUser() + " failed code = " + code + ", msg = " + msg);
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "changeHost operateUser = " + msgAttachment.getOperateUser() + " exception e = " + tr.getMessage());
            }
        });
    }

    /**
     * Only asks the server to close the meeting. Local teardown does not happen here, and a
     * failure or exception leaves the meeting running.
     */
    public void controllerCloseMeeting() {
        AnalyticsManager.getInstance().selfCloseMeeting();
        NimApi.hostCloseMeetingByIM(meetingSetupInfo.getMeetingId(), new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.e(TAG, "close meeting success");
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e(TAG, "close meeting failed , code : " + code + " , msg : " + msg);
                ToastUtil.showToast(msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_CLOSE_MEETING_RESULT, code, msg));

            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.e(TAG, "close meeting exception , throwable = " + tr);
            }
        });
    }

    /**
     * Teardown comes before the leaveMeeting callbacks, so listeners already see status NONE and a
     * fresh setup info. lastMeetId is cleared last.
     */
    public void controllerLeaveMeeting() {
        stopMeeting();
        notifyLeaveMeeting();
        AnalyticsManager.getInstance().selfLeaveMeeting();
        lastMeetId = null;
    }

    /**
     * Tells the controller that the host closed the meeting and then notifies listeners; no local
     * teardown happens here.
     */
    public void onCloseMeeting() {
        ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.MEETING_CLOSE_BY_MASTER);
        notifyCloseMeeting();
    }

    public void onRemoveMember(TCRemoveMemberAttachment removeMemberAttachment) {
        if (TextUtils.isEmpty(removeMemberAttachment.getOperateAccount())) {
            return;
        }
        // When this account was removed, the controller is told that the device is leaving. For
        // anyone else it gets a user-leave for that uid. Listeners get removeMember in both cases.
        if (TextUtils.equals(removeMemberAttachment.getOperateAccount(), BindManager.getInstance().getCurrentAccount())) {
            ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.REMOVED_BY_MASTER);
        } else {
            ControllerMessageSender.notifyUserLeave(removeMemberAttachment.getUid(), "");
        }
        notifyRemoveMember(removeMemberAttachment.getOperateAccount());
    }

    /**
     * Success is only logged. Listeners are not called here, and a failure returns the server code
     * to the controller.
     */
    public void controllerRemoveMember(final TCRemoveMemberAttachment msgAttachment) {
        if (TextUtils.isEmpty(msgAttachment.getOperateAccount())) {
            return;
        }
        AnalyticsManager.getInstance().onRemoveMember(msgAttachment.getOperateAccount());
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), Constant.Action.MASTER_REMOVE_MEMBER,
                msgAttachment.getOperateAccount(), new BaseApi.HttpResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        LogUtil.d(TAG, "removeMember operateUser = " + msgAttachment.getOperateAccount() + " success");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtil.showToast(msg);
                        ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_REMOVE_MEMBER_RESULT, code, msg));
                        LogUtil.d(TAG, "removeMember operateUser = " + msgAttachment.getOperateAccount() + " failed code = " + code + ", msg = " + msg);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        LogUtil.d(TAG, "removeMember operateUser = " + msgAttachment.getOperateAccount() + " exception e = " + tr.getMessage());
                    }
                });
    }

    /**
     * Wraps the one account in a list so the list overload of hostUpdateOtherByIM is used. Failure
     * shows the server message and returns the code to the controller.
     */
    public void hostRejectHandsUp(final TCHostRejectHandsUpAttachment rejectHandsUpAttachment) {
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(rejectHandsUpAttachment.getOperateAccount());
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), Constant.Action.HOST_REJUCT_AUDIO_HANDS_UP, userIds, new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.d(TAG, "hostRejectHandsUp onSuccess operateUser = " + rejectHandsUpAttachment.getOperateAccount());
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.d(TAG, "hostRejectHandsUp operateUser = " + rejectHandsUpAttachment.getOperateAccount() + " failed code = " + code + ", msg = " + msg);
                ToastUtil.showToast(msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_HOST_REJECT_AUDIO_HANDS_UP_RESULT, code, msg));
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "hostRejectHandsUp operateUser = " + rejectHandsUpAttachment.getOperateAccount() + " exception e = " + tr.getMessage());
            }
        });
    }

    /**
     * The new nickname is stored only after the server accepts it. createMeeting and joinMeeting
     * read it from AuthManager, so later meetings use it. Both success and failure are reported to
     * the controller, and an exception is only logged.
     */
    public void modifyTVNickName(final TCModifyTVNickNameAttachment modifyTVNickNameAttachment) {
        if (modifyTVNickNameAttachment == null) {
            LogUtil.e(TAG, "modifyTVNickName but modifyTVNickNameAttachment == null");
            return;
        }
        HttpApi.modifyTVNickName(modifyTVNickNameAttachment.getNickName(), new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AuthManager.getInstance().setTvNickname(modifyTVNickNameAttachment.getNickName());
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_MODIFY_TV_NICKNAME_RESULT, Constant.RES_CODE_SUCCESS, ""));
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtil.e(TAG, "modifyTVNickName failed , code : " + code + " , msg : " + msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_MODIFY_TV_NICKNAME_RESULT, code, msg));
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.e(TAG, "modifyTVNickName exception , throwable = " + tr);
            }
        });
    }

    /**
     * Checks run in order: null attachment, room filter, then IN_MEETING. Only the last one
     * answers the controller, with a meeting-info message carrying the current status.
     */
    public void controllerHostAudio(TCHostAudioControlAttachment audioControlAttachment) {
        if (audioControlAttachment == null) {
            LogUtil.i(TAG, "control audio , audioControlAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(audioControlAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, audioControlAttachment.getRoomCid())) {
                LogUtil.i(TAG, "control audio , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + audioControlAttachment.getRoomCid());
                return;
            }
        }
        if (status.get() != IN_MEETING) {
            LogUtil.i(TAG, "control audio , but not in meeting , status : " + status);
            ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, MeetingManager.getInstance().getStatus(), "暂未开始会议");
            return;
        }
        hostAudioMuteUpdateByController(audioControlAttachment);
    }

    /**
     * This path has no IN_MEETING check and accepts only NO_MUTE or MUTE_BY_SELF. A master-type
     * status such as MUTE_BY_MASTER is logged and dropped.
     */
    public void controllerSelfAudio(final TCSelfAudioControlAttachment selfAudioControlAttachment) {
        if (selfAudioControlAttachment == null) {
            LogUtil.i(TAG, "controllerControlSelfAudio , selfAudioControlAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(selfAudioControlAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, selfAudioControlAttachment.getRoomCid())) {
                LogUtil.i(TAG, "controllerControlSelfAudio , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + selfAudioControlAttachment.getRoomCid());
                return;
            }
        }
        final int muteStatus = selfAudioControlAttachment.getMuteStatus();
        if (!checkSelfMute(muteStatus)) {
            LogUtil.w(TAG, "selfAudioMuteUpdateByController checkSelfMute = false");
            return;
        }

        // MUTE_BY_SELF maps to the self-mute action and NO_MUTE to the self-unmute action.
        final boolean isMute = muteStatus == Constant.MuteStatus.MUTE_BY_SELF;
        final int actionCode = isMute ? Constant.Action.SELF_MUTE_AUDIO_ACTION : Constant.Action.SELF_UN_MUTE_AUDIO_ACTION;
        AnalyticsManager.getInstance().switchSelfAudioState(isMute);
        // meetingSetupInfo and the listeners change only after the server accepts. Failure shows
        // the message and returns the code to the controller.
        NimApi.reportSelfActionByIM(meetingSetupInfo.getMeetingId(), actionCode, new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                meetingSetupInfo.setMuteAudioStatus(muteStatus);
                notifyMuteAudio(BindManager.getInstance().getCurrentAccount(), muteStatus);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.showToast(msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_AUDIO_RESULT, code, msg));
                LogUtil.d(TAG, "selfAudioMuteUpdateByController failed code = " + code + ", msg = " + msg);
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "selfAudioMuteUpdateByController exception e = " + tr.getMessage());
            }
        });
    }

    /**
     * Lets the controller, acting as host, turn another member's camera off or on. It needs a
     * target user, status IN_MEETING and a master-type mute status.
     */
    public void controllerHostVideo(TCHostVideoControlAttachment videoControlAttachment) {
        if (videoControlAttachment == null) {
            LogUtil.i(TAG, "control video , videoControlAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
            if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
                if (!TextUtils.equals(roomCid, videoControlAttachment.getRoomCid())) {
                    LogUtil.i(TAG, "control video , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + videoControlAttachment.getRoomCid());
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(videoControlAttachment.getOperateUser())) {
            return;
        }
        if (status.get() != IN_MEETING) {
            LogUtil.i(TAG, "control video , but not in meeting , status : " + status);
            ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, MeetingManager.getInstance().getStatus(), "暂未开始会议");
            return;
        }
        if (!checkMasterMute(videoControlAttachment.getMuteStatus())) {
            LogUtil.w(TAG, "other video mute update by controller  err , attach :" + videoControlAttachment);
            return;
        }
        final boolean isMute = videoControlAttachment.getMuteStatus() == Constant.MuteStatus.MUTE_BY_MASTER;
        AnalyticsManager.getInstance().switchMemberCameraState(videoControlAttachment.getOperateUser(), isMute);

        // MUTE_BY_MASTER maps to the host mute-video action and UN_MUTE_BY_MASTER to the host
        // unmute-video action. Listeners are told only on server success.
        int actionCode = videoControlAttachment.getMuteStatus() == Constant.MuteStatus.MUTE_BY_MASTER ? Constant.Action.MASTER_MUTE_VIDEO_ACTION : Constant.Action.MASTER_UN_MUTE_VIDEO_ACTION;
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), actionCode, videoControlAttachment.getOperateUser(),
                new BaseApi.HttpResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        notifyMuteVideo(videoControlAttachment.getOperateUser(), videoControlAttachment.getMuteStatus());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtil.d(TAG, "otherVideoMuteUpdateByController operateUser = "
                                + videoControlAttachment.getOperateUser() + " failed code = " + code + ", msg = " + msg);
                        ToastUtil.showToast(msg);
                        ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_HOST_VIDEO_RESULT, code, msg));
                    }

                    @Override
                    public void onException(Throwable tr) {
                        LogUtil.d(TAG, "otherVideoMuteUpdateByController operateUser = "
                                + videoControlAttachment.getOperateUser() + " exception e = " + tr.getMessage());
                    }
                });
    }

    /**
     * The controller turns this device's own camera off or on.
     */
    public void controllerSelfVideo(TCSelfVideoControlAttachment videoControlAttachment) {
        if (videoControlAttachment == null) {
            LogUtil.i(TAG, "control video , videoControlAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
            if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
                if (!TextUtils.equals(roomCid, videoControlAttachment.getRoomCid())) {
                    LogUtil.i(TAG, "control video , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + videoControlAttachment.getRoomCid());
                    return;
                }
            }

        }
        if (status.get() != IN_MEETING) {
            LogUtil.i(TAG, "control video , but not in meeting , status : " + status);
            ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, MeetingManager.getInstance().getStatus(), "暂未开始会议");
            return;
        }
        // A non-master muted by the host cannot reopen its own camera. The request is refused with
        // a meeting-info message to the controller; a master is not blocked by this rule.
        if (meetingSetupInfo.getMuteVideo() == Constant.MuteStatus.MUTE_BY_MASTER
                && !meetingSetupInfo.isMaster()) {
            ControllerMessageSender.sendMeetingInfo(meetingSetupInfo, MeetingManager.getInstance().getStatus(), "您已经被主持人关闭视频");
            return;
        }

        if (!checkSelfMute(videoControlAttachment.getMuteStatus())) {
            LogUtil.w(TAG, "self video mute update by controller err , attach:" + videoControlAttachment);
            return;
        }
        final int newMuteStats = videoControlAttachment.getMuteStatus();
        final boolean isMute = newMuteStats == Constant.MuteStatus.MUTE_BY_SELF;
        int actionCode = isMute ? Constant.Action.SELF_MUTE_VIDEO_ACTION : Constant.Action.SELF_UN_MUTE_VIDEO_ACTION;
        AnalyticsManager.getInstance().switchSelfCameraState(isMute);
        // The camera is switched before the server replies, so the local video follows the request
        // even if the report fails. The stored mute status changes only on success.
        NERtcEx.getInstance().enableLocalVideo(!isMute);
        NimApi.reportSelfActionByIM(meetingSetupInfo.getMeetingId(), actionCode,
                new BaseApi.HttpResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        meetingSetupInfo.setMuteVideoStatus(newMuteStats);
                        notifyMuteVideo(BindManager.getInstance().getCurrentAccount(), newMuteStats);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtil.showToast(msg);
                        ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_VIDEO_RESULT, code, msg));
                    }

                    @Override
                    public void onException(Throwable tr) {
                        // On an exception the controller gets the current meeting info with a
                        // message chosen by whether the request was to close or open the video.
                        ControllerMessageSender.sendMeetingInfo(meetingSetupInfo,
                                MeetingManager.getInstance().getStatus(), isMute ? "关闭视频失败" : "打开视频失败");
                    }
                });
    }

    /**
     * Reports a hands-up for this device. There is no IN_MEETING check. Success returns a success
     * result to the controller and shows a toast, while failure returns the code with an empty
     * message.
     */
    public void controllerSelfHandsUp(final TCSelfHandsUpAttachment selfHandsUpAttachment) {
        if (selfHandsUpAttachment == null) {
            LogUtil.i(TAG, "controllerSelfHandsUp , selfHandsUpAttachment = null");
            return;
        }

        if (!TextUtils.isEmpty(selfHandsUpAttachment.getRoomCid())) {
            if (!TextUtils.isEmpty(selfHandsUpAttachment.getRoomCid())) {
                if (!TextUtils.equals(roomCid, selfHandsUpAttachment.getRoomCid())) {
                    LogUtil.i(TAG, "controllerSelfHandsUp , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + selfHandsUpAttachment.getRoomCid());
                    return;
                }
            }
        }
        NimApi.reportSelfActionByIM(meetingSetupInfo.getMeetingId(), Constant.Action.SELF_MUTE_ALL_HANDS_UP, new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_HANDS_UP_RESULT, Constant.RES_CODE_SUCCESS, ""));
                ToastUtil.showToast(R.string.hands_up_success);
                LogUtil.d(TAG, "controllerSelfHandsUp success");
            }

            @Override
            public void onFailed(int code, String msg) {
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_HANDS_UP_RESULT, code, ""));
                LogUtil.d(TAG, "controllerSelfHandsUp failed code = " + code + ", msg = " + msg);
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "controllerSelfHandsUp exception e = " + tr.getMessage());
            }
        });
    }

    /**
     * Reverses the hands-up. Success and failure both go back to the controller, and an exception
     * is only logged.
     */
    public void controllerSelfUnHandsUp(final TCSelfUnHandsUpAttachment selfUnHandsUpAttachment) {
        if (selfUnHandsUpAttachment == null) {
            LogUtil.i(TAG, "controllerSelfUnHandsUp , selfUnHandsUpAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(selfUnHandsUpAttachment.getRoomCid())) {
            if (!TextUtils.isEmpty(selfUnHandsUpAttachment.getRoomCid())) {
                if (!TextUtils.equals(roomCid, selfUnHandsUpAttachment.getRoomCid())) {
                    LogUtil.i(TAG, "controllerSelfUnHandsUp , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + selfUnHandsUpAttachment.getRoomCid());
                    return;
                }
            }
        }
        NimApi.reportSelfActionByIM(meetingSetupInfo.getMeetingId(), Constant.Action.SELF_MUTE_ALL_UN_HANDS_UP, new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_UN_HANDS_UP_RESULT, Constant.RES_CODE_SUCCESS, ""));
                LogUtil.d(TAG, "controllerSelfUnHandsUp success");
            }

            @Override
            public void onFailed(int code, String msg) {
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_SELF_UN_HANDS_UP_RESULT, code, ""));
                LogUtil.d(TAG, "controllerSelfUnHandsUp failed code = " + code + ", msg = " + msg);
            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "controllerSelfUnHandsUp exception e = " + tr.getMessage());
            }
        });
    }

    /**
     * Answers the controller's request for meeting info, looked up by the given av-room uid. No
     * room filter is applied. Failure replies RES_CODE_FAILED with no info, and an exception only
     * logs, so that requestId gets no reply.
     */
    public void controllerRequestMeetingInfo(final TCRequestMeetingInfoAttachment requestMeetingInfoAttachment) {
        if (requestMeetingInfoAttachment == null) {
            LogUtil.i(TAG, "control audio , requestMeetingInfoAttachment = null");
            return;
        }
        final int requestId = requestMeetingInfoAttachment.getRequestId();
        final long avRoomUid = requestMeetingInfoAttachment.getAvRoomUid();
        MeetingMembersManager.getInstance().queryMeetingInfoByUid(getInstance().getMeetingSetupInfo().getMeetingId(),
                avRoomUid, new BaseApi.HttpResultCallback<MeetingInfo>() {

                    @Override
                    public void onSuccess(MeetingInfo result) {
                        ControllerMessageSender.sendMeetingInfoResult2Control(requestId,
                                Constant.RES_CODE_SUCCESS, result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ControllerMessageSender.sendMeetingInfoResult2Control(requestId,
                                Constant.RES_CODE_FAILED, null);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        LogUtil.e(TAG, "updateMeetingInfo but onException e = " + tr.getMessage());
                    }
                });
    }

    public void controllerChangeLockStatus(final TCLockStatusChangeAttachment lockStatusChangeAttachment) {
        if (lockStatusChangeAttachment == null) {
            LogUtil.i(TAG, "control audio , lockStatusChangeAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(lockStatusChangeAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, lockStatusChangeAttachment.getRoomCid())) {
                LogUtil.i(TAG, "control audio , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + lockStatusChangeAttachment.getRoomCid());
                return;
            }
        }
        final boolean lock = lockStatusChangeAttachment.isLock();
        // Locking passes "" as the target user, since the action applies to the whole meeting.
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), lock ? Constant.Action.MASTER_LOCK_MEETING : Constant.Action.MASTER_UN_LOCK_MEETING,
                "", new BaseApi.HttpResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtil.showToast(lock ? R.string.meeting_locked_success : R.string.meeting_unlocked_success);
                        LogUtil.d(TAG, "changeLockStatus success");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        String tipText = null;
                        // The toast prefers the server's message and falls back to a local lock or
                        // unlock failure string. The controller receives the raw server message
                        // either way.
                        if (!TextUtils.isEmpty(msg)) {
                            tipText = msg;
                        } else {
                            tipText = NEMeetingSDK.getInstance().getApplication().getString(lock ? R.string.meeting_locked_failed : R.string.meeting_unlocked_failed);
                        }
                        ToastUtil.showToast(tipText);
                        ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_LOCK_STATUS_CHANGE_RESULT, code, msg));
                        LogUtil.d(TAG, "changeLockStatus failed code = " + code + ", msg = " + msg);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        LogUtil.d(TAG, "changeLockStatus exception e = " + tr.getMessage());
                    }
                });
    }

    public void controllerNotifyControlFeedback(String version, String result) {
        ControllerMessageSender.notifyFeedback(version, result);
    }


    /**
     * Applies an audio mute change pushed by the server. Unlike the controller paths, being out of
     * the meeting is dropped silently.
     */
    public void serverControlAudio(final AudioControlAttachment audioControlAttachment) {
        if (audioControlAttachment == null) {
            LogUtil.i(TAG, "control audio , audioControlAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(audioControlAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, audioControlAttachment.getRoomCid())) {
                LogUtil.i(TAG, "control audio , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + audioControlAttachment.getRoomCid());
                return;
            }
        }

        if (status.get() != IN_MEETING) {
            LogUtil.i(TAG, "control audio , but not in meeting , status : " + status);
            return;
        }

        // Only the member whose raised hand was accepted sees the toast.
        if (audioControlAttachment.getSubType() == AudioSubType.muteAudioHandsUpOn
                && TextUtils.equals(audioControlAttachment.getOperateUser(), BindManager.getInstance().getCurrentAccount())) {
            ToastUtil.showToast(R.string.host_agree_audio_hands_up);
        }

        // The controller is told before any local check, so it sees the change even if the status
        // checks below reject it.
        ControllerMessageSender.notifyAudioMuteUpdate(ModelUtil.audioControlAttachment2TC(audioControlAttachment));
        String operateUser = audioControlAttachment.getOperateUser();
        // An empty operate user marks a change for everyone, and it is applied to this device's
        // own audio state.
        if (TextUtils.isEmpty(operateUser)) {
            // 主持人全体静音
            selfAudioMuteUpdateByHost(audioControlAttachment);
            return;
        }

        if (TextUtils.equals(BindManager.getInstance().getCurrentAccount(), operateUser)) {

            // 主持人单独操作
            selfAudioMuteUpdateByHost(audioControlAttachment);
            return;
        }

        // owner or member oper
        if (!TextUtils.equals(audioControlAttachment.getFromUser(), audioControlAttachment.getOperateUser())) {
            // master oper others audio
            if (checkMasterMute(audioControlAttachment.getMuteStatus())) {
                notifyMuteAudio(audioControlAttachment.getOperateUser(), audioControlAttachment.getMuteStatus());
            } else {
                LogUtil.w(TAG, "master oper others ,but status err , attach : " + audioControlAttachment);
            }
        } else {
            // self oper self audio
            if (checkSelfMute(audioControlAttachment.getMuteStatus())) {
                notifyMuteAudio(audioControlAttachment.getOperateUser(), audioControlAttachment.getMuteStatus());
            } else {
                LogUtil.w(TAG, "self oper  ,but status err , attach : " + audioControlAttachment);
            }
        }
    }

    /**
     * Sets or clears the focus on a member at the controller's request.
     */
    public void controllerUpdateSpeaker(final TCUpdateFocusAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "updateFocus , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "updateFocus , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        String operateUser = msgAttachment.getOperateUser();
        if (TextUtils.isEmpty(operateUser)) {
            return;
        }

        AnalyticsManager.getInstance().changeFocus(msgAttachment.getOperateUser(), msgAttachment.isFocus());
        int actionCode = msgAttachment.isFocus() ? Constant.Action.MASTER_SET_FOCUS : Constant.Action.MASTER_CANCEL_FOCUS;
        // Listeners are told only when the server accepts. The self focus flag below, though, is
        // set as soon as the request is sent, whatever the server's reply.
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), actionCode, msgAttachment.getOperateUser(),
                new BaseApi.HttpResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        notifyFocusUpdate(new UpdateFocusAttachment(msgAttachment.isFocus(), msgAttachment.getOperateUser()));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtil.showToast(msg);
                        ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_UPDATE_SPEAKER_RESULT, code, msg));
                        LogUtil.d(TAG, "updateSpeaker operateUser = " + msgAttachment.getOperateUser() + " failed code = " + code + ", msg = " + msg);
                    }

                    @Override
                    public void onException(Throwable tr) {
                        LogUtil.d(TAG, "updateSpeaker operateUser = " + msgAttachment.getOperateUser() + " exception e = " + tr.getMessage());
                    }
                });
        boolean isSelf = TextUtils.equals(operateUser, BindManager.getInstance().getCurrentAccount());
        if (isSelf) {
            meetingSetupInfo.setFocus(msgAttachment.isFocus());
        }
    }

    /**
     * Applies a video mute change pushed by the server.
     */
    public void serverControlVideo(final VideoControlAttachment videoControlAttachment) {
        if (videoControlAttachment == null) {
            LogUtil.i(TAG, "control video , videoControlAttachment = null");
            return;
        }

        if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
            if (!TextUtils.isEmpty(videoControlAttachment.getRoomCid())) {
                if (!TextUtils.equals(roomCid, videoControlAttachment.getRoomCid())) {
                    LogUtil.i(TAG, "control video , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + videoControlAttachment.getRoomCid());
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(videoControlAttachment.getOperateUser())) {
            return;
        }
        if (status.get() != IN_MEETING) {
            LogUtil.i(TAG, "control video , but not in meeting , status : " + status);
            return;
        }

        // For this device both helpers run in turn. For example, a self-mute from itself
        // (MUTE_BY_SELF) is applied by selfVideoMuteUpdateBySelf, while
        // selfVideoMuteUpdateByMaster rejects it as not master-type. A MUTE_BY_MASTER from the
        // host skips the first helper and is applied by the second.
        if (TextUtils.equals(BindManager.getInstance().getCurrentAccount(), videoControlAttachment.getOperateUser())) {
            //　要　关闭／打开　自己的视频
            if (TextUtils.equals(BindManager.getInstance().getCurrentAccount(), videoControlAttachment.getFromUser())) {
                // 自己操作自己视频
                selfVideoMuteUpdateBySelf(videoControlAttachment);
            }

            // 主持人操作自己的视频
            selfVideoMuteUpdateByMaster(videoControlAttachment);
            return;
        }

        // 要操作其他成员的视频, 需要通知 controller
        ControllerMessageSender.notifyVideoMuteUpdate(new TCVideoControlAttachment(
                videoControlAttachment.getMuteStatus(),
                videoControlAttachment.getOperateUser(), videoControlAttachment.getFromUser()));

        // 非controller 操作　显示画面使用
        if (!TextUtils.equals(videoControlAttachment.getFromUser(), videoControlAttachment.getOperateUser())) {
            // master oper others video
            if (checkMasterMute(videoControlAttachment.getMuteStatus())) {
                notifyMuteVideo(videoControlAttachment.getOperateUser(), videoControlAttachment.getMuteStatus());
            } else {
                LogUtil.w(TAG, "master oper others video , but err , attach : " + videoControlAttachment);
            }
        } else {
            // self oper self video
            if (checkSelfMute(videoControlAttachment.getMuteStatus())) {
                notifyMuteVideo(videoControlAttachment.getOperateUser(), videoControlAttachment.getMuteStatus());
            } else {
                LogUtil.w(TAG, "others oper self video , but err , attach : " + videoControlAttachment);
            }
        }
    }

    /**
     * Relays a nickname change to listeners. There is no IN_MEETING check, and the controller is
     * not informed here.
     */
    public void serverUserUpdateNick(final UpdateNickAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "onUserUpdateNick , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "onUserUpdateNick , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        notifyUserUpdateNick(msgAttachment.getUserId(), msgAttachment.getNickName());
    }

    /**
     * The controller is told first. This device's master flag then becomes true only if it is the
     * new host and false otherwise. The member manager's master id is updated before listeners
     * run.
     */
    public void serverChangeHost(final UpdateMasterAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "updateMaster , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "updateMaster , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        String operateUser = msgAttachment.getOperateUser();
        if (TextUtils.isEmpty(operateUser)) {
            return;
        }
        ControllerMessageSender.notifyUpdateMaster(new TCChangeHostAttachment(msgAttachment.getOperateUser()));

        boolean master = TextUtils.equals(BindManager.getInstance().getCurrentAccount(), operateUser);
        meetingSetupInfo.setMaster(master);
        MeetingMembersManager.getInstance().meetingInfo.setMasterUserId(operateUser);
        notifyMasterUpdate(operateUser);
    }

    /**
     * Stores the server's join-control value so getJoinControlType reflects it, and forwards it to
     * the controller.
     */
    public void serverLockStatusChange(final LockStatusChangeAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "onLockStatusChange , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "onLockStatusChange , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        joinControlType = msgAttachment.getJoinControlType();
        ControllerMessageSender.notifyLockStatusChange(new TCLockStatusChangeAttachment(joinControlType));
    }

    /**
     * Relays a screen-share state to the controller, then to listeners, then to analytics, without
     * touching meeting state.
     */
    public void serverChangeScreenShareState(final ScreenShareAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "onChangeScreenShareState , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "onChangeScreenShareState , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }
        ControllerMessageSender.notifyScreenShare(new TCScreenShareAttachment(msgAttachment.getUserId(), msgAttachment.getState()));
        notifyChangeScreenShare(msgAttachment.getUserId(), msgAttachment.getState());
        AnalyticsManager.getInstance().memberScreenShare(msgAttachment.getUserId(), msgAttachment.getState());
    }

    public void serverHandsUp(final HandsUpAttachment msgAttachment) {
        if (msgAttachment == null) {
            LogUtil.i(TAG, "serverHandsUp , msgAttachment = null");
            return;
        }
        if (!TextUtils.isEmpty(msgAttachment.getRoomCid())) {
            if (!TextUtils.equals(roomCid, msgAttachment.getRoomCid())) {
                LogUtil.i(TAG, "serverHandsUp , but roomCid not match, current roomCid = " + roomCid + ", attachment roomCid = " + msgAttachment.getRoomCid());
                return;
            }
        }

        // Only a non-master sees the rejection toast; the attachment is relayed to the controller
        // in every case.
        if (msgAttachment.getSubType() == HandsUpSubType.hostRejectAudioHandsUp
                && !isCurrentMaster()) {
            ToastUtil.showToast(R.string.host_reject_audio_hands_up);
        }
        ControllerMessageSender.notifyHandsUp(ModelUtil.handsUpAttachment2TC(msgAttachment));
    }

    /**
     * Master-type statuses: MUTE_BY_MASTER or UN_MUTE_BY_MASTER.
     */
    private boolean checkMasterMute(int muteStatus) {
        return muteStatus == Constant.MuteStatus.MUTE_BY_MASTER
                || muteStatus == Constant.MuteStatus.UN_MUTE_BY_MASTER;
    }

    /**
     * Self-type statuses: NO_MUTE or MUTE_BY_SELF.
     */
    private boolean checkSelfMute(int muteStatus) {
        return muteStatus == Constant.MuteStatus.NO_MUTE
                || muteStatus == Constant.MuteStatus.MUTE_BY_SELF;
    }

    /**
     * Stores any status the server sends for this device's audio, except a host unmute when it is
     * already NO_MUTE. For example, UN_MUTE_BY_MASTER over NO_MUTE is ignored, but over
     * MUTE_BY_SELF it is stored. For a mute-all the listeners receive an empty operate user.
     */
    private void selfAudioMuteUpdateByHost(final AudioControlAttachment audioControlAttachment) {
        int attachMuteStatus = audioControlAttachment.getMuteStatus();
        int currentMuteStatus = meetingSetupInfo.getMuteAudioStatus();
        if (attachMuteStatus == Constant.MuteStatus.UN_MUTE_BY_MASTER &&
                currentMuteStatus == Constant.MuteStatus.NO_MUTE) {
            LogUtil.w(TAG, "master try un mute audio , but current is no mute ");
            return;
        }
        meetingSetupInfo.setMuteAudioStatus(attachMuteStatus);
        notifyMuteAudio(audioControlAttachment.getOperateUser(), attachMuteStatus);
    }

    /**
     * Guards only against a host unmute over NO_MUTE; the status type was already checked by the
     * caller. It stores the status, tells the controller and then the listeners.
     */
    private void selfVideoMuteUpdateBySelf(VideoControlAttachment attach) {
        int attachMuteStatus = attach.getMuteStatus();
        int currentMuteStatus = meetingSetupInfo.getMuteVideo();
        if (attachMuteStatus == Constant.MuteStatus.UN_MUTE_BY_MASTER
                && currentMuteStatus == Constant.MuteStatus.NO_MUTE) {
            LogUtil.w(TAG, "self video mute update by self , but no mute , attach : " + attach);
            return;
        }
        meetingSetupInfo.setMuteVideoStatus(attachMuteStatus);
        ControllerMessageSender.notifyVideoMuteUpdate(new TCVideoControlAttachment(attach.getMuteStatus(),
                attach.getOperateUser(), attach.getFromUser()));
        notifyMuteVideo(attach.getOperateUser(), attachMuteStatus);
    }

    /**
     * Same guard as the self path, plus a master-type check that turns away self changes. The
     * caller therefore always runs it after selfVideoMuteUpdateBySelf without double-applying a
     * self change.
     */
    private void selfVideoMuteUpdateByMaster(VideoControlAttachment attach) {
        int attachMuteStatus = attach.getMuteStatus();
        int currentMuteStatus = meetingSetupInfo.getMuteVideo();
        if (attachMuteStatus == Constant.MuteStatus.UN_MUTE_BY_MASTER
                && currentMuteStatus == Constant.MuteStatus.NO_MUTE) {
            LogUtil.w(TAG, "self video mute update by master , but no mute , attach : " + attach);
            return;
        }
        if (!checkMasterMute(attachMuteStatus)) {
            LogUtil.w(TAG, "self video mute update by master err , attach : " + attach);
            return;
        }

        meetingSetupInfo.setMuteVideoStatus(attachMuteStatus);

        ControllerMessageSender.notifyVideoMuteUpdate(new TCVideoControlAttachment(attach.getMuteStatus(),
                attach.getOperateUser(), attach.getFromUser()));

        notifyMuteVideo(attach.getOperateUser(), attachMuteStatus);
    }

    /**
     * Turns a controller's host audio command into a server action. It accepts only master-type
     * statuses.
     */
    private void hostAudioMuteUpdateByController(TCHostAudioControlAttachment attach) {
        if (!checkMasterMute(attach.getMuteStatus())) {
            LogUtil.w(TAG, "host audio mute update by controller err , attach : " + attach);
            return;
        }
        String operateUser = attach.getOperateUser();
        final boolean isMute = attach.getMuteStatus() == Constant.MuteStatus.MUTE_BY_MASTER;
        ArrayList<String> userIds = null;
        // An empty operate user means all members, and userIds stays null. For example,
        // MUTE_BY_MASTER with ALLOW_SELF_AUDIO_ON sends MASTER_MUTE_ALL_AUDIO_ACTION, while
        // without it HOST_MUTE_ALL_AUDIO_OFF is sent. UN_MUTE_BY_MASTER sends
        // MASTER_UN_MUTE_ALL_AUDIO_ACTION.
        boolean isAllMember = TextUtils.isEmpty(operateUser);
        int actionCode;
        if (isAllMember) {
            if (isMute) {
                actionCode = attach.getAllowSelfAudioOn() == Constant.ALLMuteType.ALLOW_SELF_AUDIO_ON ?
                        Constant.Action.MASTER_MUTE_ALL_AUDIO_ACTION :
                        Constant.Action.HOST_MUTE_ALL_AUDIO_OFF;
            } else {
                actionCode = Constant.Action.MASTER_UN_MUTE_ALL_AUDIO_ACTION;
            }
            AnalyticsManager.getInstance().switchAllAudioState(isMute);
        } else {
            // A single member gets the per-user mute or unmute action, with a one-element id list.
            actionCode = isMute ?
                    Constant.Action.MASTER_MUTE_AUDIO_ACTION : Constant.Action.MASTER_UN_MUTE_AUDIO_ACTION;
            userIds = new ArrayList<>();
            userIds.add(attach.getOperateUser());
            AnalyticsManager.getInstance().switchMemberAudioState(attach.getOperateUser(), isMute);
        }
        // On success the listeners get the same operate user the controller sent, which is empty
        // for all members. Failure shows the server message and returns the code to the
        // controller.
        NimApi.hostUpdateOtherByIM(meetingSetupInfo.getMeetingId(), actionCode, userIds, new BaseApi.HttpResultCallback() {
            @Override
            public void onSuccess(Object result) {
                notifyMuteAudio(attach.getOperateUser(), attach.getMuteStatus());
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.showToast(msg);
                ControllerMessageSender.notifyResult(new TCResponseAttachment(TCProtocol.TC_HOST_AUDIO_RESULT, code, msg));
                LogUtil.d(TAG, "hostAudioMuteUpdateByController operateUser = "
                        + attach.getOperateUser() + " failed code = " + code + ", msg = " + msg);

            }

            @Override
            public void onException(Throwable tr) {
                LogUtil.d(TAG, "hostAudioMuteUpdateByController operateUser = "
                        + attach.getOperateUser() + " exception e = " + tr.getMessage());

            }
        });
    }
}
