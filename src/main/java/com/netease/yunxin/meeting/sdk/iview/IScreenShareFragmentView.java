package com.netease.yunxin.meeting.sdk.iview;

import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

/**
 * 电脑屏幕共享布局ScreenShareFragment的专有方法
 */
public interface IScreenShareFragmentView extends INormalMeetingFragmentView {

    /**
     * 共享发起，自己为非共享方
     *
     * @param userInfo 共享发起者的信息，包函account、uid、identity
     */
    void onScreenShareBegin(AVChatUserUI userInfo);

    /**
     * 共享结束
     *
     * @param userInfo 共享发起者的信息，包函account、uid、identity
     */
    void onScreenShareEnd(AVChatUserUI userInfo);

    /**
     * 共享方发言
     *
     * @param userInfo 发言用户的信息，包函account、uid、identity
     */
    void onUserSpeaking(AVChatUserUI userInfo);
}
