package com.netease.yunxin.meeting.sdk.constant;

/**
 * 会议SDK内部错误码定义
 */

public class InnerErrorCode {
    /**
     * token错误
     */
    public static final int TOKEN_ERROR = 401;
}
