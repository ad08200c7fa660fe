/*
 * Wraps a user board as a Chat whose id is the board's id.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.model.Chat;

/**
 * A chat backed by the user's binder.
 */
public class ChatImpl implements Chat {
    private final UserBoard userBinder;

    public ChatImpl(UserBoard userBinder) {
        this.userBinder = userBinder;
    }

    public UserBoard getUserBinder() {
        return userBinder;
    }

    @Override
    public String getId() {
        return userBinder == null ? null : userBinder.getBoardId();
    }
}
