/*
 * Presents the running meet to a MeetView. State is read on demand from the MeetManager singleton
 * and MeetPermissions, and user actions are forwarded to MeetManager, or to the call session when
 * one was given; the outcome is then pushed to the view. initialize must run before events can
 * arrive: it subscribes once on the MeetManager2 bus and, only with a call session, on the default
 * EventBus, and cleanup undoes both. Bus handlers reach the view only through a main-thread
 * handler. Outside attachView every view call is null-checked, because the view may be detached at
 * any time.
 */
package com.belrazo.binder.ui.meet;

import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.account.BoardPageController;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.PageController;
import com.belrazo.binder.common.sharing.SharedContent;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.SvgAnnotation;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.meetsdk.recording.RecordingSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.meet.call.CallSession;
import app.meet.call2.CallMeetSession;

/**
 * The in-meet screen's presenter over the running meet (MeetManager) and the meet SDK: VoIP audio
 * (join, mute, unmute, mute all, leave), video, recording, lock, sharing state, chat and leaving.
 * The meet's events (participants, the meet ending) come from the MeetManager2 bus; a call's end
 * (callSession set) from the call's EventBus events. Every change is told to the MeetView.
 */
public class MeetControllerImpl implements MeetPresenter, EntityListProvider {
    private static final String TAG = "MeetControllerImpl";

    /**
     * Null for a plain meet. When set, leaving the meet hangs it up, DTMF keys go to it, and its
     * call state is pushed to a newly attached view.
     */
    protected final CallSession callSession;
    protected MeetView view;
    /**
     * Bound to the main looper, so runnables posted from bus callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the result of the latest getChildEntities fetch; the atomic reference makes the
     * callback's write visible to the caller's read.
     */
    private final AtomicReference<List<SvgAnnotation>> elements = new AtomicReference<>();
    /**
     * Set by initialize and cleared by cleanup, so the presenter subscribes and unsubscribes at
     * most once each.
     */
    private boolean registered;
    /** Chat messages that came while the chat was closed. */
    private int unreadChats;

    public MeetControllerImpl(CallSession callSession) {
        this.callSession = callSession;
    }

    /**
     * init, attach and initialize all lead to the same registration, which runs only once.
     */
    @Override
    public void init(Void data) {
        initialize(data);
    }

    @Override
    public void attach(Void data) {
        initialize(data);
    }

    @Override
    public void initialize(Void data) {
        // A repeat call, such as init followed by attach, returns here, so the presenter is not
        // subscribed a second time.
        if (registered) {
            return;
        }
        registered = true;
        MeetManager2.register(this);
        // Call-state events come over the default EventBus and are needed only with a call
        // session; cleanup checks the same condition when it unsubscribes.
        if (callSession != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setView(MeetView view) {
        attachView(view);
    }

    @Override
    public void attachView(MeetView view) {
        // The view has seen none of the earlier pushes, so it is first given the meet's current
        // id, link, host role, lock, audio and recording state.
        this.view = view;
        MeetManager meet = MeetManager.getInstance();
        view.setCallId(meet.getSessionId());
        Board board = meet.getMeetBoard();
        if (board != null) {
            view.setMeetLink(board.getMeetUrl());
        }
        view.onHostStateChanged(isHost());
        view.setLockIndicatorVisible(isMeetLocked());
        view.setAudioButtonStatus(getMyRoster());
        // Only a running recording is pushed; a paused or stopped one leaves the view's recording
        // state untouched.
        if (isRecording()) {
            view.setRecordingState(MeetSession.RecordingStatus.Started);
        }
        if (callSession != null) {
            view.onCallStateChanged(callSession.getCallState());
        }
        // Only a CallMeetSession carries a Call; with any other session, or none, no callee name
        // is set here.
        Call call = callSession instanceof CallMeetSession ? ((CallMeetSession) callSession).getCall() : null;
        if (call != null) {
            // a PBX call's screen names its other side as its call log does (CallPresenter: a 1:1 meet call's)
            view.setCalleeName(call.getDisplayName());
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (registered) {
            registered = false;
            MeetManager2.unregister(this);
            if (callSession != null) {
                EventBus.getDefault().unregister(this);
            }
        }
        // The view is dropped even if initialize never ran.
        view = null;
    }

    @Override
    public void onViewResumed() {
        if (view != null) {
            view.setAudioButtonStatus(getMyRoster());
            view.setLockIndicatorVisible(isMeetLocked());
        }
    }

    /** Participants entering, changing (their audio) and leaving. */
    @Subscribe
    public void onRosterEvent(final MeetManager2.RosterEvent event) {
        // The view is checked inside the runnable, because it may be detached between the post and
        // the run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                view.onParticipantsChanged();
                // Only the user's own roster updates the audio button; changes to other
                // participants only refresh the list.
                if (event.roster != null && event.roster.isMyself()) {
                    view.setAudioButtonStatus(event.roster);
                }
            }
        });
    }

