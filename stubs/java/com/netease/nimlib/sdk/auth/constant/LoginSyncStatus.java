package com.netease.nimlib.sdk.auth.constant;

/**
 * Stand-in for the IM SDK (absent here): the state of the data sync that follows an IM login.
 */
public enum LoginSyncStatus {
    BEGIN_SYNC,
    SYNC_COMPLETED
}
