/*
 * Display operations that the contacts presenter drives. They cover loading the full list and
 * applying incremental adds, removals and updates, filtered search results, bots, selection state,
 * the outcome of creating a contact, and progress for calls and meetings.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

public interface ContactsView extends BaseView {
    /**
     * The presenter passes true for bus code 102 and false for 103.
     */
    void setItemSelected(boolean isChecked, ListItem<?> item);

    void showBusinessRow(boolean orgMember, String orgName);

    void setListItems(List<BaseEntity> list);

    void onInviteSent();

    void onContactCreated(ContactUserInfo contact);

    void showCreateError(int errorCode);

    void showDeletedContacts(List<BaseEntity> contacts);

    void showAddedContacts(List<BaseEntity> contacts);

    void showUpdatedContacts(List<BaseEntity> contacts);

    /**
     * The presenter passes null when the search keyword is empty.
     */
    void showFilteredContacts(List<BaseEntity> contacts);

    /**
     * The presenter passes null when fetching bots fails.
     */
    void showBots(List<OrderedItem> bots);

    /**
     * The presenter calls this for bus code 104.
     */
    void showItemUpdated(ListItem obj);

    void showAudioCall(UserInfo obj);

    void onCallFailed();

    void showCallProgress();

    void showMeetStarting();

}
