/*
 * Holds the server address, STUN server address, STUN credentials and a token as public mutable
 * fields. The getters carry the @Keep and @CalledByNative annotations, and the plain setters store
 * whatever they are given without checks. toString lists every field by name.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Conference and Stun server parameters
 *
 */
public class RTCServerParam {
    /**
     * No field has a default, so each stays null until it is set, and the matching getter then
     * returns null as it is.
     */
    public String serverURI;
    public String stunServerURI;
    public String stunServerUsername;
    public String stunServerPassword;
    public String token;

    @Keep
    @CalledByNative
    public String getServerURI() {
        return serverURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerPassword() {
        return stunServerPassword;
    }

    @Keep
    @CalledByNative
    public String getStunServerURI() {
        return stunServerURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerUsername() {
        return stunServerUsername;
    }

    @Keep
    @CalledByNative
    public String getToken() {
        return token;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStunServerPassword(String stunServerPassword) {
        this.stunServerPassword = stunServerPassword;
    }

    public void setStunServerURI(String stunServerURI) {
        this.stunServerURI = stunServerURI;
    }

    public void setStunServerUsername(String stunServerUsername) {
        this.stunServerUsername = stunServerUsername;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // String concatenation writes a null field as the text null instead of throwing, so
        // toString works on a partly filled object.
        return "RTCServerParam{ "
                + ("serverURI=" + serverURI)
                + ", stunServerURI=" + stunServerURI
                + ", stunServerUsername=" + stunServerUsername
                + ", stunServerPassword=" + stunServerPassword
                + ", token=" + token
                + '}';
    }
}
