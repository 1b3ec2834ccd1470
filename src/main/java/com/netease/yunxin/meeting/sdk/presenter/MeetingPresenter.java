/*
 * Connects the meeting screen to MeetingUIManager. Construction initialises the manager with the
 * activity and registers a listener that passes show-type and screen-share changes straight to the
 * view. destroy tears the manager down, clears that listener and submits the collected performance
 * data to UserTrack, while setShowType goes to MeetingManager.
 */
package com.netease.yunxin.meeting.sdk.presenter;

import android.app.Activity;

import com.netease.yunxin.meeting.sdk.iview.IMeetingView;
import com.netease.yunxin.meeting.sdk.manager.MeetingManager;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.UserTrack;

public class MeetingPresenter {

    public Activity mActivity;
    public IMeetingView mIMeetingView;
    public MeetingUIManager.ScreenChangeListener screenShareListener = new MeetingUIManager.ScreenChangeListener() {

        @Override
        public void changeShowType(int newShowType) {
            mIMeetingView.changeShowType(newShowType);
        }

        @Override
        public void changeScreenShare(String newUid, int localState) {
            mIMeetingView.changeScreenShare(newUid, localState);
        }

    };

    public MeetingPresenter(Activity mActivity, IMeetingView mIMeetingView) {
        this.mActivity = mActivity;
        this.mIMeetingView = mIMeetingView;
        init();
    }

    private void init() {
        MeetingUIManager.getInstance().init(mActivity);
        MeetingUIManager.getInstance().setChangeScreenShareListener(screenShareListener);
    }

    public void destroy() {
        MeetingUIManager.getInstance().destroy();
        // Clearing the listener drops the manager's reference to this presenter and, through it,
        // to the view.
        MeetingUIManager.getInstance().setChangeScreenShareListener(null);
        UserTrack.commitPerformance(AnalyticsManager.getInstance().getPerformanceModel());
    }

    public void setShowType(int type) {
        MeetingManager.getInstance().setShowType(type);
    }
}
