/*
 * Holds a process-wide flag that BindManager.tryAccept reads before it accepts any new controller
 * binding.
 */
package com.netease.yunxin.meeting.sdk.info;

public class BindControllerInfo {

    /**
     * 是否禁止新的控制设备绑定
     */
    public static boolean forbidBind = false;
}
