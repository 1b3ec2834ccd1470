package com.netease.nimlib;

/**
 * 资源操作类
 */
public final class R {

    /**
     * 字符串资源操作类
     */
    public static final class string {

        /**
         * app_name的资源
         */
        public static final int app_name = 2131427355;
    }

}
