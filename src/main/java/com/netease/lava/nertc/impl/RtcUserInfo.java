/*
 * Mutable per-user state for a call: user id, preview, start, subscribe and mute flags, publish,
 * subscribe and screen profiles, the render target, up and down status, frame-rate counters, video
 * source id and config. clear() restores each field it lists to its declared initial value so the
 * object can be reused. isSpeakerphoneOn is not among them and keeps its value.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

public class RtcUserInfo {
    public long userId = -1;
    public boolean isVideoPreview;
    public boolean isAudioStarted;
    public boolean isVideoStarted;

    public boolean isAudioSubscribed;
    public boolean isVideoSubscribed;
    public boolean isAudioMuted;
    public boolean isVideoMuted;

    public int videoPubProfile = 2;
    public int videoSubProfile = 2;
    public int screenProfile = -1;
    public int maxProfile = -1;

    public IVideoRender videoRender;

    public int upStatus = 0;
    public int downStatus = 0;

    public boolean isSpeakerphoneOn;

    public int renderFps;
    public int toRenderFps;

    public String videoSourceId = "video-default";

    public NERtcVideoConfig videoConfig;

    public void clear() {
        userId = -1L;
        isVideoPreview = false;
        isAudioStarted = false;
        isVideoStarted = false;
        isAudioSubscribed = false;
        isVideoSubscribed = false;
        isAudioMuted = false;
        isVideoMuted = false;
        videoPubProfile = 2;
        videoSubProfile = 2;
        maxProfile = -1;
        screenProfile = -1;
        videoRender = null;
        upStatus = 0;
        downStatus = 0;
        renderFps = 0;
        toRenderFps = 0;
        videoSourceId = "video-default";
        videoConfig = null;
    }
}
