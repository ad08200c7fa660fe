package com.belrazo.sdk.chat.model;

/**
 * A to-do as the SDK hands it to the host app.
 */
public interface Todo {
    Chat getChat();
}
