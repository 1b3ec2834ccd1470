/*
 * Holds TV identifiers, IM account and app key from a TV info response.
 */
package com.netease.yunxin.meeting.sdk.remote.http.model.tvinfo;

public class TVInfoResponseModel {

    public String tvUserId;
    public String tvAccountId;
    public String imAccid;
    public String appKey;
}
