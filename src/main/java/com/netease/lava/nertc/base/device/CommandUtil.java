/*
 * Runs a shell command by starting sh, writing the command to its standard input and collecting
 * its standard output as text. It also reads Android system properties through reflection. exec
 * keeps a fixed order: write the command, close stdin so the shell exits, read stdout to end of
 * stream, then wait for the process. One shared instance comes from a holder class that is loaded
 * lazily.
 */
package com.netease.lava.nertc.base.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CommandUtil {

    private CommandUtil() {
    }

    public final static CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class on first access from getSingleInstance, which creates the
     * instance exactly once without explicit locking.
     */
    public static class SingletonHolder {
        public static final CommandUtil INSTANCE = new CommandUtil();
    }

    public static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStrem) {
        if (null == bufferedInputStrem) {
            return "";
        }
        // 用于保存结果的缓冲
        byte[] buffer = new byte[512];
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            // A read of 0 just loops again. An exception stops reading but keeps what was already
            // collected.
            for (;;) {
                int read = bufferedInputStrem.read(buffer);
                if (read > 0) {
                    result.write(buffer, 0, read);
                }
                // Only the end of the stream ends the loop: a short read from a live pipe does not.
                if (read == -1) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset.
        return result.toString();
    }

    public String exec(String command) {
        BufferedInputStream bufferedInputStrem = null;
        BufferedOutputStream bufferedOutputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");

            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStrem = new BufferedInputStream(process.getInputStream());

            bufferedOutputStream.write(command.getBytes());
            bufferedOutputStream.write('\n');
            bufferedOutputStream.flush();
            // Closing stdin signals end of input, so sh exits after this one command and its
            // stdout then reaches end of stream.
            bufferedOutputStream.close();

            // Stdout is read to end of stream before waiting for the shell to exit.
            String result = getStrFromBufferInputSteam(bufferedInputStrem);

            process.waitFor();
            return result;

        } catch (Exception e) {
            // Failures fall through to return null.
        } finally {
            if (null != bufferedOutputStream) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != bufferedInputStrem) {
                try {
                    bufferedInputStrem.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after both success and failure, once the streams are closed.
            if (null != process) {
                process.destroy();
            }
        }
        return null;
    }

    public String getProperty(String key) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is a static method, hence the null receiver. Any failure, including the class
            // being absent, leaves value null.
            value = (String) (get.invoke(null, key));
        } catch (Throwable e) {
        }
        return value;
    }

}
