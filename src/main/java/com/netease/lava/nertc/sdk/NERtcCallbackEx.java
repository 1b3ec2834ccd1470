/*
 * Extends the basic channel callbacks with every other event the app can receive. These cover
 * errors and warnings, rejoining and connection changes, and first media arrival and decoding per
 * user. They also cover remote mute and profile updates, volume indications, audio and video
 * device changes, camera focus and exposure areas, music mixing, sound effects and push-stream
 * state. An implementer has to provide each method of both interfaces.
 */
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * The full set of the app's callbacks: errors, reconnection, first media, remote mute and profile
 * changes, volumes, devices, mixing and live streaming.
 */
public interface NERtcCallbackEx extends NERtcCallback {
    void onError(int code);

    void onWarning(int code);

    void onReJoinChannel(int result, long channelId);

    void onReconnectingStart();

    void onConnectionStateChanged(int state, int reason);

    void onConnectionTypeChanged(int newConnectionType);

    void onFirstAudioDataReceived(long uid);

    void onFirstVideoDataReceived(long uid);

    void onFirstAudioFrameDecoded(long uid);

    /**
     * Unlike the other first-media events, this one also gives the decoded frame's width and
     * height.
     */
    void onFirstVideoFrameDecoded(long uid, int width, int height);

    void onUserAudioMute(long uid, boolean muted);

    void onUserVideoMute(long uid, boolean muted);

    void onUserVideoProfileUpdate(long uid, int maxProfile);

    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onLocalAudioVolumeIndication(int volume);

    void onAudioDeviceChanged(int selected);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onVideoDeviceStageChange(int deviceState);

    void onCameraFocusChanged(Rect rect);

    void onCameraExposureChanged(Rect rect);

    void onAudioMixingStateChanged(int reason);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onAudioEffectFinished(int effectId);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);
}
