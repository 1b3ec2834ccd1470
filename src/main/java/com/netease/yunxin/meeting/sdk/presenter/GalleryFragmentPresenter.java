/*
 * Drives the gallery grid of user tiles. A listener registered with MeetingUIManager on
 * construction receives add, update and remove events, applies gallery styling to each user,
 * forwards it to the view and keeps userUIList in step. After every change, and whenever the view
 * reports a new page through updateCurrentPage, the remote users on the visible page are
 * subscribed, all at high quality when the page holds fewer than GALLERY_PAGE_720_COUNT of them,
 * otherwise all at low quality. destroy must be called to unregister the listener.
 */
package com.netease.yunxin.meeting.sdk.presenter;

import android.app.Activity;
import android.view.View;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.iview.IAverageMeetingFragmentView;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragmentPresenter extends MeetingFragmentPresenter<IAverageMeetingFragmentView> {

    /**
     * Every non-null user added through the listener, self included, in arrival order; paging is
     * computed from this list with self filtered out.
     */
    public List<AVChatUserUI> userUIList = new ArrayList<>();

    /**
     * Zero-based page index from updateCurrentPage; getCurrentPageList depends on it staying
     * within the list.
     */
    public int currentPage;
    public int totalPageCount;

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
            mMeetingView.addUserToUI(userUI);
            // The user joins the list before the page is recomputed, so a newcomer landing on the
            // current page is subscribed right away.
            userUIList.add(userUI);
            updateCurrentPageSubscribeProfile();
        }

        @Override
        public void updateUserToUI(AVChatUserUI userUI) {
            if (userUI == null) {
                return;
            }
            resetUI(userUI);
            mMeetingView.updateUserToUI(userUI);
            updateCurrentPageSubscribeProfile();
            // For a video-off user, subscribeRemoteVideo above only marked the stream
            // unsubscribed; this call also drops the uid from subscribedUids so it stops holding a
            // slot, and stops the stream if it was still marked subscribed.
            if (!userUI.isVideoStart()) {
                unsubscribeVideo(userUI);
            }
        }

        @Override
        public void removeUserToUI(AVChatUserUI userUI) {
            mMeetingView.removeUserFromUI(userUI);
            userUIList.remove(userUI);
            // Freeing the slot before recomputing matters because removal shifts later users
            // forward, so someone from the next page may now fall on this page and need a
            // subscription.
            unsubscribeVideo(userUI);
            updateCurrentPageSubscribeProfile();
        }

        @Override
        public void turnPage(boolean isLeft) {
            mMeetingView.turnPage(isLeft);
        }

    };

    public GalleryFragmentPresenter(Activity mActivity, IAverageMeetingFragmentView mIMeetingView) {
        super(mActivity, mIMeetingView);
        MeetingUIManager.getInstance().addUserChangeListener(mUIChangeListener);
        // subscribedUids is still empty here, so this works through each user's stream state,
        // stopping any stream still marked subscribed before the grid starts.
        resetAllUserSubVideo();
    }

    /**
     * Unsubscribes every remote user first and only then subscribes those on the new page, so
     * streams from the previous page are released and their slots are free for the new one.
     */
    public void updateCurrentPage(int page, int totalPageCount) {
        this.currentPage = page;
        this.totalPageCount = totalPageCount;
        resetAllExceptUserUIList();
        updateCurrentPageSubscribeProfile();
    }

    /**
     * One quality for the whole page, chosen by its remote-user count: with GALLERY_PAGE_720_COUNT
     * of 4, a page of 3 remote users gets high streams and a page of 4 gets low. Users already
     * recorded as subscribed are resubscribed with the new profile.
     */
    private void updateCurrentPageSubscribeProfile() {
        List<AVChatUserUI> userUIList = getExceptSelfUserUIList();
        List<AVChatUserUI> currentPageUserUIList = getCurrentPageList(userUIList);
        if (Constant.GALLERY_PAGE_720_COUNT - 1 >= currentPageUserUIList.size()) {
            for (int i = 0; i < currentPageUserUIList.size(); i++) {
                AVChatUserUI chatUserUI = currentPageUserUIList.get(i);
                chatUserUI.setSubscribedProfile(NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh);
                subscribeRemoteVideo(chatUserUI);
            }
        } else {
            for (int i = 0; i < currentPageUserUIList.size(); i++) {
                AVChatUserUI chatUserUI = currentPageUserUIList.get(i);
                chatUserUI.setSubscribedProfile(NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow);
                subscribeRemoteVideo(chatUserUI);
            }
        }
    }

    /**
     * 获取自己以外的用户列表
     *
     * @return 列表对象
     */
    private List<AVChatUserUI> getExceptSelfUserUIList() {
        List<AVChatUserUI> userUIList = new ArrayList<>();
        for (AVChatUserUI userUI : this.userUIList) {
            // Null entries and self are dropped, so self never gets a remote subscription and
            // paging counts only remote users.
            if (userUI == null || userUI.isSelf()) {
                continue;
            }
            userUIList.add(userUI);
        }
        return userUIList;
    }

    /**
     * 从总列表中获取当前页面的列表
     *
     * @param list 总列表
     * @return 当前页面使用的列表
     */
    private List<AVChatUserUI> getCurrentPageList(List<AVChatUserUI> list) {
        // Pages as GalleryMeetingView makes them: page 0 holds self and GALLERY_PAGE_MAX_COUNT - 1
        // remote users, later pages GALLERY_PAGE_MAX_COUNT. For example, with 4, page 1 covers
        // indices 3 to 6. currentPage must not point past the last page, or subList throws.
        int fromIndex = Math.max(0, currentPage * Constant.GALLERY_PAGE_MAX_COUNT - 1);
        // Clamped to the size so a partly filled last page ends at the list end; with
        // GALLERY_PAGE_MAX_COUNT 4 and 5 remote users, page 1 gives 3 to 7, clamped to 3 to 5.
        int toIndex = (currentPage + 1) * Constant.GALLERY_PAGE_MAX_COUNT - 1;
        if (toIndex >= list.size()) {
            toIndex = list.size();
        }
        return list.subList(fromIndex, toIndex);
    }

    private void resetAllExceptUserUIList() {
        List<AVChatUserUI> list = getExceptSelfUserUIList();
        if (list != null) {
            for (AVChatUserUI userUI : list) {
                unsubscribeVideo(userUI);
            }
        }
    }

    /**
     * Runs on every add and update, so the tile carries gallery styling and its border follows the
     * current isMainPicture value each time.
     */
    private void resetUI(AVChatUserUI user) {
        if (user == null) {
            return;
        }
        user.setShowType(Constant.SHOW_TYPE_GALLERY);
        user.setContainerBackgroundResource(R.color.color_19181F);
        user.setCenterTextSize(12);
        user.setBorderViewVisibility(user.isMainPicture() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroy() {
        // Unregistering stops MeetingUIManager from calling back into this presenter and its view
        // after teardown.
        MeetingUIManager.getInstance().removeUserChangeListener(mUIChangeListener);
        super.destroy();
    }
}
