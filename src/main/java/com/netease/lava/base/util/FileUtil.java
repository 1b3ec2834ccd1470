package com.netease.lava.base.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the file at path (under dir when dir is given) with its missing parent directories.
     * True when the file exists afterwards.
     */
    public static boolean createFilePath(String dir, String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = dir == null ? new File(path) : new File(dir, path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
