/*
 * Account checks for members: isSelf compares against the account BindManager reports as current
 * (two nulls count as equal under TextUtils.equals), and a null or empty account marks a mute-all
 * operation.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.text.TextUtils;

import com.netease.yunxin.meeting.sdk.manager.BindManager;

public class MemberUtils {

    public static boolean isSelf(String potentialSelfAccount) {
        return TextUtils.equals(BindManager.getInstance().getCurrentAccount(), potentialSelfAccount);
    }

    public static boolean isMuteAll(String potentialMuteAllAccount) {
        return TextUtils.isEmpty(potentialMuteAllAccount);
    }
}
