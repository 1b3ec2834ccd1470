package com.netease.yunxin.report.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil2 {

    /**
     * Zips the files and folders that exist (folders with their content) at the top of zipPath.
     * Null or missing paths are skipped; when none is left, no zip is written.
     */
    public static void zip(List<String> paths, String zipPath) throws Exception {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            if (path != null && new File(path).exists()) {
                files.add(new File(path));
            }
        }
        if (files.isEmpty()) {
            return;
        }

        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                zipEntry(zos, file, file.getName());
            }
        }
    }

    private static void zipEntry(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                return;
            }
            for (File child : children) {
                zipEntry(zos, child, name + "/" + child.getName());
            }
            return;
        }

        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        }
        zos.closeEntry();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
