package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import app.meet.call.CallSession;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LiveSessionInteractorImpl;
import com.belrazo.binder.account.LiveSessionListener;
import com.belrazo.binder.account.ParticipantListener;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.KeyValueEntry;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallControllerImpl;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Camera;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.SessionRoster;
import com.belrazo.meetsdk.share.ShareSession;
import com.belrazo.meetsdk.video.VideoSession;
import com.belrazo.binder.ui.meet.video.view.VideoWindow;
import com.belrazo.core.audio.AudioRouter;
import android.graphics.Bitmap;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.meetsdk.config.MeetConfig.StartOptions;
import com.belrazo.meetsdk.recording.RecordingSession;
import com.belrazo.meetsdk.session.SessionProvider.StartMeetParams;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The one meet this client is in at a time. Starting, joining, leaving and inviting go to the core
 * through the live session (START_MEET, JOIN_MEET, LEAVE_MEET, MEET_INVITE_IN_MEET); the media
 * choices are kept here for the meet screen, which hands them to the meet SDK. Calls (1:1 and PBX)
 * go through the call controller, which starts or joins the meet behind the call.
 */
public class MeetManager {
    private static final String TAG = "MeetManager";

    private static MeetManager instance;
    private static Application application;

    private LiveSessionInteractorImpl session;
    private final CallControllerImpl callController = new CallControllerImpl();
    private String sessionId;
    private String meetTitle;
    private boolean audioOn = true;
    private boolean videoOn;
    /** The name a guest (no one signed in) joins under. */
    private String guestName;
    private long expireTime;
    private boolean callMode;
    private final MeetChat chatProvider = new MeetChat();
    private long startTime;
    private boolean meetViewVisible;
    private boolean autoStart;
    private AudioRouter proximityMonitor;
    /** The meet SDK's recording of this meet (null: never started). */
    private RecordingSession.State recordingState;
    /** My camera's video in the meet (null: my video is off). */
    private VideoSession videoSession;

    /** The states a join goes through; WAITING is the host's waiting room. */
    public enum JoinState {
        JOINING, WAITING, JOINED
    }

    public interface SessionCallback {
        void onStarted(String sessionKey);

        void onStartFailed(int errorCode, String message);
    }

    public interface MeetStateCallback {
        void onStateChanged(JoinState state);

        void onSessionKey(String sessionKey);

        void onJoinFailed(int errorCode, String message);
    }

    /** The audio that joins right after the meet does. */
    public interface JoinCallback {
        void onSuccess();

        void onFailure(MeetError error);
    }

    public static void init(Application app) {
        application = app;
    }

    public static synchronized MeetManager getInstance() {
        if (instance == null) {
            instance = new MeetManager();
        }
        return instance;
    }

    /** True while this client is in a meet (started or joined, not yet left). */
    public static boolean isMeetInProgress() {
        return instance != null && !TextUtils.isEmpty(instance.sessionId);
    }

    public static boolean isCurrentMeet(String sessionKey) {
        return isMeetInProgress() && !TextUtils.isEmpty(sessionKey) && sessionKey.equals(instance.sessionId);
    }

    /** The microphone is held by a meet with audio on. */
    public static boolean isAudioInUse() {
        return isMeetInProgress() && instance.audioOn;
    }

    /** The meet restrictions are read from the meet's own tags (getTagValue). */
    public static boolean useLocalRestrictions() {
        return isMeetInProgress();
    }

    private LiveSessionInteractorImpl session() {
        if (session == null) {
            session = new LiveSessionInteractorImpl();
            session.init(SdkProvider.getSdkService(), sessionEvents, participantEvents);
        }
        return session;
    }

    /** The live session's events, passed on to the meet event bus (MeetManager2). */
    private final LiveSessionListener sessionEvents = new LiveSessionListener() {
        @Override
        public void onTimeElapsed(long timeInSeconds) {
        }

        @Override
        public void onSessionExpired() {
        }

        @Override
        public void onLockStateChanged() {
        }

        @Override
        public void onSessionUpdated() {
        }

        @Override
        public void onSessionReady(String sessionKey) {
        }

        @Override
        public void onSessionEnded() {
            release();
            MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(257));
        }

