/*
 * Pairs a numeric error code with the login user details returned.
 */
package com.netease.yunxin.meeting.sdk.remote.http.model.login;

public class LoginResponseResult {
    /**
     * code：错误码
     */
    public int code;
    /**
     * 返回用户信息
     */
    public LoginResponseModel responseModel;
}
