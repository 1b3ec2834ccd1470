package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.LavaRtcView;

/**
 * The view the app puts on screen for a user's video.
 */
public class NERtcVideoView extends LavaRtcView {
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
}
