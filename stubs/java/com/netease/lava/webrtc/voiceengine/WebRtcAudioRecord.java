// Stand-in for the media layer's audio capture (WebRTC fork): holds the state callback the engine
// registers.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioRecord {

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public interface WebRtcAudioRecordStateCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);

        void onWebRtcAudioRecordOpened();

        void onWebRtcAudioRecordClosed();
    }

    private static volatile WebRtcAudioRecordStateCallback stateCallback;

    public static void setStateCallback(WebRtcAudioRecordStateCallback callback) {
        stateCallback = callback;
    }
}
