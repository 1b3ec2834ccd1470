package com.netease.nimlib.util.storage;

/**
 * Stand-in for the IM SDK's internals (absent here): the kinds of folders the IM SDK keeps files in.
 */
public enum StorageType {
    TYPE_LOG("log");

    final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }
}
