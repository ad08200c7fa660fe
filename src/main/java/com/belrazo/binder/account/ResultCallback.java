package com.belrazo.binder.account;

/**
 * Callback interface reporting success or failure.
 */
public interface ResultCallback {
    /**
     * Called on success.
     *
     * @param s1
     * @param s2
     * @param s3
     */
    void onSuccess(String s1, String s2, String s3);

    /**
     * Called on failure.
     *
     * @param i   error code
     * @param msg
     */
    void onFailure(int i, String msg);
}
