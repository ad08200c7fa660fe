/*
 * Callback receiving text messages and status codes paired with text.
 */
package com.belrazo.binder.meet;

public interface MessageCallback {
    public void onMessage(String text);
    public void onStatus(int code, String text);
}
