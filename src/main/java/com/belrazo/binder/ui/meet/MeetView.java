/*
 * Lists the calls a presenter makes into the in-meet screen, each telling it of one change: the
 * meet ending, host or presenter changes, audio and video joins, sharing starting and ending,
 * recording and lock results, errors, call state and timing. Every method returns nothing, so the
 * screen only reacts. setChatBadge is the only one that can throw, and it throws a checked
 * exception.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The in-meet screen as its presenter (MeetPresenter) sees it: what the meet's state changes tell
 * the screen to show.
 */
public interface MeetView {

    /** Thrown by setChatBadge while the chat window is shown (no badge is needed then). */
    class ChatBadgeException extends Exception {
        /**
         * Takes only a message, with no underlying cause attached.
         */
        public ChatBadgeException(String message) {
            super(message);
        }
    }

    void onMeetEnded();

    void onHostChanged(boolean isHost);

    void onHostStateChanged(boolean isHost);

    void setCalleeName(String callName);

    void setCalleeAvatar(String avatarPath, String name);

    void setCallId(String text);

    void setMeetLink(String meetUrl);

    void setOrgId(String orgId);

    void setAutoStart(boolean autoStart);

    void showVoiceProgress();

    void hideVoiceProgress();

    void onVideoJoined();

    void onVideoLeft();

    void onVideoStatusChanged();

    void onSharingEnded();

    void onSaveSucceeded();

    void showMeetControl();

    void onPageShareStarted();

    void onScreenShareStarted();

    void onFileShareEnded();

    /**
     * Failures reach the screen as a numeric code plus a message, as they also do for recording
     * and lock failures.
     */
    void onRequestFailed(int errorCode, String errorMsg);

    void updateSpeakerIcon(boolean speakerOn);

    /**
     * ChatBadgeException is checked, so every caller has to catch or declare it.
     */
    void setChatBadge(int number) throws ChatBadgeException;

    void setRecordingState(MeetSession.RecordingStatus status);

    void onRecordingFailed(int errorCode, String errorMsg);

    void refreshSharingView();

    void onRoleChanged();

    void onPresenterChanged(Roster inst);

    void setLockIndicatorVisible(boolean visible);

    void onLockFailed(int errorCode, String errorMsg);

    void setSharingButtonEnabled(boolean enabled);

    void updateSharingButton(boolean shared);

    void onAudioOptionsChanged(boolean enabled);

    void setAudioButtonStatus(Roster roster);

    void onQuitMeet();

    void showErrorToast(int error);

    void onErrorMessage(int error, String errorMsg);

    void onMeetError(MeetError error);

    void showMeetError(MeetError error);

    void onCallStateChanged(CallState state);

    /**
     * The three times arrive together as long values in one call, so the screen gets join,
     * start-or-resume and end-or-pause at once.
     */
    void onMeetTimeChanged(long joinTime, long startOrResumeTime, long endOrPauseTime);

    void onParticipantsChanged();

    void onSessionUpdated();

    void switchToFloatingView();
}
