/*
 * Runs one-to-one and PBX calls on top of the call-log subscription and the shared MeetManager.
 * setCallLogListener must be called with a listener first, because it creates the call-log
 * interactor that feeds onCallLogsCreated and onCallLogsUpdated and that outgoing PBX calls need
 * in order to write their log. Those listener methods turn logs into cached Call objects, ring
 * incoming calls through handleIncomingCall, and drop callSession and incomingCall once their call
 * ends. Outgoing PBX calls go from startPBXCall to startPBXMeet, then queryMeetForCall, then
 * SipCallStarter, then CallLogCreatedCallback; joinCall either starts a meet or joins one by key
 * and finishes in makeCallSession. Every asynchronous step first asks tryCancelCall whether the
 * caller's callback was cancelled, and ensureCallSessionNull keeps at most one live session.
 */
package app.calls;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import app.meet.calls.CallListener;
import app.meet.call.BaseCallSession;
import app.meet.call.CallSession;
import app.meet.call2.CallMeetSession;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CallLogManager;
import com.belrazo.binder.account.CallLogManager.CallLogManagerListener;
import com.belrazo.binder.account.CallLogManager.CallLogRequest;
import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.CallContacts;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager.JoinCallback;
import com.belrazo.binder.ui.meet.MeetManager.JoinState;
import com.belrazo.binder.ui.meet.MeetManager.MeetStateCallback;
import com.belrazo.binder.ui.meet.MeetManager.SessionCallback;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.config.MeetConfig.StartOptions;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallManager implements CallLogManagerListener {
    static final String TAG = "CallManager";
    /**
     * Read outside the lock in getInstance; volatile makes a fully built instance visible to other
     * threads once it is assigned.
     */
    private static volatile CallManager instance;
    /**
     * Receives onCallsUpdated and onIncomingCalls. It is null until setCallLogListener is given a
     * listener, and no notifications are sent while it is null.
     */
    private CallListener callLogListener;
    /**
     * Created and replaced only by setCallLogListener. SipCallStarter reads it directly, so a PBX
     * call fails with -3000 while it is null.
     */
    CallLogManager callLogsInteractor;
    /**
     * The single current call session. makeCallSession and CallLogCreatedCallback set it. It is
     * cleared when a matching log update reaches a terminated state, by ensureCallSessionNull when
     * its meet is no longer in progress, or when the listener is removed.
     */
    CallMeetSession callSession;
    /**
     * Keyed by ApiCallback.hashCode(), not by object identity. A true entry makes the next
     * tryCancelCall for that callback stop the flow, and the entry is then deleted.
     */
    private SparseBooleanArray canceledCallbackIds = new SparseBooleanArray();
    /**
     * Caches type 20 logs by getMeetId, so repeated events for one meet id return the same Call
     * object; the equals checks against incomingCall and callSession.getCall() compare against
     * these cached objects.
     */
    private Map<String, Call> callsByLogId = new HashMap();
    /**
     * Same cache for type 10 logs, kept apart from the type 20 map, so the same meet id can appear
     * in both maps.
     */
    private Map<String, Call> sipCallsByLogId = new HashMap();
    /**
     * The call currently offered to the user. While it is set, handleIncomingCall ignores further
     * incoming calls.
     */
    private Call incomingCall;

    /**
     * Double-checked locking: the first check skips the lock once an instance exists, and the
     * second check inside the lock stops two racing first callers from each creating one.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks the number up in CallContacts and wraps a hit in UserImpl; a miss returns null.
     */
    public User getUserByNumber(String number) {
        UserInfo findByNumber = CallContacts.getInstance().findByNumber(number);
        if (findByNumber != null) {
            return new UserImpl(findByNumber);
        }
        return null;
    }

    /**
     * Called by tryCancelCall after a cancellation has been acted on, so a later flow using the
     * same callback (or one with an equal hashCode) runs normally.
     */
    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            this.canceledCallbackIds.delete(apiCallback.hashCode());
        }
    }

    /**
     * Writes DECLINED to the call log and forwards the result; apiCallback may be null.
     * incomingCall is not cleared here: onCallLogsUpdated clears it when an update for the same
     * Call reports DECLINED.
     */
    public void rejectCall(Call call, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        CallMeetSession.updateCallLog(call, CallState.DECLINED, new Callback<Void>() {
            public void onCompleted(Void result) {
                ApiCallback callback = apiCallback;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            public void onError(int i, String str) {
                ApiCallback callback = apiCallback;
                if (callback != null) {
                    callback.onError(i, str);
                }
            }
        });
    }

    /**
     * Builds a fresh contacts interactor for a single fetch and scans the result for the first
     * contact whose uniqueId and orgId both match. TextUtils.equals counts two nulls as equal.
     * When nothing matches, onCompleted receives null. apiCallback is called without a null check,
     * so callers must pass one.
     */
    public void getContactWithUniqueId(final String uniqueId, final String orgId, final ApiCallback<User> apiCallback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, apiCallback);
        final EntityRepository makeUserContactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        // The interactor is registered before fetchItems so the fetch has the SDK provider to work
        // with.
        makeUserContactsInteractor.registerListener(SdkProvider.getDefault(), null);
        makeUserContactsInteractor.fetchItems(new Callback<Collection<ContactUserInfo>>() {
            public void onCompleted(Collection<ContactUserInfo> collection) {
                Log.i(CallManager.TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", Integer.valueOf(collection.size()));
                UserImpl userImpl = null;
                Iterator it = collection.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ContactUserInfo contactUserInfo = (ContactUserInfo) it.next();
                    if (contactUserInfo != null && TextUtils.equals(uniqueId, contactUserInfo.getUniqueId()) && TextUtils.equals(orgId, contactUserInfo.getOrgId())) {
                        userImpl = new UserImpl(contactUserInfo);
                        break;
                    }
                }
                // Cleanup runs on both the success and the error path, so each call to this method
                // releases its own interactor.
                makeUserContactsInteractor.cleanup();
                apiCallback.onCompleted(userImpl);
            }

            public void onError(int i, String str) {
                Log.e(CallManager.TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", Integer.valueOf(i), str);
                makeUserContactsInteractor.cleanup();
                apiCallback.onError(i, str);
            }
        });
    }

    @Override
    public void onCallLogsCreated(List<UserCallLog> list) {
        // Only the first type 20 Call in a batch can ring. Example: a batch of [type 10 A, type 20
        // B RINGING, type 20 C INITIALIZED] caches A in sipCallsByLogId only, collects [B, C], and
        // passes just B to handleIncomingCall; C is cached but not rung.
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (UserCallLog userCallLog : list) {
                if (userCallLog != null) {
                    int type = userCallLog.getType();
                    if (type == 20) {
                        // A Call already cached for this meet id is reused as is; a new Call is
                        // built from this log only on the first sighting.
                        Call call = this.callsByLogId.get(userCallLog.getMeetId());
                        if (call == null) {
                            call = new Call(userCallLog);
                            this.callsByLogId.put(userCallLog.getMeetId(), call);
                        }
                        arrayList.add(call);
                    } else if (type == 10 && this.sipCallsByLogId.get(userCallLog.getMeetId()) == null) {
                        Call call2 = new Call(userCallLog);
                        this.sipCallsByLogId.put(userCallLog.getMeetId(), call2);
                    }
                }
            }
            if (!arrayList.isEmpty()) {
                Call call3 = (Call) arrayList.get(0);
                Log.i(TAG, "onUserCallLogsCreated: call={}", call3);
                if (call3 != null) {
                    CallState state = call3.getState();
                    // Only INITIALIZED or RINGING starts ringing; a first call in any other state
                    // is logged and left alone.
                    if (state == CallState.INITIALIZED || state == CallState.RINGING) {
                        handleIncomingCall(call3);
                    }
                }
            }
        }
    }

    @Override
    public void onCallLogsUpdated(List<UserCallLog> list) {
        // Unlike creation, updates collect both type 20 and type 10 Calls into the list passed to
        // the listener. Other types get call = null and skip all state handling.
        Call call;
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (UserCallLog userCallLog : list) {
                if (userCallLog != null) {
                    int type = userCallLog.getType();
                    if (type == 20) {
                        call = this.callsByLogId.get(userCallLog.getMeetId());
                        if (call == null) {
                            call = new Call(userCallLog);
                            this.callsByLogId.put(userCallLog.getMeetId(), call);
                        }
                        arrayList.add(call);
                    } else if (type != 10) {
                        call = null;
                    } else {
                        call = this.sipCallsByLogId.get(userCallLog.getMeetId());
                        if (call == null) {
                            call = new Call(userCallLog);
                            this.sipCallsByLogId.put(userCallLog.getMeetId(), call);
                        }
                        arrayList.add(call);
                    }
                    if (call != null) {
                        CallState state = call.getState();
                        Call call2 = this.incomingCall;
                        // Clears incomingCall once its call reaches CANCELED, DECLINED, NO_ANSWER,
                        // ENDED or FAILED, so handleIncomingCall can accept the next incoming
                        // call.
                        if (call2 != null && call2.equals(call) && (state == CallState.CANCELED || state == CallState.DECLINED || state == CallState.NO_ANSWER || state == CallState.ENDED || state == CallState.FAILED)) {
                            this.incomingCall = null;
                        }
                        boolean z = false;
                        CallMeetSession callMeetSession = this.callSession;
                        // z is true only when this update concerns the Call held by the current
                        // callSession; only then is session state touched.
                        if (callMeetSession != null && call.equals(callMeetSession.getCall())) {
                            z = true;
                        }
                        Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, Boolean.valueOf(z));
                        if (z) {
                            // For UC calls, ENDED, DECLINED, CANCELED and NO_ANSWER are copied to
                            // setCallStatus; FAILED and every other state are not copied.
                            if (call.isUcCall()) {
                                if (state == CallState.ENDED) {
                                    CallMeetSession.setCallStatus(call, CallState.ENDED);
                                } else if (state == CallState.DECLINED) {
                                    CallMeetSession.setCallStatus(call, CallState.DECLINED);
                                } else if (state == CallState.CANCELED) {
                                    CallMeetSession.setCallStatus(call, CallState.CANCELED);
                                } else if (state == CallState.FAILED) {
                                } else {
                                    if (state == CallState.NO_ANSWER) {
                                        CallMeetSession.setCallStatus(call, CallState.NO_ANSWER);
                                    }
                                }
                            }
                            // When the session's call terminates, the meet is left only if
                            // MeetManager reports isHost.
                            if (state.isTerminated() && MeetManager.getInstance().isHost()) {
                                Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                                MeetManager.getInstance().leaveMeetGracefully(null);
                            }
                            // Dropping the session lets ensureCallSessionNull return true for the
                            // next call without checking the meet.
                            if (state.isTerminated()) {
                                this.callSession = null;
                            }
                        }
                    }
                }
            }
            // The listener is called for every non-empty input batch, even when no type 10 or type
            // 20 log was in it and the list is empty.
            CallListener callListener = this.callLogListener;
            if (callListener != null) {
                callListener.onCallsUpdated(arrayList);
            }
        }
    }

    /**
     * Deletions are ignored; cached Calls stay in both maps until setCallLogListener(null) clears
     * them.
     */
    @Override
    public void onCallLogsDeleted(List<UserCallLog> list) {
    }

    /**
     * Same lookup as getUserByNumber, but through CallContacts.findByPhone.
     */
    public User getUserByPhone(String phone) {
        UserInfo findByPhone = CallContacts.getInstance().findByPhone(phone);
        if (findByPhone != null) {
            return new UserImpl(findByPhone);
        }
        return null;
    }

    public boolean isSamePhoneNumber(String number, UserInfo userInfo) {
        // A null userInfo gives false. PhoneNumberUtils.compare is a lenient caller-ID style
        // match, not string equality.
        return userInfo != null && PhoneNumberUtils.compare(number, userInfo.getPhoneNumber());
    }

    /**
     * An empty or null userId does nothing, and no callback is made. A successful add that yields
     * a null contact also produces no callback.
     */
    public void addContactWithUserId(String userId, final ApiCallback<User> apiCallback) {
        if (!StringUtils.isEmpty(userId)) {
            CallContacts.getInstance().addContact(userId, new Callback<ContactUserInfo>() {
                public void onCompleted(ContactUserInfo contactUserInfo) {
                    Log.i(CallManager.TAG, "addContactWithUserId: completed");
                    ApiCallback callback = apiCallback;
                    if (callback != null && contactUserInfo != null) {
                        callback.onCompleted(new UserImpl(contactUserInfo));
                    }
                }

                public void onError(int i, String str) {
                    Log.e(CallManager.TAG, "onError: errorCode={}, message={}", Integer.valueOf(i), str);
                    ApiCallback callback = apiCallback;
                    if (callback != null) {
                        callback.onError(i, str);
                    }
                }
            });
        }
    }

    /**
     * user must be null or a UserImpl, because it is cast to reach getUserObject. The unstripped
     * number is passed on, and SipCallStarter strips it again before building the SIP address.
     */
    public void startPBXCall(User user, String number, ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, number);
        if (StringUtils.isEmpty(number)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }
        // keep only dialable characters
        String dialString = number.replaceAll("[^0-9*#+]", "");
        Log.i(TAG, "startPBXCall: dialString={}", dialString);
        // A number with no dialable characters is only logged: the method returns without an
        // exception or a callback.
        if (StringUtils.isEmpty(dialString)) {
            Log.w(TAG, "startPBXCall: empty number");
        } else if (!ensureCallSessionNull()) {
            if (apiCallback != null) {
                apiCallback.onError(-3000, "Existing call session");
            }
        } else {
            StartOptions options = new StartOptions();
            // The meet topic is the _s_Call string formatted with the current user's display name.
            options.topic = BinderSdkManager.getFormattedString(R.string._s_Call, DisplayNames.getDisplayName(AppSession.getInstance().getCurrentUser()));
            options.autoJoinAudio = true;
            MeetManager.getInstance().applyMeetFlags(true, false);
            startPBXMeet(options, user != null ? ((UserImpl) user).getUserObject() : null, number, apiCallback);
        }
    }

    /**
     * This is not a pure check: when it returns true it may drop a stale callSession and clear
     * incomingCall. It returns false only when the session's meet session and meet both exist and
     * the meet is in progress.
     */
    private boolean ensureCallSessionNull() {
        BaseCallSession callMeetSession = this.callSession;
        if (callMeetSession == null) {
            return true;
        }
        MeetSession meetSession = callMeetSession.getMeetSession();
        if (!(meetSession == null || meetSession.getMeet() == null || !meetSession.getMeet().isInProgress())) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }
        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        Call call = this.incomingCall;
        // The pending incoming call is cleared only if it belongs to the stale session, so an
        // unrelated ringing call survives.
        if (call != null && call.equals(this.callSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            this.incomingCall = null;
        }
        this.callSession = null;
        return true;
    }

    /**
     * The session start only checks for cancellation; work continues once audio has joined, with
     * the current session id read from MeetManager. The call log is therefore created only after
     * audio joins. A join failure reports the error and leaves the meet.
     */
    private void startPBXMeet(StartOptions options, final UserInfo userInfo, final String number, final ApiCallback<CallSession> apiCallback) {
        SessionCallback sessionCallback = new SessionCallback() {
            public void onStarted(String str) {
                CallManager.this.tryCancelCall(apiCallback, null);
            }

            public void onStartFailed(int i, String str) {
                ApiCallback callback = apiCallback;
                if (callback != null) {
                    callback.onError(i, str);
                }
            }
        };
        JoinCallback joinCallback = new JoinCallback() {
            public void onSuccess() {
                if (!CallManager.this.tryCancelCall(apiCallback, null)) {
                    String sessionId = MeetManager.getInstance().getSessionId();
                    CallManager.this.queryMeetForCall(sessionId, userInfo, number, apiCallback);
                }
            }

            public void onFailure(MeetError error) {
                ApiCallback callback = apiCallback;
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
                MeetManager.getInstance().leaveMeetGracefully(null);
            }
        };
        MeetManager.getInstance().startSessionAfterPermissions(options, null, false, sessionCallback, joinCallback);
    }

    private void queryMeetForCall(String sessionId, UserInfo userInfo, String number, ApiCallback<CallSession> apiCallback) {
        // SipCallStarter receives the board for this session id and writes the outgoing call log.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionId, new SipCallStarter(this, apiCallback, sessionId, number, userInfo));
    }

    private void makeCallSession(final Call call, String sessionKey, final ApiCallback<CallSession> apiCallback) {
        // On success, unless cancelled, the new CallMeetSession becomes the current session before
        // it is handed to the caller. apiCallback is called without a null check, and an error
        // here does not leave the meet.
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(sessionKey, new Callback<UserBoard>() {
            public void onCompleted(UserBoard userBoard) {
                Log.i(CallManager.TAG, "queryMeet: completed");
                if (!CallManager.this.tryCancelCall(apiCallback, null)) {
                    CallManager.this.callSession = new CallMeetSession(call, new MeetSessionImpl(userBoard));
                    apiCallback.onCompleted(CallManager.this.callSession);
                }
            }

            public void onError(int i, String str) {
                Log.i(CallManager.TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", Integer.valueOf(i), str);
                apiCallback.onError(i, str);
            }
        });
    }

    /**
     * call.getTitle() is used as the meet key. With no title, this side starts a new meet, records
     * CONNECTING with the new session id and meet title, and builds the session from the key given
     * to onStarted. With a title, it records CONNECTING, joins by that key, builds the session in
     * onSessionKey, and records CONNECTED when audio joins. A null call returns without calling
     * back.
     */
    public void joinCall(final Call call, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }
        final MeetStateCallback meetCallback = new MeetStateCallback() {
            public void onSessionKey(String str) {
                Log.i(CallManager.TAG, "joinCall() success.");
                if (!CallManager.this.tryCancelCall(apiCallback, null)) {
                    CallManager.this.makeCallSession(call, str, apiCallback);
                }
            }

            public void onJoinFailed(int i, String str) {
                Log.e(CallManager.TAG, "joinCall() called with: call = {}, apiCallback = {}", call, apiCallback);
                ApiCallback callback = apiCallback;
                if (callback != null) {
                    callback.onError(i, str);
                }
            }

            public void onStateChanged(JoinState joinState) {
            }
        };
        MeetManager.getInstance().applyMeetFlags(true, false);
        if (StringUtils.isEmpty(call.getTitle())) {
            if (!ensureCallSessionNull()) {
                return;
            }
            StartOptions options = new StartOptions();
            options.topic = BinderSdkManager.getFormattedString(R.string._s_Call, AppSession.getInstance().getCurrentUser().getName());
            options.autoJoinAudio = true;
            MeetManager.getInstance().applyMeetFlags(true, false);
            MeetManager.getInstance().startSessionAfterPermissions(options, null, false, new SessionCallback() {
                public void onStarted(String str) {
                    Log.i(CallManager.TAG, "joinCall() success.");
                    if (!CallManager.this.tryCancelCall(apiCallback, null)) {
                        // The log is updated before the session is built, so it carries the
                        // session id and meet title of the meet just started.
                        CallMeetSession.updateCallLogWithInfo(call, CallState.CONNECTING, MeetManager.getInstance().getSessionId(), MeetManager.getInstance().getMeetTitle(), null);
                        CallManager.this.makeCallSession(call, str, apiCallback);
                    }
                }

                public void onStartFailed(int i, String str) {
                    Log.i(CallManager.TAG, "onMeetStartFailed: errCode={}, errMsg={}", Integer.valueOf(i), str);
                    ApiCallback callback = apiCallback;
                    if (callback != null) {
                        callback.onError(i, str);
                    }
                }
            }, new JoinCallback() {
                public void onSuccess() {
                    Log.i(CallManager.TAG, "onAudioAutoJoined");
                    // On this path, a successful audio join only checks for cancellation; unlike
                    // the join-by-key path, CONNECTED is not written here.
                    CallManager.this.tryCancelCall(apiCallback, null);
                }

                public void onFailure(MeetError error) {
                    Log.e(CallManager.TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", Integer.valueOf(error.getErrorCode()), error.getErrorMessage());
                    // An audio failure marks the log FAILED and leaves the meet; apiCallback is
                    // not told on this path.
                    CallMeetSession.updateCallLog(call, CallState.FAILED, null);
                    MeetManager.getInstance().leaveMeetGracefully(null);
                }
            });
        } else {
            final JoinCallback joinCallback = new JoinCallback() {
                public void onSuccess() {
                    Log.i(CallManager.TAG, "onAudioAutoJoined");
                    // CONNECTED is written only if the flow was not cancelled and the call still
                    // has a title.
                    if (!CallManager.this.tryCancelCall(apiCallback, null) && !StringUtils.isEmpty(call.getTitle())) {
                        CallMeetSession.updateCallLog(call, CallState.CONNECTED, new Callback<Void>() {
                            public void onCompleted(Void result) {
                            }

                            // A successful CONNECTED write needs no callback, because the session
                            // already reached the caller through onSessionKey and makeCallSession.
                            // A failed write reports the error and leaves the meet.
                            public void onError(int i, String str) {
                                ApiCallback callback = apiCallback;
                                if (callback != null) {
                                    callback.onError(i, str);
                                }
                                MeetManager.getInstance().leaveMeetGracefully(null);
                            }
                        });
                    }
                }

                public void onFailure(MeetError error) {
                    Log.e(CallManager.TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", Integer.valueOf(error.getErrorCode()), error.getErrorMessage());
                    CallMeetSession.updateCallLog(call, CallState.FAILED, null);
                    MeetManager.getInstance().leaveMeetGracefully(null);
                }
            };
            // The meet is joined only after CONNECTING is stored; if that write fails, the caller
            // gets the error and no join is attempted.
            CallMeetSession.updateCallLog(call, CallState.CONNECTING, new Callback<Void>() {
                public void onCompleted(Void result) {
                    MeetManager.getInstance().joinMeetByKey(call.getTitle(), false, meetCallback, joinCallback);
                }

                public void onError(int i, String str) {
                    ApiCallback callback = apiCallback;
                    if (callback != null) {
                        callback.onError(i, str);
                    }
                }
            });
        }
    }

    /**
     * Returns false when the callback is not cancelled, and the caller continues. Otherwise it
     * leaves the meet, deletes the cancel entry and returns true, so the caller stops. Only
     * CallLogCreatedCallback passes a log, since only there does a call log exist for the flow;
     * that log's status update is fire-and-forget and its result is only logged.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> apiCallback, final UserCallLog userCallLog) {
        if (!isCallbackCanceled(apiCallback)) {
            return false;
        }
        Log.i(TAG, "tryCancelCall: cancel -> {}", apiCallback);
        if (userCallLog != null) {
            Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", userCallLog);
            InteractorFactory.getInstance().makeUserCallLogsInteractor().updateStatus(userCallLog, CallState.CANCELED.getCode(), new Callback<Void>() {
                public void onCompleted(Void result) {
                    Log.i(CallManager.TAG, "tryCancelCall: completed");
                }

                public void onError(int i, String str) {
                    Log.e(CallManager.TAG, "tryCancelCall: errorCode={}, message={}", Integer.valueOf(i), str);
                }
            });
        }
        MeetManager.getInstance().leaveMeetGracefully(null);
        removeCanceledCallback(apiCallback);
        return true;
    }

    private boolean isCallbackCanceled(ApiCallback<CallSession> apiCallback) {
        // A null callback can never be cancelled.
        return apiCallback != null && this.canceledCallbackIds.get(apiCallback.hashCode());
    }

    /**
     * A non-null listener starts CallContacts and replaces any earlier interactor, cleaning the
     * old one first so only one subscription stays alive; this class is registered as its listener
     * through init. The subscribe callback ignores its result. A null listener releases contacts,
     * resets callSession, incomingCall and both caches, and cleans up the interactor. Swapping in
     * a new listener keeps the caches.
     */
    public void setCallLogListener(CallListener callListener) {
        this.callLogListener = callListener;
        if (callListener != null) {
            CallContacts.getInstance().start();
            if (this.callLogsInteractor != null) {
                this.callLogsInteractor.cleanup();
            }
            this.callLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            this.callLogsInteractor.init(AppSession.getInstance().getCurrentUser(), this);
            this.callLogsInteractor.subscribeCallLogs(new Callback<List<UserCallLog>>() {
                public void onCompleted(List<UserCallLog> list) {
                }

                public void onError(int i, String str) {
                }
            });
            return;
        }
        CallContacts.getInstance().release();
        this.callSession = null;
        this.incomingCall = null;
        this.callsByLogId.clear();
        this.sipCallsByLogId.clear();
        CallLogManager callLogManager = this.callLogsInteractor;
        if (callLogManager != null) {
            callLogManager.cleanup();
            this.callLogsInteractor = null;
        }
    }

    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        // Rings only when no live call session exists and MeetManager reports no meet in progress.
        if (ensureCallSessionNull() && !MeetManager.isMeetInProgress()) {
            if (this.incomingCall == null) {
                Log.i(TAG, "handleIncomingCall: received a new call");
                // incomingCall is set before the asynchronous RINGING write, so a second batch
                // arriving meanwhile is turned away as an existing call.
                this.incomingCall = call;
                CallMeetSession.updateCallLog(call, CallState.RINGING, new Callback<Void>() {
                    public void onCompleted(Void result) {
                        Log.i(CallManager.TAG, "handleIncomingCall: completed");
                        if (CallManager.this.callLogListener != null) {
                            CallManager.this.callLogListener.onIncomingCalls(Arrays.asList(new Call[]{call}));
                        }
                    }

                    public void onError(int i, String str) {
                        Log.e(CallManager.TAG, "handleIncomingCall: errorCode={}, message={}", Integer.valueOf(i), str);
                        Call ringingCall = call;
                        // If writing RINGING fails but the Call already reports RINGING, the
                        // listener is still told, so the incoming call is offered anyway.
                        if (ringingCall != null && ringingCall.getState() == CallState.RINGING) {
                            Log.i(CallManager.TAG, "handleIncomingCall: already in ring");
                            if (CallManager.this.callLogListener != null) {
                                CallManager.this.callLogListener.onIncomingCalls(Arrays.asList(new Call[]{call}));
                            }
                        }
                    }
                });
            } else {
                Log.w(TAG, "handleIncomingCall: call existing");
            }
            Log.i(TAG, "handleIncomingCall: end");
            return;
        }
        Log.w(TAG, "handleIncomingCall: already in a call/meet!");
    }

    /**
     * Holds the parameters of one outgoing PBX call between the meet query and the creation of its
     * call log. callManager is the manager that owns the flow.
     */
    class SipCallStarter implements Callback<UserBoard> {
        final ApiCallback callback;
        final CallManager callManager;
        final String number;
        final String sessionId;
        final UserInfo userInfo;

        /**
         * Finishes a PBX call once its log exists. On success, unless cancelled, it builds the
         * Call from the new log and a CallMeetSession from the board, stores it as the current
         * session and returns it. A cancellation passes this log to tryCancelCall so it is marked
         * CANCELED. On error it reports and leaves the meet.
         */
        class CallLogCreatedCallback implements Callback<UserCallLog> {
            final UserBoard board;
            final SipCallStarter starter;

            CallLogCreatedCallback(SipCallStarter sipCallStarter, UserBoard userBoard) {
                this.starter = sipCallStarter;
                this.board = userBoard;
            }

            public void onCompleted(UserCallLog userCallLog) {
                Log.i(CallManager.TAG, "createCallLog: completed");
                if (!this.starter.callManager.tryCancelCall(this.starter.callback, userCallLog)) {
                    Call call = new Call(userCallLog);
                    MeetSessionImpl meetSession = new MeetSessionImpl(this.board);
                    this.starter.callManager.callSession = new CallMeetSession(call, meetSession);
                    this.starter.callback.onCompleted(this.starter.callManager.callSession);
                }
            }

            public void onError(int i, String str) {
                Log.e(CallManager.TAG, "createCallLog: errorCode={}, message={}", Integer.valueOf(i), str);
                this.starter.callback.onError(i, str);
                MeetManager.getInstance().leaveMeetGracefully(null);
            }
        }

        SipCallStarter(CallManager manager, ApiCallback apiCallback, String sessionId, String number, UserInfo userInfo) {
            this.callManager = manager;
            this.callback = apiCallback;
            this.sessionId = sessionId;
            this.number = number;
            this.userInfo = userInfo;
        }

        /**
         * Runs after the meet query for an outgoing PBX call. It creates the outgoing call log
         * whose completion builds the session. If no call log interactor exists (no listener set),
         * the caller gets -3000 and the meet is left.
         */
        public void onCompleted(UserBoard userBoard) {
            Log.i(CallManager.TAG, "queryMeet: completed");
            // A cancelled flow stops here with no log written; tryCancelCall has already left the
            // meet.
            if (!this.callManager.tryCancelCall(this.callback, null)) {
                if (this.callManager.callLogsInteractor != null) {
                    CallLogRequest callLogRequest = new CallLogRequest();
                    callLogRequest.status = 100;
                    // Type 10 is also the type that onCallLogsCreated and onCallLogsUpdated cache
                    // in sipCallsByLogId.
                    callLogRequest.type = 10;
                    callLogRequest.clientType = 10;
                    callLogRequest.sessionId = this.sessionId;
                    callLogRequest.boardId = userBoard.getBoardId();
                    // The SIP config is parsed from the session's current configuration on every
                    // call; only its gateway address is used.
                    SipConfig fromJson = SipConfig.fromJson(AppSession.getInstance().getSipConfiguration());
                    Log.i(CallManager.TAG, "makeUserCallLog: sip address={}", callLogRequest.sipAddress);
                    String replaceAll = this.number.replaceAll("[^0-9*#+]", "");
                    Log.i(CallManager.TAG, "makeUserCallLog: dialString={}", replaceAll);
                    UserInfo userInfo = this.userInfo;
                    // The display name is the first name if present, otherwise the last name,
                    // otherwise none. Example: first name "Ana", number "+1 555-0100" and gateway
                    // G give "Ana" <sip:+15550100@G>; with neither name it is <sip:+15550100@G>.
                    if (userInfo != null) {
                        if (!StringUtils.isEmpty(userInfo.getFirstName())) {
                            callLogRequest.sipAddress = String.format("\"%s\" <sip:%s@%s>", this.userInfo.getFirstName(), replaceAll, fromJson.getSipGatewayAddr());
                        } else if (!StringUtils.isEmpty(this.userInfo.getLastName())) {
                            callLogRequest.sipAddress = String.format("\"%s\" <sip:%s@%s>", this.userInfo.getLastName(), replaceAll, fromJson.getSipGatewayAddr());
                        } else {
                            callLogRequest.sipAddress = String.format("<sip:%s@%s>", replaceAll, fromJson.getSipGatewayAddr());
                        }
                    } else {
                        callLogRequest.sipAddress = String.format("<sip:%s@%s>", replaceAll, fromJson.getSipGatewayAddr());
                    }
                    // The board is handed on so the session can be built from it once the log has
                    // been created.
                    this.callManager.callLogsInteractor.createCallLog(callLogRequest, new CallLogCreatedCallback(this, userBoard));
                } else {
                    this.callback.onError(-3000, "No call log listener");
                    MeetManager.getInstance().leaveMeetGracefully(null);
                }
            }
        }

        /**
         * The meet was already started and joined before this query, so a failure here leaves it
         * as well as reporting the error.
         */
        public void onError(int i, String str) {
            Log.i(CallManager.TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", Integer.valueOf(i), str);
            this.callback.onError(i, str);
            MeetManager.getInstance().leaveMeetGracefully(null);
        }
    }
}
