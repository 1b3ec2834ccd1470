/*
 * Turns SDK logging on or off by initializing NimLog with the log storage directory, the argument
 * 4 and SdkState.hasFlagOne().
 */
package com.netease.nimlib;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.storage.StorageType;
import com.netease.nimlib.util.storage.StorageUtil;

/**
 * sdk日志开关
 *
 */
public class SdkLogSwitch {

    public static void enableLog(boolean enable) {
        NimLog.init(enable, StorageUtil.getDirectoryPath(StorageType.TYPE_LOG), 4, SdkState.hasFlagOne());
    }
}
