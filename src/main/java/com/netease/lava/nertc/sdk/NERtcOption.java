package com.netease.lava.nertc.sdk;

/**
 * Engine options given at init: log directory and level, and an EGL context to share.
 */
public class NERtcOption {
    /**
     * Null uses the app's own log directory.
     */
    public String logDir;
    /**
     * 0 fatal … 5 verbose; 3 is info.
     */
    public int logLevel = 3;
    /**
     * An android.opengl.EGLContext or a javax.microedition.khronos.egl.EGLContext, or null.
     */
    public Object eglContext;
}
