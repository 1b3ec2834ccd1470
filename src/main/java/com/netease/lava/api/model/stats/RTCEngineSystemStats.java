/*
 * Holds one snapshot of CPU and memory figures, both system-wide and for the app, as public fields
 * with getters and setters marked @CalledByNative. Instances are pooled: obtain returns a zeroed
 * pooled or new object, the setters fill it, and toString formats it as one line. recycle returns
 * the object to a static soft-reference pool capped at MAX_CACHE_SIZE entries, with each pool
 * access made under the mPoolSync lock.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineSystemStats {
    // pool
    public static final int MAX_CACHE_SIZE = 2;
    /**
     * Entries are soft references, so the collector may clear an idle pooled object; obtain then
     * falls back to allocation.
     */
    public static Queue<SoftReference<RTCEngineSystemStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    public static final Object mPoolSync = new Object();

    public int totalCpuUsage;
    public int idleCpuUsage;

    public long totalPhys;
    public long workingSetSize;
    public int memoryLoad;

    public long appMaxPhys;
    public long appWorkingSetSize;
    public int appMemoryLoad;

    public long getAppMaxPhys() {
        return appMaxPhys;
    }

    public int getAppMemoryLoad() {
        return appMemoryLoad;
    }

    public long getAppWorkingSetSize() {
        return appWorkingSetSize;
    }

    public int getIdleCpuUsage() {
        return idleCpuUsage;
    }

    public int getMemoryLoad() {
        return memoryLoad;
    }

    public int getTotalCpuUsage() {
        return totalCpuUsage;
    }

    public long getTotalPhys() {
        return totalPhys;
    }

    public long getWorkingSetSize() {
        return workingSetSize;
    }

    @CalledByNative @Keep
    public static RTCEngineSystemStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineSystemStats systemStats = null;
            if (mPool.size() > 0) {
                // poll discards the entry even when get returns null for a cleared referent, so
                // the queue never keeps a dead entry after an obtain.
                systemStats = mPool.poll().get();
            }
            if (systemStats == null) {
                systemStats = new RTCEngineSystemStats();
            }

            // Zeroes every field, so a reused object never carries a previous snapshot's values.
            systemStats.reset();
            return systemStats;
        }
    }

    @CalledByNative @Keep
    public void recycle() {
        synchronized (mPoolSync) {
            // With two entries queued, this instance is dropped; no duplicate check is made, so
            // recycling one object twice queues it twice.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    @CalledByNative @Keep
    public void setAppMaxPhys(long appMaxPhys) {
        this.appMaxPhys = appMaxPhys;
    }

    @CalledByNative @Keep
    public void setAppMemoryLoad(int appMemoryLoad) {
        this.appMemoryLoad = appMemoryLoad;
    }

    @CalledByNative @Keep
    public void setAppWorkingSetSize(long appWorkingSetSize) {
        this.appWorkingSetSize = appWorkingSetSize;
    }

    @CalledByNative @Keep
    public void setIdleCpuUsage(int idleCpuUsage) {
        this.idleCpuUsage = idleCpuUsage;
    }

    @CalledByNative @Keep
    public void setMemoryLoad(int memoryLoad) {
        this.memoryLoad = memoryLoad;
    }

    @CalledByNative @Keep
    public void setTotalCpuUsage(int totalCpuUsage) {
        this.totalCpuUsage = totalCpuUsage;
    }

    @CalledByNative @Keep
    public void setTotalPhys(long totalPhys) {
        this.totalPhys = totalPhys;
    }

    @CalledByNative @Keep
    public void setWorkingSetSize(long workingSetSize) {
        this.workingSetSize = workingSetSize;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("RTCEngineSystemStats{");
        stringBuilder.append("totalCpuUsage=").append(totalCpuUsage);
        stringBuilder.append(", idleCpuUsage=").append(idleCpuUsage);
        stringBuilder.append(", totalPhys=").append(totalPhys);
        stringBuilder.append(", workingSetSize=").append(workingSetSize);
        stringBuilder.append(", memoryLoad=").append(memoryLoad);
        stringBuilder.append(", appMaxPhys=").append(appMaxPhys);
        stringBuilder.append(", appWorkingSetSize=").append(appWorkingSetSize);
        stringBuilder.append(", appMemoryLoad=").append(appMemoryLoad);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Must list every field; values survive recycle and are cleared only here, on the next obtain.
     */
    private void reset() {
        totalCpuUsage = 0;
        idleCpuUsage = 0;
        totalPhys = 0;
        workingSetSize = 0;
        memoryLoad = 0;
        appMaxPhys = 0;
        appWorkingSetSize = 0;
        appMemoryLoad = 0;
    }
}
