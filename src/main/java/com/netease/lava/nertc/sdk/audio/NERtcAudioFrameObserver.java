package com.netease.lava.nertc.sdk.audio;

/**
 * Receives captured and played frames in the formats requested through
 * setRecordingAudioFrameParameters and setPlaybackAudioFrameParameters.
 */
public interface NERtcAudioFrameObserver {

    /**
     * recordFrame帧数据回调
     *
     * @param frame audio帧数据
     */
    public void onRecordFrame(NERtcAudioFrame frame);

    /**
     * playbackFrame帧数据回调
     *
     * @param frame audio帧数据
     */
    public void onPlaybackFrame(NERtcAudioFrame frame);

}
