/*
 * Sends every log call to logcat and, once init has run, also appends entries at or above
 * sLogLevel to a log file in the app's cache directory. The level methods d, i, w and e all go
 * through print, which writes to logcat at once and then posts the file write to one background
 * HandlerThread, so file entries keep call order and are written off the caller's thread. init
 * must run first to create that handler; on the same thread it passes the file to FileUtils.shrink
 * and opens the appending writer. formatLog builds each file entry with time, level letter and
 * tag, and wraps long content into 100-character pieces.
 */
package com.netease.yunxin.tv.meeting.util;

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

public class LogUtil {

    public static final String LOG_FILE_NAME = "meeting_tv.log";
    /**
     * Shared by the tasks on the log thread; opened by init's posted task and set to null after a
     * write failure, after which file logging stops while logcat output continues.
     */
    public static BufferedWriter sLogBufferWriter;
    /**
     * Null until init runs; print skips file output while it is null, so calls made before init
     * reach only logcat.
     */
    public static Handler sLogHandler;
    public static final String TAG_PREFIX = "MEETING_TV_";

    /**
     * Width of each piece formatLog splits file content into.
     */
    public static final int MAX_CHAR_COUNT = 100;
    /**
     * Lowest Android priority written to the file; lower priorities still reach logcat. init
     * replaces it.
     */
    public static int sLogLevel = Log.INFO;

    public static final DateFormat MESSAGE_DATE_FORMAT =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * One Date reused by formatTime, which sets its time and then formats it with
     * MESSAGE_DATE_FORMAT.
     */
    public static final Date DATE = new Date();

    /**
     * Null is ignored, and an IOException is printed instead of thrown.
     */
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
     * The level wrappers only pick an Android priority and pass everything through print.
     */
    public static void d(String tag, String log) {
        print(Log.DEBUG, tag, log, null);
    }

    public static void e(String tag, String log) {
        print(Log.ERROR, tag, log, null);
    }

    public static void e(String tag, String log, Throwable t) {
        print(Log.ERROR, tag, log, t);
    }

