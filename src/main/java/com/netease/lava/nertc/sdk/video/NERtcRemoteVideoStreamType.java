package com.netease.lava.nertc.sdk.video;

/**
 * Which of a remote user's streams to subscribe: the main or the small one.
 */
public enum NERtcRemoteVideoStreamType {
    kNERtcRemoteVideoStreamTypeHigh,
    kNERtcRemoteVideoStreamTypeLow
}
