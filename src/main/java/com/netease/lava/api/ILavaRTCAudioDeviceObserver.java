package com.netease.lava.api;

import java.util.Set;

/**
 * Audio route and system volume changes reported by the engine's audio device manager.
 */
public interface ILavaRTCAudioDeviceObserver {
    void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean isBluetoothConnect);

    void onVolumeChange(int volume, int maxVolume);
}
