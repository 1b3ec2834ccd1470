/*
 * Keeps one started Android HandlerThread per name in the static sMap and hands out its Handler,
 * so callers share a background looper. get creates the thread on the first request for a name and
 * returns the cached instance after that. disposeAll quits every looper and empties the map, so a
 * later get starts a fresh thread. The three preset names differ only in shutdown: misc and room
 * quit at once, while upload queues its quit behind work already posted.
 */
package com.netease.lava.nertc.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.Compatibility;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedThread {
    public static final String TAG_MISC = "nrtc_misc";
    public static final String TAG_ROOM = "nrtc_misc_room";
    public static final String TAG_UPLOAD = "nrtc_misc_upload";
    public static Map<String, SharedThread> sMap = new ConcurrentHashMap<>();


    public final Handler threadHandler;
    public final boolean destroyImmediately;
    public final String TAG = "SharedMiscThread";


    /**
     * Quits this thread's looper: quitSafely, on API 18 and up, still delivers messages already
     * due, while the older quit drops every pending one.
     */
    public Runnable disposeTask =new Runnable() {
        @Override
        public void run() {
            try {
                if (threadHandler != null) {
                    if (Compatibility.runningOnJellyBeanMR2OrHigher()) {
                        threadHandler.getLooper().quitSafely();
                    } else {
                        threadHandler.getLooper().quit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e(TAG, "disposeTask failed:" + e.getMessage());
            }
        }
    };

    public SharedThread(String name,boolean destroyImmediately) {
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        this.threadHandler = new Handler(handlerThread.getLooper());
        this.destroyImmediately = destroyImmediately;
    }

    /**
     * Immediate mode quits from the caller's thread. Otherwise an earlier posted quit is removed
     * and a new one is queued last, so work already posted runs before the looper stops.
     */
    private void dispose(){
        if (destroyImmediately) {
            disposeTask.run();
        } else {
            threadHandler.removeCallbacks(disposeTask);
            threadHandler.post(disposeTask);
        }
    }

    public static void disposeAll() {
        synchronized (SharedThread.class) {
            // Copies the keys first so entries can be removed while iterating; this is the same
            // class lock the static synchronized get holds, so no thread is created mid-disposal.
            List<String> keys = new LinkedList<>(sMap.keySet());
            for (String key : keys) {
                SharedThread sharedThread = sMap.get(key);
                if (sharedThread != null) {
                    sharedThread.dispose();
                    sMap.remove(key);
                }
            }
        }
    }

    /**
     * When two calls ask for one name, the first call's destroyImmediately wins, e.g.
     * get("nrtc_misc_upload", true) after getUpload() still returns the deferred-quit instance.
     */
    public static synchronized SharedThread get(String name, boolean destroyImmediately) {
        SharedThread sharedThread = sMap.get(name);
        if (sharedThread == null) {
            synchronized (SharedThread.class) {
                sharedThread = sMap.get(name);
                if (sharedThread == null) {
                    sharedThread = new SharedThread(name, destroyImmediately);
                }
                sMap.put(name,sharedThread);
            }
        }
        return sharedThread;
    }

    public Handler getHandler() {
        return threadHandler;
    }

    public static SharedThread getMisc() {
        return get(SharedThread.TAG_MISC, true);
    }

    public static SharedThread getRoom() {
        return get(SharedThread.TAG_ROOM,true);
    }

    public static SharedThread getUpload() {
        return get(SharedThread.TAG_UPLOAD,false);
    }
}
