/*
 * Starts activities: a view intent for a URL, an upgrade screen carrying a download URL, and a
 * hidden page that opens after three calls within two seconds. Empty URLs are logged at debug
 * level and ignored.
 */
package com.netease.yunxin.tv.meeting.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.yunxin.tv.meeting.activity.EggsActivity;
import com.netease.yunxin.tv.meeting.activity.UpgradeActivity;

public class NavUtil {

    public static final String TAG = "NavUtil";

    public static void nav2Browser(@NonNull Context context, @NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "url 为空");
            return;
        }
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Lets the call start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final long DURATION = 2 * 1000;
    public static final int COUNTS = 3;

    /**
     * Sliding window of the last COUNTS call times, oldest first, shared by all callers.
     */
    public static long[] mHits = new long[COUNTS];

    public static void nav2EggsPage(@NonNull Context context) {
        // Shifts the window left and stores the newest time; the page opens when the oldest of the
        // three is within DURATION of now. For example, calls at 0, 900 and 1800 ms give mHits[0]
        // = 0 ≥ 1800 − 2000, so it opens.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Zeroed so the next call cannot trigger again, since 0 is far below uptime minus
            // DURATION.
            mHits = new long[COUNTS];
            Intent intent = new Intent(context, EggsActivity.class);
            context.startActivity(intent);
        }
    }

    public static void nav2UpdatePage(@NonNull Context context, @NonNull String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtil.d(TAG, "downloadUrl 为空");
            return;
        }
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("download_url", downloadUrl);
        // The controller's request reaches the app outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
