/*
 * Bundles a device's id, maker, model and OS type code into one request value, all four set by the
 * constructor.
 */
package com.netease.yunxin.meeting.sdk.model.account;

public class AccountRequestModel {
    // 设备的唯一id
    public String uuid;
    //设备厂商
    public String manu;
    //设备型号
    public String deviceType;
    // 操作系统类型
    public int os;

    public AccountRequestModel(String uuid, String manu, String deviceType, int os) {
        this.uuid = uuid;
        this.manu = manu;
        this.deviceType = deviceType;
        this.os = os;
    }
}
