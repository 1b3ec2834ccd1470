/*
 * Maps integer audio type codes to enum constants, each of which carries its code in type.
 */
package com.netease.lava.nertc.sdk.audio;

public enum NERtcAudioType {

	/**
	 * 未知类型
	 */
	kAudioTypeUnknown(-1),

	/**
	 * AUDIO_TYPE_PCM16 类型
	 * 以 PCM 方式编码
	 */
	kAudioTypePCM16(0);

	NERtcAudioType(int type) {
		this.type = type;
	}

	public int type;

	public static NERtcAudioType find(int type) {
		// Linear scan over every constant: find(0) gives kAudioTypePCM16, while find(5) matches
		// nothing and falls back to kAudioTypeUnknown.
		for (NERtcAudioType audioType : NERtcAudioType.values()) {
			if (type == audioType.type) {
				return audioType;
			}
		}
		return kAudioTypeUnknown;
	}

	public int getType() {
		return type;
	}
}