    /** The meet ended (257) for everyone. */
    @Subscribe
    public void onMeetEvent(MeetManager2.MeetSubscribeEvent event) {
        // Any other meet event type is dropped without posting.
        if (event.getEventType() == 257) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onMeetEnded();
                    }
                }
            });
        }
    }

    /** In-meet chat messages (2058): counted on the chat button while the chat is closed. */
    @Subscribe
    public void onChatEvent(final MeetManager2.Event event) {
        // Filtered before posting: events of another type, or whose data is not a List, never
        // reach the main thread.
        if (event.getType() != 2058 || !(event.data instanceof List)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                // Every message in the batch counts: a batch of 3 on top of 2 unread shows 5.
                unreadChats += ((List<?>) event.data).size();
                try {
                    view.setChatBadge(unreadChats);
                } catch (MeetView.ChatBadgeException e) {
                    // If the view rejects the badge, the count is reset to zero, so the next batch
                    // starts counting afresh.
                    unreadChats = 0;
                }
            }
        });
    }

    /** The UC call behind the screen ended. */
    @org.greenrobot.eventbus.Subscribe
    public void onCallStateEvent(CallManager.CallStateEvent event) {
        // Only ENDED is forwarded; the UC call's other connection states are not shown.
        if (event.getState() == CallManager.ConnectionState.ENDED) {
            notifyCallState(CallState.ENDED);
        }
    }

    /**
     * Posting lets subclasses such as CallPresenter call this from bus callbacks; the view is
     * checked when the runnable runs.
     */
    protected void notifyCallState(final CallState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onCallStateChanged(state);
                }
            }
        });
    }

    @Override
    public Roster getMyRoster() {
        return MeetManager.getInstance().getMyRoster();
    }

    @Override
    public boolean isHost() {
        return MeetManager.getInstance().isHost();
    }

    @Override
    public boolean isMeetLocked() {
        return MeetManager.getInstance().isMeetLocked();
    }

    @Override
    public void lockMeet() {
        setMeetLocked(true);
    }

    @Override
    public void unlockMeet() {
        setMeetLocked(false);
    }

    /**
     * The lock indicator changes only after MeetManager reports success. On failure the indicator
     * keeps its old state and the view gets the error.
     */
    private void setMeetLocked(final boolean locked) {
        MeetManager.getInstance().setMeetLocked(locked, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.setLockIndicatorVisible(locked);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "setMeetLocked locked={} failed: {} {}", locked, errorCode, message);
                if (view != null) {
                    view.onLockFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public boolean isAudioConnected() {
        Roster me = getMyRoster();
        // Audio counts as connected through either VoIP or telephony; with no roster the answer is
        // false.
        return me != null && (me.isVoipJoined() || me.isTelephonyJoined());
    }

    @Override
    public boolean isAudioEnabled() {
        return MeetPermissions.isVoIPAllowed();
    }

    @Override
    public boolean isVideoEnabled() {
        return MeetPermissions.isVideoAllowed();
    }

    @Override
    public void startVoip(boolean muted) {
        // setVoipState returns the new roster directly, so the progress is hidden as soon as it
        // returns.
        if (view != null) {
            view.showVoiceProgress();
        }
        setVoipState(true, muted);
        if (view != null) {
            view.hideVoiceProgress();
        }
    }

    @Override
    public void leaveAudio() {
        setVoipState(false, false);
    }

    @Override
    public void muteSelf() {
        setVoipState(true, true);
    }

    /** An attendee may unmute only where the meet allows it; the host always may. */
    @Override
    public void unmuteSelf() {
        // For example, an attendee in a meet that forbids attendee unmute gets a 403 and stays
        // muted; the host skips this check.
        if (!isHost() && !MeetPermissions.isUnmuteByAttendeeAllowed()) {
            if (view != null) {
                view.onRequestFailed(403, "unmute is not allowed");
            }
            return;
        }
        setVoipState(true, false);
    }

    private void setVoipState(boolean joined, boolean muted) {
        // MeetManager returns the user's roster after the change, and that roster drives the audio
        // button.
        Roster me = MeetManager.getInstance().setVoipState(joined, muted);
        if (view != null) {
            view.setAudioButtonStatus(me);
        }
    }

    @Override
    public void muteAll() {
        // A non-host is ignored silently, with no error shown.
        if (!isHost()) {
            return;
        }
        MeetManager.getInstance().muteAll();
        if (view != null) {
            view.onParticipantsChanged();
        }
    }

    @Override
    public void startVideo(int cameraId) {
        // When startVideo returns false for this camera id, the view gets a 404 failure and is not
        // told of a video join.
        if (!MeetManager.getInstance().startVideo(cameraId)) {
            if (view != null) {
                view.onRequestFailed(404, "no camera");
            }
            return;
        }
        if (view != null) {
            view.onVideoJoined();
        }
    }

    @Override
    public void stopVideo() {
        MeetManager.getInstance().stopVideo();
        if (view != null) {
            view.onVideoLeft();
        }
    }

    @Override
    public boolean isRecording() {
        RecordingSession.State state = getRecordingState();
        // PAUSED does not count as recording, so pauseRecording does nothing on a recording that
        // is already paused.
        return state == RecordingSession.State.STARTED || state == RecordingSession.State.RESUMED;
    }

    @Override
    public RecordingSession.State getRecordingState() {
        return MeetManager.getInstance().getRecordingState();
    }

    /** Starts the recording, or resumes a paused one; only where the meet and the plan allow it. */
    @Override
    public void startRecording() {
        if (!MeetPermissions.isRecordingAllowed()) {
            if (view != null) {
                view.onRecordingFailed(403, "recording is not allowed");
            }
            return;
        }
        // PAUSED becomes RESUMED, and any other state (including STOPPED or null) becomes STARTED;
        // either way the view sees Started.
        MeetManager.getInstance().setRecordingState(getRecordingState() == RecordingSession.State.PAUSED
                ? RecordingSession.State.RESUMED : RecordingSession.State.STARTED);
        if (view != null) {
            view.setRecordingState(MeetSession.RecordingStatus.Started);
        }
    }

    @Override
    public void pauseRecording() {
        if (!isRecording()) {
            return;
        }
        MeetManager.getInstance().setRecordingState(RecordingSession.State.PAUSED);
        if (view != null) {
            view.setRecordingState(MeetSession.RecordingStatus.Paused);
        }
    }

    @Override
    public void stopRecording() {
        // There is nothing to stop when there is no recording state or it is already STOPPED; a
        // PAUSED recording can still be stopped.
        if (getRecordingState() == null || getRecordingState() == RecordingSession.State.STOPPED) {
            return;
        }
        MeetManager.getInstance().setRecordingState(RecordingSession.State.STOPPED);
        if (view != null) {
            view.setRecordingState(MeetSession.RecordingStatus.None);
        }
    }

    @Override
    public boolean isMySharing() {
        return MeetManager.getInstance().isShareStarted();
    }

    @Override
    public boolean isPageSharing() {
        return MeetManager.getInstance().isPageSharing();
    }

    @Override
    public boolean isScreenSharing() {
        return MeetManager.getInstance().isScreenSharing();
    }

    @Override
    public void startScreenShare(MediaProjection mediaProjection) {
        // On success the view hears of the share and the sharing button is turned on. On failure
        // the view gets both the MeetError and its code and message.
        MeetManager.getInstance().startScreenShare(MeetManager.getInstance().getSessionId(), new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onScreenShareStarted();
                    view.updateSharingButton(true);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.onMeetError(error);
                    view.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /** No screen capture runs here (the meet SDK's, a device): there is nothing to stop. */
    @Override
    public void stopScreenShare(MeetCallback<Void> callback) {
        if (view != null) {
            view.onSharingEnded();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void stopPageShare(final MeetCallback<Void> callback) {
        // The view and the caller's callback hear the outcome only when MeetManager answers; a
        // failure is wrapped in a MeetError for the MeetCallback.
        MeetManager.getInstance().stopPageSharing(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onFileShareEnded();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.onRequestFailed(errorCode, message);
                }
                if (callback != null) {
                    callback.onFailed(new MeetError(errorCode, message));
                }
            }
        });
    }

    @Override
    public void stopSharing(boolean stopService) {
        // Each kind of share is stopped only if it is active, and both are stopped with no
        // callback. The button is turned off at once, without waiting for the page share's answer.
        if (isScreenSharing()) {
            stopScreenShare(null);
        }
        if (isPageSharing()) {
            stopPageShare(null);
        }
        if (view != null) {
            view.updateSharingButton(false);
        }
    }

    /**
     * Content shared into the meet is shown by the meet SDK's page share, which is not available
     * here (MeetManager has no page share session): the screen hears the request failed.
     */
    private void shareNotAvailable(String what) {
        // Every share method and startWhiteboard end here: nothing is sent, and the argument only
        // labels the log line. The view gets code -1.
        Log.w(TAG, "share {}: page sharing is not available in this meet", what);
        if (view != null) {
            view.onRequestFailed(-1, "sharing is not available");
        }
    }

    @Override
    public void startWhiteboard(String title) {
        shareNotAvailable(title);
    }

    @Override
    public void shareLink(String text, String url) {
        shareNotAvailable(url);
    }

    @Override
    public void shareFile(String name) {
        shareNotAvailable(name);
    }

    @Override
    public void shareNote(String name, String content) {
        shareNotAvailable(name);
    }

    @Override
    public void shareMessage(SharedContent.ChatMessage message, String roomId) {
        shareNotAvailable(roomId);
    }

    @Override
    public void shareDocuments(String text, List<Document2> files) {
        shareNotAvailable(text);
    }

    @Override
    public void shareUri(Uri uri) {
        // String.valueOf keeps a null uri from throwing; it is logged as "null".
        shareNotAvailable(String.valueOf(uri));
    }

    @Override
    public void shareAgentFile(AgentDevice agent, FileItem file) {
        // A null file logs a null name instead of throwing.
        shareNotAvailable(file != null ? file.getName() : null);
    }

    @Override
    public void sharePages(SharedContent.PageGroup pages) {
        shareNotAvailable("pages");
    }

    /** The chat is open: the meet's chat is joined and nothing is unread any more. */
    @Override
    public void openChat() {
        // The count is cleared whether or not the badge update succeeds; a rejected badge is only
        // logged.
        MeetManager.getInstance().joinChat();
        unreadChats = 0;
        if (view != null) {
            try {
                view.setChatBadge(0);
            } catch (MeetView.ChatBadgeException e) {
                Log.w(TAG, "openChat: {}", e.getMessage());
            }
        }
    }

    /** Key tones of a phone call (a UC call's session). */
    @Override
    public void sendDtmf(String dtmf) {
        if (callSession == null || dtmf == null) {
            return;
        }
        // Each character goes to the session as its own key, in order, so "12#" sends 1, then 2,
        // then #.
        for (char key : dtmf.toCharArray()) {
            callSession.setAudio(key);
        }
    }

    /** Hangs up the call (or leaves the meet when there is no call). */
    @Override
    public void endCall() {
        if (callSession != null) {
            // No callback is given, so unlike endOrLeaveMeet this path does not itself tell the
            // view that the meet ended.
            callSession.hangup(null);
        } else {
            endOrLeaveMeet();
        }
    }

    /** The host ends the meet, anyone else leaves it; the screen then quits. */
    @Override
    public void endOrLeaveMeet() {
        if (callSession != null) {
            // With a call, the meet is left by hanging up; on success the view hears onMeetEnded,
            // and on failure it gets the error.
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    onLeft();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onLeaveFailed(errorCode, message);
                }
            });
            return;
        }
        // Without a call, MeetManager leaves the meet, and its result goes through the same two
        // handlers.
        MeetManager.getInstance().leaveMeetGracefully(new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onLeft();
            }

            @Override
            public void onFailed(MeetError error) {
                onLeaveFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * Both leave paths end here on success; MeetFragment answers onMeetEnded by finishing its
     * activity.
     */
    private void onLeft() {
        if (view != null) {
            view.onMeetEnded();
        }
    }

    private void onLeaveFailed(int errorCode, String message) {
        Log.w(TAG, "endOrLeaveMeet failed: {} {}", errorCode, message);
        if (view != null) {
            view.onRequestFailed(errorCode, message);
        }
    }

    /** The annotations of a shared page, for its preview: those its fetch delivered on return, else null. */
    @Override
    public List<SvgAnnotation> getChildEntities(BinderPage page) {
        // A throwaway BoardPageController is made for each call, attached to the page and cleaned
        // up in either callback.
        PageController pageController = new BoardPageController();
        pageController.attach(page, null);
        // Cleared first, so annotations from an earlier call are never returned for this page.
        elements.set(null);
        pageController.fetchElements(new Callback<List<SvgAnnotation>>() {
            @Override
            public void onCompleted(List<SvgAnnotation> items) {
                elements.set(items);
                pageController.cleanup();
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.e(TAG, "getChildEntities errorCode={} message={}", errorCode, description);
                pageController.cleanup();
            }
        });
        // Returns whatever the callback has stored by now: the list only if the fetch completed
        // before fetchElements returned, otherwise null.
        return elements.get();
    }
}
