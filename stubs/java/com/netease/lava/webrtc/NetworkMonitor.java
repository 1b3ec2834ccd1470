// Stand-in for the media layer's network monitor (WebRTC fork): follows Android's default network
// and tells its observers when the connection type changes.
package com.netease.lava.webrtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType);
    }

    private static final NetworkMonitor instance = new NetworkMonitor();

    private final List<NetworkObserver> observers = new ArrayList<>();
    private Context context;
    private ConnectivityManager.NetworkCallback callback;
    private volatile NetworkMonitorAutoDetect.ConnectionType currentType =
            NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void addObserver(NetworkObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(NetworkObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public synchronized void startMonitoring(Context context) {
        if (callback != null) {
            return;
        }
        this.context = context.getApplicationContext();
        updateCurrentConnectionType();
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                updateCurrentConnectionType();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                updateCurrentConnectionType();
            }

            @Override
            public void onLost(Network network) {
                updateCurrentConnectionType();
            }
        };
        cm.registerDefaultNetworkCallback(callback);
    }

    public synchronized void stopMonitoring() {
        if (callback == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(callback);
        }
        callback = null;
    }

    public NetworkMonitorAutoDetect.ConnectionType getCurrentConnectionType() {
        return currentType;
    }

    private void updateCurrentConnectionType() {
        NetworkMonitorAutoDetect.ConnectionType type = NetworkMonitorAutoDetect.currentConnectionType(context);
        if (type == currentType) {
            return;
        }
        currentType = type;
        List<NetworkObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (NetworkObserver observer : copy) {
            observer.onConnectionTypeChanged(type);
        }
    }
}
