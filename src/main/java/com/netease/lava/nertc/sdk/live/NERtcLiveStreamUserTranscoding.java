package com.netease.lava.nertc.sdk.live;

/**
 * A user's place on the push-stream canvas and which of the user's media is pushed.
 */
public class NERtcLiveStreamUserTranscoding {

    /**
     * The order is the server's: the ordinal is sent.
     */
    public enum NERtcLiveStreamVideoScaleMode {
        kNERtcLsModeVideoScaleFit,
        kNERtcLsModeVideoScaleCropFill
    }

    public long uid;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean audioPush = true;
    public boolean videoPush = true;
    public NERtcLiveStreamVideoScaleMode adaption = NERtcLiveStreamVideoScaleMode.kNERtcLsModeVideoScaleFit;
}
