/*
 * Collects the SDK's shared constants: error and status codes, meeting action codes, layout and
 * paging settings, and the string keys used for common, report, event and performance fields.
 * Nested interfaces group related values, and their fields are implicitly public static final.
 * Final primitive and string constants are inlined into calling classes at compile time, so
 * changing one means rebuilding those classes. A handful of top-level fields are left non-final
 * and can be reassigned while the app runs.
 */
package com.netease.yunxin.meeting.sdk.constant;

public class Constant {

    public static final String MEETING_SDK_TYPE = "Meeting";
    public static final String MEETING_SDK_VERSION = "1.5.2";
    public static final String G2_SDK_VERSION = "3.8.1";
    public static final String IM_SDK_VERSION = "7.9.0";
    public static final String APPKEY_BUGLY = "YOUR_BUGLY_APP_ID";

    /**
     * These three codes and NOT_LOGIN are negative, so they stay apart from the positive codes in
     * this class, such as RES_CODE_SUCCESS 200 and HttpCode 2002.
     */
    public static final int ERR_IN_ACTIONING = -100;

    public static final int ERR_IN_UPGRADING = -101;

    public static final int ERR_TV_CAN_NOT_MATCH = -102;

    public static final String PLATFORM_TV = "TV";


    /**
     * This is width over height as a float. The f suffixes force floating division, giving about
     * 1.778, whereas int 16 / 9 would give 1. For example, a 1280-wide view divided by it gives a
     * height of 720.
     */
    public static final float VIDEO_SIZE_RATIO = 16f / 9f;

    public interface ALLMuteType {
        int ALLOW_SELF_AUDIO_ON = 1;
        int UN_ALLOW_SELF_AUDIO_ON = 2;
    }

    public interface VideoProfile {
        int LOWEST = 1;
        int NORMAL = 3;
        int MAX = 4;
    }

    /**
     * MuteStatus and HandsUpStatus codes start at 1, so an int field left at its default of 0
     * matches none of these states.
     */
    public interface MuteStatus{
        int NO_MUTE = 1;
        int MUTE_BY_SELF = 2;
        int MUTE_BY_MASTER = 3;
        int UN_MUTE_BY_MASTER = 4;
    }

    public interface HandsUpStatus{
        int HANDS_UP = 1;
        int UN_HANDS_UP = 2;
    }

    /**
     * Master actions use 0 to 31, host hand-up decisions use 40 to 42, and self actions use 50 to
     * 59. Each un-mute or unlock code is its mute or lock counterpart plus 5:
     * MASTER_MUTE_AUDIO_ACTION 11 pairs with 16, MASTER_LOCK_MEETING 13 pairs with 18, and
     * SELF_MUTE_VIDEO_ACTION 50 pairs with 55. The declarations are not in numeric order, so check
     * every existing value before adding one.
     */
    public interface Action{

        /**主持人手动移除成员*/
        int MASTER_REMOVE_MEMBER = 0;

        int MASTER_NOTIFY_MEMBER_LEAVE = 1;

        /**主持人操作视频关闭*/
        int MASTER_MUTE_VIDEO_ACTION = 10;

        /** * 主持人操作音频关闭 */
        int MASTER_MUTE_AUDIO_ACTION = 11;

        /** * 主持人操作一键静音 */
        int MASTER_MUTE_ALL_AUDIO_ACTION = 12;

        /** * 主持人主动锁定会议 */
        int MASTER_LOCK_MEETING = 13;

        /** * 主持人操作视频开启 */
        int MASTER_UN_MUTE_VIDEO_ACTION = 15;

        /** * 主持人操作音频开启 */
        int MASTER_UN_MUTE_AUDIO_ACTION = 16;

        /** * 主持人操作打开一键静音 */
        int MASTER_UN_MUTE_ALL_AUDIO_ACTION = 17;

        /** * 主持人主动解除锁定会议 */
        int MASTER_UN_LOCK_MEETING = 18;

        /** * 主持人转交主持人 */
        int MASTER_TRANSFER_MASTER = 22;

        /** * 设置焦点视频 */
        int MASTER_SET_FOCUS = 30;

        /** * 释放焦点视频 */
        int MASTER_CANCEL_FOCUS = 31;


        /** * 与会者操作视频关闭 */
        int SELF_MUTE_VIDEO_ACTION = 50;

        /** * 与会者操作音频关闭 */
        int SELF_MUTE_AUDIO_ACTION = 51;

