/*
 * Holds the channel settings that RtcServerConfigParser fills from the server reply. Defaults stay
 * in place when the reply leaves a field out: p2p and dTunnel true, gpl false, srtp null. toString
 * leaves out token, relayToken and roomServerToken.
 */
package com.netease.lava.nertc.interact;

import java.util.List;

public class RtcConfig {

    public String token;
    public long userId;
    public int appKeyChannel = 0;
    public int encrypt_type = 0;
    public String compat;
    public long t1, t2, t3;
    public List<String> proxy;
    public List<List<String>> turn;
    public List<String> stun;
    public List<String> detect;
    public List<String> relayAddrs;
    public long channel;
    public boolean p2p = true;
    public boolean dTunnel = true;
    public NetworkProxy networkProxy = null;
    public boolean gpl = false;
    public String roomServerToken = "";
    public String relayToken;
    public boolean grayReleased = false;
    public RtcLogTrace logTrace = null;
    /**
     * Boxed so that null can mean the reply set no srtp value, as distinct from true or false.
     */
    public Boolean srtp = null;

    @Override
    public String toString() {
        return "RtcConfig{"
            + "userId=" + userId
            + ", proxy=" + proxy
            + ", turn=" + turn
            + ", detect=" + detect
            + ", channel=" + channel
            + ", p2p=" + p2p
            + ", dTunnel=" + dTunnel
            + ", gpl=" + gpl
            + ", grayReleased=" + grayReleased
            + ", srtp=" + srtp
            + '}';
    }

    /**
     * Proxy settings as plain public fields with no checks; SOCKS5 names one scheme value.
     */
    public static class NetworkProxy {
        public static final String SOCKS5 = "socks5";

        public String scheme;
        public String host;
        public int port;

        public String userName;
        public String userPassword;
    }
}
