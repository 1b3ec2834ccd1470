/*
 * Sends diagnostic reports for connect, login and heartbeat timeouts and for packet decode errors
 * to the server address from ServerConfig. Each public IM or chat room method first checks
 * reportEnabled and then finds the server host. IM hosts come from the LbsManager link address,
 * and chat room hosts come from the IChatRoomInteract plugin. A private helper then builds the
 * parameters from buildCommonParams plus event, type, server and, for rooms, room, and passes them
 * to sendReport. sendReport posts them through HttpClient and logs the outcome. The single
 * instance lives in InstanceHolder, and building it initializes HttpClient.
 */
package com.netease.nimlib;

import android.text.TextUtils;

import com.netease.nimlib.config.ServerConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.network.http.client.HttpClient;
import com.netease.nimlib.plugin.interact.IChatRoomInteract;
import com.netease.nimlib.plugin.interact.InteractManager;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 异常上报
 *
 */
public class ExceptionReporter {

    /**
     * 上报服务器地址
     */
    public final String reportUrl = ServerConfig.getReportUrl();

    /**
     * 是否启用上报，上报地址非空时为true
     */
    public final boolean reportEnabled = !TextUtils.isEmpty(reportUrl);

    /**
     * 单例
     */
    public static class InstanceHolder {
        /**
         * The holder class is initialized on first access, so the reporter is built once, at the
         * first getInstance call; reportUrl and reportEnabled are read at that point and then
         * never change.
         */
        public static final ExceptionReporter instance = new ExceptionReporter();

        public static ExceptionReporter getInstance() {
            return instance;
        }
    }

    /**
     * 构造方法
     */
    private ExceptionReporter() {
        // Initializes the shared HttpClient with the SDK context before any report can be sent
        // through it in sendReport.
        HttpClient.getInstance().init(SdkContext.getContext());
    }

    /**
     * 获取实例
     *
     * @return ExceptionReporter实例
     */
    public static ExceptionReporter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 创建请求参数的map
     *
     * @return map
     */
    private Map<String, String> buildCommonParams() {
        // Builds a new map on each call, so keys added for one event never carry into another
        // report. It fills appkey, uid (the account), os with the fixed value "aos", and session.
        Map<String, String> params = new HashMap<>();
        // APP key
        params.put("appkey", SdkContext.getAppKey());
        params.put("uid", SdkContext.getAccount());
        params.put("os", "aos");
        params.put("session", SdkContext.getSession());
        return params;
    }

    /**
     * IM服务器建立连接超时
     */
    public void reportImConnectTimeout() {
        // Returning here means the link address is not looked up at all when no report URL is
        // configured.
        if (!reportEnabled) {
            return;
        }
        // IM reports pass a null roomId, so no room key is added.
        reportConnectTimeout("im", LbsManager.getInstance().getLinkAddress(), null);
    }

    /**
     * 聊天室连接超时
     */
    public void reportChatRoomConnectTimeout(String roomId) {
        if (!reportEnabled) {
            return;
        }

        // Returns without reporting when no chat room plugin is registered.
        IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractManager.getInstance()
                .getInteract(IChatRoomInteract.class);
        if (chatRoomInteract == null) {
            return;
        }

        String host = chatRoomInteract.getRoomLinkAddress(roomId);
        reportConnectTimeout("chatroom", host, roomId);
    }

    /**
     * A null or empty host drops the report. For example, type "im" with host "h" sends
     * event=connect_timeout, type=im and server=h, and logs the tip "im connection timeout".
     */
    private void reportConnectTimeout(String type, String host, String roomId) {
        if (!reportEnabled) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        Map<String, String> params = buildCommonParams();
        params.put("event", "connect_timeout");
        params.put("type", type);
        params.put("server", host);
        // The room key is added only for a non-empty roomId, which only the chat room path
        // supplies.
        if (!TextUtils.isEmpty(roomId)) {
            params.put("room", roomId);
        }

        // 提交上报
        sendReport(params, type + " connection timeout");
    }

    /**
     * IM服务器登录超时
     */
    public void reportImLoginTimeout() {
        if (!reportEnabled) {
            return;
        }
        reportLoginTimeout("im", LbsManager.getInstance().getLinkAddress(), null);
    }

