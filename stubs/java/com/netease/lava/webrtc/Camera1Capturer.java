// Stand-in for the media layer's camera capturer as the engine opens it: Android's camera
// (android.hardware.Camera) on the asked side, whose parameters answer the zoom, torch, focus and
// metering controls; opening, failure and closing go to the engine's camera events.
package com.netease.lava.webrtc;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

public class Camera1Capturer implements CameraVideoCapturer {
    private final CameraEventsHandler events;
    private Camera camera;
    private AreaFocusCallback areaCallback;

    public Camera1Capturer(boolean front, CameraEventsHandler events) {
        this.events = events;
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                events.onCameraOpening("Camera " + i);
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    events.onCameraError("open camera " + i + " failed: " + e.getMessage());
                    return;
                }
            }
        }
        if (camera == null) {
            events.onCameraError("no " + (front ? "front" : "back") + " camera");
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
            events.onCameraClosed();
        }
    }

    private Camera.Parameters parameters() {
        return camera == null ? null : camera.getParameters();
    }

    @Override
    public int getCurrentZoom() {
        Camera.Parameters p = parameters();
        return p == null ? 0 : p.getZoom();
    }

    @Override
    public int getMaxZoom() {
        Camera.Parameters p = parameters();
        return p == null ? 0 : p.getMaxZoom();
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean isCameraFocusSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isCameraTorchSupported() {
        Camera.Parameters p = parameters();
        List<String> modes = p == null ? null : p.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean isCameraZoomSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.isZoomSupported();
    }

    @Override
    public int setFlash(boolean on) {
        if (!isCameraTorchSupported()) {
            return -1;
        }
        Camera.Parameters p = parameters();
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        return 0;
    }

    @Override
    public void setZoom(int zoom) {
        if (isCameraZoomSupported()) {
            Camera.Parameters p = parameters();
            p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
            camera.setParameters(p);
        }
    }

    /** The camera area (-1000..1000) of a point given in 0..1 of the view. */
    private static Rect area(float x, float y) {
        int cx = (int) (x * 2000 - 1000), cy = (int) (y * 2000 - 1000);
        return new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
    }

    @Override
    public void setFocusAreas(float x, float y) {
        if (isCameraFocusSupported()) {
            Rect area = area(x, y);
            Camera.Parameters p = parameters();
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
            if (areaCallback != null) {
                areaCallback.focusArea(area);
            }
        }
    }

    @Override
    public void setMeteringAreas(float x, float y) {
        if (isCameraExposurePositionSupported()) {
            Rect area = area(x, y);
            Camera.Parameters p = parameters();
            p.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
            if (areaCallback != null) {
                areaCallback.exposureArea(area);
            }
        }
    }

    @Override
    public void setFocusAndMeteringCallback(AreaFocusCallback callback) {
        areaCallback = callback;
    }
}
