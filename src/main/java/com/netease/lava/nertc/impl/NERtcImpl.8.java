package com.netease.lava.nertc.impl;
import android.os.Handler;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    //模块状态
    public volatile int mStatus;
    //媒体引擎对象
    public ILavaRtcEngine mRtcEngine;
    //rtc是否为多对多通话模式
    public boolean mMultiMode = true;
    //rtc房间信息
    public long mChannelId;
    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public int mChannelProfile = 0;// 频道场景,由于直播模式可能会改变默认的音频配置，所以这里也需要记录
    /**
     * -1 means no explicit scenario; setAudioProfile also resets it to -1 when both profile and
     * scenario are 0.
     */
    public int mAudioScenario = -1;
    /**
     * Set to 2 only while the channel profile is 1, and to -1 otherwise; setChannelProfile keeps
     * it in step with mAudioProfileWhitChannelProfile.
     */
    public int mAudioScenarioWhitChannelProfile = -1; //当频道场景变化为直播模式时，比如自动调整使用高品质音乐场景
    // 用于在setChannelProfile设置为直播模式的时候改变默认音乐配置
    public RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    public RtcAudioProfileParam mAudioProfile;
    public String mRoomServerToken;
    //跟librtc外部视频数据输入相关的变量
    public final Object mExternalLock = new Object(); //pushExternalVideoFrame锁
    /**
     * Created lazily on the first texture frame pushed; until then postOnGLThread drops every
     * runnable.
     */
    public Handler mEglHandler;
    public IVideoCapturer mExternalCapturer;
    //摄像头未启动时缓存的摄像头参数
    public RtcCameraParam mCameraParam;
    //跟librtc外部视频数据转换客户格式给引擎的变量
    public byte[] mExternalI420Buffer;  //缓存的i420外部帧，避免重复分配内存
    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>(); //缓存的音效数据，避免重复创建和删除混音任务
    //配音和耳返相关
    public RtcAudioTask mAudioMixingTask;
    public RtcAudioTask mAudioEarBackTask;
    //音频数据回调过滤器
    public IAudioFrameFilter mAudioFrameFilter;

    //YUV数据处理变量
    public ByteBuffer byteBuffer;
    public YuvConverter yuvConverter;

    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int error = 0;
        // -500 covers both a missing mixing task and a missing engine; the outcome is reported
        // either way.
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = true;
        } else {
            Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
            error = -500;
        }
        reportApiEvent("pauseAudioMixing", error, null);
        return error;
    }

    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
            return -501;
        }
        // The int effectId is used as the long key; ids never played give -400.
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
            return -400;
        } else {
            mRtcEngine.pauseMixTask(task.taskId);
            task.paused = true;
        }
        return 0;
    }

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            task = new RtcAudioTask();
            task.type = 0;
            task.path = option.path;
            task.settingLoopCount = option.loopCount;
            task.loopCount = option.loopCount;
            // A loop count of 0 or less is treated as endless looping.
            task.looped = (option.loopCount <= 0);
            task.playbackEnabled = option.playbackEnabled;
            task.playbackVolume = option.playbackVolume;
            task.sendEnabled = option.sendEnabled;
            task.sendVolume = option.sendVolume;
            // Volumes stay in SDK scale on the task and are converted only for the engine call.
            long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
            if (taskId < 0) {
                Trace.e("NERtcImpl", "playEffect failed: " + taskId);
                // A negative id is the engine's error code and is returned as is; the task is not
                // cached, so a later call with the same id tries creation again.
                return (int) taskId;
            }
            task.taskId = taskId;
            task.externalId = effectId;
            mRtcEngine.addMixTask(task.taskId);
            Trace.i("NERtcImpl", "playEffect " + effectId + " success");
            mAudioEffectTasks.put(effectId, task);
        } else {
            // Playing a cached id again ignores the new option: the loop count restarts from the
            // first setting and the task is resumed.
            task.loopCount = task.settingLoopCount;
            mRtcEngine.resumeMixTask(task.taskId);
        }
        return 0;
    }

    /**
     * Runnables posted before the first texture frame are dropped, because mEglHandler is still
     * null.
     */
    @Override
    public void postOnGLThread(Runnable r) {
        if (null != mEglHandler) {
            mEglHandler.post(r);
        }
    }


    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        // Serializes frame pushes so the shared conversion buffers mExternalI420Buffer and
        // byteBuffer are never written by two calls at once.
        synchronized (mExternalLock) {
            boolean ok = false;
            //校验参数
            if (mRtcEngine == null || mExternalCapturer == null || null == frame || (!mUserSelf.isVideoStarted && !mUserSelf.isVideoPreview) || mStatus == 5) {
                return ok;
            }
            // Branches on the enum ordinal, so reordering the NERtcVideoFrame.Format constants
            // changes which path a format takes.
            switch (frame.format.ordinal()) {
                case 3:
                case 4:
                    //纹理格式，先转换为i420
                    if (null == mEglHandler) {
                        // new Handler() binds to the Looper of the thread making the first texture
                        // push, and the texture buffer uses that handler from then on.
                        mEglHandler = new Handler();
                        yuvConverter= new YuvConverter();
                    }


                    VideoFrame.TextureBuffer.Type type = VideoFrame.TextureBuffer.Type.OES;
                    if (frame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        type = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    TextureBufferImpl textureBuffer = new TextureBufferImpl(frame.width, frame.height, type
                            , frame.textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix)
                            , mEglHandler, yuvConverter, null);
                    VideoFrame.I420Buffer i420Buffer = textureBuffer.toI420();
                    // I420 needs width*height*3/2 bytes, e.g. 640x480 gives 460800; the direct
                    // buffer is reallocated only when that size changes.
                    if (byteBuffer == null || byteBuffer.limit() != textureBuffer.getWidth()*textureBuffer.getHeight()*3/2) {
                        byteBuffer = ByteBuffer.allocateDirect(textureBuffer.getWidth()*textureBuffer.getHeight()*3/2);
                    }
                    // Rewind so the copy starts at the beginning of the reused buffer.
                    byteBuffer.position(0);

                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                            i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(),
                            byteBuffer, frame.width, frame.height);
                    // The caller's frame is changed in place: its data now holds the converted
                    // I420 bytes.
                    frame.data = byteBuffer.array();
                    // Both buffers are released only after the copy, since the copy reads the I420
                    // planes from them.
                    i420Buffer.release();
                    textureBuffer.release();
                    break;
                case 1:
                case 2:
                    // Same size rule as the texture path; the array is reused across frames of
                    // equal size and replaced when the size changes.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != frame.width * frame.height * 3 / 2) {
                        mExternalI420Buffer = new byte[frame.width * frame.height * 3 / 2];
                    }
                    // The ordinal tells the native converter the source layout of frame.data.
                    LavaYuvHelper.nativeToI420(frame.data,frame.format.ordinal(), frame.width, frame.height, mExternalI420Buffer);
                    frame.data = mExternalI420Buffer;
                    break;
                default:
                    //其他格式的数据直接交给引擎
                    break;
            }
            // Success only when putData returns 0; any other code yields false.
            if (mExternalCapturer.putData(frame.data, frame.width, frame.height, frame.rotation) == 0) {
                ok = true;
            }
            return ok;
        }
    }

    /**
     * 释放资源，调用该方法，不再使用该类的功能
     */
    @Override
    public void release() {
        Trace.i("NERtcImpl", "release start");
        // Cleared on the calling thread before teardown starts.
        this.mAudioFrameFilter = null;

        // releaseInternal always runs on the main thread; from any other thread this call blocks
        // until it finishes.
        if(isMainThread()) {
            releaseInternal();
        } else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                releaseInternal();
            });
        }

    }

    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback) {
        // 点对点模式下不支持直播任务
        int code = 0;
        // In p2p mode the request is not rejected here; -700 is handed to the helper together with
        // the callback.
        if (!mMultiMode) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  p2p mode");
            code = -700;
        }
        return LiveTaskHelper.removeLiveStreamTask(code, mRoomServerToken, mChannelId, taskId, callback);
    }


    @Override
    public int resumeAllEffects() {
        Trace.i("NERtcImpl", "resumeAllEffects");
        // Results of resumeEffect are ignored; this always returns 0, even without an engine.
        int size = mAudioEffectTasks.size();
        for (int i = 0; i < size; i++) {
            // externalId equals the key used in playEffect, so resumeEffect finds this same entry.
            resumeEffect(mAudioEffectTasks.valueAt(i).externalId);
        }
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int error = 0;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = false;
        } else {
            Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
            error = -500;
        }
        reportApiEvent("resumeAudioMixing", error, null);
        return error;
    }

    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "resumeEffect failed, effectId does not exist");
            return -400;
        } else {
            mRtcEngine.resumeMixTask(task.taskId);
            task.paused = false;
        }
        return 0;
    }

    @Override
    public int setAudioFocusMode(int type) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + type);
        if (mRtcEngine == null) {
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setAudioFocusMode(type));
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        Trace.i("NERtcImpl", "setAudioFrameObserver: " + observer);
        int error;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
            error = -501;
        } else {
            int res;
            // A null observer clears the filter in the engine; otherwise the observer is wrapped
            // and the wrapper kept in mAudioFrameFilter.
            if (observer == null) {
                this.mAudioFrameFilter = null;
                res = mRtcEngine.setAudioFrameFilter(this.mAudioFrameFilter);
            } else {
                this.mAudioFrameFilter = NERtcLavaAudioAdapter.wrapObserver(observer);
                res = mRtcEngine.setAudioFrameFilter(this.mAudioFrameFilter);
            }
            error = engineCodeToRtcCode(res);
        }
        reportApiEvent("setAudioFrameObserver", error, null);
        return error;
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.playbackVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioMixingPosition(long timeMS) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + timeMS);
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The seek position is not stored on the task.
            this.mRtcEngine.seekMixTask(this.mAudioMixingTask.taskId, timeMS);
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask != null && mRtcEngine !=  null) {
            mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.sendVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
            return -500;
        }
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        Trace.i("NERtcImpl", "setAudioProfile profile: " + profile + " scenario: " + scenario);
        mAudioProfile = new RtcAudioProfileParam();
        mAudioScenario = scenario;
        // Both arguments 0 mark the profile as default and leave the scenario unset (-1).
        if (scenario == 0 && profile == 0) {
            mAudioProfile.setDefault(true);
            mAudioScenario = -1;
        }
        // Profile 0 resolves to 2 for scenarios 0, 1 and unknown ones, and to 5 for scenario 2;
        // the resolved value is the one reported.
        switch (scenario) {
            case 0:
            case 1:
                if (profile == 0) {
                    profile = 2;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
            case 2:
                if (profile == 0) {
                    profile = 5;
                }
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                //媒体声音模式，参考android的AudioManager.mode
                mAudioProfile.setAudioModeType(0);
                break;
            // An unknown scenario gets the scenario 0/1 settings, but mAudioScenario keeps the
            // unknown value.
            default:
                Trace.w("NERtcImpl", "setAudioProfile scenario invalid: " + scenario + " so use default");
                if (profile == 0) {
                    profile = 2;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
        }
        getAudioProfileParam(profile, mAudioProfile);
        updateAudioProfileParam();
        HashMap<String, Object> params = new HashMap<>();
        params.put("profile", profile);
        params.put("scenario", scenario);
        // Always reports and returns 0; no argument is rejected.
        reportApiEvent("setAudioProfile", 0, params);
        return 0;
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraExposurePosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                // Only statuses 1 and 3 with an open camera apply the change; while video is not
                // started the values are also cached in mCameraParam.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setMeteringAreas(x, y);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.exposureX = x;
                        mCameraParam.exposureY = y;
                    }
                    return 0;
                }
            } catch (Exception e) {
                // Exceptions are logged and fall through to the -700 return below.
                Trace.w("NERtcImpl", "setCameraExposurePosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraFocusPosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                // Same status and caching rule as the exposure setter.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setFocusAreas(x, y);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                    return 0;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraFocusPosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        Trace.i("NERtcImpl", "setCameraTorchOn: " + isOn);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.isFlashOn = isOn;
                    }
                    return mRtcEngine.getCamera().setFlash(isOn);
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraTorchOn: " + isOn + " failed: " + e.getMessage());
            }
        }
        // A failure or closed camera still returns 0, unlike the exposure and focus setters.
        return 0;
    }

    @Override
    public void setCameraZoomFactor(int factor) {
        Trace.i("NERtcImpl", "setCameraZoomFactor: " + factor);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    // Failures are only logged; the caller gets no result.
                    mRtcEngine.getCamera().setZoom(factor);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.zoomValue = factor;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraZoomFactor: " + factor + " failed: " + e.getMessage());
            }
        }
    }


    @Override
    public int setChannelProfile(int profile) {
        Trace.i("NERtcImpl", "setChannelProfile: " + profile);
        // Profile 1 (live) uses the same settings as scenario 2 of setAudioProfile with profile 5;
        // any other value clears the override.
        if (profile == 1) {
            //切换到直播模式需要将默认的音频配置换成高品质音乐
            mAudioScenarioWhitChannelProfile = 2;
            mAudioProfileWhitChannelProfile = new RtcAudioProfileParam();
            mAudioProfileWhitChannelProfile.setAudioEncodeMode(1);
            mAudioProfileWhitChannelProfile.setAudioSource(0);
            mAudioProfileWhitChannelProfile.setAudioStreamType(3);
            mAudioProfileWhitChannelProfile.setAudioModeType(0);
            getAudioProfileParam(5, mAudioProfileWhitChannelProfile);
            Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
        } else {
            mAudioScenarioWhitChannelProfile = -1;
            mAudioProfileWhitChannelProfile = null;
        }
        mChannelProfile = profile;
        // Recomputes the effective audio configuration after the override changes.
        updateAudioProfileParam();
        return 0;
    }

    @Override
    public int setEarbackVolume(int volume) {
        Trace.i("NERtcImpl", "setEarbackVolume: " + volume);
        // -500 when there is no ear-back task, though the log mentions mixing.
        if (mAudioEarBackTask != null && mRtcEngine != null) {
            mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
        } else {
            Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
            return -500;
        }
        return 0;
    }

    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectPlaybackVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.setMixPlayVolume(task.taskId, sdkVolumeToLavaVolume(volume));
        // The SDK-scale volume is kept on the task so it matches what the caller set.
        task.playbackVolume = volume;
        return 0;
    }
}
