/*
 * Keeps one process-wide compatibility-configuration instance and answers typed lookups against
 * it. init builds the instance, holding a CompatManager and the device identity read once from
 * CompatDeviceInfo. It then registers adaptors in this order: override-all, the local file if
 * present, the official remote URL if a host is given, and the builtin SDK source. load reloads
 * the sources and picks the audio-profile key, and the adapt* methods read values, falling back to
 * the caller's default. Until init runs, and again after unInit, every entry point returns its
 * default or null, or does nothing.
 */
package com.netease.lava.nertc.compat;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.base.http.URIUtils;
import com.netease.lava.nertc.compat.core.CompatManager;
import com.netease.lava.nertc.compat.info.BuiltinCompatItem;
import com.netease.lava.nertc.compat.info.CompatInfo;
import com.netease.lava.nertc.compat.info.CompatItemFactory;
import com.netease.lava.nertc.compat.info.OverrideAllCompatItem;
import com.netease.lava.nertc.compat.parser.JsonParser;
import com.netease.lava.nertc.impl.GlobalRef;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * compatible manager
 */
public class Compat {

    public static final String TAG = "Compat";


    public static final int PRIORITY_OVERWRITE_ALL = 0;
    public static final int PRIORITY_LOCAL = 1;
    public static final int PRIORITY_REMOTE_CUSTOM = 2;
    public static final int PRIORITY_REMOTE_NRTC = 3;
    public static final int PRIORITY_SDK = 4;


    public static final String LOCAL_CONFIG_FILENAME = "nertc.cfg";
    public static final String CONFIG_PATH = "nertc_config";

    /**
     * One parser instance is shared by the file and URL sources (LOCAL, REMOTE_CUSTOM,
     * REMOTE_NRTC); init sets its keys from the device, so all three parse against the same key
     * list.
     */
    public static final JsonParser JSON_PARSER;

    /**
     * OVERRIDE_ALL and SDK are built with a null parser; only the three file or URL sources get
     * JSON_PARSER.
     */
    public final static CompatInfo OVERRIDE_ALL;
    public final static CompatInfo LOCAL;
    public final static CompatInfo REMOTE_CUSTOM;
    public final static CompatInfo REMOTE_NRTC;
    public final static CompatInfo SDK;

    static {
        JSON_PARSER = new JsonParser(CompatibleKey.VERIFIER);

        OVERRIDE_ALL = new CompatInfo("overwrite", PRIORITY_OVERWRITE_ALL, null);

        LOCAL = new CompatInfo("local", PRIORITY_LOCAL, JSON_PARSER);
        REMOTE_CUSTOM = new CompatInfo("custom", PRIORITY_REMOTE_CUSTOM, JSON_PARSER);
        REMOTE_NRTC = new CompatInfo("official", PRIORITY_REMOTE_NRTC, JSON_PARSER);
        SDK = new CompatInfo("sdk", PRIORITY_SDK, null);
    }

    /**
     * Built once in the constructor and never replaced, so the device identity is fixed for the
     * life of the instance.
     */
    public final CompatDeviceInfo deviceInfo;
    public final CompatManager manager;

    /**
     * Non-null from the first init until unInit. It is public and not volatile, and getDeviceInfo
     * and setAudioOutputDevice read it without taking the class lock.
     */
    public static Compat sInstance = null;

    /**
     * constructor
     * @param context context
     */
    public Compat(Context context) {
        manager = new CompatManager();
        deviceInfo = CompatDeviceInfo.create(context);
    }

    private CompatManager getMgr() {
        return manager;
    }

