package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ListItem;

/**
 * The org directory's presenter (ContactListPresenter): a stack of pages of units, teams and
 * members, searched and opened from the directory screen.
 */
public interface ContactsPresenter {
    void onStart(Void context);

    void attachView(ContactListView view);

    void detachView();

    void cleanup();

    void onBack();

    void onItemAction(ListItem item);

    void loadSection(ListItem item, boolean selectable);

    void loadMoreSearch(String query, boolean selectable);

    void searchContacts(String query, boolean selectable);

    void onContactSelected(ListItem item);

    void onContactDeselected(ListItem item);

    void setLoading(boolean isLoading);

    void onSearchCleared();
}
