// Stand-in for the media layer's EGL 1.0 wrapper (WebRTC fork): wraps a khronos EGL context.
package com.netease.lava.webrtc;

public interface EglBase10 extends EglBase {

    class Context implements EglBase.Context {
        private final javax.microedition.khronos.egl.EGLContext eglContext;

        public Context(javax.microedition.khronos.egl.EGLContext eglContext) {
            this.eglContext = eglContext;
        }
    }
}
