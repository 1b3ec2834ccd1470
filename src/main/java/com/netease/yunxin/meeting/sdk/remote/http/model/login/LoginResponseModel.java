package com.netease.yunxin.meeting.sdk.remote.http.model.login;

/**
 * Login reply fields. Each is a public String and stays null until assigned, so read them only
 * after checking for null.
 */
public class LoginResponseModel {

    /**
     * token：token code
     */
    public String accountToken;
    /**
     * accountId：账号id
     */
    public String accountId;
    /**
     * 用户在 IM 系统内的 accid
     */
    public String imAccid;
    /**
     * 用户在 IM 系统内的 token
     */
    public String imToken;
    /**
     * 用户自己的个人会议号
     */
    public String personalMeetingId;
    /**
     * IM APPkey
     */
    public String imAppKey;
    public String appKey;
    /**
     * 音视频APPkey
     */
    public String nrtcAppKey;
}
