package com.netease.lava.nertc.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.lava.webrtc.YuvConverter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    public RtcConfig rtcConfig;
    public RTCCompatParam mCompatParam;
    public ILavaRtcEngine mRtcEngine;
    public NERtcNetworkProxy mNetworkProxy = null;

    public IAudioFrameFilter mAudioFrameFilter;
    public volatile int mStatus;
    public String mSessionId;
    public String mForceMediaServer;

    public long mCallJoinTimeMs;
    public long mSignalTimeElapsed;

    public int mServerRecordMode;
    public String mMediaServer;

    public long mChannelId;
    public String mRoomServerToken;

    public NERtcCallback mCallback;

    public YuvConverter yuvConverter;
    public RTCRecordParam mRecordParam;
    public IVideoCapturer mExternalCapturer;

    public RtcCameraParam mCameraParam;

    public byte[] mExternalI420Buffer;

    public RtcParameters mRtcParameters;
    public Handler mUIHandler;
    public Handler mEglHandler;
    public Runnable mReconnectRunnable;

    public String forwardIP;
    public String mAppkey;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public boolean mFrontCamera = true;
    public boolean mLocalFrontPreviewMirror = true;
    public boolean mLiveMode = false;
    public boolean mMultiMode = true;
    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public boolean mAudioBluetoothSCO = true;
    public boolean mHasFailOver = false;
    public RtcLogTrace mRtcLogTrace = null;
    public int mVideoPubMode = 1;
    public int mChannelProfile = 0;
    public boolean mIsEnableAEC = true;
    public boolean mIsEnableAGC = true;
    public boolean mIsEnableNS = true;
    public boolean mIsEmulator = false;
    public int tryServerIndex = 0;
    public int tryCount = 0;

    private void joinChannelImpl(final String channelName, final String userToken, final long uid) {
        // Reported as Connecting(2) with reason JoinChannel(5), as the names in
        // postConnectStateChange show.
        postConnectStateChange(2, 5);
        GlobalRef.localUid = uid;
        // Retry counters and rtcConfig are reset so nothing from an earlier join is reused.
        // rtcConfig stays null unless the response parses with code 200.
        tryServerIndex = 0;
        tryCount = 0;
        rtcConfig = null;
        ChannelRequest request = new ChannelRequest(channelName, userToken, uid, mAppkey, mMultiMode,
                mLiveMode, getAudioScenario(), mChannelProfile);
        // The HTTP request runs on the misc thread. Every engine call and app callback below is
        // posted back to the UI handler.
        SharedThread.getMisc().getHandler().post(() -> {
            int statusCode = 0;
            final NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();

            HttpStack.HttpStackResponse stackResponse = null;
            HashMap<String, String> header = new HashMap<>();
            // X-Forwarded-For is sent only when forwardIP is non-empty.
            if (!TextUtils.isEmpty(forwardIP)) {
                header.put("X-Forwarded-For", forwardIP);
            }
            // The request timeout is 5 * 1000 ms, which is 5 seconds.
            stackResponse = request.doPost(GlobalRef.applicationContext, networkType, header, 5 * 1000);

            // signal elapsed for signal joinChannel.
            mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;

            // Failure mapping: a null response gives 408, an HTTP status other than 200 gives 500,
            // and a parse failure gives 500. In each case mStatus becomes 1. statusCode stays 0
            // only on the success path.
            if (stackResponse == null) {
                Trace.e("NERtcImpl", "joinChannel request error response is null ");
                statusCode = 408;
                mStatus = 1;
            } else {
                Trace.i("NERtcImpl", "joinChannel response: " + stackResponse.toString());

                if (stackResponse.code != 200) {
                    Trace.e("NERtcImpl", "joinChannel request error http failed -> " + stackResponse.code);
                    statusCode = 500;
                    mStatus = 1;
                } else {
                    RtcServerConfigParser configParser = null;

                    try {
                        configParser = new RtcServerConfigParser(stackResponse.result);
                    } catch (Exception e) {
                        String errInfo = e.getMessage();
                        Trace.e("NERtcImpl", "joinChannel response parse failed " + errInfo);
                    }

                    // configParser is null when the constructor threw. That case falls into the
                    // else branch with 500.
                    if (configParser != null && configParser.getCode() == 200) {
                        rtcConfig = configParser.getConfig();
                        // now is read only after the response has arrived. The formula takes the
                        // client-side span (now - t1), removes the server-side span (t3 - t2),
                        // halves the rest and adds it to t3. Example: t1=1000, t2=1100, t3=1120,
                        // now=1300 gives (300 - 20) / 2 = 140, so startServer = 1260.
                        long now = System.currentTimeMillis();
                        // estimate the server start time from the request timestamps
                        final long startServer = rtcConfig.t3 + ((now - rtcConfig.t1) - (rtcConfig.t3 - rtcConfig.t2)) / 2;
                        PluginManager.setServerStartTime(startServer);
                        mChannelId = rtcConfig.channel;
                        GlobalRef.channelId = mChannelId;
                        mRoomServerToken = rtcConfig.roomServerToken;
                        // The session id hashes the channel, uid and current milliseconds, so it
                        // changes on every join.
                        String tempStr = String.valueOf(rtcConfig.channel) + uid + System.currentTimeMillis();
                        mSessionId = MD5.md5(tempStr);
                        PluginManager.configReportInfo(mSessionId, rtcConfig.channel, uid);
                        rtcConfig.userId = uid;
                        // encrypt_type is always forced to 0, whatever the server sent.
                        rtcConfig.encrypt_type = 0;

                        if (mNetworkProxy != null) {
                            RtcConfig.NetworkProxy proxy = new RtcConfig.NetworkProxy();
                            proxy.scheme = mNetworkProxy.scheme;
                            proxy.userName = mNetworkProxy.userName;
                            proxy.userPassword = mNetworkProxy.userPassword;
                            proxy.host = mNetworkProxy.host;
                            proxy.port = mNetworkProxy.port;
                            rtcConfig.networkProxy = proxy;
                        }

                        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
                            // mCompatParam is only assigned when compat is non-empty. It is null
                            // when the engine is null.
                            mCompatParam = mRtcEngine != null ? mRtcEngine.convertCompatParam(rtcConfig.compat) : null;
                        }

                        // force media server for testing
                        if (null == mForceMediaServer && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
                            mForceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
                        }

                        if (mForceMediaServer != null) {
                            // The first turn list must exist. Its entries are replaced by the
                            // single forced server.
                            rtcConfig.turn.get(0).clear();
                            rtcConfig.turn.get(0).add(mForceMediaServer);
                            Trace.w("NERtcImpl", "force set media server for test , server " + mForceMediaServer);
                        }

                        if (rtcConfig.logTrace != null) {
                            mRtcLogTrace = rtcConfig.logTrace;
                        }


                        // This is skipped when the engine was released before the UI thread ran
                        // it.
                        postOnUI(() -> {
                            if (mRtcEngine == null) {
                                return;
                            }
                            updateServerParam();
                            //加载 relay 服务信息
                            if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                                RTCIceServerParam paramRelay = new RTCIceServerParam();
                                paramRelay.setUsername(rtcConfig.relayToken);
                                // The relay password is "uid/channelId". For example, uid 42 in
                                // channel 1001 gives "42/1001".
                                paramRelay.setPassword(uid + "/" + mChannelId);
                                List<String> urls = new ArrayList<>();
                                for (String addr : rtcConfig.relayAddrs) {
                                    // Addresses without the "turn:" scheme are prefixed with it.
                                    // For example, "host:3478" becomes "turn:host:3478".
                                    if (!addr.startsWith("turn:")) {
                                        addr = "turn:" + addr;
                                    }
                                    urls.add(addr);
                                }
                                paramRelay.setUrls(urls);
                                mRtcEngine.updateRelayServerURL(paramRelay);
                            }

                            mRecordParam = new RTCRecordParam();
                            mRecordParam.setHost(mServerRecordSpeaker);
                            mRecordParam.setRecordType(mServerRecordMode);
                            mRecordParam.setSupportAudioRecord(mServerRecordAudio);
                            mRecordParam.setSupportVideoRecord(mServerRecordVideo);
                            mRecordParam.setCaller(false);
                            mRecordParam.setLayout(null);

                            mRtcEngine.setRecordParam(mRecordParam);
                            // Stats are requested every 2000 ms. The rejoin path uses the same
                            // interval.
                            mRtcEngine.setStatsInterval(2000);

                            if (rtcConfig.srtp != null) {
                                mRtcEngine.setEncrypt(rtcConfig.srtp);
                            }

                            // set live or video conference
                            mRtcEngine.setLiveStreamEnable(mLiveMode);
                            mRtcEngine.setChannelProfile(mChannelProfile);
                            mRtcEngine.setVideoPubMode(mVideoPubMode);

                            // 音频参数兼容
                            if (mCompatParam != null) {
                                RTCAudioProcessingParam audioParam = mCompatParam.getAudioCompat();
                                // The disable switches only zero the types. Enabled switches keep
                                // the compat values. When mCompatParam is null, these switches
                                // have no effect.
                                if (!mIsEnableAEC) {
                                    audioParam.setAecType(0);
                                }
                                if (!mIsEnableAGC) {
                                    audioParam.setAgcType(0);
                                }
                                if (!mIsEnableNS) {
                                    audioParam.setNsType(0);
                                }
                                mRtcEngine.setAudioProcessingParam(audioParam);
                                mRtcEngine.setVideoCompatParam(mCompatParam.getVideoCompat());
                                mRtcEngine.setQosCompatParam(mCompatParam.getQosCompat());
                            }

                            mRtcEngine.setAudioBlueToothSCO(mAudioBluetoothSCO);
                            // The channel id and uid are each passed both as numbers and as
                            // strings. The last argument is true when not in multi mode.
                            int code = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
                            if (code != 0) {
                                // The Failed(5)/JoinChannelFailed(11) state is posted only when a
                                // callback is set.
                                if (mCallback != null) {
                                    Trace.e("NERtcImpl", "joinRoom failed : " + code);
                                    mCallback.onJoinChannel(engineCodeToRtcCode(code), mChannelId, 0);
                                    postConnectStateChange(5, 11);
                                }
                            } else {
                                // keep audio filter with user's hope.
                                if (mAudioFrameFilter != null) {
                                    // The app's audio frame filter is reapplied only after a
                                    // successful join.
                                    mRtcEngine.setAudioFrameFilter(mAudioFrameFilter);
                                }
                                if (mUserSelf != null) {
                                    mUserSelf.isSpeakerphoneOn = true;
                                }
                            }
                        });

                    } else {
                        mStatus = 1;
                        statusCode = 500;
                        if (configParser != null) {
                            // Codes 600, 403 and 414 map to themselves, and so does every other
                            // code through the last branch. The result is that any non-200 code
                            // from the parser is reported unchanged, and 500 remains only when
                            // parsing threw.
                            if (configParser.getCode() == 600) {
                                statusCode = 600;
                            } else if (configParser.getCode() == 403) {
                                statusCode = 403;
                            } else if (configParser.getCode() == 414) {
                                statusCode = 414;
                            } else {
                                statusCode = configParser.getCode();
                            }
                        }
                    }
                }
            }

            // statusCode is non-zero only on the failure paths. The login event receives the
            // signal elapsed time in both duration slots.
            if (statusCode != 0) {
                final int code = statusCode;
                final String server = mMediaServer;
                final boolean multimode = mMultiMode;
                final boolean isRecordAudio = mServerRecordAudio;
                final boolean isRecordVideo = mServerRecordVideo;
                final boolean recordSpeaker = mServerRecordSpeaker;
                final int serverRecordMode = mServerRecordMode;
                final long signalElapsed = mSignalTimeElapsed;
                final NetworkMonitorAutoDetect.ConnectionType networkTy = networkType;
                LoginEvent.commit(server, multimode, isRecordAudio, isRecordVideo,
                        recordSpeaker, serverRecordMode, code, signalElapsed, signalElapsed, networkTy, mChannelProfile, mIsEmulator);

                // Reported as Failed(5) with reason RequestChannelFailed(10). mChannelId may still
                // hold a value from an earlier join.
                postOnUI(() -> {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(code, mChannelId, 0);
                    }
                    postConnectStateChange(5, 10);
                });
            }
        });
    }
    private int lavaVolumeToSdkVolume(int volume) {
        // Maps engine volume 0..255 to SDK volume 0..100 using integer division, which truncates.
        // For example, 255 gives 100, 128 gives 50 and 1 gives 0.
        return volume * 100 / 255;
    }

    private void onError(final int code) {
        // The error is reported immediately. The app callback runs later on the UI thread, and
        // only if a callback exists at that time.
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(code));
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onError(code);
            }
        });
    }

    private void postConnectStateChange(final int connectStat, final int reason) {
        // Uses ThreadUtils instead of mUIHandler, so state changes are delivered even when
        // mUIHandler is null.
        ThreadUtils.runOnUiThread(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                String stateDesc = "UnKnown";
                switch (connectStat) {
                    case 1:
                        stateDesc = "Disconnected";
                        break;
                    case 2:
                        stateDesc = "Connecting";
                        break;
                    case 3:
                        stateDesc = "Connected";
                        break;
                    case 4:
                        stateDesc = "Reconnecting";
                        break;
                    case 5:
                        stateDesc = "Failed";
                        break;
                    default:
                        break;
                }
                String reasonDesc = "UnKnown";
                // Unmapped states or reasons are logged as "UnKnown" together with their number.
                // The callback always receives the raw values.
                switch (reason) {
                    case 1:
                        reasonDesc = "LeaveChannel";
                        break;
                    case 3:
                        reasonDesc = "ServerKicked";
                        break;
                    case 4:
                        reasonDesc = "TimeOut";
                        break;
                    case 5:
                        reasonDesc = "JoinChannel";
                        break;
                    case 6:
                        reasonDesc = "JoinSucceed";
                        break;
                    case 8:
                        reasonDesc = "MediaConnectionDisconnected";
                        break;
                    case 9:
                        reasonDesc = "SignalDisconnected";
                        break;
                    case 2:
                        reasonDesc = "ChannelClosed";
                        break;
                    case 7:
                        reasonDesc = "ReJoinSucceed";
                        break;
                    case 10:
                        reasonDesc = "RequestChannelFailed";
                        break;
                    case 11:
                        reasonDesc = "JoinChannelFailed";
                        break;
                    default:
                        break;
                }
                stateDesc += "(" + connectStat + ")";
                reasonDesc += "(" + reason + ")";
                Trace.i("NERtcImpl", "call onConnectionStateChanged state: " + stateDesc + " reason: " + reasonDesc);
                callbackEx.onConnectionStateChanged(connectStat, reason);
            }
        });
    }

    private void postOnUI(Runnable runnable) {
        // Runnables are silently dropped while mUIHandler is null.
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    private void postOnUI(Runnable runnable, int delayMS) {
        if (mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delayMS);
        }
    }

    /**
     * A single runnable instance is reused. Any pending post is removed first, so repeated calls
     * leave only one queued run.
     */
    private void postReconnectRunnable() {
        // reconnect rtc again
        if (mReconnectRunnable == null) {
            mReconnectRunnable = new ReconnectRunnable();
        } else {
            removeCallbacksOnUI(mReconnectRunnable);
        }
        postOnUI(mReconnectRunnable);
    }

    private void printNERTCInfo() {
        NERtcVersion versionAll = NERtc.version();

        Trace.i("NERtcImpl","nertc: {ver:" + versionAll.versionName + "." + versionAll.versionCode
                + ", rev:" + versionAll.buildRevision + ", branch:" + versionAll.buildBranch
                + ", date:" + versionAll.buildDate + ", host:" + versionAll.buildHost
                + ", type:" + versionAll.buildType + ", env:" + versionAll.serverEnv + "}");
        Trace.i("NERtcImpl","submodules: {lava:" + versionAll.engineRevision + "}");
    }

    private void printParams() {
        if (mRtcParameters != null) {
            Set<String> keys = mRtcParameters.keys();
            if (keys.isEmpty()) {
                return;
            }
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = String.valueOf(mRtcParameters.getObject(key));
                // Keys are logged in upper case. Values go through String.valueOf, so a null value
                // prints "null".
                Trace.i("NERtcImpl","set parameter: [" + key.toUpperCase() + ", " + value + "]");
            }
        }

    }

    private void reJoinInternal() {
        int ret;
        // Status 5 is set before joinRoom and guards against re-entry. While a rejoin is in
        // progress, further calls do nothing.
        if (mRtcEngine != null && mStatus != 5) {
            Trace.i("NERtcImpl", "reconnect joinRoom");
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                callbackEx.onReconnectingStart();
            }
            // notify the app that reconnecting has started
            postConnectStateChange(4, 9);

            mStatus = 5;
            mHasFailOver = true;

            // This reuses the record param built during the first successful join. It is null if
            // that join never reached its UI step.
            mRtcEngine.setRecordParam(mRecordParam);
            mRtcEngine.setStatsInterval(2000);
            ret = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
            // The speakerphone state is restored from mUserSelf after joinRoom. The first
            // successful join sets it to true.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "reconnect joinRoom return: " + ret);
            if (ret != 0) {
                // Any non-zero return from the rejoin is reported as disconnect code 30015.
                callOnDisconnect(30015);
            }
        }
    }

    private void recoverCameraParam() {
        try {
            // Every camera call sits inside the try block, so a failed restore only logs a
            // warning.
            if (mCameraParam != null && mRtcEngine != null && mRtcEngine.getCamera() != null) {
                //recover zoom
                if (mCameraParam.zoomValue > 0) {
                    Trace.i("NERtcImpl", "recover camera zoom: " + mCameraParam.zoomValue);
                    mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
                }
                //recover flash
                if (mCameraParam.isFlashOn) {
                    Trace.i("NERtcImpl", "recover camera flash on");
                    mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
                }
                // -1f marks an unset focus or exposure point. Restoration happens if either
                // coordinate is set.
                if (mCameraParam.focusX != -1f || mCameraParam.focusY != -1f) {
                    Trace.i("NERtcImpl", "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                    mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
                }
                if (mCameraParam.exposureX != -1f || mCameraParam.exposureY != -1f) {
                    Trace.i("NERtcImpl", "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
                    mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
                }
            }
        } catch (Exception e) {
            Trace.w("NERtcImpl", "recover camera param failed: " + e.getMessage());
        }
    }

    private void releaseExternalCapturer() {
        if (null != mExternalCapturer) {
            // This assumes mRtcEngine is non-null whenever an external capturer is held.
            mExternalCapturer = null;
            mRtcEngine.destroyExternalVideoCapturer();
            Trace.i("NERtcImpl", "destroyExternalVideoCapturer in setExternalVideoSource false");
            mExternalI420Buffer = null;
            if (null != mEglHandler) {
                // The converter is released on the EGL thread, where it was used. The handler
                // reference is dropped right after the post.
                mEglHandler.post(() -> {
                    if (null != yuvConverter) {
                        yuvConverter.release();
                        yuvConverter = null;
                    }
                });
            }
            mEglHandler = null;

            if (null != mUserSelf.videoRender) {
                // The preview mirror is restored only for the front camera when local mirroring is
                // enabled.
                mUserSelf.videoRender.setMirror((mLocalFrontPreviewMirror && mFrontCamera));
            }
        }
    }

}
