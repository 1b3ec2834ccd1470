package shadows;

import com.netease.lava.api.Trace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the native trace of the RTC engine library behind {@link Trace} (a Robolectric
 * shadow of its natives): each message at or above the filter's level becomes a line in the file
 * that setTraceFile names.
 */
@Implements(value = Trace.class, isInAndroidSdk = false)
public class ShadowTrace {

    private static String file;
    private static int filter = Trace.TraceLevel.kTraceInfo;

    @Implementation
    protected static void create() {
    }

    @Implementation
    protected static synchronized void dispose() {
        file = null;
    }

    @Implementation
    protected static synchronized void setTraceFile(String path, boolean is_raw) {
        file = path;
    }

    @Implementation
    protected static synchronized void setTraceFilter(int level) {
        filter = level;
    }

    @Implementation
    protected static void debug(String TAG, long callid, String message) {
        write(Trace.TraceLevel.kTraceDebug, "D", TAG, callid, message);
    }

    @Implementation
    protected static void info(String TAG, long callid, String message) {
        write(Trace.TraceLevel.kTraceInfo, "I", TAG, callid, message);
    }

    @Implementation
    protected static void warn(String TAG, long callid, String message) {
        write(Trace.TraceLevel.kTraceWarn, "W", TAG, callid, message);
    }

    @Implementation
    protected static void error(String TAG, long callid, String message) {
        write(Trace.TraceLevel.kTraceError, "E", TAG, callid, message);
    }

    private static synchronized void write(int level, String letter, String tag, long callid, String message) {
        if (file == null || level < filter) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + letter + "/"
                + tag + (callid == -1 ? "" : " [" + callid + "]") + ": " + message + "\n";
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the file's folder is gone: the line is lost, as the native trace loses it
        }
    }
}
