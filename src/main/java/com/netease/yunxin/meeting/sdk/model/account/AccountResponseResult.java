/*
 * Pairs a numeric result code with returned account data.
 */
package com.netease.yunxin.meeting.sdk.model.account;

public class AccountResponseResult {

    /**
     * 错误码
     */
    public int code;

    /**
     * 创建/登录成功返回的数据
     */
    public AccountResponseModel ret;
}
