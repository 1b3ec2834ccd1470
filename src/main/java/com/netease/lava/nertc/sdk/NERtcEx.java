package com.netease.lava.nertc.sdk;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;

public abstract class NERtcEx extends NERtc {

    /**
     * 获取 SDK 实例对象
     *
     * @return SDK实例对象
     */
    public static NERtcEx getInstance() {return NERtcImpl.getInstance();}

    /**
     * 调节本地播放的音量。
     *
     * @param volume 播放音量
     * @return 错误码
     */
    public abstract int adjustPlaybackSignalVolume(int volume);

    /**
     * 调节本地麦克风采集的音量大小。
     *
     * @param volume 采集音量
     * @return 错误码
     */
    public abstract int adjustRecordingSignalVolume(int volume);

    /**
     * 开启或关闭音量提示。
     *
     * @param enabled  是否开启音量提示
     * @param interval 提示的时间间隔
     * @return 错误码
     */
    public abstract int enableAudioVolumeIndication(boolean enabled, int interval);

    /**
     * 开启或关闭双流模式。
     * <p>
     * 开启后，可以同时传输大小视频两路码流，接收端可以根据需要自行选择接收的视频流。
     *
     * @param enabled 是否启用双流模式：
     * <ul>
     * <li> true：开启，本地视频流编码成大流和小流两路码流发送。</li>
     * <li> false：关闭，只发送一路码流。</li>
     * </ul>
     * @return 错误码
     */
    public abstract int enableDualStreamMode(boolean enabled);

    /**
     * 开启/关闭耳返功能
     *
     * @param enabled 耳返开启/关闭：<ul>
     *                <li>true：开启</li>
     *                <li>false：关闭</li></ul>
     * @param volume  耳返音量
     * @return 错误码
     */
    public abstract int enableEarback(boolean enabled, int volume);

    /**
     * 获取音乐文件当前播放位置。
     *
     * @return 当前播放位置，单位为毫秒
     */
    public abstract long getAudioMixingCurrentPosition();

    /**
     * 获取音乐文件时长。
     *
     * @return 音乐文件时长，单位为毫秒
     */
    public abstract long getAudioMixingDuration();

    /**
     * 获取音乐文件播放音量。
     *
     * @return 音乐文件播放音量
     */
    public abstract int getAudioMixingPlaybackVolume();

    /**
     * 获取音乐文件发送音量。
     *
     * @return 音乐文件发送音量
     */
    public abstract int getAudioMixingSendVolume();

    /**
     * 开始播放音乐文件并混音。
     *
     * @param option 混音参数配置，详见 {@link NERtcCreateAudioMixingOption}
     * @return 错误码
     */
    public abstract int startAudioMixing(NERtcCreateAudioMixingOption option);

    /**
     * 停止音乐文件混音。
     *
     * @return 错误码
     */
    public abstract int stopAudioMixing();

    /**
     * 暂停音乐文件混音。
     *
     * @return 错误码
     *
     * @note 此方法需要在开始混音 {@link #startAudioMixing(NERtcCreateAudioMixingOption)} 之后调用
     */
    public abstract int pauseAudioMixing();

    /**
     * 恢复音乐文件混音，继续播放。
     *
     * @return 错误码
     *
     * @note 需要先暂停播放 {@link #pauseAudioMixing()}
     */
    public abstract int resumeAudioMixing();

    /**
     * 设置音乐文件的发送音量。
     *
     * @param volume 音乐文件发送音量
     * @return 错误码
     *
     * @note 此方法需要在 {@link #startAudioMixing(NERtcCreateAudioMixingOption)} 之后调用
     */
    public abstract int setAudioMixingSendVolume(int volume);

    /**
     * 设置音乐文件的播放音量。
     * <p>
     * 该方法只调节本地播放音量，发送音量参考 {@link #setAudioMixingSendVolume(int)}
     *
     * @param volume 音乐文件播放音量
     * @return 错误码
     */
    public abstract int setAudioMixingPlaybackVolume(int volume);

    /**
     * 设置音乐文件进度位置。
     * <p>
     * 此方法调用需要在 {@link #startAudioMixing(NERtcCreateAudioMixingOption)} 之后
     *
     * @param positionMs 设置音乐文件进度的位置，单位为毫秒。
     * @return 错误码
     */
    public abstract int setAudioMixingPosition(long positionMs);

    /**
     * 注册音频观测器对象。
     *
     * @param audioFrameObserver 音频观测器，详见 {@link NERtcAudioFrameObserver
     * }。设置为空时取消注册。
     * @return 错误码
     */
    public abstract int setAudioFrameObserver(NERtcAudioFrameObserver audioFrameObserver);

