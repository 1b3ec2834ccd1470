package com.netease.nimlib.sdk;

/**
 * Stand-in for the IM SDK (absent here): the options given to NIMClient.config.
 */
public class SDKOptions {

    public boolean asyncInitSDK;

    /** root of the IM SDK's files (its log goes to the log folder under it) */
    public String sdkStorageRootPath;

    public String appKey;
}
