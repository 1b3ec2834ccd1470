/*
 * Outer reply envelope; getUpdateInfo reads only ret and ignores code.
 */
package com.netease.yunxin.tv.meeting.upgrade;

public class UpgradeResponseResult {
    public int code;
    public UpgradeResponseModel ret;
}
