/*
 * Builds and sends the form-encoded POST that asks the server for channel information. doPost is
 * the entry point: it sets the headers, then buildPostParams runs setupParam to gather channel,
 * device, network and mode fields into a map. getQueryString puts appkey, checksum and curtime
 * first and joins everything into one body string. The checksum is the caller's token, or an MD5
 * signature of appKey, uid and the current second when the token is empty. The constructors set
 * the fixed fields; channelProfile, roomConfigJson and mServer can still be changed and are only
 * read when doPost runs.
 */
package com.netease.lava.nertc.interact;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChannelRequest {
    public final String TAG = "ChannelRequest";
    public final long uid;
    public final String token;
    public final String channelName;
    public final String appKey;
    public final boolean multiMode;
    public final boolean liveMode;
    public final int audioProfile;
    // 视频 profile, 小于0时不上报
    public int channelProfile = -1;

    /**
     * Read from the cloud.server system property when the object is built, with the action path
     * appended; setCustomServer can later replace the whole URL.
     */
    public String mServer = System.getProperty("cloud.server", "https://nrtc.netease.im") + "/nrtc/getChannelInfos.action";
    /**
     * Optional JSON sent as the roomconfig field; when null or empty the field is left out of the
     * request.
     */
    public String roomConfigJson;

    /**
     * Leaves channelProfile at -1, so no videoProfile field is sent.
     */
    public ChannelRequest(String token, String channelName, long uid, String appKey, boolean multiMode, boolean
        liveMode,
        int audioProfile) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
        this.multiMode = multiMode;
        this.liveMode = liveMode;
        this.audioProfile = audioProfile;
    }

    /**
     * Also sets channelProfile; a negative value still keeps videoProfile out of the request.
     */
    public ChannelRequest(String token, String channelName, long uid, String appKey, boolean multiMode, boolean
        liveMode,
        int audioProfile, int channelProfile) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
        this.multiMode = multiMode;
        this.liveMode = liveMode;
        this.audioProfile = audioProfile;
        this.channelProfile = channelProfile;
    }

    /**
     * setupParam is evaluated as an argument before getQueryString runs, so t1 is taken slightly
     * before curtime.
     */
    private String buildPostParams(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        return getQueryString(appKey, uid, token, setupParam(context, connectionType));
    }

    /**
     * Description 是否是TV或者Watch设备，若是需要特殊传递参数
     */
    private String getCompatDeveiceInfo(Context context) {
        // Any exception while collecting device info gives null, which formEncode passes through,
        // so deviceInfo then appears as the text null. clientSubType is added only for the two
        // osType values checked below.
        try {
            CompatDeviceInfo deviceInfo = CompatDeviceInfo.create(context);
            JSONObject rtcDeviceInfo = new JSONObject();
            rtcDeviceInfo.put("clientType", 1);
            rtcDeviceInfo.put("sdkVersion", "3.8.1");
            rtcDeviceInfo.put("manufacturer", deviceInfo.getManufacturer());
            rtcDeviceInfo.put("board", deviceInfo.getBoard());
            rtcDeviceInfo.put("model", deviceInfo.getModel());
            rtcDeviceInfo.put("uvcId", deviceInfo.getUvcId());
            rtcDeviceInfo.put("cpu", deviceInfo.getCpuName());
            // 6: TV, 256: Watch
            if (GlobalRef.osType == 6) {
                rtcDeviceInfo.put("clientSubType", "TV");
            } else if (GlobalRef.osType == 256) {
                rtcDeviceInfo.put("clientSubType", "Watch");
            }
            return rtcDeviceInfo.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Emits appkey, checksum and curtime first, then the map entries in HashMap order, which is
     * unspecified. curTime is in seconds: for example 12345678 ms becomes 12345.
     */
    private String getQueryString(String appKey, long uid, String token, Map<String, String> other) {
        long curTime = System.currentTimeMillis() / 1000;
        // An empty token switches to the locally computed signature; setupParam reports the same
        // choice as secureType 2.
        if (StringUtils.isEmpty(token)) {
            token = sign(appKey, uid, curTime);
        }

        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("appkey=").append(appKey);
        paramsBuilder.append("&checksum=").append(token);
        paramsBuilder.append("&curtime=").append(curTime);

        for (Map.Entry<String, String> entry : other.entrySet()) {
            String value = entry.getValue();
            // roomconfig was already URL-encoded in setupParam, so it is appended as is; encoding
            // it again would turn %7B into %257B. Every other value is encoded here.
            paramsBuilder.append("&").append(entry.getKey()).append("=")
                .append("roomconfig".equals(entry.getKey()) ? value : formEncode(value));
        }
        // Logs only the first two and last two characters of the checksum, for example abcdef logs
        // as ab***ef.
        Trace.i(TAG, "curtime->" + curTime + ", sum->" + token.substring(0, 2) + "***" + token.substring(token.length()
                - 2,
            token.length()));
        return paramsBuilder.toString();
    }

    private Map<String, String> setupParam(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        Trace.i(TAG, "connectionType: " + connectionType);
        Map<String, String> other = new HashMap<>();
        // t1 holds the current time in milliseconds, unlike curtime, which is in seconds.
        other.put("t1", new StringBuilder().append(System.currentTimeMillis()).toString());
        //device info for Watch or TV
        other.put("deviceInfo", getCompatDeveiceInfo(context));

        //user id
        other.put("uid", uid + "");

        //audio profile
        other.put("audioProfile", String.valueOf(audioProfile));

        // 如果没有设置videoProfile, 则不向服务器传递
        if (channelProfile >= 0) {
            other.put("videoProfile", String.valueOf(channelProfile));
        }

        // channel name
        other.put("channelName", channelName);

        //device type, android
        other.put("osType", String.valueOf(2));

        //自校验方式, 服务端使用
        other.put("secureType", StringUtils.isEmpty(token) ? String.valueOf(2) : String.valueOf(1));


        // sdk version
        other.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);

        // network type.
        switch (connectionType) {
            // Any ConnectionType not listed, including CONNECTION_UNKNOWN, maps to netType 0;
            // ETHERNET is 1, WIFI 2, 4G 3, 3G 4 and 2G 5. connectionType must not be null, because
            // a switch on a null enum throws NullPointerException.
            case CONNECTION_UNKNOWN:
            default:
                other.put("netType", "0");
                break;
            case CONNECTION_ETHERNET:
                other.put("netType", "1");
                break;
            case CONNECTION_WIFI:
                other.put("netType", "2");
                break;
            case CONNECTION_4G:
                other.put("netType", "3");
                break;
            case CONNECTION_3G:
                other.put("netType", "4");
                break;
            case CONNECTION_2G:
                other.put("netType", "5");
                break;
        }

        // mode is 2 for multiMode and 1 otherwise.
        if (multiMode) {
            other.put("mode", "2");
        } else {
            other.put("mode", "1");
        }

        // live is 1 only when multiMode and liveMode are both true; liveMode alone still sends 0.
        if (multiMode && liveMode) {
            other.put("live", "1");
        } else {
            other.put("live", "0");
        }


        other.put("webrtc", String.valueOf(1));
        other.put("deviceid", DeviceUtils.getDeviceId(context));
        other.put("pkgName", context.getPackageName());// 此处无需encode, 因为此处没有特殊字符
        other.put("nrtcg2", String.valueOf(1));

        // roomconfig is encoded here, once, and getQueryString skips encoding for this key.
        if (StringUtils.isNotEmpty(roomConfigJson)) {
            try {
                other.put("roomconfig", URLEncoder.encode(roomConfigJson, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Builds a log line of all fields. Outside debug builds the appKey shows only its first
        // and last three characters, for example abcdefgh as abc***fgh, or *** when it is shorter
        // than three. roomconfig is always shown as xxx.
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        boolean isDebug = SystemUtils.isAppDebug(context);
        sb.append("appkey").append(":")
            .append(isDebug ? appKey : appKey.length() < 3 ? "***" : appKey.substring(0, 3) + "***" + appKey.substring(appKey.length() - 3));
        sb.append(" ");
        Set<Map.Entry<String, String>> set = other.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (entry.getKey().equals("roomconfig")) {
                sb.append("roomconfig").append(":").append("xxx");
            } else {
                sb.append(entry.getKey()).append(":");
                sb.append(entry.getValue());
            }
            sb.append(" ");
        }
        sb.append("}");
        Trace.i(TAG, sb.toString());

        return other;
    }

    /**
     * Returns null for null input, and the raw value if UTF-8 encoding is reported unsupported.
     */
    private static String formEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 默认采用校验
     */
    private String sign(String appKey, long uid, long curTime) {
        // Signs the dot-joined appKey, uid and curTime, for example key.42.12345 for uid 42 and
        // curTime 12345.
        return MD5.md5(appKey + "." + uid + "." + curTime);
    }

    /**
     * Caller headers are put after the default Content-Type, so a caller-supplied Content-Type
     * replaces it. The body is rebuilt on every call, so curtime and any signature match the
     * moment of sending.
     */
    public HttpStack.HttpStackResponse doPost(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType,
        HashMap<String, String> headers, int timeout) {
        HashMap<String, String> request = new HashMap<>();
        request.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        if (headers != null && !headers.isEmpty()) {
            request.putAll(headers);
        }
        return HttpStack.doPost(mServer, request,
            buildPostParams(context, connectionType).getBytes(), timeout);
    }

    /**
     * if set, will replace the default url
     */
    public void setCustomServer(String customServer) {
        // A value that is empty or does not start with http is ignored, and the previous URL is
        // kept.
        if (!TextUtils.isEmpty(customServer) && (customServer.startsWith("http") || customServer.startsWith("https"))) {
            mServer = customServer;
        }
    }
}
