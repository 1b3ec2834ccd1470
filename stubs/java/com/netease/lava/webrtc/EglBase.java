// Stand-in for the media layer's EGL wrapper (WebRTC fork): no GL here; it only carries the
// shared context the engine and renderers pass around.
package com.netease.lava.webrtc;

public interface EglBase {

    interface Context {
    }

    int[] CONFIG_PIXEL_BUFFER = new int[0];

    static EglBase create() {
        return create(null);
    }

    static EglBase create(Context sharedContext) {
        return create(sharedContext, CONFIG_PIXEL_BUFFER);
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase() {
            private final Context context = sharedContext != null ? sharedContext : new Context() {
            };

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void createDummyPbufferSurface() {
            }

            @Override
            public void makeCurrent() {
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void createDummyPbufferSurface();

    void makeCurrent();

    void release();
}
