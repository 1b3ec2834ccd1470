package com.netease.lava;

public final class R {
    public R() {
    }
}
