/*
 * Opens a URL in a viewer activity, and detects three quick taps to open a hidden page.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

public class NavUtil {

    public static final String TAG = "NavUtil";

    public static final long DURATION = 2000;

    public static final int COUNTS = 3;
    public static long[] mHits = new long[COUNTS];

    public static void nav2Browser(Context context, String url) {
        // A null or empty URL is logged at debug and ignored.
        if (TextUtils.isEmpty(url)) {
            com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil.d(TAG, "url 为空");
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 快速连续点击事件判定
     */
    public static void nav2EggsPage(Context context) {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // mHits keeps the last three tap times, oldest first; if the oldest is within 2000 ms of
        // now, three taps fell within two seconds. Taps at 10000, 10800 and 11500 give 10000 >=
        // 9500, so the page opens.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Clearing the times makes a fourth quick tap start a new count instead of firing
            // again.
            mHits = new long[COUNTS];   // 重新初始化数组
            try {
                context.startActivity(new Intent(
                        "com.netease.yunxin.meeting.action.EggsActivity"));
            } catch (Exception e) {
                com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil.e(TAG,
                        "nav2EggsPage but exception e = " + e.getMessage());
            }
        }
    }
}
