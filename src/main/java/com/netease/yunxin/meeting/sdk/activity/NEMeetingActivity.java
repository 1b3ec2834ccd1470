/*
 * Full-screen meeting screen that fills one content container with a presenter, gallery or
 * screen-share fragment, and shows the meeting ID and pairing code in a title bar. onCreate sets
 * up the fragment manager, views, pairing listener and a MeetingPresenter. It then opens straight
 * into screen share if MeetingUIManager already reports a sharer, and otherwise shows the current
 * show type. Later switches come through changeShowType and changeScreenShare, which share
 * mCurrentShowType and mLastShowType so that ending a share can return to the layout chosen before
 * it.
 */
package com.netease.yunxin.meeting.sdk.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.yunxin.meeting.sdk.R;
import com.netease.yunxin.meeting.sdk.attachment.TCLeaveMeetingAttachment;
import com.netease.yunxin.meeting.sdk.constant.Constant;
import com.netease.yunxin.meeting.sdk.fragment.GalleryMeetingFragment;
import com.netease.yunxin.meeting.sdk.fragment.MeetingBaseFragment;
import com.netease.yunxin.meeting.sdk.fragment.PresenterMeetingFragment;
import com.netease.yunxin.meeting.sdk.fragment.ScreenShareFragment;
import com.netease.yunxin.meeting.sdk.iview.IMeetingView;
import com.netease.yunxin.meeting.sdk.manager.BindManager;
import com.netease.yunxin.meeting.sdk.manager.ControllerMessageSender;
import com.netease.yunxin.meeting.sdk.manager.MeetingUIManager;
import com.netease.yunxin.meeting.sdk.presenter.MeetingPresenter;
import com.netease.yunxin.meeting.sdk.usertrack.AnalyticsManager;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.util.NavUtil;

import java.util.Set;

