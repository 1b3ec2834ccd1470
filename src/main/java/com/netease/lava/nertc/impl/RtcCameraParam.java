package com.netease.lava.nertc.impl;

/**
 * Camera settings made while the camera runs, restored when it restarts. -1 means not set.
 */
public class RtcCameraParam {
    public int zoomValue;
    public boolean isFlashOn;
    public float focusX = -1f;
    public float focusY = -1f;
    public float exposureX = -1f;
    public float exposureY = -1f;
}