    /**
     * 上报聊天室登录超时异常
     */
    public void reportChatRoomLoginTimeout(String roomId) {
        if (!reportEnabled) {
            return;
        }

        IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractManager.getInstance()
                .getInteract(IChatRoomInteract.class);
        if (chatRoomInteract == null) {
            return;
        }

        String host = chatRoomInteract.getRoomLinkAddress(roomId);
        reportLoginTimeout("chatroom", host, roomId);
    }

    /**
     * Works like reportConnectTimeout, but sends event "login_timeout" and logs the tip "<type>
     * login timeout".
     */
    private void reportLoginTimeout(String type, String host, String roomId) {
        if (!reportEnabled) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        Map<String, String> params = buildCommonParams();
        params.put("event", "login_timeout");
        params.put("type", type);
        params.put("server", host);
        if (!TextUtils.isEmpty(roomId)) {
            // 聊天室独有字段
            params.put("room", roomId);
        }

        // 提交上报
        sendReport(params, type + " login timeout");
    }

    /**
     * 上报IM心跳超时异常
     *
     */
    public void reportImHeartbeatTimeout() {
        if (!reportEnabled) {
            return;
        }
        reportHeartbeatTimeout("im", LbsManager.getInstance().getLinkAddress(), null);
    }

    /**
     * 上报聊天室心跳超时异常
     */
    public void reportChatRoomHeartbeatTimeout(String roomId) {
        if (!reportEnabled) {
            return;
        }
        IChatRoomInteract chatRoomInteract = (IChatRoomInteract) InteractManager.getInstance()
                .getInteract(IChatRoomInteract.class);
        if (chatRoomInteract == null) {
            return;
        }
        String host = chatRoomInteract.getRoomLinkAddress(roomId);
        reportHeartbeatTimeout("chatroom", host, roomId);
    }

    /**
     * Works like the other two timeout helpers, but sends event "ping_timeout" and logs the tip
     * "<type> heart beat timeout".
     */
    private void reportHeartbeatTimeout(String type, String host, String roomId) {
        if (!reportEnabled) {
            return;
        }
        if (TextUtils.isEmpty(host)) {
            return;
        }
        Map<String, String> params = buildCommonParams();
        params.put("event", "ping_timeout");
        params.put("type", type);
        params.put("server", host);
        if (!TextUtils.isEmpty(roomId)) {
            // 聊天室独有字段
            params.put("room", roomId);
        }
        sendReport(params, type + " heart beat timeout");
    }

    /**
     * 上报数据包解析异常信息
     */
    public void reportPacketError(int sid, int cid, String msg) {
        // There is no host check here. Zero sid or cid values and an empty msg are left out. For
        // example, sid=3, cid=0, msg=null sends only the common keys, event and sid=3.
        if (!reportEnabled) return;

        Map<String, String> params = buildCommonParams();
        params.put("event", "packet_error");
        if (sid != 0) {
            params.put("sid", String.valueOf(sid));
        }
        if (cid != 0) {
            params.put("cid", String.valueOf(cid));
        }
        if (!TextUtils.isEmpty(msg)) {
            params.put("desc", msg);
        }
        sendReport(params, " connection decode error");
    }

    /**
     * 提交上报
     */
    private void sendReport(Map<String, String> params, final String logTips) {
        // With no network the report is logged as a warning and dropped, because nothing in this
        // code keeps it to send later.
        if (!NetworkUtil.isNetworkAvailable(SdkContext.getContext())) {
            NimLog.reportWarn("unable to report nim runtime exception, as network is unavailable!");
            return;
        }
        HttpClient.getInstance().request(reportUrl, params, new HttpClient.Callback() {
            @Override
            public void onResponse(String result, int responseCode, Throwable
                    exception) {
                String tips = "report " + logTips + " ";
                // Only code 200 is logged as success. Any other code is logged as failed, together
                // with the exception message, or null when there is no exception.
                if (responseCode == 200) {
                    tips += "success!";
                } else {
                    tips += "failed, code=" + responseCode + ", e=" +
                            (exception == null ? null : exception.getMessage());
                }
                NimLog.reportInfo(tips);
            }
        });
    }
}
