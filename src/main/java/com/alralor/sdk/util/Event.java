package com.alralor.sdk.util;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A list of handlers called in registration order by trigger. A handler is held once however
 * often it is registered, and may unregister itself while being called.
 */
public class Event<T> {
    private final CopyOnWriteArraySet<EventHandler<T>> mHandlers = new CopyOnWriteArraySet<EventHandler<T>>();

    public void registerHandler(EventHandler<T> handler) {
        mHandlers.add(handler);
    }

    public void unRegisterHandler(EventHandler<T> handler) {
        mHandlers.remove(handler);
    }

    public void trigger(Object sender, T args) {
        for (EventHandler<T> handler : mHandlers) {
            handler.onEvent(sender, args);
        }
    }
}
