/*
 * Callback interface that Event.trigger calls with the sender and its args.
 */
package com.alralor.sdk.util;

public interface EventHandler<T> {

    void onEvent(Object sender, T args);
}
