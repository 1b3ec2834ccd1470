/*
 * Holds one raise-hand record; MemberInfo writes and reads it as an object with keys handsUpType,
 * handsUpTime and status inside the handsUps array.
 */
package com.netease.yunxin.meeting.sdk.model;

public class HandsUp {
    /**
     * Values follow the codes in HandsUpSubType, 1 to 4.
     */
    public int handsUpType;      //举手操作的type，1：视频举手、2：视频举手放下、3：拒绝音频举手、4：同意音频举手
    public long handsUpTime;          //举手操作的时间（时间戳）
    public int status;                //举手状态 0：没有举手，1：举手

    public long getHandsUpTime() {
        return handsUpTime;
    }

    public void setHandsUpTime(long handsUpTime) {
        this.handsUpTime = handsUpTime;
    }

    public int getHandsUpType() {
        return handsUpType;
    }

    public void setHandsUpType(int handsUpType) {
        this.handsUpType = handsUpType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
