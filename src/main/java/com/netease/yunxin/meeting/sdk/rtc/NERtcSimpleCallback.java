/*
 * Gives each NERtcCallbackEx method listed here an empty body. Listening code can extend it and
 * override only the engine events it needs, and every other event is ignored. Nothing is stored or
 * forwarded, and each method returns without side effects.
 */
package com.netease.yunxin.meeting.sdk.rtc;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * The class is concrete rather than abstract, so an instance can also be registered directly as a
 * listener that ignores all engine events.
 */
public class NERtcSimpleCallback implements NERtcCallbackEx {
    /**
     * Parameter names such as i, l and l1 are positional only; check the interface declaration for
     * their meaning before overriding.
     */
    @Override
    public void onJoinChannel(int i, long l, long l1) {

    }

    @Override
    public void onLeaveChannel(int i) {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onUserJoined(long l) {

    }

    @Override
    public void onUserLeave(long l, int i) {

    }

    @Override
    public void onUserAudioStart(long l) {

    }

    @Override
    public void onUserAudioStop(long l) {

    }

    @Override
    public void onUserVideoStart(long l, int i) {

    }

    @Override
    public void onUserVideoStop(long l) {

    }

    @Override
    public void onFirstVideoFrameDecoded(long uid, int width, int height) {

    }

    /**
     * The empty body means per-user remote volume arrays are dropped unless a subclass overrides
     * this.
     */
    @Override
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] infoArray, int totalVolume) {

    }

    @Override
    public void onLocalAudioVolumeIndication(int i) {

    }

    @Override
    public void onDisconnect(int i) {

    }

    @Override
    public void onReJoinChannel(int i, long l) {

    }

    @Override
    public void onReconnectingStart() {

    }

    @Override
    public void onConnectionTypeChanged(int i) {

    }

    @Override
    public void onFirstAudioDataReceived(long l) {

    }

    @Override
    public void onFirstVideoDataReceived(long l) {

    }

    @Override
    public void onFirstAudioFrameDecoded(long l) {

    }

    @Override
    public void onVideoDeviceStageChange(int i) {

    }

    @Override
    public void onCameraFocusChanged(Rect rect) {

    }

    @Override
    public void onCameraExposureChanged(Rect rect) {

    }

    @Override
    public void onAudioDeviceStateChange(int i, int i1) {

    }

    @Override
    public void onAudioDeviceChanged(int i) {

    }

    @Override
    public void onAudioMixingStateChanged(int i) {

    }

    @Override
    public void onAudioMixingTimestampUpdate(long l) {

    }

    @Override
    public void onAudioEffectFinished(int i) {

    }

    @Override
    public void onUserAudioMute(long l, boolean b) {

    }

    @Override
    public void onUserVideoMute(long l, boolean b) {

    }

    @Override
    public void onUserVideoProfileUpdate(long l, int i) {

    }

    @Override
    public void onWarning(int warn) {

    }

    @Override
    public void onLiveStreamState(String taskId, String url, int liveState) {

    }

    /**
     * Connection state changes are ignored here as well, so reconnect handling has to come from an
     * override.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {

    }
}
