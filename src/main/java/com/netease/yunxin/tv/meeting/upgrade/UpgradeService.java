package com.netease.yunxin.tv.meeting.upgrade;

import e.m0.a_2;
import e.m0.l;

import f.e_2;

/**
 * 升级接口
 */
public interface UpgradeService {

    /**
     * 获取升级信息
     */
    @l("/client/latestVersion")
    e_2<UpgradeResponseResult> getUpdateInfo(@a_2 UpgradeRequestModel request);

}
