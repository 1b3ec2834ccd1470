package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

/**
 * Stand-in for the IM SDK (absent here): (un)registers observers of the online status and of the
 * login data sync.
 */
public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimCore.observe(NimCore.STATUS_OBSERVERS, observer, register);
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        NimCore.observe(NimCore.SYNC_OBSERVERS, observer, register);
    }
}
