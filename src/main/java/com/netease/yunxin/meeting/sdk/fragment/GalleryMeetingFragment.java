/*
 * Shows meeting participants in a paged gallery. The presenter made by getMeetingPresenter drives
 * it through the view interface. addUserToUI and removeUserFromUI put a user's video root view
 * into or out of the GalleryMeetingView, and turnPage moves between pages. Page changes made
 * inside the view go back to the presenter through the listener set in onActivityCreated. initView
 * binds the container while the base class runs onCreateView, so the container exists before any
 * of these calls.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.iview.IAverageMeetingFragmentView;
import com.netease.yunxin.meeting.sdk.presenter.GalleryFragmentPresenter;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;
import com.netease.yunxin.meeting.sdk.view.GalleryMeetingView;

public class GalleryMeetingFragment extends MeetingBaseFragment<GalleryFragmentPresenter> implements IAverageMeetingFragmentView {

    public GalleryMeetingView llMainContainer;

    @Override
    public void addUserToUI(AVChatUserUI userUI) {
        // A null user is ignored, so a failed lookup can be passed straight in.
        if (userUI == null) {
            return;
        }
        RelativeLayout rootView = userUI.getRootView();
        llMainContainer.addVideoView(rootView, userUI.isSelf());
    }

    @Override
    public void updateUserToUI(AVChatUserUI userUI) {

    }

    @Override
    public void turnPage(boolean next) {
        llMainContainer.turnPage(next);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ne_fragment_gallery;
    }

    @Override
    public GalleryFragmentPresenter getMeetingPresenter() {
        return new GalleryFragmentPresenter(getActivity(), this);
    }


    @Override
    public void initView(View rootView) {
        llMainContainer = rootView.findViewById(R.id.gm_av_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set here and not in initView because the base class assigns
        // mMeetingPresenter only after initView returns. By onActivityCreated both the container
        // and the presenter exist.
        llMainContainer.setOnPageChangeListener(new GalleryMeetingView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex, int totalPage) {
                mMeetingPresenter.updateCurrentPage(pageIndex, totalPage);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void removeUserFromUI(AVChatUserUI userUI) {
        RelativeLayout rootView = userUI.getRootView();
        llMainContainer.removeVideoView(rootView);
    }
}
