/*
 * Parses the JSON reply to the channel-info request into an RtcConfig, a result code and an
 * optional error text. The constructor parses immediately, and required keys that are missing or
 * have the wrong type throw out of it. Code 200 fills config from the top-level source, cid and
 * token, the ips object, the optional config and time objects and multiMediaConfig. Any other code
 * only records desc. Optional sections are guarded by isNull checks or caught exceptions, so
 * defaults stay in place when they are absent.
 */
package com.netease.lava.nertc.interact;

import com.netease.lava.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtcServerConfigParser {
    public static final String KEY_COMPAT = "multiMediaConfig";
    public static final String KEY_DESC = "desc";
    public static final String KEY_TIME = "time";
    public static final String KEY_TIME_1 = "t1";
    public static final String KEY_TIME_2 = "t2";
    public static final String KEY_TIME_3 = "t3";
    public static final String KEY_CODE = "code";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_CID = "cid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SERVER = "ips";
    public static final String KEY_SERVER_TOKEN = "token";
    public static final String KEY_SERVER_RELAY_TOKEN = "relaytoken";
    public static final String KEY_SERVER_TURN = "turnaddrs";
    public static final String KEY_SERVER_STUN = "stun";
    public static final String KEY_SERVER_RELAY_ADDRS = "relayaddrs";
    public static final String KEY_SERVER_PROXY = "proxyaddrs";
    public static final String KEY_SERVER_DETECT = "detectTurnAddrs";
    public static final String KEY_SERVER_LOGTRACE = "logtrace";
    public static final String KEY_SERVER_GREY = "grey";
    public static final String KEY_CONFIG = "config";
    public static final String KEY_CONFIG_NET = "net";
    public static final String KEY_CONFIG_SDK = "sdk";
    public static final String KEY_CONFIG_FEATURE = "feature";
    public static final String KEY_CONFIG_FEATURE_SRTP = "srtp";
    public static final String KEY_CONFIG_QUALITY_LIMIT = "quality_level_limit";
    public static final String KEY_CONFIG_ELEMENT_DTUNNEL = "dtunnel";
    public static final String KEY_CONFIG_ELEMENT_P2P = "p2p";
    public static final String KEY_CONFIG_ELEMENT_SERVER_RECORD = "record";
    public static final String KEY_CONFIG_ELEMENT_GPL = "gpl";
    /**
     * Value of the code key; 200 means success.
     */
    public int code;
    //若返回错误，则错误原因
    public String error = "";
    //返回成功的数据
    public RtcConfig config = new RtcConfig();

    /**
     * Set from config.net.record; false unless the reply says otherwise.
     */
    public boolean serverRecord = false;

    /**
     * Throws IllegalArgumentException for null or empty input and passes on any exception from
     * parse.
     */
    public RtcServerConfigParser(String json) throws Exception {
        if (StringUtils.isEmpty(json)) {
            throw new IllegalArgumentException("config json is empty!");
        }
        parse(json);
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public RtcConfig getConfig() {
        return config;
    }

    public boolean serverRecord() {
        return serverRecord;
    }

    private void parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        this.code = object.getInt(KEY_CODE);
        // On a non-200 code, config keeps every default, so callers should check code before
        // reading it.
        if (code != 200) {
            if (!object.isNull(KEY_DESC)) {
                this.error = object.getString(KEY_DESC);
            }
        } else {
            // source falls back to 0, while cid, token and ips are required and throw if missing.
            config.appKeyChannel = object.optInt(KEY_SOURCE, 0);
            config.channel = object.getLong(KEY_CID);
            config.token = object.getString(KEY_TOKEN);
            parseServer(object.getJSONObject(KEY_SERVER));
            if (!object.isNull(KEY_CONFIG)) {
                parseConfig(object.getJSONObject(KEY_CONFIG));
            }
            parseTime(object);
            // A missing multiMediaConfig leaves compat as the empty string rather than null.
            config.compat = object.optString(KEY_COMPAT);
        }
    }

    /**
     * {
     * "net": {
     * "dtunnel": true,
     * "p2p": true
     * }
     * }
     */
    private void parseConfig(JSONObject object) {
        // Each flag uses its current value as the fallback, so a present but non-boolean value
        // leaves it unchanged. A JSONException, for example when net is not an object, is printed
        // and stops the rest of this section, keeping whatever was already set.
        if (object != null) {
            JSONObject sub1;
            try {
                if (!object.isNull(KEY_CONFIG_NET)) {
                    sub1 = object.getJSONObject(KEY_CONFIG_NET);
                    if (!sub1.isNull(KEY_CONFIG_ELEMENT_P2P)) {
                        config.p2p = sub1.optBoolean(KEY_CONFIG_ELEMENT_P2P, config.p2p);
                    }

                    if (!sub1.isNull(KEY_CONFIG_ELEMENT_DTUNNEL)) {
                        config.dTunnel = sub1.optBoolean(KEY_CONFIG_ELEMENT_DTUNNEL, config.dTunnel);
                    }

                    if (!sub1.isNull(KEY_CONFIG_ELEMENT_SERVER_RECORD)) {
                        serverRecord = sub1.optBoolean(KEY_CONFIG_ELEMENT_SERVER_RECORD, serverRecord);
                    }
                }

                if (!object.isNull(KEY_CONFIG_SDK)) {
                    sub1 = object.getJSONObject(KEY_CONFIG_SDK);
                    if (!sub1.isNull(KEY_CONFIG_ELEMENT_GPL)) {
                        config.gpl = sub1.optBoolean(KEY_CONFIG_ELEMENT_GPL, config.gpl);
                    }
                }

                if (!object.isNull(KEY_CONFIG_FEATURE)) {
                    sub1 = object.getJSONObject(KEY_CONFIG_FEATURE);
                    if (!sub1.isNull(KEY_CONFIG_FEATURE_SRTP)) {
                        // getBoolean throws on a value it cannot read as a boolean; the catch then
                        // leaves srtp null.
                        config.srtp = sub1.getBoolean(KEY_CONFIG_FEATURE_SRTP);
                    }
                }

                // todo 解析 qualityLevelLimit

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * turnaddrs is required and must be an array of arrays. stun, relayaddrs, proxyaddrs,
     * detectTurnAddrs, logtrace, grey and token are optional.
     */
    private void parseServer(JSONObject server) throws Exception {
        JSONArray array = server.getJSONArray(KEY_SERVER_TURN);
        List<List<String>> turn = new ArrayList<List<String>>();
        for (int i = 0; i < array.length(); i++) {
            List<String> ips = new ArrayList<String>();
            JSONArray ipArray = array.getJSONArray(i);
            for (int j = 0; j < ipArray.length(); j++) {
                ips.add(ipArray.getString(j));
            }
            // Empty inner lists are dropped, so [[a,b],[]] yields one group; if no group remains,
            // config.turn stays null.
            if (ips.size() > 0) {
                turn.add(ips);
            }
        }

        if (turn.size() > 0) {
            config.turn = turn;
        }

        // stun is set even when the array is empty, unlike proxy and detect.
        JSONArray stunArray = server.optJSONArray(KEY_SERVER_STUN);
        if (null != stunArray) {
            List<String> stun = new ArrayList<String>();
            for (int i = 0; i < stunArray.length(); i++) {
                stun.add(stunArray.getString(i));
            }
            config.stun = stun;
        }

        if (!server.isNull(KEY_SERVER_RELAY_ADDRS)) {
            // relayToken is read only when relayaddrs is present, and it is null when relaytoken
            // is absent. A relayaddrs value that is not an array leaves relayAddrs null.
            config.relayToken = server.optString(KEY_SERVER_RELAY_TOKEN, null);
            JSONArray relayArray = server.optJSONArray(KEY_SERVER_RELAY_ADDRS);
            if (null != relayArray) {
                List<String> relay = new ArrayList<String>();
                for (int i = 0; i < relayArray.length(); i++) {
                    relay.add(relayArray.getString(i));
                }
                config.relayAddrs = relay;
            }
        }

        // Errors in proxy or detect are printed and ignored; the list is assigned only after its
        // loop finishes, so a bad entry drops just that list.
        try {
            //proxy
            if (!server.isNull(KEY_SERVER_PROXY)) {
                List<String> proxy = new ArrayList<String>();
                JSONArray proxyArray = server.getJSONArray(KEY_SERVER_PROXY);
                for (int i = 0; i < proxyArray.length(); i++) {
                    proxy.add(proxyArray.getString(i));
                }
                if (proxy.size() > 0) {
                    config.proxy = proxy;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //detect
            if (!server.isNull(KEY_SERVER_DETECT)) {
                List<String> detect = new ArrayList<String>();
                JSONArray proxyArray = server.getJSONArray(KEY_SERVER_DETECT);
                for (int i = 0; i < proxyArray.length(); i++) {
                    detect.add(proxyArray.getString(i));
                }
                if (detect.size() > 0) {
                    config.detect = detect;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject logMsgJson = server.optJSONObject(KEY_SERVER_LOGTRACE);
        if (logMsgJson != null) {
            // fromJson can return null, so logTrace may be null even when the object is present.
            config.logTrace = RtcLogTrace.fromJson(logMsgJson);
        }
        if (!server.isNull(KEY_SERVER_GREY)) {
            // getBoolean throws on a value it cannot read as a boolean, and that exception leaves
            // the constructor, unlike proxy and detect errors.
            config.grayReleased = server.getBoolean(KEY_SERVER_GREY);
        }
        // This token sits inside ips and fills roomServerToken, separate from the top-level token
        // stored in config.token.
        if (!server.isNull(KEY_SERVER_TOKEN)) {
            config.roomServerToken = server.getString(KEY_SERVER_TOKEN);
        }
    }

    private void parseTime(JSONObject object) throws Exception {
        // time is optional, but when it is present t1, t2 and t3 must all be there or parsing
        // fails.
        if (!object.isNull(KEY_TIME)) {
            JSONObject jsonTime = object.getJSONObject(KEY_TIME);
            config.t1 = jsonTime.getLong(KEY_TIME_1);
            config.t2 = jsonTime.getLong(KEY_TIME_2);
            config.t3 = jsonTime.getLong(KEY_TIME_3);
        }
    }
}
