// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib.sdk;

/** A pending transfer that can be abandoned; an aborted call reports nothing. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
