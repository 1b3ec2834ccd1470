/*
 * Sends log messages either to a native trace backend or to android.util.Log, depending on a
 * static reference count. CreateTrace and ReturnTrace change that count under a static lock. The
 * native trace is created when the count first reaches 1 and disposed of when it drops back to 0.
 * The d, i, w and e helpers read the count: while it is positive they forward to the native
 * methods along with a call id, and otherwise they fall back to Log and drop the call id. Each
 * CreateTrace should be paired with one ReturnTrace.
 */
package com.netease.lava.api;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class Trace {
    /**
     * Counts CreateTrace calls not yet matched by ReturnTrace. The lock guards it when it changes,
     * but the logging helpers read it without taking the lock.
     */
    public static int ref_count = 0;
    public static ReentrantLock lock = new ReentrantLock();

    /**
     * The levels rise in severity from kTraceNone at 0 to kTraceFatal at 6.
     */
    public interface TraceLevel {
        int kTraceNone = 0 ;             // no trace
        int kTraceVerbose = 1 ;          // verbose
        int kTraceDebug = 2 ;            // debug
        int kTraceInfo = 3 ;             // information
        int kTraceWarn = 4 ;             // warnings, no error
        int kTraceError = 5 ;            // errors
        int kTraceFatal = 6 ;            // fatal errors
    }

    public static void CreateTrace() {
        lock.lock();
        try {
            ref_count++;
            // Only the step from 0 to 1 creates the native trace; any later acquire just adds to
            // the count.
            if( ref_count == 1 ) {
                create();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps a level where a lower number is more severe onto TraceLevel. For example, 0 gives
     * kTraceFatal (6), 2 gives kTraceWarn (4) and 5 gives kTraceVerbose (1). The values 3 and 4,
     * and any value not listed (negatives included), give kTraceInfo (3).
     */
    public static int LavaLevelToTraceLevel( int lava_level ) {
        switch ( lava_level ) {
            case 0:
                return TraceLevel.kTraceFatal;
            case 1:
                return TraceLevel.kTraceError;
            case 2:
                return TraceLevel.kTraceWarn;
            case 5:
                return TraceLevel.kTraceVerbose;
            case 6:
                return TraceLevel.kTraceDebug;
            default:
                return TraceLevel.kTraceInfo;
        }
    }

    public static void ReturnTrace(){
        lock.lock();
        try {
            ref_count--;
            // The native trace is disposed of only when the count goes from 1 to 0. An extra
            // ReturnTrace would push the count below zero, so it is clamped back to 0 without
            // calling dispose a second time.
            if( ref_count == 0 ) {
                dispose();
            } else if ( ref_count < 0 ) {
                ref_count = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * While the count is positive the message goes to the native debug method with its call id;
     * otherwise Log.d gets only the tag and the message.
     */
    public static void d(String TAG, long callid, String message ) {
        if(ref_count > 0) {
            debug(TAG, callid, message );
        } else {
            Log.d(TAG, message);
        }
    }

    /**
     * Overloads that take no call id pass -1 in its place.
     */
    public static void d(String TAG, String message ) {
        d(TAG, -1, message );
    }

    public static void i(String TAG, long callid, String message ) {
        if(ref_count > 0) {
            info(TAG, callid, message );
        } else {
            Log.i(TAG, message);
        }
    }

    public static void i(String TAG, String message ) {
        i(TAG, -1, message );
    }

    public static void w(String TAG, long callid, String message ) {
        if(ref_count > 0) {
            warn(TAG, callid, message );
        } else {
            Log.w(TAG, message);
        }
    }

    public static void w(String TAG, String message ) {
        w(TAG, -1, message );
    }

    public static void e(String TAG, long callid, String message ) {
        if(ref_count > 0) {
            error(TAG, callid, message );
        } else {
            Log.e(TAG, message);
        }
    }

    public static void e(String TAG, String message ) {
        e(TAG, -1, message );
    }

    /**
     * These methods are implemented natively. Nothing in this class calls setTraceFile or
     * setTraceFilter.
     */
    public static native void create();
    public static native void dispose();
    public static native void setTraceFile(String path,boolean is_raw);
    public static native void setTraceFilter(int filter);
    public static native void debug(String TAG, long callid, String message );
    public static native void info(String TAG, long callid, String message );
    public static native void warn(String TAG, long callid, String message );
    public static native void error(String TAG, long callid, String message );

}
