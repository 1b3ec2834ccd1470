package com.netease.lava.nertc.sdk.stats;

/**
 * Call statistics, delivered once per stats round on the main thread.
 */
public interface NERtcStatsObserver {
    void onRtcStats(NERtcStats stats);

    void onLocalAudioStats(NERtcAudioSendStats stats);

    void onRemoteAudioStats(NERtcAudioRecvStats[] statsArray);

    void onLocalVideoStats(NERtcVideoSendStats stats);

    void onRemoteVideoStats(NERtcVideoRecvStats[] statsArray);

    void onNetworkQuality(NERtcNetworkQualityInfo[] statsArray);
}
