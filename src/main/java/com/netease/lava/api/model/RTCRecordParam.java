/*
 * Describes the recording setup for a call participant: whether it is host or caller, which media
 * are recorded, a record type code and a layout string. Native code reads it through the annotated
 * getters. The setters are plain Java, and toString formats every field for logging.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * callee record param
 */
public class RTCRecordParam {
    /**
     * The booleans start as false, recordType as 0 and layout as null until they are set.
     */
    public boolean host;
    public boolean caller;
    public boolean supportVideoRecord;
    public boolean supportAudioRecord;
    public int recordType;
    public String layout;

    public RTCRecordParam() {

    }

    @CalledByNative
    @Keep
    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    @CalledByNative
    @Keep
    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    @CalledByNative
    @Keep
    public boolean isSupportVideoRecord() {
        return supportVideoRecord;
    }

    public void setSupportVideoRecord(boolean supportVideoRecord) {
        this.supportVideoRecord = supportVideoRecord;
    }

    @CalledByNative
    @Keep
    public boolean isSupportAudioRecord() {
        return supportAudioRecord;
    }

    public void setSupportAudioRecord(boolean supportAudioRecord) {
        this.supportAudioRecord = supportAudioRecord;
    }

    @CalledByNative
    @Keep
    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    @CalledByNative
    @Keep
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        // Prints null for an unset layout. For example, setting only host to true gives
        // RTCRecordParam{ host=true, caller=false, supportVideoRecord=false,
        // supportAudioRecord=false, recordType=0, layout=null}.
        return "RTCRecordParam{" +
                " host=" + host +
                ", caller=" + caller +
                ", supportVideoRecord=" + supportVideoRecord +
                ", supportAudioRecord=" + supportAudioRecord +
                ", recordType=" + recordType +
                ", layout=" + layout +
                '}';
    }
}
