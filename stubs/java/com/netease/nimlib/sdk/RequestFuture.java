package com.netease.nimlib.sdk;

import com.netease.nimlib.NimCore;

/**
 * Stand-in for the IM SDK (absent here): the pending result of an IM request; the callback gets it
 * on the main thread, also when set after the result came.
 */
public class RequestFuture<T> {

    private RequestCallback<T> callback;
    private boolean done;
    private T result;
    private int code;
    private Throwable exception;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    public synchronized void success(T result) {
        finish(result, 200, null);
    }

    public synchronized void failed(int code) {
        finish(null, code, null);
    }

    public synchronized void exception(Throwable exception) {
        finish(null, 0, exception);
    }

    private void finish(T result, int code, Throwable exception) {
        if (done) {
            return;
        }
        done = true;
        this.result = result;
        this.code = code;
        this.exception = exception;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        RequestCallback<T> cb = callback;
        T r = result;
        int c = code;
        Throwable e = exception;
        NimCore.post(() -> {
            if (e != null) {
                cb.onException(e);
            } else if (c == 200) {
                cb.onSuccess(r);
            } else {
                cb.onFailed(c);
            }
        });
    }
}
