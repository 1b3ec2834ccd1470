package com.netease.lava.nertc.impl;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver , ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback{

    public RtcUserInfo mUserSelf = new RtcUserInfo();
    public LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    public ILavaRtcEngine mRtcEngine;
    public NERtcOption mOption;
    public long mChannelId;
    public String mRoomServerToken;
    public boolean mFrontCamera = true;
    public boolean mLocalFrontPreviewMirror = true;
    public boolean mMultiMode = true;
    public boolean mAutoSubscribeAudio = true;
    public boolean mHasFailOver = false;
    public long mReconnectStartTime;
    public IVideoCapturer mExternalCapturer;
    public boolean mIsExternalVideoSource;
    public RtcCameraParam mCameraParam;
    public boolean mCalledAudioDump = false;
    public String mDumpPath;
    /**
     * volatile makes a write visible to other threads that read the status.
     */
    public volatile int mStatus;

    // Stores the render frame rates reported for a user's view.
    public class NERtcRendererEvents implements RendererCommon.RendererEvents{

        public long uid;

        public NERtcRendererEvents(long uid) {
            this.uid = uid;
        }

        @Override
        public void onFirstFrameRendered() {

        }

        @Override
        public void onFrameResolutionChanged(int i, int i1, int i2) {

        }

        @Override
        public void onReceivedFps(int toRenderFps) {
            // An entry for a remote user wins. Otherwise uid -1 or the own uid updates the local
            // user's stats.
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                userInfo.toRenderFps = toRenderFps;
            } else if (uid == -1 || uid == mUserSelf.userId) {
                mUserSelf.toRenderFps = toRenderFps;
            }
        }

        @Override
        public void onRendererFps(int renderFps) {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                userInfo.renderFps = renderFps;
            }else if (uid == -1 || uid == mUserSelf.userId) {
                mUserSelf.renderFps = renderFps;
            }
        }
    }

    public LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    public RtcAudioTask mAudioMixingTask;
    public int tryServerIndex = 0;
    public int tryCount = 0;
    public int mPhoneState = 0;

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i("NERtcImpl", "startAudioMixing: " + option);
        int ret = 0;
        HashMap<String, Object> map = null;
        if (option == null || TextUtils.isEmpty(option.path)) {
            Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
            ret = -400;
        }else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
            ret = -501;
        }
        else if (mAudioMixingTask != null) {
            Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
            ret = -500;
        } else {
            RtcAudioTask audioTask = new RtcAudioTask();
            audioTask.type = 0;
            audioTask.path = option.path;
            audioTask.settingLoopCount = option.loopCount;
            audioTask.loopCount = option.loopCount;
            // Zero or a negative loop count marks the task as looping, e.g. 0 or -1 give looped =
            // true and 3 gives false. settingLoopCount keeps the requested value apart from
            // loopCount.
            audioTask.looped = audioTask.loopCount <= 0;
            audioTask.playbackEnabled = option.playbackEnabled;
            audioTask.playbackVolume = option.playbackVolume;
            audioTask.sendEnabled = option.sendEnabled;
            audioTask.sendVolume = option.sendVolume;
            long taskId = mRtcEngine.createAudioMixTask(audioTask.type, audioTask.path, audioTask.sendEnabled, sdkVolumeToLavaVolume(audioTask.sendVolume), audioTask.playbackEnabled, sdkVolumeToLavaVolume(audioTask.playbackVolume));
            // A negative task id is the engine's error code and is returned as it is.
            // mAudioMixingTask stays null in that case, so a later call can start mixing again.
            if(taskId < 0){
                Trace.e("NERtcImpl", "startAudioMixing failed: " + taskId);
                ret = (int)taskId;
            }else {
                audioTask.taskId = taskId;
                mRtcEngine.addMixTask(audioTask.taskId);
                mAudioMixingTask = audioTask;
                ret = 0;
                Trace.i("NERtcImpl", "startAudioMixing success");
            }

            map = new HashMap<>();
            map.put("loopCount", option.loopCount);
            map.put("playbackEnabled", option.playbackEnabled);
            map.put("playbackVolume", option.playbackVolume);
            map.put("sendEnabled", option.sendEnabled);
            map.put("sendVolume", option.sendVolume);
        }

        reportApiEvent("startAudioMixing", ret, map);
        return ret;
    }

    @Override
    public int startScreenCapture(int screenProfile, Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        Trace.i("NERtcImpl", "startScreenCapture profile: " + screenProfile  + " intent: " + mediaProjectionPermissionResultData + " callback: " + callback);

        int ret = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startScreenCapture sdk uninitialized");
            ret = -501;
        }else {
            // A profile outside 0..2 is replaced by 2. The event map is built afterwards, so it
            // reports the corrected value.
            if(screenProfile < 0 || screenProfile > 2) {
                Trace.w("NERtcImpl", "startScreenCapture profile illegal so use 1080P");
                screenProfile = 2;
            }
            // Local video is stopped before the capturer is swapped, and startLocalVideo restarts
            // it. If the screen capturer cannot be created, the encoder flag and screenProfile
            // stay unchanged, but video is still restarted.
            stopLocalVideo();
            if (mRtcEngine.createScreenCastCapturer(mediaProjectionPermissionResultData, callback) == 0) {
                HardwareVideoEncoder.setScreenCast(true);
                mUserSelf.screenProfile = screenProfile2videoProfile(screenProfile);
            }
            ret = startLocalVideo();
            if(ret != 0){
                Trace.e("NERtcImpl", "startScreenCapture failed: " + ret);
                // -1 means no screen capture. switchCamera checks for this value.
                mUserSelf.screenProfile = -1;
            }
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("screenProfile", screenProfile);
        reportApiEvent("startScreenCapture", ret, map);
        return ret;
    }

    @Override
    public int startVideoPreview() {
        Trace.i("NERtcImpl", "startVideoPreview");

        // Preview is refused with -700 without an engine or in status 3.
        if (mRtcEngine == null || mStatus == 3) {
            Trace.w("NERtcImpl", "startVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }

        mUserSelf.isVideoPreview = true;
        // The external capturer must exist before startPreview. stopVideoPreview releases it.
        if (mIsExternalVideoSource) {
            createExternalCapturer();
        }

        int ret = mRtcEngine.startPreview(mFrontCamera, mUserSelf.videoPubProfile);
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        int size = mAudioEffectTasks.size();
        for(int i = 0; i < size; i++){
            // Effects are keyed by externalId. The map is cleared whatever each removal returns.
            removeEffectMixTask(mAudioEffectTasks.valueAt(i).externalId);
        }
        mAudioEffectTasks.clear();
        return 0;
    }

    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        if (mRtcEngine == null) {
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.stopAudioDump());
    }

    @Override
    public int stopAudioMixing() {
        Trace.i("NERtcImpl", "stopAudioMixing");
        int ret = 0;
        // -500 is returned when no mixing is running or there is no engine.
        if(mAudioMixingTask != null && mRtcEngine != null){
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask = null;
            ret = 0;
        }else {
            ret = -500;
            Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
        }
        reportApiEvent("stopAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int stopEffect(int soundId) {
        Trace.i("NERtcImpl", "stopEffect: " + soundId);
        int ret = removeEffectMixTask(soundId);
        if(ret == 0){
            // The entry is kept when removal fails, so the effect can be stopped again.
            mAudioEffectTasks.remove(soundId);
        }
        return ret;
    }

    @Override
    public void stopScreenCapture() {
        Trace.i("NERtcImpl", "stopScreenCapture");

        int ret = 0;
        // The encoder flag is cleared even when there is no engine.
        HardwareVideoEncoder.setScreenCast(false);

        if(mRtcEngine != null) {
            mRtcEngine.destroyScreenCastCapturer();
            stopLocalVideo();
            mUserSelf.screenProfile = -1;
        }else {
            ret = -501;
        }
        reportApiEvent("stopScreenCapture", ret, null);
    }

    @Override
    public int stopVideoPreview() {
        Trace.i("NERtcImpl", "stopVideoPreview");
        if (mRtcEngine == null || mStatus == 3) {
            Trace.w("NERtcImpl", "stopVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }
        if (mIsExternalVideoSource) {
            releaseExternalCapturer();
        }
        int ret = mRtcEngine.stopPreview();
        mUserSelf.isVideoPreview = false;
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        // The flag is stored before the loop, so it is kept even when the array is empty. In that
        // case the method returns 0.
        mAutoSubscribeAudio = subscribe;
        int size = mUserSparseArray.size();
        int engineRet = 0;
        for (int i = 0; i < size; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            boolean audioSub = userInfo.isAudioSubscribed;
            if (subscribe) {
                // Only users whose state differs are sent to the engine. A user's flag changes
                // only when its own call succeeds. The value returned and reported is the result
                // for the last user in the array.
                engineRet = audioSub ? 0 : mRtcEngine.subscribeAudio(userInfo.userId);
            } else {
                engineRet = audioSub ? mRtcEngine.unsubscribeAudio(userInfo.userId) : 0;
            }
            if (engineRet == 0) {
                userInfo.isAudioSubscribed = subscribe;
            }

        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeAllRemoteAudioStreams", engineRet, map);

        return engineRet;
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        int ret;

        if(!isValidStatus()){
            ret = -700;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStream  ERR_INVALID_OPERATION");
        }else {
            ret = 0;
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                // The flag is stored even when the user's audio has not started. The engine is
                // called only once audio is started. An unknown uid returns 0.
                userInfo.isAudioSubscribed = subscribe;
                if (userInfo.isAudioStarted) {
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, subscribe, null, uid);
                    int engineRet = subscribe ? mRtcEngine.subscribeAudio(uid) : mRtcEngine.unsubscribeAudio(uid);
                    ret = engineCodeToRtcCode(engineRet);
                }

            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteAudioStream", ret, map);

        return ret;
    }

    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " streamType: " + type + " subscribe: " + subscribe);
        int engineRet = 0;
        int ret = 0;
        if(!isValidStatus()){
            Trace.e("NERtcImpl", "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
            engineRet = -700;
        }else {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo != null) {
                // Low maps to profile 1 and High to the profile the user publishes. Any other type
                // keeps the previous profile.
                if (type == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow) {
                    userInfo.videoSubProfile = 1;
                } else if (type == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh) {
                    userInfo.videoSubProfile = userInfo.videoPubProfile;
                }

                userInfo.isVideoSubscribed = subscribe;

                if (userInfo.isVideoStarted) {
                    // Here ret holds the profile and is not a result code. The method returns
                    // engineRet.
                    ret = userInfo.videoSubProfile;
                    String sourceId = userInfo.videoSourceId;
                    Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " profile: " + ret + " sourceId: " + sourceId);
                    engineRet = subscribe ? mRtcEngine.subscribeVideo(uid, ret, sourceId) : mRtcEngine.unsubscribeVideo(uid, sourceId);
                    engineRet = engineCodeToRtcCode(engineRet);
                    // A render is attached only after a successful subscribe, and only when a view
                    // is set for the user.
                    if(engineRet == 0 && subscribe && mUserSparseArray.get(uid) != null && mUserSparseArray.get(uid).videoRender != null){
                        initRender(uid, mUserSparseArray.get(uid).videoRender);
                        mRtcEngine.setRemoteVideoRender(mUserSparseArray.get(uid).videoRender, uid);
                    }
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe, String.valueOf(ret), uid);
                }

                if (!subscribe) {
                    IVideoRender render = userInfo.videoRender;
                    if(render instanceof NERtcVideoView){
                        ((NERtcVideoView) render).clearImage();
                    }
                }
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        if(subscribe){
            // A null type is reported as 0.
            map.put("streamType", type != null ? type.ordinal() : 0);
        }
        map.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteVideoStream", engineRet, map);

        return engineRet;
    }

    @Override
    public int switchCamera() {
        Trace.i("NERtcImpl", "switchCamera");
        int ret = 0;
        if(mRtcEngine != null) {
            // External source, screen capture and status 2 each refuse the switch with -5, mapped
            // through engineCodeToRtcCode.
            if (mExternalCapturer != null) {
                String log = "switchCamera in externalVideoSource mode so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            if (mUserSelf.screenProfile != -1) {
                String log = "switchCamera in screen capture mode so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            if(mStatus == 2){
                String log = "switchCamera on joining so cancel";
                Trace.w("NERtcImpl", log);
                return engineCodeToRtcCode(-5);
            }

            // In status 3 the engine switches the camera itself.
            if (mStatus == 3) {
                ret = mRtcEngine.switchCamera();
            }else {
                // Outside a call the preview is restarted with the other camera.
                mRtcEngine.stopPreview();
                ret = mRtcEngine.startPreview(!mFrontCamera, mUserSelf.videoPubProfile);
            }
            // mFrontCamera changes only on success, so a failed restart keeps the old side.
            if(ret == 0){
                mFrontCamera = !mFrontCamera;
            }
            IVideoRender render = mUserSelf.videoRender;
            if (render != null) {
                mRtcEngine.setLocalVideoRender(render);
                // The view is mirrored only when mirroring is on and the front camera is in use.
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            // Old camera parameters no longer apply to the new camera, so they are cleared.
            mCameraParam = null;
        }else {
            ret = -5;
        }
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback callback) {
        int retCode = 0;
        if(!isValidStatus()){
            Trace.e("NERtcImpl", "updateLiveStreamTask  ERR_INVALID_OPERATION");
            retCode = -700;
        }
        // A failing check does not return early. A nonzero retCode is passed on to LiveTaskHelper.
        if (!mMultiMode) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  p2p mode");
            retCode = -700;
        }
        return LiveTaskHelper.updateLiveStreamTask(retCode, mRoomServerToken, mChannelId, taskInfo, callback);
    }

    @Override
    public void uploadSdkInfo() {
        Trace.i("NERtcImpl", "uploadSdkInfo");
        // Logs are always uploaded. The audio dump is uploaded only after a dump was started.
        UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid);
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid);
        }
    }

    public class MyPhoneStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                    // mPhoneState still holds the previous state here, because it is updated after
                    // the switch. Restore runs only when leaving a non-idle state.
                    if(mRtcEngine != null && mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");
                        restorePhone(mPhoneState);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
                    // Audio is stopped only when local audio was started.
                    if(mRtcEngine != null && mUserSelf.isAudioStarted){
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
                        mRtcEngine.stopAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
                    break;
            }
            mPhoneState = state;
        }
    }

    // Rejoins the room with the next server parameters after the connection was lost.
    public class ReconnectRunnable implements Runnable{

        private ReconnectRunnable() {
        }

        @Override
        public void run() {
            if (mRtcEngine == null) {
                Trace.w("NERtcImpl", "ReconnectRunnable but mRtcEngine is null ");
                return;
            }
            // mStatus is set to 5 below, so onReconnectingStart reaches the app only on the first
            // attempt of a series.
            if (mStatus != 5) {
                NERtcCallbackEx eventHandler = getCallbackEx();
                if (eventHandler != null) {
                    Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                    eventHandler.onReconnectingStart();
                }
            }
            // The index is read before updateServerParam, so the log shows both the index used and
            // the next one.
            int currentIndex = tryServerIndex;
            updateServerParam();
            mStatus = 5;
            mHasFailOver = true;
            int ret = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid,
                    String.valueOf(GlobalRef.localUid), !mMultiMode);
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "ReconnectRunnable " + " , use index : " + currentIndex + " , next index: " + tryServerIndex + ", count: " + tryCount + " , ret : " + ret);
            // Disconnect with 30015 happens only when this join fails and no retries are left.
            // While retries remain, the reconnect start time is refreshed.
            if (ret != 0 && isServerRetryUseUp()) {
                callOnDisconnect(30015);
            } else if (!isServerRetryUseUp()) {
                mReconnectStartTime = System.currentTimeMillis();
            }
            // tryCount is increased after the retry check, so the check sees the count from before
            // this attempt.
            tryCount++;
        }
    }

    /**
     * Java runs the holder's static initializer on first access, once and thread-safely, so the
     * instance is created lazily.
     */
    public static class SingletonHolder {
        public static NERtcImpl instance = new NERtcImpl();
    }

}
