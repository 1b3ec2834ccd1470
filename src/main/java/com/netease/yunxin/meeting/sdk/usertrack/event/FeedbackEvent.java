/*
 * Prepares a log-file upload event that is sent at once. extraJson writes SDK, device and network
 * fields into the given JSON object, then copies in the caller's parameters. getOriginFiles lists
 * four paths under LogUtil's log directory. getUrlKey returns "log" and reportClass names
 * ImmediatelyEventReporter; both are handed back to the AbsFileEvent base.
 */
package com.netease.yunxin.meeting.sdk.usertrack.event;

import android.os.Build;

import com.netease.yunxin.meeting.sdk.usertrack.UserTrackSDK;
import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;
import com.netease.yunxin.meeting.sdk.usertrack.util.NetUtil;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报
 */
public class FeedbackEvent extends AbsFileEvent {
    /**
     * Caller-supplied extra fields. Null is allowed and simply adds nothing to the JSON.
     */
    public Map<String, String> mParamMap = null;

    public FeedbackEvent(Map<String, String> params) {
        this.mParamMap = params;
    }

    /**
     * Unlike BaseEvent subclasses, this class writes its own common fields. The "client" value is
     * fixed, and the key "ver" stands in for BaseEvent's sdk_version and version_name.
     */
    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            jsonObject.putOpt("app_key", UserTrackSDK.getInstance().getAppKey()); // app key
            jsonObject.putOpt("sdk_device_id", UserTrackSDK.getInstance().getDeviceId()); // 设备ID
            jsonObject.putOpt("ver", "1.5.2"); //版本
            jsonObject.putOpt("client", "Meeting"); //客户端类型
            jsonObject.putOpt("platform", UserTrackSDK.getInstance().getPlatform()); //客户端平台
            jsonObject.putOpt("os_ver", Build.VERSION.RELEASE); //版本号
            jsonObject.putOpt("manufacturer", Build.MANUFACTURER); //厂商
            jsonObject.putOpt("model", Build.MODEL);//机型
            jsonObject.putOpt("network_type", NetUtil.getNetworkState(UserTrackSDK.getInstance().getApplication())); //网络状态
            if (mParamMap != null) {
                Set<Map.Entry<String, String>> set = mParamMap.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    if (entry != null) {
                        // Parameters are written after the fixed fields, so a parameter with the
                        // same key, such as "platform", overwrites it. Android's JSONObject.put
                        // removes the key when the value is null and throws JSONException when the
                        // key is null.
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Each path is LogUtil.getLogDir joined with a name, so all four entries share one directory.
     * The last entry, "log", has no extension.
     */
    @Override
    public List<String> getOriginFiles() {
        List<String> files = new ArrayList<>();
        files.add(LogUtil.getLogDir(UserTrackSDK.getInstance().getApplication()) + "/meeting_tv.log");
        files.add(LogUtil.getLogDir(UserTrackSDK.getInstance().getApplication()) + "/meeting_sdk_tv.log");
        files.add(LogUtil.getLogDir(UserTrackSDK.getInstance().getApplication()) + "/nertc_sdk.log");
        files.add(LogUtil.getLogDir(UserTrackSDK.getInstance().getApplication()) + "/log");
        return files;
    }

    @Override
    public String getUrlKey() {
        return "log";
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

}
