/*
 * Declares the statistics callbacks invoked from native code. Each is annotated @CalledByNative
 * and returns an int to its caller. Most receive a single model object from the stats package per
 * call, covering audio device, send and receive figures, bandwidth-estimation figures, channel
 * figures and system figures. An implementation is registered through
 * ILavaRtcEngine.setStatsObserver.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCStatsObserver {
    /**
     * Unlike the other callbacks, it receives plain values (uid, session name, session id and a
     * byte count) instead of a model object.
     */
    @Keep
    @CalledByNative
    int onStatsChanged(long uid, String sessionName, String sessionId, int bytes);

    @Keep
    @CalledByNative
    int onAudioDeviceStats(RTCEngineAudioDeviceStats audioDeviceStats);

    @Keep
    @CalledByNative
    int onAudioSendStats(RTCEngineAudioSendStats audioSendStats);

    @Keep
    @CalledByNative
    int onVideoSendStats(RTCEngineVideoSendStats videoSendStats);

    @Keep
    @CalledByNative
    int onAudioSendBweStats(RTCEngineAudioSendBweStats audioSendBweStats);

    @Keep
    @CalledByNative
    int onVideoSendBweStats(RTCEngineVideoSendBweStats videoSendBweStats);

    @Keep
    @CalledByNative
    int onChannelStats(RTCEngineChannelStats channelStats);

    @Keep
    @CalledByNative
    int onAudioRecvStats(RTCEngineAudioRecvStats audioStats);

    @Keep
    @CalledByNative
    int onVideoRecvStats(RTCEngineVideoRecvStats videoRecvStats);

    @Keep
    @CalledByNative
    int onVideoRecvBweStats(RTCEngineVideoRecvBweStats videoRecvBweStats);

    @Keep
    @CalledByNative
    int onSystemStats(RTCEngineSystemStats systemStats);

    /**
     * Network status arrives as an array with a separate count, rather than as one object per
     * call.
     */
    @Keep
    @CalledByNative
    int onUserNetworkStats(RTCNetworkStatus[] statuses, int count);
}
