/*
 * A presenter contract over a ContactsView, initialized without data, that adds selecting and
 * deselecting list items.
 */
package com.belrazo.binder.team;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.vo.ListItem;

public interface TeamSelectionView extends Presenter<ContactsView, Void> {
    void selectItem(ListItem listItem);

    void deselectItem(ListItem listItem);
}
