package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Stand-in for the IM SDK (absent here): an observer of IM events, called on the main thread.
 */
public interface Observer<T> extends Serializable {

    void onEvent(T t);
}
