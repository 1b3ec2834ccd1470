/*
 * Gson target for the update details inside the server's reply; toUpdateModel copies each of its
 * eight fields.
 */
package com.netease.yunxin.tv.meeting.upgrade;

public class UpgradeResponseModel {
    public String description;
    public int forceVersionCode;
    public int latestVersionCode;
    public String latestVersionName;
    public String downloadUrl;
    public String title;
    public String url;
    public int notify;
}
