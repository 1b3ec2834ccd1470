package com.netease.yunxin.meeting.sdk.iview;

/**
 * 音视频Fragment，会议中Fragment视图交互接口
 */
public interface IMeetingFragmentView {
}
