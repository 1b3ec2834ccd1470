package com.netease.nimlib.sdk.passthrough;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.RequestFuture;
import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;

/**
 * Stand-in for the IM SDK (absent here): the passthrough HTTP proxy of the IM server.
 */
public class PassthroughService {

    /** Sends path, header and body to the IM server; the future gets the reply. */
    public RequestFuture<PassthroughProxyData> httpProxy(PassthroughProxyData data) {
        RequestFuture<PassthroughProxyData> future = new RequestFuture<>();
        NimCore.httpProxy(data, future);
        return future;
    }
}
