/*
 * Shows one remote user's screen share. Registering with MeetingUIManager at construction routes
 * user and screen-share events into this presenter. A share start moves that user's view into the
 * share view and subscribes to the high-quality stream. A share end restores the nickname and the
 * member's own video state, then unsubscribes. addUserToUI also starts the share display for a
 * newly added user when the member's userId equals mUserId, so setUserId must be called first.
 * destroy unregisters the listener.
 */
package com.netease.yunxin.meeting.sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.iview.IScreenShareFragmentView;
import com.netease.yunxin.meeting.sdk.manager.MeetingMembersManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.model.MemberInfo;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

public class ScreenShareFragmentPresenter extends MeetingFragmentPresenter<IScreenShareFragmentView> {
    /**
     * Compared with MemberInfo.getUserId() in addUserToUI. While it is null, TextUtils.equals
     * matches only a member whose userId is also null.
     */
    public String mUserId;

    public ScreenShareFragmentPresenter(Activity mActivity, IScreenShareFragmentView mMeetingView) {
        super(mActivity, mMeetingView);
        // Field initializers run after super() and before this body, so uiChangeListener is
        // already assigned when it is registered here.
        MeetingUIManager.getInstance().addUserChangeListener(uiChangeListener);
    }

    public MeetingUIManager.UIChangeListener uiChangeListener = new MeetingUIManager.UIChangeListener() {

        @Override
        public void addUserToUI(AVChatUserUI userUI) {
            if (userUI != null) {
                MemberInfo memberInfo = MeetingMembersManager.getInstance().findByAVUid(userUI.getUid());
                // Starts the share display only for the member this presenter tracks. Any other
                // user added to the UI is ignored here.
                if (memberInfo != null && TextUtils.equals(memberInfo.getUserId(), mUserId)) {
                    userScreenShareBegin(userUI);
                }
            }
        }

        @Override
        public void removeUserToUI(AVChatUserUI userUI) {

        }

        @Override
        public void updateUserToUI(AVChatUserUI userUI) {
            // Unlike addUserToUI, this subscribes every updated user without checking mUserId.
            subscribeRemoteVideoWithoutLimit(userUI);
        }

        @Override
        public void onMaxVolumeUserChange(AVChatUserUI uiData) {
            mMeetingView.onUserSpeaking(uiData);
        }

        @Override
        public void turnPage(boolean isNext) {

        }

        @Override
        public void onScreenShareBegin(AVChatUserUI userUI) {
            userScreenShareBegin(userUI);
        }

        @Override
        public void onScreenShareEnd(AVChatUserUI userUI) {
            userScreenShareEnd(userUI);
        }
    };

    private void userScreenShareBegin(AVChatUserUI userUI) {
        if (userUI != null) {
            userUI.setShowType(Constant.SHOW_TYPE_SCREEN_SHARE);
            // An Android View can have only one parent, so the root view is detached from its
            // current container before the share view gets it.
            removeParentView(userUI.getRootView());
            userUI.setNickTV(userUI.getNick() + mActivity.getString(R.string.who_share_screen));
            mMeetingView.onScreenShareBegin(userUI);
            // The high stream profile is set and video unmuted before subscribing, so the
            // subscription uses the high-quality profile.
            userUI.setSubscribedProfile(NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh);
            userUI.setMuteVideo(false);
            subscribeRemoteVideoWithoutLimit(userUI);
        }
    }

    private void userScreenShareEnd(AVChatUserUI userUI) {
        if (userUI != null) {
            userUI.setNickTV(userUI.getNick());
            // If the member can no longer be found, only the nickname is restored. The mute state
            // is kept and the stream stays subscribed.
            MemberInfo memberInfo = MeetingMembersManager.getInstance().findByAVUid(userUI.getUid());
            if (memberInfo != null) {
                userUI.setMuteVideo(memberInfo.isMuteVideo());
                unsubscribeVideoWithoutLimit(userUI);
            }
        }
    }

    private void removeParentView(View view) {
        if (view == null) {
            return;
        }
        // The cast assumes any parent is a ViewGroup. A view with no parent is left as is.
        ViewGroup vp = (ViewGroup) (view.getParent());
        if (vp != null) {
            vp.removeView(view);
        }
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public void destroy() {
        // Unregistering before super.destroy stops further UI callbacks from reaching this
        // presenter once teardown starts.
        MeetingUIManager.getInstance().removeUserChangeListener(uiChangeListener);
        super.destroy();
    }
}
