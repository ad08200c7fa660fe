package com.belrazo.sdk.meet.impl;

import android.view.View;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;

/**
 * The SDK's controller of one running meet, registered with ActionListenerManager under the
 * meet's session id and "MeetSessionController"; the meet screens read its configuration.
 */
public class MeetSessionControllerImpl {
    private final MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    private ActionListener<Void> moreFilesActionListener;
    /*
     * The embedding app's hooks into the meet screen (invite, leave, share files, a second-factor
     * check before sharing, floating view, the audio and speaker buttons); the meet screen uses its
     * own dialogs and menus where one is not set.
     */
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ApiCallback<View> onAudioButtonCreatedCallback;
    private ApiCallback<View> onSpeakerButtonCreatedCallback;

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public ApiCallback<View> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    public ApiCallback<View> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }
}
