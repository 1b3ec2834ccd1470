// Stand-in for the media layer's camera capturer (WebRTC fork): the camera controls the engine
// hands out, and the camera event and focus callbacks.
package com.netease.lava.webrtc;

import android.graphics.Rect;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface AreaFocusCallback {
        void exposureArea(Rect area);

        void focusArea(Rect area);
    }

    int getCurrentZoom();

    int getMaxZoom();

    boolean isCameraExposurePositionSupported();

    boolean isCameraFocusSupported();

    boolean isCameraTorchSupported();

    boolean isCameraZoomSupported();

    int setFlash(boolean on);

    void setZoom(int zoom);

    void setFocusAreas(float x, float y);

    void setMeteringAreas(float x, float y);

    void setFocusAndMeteringCallback(AreaFocusCallback callback);
}
