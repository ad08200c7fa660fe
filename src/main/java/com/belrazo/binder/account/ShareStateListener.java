package com.belrazo.binder.account;

import com.belrazo.meetsdk.MeetComponent.ShareState;

/**
 * What the live meet session shares: chat, audio, video, screen or a file.
 */
public interface ShareStateListener {
    void onShareStarted(ShareState state);

    void onShareStopped(ShareState state);
}
