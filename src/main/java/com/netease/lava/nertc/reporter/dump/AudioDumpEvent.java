/*
 * Uploads a single audio dump file tied to a channel and a user. commit sets cid and uid on the
 * event before handing it to PluginManager.reportEvent. getOriginFiles names logPath as the only
 * file, and extraJson adds no fields.
 */
package com.netease.lava.nertc.reporter.dump;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDumpEvent extends AbsFileEvent {

    public String logPath;

    public static void commit(String logPath, long cid, long uid) {
        AudioDumpEvent event = new AudioDumpEvent(logPath);
        // cid and uid are set through inherited setters after construction, so they must be set
        // before reportEvent is called.
        event.setCid(cid);
        event.setUid(uid);
        PluginManager.reportEvent(event);
    }

    public AudioDumpEvent(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public List<String> getOriginFiles() {
        List<String> files = new ArrayList<>();
        files.add(logPath);
        return files;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
