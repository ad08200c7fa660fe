/*
 * Drives ContactsPresenter2 against a view stub that writes only list loads, created contacts and
 * create errors into shown, as strings in call order. After sign-up the presenter is initialized
 * and attached. It then adds a new email and the user's own email, and is detached and reattached
 * to force a fresh load. The whole exchange is checked as one ordered list. idle runs after each
 * step so that asynchronous answers arrive before the next call.
 */
package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An email typed on the contacts tab becomes a contact, listed on the next load; the user's own email is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsPresenter2Test {

    /**
     * Log of the view's callbacks; its toString gives the "[a, b, ...]" form compared at the end.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Only three callbacks write to the log; the rest have empty bodies and leave no trace.
     */
    private final ContactsView view = new ContactsView() {
        @Override public void setListItems(List<BaseEntity> list) { shown.add("contacts " + list.size()); }
        @Override public void onContactCreated(ContactUserInfo contact) { shown.add("added " + contact.getEmail()); }
        @Override public void showCreateError(int errorCode) { shown.add("error " + errorCode); }
        @Override public void setItemSelected(boolean isChecked, ListItem<?> item) { }
        @Override public void showBusinessRow(boolean checked, String item) { }
        @Override public void onInviteSent() { }
        @Override public void showDeletedContacts(List<BaseEntity> contacts) { }
        @Override public void showAddedContacts(List<BaseEntity> contacts) { }
        @Override public void showUpdatedContacts(List<BaseEntity> contacts) { }
        @Override public void showFilteredContacts(List<BaseEntity> contacts) { }
        @Override public void showBots(List<OrderedItem> contacts) { }
        @Override public void showItemUpdated(ListItem obj) { }
        @Override public void showAudioCall(UserInfo obj) { }
        @Override public void onCallFailed() { }
        @Override public void showCallProgress() { }
        @Override public void showMeetStarting() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void inviteByEmail() {
        CoreTestSupport.startApp();
        String me = CoreTestSupport.signUp("Rui", "juniper2v");
        ContactsPresenter2 presenter = new ContactsPresenter2();
        presenter.initialize(null);
        presenter.attachView(view);
        CoreTestSupport.idle();
        presenter.addContact("zoe@example.com");
        CoreTestSupport.idle();
        // The value signUp returned is offered as the address to add, and the view is expected to
        // get error code 400 instead of a created contact.
        presenter.addContact(me);
        CoreTestSupport.idle();
        presenter.detachView();
        // Reattaching makes the presenter load again, and the list now holds the one added contact
        // ("contacts 1") against 0 at the first attach.
        presenter.attachView(view);
        CoreTestSupport.idle();
        assertEquals("[contacts 0, added zoe@example.com, error 400, contacts 1]", shown.toString());

        presenter.detachView();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
