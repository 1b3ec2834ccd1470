/*
 * Shows a shared screen filling its container, plus a label naming who is speaking. newInstance
 * stores the sharing user's id in the fragment arguments. getMeetingPresenter reads the id back to
 * build a presenter for that user, and returns null when no arguments are set. The presenter calls
 * onScreenShareBegin to place the user's view and onUserSpeaking to show or hide the speaker
 * label.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.iview.IScreenShareFragmentView;
import com.netease.yunxin.meeting.sdk.presenter.ScreenShareFragmentPresenter;
import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

public class ScreenShareFragment extends MeetingBaseFragment<ScreenShareFragmentPresenter> implements IScreenShareFragmentView {

    public LinearLayout llScreenShareContainer;
    public TextView tvSpeaking;

    /**
     * Create the fragment through this factory: the arguments bundle survives fragment recreation,
     * and without arguments no presenter is built.
     */
    public static ScreenShareFragment newInstance(String userId) {
        ScreenShareFragment fragment = new ScreenShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onUserSpeaking(AVChatUserUI userUI) {
        // A null user hides the label, so passing null clears the speaker display.
        if (userUI != null) {
            tvSpeaking.setVisibility(View.VISIBLE);
            tvSpeaking.setText(getString(R.string.speaking) + userUI.getNick());
        } else {
            tvSpeaking.setVisibility(View.GONE);
        }
    }

    @Override
    public void addUserToUI(AVChatUserUI userUI) {
    }

    @Override
    public void removeUserFromUI(AVChatUserUI userUI) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ne_fragment_screen_share;
    }

    @Override
    public ScreenShareFragmentPresenter getMeetingPresenter() {
        ScreenShareFragmentPresenter presenter = null;
        if (getArguments() != null) {
            String userId = getArguments().getString("userId");
            presenter = new ScreenShareFragmentPresenter(getActivity(), this);
            presenter.setUserId(userId);
        }
        return presenter;
    }

    @Override
    public void initView(View rootView) {
        llScreenShareContainer = rootView.findViewById(R.id.ll_screen_share_container);
        tvSpeaking = rootView.findViewById(R.id.tv_speaking);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onScreenShareBegin(AVChatUserUI userUI) {
        if (userUI != null) {
            // MATCH_PARENT in both directions makes the shared screen fill the whole container.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llScreenShareContainer.addView(userUI.getRootView(), lp);
        }
    }

    @Override
    public void onScreenShareEnd(AVChatUserUI user) {

    }
}
