package com.netease.nimlib.push.net.lbs;

import com.netease.nimlib.config.ServerConfig;

import java.net.URI;

/**
 * Stand-in for the IM SDK's internals (absent here): the address of the IM link server.
 */
public class LbsManager {

    private static final LbsManager INSTANCE = new LbsManager();

    public static LbsManager getInstance() {
        return INSTANCE;
    }

    /** host:port of the IM server the link goes to */
    public String getLinkAddress() {
        URI uri = URI.create(ServerConfig.getServer());
        return uri.getHost() + ":" + uri.getPort();
    }
}
