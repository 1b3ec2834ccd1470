/*
 * Holds one USB device's identity and descriptor values as read from its sysfs directory, built
 * through the nested Builder so that callers set only the attributes they found. Each value stays
 * as text and is not parsed or checked. After build() the object cannot change. Only the vendor
 * id, product id, class and subclass have getters, and toString prints the path, bus, device
 * number and names for logging.
 */
package com.netease.lava.nertc.compat.usb.shell;

/**
 * A USB device as read from its sysfs directory.
 */
public class SysBusUsbDevice {
    /**
     * Any field whose setter was never called on the builder stays null. Several fields are only
     * ever written here and then read by nothing shown, because they have no getter and toString
     * skips them.
     */
    private final String devicePath;
    private final String busNumber;
    private final String deviceNumber;
    private final String serviceClass;
    private final String deviceProtocol;
    private final String deviceSubClass;
    private final String maxPower;
    private final String pid;
    private final String reportedProductName;
    private final String reportedVendorName;
    private final String serialNumber;
    private final String speed;
    private final String vid;
    private final String usbVersion;

    /**
     * Copies every builder field in one step. If the builder is changed later, this device is not
     * affected.
     */
    private SysBusUsbDevice(Builder builder) {
        devicePath = builder.devicePath;
        busNumber = builder.busNumber;
        deviceNumber = builder.deviceNumber;
        serviceClass = builder.serviceClass;
        deviceProtocol = builder.deviceProtocol;
        deviceSubClass = builder.deviceSubClass;
        maxPower = builder.maxPower;
        pid = builder.pid;
        reportedProductName = builder.reportedProductName;
        reportedVendorName = builder.reportedVendorName;
        serialNumber = builder.serialNumber;
        speed = builder.speed;
        vid = builder.vid;
        usbVersion = builder.usbVersion;
    }

    /**
     * Returns the vendor id text exactly as it was given to withVid. This is null if that setter
     * was not called.
     */
    public String getVid() {
        return vid;
    }

    public String getPid() {
        return pid;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public String getDeviceSubClass() {
        return deviceSubClass;
    }

    /**
     * Leaves out protocol, power, serial, speed and USB version. A null field prints as "null",
     * for example "vid=null".
     */
    @Override
    public String toString() {
        return "SysBusUsbDevice{path=" + devicePath + ", bus=" + busNumber + ", dev=" + deviceNumber
                + ", vid=" + vid + ", pid=" + pid + ", class=" + serviceClass + ", subClass=" + deviceSubClass
                + ", product=" + reportedProductName + ", vendor=" + reportedVendorName + "}";
    }

    /**
     * Each setter stores one value and returns the same builder, so calls can be chained. Calling
     * a setter again for the same field replaces the earlier value. build() can be called more
     * than once, and each call makes a new, separate device from the values set so far.
     */
    public static class Builder {
        private String devicePath;
        private String busNumber;
        private String deviceNumber;
        private String serviceClass;
        private String deviceProtocol;
        private String deviceSubClass;
        private String maxPower;
        private String pid;
        private String reportedProductName;
        private String reportedVendorName;
        private String serialNumber;
        private String speed;
        private String vid;
        private String usbVersion;

        public Builder withDevicePath(String devicePath) {
            this.devicePath = devicePath;
            return this;
        }

        public Builder withBusNumber(String busNumber) {
            this.busNumber = busNumber;
            return this;
        }

        public Builder withDeviceNumber(String deviceNumber) {
            this.deviceNumber = deviceNumber;
            return this;
        }

        public Builder withServiceClass(String serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder withDeviceProtocol(String deviceProtocol) {
            this.deviceProtocol = deviceProtocol;
            return this;
        }

        public Builder withDeviceSubClass(String deviceSubClass) {
            this.deviceSubClass = deviceSubClass;
            return this;
        }

        public Builder withMaxPower(String maxPower) {
            this.maxPower = maxPower;
            return this;
        }

        public Builder withPid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder withReportedProductName(String reportedProductName) {
            this.reportedProductName = reportedProductName;
            return this;
        }

        public Builder withReportedVendorName(String reportedVendorName) {
            this.reportedVendorName = reportedVendorName;
            return this;
        }

        public Builder withSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder withSpeed(String speed) {
            this.speed = speed;
            return this;
        }

        public Builder withVid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder withUsbVersion(String usbVersion) {
            this.usbVersion = usbVersion;
            return this;
        }

        public SysBusUsbDevice build() {
            return new SysBusUsbDevice(this);
        }
    }
}
