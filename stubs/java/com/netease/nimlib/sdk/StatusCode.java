package com.netease.nimlib.sdk;

/**
 * Stand-in for the IM SDK (absent here): the online status of the IM link.
 */
public enum StatusCode {
    UNLOGIN(0),
    NET_BROKEN(1),
    LOGINING(3),
    LOGINED(4),
    /** the IM server refused the account or token */
    PWD_ERROR(5);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
