package com.belrazo.sdk.common;

/**
 * Called when something happens that the host app wants to know about.
 */
public interface EventListener<T> {
    void onEvent(T data);
}
