package com.netease.yunxin.catcher.crash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crash names: the MD5 hex of the crash text, so one crash site always gets one name.
 */
public class CrashNames {

    public static String create(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            CrashLogger.error("CrashNames", "md5 failed : " + e);
            return null;
        }
    }
}
