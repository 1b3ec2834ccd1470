package com.netease.lava.nertc.sdk.audio;

/**
 * A sound effect played into the call: path, plays (0 or less loops forever), sending and local
 * playback with their volumes (0-100).
 */
public class NERtcCreateAudioEffectOption {
    public String path;
    public int loopCount = 1;
    public boolean sendEnabled = true;
    public int sendVolume = 100;
    public boolean playbackEnabled = true;
    public int playbackVolume = 100;

    @Override
    public String toString() {
        return "{path: " + path + ", loopCount: " + loopCount + ", sendEnabled: " + sendEnabled + ", sendVolume: "
                + sendVolume + ", playbackEnabled: " + playbackEnabled + ", playbackVolume: " + playbackVolume + "}";
    }
}
