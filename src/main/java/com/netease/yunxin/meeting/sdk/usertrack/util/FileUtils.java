/*
 * Static file helpers used by the tracking SDK. Two helpers delete paths, recursively for
 * directories. forceMkdir creates a directory or throws. Two helpers check paths: getDownloadDir
 * resolves the external cache directory, and isNotEmpty tests for a file or a non-empty directory.
 * shrink trims an oversized file down to its tail through a temporary copy, and writeFile copies a
 * stream into a fresh file. LogUtil calls shrink before it opens its log file for appending.
 */
package com.netease.yunxin.meeting.sdk.usertrack.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * 文件读写辅助类
 */
public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * 关闭文件流
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件或文件夹及文件夹里面的文件
     *
     * @param path 文件或文件夹
     */
    public static void deleteFile(File path) {
        // Recursion is depth-first: children are deleted before their parent directory.
        if (!path.exists()) { // 判断是否待删除目录是否存在
            return;
        }
        if (path.isFile() || path.list().length == 0) { // 如果是文件或者 下面没有子目录 直接删除
            path.delete();
        } else {
            for (String fileName : path.list()) { // 如果下面还有文件
                File file = new File(path, fileName);
                deleteFile(file);
            }
            // The directory is listed again because a child that could not be deleted keeps it
            // non-empty. In that case the directory is left in place and nothing is reported.
            if (path.list().length == 0) {
                path.delete();
            }
        }
    }

    /**
     * Null or empty lists do nothing. Each path may name a file or a directory tree.
     */
    public static void deleteFiles(List<String> filePaths) {
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                deleteFile(file);
            }
        }
    }

    public static void forceMkdir(File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                String message = "File " + directory + " exists and is not a directory. Unable to create directory.";
                throw new IOException(message);
            }
        } else if (!directory.mkdirs() && !directory.isDirectory()) {
            String message = "Unable to create directory " + directory;
            throw new IOException(message);
        }
    }

    /**
     * 获取下载目录
     */
    public static String getDownloadDir(Context context) {
        // Returns null when there is no external cache directory or its canonical path cannot be
        // resolved. Callers must handle null.
        String downloadPath = null;
        try {
            if (context.getExternalCacheDir() != null) {
                downloadPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDownloadDir IOException e = " + e.getMessage());
        }
        return downloadPath;
    }

    /**
     * 判断文件是否存在或文件夹是否非空
     *
     * @param path 文件路径名称
     * @return true 不为空 false 空
     */
    public static boolean isNotEmpty(String path) {
        // A regular file counts as present. Any other path counts only if list() returns at least
        // one entry. A missing path gives a null listing and returns false.
        File file = new File(path);
        if (file.isFile()) {
            return file.exists();
        } else {
            String[] list = file.list();
            return list != null && list.length > 0;
        }
    }

    /**
     * 文件超过 maxSize 时只保留末尾 reservedSize 字节
     */
    public static void shrink(String filePath, int maxSize, int reservedSize) {
        // Example: with maxSize 1000, reservedSize 500 and a 1200-byte file, reading starts at
        // byte 700. The last 500 bytes are copied to "<path>_tmp", the original is deleted and the
        // copy is renamed into its place. Files shorter than maxSize are left untouched.
        File desFile = new File(filePath);
        if (desFile.length() < maxSize) {
            return;
        }
        if (desFile.length() > Integer.MAX_VALUE) {
            desFile.delete();
        } else {
            File fileTemp = new File(filePath + "_tmp");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(desFile);
                fos = new FileOutputStream(fileTemp);
                FileChannel inCh = fis.getChannel();
                // transferFrom reads from the source channel's current position, so this seek
                // decides which bytes are kept.
                inCh.position(desFile.length() - reservedSize);
                FileChannel outCh = fos.getChannel();
                outCh.transferFrom(fis.getChannel(), 0, reservedSize);
            } catch (Exception e) {
                e.printStackTrace();
                // The output stream is closed before the partial temp file is deleted. The close
                // in finally is then a harmless second call.
                close(fos);
                fileTemp.delete();
            } finally {
                close(fis);
                close(fos);
            }
            // The swap happens only when a temp copy exists and the original could be removed.
            // Otherwise the original remains, and a temp file may remain too.
            if (fileTemp.exists() && desFile.delete()) {
                fileTemp.renameTo(desFile);
            }
        }
    }

    /**
     * 将流保存至文件
     *
     * @param inputStream    流
     * @param targetFilePath 保存文件路径
     * @return 是否写入成功
     */
    public static boolean writeFile(InputStream inputStream, String targetFilePath) {
        // Returns false for an empty path or any exception during the copy. Any existing file at
        // the target is deleted first, and missing parent directories are created. The input
        // stream is closed in every case after the target file is created, so callers must not
        // reuse it.
        if (TextUtils.isEmpty(targetFilePath)) {
            return false;
        }
        File file = new File(targetFilePath);
        if (file.exists()) {  //如果已经存在,删除旧文件
            file.delete();
        }
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            //创建一个缓冲区
            byte[] buf = new byte[1024];
            //每次读取的字节数
            int len = 0;
            //循环将输入流读入到缓冲区当中，len 为 -1 表示已读完
            while ((len = inputStream.read(buf)) != -1) {
                //将缓冲区的数据写入目标文件
                fos.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "writeFile Exception e = " + e.getMessage());
        } finally {
            //关闭输入流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
