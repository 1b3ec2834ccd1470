/*
 * App-side copy of the upgrade details that UpgradeHelper passes to its callback and compares
 * against the current version.
 */
package com.netease.yunxin.tv.meeting.upgrade;

/**
 * 升级信息类
 */
public class UpgradeModel {
    public String description;
    /**
     * Compared by hasNewVersion in silent checks.
     */
    public int forceVersionCode;
    public int latestVersionCode;
    public String latestVersionName;
    public String downloadUrl;
    public String title;
    public String url;
    public int notify;

    /**
     * 入参为空时返回 null
     */
    public static UpgradeModel toUpdateModel(UpgradeResponseModel responseModel) {
        // Copies all eight fields one by one, so a new field in the response model must also be
        // added here to reach callers.
        UpgradeModel model = null;
        if (responseModel != null) {
            model = new UpgradeModel();
            model.description = responseModel.description;
            model.forceVersionCode = responseModel.forceVersionCode;
            model.latestVersionName = responseModel.latestVersionName;
            model.latestVersionCode = responseModel.latestVersionCode;
            model.downloadUrl = responseModel.downloadUrl;
            model.title = responseModel.title;
            model.url = responseModel.url;
            model.notify = responseModel.notify;
        }
        return model;
    }
}
