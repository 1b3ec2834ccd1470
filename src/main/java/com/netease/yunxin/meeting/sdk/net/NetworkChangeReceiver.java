/*
 * Forwards every broadcast it receives to the shared NetworkMonitor, which re-checks connectivity
 * itself; the intent's contents are ignored.
 */
package com.netease.yunxin.meeting.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.getInstance().onNetworkChange(context);
    }
}
