/*
 * Links the contact profile screen to the contact, call and meet services. setContact has to come
 * before attachView: it builds the ContactService, and attachView then binds the contact and asks
 * that service for the shared binders. Each asynchronous reply reads the view field again, because
 * detachView may have cleared it while the request ran. cleanup releases the service, and after
 * that removeContact does nothing. placeCall makes a direct VoIP call when MeetPermissions allows
 * it; otherwise it starts a meet and invites the contact once the meet is running.
 */
package com.belrazo.binder.contact;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactRepository;
import com.belrazo.binder.account.ContactService;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.meet.call.CallSession;

/**
 * Loads the contact's shared binders (ContactService), and starts what the profile's buttons ask
 * for: a private chat, a VoIP call (or, where VoIP is not allowed, a meet the contact is invited
 * to), a phone (PBX) call, or the removal from the contacts (DELETE_CONTACT).
 */
public class ContactProfilePresenterImpl implements ContactProfilePresenter {
    private static final String TAG = "ContactProfilePresenter";
    private ContactProfileView view;
    private UserInfo contact;
    /**
     * Created by setContact for a non-null contact and cleared by cleanup; attachView and
     * removeContact work through it.
     */
    private ContactRepository interactor;

    @Override
    public void setContact(UserInfo contact) {
        this.contact = contact;
        if (contact != null) {
            interactor = new ContactService();
            interactor.init(SdkProvider.getInstance(), contact);
        }
    }

    @Override
    public void attachView(ContactProfileView view) {
        this.view = view;
        // The view is stored before this check, so passing null also detaches. With no contact
        // nothing is bound or fetched.
        if (view == null || contact == null) {
            return;
        }
        view.bindContact(contact);
        interactor.fetchSharedBinders(new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> boards) {
                // Reads the current field rather than the view captured at attach time, so a reply
                // that arrives after detachView is dropped.
                if (ContactProfilePresenterImpl.this.view != null) {
                    ContactProfilePresenterImpl.this.view.setSharedBinders(boards);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed fetch is only logged; the view is not told.
                Log.w(TAG, "fetchSharedBinders: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulling it makes a later removeContact return early.
            interactor = null;
        }
    }

    /** A chat invites the contact by email if it has one, else by user id. */
    @Override
    public void onMessageClicked() {
        if (contact == null || view == null) {
            return;
        }
        InviteesVO invitees = new InviteesVO();
        String email = contact.getEmail();
        // When InputUtils reports the email as empty, the user id is used instead, so the invitee
        // list holds exactly one entry either way.
        if (!InputUtils.isEmpty(email)) {
            invitees.setEmails(new ArrayList<>(Collections.singletonList(email)));
        } else {
            invitees.setUserIds(new ArrayList<>(Collections.singletonList(contact.getUserId())));
        }
        view.startPrivateChat(invitees, contact);
    }

    @Override
    public void placeCall(boolean audioOnly) {
        if (contact == null || view == null) {
            return;
        }
        // In this branch the contact is called directly, and audioOnly is not used.
        if (MeetPermissions.isVoIPAllowed()) {
            view.showConnectingProgress();
            MeetManager.getInstance().startAudioCall(null, new UserImpl(contact), null,
                    new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession session) {
                            // The session is handed to CallSessionManager before the view check,
                            // so it is stored even if the screen has since been detached.
                            CallSessionManager.getInstance().setCall(session);
                            if (view != null) {
                                view.hideProgress();
                                view.startCall(contact);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (view != null) {
                                view.hideProgress();
                                view.showError(message);
                            }
                        }
                    });
            // Returning here keeps the meet fallback below from also running.
            return;
        }
        view.showStartingProgress();
        // The meet's topic is the _Meet string formatted with the current user's name.
        String topic = BinderSdkManager.getFormattedString(R.string._Meet,
                AppSession.getInstance().getCurrentUser().getName());
        MeetManager.getInstance().startMeetSession(topic, null, null, !audioOnly,
                new MeetManager.SessionCallback() {
                    @Override
                    public void onStarted(String sessionKey) {
                        // The invitation goes out only after the session has started, and always
                        // by user id, unlike the chat, which prefers the email.
                        InviteesVO invitees = new InviteesVO();
                        invitees.setUserIds(new ArrayList<>(Collections.singletonList(contact.getUserId())));
                        // The result of the invite is not awaited; the meet opens right away.
                        MeetManager.getInstance().inviteInvitees(invitees, null, null);
                        if (view != null) {
                            view.hideProgress();
                            view.openMeet();
                        }
                    }

                    @Override
                    public void onStartFailed(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.showError(message);
                        }
                    }
                });
    }

    /** A phone call to the number (the contact as its peer, if given) over the org's PBX. */
    @Override
    public void makeCall(final UserInfo peer, final String number) {
        // Unlike placeCall, this does not require a view; progress is shown only if one is
        // attached.
        if (view != null) {
            view.showConnectingProgress();
        }
        // A null peer is passed on as null, so a number can be dialed with no known contact.
        app.calls.CallManager.getInstance().startPBXCall(peer != null ? new UserImpl(peer) : null, number,
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        // The session goes to the UC CallManager here, not to CallSessionManager
                        // as in placeCall.
                        com.belrazo.binder.ui.call.uc.CallManager.getInstance().setSession(session);
                        if (view != null) {
                            view.hideProgress();
                            view.startCallWithNumber(peer, number);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.showError(message);
                        }
                    }
                });
    }

    @Override
    public boolean isExternalContact(UserInfo userInfo) {
        // A null user counts as not external.
        return userInfo != null && userInfo.isExternal();
    }

    @Override
    public void removeContact() {
        // With no service (no contact was set, or cleanup has run) there is nothing to remove.
        if (interactor == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        interactor.removeContact(new Callback<UserInfo>() {
            @Override
            public void onCompleted(UserInfo result) {
                if (view != null) {
                    view.hideProgress();
                    // On success the profile closes, since the contact it shows is no longer a
                    // contact.
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }
}
