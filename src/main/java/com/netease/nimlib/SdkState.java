/*
 * Holds process-wide SDK state in static fields: the initialized, sync and debug switches, poll
 * interval, retry count, a flags bitmask, session records, mode, login status and app key. Callers
 * use the static setters and getters, but all fields are also public and can be written directly.
 * Only setSdkMode is synchronized, and it also logs the new mode.
 */
package com.netease.nimlib;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.record.SessionRecord;
import com.netease.nimlib.sdk.ModeCode;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;

public class SdkState {

    public static boolean initialized;

    public static boolean syncEnabled;

    public static boolean debugMode;

    public static int pollInterval;

    public static int retryCount;

    public static int flags;

    public static ArrayList<SessionRecord> sessions;

    public static ModeCode sdkMode = ModeCode.INIT;

    public static StatusCode status = StatusCode.UNLOGIN;

    public static String appKey = "";

    /**
     * ORs the given bits into flags, and nothing here clears them. For example, flags 1 followed
     * by addFlags(2) gives 3, so hasFlagOne and hasFlagTwo are then both true.
     */
    public static void addFlags(int flags) {
        SdkState.flags = SdkState.flags | flags;
    }

    /**
     * Locks on the SdkState class, but the other setters do not lock, so this guards only this
     * assignment and its log line.
     */
    public synchronized static void setSdkMode(ModeCode sdkMode) {
        SdkState.sdkMode = sdkMode;
        NimLog.sdkInfo("set sdk mode to " + sdkMode);
    }

    public static void setStatus(StatusCode status) {
        SdkState.status = status;
    }

    public static void setAppKey(String appKey) {
        SdkState.appKey = appKey;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * through getSessions.
     */
    public static void setSessions(ArrayList<SessionRecord> sessions) {
        SdkState.sessions = sessions;
    }

    public static void setInitialized(boolean initialized) {
        SdkState.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setPollInterval(int pollInterval) {
        SdkState.pollInterval = pollInterval;
    }

    public static void setSyncEnabled(boolean syncEnabled) {
        SdkState.syncEnabled = syncEnabled;
    }

    public static boolean isSyncEnabled() {
        return syncEnabled;
    }

    public static void setRetryCount(int retryCount) {
        SdkState.retryCount = retryCount;
    }

    public static void setDebugMode(boolean debugMode) {
        SdkState.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static ModeCode getSdkMode() {
        return sdkMode;
    }

    /**
     * Tests bit 0 of flags; hasFlagTwo below tests bit 1. Both reflect only bits added through
     * addFlags or direct writes to the field.
     */
    public static boolean hasFlagOne() {
        return (flags & 1) != 0;
    }

    public static boolean hasFlagTwo() {
        return (flags & 2) != 0;
    }

    public static int getPollInterval() {
        return pollInterval;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static ArrayList<SessionRecord> getSessions() {
        return sessions;
    }
}
