package com.netease.nimlib.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the IM SDK's internals (absent here): the IM SDK's log, a file nim_sdk.log in the
 * log folder (and logcat when asked).
 */
public class NimLog {

    private static final String TAG = "NIM";
    private static boolean enabled;
    private static File file;
    private static int level = Log.INFO;
    private static boolean console;

    /** enable: write the file; dir: its folder; level: lowest android.util.Log priority; console: also logcat */
    public static synchronized void init(boolean enable, String dir, int level, boolean console) {
        NimLog.enabled = enable;
        NimLog.file = dir == null ? null : new File(dir, "nim_sdk.log");
        NimLog.level = level;
        NimLog.console = console;
    }

    public static void sdkInfo(String msg) {
        write(Log.INFO, "sdk", msg);
    }

    public static void sdkWarn(String msg) {
        write(Log.WARN, "sdk", msg);
    }

    public static void reportInfo(String msg) {
        write(Log.INFO, "report", msg);
    }

    public static void reportWarn(String msg) {
        write(Log.WARN, "report", msg);
    }

    private static synchronized void write(int priority, String module, String msg) {
        if (priority < level) {
            return;
        }
        if (console) {
            Log.println(priority, TAG, module + ": " + msg);
        }
        if (!enabled || file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(time + " " + (priority == Log.WARN ? "W" : "I") + " " + module + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log write failed: " + e);
        }
    }
}
