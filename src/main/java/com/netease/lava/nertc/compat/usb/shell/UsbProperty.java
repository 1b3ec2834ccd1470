/*
 * Names the sysfs attribute files of a USB device directory, so each can be looked up by constant
 * rather than by a string literal.
 */
package com.netease.lava.nertc.compat.usb.shell;

/**
 * The sysfs attribute files of a USB device directory.
 */
public enum UsbProperty {
    BUS_NUMBER("busnum"),
    DEVICE_NUMBER("devnum"),
    DEVICE_CLASS("bDeviceClass"),
    DEVICE_PROTOCOL("bDeviceProtocol"),
    DEVICE_SUBCLASS("bDeviceSubClass"),
    MAX_POWER("bMaxPower"),
    PID("idProduct"),
    PRODUCT("product"),
    MANUFACTURER("manufacturer"),
    SERIAL("serial"),
    SPEED("speed"),
    VID("idVendor"),
    VERSION("version");

    /**
     * This is a file name relative to the device's directory, not a full path.
     */
    private final String fileName;

    UsbProperty(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
