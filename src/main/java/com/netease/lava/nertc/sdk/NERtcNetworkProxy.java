package com.netease.lava.nertc.sdk;

/**
 * A proxy for the media connection.
 */
public class NERtcNetworkProxy {
    public String scheme;
    public String host;
    public int port;
    public String userName;
    public String userPassword;
}
