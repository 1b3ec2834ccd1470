package com.netease.lava.nertc.base;

import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.encrypt.MD5;

import java.io.File;
import java.util.List;

public class CommonUtil {

    /**
     * Name of the per-app-key folder: the md5 of the key, so the key itself never shows in a path.
     * Null without a key.
     */
    public static String getAppKeyFileName(String appKey) {
        if (StringUtils.isEmpty(appKey)) {
            return null;
        }
        return MD5.md5(appKey);
    }

    public static void deleteFiles(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
    }
}
