package com.netease.yunxin.meeting.sdk.iview;

/**
 * 会议中视图交互接口
 */
public interface IMeetingView {
    /**
     * 切换并显示NormalMeetingFragment的类型，NormalMeetingFragment包括普通、均分、焦点、电脑屏幕共享
     *
     * @param type 布局类型
     */
    void changeShowType(int type);

    /**
     * 普通、均分、焦点三种布局支持切换为电脑屏幕共享
     *
     * @param account 电脑屏幕共享视频用户的account
     * @param type    0 结束， 1 共享
     */
    void changeScreenShare(String account, int type);

}
