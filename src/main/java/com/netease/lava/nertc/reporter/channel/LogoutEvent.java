/*
 * Reports leaving a room with one integer reason. commit wraps the reason in an event for
 * PluginManager.reportEvent, and extraJson writes it under the key reason, sent through the
 * immediate reporter.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutEvent extends AbsEvent {
    public int reason;

    public static void commit(int reason) {
        PluginManager.reportEvent(new LogoutEvent(reason));
    }

    public LogoutEvent(int reason) {
        this.reason = reason;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("reason", reason);
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
