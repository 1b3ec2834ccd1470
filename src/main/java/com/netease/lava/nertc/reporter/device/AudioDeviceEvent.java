/*
 * Describes a change in audio routing, an error or a volume change, sent through the periodic
 * reporter. The constructor wraps the change in a one-key JSON object whose key is a
 * DeviceChangeType string and whose value is a device name, and stores it as text. extraJson then
 * sends that text together with the numeric EventType.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDeviceEvent extends AbsEvent {
    public int eventType;
    public String value;

    public AudioDeviceEvent(int eventType, String deviceChangeType, String device) {
        this.eventType = eventType;
        try {
            JSONObject jsonObject = new JSONObject();
            // For example, OutputDeviceChange with Headphones gives the value text
            // {"OutputDeviceChange":"Headphones"}.
            jsonObject.put(deviceChangeType, device);
            this.value = jsonObject.toString();
        } catch (Exception e) {
            // value stays null
        }
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("event_type", eventType);
        jsonObject.put("value", value);
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    public interface OutputDevice {

        String SPEAKERPHONE = "BuiltInSpeaker";

        String WIRED_HEADSET = "Headphones";

        String EARPHONE = "BuiltInReceiver";

        /**
         * InputDevice uses the same string for Bluetooth, so only the change type tells input from
         * output.
         */
        String BLUETOOTH = "BluetoothHFP";
    }

    public interface InputDevice {
        String MICROPHONE = "BuiltInMic";

        String WIRED_HEADSET = "HeadsetMic";

        String BLUETOOTH = "BluetoothHFP";
    }

    public interface DeviceChangeType {
        String inputDevice = "InputDeviceChange";

        String outputDevice = "OutputDeviceChange";

        String systemVolume = "SystemVolumeChange";
    }

    public interface EventType {
        int INPUT = 0;

        int OUTPUT = 1;

        int ERROR = 4;

        int VOLUME = 5;
    }
}