        @Override
        public void onDisconnected() {
            MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(265));
        }

        @Override
        public void onReconnectingTimeout() {
            MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(266));
        }

        @Override
        public void onReconnected() {
            MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(264));
        }

        @Override
        public void onRecordStateChanged(int state) {
        }
    };

    private final ParticipantListener participantEvents = new ParticipantListener() {
        @Override
        public void onParticipantAdded(Participant participant) {
            post(1025, participant);
        }

        @Override
        public void onParticipantUpdated(Participant participant) {
            post(1026, participant);
        }

        @Override
        public void onParticipantRemoved(Participant participant) {
            post(1027, participant);
        }

        @Override
        public void onPresenterChanged() {
        }

        @Override
        public void onHostChanged() {
        }

        private void post(int type, Participant participant) {
            if (participant instanceof Roster) {
                MeetManager2.dispatchEvent(new MeetManager2.RosterEvent(type, (Roster) participant));
            }
        }
    };

    public String getSessionId() {
        return sessionId;
    }

    public String getMeetTitle() {
        return meetTitle;
    }

    public boolean isHost() {
        return isMeetInProgress() && session().isHost();
    }

    public boolean isPresenter() {
        return isMeetInProgress() && session().isPresenter();
    }

    public List<Participant> getParticipants() {
        if (!isMeetInProgress()) {
            return new ArrayList<>();
        }
        return session().getParticipants();
    }

    /** The value of one of the meet's tags (MEET_WITHOUT_AUDIO, ...), or defValue. */
    public String getTagValue(String name, String defValue) {
        Board board = isMeetInProgress() ? session().getSession() : null;
        if (board != null && board.getTags() != null) {
            for (KeyValueEntry tag : board.getTags()) {
                if (name.equals(tag.getName())) {
                    return tag.getValue();
                }
            }
        }
        return defValue;
    }

    /** A call (1:1 or PBX) runs as a meet in call mode. */
    public void applyMeetFlags(boolean callMode, boolean videoOn) {
        this.callMode = callMode;
        this.videoOn = videoOn;
    }

    /** Turns the meet's audio on or off. */
    public void setAudioEnabled(boolean enabled) {
        this.audioOn = enabled;
    }

    /** A key tone in a PBX call; the tones are the meet SDK's telephony, not available here. */
    public void sendDtmf(char key) {
        Log.d(TAG, "sendDtmf key={}", key);
    }

    /** A 1:1 call becomes a meet others can join. */
    public void switchCallToMeet(Callback<Void> callback) {
        callMode = false;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void setMediaEnabled(boolean audioOn, boolean videoOn) {
        this.audioOn = audioOn;
        this.videoOn = videoOn;
    }

    public boolean isAudioConnected() {
        return isAudioInUse();
    }

    public boolean hasActiveCall() {
        return isMeetInProgress();
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Refuses a new meet or call while one is going on: shows why and returns that message;
     * null means the caller may go on.
     */
    public String checkMeetPreconditions(MXAlertDialog.AlertDialogListener listener) {
        if (!isMeetInProgress()) {
            return null;
        }
        String msg = BinderSdkManager.getLocalizedString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress);
        MXAlertDialog.show(application != null ? application : BinderSdkManager.getAppContext(), msg, listener);
        return msg;
    }

    public void startMeetSession(String topic, String agenda, SessionCallback callback) {
        startMeetSession(topic, agenda, null, videoOn, callback);
    }

    public void startMeetSession(String topic, String agenda, String boardId, boolean videoOn, SessionCallback callback) {
        startMeetSession(topic, agenda, boardId, false, videoOn, callback);
    }

    /**
     * Starts a meet with the topic, in the given binder when boardId is set. The session key
     * reaches the callback once the core has started it.
     */
    public void startMeetSession(final String topic, String agenda, String boardId, boolean isRetry,
                                 boolean videoOn, final SessionCallback callback) {
        Log.d(TAG, "startMeetSession topic={} boardId={} retry={}", topic, boardId, isRetry);
        this.videoOn = videoOn;
        StartMeetParams params = new StartMeetParams();
        params.topic = topic;
        params.meetBinderId = boardId;
        params.isCall = callMode;
        session().startMeet(params, new Callback<String>() {
            @Override
            public void onCompleted(String key) {
                afterReply(new Runnable() {
                    @Override
                    public void run() {
                        onSessionStarted(topic);
                        if (callback != null) {
                            callback.onStarted(sessionId);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onStartFailed(errorCode, message);
                }
            }
        });
    }

    /** Starts the meet a scheduled binder holds; the audio joins when joinCallback is given. */
    public void startScheduledMeet(final UserBoard meet, StartOptions options,
                                   final SessionCallback callback, final JoinCallback joinCallback) {
        final String topic = options != null && !TextUtils.isEmpty(options.topic) ? options.topic : meet.getName();
        StartMeetParams params = new StartMeetParams();
        params.topic = topic;
        params.userBoard = meet;
        params.meetBinderId = meet.getBoardId();
        params.isCall = callMode;
        session().startMeet(params, new Callback<String>() {
            @Override
            public void onCompleted(String key) {
                afterReply(new Runnable() {
                    @Override
                    public void run() {
                        onSessionStarted(topic);
                        if (callback != null) {
                            callback.onStarted(sessionId);
                        }
                        if (joinCallback != null) {
                            joinCallback.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onStartFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Starts a meet from the options (its topic, the binder it runs in); the audio joins when the
     * options ask for it and joinCallback is given.
     */
    public void startSessionAfterPermissions(StartOptions options, String agenda, boolean videoOn,
                                             final SessionCallback callback, final JoinCallback joinCallback) {
        final boolean joinAudio = options.autoJoinAudio;
        setMediaEnabled(joinAudio, videoOn);
        startMeetSession(options.topic, agenda, options.boardId, videoOn, new SessionCallback() {
            @Override
            public void onStarted(String sessionKey) {
                if (callback != null) {
                    callback.onStarted(sessionKey);
                }
                if (joinAudio && joinCallback != null) {
                    joinCallback.onSuccess();
                }
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
                if (callback != null) {
                    callback.onStartFailed(errorCode, message);
                }
            }
        });
    }

    public void joinMeetByKey(String sessionKey, MeetStateCallback callback, JoinCallback joinCallback) {
        joinMeetByKey(sessionKey, audioOn, callback, joinCallback);
    }

    /**
     * Joins the meet with this key. The state goes JOINING, then JOINED with the session key, or
     * the failure's code and message (a wrong key is refused by the core).
     */
    public void joinMeetByKey(final String sessionKey, boolean audioOn, final MeetStateCallback callback,
                              final JoinCallback joinCallback) {
        this.audioOn = audioOn;
        if (callback != null) {
            callback.onStateChanged(JoinState.JOINING);
        }
        String name = guestName != null ? guestName : AppSession.getInstance().getCurrentUser() != null
                ? AppSession.getInstance().getCurrentUser().getName() : null;
        guestName = null;
        session().joinMeet(sessionKey, name, new Callback<String>() {
            @Override
            public void onCompleted(String key) {
                afterReply(new Runnable() {
                    @Override
                    public void run() {
                        onSessionStarted(null);
                        if (TextUtils.isEmpty(sessionId)) {
                            sessionId = sessionKey;
                        }
                        if (callback != null) {
                            callback.onStateChanged(JoinState.JOINED);
                            callback.onSessionKey(sessionId);
                        }
                        if (joinCallback != null) {
                            joinCallback.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "joinMeetByKey key={} failed: {} {}", sessionKey, errorCode, message);
                if (callback != null) {
                    callback.onJoinFailed(errorCode, message);
                }
            }
        });
    }

    /** A guest join (no one signed in): the guest is named in the meet by the name given. */
    public void joinSessionAnonymously(String sessionKey, String name, MeetStateCallback callback) {
        guestName = name;
        joinMeetByKey(sessionKey, audioOn, callback, null);
    }

    /** Leaves the meet (the host ends it) and forgets it; with no meet this completes at once. */
    public void leaveMeetGracefully(final ResultCallback<Void> callback) {
        if (!isMeetInProgress()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        if (session().isHost()) {
            session().endMeet(forget(callback, true));
        } else {
            session().leaveMeet(forget(callback, false));
        }
    }

    /** Ends the meet for everyone, then forgets it. */
    public void endMeet(ResultCallback<Void> callback) {
        if (!isMeetInProgress()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        session().endMeet(forget(callback, true));
    }

    /** After leaving: the meet is forgotten; when this client ended it, that is told as the meet's end (257). */
    private Callback<Boolean> forget(final ResultCallback<Void> callback, final boolean ended) {
        return new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                release();
                if (ended) {
                    MeetManager2.dispatchEvent(new MeetManager2.MeetSubscribeEvent(257));
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(new MeetError(errorCode, message));
                }
            }
        };
    }

    /** Invites the invitees into the running meet. */
    public void inviteInvitees(InviteesVO invitees, String greetings, final MeetCallback<Void> callback) {
        if (invitees == null) {
            return;
        }
        inviteUsersToMeet(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(),
                invitees.getTeamIds(), invitees.getGroups(), greetings, callback == null ? null : new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        callback.onFailed(error);
                    }
                });
    }

    /** Invites by email, user id, org unique id (per org) and team into the running meet. */
    public void inviteUsersToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds,
                                  List<String> teamIds, Map<String, List<String>> orgUniqueIds, String greetings,
                                  final ResultCallback<Void> callback) {
        if (!isMeetInProgress()) {
            return;
        }
        session().inviteToMeet(emails, userIds, uniqueIds, teamIds, orgUniqueIds, greetings, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(new MeetError(errorCode, message));
                }
            }
        });
    }

    /** A 1:1 call to the user, as a meet with autostart. */
    public void startAudioCall(String topic, User user, CallConfig.MeetOptions options, ApiCallback<CallSession> callback) {
        UserBoard board = options != null ? options.board : null;
        callMode = true;
        callController.startCall(board, user, topic, options, callback);
    }

    public void joinAudioCall(Meet meet, ApiCallback<CallSession> callback) {
        callMode = true;
        callController.joinCall(meet, callback);
    }

    /**
     * Shares the screen in the running meet. Screen capture is the meet SDK's, which is not
     * available here: the listener hears it failed.
     */
    public void startScreenShare(String target, ResultCallback<Void> listener) {
        if (listener != null) {
            listener.onFailed(new MeetError(-1, "screen share is not available"));
        }
    }

    /** Logs a tap of the meet screen (its "[UserAction]..." lines). */
    public static void logUserAction(String action) {
        Log.i(TAG, action);
    }

    public boolean isCallMode() {
        return callMode;
    }

    public Board getMeetBoard() {
        return isMeetInProgress() ? session().getSession() : null;
    }

    public Roster getMyRoster() {
        return isMeetInProgress() ? (Roster) session().getMyRoster() : null;
    }

    /** The meet's participants as the session lists them. */
    public List<SessionRoster> getRosters() {
        List<SessionRoster> rosters = new ArrayList<>();
        for (Participant participant : getParticipants()) {
            if (participant instanceof SessionRoster) {
                rosters.add((SessionRoster) participant);
            }
        }
        return rosters;
    }

    /** The meet's id (its binder) for the meet screen; answered from the running session. */
    public void requestMeetInfo(com.belrazo.binder.account.ResultCallback callback) {
        if (!isMeetInProgress()) {
            callback.onFailure(404, "no meet in progress");
            return;
        }
        callback.onSuccess(session().getBinderId(), sessionId, meetTitle);
    }

    /** When the meet's time started counting (0: not yet). */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setMeetViewVisible(boolean visible) {
        this.meetViewVisible = visible;
    }

    public boolean isMeetViewVisible() {
        return meetViewVisible;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /** Speaker, earpiece and proximity sensor of the meet's audio; made with the meet screen. */
    public AudioRouter getProximityMonitor() {
        return proximityMonitor;
    }

    /** The meet screen is up: its audio routing starts (speaker on for a meet, off for a call). */
    public void onMeetViewCreated() {
        if (proximityMonitor == null && application != null) {
            proximityMonitor = new AudioRouter(application, true, callMode);
            proximityMonitor.start(!callMode);
        }
    }

    /** The host's meet screen is ready (its auto-starts done). */
    public void notifyHostReady() {
        Log.i(TAG, "notifyHostReady sessionId={}", sessionId);
    }

    /** Pages or a screen shared in the meet (by anyone). */
    public boolean isSharingActive() {
        return isMeetInProgress() && (session().isFileSharing() || session().isScreenSharing());
    }

    /** This client shares: the presenter with something shared. */
    public boolean isShareStarted() {
        return isSharingActive() && isPresenter();
    }

    public boolean hasSharedContent() {
        return isMeetInProgress() && session().getPages() != null && !session().getPages().isEmpty();
    }

    /** Anyone may share (not only the presenter): the meet's tag. */
    public boolean isSharingOpenToAll() {
        return "true".equals(getTagValue("MEET_SHARING_OPEN_TO_ALL", "false"));
    }

    /** Locations shared in the meet; the meet SDK's location sharing is not available here. */
    public List<Object> getLocationShares() {
        return new ArrayList<>();
    }

    public boolean isAutoStartScreenShare() {
        return autoStart && "true".equals(getTagValue("MEET_AUTO_START_SCREEN_SHARE", "false"));
    }

    /** Audio through a phone line (dial-in); the meet SDK's telephony is not available here. */
    public boolean isPhoneAudioActive() {
        return false;
    }

    public boolean isDialInAvailable() {
        return false;
    }

    /** The meet SDK's video: my camera's session while my video is on (no video windows here). */
    public boolean isVideoSessionActive() {
        return getVideoSession() != null;
    }

    public boolean isMyVideoStarted() {
        return isVideoSessionActive() && videoOn;
    }

    public VideoSession getVideoSession() {
        return videoSession;
    }

    public VideoWindow getVideoWindow() {
        return null;
    }

    /** The meet SDK's share sessions (screen, pages) and the shared screen's last frame: none here. */
    public ShareSession getScreenShareSession() {
        return null;
    }

    public ShareSession getPageShareSession() {
        return null;
    }

    public Bitmap getScreenSnapshot() {
        return null;
    }

    /** The meet SDK's chat of the running meet (LiveChatFragment), or null out of a meet. */
    public ChatProvider getChatProvider() {
        return isMeetInProgress() ? chatProvider : null;
    }

    public void joinChat() {
        if (isMeetInProgress()) {
            chatProvider.join();
        }
    }

    /** The binder of the meet with this key (USER_QUERY_USERBOARD_BY_MEET_KEY). */
    public void retrieveMeetBinder(String sessionKey, boolean refresh, Callback<UserBoard> callback) {
        new BinderRepositoryImpl().queryMeet(sessionKey, callback);
    }

    public boolean isMeetLocked() {
        return isMeetInProgress() && session().isLocked();
    }

    /** Locks the meet (no one else may join) or unlocks it, through the core (MEET_LOCK, MEET_UNLOCK). */
    public void setMeetLocked(boolean locked, Callback<Void> callback) {
        if (!isMeetInProgress()) {
            callback.onError(404, "no meet in progress");
        } else if (locked) {
            session().lockMeet(callback);
        } else {
            session().unlockMeet(callback);
        }
    }

    /** Pages are shared (by anyone). */
    public boolean isPageSharing() {
        return isMeetInProgress() && session().isFileSharing();
    }

    /** A screen is shared (by anyone). */
    public boolean isScreenSharing() {
        return isMeetInProgress() && session().isScreenSharing();
    }

    public void stopPageSharing(Callback<Void> callback) {
        if (!isMeetInProgress()) {
            callback.onCompleted(null);
            return;
        }
        session().stopPageSharing(callback);
    }

    /**
     * Joins (or leaves, with joined false) the meet's VoIP audio. The audio itself is the meet
     * SDK's, a device here: my roster records the state (None out of VoIP, else Mute or Unmute).
     */
    public Roster setVoipState(boolean joined, boolean muted) {
        Roster me = getMyRoster();
        if (me != null) {
            me.setAudioComponentStatus(!joined ? Participant.AudioStatus.None
                    : muted ? Participant.AudioStatus.Mute : Participant.AudioStatus.Unmute);
        }
        return me;
    }

    /** The host mutes every other participant who is in the VoIP audio. */
    public void muteAll() {
        for (Participant participant : getParticipants()) {
            if (participant instanceof Roster && !participant.isMyself() && ((Roster) participant).isVoipJoined()) {
                ((Roster) participant).setAudioComponentStatus(Participant.AudioStatus.Mute);
            }
        }
    }

    public RecordingSession.State getRecordingState() {
        return recordingState;
    }

    /** The meet SDK's recording (a device here): the state it was last set to. */
    public void setRecordingState(RecordingSession.State state) {
        this.recordingState = state;
    }

    /**
     * Starts my video from this camera; false when the device has no such camera. The camera's
     * picture is the meet SDK's (a device here): the session records which camera is on.
     */
    public boolean startVideo(int cameraId) {
        if (cameraId < 0 || !isMeetInProgress()) {
            return false;
        }
        final Camera camera = new Camera(cameraId, cameraId == MXCamerasUtil.getFrontCameraId()
                ? Camera.Facing.Front : Camera.Facing.Back);
        videoSession = new VideoSession() {
            @Override
            public Camera getCurrentCamera() {
                return camera;
            }
        };
        videoOn = true;
        return true;
    }

    public void stopVideo() {
        videoSession = null;
        videoOn = false;
    }

    /**
     * The meet's chat: the messages are the comments of the meet's binder in the core (the running
     * meet's session follows them too). Joining loads them and follows those added (a long
     * RETRIEVE_LIST); a message sent is created there (CREATE_COMMENT); new ones are told to the
     * chat's listeners (MeetManager2 event 2058).
     */
    private class MeetChat extends ChatProvider {
        private final List<com.belrazo.meetsdk.ChatMessage> messages = new ArrayList<>();
        private String binderId;
        private String requestId;

        @Override
        public void join() {
            final String meetBinderId = session().getBinderId();
            if (meetBinderId == null || meetBinderId.equals(binderId)) {
                return;
            }
            binderId = meetBinderId;
            messages.clear();
            requestId = UUID.randomUUID().toString();
            Request request = new Request("RETRIEVE_LIST");
            request.setRequestId(requestId);
            request.setBinderId(meetBinderId);
            request.setSubscribe(true);
            request.put("property", "comments");
            SdkService.RequestCallback listener = new SdkService.RequestCallback() {
                @Override
                public void onRequest(Response response, String tag) {
                    onResponse(response, tag);
                }

                @Override
                public void onResponse(Response response, String tag) {
                    List<ResponseData> items = response.isSuccess() && response.getData() != null
                            ? response.getData().getDataList("comments") : null;
                    if (items == null || !meetBinderId.equals(binderId)) {
                        return;
                    }
                    List<com.belrazo.meetsdk.ChatMessage> loaded = new ArrayList<>();
                    for (ResponseData item : items) {
                        if (!"DELETE".equals(item.getString("operation"))) {
                            loaded.add(new Comment(SdkProvider.getSdkService(), meetBinderId, item.getString("id")));
                        }
                    }
                    added(loaded);
                }
            };
            SdkProvider.getSdkService().registerSubscribeListener(requestId, listener);
            SdkProvider.getSdkService().send(request);
        }

        @Override
        public List<com.belrazo.meetsdk.ChatMessage> getMessages() {
            return new ArrayList<>(messages);
        }

        @Override
        public void sendMessage(String message, final com.belrazo.meetsdk.ApiCallback<Void> callback) {
            final String meetBinderId = session().getBinderId();
            Request request = new Request("CREATE_COMMENT");
            request.setRequestId(UUID.randomUUID().toString());
            request.setBoardId(meetBinderId);
            request.put("text", message);
            SdkProvider.getSdkService().requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response response, String tag) {
                    if (!response.isSuccess()) {
                        if (callback != null) {
                            callback.onFailed(new MeetError(response.getErrorCode(), response.getErrorMessage()));
                        }
                        return;
                    }
                    if (meetBinderId != null && meetBinderId.equals(binderId)) {
                        List<com.belrazo.meetsdk.ChatMessage> sent = new ArrayList<>();
                        sent.add(new Comment(SdkProvider.getSdkService(), meetBinderId,
                                response.getData().getString("comment_id")));
                        added(sent);
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        }

        private void added(List<com.belrazo.meetsdk.ChatMessage> items) {
            // a message sent here is heard again from the list
            for (com.belrazo.meetsdk.ChatMessage known : messages) {
                for (Iterator<com.belrazo.meetsdk.ChatMessage> it = items.iterator(); it.hasNext(); ) {
                    if (((Comment) known).getId().equals(((Comment) it.next()).getId())) {
                        it.remove();
                    }
                }
            }
            if (items.isEmpty()) {
                return;
            }
            messages.addAll(items);
            MeetManager2.dispatchEvent(new MeetManager2.Event(2058, items));
        }

        void leave() {
            if (requestId != null) {
                SdkProvider.getSdkService().unregisterLongRequest(requestId);
                requestId = null;
            }
            binderId = null;
            messages.clear();
        }
    }

    public void release() {
        chatProvider.leave();
        sessionId = null;
        recordingState = null;
        videoSession = null;
        callMode = false;
        meetTitle = null;
        expireTime = 0;
        startTime = 0;
        if (proximityMonitor != null) {
            proximityMonitor.stop();
            proximityMonitor = null;
        }
        // The ended meet's session is let go (a next meet starts a fresh one); it is cleaned up once,
        // though the end is heard both from the core's event and from the end request's reply.
        if (session != null) {
            session.cleanup();
            session = null;
        }
    }

    /**
     * The live session hands its callback the reply before it reads the session from it, so what
     * follows a start or join runs once that reply is done, ahead of the updates queued meanwhile
     * (the meet is current when its first roster update arrives).
     */
    private static void afterReply(Runnable next) {
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(next);
    }

    private void onSessionStarted(String topic) {
        sessionId = session().getSessionId();
        Board board = session().getSession();
        meetTitle = board != null ? board.getName() : topic;
    }
}
