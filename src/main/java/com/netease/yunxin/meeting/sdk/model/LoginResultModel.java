/*
 * Holds the credentials and app keys returned by a login, covering the meeting account, the IM
 * account and the audio/video app key.
 */
package com.netease.yunxin.meeting.sdk.model;

public class LoginResultModel {
    /**
     * 登陆登出使用的appkey
     */
    public String appKey;
    /**
     * 应用下唯一用户ID
     */
    public String accountId;
    /**
     * 应用分配的账号（创建者）对应的token
     */
    public String accountToken;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 网易云信IM云端分配的accid。
     */
    public String imAccid;
    /**
     * 网易云信IM云端维护的用户登录令牌
     */
    public String imToken;
    /**
     * im后台分配的im使用appkey
     */
    public String imAppKey;

    /**
     * 网易云信音视频通话分配的AppKey
     */
    public String nrtcAppKey;

    /**
     * Parameters come in a different order from the fields: imAppKey precedes imAccid and imToken,
     * so positional callers must follow this signature.
     */
    public LoginResultModel(String appKey, String accountId, String accountToken, String nickname, String imAppKey, String imAccid, String imToken, String nrtcAppKey) {
        this.appKey = appKey;
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.nickname = nickname;
        this.imAppKey = imAppKey;
        this.imAccid = imAccid;
        this.imToken = imToken;
        this.nrtcAppKey = nrtcAppKey;
    }
}
