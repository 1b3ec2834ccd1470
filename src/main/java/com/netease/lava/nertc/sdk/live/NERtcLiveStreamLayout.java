package com.netease.lava.nertc.sdk.live;

import java.util.ArrayList;

/**
 * The canvas of a push stream, its background and where each user goes.
 */
public class NERtcLiveStreamLayout {
    public int width;
    public int height;
    public int backgroundColor;
    public NERtcLiveStreamImageInfo backgroundImg;
    public ArrayList<NERtcLiveStreamUserTranscoding> userTranscodingList;
}
