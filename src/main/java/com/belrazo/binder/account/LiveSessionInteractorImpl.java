/*
 * Keeps the client side of one live meeting in step with the server through SdkService. A start or
 * join request goes out first. When it succeeds, handleSessionInfo stores the board id and meet
 * key and opens the session connection and the chat subscription, and the connection's ready event
 * then subscribes to rosters and pages. Replies and pushed updates fill shared caches (rosters,
 * pageMap with the pages list, and files) and are passed on to the session, participant,
 * share-state and page listeners. One-shot actions send a Request with a fresh UUID and report
 * through a Callback, while a nested policy decides whether diagnostic logs are posted to the
 * server; init must run before any request, and cleanup releases subscriptions and listeners.
 */
package com.belrazo.binder.account;


import com.squareup.otto.Subscribe;
import org.apache.commons.lang3.StringUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.Response.ResponseStatus;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.event.AuxEventBusHolder;
import com.belrazo.binder.event.Message2;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.KeyValueEntry;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Roster.InviteResponse;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.meetsdk.MeetComponent.ShareState;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Participant.AudioStatus;
import com.belrazo.meetsdk.Participant.VideoStatus;
import com.belrazo.meetsdk.session.SessionProvider.StartMeetParams;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is interactor to handle requests for Live Session.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private static final String TAG = LiveSessionInteractorImpl.class.getSimpleName();
    /**
     * Joined-roster positions below this value keep server logging on. With 50, indexes 0 to 49
     * log and index 50 or above turns logging off, unless the user is host or presenter.
     */
    private static final int MAX_ALLOWED_ROSTERS = 50;
    private SdkService sdk;
    private LiveSessionListener sessionListener;
    private ParticipantListener participantListener;
    private ShareStateListener shareStateListener;
    private String sessionId;
    private String binderId;
    /**
     * These three flags are set true or false only by the conference callbacks registered in
     * subscribeSessionEvents.
     */
    private boolean screenShareActive;
    private boolean videoConfActive;
    private boolean audioConfActive;
    /**
     * Replaced with a new Board each time handleSessionInfo parses a start or join reply.
     */
    private Board session;
    /**
     * Ordered list of known pages, kept in step with pageMap. getPages hands out this live list,
     * so callers see later additions and removals.
     */
    private final List<BaseEntity> pages = new ArrayList<>();
    private List<PageListener> listeners = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object. postServerLog uses it to move log sends off other threads.
     */
    private Handler handler = new Handler();
    /**
     * Known participants; every value stored here is a Roster, and the casts in other methods rely
     * on that.
     */
    private HashMap<String, Participant> rosters = new HashMap<>();
    /**
     * Created once by subscribeSessionEvents, then released and cleared by cleanup.
     */
    private MeetSessionConnection sessionConnection;
    /**
     * Last media state computed by checkMediaStatus, kept so that only false-to-true transitions
     * are reported.
     */
    private boolean videoComponentActive;
    private boolean audioComponentActive;
    /**
     * Latches true the first time comments arrive; nothing shown resets it.
     */
    private boolean chatStarted;
    /**
     * Id of the live pages subscription. It is cleared on cancel, so a repeated cancel does
     * nothing.
     */
    private String pagesRequestId;
    /**
     * Generated once in init and reused for every chat subscription and its cancellation.
     */
    private String commentsRequestId;
    /**
     * Cached by getPresenterRoster and dropped by cleanup.
     */
    private Participant presenterRoster;
    private Roster myRoster;
    private final ServerLogPolicy logPolicy = new ServerLogPolicy();
    /**
     * Id of the live roster subscription, or null when none is open.
     */
    private String rosterRequestId;

    /**
     * Decides whether server-side log posting stays on from three inputs: host, presenter, and the
     * user's position among joined rosters. Each setter changes its input only when the value
     * differs (for the index, only the first time) and then re-evaluates. Once logging has been
     * switched on, updatePolicy stops re-evaluating, so later changes cannot turn it off again.
     */
    private class ServerLogPolicy {
        /**
         * Null until the first roster count arrives. setRosterIndex ignores every later value, so
         * the index is fixed at first sight.
         */
        private Integer rosterIndex = null;
        private boolean host = false; // current user is Host or not
        private boolean presenter = false; // current user is Presenter or not
        /**
         * Null means no decision yet. isLogEnabled treats that as enabled, so logs flow before the
         * policy has enough information.
         */
        private Boolean logEnabled = null;

        void setHost(boolean value) {
            if (host != value) {
                host = value;
                Log.d(TAG, "ServerLogPolicy, isHost " + value);
                updatePolicy();
            }
        }

        void setPresenter(boolean value) {
            if (presenter != value) {
                presenter = value;
                Log.d(TAG, "ServerLogPolicy, isPresenter " + value);
                updatePolicy();
            }
        }

        void setRosterIndex(int index) {
            if (rosterIndex == null) {
                rosterIndex = index;
                Log.d(TAG, "ServerLogPolicy, roster index is " + rosterIndex + ", max index is "
                        + MAX_ALLOWED_ROSTERS);
                updatePolicy();
            }
        }

        /**
         * Re-evaluates only while logging is undecided or off. Host or presenter always turns it
         * on; otherwise the roster index decides, and with no index yet nothing changes. Example:
         * a plain attendee at index 60 gets applyLogStatus(false). Becoming presenter later runs
         * this again with logEnabled false and switches logging back on.
         */
        void updatePolicy() {
            if (logEnabled == null || !logEnabled) {
                if (host || presenter) {
                    applyLogStatus(true);
                } else if (rosterIndex != null) {
                    applyLogStatus(rosterIndex < MAX_ALLOWED_ROSTERS);
                }
            }
        }

        boolean isLogEnabled() {
            return logEnabled == null || logEnabled;
        }

        /**
         * Sends RESET_MEET_LOG_SEND_STATUS only for the first decision or a real change, with
         * is_stop as the inverse of enabled, so enabled=true sends is_stop=false. The local flag
         * is updated whatever the server replies; the reply is only logged.
         */
        private void applyLogStatus(boolean enabled) {
            if (logEnabled == null || logEnabled != enabled) {
                Log.i(TAG, "ServerLogPolicy, set server log " + (enabled ? "ON" : "OFF"));
                Request request = new Request("RESET_MEET_LOG_SEND_STATUS");
                request.setRequestId(UUID.randomUUID().toString());
                request.put("meet_key", sessionId);
                request.put("is_stop", !enabled);
                Log.d(TAG, "ServerLogPolicy, request={}", request);
                sdk.requestAsync(request, new SdkService.ResultCallback() {
                    @Override
                    public void onReply(Response response, String extra) {
                        Log.d(TAG, "ServerLogPolicy, response={}", response);
                    }
                });
            }
            logEnabled = enabled;
        }
    }

    public LiveSessionInteractorImpl() {
        Log.w(TAG, "LiveSessionInteractorImpl constructor");
    }

    /**
     * Drops the current roster subscription, if any, and forgets its id, so a second call does
     * nothing.
     */
    private void cancelRosterRequest() {
        if (rosterRequestId != null) {
            sdk.unregisterLongRequest(rosterRequestId);
            rosterRequestId = null;
        }
    }

    /**
     * Reads the is_presenter property from the SDK's model of this binder on every call rather
     * than caching it. Returns false before init has supplied an SDK.
     */
    @Override
    public boolean isPresenter() {
        if (sdk == null) {
            return false;
        }
        boolean isPresenter = sdk.getPropertyBoolValue(binderId, null, "is_presenter");
        Log.d(TAG, "isPresenter() isPresenter=" + isPresenter);
        return isPresenter;
    }

    /**
     * True only while page sharing is started and the shared page is an ordinary page. A special
     * page means screen sharing instead.
     */
    @Override
    public boolean isFileSharing() {
        if (!isPageSwitched()) {
            return false;
        }

        BinderPage sharingPage = getSharingPage();
        if (sharingPage == null) {
            return false;
        }

        return !sharingPage.isSpecialPage();
    }

    /**
     * Same two preconditions as isFileSharing, but true only when the shared page is a special
     * page. For a given sharing page, exactly one of the two methods returns true.
     */
    @Override
    public boolean isScreenSharing() {
        if (!isPageSwitched()) {
            return false;
        }

        BinderPage sharingPage = getSharingPage();
        if (sharingPage == null) {
            return false;
        }

        return sharingPage.isSpecialPage();
    }

    @Override
    public Board getSession() {
        return session;
    }

    /**
     * Finds the user's own roster with two SDK queries: first the myself_roster reference, then
     * its id. If no Roster is stored under that id, a new one is built and cached. The result is
     * also written to myRoster. Logs and returns null while binderId is unset.
     */
    @Override
    public Participant getMyRoster() {
        if (binderId == null) {
            Log.e(TAG, "getMyRoster, Meet isn't initialized!");
            return null;
        }

        String rosterInfo = sdk.buildQuery(binderId, "", "myself_roster");
        String rosterId = sdk.buildQuery(binderId, rosterInfo, "id");

        myRoster = (Roster) rosters.get(rosterId);
        if (myRoster == null) {
            Log.w(TAG, "getMyRoster, don't find the roster, create new one!");

            myRoster = new Roster(sdk, binderId, rosterInfo);
            rosters.put(rosterId, myRoster);
        }

        return myRoster;
    }

    /**
     * Lets the package-level callback classes log under this class's tag.
     */
    static String getTag() {
        return TAG;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns true at the first participant who has joined and is not the current user. Invite
     * states other than JOINED do not count.
     */
    @Override
    public boolean hasOtherJoinedParticipant() {
        Collection<Participant> participantList = rosters.values();
        if (participantList != null) {
            for (Participant participant : participantList) {
                if (((Roster) participant).getInviteState() == InviteResponse.JOINED && !participant.isMyself()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<BaseEntity> getPages() {
        return pages;
    }

    @Override
    public boolean isChatStarted() {
        return chatStarted;
    }

    /**
     * False before init; otherwise the is_flexible property of the binder.
     */
    @Override
    public boolean isFlexible() {
        boolean isFlexible = false;
        if (sdk != null) {
            isFlexible = sdk.getPropertyBoolValue(binderId, null, "is_flexible");
        }

        return isFlexible;
    }

    /**
     * Files keyed by id. LinkedHashMap keeps arrival order, and the copy returned by getFiles
     * preserves it.
     */
    private Map<String, Document2> files = new LinkedHashMap<>();
    /**
     * Page lookup by id. It can also hold placeholder pages created by getSharingPage, which never
     * enter the pages list.
     */
    private Map<String, BinderPage> pageMap = new HashMap<>();

    /**
     * Returns a snapshot copy, so later cache changes do not affect the caller's list.
     */
    @Override
    public List<Document2> getFiles() {
        return new ArrayList<>(files.values());
    }

    /**
     * Counts every participant, including the current user, unlike checkMediaStatus, which skips
     * the user. Any video state other than NotIn, or any audio state other than None, is enough to
     * return true.
     */
    @Override
    public boolean hasActiveAudioVideo() {
        for (Participant participant : rosters.values()) {
            if (participant.getVideoStatus() != VideoStatus.NotIn
                    || participant.getAudioStatus() != AudioStatus.None) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when session_video_status reads exactly 10; every other value yields false.
     */
    @Override
    public boolean isOtherVideoStarted() {
        long status = sdk.getPropertyLongValue(binderId, null, "session_video_status");
        Log.d(TAG, "isOtherVideoStarted, binderId={}, status={}", binderId, status);
        return status == 10L;
    }

    /**
     * Reuses the cached presenter Roster only while its participant id equals the string from the
     * presenter_roster query. Otherwise a new Roster is built from that string and cached. Returns
     * null before init.
     */
    @Override
    public Participant getPresenterRoster() {
        if (sdk == null) {
            return null;
        }

        String presenterQuery = sdk.buildQuery(binderId, null, "presenter_roster");
        if (presenterRoster == null
                || !org.apache.commons.lang3.StringUtils.equals(presenterRoster.getParticipantId(), presenterQuery)) {
            presenterRoster = new Roster(sdk, binderId, presenterQuery);
        }

        return presenterRoster;
    }

    /**
     * Resolves the host the same way getMyRoster resolves the user, but returns null when the
     * host_roster query is empty. A Roster built for a host not found in rosters is returned
     * without being cached, so each such call builds a fresh one.
     */
    @Override
    public Participant getHostRoster() {
        if (binderId == null) {
            Log.e(TAG, "getHostRoster, Meet isn't initialized!");
            return null;
        }

        String hostInfo = sdk.buildQuery(binderId, "", "host_roster");
        if (StringUtils.isEmpty(hostInfo)) {
            return null;
        }

        String rosterId = sdk.buildQuery(binderId, hostInfo, "id");
        Participant participant = rosters.get(rosterId);
        if (participant == null) {
            Log.w(TAG, "getHostRoster, don't find the roster, create new one!");

            participant = new Roster(sdk, binderId, hostInfo);
        }

        return participant;
    }

    /**
     * Returns 0 before init; otherwise the raw recording_status property.
     */
    @Override
    public int getRecordingStatus() {
        if (sdk == null) {
            return 0;
        }

        return sdk.getPropertyIntValue(binderId, null, "recording_status");
    }

    /**
     * Tears down in a fixed order. It releases the connection, cancels the comments, roster and
     * pages subscriptions, then clears the listeners, so any later forwarding finds them null and
     * does nothing. Unregistering from the event bus stops onSubscribeEvent. Page listeners and
     * the cached rosters, pages and files are left as they are.
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (sessionConnection != null) {
            sessionConnection.release();
            sessionConnection = null;
        }

        cancelCommentsRequest();
        cancelRosterRequest();
        cancelPagesRequest();
        participantListener = null;
        sessionListener = null;
        shareStateListener = null;
        presenterRoster = null;

        AuxEventBusHolder.getBus().unregister(this);
    }

    /**
     * Returns a snapshot copy of the participants, in the map's iteration order.
     */
    @Override
    public List<Participant> getParticipants() {
        return new ArrayList<>(rosters.values());
    }

    /**
     * Asks the server to make the current user host again. Both reply branches call the callback
     * directly, so callers must pass a non-null one. A failure is logged locally and also posted
     * through logSessionEvent.
     */
    @Override
    public void reclaimHost(final Callback<Boolean> callback) {
        logSessionEvent("reclaimHost ");
        Request req = new Request("RECLAIM_HOST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBinderId(binderId);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String extra) {
                if (reply.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "reclaimHost: failed with error=" + reply.getErrorMessage());
                    logSessionEvent(
                            "reclaimHost failed with error=" + reply.getErrorMessage());

                    callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                }
            }
        });
    }

    /**
     * Requests the binder's tags and looks for the API_MXCallFlag tag set to "true", the same tag
     * that startMeet attaches for UC meets and calls.
     */
    @Override
    public boolean isUCMeet() {
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);
        request.put("property", "tags");

        // A captured local must be effectively final, so the anonymous callback records its
        // finding in this AtomicBoolean.
        final AtomicBoolean isUCMeet = new AtomicBoolean(false);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.isSuccess()) {
                    ResponseData root = resp.getData();
                    if (root != null) {
                        List<ResponseData> tagList = root.getDataList("tags");
                        if (tagList != null) {
                            for (ResponseData tagData : tagList) {
                                final KeyValueEntry tag = new KeyValueEntry();
                                tag.setId(tagData.getString("id"));
                                tag.setObjectId(binderId);
                                if ("API_MXCallFlag".equals(tag.getName())
                                        && Boolean.TRUE.toString().equals(tag.getValue())) {
                                    isUCMeet.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        return isUCMeet.get();
    }

    /**
     * Reads is_locked with an empty path argument, where most other property reads pass null.
     */
    @Override
    public boolean isLocked() {
        return sdk.getPropertyBoolValue(binderId, "", "is_locked");
    }

    /**
     * Receives Message2 events from the auxiliary Otto bus once init has registered this object.
     * Only code 506 is handled. When the user is presenter and a page is being shared, the payload
     * is cast to a long timestamp and, with the extra value as state, forwarded through
     * setVideoStatus with no callback.
     */
    @Subscribe
    public void onSubscribeEvent(Message2 event) {
        switch (event.getCode()) {
            case 506: // video status event
                if (isPresenter()) {
                    long timestamp = (long) event.getPayload();
                    int state = event.extra;
                    if (getSharingPage() != null) {
                        setVideoStatus(getSharingPage().getId(), state, timestamp, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    /**
     * Returns false before init; otherwise reads is_host fresh on every call.
     */
    @Override
    public boolean isHost() {
        if (sdk == null) {
            return false;
        }

        boolean isHost = sdk.getPropertyBoolValue(binderId, null, "is_host");
        return isHost;
    }

    /**
     * Resolves the shared page id from the SDK and returns the matching cached page. An unknown id
     * gets a placeholder BinderPage stored in pageMap, so getPageById later returns the same
     * object; it is not added to pages. Returns null before init or when the id is empty, meaning
     * nothing is shared.
     */
    @Override
    public BinderPage getSharingPage() {
        BinderPage sharingPage = null;
        if (sdk != null && binderId != null) {
            String sharingPageId = sdk.buildQuery(binderId, null, "page_share_sharing_page");
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(sharingPageId)) {
                sharingPage = pageMap.get(sharingPageId);
                if (sharingPage == null) {
                    sharingPage = new BinderPage();
                    sharingPage.setObjectId(binderId);
                    sharingPage.setId(sharingPageId);
                    pageMap.put(sharingPageId, sharingPage);
                }
            }
        }

        return sharingPage;
    }

    /**
     * Builds the session connection and wires its listener groups only the first time; later calls
     * reuse it and only call connect again. Each callback forwards to the current sessionListener,
     * participantListener or shareStateListener, with a null check, because these may be unset or
     * cleared by cleanup.
     */
    private void subscribeSessionEvents() {
        Log.w(TAG, "subscribeEvents");
        if (sessionConnection == null) {
            sessionConnection = new MeetSessionConnection(sdk, binderId);
            sessionConnection.setSessionListener(new MeetSessionConnection.MeetSessionListener() {
                @Override
                public void onTimeElapsed(long timeInSeconds) {
                    Log.w(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
                    postServerLog(TAG, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    if (sessionListener != null) {
                        sessionListener.onTimeElapsed(timeInSeconds);
                    }
                }

                @Override
                public void onSessionExpired() {
                    Log.w(TAG, "onSessionExpired ");
                    postServerLog(TAG, "onSessionExpired");
                    if (sessionListener != null) {
                        sessionListener.onSessionExpired();
                    }
                }

                @Override
                public void onLockStateChanged() {
                    postServerLog(TAG, "onSessionLockStateChange");
                    if (sessionListener != null) {
                        sessionListener.onLockStateChanged();
                    }
                }

                @Override
                public void onSessionUpdated() {
                    Log.w(TAG, "onSessionUpdated ");
                    if (sessionListener != null) {
                        sessionListener.onSessionUpdated();
                    }
                }

                // The log policy is updated before listeners hear of the change, so a newly
                // promoted presenter starts posting logs.
                @Override
                public void onPresenterChanged() {
                    logPolicy.setPresenter(isPresenter());
                    postServerLog(TAG, "onPresenterChange");
                    if (participantListener != null) {
                        participantListener.onPresenterChanged();
                    }
                }

                @Override
                public void onHostChanged() {
                    // Host changes feed the log policy first, as presenter changes do.
                    logPolicy.setHost(isHost());
                    postServerLog(TAG, "onPresenterChange");
                    if (participantListener != null) {
                        participantListener.onHostChanged();
                    }
                }

                // Roster and page subscriptions are sent before the listener is told the session
                // is ready. retrievePages gets no callback here, so its full listing is only
                // cached, for getPages and getFiles.
                @Override
                public void onSessionReady() {
                    Log.w(TAG, "subscribeEvents->onSessionReady");
                    postServerLog(TAG, "onSessionReady retrieve pages");
                    subscribeRosterList();
                    retrievePages(null);
                    if (sessionListener != null) {
                        sessionListener.onSessionReady(sessionId);
                    }
                }

                @Override
                public void onSessionEnded() {
                    Log.w(TAG, "onSessionEnded ");
                    postServerLog(TAG, "onSessionEnded");
                    if (sessionListener != null) {
                        sessionListener.onSessionEnded();
                    }
                }
            });

            sessionConnection.setConnectionListener(new MeetSessionConnection.ConnectionListener() {
                // Set on the first disconnect and never reset. onReconnected is forwarded only
                // after a disconnect has been seen, and from then on for every reconnect.
                boolean disconnected = false;

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected ");
                    postServerLog(TAG, "onDisconnected");
                    if (sessionListener != null) {
                        sessionListener.onDisconnected();
                    }
                    disconnected = true;
                }

                @Override
                public void onReconnectingTimeout() {
                    Log.d(TAG, "onReconnectingTimeout");
                    postServerLog(TAG, "onReconnectingTimeout");
                    if (sessionListener != null) {
                        sessionListener.onReconnectingTimeout();
                    }
                }

                @Override
                public void onReconnected() {
                    Log.d(TAG, "onReconnected ");
                    postServerLog(TAG, "onReconnected isDisconnected=" + disconnected);
                    if (sessionListener != null && disconnected) {
                        sessionListener.onReconnected();
                    }
                }
            });

            // audioConfActive tracks the audio conference: started and updated both mean active,
            // and ended clears it. Host mute and unmute events are only logged.
            sessionConnection.setAudioConfListener(new MeetSessionConnection.AudioConfListener() {
                @Override
                public void onAudioConfStarted() {
                    postServerLog(TAG, "onAudioConfStarted");
                    audioConfActive = true;
                }

                @Override
                public void onAudioMutedByHost() {
                    postServerLog(TAG, "onAudioMutedByHost");
                }

                @Override
                public void onAudioConfEnded() {
                    postServerLog(TAG, "onAudioConfEnded");
                    audioConfActive = false;
                }

                @Override
                public void onAudioUnmutedByHost() {
                    postServerLog(TAG, "onAudioUnmutedByHost");
                }

                @Override
                public void onAudioConfUpdated() {
                    postServerLog(TAG, "onAudioConfUpdated");
                    audioConfActive = true;
                }
            });

            // Only the start of the video conference is handled, by setting videoConfActive.
            sessionConnection.setVideoConfListener(new MeetSessionConnection.VideoConfListener() {
                @Override
                public void onVideoConfStarted() {
                    postServerLog(TAG, "onVideoConfStarted");
                    videoConfActive = true;
                }
            });

            // The conference-level events set screenShareActive. Share start is reported to the
            // share-state listener, and a stop is reported only once isScreenSharing reads false.
            // Pause and resume are only logged.
            sessionConnection.setScreenShareListener(new MeetSessionConnection.ScreenShareListener() {
                @Override
                public void onScreenShareResumed() {
                    postServerLog(TAG, "onScreenShareResumed");

                }

                @Override
                public void onScreenShareStarted(String page) {
                    postServerLog(TAG, "onScreenShareStarted pageItemId=" + page);
                    if (shareStateListener != null) {
                        shareStateListener.onShareStarted(ShareState.ScreenShare);
                    }
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postServerLog(TAG, "onScreenShareConfUpdated");
                    screenShareActive = true;
                }

                @Override
                public void onScreenShareConfEnded() {
                    postServerLog(TAG, "onScreenShareConfEnded");
                    screenShareActive = false;
                }

                @Override
                public void onScreenShareConfStarted() {
                    postServerLog(TAG, "onScreenShareConfStarted");
                    screenShareActive = true;
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    Log.d(TAG, "onScreenShareStopped");
                    postServerLog(TAG, "onScreenShareStopped pageItemId=" + pageItemId);
                    if (shareStateListener != null && !isScreenSharing()) {
                        shareStateListener.onShareStopped(ShareState.ScreenShare);
                    }
                }

                @Override
                public void onScreenSharePaused() {
                    postServerLog(TAG, "onScreenSharePaused");

                }
            });

            // Only switched and stopped events act. A switch reports FilePresenting as started
            // when isFileSharing now holds, and a stop is reported only once isFileSharing is
            // false. The changed, progress and details callbacks are empty.
            sessionConnection
                    .setPageSharingListener(new MeetSessionConnection.PageSharingListener() {
                        @Override
                        public void onPageSharingChanged(String pageItemId) {

                        }

                        @Override
                        public void onPageSharingSwitched() {
                            if (isFileSharing()) {
                                Log.d(TAG, "onPageSharingSwitched fileShareStarted");
                                postServerLog(TAG, "onPageSharingSwitched fileShareStarted");
                                if (shareStateListener != null) {
                                    shareStateListener.onShareStarted(ShareState.FilePresenting);
                                }
                            } else {
                                postServerLog(TAG, "onPageSharingSwitched there isn't sharing Page");
                                Log.i(TAG, "onPageSharingSwitched there isn't sharing page!!!");
                            }
                        }

                        @Override
                        public void onPageSharingStopped() {
                            postServerLog(TAG, "onPageSharingStopped");
                            if (shareStateListener != null && !isFileSharing()) {
                                shareStateListener.onShareStopped(ShareState.FilePresenting);
                            }

                        }

                        @Override
                        public void onPageSharingProgress(String pageItemId, long downloaded,
                                                          long total) {

                        }

                        @Override
                        public void onPageSharingDetails(String pageItemId, int state, long timestamp) {

                        }
                    });

            // Recording state is forwarded unchanged as the raw integer from the connection.
            sessionConnection.setRecordStateListener(new MeetSessionConnection.RecordStateListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    Log.d(TAG, "onRecordStateChanged state=" + state);
                    postServerLog(TAG, "onRecordStateChanged state=" + state);
                    if (sessionListener != null) {
                        sessionListener.onRecordStateChanged(state);
                    }
                }
            });
        }

        // connect runs on every call, including when the connection already existed and its
        // listeners were not rebuilt.
        sessionConnection.connect();
    }


    /**
     * Opens a standing RETRIEVE_LIST subscription on the rosters property, replacing any earlier
     * one. onRequest replies go to handleRostersResponse, which only adds participants not yet
     * known. onResponse replies go to handleRostersUpdated, which applies ADD, UPDATE and DELETE
     * per roster. Failed replies are ignored on both paths.
     */
    private void subscribeRosterList() {
        logSessionEvent("subscribeRosterList");
        cancelRosterRequest();
        Request request = new Request("RETRIEVE_LIST");
        rosterRequestId = UUID.randomUUID().toString();
        request.setRequestId(rosterRequestId);
        request.setBinderId(binderId);
        request.put("property", "rosters");
        request.setSubscribe(true);

        // The listener is registered under the new id before the request is sent.
        sdk.registerSubscribeListener(rosterRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String extra) {
                if (response.isSuccess()) {
                    ResponseData root = response.getData();
                    handleRostersResponse(root);
                }
            }

            @Override
            public void onResponse(Response response, String extra) {
                if (response.isSuccess()) {
                    ResponseData root = response.getData();
                    handleRostersUpdated(root);
                }
            }
        });
        sdk.send(request);
    }

    /**
     * Without an SDK, success is reported at once and no request is sent. The callback is optional
     * in every branch.
     */
    @Override
    public void stopPageSharing(final Callback<Void> callback) {
        logSessionEvent("stopPageSharing mSdk=" + sdk);
        if (sdk == null) {
            if (callback != null)
                callback.onCompleted(null);
            return;
        }
        Request request = new Request("STOP_PAGE_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    logSessionEvent("stopPageSharing failed with error=" + resp.getErrorMessage() + " errorCode=" + resp.getErrorCode());
                    if (callback != null)
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Updates the board with iscall set to false. With no binder id it returns before sending
     * anything and never calls the callback.
     */
    @Override
    public void switchToMeet(final Callback<Void> callback) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "switchToMeet: no binder id!");
            return;
        }

        logSessionEvent("switchToMeet()");
        Request request = new Request("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);
        request.put("iscall", false);

        Log.d(TAG, "switchToMeet(), request={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    logSessionEvent("switchToMeet() success!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logSessionEvent("switchToMeet() failed!");
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }


    /**
     * A success reply without data completes with a null url, not with an error.
     */
    @Override
    public void fetchRecordingUrl(final Callback<String> callback) {
        logSessionEvent("fetchRecordingUrl");
        Request req = new Request("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBinderId(binderId);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    String url = null;
                    ResponseData data = reply.getData();
                    if (data != null) {
                        url = data.getString("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    logSessionEvent(
                            "fetchRecordingUrl failed with error=" + reply.getErrorMessage());
                    if (callback != null) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Replaces any running pages subscription with a new one on the files property, flagged
     * is_load_pages. The callback, which may be null, is used only on the onRequest path, handled
     * by handlePagesResponse. onResponse replies go to handlePagesUpdate and reach page listeners
     * instead.
     */
    @Override
    public void retrievePages(final Callback<List<BaseEntity>> callback) {
        postServerLog(TAG, "retrievePages");
        cancelPagesRequest();

        Request request = new Request("RETRIEVE_LIST");
        pagesRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pagesRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response reply, String requestId) {
                handlePagesResponse(reply, callback);
            }

            @Override
            public void onResponse(Response reply, String requestId) {
                handlePagesUpdate(reply);
            }
        });
        request.setRequestId(pagesRequestId);
        request.setBinderId(binderId);
        request.setSubscribe(true);
        request.putFlag("is_load_pages");
        request.put("property", "files");

        Log.d(TAG, "retrievePages(), req=" + request);
        sdk.send(request);
    }

    /**
     * Applies one batch of per-item changes. ADD, UPDATE and DELETE address files by id;
     * PAGE_CREATE, PAGE_UPDATE and PAGE_DELETE address pages by page_id; other operations are
     * skipped. Changes are collected during the loop and applied afterwards in a fixed order:
     * files added, files removed, pages created, pages removed. A non-success reply or missing
     * data changes nothing.
     */
    private void handlePagesUpdate(Response resp) {
        Log.d(TAG, "handlePagesUpdate response=" + resp);
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            List<Document2> added = new ArrayList<>();
            List<Document2> updated = new ArrayList<>();
            List<Document2> removed = new ArrayList<>();
            List<BinderPage> pagesAdded = new ArrayList<>();
            List<BinderPage> pagesUpdated = new ArrayList<>();
            List<BinderPage> pagesRemoved = new ArrayList<>();

            ResponseData root = resp.getData();
            if (root == null) {
                return;
            }

            List<ResponseData> dataList = root.getDataList("files");
            if (dataList != null) {
                for (ResponseData file : dataList) {

                    String fileId = file.getString("id");
                    String operation = file.getString("operation");
                    ResponseData event = file.getData("event");

                    if ("ADD".equals(operation)) {
                        // ADD reuses the cached Document2 when one exists. New entries are stored
                        // in files only later, by addFiles.
                        Document2 entry = files.get(fileId);
                        if (entry == null) {
                            entry = new Document2();
                            entry.setId(fileId);
                            entry.setObjectId(binderId);
                        }

                        added.add(entry);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE for a file not in files is ignored. With no event the file is
                        // announced through onFileAdded. A convert status of 40 or more is
                        // reported as a failed conversion.
                        Document2 entry = files.get(fileId);
                        if (entry != null) {
                            if (event != null) {
                                String cmd = event.getString("name");
                                if ("FILE_UPLOAD".equals(cmd)) {
                                    String status = event.getString("upload_status");
                                    if ("UPLOADING".equals(status) || "DONE".equals(status)
                                            || "ERROR".equals(status)
                                            || "CONVERT_FAILED".equals(status)
                                            || "CONVERT_INVALID_PASSWORD".equals(status)) {
                                        // upload status changes need no handling here
                                    }
                                } else if ("FILE_CONVERT_STATUS_CHANGED".equals(cmd)) {
                                    int convertState = event.getInt("file_convert_status");
                                    if (convertState >= 40) {
                                        notifyFileConvertFailed(entry);
                                    }
                                }
                            } else {
                                notifyFileAdded(entry);
                            }

                            updated.add(entry);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // DELETE already removes the file from files here. removeFiles later
                        // removes it again, which changes nothing, and notifies listeners. An
                        // unknown id produces no notification.
                        Document2 entry = files.remove(fileId);
                        if (entry != null) {
                            removed.add(entry);
                        }
                    } else if ("PAGE_CREATE".equals(operation)) {
                        String pageId = file.getString("page_id");
                        BinderPage page = pageMap.get(pageId);
                        // PAGE_CREATE for a page already in pageMap is ignored, so a repeated
                        // event does not add it to pages twice.
                        if (page == null) {
                            page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(binderId);
                            pagesAdded.add(page);
                        }
                    } else if ("PAGE_UPDATE".equals(operation)) {
                        String pageId = file.getString("page_id");
                        BinderPage page = pageMap.get(pageId);
                        if (page != null) {
                            pagesUpdated.add(page);
                        }
                    } else if ("PAGE_DELETE".equals(operation)) {
                        String pageId = file.getString("page_id");
                        // PAGE_DELETE only acts on pages already known. The actual removal from
                        // the caches happens in notifyFilesDeleted.
                        BinderPage page = pageMap.get(pageId);
                        if (page != null) {
                            pagesRemoved.add(page);
                        }
                    }
                }
            }

            if (!added.isEmpty()) {
                addFiles(added);
            }

            if (!removed.isEmpty()) {
                removeFiles(removed);
            }

            if (!pagesAdded.isEmpty()) {
                onPagesCreated(pagesAdded);
            }

            if (!pagesRemoved.isEmpty()) {
                notifyFilesDeleted(pagesRemoved);
            }
        }
    }

    /**
     * Rebuilds the page and file caches from a full listing. A file with pages adds each page to
     * the result; a file without pages adds itself. Example: file F1 with pages P1 and P2, then
     * file F2 with none, gives entries [P1, P2, F2], pages [P1, P2] and files {F1, F2}. Older
     * special pages are then pruned. A null response returns without touching the caches or the
     * callback.
     */
    private void handlePagesResponse(Response resp, Callback<List<BaseEntity>> callback) {
        Log.w(TAG, "handlePagesResponse response=" + resp);
        logSessionEvent("handlePagesResponse response=" + resp);
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        // Clean all files and page
        pages.clear();
        pageMap.clear();
        files.clear();

        // The caches were cleared above even when the reply failed, so an error leaves them empty
        // while the callback reports it.
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            List<BaseEntity> entries = new ArrayList<>();

            ResponseData root = resp.getData();
            if (root != null) {
                List<ResponseData> dataList = root.getDataList("files");
                if (dataList != null) {
                    for (ResponseData file : dataList) {

                        String fileId = file.getString("id");

                        BinderPage page;
                        // files was just cleared, so this lookup finds only a file seen earlier in
                        // the same listing.
                        Document2 entry = files.get(fileId);
                        if (entry == null) {
                            entry = new Document2();
                            entry.setId(fileId);
                            entry.setObjectId(binderId);

                            files.put(fileId, entry);
                        }

                        List<ResponseData> pageList = file.getDataList("pages");
                        if (pageList != null && !pageList.isEmpty()) {
                            for (ResponseData p : pageList) {
                                String pageId = p.getString("id");
                                page = pageMap.get(pageId);
                                if (page == null) {
                                    page = new BinderPage();
                                    page.setId(pageId);
                                    page.setObjectId(binderId);

                                    pageMap.put(pageId, page);

                                    // A page id that repeats in the listing enters pages once, but
                                    // entries once for each time it appears.
                                    pages.add(page);
                                }

                                entries.add(page);
                            }
                        } else {
                            entries.add(entry);
                        }
                    }

                    // Pruning also removes dropped pages from entries, so the callback never
                    // receives an overdue special page.
                    removeOverduePages(entries);
                }
            }

            if (callback != null) {
                callback.onCompleted(entries);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    /**
     * Keeps only the newest special page. It walks a snapshot of pageMap, so removals during the
     * loop are allowed, and compares each special page with the newest one seen so far; the older
     * page is dropped from pageMap, the pages list and the given list. Example: special pages
     * created at 100, 200 and 150, met in that order. 100 loses to 200, then 150 loses to 200. On
     * equal times the one met earlier is dropped.
     */
    private void removeOverduePages(final List<? extends BaseEntity> entities) {
        List<BinderPage> pages = new ArrayList<>(pageMap.values());

        Iterator<BinderPage> itor = pages.iterator();
        BinderPage sync1 = null;
        BinderPage sync2;

        for (; itor.hasNext(); ) {
            sync2 = itor.next();
            if (!sync2.isSpecialPage()) {
                continue;
            }

            if (sync1 == null) {
                sync1 = sync2;
            } else {
                BinderPage older = (sync1.getCreatedTime() <= sync2.getCreatedTime()) ?
                        sync1 : sync2;
                BinderPage newer = (older == sync1) ? sync2 : sync1;
                Log.i(TAG, "Newer DS page(id={}) exist, page(id={}) is overdue", newer.getId(), older.getId());

                // Keep the newer DS page and drop the older one
                pageMap.remove(older.getId());
                this.pages.remove(older);
                // From onPagesCreated this list is the batch about to reach listeners, so a pruned
                // page is never announced as added.
                entities.remove(older);

                // Continue comparing against the newer one
                sync1 = newer;
            }
        }
    }

    /**
     * Adds each roster in the listing that is not yet known, keyed by the participant id Roster
     * derives from the roster id. Entries with an empty id are skipped. checkMediaStatus runs
     * after each addition, and the log policy is updated once after the whole list. Known
     * participants are left unchanged, and no participant listener is told.
     */
    private void handleRostersResponse(ResponseData root) {
        List<ResponseData> rosters = root.getDataList("rosters");
        for (ResponseData roster : rosters) {
            String rosterId = roster.getString("id");
            if (StringUtils.isEmpty(rosterId)) {
                Log.e(TAG, "handleRostersResponse, invalid RosterId");
                continue;
            }

            String participantId = Roster.findParticipantId(sdk, binderId, rosterId);
            Participant participant = LiveSessionInteractorImpl.this.rosters.get(participantId);
            if (participant == null) {
                participant = new Roster(sdk, binderId, rosterId);
                // Stored under the id the new Roster reports, the same key that later lookups
                // derive with findParticipantId.
                LiveSessionInteractorImpl.this.rosters.put(participant.getParticipantId(), participant);
                checkMediaStatus();
            }
        }
        updateSessionPolicy();
    }

    /**
     * Must run before any other call. It supplies the SDK that every request uses and creates the
     * comments request id reused by subscribeChatMessages and cancelCommentsRequest. Registering
     * on the event bus enables onSubscribeEvent until cleanup unregisters it.
     */
    @Override
    public void init(SdkService sdk, LiveSessionListener sessionListener, ParticipantListener participantListener) {
        Log.w(TAG, "init");
        this.sdk = sdk;
        this.sessionListener = sessionListener;
        this.participantListener = participantListener;
        this.commentsRequestId = UUID.randomUUID().toString();

        AuxEventBusHolder.getBus().register(this);
    }

    /**
     * Both reply paths feed handleComments, so the first comment list and later pushed lists are
     * treated alike.
     */
    private void subscribeChatMessages() {
        Request commentRequest = new Request("RETRIEVE_LIST");
        commentRequest.setRequestId(commentsRequestId);
        commentRequest.setBinderId(getBinderId());
        commentRequest.setSubscribe(true);
        commentRequest.put("property", "comments");

        sdk.registerSubscribeListener(commentsRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                if (response.isSuccess()) {
                    handleComments(response.getData());
                } else {
                    Log.w(TAG, "subscribeChatMessages onExecute error!");
                }

            }

            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    handleComments(response.getData());
                } else {
                    Log.w(TAG, "subscribeChatMessages onResponse invalid response!");
                }
            }
        });
        sdk.send(commentRequest);
    }

    /**
     * The id is kept after cancelling, so a later subscribeChatMessages subscribes again under the
     * same id.
     */
    private void cancelCommentsRequest() {
        if (commentsRequestId != null) {
            sdk.unregisterLongRequest(commentsRequestId);
        }
    }

    /**
     * Clears the id after unregistering, so a repeated call finds it empty and does nothing.
     */
    private void cancelPagesRequest() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(pagesRequestId)) {
            sdk.unregisterLongRequest(pagesRequestId);
            pagesRequestId = null;
        }

    }

    /**
     * The callback is optional; the server decides whether the lock succeeds.
     */
    @Override
    public void lockMeet(final Callback<Void> callback) {
        Request request = new Request("MEET_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        Log.d(TAG, "lockMeet: req={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * The participant must be a Roster, because its roster id is read through a cast. The callback
     * must be non-null, because both reply branches call it directly.
     */
    @Override
    public void setPresenterTo(final Participant participant, final Callback<Boolean> callback) {
        logSessionEvent("setPresenterTo participant=" + participant);
        Request request = new Request("SET_PRESENTER");
        request.setBinderId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.put("roster_id", ((Roster) participant).getId());

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to "
                            + ((Roster) participant).getEmail());
                    logSessionEvent("setPresenterTo error=" + reply.getErrorMessage());
                    callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                }
            }
        });
    }

    /**
     * Mirror of lockMeet with MEET_UNLOCK; the callback is optional.
     */
    @Override
    public void unlockMeet(final Callback<Void> callback) {
        Request request = new Request("MEET_UNLOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        Log.d(TAG, "unlockMeet: req={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds START_MEET from the parameters. topic, original_board_id and board_id are sent only
     * when non-empty. auto_recording and iscall are always sent, is_flexible is always true, the
     * call-flag tag goes only with UC meets or calls, and meet_key only when a user board is
     * given. A finished failure needs a non-null callback. Any other unsuccessful reply is treated
     * as pending and only logged.
     */
    @Override
    public void startMeet(StartMeetParams param, final Callback<String> callback) {
        Log.d(TAG, "startMeet topic=" + param.topic
                + " meetBinderId=" + param.meetBinderId + " originalBinderId=" + param.originalBinderId);

        Request request = new Request("START_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if (!org.apache.commons.lang3.StringUtils.isEmpty(param.topic)) {
            request.put("topic", param.topic);
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty(param.originalBinderId)) {
            request.put("original_board_id", param.originalBinderId);
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty(param.meetBinderId)) {
            request.put("board_id", param.meetBinderId);
        }

        request.put("auto_recording", param.autoRecording);

        request.put("is_flexible", true);

        // The tag goes out as a one-element list of key and value objects. If building the JSON
        // throws, the tags field is left out.
        if (param.isUCMeet || param.isCall) {
            List<JSONObject> tagList = new ArrayList<>();
            JSONObject tagObj = new JSONObject();
            try {
                tagObj.put("key", "API_MXCallFlag");
                tagObj.put("value", Boolean.TRUE.toString());
                tagList.add(tagObj);

                request.put("tags", tagList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (param.userBoard != null) {
            UserBoard userBoard = param.userBoard;
            request.put("meet_key", userBoard.getMeetSessionKey());
        }

        request.put("iscall", param.isCall);

        Log.d(TAG, "startMeet(), request=" + request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // handleSessionInfo runs before the callback, so the sessionId it receives is the
                // value parsed from this reply.
                if (response.isSuccess()) {
                    handleSessionInfo(response.getData());
                    if (callback != null) {
                        callback.onCompleted(sessionId);
                    }
                } else if (response.isFinished()) {
                    int errorCode = response.getErrorCode();
                    String desc = response.getErrorMessage();
                    Log.e(TAG, "startMeet, OnResponse = " + errorCode + " desc=" + desc);
                    callback.onError(errorCode, desc);
                } else {
                    Log.e(TAG, "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    /**
     * Gives the log policy the user's position, taken as the number of joined rosters minus one.
     * Example: three joined rosters give index 2, which is below the limit, so logging stays on.
     * With no one joined, no index is set. Because setRosterIndex accepts only its first value,
     * later roster changes do not move it; host and presenter are read again on every call.
     */
    private void updateSessionPolicy() {
        // Calculate roster index
        int index = 0;
        for (Participant p : rosters.values()) {
            Roster r = (Roster) p;
            if (r.getInviteState() == InviteResponse.JOINED) {
                index++;
            }
        }
        if (index > 0) {
            logPolicy.setRosterIndex(index - 1);
        }

        logPolicy.setHost(isHost());
        logPolicy.setPresenter(isPresenter());
    }

    /**
     * Reports Chat as started the first time a non-empty comment list arrives, then sets
     * chatStarted, so later lists report nothing. If no share-state listener is set at that
     * moment, the start is not reported later either.
     */
    private void handleComments(final ResponseData root) {
        List<ResponseData> comments = root.getDataList("comments");
        if (!chatStarted && comments != null && comments.size() != 0) {
            if (shareStateListener != null) {
                shareStateListener.onShareStarted(ShareState.Chat);
            }
            chatStarted = true;
        }
    }

    /**
     * An update for an unknown roster still reaches the listener, with a newly built Roster that
     * is not added to rosters. The getMyRoster call used for logging may itself cache the user's
     * roster. Media status is re-checked before the listener is told.
     */
    private void onRosterUpdated(String rosterItemId) {
        Log.d(TAG, "onRosterUpdated rosterId= " + rosterItemId);

        Participant participant = rosters
                .get(Roster.findParticipantId(sdk, binderId, rosterItemId));
        if (participant == null) {
            Log.e(TAG, "onRosterUpdated can't find participant with Id=" + rosterItemId);

            participant = new Roster(sdk, binderId, rosterItemId);
        } else {
            Log.d(TAG, "onRosterUpdate, find the roster!!!");
        }
        Log.d(TAG, "onRosterUpdated myRosterId=" + getMyRoster().getParticipantId());
        checkMediaStatus();
        if (participantListener != null) {
            participantListener.onParticipantUpdated(participant);
        }
        postServerLog(TAG, "onRosterUpdated participant=" + participant + " participant count="
                + rosters.size());
    }

    /**
     * An ADD for a participant already known is ignored, so listeners hear of each participant
     * once.
     */
    private void onRosterEnter(String rosterId) {
        Log.d(TAG, "onRosterEnter rosterId= " + rosterId);
        String key = Roster.findParticipantId(sdk, binderId, rosterId);
        Participant participant = rosters.get(key);
        if (participant != null) {
            return;
        }
        participant = new Roster(sdk, binderId, rosterId);
        rosters.put(participant.getParticipantId(), participant);
        checkMediaStatus();
        if (participantListener != null) {
            participantListener.onParticipantAdded(participant);
        }
        postServerLog(TAG, "onRosterEnter participant=" + participant + " rosterId=" + rosterId
                + " participant count=" + rosters.size());
    }

    /**
     * The log line is written before removal, so its count still includes the leaving participant.
     * An unknown roster id changes nothing and notifies no one.
     */
    private void onRosterLeft(String rosterId) {
        String key = Roster.findParticipantId(sdk, binderId, rosterId);
        final Participant participant = rosters.get(key);

        postServerLog(TAG, "onRosterLeft participant=" + participant + " rosterItemId="
                + rosterId + " participant count=" + rosters.size() + " participantId="
                + key);
        if (participant != null) {
            rosters.remove(participant.getParticipantId());
            if (participantListener != null) {
                participantListener.onParticipantRemoved(participant);
            }
        }
    }

    /**
     * Goes through postServerLog, so session events are dropped whenever the log policy has
     * logging off.
     */
    private void logSessionEvent(String event) {
        postServerLog("LiveSessionInteractorImpl", event);
    }

    /**
     * Looks up by map key as given, with no conversion from a roster id to a participant id.
     */
    @Override
    public Participant getParticipant(String rosterId) {
        return rosters.get(rosterId);
    }

    @Override
    public void addPageListener(PageListener listener) {
        listeners.add(listener);
    }

    /**
     * Posts one JSON array holding a single object with platform and message fields. If building
     * that object throws, the array is sent empty. A failed reply is only logged locally.
     */
    private void sendServerLog(String tag, String log) {
        Request request = new Request("POST_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        JSONObject obj = null;
        JSONArray array = new JSONArray();
        try {
            obj = new JSONObject();
            obj.put("platform", "Android");
            obj.put("message", new ServerLogMessage(tag, log).toString());

            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.put("log", array);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (!resp.isSuccess()) {
                    Log.e(TAG, "postServerLog->onResponse error=" + resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Drops the message before init, without a binder id, or while the log policy has logging off.
     * On the main thread the log is sent directly; from any other thread it is posted to handler's
     * looper. The method is synchronized, so concurrent callers pass these checks one at a time.
     */
    @Override
    public synchronized void postServerLog(final String tag, final String message) {
        if (sdk == null || StringUtils.isEmpty(binderId)) {
            Log.e(TAG, "postServerLog isdk is invalid!");
            return;
        }

        if (!logPolicy.isLogEnabled()) {
            return;
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(tag, message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(tag, message);
                }
            });
        }
    }

    /**
     * Works out whether any other participant uses video or audio and reports only false-to-true
     * transitions. Video counts when someone's camera is on; audio counts for any video state
     * other than NotIn or any audio state other than None. Example: another user with camera on
     * and no audio sets both flags, so the first call reports Video and Audio. Later calls report
     * nothing until a flag has gone back to false. No stop events are sent.
     */
    private void checkMediaStatus() {
        postServerLog(TAG, "checkVideoAudioStatus");
        boolean enableVideo = false;
        boolean enableAudio = false;
        for (Participant p : rosters.values()) {
            if (p.isMyself()) {
                continue;
            }
            if (p.getVideoStatus() == VideoStatus.InCameraOn) {
                enableVideo = true;
            }
            if (p.getVideoStatus() != VideoStatus.NotIn || p.getAudioStatus() != AudioStatus.None) {
                enableAudio = true;
            }
        }

        if (!this.videoComponentActive && enableVideo) {
            postServerLog(TAG, "checkVideoAudioStatus video component started");
            if (shareStateListener != null) {
                shareStateListener.onShareStarted(ShareState.Video);
            }
        }
        videoComponentActive = enableVideo;

        if (!this.audioComponentActive && enableAudio) {
            postServerLog(TAG, "checkVideoAudioStatus audio component started");
            if (shareStateListener != null) {
                shareStateListener.onShareStarted(ShareState.Audio);
            }
        }
        audioComponentActive = enableAudio;
    }

    @Override
    public void removePageListener(PageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes the pages from pageMap and pages before listeners are told. It notifies from a copy
     * of the listener list, so a listener may add or remove listeners during the call.
     */
    private void notifyFilesDeleted(final List<BinderPage> deletedPages) {
        final int count = deletedPages.size();
        Log.i(TAG, "onBinderPagesDeleted pages=" + count);
        postServerLog(TAG, "onBinderPagesDeleted pages=" + count);

        final List<PageListener> copy = new ArrayList<>(count);
        copy.addAll(listeners);

        for (final BaseEntity entity : deletedPages) {
            Log.d(TAG, "onBinderPagesDeleted page=" + entity);
            pageMap.remove(entity.getId());
            pages.remove(entity);
        }

        // notify listeners
        for (PageListener l : copy) {
            l.onPagesRemoved(deletedPages);
        }
    }

    /**
     * Stores the new pages, then prunes older special pages, which may also remove entries from
     * createdPages. Listeners are notified only if at least one page remains.
     */
    private void onPagesCreated(final List<BinderPage> createdPages) {
        final int count = createdPages.size();
        Log.i(TAG, "onBinderPagesCreated pages=" + count);

        postServerLog(TAG, "onBinderPagesCreated pages=" + count);

        for (final BaseEntity entity : createdPages) {
            Log.d(TAG, "onBinderPagesCreated page=" + entity);

            pageMap.put(entity.getId(), (BinderPage) entity);
            pages.add((BinderPage) entity);
        }

        removeOverduePages(createdPages);

        if (!createdPages.isEmpty()) {
            for (PageListener l : listeners) {
                l.onPagesAdded(createdPages);
            }
        }
    }

    /**
     * Dispatches each entry by its operation. Entries with an empty id are skipped, and operations
     * other than ADD, UPDATE and DELETE are ignored.
     */
    private void handleRostersUpdated(ResponseData data) {
        List<ResponseData> rosterList = data.getDataList("rosters");
        for (ResponseData member : rosterList) {
            String rosterId = member.getString("id");
            if (StringUtils.isEmpty(rosterId)) {
                Log.e(TAG, "handleRostersUpdated, invalid RosterId");
                continue;
            }
            String operation = member.getString("operation");
            Log.d(TAG, "handleRostersUpdated rosterId=" + rosterId + " operation=" + operation);
            switch (operation) {
            case "ADD":
                onRosterEnter(rosterId);
                break;
            case "UPDATE":
                onRosterUpdated(rosterId);
                break;
            case "DELETE":
                onRosterLeft(rosterId);
                break;
            }
        }
    }

    private void notifyFileAdded(final Document2 entry) {
        for (PageListener l : listeners) {
            l.onFileAdded(entry);
        }
    }

    /**
     * Each file is stored before listeners hear of it, so getFiles already includes it inside
     * onFileListed.
     */
    private void addFiles(final List<Document2> files) {
        for (final Document2 file : files) {
            this.files.put(file.getId(), file);

            for (PageListener l : listeners) {
                l.onFileListed(file);
            }
        }
    }

    /**
     * Each file leaves the cache before listeners hear of it, so getFiles no longer includes it
     * inside onFileRemoved.
     */
    private void removeFiles(final List<Document2> files) {
        for (final Document2 file : files) {
            this.files.remove(file.getId());

            for (PageListener l : listeners) {
                l.onFileRemoved(file);
            }
        }
    }

    /**
     * The call is logged before validation. A null or empty page id returns without sending a
     * request and without calling the callback.
     */
    @Override
    public void setVideoStatus(String page, int status, long timestamp, final Callback<Void> callback) {
        postServerLog(TAG, "setVideoStatus pageId=" + page + " status=" + status);
        if (page == null || page.isEmpty()) {
            Log.w(TAG, "setVideoStatus(), <page> cannot be null!");
            return;
        }

        Request request = new Request("VIDEO_UPDATE_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);
        request.put("page_id", page);
        request.put("state", status);
        request.put("timestamp", timestamp);

        Log.d(TAG, "setVideoStatus(), req=" + request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "setVideoStatus with error=" + resp);
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * A null or empty list returns without calling the callback. The request flag is set when the
     * SDK reports the feature for this binder, and only the file ids are sent.
     */
    @Override
    public void deleteFiles(final List<Document2> files, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        postServerLog(TAG, "deleteFiles files=" + files);
        Request request = new Request("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        if (sdk.hasFeature(binderId)) {
            request.setFlag(true);
        }

        List<String> fileIds = new ArrayList<>();
        for (Document2 file : files) {
            fileIds.add(file.getId());
        }

        request.put("files", fileIds);

        Log.d(TAG, "deleteFiles(), req={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    postServerLog(TAG, "deleteFiles with error=" + resp);
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Same request as setPresenterTo, aimed at the user's own roster. GRAB_ON_IDLE is added only
     * when grabOnIdle is true. The error branch calls getMyRoster again, so the logged email comes
     * from the roster cached at that moment. A non-null callback is required.
     */
    @Override
    public void setSelfAsPresenter(boolean grabOnIdle, final Callback<Boolean> callback) {
        logSessionEvent("setPresenterTo participant=" + getMyRoster());
        Request request = new Request("SET_PRESENTER");
        request.setBinderId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        if (grabOnIdle) {
            request.put("GRAB_ON_IDLE", true);
        }
        request.put("roster_id", ((Roster) getMyRoster()).getId());

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG, "setPresenterTo failed to set presenter to "
                            + ((Roster) getMyRoster()).getEmail());
                    logSessionEvent("setPresenterTo error=" + reply.getErrorMessage());
                    callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                }
            }
        });
    }

    /**
     * The participant must be a Roster and the callback non-null, as in setPresenterTo.
     */
    @Override
    public void setHostTo(final Participant participant, final Callback<Boolean> callback) {
        logSessionEvent("setHostTo participant=" + participant);
        Request request = new Request("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);
        request.put("roster_id", ((Roster) participant).getId());

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(TAG,
                            "setHostTo failed to set host to " + ((Roster) participant).getEmail());
                    logSessionEvent("setHostTo failed error=" + reply.getErrorMessage());
                    callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                }
            }
        });
    }

    /**
     * Linear search for the participant whose ssrc equals order. Returns the first match in the
     * map's iteration order, or null.
     */
    @Override
    public Participant getParticipantByOrder(long order) {
        for (Participant p : rosters.values()) {
            if (((Roster) p).getSsrc() == order) {
                return p;
            }
        }

        return null;
    }

    /**
     * Null-safe lookup. It can return a placeholder page created by getSharingPage.
     */
    @Override
    public BinderPage getPageById(String pageId) {
        if (pageId == null) {
            return null;
        }
        return pageMap.get(pageId);
    }

    /**
     * Gate for isFileSharing and isScreenSharing. Returns false before init or without a binder
     * id.
     */
    public boolean isPageSwitched() {
        if (sdk == null || StringUtils.isEmpty(binderId)) {
            return false;
        }

        boolean pageSwitched = sdk.getPropertyBoolValue(binderId, null, "page_share_is_started");
        Log.d(TAG, "isPageSwitched switched=" + pageSwitched);
        return pageSwitched;
    }

    /**
     * Each invitee list is sent only when it is non-null and non-empty. Cross-org ids become a
     * list with one map per org: o1 with u1 and u2 becomes [{org_id: o1, unique_ids: [u1, u2]}].
     * Below API level 19 that list is sent as a JSON string instead of a structured value.
     */
    @Override
    public void inviteToMeet(List<String> emails, final List<String> unverified,
                              List<String> ids, final List<String> teamIds,
                              Map<String, List<String>> crossOrgUnverified,
                              String greetings, final Callback<Void> callback) {
        Request request = new Request("MEET_INVITE_IN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        if (emails != null && !emails.isEmpty()) {
            request.put("emails", emails);
        }

        if (unverified != null && !unverified.isEmpty()) {
            request.put("user_ids", unverified);
        }

        if (ids != null && !ids.isEmpty()) {
            request.put("unique_ids", ids);
        }

        if (teamIds != null && !teamIds.isEmpty()) {
            request.put("team_ids", teamIds);
        }

        if (crossOrgUnverified != null && !crossOrgUnverified.isEmpty()) {
            List<Map<String, Object>> crossOrgUniqueIds = new ArrayList<>();
            for (String orgId : crossOrgUnverified.keySet()) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("org_id", orgId);
                entry.put("unique_ids", crossOrgUnverified.get(orgId));
                crossOrgUniqueIds.add(entry);
            }

            // for api below 19, put json string
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.put("cross_org_unique_ids", JsonHelper.stringify(crossOrgUniqueIds));
            } else {
                request.put("cross_org_unique_ids", crossOrgUniqueIds);
            }
        }

        logSessionEvent("inviteToMeet(), req = " + request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    logSessionEvent("inviteToMeet(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logSessionEvent("inviteToMeet(), failed with error=" + reply.getErrorMessage() + " errorCode=" + reply.getErrorCode());
                    if (callback != null) {
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Replaces the single share-state listener; only the last one set is called.
     */
    @Override
    public void addListener(ShareStateListener listener) {
        shareStateListener = listener;
    }

    /**
     * Without a session id nothing is sent and the callback is never called. Unfinished replies
     * are skipped, so the required non-null callback hears only the final outcome.
     */
    @Override
    public void endMeet(final Callback<Boolean> callback) {
        if (!StringUtils.isEmpty(sessionId)) {
            Request request = new Request("END_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.put("meet_key", sessionId);

            sdk.requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response response, String requestId) {
                    if (!response.isFinished()) {
                        return;
                    }

                    if (response.isSuccess()) {
                        callback.onCompleted(true);
                    } else {
                        Log.w(TAG, "endMeet response=" + response.toString());
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * A success reply and an acknowledged reply both count as having left. Without a session id
     * there is nothing to leave, so a given callback completes with true at once; without a
     * callback only a warning is logged.
     */
    @Override
    public void leaveMeet(final Callback<Boolean> callback) {
        postServerLog(TAG, "leaveMeet mSessionId=" + sessionId);
        if (!StringUtils.isEmpty(sessionId)) {
            Request request = new Request("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.put("meet_key", sessionId);

            sdk.requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response response, String requestId) {
                    if (response.isSuccess() || response.isAcknowledged()) {
                        callback.onCompleted(true);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            });
        } else if (callback != null) {
            callback.onCompleted(true);
        } else {
            Log.w(TAG, "leaveMeet mSessionId is null!");
        }
    }

    /**
     * meet_key and my_roster_name are added only when non-empty. The request is not sent here.
     */
    @Override
    public void joinMeet(String meetId, String name, final Callback<String> callback) {
        Log.d(TAG, "joinMeet sessionId=" + meetId);

        Request request = new Request("JOIN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if (!StringUtils.isEmpty(meetId)) {
            request.put("meet_key", meetId);
        }

        if (!StringUtils.isEmpty(name)) {
            request.put("my_roster_name", name);
        }

        // The user board is looked up first, and QueryMeetCallback decides how the join is sent.
        // An empty meetId makes queryMeet return early, so no join is sent and callback is never
        // called.
        queryMeet(meetId, new QueryMeetCallback(this, request, callback));
    }

    /**
     * Public so that QueryMeetCallback and RecordingLoadCallback can send the prepared join once
     * the owner check is done. A finished failure calls the callback without a null check.
     */
    public void sendJoinRequest(Request request, final Callback<String> callback) {
        Log.d(TAG, "request==" + request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // The callback receives sessionId after handleSessionInfo updates it from this
                // reply, as in startMeet.
                if (response.isSuccess()) {
                    handleSessionInfo(response.getData());
                    if (callback != null) {
                        callback.onCompleted(sessionId);
                    }
                } else if (response.isFinished()) {
                    int errorCode = response.getErrorCode();
                    String desc = response.getErrorMessage();
                    Log.e(TAG, "joinMeet OnResponse = " + errorCode + " desc=" + desc);
                    callback.onError(errorCode, desc);
                } else {
                    Log.e(TAG, "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    /**
     * Looks up the user board for a meet key. The request's binder id and the result's object id
     * both take sdk.getSdkVersion(). A success reply without data completes with null, which
     * QueryMeetCallback treats as a plain join.
     */
    private void queryMeet(String meetId, final Callback<UserBoard> callback) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        Request request = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(sdk.getSdkVersion());
        request.put("meet_key", meetId);

        Log.d(TAG, "queryMeet(), req={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    UserBoard userBoard = null;
                    ResponseData data = resp.getData();
                    if (data != null) {
                        String userBoardId = data.getString("id");
                        userBoard = new UserBoard();
                        userBoard.setId(userBoardId);
                        userBoard.setObjectId(sdk.getSdkVersion());
                    }
                    if (callback != null) {
                        callback.onCompleted(userBoard);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * The fields must be set before the subscriptions start, because subscribeSessionEvents and
     * subscribeChatMessages read binderId. Each call replaces session with a new Board.
     */
    private void handleSessionInfo(ResponseData data) {
        binderId = data.getString("board_id");
        session = new Board();
        session.setObjectId(binderId);
        sessionId = data.getString("meet_key");
        Log.w(TAG, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId="
                + sessionId);

        subscribeSessionEvents();
        subscribeChatMessages();
    }

    /**
     * Same server request as fetchRecordingUrl, but reports through ResultCallback with only the
     * url filled in.
     */
    @Override
    public void requestRecordingUrl(final ResultCallback callback) {
        Request request = new Request("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.isSuccess()) {
                    ResponseData data = response.getData();
                    String url = data != null ? data.getString("url") : null;
                    if (callback != null) {
                        callback.onSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(response.getErrorCode(), response.getErrorMessage());
                    }

                }
            }
        });
    }

    /**
     * A null target returns without a request and without calling the callback.
     */
    @Override
    public void expelUser(Roster target, final Callback<Void> callback) {
        if (target == null) {
            Log.w(TAG, "expelUser: no target roster!");
            return;
        }

        Request request = new Request("REMOVE_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setBinderId(binderId);
        request.put("roster_id", target.getId());

        Log.d(TAG, "expelUser: req={}", request);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String requestId) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }


    /**
     * The page id is sent as given, with no check against pageMap.
     */
    @Override
    public void switchToPage(final String pageId, final Callback<Void> callback) {
        logSessionEvent("switchToPage pageId=" + pageId);
        Request request = new Request("SWITCH_PAGE");
        request.setBinderId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.put("page_id", pageId);

        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response reply, String requestId) {
                if (reply.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    Log.e(TAG, "switchToPage to " + pageId + " failed");
                    logSessionEvent(
                            "switchToPage failed pageId=" + pageId + " error=" + reply.getErrorMessage());
                    if (callback != null)
                        callback.onError(reply.getErrorCode(), reply.getErrorMessage());
                }
            }
        });
    }

    /**
     * Marks the file with convert state 40, the threshold handlePagesUpdate tests, before each
     * page listener is told.
     */
    private void notifyFileConvertFailed(final Document2 file) {
        Log.d(TAG, "notifyFileConvertFailed, file={}", file);
        if (file != null) {
            file.setConvertState(40);
        }

        for (PageListener listener : listeners) {
            listener.onFileConvertFailed(file);
        }
    }

}
