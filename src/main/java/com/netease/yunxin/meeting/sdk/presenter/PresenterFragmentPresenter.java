/*
 * Drives the speaker layout of one large main picture and a strip of small tiles. Its listener,
 * registered on construction and removed by destroy, styles each added or updated user and routes
 * it by isMainPicture: the main user goes to the large view with a high-quality stream and may
 * become the focus user, others become small tiles with low-quality streams. Removal drops the
 * tile and unsubscribes it, and page turns are ignored.
 */
package com.netease.yunxin.meeting.sdk.presenter;

import android.app.Activity;
import android.view.View;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.iview.IPresenterMeetingFragmentView;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

public class PresenterFragmentPresenter extends MeetingFragmentPresenter<IPresenterMeetingFragmentView> {

    public MeetingUIManager.UIChangeListener mUIChangeListener = new MeetingUIManager.UIChangeListener() {
        @Override
        public void onScreenShareBegin(AVChatUserUI newUserUI) {

        }

        @Override
        public void onScreenShareEnd(AVChatUserUI oldUserUI) {

        }

        @Override
        public void onMaxVolumeUserChange(AVChatUserUI userUI) {

        }

        @Override
        public void addUserToUI(AVChatUserUI userUI) {
            if (userUI == null) {
                return;
            }
            resetUI(userUI);
        }

        @Override
        public void updateUserToUI(AVChatUserUI userUI) {
            if (userUI == null) {
                return;
            }
            resetUI(userUI);
            // resetUI already resubscribed this user, which only marks a video-off stream
            // unsubscribed; this call also drops its uid from subscribedUids so it no longer holds
            // a slot.
            if (!userUI.isVideoStart()) {
                unsubscribeVideo(userUI);
            }
        }

        @Override
        public void removeUserToUI(AVChatUserUI userUI) {
            mMeetingView.removeUserFromUI(userUI);
            unsubscribeVideo(userUI);
        }

        @Override
        public void turnPage(boolean isLeft) {

        }

    };

    public PresenterFragmentPresenter(Activity mActivity, IPresenterMeetingFragmentView mIPresenterView) {
        super(mActivity, mIPresenterView);
        MeetingUIManager.getInstance().addUserChangeListener(mUIChangeListener);
    }

    @Override
    public void destroy() {
        MeetingUIManager.getInstance().removeUserChangeListener(mUIChangeListener);
        super.destroy();
    }

    private void resetUI(AVChatUserUI user) {
        if (user == null) {
            return;
        }
        user.setShowType(Constant.SHOW_TYPE_PRESENTER);
        user.setContainerBackgroundResource(R.color.color_black);
        user.setBorderViewVisibility(View.GONE);
        if (user.isMainPicture()) {
            user.setCenterTextSize(60);
            setMainUser(user);
        } else {
            user.setCenterTextSize(12);
            addSmallUser(user);
        }
    }

    private void setMainUser(AVChatUserUI userUI) {
        if (userUI == null) {
            return;
        }
        mMeetingView.setMainUserToUI(userUI);
        // Only a main user flagged as focus is passed to MeetingUIManager; otherwise the focus UI
        // is left unchanged.
        if (userUI.isFocus()) {
            MeetingUIManager.getInstance().setFocusUI(userUI);
        }
        // The profile is set before subscribing, so a recorded user is resubscribed at high
        // quality, and a main user at the cap still gets in by evicting the oldest subscription.
        userUI.setSubscribedProfile(NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh);
        subscribeRemoteVideo(userUI);
    }

    private void addSmallUser(AVChatUserUI userUI) {
        if (userUI == null) {
            return;
        }
        mMeetingView.addSmallUserUI(userUI);
        // Low quality for tiles; at the subscription cap a small user is refused and only marked
        // unsubscribed.
        userUI.setSubscribedProfile(NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow);
        subscribeRemoteVideo(userUI);
    }

}
