/*
 * Keeps the per-participant video views of a meeting screen in step with meeting and RTC events,
 * and tells registered UI listeners what to add, update or remove. One process-wide instance is
 * set up by init, which registers a login observer and a MeetingManager action listener;
 * startMeeting then creates the local view, and destroy undoes both. Views live in userUIMap keyed
 * by RTC uid, and removed views are recycled through a small cache. A main-thread timer, started
 * on a successful channel join, keeps re-picking the main view and the loudest speaker. On every
 * later login the full member list is fetched and compared with the views to correct focus, mute,
 * nick and membership.
 */
package com.netease.yunxin.meeting.sdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.yunxin.meeting.sdk.NEMeetingSDK;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.attachment.TCChangeHostAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCRemoveMemberAttachment;
import com.netease.yunxin.meeting.sdk.attachment.TCUpdateFocusAttachment;
import com.netease.yunxin.meeting.sdk.config.GlobalConfig;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.model.MeetingInfo;
import com.netease.yunxin.meeting.sdk.model.MeetingSetupInfo;
import com.netease.yunxin.meeting.sdk.model.MemberInfo;
import com.netease.yunxin.meeting.sdk.model.RoleType;
import com.netease.yunxin.meeting.sdk.remote.api.BaseApi;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.MemberUtils;
import com.netease.yunxin.meeting.sdk.util.MsicHandler;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State is held in public mutable fields that other classes can read or change directly. Most
 * methods assume init has already run, so that mActivity and uiHandler are set, and that
 * startMeeting has created selfUI.
 */
public class MeetingUIManager {

    public static final String TAG = "MeetingUIManager";

    /**
     * Written only by getInstance and never cleared by destroy, so the same object is reused
     * across meetings and re-armed by init.
     */
    public static MeetingUIManager sInstance;

    public Activity mActivity;

    public AVChatUserUI selfUI;

    /**
     * Set by the first startMeeting and cleared by destroy. While it is true, a further
     * startMeeting call only replays the existing views to listeners.
     */
    public boolean isInMeeting;

    public AVChatUserUI focusUI; //焦点视频画面

    public AVChatUserUI mainUI; //主画面

    /**
     * Holds at most four released views for reuse. offer in removeUser silently drops a view once
     * four are queued, and poll in getAvChatUserUI returns null when the queue is empty, which
     * leads to a new view being built.
     */
    public Queue<AVChatUserUI> userUICache = new ArrayBlockingQueue<>(4);
    /**
     * Maps RTC uid to its view and includes the local user once startMeeting has run. Every
     * main-view choice, volume lookup and member diff iterates this map by index.
     */
    public LongSparseArray<AVChatUserUI> userUIMap = new LongSparseArray<>();
    public List<UIChangeListener> mUIChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the user ids reported as sharing. add does not check for duplicates, so a repeated
     * start adds a second entry, while remove drops only one entry.
     */
    public List<String> screenSharerList = new CopyOnWriteArrayList<>();
    public ScreenChangeListener mScreenChangeListener;


    /**
     * Guards destroy so that a second call does nothing until init clears it again.
     */
    public boolean released;

    /**
     * Created on the main looper by init. The main-view timer runs and reschedules itself here, so
     * its callbacks touch the views on the main thread.
     */
    public Handler uiHandler;      //UI线程

    /**
     * Each run picks the main view and then reports the loudest speaker. It then posts itself
     * again after GlobalConfig.checkSpeakerInterval, so it repeats until stopTimer removes it.
     */
    public Runnable updateMainUITimer = new Runnable() {
        @Override
        public void run() {
            tryUpdateMain();
            AVChatUserUI userUI = findMaxVolumeUser();
            onMaxVolumeUserChange(userUI);
            uiHandler.postDelayed(this, GlobalConfig.checkSpeakerInterval);
        }
    };

    /***************************查找主路****************************************/


    /**
     * 找出音量最大用户
     *
     * @return
     */
    private AVChatUserUI findMaxVolumeUser() {
        // Returns null when the map is empty or when nobody is above
        // Constant.VOLUME_LOW_THRESHOLD. The local user is included here, unlike in
        // findNextMainUser.
        AVChatUserUI maxVolumeUser = null;
        if (userUIMap != null && userUIMap.size() > 0) {
            int maxVolume = -1;
            for (int i = 0; i < userUIMap.size(); i++) {
                AVChatUserUI user = userUIMap.valueAt(i);
                // The strict greater-than means a tie keeps the earlier index. For example,
                // volumes 40, 40 and 10, where both 40s clear the threshold, pick the first user
                // with 40.
                if (user != null && user.getVolume() > Constant.VOLUME_LOW_THRESHOLD && user.getVolume() > maxVolume) {
                    maxVolume = user.getVolume();
                    maxVolumeUser = user;
                }
            }
        }
        return maxVolumeUser;
    }

    /**
     * 找到下一个main
     *
     * @return
     */
    private AVChatUserUI findNextMainUser() {
        // The choice falls through in order: the first focused user, then the loudest other user,
        // then the host if that is not self, then any other user, and finally self. The chosen
        // view is always marked as main picture, and the method never returns null. selfUI must be
        // non-null before this runs.
        int size = userUIMap.size();
        AVChatUserUI focusUser = null;
        AVChatUserUI maxVolumeUser = null;

        for (int i = 0; i < size; i++) {
            AVChatUserUI user = userUIMap.valueAt(i);
            // A focused user wins at once, even before louder users later in the map are examined.
            if (user.isFocus()) {
                focusUser = user;
                focusUser.setMainPicture(true);
                return focusUser;
            }

            // 选出除自己外音量最大的人,音量太小的不算
            if (user.getUid() != selfUI.getUid() && (maxVolumeUser == null || (user.getVolume() > Constant.VOLUME_LOW_THRESHOLD && maxVolumeUser.getVolume() < user.getVolume()))) {
                maxVolumeUser = user;
            }
        }

        // 没有人说话时选主持人
        if (maxVolumeUser == null || maxVolumeUser.getVolume() == 0) {
            MemberInfo owner = MeetingMembersManager.getInstance().findMaster();
            if (owner != null) {
                maxVolumeUser = owner.getAVUid() != selfUI.getUid() ? userUIMap.get(owner.getAVUid()) : null;
            }
        }

        // 还没有挑选出来,就选除了自己之外的第一个人
        if (maxVolumeUser == null) {
            maxVolumeUser = getOneAvChatUserExceptSelf(selfUI.getUid());
        }


        if (maxVolumeUser == null) {
            maxVolumeUser = selfUI;
        }

        maxVolumeUser.setMainPicture(true);

        return maxVolumeUser;
    }

