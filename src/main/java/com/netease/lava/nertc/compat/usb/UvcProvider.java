/*
 * Enumerates attached USB devices and picks one that looks like a camera, returning its
 * vendor/product IDs as a UvcDevice or null. UvcProviderSysApi takes a snapshot of Android's
 * UsbManager device list, and UvcProviderShell takes one from SysBusUsbManager. Each snapshot is
 * taken once in the constructor and never refreshed, so a new provider is needed to see devices
 * attached later. In both, countUsbDevice counts every device in the snapshot, not only cameras,
 * and both test devices against USB class codes.
 */
package com.netease.lava.nertc.compat.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.usb.shell.SysBusUsbDevice;
import com.netease.lava.nertc.compat.usb.shell.SysBusUsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UVC设备提供者，枚举USB设备并从中挑选摄像头
 */
public abstract class UvcProvider {

    public UvcProvider() {

    }

    /**
     * 默认选择设备
     * @return uvc device
     */
    public abstract UvcDevice pickOne();

    /**
     * 获取当前设备中的所有数量
     * @return 设备数量
     */
    public abstract int countUsbDevice();


    public static class UvcProviderSysApi extends UvcProvider {

        //底层系统USB设备连接列表
        public HashMap<String, android.hardware.usb.UsbDevice> devices = null;

        /**
         * If the lookup fails or the service is missing, devices stays null, which makes the count
         * 0 and pickOne return null.
         */
        public UvcProviderSysApi(Context context) {
            super();

            try {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    devices = usbManager.getDeviceList();
                } else {
                    devices = null;
                }
            } catch (Exception ex) {
                devices = null;
                Trace.e("UvcProvider", "usbManager.getDeviceList() error");
            }
        }


        /**
         * 从usb.UsbDevice根据DeviceClass和InterfaceClass判断是否是摄像头
         */
        private boolean isUVCDevice(UsbDevice usbDevice) {
            int deviceClass = usbDevice.getDeviceClass();
            // The device class must be misc, video or per-interface. After that, any interface of
            // video or audio class qualifies, so a per-interface device with only an audio
            // interface also passes.
            if (deviceClass != UsbConstants.USB_CLASS_MISC && deviceClass != UsbConstants.USB_CLASS_VIDEO && deviceClass != UsbConstants.USB_CLASS_PER_INTERFACE) {
                return false;
            }
            for (int count = usbDevice.getInterfaceCount(), i = 0; i < count; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO || usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    return true;
                }
            }
            return false;
        }

        /* 是否是音频设备 */
        private boolean isUAMDevice(UsbDevice usbDevice) {
            // Matches a per-interface device that has at least one audio-class interface.
            if (usbDevice.getDeviceClass() != UsbConstants.USB_CLASS_PER_INTERFACE) {
                return false;
            }
            for (int count = usbDevice.getInterfaceCount(), i = 0; i < count; i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 获取当前设备中的所有数量
         * @return 设备数量
         */
        @Override
        public int countUsbDevice() {
            return devices != null ? devices.size() :0;
        }

        @Override
        public UvcDevice pickOne() {
            int uvcCount = countUsbDevice();
            // A zero count also covers a null devices map before the loop below dereferences it.
            if (uvcCount == 0) {
                return null;
            }

            List<UsbDevice> cameraDevice = new ArrayList<>();
            for (UsbDevice device : devices.values()) {
                if (!isUVCDevice(device)) {
                    continue;
                }
                cameraDevice.add(device);
            }

            UvcDevice result = null;
            // The first candidate that also passes isUAMDevice wins; otherwise the first candidate
            // is used. Example: a video-only camera A and a camera B with video and audio
            // interfaces give B. HashMap iteration order decides which one is "first".
            if (!cameraDevice.isEmpty()) {
                // This loop variable shadows the devices field inside the loop.
                for (UsbDevice devices : cameraDevice) {
                    if (isUAMDevice(devices)) {
                        result = new UvcDevice(devices);
                        return result;
                    }
                }
                result = new UvcDevice(cameraDevice.get(0));
            }

            return result;
        }
    }

    public static class UvcProviderShell extends UvcProvider {

        //底层系统USB设备连接列表
        public final Map<String, SysBusUsbDevice> devices;

        /**
         * Any exception from enumeration leaves devices null, so the count is 0 and pickOne
         * returns null.
         */
        public UvcProviderShell() {
            SysBusUsbManager usbManager = new SysBusUsbManager();
            Map<String, SysBusUsbDevice> result = null;
            try {
                result = usbManager.getUsbDevices();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            devices = result;
        }

        /**
         * 根据设备的class和subclass判断是否是摄像头
         */
        private boolean isUVCDevice(SysBusUsbDevice device) {
            // The class strings are parsed as hex. An empty or null string, which the factory
            // yields when a property file is missing, throws during parsing and the device is
            // rejected.
            String serviceClassStr = device.getServiceClass();
            String deviceSubClassStr = device.getDeviceSubClass();
            int serviceClass = 0;
            int deviceSubClass = 0;
            try {
                serviceClass = Integer.parseInt(serviceClassStr, 16);
                deviceSubClass = Integer.parseInt(deviceSubClassStr, 16);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            // A camera needs a service class of misc or video and a device subclass of exactly 2.
            if (serviceClass != UsbConstants.USB_CLASS_MISC
                    && serviceClass != UsbConstants.USB_CLASS_VIDEO) {
                return false;
            }

            if (deviceSubClass == 2) {
                return true;
            }

            return false;
        }

        /**
         * 获取当前设备中的所有数量
         * @return 设备数量
         */
        @Override
        public int countUsbDevice() {
            return devices != null ? devices.size() :0;
        }

        @Override
        public UvcDevice pickOne() {
            int uvcCount = countUsbDevice();
            if (uvcCount == 0) {
                return null;
            }

            // Returns the first match in the map's iteration order, or null when no device
            // matches.
            for (SysBusUsbDevice device : devices.values()) {
                if (!isUVCDevice(device)) {
                    continue;
                }
                return new UvcDevice(device.getVid(), device.getPid());
            }
            return null;
        }
    }
}