public class NEMeetingActivity extends NEBaseActivity
        implements IMeetingView {

    public final static String TAG = "ChatActivity";

    /**
     * Begun anew for every fragment swap, because a transaction can be committed only once.
     */
    public FragmentTransaction mFragmentTransaction;
    public FragmentManager mFragmentManager;

    public MeetingPresenter mMeetingPresenter;
    // 0：主讲人模式，1：画廊模式，2：屏幕共享
    public int mCurrentShowType = Constant.SHOW_TYPE_DEFAULT;
    /**
     * Written only by changeShowType, never when a share starts, so it holds the layout to go back
     * to when sharing stops.
     */
    public int mLastShowType = mCurrentShowType;

    public TextView tvMeetingId;// 会议号
    public TextView tvControlCode;// 配对码

    /**
     * The gallery type gives GalleryMeetingFragment, and every other value, including the default
     * and screen-share types, gives PresenterMeetingFragment. This method does not update
     * mCurrentShowType, so callers must keep it in step. commitAllowingStateLoss lets the swap run
     * after the state is saved, but the swap can then be lost if the activity is recreated.
     */
    public void showMeeting(int type) {
        MeetingBaseFragment fragment;
        if (type == Constant.SHOW_TYPE_GALLERY) {
            fragment = new GalleryMeetingFragment();
        } else {
            fragment = new PresenterMeetingFragment();
        }

        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.rl_content_root, fragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null or empty uid leaves the layout untouched. Otherwise the share type is recorded, then
     * the fragment for that sharer replaces the content.
     */
    public void showScreenShare(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        mCurrentShowType = Constant.SHOW_TYPE_SCREEN_SHARE;
        mFragmentTransaction = mFragmentManager.beginTransaction();
        ScreenShareFragment fragment = ScreenShareFragment.newInstance(uid);
        mFragmentTransaction.replace(R.id.rl_content_root, fragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the first non-empty UID in the set's own iteration order. It returns null when the
     * set is null, empty or holds only empty values.
     */
    private String getScreenShareUid() {
        Set<String> uids = MeetingUIManager.getInstance().getScreenSharersUidSet();
        if (uids != null && uids.size() > 0) {
            for (String uid : uids) {
                if (!TextUtils.isEmpty(uid)) {
                    return uid;
                }
            }
        }
        return null;
    }

    @Override
    public void changeShowType(int showType) {
        // A request for the layout already shown is ignored, so the fragment is not rebuilt. A new
        // type updates both tracked types and tells the presenter before the fragment is swapped.
        if (mCurrentShowType != showType) {
            mCurrentShowType = showType;
            mLastShowType = showType;
            mMeetingPresenter.setShowType(mCurrentShowType);
            showMeeting(showType);
        }
    }

    @Override
    public void changeScreenShare(String uid, int state) {
        LogUtil.d(TAG, "changeScreenShare userId = " + uid + ", state = " + state);
        if (state == Constant.SHARE_STATE_SHARING) {//开启共享
            mCurrentShowType = Constant.SHOW_TYPE_SCREEN_SHARE;
            showScreenShare(uid);
        } else {//关闭共享
            // Falls back to the layout last set through changeShowType, or to the default type if
            // none was ever set.
            changeShowType(mLastShowType);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tvMeetingId = findViewById(R.id.tv_meeting_id);
        tvControlCode = findViewById(R.id.tv_control_code);
    }

    /**
     * 设置标题UI
     */
    private void setupTitle() {
        // Groups the ID in threes: num is length/3 + 1, and a dash follows a group only while i <
        // num - 1. A 9-character ID gives num 4, so the result is three groups joined by two
        // dashes plus an empty substring(9, 9). For a 10-character ID no dash follows the third
        // group, so the last four characters stay together.
        StringBuilder meetingIdStr = new StringBuilder();
        String meetingId = MeetingUIManager.getInstance().getMeetingId();
        if (!TextUtils.isEmpty(meetingId)) {
            int length = MeetingUIManager.getInstance().getMeetingId().length();
            int size = 3;
            int num = length / size + 1;
            for (int i = 1; i <= num; i++) {
                String str;
                int tempLen = i * size;
                if (tempLen >= length) {
                    str = meetingId.substring((i - 1) * size, length);
                    meetingIdStr.append(str);
                } else {
                    str = meetingId.substring((i - 1) * size, tempLen);
                    meetingIdStr.append(str);
                    if (i < num - 1) {
                        meetingIdStr.append("-");
                    }
                }
            }

            String meetingIdText = "会议ID：";
            SpannableString meetIdSpanStr = new SpannableString(meetingIdText + meetingIdStr);
            // Only the label prefix is tinted; the ID keeps the view's own text colour.
            meetIdSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#80ffffff")), 0, meetingIdText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tvMeetingId.setText(meetIdSpanStr);
            // The pairing code line is filled here only when a meeting ID exists. Later codes
            // arrive through bindListener.
            updatePairCode(BindManager.getInstance().getPairedCode());
        }
    }

    /**
     * 更新配对码
     */
    private void updatePairCode(String code) {
        String codeHintText = getString(R.string.match_code);//配对码
        SpannableString codeHintSpanStr = new SpannableString(codeHintText + code);
        codeHintSpanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#80ffffff")), 0, codeHintText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvControlCode.setText(codeHintSpanStr);
    }

    /**
     * 控制器和手机配对监听
     */
    public BindManager.BindListener bindListener = new BindManager.BindListener() {
        @Override
        public void onPairCodeChange(String code) {
            // Added in onCreate and removed in onDestroy, so new codes redraw the title only while
            // the activity lives.
            updatePairCode(code);
        }
    };

    public void logoClick(View v) {
        NavUtil.nav2EggsPage(this);
    }

    @Override
    public void onBackPressed() {
        // The controller is told the meeting was closed locally before the default back handling
        // runs.
        ControllerMessageSender.notifyLeaveMeeting(TCLeaveMeetingAttachment.MEETING_CLOSE_BY_SELF);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the show methods at the end of onCreate use it.
        mFragmentManager = getSupportFragmentManager();
        updateWindowFlags();
        setContentView(R.layout.ne_activity_meeting);
        // The views must be bound before setupTitle writes into them.
        initViews();
        BindManager.getInstance().addBindListener(bindListener);
        // 创建Presenter
        mMeetingPresenter = new MeetingPresenter(this, this);
        setupTitle();
        AnalyticsManager.getInstance().onPageMeetingOpen();
        String uid = getScreenShareUid();
        if (!TextUtils.isEmpty(uid)) {
            showScreenShare(uid);
        } else {
            showMeeting(mCurrentShowType);
        }
    }

    @Override
    public void onDestroy() {
        if (mMeetingPresenter != null) {
            mMeetingPresenter.destroy();
        }
        BindManager.getInstance().removeMeetingListener(bindListener);
        super.onDestroy();
    }

    /**
     * 更新窗口标识
     */
    private void updateWindowFlags() {
        Window window = getWindow();
        // Hides the status bar, keeps the display on, and lets the meeting wake the device and
        // show over the lock screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