    /**
     * 返回除了自己以外的一个人
     *
     * @param selfUid
     * @return
     */
    private AVChatUserUI getOneAvChatUserExceptSelf(long selfUid) {
        if (userUIMap != null) {
            for (int i = 0; i < userUIMap.size(); i++) {
                // Looks the view up by key rather than with valueAt, so the result is the same
                // entry at position i.
                AVChatUserUI otherUserUI = userUIMap.get(userUIMap.keyAt(i));
                if (otherUserUI != null && otherUserUI.getUid() != selfUid) {
                    return otherUserUI;
                }
            }
        }
        return null;
    }

    /**
     * 最大音量用户变化 , 如果是一样的 , 可能有所额外设定值变化 , 所以也要通知
     *
     * @param maxVolumeUserUI 音量最大的用户
     */
    private void onMaxVolumeUserChange(AVChatUserUI maxVolumeUserUI) {
        // Fires every timer tick, even when the loudest user has not changed or is null, so
        // listeners must handle a repeated or null argument.
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.onMaxVolumeUserChange(maxVolumeUserUI);
            }
        }
    }

    /**
     * 屏幕共享开始
     *
     * @param userUI
     */
    private void onScreenShareBegin(AVChatUserUI userUI) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.onScreenShareBegin(userUI);
            }
        }
    }

    /**
     * 屏幕共享结束
     *
     * @param userUI
     */
    private void onScreenShareEnd(AVChatUserUI userUI) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.onScreenShareEnd(userUI);
            }
        }
    }

    /**
     * 有人进入房间
     *
     * @param memberInfo
     */
    private void processUserJoined(MemberInfo memberInfo) {
        // Shared by the direct path and the server-query path of onUserJoined. The query path can
        // pass null when the user is still unknown after the fetch.
        if (memberInfo == null) {
            return;
        }

        // 如果是隐藏身份,不处理
        if (RoleType.isHide(memberInfo.getRoleType())) {
            // A hidden member gets no view. Any view already mapped for that uid is dropped from
            // the map without notifying listeners or returning it to the cache.
            userUIMap.remove(memberInfo.getAVUid());
            return;
        }

        NERtcEx.getInstance().subscribeRemoteAudioStream(memberInfo.getAVUid(), true);

        // getAvChatUserUI creates or recycles the view, and addRemoteMember then fills it from the
        // member record and re-picks the main view.
        addRemoteMember(getAvChatUserUI(memberInfo.getAVUid()), memberInfo);

        // The join toast is shown only on the host's device.
        if (MeetingManager.getInstance().isCurrentMaster()) {
            ToastUtil.showToast(memberInfo.getNick() + " " + NEMeetingSDK.getInstance().getApplication().getString(R.string.join_meeting));
        }
    }

    /**
     * 视频流接收开始
     *
     * @param memberInfo
     */
    private void processVideoStart(MemberInfo memberInfo, int maxProfile) {
        // Also receives null from the server-query path of onUserVideoStart when the lookup still
        // fails.
        if (memberInfo == null) {
            return;
        }

        // 如果是隐藏身份,不处理
        if (RoleType.isHide(memberInfo.getRoleType())) {
            return;
        }

        // Can create the view if the video start arrives before the join was processed.
        AVChatUserUI userUI = getAvChatUserUI(memberInfo.getAVUid());

        // The profile is stored on the view before the video-start flag, so listeners reading the
        // view in updateUserToUI see both values.
        userUI.setMaxSubscribedProfile(maxProfile);
        userUI.setVideoStart(true);

        updateUserToUI(userUI);
    }


    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Depends on uiHandler, so calling it before init throws.
        uiHandler.removeCallbacks(updateMainUITimer);
    }

    public AVChatUserUI getAvChatUserUI(long uid) {
        // Returns the existing view when there is one. A new or recycled view is made only for a
        // uid above zero, so a uid of 0 or below never adds an entry and yields null when nothing
        // is mapped there.
        AVChatUserUI userUI = userUIMap.get(uid);
        if (uid > 0 && userUI == null) {
            userUI = userUICache.poll();
            if (userUI == null) {
                userUI = new AVChatUserUI(mActivity, uid);
            } else {
                // A cached view still carries the previous user's state, so it is reset and
                // re-keyed before being mapped under the new uid.
                userUI.reset();
                userUI.setUid(uid);
            }
            userUIMap.put(uid, userUI);
        }
        return userUI;
    }

    public static MeetingUIManager getInstance() {
        // The fast path skips the lock once the instance exists, and the second check inside the
        // lock stops two threads from both creating one.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MeetingUIManager.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new MeetingUIManager();
            return sInstance;
        }
    }

    public String getMeetingId() {
        // Throws if MeetingManager has no setup info yet.
        MeetingSetupInfo setupInfo = MeetingManager.getInstance().getMeetingSetupInfo();
        return setupInfo.getMeetingId();
    }

    public AVChatUserUI getSelfUI() {
        return selfUI;
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        // Reset here so that a destroy after a new meeting is not skipped. The handler is rebuilt
        // on every init.
        this.released = false;
        this.mActivity = activity;
        this.uiHandler = new Handler(Looper.getMainLooper());
        LoginStatusManager.getInstance().registerLoginStatusObserver(loginStatusObserver);
        MeetingManager.getInstance().addActionListener(meetingListener);
    }

    private void tryUpdateMain() {
        // Tracks the previous main view only when it has a positive uid, so a missing or reset
        // view counts as having no previous main.
        AVChatUserUI preMainUI = null;
        AVChatUserUI nextMainUI = null;
        if (this.mainUI != null && this.mainUI.getUid() > 0) {
            preMainUI = this.mainUI;
        }
        nextMainUI = findNextMainUser();
        mainUI = nextMainUI;
        // With no valid previous main, only the new one is announced.
        if (preMainUI == null) {
            LogUtil.i(TAG, "update  main , next is " + nextMainUI.getUid() + "#" + nextMainUI.getVolume() + ", pre is null");
            updateUserToUI(mainUI);
        } else if (preMainUI.getUid() == nextMainUI.getUid()) {
            if (nextMainUI.isFocus()) {
                focusUI = nextMainUI;
            }
        } else {
            LogUtil.i(TAG, "update  main , next is " + nextMainUI.getUid() + "#" + nextMainUI.getVolume() + ", pre is " + preMainUI.getUid() + "#" + preMainUI.getVolume());
            //将旧的主UI重置到副UI界面，将上次专注的画面取消掉
            preMainUI.setMainPicture(false);
            // The new main is announced before the demoted one, which has already had its
            // main-picture flag cleared, so listeners never see two mains after the second update.
            updateUserToUI(nextMainUI);
            updateUserToUI(preMainUI);
        }
    }

    /**
     * The preLoginStatus field only ever takes LOGINED, so after the first login every later
     * LOGINED event counts as a reconnect and triggers a full member refresh.
     */
    public Observer<StatusCode> loginStatusObserver = statusCode -> {
        if (statusCode == StatusCode.LOGINED) {
            // 重连的情况
            if (this.preLoginStatus == StatusCode.LOGINED) {
                LogUtil.i(TAG, "re login so fetch member list  ");
                // The fetch goes through updateMemberList, which replaces any pending refresh
                // rather than queueing another.
                updateMemberList();
            }

            this.preLoginStatus = statusCode;
        }
    };

    /**
     * Read once when the instance is built. If the IM login was already up at that point, the
     * first LOGINED event the observer sees is treated as a reconnect.
     */
    public StatusCode preLoginStatus = AuthManager.getInstance().isIMLogined() ? StatusCode.LOGINED : StatusCode.UNLOGIN;


    public MeetingManager.ActionListener meetingListener = new MeetingManager.ActionListener() {

        @Override
        public void updateMaster(String userId) {

            // Only the user who became host gets the toast, and no view state is changed here.
            if (TextUtils.equals(BindManager.getInstance().getCurrentAccount(), userId)) {
                ToastUtil.showToast(R.string.you_to_be_the_host);
            }
        }

        /**
         * 更新焦点
         *
         * @param userId
         * @param isFocus 是否设置焦点,true:设置,false:取消
         */
        @Override
        public void updateFocus(String userId, boolean isFocus) {
            updateUserFocus(userId, isFocus);
        }

        /**
         * 将指定用户移除会议
         *
         * @param userId 用户id
         */
        @Override
        public void removeMember(String userId) {
            // Removal of the local user ends the meeting screen. Any other user is removed by user
            // id, with uid -1 as a placeholder that userLeave replaces when the id is known.
            if (TextUtils.equals(userId, BindManager.getInstance().getCurrentAccount())) {
                ToastUtil.showToast(R.string.you_to_be_removed_room);
                meetingFinish();
                return;
            }
            userLeave(-1, userId);
        }

        @Override
        public void muteVideo(String userId, int muteStatus) {
            muteUserVideo(userId, muteStatus);
        }

        @Override
        public void muteAudio(String userId, int muteStatus) {
            muteUserAudio(userId, muteStatus);
        }

        @Override
        public void meetingClosed() {
            ToastUtil.showToast(R.string.meeting_finished);
            meetingFinish();
        }

        @Override
        public void leaveMeeting() {
            ToastUtil.showToast(R.string.leave_meeting);
            meetingFinish();
        }

        @Override
        public void userUpdateNick(String userId, String nick) {
            updateUserNick(userId, nick);
        }

        ///////////////////////////////AV回调////////////////////////////////


        /**
         * 本地用户入会事件
         *
         * @param result  结果 0-成功
         * @param channelId 频道Id

         */
        @Override
        public void onJoinChannel(int result, long channelId) {

            // A zero result starts the main-view timer. Any other result finishes the activity.
            if (result != 0) {
                ToastUtil.showToast(R.string.failed_join_room);
                MeetingUIManager.this.meetingFinish();
            } else {
                startTimer();
            }
        }

        @Override
        public void onLeaveChannel(int result) {
            stopTimer();

        }

        @Override
        public void onLocalAudioStats(int volume) {
            // Volume can arrive before startMeeting builds selfUI, and those readings are dropped.
            if (selfUI == null) {
                return;
            }

            selfUI.setVolume(volume);
        }

        @Override
        public void onRemoteAudioStats(long uid, int volume) {
            // Only updates a view that already exists and never creates one. The next timer tick
            // turns these volumes into main-view and loudest-speaker choices.
            AVChatUserUI userUI = userUIMap.get(uid);
            if (userUI == null) {
                return;
            }
            userUI.setVolume(volume);
        }

        /**
         * 当音视频链接断开后的回调
         *
         * @param error
         */
        @Override
        public void onDisconnect(int error) {
            // A zero error is ignored. 30207 is handed to MeetingManager.onCloseMeeting without
            // finishing here. 30206 sends a REMOVED_BY_MASTER leave notice. Any other code sends
            // MEETING_CLOSE_BY_OTHER and shows a network toast. Both of those last two cases then
            // finish the activity.
            if (error == 0) {
                return;
            }
            if (error == 30207) {
                //会议被关闭
                MeetingManager.getInstance().onCloseMeeting();
                return;
            }
            if (error == 30206) {
                ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.REMOVED_BY_MASTER);
            } else {
                ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.MEETING_CLOSE_BY_OTHER);
                ToastUtil.showToast(R.string.failed_network);
            }
            MeetingUIManager.this.meetingFinish();
        }

        /**
         * 当页面启动会议失败后回调
         *
         * @param error 1是SDK初始化失败 , 2是加入房间失败
         */
        @Override
        public void onStartMeetingFailed(int error) {
            // Unknown error codes show no toast, but the activity is still finished.
            if (error == Constant.START_MEETING_FAILED_REASON_SDK_NERTC_INIT) {
                ToastUtil.showToast(R.string.failed_sdk_init);
            } else if (error == Constant.START_MEETING_FAILED_REASON_SDK_NERTC_JOIN_CHANNEL) {
                ToastUtil.showToast(R.string.failed_join_room);
            }
            MeetingUIManager.this.meetingFinish();
        }

        /**
         * 远程用户视频流发送停止
         *
         * @param uid
         */
        @Override
        public void onUserVideoStop(long uid) {
            // The view is kept and only marked as having no video, and then listeners redraw it.
            AVChatUserUI avChatUserUI = userUIMap.get(uid);
            if (avChatUserUI != null) {
                avChatUserUI.setVideoStart(false);
                updateUserToUI(avChatUserUI);
            }
        }

        @Override
        public void onUserJoined(long uid) {
            // The join is forwarded to the controller before the member lookup, so it goes out
            // even when the lookup later fails.
            ControllerMessageSender.notifyUserJoined(uid, "");
            MemberInfo member = MeetingMembersManager.getInstance().findByAVUid(uid);

            if (member != null) {
                processUserJoined(member);
            } else {
                // When the uid is not yet in the member store, the meeting info is fetched and the
                // lookup repeated in onSuccess. Exceptions and failures only log, so that user
                // gets no view from this event.
                MeetingMembersManager.getInstance().queryMeetingInfoByUid(MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId(), uid, new BaseApi.HttpResultCallback<MeetingInfo>() {
                    @Override
                    public void onException(Throwable throwable) {
                        LogUtil.e(TAG, "user join , but fetch members exception , uid : " + uid + ", e : " + throwable);
                    }

                    @Override
                    public void onFailed(int errCode, String errorMsg) {
                        LogUtil.e(TAG, "user join , but fetch members failed , uid : " + uid + ", code : " + errCode + " , msg : " + errorMsg);
                    }

                    @Override
                    public void onSuccess(MeetingInfo mode) {
                        MemberInfo member = MeetingMembersManager.getInstance().findByAVUid(uid);
                        processUserJoined(member);
                    }
                });
            }
        }

        /**
         * 远端用户离开
         *
         * @param uid
         */
        @Override
        public void onUserLeave(long uid, int event) {

            // The leave still proceeds when the member is unknown. The message is then empty, so
            // no toast is shown, and userLeave falls back to the raw uid.
            MemberInfo memberInfo = MeetingMembersManager.getInstance().findByAVUid(uid);
            if (memberInfo == null) {
                LogUtil.e(TAG, "onUserLeave , but not find in cache,  uid: " + uid);
            }

            String msg = getLeaveMsg(memberInfo);


            // Event 30206 with a known member is passed to MeetingManager.onRemoveMember with a
            // removal attachment, and its toast shows for everyone. Every other case shows the
            // toast only to the host, notifies the controller and removes the view here.
            if (event == 30206 && memberInfo != null) {
                //该用户被移出了房间
                MeetingManager.getInstance().onRemoveMember(new TCRemoveMemberAttachment(memberInfo.getUserId(), uid));
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(msg);
                }
            } else {
                if (MeetingManager.getInstance().isCurrentMaster() && !TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(msg);
                }
                ControllerMessageSender.notifyUserLeave(uid, "");
                String userId = null;
                if (memberInfo != null) {
                    userId = memberInfo.getUserId();
                }
                MeetingUIManager.this.userLeave(uid, userId);
            }
        }

        @Override
        public void onUserVideoStart(long uid, int profile) {
            // Follows the same known-member or fetch-then-retry pattern as onUserJoined, with the
            // profile carried into the callback.
            MemberInfo member = MeetingMembersManager.getInstance().findByAVUid(uid);
            if (member != null) {
                processVideoStart(member, profile);
            } else {
                MeetingMembersManager.getInstance().queryMeetingInfoByUid(MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId(), uid, new BaseApi.HttpResultCallback<MeetingInfo>() {
                    @Override
                    public void onException(Throwable throwable) {
                        LogUtil.e(TAG, "onUserVideoStart queryMeetingInfoByUid onException e = " + throwable.getMessage());
                    }

                    @Override
                    public void onFailed(int errCode, String errorMsg) {
                        LogUtil.e(TAG, "onUserVideoStart queryMeetingInfoByUid onFailed code = " + errCode + ", msg = " + errorMsg);
                    }

                    @Override
                    public void onSuccess(MeetingInfo mode) {
                        MemberInfo member = MeetingMembersManager.getInstance().findByAVUid(uid);
                        processVideoStart(member, profile);
                    }
                });
            }
        }

        /**
         * 屏幕共享状态变化
         *
         * @param userId  用户id
         * @param share 1开始 其他为结束
         */
        @Override
        public void changeScreenShareState(String userId, int share) {
            // An unknown user id maps to uid 0, and getAvChatUserUI then creates nothing. A known
            // id gets a view created on demand.
            AVChatUserUI userUI = getAvChatUserUI(getAVUid(userId));

            // Any value other than Constant.SHARE_STATE_SHARING is treated as the end of sharing.
            if (share == Constant.SHARE_STATE_SHARING) {
                screenSharerList.add(userId);
                onScreenShareBegin(userUI);
            } else {
                screenSharerList.remove(userId);
                onScreenShareEnd(userUI);
            }
            // The single screen listener is told after the per-view listeners.
            if (mScreenChangeListener != null) {
                mScreenChangeListener.changeScreenShare(userId, share);
            }
        }
    };

    /**
     * 设置用户退出房间信息
     *
     * @param memberInfo
     * @return
     */
    private String getLeaveMsg(MemberInfo memberInfo) {
        // Returns an empty string when the member or its nick is missing, and callers skip the
        // toast in that case. A nick "A" gives "A离开了会议".
        String msg = "";

        if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getNick())) {
            String nick = memberInfo.getNick();

            msg = nick + "离开了会议";
        }
        return msg;
    }

    /**
     * 退出本详情页
     */
    private void meetingFinish() {
        //上报埋点
        AnalyticsManager.getInstance().onMeetingFinish();
        // mActivity comes from init. The check stops a second finish call when several events end
        // the meeting together.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * 开始计时,进行主推荐音量计算
     */
    private void startTimer() {
        // Removing any pending run first keeps at most one timer chain, so a repeated join does
        // not double the tick rate.
        stopTimer();
        uiHandler.postDelayed(updateMainUITimer, GlobalConfig.checkSpeakerInterval);
    }

    /**
     * 将用户的画面更新到主视图中
     *
     * @param userId
     */
    final void updateUserFocus(String userId, boolean isFocus) {
        // Captured before any change so that the old holder can be cleared and the self-related
        // toasts compared. Both the member record and an existing view are required, otherwise
        // nothing changes.
        AVChatUserUI preFocusUserUI = this.focusUI;

        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByUserId(userId);

        if (currentMemberInfo == null) {
            LogUtil.e(TAG, "update focus , but not find MemberMode , focus : " + userId);
            return;
        }

        // 查找现存的UI组件
        AVChatUserUI currentFocusChatUserUI = userUIMap.get(currentMemberInfo.getAVUid());
        if (currentFocusChatUserUI == null) {
            LogUtil.e(TAG, "update focus , but not find AVChatUserUI , focus : " + userId);
            return;
        }

        if (isFocus) {
            // A repeat focus on the current holder returns early, with no main-view re-pick or
            // toast.
            if (preFocusUserUI != null && preFocusUserUI.getUid() == currentMemberInfo.getAVUid()) {
                LogUtil.d(TAG, "update focus, but the same  , focus : " + userId);
                return;
            }

            if (preFocusUserUI != null) {
                preFocusUserUI.setFocus(false);
            }
            currentFocusChatUserUI.setFocus(true);

            // focusUI is set before tryUpdateMain, and findNextMainUser then finds this view
            // through its focus flag.
            focusUI = currentFocusChatUserUI;
            tryUpdateMain();

            if (currentFocusChatUserUI.isSelf()) {
                ToastUtil.showToast(R.string.you_to_be_the_focus);
            }
            if (preFocusUserUI != null && preFocusUserUI.isSelf() && !currentFocusChatUserUI.isSelf()) {
                ToastUtil.showToast(R.string.you_to_be_cancel_the_focus);
            }
        } else {
            // Clearing focus drops focusUI whoever held it. The cancel toast appears only when the
            // local user held it.
            currentFocusChatUserUI.setFocus(false);

            if (preFocusUserUI != null && preFocusUserUI.isSelf()) {
                ToastUtil.showToast(R.string.you_to_be_cancel_the_focus);
            }

            focusUI = null;
            tryUpdateMain();
        }
    }

    private void updateUserNick(String userId, String nick) {

        // Updates only the view's nick, and listeners are not notified here.
        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByUserId(userId);

        if (currentMemberInfo == null) {
            LogUtil.w(TAG, "update nick name , but not found , user : " + userId + ", nick : " + nick);
            return;
        }

        // 查找现存的UI组件
        AVChatUserUI chatUserUI = userUIMap.get(currentMemberInfo.getAVUid());
        if (chatUserUI == null) {
            return;
        }

        chatUserUI.setNick(nick);
    }

    /**
     * 添加一个远端用户
     *
     * @param picUserUI
     * @param memberInfo
     */
    private void addRemoteMember(AVChatUserUI picUserUI, MemberInfo memberInfo) {

        // The view takes its nick, mute and focus state from the member record before listeners
        // first see it.
        picUserUI.setNick(memberInfo.getNick());
        picUserUI.setMuteVideo(memberInfo.isMuteVideo());
        picUserUI.setMuteAudio(memberInfo.isMuteAudio());
        picUserUI.setFocus(memberInfo.isFocus());

        // Listeners receive the view before the main pick runs, so a main change can then announce
        // it through updateUserToUI.
        addUserToUI(picUserUI);
        tryUpdateMain();

        NERtcEx.getInstance().subscribeRemoteAudioStream(picUserUI.getUid(), true);
    }

    private void updateRemoteMember(AVChatUserUI picUserUI, MemberInfo memberInfo) {

        // Same copy as addRemoteMember, but it reports an update instead of an addition.
        picUserUI.setNick(memberInfo.getNick());
        picUserUI.setMuteVideo(memberInfo.isMuteVideo());
        picUserUI.setMuteAudio(memberInfo.isMuteAudio());
        picUserUI.setFocus(memberInfo.isFocus());

        updateUserToUI(picUserUI);
        tryUpdateMain();
    }

    /////Listener/////
    public interface UIChangeListener {
        /**
         * Every callback is invoked on the thread that raised the event. The copy-on-write list
         * lets a listener unregister during a dispatch without breaking the loop.
         */
        void updateUserToUI(AVChatUserUI userUI);

        void addUserToUI(AVChatUserUI userUI);

        void removeUserToUI(AVChatUserUI userUI);

        void onMaxVolumeUserChange(AVChatUserUI userUI);

        void onScreenShareBegin(AVChatUserUI userUI);

        void onScreenShareEnd(AVChatUserUI userUI);

        void turnPage(boolean isJump);
    }

    /**
     * Only one instance is held, and setChangeScreenShareListener replaces it.
     */
    public interface ScreenChangeListener {
        void changeScreenShare(String userId, int status);

        void changeShowType(int type);
    }

    public void addUserChangeListener(UIChangeListener listener) {
        // A listener already registered is not added twice, so each event reaches it once.
        if (listener != null && !mUIChangeListeners.contains(listener)) {
            mUIChangeListeners.add(listener);
        }
    }

    public void removeUserChangeListener(UIChangeListener listener) {
        if (listener != null) {
            mUIChangeListeners.remove(listener);
        }
    }

    public void setChangeScreenShareListener(ScreenChangeListener listener) {
        this.mScreenChangeListener = listener;
    }

    public void controllerSendJoiners2Control() {
        // Sends every mapped uid, the local user included once startMeeting has run.
        ControllerMessageSender.sendJoiners2Control(this.getCurrentJoinersInMeeting());
    }

    public void controllerChangeShowType(int type) {
        if (mScreenChangeListener != null) {
            mScreenChangeListener.changeShowType(type);
        }
    }

    public void controllerTurnPage(boolean isNext) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            // Page turns go to every UI listener, and no view state changes here.
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.turnPage(isNext);
            }
        }
    }

    private List<Long> getCurrentJoinersInMeeting() {
        // Built fresh on each call, so changing the returned list does not affect the map.
        List<Long> currentJoiners = new ArrayList<>();
        if (userUIMap != null) {
            for (int i = 0; i < userUIMap.size(); i++) {
                AVChatUserUI user = userUIMap.get(userUIMap.keyAt(i));
                if (user != null) {
                    currentJoiners.add(user.getUid());
                }
            }
        }
        return currentJoiners;
    }

    public Set<String> getScreenSharersUidSet() {
        // Reads the member store, not screenSharerList, so the two can differ.
        return MeetingMembersManager.getInstance().getScreenSharersUidSet();
    }

    private void addUserToUI(AVChatUserUI userUI) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.addUserToUI(userUI);
            }
        }
    }

    private void updateUserToUI(AVChatUserUI userUI) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.updateUserToUI(userUI);
            }
        }
    }

    private void removeUserToUI(AVChatUserUI userUI) {
        //noinspection ConstantConditions
        if (mUIChangeListeners != null) {
            for (UIChangeListener listener : mUIChangeListeners) {
                listener.removeUserToUI(userUI);
            }
        }
    }


    private void removeUser(AVChatUserUI userUI) {
        // The member record, the map entry and the cache all drop or take the view here. Listeners
        // are told later by userLeave, after a new main is picked.
        MeetingMembersManager.getInstance().removeByAvUid(userUI.getUid());

        userUIMap.remove(userUI.getUid());
        userUICache.offer(userUI);
    }

    /////接口/////

    /**
     * 开启会议
     */
    public void startMeeting() {

        // 已在会议中,重新添加现有画面
        if (isInMeeting && userUIMap != null) {
            // No new self view is built and the RTC start is not repeated. Each mapped view is
            // handed to listeners as an addition.
            for (int i = 0; i < userUIMap.size(); i++) {
                AVChatUserUI userUI = userUIMap.valueAt(i);
                addUserToUI(userUI);
            }
        } else {
            isInMeeting = true;

            // The first call sets up the local view and starts the meeting with that view's render
            // view.
            MeetingSetupInfo meetingSetupInfo = MeetingManager.getInstance().getMeetingSetupInfo();

            // Self is main picture only when it is the host, and is then the current main. The view
            // goes to listeners before it enters the map.
            this.selfUI = new AVChatUserUI(mActivity, meetingSetupInfo.getAvRoomUid(), meetingSetupInfo.getNick(), meetingSetupInfo.isMuteVideo(), meetingSetupInfo.isMuteAudio());
            this.selfUI.setMainPicture(meetingSetupInfo.isMaster());
            if (meetingSetupInfo.isMaster()) {
                this.mainUI = selfUI;
            }
            this.selfUI.setSelf(true);

            addUserToUI(selfUI);

            // Keyed by the room uid from the setup info, so RTC callbacks for that uid reach the
            // local view.
            this.userUIMap.put(meetingSetupInfo.getAvRoomUid(), selfUI);

            MeetingManager.getInstance().startMeeting(mActivity, this.selfUI.getRenderView());
        }

    }

    /**
     * 根据云信id查询音视频uid
     *
     * @param userId 云信id
     */
    public long getAVUid(String userId) {
        // Returns 0 for an unknown user. getAvChatUserUI never creates a view for 0.
        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByUserId(userId);
        if (currentMemberInfo != null) {
            return currentMemberInfo.getAVUid();
        }
        return 0;
    }

    /**
     * 根据音视频uid查询云信id
     *
     * @param uid 音视频uid
     */
    public String getUserId(long uid) {
        // Returns an empty string, not null, for an unknown uid.
        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByAVUid(uid);
        if (currentMemberInfo != null) {
            return currentMemberInfo.getUserId();
        }
        return "";
    }


    private void updateMemberList() {
        // Removing before posting at the front merges bursts of reconnects into one pending
        // refresh that runs before other queued work.
        MsicHandler.remove(updateMemberTask);
        MsicHandler.postAtFront(updateMemberTask);
    }

    /**
     * 更新房间数据,改变麦克状态,改变焦点,改变用户信息
     */
    public Runnable updateMemberTask = () -> MeetingMembersManager.getInstance().queryMeetingInfoAll(MeetingManager.getInstance().getMeetingSetupInfo().getMeetingId(), new BaseApi.HttpResultCallback<MeetingInfo>() {


        // These fields are captured when the task runs and builds this callback, before the query
        // is sent, so onSuccess can compare them with the focus and host it finds afterwards.
        MemberInfo oldFocus = MeetingMembersManager.getInstance().findFocus();
        MemberInfo oldMaster = MeetingMembersManager.getInstance().findMaster();

        @Override
        public void onException(Throwable throwable) {
            LogUtil.e(TAG, "fetch member list  exception , e : " + throwable);
        }

        @Override
        public void onFailed(int errCode, String errorMsg) {
            LogUtil.e(TAG, "fetch member list  failed , code : " + errCode + " , msg : " + errorMsg + " " + MeetingManager.getInstance().getMeetingSetupInfo());

        }

        /**
         * 成功会更新自己在房间内的信息
         * @param mode
         */
        @Override
        public void onSuccess(MeetingInfo mode) {

            // onSuccess reads the member store, not the MeetingInfo argument. Each member with a
            // view has focus, video mute and audio mute compared by XOR, and only a differing
            // field goes through the normal update path. Members without a view are logged and
            // skipped.
            MemberInfo myselfInfo = null;
            // 找出对比数据的问题
            for (MemberInfo memberInfo : MeetingMembersManager.getInstance().getMembers()) {
                if (TextUtils.equals(memberInfo.getUserId(), BindManager.getInstance().getCurrentAccount())) {
                    myselfInfo = memberInfo;
                }

                AVChatUserUI avChatUserUI = userUIMap.get(memberInfo.getAVUid());
                if (avChatUserUI == null) {
                    LogUtil.e(TAG, "fetch member list  , but not find in  userUIMap , userId : " + memberInfo.getUserId() + " , uid : " + memberInfo.getAVUid());
                    continue;
                }
                // A focus difference is applied locally and also broadcast to the controller.
                if (avChatUserUI.isFocus() ^ memberInfo.isFocus()) {
                    LogUtil.i(TAG, "fetch member list  , focus is not same , old : " + avChatUserUI.isFocus() + " , new : " + memberInfo.isFocus() + ", userId : " + memberInfo.getUserId());
                    updateUserFocus(memberInfo.getUserId(), memberInfo.isFocus());
                    //通知其他人自己更新了焦点
                    ControllerMessageSender.notifyFocusUpdate(new TCUpdateFocusAttachment(memberInfo.isFocus(), memberInfo.getUserId()));
                }
                if (avChatUserUI.isMuteVideo() ^ memberInfo.isMuteVideo()) {
                    LogUtil.i(TAG, "fetch member list  , video is not same , old : " + avChatUserUI.isMuteVideo() + " , new : " + memberInfo.isMuteVideo() + ", userId : " + memberInfo.getUserId());
                    muteUserVideo(memberInfo.getUserId(), memberInfo.getVideoMuteStatus());
                    // Only the local user's record also updates the stored setup mute status.
                    if (memberInfo == myselfInfo) {
                        MeetingManager.getInstance().getMeetingSetupInfo().setMuteVideoStatus(memberInfo.getVideoMuteStatus());
                    }
                }
                if (avChatUserUI.isMuteAudio() ^ memberInfo.isMuteAudio()) {
                    LogUtil.i(TAG, "fetch member list  , audio is not same , old : " + avChatUserUI.isMuteAudio() + " , new : " + memberInfo.isMuteAudio() + ", userId : " + memberInfo.getUserId());
                    muteUserAudio(memberInfo.getUserId(), memberInfo.getAudioMuteStatus());
                    if (memberInfo == myselfInfo) {
                        MeetingManager.getInstance().getMeetingSetupInfo().setMuteAudioStatus(memberInfo.getAudioMuteStatus());
                    }
                }
                // The nick is copied every time, changed or not, without notifying listeners.
                avChatUserUI.setNick(memberInfo.getNick());
            }

            // A list without the local user is treated as removal, which runs the same path as a
            // server removal notice and finishes the activity.
            if (myselfInfo == null) {
                LogUtil.i(TAG, "fetch member list  , but not found self at server  ");

                // 判定为自己已经被踢出房间
                ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.REMOVED_BY_MASTER);
                meetingListener.removeMember(BindManager.getInstance().getCurrentAccount());
                return;
            }
            // 找出对比数据的问题,倒序遍历,因为离开的用户会从userUIMap中移除

            for (int i = userUIMap.size() - 1; i >= 0; i--) {
                // Walking backward means userLeave removing index i does not shift entries still
                // to be visited. With keys at 0, 1 and 2, removing 2 leaves 0 and 1 in place.
                long avUid = userUIMap.keyAt(i);
                MemberInfo memberInfo = MeetingMembersManager.getInstance().findByAVUid(avUid);
                // 数据里面找不到的人
                if (memberInfo == null) {
                    LogUtil.i(TAG, avUid + " not found in server data , so removeByAvUid");
                    userLeave(avUid, null);
                }
            }

            // A new focus or host is broadcast only when it differs from the snapshot. A focus
            // that simply disappeared is not broadcast here.
            MemberInfo newFocus = MeetingMembersManager.getInstance().findFocus();
            if (newFocus != null) {
                if (oldFocus == null || !TextUtils.equals(newFocus.getUserId(), oldFocus.getUserId())) {
                    //通知其他人自己更新了焦点
                    ControllerMessageSender.notifyFocusUpdate(new TCUpdateFocusAttachment(true, newFocus.getUserId()));
                }
            }
            MemberInfo newMaster = MeetingMembersManager.getInstance().findMaster();
            if (newMaster != null) {
                if (oldMaster == null || !TextUtils.equals(newMaster.getUserId(), oldMaster.getUserId())) {
                    //通知其他人主持人已变更
                    ControllerMessageSender.notifyUpdateMaster(new TCChangeHostAttachment(newMaster.getUserId()));
                }
            }


            // 更新用户自己的状态
            MeetingSetupInfo setupInfo = MeetingManager.getInstance().getMeetingSetupInfo();
            // The setup info is rewritten and sent to the controller only when at least one of the
            // four fields differs, so an unchanged refresh sends nothing.
            if ((setupInfo.isMaster() ^ myselfInfo.isMaster())
                    || (setupInfo.isFocus() ^ myselfInfo.isFocus())
                    || (setupInfo.getMuteVideo() != myselfInfo.getVideoMuteStatus())
                    || (setupInfo.getMuteAudioStatus() != myselfInfo.getAudioMuteStatus())
            ) {
                setupInfo.setMaster(myselfInfo.isMaster());
                setupInfo.setFocus(myselfInfo.isFocus());
                setupInfo.setMuteVideoStatus(myselfInfo.getVideoMuteStatus());
                setupInfo.setMuteAudioStatus(myselfInfo.getAudioMuteStatus());

                ControllerMessageSender.sendMeetingInfo(setupInfo, MeetingManager.getInstance().getStatus(), null);
            }
        }
    });

    /**
     * 视频开启 , 关闭
     *
     * @param userId
     * @param muteStatus
     */
    final void muteUserVideo(String userId, int muteStatus) {

        // The local stream is muted for any status other than NO_MUTE. The toast appears only for
        // MUTE_BY_MASTER, and this happens even if the view lookup below fails.
        if (MemberUtils.isSelf(userId)) {
            MeetingManager.getInstance().muteLocalVideoStream(muteStatus != Constant.MuteStatus.NO_MUTE);
            if (muteStatus == Constant.MuteStatus.MUTE_BY_MASTER) {
                ToastUtil.showToast(R.string.you_to_be_stop_video);
            }
        }

        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByUserId(userId);

        if (currentMemberInfo == null) {
            LogUtil.e(TAG, "muteVideo  , but not find member mode , userId : " + userId);
            return;
        }

        // 查找现存的UI组件
        AVChatUserUI chatUserUI = userUIMap.get(currentMemberInfo.getAVUid());
        if (chatUserUI == null) {
            LogUtil.e(TAG, "muteVideo  , but not find chat user ui , uid : " + currentMemberInfo.getAVUid());
            return;
        }

        // The view gets a plain boolean, so every non-NO_MUTE status looks the same on it.
        boolean changeMute = muteStatus != Constant.MuteStatus.NO_MUTE;
        chatUserUI.setMuteVideo(changeMute);

    }

    /**
     * mic开启 , 关闭
     *
     * @param userId
     * @param muteStatus
     */
    final void muteUserAudio(String userId, int muteStatus) {

        // 用户自己同步本地麦克状态
        if (MemberUtils.isSelf(userId)) {
            // The local mic follows the status first, with the same rule as video, before the
            // per-view updates.
            MeetingManager.getInstance().muteLocalAudioStream(muteStatus != Constant.MuteStatus.NO_MUTE);
            if (muteStatus == Constant.MuteStatus.MUTE_BY_MASTER) {
                ToastUtil.showToast(R.string.you_to_be_mute);
            }
        }

        boolean changeMute = muteStatus != Constant.MuteStatus.NO_MUTE;
        // With the mute-all id, every mapped view with a known member is updated.
        if (MemberUtils.isMuteAll(userId)) {
            for (int i = 0; i < userUIMap.size(); i++) {
                AVChatUserUI userUI = userUIMap.get(userUIMap.keyAt(i));
                MemberInfo memberInfo = MeetingMembersManager.getInstance().findByAVUid(userUI.getUid());
                if (memberInfo == null) {
                    LogUtil.e(TAG, "update mute audio , but not found , use : " + userId);
                    continue;
                }

                //全体闭麦不包括主持人
                if (changeMute && memberInfo.isMaster()) {
                    continue;
                }
                //全体解除闭麦时不处理状态为2或4的人
                if (!changeMute && (memberInfo.getAudioMuteStatus() == 2 || memberInfo.getAudioMuteStatus() == 4)) {
                    continue;
                }

                // Under mute-all the local mic is muted with a toast only when its view is still
                // unmuted, so an already muted user sees no toast.
                if (changeMute && MemberUtils.isSelf(memberInfo.getUserId()) && !userUI.isMuteAudio()) {
                    MeetingManager.getInstance().muteLocalAudioStream(true);
                    ToastUtil.showToast(R.string.host_mute_all_audio);
                }

                // For UN_MUTE_BY_MASTER only views that are currently muted are changed. Every
                // other status always writes. Example: UN_MUTE_BY_MASTER with an unmuted view
                // leaves it alone, while NO_MUTE sets false either way.
                if (userUI.isMuteAudio() || muteStatus != Constant.MuteStatus.UN_MUTE_BY_MASTER) {
                    userUI.setMuteAudio(changeMute);
                }
            }
            return;
        }

        MemberInfo currentMemberInfo = MeetingMembersManager.getInstance().findByUserId(userId);
        if (currentMemberInfo == null) {
            LogUtil.e(TAG, "muteAudio  , but not find member mode , userId : " + userId);
            return;
        }

        // 查找现存的UI组件
        AVChatUserUI chatUserUI = userUIMap.get(currentMemberInfo.getAVUid());
        if (chatUserUI == null) {
            LogUtil.e(TAG, "muteAudio  , but not find chat user ui , uid : " + currentMemberInfo.getAVUid());
            return;
        }

        // Applies the same muted-only rule for UN_MUTE_BY_MASTER to a single user.
        if (chatUserUI.isMuteAudio() || muteStatus != Constant.MuteStatus.UN_MUTE_BY_MASTER) {
            chatUserUI.setMuteAudio(changeMute);
        }


    }

    /**
     * 用户离开会议
     *
     * @param userId
     */
    final void userLeave(long uid, String userId) {
        // A known user id overrides the uid passed in. removeMember passes -1 and onUserLeave may
        // pass a null id, and either way a lookup that finds no view just logs.
        if (!TextUtils.isEmpty(userId)) {
            MemberInfo mode = MeetingMembersManager.getInstance().findByUserId(userId);
            if (mode != null) {
                uid = mode.getAVUid();
            }
        }
        AVChatUserUI userUI = userUIMap.get(uid);
        if (userUI == null) {
            LogUtil.w(TAG, "user leave , find userUI is null , userId : " + userId + " , uid : " + uid);
            return;
        }
        // The view leaves the map before tryUpdateMain, so it cannot be chosen as main again.
        // Listeners are told of the new main first and of the removal after.
        removeUser(userUI);

        if (focusUI != null && focusUI.getUid() == uid) {
            focusUI = null;
        }
        tryUpdateMain();
        removeUserToUI(userUI);
        // Sharing is cleaned up only when a user id is known. A leave by uid alone with a null id
        // skips this, even if that user was sharing.
        if (screenSharerList.contains(userId)) {
            screenSharerList.remove(userId);
            onScreenShareEnd(userUI);
            if (mScreenChangeListener != null) {
                mScreenChangeListener.changeScreenShare(userId, Constant.SHARE_STATE_NO_SHOARE);
            }
        }

        //重置画面信息
        userUI.reset();
    }

    /**
     * 销毁
     */
    public void destroy() {
        if (released) {
            return;
        }

        // Set first so that re-entry during teardown returns at once.
        this.released = true;
        this.isInMeeting = false;

        if (userUIMap.size() > 0) {
            userUIMap.clear();
        }

        // Unregistering before stopMeeting keeps the teardown from feeding events back into views
        // that are being cleared.
        LoginStatusManager.getInstance().unregisterLoginStatusObserver(loginStatusObserver);
        MeetingManager.getInstance().removeActionListener(meetingListener);
        MeetingManager.getInstance().stopMeeting();

        // The timer is stopped and the cache emptied, so recycled views are not carried into the
        // next meeting. mActivity and uiHandler stay set until the next init replaces them.
        stopTimer();
        userUIMap.clear();
        userUICache.clear();
        focusUI = null;
        mainUI = null;
        selfUI = null;

        // Every UI listener is dropped, and the screen-share listener is left as it was.
        mUIChangeListeners.clear();

        isInMeeting = false;
    }

    public void setFocusUI(AVChatUserUI focusUI) {
        // Sets focusUI directly, without touching any focus flags or re-picking the main view.
        this.focusUI = focusUI;
    }

    public LongSparseArray<AVChatUserUI> getUserUIMap() {
        // Returns the live map, so changes made by callers affect this manager.
        return userUIMap;
    }
}
