/*
 * Callbacks the board search presenter uses to show per-tab result counts and sidebar counts.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.base.BaseView;

public interface BinderSearchView extends BaseView {

    void updateMessageCount(int count);

    void updateFileCount(int count);

    void updateToDoCount(int count);

    void updateMentionCount(int count);

    void updateBookmarkCount(int count);
}
