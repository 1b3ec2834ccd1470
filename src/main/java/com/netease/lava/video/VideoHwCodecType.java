/*
 * Maps each hardware codec choice to its video MIME type: H264 to video/avc, H265 to video/hevc.
 */
package com.netease.lava.video;

public enum VideoHwCodecType {
    H264("video/avc"),
    H265("video/hevc");

    private final String mimeType;

    VideoHwCodecType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
