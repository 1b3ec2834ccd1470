package com.netease.yunxin.meeting.sdk.iview;

import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

/**
 * 演讲者布局PresenterMeetingFragment的专有方法
 */
public interface IPresenterMeetingFragmentView extends INormalMeetingFragmentView {

    /**
     * 给小窗口添加音视频用户
     *
     * @param avChatUserInfo 音视频用户信息
     */
    void addSmallUserUI(AVChatUserUI avChatUserInfo);

    /**
     * 给大窗口添加音视频用户
     *
     * @param avChatUserInfo 音视频用户信息
     */
    void setMainUserToUI(AVChatUserUI avChatUserInfo);
}
