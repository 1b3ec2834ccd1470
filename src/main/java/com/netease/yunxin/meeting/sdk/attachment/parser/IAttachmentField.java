/*
 * Collects the JSON key names shared by the attachment classes and the parser. Most SERVER_ keys
 * are snake_case and are used by the server protocol messages, while the TC messages use the
 * unprefixed camelCase keys; TYPE, SUB_TYPE and DATA hold the same strings as the parser's KEY_
 * constants.
 */
package com.netease.yunxin.meeting.sdk.attachment.parser;

public interface IAttachmentField {


    /**
     * 子类型
     */
    String SUB_TYPE = "subType";
    /**
     * 命令类型
     */
    String TYPE = "type";
    /**
     * 消息数据
     */
    String DATA = "data";
    /**
     * accountId
     */
    String ACCOUNT_ID = "accountId";
    /**
     * 视频状态
     */
    String VIDEO = "video";
    /**
     * 操作用户ID
     */
    String OPER_USER = "operAccountId";


    /**
     * 渠道号
     */
    String CHANNEL_ID = "channelId";
    /**
     * 会议号
     */
    String MEETING_ID = "meetingId";
    /**
     * 模块名
     */
    String CATEGORY = "category";
    /**
     * 描述
     */
    String DESCRIPTION = "description";



    /**
     * 用户ID
     */
    String SERVER_USER_ID = "user_id";
    /**
     * 操作用户
     */
    String SERVER_OPER_USER = "oper_user";
    /**
     * 原用户ID
     */
    String SERVER_FROM_USER = "from_user";
    /**
     * 音频状态
     */
    String SERVER_MUTE_AUDIO = "mute_audio";
    /**
     * 视频状态
     */
    String SERVER_MUTE_VIDEO = "mute_video";
    /**
     * 焦点状态
     */
    String SERVER_IS_FOCUS = "is_focus";
    /**
     * SERVER_NICK (nick) differs from NICK_NAME (nickName), so the server and TC nickname messages
     * cannot read each other's payloads.
     */
    String SERVER_NICK = "nick";
    String AUDIO = "audio";
    String FROM_ACCOUNT_ID = "fromAccountId";
    String TO_ACCOUNT_ID = "toAccountId";
    String NICK_NAME = "nickName";
    /**
     * FROM_USER holds the same string as FROM_ACCOUNT_ID, so TCVideoControlAttachment writes its
     * origin under fromAccountId.
     */
    String FROM_USER = "fromAccountId";
    String HANDS_UP = "handsUp";
    String HANDS_UPS = "handsUps";

    /**
     * 举手状态
     */
    String HANDS_UP_STATUS = "status";
    /**
     * HANDS_UP_STATUS, SERVER_HANDS_UP_STATUS and MEETING_STATUS all map to status, so one JSON
     * object can hold only one of them.
     */
    String SERVER_HANDS_UP_STATUS = "status";
    String SERVER_HANDS_UP = "hands_up";

    String DEVICE_ID = "deviceId";
    String TV_NICK_NAME = "tvNickName";
    String CLIENT_TYPE = "clientType";
    String TIME = "time";
    String REASON = "reason";
    String CONTROLLER_DEVICE_ID = "controllerDeviceId";

    String CONTROLLER_PROTOCOL_VERSION = "controllerProtocolVersion";
    String HANDS_UP_TIME = "handsUpTime";
    String HANDS_UP_TYPE = "handsUpType";
    String ROOM_CID = "roomCid";
    String AV_ROOM_UID = "avRoomUid";
    String AV_ROOM_UID_LIST = "avRoomUidList";

    /**
     * Same strings as HANDS_UP_TIME and HANDS_UP_TYPE; unlike most SERVER_ keys these are
     * camelCase.
     */
    String SERVER_HANDS_UP_TIME = "handsUpTime";
    String SERVER_HANDS_UP_TYPE = "handsUpType";

    /**
     * screen_sharing and screenSharing name the same state in snake_case and camelCase forms.
     */
    String SERVER_SCREEN_SHARE_STATE = "screen_sharing";
    String SERVER_JOIN_CONTROL_TYPE = "join_control_type";


    String SCREEN_SHARE_USER_ID = "screenSharersAccountId";
    String SCREEN_SHARE_STATE = "screenSharing";
    String FOCUS_USER_ID = "focusAccountId";
    String IS_MASTER = "isMaster";
    String IS_FOCUS = "isFocus";
    String SUBJECT = "subject";
    String SHOW_TYPE = "showType";
    String MEMBERS = "members";
    String MEETING = "meeting";
    String MASTER_USER_ID = "hostAccountId";
    String JOIN_CONTROL_TYPE = "joinControlType";
    String SETTINGS = "settings";
    String HAS_NEW_VERSION = "hasNewVersion";
    String ACTION = "action";
    String MEETING_STATUS = "status";
    String CODE = "code";
    /**
     * MESSAGE is msg, the key the user joined and left messages use for their text.
     */
    String MESSAGE = "msg";

    String AUDIO_ALL_MUTE = "audioAllMute";
    String ALLOW_SELF_AUDIO_ON = "allowSelfAudioOn";
    String ATTENDEE_AUDIO_OFF = "attendeeAudioOff";

    String REQUEST_ID = "requestId";

    String ONLY_CHECK_FORCE = "onlyCheckForce";
    String PASSWORD = "password";

    String SIP_CID = "sipCid";
    String PHONE_NUM = "phone";

    String ROLE_TYPE = "roleType";
    String MEETING_TOKEN = "meetingToken";
}
