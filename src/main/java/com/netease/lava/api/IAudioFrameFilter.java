package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;

/**
 * Sees each recorded frame before it is sent and each frame before it is played.
 */
public interface IAudioFrameFilter {
    void onAudioFrameDidRecord(RTCAudioFrame frame);

    void onAudioFrameWillPlayback(RTCAudioFrame frame);
}
