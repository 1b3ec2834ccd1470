package com.netease.lava.nertc.sdk;

/**
 * The app's callbacks for the channel: join, leave, remote users and their media, disconnect.
 * Delivered on the main thread.
 */
public interface NERtcCallback {
    void onJoinChannel(int result, long channelId, long elapsed);

    void onLeaveChannel(int result);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onDisconnect(int reason);
}
