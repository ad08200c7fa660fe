package com.belrazo.sdk.chat.model;

/**
 * A chat (binder) as the SDK hands it to the host app.
 */
public interface Chat {
    String getId();
}
