package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.SurfaceViewRenderer;

/**
 * The view the app puts on screen for a user's video.
 */
public class NERtcVideoView extends SurfaceViewRenderer implements IVideoRender {
    /**
     * Whether the engine has set the view up for rendering.
     */
    public boolean mIsInited;

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScalingType(ScalingType type) {
        RendererCommon.ScalingType inner = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        switch (type) {
            case SCALE_ASPECT_BALANCED:
                inner = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            case SCALE_ASPECT_FILL:
                inner = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            default:
                break;
        }
        super.setScalingType(inner);
    }
}
