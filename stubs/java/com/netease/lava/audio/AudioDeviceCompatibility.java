// Stand-in for the media layer's process-wide audio settings (recording source, playout stream,
// audio mode) that the engine and its audio device read.
package com.netease.lava.audio;

import android.media.AudioManager;
import android.media.MediaRecorder;

public class AudioDeviceCompatibility {
    public static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public static int streamType = AudioManager.STREAM_VOICE_CALL;
    public static int audioMode = AudioManager.MODE_IN_COMMUNICATION;
}
