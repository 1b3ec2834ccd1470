/*
 * Holds a send-side bandwidth snapshot for one user: transmit, retransmit and red bitrates plus a
 * sent packet count. Setters marked @CalledByNative fill it after obtain. recycle returns the
 * instance to a static pool of up to MAX_CACHE_SIZE soft references, with mPoolSync guarding the
 * deque.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * net send bwe Stats
 */
@Keep
public class RTCEngineAudioSendBweStats {
    public long userID;
    public int transmitBitrate;
    public int retransmitBitrate;
    public int redBitrate;
    public int audioSendPktCount;

    public long getUserID() {
        return userID;
    }

    public int getTransmitBitrate() {
        return transmitBitrate;
    }

    public int getRetransmitBitrate() {
        return retransmitBitrate;
    }

    public int getRedBitrate() {
        return redBitrate;
    }

    public int getAudioSendPktCount() {
        return audioSendPktCount;
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @CalledByNative
    @Keep
    public void setTransmitBitrate(int transmitBitrate) {
        this.transmitBitrate = transmitBitrate;
    }

    @CalledByNative
    @Keep
    public void setRetransmitBitrate(int retransmitBitrate) {
        this.retransmitBitrate = retransmitBitrate;
    }

    @CalledByNative
    @Keep
    public void setRedBitrate(int redBitrate) {
        this.redBitrate = redBitrate;
    }

    @CalledByNative
    @Keep
    public void setAudioSendPktCount(int audioSendPktCount) {
        this.audioSendPktCount = audioSendPktCount;
    }

    @Override
    public String toString() {
        // redBitrate is not part of the string, although reset and the getters cover it.
        return "RTCEngineAudioSendBweStats{" +
                "userID=" + userID +
                ", transmitBitrate=" + transmitBitrate +
                ", retransmitBitrate=" + retransmitBitrate +
                ", audioSendPktCount=" + audioSendPktCount +
                '}';
    }


    //// Objects reuse

    public static final int MAX_CACHE_SIZE = 2;
    public static Queue<SoftReference<RTCEngineAudioSendBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    @CalledByNative
    @Keep
    public void recycle() {
        synchronized (mPoolSync)
        {
            if (mPool.size() < MAX_CACHE_SIZE)
            {
                // The instance is dropped when two entries are already held. The soft reference
                // lets the collector reclaim an idle pooled object.
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative
    @Keep
    public static RTCEngineAudioSendBweStats obtain()
    {
        synchronized (mPoolSync)
        {
            RTCEngineAudioSendBweStats stats = null;
            if (mPool.size() > 0)
            {
                // A cleared soft reference makes get return null, and the next check turns that
                // into a fresh allocation; poll has already removed the dead entry.
                stats = mPool.poll().get();
            }

            if (stats == null)
            {
                stats = new RTCEngineAudioSendBweStats();
            }
            stats.reset();

            return stats;
        }
    }

    /**
     * Clears all five fields, so a reused instance starts from the same state as a new one.
     */
    private void reset() {
        this.userID = 0;
        this.transmitBitrate = 0;
        this.retransmitBitrate = 0;
        this.redBitrate = 0;
        this.audioSendPktCount = 0;
    }
}
