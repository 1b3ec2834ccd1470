/*
 * Base for layout presenters that keeps the bookkeeping of remote video subscriptions.
 * subscribedUids records, in order, the uids subscribed with a renderer; subscribeRemoteVideo caps
 * it at MAX_SUBSCRIBE_VIDEO_COUNT and evicts the oldest entry only to make room for the
 * main-picture user, while unsubscribeVideo removes a uid and stops its stream. The WithoutLimit
 * variants bypass the list and the cap. Each user's subscribe stream state is kept alongside, so a
 * stream already marked unsubscribed is not stopped again. Users are looked up by uid through
 * MeetingUIManager's map.
 */
package com.netease.yunxin.meeting.sdk.presenter;

import android.app.Activity;
import android.util.LongSparseArray;

import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.iview.IMeetingFragmentView;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MeetingFragmentPresenter<T extends IMeetingFragmentView> {
    public static final String TAG = "";

    public Activity mActivity;
    public T mMeetingView;

    /**
     * Uids in the order they were first subscribed; index 0 is the one evicted when the cap is
     * reached.
     */
    public List<Long> subscribedUids = new ArrayList<>();

    public MeetingFragmentPresenter(Activity activity, T meetingView) {
        this.mActivity = activity;
        this.mMeetingView = meetingView;
        init();
    }

    private void init() {

    }

    /**
     * Only forgets the recorded uids; no stream is unsubscribed here.
     */
    public void destroy() {
        subscribedUids.clear();
    }

    /**
     * 订阅视频流
     *
     * @param userUI 用户
     */
    public void subscribeRemoteVideo(AVChatUserUI userUI) {
        if (userUI == null || isSelfUI(userUI)) {
            return;
        }
        // A video-off user is only marked unsubscribed; if its uid is already recorded it stays in
        // the list and keeps a slot until unsubscribeVideo removes it.
        if (!userUI.isVideoStart()) {
            userUI.setSubscribeStreamState(false);
            return;
        }
        // Already recorded: resubscribe so a changed profile takes effect, without binding the
        // renderer again or changing the count.
        if (subscribedUids.contains(userUI.getUid())) {
            MeetingManager.getInstance().subscribeRemoteVideoStream(userUI.getUid(), userUI.getSubscribedProfile(), true);
            userUI.setSubscribeStreamState(true);
            LogUtil.d(TAG, "subscribe video already contains, uid : " + userUI.getUid()
                    + ", isMainPicture = " + userUI.isMainPicture()
                    + ", profile : " + userUI.getSubscribedProfile() + " , count : " + subscribedUids.size()
                    + ", subscribedUids = " + subscribedUids.toString()
            );
        } else {
            // A cap of zero or less blocks every new subscription, while users already recorded
            // are still served by the branch above.
            if (Constant.MAX_SUBSCRIBE_VIDEO_COUNT <= 0) {
                return;
            }
            // At the cap, ordinary users are refused and only the main-picture user gets in, by
            // evicting the oldest uid; with a cap of 3 and list [10, 20, 30], main user 40
            // unsubscribes 10 and leaves [20, 30, 40].
            if (subscribedUids.size() >= Constant.MAX_SUBSCRIBE_VIDEO_COUNT) {
                if (!userUI.isMainPicture()) {
                    userUI.setSubscribeStreamState(false);
                    return;
                }
                LogUtil.d(TAG, "subscribe video , subscribedUids.size() >= " + Constant.MAX_SUBSCRIBE_VIDEO_COUNT + ", to remove " + userUI.getUid());
                AVChatUserUI removedChatUserUI = getUserUIMap().get(subscribedUids.get(0));
                unsubscribeVideo(removedChatUserUI);
            }
            // Subscribe the stream, bind it to the user's render view, then record the uid; the
            // renderer result code is only logged.
            MeetingManager.getInstance().subscribeRemoteVideoStream(userUI.getUid(), userUI.getSubscribedProfile(), true);
            int result = MeetingManager.getInstance().setupRemoteVideoRenderer(userUI.getRenderView(), userUI.getUid());
            subscribedUids.add(userUI.getUid());
            userUI.setSubscribeStreamState(true);
            LogUtil.d(TAG, "subscribe video"
                    + " , uid : " + userUI.getUid()
                    + ", isMainPicture = " + userUI.isMainPicture()
                    + ", profile : " + userUI.getSubscribedProfile()
                    + ", setupRemoteVideoRenderer code = " + result
                    + " , count : " + subscribedUids.size()
                    + ", subscribedUids = " + subscribedUids.toString()
            );
        }
    }

    /**
     * Subscribes and binds the renderer without checking video state or the cap and without
     * recording the uid, so these streams never count toward MAX_SUBSCRIBE_VIDEO_COUNT.
     */
    public void subscribeRemoteVideoWithoutLimit(AVChatUserUI userUI) {
        if (userUI == null || isSelfUI(userUI)) {
            return;
        }
        MeetingManager.getInstance().subscribeRemoteVideoStream(userUI.getUid(), userUI.getSubscribedProfile(), true);
        MeetingManager.getInstance().setupRemoteVideoRenderer(userUI.getRenderView(), userUI.getUid());
        userUI.setSubscribeStreamState(true);
    }

    public void unsubscribeVideo(AVChatUserUI userUI) {
        if (userUI == null) {
            LogUtil.d(TAG, "un subscribe video but userUI = null");
            return;
        }
        if (MeetingUIManager.getInstance().getSelfUI() != null && userUI.getUid() == MeetingUIManager.getInstance().getSelfUI().getUid()) {
            LogUtil.d(TAG, "un subscribe video but userUI is self");
            return;
        }
        // The uid is removed before the state check, so a uid recorded while its video was off
        // still frees its slot; the engine call and view clearing below run only for a stream
        // marked subscribed.
        subscribedUids.remove(userUI.getUid());
        if (!userUI.getSubscribeStreamState()) {
            LogUtil.d(TAG, "un subscribe video but subscribeStreamState is not");
            return;
        }
        userUI.setSubscribeStreamState(false);
        int ret = MeetingManager.getInstance().subscribeRemoteVideoStream(userUI.getUid(), userUI.getSubscribedProfile(), false);
        LogUtil.d(TAG, "un subscribe video , uid : " + userUI.getUid()
                + ", isMainPicture = " + userUI.isMainPicture()
                + ", profile = " + userUI.getSubscribedProfile()
                + ", un subscribeRemoteVideoStream code = " + ret
                + " , count : " + subscribedUids.size()
                + ", subscribedUids = " + subscribedUids.toString()
        );
        userUI.getRenderView().clearImage();
    }

    /**
     * Stops the stream and clears the view whatever the recorded state says, and leaves
     * subscribedUids untouched.
     */
    public void unsubscribeVideoWithoutLimit(AVChatUserUI userUI) {
        if (userUI == null || isSelfUI(userUI)) {
            return;
        }
        MeetingManager.getInstance().subscribeRemoteVideoStream(userUI.getUid(), userUI.getSubscribedProfile(), false);
        userUI.getRenderView().clearImage();
        userUI.setSubscribeStreamState(false);
    }

    /**
     * 是否是自己的ui
     */
    private boolean isSelfUI(AVChatUserUI userUI) {
        // Returns false when no self user exists yet, so every user is then treated as remote.
        if (userUI == null) {
            return false;
        }
        if (MeetingUIManager.getInstance().getSelfUI() == null) {
            return false;
        }
        return userUI.getUid() == MeetingUIManager.getInstance().getSelfUI().getUid();
    }

    public void resetAllUserSubVideo() {
        // unsubscribeVideo does not change the map, so walking it by index stays valid; a null
        // manager map yields an empty one and the loop does nothing.
        for (int i = 0; i < getUserUIMap().size(); i++) {
            AVChatUserUI userUI = getUserUIMap().get(getUserUIMap().keyAt(i));
            unsubscribeVideo(userUI);
        }
    }

    /**
     * Never returns null, but a fresh empty map is not stored anywhere, so anything put into it is
     * lost.
     */
    public LongSparseArray<AVChatUserUI> getUserUIMap() {
        LongSparseArray<AVChatUserUI> map = MeetingUIManager.getInstance().getUserUIMap();
        if (map == null) {
            return new LongSparseArray<>();
        }
        return map;
    }
}
