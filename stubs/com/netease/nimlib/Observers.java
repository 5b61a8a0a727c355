// Stands in for the NetEase IM SDK (com.netease.nimlib), which cannot be had: part of the in-process IM service.
package com.netease.nimlib;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The observers registered for one kind of event. */
final class Observers<T> {
    private final List<Observer<T>> list = new CopyOnWriteArrayList<Observer<T>>();

    void set(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Calls the observers registered now; used on the main thread. */
    void fire(T event) {
        for (Observer<T> o : list) {
            o.onEvent(event);
        }
    }

    /** Hands the event to the main thread. */
    void post(final T event) {
        NimCore.post(new Runnable() {
            @Override
            public void run() {
                fire(event);
            }
        });
    }

    void clear() {
        list.clear();
    }
}
