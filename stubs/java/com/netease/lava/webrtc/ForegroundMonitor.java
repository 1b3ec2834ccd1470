// Stand-in for the media layer's app foreground monitor (WebRTC fork): on the given handler it
// reads the process importance every second and tells its observers when the app goes to or
// leaves the foreground.
package com.netease.lava.webrtc;

import android.app.ActivityManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ForegroundMonitor {

    public interface Observer {
        void onForegroundChanged(boolean isForeground);
    }

    private static final long CHECK_INTERVAL_MS = 1000;
    private static final ForegroundMonitor instance = new ForegroundMonitor();

    private final List<Observer> observers = new ArrayList<>();
    private Handler handler;
    private Boolean foreground;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            boolean now = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            if (foreground == null || foreground != now) {
                foreground = now;
                List<Observer> copy;
                synchronized (observers) {
                    copy = new ArrayList<>(observers);
                }
                for (Observer observer : copy) {
                    observer.onForegroundChanged(now);
                }
            }
            Handler h = handler;
            if (h != null) {
                h.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    public synchronized void startMonitor(Handler handler) {
        stopMonitor();
        this.handler = handler;
        foreground = null;
        handler.post(check);
    }

    public synchronized void stopMonitor() {
        if (handler != null) {
            handler.removeCallbacks(check);
            handler = null;
        }
    }

    public void addObserver(Observer observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
