package com.netease.lava.base.annotation;

/**
 * Who may see a parameter key: everybody, protected callers, or the layer itself.
 */
public enum Privilege {
    PUBLIC,
    PROTECTED,
    PRIVATE
}
