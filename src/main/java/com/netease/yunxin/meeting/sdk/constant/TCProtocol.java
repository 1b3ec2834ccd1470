/*
 * Assigns integer type codes to pass-through messages, covering binding and meeting setup, layout
 * and paging, upgrade, and in-meeting control. Most requests are paired with a *_RESULT reply
 * code. The codes are plain ints, so both ends must agree on each number: renaming a constant is
 * harmless, but changing its value is not. TV_PROTOCOL_VERSION is not final and can be reassigned
 * at runtime.
 */
package com.netease.yunxin.meeting.sdk.constant;

/*透传协议定义*/
public class TCProtocol {

    /**TV协议版本*/
    public static  String TV_PROTOCOL_VERSION = "1.1";

    /**
     * Codes 1 to 23 cover binding, creating, joining and leaving. A result code often follows its
     * request, for example TC_CONTROLLER_CREATE_MEETING 2 and TC_TV_CREATE_RESULT 3.
     */
    public static final int TC_CONTROLLER_BIND = 1;

    public static final int TC_CONTROLLER_CREATE_MEETING = 2;

    public static final int TC_TV_CREATE_RESULT = 3;

    public static final int TC_CONTROLLER_JOIN_MEETING = 4;

    public static final int TC_TV_JOIN_RESULT = 5;

    public static final int TC_CONTROLLER_CANCEL_MEETING = 6;

    public static final int TC_CONTROLLER_REQUEST_STATUS = 7;

    public static final int TC_CONTROLLER_REQUEST_STATUS_RESULT = 8;

    public static final int TC_TV_REQUEST_CONTROLLER_MEMBER_CHANGE = 9;

    public static final int TC_UN_BIND_FEEDBACK = 10;

    public static final int TC_CONTROLLER_UN_BIND = 11;

    public static final int TC_LEAVE_MEETING = 12;

    public static final int TC_BIND_TV_RESULT = 13;

    public static final int TC_CLOSE_MEETING = 14;

    public static final int TC_REMOVE_MEMBER = 15;

    public static final int TC_FEED_BACK = 16;

    public static final int TC_TV_UN_BIND = 17;

    public static final int TC_USER_JOINED = 18;

    public static final int TC_USER_LEAVE = 19;

    public static final int TC_TV_FEED_BACK = 20;

    public static final int TC_REQUEST_JOINERS = 21;

    public static final int TC_REQUEST_JOINERS_RESULT = 22;

    public static final int TC_TV_JOIN_CHANNEL_RESULT = 23;

    /**
     * Numbering resumes at 30 after 23, leaving 24 to 29 unassigned.
     */
    public static final int TC_REQUEST_SHOW_TYPE = 30;

    public static final int TC_REQUEST_TURN_PAGE = 31;

    /**
     * The upgrade check request 32 is answered by 33, and 34 requests the upgrade itself.
     */
    public static final int TC_CONTROLLER_REQUEST_CHECK_UPGRADE = 32;

    public static final int TC_REQUEST_CHECK_UPGRADE_RESULT = 33;

    public static final int TC_CONTROLLER_REQUEST_UPGRADE = 34;

    public static final int TC_REQUEST_MEMBERS = 35;

    public static final int TC_REQUEST_MEMBERS_RESULT = 36;

    /**
     * Replies for the control block from 37 onward are grouped further down rather than placed
     * next to each request.
     */
    public static final int TC_AUDIO_CONTROL = 37;

    public static final int TC_VIDEO_CONTROL = 38;

    public static final int TC_UPDATE_SPEAKER = 39;

    public static final int TC_UPDATE_HOST = 40;

    public static final int TC_UPDATE_NICK = 41;

    public static final int TC_LOCK_STATUS_CHANGE = 42;

    public static final int TC_SCREEN_SHARE = 43;

    public static final int TC_SELF_AUDIO = 44;

    public static final int TC_HOST_AUDIO = 45;

    public static final int TC_SELF_VIDEO = 46;

    public static final int TC_HOST_VIDEO = 47;

    public static final int TC_SELF_HANDS_UP = 48;

    public static final int TC_SELF_UN_HANDS_UP = 49;

    public static final int TC_HANDS_UP = 50;

    public static final int TC_HOST_REJECT_AUDIO_HANDS_UP = 51;

    public static final int TC_HOST_REJECT_AUDIO_HANDS_UP_RESULT = 52;

    public static final int TC_UN_HANDS_UP_RESULT = 53;

    public static final int TC_SELF_HANDS_UP_RESULT = 53;

    public static final int TC_SELF_UN_HANDS_UP_RESULT = 54;

    public static final int TC_CLOSE_MEETING_RESULT = 55;

    public static final int TC_REMOVE_MEMBER_RESULT = 56;

    /**
     * These replies map back by name, not by a fixed offset: TC_UPDATE_SPEAKER 39 is answered by
     * 57, and TC_SELF_AUDIO 44 is answered by 60.
     */
    public static final int TC_UPDATE_SPEAKER_RESULT = 57;
    public static final int TC_UPDATE_HOST_RESULT = 58;
    public static final int TC_LOCK_STATUS_CHANGE_RESULT = 59;
    public static final int TC_SELF_AUDIO_RESULT = 60;
    public static final int TC_HOST_AUDIO_RESULT = 61;
    public static final int TC_SELF_VIDEO_RESULT = 62;
    public static final int TC_HOST_VIDEO_RESULT = 63;


    /**
     * 64 and 65 are the highest codes here, so a new message type would take 66.
     */
    public static final int TC_MODIFY_TV_NICKNAME = 64;
    public static final int TC_MODIFY_TV_NICKNAME_RESULT = 65;
}
