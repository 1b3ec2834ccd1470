package com.netease.lava.nertc.impl;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticManager;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

/**
 * Engine, stats and device callbacks land here. Most cache updates and app callbacks are posted to
 * the UI handler rather than run on the calling thread.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * uids reported by onUserJoin since the last completed sync, checked and cleared by
     * onSyncFinished.
     */
    public LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();

    public NERtcCallback mCallback;
    public ILavaRtcEngine mRtcEngine;
    public Handler mUIHandler;

    public boolean mMultiMode = true;
    public boolean mAutoSubscribeAudio = true;
    public boolean mUserLeaveOnP2P = false;
    public boolean mIsAudioLevelCallback = false;
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    public RtcAudioTask mAudioMixingTask;

    public volatile boolean mFailOverLeave = false;
    public StatisticBean mStatisticCur;
    public StatisticManager mStatisticManager;
    /**
     * Count of finished stats rounds since the last commit, kept in 0..29.
     */
    public int mStatisticIndex;

    @Override
    public void onLeaveRoom(int code) {
        // The code is converted on the calling thread, so the posted task uses the already-mapped
        // value.
        final int realCode = engineCodeToRtcCode(code);
        Trace.i("NERtcImpl", "onLeaveRoom: " + realCode);

        postOnUI(() -> {
            // mFailOverLeave is volatile because it is read inside the posted task. It is cleared
            // before rejoining, so the next leave goes through normal leave handling instead of
            // another rejoin.
            if (mFailOverLeave) {
                Trace.w("NERtcImpl", "onLeaveRoom in fail over flag so reConnect immediately");
                mFailOverLeave = false;
                reJoinInternal();
            } else {
                dealLeaveRoom(realCode, true);
                PluginManager.leaveRoomDone();
            }
        });
    }

    @Override
    public void onLiveStreamState(final String url, final String tag, final int code) {
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLiveStreamState(url, tag, code);
            }
        });
    }

    @Override
    public void onMediaConnectionStatusUpdate(int state, long uid, int scenes) {
        Trace.i("NERtcImpl", "onMediaConnectionStatusUpdate , status : " + state +
                " , uid : " + uid + " , type : " + scenes);

        postOnUI(() -> {
            // State 0 restarts the local media that was running. Mute state is applied after the
            // restart, so it acts on the restarted audio and video.
            if (state == 0) {
                // restart local audio/video and reapply mute state
                if (mUserSelf.isAudioStarted) {
                    mRtcEngine.stopAudio();
                    mRtcEngine.startAudio();
                }
                if (mUserSelf.isVideoStarted) {
                    stopLocalVideoInternal();
                    startLocalVideoInternal();
                }
                tryMuteAudioInternal();
                tryMuteVideoInternal();
            } else if (state == 1) {
                // resubscribe other users' audio/video
                if (uid > 0) {
                    // Scenes 0 means audio, 1 and 2 mean video, and 100 means both. A uid of 0 or
                    // below resubscribes every cached user.
                    if (scenes == 0 || scenes == 100) {
                        tryReSubscribeAudio(uid);
                    }
                    if (scenes == 1 || scenes == 2 || scenes == 100) {
                        tryReSubscribeVideo(uid);
                    }
                } else {
                    // resubscribe all
                    if (scenes == 0 || scenes == 100) {
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i++) {
                            tryReSubscribeAudio(mUserSparseArray.keyAt(i));
                        }
                    }
                    if (scenes == 1 || scenes == 2 || scenes == 100) {
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i++) {
                            tryReSubscribeVideo(mUserSparseArray.keyAt(i));
                        }
                    }
                }
            }
        });
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] audioLevelInfos, int length, int type) {
        if (mIsAudioLevelCallback && getCallbackEx() != null) {
            // The array is filled on the calling thread before posting, so the posted task reads
            // values taken at callback time. Nothing is posted when length is 0, and the method
            // returns 0 either way.
            NERtcAudioVolumeInfo[] infoArray = new NERtcAudioVolumeInfo[length];
            if (length > 0) {
                int i = 0;
                for (RTCAudioLevelInfo audioLevelInfo : audioLevelInfos) {
                    NERtcAudioVolumeInfo nertcAudioVolumeInfo = new NERtcAudioVolumeInfo();
                    nertcAudioVolumeInfo.uid = audioLevelInfo.getUserId();
                    nertcAudioVolumeInfo.volume = audioLevelInfo.getLevel();
                    infoArray[i] = nertcAudioVolumeInfo;
                    i++;
                }
                postOnUI(() -> {
                    NERtcCallbackEx callbackEx = getCallbackEx();
                    if (callbackEx != null) {
                        callbackEx.onRemoteAudioVolumeIndication(infoArray, type);
                    }
                });
            }

        }
        return 0;
    }

    @Override
    public int onRecordingAudioLevelStats(int level) {
        if (mIsAudioLevelCallback && getCallbackEx() != null) {
            postOnUI(() -> {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    // Muted state is read when the task runs, and a muted user reports level 0.
                    callbackEx.onLocalAudioVolumeIndication(mUserSelf.isAudioMuted ? 0 : level);
                }
            });
        }
        return 0;
    }

    @Override
    public void onSignalRestart() {
        Trace.i("NERtcImpl", "onSignalRestart");

        postOnUI(() -> {
            Trace.i("NERtcImpl", "onSignalRestart , so call reJoinInternal");
            reJoinInternal();
        });
    }

    @Override
    public int onStatsChanged(long userId, String name, String vaule, int type) {
        try {
            Object obj = vaule;
            // Type codes: 0 is int, 1 is boolean, 3 is long, 4 is float. Any other code, 2
            // included, keeps the raw string. A value that fails to parse throws, is logged below,
            // and no event is reported.
            if (type == 0) {
                // int type
                obj = Integer.valueOf(vaule);
            } else if (type == 1) {
                // boolean type
                obj = "1".equalsIgnoreCase(vaule);
            } else if (type == 3) {
                // long
                obj = Long.valueOf(vaule);
            } else if (type == 4) {
                // float type
                obj = Float.valueOf(vaule);
            }

            long realUid = userId;
            // The local user is reported with uid -1 so stats consumers can tell self from remote
            // users.
            if (realUid == GlobalRef.localUid) {
                realUid = -1;
            }

            PluginManager.reportEvent(new StatsChangeEvent(name, obj, realUid));
        } catch (Exception e) {
            Trace.e("NERtcImpl", "report stats change event error , e: " + Log.getStackTraceString(e));
        }

        return 0;
    }

    @Override
    public void onSyncFinished(int type) {
        Trace.i("NERtcImpl", "onSyncFinished type: " + type);

        postOnUI(() -> {
            if (type == 0) {
                try {
                    // Users missing from mUserServerTmp were cached but not announced by
                    // onUserJoin since the last sync. They are collected first and removed in a
                    // second pass, so userLeave never runs while mUserSparseArray is being walked.
                    LongSparseArray<RtcUserInfo> maybeDelUserInfo = new LongSparseArray<>();
                    // first find out no sync user
                    int size = mUserSparseArray.size();
                    for (int i = 0; i < size; i++) {
                        RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                        if (mUserServerTmp.get(userInfo.userId) == null) {
                            maybeDelUserInfo.put(userInfo.userId, userInfo);
                        }
                    }

                    // second clear no sync user and release render
                    size = maybeDelUserInfo.size();
                    for (int i = 0; i < size; i++) {
                        RtcUserInfo userInfo = maybeDelUserInfo.valueAt(i);
                        Trace.i("NERtcImpl", "onSyncFinished user: " + userInfo.userId
                                + " not in server so remove cache and call onUserLeave");
                        userLeave(userInfo.userId, 0);
                    }

                    // Cleared only on success, so the next sync starts from an empty set. If an
                    // exception is thrown above, the old entries stay.
                    mUserServerTmp.clear();
                } catch (Exception e) {
                    Trace.w("NERtcImpl", "onSyncFinished error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats systemStats) {
        postOnUI(() -> {
            // System stats close a round: they are added to the current bean, the bean is handed
            // to the manager, and a fresh bean starts the next round. The run is posted with a
            // delay of 150.
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(systemStats);
                mStatisticManager.addStatisticBean(mStatisticCur);
            }

            setStatsLogFrequency();

            statsToObserver();

            // reset statistic data
            mStatisticCur = new StatisticBean();
            mStatisticIndex++;
            // After 30 rounds (index 0..29) the manager commits its batch and counting restarts at
            // 0.
            if (mStatisticIndex >= 30) {
                mStatisticManager.commit();
                mStatisticIndex = 0;
            }
        }, 150);
        return 0;
    }

    @Override
    public void onTakeSnapShot(long uid, Bitmap src) {
        Trace.i("NERtcImpl", "onTakeSnapShot uid: " + uid + " bitmap: " + src);
    }

    @Override
    public void onTimestampUpdate(long taskId, long currentTimestamp) {
        postOnUI(() -> {
            // Timestamps are forwarded only for the current mixing task. Updates from an older
            // task id are dropped.
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(currentTimestamp);
                }
            }
        });
    }

    @Override
    public void onUserAudioMute(long uid) {
        Trace.i("NERtcImpl", "onUserAudioMute: " + uid);

        postOnUI(() -> {
            // A user not in the cache is not updated, but the mute callback still fires.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioMuted = true;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, true);
            }
        });
    }

    @Override
    public void onUserAudioStart(long uid) {
        Trace.i("NERtcImpl", "onUserAudioStart: " + uid);

        postOnUI(() -> {
            boolean needCallback;
            boolean needSub;

            // if audio is already started in cache, then no callback
            needCallback = mUserSparseArray.get(uid) == null || !mUserSparseArray.get(uid).isAudioStarted;
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioStarted = true;
            }

            // subscribe if auto subscribe is on or the user has subscribed before
            needSub = mUserSparseArray.get(uid) != null
                    && mUserSparseArray.get(uid).isAudioSubscribed;
            // Audio is subscribed when auto-subscribe is on, even for an uncached uid. Otherwise
            // it is subscribed only if this user was subscribed before.
            if (mRtcEngine != null && (mAutoSubscribeAudio || needSub)) {
                if (mUserSparseArray.get(uid) != null) {
                    mUserSparseArray.get(uid).isAudioSubscribed = true;
                }
                Trace.i("NERtcImpl", "onUserAudioStart: " + uid + " sdk subscribeAudio");
                mRtcEngine.subscribeAudio(uid);

                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, true, null, uid);
            }

            if (needCallback) {
                if (mCallback != null) {
                    mCallback.onUserAudioStart(uid);
                }
            } else {
                Trace.i("NERtcImpl", "onUserAudioStart: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserAudioStop(long uid) {
        Trace.i("NERtcImpl", "onUserAudioStop: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioStarted = false;
            }
            if (mCallback != null) {
                mCallback.onUserAudioStop(uid);
            }
        });
    }

    @Override
    public void onUserAudioUnMute(long uid) {
        Trace.i("NERtcImpl", "onUserAudioUnMute: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioMuted = false;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, false);
            }
        });
    }

    @Override
    public void onUserJoin(long uid, String userName) {
        Trace.i("NERtcImpl", "onUserJoin userID: " + uid);

        postOnUI(() -> {
            // Records that the server reported this uid, so onSyncFinished keeps the user.
            mUserServerTmp.put(uid, uid);

            boolean isFirst = (mUserSparseArray.get(uid) == null);

            // Any join clears the P2P-left flag that onUserLeave sets.
            mUserLeaveOnP2P = false;

            if (mUserSparseArray.get(uid) == null) {
                RtcUserInfo userInfo = new RtcUserInfo();
                userInfo.userId = uid;
                mUserSparseArray.put(uid, userInfo);
            }

            // then callback
            if (isFirst) {
                if (mCallback != null) {
                    mCallback.onUserJoined(uid);
                }
            } else {
                Trace.i("NERtcImpl", "onUserJoin userID: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserLeave(long uid, int reason) {
        Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " reason: " + reason);

        postOnUI(() -> {
            // for p2p so flag
            mUserLeaveOnP2P = !mMultiMode;

            if (reason == 1 || reason == 2) {
                Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " reason: " + reason + " so ignore");
                return;
            }

            Trace.i("NERtcImpl", "onUserLeave userID: " + uid + " clearUser and release render");
            userLeave(uid, reason);

        });
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] networkStatuses, int length) {
        if (networkStatuses != null) {
            // Each status is copied into a new object before posting, so the UI task reads the
            // userId and up/down values as they were at callback time, not later changes to the
            // passed array.
            RTCNetworkStatus[] networkStatuses2 = new RTCNetworkStatus[networkStatuses.length];
            for (int i = 0; i < networkStatuses.length; i++) {
                RTCNetworkStatus status2 = new RTCNetworkStatus();
                status2.setUserId(networkStatuses[i].getUserId());
                status2.setUpStatus(networkStatuses[i].getUpStatus());
                status2.setDownStatus(networkStatuses[i].getDownStatus());
                networkStatuses2[i] = status2;
            }
            postOnUI(() -> {
                for (RTCNetworkStatus status : networkStatuses2) {
                    // A status for our own userId updates mUserSelf. Any other uid must already be
                    // cached, or its status is dropped.
                    RtcUserInfo userInfo = (status.getUserId() == mUserSelf.userId ? mUserSelf : mUserSparseArray.get(status.getUserId()));
                    if (userInfo != null) {
                        userInfo.upStatus = status.getUpStatus();
                        userInfo.downStatus = status.getDownStatus();
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public void onUserVideoMute(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoMute: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoMuted = true;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, true);
            }
        });
    }

    @Override
    public void onUserVideoProfileUpdate(long uid, String sourceId, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoProfileUpdate userID: " + uid + " maxProfile: " + maxProfile);
        postOnUI(() -> {
            boolean needCallback;
            // check status is already exist
            needCallback = !(mUserSparseArray.get(uid) != null &&
                    mUserSparseArray.get(uid).maxProfile == maxProfile);
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).maxProfile = maxProfile;
            }

            if (needCallback) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onUserVideoProfileUpdate(uid, maxProfile);
                }
            } else {
                Trace.i("NERtcImpl", "onUserVideoProfileUpdate: " + uid + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserVideoStart(long uid, String sourceId, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoStart userID: " + uid + " maxProfile: " + maxProfile + " sourceID: " + sourceId);
        postOnUI(() -> {
            try {
                boolean needCallback;
                boolean needSub;

                // check status is already exist
                needCallback = !(mUserSparseArray.get(uid) != null &&
                        mUserSparseArray.get(uid).isVideoStarted);
                if (mUserSparseArray.get(uid) != null) {
                    mUserSparseArray.get(uid).isVideoStarted = true;
                    mUserSparseArray.get(uid).videoPubProfile = maxProfile;
                    mUserSparseArray.get(uid).videoSourceId = sourceId;
                }

                // if user don't sub video, then do not sub
                needSub = mUserSparseArray.get(uid) != null
                        && mUserSparseArray.get(uid).isVideoSubscribed;
                // Video is never auto-subscribed here. It is resubscribed only for a user already
                // marked subscribed, using the stored sub profile and the new source id.
                if (mRtcEngine != null && needSub) {
                    mUserSparseArray.get(uid).isVideoSubscribed = true;

                    //sub video
                    Trace.i("NERtcImpl", "onUserVideoStart: " + uid + " sdk subscribeVideo profile: "
                            + mUserSparseArray.get(uid).videoSubProfile + " sourceID: " + mUserSparseArray.get(uid).videoSourceId);
                    mRtcEngine.subscribeVideo(uid, mUserSparseArray.get(uid).videoSubProfile, mUserSparseArray.get(uid).videoSourceId);

                    IVideoRender render = mUserSparseArray.get(uid).videoRender;
                    if (render != null) {
                        // The render is initialised before it is attached to the engine for this
                        // uid.
                        initRender(uid, render);

                        mRtcEngine.setRemoteVideoRender(render, uid);
                    } else {
                        Trace.w("NERtcImpl", "onUserVideoStart , but not render is null , uid :  " + uid);
                    }

                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, true, String.valueOf(mUserSparseArray.get(uid).videoSubProfile), uid);
                }

                // then callback video
                if (needCallback) {
                    if (mCallback != null) {
                        mCallback.onUserVideoStart(uid, maxProfile);
                    }
                } else {
                    Trace.i("NERtcImpl", "onUserVideoStart: " + uid + " has already in cache so do not callback");
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "onUserVideoStart failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onUserVideoStop(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoStop userID: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoStarted = false;
            }
            if (mCallback != null) {
                mCallback.onUserVideoStop(uid);
            }
        });
    }

    @Override
    public void onUserVideoUnMute(long uid, String sourceId) {
        Trace.i("NERtcImpl", "onUserVideoUnMute: " + uid);

        postOnUI(() -> {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isVideoMuted = false;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, false);
            }
        });
    }

    @Override
    public void onVideoDeviceStageChange(String devicePath, int deviceType, int stage) {
        Trace.i("NERtcImpl", "onVideoDeviceStageChange deviceID: " + devicePath
                + " deviceType: " + deviceType + " deviceState: " + stage);

        // Stages 1 and 2 are normal. Any other stage is committed as a failure and raised as 50300
        // + stage, for example stage 3 gives 50303. The stage callback is posted for every stage.
        if (stage != 1 && stage != 2) {// other states are reported as errors
            DeviceStateEvent.commit(devicePath, stage, false);
            Trace.e("NERtcImpl", "onVideoDeviceStageChange error: " + stage);
            onError(50300 + stage);
        }

        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onVideoDeviceStageChange(stage);
            }
        });
    }

    @Override
    public int onVideoRecvBweStats(RTCEngineVideoRecvBweStats bweStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setVideoRecvBweStats(bweStats);
        }
        // The stats object is recycled right after being stored and must not be used past this
        // point. The same holds in the other video stats callbacks.
        bweStats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats recvStats) {
        if (mStatisticCur != null) {
            RtcUserInfo userInfo = mUserSparseArray.get(recvStats.getUserID());
            if (userInfo != null) {
                // Render fps figures are added only for users in the cache. Unknown uids still get
                // the base recv stats.
                mStatisticCur.setVideoRecvExtraStats(recvStats.getUserID(), userInfo.renderFps, userInfo.toRenderFps);
            }
            mStatisticCur.setVideoRecvStats(recvStats);
        }
        recvStats.recycle();
        return 0;
    }

    @Override
    public int onVideoSendBweStats(RTCEngineVideoSendBweStats bweStats) {
        if (mStatisticCur == null) {
            // Of the video stats callbacks, only this one creates the bean when it is missing. The
            // other three drop their data while mStatisticCur is null.
            mStatisticCur = new StatisticBean();
        }
        mStatisticCur.setVideoSendBweStats(bweStats);
        bweStats.recycle();
        return 0;
    }

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats sendStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setVideoSendStats(sendStats);
        }
        sendStats.recycle();
        return 0;
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        // maxVolume > 0 guards the division. The value is an integer percent, for example 7 of 15
        // gives 700 / 15 = 46.
        if (volume >= 0 && maxVolume > 0) {
            PluginManager.reportEvent(new AudioDeviceEvent(
                    5,
                    "SystemVolumeChange",
                    String.valueOf(volume * 100 / maxVolume)));
        }

    }

    @Override
    public int pauseAllEffects() {
        Trace.i("NERtcImpl", "pauseAllEffects");

        int size = mAudioEffectTasks.size();
        for (int i = 0; i < size; i++) {
            RtcAudioTask task = mAudioEffectTasks.valueAt(i);
            // Each effect is paused by its externalId, not by the array key. The result is always
            // 0, whatever each pause returns.
            pauseEffect(task.externalId);
        }
        return 0;
    }
}
