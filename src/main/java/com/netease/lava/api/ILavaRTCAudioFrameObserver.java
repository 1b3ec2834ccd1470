/*
 * Two callbacks, invoked from native code, that hand over an RTCAudioFrame for recorded audio and
 * for audio about to be played back.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCAudioFrameObserver {

    @Keep
    @CalledByNative
    void onAudioFrameDidRecord(RTCAudioFrame frame);

    @Keep
    @CalledByNative
    void onAudioFrameWillPlayback(RTCAudioFrame frame);


}