        /** 与会者操作视频开启 */
        int SELF_UN_MUTE_VIDEO_ACTION = 55;

        /** * 与会者操作音频开启 */
        int SELF_UN_MUTE_AUDIO_ACTION = 56;

        /** * 与会者操作屏幕共享 */
        int SELF_START_SCREEN_SHARE = 57;

        /** * 与会者操作一键举手 */
        int SELF_MUTE_ALL_HANDS_UP = 58;

        /** * 与会者操作一键取消举手 */
        int SELF_MUTE_ALL_UN_HANDS_UP = 59;

        /**主持人主动开启一键静音*/
        int HOST_MUTE_ALL_AUDIO_OFF = 40;

        /**主持人同意与会者打开麦克风*/
        int HOST_AGREE_AUDIO_HANDS_UP = 41;

        /**主持人拒绝与会者打开麦克风*/
        int HOST_REJUCT_AUDIO_HANDS_UP = 42;
    }

    /**
     * DEVICE_ID and SDK_DEVICE_ID hold the same text, so either name yields the same key. Changing
     * a string here renames that key everywhere the constant is used.
     */
    public interface Common {
        String UID = "uid";
        String ACCOUNT = "account";
        String NICK_NAME = "nickname";
        String MANUFACTURER = "manufacturer";
        String MODEL = "model";
        String NETWORK_TYPE = "network_type";
        String VER = "ver";
        String CLIENT_TYPE = "client";
        String OS_VERSION = "os_ver";
        String TIME = "occur_time";
        String SDK_VER = "sdk_version";
        String SDK_DEVICE_ID = "sdk_device_id";
        String APP_KEY = "app_key";
        String MEETING_ID = "meeting_id";
        String DEVICE_ID = "sdk_device_id";
        String PLATFORM_TYPE = "platform";
        String VERSION_CODE = "version_code";
        String VERSION_NAME = "version_name";
    }

    public interface HttpCode{
        //会议已经结束或不存在
        int IN_MEETING_ERR = 2002;

        //token非法
        int TOKEN_ILLEGALITY = 1005;
    }

    public static final String CLIENT_TYPE_MEETING = "Meeting";

    /**
     * Report.TIME is "time" while Common.TIME is "occur_time", so the two are not interchangeable.
     * Report.MEETING_ID matches Common.MEETING_ID and UTPerformance.MEETING_ID.
     */
    public interface Report{
        String TIME = "time";
        String PHONE_NUM = "phone";
        String CHANNEL_ID = "channel_id";
        String MEETING_ID = "meeting_id";
        String CATEGORY = "category";
        String DESCRIPTION = "description";
        String PAIRED_ID = "paired_id";
    }



    /**
     * Event names and their parameter keys share one interface. The PARAM_ entries are keys, while
     * the action entries are event names.
     */
    public interface UTAction {
        String SDK_INIT = "sdk_init";
        String USE_PERSONAL_ID = "use_personal_id";
        String MEETING_CREATE = "meeting_create";
        String MEETING_JOIN = "meeting_join";
        String USER_JOIN_MEETING = "user_join_meeting";
        String USER_LEAVE_MEETING = "user_leave_meeting";
        String MEETING_CANCEL = "cancel_meeting";
        String MEETING_FINISH = "meeting_finish";
        String SELF_FINISH_MEETING = "self_finish_meeting";
        String SELF_LEAVE_MEETING = "self_leave_meeting";
        String PAGE_MEETING = "page_meeting";
        String MANAGE_MEMBER = "manage_member";
        String REMOVE_MEMBER = "remove_member";
        String CHANGE_HOST = "changehost";
        String MUTE_ALL = "mute_all";
        String UN_MUTE_ALL = "unmute_all";
        String INVITE = "invite";
        String USER_CHANGE_PROFILE = "user_change_profile";
        String PARAM_MEETING_TIME = "meeting_time";
        String PARAM_VALUE = "value";
        String PARAM_MEMBER_UID = "member_uid";

        String SWITCH_AUDIO = "switch_audio";
        String SWITCH_CAMERA = "switch_camera";
        String SWITCH_AUDIO_MEMBER = "switch_audio_member";
        String SWITCH_CAMERA_MEMBER = "switch_camera_member";
        String FIRST_VIDEO_DATA_RECEIVED = "first_video_data_received";
        String USER_VIDEO_STATE = "user_video_state";
        String PARAM_MEMBER_PROFILE = "member_profile";

        String FOCUS_MEMBER = "focus_member";

