/*
 * Holds the SDK's version and build facts; NERtc.version fills each field, most of them from the
 * native engine.
 */
package com.netease.lava.nertc.sdk;

/**
 * Version and build information of the SDK.
 */
public class NERtcVersion {
    public String versionName;
    public int versionCode;
    public String buildRevision;
    public String buildBranch;
    public String buildDate;
    public String buildHost;
    public String buildType;
    public String serverEnv;
    public String engineRevision;
}
