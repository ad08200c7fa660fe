package com.belrazo.binder.contact;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C3: a new contact's profile shows its email and no shared binders; Message starts a chat with it; it is removed once (a second removal fails). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactProfilePresenterImplTest {

    private final List<String> shown = new ArrayList<>();

    private final ContactProfileView view = new ContactProfileView() {
        @Override public void bindContact(UserInfo userInfo) { shown.add("contact " + userInfo.getEmail()); }
        @Override public void setSharedBinders(List<UserBoard> boards) { shown.add("shared " + boards.size()); }
        @Override public void startPrivateChat(InviteesVO vo, UserInfo userInfo) { shown.add("chat " + vo.getEmails()); }
        @Override public void close() { shown.add("closed"); }
        @Override public void showError(String error) { shown.add("error"); }
        @Override public void showUnits(String units) { }
        @Override public void showStartingProgress() { }
        @Override public void showConnectingProgress() { }
        @Override public void startCall(UserInfo peer) { }
        @Override public void startCallWithNumber(UserInfo peer, String number) { }
        @Override public void openContacts() { }
        @Override public void openMeet() { }
        @Override public void showPlaceholder(int reason) { }
        @Override public void updatePlaceholder(boolean show) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
    };

    @Test
    public void profileChatAndRemoval() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Omar", "juniper2v");
        final ContactUserInfo[] contact = new ContactUserInfo[1];
        ContactManager contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        ContactDraft draft = new ContactDraft();
        draft.setEmail("mia@example.com");
        draft.setFirstName("Mia");
        contacts.createItem(draft, new Callback<ContactUserInfo>() {
            @Override public void onCompleted(ContactUserInfo c) { contact[0] = c; }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();

        ContactProfilePresenterImpl presenter = new ContactProfilePresenterImpl();
        presenter.setContact(new UserInfo(contact[0].getObjectId(), contact[0].getId()));
        presenter.attachView(view);
        CoreTestSupport.idle();
        presenter.onMessageClicked();
        assertEquals("[contact mia@example.com, shared 0, chat [mia@example.com]]", shown.toString());

        shown.clear();
        presenter.removeContact();
        CoreTestSupport.idle();
        presenter.removeContact();
        CoreTestSupport.idle();
        assertEquals("[closed, error]", shown.toString());

        presenter.detachView();
        presenter.cleanup();
        contacts.cleanup();
        CoreTestSupport.stop();
    }
}
