/*
 * Carries SOCKS proxy settings as public mutable fields. The getters are annotated @Keep and
 * @CalledByNative, and the setters store their arguments without validation.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Socks proxy parameters
 *
 */
public class RTCSocksProxyOptions {
    /**
     * This is the only field with a default; setSocksVersion accepts any int, so values other than
     * 5 are stored unchanged.
     */
    public int socksVersion = 5; // The default is 5
    /**
     * The address, username and password start as null and are returned as null until a setter or
     * direct assignment fills them.
     */
    public String socksAddr;
    public String socksUsername;
    public String socksPassword;

    @Keep
    @CalledByNative
    public String getSocksAddr() {
        return socksAddr;
    }

    @Keep
    @CalledByNative
    public String getSocksPassword() {
        return socksPassword;
    }

    @Keep
    @CalledByNative
    public String getSocksUsername() {
        return socksUsername;
    }

    @Keep
    @CalledByNative
    public int getSocksVersion() {
        return socksVersion;
    }

    public void setSocksAddr(String socksAddr) {
        this.socksAddr = socksAddr;
    }

    public void setSocksPassword(String socksPassword) {
        this.socksPassword = socksPassword;
    }

    public void setSocksUsername(String socksUsername) {
        this.socksUsername = socksUsername;
    }

    public void setSocksVersion(int socksVersion) {
        this.socksVersion = socksVersion;
    }

    @Override
    public String toString() {
        // toString includes every field, and a null field appears as the text null.
        return "RTCSocksProxyOptions{ "
                + ("socksVersion=" + socksVersion)
                + ", socksAddr=" + socksAddr
                + ", socksUsername=" + socksUsername
                + ", socksPassword=" + socksPassword
                + '}';
    }
}
