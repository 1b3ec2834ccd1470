package com.netease.lava.nertc.sdk.live;

/**
 * A push-stream task: its id, the push URL, server recording, the layout and audio-only or video.
 */
public class NERtcLiveStreamTaskInfo {

    public enum NERtcLiveStreamMode {
        kNERtcLsModeVideo,
        kNERtcLsModeAudio
    }

    public String taskId;
    public String url;
    public boolean serverRecordEnabled;
    public NERtcLiveStreamLayout layout;
    public NERtcLiveStreamMode liveMode = NERtcLiveStreamMode.kNERtcLsModeVideo;
}
