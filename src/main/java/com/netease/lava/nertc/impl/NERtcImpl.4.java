package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticAudioDeviceStats;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticChannelStats;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticSystemInfo;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback {

    public NERtcCallback mCallback;
    public ILavaRtcEngine mRtcEngine;
    public RtcCameraParam mCameraParam;

    // rtc info
    public volatile int mStatus;
    public String mRoomServerToken;
    public String mMediaServer;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    public long mChannelId;

    // rtc params
    public boolean mMultiMode = true; // true: 多人模式， false: p2p模式
    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public boolean mAutoStartAudio = true;
    public boolean mAutoSubscribeAudio = true;
    public boolean mEnableDualStream = true;
    public boolean mIsExternalVideoSource;
    public boolean mIsAudioLevelCallback = false;

    // stats
    public NERtcStatsObserver mStatsObserver;
    public StatisticBean mStatisticCur;

    // audio ear back
    public RtcAudioTask mAudioEarBackTask;

    public RtcConfig rtcConfig;
    public int tryServerIndex = 0;


    ///////////////////////////////////////////////////////////////
    /////////////////////////   stats   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    private void statsToObserver() {
        // Any exception is logged and dropped. Callbacks made before it stay delivered, and the
        // later ones are not sent for this round.
        try {
            if (mStatsObserver == null || mStatisticCur == null) {
                return;
            }
            StatisticChannelStats statisticChannelStats = mStatisticCur.getChannelStats();
            StatisticSystemInfo statisticSystemInfo = mStatisticCur.getSystemInfo();
            if (statisticChannelStats == null || statisticSystemInfo == null) {
                return;
            }

            NERtcStats stats = new NERtcStats();

            stats.cpuTotalUsage = statisticSystemInfo.cpuTotalUsage;
            stats.memoryAppUsageRatio = statisticSystemInfo.appMemoryLoad;
            stats.memoryTotalUsageRatio = statisticSystemInfo.memoryLoad;
            stats.memoryAppUsageInKBytes = statisticSystemInfo.appMemoryUsage;
            stats.cpuAppUsage = statisticSystemInfo.cpuAppUsage;

            stats.totalDuration = statisticChannelStats.totalDuration;
            stats.txBytes = statisticChannelStats.txBytes;
            stats.txAudioBytes = statisticChannelStats.txAudioBytes;
            stats.txVideoBytes = statisticChannelStats.txVideoBytes;
            stats.rxBytes = statisticChannelStats.rxBytes;
            stats.rxAudioBytes = statisticChannelStats.rxAudioBytes;
            stats.rxVideoBytes = statisticChannelStats.rxVideoBytes;
            stats.txAudioKBitRate = statisticChannelStats.txAudioKBitRate;
            stats.rxAudioKBitRate = statisticChannelStats.rxAudioKBitRate;
            stats.txVideoKBitRate = statisticChannelStats.txVideoKBitRate;
            stats.rxVideoKBitRate = statisticChannelStats.rxVideoKBitRate;

            stats.upRtt = statisticChannelStats.upRtt;
            stats.downRtt = statisticChannelStats.downRtt;

            stats.rxAudioPacketLossRate = statisticChannelStats.rxAudioPacketLossRate;
            stats.rxVideoPacketLossRate = statisticChannelStats.rxVideoPacketLossRate;
            stats.rxAudioPacketLossSum = statisticChannelStats.rxAudioPacketLossSum;
            stats.rxVideoPacketLossSum = statisticChannelStats.rxVideoPacketLossSum;
            stats.rxAudioJitter = statisticChannelStats.rxAudioJitter;
            stats.rxVideoJitter = statisticChannelStats.rxVideoJitter;

            // 上行本地音视频流
            StatisticTx statisticTx = mStatisticCur.getStatisticTx();
            NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
            NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();
            if (statisticTx != null) {
                StatisticTx.AudioTxStats audioTxStats = statisticTx.audioTxStats;
                StatisticTx.VideoTxStats videoTxStats = statisticTx.videoTxStats;
                if (audioTxStats != null) {
                    stats.txAudioPacketLossRate = audioTxStats.packetsLostRate;
                    stats.txAudioPacketLossSum = audioTxStats.packetsLost;
                    stats.txAudioJitter = audioTxStats.jitterMs;

                    audioSendStats.rtt = audioTxStats.rtt;
                    // A muted sender reports volume 0 whatever the capture level is.
                    audioSendStats.volume = mUserSelf.isAudioMuted ? 0 : audioTxStats.capVolume;
                    // Converts bytes per second to kbps with integer truncation: 16000 B/s gives
                    // 128, and 999 B/s gives 7.
                    audioSendStats.kbps = audioTxStats.bytesSentPerSec * 8 / 1000;
                    audioSendStats.lossRate = audioTxStats.packetsLostRate;
                }
                if (statisticTx.videoTxStats != null) {
                    stats.txVideoPacketLossRate = statisticTx.videoTxStats.packetsLostRate;
                    stats.txVideoPacketLossSum = statisticTx.videoTxStats.packetsLost;
                    stats.txVideoJitter = statisticTx.videoTxStats.jitterMs;

                    videoSendStats.width = videoTxStats.width;
                    videoSendStats.height = videoTxStats.height;
                    videoSendStats.sendBitrate = videoTxStats.bytesSentPerSec * 8 / 1000;
                    videoSendStats.encoderOutputFrameRate = videoTxStats.framerate;
                    videoSendStats.captureFrameRate = videoTxStats.captureFrameRate;
                    // Divides the encoder target by 1000, e.g. 800000 becomes 800.
                    videoSendStats.targetBitrate = videoTxStats.targetEncBitrate / 1000;
                    videoSendStats.sentFrameRate = videoTxStats.framerate;
                    videoSendStats.renderFrameRate = mUserSelf.renderFps;
                }

            }
            StatisticAudioDeviceStats statisticAudioDeviceStats =
                    mStatisticCur.getRecordAudioDeviceStats();
            if (statisticAudioDeviceStats != null) {
                audioSendStats.numChannels = statisticAudioDeviceStats.channels;
                // Multiplied by 1000, e.g. a device value of 48 is reported as 48000.
                audioSendStats.sentSampleRate =
                        statisticAudioDeviceStats.sampleRate * 1000;
            }
            // Local stats are delivered even when send or device stats were absent. In that case
            // the objects keep their default values.
            mStatsObserver.onRtcStats(stats);
            mStatsObserver.onLocalAudioStats(audioSendStats);
            mStatsObserver.onLocalVideoStats(videoSendStats);

            LongSparseArray<StatisticRx> statisticRxSparseArray =
                    mStatisticCur.getStatisticRxSparseArray();
            int rxCount = statisticRxSparseArray != null ? statisticRxSparseArray.size() : 0;
            NERtcAudioRecvStats[] recvAudioStatsArray = null;
            NERtcVideoRecvStats[] videoRecvStatsArray = null;
            // With no remote stats both arrays stay null and the remote callbacks below are
            // skipped.
            if (rxCount > 0) {
                recvAudioStatsArray = new NERtcAudioRecvStats[rxCount];
            }
            if (rxCount > 0) {
                videoRecvStatsArray = new NERtcVideoRecvStats[rxCount];
            }
            for (int i = 0; i < rxCount; i++) {
                long uid = statisticRxSparseArray.keyAt(i);
                StatisticRx statisticRx = statisticRxSparseArray.valueAt(i);

                // 远端视频
                NERtcVideoRecvStats videoRecvStats = new NERtcVideoRecvStats();
                StatisticRx.VideoRxStats videoRxStats = statisticRx.videoRxStats;
                videoRecvStats.uid = uid;
                if (videoRxStats != null) {

                    videoRecvStats.fps = videoRxStats.framerate;
                    videoRecvStats.width = videoRxStats.width;
                    videoRecvStats.height = videoRxStats.height;
                    videoRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec * 8 / 1000;
                    videoRecvStats.packetLossRate = videoRxStats.packetLossRate;
                    videoRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
                    videoRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
                    videoRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
                    videoRecvStats.frozenRate = videoRxStats.frozenRate;
                }
                videoRecvStatsArray[i] = videoRecvStats;

                // 远端音频
                NERtcAudioRecvStats recvAudioStats = new NERtcAudioRecvStats();
                StatisticRx.AudioRxStats audioRxStats = statisticRx.audioRxStats;
                recvAudioStats.uid = uid;
                if (audioRxStats != null) {
                    recvAudioStats.volume = audioRxStats.outputLevel;
                    recvAudioStats.kbps = audioRxStats.bytesRecvPerSec * 8 / 1000;
                    recvAudioStats.lossRate = audioRxStats.packetsLostRate;
                    recvAudioStats.totalFrozenTime = audioRxStats.totalFrozenTime;
                    recvAudioStats.frozenRate = audioRxStats.frozenRate;
                }
                recvAudioStatsArray[i] = recvAudioStats;
            }
            if (rxCount > 0) {
                mStatsObserver.onRemoteAudioStats(recvAudioStatsArray);
                mStatsObserver.onRemoteVideoStats(videoRecvStatsArray);
            }

            // Slot 0 always holds the local user and remote users follow at i + 1. The array is
            // therefore one longer than the remote user list, even when that list is empty.
            NERtcNetworkQualityInfo[] networkQualityInfos =
                    new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
            NERtcNetworkQualityInfo info =
                    new NERtcNetworkQualityInfo();
            info.userId = mUserSelf.userId;
            info.upStatus = mUserSelf.upStatus;
            info.downStatus = mUserSelf.downStatus;
            networkQualityInfos[0] = info;

            for (int i = 0; i < mUserSparseArray.size(); i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                NERtcNetworkQualityInfo networkQualityInfo = new NERtcNetworkQualityInfo();
                networkQualityInfo.userId = userInfo.userId;
                networkQualityInfo.upStatus = userInfo.upStatus;
                networkQualityInfo.downStatus = userInfo.downStatus;
                networkQualityInfos[i + 1] = networkQualityInfo;
            }
            mStatsObserver.onNetworkQuality(networkQualityInfos);
        } catch (Exception e) {
            Trace.w("NERtcImpl", "statsToObserver failed: " + e.getMessage());
        }
    }

    private int stopLocalAudio() {
        Trace.i("NERtcImpl", "stopLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalAudio failed rtcEngine is null");
            return -700;
        }
        // Only started audio is stopped. Otherwise 0 is returned without an engine call.
        if (mUserSelf.isAudioStarted) {
            // Both flags are cleared before the engine call, so local state reads stopped even if
            // stopAudio reports an error. A later start therefore does not begin muted.
            mUserSelf.isAudioMuted = mUserSelf.isAudioStarted = false;
            mCameraParam = null;
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            return engineCodeToRtcCode(mRtcEngine.stopAudio());
        }
        return 0;
    }

    private int stopLocalVideo() {
        Trace.i("NERtcImpl", "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalVideo failed rtcEngine is null");
            return -700;
        }
        // Only started video is stopped. Otherwise 0 is returned without an engine call.
        if (mUserSelf.isVideoStarted) {
            mUserSelf.isVideoMuted = mUserSelf.isVideoStarted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            return engineCodeToRtcCode(stopLocalVideoInternal());
        }
        return 0;
    }

    /**
     * 停止本地视频采集，外部视频源时同时释放外部采集器
     */
    private int stopLocalVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        // With an external video source, the capturer is released before the engine stops video.
        if (mIsExternalVideoSource) {
            releaseExternalCapturer();
        }
        return mRtcEngine.stopVideo();
    }


    /**
     * 采集、订阅状态恢复
     */
    private int tryMuteAudioInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        // Returns 0 when the user is not muted, so the engine mute is reapplied only if it was set
        // before.
        int ret = 0;
        if (mUserSelf.isAudioMuted) {
            ret = mRtcEngine.muteAudio();
            Trace.i("NERtcImpl", "muteAudio , ret : " + ret);
        }
        return ret;
    }

    private int tryMuteVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        int ret = 0;
        if (mUserSelf.isVideoMuted) {
            ret = mRtcEngine.muteVideo();
            Trace.i("NERtcImpl", "muteVideo , ret : " + ret);
        }
        return ret;
    }


    private void tryReSubscribeAudio(long userId) {
        if (mRtcEngine == null) {
            return;
        }
        RtcUserInfo userInfo = mUserSparseArray.get(userId);
        boolean isSubAudio = userInfo != null && userInfo.isAudioSubscribed;
        // Resubscribes when automatic subscription is on or the user had subscribed before. It
        // records the subscription, so the next recovery repeats it.
        if (mAutoSubscribeAudio || isSubAudio) {
            if (userInfo != null) {
                userInfo.isAudioSubscribed = true;
            }
            mRtcEngine.subscribeAudio(userId);
        }
    }

    private void tryReSubscribeVideo(long userId) {
        RtcUserInfo userInfo = mUserSparseArray.get(userId);
        boolean isSubVideo = userInfo != null && userInfo.isVideoSubscribed;
        // Video is restored only for users explicitly subscribed before, using their stored
        // profile and source id.
        if (mRtcEngine != null && isSubVideo) {

            mRtcEngine.subscribeVideo(userId,
                    userInfo.videoSubProfile, userInfo.videoSourceId);
            IVideoRender videoRender = userInfo.videoRender;
            if (videoRender != null) {

                // The render is initialised again before it is attached to this user.
                initRender(userId, videoRender);
                mRtcEngine.setRemoteVideoRender(videoRender, userId);
            }
        }
    }

    /**
     * Copies the current audio profile fields to the engine. Does nothing without a profile or an
     * engine.
     */
    private void updateAudioProfileParam() {
        RtcAudioProfileParam audioProfile = getAudioProfile();
        if (audioProfile == null || mRtcEngine == null) {
            return;
        }
        RTCAudioProfileParam audioProfileParam = new RTCAudioProfileParam();
        audioProfileParam.setAudioSamplerate(audioProfile.getAudioEncodeSamplerate());
        audioProfileParam.setAudioEncodeMaxbitrate(audioProfile.getAudioEncodeMaxbitrate());
        audioProfileParam.setAudioEncodeMode(audioProfile.getAudioEncodeMode());
        audioProfileParam.setAudioUseStereoReceiver(audioProfile.isAudioUseStereoReceiver());
        audioProfileParam.setAudioUseStereoSender(audioProfile.isAudioUseStereoSender());
        mRtcEngine.updateAudioProfile(audioProfileParam);
    }

    private void updateServerParam() {
        // Returns without touching the engine when there is no config or the first TURN list is
        // empty. This also keeps the modulo below from running on a size of zero.
        if(rtcConfig == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty()){
            Trace.e("NERtcImpl","update server param err , rtcConfig : " + rtcConfig);
            return;
        }
        // Each call takes the next entry of the first TURN list in turn: with three servers,
        // tryServerIndex values 0, 1, 2, 3 pick entries 0, 1, 2, 0, so a retry moves on to another
        // server.
        mMediaServer = rtcConfig.turn.get(0).get(tryServerIndex % rtcConfig.turn.get(0).size());
        tryServerIndex ++;
        RTCServerParam serverParam = new RTCServerParam();
        serverParam.setServerURI(mMediaServer);
        serverParam.setToken(rtcConfig.token);
        // A STUN server is set only in p2p mode, and only when no server-side recording of audio,
        // video or speaker is requested.
        if(rtcConfig.stun != null && !rtcConfig.stun.isEmpty() && !mMultiMode && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker){
            serverParam.setStunServerURI(rtcConfig.stun.get(0));
        }
        serverParam.setStunServerUsername(null);
        serverParam.setStunServerPassword(null);
        mRtcEngine.updateServerURL(serverParam);
    }


    private void userLeave(long userId, int reason) {
        // The user is cleared before removal, because the lookup returns nothing once the entry is
        // gone.
        clearUser(mUserSparseArray.get(userId));
        mUserSparseArray.remove(userId);
        int errorCode = 0;
        // Reason 3 maps to 30206, reason 4 to 30205, and any other reason to 0.
        if (reason == 3) {
            errorCode = 30206;
        } else if (reason == 4) {
            errorCode = 30205;
        }
        if (mCallback != null) {
            mCallback.onUserLeave(userId, errorCode);
        }
    }


    ///////////////////////////////////////////////////////////////
    /////////////////////////   live task   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo nertcLiveStreamTaskInfo,
            AddLiveTaskCallback addLiveTaskCallback) {
        // The error code is handed to LiveTaskHelper together with the callback instead of being
        // returned here. -700 covers both an invalid status and p2p mode.
        int code = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  ERR_INVALID_OPERATION");
            code = -700;
        } else if (!mMultiMode) {
            Trace.e("NERtcImpl", "addLiveStreamTask  p2p mode");
            code = -700;
        }
        return LiveTaskHelper.addLiveStreamTask(code, mRoomServerToken, mChannelId,
                nertcLiveStreamTaskInfo, addLiveTaskCallback);
    }

    ///////////////////////////////////////////////////////////////
    /////////////////////////   audio   ///////////////////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(volume));
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + volume);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(volume));
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        Trace.i("NERtcImpl", "enableAudioVolumeIndication: " + enable + " interval: " + interval);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
            return -501;
        }
        // The flag is stored before the engine call, so it follows the request even if the engine
        // returns an error. An interval of 0 turns the level callback off.
        mIsAudioLevelCallback = enable;
        if (enable) {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
        } else {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(0));
        }

    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        Trace.i("NERtcImpl", "enableDualStreamMode: " + enable);

        // The flag is only stored here; no engine call is made.
        mEnableDualStream = enable;
        return 0;
    }

    @Override
    public int enableEarback(boolean enable, int volume) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableEarback failed sdk uninitialized !");
            return -501;
        }

        String msg;
        Trace.i("NERtcImpl", "enableEarback: " + enable + " volume: " + volume);

        if (enable) {
            // Enabling twice keeps the existing task and ignores the new volume.
            if (mAudioEarBackTask != null) {
                return 0;
            }
            RtcAudioTask audioTask = new RtcAudioTask();
            audioTask.type = 2;
            audioTask.playbackVolume = volume;
            long taskId = mRtcEngine.createAudioMixTask(audioTask.type, audioTask.path,
                    audioTask.sendEnabled,
                    sdkVolumeToLavaVolume(audioTask.sendVolume),
                    audioTask.playbackEnabled,
                    sdkVolumeToLavaVolume(audioTask.playbackVolume));
            if (taskId < 0) {
                Trace.e("NERtcImpl", "enableEarback failed: " + taskId);

                // A negative task id is returned as the error code, and no task is kept.
                return (int) taskId;
            }
            audioTask.taskId = taskId;
            mRtcEngine.addMixTask(audioTask.taskId);
            mAudioEarBackTask = audioTask;
            msg = "enableEarback success";
        } else {
            // Disabling when no task exists does nothing and still returns 0.
            if (mAudioEarBackTask != null) {
                mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
                mAudioEarBackTask = null;
            }
            msg = "disableEarback success";
        }
        Trace.i("NERtcImpl", msg);
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalAudio: " + enable);
        // The flag is stored even when not in a call, so it applies to a later start. The engine
        // is driven only in status 3; otherwise the reported code is 0.
        mAutoStartAudio = enable;
        int code = 0;
        if (mStatus == 3 && mRtcEngine != null) {
            code = enable ? startLocalAudio() : stopLocalAudio();
        }
        HashMap<String, Object> extMap = new HashMap<>();
        extMap.put("enable", enable);
        reportApiEvent("enableLocalAudio", code, extMap);
        return code;
    }

}
