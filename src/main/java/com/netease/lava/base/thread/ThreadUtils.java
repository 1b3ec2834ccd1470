/*
 * Runs work on the main thread or on a given handler's thread, either posting it and returning at
 * once or blocking the caller until it has run. sUiHandler is the shared main-thread handler.
 */
package com.netease.lava.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread already, the runnable runs inline and synchronously; otherwise it is
        // queued and this call returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    public static void runOnUiThreadBlocking(Runnable runnable) {
        runOnThreadBlocking(sUiHandler, runnable);
    }

    /**
     * Runs the runnable on the handler's thread and waits until it has finished.
     */
    public static void runOnThreadBlocking(Handler handler, Runnable runnable) {
        // Waiting on the latch from the handler's own thread would never end, because the posted
        // task could not run, so it runs inline instead.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> {
            try {
                runnable.run();
            } finally {
                // Counting down in finally releases the caller even when the runnable throws; the
                // exception itself stays on the handler thread.
                latch.countDown();
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                // An interrupt does not cut the wait short; it is remembered and re-raised on this
                // thread once the task has finished.
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
