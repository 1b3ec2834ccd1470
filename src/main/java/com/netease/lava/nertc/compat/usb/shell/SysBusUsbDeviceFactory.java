/*
 * Builds a SysBusUsbDevice from the attribute files inside one USB device directory.
 * ContentsReader reads each property from a file under that directory, named by
 * UsbProperty.getFileName(), and trims the contents. A missing, unreadable or directory entry
 * reads as an empty string. The bus and device numbers are required; every other property may end
 * up empty.
 */
package com.netease.lava.nertc.compat.usb.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 根据USB设备目录下的属性文件创建SysBusUsbDevice
 */
public class SysBusUsbDeviceFactory {
    /**
     * 创建SysBusUsbDevice对象
     * @param usbDevideFile 设备目录，如：1-1
     * @return SysBusUsbDevice对象，总线号或设备号缺失时为null
     */
    public SysBusUsbDevice create(File usbDevideFile) {
        // The trailing separator lets ContentsReader append a file name directly.
        String devicePath = usbDevideFile.getAbsolutePath() + File.separator;
        ContentsReader reader = new ContentsReader(devicePath);

        String busNumber = reader.read(UsbProperty.BUS_NUMBER);
        String deviceNumber = reader.read(UsbProperty.DEVICE_NUMBER);
        // read never returns null, only a possibly empty string, so an empty check is enough to
        // detect a missing required file.
        if (busNumber.isEmpty() || deviceNumber.isEmpty()) {
            return null;
        }

        // Optional properties whose files are missing are passed on as empty strings.
        return new SysBusUsbDevice.Builder()
                .withDevicePath(devicePath)
                .withBusNumber(busNumber)
                .withDeviceNumber(deviceNumber)
                //以下是可选属性
                .withServiceClass(reader.read(UsbProperty.DEVICE_CLASS))
                .withDeviceProtocol(reader.read(UsbProperty.DEVICE_PROTOCOL))
                .withDeviceSubClass(reader.read(UsbProperty.DEVICE_SUBCLASS))
                .withMaxPower(reader.read(UsbProperty.MAX_POWER))
                .withPid(reader.read(UsbProperty.PID))
                .withReportedProductName(reader.read(UsbProperty.PRODUCT))
                .withReportedVendorName(reader.read(UsbProperty.MANUFACTURER))
                .withSerialNumber(reader.read(UsbProperty.SERIAL))
                .withSpeed(reader.read(UsbProperty.SPEED))
                .withVid(reader.read(UsbProperty.VID))
                .withUsbVersion(reader.read(UsbProperty.VERSION))
                .build();
    }

    public static class ContentsReader {
        /**
         * Must end with a separator, because read concatenates the file name onto it with nothing
         * in between.
         */
        public final String basePath;

        public ContentsReader(String basePath) {
            this.basePath = basePath;
        }

        /**
         * 读取设备文件信息
         * @param usbProperty 属性文件对应的枚举信息
         * @return 文件内容string
         */
        private String read(UsbProperty usbProperty) {
            String path = basePath + usbProperty.getFileName();
            File file = new File(path);
            StringBuilder stringBuilder = new StringBuilder(1000);
            // A missing path or a directory skips reading and yields an empty string.
            if (file.exists() && !file.isDirectory()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    char[] buf = new char[1024];
                    int len = 0;
                    // Only the first len characters of each chunk are appended; read returns -1 at
                    // end of file.
                    while ((len = br.read(buf)) != -1) {
                        stringBuilder.append(String.valueOf(buf, 0, len));
                        buf = new char[1024];
                    }
                } catch (FileNotFoundException e) {
                    // A read error throws away any partial content, so the caller sees the same
                    // empty string as for a missing file.
                    stringBuilder.setLength(0);
                    e.printStackTrace();
                } catch (IOException e) {
                    stringBuilder.setLength(0);
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Trimming removes surrounding whitespace such as a trailing newline, so "046d\n"
            // becomes "046d".
            return stringBuilder.toString().trim();
        }
    }
}
