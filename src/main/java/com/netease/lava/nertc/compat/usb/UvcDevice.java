/*
 * Holds a USB device's vendor and product IDs as strings, given directly or formatted from an
 * Android UsbDevice.
 */
package com.netease.lava.nertc.compat.usb;

import android.hardware.usb.UsbDevice;

public class UvcDevice {

    public String vid;

    public String pid;

    public UvcDevice(String vid, String pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public UvcDevice(UsbDevice usbDevice) {
        // %04x gives zero-padded lowercase hex, so a vendor ID of 1133 becomes "046d".
        this.vid = String.format("%04x", usbDevice.getVendorId());
        this.pid = String.format("%04x", usbDevice.getProductId());
    }

    public String getPid() {
        return pid;
    }

    public String getVid() {
        return vid;
    }

    @Override
    public String toString() {
        return "Device{" +
                "vid='" + vid + '\'' +
                ", pid='" + pid + '\'' +
                '}';
    }
}
