/*
 * Declares what the in-meet screen can ask of its presenter: queries that return the current meet
 * state, and commands that start or stop audio, video, recording, sharing and the lock. The screen
 * is handed over through setView as a MeetView. The presenter's input type is Void, so it is built
 * with no data of its own.
 */
package com.belrazo.binder.ui.meet;

import android.media.projection.MediaProjection;
import android.net.Uri;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.common.sharing.SharedContent;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.recording.RecordingSession;

import java.util.List;

/**
 * The in-meet screen's presenter: the running meet's audio, video, sharing, recording and lock as
 * the screen (MeetView) asks for them.
 */
public interface MeetPresenter extends Presenter<MeetView, Void> {

    /**
     * Void has no instances, so null is the only value a caller can pass here and to attach.
     */
    void init(Void data);

    void attach(Void data);

    void setView(MeetView view);

    void onViewResumed();

    Roster getMyRoster();

    boolean isHost();

    boolean isMeetLocked();

    void lockMeet();

    void unlockMeet();

    boolean isAudioConnected();

    boolean isAudioEnabled();

    boolean isVideoEnabled();

    void startVoip(boolean muted);

    void leaveAudio();

    void muteSelf();

    void unmuteSelf();

    void muteAll();

    void startVideo(int cameraId);

    void stopVideo();

    boolean isRecording();

    /**
     * Gives the recording session's state, where isRecording gives only a yes or no.
     */
    RecordingSession.State getRecordingState();

    void startRecording();

    void pauseRecording();

    void stopRecording();

    boolean isMySharing();

    boolean isPageSharing();

    boolean isScreenSharing();

    void startScreenShare(MediaProjection mediaProjection);

    /**
     * Screen and page sharing stop through a callback, so their outcome arrives later rather than
     * as a return value.
     */
    void stopScreenShare(MeetCallback<Void> callback);

    void stopPageShare(MeetCallback<Void> callback);

    void stopSharing(boolean stopService);

    void startWhiteboard(String title);

    void shareLink(String text, String url);

    void shareFile(String name);

    void shareNote(String name, String content);

    void shareMessage(SharedContent.ChatMessage message, String roomId);

    void shareDocuments(String text, List<Document2> files);

    void shareUri(Uri uri);

    void shareAgentFile(AgentDevice agent, FileItem file);

    void sharePages(SharedContent.PageGroup pages);

    void openChat();

    void sendDtmf(String dtmf);

    void endCall();

    void endOrLeaveMeet();
}