    /**
     * Builds the keys from general to specific: "common", each single attribute, the '#'-joined
     * pairs, then the full triple. Example with manufacturer M, board B, model X and no UVC device
     * gives eight entries: common, M, X, B, M#X, M#B, B#X, M#B#X. A UVC id v:p adds v:p after B
     * and M#B#X#v:p at the end, ten in all.
     */
    public static List<String> RECOGNIZED_KEYS(CompatDeviceInfo deviceInfo) {
        List<String> supportedKeys = new LinkedList<>();
        String uvcId = deviceInfo.getUvcId();
        supportedKeys.add("common");
        supportedKeys.add(deviceInfo.getManufacturer());
        supportedKeys.add(deviceInfo.getModel());
        supportedKeys.add(deviceInfo.getBoard());
        if (!StringUtils.isEmpty(uvcId)) {
            supportedKeys.add(uvcId);
        }
        supportedKeys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getModel());
        supportedKeys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getBoard());
        supportedKeys.add(deviceInfo.getBoard() + "#" + deviceInfo.getModel());
        supportedKeys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getBoard() + "#" +
                deviceInfo.getModel());
        if (!StringUtils.isEmpty(uvcId)) {
            supportedKeys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getBoard() + "#" +
                    deviceInfo.getModel() + "#" + deviceInfo.getUvcId());
        }
        return supportedKeys;
    }

    /**
     * 初始化
     * @param context android上下文
     * @param configHost 配置拉取host
     * @param grayRelease 是否灰度环境
     */
    public static synchronized void init(Context context, String configHost, boolean grayRelease) {
        Trace.i(TAG, "Compat init: " + configHost);

        // Only the first call builds and registers anything; later calls only log, and their
        // configHost and grayRelease are ignored.
        if (sInstance == null) {
            // create profile instance.
            long st = SystemClock.elapsedRealtime();
            sInstance = new Compat(context);
            // start loading profiles

            CompatManager mgr = sInstance.getMgr();
            CompatDeviceInfo deviceInfo = sInstance.deviceInfo;

            Trace.i(TAG, "Compat device info -> " + deviceInfo.toString());

            // 用于输出字符串解析,用于标记有效的配置
            JSON_PARSER.setKeys(RECOGNIZED_KEYS(deviceInfo));

            // register override all adaptor to allow force import all compatible keys
            mgr.registerAdaptor(new OverrideAllCompatItem(OVERRIDE_ALL));

            // register external configure file adaptor
            String localPath = ensureLocalConfigPath(context, GlobalRef.appKey);
            // ensureLocalConfigPath returns null unless nertc.cfg already exists as a regular
            // file, so the local adaptor is registered only when that file is present.
            if (!StringUtils.isEmpty(localPath)) {
                Trace.i(TAG, "register file compat from " + localPath);
                mgr.registerAdaptor(CompatItemFactory.fromFile(localPath, LOCAL));
            }

            // register official remote config
            if (!StringUtils.isEmpty(configHost)) {
                Trace.i(TAG, "register official compat");
                // The device query is appended to the host, unlike the custom server in
                // setupCustomConfigServer, which is used as given.
                mgr.registerAdaptor(CompatItemFactory.fromUrl(
                        configHost + "?" + encodeQueryString(deviceInfo),
                        ensureServerConfigCachePath(context, GlobalRef.appKey),
                        86400000L,
                        REMOTE_NRTC,
                        deviceInfo.toString(),
                        grayRelease));
            }

            // register builtin adaptor
            Trace.i(TAG, "register builtin compat");
            // The builtin source is registered last and unconditionally, after every optional
            // source.
            mgr.registerAdaptor(new BuiltinCompatItem(SDK));
            Trace.i(TAG, "compat initialized used " + (SystemClock.elapsedRealtime() - st) + " ms");
        } else {
            Trace.i(TAG, "Compat instance exist device info -> " +
                    sInstance.deviceInfo.toString());
        }
    }

    /**
     * 重载配置并刷新
     *
     * @param grayRelease 是否是灰度环境
     * @param audioScenario 房间的语音模式 music or speech
     */
    public static synchronized void load(boolean grayRelease, int audioScenario) {
        // Before init this does nothing; it does not keep the arguments for later.
        if (sInstance != null) {
            CompatManager mgr = sInstance.getMgr();
            Trace.i(TAG, "load grayReleased:" + grayRelease + " audioScenario: " + audioScenario);
            // The sources are reloaded first, so the audio-profile load that follows works on
            // fresh data.
            mgr.reload(grayRelease);
            CompatibleKey.Key audioScenarioKey;
            // Only audioScenario 2 selects the music profile; 0, 1 and any other value fall
            // through to VOIP.
            switch (audioScenario) {
                case 0:
                case 1:
                default:
                    audioScenarioKey = CompatibleKey.KEY_AUDIO_PROFILE_VOIP;
                    break;
                case 2:
                    audioScenarioKey = CompatibleKey.KEY_AUDIO_PROFILE_MUSIC;
                    break;
            }
            mgr.load(audioScenarioKey);
            mgr.dump();
        }
    }

    /**
     * 判断是否包含指定配置项
     * @param k k
     * @return bool
     */
    public static synchronized boolean contains(CompatibleKey.Key k) {
        // Collection keys always report false here, even when the manager holds them; adaptList is
        // their path.
        if (sInstance != null && !k.collection) {
            return sInstance.getMgr().contains(k.key);
        }
        return false;
    }

    /**
     * 外部设置config配置文件地址
     * @param externalConfig externalConfig
     */
    public static synchronized void setupLocalConfig(String externalConfig) {
        // Empty paths are dropped, and before init the path is ignored rather than queued.
        if (TextUtils.isEmpty(externalConfig)) {
            return;
        }
        if (sInstance != null) {
            sInstance.getMgr().registerAdaptor(CompatItemFactory.fromFile(externalConfig, LOCAL));
        }
    }

    public static synchronized void setupCustomConfigServer(Context context, String configServer, boolean grayRelease) {
        Trace.i(TAG, "setupCustomConfigServer: " + configServer);
        // Only values starting with "http" pass; anything else returns without registering or
        // logging a reason.
        if (TextUtils.isEmpty(configServer) || !(configServer.startsWith("http")
                || configServer.startsWith("https"))) {
            return;
        }
        if (sInstance != null) {
            CompatDeviceInfo deviceInfo = sInstance.deviceInfo;
            sInstance.getMgr().registerAdaptor(CompatItemFactory.fromUrl(configServer,
                    ensureServerConfigCachePath(context, GlobalRef.appKey),
                    86400000L,
                    REMOTE_CUSTOM,
                    deviceInfo.toString(),
                    grayRelease));
        }
    }

    /**
     * Dropping the instance means the next init builds a new one and reads the device info again.
     */
    public static synchronized void unInit() {
        if (sInstance != null) {
            sInstance.getMgr().unregisterAllAdaptors();
            sInstance = null;
        }
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public static CompatDeviceInfo getDeviceInfo() {
        // Not synchronized; it returns null before init or after unInit.
        return (sInstance != null) ? sInstance.deviceInfo : null;
    }

    /**
     * Each typed wrapper boxes def and delegates to adapt(k, def), so a missing key, a collection
     * key or no instance yields def.
     */
    public static synchronized boolean adaptBoolean(CompatibleKey.Key k, boolean def) {
        return adapt(k, def);
    }

    public static synchronized double adaptDouble(CompatibleKey.Key k, double def) {
        return adapt(k, def);
    }

    public static synchronized float adaptFloat(CompatibleKey.Key k, float def) {
        return adapt(k, def);
    }

    public static synchronized int adaptInt(CompatibleKey.Key k, int def) {
        return adapt(k, def);
    }

    public static synchronized long adaptLong(CompatibleKey.Key k, long def) {
        return adapt(k, def);
    }

    public static synchronized String adaptString(CompatibleKey.Key k, String def) {
        return adapt(k, def);
    }

    public static synchronized <T> List<T> adaptList(CompatibleKey.Key k) {
        // Unlike adapt, this does not check k.collection; it passes the key straight to the
        // manager and returns null only before init.
        return sInstance != null ? sInstance.getMgr().adaptList(k.key) : null;
    }

    public static synchronized <T> T adapt(CompatibleKey.Key k) {
        // Returns null for collection keys or before init, with no default.
        return sInstance == null || k.collection ? null : sInstance.getMgr().adapt(
                k.key);
    }

    public static synchronized <T> T adapt(CompatibleKey.Key k, T def) {
        // Any exception from the manager, or a null value, yields def.
        try {
            if (sInstance == null || k.collection) {
                return def;
            }
            Object value = sInstance.getMgr().adapt(k.key);
            return value == null ? def : (T) value;
        } catch (Exception e) {

        }
        return def;

    }

    /**
     * 设置音频输出设备
     *
     * @param device_output 音频输出设备
     */
    public static void setAudioOutputDevice(int device_output) {
        // sInstance is copied to a local because this method is not synchronized, so a concurrent
        // unInit cannot null it between the check and the use.
        Compat instance = sInstance;
        if (instance == null) {
            return;
        }
        OverrideAllCompatItem overrideAllItem = instance.getMgr().getOverrideAllCompatItem();
        if (overrideAllItem == null) {
            return;
        }

        overrideAllItem.setAudioOutputDevice(device_output);
    }


    /**
     * Builds the query in a fixed order and adds each device field and the app key only when
     * non-empty. Example with manufacturer M, empty board, model X, no UVC, no app key and another
     * osType: clientType, sdkVersion, manufacturer=M, model=X, nrtcg2=1. Values are appended raw,
     * and the whole string is then encoded by URIUtils.encodeQuery.
     */
    public static String encodeQueryString(CompatDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("clientType=").append("1").append("&");
        sb.append("sdkVersion=").append("3.8.1").append("&");
        if (StringUtils.isNotEmpty(deviceInfo.getManufacturer())) {
            sb.append("manufacturer=").append(deviceInfo.getManufacturer()).append("&");
        }
        if (StringUtils.isNotEmpty(deviceInfo.getBoard())) {
            sb.append("board=").append(deviceInfo.getBoard()).append("&");
        }
        if (StringUtils.isNotEmpty(deviceInfo.getModel())) {
            sb.append("model=").append(deviceInfo.getModel()).append("&");
        }
        if (StringUtils.isNotEmpty(deviceInfo.getUvcId())) {
            sb.append("uvcId=").append(deviceInfo.getUvcId()).append("&");
        }
        if (StringUtils.isNotEmpty(GlobalRef.appKey)) {
            sb.append("appKey=").append(GlobalRef.appKey).append("&");
        }
        // 6: TV, 256: Watch
        switch (GlobalRef.osType) {
            case 6: {
                sb.append("clientSubType=").append("TV").append("&");
                break;
            }
            case 256: {
                sb.append("clientSubType=").append("Watch").append("&");
                break;
            }
        }
        // nrtcg2 is always last and has no trailing '&', so every earlier pair ends with one and
        // the query never ends in '&'.
        sb.append("nrtcg2=").append("1");
        String querySubValue = sb.toString();
        // Only the logged copy is masked, keeping the first and last three characters, e.g.
        // abcdefgh becomes abc***fgh; the encoded query still carries the full key.
        // A key shorter than three characters is fully masked.
        String appKey = GlobalRef.appKey;
        String desensitizationQuery = StringUtils.isEmpty(appKey) ? querySubValue : querySubValue.replace("appKey=" +
                appKey, "appKey=" + (appKey.length() < 3 ? "***" :
                appKey.substring(0, 3) + "***" + appKey.substring(appKey.length() - 3)));
        Trace.i(TAG, "query server compat request string->" + desensitizationQuery);
        // If encoding throws, the error is logged and null is returned, so callers must handle a
        // null query.
        String enc_query = null;
        try {
            enc_query = URIUtils.encodeQuery(sb.toString(), "UTF-8");
        } catch (Exception e) {
            Trace.e(TAG, e.getMessage());
        }

        return enc_query;
    }

    /**
     * 用户设置的地址
     */
    public static String ensureLocalConfigPath(Context context, String appKey) {
        // Prefers the app's external files dir under CONFIG_PATH and falls back to the internal
        // files dir; returns null if neither is available. When CommonUtil yields a name for the
        // app key, the file sits in that subfolder.
        File fileDir = context.getExternalFilesDir(CONFIG_PATH);
        if (fileDir == null) {
            fileDir = context.getFilesDir();
        }
        if (fileDir == null) {
            return null;
        }
        String subPath = CommonUtil.getAppKeyFileName(appKey);
        File keySubPath = null;
        if (subPath != null) {
            keySubPath = new File(fileDir, subPath);
        }
        File file;
        if (keySubPath != null) {
            file = new File(keySubPath, LOCAL_CONFIG_FILENAME);
        } else {
            file = new File(fileDir, LOCAL_CONFIG_FILENAME);
        }
        // The folders are created as a side effect, but never the file itself; the caller gets a
        // path only once a regular file is placed there.
        File fileDirs = file.getParentFile();
        if (fileDirs != null && !fileDirs.exists()) {
            fileDirs.mkdirs();
        }
        Trace.w(TAG, "local config file path is : " + file.getAbsolutePath());
        return file.exists() && file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * 指定配置服务地址下载到的地址
     */
    public static String ensureServerConfigCachePath(Context context, String appKey) {
        // Returns a directory, not a file. The fallback is the cache dir rather than the files
        // dir, with the same per-app-key subfolder, and the directory is created if it is missing.
        File fileDir = context.getExternalFilesDir(CONFIG_PATH);
        if (fileDir == null) {
            fileDir = context.getCacheDir();
        }
        String subPath = CommonUtil.getAppKeyFileName(appKey);
        if (subPath != null) {
            fileDir = new File(fileDir, subPath);
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir.getAbsolutePath();
    }

}
