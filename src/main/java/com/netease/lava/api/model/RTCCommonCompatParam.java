/*
 * Exposes one int field to native code through an annotated getter. There is no setter, so Java
 * code writes tmp directly.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCCommonCompatParam {
    public int tmp;

    @CalledByNative
    @Keep
    public int getTmp() {
        return tmp;
    }
}
