/*
 * Holds the local video encoding settings. The defaults are profile 2, front camera, 30 frames per
 * second and the default degradation preference; the other fields start at 0. toString prints
 * every field.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * The local video's encoding: profile, frame rates, bitrates, crop, camera and degradation.
 */
public class NERtcVideoConfig {

    public enum NERtcVideoFrameRate {
        /**
         * The only rate offered; getValue gives its number, 30.
         */
        FRAME_RATE_FPS_30(30);

        private final int value;

        NERtcVideoFrameRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The order is the engine's: the first lets the channel profile decide.
     */
    public enum NERtcDegradationPreference {
        DEGRADATION_DEFAULT,
        DEGRADATION_MAINTAIN_FRAMERATE,
        DEGRADATION_MAINTAIN_QUALITY,
        DEGRADATION_BALANCED
    }

    public int videoProfile = 2;
    public boolean frontCamera = true;
    public NERtcVideoFrameRate frameRate = NERtcVideoFrameRate.FRAME_RATE_FPS_30;
    public int minFramerate;
    public int bitrate;
    public int minBitrate;
    public int videoCropMode;
    public int colorFormat;
    public NERtcDegradationPreference degradationPrefer = NERtcDegradationPreference.DEGRADATION_DEFAULT;

    @Override
    public String toString() {
        // The enums print by constant name here, so frameRate shows FRAME_RATE_FPS_30 rather than
        // 30.
        return "{videoProfile: " + videoProfile + ", frontCamera: " + frontCamera + ", frameRate: " + frameRate
                + ", minFramerate: " + minFramerate + ", bitrate: " + bitrate + ", minBitrate: " + minBitrate
                + ", videoCropMode: " + videoCropMode + ", colorFormat: " + colorFormat
                + ", degradationPrefer: " + degradationPrefer + "}";
    }
}
