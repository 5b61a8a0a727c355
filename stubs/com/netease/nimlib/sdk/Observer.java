// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Receives events from the IM service, on the main thread. */
public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
