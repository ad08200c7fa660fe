/*
 * init must run before search can return anything. It creates the contact manager that search
 * queries and cleanup releases. dial reads the SIP configuration from AppSession on each call, and
 * a started call's session is handed to the uc CallManager before the attached view opens the call
 * screen. The view may be absent at any point, so each use checks it.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.SelectableEntity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.List;

import app.meet.call.CallSession;

/**
 * Loads the user's contacts (ContactManager) so the typed digits find the contacts whose mobile,
 * extension or work number holds them, and dials over the org's PBX (app.calls.CallManager); with
 * no phone account set up, dialing opens the call settings instead.
 */
public class DialpadPresenterImpl implements DialpadPresenter {
    private static final String TAG = "DialpadPresenterImpl";
    private CallListener view;
    private EntityRepository contacts;

    @Override
    public void init(Void data) {
        contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        // fetchAllItems is given no callback, so nothing here waits for the load to end.
        contacts.fetchAllItems(null);
    }

    @Override
    public void attach(CallListener view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (contacts != null) {
            contacts.cleanup();
            contacts = null;
        }
    }

    @Override
    public void search(String digits, Callback<List<SelectableEntity>> callback) {
        // Before init or after cleanup there is no manager, and the callback is never called.
        if (contacts != null) {
            contacts.searchItems(digits, callback);
        }
    }

    @Override
    public void dial(final String number, final UserInfo user) {
        // No call is attempted without SIP settings, and only an attached view is sent to the
        // settings.
        if (!AppSession.getInstance().hasSipConfiguration()) {
            if (view != null) {
                view.openCallSettings();
            }
            return;
        }
        // A null user dials the bare number; otherwise the contact is wrapped as a UserImpl.
        app.calls.CallManager.getInstance().startPBXCall(user != null ? new UserImpl(user) : null, number,
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        // Two CallManager classes meet here: the session from the app.calls one is
                        // stored in the uc one before the view is told to start the call screen.
                        com.belrazo.binder.ui.call.uc.CallManager.getInstance().setSession(session);
                        if (view != null) {
                            view.startCall(user, number);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A failure is only logged; the view is not told.
                        Log.w(TAG, "dial: errorCode={}, message={}", errorCode, message);
                    }
                });
    }
}
