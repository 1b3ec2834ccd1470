package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.RequestFuture;

/**
 * Stand-in for the IM SDK (absent here): IM login against the IM server (the cloud stand-in).
 */
public class AuthService {

    /**
     * Logs in in the background; the online status (LOGINED or a failure) reaches the
     * AuthServiceObserver observers, the future gets the outcome.
     */
    public RequestFuture<LoginInfo> login(LoginInfo info) {
        RequestFuture<LoginInfo> future = new RequestFuture<>();
        NimCore.login(info, future);
        return future;
    }
}
