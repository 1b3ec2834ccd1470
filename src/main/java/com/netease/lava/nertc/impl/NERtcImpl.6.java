package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import b.c.a.d.c.ReasonText;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * This class is the engine's event sink. Most engine events are logged, recorded for reporting,
 * and then forwarded to the app callbacks on the UI thread.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    public NERtcCallback mCallback;
    public long mChannelId;
    public ILavaRtcEngine mRtcEngine;
    public volatile int mStatus;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    public LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();

    public boolean mFrontCamera = true;
    public boolean mMultiMode = true;
    public String mMediaServer;
    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public boolean mAutoStartVideo = false;
    public boolean mAutoStartAudio = true;
    public boolean mUserLeaveOnP2P = false;
    public boolean mHasFailOver = false;

    public int mServerRecordMode;
    public long mCallJoinTimeMs;
    public long mSignalTimeElapsed;
    public long mReconnectStartTime;
    public long mPreConnectionTimeMs;
    public int mChannelProfile = 0;

    public StatisticBean mStatisticCur;
    public int mStatisticIndex;

    public RtcAudioTask mAudioMixingTask;
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    public volatile boolean mFailOverLeave = false;
    public boolean mIsEmulator = false;
    public int tryCount = 0;

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats rtcAudioDeviceStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioDeviceStats(rtcAudioDeviceStats);
        }
        // The stats object is recycled on every path, even when no statistic bean is set, so it
        // must not be used after this call.
        rtcAudioDeviceStats.recycle();
        return 0;
    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int error) {
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + error);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            boolean mixingTaskFinish = (mAudioMixingTask != null && taskId == mAudioMixingTask.taskId);
            RtcAudioTask effectTaskTemp = null;
            if (!mixingTaskFinish) {
                for (int i = 0; i < mAudioEffectTasks.size(); i++) {
                    RtcAudioTask effectTask = mAudioEffectTasks.valueAt(i);
                    if (effectTask.taskId == taskId) {
                        effectTaskTemp = effectTask;
                        break;
                    }
                }
            }

            if (mixingTaskFinish) { //是伴音文件
                if (error == 0) {
                    // loopCount counts total plays. With loopCount 3, the first two ends restart
                    // playback (3→2, 2→1), and the third end falls through to the callback. looped
                    // keeps restarting regardless of the count.
                    if (mAudioMixingTask.loopCount > 1 || mAudioMixingTask.looped) { //循环播放
                        if (mRtcEngine != null) {
                            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
                            // The mixing track is replayed by removing the finished task and
                            // creating a new one with the same settings. Volumes are converted to
                            // engine scale again on each restart.
                            long newTaskId = mRtcEngine.createAudioMixTask(mAudioMixingTask.type, mAudioMixingTask.path, mAudioMixingTask.sendEnabled, sdkVolumeToLavaVolume(mAudioMixingTask.sendVolume), mAudioMixingTask.playbackEnabled, sdkVolumeToLavaVolume(mAudioMixingTask.playbackVolume));
                            mRtcEngine.addMixTask(newTaskId);
                            // The stored id must follow the new task, or the next end event for it
                            // would match neither the mixing task nor an effect.
                            mAudioMixingTask.taskId = newTaskId;
                            mAudioMixingTask.loopCount--;
                            Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " seekMixTask,loopCount: " + mAudioMixingTask.loopCount + " looped: " + mAudioMixingTask.looped);
                        }
                        // Intermediate loop ends never reach the app, even when the engine is null
                        // and nothing is restarted.
                        return;
                    } else if (callbackEx == null) {
                        return;
                    }
                } else {
                    Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + error);
                    if (callbackEx == null) {
                        return;
                    }
                }
                callbackEx.onAudioMixingStateChanged(error);
            } else if (effectTaskTemp != null){ //是音效
                if (error == 0) {
                    if (effectTaskTemp.loopCount > 1 || effectTaskTemp.looped) { //循环播放
                        if (mRtcEngine != null) {
                            // Effects loop by seeking the same task back to 0, so their taskId
                            // stays valid, unlike the mixing task.
                            mRtcEngine.seekMixTask(effectTaskTemp.taskId, 0);
                            effectTaskTemp.loopCount--;
                        }
                    } else if (callbackEx != null) {
                        callbackEx.onAudioEffectFinished(effectTaskTemp.externalId);
                    }
                } else {
                    if (callbackEx == null) {
                        return ;
                    }
                    callbackEx.onAudioEffectFinished(effectTaskTemp.externalId);
                }
            }
        });
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats rtcAudioRecvStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioRecvStats(rtcAudioRecvStats);
        }
        rtcAudioRecvStats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendBweStats(RTCEngineAudioSendBweStats rtcAudioSendBweStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendBweStats(rtcAudioSendBweStats);
        }
        rtcAudioSendBweStats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats rtcAudioSendStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendStats(rtcAudioSendStats);
        }
        rtcAudioSendStats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats rtcChannelStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setChannelStats(rtcChannelStats);
        }
        rtcChannelStats.recycle();
        return 0;
    }

    // 网络通知 ui 线程
    @Override
    public void onConnectUpdate(int state) {
        Trace.i("NERtcImpl", "onConnectUpdate: " + state);
        postOnUI(() -> {
            // 1: media fail over, 0: force fail over, 2: ICE connection timeout
            if (state == 1) {
                if (mRtcEngine == null) {
                    return;
                }
                // 启动网络切换，需要重启所有流
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                if (mUserSelf.isAudioStarted) {
                    mRtcEngine.stopAudio();
                    mRtcEngine.startAudio();
                }
                if (mUserSelf.isVideoStarted) {
                    stopLocalVideoInternal();
                    startLocalVideoInternal();
                }
                // Mute state is re-applied after the streams restart, so these calls stay after
                // the restarts.
                tryMuteAudioInternal();
                tryMuteVideoInternal();

                // Only the first entry of the remote user array is resubscribed; other remote
                // users are left as they are.
                RtcUserInfo userInfo = mUserSparseArray.size() > 0 ? mUserSparseArray.valueAt(0) : null;
                if (userInfo == null) { // 单人模式
                    return ;
                }
                // Both streams are unsubscribed before either is subscribed again. The render is
                // re-initialised and reattached after the video subscription.
                if (userInfo.isAudioSubscribed) {
                    mRtcEngine.unsubscribeAudio(userInfo.userId);
                }
                if (userInfo.isVideoSubscribed) {
                    mRtcEngine.unsubscribeVideo(userInfo.userId, userInfo.videoSourceId);
                }
                if (userInfo.isAudioSubscribed) {
                    mRtcEngine.subscribeAudio(userInfo.userId);
                }
                if (userInfo.isVideoSubscribed) {
                    mRtcEngine.subscribeVideo(userInfo.userId, userInfo.videoSubProfile, userInfo.videoSourceId);
                    initRender(userInfo.userId, userInfo.videoRender);
                    mRtcEngine.setRemoteVideoRender(userInfo.videoRender, userInfo.userId);
                }
            } else if (state == 0) {
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // The flag is set before leaveRoom so that the leave handling triggered by the
                // engine can tell this leave was a fail-over.
                mFailOverLeave = true;
                mRtcEngine.leaveRoom(1);
            } else if (state == 2) {
                NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();
                // An ICE timeout is acted on only over Wi-Fi, 4G or 3G; on any other connection
                // type it is ignored.
                if (networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI ||
                                networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G ||
                                networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) {
                    // 3: joined
                    if (mStatus == 3) {
                        if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(state));
                            return;
                        }
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                        if (mUserSelf.isAudioStarted) {
                            mRtcEngine.stopAudio();
                        }
                        if (mUserSelf.isVideoStarted) {
                            stopLocalVideoInternal();
                        }
                        // An empty server param clears the relay URL before the reconnect is
                        // scheduled.
                        mRtcEngine.updateRelayServerURL(new RTCIceServerParam());
                        postReconnectRunnable();
                        // This is the same state/reason pair that a -205 disconnect posts.
                        this.postConnectStateChange(4, 9);
                    } else {
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore ， stats : " + mStatus);
                    }
                } else {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but networkType is: " + NetworkChangeEvent.getNetwork(networkType) + " so ignore");
                }
            }
        });
    }

    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType type) {
        // The ordinal of the enum is what the app receives as the connection type, so reordering
        // ConnectionType changes the reported values.
        int rtcType = type.ordinal();
        Trace.i("NERtcImpl","onConnectionTypeChanged connectionType: " + rtcType + "  " + ReasonText.nameOf(rtcType));
        if (type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI
                || type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G
                || type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) {
            // 切换到其他网络
            if (mStatus == 3) {
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl","onConnectionTypeChanged to: " + ReasonText.nameOf(rtcType) + " so call engine reconnect");
                    int res = mRtcEngine.reconnect();
                    if (res == 0) {
                        Trace.i("NERtcImpl", "reconnect success");
                    } else {
                        Trace.e("NERtcImpl", "reconnect failed: " + res);
                    }
                }
            } else {
                Trace.w("NERtcImpl","onConnectionTypeChanged to: " + ReasonText.nameOf(rtcType) + " but stats not joined , stats : " + mStatus);
            }
        }
        // An offline period is committed only when it ends. Going to NONE at ts 1000 and then to
        // WIFI at 5000 commits NONE@1000, then WIFI@5000. A zero value means no offline period is
        // pending.
        if (type != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE
                && this.mPreConnectionTimeMs != 0) {
            long noneTime = this.mPreConnectionTimeMs;
            NetworkChangeEvent.commit(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, noneTime);
            this.mPreConnectionTimeMs = 0;
        }
        long ts = PluginManager.getEventTimestamp();
        if (type == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            // A repeated NONE overwrites the stored start with the later timestamp.
            this.mPreConnectionTimeMs = ts;
        } else {
            NetworkChangeEvent.commit(type, ts);
        }
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onConnectionTypeChanged(rtcType);
        }
    }

    @Override
    public void onDisconnect(int reason) {
        Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        postOnUI(() -> {
            // Local video is stopped for every disconnect reason, including 0 and the retry paths.
            if (mUserSelf.isVideoStarted) {
                stopLocalVideoInternal();
            }
            // 已先收到 onUserLeave，按频道关闭处理
            if (mUserLeaveOnP2P && reason != 0) {
                Trace.i("NERtcImpl", "received onDisconnect reason: " + reason + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true);
                return;
            }

            // Only -204 and -205 are retried. The posted reason is 8 for -204 and 9 for -205.
            if (reason == -204 || reason == -205) {
                // 尝试重连
                if (isServerRetryUseUp()) {
                    Trace.i("NERtcImpl", "reconnect server use up , so call disconnect");
                    callOnDisconnect(engineCodeToRtcCode(reason));
                    PluginManager.leaveRoomDone();
                } else {
                    if (mStatus == 3) {
                        Trace.w("NERtcImpl", "onDisconnect start to reConnect ");
                        postReconnectRunnable();
                        this.postConnectStateChange(4, reason == -204 ? 8 : 9);
                    } else {
                        Trace.w("NERtcImpl", "onDisconnect but status not joined so ignore");
                    }
                }
            } else if (reason == 0) {
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so ignore");
            } else { // 真正的disconnect
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                // The room is torn down before the app is told of the disconnect.
                dealLeaveRoom(engineCodeToRtcCode(reason), false);
                callOnDisconnect(engineCodeToRtcCode(reason));
                PluginManager.leaveRoomDone();
            }
        });
    }

    @Override
    public void onFirstAudioDataReceived(long userID) {
        Trace.i("NERtcImpl", "onFirstAudioDataReceived userID: " + userID);
        // The first-packet event is committed on the engine thread, before the UI post. Type 0 is
        // audio and 1 is video, as in the video handlers.
        FirstPacketRecvEvent.commit(0, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstAudioDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstAudioDataSent(long elapsed) {
        Trace.i("NERtcImpl", "onFirstAudioDataSent timeMs: " + elapsed);
        FirstPacketSentEvent.commit(0);
    }

    @Override
    public void onFirstAudioFrameDecoded(long userID, long elapsed) {
        Trace.i("NERtcImpl", "onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + elapsed);
        // The engine reports elapsed time; adding the plugin's diff turns it into a local event
        // timestamp.
        long localTs = elapsed + PluginManager.getEventDiffTimeMS();
        FirstPacketDecodeEvent.commit(0, localTs, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String videoSourceId, long timeMS) {
        PluginManager.reportEvent(new FirstRecvVideoFrameCompleteEvent(userID));
    }

    @Override
    public void onFirstVideoDataReceived(long userID, String videoSourceId) {
        Trace.i("NERtcImpl", "onFirstVideoDataReceived userID: " + userID);
        FirstPacketRecvEvent.commit(1, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstVideoDataReceived(userID);
            }
        });

    }

    @Override
    public void onFirstVideoDataSent(long elapsed) {
        Trace.i("NERtcImpl", "onFirstVideoDataSent timeMs: " + elapsed);
        FirstPacketSentEvent.commit(1);
    }

    @Override
    public void onFirstVideoFrameDecoded(long userID, String videoSourceId, long elapsed, int width, int height) {
        Trace.i("NERtcImpl", "onFirstVideoFrameDecoded userID: " + userID + " width: " + width +  " height: " + height + " timeMs: " + elapsed);
        long localTs = elapsed + PluginManager.getEventDiffTimeMS();
        FirstPacketDecodeEvent.commit(1, localTs, userID);
        postOnUI(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onFirstVideoFrameDecoded(userID, width, height);
            }
        });
    }

    @Override
    public void onFirstVideoFrameToRender(long userID, String videoSourceId, long timeMS) {
        PluginManager.reportEvent(new FirstVideoToRenderEvent(userID));
    }

    @Override
    public void onJoinRoom(long uid, int result) {
        int realErrorCode = engineCodeToRtcCode(result);
        Trace.i("NERtcImpl", "onJoinRoom userID: " + uid + " result: " + realErrorCode);
        postOnUI(() -> {
            // Every join result, including a failure, clears the temporary server-user list and
            // the fail-over flag.
            mUserServerTmp.clear();
            mFailOverLeave = false;
            long joinTimeMS = 0;
            // 5: reconnecting
            if (this.mStatus  == 5) {
                ReLoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, realErrorCode);
            } else {
                if (result == 0) {
                    // Join time is wall-clock time since mCallJoinTimeMs, and it is recorded only
                    // when the raw engine result is 0.
                    joinTimeMS = System.currentTimeMillis() - this.mCallJoinTimeMs;
                }
                LoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, realErrorCode, joinTimeMS, this.mSignalTimeElapsed,
                        NetworkMonitor.getInstance().getCurrentConnectionType(), mChannelProfile, mIsEmulator);
            }

            if (realErrorCode == 0) {
                // A successful join resets the retry counter and drops any pending reconnect.
                tryCount = 0;
                clearReconnectRunnable();
                // The previous status decides between the rejoin and the first-join callbacks
                // below, so it is read before the status is set to joined.
                int old = this.mStatus;
                this.mStatus = 3;
                // Auto-start applies only when there has been no fail-over. After a reconnect,
                // streams are restarted only if they were already started.
                if ((mAutoStartVideo && !mHasFailOver) || mUserSelf.isVideoStarted) {
                    Trace.i("NERtcImpl", "onJoinRoom sdk startVideo profile: " + getVideoProfile()
                            + " frontCamera: " + mFrontCamera);
                    mUserSelf.isVideoStarted = true;
                    // Preview is stopped before the local video starts, and the preview flag is
                    // cleared to match.
                    if (mUserSelf.isVideoPreview) {
                        mRtcEngine.stopPreview();
                        mUserSelf.isVideoPreview = false;
                    }
                    // 开启本地视频
                    startLocalVideoInternal();
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true,  String.valueOf(getVideoProfile()));
                    recoverCameraParam();
                }
                if ((mAutoStartAudio && !mHasFailOver) || mUserSelf.isAudioStarted) {
                    Trace.i("NERtcImpl", "onJoinRoom sdk startAudio");
                    mUserSelf.isAudioStarted = true;
                    mRtcEngine.startAudio();
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true,  null);
                }
                tryMuteAudioInternal();
                tryMuteVideoInternal();
                if (old == 5) {
                    NERtcCallbackEx callback = getCallbackEx();
                    if (callback != null) {
                        callback.onReJoinChannel(realErrorCode, this.mChannelId);
                    }
                    this.postConnectStateChange(3, 7);
                } else {
                    // The statistic index restarts only on a first join; a rejoin keeps counting.
                    this.mStatisticIndex = 0;
                    if (this.mCallback != null) {
                        this.mCallback.onJoinChannel(realErrorCode, this.mChannelId, joinTimeMS);
                    }
                    this.postConnectStateChange(3, 6);
                }
            } else {
                if (this.mStatus == 5) {
                    // A -103 result during reconnect is never retried. Status goes to 1 and the
                    // app gets a disconnect.
                    if (result == -103) {
                        Trace.w("NERtcImpl", "reconnect joinRoom failed return: " + result + ", so call onDisconnect");
                        this.mStatus = 1;
                    } else {
                        if (!isServerRetryUseUp()) {
                            long useTime = System.currentTimeMillis() - this.mReconnectStartTime;
                            Trace.i("NERtcImpl", "reconnect joinRoom failed use time: " + useTime);
                            // Returning here skips the disconnect; the next attempt reports its
                            // own result through this method.
                            postReconnectRunnable();
                            return;
                        } else {
                            Trace.w("NERtcImpl", "reconnect joinRoom failed and reconnect server use up, so call onDisconnect");
                        }
                    }
                    callOnDisconnect(realErrorCode);
                } else {
                    // A failed first join reports the mapped error with a join time of 0 and posts
                    // state 5 with reason 11.
                    this.mStatus = 1;
                    if (this.mCallback != null) {
                        this.mCallback.onJoinChannel(realErrorCode, this.mChannelId, 0);
                    }
                    this.postConnectStateChange(5, 11);
                }
            }
        });
    }
}
