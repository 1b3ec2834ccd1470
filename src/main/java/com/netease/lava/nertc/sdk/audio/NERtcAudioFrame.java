package com.netease.lava.nertc.sdk.audio;

import java.nio.ByteBuffer;

/**
 * An audio frame given to the app.
 */
public abstract class NERtcAudioFrame {
    public abstract ByteBuffer getData();

    public abstract NERtcAudioFormat getFormat();
}
