package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.impl.RtcParameters;

/**
 * Engine settings set before init or join. Each key is checked for its type and allowed values as
 * it is set.
 */
public class NERtcParameters {
    public static final String KEY_AUTO_SUBSCRIBE_AUDIO = RtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO;
    public static final String KEY_VIDEO_LOCAL_PREVIEW_MIRROR = RtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR;
    public static final String KEY_SERVER_RECORD_AUDIO = RtcParameters.KEY_SERVER_RECORD_AUDIO;
    public static final String KEY_SERVER_RECORD_VIDEO = RtcParameters.KEY_SERVER_RECORD_VIDEO;
    public static final String KEY_SERVER_RECORD_SPEAKER = RtcParameters.KEY_SERVER_RECORD_SPEAKER;
    public static final String KEY_SERVER_RECORD_MODE = RtcParameters.KEY_SERVER_RECORD_MODE;
    public static final String KEY_VIDEO_ENCODE_MODE = RtcParameters.KEY_VIDEO_ENCODE_MODE;
    public static final String KEY_VIDEO_DECODE_MODE = RtcParameters.KEY_VIDEO_DECODE_MODE;
    public static final String KEY_PUBLISH_SELF_STREAM = RtcParameters.KEY_PUBLISH_SELF_STREAM;
    public static final String KEY_VIDEO_SEND_MODE = RtcParameters.KEY_VIDEO_SEND_MODE;

    private final RtcParameters parameters = new RtcParameters();

    /**
     * Throws IllegalArgumentException for an unknown key, a value of the wrong type or a value
     * the key does not allow.
     */
    public void set(String key, Object value) {
        parameters.setObject(key, value);
    }

    public boolean getBoolean(String key) {
        return parameters.getBoolean(key);
    }

    public int getInteger(String key) {
        return parameters.getInteger(key);
    }

    public String getString(String key) {
        return parameters.getString(key);
    }

    public RtcParameters getRawParameters() {
        return parameters;
    }
}
