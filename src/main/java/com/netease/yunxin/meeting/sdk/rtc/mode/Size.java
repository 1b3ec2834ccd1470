/*
 * Mutable width and height pair; toString gives 1280x720 for width 1280 and height 720.
 */
package com.netease.yunxin.meeting.sdk.rtc.mode;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
