package com.netease.yunxin.meeting.sdk.net;

public interface NetworkChangeListener {
    /**
     * 网络变更通知
     *
     * @param isConnected 变更之后是否可用
     */
    public void onChange(boolean isConnected);
}
