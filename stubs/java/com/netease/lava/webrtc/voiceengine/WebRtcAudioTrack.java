// Stand-in for the media layer's audio playout (WebRTC fork): no audio device runs here, so the state
// callback the engine registers is never called.
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface WebRtcAudioTrackStateCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);

        void onWebRtcAudioTrackOpened();

        void onWebRtcAudioTrackClosed();
    }

    public static void setStateCallback(WebRtcAudioTrackStateCallback callback) {
    }
}
