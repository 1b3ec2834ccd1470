// Stand-in for the media layer's video decoder factory (WebRTC fork); the native engine uses it.
package com.netease.lava.webrtc;

public interface VideoDecoderFactory {
}
