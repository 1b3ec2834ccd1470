/*
 * Converts frames between the WebRTC VideoFrame and the SDK's NERtcVideoFrame. getNeRTCVideoFrame
 * fills a caller-supplied frame in place. With convertOES, a texture is read back to I420 into the
 * caller's data array and keeps its texture id; other textures pass only the id. I420 planes are
 * copied with their strides, and NV21 hands over its array. getWebRtcVideoFrame goes the other
 * way: it builds a new frame from packed I420 or NV21 data, or retargets the given frame's texture
 * for TEXTURE_RGB.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.webrtc.JavaI420Buffer;
import com.netease.lava.webrtc.NV21Buffer;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;

import java.nio.ByteBuffer;

public class VideoFrameUtils {

    public static NERtcVideoFrame getNeRTCVideoFrame(VideoFrame webFrame, boolean convertOES,NERtcVideoFrame neRTCVideoFrame) {
        if (webFrame == null || neRTCVideoFrame == null) {
            return null;
        }
        VideoFrame.Buffer buffer = webFrame.getBuffer();
        try {
            NERtcVideoFrame.Format format;
            if (convertOES && buffer instanceof VideoFrame.TextureBuffer) {
                VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                // Chroma rows round up for odd heights, e.g. 481 rows give 241.
                int strideH = (i420Buffer.getHeight() + 1) / 2;
                // Offsets first assume each plane keeps its source stride. Example 640x480 with
                // strides 640/320/320: uPos 307200, vPos 384000, vSize 76800, ending at 460800,
                // exactly 640*480*3/2, so this layout is kept. A padded Y stride of 704 would end
                // at 491520 and switch to packed offsets.
                int uPos = i420Buffer.getHeight() * i420Buffer.getStrideY();
                int vPos = uPos + strideH * i420Buffer.getStrideU();
                int vSize = strideH * i420Buffer.getStrideV();
                int expectedLength = i420Buffer.getWidth() * i420Buffer.getHeight() * 3 / 2;
                // fall back to tightly packed plane sizes when the strided layout does not fit
                if (neRTCVideoFrame.data == null || expectedLength < vPos + vSize) {
                    uPos = i420Buffer.getWidth() * i420Buffer.getHeight();
                    vPos = uPos + (i420Buffer.getWidth() + 1) / 2 * strideH;
                    vSize = (i420Buffer.getWidth() + 1) / 2 * strideH;
                }
                // The caller must supply data large enough for the chosen layout; the temporary
                // I420 buffer is released before returning null.
                if (neRTCVideoFrame.data == null || neRTCVideoFrame.data.length < (vPos + vSize)) {
                    i420Buffer.release();
                    Trace.e("VideoEffectUtils", "RTCVideoFrame data  length : " + neRTCVideoFrame.data.length + " YUV:" + ( (vPos + vSize)));
                    return null;
                }
                // copyPlane writes rows at width pitch, dropping any source padding.
                copyPlane(i420Buffer.getDataY(), i420Buffer.getStrideY(), neRTCVideoFrame.data, 0, i420Buffer.getWidth(), i420Buffer.getHeight());
                copyPlane(i420Buffer.getDataU(), i420Buffer.getStrideU(), neRTCVideoFrame.data, uPos, (i420Buffer.getWidth() + 1) / 2, strideH);
                copyPlane(i420Buffer.getDataV(), i420Buffer.getStrideV(), neRTCVideoFrame.data, vPos, (i420Buffer.getWidth() + 1) / 2, strideH);
                // toI420 produced a new buffer that this code holds, so it is released once the
                // copy is done.
                i420Buffer.release();
                neRTCVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();

                // The frame carries both the read-back pixels and the texture id, tagged as an OES
                // texture.
                format = NERtcVideoFrame.Format.TEXTURE_OES;
            } else if (buffer instanceof TextureBufferImpl) {
                neRTCVideoFrame.textureId = ((TextureBufferImpl) webFrame.getBuffer()).getTextureId();
                format = NERtcVideoFrame.Format.TEXTURE_OES;
            } else if (buffer instanceof VideoFrame.I420Buffer) {
                // Copies the planes byte for byte including row padding, so data keeps the source
                // strides. Each relative get moves the plane buffer's position, and a plane with
                // fewer remaining bytes throws, which ends in the catch with null.
                int strideH = (buffer.getHeight() + 1) / 2;
                int uPos = buffer.getHeight() * ((VideoFrame.I420Buffer) buffer).getStrideY();
                int vPos = uPos + strideH * ((VideoFrame.I420Buffer) buffer).getStrideU();
                if (neRTCVideoFrame.data == null || neRTCVideoFrame.data.length < (vPos + strideH * ((VideoFrame.I420Buffer) buffer).getStrideV())) {
                    Trace.e("VideoEffectUtils", "RTCVideoFrame data  length : " + neRTCVideoFrame.data.length + " YUV:" + (vPos + strideH * ((VideoFrame.I420Buffer) buffer).getStrideV()));
                    return null;
                }
                ((VideoFrame.I420Buffer) buffer).getDataY().get(neRTCVideoFrame.data, 0, uPos);
                ((VideoFrame.I420Buffer) buffer).getDataU().get(neRTCVideoFrame.data, uPos, vPos - uPos);
                ((VideoFrame.I420Buffer) buffer).getDataV().get(neRTCVideoFrame.data, vPos, strideH * ((VideoFrame.I420Buffer) buffer).getStrideV());
                format = NERtcVideoFrame.Format.I420;
            } else if (buffer instanceof NV21Buffer) {
                // data is replaced by the array returned from getData instead of being copied into
                // the existing one.
                neRTCVideoFrame.data = ((NV21Buffer) buffer).getData();
                format = NERtcVideoFrame.Format.NV21;
            } else {
                // Any other buffer type returns the frame with its format left unchanged.
                return neRTCVideoFrame;
            }
            neRTCVideoFrame.format = format;
            return neRTCVideoFrame;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static VideoFrame getWebRtcVideoFrame(NERtcVideoFrame r, VideoFrame w) {
        if (r == null || w == null) {
            return null;
        }
        VideoFrame videoFrame = null;
        try {
            // A null format makes this switch throw, and the catch below turns that into null;
            // formats without a case, such as TEXTURE_OES, also leave videoFrame null.
            switch (r.format) {
                case I420:
                    // Expects packed I420: Y of width*height bytes, then U and V of
                    // ceil(w/2)*ceil(h/2) each. Example 640x480: cpyStart 307200, cpyEnd 384000,
                    // length 460800.
                    int downH = (r.height + 1) / 2;
                    int downW = (r.width + 1) / 2;
                    int length = r.width * r.height;
                    int cpyStart = length;
                    int cpyEnd = cpyStart + downH * downW;
                    length += downH * 2 * downW;
                    if (r.data == null || r.data.length < length) {
                        Trace.e("VideoEffectUtils", "RTCVideoFrame data length: " + r.data.length + " i420 buffer length: " + length);
                        // A short array leaves videoFrame null, so the method returns null.
                        break;
                    } else {
                        JavaI420Buffer javaI420Buffer = JavaI420Buffer.allocate(r.width, r.height);
                        javaI420Buffer.getDataY().put(r.data, 0, cpyStart);
                        javaI420Buffer.getDataU().put(r.data, cpyStart, cpyEnd - cpyStart);
                        javaI420Buffer.getDataV().put(r.data, cpyEnd, length - cpyEnd);
                        videoFrame = new VideoFrame(javaI420Buffer, r.rotation, r.timeStamp);
                        break;
                    }
                // Retargets the texture buffer inside w and returns w itself, so the caller's
                // frame is modified rather than copied; w must hold a TextureBufferImpl.
                case TEXTURE_RGB:
                    ((TextureBufferImpl) w.getBuffer()).setTextureId(r.textureId);
                    ((TextureBufferImpl) w.getBuffer()).setType(VideoFrame.TextureBuffer.Type.RGB);
                    videoFrame = w;
                    break;
                case NV21:
                    // Wraps r.data with no release callback, keeping the rotation and timestamp
                    // from r.
                    NV21Buffer nv21Buffer = new NV21Buffer(r.data, r.width, r.height, null);
                    videoFrame = new VideoFrame(nv21Buffer, r.rotation, r.timeStamp);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoFrame;
    }

    /**
     * Works on a duplicate so the source buffer's position is untouched. Each row seeks to
     * row*srcStride and copies width bytes to dstPos+row*width, dropping stride padding; e.g. with
     * width 320 and stride 384, row 1 reads from 384 and writes at dstPos+320. The last row needs
     * only width bytes, not a full stride.
     */
    private static void copyPlane(ByteBuffer src, int srcStride, byte[] dst, int dstPos, int width, int height) {
        ByteBuffer plane = src.duplicate();
        for (int row = 0; row < height; row++) {
            plane.position(row * srcStride);
            plane.get(dst, dstPos + row * width, width);
        }
    }

}
