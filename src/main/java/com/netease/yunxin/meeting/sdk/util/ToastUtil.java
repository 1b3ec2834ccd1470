/*
 * Keeps one centered Toast built on the SDK's application context and reuses it, so each showToast
 * replaces the text of the current toast instead of stacking new ones.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.view.Gravity;
import android.widget.Toast;

import com.netease.yunxin.meeting.sdk.NEMeetingSDK;

/**
 * ToastUtil Toast工具
 */
public class ToastUtil {
    public static Toast sToast;

    /**
     * Toast.makeText needs a thread with a Looper, so the first call must come from such a thread,
     * normally the main one.
     */
    public static void ensureToast() {
        if (sToast != null) {
            return;
        }
        sToast = Toast.makeText(NEMeetingSDK.getInstance().getApplication(), "", Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static void showToast(String text) {
        ensureToast();
        sToast.setText(text);
        sToast.show();
    }

    public static void showToast(int strId) {
        ensureToast();
        sToast.setText(NEMeetingSDK.getInstance().getApplication().getString(strId));
        sToast.show();
    }
}
