/*
 * Reads whether hardware video encoding is chosen, stored as a boolean in the app's private shared
 * preferences file.
 */
package com.netease.yunxin.meeting.sdk.util;

import android.content.Context;

public class PreferenceUtil {

    public static final String SHARED_FILE_NAME = "meeting_sdk_shared";
    public static final String KEY_VIDEO_ENCODE_HARD = "key_video_encode_hard";

    /**
     * Missing key reads as false: software codec.
     */
    public static boolean isVideoEncodeHard(Context context) {
        // The file is looked up by name on each call, and a null context throws here.
        return context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_VIDEO_ENCODE_HARD, false);
    }
}
