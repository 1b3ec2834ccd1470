/*
 * Lazily created singleton owning the one TaskExecutor, which is built along with the manager and
 * started by init.
 */
package com.netease.yunxin.meeting.sdk.manager;

/**
 * 线程管理类，持有SDK统一使用的线程池
 */
public class ThreadManager {

    public static volatile ThreadManager sInstance;

    public TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * Double-checked locking over the volatile field lets only one instance be created across
     * threads.
     */
    public static ThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the pool; until then TaskExecutor.execute drops every task.
     */
    public void init() {
        taskExecutor.startup();
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }
}
