// Stand-in for the media layer's SurfaceView renderer (WebRTC fork): draws nothing; it counts the
// frames it receives and reports first frame, resolution and fps to its RendererEvents.
package com.netease.lava.webrtc;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private long reportFpsIntervalMs;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private int framesInInterval;
    private long intervalStartMs;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (this) {
            this.rendererEvents = rendererEvents;
            firstFrameRendered = false;
            framesInInterval = 0;
            intervalStartMs = SystemClock.elapsedRealtime();
        }
    }

    public void release() {
        synchronized (this) {
            rendererEvents = null;
        }
    }

    /**
     * Ignored here, while WebRTC's renderer flips the drawn image horizontally when mirror is
     * true.
     */
    public void setMirror(boolean mirror) {
    }

    /**
     * Ignored here, while in WebRTC the scaling type decides how the view measures itself around
     * the frame's aspect ratio.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setUserId(long userId) {
    }

    public void setReportFpsInterval(long intervalMs) {
        this.reportFpsIntervalMs = intervalMs;
    }

    public void clearImage() {
        synchronized (this) {
            firstFrameRendered = false;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        int fps = -1;
        synchronized (this) {
            events = rendererEvents;
            if (events == null) {
                return;
            }
            first = !firstFrameRendered;
            firstFrameRendered = true;
            int width = frame.getBuffer().getWidth();
            int height = frame.getBuffer().getHeight();
            resized = width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            framesInInterval++;
            long now = SystemClock.elapsedRealtime();
            if (reportFpsIntervalMs > 0 && now - intervalStartMs >= reportFpsIntervalMs) {
                fps = (int) (framesInInterval * 1000L / (now - intervalStartMs));
                framesInInterval = 0;
                intervalStartMs = now;
            }
        }
        if (resized) {
            events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
        if (first) {
            events.onFirstFrameRendered();
        }
        if (fps >= 0) {
            events.onReceivedFps(fps);
            events.onRendererFps(fps);
        }
    }
}
