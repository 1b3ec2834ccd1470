/*
 * Registry and container for configurable engine parameters. Each annotated static String constant
 * below is a parameter key, and its RtcParameter annotation records the access policy, privilege,
 * runtime flag, value type and any allowed int or string values. initKeysStatic builds the static
 * mKeys map from key string to annotation once, by reflection; the static queries and the
 * constructor call it first. An instance keeps its own name-to-value map. setObject checks a name
 * against mKeys (registered, not private, right type, allowed value) before storing it, while the
 * typed getters only read and cast.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.base.annotation.AccessPolicy;
import com.netease.lava.base.annotation.Privilege;
import com.netease.lava.base.annotation.RtcParameter;
import com.netease.lava.base.util.ArrayUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.nertc.base.reflect.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RtcParameters {
    /**
     * Allowed values for the stringDef of the two codec-mode keys; they have no RtcParameter
     * annotation, so they are not keys themselves.
     */
    public static final String MEDIA_CODEC_HARDWARE = "media_codec_hardware";
    public static final String MEDIA_CODEC_SOFTWARE = "media_codec_software";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_DATA_ENCRYPT_MODE = "key_data_encrypt_mode";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = true, type = Boolean.class)
    public static final String KEY_AUDIO_AEC_ENABLE = "key_audio_aec_enable";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = true, type = Boolean.class)
    public static final String KEY_AUDIO_AGC_ENABLE = "key_audio_agc_enable";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = true, type = Boolean.class)
    public static final String KEY_AUDIO_NS_ENABLE = "key_audio_ns_enable";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_CHANNEL_P2P_ONLY = "key_channel_p2p_only";

    /**
     * intDef makes setObject reject any Integer outside 0 to 3 for this key; the record-mode key
     * below allows only 0 to 2.
     */
    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, intDef = {0, 1, 2, 3}, type = Integer.class)
    public static final String KEY_VIDEO_SEND_MODE = "key_video_send_mode";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, intDef = {0, 1, 2}, type = Integer.class)
    public static final String KEY_SERVER_RECORD_MODE = "key_server_record_mode"; // server record mode

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_SERVER_RECORD_AUDIO = "key_server_record_audio"; // server record audio

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_SERVER_RECORD_VIDEO =  "key_server_record_video"; // server record video

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_AUTO_SUBSCRIBE_AUDIO =  "key_auto_subscribe_audio"; // auto subscribe audio

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = String.class)
    public static final String KEY_MEDIA_SERVER_URI =  "key_media_server_uri"; // media server uri

    /**
     * Only PROTECTED key here: checkPrivilege refuses it to a PUBLIC caller and the key-set
     * queries list it only for a PROTECTED caller, while setObject, which rejects only PRIVATE
     * keys, still stores it.
     */
    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PROTECTED, runtime = false, type = String.class)
    public static final String KEY_DISPATCHER_FORWARDED_IP =  "key_dispatcher_forwarded_ip"; //dispatcher forwarded ip

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_PUBLISH_SELF_STREAM =  "key_publish_self_stream"; // publish self stream

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = true, type = Boolean.class)
    public static final String KEY_VIDEO_LOCAL_PREVIEW_MIRROR = "key_video_local_preview_mirror"; // mirror local preview video

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_SERVER_RECORD_SPEAKER = "key_server_record_speaker";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_AUDIO_CALL_PROXIMITY = "key_audio_call_proximity";

    /**
     * stringDef limits this key to the two codec constants, so any other String fails in setObject
     * even though its type matches.
     */
    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, stringDef = {MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE}, type = String.class)
    public static final String KEY_VIDEO_DECODE_MODE = "key_video_decode_mode";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, stringDef = {MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE}, type = String.class)
    public static final String KEY_VIDEO_ENCODE_MODE = "key_video_encode_mode";

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = true, type = Boolean.class)
    public static final String KEY_AUDIO_EXTERNAL_AUDIO_MIX =  "key_audio_external_audio_mix"; // external audio mix

    @RtcParameter(access = AccessPolicy.WRITE, privilege = Privilege.PUBLIC, runtime = false, type = Boolean.class)
    public static final String KEY_AUDIO_BLUETOOTH_SCO = "key_audio_bluetooth_sco"; // whether use bluetooth

    /**
     * Maps key string to annotation and is built once by initKeysStatic; volatile so a thread that
     * sees it non-null also sees the fully filled map.
     */
    public static volatile HashMap<String, RtcParameter> mKeys;


    /**
     * Lazily builds mKeys with double-checked locking: the unlocked null test keeps later calls
     * cheap, and the second test under the class lock stops two racing threads from both scanning.
     */
    public static void initKeysStatic() {
        if (mKeys == null) {
            synchronized (RtcParameters.class) {
                if (mKeys == null) {
                    HashMap<String, RtcParameter> keys = new HashMap<>();
                    Field[] fields = ReflectUtil.getClassStaticField(RtcParameters.class);
                    for (Field field : fields) {
                        RtcParameter key = ReflectUtil.getFieldAnnotationsByType(field, RtcParameter.class);
                        if (key != null) {
                            try {
                                // The map key is the constant's value, not the field name, e.g.
                                // field KEY_AUDIO_AEC_ENABLE registers "key_audio_aec_enable";
                                // field.get(null) works because the fields are static.
                                keys.put((String) field.get(null), key);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The map is filled locally and published in one assignment, so readers never
                    // observe a half-built registry.
                    mKeys = keys;
                }
            }
        }
    }

    /**
     * Gives false for an unregistered key, otherwise true only when its access policy is WRITE,
     * which every key declared here has.
     */
    public static boolean writeSupported(String key) {
        initKeysStatic();
        RtcParameter rtcParameter = mKeys.get(key);
        return rtcParameter != null && rtcParameter.access() == AccessPolicy.WRITE;
    }

    /**
     * True only for registered keys annotated runtime = true, such as the AEC, AGC and NS
     * switches, preview mirror and external audio mix; unknown keys give false.
     */
    public static boolean runtimeSupported(String key) {
        initKeysStatic();
        RtcParameter rtcParameter = mKeys.get(key);
        return rtcParameter != null && rtcParameter.runtime();
    }

    /**
     * Scans the key set with equals, so an unregistered or null key returns null; a match returns
     * the annotation's declared value class.
     */
    public static Class<?> getKeyType(String key) {
        initKeysStatic();
        Set<String> keys = mKeys.keySet();
        for (String k : keys) {
            if (k.equals(key)) {
                return mKeys.get(k).type();
            }
        }
        return null;
    }

    /**
     * Compares the key's privilege with the caller's: PUBLIC keys pass for anyone, PROTECTED keys
     * need a PROTECTED or PRIVATE caller, PRIVATE keys need PRIVATE. Example:
     * KEY_DISPATCHER_FORWARDED_IP with a PUBLIC caller gives false. The key must be registered,
     * since its annotation is dereferenced.
     */
    public static boolean checkPrivilege(String key, Privilege privilege) {
        initKeysStatic();
        RtcParameter rtcParameter = mKeys.get(key);
        boolean ret = false;
        switch (rtcParameter.privilege()) {
            case PUBLIC:
                ret = true;
                break;
            case PROTECTED:
                ret = privilege == Privilege.PROTECTED || privilege == Privilege.PRIVATE;
                break;
            case PRIVATE:
                ret = privilege == Privilege.PRIVATE;
                break;
        }
        return ret;
    }

    /**
     * Because && binds tighter than ||, a key qualifies when it is PUBLIC, or when it is PROTECTED
     * and the caller is exactly PROTECTED; PRIVATE keys never qualify, and unlike checkPrivilege a
     * PRIVATE caller gets only PUBLIC keys.
     */
    public static Set<String> getReadableKeys(Privilege privilege) {
        initKeysStatic();
        Set<String> strings = new HashSet<>(mKeys.size());
        Set<String> keys = mKeys.keySet();
        for (String k : keys) {
            if (mKeys.get(k).privilege() == Privilege.PUBLIC
                    || mKeys.get(k).privilege() == Privilege.PROTECTED
                    && privilege == Privilege.PROTECTED) {
                strings.add(k);
            }
        }
        return strings;
    }

    /**
     * Applies the same rule to the given names only; each name must be registered, and the result
     * is a new HashSet, so input order is not kept.
     */
    public static Set<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        initKeysStatic();
        Set<String> strings = new HashSet<>(mKeys.size());
        for (String k : keys) {
            RtcParameter rtcParameter = mKeys.get(k);
            if (rtcParameter.privilege() == Privilege.PUBLIC
                    || rtcParameter.privilege() == Privilege.PROTECTED
                    && privilege == Privilege.PROTECTED) {
                strings.add(k);
            }
        }
        return strings;
    }

    /**
     * Works like the filtered getReadableKeys but also requires WRITE access; the parentheses make
     * the access test apply to both privilege branches.
     */
    public static Set<String> getWritableKeys(Set<String> keys, Privilege privilege) {
        initKeysStatic();
        Set<String> strings = new HashSet<>(mKeys.size());
        for (String k : keys) {
            RtcParameter rtcParameter = mKeys.get(k);
            if (rtcParameter.access() == AccessPolicy.WRITE && (rtcParameter.privilege() == Privilege.PUBLIC
                    || rtcParameter.privilege() == Privilege.PROTECTED
                    && privilege == Privilege.PROTECTED)) {
                strings.add(k);
            }
        }
        return strings;
    }

    /**
     * Holds per-instance values keyed by parameter name; a key mapped to null is a request marker
     * placed by setRequestKey.
     */
    public final HashMap<String, Object> mParameters = new HashMap<>();


    /**
     * Ensures mKeys exists, which setObject relies on because it reads mKeys without initializing
     * it.
     */
    public RtcParameters() {
        initKeysStatic();
    }

    public void clear() {
        mParameters.clear();
    }

    /**
     * Returns null both for an absent key and for a request marker; containsKey tells them apart.
     */
    public final Object getObject(String name) {
        return mParameters.get(name);
    }

    public final boolean containsKey(String name) {
        return mParameters.containsKey(name);
    }

    /**
     * Unboxing cast: an absent or null value throws NullPointerException and a value of another
     * type throws ClassCastException; getInteger and getFloat behave the same way.
     */
    public final boolean getBoolean(String name) {
        return (boolean) mParameters.get(name);
    }

    public final int getInteger(String name) {
        return (int) mParameters.get(name);
    }

    public final float getFloat(String name) {
        return (float) mParameters.get(name);
    }

    public final String getString(String name) {
        return (String) mParameters.get(name);
    }

    /**
     * Checks run in order: name not null, key registered, key not PRIVATE. A null value skips the
     * type and value checks, so any registered non-private key can be stored empty. Error messages
     * show the name upper-cased.
     */
    public final void setObject(String name, Object value) {
        Checker.checkNotNull(name, "name is null");
        RtcParameter target = mKeys.get(name);
        if (target == null) {
            throw new IllegalArgumentException(name.toUpperCase() + " unsupported!");
        }
        if (target.privilege() == Privilege.PRIVATE) {
            throw new IllegalArgumentException(name.toUpperCase() + " is a private key!");
        }
        if (value != null) {
            if (!target.type().isInstance(value)) {
                throw new IllegalArgumentException(name.toUpperCase() + " target type illegal, need " + target.type().getName() + ".");
            }
            // Example: Integer 5 for KEY_VIDEO_SEND_MODE passes the type check but is rejected
            // here with "[0, 1, 2, 3]"; the (int) cast relies on the type check having accepted an
            // Integer, as each intDef key here declares.
            if (target.intDef().length > 0) {
                if (!ArrayUtils.contains(target.intDef(),(int) value)) {
                    throw new IllegalArgumentException(name.toUpperCase() + " target value illegal, please use " + Arrays.toString(target.intDef()));
                }
            }
            if (target.stringDef().length > 0) {
                if (!ArrayUtils.contains(target.stringDef(), value)) {
                    throw new IllegalArgumentException(name.toUpperCase() + " target value illegal, please use " + Arrays.toString(target.stringDef()));
                }
            }
        }
        // Replaces any earlier value for the name, including a request marker.
        mParameters.put(name, value);
    }

    public void removeParameters(String name) {
        mParameters.remove(name);
    }

    public final void setBoolean(String name, Boolean value) {
        setObject(name, value);
    }

    public final void setFloat(String name, Float value) {
        setObject(name, value);
    }

    public final void setInteger(String name, Integer value) {
        setObject(name, value);
    }

    public final void setString(String name, String value) {
        setObject(name, value);
    }

    /**
     * Stores the key with a null value, which setObject accepts after the registration and
     * privilege checks, marking it as requested without a value.
     */
    public final void setRequestKey(String key) {
        setObject(key, null);
    }

    /**
     * Stops at the first unregistered or private key with an exception, and keys stored before it
     * stay stored.
     */
    public final void setRequestKeys(Set<String> keys) {
        for (String key : keys) {
            setObject(key, null);
        }
    }

    /**
     * Returns the map's live key view, so later set, remove or clear calls show through it.
     */
    public Set<String> keys() {
        return mParameters.keySet();
    }

    /**
     * Joins entries as name=value with ';', e.g.
     * "key_audio_aec_enable=true;key_video_send_mode=1"; order follows HashMap iteration and null
     * values print as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = mParameters.keySet();
        for (String key : keys) {
            sb.append(key).append("=").append(mParameters.get(key)).append(";");
        }
        // drop the trailing separator
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
