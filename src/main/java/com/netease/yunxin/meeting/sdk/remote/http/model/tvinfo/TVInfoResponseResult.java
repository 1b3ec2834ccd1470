/*
 * Pairs an error code with the TV info model returned by a request.
 */
package com.netease.yunxin.meeting.sdk.remote.http.model.tvinfo;

public class TVInfoResponseResult {

    /**
     * 错误码
     */
    public int code;
    /**
     * 返回的 TV 信息
     */
    public TVInfoResponseModel responseModel;
}
