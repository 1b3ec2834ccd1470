/*
 * Turns a Throwable into stack-trace text and writes or copies crash files on disk. getCrashInfo
 * gives the text that writeCrashFile stores after a header of time and package name. copyCrashFile
 * puts header lines from a map before the raw bytes of an existing file. Both writers build the
 * target as dir/name and overwrite a file already there. When anything in their try block throws,
 * they log through CrashLogger and return null.
 */
package com.netease.yunxin.catcher.crash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashFiles {

    /**
     * The full stack trace with its causes.
     */
    public static String getCrashInfo(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The PrintWriter feeds the whole trace, including its cause sections, into the
        // StringWriter, so toString afterwards holds all of it.
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * Writes the crash time, the app's package and the crash info to dir/name; null on failure.
     */
    public static File writeCrashFile(String dir, String info, String name, Context context) {
        File file = new File(dir, name);
        // Locale.US keeps the digits and separators ASCII whatever the device locale; the stamp is
        // the time of writing.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String text = "time: " + time + "\npackage: " + context.getPackageName() + "\n\n" + info;
        // try-with-resources closes the stream on both paths; a missing directory makes
        // FileOutputStream throw, which lands in the catch and returns null.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (Exception e) {
            CrashLogger.error("CrashFiles", "write crash file failed : " + e);
            return null;
        }
    }

    /**
     * Copies the crash file to dir/name below one "key: value" line per header entry; null on
     * failure.
     */
    public static File copyCrashFile(File source, String dir, HashMap<String, String> header, String name) {
        // A missing source returns null before any target file is created.
        if (source == null || !source.exists()) {
            return null;
        }
        File file = new File(dir, name);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
            // HashMap iteration order is unspecified, so the header lines may come out in any
            // order.
            if (header != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
                }
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream, so the loop copies every byte in chunks of at
            // most 8 KB.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            CrashLogger.error("CrashFiles", "copy crash file failed : " + e);
            return null;
        }
    }
}
