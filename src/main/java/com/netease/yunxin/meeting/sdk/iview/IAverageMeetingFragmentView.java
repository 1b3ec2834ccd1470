package com.netease.yunxin.meeting.sdk.iview;

import com.netease.yunxin.meeting.sdk.rtc.mode.AVChatUserUI;

/**
 * 均分布局AverageMeetingFragment的专有方法
 */
public interface IAverageMeetingFragmentView extends INormalMeetingFragmentView {

    /**
     * 添加音视频用户
     *
     * @param avChatUserInfo 音视频用户信息
     */
    @Override
            void addUserToUI(AVChatUserUI avChatUserInfo);

    /**
     * 更新用户信息
     *
     * @param avChatUserInfo 音视频用户信息
     */
    void updateUserToUI(AVChatUserUI avChatUserInfo);

    /**
     * 翻页
     *
     * @param next true 下一页
     */
    void turnPage(boolean next);


}
