/*
 * Turns system connectivity broadcasts into boolean callbacks through one lazily created shared
 * instance. start registers the receiver for CONNECTIVITY_CHANGE on the given context, the
 * receiver calls onNetworkChange, and that queries NetworkUtil once and hands the same
 * availability value to every registered listener. stop must follow start on the same context,
 * because unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.netease.yunxin.meeting.sdk.net;

import android.content.Context;
import android.content.IntentFilter;

import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    public static final String TAG = "NetworkMonitor";

    public static NetworkMonitor sMonitor;

    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once;
     * notification order is unspecified.
     */
    public Set<NetworkChangeListener> networkListeners = new HashSet<>();

    public NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * 获取实例对象
     *
     * @return NetworkMonitor对象
     */
    public static NetworkMonitor getInstance() {
        if (sMonitor != null) {
            return sMonitor;
        }
        synchronized (NetworkMonitor.class) {
            if (sMonitor == null) {
                sMonitor = new NetworkMonitor();
            }
        }
        return sMonitor;
    }

    /**
     * 添加网络变更监听
     *
     * @param listener 监听对象
     */
    public void addNetworkListener(NetworkChangeListener listener) {
        networkListeners.add(listener);
    }

    /**
     * 移除网络变更监听
     *
     * @param listener 监听对象
     */
    public void removeNetworkListener(NetworkChangeListener listener) {
        networkListeners.remove(listener);
    }

    /**
     * 网络变更
     *
     * @param context 上下文对象
     */
    public void onNetworkChange(Context context) {
        boolean isConnected = NetworkUtil.isNetAvailable(context);
        LogUtil.i(TAG, "net change , available : " + isConnected + " , info : " + NetworkUtil.getActiveNetworkInfo(context));
        // Listeners must not add or remove listeners from inside onChange, since changing the set
        // during this loop throws ConcurrentModificationException.
        for (NetworkChangeListener listener : networkListeners) {
            listener.onChange(isConnected);
        }
    }

    /**
     * 开启监听
     *
     * @param context 上下文对象
     */
    public void start(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * 停止监听
     *
     * @param context 上下文对象
     */
    public void stop(Context context) {
        context.unregisterReceiver(networkChangeReceiver);
    }

}
