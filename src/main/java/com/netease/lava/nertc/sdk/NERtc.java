package com.netease.lava.nertc.sdk;

import android.content.Context;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

/**
 * The basic engine API: init and release, join and leave a channel, local audio and video,
 * video canvases, subscriptions and parameters. Methods returning int give 0 on success.
 */
public abstract class NERtc {

    public static NERtcVersion version() {
        NERtcVersion version = new NERtcVersion();
        version.versionName = "3.8.1";
        version.versionCode = ILavaRtcEngine.versionCode();
        version.buildRevision = ILavaRtcEngine.buildRevision();
        version.buildBranch = ILavaRtcEngine.buildBranch();
        version.buildDate = ILavaRtcEngine.buildDate();
        version.buildHost = ILavaRtcEngine.buildHost();
        version.buildType = ILavaRtcEngine.buildType();
        version.serverEnv = "online";
        version.engineRevision = ILavaRtcEngine.versionName() + "." + ILavaRtcEngine.webrtcRevision();
        return version;
    }

    /**
     * Throws when the context, callback or app key is missing.
     */
    public abstract void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception;

    public abstract void release();

    /**
     * token may be null, the app key then signs the request itself.
     */
    public abstract int joinChannel(String token, String channelName, long uid);

    public abstract int leaveChannel();

    public abstract int enableLocalAudio(boolean enable);

    public abstract int enableLocalVideo(boolean enable);

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int setLocalVideoConfig(NERtcVideoConfig videoConfig);

    public abstract void setParameters(NERtcParameters parameters) throws IllegalArgumentException;

    public abstract int setupLocalVideoCanvas(IVideoRender render);

    public abstract int setupRemoteVideoCanvas(IVideoRender render, long uid);

    public abstract int startVideoPreview();

    public abstract int stopVideoPreview();

    public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);

    public abstract int subscribeRemoteAudioStream(long uid, boolean subscribe);

    public abstract int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe);
}
