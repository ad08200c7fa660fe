/*
 * Callback that receives a single string identifier value.
 */
package com.belrazo.binder.meet;

public interface IdCallback {

    public void onId(String value);
}
