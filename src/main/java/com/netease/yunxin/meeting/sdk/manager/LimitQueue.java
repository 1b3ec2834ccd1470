/*
 * Bounded FIFO of ints that drops the oldest value when full. With limit 3, [1, 2, 3] becomes [2,
 * 3, 4] after offer(4).
 */
package com.netease.yunxin.meeting.sdk.manager;

import java.util.LinkedList;

/**
 * 定长队列：超过上限时丢弃最早的元素
 */
public class LimitQueue {

    public final int limit;

    public final LinkedList<Integer> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void offer(int value) {
        if (queue.size() >= limit) {
            queue.poll();
        }
        queue.offer(value);
    }

    @Override
    public synchronized String toString() {
        return queue.toString();
    }
}
