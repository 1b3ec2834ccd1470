package com.netease.yunxin.nos.sdk;

/**
 * Stand-in for the upload SDK's result callback.
 */
public interface UploadCallback {
    void onSuccess(Object user, String url);

    void onFailure(Object user, int code, String response);

    void onProgress(Object user, long current, long total);

    void onCanceled(Object user);
}
