/*
 * Form-encodes query parts with URLEncoder, so spaces become '+' and reserved characters become
 * percent escapes.
 */
package com.netease.lava.nertc.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URIUtils {

    /**
     * Encodes the names and values of a "k1=v1&k2=v2" query, keeping its separators.
     */
    public static String encodeQuery(String query, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Limit -1 keeps empty pairs, so "a=1&&b" keeps both separators and a trailing '&'
        // survives.
        for (String pair : query.split("&", -1)) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only the first '=' splits a pair, so "k=a=b" encodes to "k=a%3Db", and a pair
            // without '=' is encoded whole.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                sb.append(URLEncoder.encode(pair, charset));
            } else {
                sb.append(URLEncoder.encode(pair.substring(0, eq), charset)).append('=')
                        .append(URLEncoder.encode(pair.substring(eq + 1), charset));
            }
        }
        return sb.toString();
    }
}
