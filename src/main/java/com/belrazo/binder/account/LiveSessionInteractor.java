/*
 * Declares the operations on one live meet session and has no code of its own. Queries such as
 * isHost, getParticipants or getSharingPage answer at once from the session's current state.
 * Actions that change the session, such as start, join, leave, end, lock and changes of host or
 * presenter, answer later through a Callback or ResultCallback. init hands over the SdkService and
 * the session and participant listeners, while page and share-state listeners are added through
 * their own methods.
 */
package com.belrazo.binder.account;

import app.config.SdkService;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionProvider.StartMeetParams;

import java.util.List;
import java.util.Map;

/**
 * The live meet session as the core sees it: start, join, leave and end, its participants, host
 * and presenter, shared pages and files, lock and recording.
 */
public interface LiveSessionInteractor {
    boolean isPresenter();

    boolean isFileSharing();

    boolean isScreenSharing();

    Board getSession();

    Participant getMyRoster();

    String getSessionId();

    boolean hasOtherJoinedParticipant();

    List<BaseEntity> getPages();

    boolean isChatStarted();

    boolean isFlexible();

    List<Document2> getFiles();

    boolean hasActiveAudioVideo();

    boolean isOtherVideoStarted();

    Participant getPresenterRoster();

    Participant getHostRoster();

    int getRecordingStatus();

    void cleanup();

    List<Participant> getParticipants();

    /**
     * Answers through a Callback<Boolean> rather than a plain completion, like the other host and
     * presenter changes.
     */
    void reclaimHost(Callback<Boolean> callback);

    boolean isUCMeet();

    boolean isLocked();

    String getBinderId();

    boolean isHost();

    BinderPage getSharingPage();

    void stopPageSharing(Callback<Void> callback);

    void switchToMeet(Callback<Void> callback);

    void fetchRecordingUrl(Callback<String> callback);

    void retrievePages(Callback<List<BaseEntity>> callback);

    /**
     * Gives the implementation its SdkService and the two listeners it reports session and
     * participant events to.
     */
    void init(SdkService sdk, LiveSessionListener sessionListener, ParticipantListener participantListener);

    void lockMeet(Callback<Void> callback);

    void setPresenterTo(Participant participant, Callback<Boolean> callback);

    void unlockMeet(Callback<Void> callback);

    void startMeet(StartMeetParams param, Callback<String> callback);

    /**
     * Looks a participant up by roster id; getParticipantByOrder does the same by a numeric order.
     */
    Participant getParticipant(String rosterId);

    void addPageListener(PageListener listener);

    void postServerLog(String tag, String message);

    void removePageListener(PageListener listener);

    void setVideoStatus(String page, int status, long timestamp, Callback<Void> callback);

    void deleteFiles(List<Document2> files, Callback<Void> callback);

    void setSelfAsPresenter(boolean grabOnIdle, Callback<Boolean> callback);

    void setHostTo(Participant participant, Callback<Boolean> callback);

    Participant getParticipantByOrder(long order);

    BinderPage getPageById(String pageId);

    /**
     * Invitees come in separate groups: emails, unverified entries, ids, team ids, and unverified
     * entries keyed by a second string, plus one greeting text.
     */
    void inviteToMeet(List<String> emails, List<String> unverified, List<String> ids, List<String> teamIds, Map<String, List<String>> crossOrgUnverified, String greetings, Callback<Void> callback);

    void addListener(ShareStateListener listener);

    void endMeet(Callback<Boolean> callback);

    void leaveMeet(Callback<Boolean> callback);

    void joinMeet(String meetId, String name, Callback<String> callback);

    /**
     * Unlike fetchRecordingUrl, which answers through a Callback<String>, this reports through a
     * ResultCallback.
     */
    void requestRecordingUrl(ResultCallback callback);

    void expelUser(Roster target, Callback<Void> callback);

    void switchToPage(String pageId, Callback<Void> callback);
}
