/*
 * Overrides a fixed set of keys according to the current audio output device instead of stored
 * configuration; adapt and contains ignore the base class maps.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.nertc.compat.CompatibleKey;

import java.util.HashMap;
import java.util.Map;

public class OverrideAllCompatItem extends CompatItem {

    public AudioOutputCompat audioOutputCompat;

    public OverrideAllCompatItem(CompatInfo info) {
        super(info);
        audioOutputCompat = new AudioOutputCompat();
        prepareConfig();
    }

    public static class AudioOutputCompat{

        public Map<String, Object> core = new HashMap<>();

        /**
         * This field is set through setAudioOutputDevice, and only the values 1 and 3 make the
         * overrides take effect.
         */
        public int audioOutputDevice;

        public AudioOutputCompat() {
            core.put(CompatibleKey.KEY_AUDIO_AEC_TYPE.key, 0);
            core.put(CompatibleKey.KEY_AUDIO_NS_LEVEL.key, 0);
        }

        public boolean shouldHijack(String key) {
            return core.containsKey(key);
        }

        public Object hijack(String key) {
            return use() ? core.get(key) : null;
        }

        private boolean use() {
            return audioOutputDevice == 1 || audioOutputDevice == 3;
        }
    }

    @Override
    public void prepareConfig() {

    }

    /**
     * For a key in core, this returns its override when the device is 1 or 3 and null otherwise;
     * for example, device 3 gives 0 for the AEC type key. Any other key gives null.
     */
    @Override
    public Object adapt(String key) {
        if (audioOutputCompat.shouldHijack(key)) {
            return audioOutputCompat.hijack(key);
        }
        return null;
    }

    /**
     * This reports true for every core key whatever the device, so a key can be reported present
     * while adapt returns null for it.
     */
    @Override
    public boolean contains(String key) {
        if (audioOutputCompat.shouldHijack(key)) {
            return true;
        }
        return false;
    }

    public void setAudioOutputDevice(int device) {
        audioOutputCompat.audioOutputDevice = device;
    }
}
