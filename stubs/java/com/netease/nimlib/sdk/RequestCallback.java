package com.netease.nimlib.sdk;

/**
 * Stand-in for the IM SDK (absent here): the result of an IM request, called on the main thread.
 */
public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
