/*
 * Keeps one Call per call-log id, fed by a CallLogManager and pushed to whichever CallLogsView is
 * attached. initialize must run first: it creates the manager for the current user with this
 * presenter as its listener, reads the PBX state, and registers with AppSession and the event bus;
 * cleanup undoes all of that. refreshView picks a screen from SIP configuration and PBX
 * connection, and only the connected case loads logs: the first load subscribes, later ones
 * retrieve. Create, update and delete callbacks change the map under its lock and send only the
 * affected entries to the view, while makeCall starts a PBX call by user or by number.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.text.TextUtils;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CallLogManager;
import com.belrazo.binder.account.LocalCallLogManager;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallUtils;
import com.belrazo.util.Log;

import com.belrazo.binder.account.ContactManager;
import app.meet.call.CallSession;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallLogsPresenter implements CallLogPresenter, CallLogManager.CallLogManagerListener, Session.Listener {
    private static final String TAG = "CallLogsPresenter";
    /**
     * Created by initialize only when a current user exists; cleanup releases it and sets it back
     * to null.
     */
    private CallLogManager logManager;
    /**
     * Set once subscribeCallLogs has been called, so later loads use retrieveCallLogs instead;
     * cleanup clears it, so a re-initialized presenter subscribes again.
     */
    private boolean subscribed;
    /**
     * Keyed by UserCallLog id, and every access synchronizes on the map itself; an id already
     * present keeps its existing Call, so the view is handed the same instance it already shows.
     */
    private Map<String, Call> callsById = new HashMap<>();
    private CallLogsView view;
    /**
     * Read from AppSession in initialize and retryConnection; it decides between the online and
     * offline empty screens and gates loading in refreshView.
     */
    private boolean pbxConnected;

    private void loadCallLogs() {
        Log.i(TAG, "loadCallLogs: mIsSubscribed={}", subscribed);
        // Cleared before the request so the response rebuilds the list from scratch instead of
        // merging into entries that may no longer exist.
        synchronized (callsById) {
            callsById.clear();
        }
        if (!subscribed) {
            // Errors on either path are only logged, so the view keeps whatever state it already
            // had.
            logManager.subscribeCallLogs(new Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> callLogs) {
                    handleCallLogs(callLogs);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCallLogs: errorCode={}, message={}", errorCode, message);
                }
            });
            subscribed = true;
        } else {
            logManager.retrieveCallLogs(new Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> callLogs) {
                    handleCallLogs(callLogs);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveCallLogs: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Example: three logs where one is invalid and one has a source but no target leave one entry,
     * which is shown; if all three are filtered out, the empty state is used even though the list
     * itself was not empty.
     */
    private void handleCallLogs(List<UserCallLog> callLogs) {
        Log.i(TAG, "handleCallLogsResponse");
        if (callLogs == null || callLogs.isEmpty()) {
            processNoCallLogs();
        } else {
            synchronized (callsById) {
                for (UserCallLog log : callLogs) {
                    if (!(log.isValid() && !isIncomplete(log))) {
                        continue;
                    }
                    Call call = callsById.get(log.getId());
                    if (call == null) {
                        call = new Call(log);
                        callsById.put(log.getId(), call);
                    }
                }
                if (callsById.isEmpty()) {
                    processNoCallLogs();
                } else {
                    if (view != null) {
                        // The view gets a new list of the current values, so later changes to the
                        // map do not reach it through this list.
                        view.showCallLogs(new ArrayList<>(callsById.values()));
                    }
                }
            }
        }
    }

    // A log with a source but no target is not shown
    private boolean isIncomplete(UserCallLog log) {
        return (!StringUtils.isEmpty(log.getSourceId())
                && StringUtils.isEmpty(log.getTargetId()));
    }

    /**
     * The empty screen depends on PBX connection, and the voicemail flag is pushed each time so
     * the empty screen reflects the current voicemail state.
     */
    private void processNoCallLogs() {
        if (pbxConnected) {
            if (view != null) {
                view.showNoCallLogs();
            }
        } else {
            if (view != null) {
                view.showNoCallLogsOffline();
            }
        }
        Log.i(TAG, "processNoCallLogs: mIsVoiceMailConfigured={}", isVoiceMailConfigured());
        if (view != null) {
            view.setVoiceMailConfigured(isVoiceMailConfigured());
        }
    }

    /**
     * Voicemail counts as configured only when AppSession reports it both enabled and available.
     */
    private boolean isVoiceMailConfigured() {
        return AppSession.getInstance().isVoiceMailEnabled() && AppSession.getInstance().isVoiceMailAvailable();
    }

    /**
     * Checks run in order: missing SIP configuration wins over a PBX failure, and logs are
     * requested only when both are fine.
     */
    private void refreshView() {
        if (view == null) {
            return;
        }
        if (!AppSession.getInstance().hasSipConfiguration()) {
            Log.w(TAG, "refreshView: no sip configuration!");
            view.showNoSipConfiguration();
        } else if (!pbxConnected) {
            Log.w(TAG, "refreshView: failed to connect PBX!");
            view.showPBXConnectionFailed();
        } else {
            Log.i(TAG, "refreshView: show call logs");
            view.setVoiceMailConfigured(isVoiceMailConfigured());
            if (isVoiceMailConfigured()) {
                // The new-message count is pushed only when voicemail is configured; otherwise the
                // view keeps its previous count.
                view.setNewVoiceMailCount(AppSession.getInstance().getNewVoiceMailCount());
            }
            loadCallLogs();
        }
    }

    @Override
    public void onOrgChanged() {

    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onTagUpdated(KeyValueEntity kv) {

    }

    @Override
    public void onCallLogsCreated(List<UserCallLog> newCallLogs) {
        synchronized (callsById) {
            // The early return sits inside the lock; with no view attached, incoming logs are not
            // added to the map at all and appear only after the next full load.
            if (view == null || newCallLogs == null) {
                return;
            }
            List<Call> newCallList = new ArrayList<Call>();
            // Same filter as handleCallLogs; an unknown id is added to the map, and a known id
            // reuses its existing Call.
            for (UserCallLog call : newCallLogs) {
                if (call.isValid() && !isIncomplete(call)) {
                    Call c = callsById.get(call.getId());
                    if (c == null) {
                        c = new Call(call);
                        callsById.put(call.getId(), c);
                    }
                    newCallList.add(c);
                }
            }
            view.addCallLogs(newCallList);
        }
    }

    @Override
    public void onCallLogsDeleted(List<UserCallLog> removedCallLogs) {
        synchronized (callsById) {
            if (view == null || removedCallLogs == null) {
                return;
            }
            List<Call> removedCallList = new ArrayList<Call>();
            for (UserCallLog call : removedCallLogs) {
                // Ids the map does not hold produce nothing, so removeCallLogs receives only
                // entries the view could have been given.
                Call c = callsById.remove(call.getId());
                if (c != null) {
                    removedCallList.add(c);
                }
            }
            view.removeCallLogs(removedCallList);
            // Deleting the last held entry switches the view to the empty state.
            if (callsById.isEmpty()) {
                processNoCallLogs();
            }
        }

    }

    @Override
    public void onCallLogsUpdated(List<UserCallLog> updatedRecentCalls) {
        synchronized (callsById) {
            if (view == null || updatedRecentCalls == null) {
                return;
            }
            List<Call> updatedCallList = new ArrayList<Call>();
            for (UserCallLog call : updatedRecentCalls) {
                if (call.isValid() && !isIncomplete(call)) {
                    // An update for an id not yet held is stored as a new entry and still sent
                    // through updateCallLogs.
                    Call c = callsById.get(call.getId());
                    if (c == null) {
                        c = new Call(call);
                        callsById.put(call.getId(), c);
                    }
                    updatedCallList.add(c);
                }
            }
            view.updateCallLogs(updatedCallList);
        }
    }

    @Override
    public void onLocalUserUpdated() {
        // Refreshes the voicemail indicator on each AppSession local-user change; without a view
        // nothing is pushed.
        if (view != null) {
            view.setVoiceMailConfigured(isVoiceMailConfigured());
            if (isVoiceMailConfigured()) {
                view.setNewVoiceMailCount(AppSession.getInstance().getNewVoiceMailCount());
            }
        }
    }

    @Override
    public void onOrgUpToDate() {
    }

    @Override
    public void onUpgradeCompleted() {
    }

    /**
     * The contact lookup uses peerUserId unless StringUtils.isEmpty holds for it, and the number otherwise. The
     * session is stored in CallManager even if the view has since been detached.
     */
    @Override
    public void makeCall(Call call) {
        if (call == null) {
            Log.w(TAG, "makeCall: no call object");
            return;
        }
        final String peerUserId = call.getEmail();
        final String number = call.getAddressName();

        Log.i(TAG, "makeCall: peerUserId={}", peerUserId);
        Log.i(TAG, "makeCall: number={}", number);

        User user = null;
        if (!StringUtils.isEmpty(peerUserId)) {
            user = app.calls.CallManager.getInstance().getUserByNumber(peerUserId);
        } else {
            user = app.calls.CallManager.getInstance().getUserByPhone(number);
        }

        Log.i(TAG, "makeCall: contact={}", user);

        // Example: peer id set and number empty takes the user path; both set takes the number
        // path, and the looked-up user is not used; both empty only logs a warning.
        if (!StringUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
            if (view != null) {
                view.showProgress();
            }
            // Final copy so the callback can show the contact that was looked up before the call
            // started.
            final User contact = user;
            app.calls.CallManager.getInstance().startPBXCall(user, null, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession result) {
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setSession(result);
                    if (view != null) {
                        view.showCallWithUser(contact);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showCallFailed();
                        view.hideProgress();
                    }
                }
            });
        } else if (!StringUtils.isEmpty(number)) {
            if (view != null) {
                view.showProgress();
            }
            // A null user with a raw number makes the PBX call go to that number.
            app.calls.CallManager.getInstance().startPBXCall(null, number, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession result) {
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setSession(result);
                    if (view != null) {
                        view.showCallWithNumber(number);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showCallFailed();
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.w(TAG, "makeCall: call failed!");
        }
    }

    @Override
    public void onUpgrading() {
    }

    @Override
    public void removeCall(Call call) {
        // Deletes the log behind the given call, then each held log whose caller matches it; both
        // calls pass a null callback, so failures are not reported here, and entries leave the map
        // through onCallLogsDeleted.
        if (logManager != null) {
            logManager.deleteCallLog(CallUtils.getCallLog(call), null);
        }
        synchronized (callsById) {
            Iterator<String> iter = callsById.keySet().iterator();
            while (iter.hasNext()) {
                Call cl = callsById.get(iter.next());
                if (cl != null && cl.isSameCaller(call)) {
                    if (logManager != null) {
                        logManager.deleteCallLog(CallUtils.getCallLog(cl), null);
                    }
                }
            }
        }
    }

    @Override
    public void retryConnection() {
        Log.i(TAG, "retry: mIsPBXConnected={}", pbxConnected);
        // Re-reads the connection state before refreshing, so a reconnect since initialize is
        // picked up.
        pbxConnected = AppSession.getInstance().isPBXConnected();
        refreshView();
    }

    @Override
    public void onVoiceMailClicked() {
        if (view != null) {
            // The SIP configuration is parsed on every click; without a view, a parsed config or a
            // voicemail number nothing happens, and the number is handed to the view rather than
            // dialed here.
            SipConfig config = SipConfig.fromJson(AppSession.getInstance().getSipConfiguration());
            Log.i(TAG, "leaveVoiceMessage: config={}", config);
            if (config != null && !StringUtils.isEmpty(config.getSipVoiceMail())) {
                view.showCallWithNumber(config.getSipVoiceMail());
            }
        }
    }

    @Override
    public void onMeetRoomUpdated(Board board) {
    }

    @Override
    public void cleanup() {
        // Reverses the registrations made in initialize.
        EventBusHolder.getBus().unregister(this);
        AppSession.getInstance().removeListener(this);
        if (logManager != null) {
            logManager.cleanup();
            logManager = null;
        }
        // Cleared so that the next load after re-initialization subscribes again.
        subscribed = false;
    }

    @Override
    public void attachView(CallLogsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void clearCallLogs() {
        // The local map is emptied and the manager reset, then the empty state is shown regardless
        // of whether a manager exists.
        synchronized (callsById) {
            callsById.clear();
        }
        if (logManager != null) {
            logManager.reset();
        }
        processNoCallLogs();
    }

    @Override
    public void initialize(Void result) {
        // With no current user no manager is created, and logManager stays null.
        OrgUser user = AppSession.getInstance().getCurrentUser();
        if (user != null) {
            logManager = new LocalCallLogManager();
            logManager.init(user, this);
        }
        pbxConnected = AppSession.getInstance().isPBXConnected();
        // Listeners are registered after the PBX state is read, so the first refresh sees a
        // current value.
        AppSession.getInstance().addListener(this);
        EventBusHolder.getBus().register(this);
    }
}
