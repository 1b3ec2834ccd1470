/*
 * Request body for the latest-version POST; Gson serializes its single version code field.
 */
package com.netease.yunxin.tv.meeting.upgrade;

/**
 * 升级请求实体
 */
public class UpgradeRequestModel {

    public long versionCode;

    public UpgradeRequestModel(long versionCode) {
        this.versionCode = versionCode;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
}
