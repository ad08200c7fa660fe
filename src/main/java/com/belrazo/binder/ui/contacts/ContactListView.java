/*
 * Screen operations the contact presenter drives: redrawing a page state, removing or updating
 * entries, closing, and reporting progress on calls and meets.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.ContactListState;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

public interface ContactListView extends BaseView {

    /**
     * rootLevel is true when the presenter's page stack holds exactly one page.
     */
    void showPage(ContactListState pageInfo, boolean rootLevel);

    void removeItems(List<BaseEntity> entities);

    void updateItem(ListItem listItem);

    void close();

    void showMeetStarting();

    void onCallStarting();

    void onInviteSent();

    void onMeetFailed();

    void showMeetWith(UserInfo user);
}
