package com.netease.yunxin.tv.meeting.download;

import c.l0;

import e.m0.e_2;
import e.m0.t;
import e.m0.u;

/**
 * 下载接口
 */
public interface DownloadService {

    /**
     * 下载
     */
    @e_2
    @t
    f.e_2<l0> download(@u String url);

}
