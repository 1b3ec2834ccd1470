/*
 * Holds a pairing code with its lifetime and the moment it was received, and checks whether it is
 * still usable.
 */
package com.netease.yunxin.meeting.sdk.model;

import android.text.TextUtils;

public class PairCodeInfo {

    public String pairingCode;
    public long pairingCodeExpireTime;
    public long timeStamp;

    public PairCodeInfo(String pairingCode, long pairingCodeExpireTime) {
        this(pairingCode, pairingCodeExpireTime, System.currentTimeMillis());
    }

    public PairCodeInfo(String pairingCode, long pairingCodeExpireTime, long timeStamp) {
        this.pairingCode = pairingCode;
        this.pairingCodeExpireTime = pairingCodeExpireTime;
        // Stored in seconds, so getTimeStamp returns seconds even though the constructor takes
        // milliseconds.
        this.timeStamp = timeStamp / 1000;
    }

    public boolean checkValid() {
        // Requires a non-empty code and a positive lifetime, then compares elapsed seconds with
        // pairingCodeExpireTime; for example, stored at 1000 s with lifetime 300, it stays valid
        // until the clock reaches 1299 s.
        return !TextUtils.isEmpty(pairingCode)
                && pairingCodeExpireTime > 0
                && (System.currentTimeMillis() / 1000 - timeStamp) < pairingCodeExpireTime;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    public long getPairingCodeExpireTime() {
        return pairingCodeExpireTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "PairCodeInfo{" +
                "pairingCode='" + pairingCode + '\'' +
                ", pairingCodeExpireTime=" + pairingCodeExpireTime +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
