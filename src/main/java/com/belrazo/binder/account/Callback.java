package com.belrazo.binder.account;

/**
 * Result of an async request. At most one method is called per reply, and a Void result arrives as
 * null.
 */
public interface Callback<T> {

    /**
     * On request is successfully completed.
     * @param data The callback data
     */
    public void onCompleted(T data);

    /**
     * Error message callback.
     * @param errorCode The error code
     * @param errorMessage The error message
     */
    public void onError(int errorCode, String errorMessage);
}
