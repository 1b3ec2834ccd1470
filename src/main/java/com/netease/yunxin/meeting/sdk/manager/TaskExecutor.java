/*
 * Wraps a lazily built ThreadPoolExecutor so callers can run background work through one shared
 * pool that can be restarted. Construction only stores settings. startup() builds the pool; until
 * then, or after shutdown(), execute() drops tasks and submit() returns null. Every read or write
 * of executorService happens under the instance lock, so startup, shutdown and submissions from
 * different threads never see a half-built pool.
 */
package com.netease.yunxin.meeting.sdk.manager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 子线程运行管理，统一使用此管理类规范统一使用线程池
 */
public class TaskExecutor {

    /**
     * Default thread-name prefix; threads are named prefix#1, prefix#2 and so on.
     */
    public static final String EXECUTOR_NAME = "DEFAULT_TASK_EXECUTOR";

    public static final int CORE_COUNT = 3;

    public static final int MAX_COUNT = 6;

    public static final int TIMEOUT_MILL = 60 * 1000;

    /**
     * With these defaults the pool accepts up to 6 running plus 24 queued tasks, 30 at once; the
     * next one is discarded.
     */
    public static final int MAX_QUEUE_SIZE = 6 * 4;

    public String namePrefix;

    public int coreTCount;

    public int maxTCount;

    public int timeoutMill;

    public int maxQueueSize;

    public ExecutorService executorService;

    public TaskExecutor() {
        this(CORE_COUNT, MAX_COUNT, TIMEOUT_MILL, MAX_QUEUE_SIZE, EXECUTOR_NAME);
    }

    public TaskExecutor(String namePrefix) {
        this(CORE_COUNT, MAX_COUNT, TIMEOUT_MILL, MAX_QUEUE_SIZE, namePrefix);
    }

    public TaskExecutor(int coreTCount, int maxTCount, int timeoutMill, int maxQueueSize,
            String namePrefix) {
        this.coreTCount = coreTCount;
        this.maxTCount = maxTCount;
        this.timeoutMill = timeoutMill;
        this.maxQueueSize = maxQueueSize;
        this.namePrefix = namePrefix;
    }

    public void execute(Runnable runnable) {
        synchronized (this) {
            // A null pool counts as shut down, so tasks sent before startup() are ignored without
            // error.
            if (isShutdown()) {
                return;
            }
            executorService.execute(runnable);
        }
    }

    public boolean isShutdown() {
        synchronized (this) {
            return executorService == null || executorService.isShutdown();
        }
    }

    public void shutdown() {
        // The pool is detached under the lock and shut down outside it, so new submissions see
        // null at once while already queued tasks still finish.
        ExecutorService shutdown = null;
        synchronized (this) {
            if (executorService != null) {
                shutdown = executorService;
                executorService = null;
            }
        }
        if (shutdown != null && !shutdown.isShutdown()) {
            shutdown.shutdown();
        }
    }

    public void startup() {
        synchronized (this) {
            if (!isShutdown()) {
                return;
            }
            // DiscardPolicy drops rejected tasks without an exception; a fresh TaskThreadFactory
            // per startup restarts thread numbering at 1.
            executorService = new ThreadPoolExecutor(coreTCount, maxTCount, timeoutMill,
                    TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(maxQueueSize),
                    new TaskThreadFactory(namePrefix), new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public Future<?> submit(Runnable runnable) {
        synchronized (this) {
            // Returns null rather than a Future when no pool is running, so callers must check for
            // null.
            if (isShutdown()) {
                return null;
            }
            return executorService.submit(runnable);
        }
    }

    public class TaskThreadFactory implements ThreadFactory {
        public String namePrefix;
        public AtomicInteger threadId;

        public TaskThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix + "#";
            threadId = new AtomicInteger(0);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread newThread = new Thread(null, runnable,
                    namePrefix + threadId.incrementAndGet(), 0);
            newThread.setDaemon(false);
            newThread.setPriority(Thread.NORM_PRIORITY);
            return newThread;
        }
    }

}
