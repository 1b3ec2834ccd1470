/*
 * Carries a TV version string, a controller version string and a compatibility flag, all set once
 * by the constructor and then read through getters, since no setters exist.
 */
package com.netease.yunxin.meeting.sdk.model;

public class TCProtocolUpgrade {
    public String tvVersion;
    public String controllerVersion;
    public boolean isCompatible;

    public TCProtocolUpgrade(String tvVersion, String controllerVersion, boolean isCompatible) {
        this.tvVersion = tvVersion;
        this.controllerVersion = controllerVersion;
        this.isCompatible = isCompatible;
    }

    public String getControllerVersion() {
        return controllerVersion;
    }

    public String getTvVersion() {
        return tvVersion;
    }

    public boolean isCompatible() {
        return isCompatible;
    }

    @Override
    public String toString() {
        // Renders, for example, TCProtocolUpgrade{tvVersion ='a', controllerVersion ='b',
        // isCompatible=false}, with a space before '=' in both version keys that any text matching
        // must allow for.
        return "TCProtocolUpgrade{" +
                "tvVersion ='" + tvVersion + '\'' +
                ", controllerVersion ='" + controllerVersion + '\'' +
                ", isCompatible=" + isCompatible +
                '}';
    }
}
