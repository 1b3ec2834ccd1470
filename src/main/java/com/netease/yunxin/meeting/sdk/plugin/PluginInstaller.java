/*
 * Static plugin install entry taking a context, file name and debug flag.
 */
package com.netease.yunxin.meeting.sdk.plugin;

import android.content.Context;

public class PluginInstaller {
    public static void install(Context context, String fileName, boolean isDebug) {
    }
}
