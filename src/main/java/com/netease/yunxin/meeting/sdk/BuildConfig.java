package com.netease.yunxin.meeting.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.netease.yunxin.meeting.sdk";
    /**
     * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
     */
    @Deprecated
    public static final String APPLICATION_ID = "com.netease.yunxin.meeting.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String GIT_REVISION = "758967a";
    public static final String MEETING_SDK_VERSION = "1.5.2";
    public static final String G2_SDK_VERSION = "3.8.1";
    public static final String IM_SDK_VERSION = "7.9.0";
}
