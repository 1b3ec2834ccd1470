/*
 * Logs each message to logcat at once. Messages at or above a configurable level are also appended
 * to a file, on a dedicated HandlerThread. init starts the thread and posts a task that trims the
 * file with FileUtils.shrink and opens it for append. print posts each write to the same handler,
 * so the writes run in order after the file is opened. Before init, or after a write failure, only
 * logcat receives messages. formatLog and formatTime build each file line with a timestamp and
 * priority letter, wrapping long text.
 */
package com.netease.yunxin.meeting.sdk.usertrack.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * log utility
 */

public class LogUtil {

    public static final String TAG_PREFIX = "MEETING_SDK_TV_";
    /**
     * Width in characters of each wrapped text chunk in the file output.
     */
    public static final int MAX_CHAR_COUNT = 100;
    public static final String LOG_FILE_NAME = "meeting_sdk_tv.log";

    /**
     * The formatter and the Date are shared and mutable. This is sound only while formatTime runs
     * on the single log thread, as it does when reached through print.
     */
    public static final DateFormat MESSAGE_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
            Locale.getDefault());
    public static final Date DATE = new Date();

    /**
     * Stays null until init, and print skips file output while it is null.
     */
    public static Handler sLogHandler;
    public static BufferedWriter sLogBufferWriter;
    /**
     * Filters only the file output; logcat receives every priority.
     */
    public static int sLogLevel = Log.INFO;

    /**
     * Example: with maxFileLength 2000, a log file of 2000 bytes or more is cut to its last 1000
     * bytes before appending resumes. The file is opened on the log thread, so no write task can
     * run before the writer exists.
     */
    public static void init(Context context, int priority, int maxFileLength) {
        sLogLevel = priority;
        HandlerThread logThread = new HandlerThread("meeting_sdk_tv_log");
        logThread.start();
        sLogHandler = new Handler(logThread.getLooper());
        sLogHandler.post(() -> {
            try {
                File logFile = new File(LogUtil.getLogDir(context), LOG_FILE_NAME);
                FileUtils.shrink(logFile.getPath(), maxFileLength, maxFileLength / 2);
                sLogBufferWriter = new BufferedWriter(new FileWriter(logFile, true));
                // These calls post further tasks. Those tasks run after this one, so the writer is
                // already set when they execute.
                LogUtil.i(TAG_PREFIX, "************************* App Start , Git Version 758967a*****************************");
                LogUtil.i(TAG_PREFIX, "device info : " + Build.BRAND + "#" + Build.MODEL + "#" + Build.MANUFACTURER + "#" + Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logcat output happens on the calling thread. The file write is deferred to the log thread,
     * where a failed write closes the writer and nulls it. After that, file logging stays off
     * until init runs again.
     */
    public static void print(final int priority, String tag, final String msg, Throwable t) {
        Log.println(priority, TAG_PREFIX + tag, msg + Log.getStackTraceString(t));
        if (priority < sLogLevel) {
            return;
        }
        if (sLogHandler != null) {
            sLogHandler.post(() -> {
                if (sLogBufferWriter == null) {
                    return;
                }
                try {
                    sLogBufferWriter.write(formatLog(priority, tag, System.currentTimeMillis(), msg, t));
                    sLogBufferWriter.flush();
                } catch (IOException e6) {
                    e6.printStackTrace();
                    close(sLogBufferWriter);
                    sLogBufferWriter = null;
                }
            });
        }
    }

    /**
     * Writes one info line per message. A null entry or a missing attachment gets descriptive text
     * instead.
     */
    public static void printMessage(String tag, List<IMMessage> messages) {
        for (IMMessage message : messages) {
            String msg;
            if (message == null) {
                msg = "message == null";
            } else if (message.getAttachment() == null) {
                msg = "message , but attach is null: " + message.toString() + " , type : " + message.getMsgType()
                        + " id : " + message.getUuid();
            } else {
                msg = "message : " + message.getAttachment().toJson(false);
            }
            i(tag, msg);
        }
    }

    /**
     * Builds a single line in which each null argument is replaced by placeholder text, so no null
     * check is needed by callers.
     */
    public static void printNotify(String tag, String user, PassthroughNotifyData data, MsgAttachment attachment) {
        i(tag, "notify : user : " + user
                + (data != null ? " , accid :" + data.getFromAccid() : " , accid : data = null")
                + (attachment != null ? " , type :" + attachment.getClass().getSimpleName() : " , type : null")
                + (data != null ? " , info : " + data.getBody() : " , info : data = null")
                + (data != null ? " , time : " + data.getTime() : " , time : data = null"));
    }

    /**
     * Example: a 250-character message gives count (250+99)/100 = 3. It is written as chunks
     * 0–100, 100–200 and 200–250, with continuation lines indented under the header. Priorities
     * other than DEBUG, INFO, WARN and ERROR get no letter prefix.
     */
    public static String formatLog(int priority, String tag, long time, String msg, Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatTime(time));
        builder.append(" ");
        if (priority == Log.DEBUG) {
            builder.append("D/");
        } else if (priority == Log.INFO) {
            builder.append("I/");
        } else if (priority == Log.WARN) {
            builder.append("W/");
        } else if (priority == Log.ERROR) {
            builder.append("E/");
        }
        builder.append(tag);
        builder.append(": ");
        if (!TextUtils.isEmpty(msg)) {
            int count = (msg.length() + MAX_CHAR_COUNT - 1) / MAX_CHAR_COUNT;
            if (count == 1) {
                builder.append(msg);
                builder.append("\r\n");
            } else {
                StringBuilder contentBuilder = new StringBuilder();
                int len;
                for (int i = 0; i < count; i++) {
                    len = ((i + 1) * MAX_CHAR_COUNT < msg.length()) ? ((i + 1) * MAX_CHAR_COUNT) : msg.length();
                    contentBuilder.append(msg.substring(i * MAX_CHAR_COUNT, len));
                    if (i < count - 1) {
                        contentBuilder.append("\r\n                     ");
                    } else {
                        contentBuilder.append("\r\n");
                    }
                }
                builder.append(contentBuilder);
            }
        }
        if (t != null) {
            builder.append(Log.getStackTraceString(t));
            builder.append("\r\n");
        }
        return builder.toString();
    }

    public static String formatTime(long time) {
        DATE.setTime(time);
        return MESSAGE_DATE_FORMAT.format(DATE);
    }

    /**
     * Uses the canonical external cache directory when available. Otherwise it falls back to a
     * folder named after the package in the external storage root.
     */
    public static String getLogDir(Context context) {
        String logPath = null;
        try {
            if (context.getExternalCacheDir() != null) {
                logPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(logPath) ? Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() : logPath;
    }
}
