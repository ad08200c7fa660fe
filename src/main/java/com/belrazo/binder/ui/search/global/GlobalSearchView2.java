/*
 * Callbacks the presenter uses to push mention, favorite, contact and binder counts to the search
 * screen.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.BaseView;

public interface GlobalSearchView2 extends BaseView {

    void onMentionsCountChanged(int count);

    void onFavoritesCountChanged(int count);

    void onContactsCountChanged(int count);

    void onBindersCountChanged(int count);

}
