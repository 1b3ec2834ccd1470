package com.netease.nimlib.sdk;

/**
 * Stand-in for the IM SDK (absent here): the mode the IM SDK runs in.
 */
public enum ModeCode {
    INIT
}