    /**
     * Entry layout is time, level letter, tag, content, then any stack trace, each part ending in
     * CRLF; priorities other than DEBUG, INFO, WARN and ERROR get no letter.
     */
    public static String formatLog(
            int priority, String tag, long timestamp, String content, Throwable error) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTime(timestamp)).append(" ");
        if (priority == Log.DEBUG) {
            sb.append("D/");
        } else if (priority == Log.INFO) {
            sb.append("I/");
        } else if (priority == Log.WARN) {
            sb.append("W/");
        } else if (priority == Log.ERROR) {
            sb.append("E/");
        }
        sb.append(tag).append(": ");
        // Null or empty content adds nothing after the tag, so the entry has no line break unless
        // an error follows.
        if (!TextUtils.isEmpty(content)) {
            // Number of chunks, rounded up. For example, 250 characters gives 3 chunks: 0-100,
            // 100-200 and 200-250.
            int length = (content.length() + MAX_CHAR_COUNT - 1) / MAX_CHAR_COUNT;
            if (length == 1) {
                sb.append(content).append("\r\n");
            } else {
                // Every piece but the last ends in CRLF plus spaces, indenting the continuation
                // lines; only the last ends in a plain CRLF.
                StringBuilder toAppend = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    String subStr = content.substring(i * MAX_CHAR_COUNT,
                            i < length - 1 ? (i + 1) * MAX_CHAR_COUNT : content.length());
                    toAppend.append(subStr)
                            .append(i < length - 1 ? "\r\n                     " : "\r\n");
                }
                sb.append(toAppend);
            }
        }
        if (error != null) {
            sb.append(Log.getStackTraceString(error)).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Uses the default locale and time zone captured by SimpleDateFormat.
     */
    public static String formatTime(long timestamp) {
        DATE.setTime(timestamp);
        return MESSAGE_DATE_FORMAT.format(DATE);
    }

    /**
     * Prefers the canonical path of the external cache directory; if that is missing or fails to
     * resolve, falls back to a folder named after the package under the external storage root.
     */
    public static String getLogDir(Context context) {
        String logDir = null;
        try {
            logDir = context.getExternalCacheDir() != null ?
                    context.getExternalCacheDir().getCanonicalPath() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(logDir)) {
            logDir = Environment.getExternalStorageDirectory()
                    + File.separator + context.getPackageName();
        }
        return logDir;
    }

    public static void i(String tag, String content) {
        print(Log.INFO, tag, content, null);
    }

    /**
     * The level is set at once, and a dedicated thread is started whose handler serializes all
     * file work. maxSize and maxSize / 2 go to FileUtils.shrink before the file is opened; for
     * example, 100 MB passes 50 MB as the second value.
     */
    public static void init(Context context, int logLevel, int maxSize) {
        LogUtil.sLogLevel = logLevel;
        HandlerThread thread = new HandlerThread("meeting_tv_log");
        thread.start();
        sLogHandler = new Handler(thread.getLooper());
        // This task is posted first, so any print made after init returns is queued behind it and
        // finds the writer open.
        sLogHandler.post(() -> {
            try {
                File logFile = new File(getLogDir(context), LOG_FILE_NAME);
                FileUtils.shrink(logFile.getPath(), maxSize, maxSize / 2);
                // Append mode, so entries build up across launches.
                sLogBufferWriter = new BufferedWriter(new FileWriter(logFile, true));
                print(Log.INFO, TAG_PREFIX, "************************* App Start , " +
                        "Git Version 758967a" +
                        "*****************************", null);
                print(Log.INFO, TAG_PREFIX, "device info : " +
                        Build.BRAND + "#" +
                        Build.MODEL + "#" + Build.MANUFACTURER + "#" +
                        Build.VERSION.SDK_INT, null);
            } catch (Exception e) {
                // A failure before the writer is assigned leaves it null, so only logcat receives
                // output.
                e.printStackTrace();
            }
        });
    }

    /**
     * Logcat gets TAG_PREFIX + tag and the content with the stack trace appended, while the file
     * entry gets the bare tag through formatLog; the level filter applies only to the file.
     */
    public static void print(int priority, String tag, String content, Throwable error) {
        Log.println(priority, TAG_PREFIX + tag,
                new StringBuilder().append(content)
                        .append(Log.getStackTraceString(error))
                        .toString());
        // For example, with sLogLevel INFO (4) a DEBUG (3) call reaches logcat but not the file.
        if (priority < sLogLevel) {
            return;
        }
        if (sLogHandler != null) {
            sLogHandler.post(() -> {
                // The field is read on the log thread; after a write failure it is null and the
                // entry is dropped.
                BufferedWriter writer = sLogBufferWriter;
                if (writer == null) {
                    return;
                }
                try {
                    // The timestamp is taken when the task runs, not when print was called.
                    writer.write(formatLog(priority, tag,
                            System.currentTimeMillis(), content, error));
                    // Flushed per entry so the file is up to date if the process dies.
                    sLogBufferWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a write error the writer is closed and cleared, so later entries go
                    // only to logcat.
                    close(sLogBufferWriter);
                    sLogBufferWriter = null;
                }
            });
        }
    }

    /**
     * Logs one INFO line per message: a marker for null, toString with type and uuid when there is
     * no attachment, otherwise the attachment's JSON.
     */
    public static void printMessage(String tag, List<IMMessage> msgList) {
        for (IMMessage message : msgList) {
            String messageContent;
            if (message == null) {
                messageContent = "message == null";
            } else if (message.getAttachment() == null) {
                messageContent = new StringBuilder("message , but attach is null: ")
                        .append(message.toString())
                        .append(" , type : ")
                        .append(message.getMsgType())
                        .append(" id : ").append(message.getUuid()).toString();
            } else {
                messageContent = new StringBuilder("message : ").append(message.getAttachment()
                        .toJson(false)).toString();
            }
            i(tag, messageContent);
        }
    }

    /**
     * Joins user, sender account, attachment class name, body and time into one INFO line, writing
     * a "data = null" placeholder for each field taken from a missing data.
     */
    public static void printNotify(
            String tag, String user, PassthroughNotifyData data, MsgAttachment attach) {
        StringBuilder sb = new StringBuilder();
        sb.append("notify : ");
        sb.append("user : ").append(user);
        if (data != null) {
            sb.append(" , accid :").append(data.getFromAccid());
        } else {
            sb.append(" , accid : data = null");
        }
        if (attach != null) {
            sb.append(" , type :").append(attach.getClass().getSimpleName());
        } else {
            sb.append(" , type : null");
        }
        if (data != null) {
            sb.append(" , info : ").append(data.getBody());
        } else {
            sb.append(" , info : data = null");
        }
        if (data != null) {
            sb.append(" , time : ").append(data.getTime());
        } else {
            sb.append(" , time : data = null");
        }
        i(tag, sb.toString());
    }

    public static void w(String tag, String content) {
        print(Log.WARN, tag, content, null);
    }

}
