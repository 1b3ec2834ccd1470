/*
 * Declares the callbacks the engine reports to the application. All but onTakeSnapShot are
 * annotated @CalledByNative. They cover connection and room events, remote users starting,
 * stopping or muting audio and video, first-data and first-frame timings, audio level reports,
 * device and mix task state changes, live stream state and timestamp updates. An implementation is
 * passed to ILavaRtcEngine.create, which hands it to LavaRtcEngineImpl.initialize along with the
 * context and config.
 */
package com.netease.lava.api;

import android.graphics.Bitmap;

import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCEngineSink {
    @Keep
    @CalledByNative
    void onDisconnect(int state);

    @Keep
    @CalledByNative
    void onConnectUpdate(int state);

    @Keep
    @CalledByNative
    void onVideoDeviceStageChange(String dev_id, int device_type, int stage);

    @Keep
    @CalledByNative
    void onAudioDeviceStateChange(String device_name, int device_type, int device_state);

    @Keep
    @CalledByNative
    void onAudioMixTaskStateChanged(long task_id, int state);

    @Keep
    @CalledByNative
    void onUserAudioStart(long uid);

    @Keep
    @CalledByNative
    void onUserAudioStop(long uid);

    @Keep
    @CalledByNative
    void onUserAudioMute(long uid);

    @Keep
    @CalledByNative
    void onUserAudioUnMute(long uid);

    @Keep
    @CalledByNative
    void onUserVideoStart(long uid, String channelTag, int profile);

    @Keep
    @CalledByNative
    void onUserVideoStop(long uid, String channelTag);

    @Keep
    @CalledByNative
    void onFirstAudioDataReceived(long uid);

    @Keep
    @CalledByNative
    void onFirstVideoDataReceived(long uid, String channelTag);

    @Keep
    @CalledByNative
    void onFirstAudioFrameDecoded(long uid, long elapsed);

    @Keep
    @CalledByNative
    void onFirstVideoFrameDecoded(long uin, String label, long elapsed, int width, int height);

    @Keep
    @CalledByNative
    void onFirstVideoCompleteFrameReceived(long uid, String label, long elapsed);

    @Keep
    @CalledByNative
    void onFirstAudioDataSent(long elapsed);

    @Keep
    @CalledByNative
    void onFirstVideoDataSent(long elapsed);

    @Keep
    @CalledByNative
    void onFirstVideoFrameToRender(long uid, String label, long elapsed);

    /**
     * The two audio level callbacks return an int to their native caller, while the event
     * callbacks above return void.
     */
    @Keep
    @CalledByNative
    int onRecordingAudioLevelStats(int level);

    /**
     * Levels arrive as an array with a separate count, plus a single volume value alongside them.
     */
    @Keep
    @CalledByNative
    int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] level, int count, int volume);

    @Keep
    @CalledByNative
    void onUserJoin(long uid, String name);

    @Keep
    @CalledByNative
    void onUserLeave(long uid, int reason);

    @Keep
    @CalledByNative
    void onJoinRoom(long id, int error);

    /**
     * result is typed as Object, so a handler has to test or cast it before using it; cmdId, code
     * and handle arrive with it.
     */
    @Keep
    @CalledByNative
    void onAsyncCallFinish(int cmdId, int code, long handle, Object result);

    @Keep
    @CalledByNative
    void onLeaveRoom(int error);

    @CalledByNative
    @Keep
    void onLiveStreamState(String url, String taskId, int state);

    @CalledByNative
    @Keep
    void onTimestampUpdate(long cTimestamp, long sTimestamp);

    @Keep
    @CalledByNative
    void onUserVideoMute(long uid, String channelTag);

    @Keep
    @CalledByNative
    void onUserVideoUnMute(long uid, String channelTag);

    @CalledByNative
    @Keep
    void onUserVideoProfileUpdate(long uid, String channelTag, int profile);

    @CalledByNative
    @Keep
    void onMediaConnectionStatusUpdate(int status, long uid, int mediaType);

    @Keep
    @CalledByNative
    void onSyncFinished(int type);

    @Keep
    @CalledByNative
    void onSignalRestart();

    void onTakeSnapShot(long uid, Bitmap bitmap);
}
