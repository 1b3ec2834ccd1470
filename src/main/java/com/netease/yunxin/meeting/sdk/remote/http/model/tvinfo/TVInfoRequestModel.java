/*
 * Carries a single pairing code, set through the constructor, for a TV info request.
 */
package com.netease.yunxin.meeting.sdk.remote.http.model.tvinfo;

public class TVInfoRequestModel {

    public TVInfoRequestModel(String pairCode) {
        this.pairCode = pairCode;
    }

    /**
     * 配对码
     */
    public String pairCode;
}
