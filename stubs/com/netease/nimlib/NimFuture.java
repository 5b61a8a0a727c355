// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A result that the service completes once; the callback gets it on the main thread. */
final class NimFuture<T> implements AbortableFuture<T> {
    static final int OK = 200;
    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private int code;
    private T result;

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    @Override
    public synchronized boolean abort() {
        if (done) {
            return false;
        }
        aborted = true;
        return true;
    }

    synchronized boolean isAborted() {
        return aborted;
    }

    synchronized void succeed(T value) {
        complete(OK, value);
    }

    synchronized void fail(int failCode) {
        complete(failCode, null);
    }

    private void complete(int c, T value) {
        if (done) {
            return;
        }
        done = true;
        code = c;
        result = value;
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> cb = callback;
        if (cb == null || aborted) {
            return;
        }
        callback = null;
        final int c = code;
        final T r = result;
        // Only onSuccess or onFailed is ever called in this stub; the NIM SDK's RequestCallback
        // also has onException, which this stub never invokes.
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                if (c == OK) {
                    cb.onSuccess(r);
                } else {
                    cb.onFailed(c);
                }
            }
        });
    }
}
