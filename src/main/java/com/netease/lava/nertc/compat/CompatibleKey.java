/*
 * Declares the configuration keys that compatibility settings may carry, each tagged with a
 * Compatible annotation that gives its expected type and, for some, a list of accepted values. A
 * static block reads those annotations by reflection into sKeys, keyed by the key string.
 * VERIFIER, and verify which wraps it, look up a raw key string in that map and pass the value
 * through CompatiblePolicy to check and convert it. Unknown keys and rejected values both come
 * back as null, so callers cannot tell the two cases apart.
 */
package com.netease.lava.nertc.compat;

import com.netease.lava.nertc.compat.core.CompatiblePolicy;
import com.netease.lava.nertc.compat.parser.Parser;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class CompatibleKey {
    /**
     * Wraps one configuration key string; the collection flag marks keys whose value is a group of
     * settings, as the two audio profile keys below are.
     */
    public static class Key {
        public final String key;
        public final boolean collection;

        public Key(String key) {
            this(key, false);
        }

        /**
         * Rejects a null or empty key, so every Key has usable text for equals and for the sKeys
         * map.
         */
        public Key(String key, boolean collection) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException("Invalid key");
            }
            this.key = key;
            this.collection = collection;
        }

        /**
         * Two Keys are equal when their strings are equal; the collection flag is not compared, so
         * "a" with true equals "a" with false.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Key) {
                Key dst = (Key) obj;
                return this.key.equals(dst.key);
            }
            return false;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Maps each annotated key string to its annotation. It is filled once by the static block
     * below and read by VERIFIER.
     */
    public static final HashMap<String, CompatiblePolicy.Compatible> sKeys = new HashMap<>();

    /**
     * Uses the annotation defaults: target STRING and an empty accepts list, so any value that
     * converts to a string is kept.
     */
    @CompatiblePolicy.Compatible
    public static final Key KEY_NET_SERVER_TURN = new Key("net.server.turn");

    /**
     * 配置视频用硬件编解码还是软件编解码
     * 0:软件编码（默认值，android及ios），1:硬件编码（仅android部分机型支持），2:硬件编码(仅ios支持)
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_VIDEO_ENCODE_TYPE = new Key("video.encoder.type");

    /**
     * 配置视频用硬件编解码还是软件编解码
     * 0:软件解码（默认值，android及ios）1:硬件解码（仅android部分机型支持），2:硬件解码(仅ios支持)
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_VIDEO_DECODE_TYPE = new Key("video.decoder.type");

    /**
     * android硬件编码调用的MediaCodec api level高于21时：
     * hw_encode_preset取值为0或1(利用H. 264的编码框图和特征，使编码速度尽可能快的前提下保持高码率。android目前不走cabac，hw_encode_preset在0或1时配置是相同的)
     * api level低于21时, 不受限制。ios仅支持取值为2
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.STRING)
    public static final Key KEY_VIDEO_ENCODE_PRESET = new Key("videoEncodeParam.preset");

    /**
     * 配置视频硬件编码配置，当前只有android支持。
     * 1:Constrained Baseline profile
     * 2:Baseline profile
     * 3:Main profile
     * 4:High profile
     * 5:Scalable Baseline profile
     * 6:Scalable High profile Temporal
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.STRING)
    public static final Key KEY_VIDEO_ENCODE_PROFILE = new Key("videoEncodeParam.profile");

    //分别为AECType AECDelay AGC类型 , NS类型,NS级别
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_AEC_TYPE = new Key("audio.aec.type");
    /**
     * No accepts list, so any value that converts to an Integer passes; the same holds for the INT
     * keys that follow.
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_AEC_DELAY = new Key("audio.aec.delay");
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_AGC_TYPE = new Key("audio.agc.type");
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_NS_TYPE = new Key("audio.ns.type");
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_NS_LEVEL = new Key("audio.ns.level");

    /**
     * 配置预先增益到0到5之间
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.FLOAT)
    public static final Key KEY_AUDIO_PREPROCESS_GAIN = new Key("audio.preprocess_gain");
    /**
     * 设置noise gate的near gain和far gain
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_NOISE_GATE_NEAR = new Key("audio.noise_gate_near");
    /**
     * Shares the INT rule with the near gain above; the two values are checked independently.
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_NOISE_GATE_FAR = new Key("audio.noise_gate_far");

    /**
     * 0：直接丢弃处理；
     * 1：inNs处理；
     * 2：inWebrtcDump处理;
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_NOISEIN_TYPE = new Key("audio.noisein.type");
    /**
     * 0：全部断开；
     * 1：全部接通；
     * 2：用户自定义；
     * 3：固定模式；
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_CHANGE_AEC_TYPE = new Key("audio.changeaec.type");

    /**
     * apm子模块的控制开关  如下：
     * AGC_BIT = 1;//模拟agc
     * EXTERNAL_GAIN_BIT = (1 << 1);//信号音量等于音量增益输出
     * HP_BIT = (1 << 2);//高通滤波 默认开启
     * AECM_BIT = (1 << 3);//aecm
     * AEC_BIT = (1 << 4);//aec
     * NS_BIT = (1 << 5);//测试ns
     * NS2_BIT = (1 << 6);//nshw
     * VAD_BIT = (1 << 7);//vad
     * CNG_BIT = (1 << 8);//cng
     * SAGC_BIT = (1 << 9);//静音增益输出
     * SINEWAVE_BIT = (1 << 10);//全程正弦波输出
     * DTD_BIT = (1 << 11);//停顿检测  默认开启
     * WTOE_BIT = (1 << 12);//强行切耳返
     * EXT_AEC_BIT = (1 << 13);//外接aec
     * MANUAL_BACKGROUND_NOISE_BIT = (1 << 14);//手动设置底噪
     * EXTERNAL_NSLEVEL_BIT = (1 << 15);//使用外接ns强度
     * WG_BIT = (1 << 16);//ns
     * AGC2_BIT = (1 << 17);//apm agc 默认开启
     * MC_BIT = (1 << 18);//大音量 默认开启
     * BF_BIT = (1 << 19);// 单麦扩立体声
     * PREDBG_BIT = (1 << 20);
     * POSTDBG_BIT = (1 << 21);
     * ARRAYBF_BIT = (1 << 22);// 麦克风阵列
     * NC_BIT = (1 << 23); //噪声门限
     * KNB = (1 << 24);//知识库噪声门限
     * LIMIT_BIT=(1 << 25);//限幅器
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_APM_SUBMODULES_ENABLE = new Key("audio.apm.submodules.enable");


    /**
     * INT with no accepts list; any integer-convertible value is returned unchanged.
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_BLUETOOH_CHANGE = new Key("audio.aos.bluetooh.change");

    /**
     * 设置AEC NLP处理的级别
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.FLOAT)
    public static final Key KEY_AUDIO_AEC_NLP_VALUE = new Key("audio.apm.aec.nlp.value");

    /**
     * 设置底噪测试工具固定增益的大小
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.FLOAT)
    public static final Key KEY_AUDIO_FAR_FIXED_GAIN = new Key("audio.far.fixed.gain");

    /**
     * INT key with no accepted-value list, so the converted number is passed through as is.
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_APM_SAGC_TYPE = new Key("audio.apm.sagc.type");

    /**
     * apm cng手动控制
     * 0-3 关该cng(即舍弃vad操作) 和sagc一样都会消除底噪
     * 4-9 非法值
     * >=10 开启apm内部cng
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_APM_CNG_LEVEL = new Key("audio.apm.cng.level");

    /**
     * aos io 接口类型选择，0: duplex 模式 ,1 :uplink ,2 : downlink
     * 默认:duplex
     * 本设置仅对android部分机型有效，因为android设备有很多种机型和硬件限制，有部分的机型可能即使设置duplex模式，还是不生效，还是分成两个模块。
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_AUDIO_IO_MODE = new Key("audio.aos.io_mode");

    /**
     * 音频播放模式
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT, accepts = {"-2", "-1", "0", "1", "2", "3"})
    public static final Key KEY_AUDIO_MODE = new Key("audio.aos.mode");

    /**
     * 出声模式 android系统
     * 0: STREAM_ALARM
     * 1: STREAM_MUSIC
     * 2: STREAM_NOTIFICATION
     * 3: STREAM_RING
     * 4: STREAM_SYSTEM
     * 5: STREAM_VOICE_CALL
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT, accepts = {"0", "1", "2", "3", "4", "5"})
    public static final Key KEY_AUDIO_PLAYOUT_STREAM_TYPE = new Key("audio.aos.tracktype");

    /**
     * 录音模式 android系统
     * 0: DEFAULT
     * 1: MIC
     * 2: VOICE_COMMUNICATION
     * 3: VOICE_CALL
     * 4: CAMCORDER
     * 5: VOICE_RECOGNITION
     * 6: VOICE_UPLINK
     * 7: VOICE_DOWNLINK
     * 8: VOICE_CALL
     * 9: UNPROCESSED
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT, accepts = {"0", "1", "3", "2", "4", "5", "6", "7", "8", "9"})
    public static final Key KEY_AUDIO_RECORDER_SOURCE = new Key("audio.aos.recordertype");


    /**
     * VoIP profile设置
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.COLLECTION)
    public static final Key KEY_AUDIO_PROFILE_VOIP = new Key("audio.profile.voip", true);

    /**
     * MUSIC profile设置
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.COLLECTION)
    public static final Key KEY_AUDIO_PROFILE_MUSIC = new Key("audio.profile.music", true);


    /**
     * INT key with no accepts list, checked like the other open integer keys.
     */
    @CompatiblePolicy.Compatible(target = CompatiblePolicy.Type.INT)
    public static final Key KEY_HW_DECODER_TEXTURE = new Key("video.hw_decoder.texture");


    static {
        // This block runs after every Key field declared above it, because static initializers run
        // in textual order. A Key field declared below it would still read as null here, and the
        // resulting NullPointerException would be caught and printed, leaving that key out of
        // sKeys.
        for (Field field : CompatibleKey.class.getDeclaredFields()) {
            // Only fields declared exactly as Key are looked at; the map and the verifier fields
            // are skipped.
            if (field.getType() == Key.class) {
                CompatiblePolicy.Compatible compatible = field.getAnnotation(CompatiblePolicy.Compatible.class);
                // A Key field without the annotation is never registered, so VERIFIER returns null
                // for its key.
                if (compatible != null) {
                    try {
                        field.setAccessible(true);
                        Key key = (Key) field.get(null);
                        // Indexes by the key text. If two fields share a string, the one reflected
                        // last wins, and getDeclaredFields gives no fixed order.
                        sKeys.put(key.key, compatible);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For "audio.aos.mode" with the Integer 2, the INT rule finds "2" in accepts and returns 2.
     * With 7 it finds no match and returns null. An unregistered key always gives null.
     */
    public static final Parser.KeyVerifier VERIFIER = new Parser.KeyVerifier() {
        @Override
        public Object onVerify(String key, Object value) {
            if (sKeys.containsKey(key)) {
                return CompatiblePolicy.checkAcceptableThenConvert(value, sKeys.get(key));
            }
            return null;
        }
    };

    /**
     * Entry point that lets callers verify a key without holding the VERIFIER field.
     */
    public static Object verify(String key, Object value) {
        return VERIFIER.onVerify(key, value);
    }
}
