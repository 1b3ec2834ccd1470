package com.netease.yunxin.meeting.sdk.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * NIM 登陆状态监听类
 */
public class LoginStatusManager {

    public static final String TAG = "LoginStatusManager";

    public static volatile LoginStatusManager mInstance;

    public final Set<Observer<StatusCode>> loginStatusObserverSet = new HashSet<>();

    /**
     * This is the only observer registered with NIM. It passes every status code to each
     * registered observer in HashSet order, which is unspecified. It iterates over a snapshot,
     * so registering or unregistering from inside onEvent takes effect from the next status code.
     */
    public final Observer<StatusCode> loginStatusObserver = statusCode -> {
        for (Observer<StatusCode> loginStatusObserver : new ArrayList<>(loginStatusObserverSet)) {
            loginStatusObserver.onEvent(statusCode);
        }
    };

    /**
     * Double-checked locking; the extra null check inside the lock relies on mInstance being
     * volatile so no thread sees a half-built instance.
     */
    public static LoginStatusManager getInstance() {
        if (mInstance == null) {
            synchronized (LoginStatusManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginStatusManager();
                }
            }
        }
        return mInstance;
    }

    private void clear() {
        loginStatusObserverSet.clear();
    }

    public void init() {
        // Observers registered before init are dropped here, so register them after init.
        clear();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginStatusObserver, true);
    }

    public void registerLoginStatusObserver(Observer<StatusCode> observer) {
        loginStatusObserverSet.add(observer);
    }

    /**
     * Only the NIM registration is removed; registered observers stay in the set.
     */
    public void release() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginStatusObserver, false);
    }

    public void unregisterLoginStatusObserver(Observer<StatusCode> observer) {
        loginStatusObserverSet.remove(observer);
    }

}
