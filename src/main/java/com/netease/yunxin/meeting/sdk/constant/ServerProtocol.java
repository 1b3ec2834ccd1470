package com.netease.yunxin.meeting.sdk.constant;

/*
  此文件存储服务器协议字段定义
 */
public interface ServerProtocol {

    /**协议：广播更新会议控制器信息：关闭麦克风等*/
    int AUDIO_CONTROL = 100;

    /**协议：广播更新会议控制器信息：关闭摄像头等*/
    int VIDEO_CONTROL = 101;

    /**协议：广播更新会议说话人信息*/
    int UPDATE_SPEAKER = 102;

    /**协议：提升与会者为主持人*/
    int UPDATE_MASTER = 103;

    /**协议：广播更新用户昵称*/
    int UPDATE_NICK = 104;

    /**协议：广播更新分享用户发生变化*/
    int SCREEN_SHARE = 105;

    /**协议：广播更新成员变动信息*/
    int MEMBER_CHANGE = 106;

    /**协议：广播更新会议锁定状态*/
    int LOCK_STATUS_CHANGE = 107;

    /**协议：广播更新|取消举手信息*/
    int HANDS_UP = 111;

    /**协议：透传信息ID*/
    int TC = 201;
}
