package com.netease.nimlib.util.storage;

import com.netease.nimlib.SdkContext;

import java.io.File;

/**
 * Stand-in for the IM SDK's internals (absent here): the IM SDK's folders, under
 * SDKOptions.sdkStorageRootPath (else under the app's files folder).
 */
public class StorageUtil {

    public static String getDirectoryPath(StorageType type) {
        String root = SdkContext.getOptions() != null ? SdkContext.getOptions().sdkStorageRootPath : null;
        if (root == null) {
            root = new File(SdkContext.getContext().getFilesDir(), "nim").getPath();
        }
        File dir = new File(root, type.folder);
        dir.mkdirs();
        return dir.getPath();
    }
}
