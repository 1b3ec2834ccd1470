package com.netease.lava.api.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.impl.GlobalRef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Samples system and process statistics for native code. The CPU helpers read /proc and keep the
 * previous sample in static fields between calls.
 */
public class RTCSystemInfoHelper {

    // preset
    public static long[] mPreTotalAndIdle;
    public static float mPreProcessCpuTime;

    /**
     * Native code looks these methods up by name and signature, so renaming or changing a
     * signature breaks the native side.
     */
    @Keep
    @CalledByNative
    public static boolean  isSupported() {
        // Exclude support for android 8.0 and above
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                GlobalRef.applicationContext != null;
    }

    @Keep
    @CalledByNative
    public static long  getAppMaxMemory() {
        // maxMemory() is in bytes; dividing by 1024 gives KiB.
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    @Keep
    @CalledByNative
    public static long  getFreeMemorySize() {
        // Any failure, including an unset application context, makes this return 0.
        try {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager manager = (ActivityManager) GlobalRef.applicationContext.getSystemService(
                    Context.ACTIVITY_SERVICE);
            manager.getMemoryInfo(outInfo);
            return outInfo.availMem / 1024;
        } catch (Exception e) {
        }
        return 0;
    }

    @Keep
    @CalledByNative
    public static long  getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String line;
        String memTotal = "";
        String[] parts;
        long initial_memory = 0;
        // Returns 0 if the MemTotal line is missing or unparsable. If several lines match, the
        // last one wins.
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            while( (line = localBufferedReader.readLine()) != null ) {
                if( line.contains("MemTotal") ) {
                    memTotal = line.split(":")[1].trim();
                }
            }
            localBufferedReader.close();

            // Example: "MemTotal:  3874356 kB" is cut to "3874356 kB" after the colon, then to
            // 3874356 (KiB).
            parts = memTotal.split(" ");
            initial_memory = Long.parseLong(parts[0].trim());
        } catch( Exception e ) {
        }
        return initial_memory;
    }

    @Keep
    @CalledByNative
    public static int[]  getCpuRateNoSleep() {

        // No preset, preset, calculate, return
        if( mPreTotalAndIdle == null ) {
            float[] rates = getCpuRate();
            mPreTotalAndIdle = getTotalCpuTime();
            mPreProcessCpuTime = getAppCpuTime();
            // If getCpuRate failed, execution falls through to {0, 0}.
            if( rates != null ) {
                return new int[] {(int) rates[0], (int) rates[1]};
            }
        } else {
            float preTotal = mPreTotalAndIdle[0];
            float preIdle = mPreTotalAndIdle[1];
            float preProcessCpuTime = mPreProcessCpuTime;

            long[] nowTotalCpuTime = getTotalCpuTime();
            if( nowTotalCpuTime != null ) {
                float nowTotal = nowTotalCpuTime[0];
                float nowIdle = nowTotalCpuTime[1];
                float nowProcessCpuTime = getAppCpuTime();

                float totalCpuTime = nowTotal - preTotal;

                // The baseline moves forward before the rates are computed, so each call measures
                // only the span since the previous call.
                mPreTotalAndIdle = nowTotalCpuTime;
                mPreProcessCpuTime = nowProcessCpuTime;

                // Example: total delta 1000, idle delta 700 and process delta 50 give an app rate
                // of 5 and a total rate of 30. The casts truncate toward zero.
                int appCpuRate = (int) ((nowProcessCpuTime - preProcessCpuTime) * 100f / totalCpuTime);
                int totalCpuRate = (int) ((totalCpuTime - (nowIdle - preIdle)) * 100f / totalCpuTime);

                return new int[] {appCpuRate, totalCpuRate};
            }
        }
        return new int[] {0, 0};
    }

    /**
     * Get the CPU utilization rate, monitor the CPU utilization of the program and the total CPU utilization rate
     * Can not be called on the main thread, needs to be called in a child thread, it will sleep 360ms, spent
     * It takes about 360ms and spends CPU time to obtain the CPU time information of this program
     *
     * @return The first digit is the CPU utilization rate of the application, and the second digit is the total CPU utilization rate,
     * The number of digits is a percentage, 3 means 3%
     */
    public static float[] getCpuRate() {
        // First get the total CPU time and the CPU time of the updater
        long[] timer1 = getTotalCpuTime();
        // The first /proc/stat read failing aborts without sleeping.
        if( timer1 == null ) return null;

        float total1 = timer1[0];
        float idle1 = timer1[1];
        float process_cpu1 = getAppCpuTime();

        // Sleep for a moment
        SystemClock.sleep(360);

        // Get the total CPU time and program CPU time again
        long[] timer2 = getTotalCpuTime();
        if( timer2 == null ) return null;

        float total2 = timer2[0];
        float idle2 = timer2[1];
        float process_cpu2 = getAppCpuTime();

        float cpuRate = 100f * (process_cpu2 - process_cpu1);

        // Calculation method: CPU utilization ratio = (CPU time of a process / total CPU time) * 100%
        float appCPURate = cpuRate / (total2 - total1);
        // Both rates use the same total delta. Example: total 400, idle 300 and process 8 give 2.0
        // and 25.0.
        float totalCPURate = 100f * ((total2 - total1) - (idle2 - idle1)) / (total2 - total1);
        return new float[] {appCPURate, totalCPURate};
    }

    // Get the time when the current process CPU sends and runs
    public static long getAppCpuTime() {
        try {
            BufferedReader cpuReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")), 1000);
            String cpuRate = cpuReader.readLine();
            cpuReader.close();
            String[] cpuRateInfos = cpuRate.split(" ");
            long appCpuTime = Long.parseLong(cpuRateInfos[13])
                    + Long.parseLong(cpuRateInfos[14]) + Long.parseLong(cpuRateInfos[15])
                    + Long.parseLong(cpuRateInfos[16]);
            return appCpuTime;
        } catch ( IOException e ) {
        }
        return 1;
    }

    // Get the total running time of the system
    public static long[] getTotalCpuTime() {
        try {
            BufferedReader cpuReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);

            String cpuRate = cpuReader.readLine();
            cpuReader.close();
            String[] cpuRateInfos = cpuRate.split(" ");

            // Indices 2 to 8 are user, nice, system, idle, iowait, irq and softirq. Index 5 (idle)
            // is part of the total.
            long totalCpu = Long.parseLong(cpuRateInfos[2])
                    + Long.parseLong(cpuRateInfos[3]) + Long.parseLong(cpuRateInfos[4])
                    + Long.parseLong(cpuRateInfos[6]) + Long.parseLong(cpuRateInfos[5])
                    + Long.parseLong(cpuRateInfos[7]) + Long.parseLong(cpuRateInfos[8]);

            long idle = Long.parseLong(cpuRateInfos[5]);
            return new long[] {totalCpu, idle};
        } catch ( IOException e ) {
        }
        return null;
    }

    @Keep
    @CalledByNative
    public static int  getAppMemorySize() {
        int sizeTotal = 0;
        try {
            //Calculate the used memory size
            int currentPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) GlobalRef.applicationContext.getSystemService(
                    Context.ACTIVITY_SERVICE);
            //Gets the memory currently occupied by this process through its pid
            Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(new int[] {currentPid});
            // The returned value is discarded.
            processMemoryInfo[0].getTotalSharedDirty();
            // Total PSS in KiB. Any failure returns 0.
            sizeTotal = processMemoryInfo[0].getTotalPss();
        } catch ( Exception e ) {
        }
        return sizeTotal;
    }

    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12. It rejects cpufreq and
     * cpuidle. A bare "cpu" passes, because the loop never runs.
     */
    public final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if( path.startsWith("cpu") ) {
                for( int i = 3; i < path.length(); i++ ) {
                    if( (path.charAt(i) < '0') || (path.charAt(i) > '9') ) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * android get the true number of cpus
     */
    public int getCpuNum() {
        // If listFiles returns null, the NPE is caught and 1 is returned.
        try {
            final File dir = new File("/sys/devices/system/cpu/");
            final File[] files = dir.listFiles(CPU_FILTER);
            return files.length;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return 1;
    }
}
