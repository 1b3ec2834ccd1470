/*
 * Plain mutable record of one audio file task, holding its path, loop counts, send and playback
 * switches, volumes and ids.
 */
package com.netease.lava.nertc.impl.audio;

public class RtcAudioTask {

    public int externalId;

    public String path;

    public int type;

    public int loopCount = 1;

    public long currentTimestampMs;

    /**
     * Copied from loopCount when the object is created, so it starts at 1. Later changes to
     * loopCount do not update it.
     */
    public int settingLoopCount = loopCount;

    public boolean looped = false;
    public boolean sendEnabled = true;
    public boolean playbackEnabled = true;
    public boolean paused = false;

    public int sendVolume = 100;
    public int playbackVolume = 100;

    public long taskId;

    public final static int LAVA_VOLUME = 255;
}
