/*
 * Writes every log call to logcat and, when its priority reaches the configured level, also
 * appends a formatted line to a log file from a dedicated background thread. init must run first:
 * it sets the level, starts the thread and queues the task that opens the file, so writes queued
 * afterwards find the writer ready; calls made before init reach logcat only. print is the common
 * path for d, i, w and e; it posts formatLog's output to the log thread, which writes and flushes
 * it. printMessage and printNotify build readable text for IM messages and notifications and log
 * it at info level.
 */
package com.netease.yunxin.meeting.sdk.util;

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
import com.netease.yunxin.meeting.sdk.usertrack.util.FileUtils;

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
 * 会中内部日志打印类
 * 先打印到logcat，再打印到文件中。
 */
public class LogUtil {
    public final static int MAX_CHAR_COUNT = 100;
    /**
     * Handler on the log thread; null until init, and while it is null print skips the file step.
     */
    public static Handler sLogHandler;
    /**
     * Opened and used only on the log thread; set to null after a write fails, which stops all
     * later file output.
     */
    public static BufferedWriter sLogBufferWriter;
    /**
     * Threshold for file output only: a lower priority still reaches logcat. Defaults to INFO, so
     * debug lines stay out of the file unless init lowers it.
     */
    public static int sLogLevel = Log.INFO;
    public final static String TAG_PREFIX = "MEETING_TV_";
    public static final String LOG_FILE_NAME = "meeting_tv.log";
    public static final DateFormat MESSAGE_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Single Date reused by formatTime for every timestamp instead of allocating one per line.
     */
    public static final Date DATE = new Date();

