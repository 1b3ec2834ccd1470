/*
 * Describes one ICE server as a URL list plus a username and password. Native code reads them
 * through the annotated getters, and plain setters fill them in.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

/**
 * the description for ICE  Server
 */
public class RTCIceServerParam {
    /**
     * Held by reference; null is allowed and is handled by toString.
     */
    public List<String>  urls;
    public String username;
    public String password;
    public RTCIceServerParam() {

    }

    @CalledByNative
    @Keep
    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    @CalledByNative
    @Keep
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @CalledByNative
    @Keep
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Appends a comma after every URL, so ["a","b"] gives "a,b,". A null or empty list gives
        // an empty string.
        StringBuilder urls = new StringBuilder();

        if (this.urls != null && !this.urls.isEmpty()) {
            for(String url : this.urls) {
                urls.append(url).append(",");
            }
        }
        return "RTCIceServerParam{ " +
                "urls=" + urls.toString() +
                " username=" + username +
                ", password=" + password +
                '}';
    }
}
