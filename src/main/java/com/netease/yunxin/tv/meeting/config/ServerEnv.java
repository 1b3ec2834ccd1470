package com.netease.yunxin.tv.meeting.config;

/**
 * 服务器环境
 */
public class ServerEnv {

    public static String getEnv(){
        return "online";
    }

    /**
     * 服务器地址
     */
    public static String getServer(boolean isOnline){
        // The flag is not read; every environment gets this one address, unless the cloud.server setting names another.
        return System.getProperty("cloud.server", "https://server.example");
    }

    public static boolean isOnline(){
        return true;
    }

    public static String getSharedFileName(){
        return "online_netease_meeting_tv_shared";
    }
}