    /**
     * 初始化日志
     * @param context context
     * @param level 级别
     * @param fileSize 文件sizeByte
     */
    public static void init(final Context context, final int level, final int fileSize) {
        sLogLevel = level;
        HandlerThread thread = new HandlerThread("meeting_tv_log");
        thread.start();
        sLogHandler = new Handler(thread.getLooper());
        // Opening the file is the first task on the log thread, so any print posted after init is
        // queued behind it and sees the writer.
        sLogHandler.post(() -> {
            try {
                File destDir = new File(getLogDir(context), LOG_FILE_NAME);
                // The shrink helper gets the size limit and half of it, for example 10485760 and
                // 5242880 bytes, before the file is opened.
                FileUtils.shrink(destDir.getPath(), fileSize, fileSize/2);
                // Append mode keeps lines from earlier runs.
                sLogBufferWriter = new BufferedWriter(new FileWriter(destDir, true));
                i(TAG_PREFIX, "************************* App Start , Git Version 758967a*****************************");
                i(TAG_PREFIX, "device info : " + Build.BRAND + "#" + Build.MODEL + "#" + Build.MANUFACTURER + "#" + Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Uses the canonical path of the app's external cache directory; if that directory is missing
     * or its path cannot be resolved, falls back to a folder named after the package under the
     * external storage root.
     */
    public static String getLogDir(Context context) {
        String path = null;
        try {
            File file = context.getExternalCacheDir();
            if (file != null) {
                path = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException ignore) {
          ignore.printStackTrace();
        }
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
        }
        return path;
    }

    /**
     * log方法
     * @param key key
     * @param message message
     */
    public static void d(String key, String message) {
        print(Log.DEBUG, key, message, null);
    }

    /**
     * info log方法
     * @param key key
     * @param message message
     */
    public static void i(String key, String message) {
        print(Log.INFO, key, message, null);
    }

    /**
     * warn log方法
     * @param key key
     * @param message message
     */
    public static void w(String key, String message) {
        print(Log.WARN, key, message, null);
    }

    /**
     * error log 方法
     * @param key key
     * @param message message
     */
    public static void e(String key, String message) {
        print(Log.ERROR, key, message, null);
    }

    /**
     * error log 方法
     * @param key key
     * @param message message
     * @param throwable throwable
     */
    public static void e(String key, String message, Throwable throwable) {
        print(Log.ERROR, key, message, throwable);
    }

    /**
     * 具体日志打印方法
     * @param priority info, debug，warn，error
     * @param key 对应的key
     * @param message 具体的内容
     * @param throwable 异常
     */
    public static void print(final int priority, final String key, final String message,final Throwable throwable) {
        // Logcat always gets the line, whatever the level; Log.getStackTraceString returns an
        // empty string for a null throwable, so plain messages get nothing appended.
        Log.println(priority, TAG_PREFIX + key, message + Log.getStackTraceString(throwable));
        if (priority < sLogLevel) {
            return;
        }
        if (sLogHandler != null) {
            // Format and write run on the log thread in post order, so file lines keep call order;
            // the timestamp is taken there at write time, not at the call.
            sLogHandler.post(() -> {
                if (sLogBufferWriter == null) {
                    return;
                }
                try {
                    String line = formatLog(priority, key, System.currentTimeMillis(), message, throwable);
                    sLogBufferWriter.write(line);
                    sLogBufferWriter.flush();
                }catch (IOException e) {
                    e.printStackTrace();
                    close(sLogBufferWriter);
                    sLogBufferWriter = null;
                }
            });
        }
    }

    /**
     * 格式化日志内容
     * @param priority info, debug，warn，error
     * @param key key
     * @param currentTimeMillis currentTimeMillis
     * @param message message
     * @param throwable throwable
     * @return 日志内容
     */
    public static String formatLog(int priority, String key, long currentTimeMillis, String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        // Line layout is "MM-dd HH:mm:ss.SSS X/key: message" with CRLF line ends.
        sb.append(formatTime(currentTimeMillis))
                .append(" ");
        // VERBOSE and ASSERT get no level letter, only the timestamp and key.
        if (priority == Log.DEBUG) {
            sb.append("D/");
        } else if (priority == Log.INFO) {
            sb.append("I/");
        } else if (priority == Log.WARN) {
            sb.append("W/");
        } else if (priority == Log.ERROR) {
            sb.append("E/");
        }
        sb.append(key)
                .append(": ");
        // A null or empty message adds nothing, not even the line break.
        if (!TextUtils.isEmpty(message)) {
            int length = message.length();
            // Splits the message into 100-char pieces: 250 chars gives count 3, with pieces of
            // 100, 100 and 50. A length of exactly 200 gives count 2.
            int count = (length + MAX_CHAR_COUNT - 1) / MAX_CHAR_COUNT;
            // Messages of 1 to 100 characters go on a single line.
            if (count == 1) {
                sb.append(message).append("\r\n");
            } else {
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    // Continuation pieces start with 21 spaces, the width of the 18-character
                    // timestamp, its space and the two-character level tag, so they line up under
                    // the key.
                    messageBuilder.append(message.substring(i * MAX_CHAR_COUNT, i < count - 1 ? (i + 1) * MAX_CHAR_COUNT : message.length()))
                            .append(i < count - 1 ? "\r\n                     " : "\r\n");
                }
                sb.append(messageBuilder);
            }
        }
        // The stack trace follows the message text on its own lines.
        if (throwable != null) {
            sb.append(Log.getStackTraceString(throwable));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 格式化日期
     * @param currentTimeMillis currentTimeMillis
     * @return 日期字符串
     */
    public static String formatTime(long currentTimeMillis) {
        // Output uses the default locale and time zone of the shared formatter.
        DATE.setTime(currentTimeMillis);
        return MESSAGE_DATE_FORMAT.format(DATE);
    }


    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印收到的消息内容
     * @param key key
     * @param messages messages
     */
    public static void printMessage(String key, List<IMMessage> messages) {
        // Each entry is logged at info: a placeholder for null, the type and id when there is no
        // attachment, otherwise the attachment's JSON.
        for (IMMessage message : messages) {
            if (message == null) {
                LogUtil.i(key, "message == null");
            } else {
                if (message.getAttachment() == null) {
                    LogUtil.i(key, "message , but attach is null: " + message.toString() +
                            " , type : " + message.getMsgType() + " id : " + message.getUuid());
                } else {
                    LogUtil.i(key, "message : " + message.getAttachment().toJson(false));
                }
            }
        }
    }

    public static void printNotify(String key, String fromUserUUID, PassthroughNotifyData customNotifyData, MsgAttachment notifyAttachment) {
        // A part whose argument is null is written as a fixed placeholder, so exactly one line
        // comes out.
        LogUtil.i(key, "notify : user : " + fromUserUUID
                + (customNotifyData != null ? " , accid :" + customNotifyData.getFromAccid() : " , accid : data = null")
                + (notifyAttachment != null ? " , type :" + notifyAttachment.getClass().getSimpleName() : " , type : null")
                + (customNotifyData != null ? " , info : " + customNotifyData.getBody() : " , info : data = null")
                + (customNotifyData != null ? " , time : " + customNotifyData.getTime() : " , time : data = null"));
    }
}
