package com.netease.lava.base.util;

/**
 * The version code the loaded native library was built as; the engine checks it against its own.
 */
public class NativeVersion {

    public static native int buildVersionCode();
}
