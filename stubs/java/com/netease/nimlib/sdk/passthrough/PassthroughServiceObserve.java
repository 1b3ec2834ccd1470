package com.netease.nimlib.sdk.passthrough;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;

/**
 * Stand-in for the IM SDK (absent here): (un)registers observers of the passthrough notifications
 * sent to the logged-in account.
 */
public class PassthroughServiceObserve {

    public void observePassthroughNotify(Observer<PassthroughNotifyData> observer, boolean register) {
        NimCore.observe(NimCore.NOTIFY_OBSERVERS, observer, register);
    }
}
