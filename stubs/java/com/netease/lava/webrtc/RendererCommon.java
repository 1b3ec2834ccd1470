// Stand-in for the media layer's renderer helpers (WebRTC fork): events, scaling, matrix conversion.
package com.netease.lava.webrtc;

import android.graphics.Matrix;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);

        void onReceivedFps(int fps);

        void onRendererFps(int fps);
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /**
     * Converts a column-major 4x4 texture matrix to the 3x3 android.graphics.Matrix (x, y and w).
     */
    public static Matrix convertMatrixToAndroidGraphicsMatrix(float[] matrix4x4) {
        Matrix matrix = new Matrix();
        if (matrix4x4 != null) {
            matrix.setValues(new float[] {
                    matrix4x4[0], matrix4x4[4], matrix4x4[12],
                    matrix4x4[1], matrix4x4[5], matrix4x4[13],
                    matrix4x4[3], matrix4x4[7], matrix4x4[15]});
        }
        return matrix;
    }
}
