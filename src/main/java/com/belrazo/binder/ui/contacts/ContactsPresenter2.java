/*
 * Sits between a ContactsView and the contact, search, session and meeting services. initialize
 * registers it with a ContactManager, the AppSession and the event bus. attachView then loads the
 * first contact list, and repository callbacks push added, removed and updated contacts to the
 * view. Searching, adding a contact by e-mail, fetching bots and starting a call or meeting all
 * run asynchronously, and their results reach the view only while one is attached. Selection
 * changes are posted as bus events that this presenter also receives, and cleanup drops the
 * repository, the session listener and the bus registration.
 */
package com.belrazo.binder.ui.contacts;

import android.text.TextUtils;

import app.meet.call.CallSession;
import com.squareup.otto.Subscribe;
import com.belrazo.binder.R;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.account.EntityRepository;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.OrgTeamManager;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.account.UserSearch;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsPresenter2 implements ContactListView2, EntityRepository.Listener, Session.Listener {

    private static final String TAG = "ContactsPresenter2";
    private ContactsView view;
    private EntityRepository interactor;
    /**
     * Created on the first non-empty search and, unlike the other two services, kept through
     * cleanup.
     */
    private UserSearch searchInteractor;
    /**
     * The AppSession singleton, set in initialize. onOrgChanged reads org membership and name from
     * it.
     */
    private Session contactStore;

    @Override
    public void attachView(ContactsView view) {
        this.view = view;
        if (interactor != null) {
            // Errors are ignored here, so a failed fetch leaves the view untouched.
            interactor.fetchItems(new Callback<Collection<ContactUserInfo>>() {
                @Override
                public void onCompleted(Collection<ContactUserInfo> items) {
                    // The view is read through the outer instance at completion time, because it
                    // may have been detached while the fetch ran.
                    if (ContactsPresenter2.this.view != null) {
                        // The items are copied into a List<BaseEntity> because setListItems takes
                        // that type and a Collection<ContactUserInfo> cannot be passed as one.
                        List<BaseEntity> list = new ArrayList<>();
                        list.addAll(items);
                        ContactsPresenter2.this.view.setListItems(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Void arg) {
        // This must run before attachView for the first load to happen, and before addContact,
        // which throws otherwise.
        interactor = new ContactManager();
        interactor.registerListener(SdkProvider.getInstance(), this);
        contactStore = AppSession.getInstance();
        contactStore.addListener(this);
        // Registering on the bus is what lets onSubscribeEvent receive the selection events that
        // this class posts itself.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void cleanup() {
        // Both fields are nulled, so a repeated cleanup skips them. After this, addContact
        // throws until initialize runs again.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        if (contactStore != null) {
            contactStore.removeListener(this);
            contactStore = null;
        }
        EventBusHolder.getBus().unregister(this);
    }


    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onLocalUserUpdated() {

    }

    @Override
    public void onOrgUpToDate() {

    }

    @Override
    public void onUpgradeCompleted() {

    }

    @Override
    public void onUpgrading() {

    }

    @Override
    public void fetchAllBots() {
        // This goes to the AppSession singleton directly rather than to contactStore, so it does
        // not depend on initialize having run.
        AppSession.getInstance().fetchAllBots(new Callback<List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> results) {
                // A null success result leaves the view unchanged. An error, by contrast, still
                // calls showBots, with null.
                if (results != null && view != null) {
                    view.showBots(results);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showBots(null);
                }
                Log.i(TAG, "errorCode=" + errorCode + " ,message==" + errorMsg);
            }
        });
    }

    @Override
    public void onSearchQuery(String keyword) {
        // A null or empty keyword clears the filtered results by sending null to the view, and no
        // search is issued.
        if (TextUtils.isEmpty(keyword)) {
            if (view != null) {
                view.showFilteredContacts(null);
            }
            return;
        }
        if (searchInteractor == null) {
            searchInteractor = new OrgTeamManager();
        }
        // The search is called with null, the keyword, 0 and 200. Errors are ignored, so the view
        // keeps whatever filtered results it last received.
        searchInteractor.search(null, keyword, 0, 200, new Callback<List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> results) {
                List<BaseEntity> list = new ArrayList<>();
                list.addAll(results);
                if (view != null) {
                    view.showFilteredContacts(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void addContact(String email) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // Progress is shown before the asynchronous create, and both callbacks hide it again.
        if (view != null) {
            view.showProgress();
        }
        // The draft carries only the e-mail address.
        ContactDraft draft = new ContactDraft();
        draft.setEmail(email);
        interactor.createItem(draft, new Callback<ContactUserInfo>() {
            @Override
            public void onCompleted(ContactUserInfo contactInfo) {
                if (view != null) {
                    view.hideProgress();
                    view.onContactCreated(contactInfo);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showCreateError(errorCode);
                }
            }
        });
    }

    @Override
    public void startAudioCall(UserInfo user) {
        if (user == null) {
            Log.w(TAG, "startAudioCall: obj is null!");
            return;
        }

        // The VoIP permission chooses the path: a direct audio call when allowed, otherwise a new
        // meeting with the user invited to it.
        if (MeetPermissions.isVoIPAllowed()) {
            if (view != null) {
                view.showCallProgress();
            }

            MeetManager.getInstance().startAudioCall(null, new UserImpl(user), null, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    // The call session is stored before the view is touched, so it is kept even if
                    // the view has been detached.
                    CallSessionManager.getInstance().setCall(callSession);
                    if (view != null) {
                        view.showAudioCall(user);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.onCallFailed();
                        view.hideProgress();
                    }
                }
            });
        } else { // meet call
            if (view != null) {
                view.showMeetStarting();
            }
            // The meeting title is the _Meet string with the current user's name formatted into
            // it.
            String startMeetTitle = BinderSdkManager.getFormattedString(R.string._Meet, new Object[]{AppSession.getInstance().getCurrentUser().getName()});

            MeetManager.getInstance().startMeetSession(startMeetTitle, null, new MeetManager.SessionCallback() {
                @Override
                public void onStarted(String meetId) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> emailList = new ArrayList<String>();
                    if (!TextUtils.isEmpty(user.getEmail())) {
                        emailList.add(user.getEmail());
                    }
                    inviteesVO.setEmails(emailList);
                    // Users without an e-mail address are invited by their user ID
                    if (emailList.isEmpty()) {
                        List<String> userList = new ArrayList<>();
                        userList.add(user.getUserId());
                        inviteesVO.setUserIds(userList);
                    }
                    // The invitation is sent with null for its other two arguments. Its outcome is
                    // not tracked, so onInviteSent fires as soon as the request is issued.
                    MeetManager.getInstance().inviteInvitees(inviteesVO, null, null);
                    if (view != null) {
                        view.onInviteSent();
                        view.hideProgress();
                    }
                }

                @Override
                public void onStartFailed(int code, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void selectContact(ListItem obj) {
        // Code 102 marks a selection. Posting it on the bus reaches every registered subscriber,
        // including this presenter, which then updates the view in onSubscribeEvent.
        BusEvent event = new BusEvent(obj, 102);
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void unselectContact(ListItem contact) {
        BusEvent event = new BusEvent(contact, 103);
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void onItemsAdded(List<ContactUserInfo> items) {
        if (view != null) {
            List<BaseEntity> contactItems = convertToItems(items);
            // routed as TeamPresenter does: the views add rows in showAddedContacts
            view.showAddedContacts(contactItems);
        }
    }

    @Override
    public void onItemsRemoved(List<ContactUserInfo> items) {
        if (view != null) {
            List<BaseEntity> contactItems = convertToItems(items);
            view.showDeletedContacts(contactItems);
        }
    }

    @Override
    public void onItemsUpdated(List<ContactUserInfo> items) {
        if (view != null) {
            List<BaseEntity> contactItems = convertToItems(items);
            view.showUpdatedContacts(contactItems);
        }
    }

    @Override
    public void onTagUpdated(KeyValueEntity entity) {

    }

    @Override
    public void onMeetRoomUpdated(Board binder) {

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // 102 selects the item, 103 unselects it and 104 refreshes it, and any other code is
        // ignored. The payload is cast to ListItem, so events with these codes must carry one.
        switch (event.getCode()) {
            case 102:
                ListItem contact = (ListItem) event.getPayload();
                if (view != null) {
                    view.setItemSelected(true, contact);
                }
                break;
            case 103:
                ListItem contact2 = (ListItem) event.getPayload();
                if (view != null) {
                    view.setItemSelected(false, contact2);
                }
                break;
            case 104:
                ListItem contact3 = (ListItem) event.getPayload();
                if (view != null) {
                    view.showItemUpdated(contact3);
                }
                break;
        }

    }

    private List<BaseEntity> convertToItems(List<ContactUserInfo> contacts) {
        // The copy is needed because a List<ContactUserInfo> is not assignable to
        // List<BaseEntity>. It is presized to the input's size.
        List<BaseEntity> items = new ArrayList<>(contacts.size());
        items.addAll(contacts);
        return items;
    }

    @Override
    public void onOrgChanged() {
        if (view != null) {
            // contactStore is read here, and it is set from initialize until cleanup, the same
            // span in which this listener is registered.
            view.showBusinessRow(contactStore.isOrgMember(), contactStore.getOrgName());
        }
    }
}
