// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

/** The pending result of an asynchronous IM call. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
