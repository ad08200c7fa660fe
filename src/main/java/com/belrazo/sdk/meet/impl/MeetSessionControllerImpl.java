package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;

/**
 * The SDK's controller of one running meet, registered with ActionListenerManager under the
 * meet's session id and "MeetSessionController"; the meet screens read its configuration.
 */
public class MeetSessionControllerImpl {
    private final MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    private ActionListener<Void> moreFilesActionListener;

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }
}
