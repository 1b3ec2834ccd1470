// Stand-in for the media layer's audio helpers: names of AudioManager modes.
package com.netease.lava.audio;

import android.media.AudioManager;

public class AudioDeviceUtils {

    public static String audioModeToString(int mode) {
        switch (mode) {
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
            default:
                return "MODE_INVALID(" + mode + ")";
        }
    }
}
