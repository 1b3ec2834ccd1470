/*
 * Caches the application's display metrics in static fields and converts between dp, sp and pixels
 * with them. The conversions read only the cached values, so update, or getScreenWidth or
 * getScreenHeight which call it, must run first. getDpi, getDensity and getDimensionPixelSize read
 * the resources directly on every call.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;

/**
 * ScreenUtil 屏幕相关
 */
public class ScreenUtil {
    // 屏幕宽高（像素）
    public static int sScreenWidth;
    public static int sScreenHeight;
    // 屏幕密度缩放因子
    public static float sDensity;
    // 字体缩放系数（字号）
    public static float sScaleDensity;

    /**
     * 更新缓存的屏幕数据
     */
    public static void update(Context context) {
        DisplayMetrics dm = NEMeetingSDK.getInstance().getApplication().getResources().getDisplayMetrics();
        sDensity = dm.density;
        sScaleDensity = dm.scaledDensity;
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
    }

    /**
     *
     * @param dpValue 转化dp
     * @return 像素
     */
    public static int dip2px(int dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 11 dp gives 16.5 + 0.5
        // = 17 px. Before update the density is 0 and the result is 0.
        return (int) (dpValue * sDensity + 0.5f);
    }

    /**
     *
     * @param pxValue px值
     * @return dp
     */
    public static int px2dip(int pxValue) {
        // Inverse of dip2px with the same rounding: 17 px at density 1.5 gives 11.33 + 0.5, so 11
        // dp.
        return (int) (pxValue / sDensity + 0.5f);
    }

    /**
     *
     * @param spValue sp值
     * @return 像素
     */
    public static int sp2px(int spValue) {
        // Uses the scaled density, so the user's font size setting changes the result.
        return (int) (spValue * sScaleDensity + 0.5f);
    }

    /**
     *
     * @return 点密度
     */
    public static float getDpi() {
        return NEMeetingSDK.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     *
     * @return 获得密度
     */
    public static float getDensity() {
        return NEMeetingSDK.getInstance().getApplication().getResources().getDisplayMetrics().density;
    }

    /**
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Refreshes the cache on every call, so a rotation or size change is picked up.
        update(context);
        return sScreenWidth;
    }

    /**
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        update(context);
        return sScreenHeight;
    }

    public static int getDimensionPixelSize(int id) {
        return NEMeetingSDK.getInstance().getApplication().getResources().getDimensionPixelSize(id);
    }
}
