/*
 * Wraps one log file path as a file event and gives it to PluginManager, tagged with cid and uid,
 * naming ImmediatelyEventReporter as its reporter and adding no JSON fields.
 */
package com.netease.lava.nertc.reporter.log;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFileEvent extends AbsFileEvent {

    public String logPath;

    public LogFileEvent(String logPath) {
        this.logPath = logPath;
    }

    /**
     * cid and uid are set before reportEvent so they are already on the event when it is handed
     * off.
     */
    public static void commit(String logPath, long cid, long uid) {
        LogFileEvent event = new LogFileEvent(logPath);
        event.setCid(cid);
        event.setUid(uid);
        PluginManager.reportEvent(event);
    }

    @Override
    public List<String> getOriginFiles() {
        // A fresh one-element list on each call; a null logPath still gives a list of size one.
        List<String> list = new ArrayList<>();
        list.add(logPath);
        return list;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject object) throws JSONException {
    }

}
