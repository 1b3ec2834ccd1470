package com.netease.lava.base.annotation;

/**
 * Whether a parameter key may only be read or may also be written.
 */
public enum AccessPolicy {
    READ,
    WRITE
}
