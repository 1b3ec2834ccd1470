/*
 * Describes the layout of a video buffer: format type, width, height, number of data buffers,
 * stride, rotation and offset. All are public int fields that default to 0. Every getter is
 * annotated @Keep and @CalledByNative, and each setter just stores its argument.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCVideoFormat {
    // video format type
    public int type;
    // video width
    public int width;
    // video height
    public int height;
    // count of data buffers
    public int count;
    // video buffer stride
    public int stride;
    // video rotation
    public int rotation;
    // buffer offset
    public int offset;

    @Keep
    @CalledByNative
    public int getCount() {
        return count;
    }

    @Keep
    @CalledByNative
    public int getHeight() {
        return height;
    }

    @Keep
    @CalledByNative
    public int getOffset() {
        return offset;
    }

    @Keep
    @CalledByNative
    public int getRotation() {
        return rotation;
    }

    @Keep
    @CalledByNative
    public int getStride() {
        return stride;
    }

    @Keep
    @CalledByNative
    public int getType() {
        return type;
    }

    @Keep
    @CalledByNative
    public int getWidth() {
        return width;
    }

    /**
     * The setters do no range checks, so zero or negative counts, sizes, strides, rotations and
     * offsets are stored as given.
     */
    public void setCount( int count ) {
        this.count = count;
    }

    public void setHeight( int height ) {
        this.height = height;
    }

    public void setOffset( int offset ) {
        this.offset = offset;
    }

    public void setRotation( int rotation ) {
        this.rotation = rotation;
    }

    public void setStride( int stride ) {
        this.stride = stride;
    }

    public void setType( int type ) {
        this.type = type;
    }

    public void setWidth( int width ) {
        this.width = width;
    }
}
