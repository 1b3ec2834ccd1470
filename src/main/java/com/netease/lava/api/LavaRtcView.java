/*
 * Wraps SurfaceViewRenderer as an IVideoRender, passing mirroring straight to the base class and
 * translating the API's ScalingType into RendererCommon.ScalingType before applying it.
 */
package com.netease.lava.api;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.SurfaceViewRenderer;

public class LavaRtcView extends SurfaceViewRenderer implements IVideoRender {

    public LavaRtcView(Context context) {
        super(context);
    }

    public LavaRtcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
    }

    public void setScalingType(ScalingType type) {
        RendererCommon.ScalingType inner = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        switch (type) {
            case SCALE_ASPECT_BALANCED:
                inner = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            // FILL sets inner and then falls into the FIT/default case, which only breaks, so FILL
            // is kept. FIT keeps the initial FIT value. A null type throws NullPointerException at
            // the switch.
            case SCALE_ASPECT_FILL:
                inner = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
            case SCALE_ASPECT_FIT:
            default:
                break;
        }
        super.setScalingType(inner);
    }
}
