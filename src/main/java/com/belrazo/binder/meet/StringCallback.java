/*
 * Callback receiving a single string value through onValue.
 */
package com.belrazo.binder.meet;

public interface StringCallback {

    public void onValue(String value);
}