    /**
     * 设置播放音频数据格式。
     * <p>
     * 注册观测器后，通过 onPlaybackFrame 回调。
     * </p>
     *
     * @param format 音频数据格式，详见 {@link NERtcAudioFrameRequestFormat}。
     * @return 错误码
     */
    public abstract int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format);

    /**
     * 设置录制音频数据格式。
     * <p>
     * 注册观测器后，通过 onRecordFrame 回调。
     * </p>
     *
     * @param format 音频数据格式，详见 {@link NERtcAudioFrameRequestFormat}。
     * @return 错误码
     */
    public abstract int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format);

    /**
     * 设置音频焦点模式。
     *
     * @param mode 音频焦点模式
     * @return 错误码
     */
    public abstract int setAudioFocusMode(int mode);

    /**
     * 设置音效文件的发送音量。
     *
     * @param effectId 音效文件的 ID，与 playEffect 播放时设置的 ID 匹配。
     * @param volume   音效文件发送音量
     * @return 错误码
     */
    public abstract int setEffectSendVolume(int effectId, int volume);

    /**
     * 设置耳返音量
     *
     * @param volume 耳返音量
     * @return 错误码
     */
    public abstract int setEarbackVolume(int volume);

    /**
     * Playback-side volume of the effect started in playEffect with this effectId; this is the
     * counterpart of getEffectSendVolume for the same ID.
     */
    public abstract int getEffectPlaybackVolume(int effectId);

    /**
     * Send-side volume of the effect with this effectId, which is the side that
     * setEffectSendVolume adjusts.
     */
    public abstract int getEffectSendVolume(int effectId);

    /**
     * Changes only the playback side for this effectId. The send side stays under
     * setEffectSendVolume, so one effect can differ between local output and what is sent.
     */
    public abstract int setEffectPlaybackVolume(int effectId, int volume);

    /**
     * 获取摄像头最大缩放因子。
     *
     * @return 摄像头最大缩放因子
     */
    public abstract int getCameraMaxZoom();

    /**
     * 获取摄像头当前缩放因子。
     *
     * @return 当前摄像头缩放因子
     */
    public abstract int getCameraCurrentZoom();

    /**
     * 设置摄像头缩放因子。
     *
     * @param factor 缩放因子，可选范围为 [1,{@link #getCameraMaxZoom()}]。
     */
    public abstract void setCameraZoomFactor(int factor);

    /**
     * 查询摄像头是否支持缩放能力
     *
     * @return true 支持; false 不支持
     */
    public abstract boolean isCameraZoomSupported();

    /**
     * 查询摄像头是否支持对焦
     *
     * @return true 支持; false 不支持
     */
    public abstract boolean isCameraFocusSupported();

    /**
     * 查询摄像头是否支持设置曝光区域
     *
     * @return true 支持; false 不支持
     */
    public abstract boolean isCameraExposurePositionSupported();

    /**
     * 查询摄像头是否支持闪光灯
     *
     * @return true 支持; false 不支持
     */
    public abstract boolean isCameraTorchSupported();

    /**
     * 设置摄像头对焦的位置。
     *
     * @param x 点击位置的横坐标，为相对画面宽度的比例
     * @param y 点击位置的纵坐标，为相对画面高度的比例
     * @return 错误码
     */
    public abstract int setCameraFocusPosition(float x, float y);

    /**
     * 设置摄像头曝光区域。
     *
     * @param x 点击位置的横坐标，为相对画面宽度的比例
     * @param y 点击位置的纵坐标，为相对画面高度的比例
     * @return 错误码
     */
    public abstract int setCameraExposurePosition(float x, float y);

    /**
     * 设置闪光灯
     *
     * @param isOn boolean, true，开启，false，关闭。
     * @return 错误码
     */
    public abstract int setCameraTorchOn(boolean isOn);

    /**
     * 关闭/打开本地音频发布。
     *
     * @param mute 是否关闭本地音频发布：
     * <ul>
     * <li> true：关闭。</li>
     * <li> false：打开。</li>
     * </ul>
     * @return 错误码
     */
    public abstract int muteLocalAudioStream(boolean mute);

    /**
     * 关闭/打开本地视频发布。
     *
     * @param mute 是否关闭本地视频发布：
     * <ul>
     * <li> true：关闭。</li>
     * <li> false：打开。</li>
     * </ul>
     * @return 错误码
     */
    public abstract int muteLocalVideoStream(boolean mute);

    /**
     * 设置音频播放设备的静音状态。
     *
     * @param isMute 是否静音
     * @return 错误码
     */
    public abstract int setPlayoutDeviceMute(boolean isMute);

    /**
     * 查询音频播放设备的静音状态。
     *
     * @return true : 静音，false ：非静音
     */
    public abstract boolean isPlayoutDeviceMute();

    /**
     * 设置音频采集设备（麦克风）的静音状态。
     *
     * @param isMute 是否静音
     * @return 错误码
     */
    public abstract int setRecordDeviceMute(boolean isMute);

    /**
     * 查询音频采集设备静音状态。
     *
     * @return true : 静音，false ：非静音
     */
    public abstract boolean isRecordDeviceMute();

    /**
     * 开启音频 dump
     *
     * @return 错误码
     */
    public abstract int startAudioDump();

    /**
     * 停止音频 dump
     *
     * @return 错误码
     */
    public abstract int stopAudioDump();

    /**
     * 开始屏幕共享。
     *
     * @param resultCode 屏幕录制请求返回的结果码
     * @param data       屏幕录制请求返回的 Intent
     * @param callback   MediaProjection 回调
     * @return 错误码
     */
    public abstract int startScreenCapture(int resultCode, Intent data, MediaProjection.Callback callback);

    /**
     * 停止屏幕共享。
     */
    public abstract void stopScreenCapture();

    /**
     * 开启/关闭扬声器播放
     *
     * @param isOn 开启/关闭扬声器播放
     * @return 错误码
     */
    public abstract int setSpeakerphoneOn(boolean isOn);

    /**
     * 查询当前是否采用扬声器。
     *
     * @return true：扬声器
     */
    public abstract boolean isSpeakerphoneOn();

    /**
     * 设置统计信息回调接口。
     *
     * @param observer 统计信息回调
     */
    public abstract void setStatsObserver(NERtcStatsObserver observer);

    /**
     * 设置是否使用外部视频源。
     *
     * @param enable 是否使用外部视频源
     */
    public abstract void setExternalVideoSource(boolean enable);

    /**
     * 推送外部视频帧。
     *
     * @param frame 视频帧
     * @return 是否推送成功
     */
    public abstract boolean pushExternalVideoFrame(NERtcVideoFrame frame);

    /**
     * 设置视频数据回调。
     *
     * @param callback  视频数据回调
     * @param packedSei 是否携带 SEI
     */
    public abstract void setVideoCallback(NERtcVideoCallback callback, boolean packedSei);

    /**
     * 在 GL 线程上执行任务。
     *
     * @param runnable 要执行的任务
     */
    public abstract void postOnGLThread(Runnable runnable);

    /**
     * 上传 SDK 信息。
     */
    public abstract void uploadSdkInfo();

    /**
     * 设置房间场景。
     *
     * @param profile 房间场景
     * @return 错误码
     */
    public abstract int setChannelProfile(int profile);

    /**
     * 播放指定的音效文件。
     *
     * @param effectId 音效文件的id
     * @param option   {@link NERtcCreateAudioEffectOption}，创建音效选项
     *
     * @return 错误码
     *
     * @note 传入不同的 effectId 可以播放多个音效文件，以实现音效叠加。
     */
    public abstract int playEffect(int effectId, NERtcCreateAudioEffectOption option);

    /**
     * 暂停音效的播放。
     *
     * @param effectId 音效 ID。
     * @return 错误码
     */
    public abstract int pauseEffect(int effectId);

    /**
     * 恢复播放特定音效文件。
     *
     * @param effectId 音效 ID。
     * @return 错误码
     */
    public abstract int resumeEffect(int effectId);

    /**
     * 暂停全部音效文件播放。
     *
     * @return 错误码
     */
    public abstract int pauseAllEffects();

    /**
     * 恢复全部音效文件播放。
     *
     * @return 错误码
     */
    public abstract int resumeAllEffects();

    /**
     * 停止音效播放。
     *
     * @param effectId 音效 ID。
     * @return 错误码
     */
    public abstract int stopEffect(int effectId);

    /**
     * 停止全部音效文件播放。
     *
     * @return 错误码
     */
    public abstract int stopAllEffects();

    /**
     * 切换前后摄像头。
     *
     * @return 错误码
     */
    public abstract int switchCamera();

    /**
     * 添加直播推流任务
     *
     * @param liveStreamTaskInfo 推流任务信息
     * @param callback           结果回调
     * @return 错误码
     */
    public abstract int addLiveStreamTask(NERtcLiveStreamTaskInfo liveStreamTaskInfo, AddLiveTaskCallback callback);

    /**
     * 更新直播推流任务
     *
     * @param liveStreamTaskInfo 推流任务信息
     * @param callback           结果回调
     * @return 错误码
     */
    public abstract int updateLiveStreamTask(NERtcLiveStreamTaskInfo liveStreamTaskInfo, UpdateLiveTaskCallback callback);

    /**
     * 删除直播推流任务
     *
     * @param taskId   推流任务 ID
     * @param callback 结果回调
     * @return 错误码
     */
    public abstract int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback);

}
