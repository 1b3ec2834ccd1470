package com.netease.yunxin.meeting.sdk.usertrack.event;

import android.os.Build;

import com.netease.yunxin.meeting.sdk.usertrack.UserTrackSDK;
import com.netease.yunxin.meeting.sdk.usertrack.util.NetUtil;
import com.netease.yunxin.report.sdk.event.AbsEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户打点事件公共属性子类
 */
public abstract class BaseEvent extends AbsEvent {

    /**
     * Builds the shared fields, then the event's own through extraJson. JSONObject.putOpt skips a
     * null key or value, so a missing app key or device id is left out rather than written as null.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // construct common fields
        JSONObject common = new JSONObject();
        common.putOpt("app_key", UserTrackSDK.getInstance().getAppKey()); // app key
        common.putOpt("sdk_device_id", UserTrackSDK.getInstance().getDeviceId()); // 设备ID
        common.putOpt("sdk_version", "1.5.2"); //sdk版本
        common.putOpt("version_name", "1.5.2");
        common.putOpt("client", UserTrackSDK.getInstance().getClientType()); //客户端类型
        common.putOpt("platform", UserTrackSDK.getInstance().getPlatform()); //客户端平台
        common.putOpt("os_ver", Build.VERSION.RELEASE); //版本号
        common.putOpt("manufacturer", Build.MANUFACTURER); //厂商
        common.putOpt("model", Build.MODEL);//机型
        // Network state is read each time the event is serialized, so it reflects that moment and
        // not when the event was created.
        common.putOpt("network_type", NetUtil.getNetworkState(UserTrackSDK.getInstance().getApplication())); //网络状态
        extraJson(common);
        return common;
    }
}
