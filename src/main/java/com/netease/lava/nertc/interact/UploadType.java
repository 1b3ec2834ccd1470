/*
 * Names three upload kinds: LOG, AUDIO_DUMP and CRASH.
 */
package com.netease.lava.nertc.interact;

public enum UploadType {
    LOG,
    AUDIO_DUMP,
    CRASH;
}
