// Stand-in for the media layer's EGL 1.4 wrapper (WebRTC fork): a context made from an
// android.opengl context, which no GL here uses.
package com.netease.lava.webrtc;

public interface EglBase14 extends EglBase {

    class Context implements EglBase.Context {

        public Context(android.opengl.EGLContext eglContext) {
        }
    }
}
