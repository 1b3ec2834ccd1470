/*
 * Scans the sysfs USB device directory and turns each entry into a device through the factory,
 * keeping the ones the factory accepts. The result is keyed by the entry's name, and a HashMap
 * gives no particular order.
 */
package com.netease.lava.nertc.compat.usb.shell;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the USB devices under /sys/bus/usb/devices, keyed by their directory name.
 */
public class SysBusUsbManager {
    private static final String USB_DEVICES_PATH = "/sys/bus/usb/devices/";

    public Map<String, SysBusUsbDevice> getUsbDevices() {
        Map<String, SysBusUsbDevice> devices = new HashMap<>();
        File[] children = new File(USB_DEVICES_PATH).listFiles();
        // File.listFiles gives null when the path is missing or cannot be listed, so an empty map
        // is returned instead.
        if (children == null) {
            return devices;
        }
        SysBusUsbDeviceFactory factory = new SysBusUsbDeviceFactory();
        for (File child : children) {
            SysBusUsbDevice device = factory.create(child);
            if (device != null) {
                devices.put(child.getName(), device);
            }
        }
        return devices;
    }
}
