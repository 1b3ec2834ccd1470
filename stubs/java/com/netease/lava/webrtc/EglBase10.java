// Stand-in for the media layer's EGL 1.0 wrapper (WebRTC fork): a context made from a khronos EGL
// context, which no GL here uses.
package com.netease.lava.webrtc;

public interface EglBase10 extends EglBase {

    class Context implements EglBase.Context {

        public Context(javax.microedition.khronos.egl.EGLContext eglContext) {
        }
    }
}
