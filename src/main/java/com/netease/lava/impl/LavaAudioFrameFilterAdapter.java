/*
 * Forwards recorded audio frames and audio frames about to play to an IAudioFrameFilter, so a
 * filter can be used wherever an ILavaRTCAudioFrameObserver is expected.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.model.RTCAudioFrame;

public class LavaAudioFrameFilterAdapter implements ILavaRTCAudioFrameObserver {
    /**
     * May be null, in which case each callback does nothing.
     */
    public final IAudioFrameFilter filter;

    public LavaAudioFrameFilterAdapter(IAudioFrameFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onAudioFrameDidRecord(RTCAudioFrame rtcAudioFrame) {
        if(filter != null)
            filter.onAudioFrameDidRecord(rtcAudioFrame);
    }

    @Override
    public void onAudioFrameWillPlayback(RTCAudioFrame rtcAudioFrame) {
        if(filter != null)
            filter.onAudioFrameWillPlayback(rtcAudioFrame);
    }
}
