package com.netease.yunxin.report.sdk.tracker;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the events of one kind until a report carries them. The reporter calls it on its handler
 * thread only.
 */
public abstract class AbsEventTracker {
    public List<AbsEvent> events = new ArrayList<>();
    // toJson 放入本次上报的事件, markRetry 按上报结果处理
    public List<AbsEvent> reportingEvents = new ArrayList<>();
    public long uid;
    public long cid;

    /**
     * The key of this tracker's events in a report.
     */
    public abstract String eventName();

    /**
     * An event that has no uid or cid gets the configured ones. An event whose uniqueKey is already
     * held is dropped.
     */
    public void addEvent(AbsEvent event) {
        String key = event.uniqueKey();
        if (key != null) {
            for (AbsEvent e : events) {
                if (key.equals(e.uniqueKey())) {
                    return;
                }
            }
        }
        if (event.getUid() == 0) {
            event.setUid(uid);
        }
        if (event.getCid() == 0) {
            event.setCid(cid);
        }
        events.add(event);
    }

    /**
     * A JSON array of the events that can go now, or null when there is none. A file event goes
     * only once its file is uploaded.
     */
    public Object toJson() throws JSONException {
        reportingEvents.clear();
        JSONArray array = new JSONArray();
        for (AbsEvent event : events) {
            if (!event.canReport()) {
                continue;
            }
            if (event instanceof AbsFileEvent && !((AbsFileEvent) event).fileUploaded()) {
                continue;
            }
            JSONObject json = event.toJson();
            if (json != null) {
                array.put(json);
                reportingEvents.add(event);
            }
        }
        return array.length() == 0 ? null : array;
    }

    /**
     * Outcome of the last report: sent events are dropped, or on failure kept for a retry until
     * their retries are used up.
     */
    public void markRetry(boolean needRetry) {
        for (AbsEvent event : reportingEvents) {
            if (needRetry) {
                event.markRetry();
                if (!event.retryUseUp()) {
                    continue;
                }
            }
            events.remove(event);
        }
        reportingEvents.clear();
    }

    /**
     * The earliest retry delay of the events that failed, Integer.MAX_VALUE when none did.
     */
    public int nextRetryTime() {
        int time = Integer.MAX_VALUE;
        for (AbsEvent event : events) {
            if (event.retriedCount > 0) {
                time = Math.min(time, event.nextRetryTime());
            }
        }
        return time;
    }

    public List<AbsFileEvent> findAllNeedUploadFileEvent() {
        List<AbsFileEvent> list = new ArrayList<>();
        for (AbsEvent event : events) {
            if (event instanceof AbsFileEvent) {
                AbsFileEvent fileEvent = (AbsFileEvent) event;
                if (!fileEvent.fileUploaded() && !fileEvent.fileRetryUseUp()) {
                    list.add(fileEvent);
                }
            }
        }
        return list;
    }

    /**
     * The earliest file retry delay, Integer.MAX_VALUE when no upload failed. File events whose
     * upload retries are used up are dropped here.
     */
    public int nextRetryFileTime() {
        int time = Integer.MAX_VALUE;
        Iterator<AbsEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            AbsEvent event = iterator.next();
            if (!(event instanceof AbsFileEvent) || ((AbsFileEvent) event).fileUploaded()) {
                continue;
            }
            AbsFileEvent fileEvent = (AbsFileEvent) event;
            if (fileEvent.fileRetryUseUp()) {
                iterator.remove();
            } else if (fileEvent.fileRetriedCount > 0) {
                time = Math.min(time, fileEvent.nextRetryFileTime());
            }
        }
        return time;
    }

    public void configBaseInfo(long uid, long cid) {
        this.uid = uid;
        this.cid = cid;
    }

    public void clear() {
        events.clear();
        reportingEvents.clear();
    }
}