        /**
         * These values are the strings "1" and "0", not ints, so comparisons must use string
         * equality.
         */
        String VALUE_OPEN = "1";
        String VALUE_CLOSE = "0";

        String OPEN_MICRO = "open_micro";
        String OPEN_CAMERA = "open_camera";

        String SCREEN_SHARE = "screen_share";

        String MEMBER_SCREEN_SHARE = "member_screen_share";

    }

    /**
     * TIME, PHONE_NUM and MEETING_ID repeat the texts of the matching Report keys.
     */
    public interface UTPerformance {
        String TIME = "time";
        String PHONE_NUM = "phone";
        String MEETING_ID = "meeting_id";
        String NERTC_INIT_TIME = "nertc_init_time";
        String CREATE_MEETING_TIME = "create_meeting_time";
        String GET_MEETING_CONFIG_TIME = "get_meeting_config_time";
        String JOIN_CHANNEL_TIME = "join_channel_time";
        String GET_MEMBERS_TIME = "get_members_time";
        String JOIN_MEETING_TIME = "join_meeting_time";
        String HOST_UID = "host_uid";
        String ROOM_UID = "room_uid";
        String ROOM_CID = "room_cid";
        String FIRST_MEMBER_VIDEO_FIRST_FRAME_TIME = "first_member_video_first_frame_time";
        String MEMBER_VIDEO_FIRST_FRAME_TIME = "member_video_first_frame_time";
        String APP_CPU_PERCENT = "app_cpu_percent";
        String TOTAL_CPU_PERCENT = "total_cpu_percent";
        String MEMORY_PERCENT = "memory_percent";
        String MEMBER_VIDEO_PROFILE = "member_video_profile";
        String FRAME_RATE = "frame_rate";
    }

    public static final int SHARE_STATE_NO_SHOARE = 0;
    public static final int SHARE_STATE_SHARING = 1;

    /**
     * Mute-all and lock flags use 1 for on and 0 for off, unlike MuteStatus and HandsUpStatus,
     * which begin at 1.
     */
    public static final int AUDIO_ALL_MUTE = 1;
    public static final int AUDIO_NO_ALL_MUTE = 0;

    public static final int ACTION_LOCK_STATUS_LOCK= 1;
    public static final int ACTION_LOCK_STATUS_UNLOCK= 0;

    /**
     * DEFAULT and PRESENTER share 0, so the default layout is the presenter layout. GALLERY is 1
     * and SCREEN_SHARE is 2.
     */
    public static final int SHOW_TYPE_DEFAULT = 0;
    public static final int SHOW_TYPE_SCREEN_SHARE = 2;
    public static final int SHOW_TYPE_GALLERY = 1;
    public static final int SHOW_TYPE_PRESENTER = 0;

    public static final int ACTION_TURN_PAGE_UP = 0;
    public static final int ACTION_TURN_PAGE_DOWN = 1;

    public static final String INTENT_KEY_AUDIO_ALL_MUTE = "audioAllMute";
    public static final String INTENT_KEY_USER_ID = "userId";

    public static final String KEY_DOWNLOAD_URL = "download_url";

    public static final int START_MEETING_FAILED_REASON_SDK_NERTC_INIT = 1;
    public static final int START_MEETING_FAILED_REASON_SDK_NERTC_JOIN_CHANNEL = 2;

    /**
     * These counts are non-final, so they can be reassigned at runtime and every read sees the
     * current value. By contrast, the final constants are fixed into callers at compile time.
     */
    public static int GALLERY_PAGE_MAX_COUNT = 16;
    public static int GALLERY_PAGE_720_COUNT = 4;
    public static final int PRESENTER_MAX_COUNT_EVERY_ROW = 8;

    public static final int TYPE_CREATE = 0;
    public static final int TYPE_JOIN = 1;

    /**
     * These values match the HTTP status codes 200 OK and 404 Not Found.
     */
    public static final int RES_CODE_SUCCESS = 200;
    public static final int RES_CODE_FAILED = 404;

    public static final int NOT_LOGIN = -99;

    /**
     * Both flags start as false and are non-final, so other code can switch them on at runtime.
     */
    public static boolean openShowAudioProfile = false;
    public static boolean openShowAudioVolume = false;

    /**
     * This count is non-final like the gallery counts, so a runtime change affects every later
     * read.
     */
    public static int MAX_SUBSCRIBE_VIDEO_COUNT = 2;


    public static final int VOLUME_LOW_THRESHOLD = 10;
}
