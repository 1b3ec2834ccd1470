/*
 * Extracts a zip archive into a directory, and builds zip archives from one or more paths,
 * recursing into folders. unZip resolves each entry to a canonical path and throws on any entry
 * that lands outside the destination. The zip methods open one ZipOutputStream, let zipFiles add
 * every file under each source path as an entry named by its file name alone, and close the stream
 * even when adding fails.
 */
package com.netease.yunxin.tv.meeting.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 解压
     *
     * @param zipFile 要解压的的zip文件名         包含路径
     * @param destDir 解压后zip文件所放的目录
     * @throws Exception
     */

    public static void unZip(String zipFile, String destDir) throws Exception {
        try (ZipInputStream inZip =
                     new ZipInputStream(
                             new BufferedInputStream(new FileInputStream(zipFile)))) {
            // 条目必须位于目标目录内
            String destPath = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;

            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a slash, which is stripped; for example, "img/"
                    // becomes "img".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(destDir + File.separator + szName);
                    if (!folder.getCanonicalPath().startsWith(destPath)) {
                        throw new IOException("Illegal zip entry: " + zipEntry.getName());
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(destDir + File.separator + szName);
                    if (!file.getCanonicalPath().startsWith(destPath)) {
                        throw new IOException("Illegal zip entry: " + szName);
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // An existing file is kept by createNewFile, but FileOutputStream then
                    // truncates it, so its content is replaced.
                    file.createNewFile();
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        byte[] buffer = new byte[1024];
                        int readLen;
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each file gets only its own bytes.
                        while ((readLen = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, readLen);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        }
    }

    /**
     * 压缩单个文件
     *
     * @param srcFile  要压缩的文件名（含路径）
     * @param destFile 要压缩到的目标zip文件名（含路径）
     * @throws Exception
     */

    public static void zip(String srcFile, String destFile) throws Exception {
        // The output file is created or truncated before any source is read.
        ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        try {
            zipFiles(srcFile, outZip);
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * 压缩多个文件
     *
     * @param srcFiles 要压缩的多个文件列表
     * @param destFile 要压缩到的目标zip文件名（含路径）
     * @throws Exception
     */

    public static void zip(Collection<String> srcFiles, String destFile) throws Exception {
        // All sources share one stream; two files with the same name in different folders give
        // duplicate entry names, which ZipOutputStream rejects with a ZipException.
        ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        try {
            for (String srcFile : srcFiles) {
                zipFiles(srcFile, outZip);
            }
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * 递归压缩文件
     *
     * @param srcPathName  srcFile可能是文件也可能是文件夹
     * @param zipOutStream 压缩文件输出流
     * @throws Exception 抛出异常
     */
    public static void zipFiles(String srcPathName, ZipOutputStream zipOutStream) throws Exception {

        File file = new File(srcPathName);
        // 判断是否是文件
        if (file.isFile()) {
            // 创建ZIP实体,并添加进压缩包
            ZipEntry zipEntry = new ZipEntry(file.getName());
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                zipOutStream.putNextEntry(zipEntry);
                int count;
                byte[] buffer = new byte[1024 * 4];
                while ((count = inputStream.read(buffer)) != -1) {
                    zipOutStream.write(buffer, 0, count);
                }
                // 关闭流并释放资源
                zipOutStream.closeEntry();
            } finally {
                inputStream.close();
            }
        } else {
            // 如果是文件夹
            String fileList[] = file.list();
            // list returns null for a missing path or I/O error and an empty array for an empty
            // folder; both add nothing, so empty folders get no entry.
            if (fileList == null || fileList.length < 1) {
                return;
            }
            for (String fileName : fileList) {
                zipFiles(srcPathName + File.separator + fileName, zipOutStream);
            }
        }
    }

}
