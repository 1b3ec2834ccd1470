/*
 * Collects meeting setup timings and forwards user actions as tracking events. Each measured phase
 * uses a Begin/End pair on one shared field: Begin stores the current wall-clock time in
 * milliseconds, and End, when the field is positive, overwrites it with the elapsed time. Between
 * the two calls the field holds a start stamp, and after End it holds a duration.
 * getMeetingConfigBegin calls reset, so it is expected to open each setup sequence, and
 * joinChannelEnd starts the first-frame timer that onFirstVideoFrameReceived stops.
 * getPerformanceModel turns the stored values into a string map, while the action methods build
 * small value maps and hand them to MeetingUserTrack.commitAction.
 */
package com.netease.yunxin.meeting.sdk.usertrack;

import android.content.Context;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.manager.LimitQueue;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    public static final String TAG = "AnalyticsManager";

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. getPerformanceModel reports 0 for
     * a first-frame time above it.
     */
    public static final long MAX_MEETING_DURING_TIME = 24 * 60 * 60 * 1000;

    /**
     * Only init sets this to true. While it is false, every method that calls checkInit returns
     * without doing anything.
     */
    public boolean inited = false;

    /**
     * Lazily created by getInstance under the class lock.
     */
    public static AnalyticsManager sInstance;

    public String mMeetingId;
    public String mAvRoomCid;
    public long mAvRoomUid;
    public String mHostUid;
    /**
     * Each printCPUPercent call adds one app sample and one total sample to these queues, and only
     * printStopMeeting reads them, by logging them.
     */
    public LimitQueue mAppCPUPercentQueue;
    public LimitQueue mTotalCPUPercentQueue;

    /**
     * The timing fields below hold either a start timestamp (after Begin) or an elapsed duration
     * in ms (after End); 0 means the phase was not started or was reset.
     */
    public long mGetMeetingConfigTime;
    public long mCreateMeetingTime;
    public long mJoinMeetingTime;
    public long mGetMembersTime;
    public long mNertcInitTime;
    public long mJoinChannelTime;
    /**
     * Start of the current meeting, set by createMeetingBegin or joinMeetingBegin, whichever ran
     * last. onMeetingFinish measures meeting_time from it.
     */
    public long mMeetingTime;
    /**
     * joinChannelEnd starts this timer, and the first onFirstVideoFrameReceived after it turns the
     * value into a duration. The flag below stops later frames from converting it again.
     */
    public long mFirstMemberVideoFirstFrameTime;
    public boolean mFirstMemberVideoFirstFrameTimeAlreadySet;
    /**
     * Keyed by uid. It holds the start stamp from onUserVideoStart, which is replaced by the
     * elapsed time when that uid's first frame arrives. Only converted values are copied into
     * mMemberVideoFirstFrameTime.
     */
    public Map<Long, Long> mVideoFirstFrameTimeMap;
    public Map<Long, Long> mMemberVideoFirstFrameTime;
    /**
     * Filled by subVideoProfile and cleared by reset.
     */
    public Map<Long, NERtcRemoteVideoStreamType> mMemberVideoProfile;

    /**
     * The fast path returns the existing instance without locking. The synchronized block checks
     * again, so two threads racing on first use create a single object.
     */
    public static AnalyticsManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AnalyticsManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new AnalyticsManager();
        }
        return sInstance;
    }

    public AnalyticsManager() {
        mJoinChannelTime = 0;
        mGetMeetingConfigTime = 0;

        mGetMembersTime = 0;
        mNertcInitTime = 0;

        mFirstMemberVideoFirstFrameTime = 0;
        mFirstMemberVideoFirstFrameTimeAlreadySet = false;
        mMemberVideoFirstFrameTime = new HashMap<>();
        mMemberVideoProfile = new HashMap<>();
        mCreateMeetingTime = 0;
        mJoinMeetingTime = 0;
        mMeetingTime = 0;
        mVideoFirstFrameTimeMap = new HashMap<>();
        mAppCPUPercentQueue = new LimitQueue(10);
        mTotalCPUPercentQueue = new LimitQueue(10);
    }

    /**
     * The context is not used. Calling this only enables the methods guarded by checkInit.
     */
    public void init(Context context) {
        inited = true;
    }

    /**
     * Called only from getMeetingConfigBegin, so the identifiers, the timers cleared here and the
     * two result maps start as empty strings, zero or empty at the beginning of each config
     * request.
     */
    private void reset() {
        mMeetingId = "";
        mAvRoomCid = "";
        mHostUid = "";
        mAvRoomUid = 0;
        mGetMeetingConfigTime = 0;
        mCreateMeetingTime = 0;
        mJoinMeetingTime = 0;
        mNertcInitTime = 0;
        mJoinChannelTime = 0;
        mGetMeetingConfigTime = 0;
        mFirstMemberVideoFirstFrameTime = 0;
        mMemberVideoFirstFrameTime.clear();
        mMemberVideoProfile.clear();
    }

    /**
     * Builds a fresh map, turning each long into text with String.valueOf. For the first-frame
     * entry: if no frame has arrived since joinChannelEnd, the field still holds an epoch
     * timestamp far above 86,400,000, so 0 is sent, while a real delay such as 1,200 is sent
     * unchanged.
     */
    public Map<String, String> getPerformanceModel() {
        Map<String, String> model = new HashMap<>();
        model.put("meeting_id", mMeetingId);
        model.put("room_cid", mAvRoomCid);
        model.put("room_uid", String.valueOf(mAvRoomUid));
        model.put("host_uid", mHostUid);
        model.put("get_meeting_config_time", String.valueOf(mGetMeetingConfigTime));
        model.put("create_meeting_time", String.valueOf(mCreateMeetingTime));
        model.put("join_meeting_time", String.valueOf(mJoinMeetingTime));
        model.put("get_members_time", String.valueOf(mGetMembersTime));
        model.put("nertc_init_time", String.valueOf(mNertcInitTime));
        model.put("join_channel_time", String.valueOf(mJoinChannelTime));
        // values above one day are treated as invalid
        model.put("first_member_video_first_frame_time",
                String.valueOf(mFirstMemberVideoFirstFrameTime > MAX_MEETING_DURING_TIME ? 0L : mFirstMemberVideoFirstFrameTime));
        return model;
    }

    /**
     * Because this resets first, it must run before the other Begin calls of a setup. Calling it
     * later would wipe timings that were already measured.
     */
    public void getMeetingConfigBegin() {
        if (!checkInit()) {
            return;
        }
        reset();
        printLog("get meeting config begin");
        mGetMeetingConfigTime = System.currentTimeMillis();
    }

    public void getMeetingConfigEnd() {
        if (!checkInit()) {
            return;
        }
        // The guard skips the subtraction when Begin never ran or reset cleared the field. Each
        // End should follow its own Begin exactly once. Example: Begin at 1,000,000 and End at
        // 1,000,350 leave 350.
        if (mGetMeetingConfigTime > 0) {
            mGetMeetingConfigTime = System.currentTimeMillis() - mGetMeetingConfigTime;
            printLog("getMeetingConfigTime = " + mGetMeetingConfigTime);
        }
    }

    public void createMeetingBegin() {
        if (!checkInit()) {
            return;
        }
        mCreateMeetingTime = System.currentTimeMillis();
        // The start stamp is copied into mMeetingTime before End turns mCreateMeetingTime into a
        // duration, so onMeetingFinish keeps the absolute start.
        mMeetingTime = mCreateMeetingTime;
        printLog("create meeting begin");
        MeetingUserTrack.commitAction("meeting_create");
    }

    public void createMeetingEnd(String meetingId, String avRoomCid, long avRoomUid) {
        if (!checkInit()) {
            return;
        }

        printLog("create meeting end");
        // The room identifiers are stored even when the timer was never started, so
        // getPerformanceModel can still report them.
        mMeetingId = meetingId;
        mAvRoomCid = avRoomCid;
        mAvRoomUid = avRoomUid;
        if (mCreateMeetingTime > 0) {
            mCreateMeetingTime = System.currentTimeMillis() - mCreateMeetingTime;

            printLog("createMeetingTime = " + mCreateMeetingTime);
        }
    }

    public void joinMeetingBegin() {
        if (!checkInit()) {
            return;
        }
        mJoinMeetingTime = System.currentTimeMillis();
        // If both a create and a join run, the join's start stamp replaces the create's stamp in
        // mMeetingTime.
        mMeetingTime = mJoinMeetingTime;
        printLog("join meeting begin");
        MeetingUserTrack.commitAction("meeting_join");
    }

    public void joinMeetingEnd(String meetingId, String avRoomCid, long avRoomUid) {
        if (!checkInit()) {
            return;
        }
        printLog("join meeting end");
        mMeetingId = meetingId;
        mAvRoomCid = avRoomCid;
        mAvRoomUid = avRoomUid;
        if (mJoinMeetingTime > 0) {
            mJoinMeetingTime = System.currentTimeMillis() - mJoinMeetingTime;
            printLog("joinMeetingTime = " + mJoinMeetingTime);
        }
    }

    public void getMembersBegin() {
        if (!checkInit()) {
            return;
        }
        mGetMembersTime = System.currentTimeMillis();
        printLog("get members begin");
    }

    public void getMembersEnd() {
        if (!checkInit()) {
            return;
        }
        printLog("get members end");
        if (mGetMembersTime > 0) {
            mGetMembersTime = System.currentTimeMillis() - mGetMembersTime;
            printLog("getMembersTime = " + mGetMembersTime);
        }
    }

    public void nertcInitBegin() {
        if (!checkInit()) {
            return;
        }
        mNertcInitTime = System.currentTimeMillis();
        printLog("nertc init begin");
    }


    public void nertcInitEnd() {
        if (!checkInit()) {
            return;
        }
        printLog("nertc init end");
        if (mNertcInitTime > 0) {
            mNertcInitTime = System.currentTimeMillis() - mNertcInitTime;
            printLog("nertcInitTime = " + mNertcInitTime);
        }
    }

    public void joinChannelBegin() {
        if (!checkInit()) {
            return;
        }

        printLog("join channel begin");
        mJoinChannelTime = System.currentTimeMillis();
    }

    public void joinChannelEnd(int result, long uid) {
        if (!checkInit()) {
            return;
        }

        // A result of 0 is logged as success and any other value as failure. The join timer and
        // the first-frame timer are handled the same way in both cases.
        if (result == 0) {
            printLog("join channel success channelId " + uid);
        } else {
            printLog("join channel failed result = " + result);
        }
        if (mJoinChannelTime > 0) {
            mJoinChannelTime = System.currentTimeMillis() - mJoinChannelTime;
            printLog("joinChannelTime = " + mJoinChannelTime);
        }
        // Starts the first-member first-frame timer here, after the channel join, and clears the
        // flag so the next received frame completes the measurement.
        mFirstMemberVideoFirstFrameTime = System.currentTimeMillis();
        mFirstMemberVideoFirstFrameTimeAlreadySet = false;
    }

    public void onUserJoined(long uid) {
        if (!checkInit()) {
            return;
        }

        printLog("onUserJoin uid = " + uid);
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("member_uid", String.valueOf(uid));
        MeetingUserTrack.commitAction("user_join_meeting", valueMap);
    }

    /**
     * Unlike onUserJoined, this reports without checking init.
     */
    public void onUserLeave(long uid) {
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("member_uid", String.valueOf(uid));
        MeetingUserTrack.commitAction("user_leave_meeting", valueMap);
    }


    public void onFirstVideoFrameReceived(long uid) {
        if (!checkInit()) {
            return;
        }

        printLog("onFirstVideoDataReceived uid = " + uid);
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("member_uid", String.valueOf(uid));
        MeetingUserTrack.commitAction("first_video_data_received", valueMap);

        // Only the first frame after joinChannelEnd is timed; a frame that finds the field at 0 or
        // the flag already set is skipped. Example: joinChannelEnd at 5,000,000 and a frame at
        // 5,001,200 give 1,200.
        if (!mFirstMemberVideoFirstFrameTimeAlreadySet && mFirstMemberVideoFirstFrameTime > 0) {
            mFirstMemberVideoFirstFrameTime = System.currentTimeMillis() - mFirstMemberVideoFirstFrameTime;
            mFirstMemberVideoFirstFrameTimeAlreadySet = true;
            printLog("onFirstMemberVideoFirstFrameReceived uid = " + uid + ", firstMemberVideoFirstFrameTime = " + mFirstMemberVideoFirstFrameTime);
        }

// 计算成员视频首帧耗时
        if (mVideoFirstFrameTimeMap.get(uid) != null && mVideoFirstFrameTimeMap.get(uid) > 0) {
            // Applies only to uids that have a positive start stamp from onUserVideoStart. The
            // elapsed value replaces the stamp and is also stored as that member's result.
            long time = System.currentTimeMillis() - mVideoFirstFrameTimeMap.get(uid);
            mVideoFirstFrameTimeMap.put(uid, time);
            mMemberVideoFirstFrameTime.put(uid, time);

            printLog("onVideoFirstFrameReceived uid = " + uid + ", videoFirstFrameTime = " + time);
        }
    }

    public void subVideoProfile(long uid, NERtcRemoteVideoStreamType profile) {

        // There is no init check here. Each new profile overwrites the previous one for the same
        // uid.
        mMemberVideoProfile.put(uid, profile);
        printLog("expectVideoProfile uid = " + uid + ", profile = " + profile);
    }

    public void onUserVideoStart(long uid) {
        // There is no init check here either, so the per-member timer starts even before init. A
        // repeated start for the same uid overwrites the stamp and restarts the timer.
        mVideoFirstFrameTimeMap.put(uid, System.currentTimeMillis());

        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", String.valueOf(uid));
        valueMap.put("value", "1");
        MeetingUserTrack.commitAction("user_video_state", valueMap);
    }

    public void onUserVideoStop(long uid) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", String.valueOf(uid));
        valueMap.put("value", "0");
        MeetingUserTrack.commitAction("user_video_state", valueMap);
    }

    public void printCPUPercent(int appCPUPercent, int totalCPUPercent) {
        // Nothing is logged here. The samples are only written out by printStopMeeting.
        mAppCPUPercentQueue.offer(appCPUPercent);
        mTotalCPUPercentQueue.offer(totalCPUPercent);
    }

    public void selfCloseMeeting() {
        MeetingUserTrack.commitAction("self_finish_meeting");
    }

    public void selfLeaveMeeting() {
        MeetingUserTrack.commitAction("self_leave_meeting");
    }

    public void onMeetingFinish() {
        // Measures from mMeetingTime. If neither createMeetingBegin nor joinMeetingBegin has run,
        // mMeetingTime is 0, so the value sent is the current epoch time itself.
        long meetingTime = System.currentTimeMillis() - mMeetingTime;

        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("meeting_time", String.valueOf(meetingTime));
        MeetingUserTrack.commitAction("meeting_finish", valueMap);
    }

    public void onMeetingCancel() {
        MeetingUserTrack.commitAction("cancel_meeting");
    }

    public void setHostUid(String hostUid) {
        mHostUid = hostUid;
    }

    public void printStopMeeting() {
        printLog("appCPUPercent = " + mAppCPUPercentQueue.toString());
        printLog("totalCPUPercent = " + mTotalCPUPercentQueue.toString());
        printLog("stop meeting");
    }

    public void switchMemberAudioState(String memberUid, boolean isMute) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", memberUid);
        // A mute is sent as "0" and an unmute as "1". The camera and self switches below use the
        // same mapping.
        valueMap.put("value", isMute ? "0" : "1");
        MeetingUserTrack.commitAction("switch_audio_member", valueMap);
    }

    public void switchMemberCameraState(String memberUid, boolean isMute) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", memberUid);
        valueMap.put("value", isMute ? "0" : "1");
        MeetingUserTrack.commitAction("switch_camera_member", valueMap);
    }

    public void switchSelfAudioState(boolean isMute) {
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("value", isMute ? "0" : "1");
        MeetingUserTrack.commitAction("switch_audio", valueMap);
    }

    public void switchSelfCameraState(boolean isMute) {
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("value", isMute ? "0" : "1");
        MeetingUserTrack.commitAction("switch_camera", valueMap);
    }

    public void memberScreenShare(String memberUid, int value) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", memberUid);
        valueMap.put("value", String.valueOf(value));
        MeetingUserTrack.commitAction("member_screen_share", valueMap);
    }

    public void changeFocus(String memberUid, boolean isFocus) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", memberUid);
        // Setting the focus is sent as "1" and cancelling it as "0".
        valueMap.put("value", isFocus ? "1" : "0");
        MeetingUserTrack.commitAction("focus_member", valueMap);
    }

    public void changeHost(String memberUid) {
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("member_uid", memberUid);
        MeetingUserTrack.commitAction("changehost", valueMap);
    }

    public void switchAllAudioState(boolean isMute) {
        // isMute true sends "mute_all", false sends "unmute_all".
        MeetingUserTrack.commitAction(isMute ? "mute_all" : "unmute_all");
    }

    public void onRemoveMember(String memberUid) {
        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("member_uid", memberUid);
        MeetingUserTrack.commitAction("remove_member", valueMap);
    }

    public void onPageMeetingOpen() {
        MeetingUserTrack.commitAction("page_meeting");
    }

    public void onSDKInit() {
        MeetingUserTrack.commitAction("sdk_init");
    }


    public void onUserVideoProfileUpdate(long uid, int value) {
        Map<String, Object> valueMap = new HashMap<>(2);
        valueMap.put("member_uid", String.valueOf(uid));
        valueMap.put("member_profile", String.valueOf(value));
        MeetingUserTrack.commitAction("user_change_profile", valueMap);
    }

    private void printLog(String log) {
        LogUtil.d(TAG, "=============== " + log + " ==============");
    }

    public void printCreateOrJoinFailed(int type, int code, String errorMsg) {
        // Constant.TYPE_CREATE selects the create wording, and any other type is logged as a join
        // failure.
        printLog((type == Constant.TYPE_CREATE ? "create meeting failed code = " : "join meeting failed code = ") + code + ", msg = " + errorMsg);
    }

    public void printCreateOrJoinSuccessInfo(int type, MeetingSetupInfo meetingSetupInfo) {
        if (meetingSetupInfo != null) {
            printLog((type == Constant.TYPE_CREATE ? "create meeting success  nick = " : "join meeting success  nick = ") + meetingSetupInfo.getNick() + ", uid = " + meetingSetupInfo.getAvRoomUid() + ", roomUId = " + meetingSetupInfo.getAvRoomUid());
        }
    }

    /**
     * Logs an error and returns false until init has run. The logged text is the same whichever
     * method called it.
     */
    private boolean checkInit() {
        if (!inited) {
            LogUtil.e(TAG, "joinChannelBegin but FirebaseAnalytics not init");
            return false;
        }

        return true;
    }

}
