/*
 * Runs IM login, a long poll for passthrough notifications and the passthrough proxy as JSON POSTs
 * over plain HTTP to the server that ServerConfig names, unlike the IM SDK, which keeps a
 * persistent socket link to its servers.
 */
package com.netease.nimlib;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.config.ServerConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;
import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the IM SDK's core (absent here): the link to the IM server (the cloud stand-in, over
 * HTTP at cloud.server /im/...): login, a long poll that fetches the passthrough notifications of
 * the logged-in account, the passthrough proxy, and the observers, all called on the main thread.
 * A broken link is retried and logs in again (observers see NET_BROKEN, then LOGINED).
 */
public final class NimCore {

    public static final List<Observer<StatusCode>> STATUS_OBSERVERS = new CopyOnWriteArrayList<>();
    public static final List<Observer<LoginSyncStatus>> SYNC_OBSERVERS = new CopyOnWriteArrayList<>();
    public static final List<Observer<PassthroughNotifyData>> NOTIFY_OBSERVERS = new CopyOnWriteArrayList<>();

    public static volatile MsgAttachmentParser attachmentParser;

    /** how long the IM server may hold a poll open, ms (below the request timeout) */
    private static final int POLL_WAIT = 20_000;
    private static final int RETRY_DELAY = 3_000;
    private static final AtomicInteger LINK = new AtomicInteger();
    private static final ExecutorService PROXY = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "nim-proxy");
        t.setDaemon(true);
        return t;
    });

    private NimCore() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> list, T event) {
        post(() -> {
            for (Observer<T> o : list) {
                o.onEvent(event);
            }
        });
    }

    private static void setStatus(StatusCode status) {
        SdkState.setStatus(status);
        NimLog.sdkInfo("status " + status);
        notify(STATUS_OBSERVERS, status);
    }

    /** Starts a link for this account (a previous link ends). */
    public static void login(LoginInfo info, RequestFuture<LoginInfo> future) {
        int link = LINK.incrementAndGet();
        if (info.getAppKey() != null && !info.getAppKey().isEmpty()) {
            SdkState.setAppKey(info.getAppKey());
        }
        Thread t = new Thread(() -> runLink(link, info, future), "nim-link");
        t.setDaemon(true);
        t.start();
    }

    private static void runLink(int link, LoginInfo info, RequestFuture<LoginInfo> future) {
        while (LINK.get() == link) {
            String session;
            setStatus(StatusCode.LOGINING);
            try {
                JSONObject reply = request("/im/login", new JSONObject().put("account", info.getAccount())
                        .put("token", info.getToken()).put("appKey", info.getAppKey()),
                        TimeoutConfig.getInstance().getRequestTimeout());
                int code = reply.optInt("code", -1);
                if (code != 200) {
                    NimLog.sdkWarn("login " + info.getAccount() + " refused, code " + code);
                    SdkContext.setLogin(null, null);
                    // Every code other than 200 becomes PWD_ERROR here, whereas the IM SDK also
                    // reports other statuses, such as FORBIDDEN, for other refusals.
                    setStatus(StatusCode.PWD_ERROR);
                    future.failed(code);
                    return;
                }
                session = reply.getJSONObject("ret").getString("session");
            } catch (IOException | JSONException e) {
                if (LINK.get() != link) {
                    return;
                }
                reportTimeout(e, true);
                setStatus(StatusCode.NET_BROKEN);
                sleep(RETRY_DELAY);
                continue;
            }
            if (LINK.get() != link) {
                return;
            }
            SdkContext.setLogin(info.getAccount(), session);
            setStatus(StatusCode.LOGINED);
            future.success(info);
            notify(SYNC_OBSERVERS, LoginSyncStatus.BEGIN_SYNC);
            boolean synced = false;
            // poll until the link breaks or the IM server drops the session, then log in again
            while (LINK.get() == link) {
                try {
                    JSONObject reply = request("/im/poll", new JSONObject().put("account", info.getAccount())
                            .put("session", session).put("wait", synced ? POLL_WAIT : 0),
                            TimeoutConfig.getInstance().getRequestTimeout() + POLL_WAIT);
                    if (reply.optInt("code", -1) != 200) {
                        NimLog.sdkWarn("session dropped, code " + reply.optInt("code", -1));
                        setStatus(StatusCode.UNLOGIN);
                        break;
                    }
                    JSONArray list = reply.getJSONObject("ret").getJSONArray("notifications");
                    for (int i = 0; i < list.length() && LINK.get() == link; i++) {
                        JSONObject n = list.getJSONObject(i);
                        notify(NOTIFY_OBSERVERS, new PassthroughNotifyData(n.optString("fromAccid"),
                                n.optString("body"), n.optLong("time")));
                    }
                    if (!synced) {
                        synced = true;
                        notify(SYNC_OBSERVERS, LoginSyncStatus.SYNC_COMPLETED);
                    }
                } catch (IOException | JSONException e) {
                    if (LINK.get() == link) {
                        reportTimeout(e, false);
                        setStatus(StatusCode.NET_BROKEN);
                        sleep(RETRY_DELAY);
                    }
                    break;
                }
            }
        }
    }

    /** A timed-out connect is a connect timeout; a timed-out login reply is a login timeout. */
    private static void reportTimeout(Exception e, boolean login) {
        NimLog.sdkWarn("link error: " + e);
        if (!(e instanceof SocketTimeoutException) || SdkContext.getContext() == null) {
            return;
        }
        if (e.getMessage() != null && e.getMessage().toLowerCase().contains("connect")) {
            ExceptionReporter.getInstance().reportImConnectTimeout();
        } else if (login) {
            ExceptionReporter.getInstance().reportImLoginTimeout();
        }
    }

    public static void httpProxy(PassthroughProxyData data, RequestFuture<PassthroughProxyData> future) {
        PROXY.execute(() -> {
            try {
                if (SdkState.getStatus() != StatusCode.LOGINED) {
                    future.failed(401);
                    return;
                }
                JSONObject reply = request("/im/proxy", new JSONObject().put("account", SdkContext.getAccount())
                        .put("session", SdkContext.getSession()).put("path", data.getPath())
                        .put("header", data.getHeader()).put("body", data.getBody()),
                        TimeoutConfig.getInstance().getRequestTimeout());
                int code = reply.optInt("code", -1);
                if (code != 200) {
                    future.failed(code);
                } else {
                    future.success(new PassthroughProxyData(data.getPath(), data.getHeader(),
                            reply.getJSONObject("ret").optString("body", null)));
                }
            } catch (Exception e) {
                future.exception(e);
            }
        });
    }

    /** POSTs JSON to the IM server and returns its JSON reply {code, msg, ret}. */
    private static JSONObject request(String path, JSONObject body, int readTimeout) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.getServer() + path).openConnection();
        try {
            conn.setConnectTimeout(TimeoutConfig.getInstance().getConnectTimeout());
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream i = in) {
                    i.transferTo(buf);
                }
            }
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
