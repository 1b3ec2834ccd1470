/*
 * Packs files and folders into a zip archive and unpacks an archive into a folder. zip opens the
 * output stream and hands each source path to zipFiles, which walks directories recursively and
 * writes each regular file as one entry; finish and close then complete the archive. unZip reads
 * entries in order, creating folders and files under the target and skipping any entry whose
 * resolved path would land outside it.
 */
package com.netease.yunxin.meeting.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * 对某一目录下的文件或文件夹进行压缩
     * @param srcPath 源目录
     * @param zipPath 压缩文件路径
     */
     public static void zip(String srcPath, String zipPath) throws Exception {
        // The stream is closed in finally even when zipping throws, leaving a partial file at
        // zipPath.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            zipFiles(srcPath, out);
            out.finish();
        } finally {
            out.close();
        }
     }

    /**
     * All sources go into one archive; ZipOutputStream rejects a second entry with the same name,
     * so two sources with equal file names make the call throw.
     */
    public static void zip(Collection<String> srcPaths, String zipPath) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            for (String srcPath : srcPaths) {
                zipFiles(srcPath, out);
            }
            out.finish();
        } finally {
            out.close();
        }
    }

    /**
     * 递归压缩文件夹中的文件
     * @param srcPath 目标路径
     * @param out 输出流
     */
     public static void zipFiles(String srcPath, ZipOutputStream out) throws Exception {
        File fileOrDirectory = new File(srcPath);
        if (fileOrDirectory.isFile()) {
           // Entries carry only the file name, so folder structure is flattened: dir/a/x.txt and
           // dir/b/x.txt both map to x.txt, and the second throws ZipException as a duplicate
           // entry.
           ZipEntry zipEntry = new ZipEntry(fileOrDirectory.getName());
           // 读取源文件并写入压缩流
           BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(fileOrDirectory));
           try {
              out.putNextEntry(zipEntry);
              byte[] buffer = new byte[4096];
              int len;
              while ((len = inputStream.read(buffer)) != -1) {
                 out.write(buffer, 0, len);
              }
              out.closeEntry();
           } finally {
              inputStream.close();
           }
        } else {
            String[] list = fileOrDirectory.list();
            // A missing path, an unreadable folder or an empty folder adds nothing; empty folders
            // get no entry.
            if (list == null || list.length < 1) {
                return;
            }
            int len = list.length;
            for (int i = 0; i < len; i++) { //递归压缩文件夹下的文件
                String name = list[i];
                zipFiles(srcPath + File.separator + name, out);
            }
        }
     }

    /**
     * 解压文件
     */

    public static void unZip(String zipFileName, String targetDir) throws Exception {
        try (ZipInputStream zipInputStream =
                new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)))) {
            String rootDir = targetDir;
            // 用于校验条目不会解压到目标目录之外
            String rootCanonical = new File(rootDir).getCanonicalPath();
            ZipEntry entry = null;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                   // Drops the trailing slash of a directory entry name, so "docs/" becomes
                   // "docs".
                   name = name.substring(0, name.length() - 1);
                   File file = new File(rootDir + File.separator + name);
                   // Entries resolving outside the target, such as "../x", are skipped without
                   // error.
                   if (!isInsideDir(file, rootCanonical)) {
                       continue;
                   }
                   file.mkdirs();
                } else {
                   File file = new File(rootDir + File.separator + name);
                   if (!isInsideDir(file, rootCanonical)) {
                       continue;
                   }
                   // Parent folders are created here because a file entry can arrive before its
                   // directory entry, or without one.
                   if (!file.getParentFile().exists()) {
                     file.getParentFile().mkdirs();
                   }
                   file.createNewFile();
                   // 读取压缩数据并写入文件
                   int len;
                   // FileOutputStream truncates an existing file, so files already in the target
                   // are overwritten.
                   BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                   byte[] buffer = new byte[1024];
                   try {
                       // ZipInputStream.read returns -1 at the end of the current entry, not of
                       // the whole archive, so this copies exactly one entry.
                       while ((len = zipInputStream.read(buffer)) != -1) {
                           bufferedOutputStream.write(buffer, 0, len);
                           bufferedOutputStream.flush();
                       }
                   } finally {
                       bufferedOutputStream.close();
                   }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the appended separator keeps a sibling such
     * as /out2 from matching the root /out.
     */
    private static boolean isInsideDir(File file, String rootCanonical) throws Exception {
        String path = file.getCanonicalPath();
        return path.equals(rootCanonical) || path.startsWith(rootCanonical + File.separator);
    }
}
