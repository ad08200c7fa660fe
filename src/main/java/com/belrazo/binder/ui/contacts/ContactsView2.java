/*
 * Callbacks the contacts presenter drives on its screen: invite outcome, a single item's state
 * refreshed from a bus event, and delivery of the loaded contact rows.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;

import java.util.List;

public interface ContactsView2 extends BaseView {


    /**
     * Send the invitation fail
     */
    void showInviteError(int errorCode);

    /**
     * Send the invitation successfully
     */
    void onInviteSuccess(ContactUserInfo contactItem);

    void updateItemState(ListItem item);

    void setListItems(List<ListItem<MemberInfo>> listItems);
}
