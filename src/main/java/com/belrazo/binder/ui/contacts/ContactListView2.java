/*
 * Presenter contract over a `ContactsView` covering selecting, unselecting and email-adding
 * contacts, audio calls, loading bots, and search queries.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.ListItem;

public interface ContactListView2 extends Presenter<ContactsView, Void> {

    void selectContact(ListItem item);

    void unselectContact(ListItem item);

    void addContact(String email);

    void startAudioCall(UserInfo user);

    void fetchAllBots();

    void onSearchQuery(String query);
}
