package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.sdk.chat.model.ChatMember;

/**
 * A chat member backed by the binder's member entity.
 */
public class ChatMemberImpl implements ChatMember {
    private final BoardUser member;

    public ChatMemberImpl(BoardUser member) {
        this.member = member;
    }

    public BoardUser getMember() {
        return member;
    }
}
