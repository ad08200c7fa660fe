package com.belrazo.sdk.common;

/**
 * Outcome of an asynchronous SDK call.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String message);
}
