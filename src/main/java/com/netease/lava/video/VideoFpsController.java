/*
 * Estimates the incoming video frame rate from a sliding history of arrival times and decides,
 * frame by frame, whether to drop a frame so that the output approaches a target rate.
 * updateIncomingFrame records an arrival and recomputes the rate, which dropFrame then reads.
 * dropFrame keeps its drop, keep and overshoot counters across calls, so it should be called once
 * per frame after updateIncomingFrame.
 */
package com.netease.lava.video;

import android.os.SystemClock;

import com.netease.lava.api.Trace;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoFpsController {

    public static final String TAG = "VideoFpsController";

    public static final int kFrameRateCountHistorySize = 90;
    public static final int kFrameRateHistoryWindowMs = 2000;

    /**
     * Arrival times in elapsed-realtime milliseconds, with the newest at index 0; zero marks an
     * unused slot.
     */
    public long[] mIncomingFrameTimes;

    public float mIncomingFrameRate;
    public int mDropCount;
    public int mKeepCount;
    public int mOvershootModifier;

    public AtomicInteger mTargetFrameRate;

    public VideoFpsController() {
        this.reset();
    }

    /**
     * Counts the entries from index 1 that are nonzero and at most 2000 ms older than the given
     * time, then divides that count by the span back to the oldest counted entry; 30 frames
     * spanning 1000 ms give 30. With no counted frames the rate is 0, and with a zero span it is
     * 1.
     */
    private void processIncomingFrame(long incomingFrameTimeMs) {
        int num = 1;
        int nrOfFrames = 0;
        // Count the frames that arrived within the history window
        while (num < kFrameRateCountHistorySize - 1) {
            if (mIncomingFrameTimes[num] <= 0
                    || incomingFrameTimeMs - mIncomingFrameTimes[num] > kFrameRateHistoryWindowMs) {
                break;
            }
            ++nrOfFrames;
            ++num;
        }

        if (num > 1) {
            long delta = incomingFrameTimeMs - mIncomingFrameTimes[num - 1];
            float frameRate = 1.0f;
            if (delta > 0) {
                frameRate = nrOfFrames * 1000.0f / delta;
            }
            mIncomingFrameRate = frameRate;
        } else {
            mIncomingFrameRate = nrOfFrames;
        }

    }

    private void reset() {
        mOvershootModifier = 0;
        mDropCount = 0;
        mKeepCount = 0;
        mTargetFrameRate = new AtomicInteger(30);
        mIncomingFrameRate = 0f;
        mIncomingFrameTimes = new long[kFrameRateCountHistorySize];
    }

    public boolean dropFrame() {
        if (mIncomingFrameRate <= 0) {
            return false;
        }

        final int frameRate = (int) (mIncomingFrameRate + 0.5f);
        final int targetRate = mTargetFrameRate.get();

        if (targetRate <= 0) {
            return true;
        }

        if (frameRate > targetRate) {
            int numDrops = frameRate - targetRate;
            int limit = numDrops + mOvershootModifier;
            if (limit < 0) {
                mOvershootModifier = limit = 0;
            }

            // When at least half of the frames must go, drop limit/target frames in a row and then
            // keep one: 60 fps toward 20 gives a limit of 40, so two frames are dropped for each
            // one kept.
            if (limit == 0 || 2 * limit >= frameRate) {
                mKeepCount = 0;
                if (mDropCount >= limit / targetRate) {
                    mDropCount = 0;
                    // The remainder is carried into the next cycle so that fractional excess is
                    // not lost.
                    mOvershootModifier = limit % targetRate;
                    return false;
                }

                mDropCount++;
            } else if (mDropCount != 0) {
                mDropCount = 0;
                return true;
            } else {
                // Otherwise keep frameRate/limit frames between drops: 30 fps toward 20 gives a
                // limit of 10, and because the keep count restarts at 1, two frames are kept for
                // each one dropped after the first cycle.
                if (mKeepCount >= frameRate / limit) {
                    mKeepCount = 1;
                    mOvershootModifier = -(frameRate % limit) / 3;
                    return true;
                }

                mKeepCount++;
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int inputFrameRate() {
        // Recomputes the rate with the current time but without recording a frame, so the reported
        // rate falls when frames stop arriving.
        processIncomingFrame(SystemClock.elapsedRealtime());
        return (int)(mIncomingFrameRate + 0.5f);
    }

    public int outputFrameRate() {
        processIncomingFrame(SystemClock.elapsedRealtime());
        return Math.min(mTargetFrameRate.get(), (int)(mIncomingFrameRate + 0.5f));
    }

    public void setTargetFrameRate(int fps) {
        Trace.d(TAG, "set target frame rate:" + fps);
        // Non-positive values are ignored and the previous target stays in place.
        if (fps > 0) {
            mTargetFrameRate.set(fps);
        }
    }

    public int targetFrameRate() { return mTargetFrameRate.get(); }

    public void updateIncomingFrame() {
        long nowMs = SystemClock.elapsedRealtime();
        // The array is shifted only once the newest slot is in use, so the first frame lands at
        // index 0 and the oldest entry falls off the end.
        if (mIncomingFrameTimes[0] != 0) {
            System.arraycopy(mIncomingFrameTimes, 0, mIncomingFrameTimes, 1, kFrameRateCountHistorySize - 1);
        }
        mIncomingFrameTimes[0] = nowMs;

        processIncomingFrame(nowMs);
    }
}
