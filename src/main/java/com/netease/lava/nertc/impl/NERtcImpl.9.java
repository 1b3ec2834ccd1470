package com.netease.lava.nertc.impl;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.VideoFrame;

import java.io.File;
import java.util.HashMap;

/**
 * Engine facade: it keeps requested settings in public fields and forwards them to mRtcEngine when
 * one exists. Most calls return -501 while mRtcEngine is null.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    public String forwardIP;
    public RtcCameraParam mCameraParam;
    public String mDumpPath;
    public EglBase mEglBase;
    public Handler mEglHandler;
    public IVideoCapturer mExternalCapturer;
    public String mForceMediaServer;
    public boolean mIsExternalVideoSource;
    public ILavaRtcEngine mRtcEngine;
    public RtcParameters mRtcParameters;
    public int mServerRecordMode;
    public NERtcStatsObserver mStatsObserver;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    public boolean mFrontCamera = true;
    public boolean mLocalFrontPreviewMirror = true;
    public boolean mHWEncode = false;
    public boolean mHWDecode = false;
    public boolean mLiveMode = false;
    public boolean mMultiMode = true;
    public boolean mEncryptEnabled = false;
    public boolean mServerRecordAudio = false;
    public boolean mServerRecordVideo = false;
    public boolean mServerRecordSpeaker = false;
    public boolean mAutoSubscribeAudio = true;
    public boolean mAudioBluetoothSCO = true;
    public boolean mCalledAudioDump = false;
    public boolean mPlayoutMute = false;
    public boolean mRecordMute = false;
    public int mVideoPubMode = 1;
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    public final Object mExternalLock = new Object();
    public boolean mIsEnableAEC = true;
    public boolean mIsEnableAGC = true;
    public boolean mIsEnableNS = true;
    public boolean mIsAudioMix = false;

    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectSendVolume: " + effectId + " volume: " + volume);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setEffectSendVolume failed sdk uninitialized !");
        } else {
            // effectId is widened to long for the lookup. An unknown id returns -400 without
            // touching the engine.
            RtcAudioTask task = mAudioEffectTasks.get(effectId);
            if (task == null) {
                Trace.e("NERtcImpl", "setEffectSendVolume failed, effectId does not exist");
                code = -400;
            } else {
                mRtcEngine.setMixSendVolume(task.taskId, sdkVolumeToLavaVolume(volume));
                // The SDK-scale volume is stored, not the converted engine volume.
                task.sendVolume = volume;
            }
        }
        return code;
    }

    /**
     * 开启或关闭外部视频源
     *
     * @param enable
     */
    @Override
    public void setExternalVideoSource(boolean enable) {
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
        } else {
            // Capturer creation or release and the flag change together under mExternalLock.
            // Enabling twice only logs, and the existing capturer is kept.
            synchronized (mExternalLock) {
                if (enable) {
                    if (mExternalCapturer != null) {
                        Trace.e("NERtcImpl", "externalVideoSource already enabled");
                    } else {
                        createExternalCapturer();
                    }
                } else {
                    releaseExternalCapturer();
                }
                mIsExternalVideoSource = enable;
            }
        }
        // The event is reported even when the call failed with -501.
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        reportApiEvent("setExternalVideoSource", code, params);
    }

    /**
     * 设置本地视频配置
     *
     * @param videoConfig 视频配置
     * @return 0表示这个函数调用成功, 其他返回值表示这个函数调用失败
     */
    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        int code = 0;
        HashMap<String, Object> params = null;

        if (videoConfig == null) {
            code = -400;
            Trace.e("NERtcImpl", "setLocalVideoConfig: videoConfig = null");
        } else {
            Trace.i("NERtcImpl", "setLocalVideoConfig: " + videoConfig);
            mFrontCamera = videoConfig.frontCamera;
            mUserSelf.videoPubProfile = videoConfig.videoProfile;
            // In multi mode the published profile is never below 1.
            if (mMultiMode && mUserSelf.videoPubProfile < 1) {
                mUserSelf.videoPubProfile = 1;
            }

            // Negative rates are clamped to 0 in the caller's own config object, which is then
            // stored by reference.
            if (videoConfig.minFramerate < 0) {
                videoConfig.minFramerate = 0;
            }
            if (videoConfig.minBitrate < 0) {
                videoConfig.minBitrate = 0;
            }
            if (videoConfig.bitrate < 0) {
                videoConfig.bitrate = 0;
            }
            mUserSelf.videoConfig = videoConfig;
            // Any cached camera parameters are dropped whenever a new video config is set.
            mCameraParam = null;
            // Only crop mode and color format are pushed right away. The rest of the config stays
            // in mUserSelf.videoConfig.
            if (mRtcEngine != null) {
                mRtcEngine.setVideoCropMode(videoConfig.videoCropMode);
                mRtcEngine.setVideoColorFormat(videoConfig.colorFormat);
            }

        }
        // Params are reported whenever the config is non-null. A null config reports -400 with no
        // params.
        if (videoConfig != null) {
            params = new HashMap<>();
            params.put("videoProfile", videoConfig.videoProfile);
            params.put("frontCamera", videoConfig.frontCamera);
            params.put("videoCropMode", videoConfig.videoCropMode);
            params.put("videoColorFormat", videoConfig.colorFormat);
        }
        reportApiEvent("setLocalVideoConfig", code, params);
        return code;
    }

    /**
     * 设置引擎属性
     *
     * @param parameters RTCParameters 参数
     * @throws IllegalArgumentException
     */
    @Override
    public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {

        if (parameters != null) {
            // The stored raw parameters are replaced as a whole. Each field below changes only
            // when its key is present, so absent keys keep their earlier values. A null argument
            // does nothing.
            mRtcParameters = parameters.getRawParameters();
            // With no keys the raw parameters are still replaced, but no field changes.
            if (mRtcParameters.keys().isEmpty()) {
                return;
            }
            if (mRtcParameters.containsKey("key_auto_subscribe_audio")) {
                mAutoSubscribeAudio = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
            }
            if (mRtcParameters.containsKey("key_video_local_preview_mirror")) {
                mLocalFrontPreviewMirror = parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
            }
            if (mRtcParameters.containsKey("key_server_record_audio")) {
                mServerRecordAudio = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO);
            }
            if (mRtcParameters.containsKey("key_server_record_video")) {
                mServerRecordVideo = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO);
            }
            if (mRtcParameters.containsKey("key_server_record_speaker")) {
                mServerRecordSpeaker = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER);
            }
            if (mRtcParameters.containsKey("key_server_record_mode")) {
                mServerRecordMode = parameters.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE);
            }
            if (mRtcParameters.containsKey("key_video_encode_mode")) {
                // Only the exact string "media_codec_hardware" enables hardware encoding. Any
                // other value, including a missing one, sets it to false.
                mHWEncode = "media_codec_hardware"
                        .equals(parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE));
            }

            if (mRtcParameters.containsKey("key_video_decode_mode")) {
                mHWDecode = "media_codec_hardware"
                        .equals(parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE));
            }
            if (mRtcParameters.containsKey("key_publish_self_stream")) {
                mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
            }
            if (mRtcParameters.containsKey("key_video_send_mode")) {
                mVideoPubMode = parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE);
            }
            if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
                mEncryptEnabled = mRtcParameters
                        .getBoolean("key_data_encrypt_mode");
            }
            if (mRtcParameters.containsKey("key_audio_bluetooth_sco")) {
                mAudioBluetoothSCO = mRtcParameters
                        .getBoolean("key_audio_bluetooth_sco");
            }
            if (mRtcParameters.containsKey("key_media_server_uri")) {
                mForceMediaServer = mRtcParameters.getString("key_media_server_uri");
            }
            if (mRtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
                forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
                Trace.i("NERtcImpl", "forward ip : " + forwardIP);
            }
            // 音频设置开关
            if (mRtcParameters.containsKey("key_audio_aec_enable")) {
                mIsEnableAEC = mRtcParameters
                        .getBoolean("key_audio_aec_enable");
                // Without an engine only the flag is stored here. The AEC type, record source and
                // stream type are pushed only on this path.
                if (mRtcEngine != null) {
                    int audioMode = Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1);
                    int recordSource = Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1);
                    int streamType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1);
                    int aecType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2);
                    int engineAecType;
                    // Enabled uses the compat AEC type, defaulting to 2. Disabled passes 0. The
                    // audio mode, defaulting to -1, is applied in both cases.
                    if (mIsEnableAEC) {
                        engineAecType = aecType;
                        mRtcEngine.setAecType(engineAecType, recordSource, streamType);
                    } else {
                        engineAecType = 0;
                        mRtcEngine.setAecType(engineAecType, recordSource, streamType);
                    }
                    mRtcEngine.setAudioMode(audioMode);
                }
            }
            if (mRtcParameters.containsKey("key_audio_agc_enable")) {
                mIsEnableAGC = mRtcParameters
                        .getBoolean("key_audio_agc_enable");
                if (mRtcEngine != null) {
                    // Type 0 turns AGC off. When it is enabled the compat type is used, defaulting
                    // to 1.
                    int agcType = 0;
                    if (mIsEnableAGC) {
                        agcType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1);
                    }
                    mRtcEngine.setAgcType(agcType);
                }
            }
            if (mRtcParameters.containsKey("key_audio_ns_enable")) {
                mIsEnableNS = mRtcParameters.getBoolean("key_audio_ns_enable");
                if (mRtcEngine != null) {
                    // Type 0 turns NS off. When it is enabled the compat type is used, defaulting
                    // to 2.
                    int nsType = 0;
                    if (mIsEnableNS) {
                        nsType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2);
                    }
                    mRtcEngine.setNsType(nsType);
                }
            }
            if (mRtcParameters.containsKey("key_audio_external_audio_mix")) {
                mIsAudioMix = mRtcParameters.getBoolean("key_audio_external_audio_mix");
                if (mRtcEngine != null) {
                    mRtcEngine.setIsAudioMix(mIsAudioMix);
                }
            }
        }
    }

    /**
     * 设置播放音频数据回调格式, format 为 null 时重置
     *
     * @param format 回调格式
     * @return 错误码
     */
    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + format);
        int code = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
            code = -501;
        } else {
            int result;
            // A null format sends a reset request instead of a format.
            if (format == null) {
                RTCAudioFrameRequestFormat mFormat = new RTCAudioFrameRequestFormat();
                mFormat.setReset(true);
                result = mRtcEngine.setPlaybackAudioFrameParameters(mFormat);
            } else {
                result = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            code = engineCodeToRtcCode(result);
        }

        // Channels and sample rate are reported only for a non-null format.
        HashMap<String, Object> params = null;
        if (format != null) {
            params = new HashMap<>();
            params.put("channels", format.getChannels());
            params.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setPlaybackAudioFrameParameters", code, params);
        return code;
    }


    @Override
    public int setPlayoutDeviceMute(boolean muted) {
        Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + muted);
        if (mRtcEngine == null) {
            return -501;
        }
        // The cached mute flag follows the engine only when it reports success, so it always
        // mirrors the last successful call.
        int code = mRtcEngine.setPlayoutDeviceMute(muted);
        if (code == 0) {
            mPlayoutMute = muted;
        }
        return engineCodeToRtcCode(code);
    }

    /**
     * 是否屏蔽麦克风音频
     *
     * @param muted true: 关闭麦克风 false: 开启麦克风
     * @return 错误码
     */
    @Override
    public int setRecordDeviceMute(boolean muted) {
        Trace.i("NERtcImpl", "setRecordDeviceMute: " + muted);
        if (mRtcEngine == null) {
            return -501;
        }
        // As with playout, mRecordMute changes only when the engine returns 0.
        int code = mRtcEngine.setRecordDeviceMute(muted);
        if (code == 0) {
            mRecordMute = muted;
        }
        return engineCodeToRtcCode(code);
    }

    /**
     * 设置采集音频数据回调格式, format 为 null 时重置
     *
     * @param format 回调格式
     * @return 错误码
     */
    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setRecordingAudioFrameParameters: " + format);
        int code = 0;
        if (mRtcEngine == null) {
            code = -501;
            Trace.e("NERtcImpl", "setRecordingAudioFrameParameters failed sdk uninitialized");
        } else {
            int result;
            if (format == null) {
                RTCAudioFrameRequestFormat mFormat = new RTCAudioFrameRequestFormat();
                mFormat.setReset(true);
                result = mRtcEngine.setRecordingAudioFrameParameters(mFormat);
            } else {
                result = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            code = engineCodeToRtcCode(result);
        }
        HashMap<String, Object> prarams = null;
        if (format != null) {
            prarams = new HashMap<>();
            prarams.put("channels", format.getChannels());
            prarams.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setRecordingAudioFrameParameters", code, prarams);
        return code;
    }

    /**
     * 开启或关闭扬声器播放
     *
     * @param enable true：扬声器 false:听筒
     * @return 错误码
     */
    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int code = 0;
        if (mRtcEngine != null) {
            // The flag is recorded before the engine call and stays set even if that call fails.
            mUserSelf.isSpeakerphoneOn = enable;
            code = engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(enable));
        } else {
            code = -501;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        reportApiEvent("setSpeakerphoneOn", code, params);
        return code;
    }

    /**
     * 设置传输质量回调
     *
     * @param observer
     */
    @Override
    public void setStatsObserver(NERtcStatsObserver observer) {
        // Stored even before the engine exists. A null observer clears it.
        this.mStatsObserver = observer;
    }

    /**
     * 设置视频回调, callback 为 null 时取消
     *
     * @param callback         回调
     * @param isTextureSupport 是否以纹理形式回调
     */
    @Override
    public void setVideoCallback(NERtcVideoCallback callback, boolean isTextureSupport) {
        Trace.i("NERtcImpl", "setVideoCallback: " + callback);
        if (mRtcEngine != null) {
            // A null callback removes the filter. Nothing is set when the engine is not created
            // yet.
            if (callback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    private NERtcVideoFrame mNERtcVideoFrame = null;
                    private VideoFrame mFilteredFrame = null;

                    @Override
                    public VideoFrame onVideoFrameFilter(VideoFrame frame) {
                        // The GL thread is started lazily on the first filtered frame and reused
                        // for every later frame, including frames from filters set by later calls.
                        if (mEglHandler == null) {
                            HandlerThread videoThread = new HandlerThread("NERtcGLThread");
                            videoThread.start();
                            mEglHandler = new Handler(videoThread.getLooper());
                        }
                        if (mNERtcVideoFrame == null) {
                            mNERtcVideoFrame = new NERtcVideoFrame();
                        }
                        mNERtcVideoFrame.width = frame.getBuffer().getWidth();
                        mNERtcVideoFrame.height = frame.getBuffer().getHeight();
                        mNERtcVideoFrame.rotation = frame.getRotation();
                        mNERtcVideoFrame.timeStamp = frame.getTimestampNs();
                        // 内存优化,更新数组大小
                        int byteSize = mNERtcVideoFrame.width * mNERtcVideoFrame.height * 3 / 2;
                        if (mNERtcVideoFrame.data == null || mNERtcVideoFrame.data.length < byteSize) {
                            mNERtcVideoFrame.data = new byte[byteSize];
                        }
                        // The result replaces the cached frame. If it is null, the filter returns
                        // null and the next frame allocates a new NERtcVideoFrame.
                        mNERtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(frame,
                            isTextureSupport,
                            mNERtcVideoFrame);
                        if (mNERtcVideoFrame == null) {
                            return null;
                        }
                        // 在 GL 线程上执行回调并等待结果
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            // The EGL context is created once, on the GL thread, sharing the
                            // engine's context. It is made current on a dummy pbuffer surface so
                            // that the callback can issue GL calls on texture frames.
                            if (mEglBase == null) {
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }
                            boolean ret = callback.onVideoCallback(mNERtcVideoFrame);
                            if (!ret) {
                                // A false result from the callback makes the filter return null
                                // instead of a frame.
                                mFilteredFrame = null;
                            } else {
                                // Waits for every GL command from the callback to complete before
                                // the frame is wrapped and handed back to the engine on another
                                // thread.
                                GLES20.glFinish();
                                mFilteredFrame = VideoFrameUtils.getWebRtcVideoFrame(mNERtcVideoFrame, frame);
                            }
                        });
                        return mFilteredFrame;
                    }
                });
            }
        }
    }

    /**
     * 设置本地视频画布, render 为 null 时释放
     *
     * @param render 渲染器 {@link IVideoRender}
     * @return 返回值错误码
     */
    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalVideoCanvas: " + render);
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        // The render is detached from the engine before it is released. This path always returns
        // 0.
        if (render == null) {
            mRtcEngine.setLocalVideoRender(null);
            releaseRender(mUserSelf.videoRender);
            return code;
        } else {
            // Checks and initialises the render for this user id before it is attached.
            checkRender(render, mUserSelf.userId);
            initRender(mUserSelf.userId, render);
            mUserSelf.videoRender = render;
            code = mRtcEngine.setLocalVideoRender(render);
            if (code == 0) {
                // Mirroring is decided once, here, from the mirror setting and the current camera.
                // Changing either later does not update a render that is already attached.
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            return engineCodeToRtcCode(code);
        }
    }

    /**
     * 设置远端用户视频画布, render 为 null 时释放
     *
     * @param render 渲染器 {@link IVideoRender}
     * @param uid
     * @return 返回值错误码
     */
    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteVideoCanvas uid: " + uid + " render: " + render);
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        if (render == null) {
            mRtcEngine.setRemoteVideoRender(null, uid);
            // Release happens only for a known user. The engine is detached either way.
            if (mUserSparseArray.get(uid) != null) {
                releaseRender(mUserSparseArray.get(uid).videoRender);
            }
            return code;
        } else {
            checkRender(render, uid);
            initRender(uid, render);
            // An unknown uid only logs a warning. The render is still attached to the engine, but
            // it is not tracked on any user.
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).videoRender = render;
            } else {
                Trace.w("NERtcImpl", "setupRemoteVideoCanvas but not find user uid: " + uid);
            }
            code = mRtcEngine.setRemoteVideoRender(render, uid);
            if (code == 0) {
                // Remote renders are never mirrored.
                render.setMirror(false);
            }
            return engineCodeToRtcCode(code);
        }
    }

    /**
     * 启动音频转储
     *
     * @return 错误码
     */
    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int code = 0;
        if (mRtcEngine == null) {
            return -501;
        }
        // The flag is set before the engine call, so it stays true even if the dump fails to
        // start.
        mCalledAudioDump = true;
        // Writes nertc_audio.dump inside mDumpPath. With a null mDumpPath, java.io.File uses the
        // bare file name as a relative path.
        code = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(),0);
        return engineCodeToRtcCode(code);
    }
}
