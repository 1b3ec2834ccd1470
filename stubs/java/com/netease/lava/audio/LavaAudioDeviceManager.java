// Stand-in for the media layer's audio device manager: sets the audio mode and routing through
// Android's AudioManager and reports the selected device (0 speaker, 1 wired headset, 2 earpiece,
// 3 bluetooth) to its events.
package com.netease.lava.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class LavaAudioDeviceManager {

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean isBluetoothConnect);

        void onVolumeChange(int volume, int level);
    }

    private static final int SPEAKER_PHONE = 0;
    private static final int WIRED_HEADSET = 1;
    private static final int BLUETOOTH = 3;

    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    private int savedMode = AudioManager.MODE_INVALID;
    private int defaultAudioDevice = SPEAKER_PHONE;
    private int selectedAudioDevice = -1;
    private boolean blueToothSCO = true;

    private LavaAudioDeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static LavaAudioDeviceManager create(Context context) {
        return new LavaAudioDeviceManager(context);
    }

    public synchronized void start(int defaultDevice, boolean useBluetooth, AudioManagerEvents events, int focusMode) {
        if (running) {
            return;
        }
        running = true;
        this.events = events;
        defaultAudioDevice = defaultDevice;
        savedMode = audioManager.getMode();
        audioManager.setMode(AudioDeviceCompatibility.audioMode);
        updateAudioDeviceState();
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedMode);
        events = null;
        selectedAudioDevice = -1;
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    public synchronized void setDefaultAudioDevice(int device) {
        defaultAudioDevice = device;
        if (running) {
            updateAudioDeviceState();
        }
    }

    public synchronized int getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public synchronized void setAudioBlueToothSCO(boolean blueToothSCO) {
        this.blueToothSCO = blueToothSCO;
    }

    private void updateAudioDeviceState() {
        Set<Integer> available = new HashSet<>();
        available.add(SPEAKER_PHONE);
        boolean wired = audioManager.isWiredHeadsetOn();
        boolean bluetooth = blueToothSCO && audioManager.isBluetoothScoOn();
        if (wired) {
            available.add(WIRED_HEADSET);
        }
        if (bluetooth) {
            available.add(BLUETOOTH);
        }
        int selected = bluetooth ? BLUETOOTH : wired ? WIRED_HEADSET : defaultAudioDevice;
        audioManager.setSpeakerphoneOn(selected == SPEAKER_PHONE);
        if (selected != selectedAudioDevice) {
            selectedAudioDevice = selected;
            if (events != null) {
                events.onAudioDeviceChanged(selected, available, bluetooth);
            }
        }
    }
}
