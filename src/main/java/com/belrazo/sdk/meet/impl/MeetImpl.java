/*
 * Exposes a meet through its user board. The id is the meet session key, the host wraps the
 * board's owner, and progress is read from the board's started and ended flags.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A meet backed by its binder.
 */
public class MeetImpl implements Meet {
    private final UserBoard userBinder;

    public MeetImpl(UserBoard userBinder) {
        this.userBinder = userBinder;
    }

    public UserBoard getUserBinder() {
        return userBinder;
    }

    @Override
    public String getID() {
        return userBinder.getMeetSessionKey();
    }

    @Override
    public User getHost() {
        return new UserImpl(userBinder.getOwner());
    }

    @Override
    public boolean isInProgress() {
        // Both flags count. A meet that has not started, or that has ended, reports false.
        return userBinder.isMeetStarted() && !userBinder.isMeetEnded();
    }
}
