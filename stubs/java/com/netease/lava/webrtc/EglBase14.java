// Stand-in for the media layer's EGL 1.4 wrapper (WebRTC fork): wraps an android.opengl context.
package com.netease.lava.webrtc;

public interface EglBase14 extends EglBase {

    class Context implements EglBase.Context {
        private final android.opengl.EGLContext egl14Context;

        public Context(android.opengl.EGLContext eglContext) {
            this.egl14Context = eglContext;
        }
    }
}
