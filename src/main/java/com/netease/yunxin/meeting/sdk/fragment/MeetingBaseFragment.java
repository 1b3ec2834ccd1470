/*
 * Connects a meeting fragment to its presenter and to the outcome of the permission request.
 * onCreateView first builds the view, which runs initView, and only then creates the presenter, so
 * code in initView must not use mMeetingPresenter. The presenter is destroyed on detach. A grant
 * starts the meeting through MeetingUIManager. A denial shows a toast, sends a leave notice and
 * closes the activity.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageSender;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.presenter.MeetingFragmentPresenter;
import com.netease.yunxin.meeting.sdk.util.ToastUtil;

public abstract class MeetingBaseFragment<T extends MeetingFragmentPresenter> extends PermissionFragment {

    public T mMeetingPresenter;

    public abstract T getMeetingPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mMeetingPresenter = getMeetingPresenter();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a detach before onCreateView has run, and a subclass whose
        // getMeetingPresenter returns null.
        if (mMeetingPresenter != null) {
            mMeetingPresenter.destroy();
        }
    }

    @Override
    public void onPermissionDenied(String[] deniedPermissions) {
        ToastUtil.showToast(getString(R.string.failed_get_permission));
        // The leave notice, with the closed-by-self reason, goes out before the activity finishes.
        ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.MEETING_CLOSE_BY_SELF);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPermissionGranted() {
        MeetingUIManager.getInstance().startMeeting();
    }
}
