// Stand-in for the media layer's audio capture (WebRTC fork): no audio device runs here, so the state
// callback the engine registers is never called.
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

    public static void setStateCallback(WebRtcAudioRecordStateCallback callback) {
    }
}
