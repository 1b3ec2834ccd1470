package com.netease.yunxin.meeting.sdk.iview;

import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

/**
 * 普通布局NormalMeetingFragment
 */
public interface INormalMeetingFragmentView extends IMeetingFragmentView {

    /**
     * 添加音视频用户
     *
     * @param avChatUserInfo 音视频用户信息
     */
    void addUserToUI(AVChatUserUI avChatUserInfo);

    /**
     * 移除音视频用户
     *
     * @param avChatUserInfo 音视频用户信息
     */
    void removeUserFromUI(AVChatUserUI avChatUserInfo);

}
