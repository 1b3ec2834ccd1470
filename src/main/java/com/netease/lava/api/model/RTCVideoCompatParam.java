/*
 * Holds codec compatibility settings as ten String fields, each with a getter and a setter. Even
 * flag-like settings are kept as text, so code that reads them gets strings such as "0" rather
 * than numbers or booleans. Setters store the argument as given, so null or any other text can
 * replace a default.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCVideoCompatParam {
    /**
     * TAG is static and not final, so it is shared by all instances, and nothing in this class
     * reads it.
     */
    public static String TAG = "RTCVideoCompatParam";
    /**
     * The defaults are preset "quality1", profile "baseline", and "0" for every other field. A
     * freshly constructed object therefore already returns a non-null value from each getter.
     */
    public String preset = "quality1";
    public String profile = "baseline";
    public String hwcodec = "0";
    public String reserve1 = "0";
    public String reserve2 = "0";
    public String reserve3 = "0";
    public String reserve4 = "0";
    public String reserve5 = "0";
    public String reserve6 = "0";
    public String postTreatment = "0";

    @CalledByNative
    @Keep
    public String getHwcodec() {
        return hwcodec;
    }

    @CalledByNative
    @Keep
    public String getPostTreatment() {
        return postTreatment;
    }

    @CalledByNative
    @Keep
    public String getPreset() {
        return preset;
    }

    @CalledByNative
    @Keep
    public String getProfile() {
        return profile;
    }

    @CalledByNative
    @Keep
    public String getReserve1() {
        return reserve1;
    }

    @CalledByNative
    @Keep
    public String getReserve2() {
        return reserve2;
    }

    @CalledByNative
    @Keep
    public String getReserve3() {
        return reserve3;
    }

    @CalledByNative
    @Keep
    public String getReserve4() {
        return reserve4;
    }

    @CalledByNative
    @Keep
    public String getReserve5() {
        return reserve5;
    }

    @CalledByNative
    @Keep
    public String getReserve6() {
        return reserve6;
    }

    @CalledByNative
    @Keep
    public void setHwcodec(String hwcodec) {
        this.hwcodec = hwcodec;
    }

    @CalledByNative
    @Keep
    public void setPostTreatment(String postTreatment) {
        this.postTreatment = postTreatment;
    }

    @CalledByNative
    @Keep
    public void setPreset(String preset) {
        this.preset = preset;
    }

    @CalledByNative
    @Keep
    public void setProfile(String profile) {
        this.profile = profile;
    }

    @CalledByNative
    @Keep
    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    @CalledByNative
    @Keep
    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    @CalledByNative
    @Keep
    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    @CalledByNative
    @Keep
    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    @CalledByNative
    @Keep
    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }

    @CalledByNative
    @Keep
    public void setReserve6(String reserve6) {
        this.reserve6 = reserve6;
    }
}
