package com.netease.yunxin.tv.meeting.upgrade;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 升级接口
 */
public interface UpgradeService {

    /**
     * 获取升级信息
     */
    @POST("/client/latestVersion")
    Observable<UpgradeResponseResult> getUpdateInfo(@Body UpgradeRequestModel request);

}
