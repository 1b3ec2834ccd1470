/*
 * Builds the compatibility settings that depend on the running device rather than on a file. Each
 * prepare step writes entries into one map, and the two audio steps write into a nested profile
 * map stored under the VoIP profile key. Every top-level entry is then checked by
 * CompatibleKey.verify. Entries that fail the check are dropped with a warning, and the rest go to
 * the base class as default, non-gray configuration. The work runs once, from the constructor, so
 * the result lands in the default map and reaches the current view only after a reload.
 */
package com.netease.lava.nertc.compat.info;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.CompatibleKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuiltinCompatItem extends CompatItem {

    public static final String TAG = "BuiltinCompatItem";

    /**
     * The three build fields are joined with '#', so a device reporting manufacturer M, board B
     * and model X gives "M#B#X".
     */
    public static final String DEVICE_ID = Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

    /**
     * prepareConfig is called after super(info), so the base class maps already exist when
     * notifyConfigChange fills them.
     */
    public BuiltinCompatItem(CompatInfo info) {
        super(info);
        prepareConfig();
    }

    @Override
    public void prepareConfig() {

        Map<String, Object> effectiveConfig = new HashMap<>(16);

        prepareHwAecConfig(effectiveConfig);
        prepareHwNsConfig(effectiveConfig);
        prepareHwAgcConfig(effectiveConfig);

        prepareEncodeH264BlackList(effectiveConfig);
        prepareDecodeH264BlackList(effectiveConfig);

        prepareAudioOpenSLBlackList(effectiveConfig);
        prepareAudioDecoderMimeBlackList(effectiveConfig);

        // The profile map is added under its key even when neither audio step matched; whether an
        // empty profile survives is decided by verify below.
        Map<String, Object> profileVoip = new HashMap<>();
        prepareAudioModeConfig(profileVoip);
        prepareAudioSourceConfig(profileVoip);
        effectiveConfig.put(CompatibleKey.KEY_AUDIO_PROFILE_VOIP.key, profileVoip);

        // Entries are removed through the iterator because removing from a HashMap any other way
        // while walking its entry set throws ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> it = effectiveConfig.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Object ret = CompatibleKey.verify(entry.getKey(), entry.getValue());
            if (ret == null) {
                Trace.w(TAG, "verify fails, discard by key -> " + entry.getKey());
                it.remove();
            }
        }
        // false files the surviving entries in the default map, where gray-released entries with
        // the same key can override them on reload.
        notifyConfigChange(effectiveConfig, false);
    }

    public static void prepareHwAecConfig(Map<String, Object> effectiveConfig) {
    }

    public static void prepareHwNsConfig(Map<String, Object> effectiveConfig) {
    }

    public static void prepareHwAgcConfig(Map<String, Object> effectiveConfig) {
    }

    public static void prepareEncodeH264BlackList(Map<String, Object> effectiveConfig) {
    }

    public static void prepareDecodeH264BlackList(Map<String, Object> effectiveConfig) {
    }

    public static void prepareAudioOpenSLBlackList(Map<String, Object> effectiveConfig) {
    }

    public static void prepareAudioDecoderMimeBlackList(Map<String, Object> effectiveConfig) {
    }

    /**
     * Sets the audio mode to MODE_IN_CALL only for the listed manufacturer and model pairs and
     * bare models, and other devices leave the key unset. Most tests ignore case, but a few
     * compare the model exactly, so a model string that differs only in case does not match those.
     */
    public static void prepareAudioModeConfig(Map<String, Object> profile) {
        if ((Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                && (Build.MODEL.equalsIgnoreCase("MI 3C") || Build.MODEL.equalsIgnoreCase("MI 5")))
                || (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && (Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") || Build.MODEL.equalsIgnoreCase("HUAWEI A199")))
                || (Build.MANUFACTURER.equalsIgnoreCase("LENOVO") && (Build.MODEL.equalsIgnoreCase("Lenovo K910e") || Build.MODEL.equalsIgnoreCase("Lenovo S860e") || Build.MODEL.equalsIgnoreCase("Lenovo A750e")))
                || (Build.MANUFACTURER.equalsIgnoreCase("YuLong") && Build.MODEL.equals("9070"))
                || Build.MODEL.equals("SM701")
                || Build.MODEL.equalsIgnoreCase("A0001")
                || Build.MODEL.equalsIgnoreCase("XT1058")
                || Build.MODEL.equalsIgnoreCase("XT1053")
                || Build.MODEL.equalsIgnoreCase("XT1060")
                || (Build.MANUFACTURER.equalsIgnoreCase("Sony") && Build.MODEL.equalsIgnoreCase("L39h"))
                || (Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.MODEL.equalsIgnoreCase("MX4 Pro"))) {
            profile.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Follows the same pattern: the listed models get the recorder audio source DEFAULT, and any
     * other device adds no source entry to the profile.
     */
    public static void prepareAudioSourceConfig(Map<String, Object> profile) {
        if (Build.MODEL.equals("ROB6_QW")
                || (Build.MANUFACTURER.equalsIgnoreCase("HTC") && Build.MODEL.equalsIgnoreCase("HTC_D820u"))) {
            profile.put(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE.key, MediaRecorder.AudioSource.DEFAULT);
        }
    }
}
