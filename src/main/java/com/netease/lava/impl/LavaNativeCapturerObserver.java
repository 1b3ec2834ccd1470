/*
 * Passes capturer start and stop events and frames to a native source identified by a handle. Each
 * frame may first be thinned to 5 fps by an optional VideoFpsController. It then goes through a
 * filter held in a static field, which every instance shares. When the filter returns a frame,
 * that frame replaces the original in the native call.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.video.VideoFpsController;
import com.netease.lava.webrtc.CapturerObserver;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;

public class LavaNativeCapturerObserver implements CapturerObserver {

    public static String TAG = "LavaNativeCapturerObserver";
    public final long nativeSource;
    /**
     * Because the field is static and volatile, setFilter on any thread changes the filter for all
     * observers at once.
     */
    public static volatile IVideoFrameFilter videoFrameFilter;

    public VideoFpsController mFpsController;

    public LavaNativeCapturerObserver(long nativeSource, boolean needFpsController) {
        this.nativeSource = nativeSource;
        if (needFpsController) {
            mFpsController = new VideoFpsController();
            mFpsController.setTargetFrameRate(5); // 限制为5帧
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        nativeCapturerStarted(nativeSource, success);
    }

    @Override
    public void onCapturerStopped() {
        nativeCapturerStopped(nativeSource);
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        if (mFpsController != null) {
            // 每帧调用一次统计，并判定是否需要跳过该帧
            mFpsController.updateIncomingFrame();
            if (mFpsController.dropFrame()) {
                return; // 大于目标帧率就丢弃，只处理目标帧率的数据
            }
        }

        // Read once into a local so that a concurrent setFilter cannot swap the filter between the
        // null check and the call.
        IVideoFrameFilter filter = videoFrameFilter;
        if (filter != null) {
            VideoFrame outFrame = filter.onVideoFrameFilter(frame);
            // A null result means the filter produced nothing, so the original frame is sent
            // instead.
            if (outFrame != null) {
                nativeOnFrameCaptured(nativeSource, outFrame.getBuffer().getWidth(), outFrame.getBuffer().getHeight(),
                        outFrame.getRotation(), outFrame.getTimestampNs(), outFrame.getBuffer());
                // The filter's output is released here after the native call, except when its
                // buffer is texture-backed. The incoming frame is never released in this method.
                if (!(outFrame.getBuffer() instanceof TextureBufferImpl)) {
                    outFrame.release();
                }
                return;
            }
        }
        nativeOnFrameCaptured(nativeSource, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(),
                frame.getRotation(), frame.getTimestampNs(), frame.getBuffer());
    }

    public static void setFilter(IVideoFrameFilter filter){
        videoFrameFilter = filter;
    }

    public static native void nativeCapturerStarted(long source, boolean success);
    public static native void nativeCapturerStopped(long source);
    public static native void nativeOnFrameCaptured(long source, int width, int height, int rotation, long timeStampNs, VideoFrame.Buffer frameBuffer);
}
