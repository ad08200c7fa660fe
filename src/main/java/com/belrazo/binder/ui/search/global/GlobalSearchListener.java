/*
 * Presenter contract the search view calls into: load more binders, load one binder's results,
 * start a chat.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;

public interface GlobalSearchListener extends Presenter<GlobalSearchView, Void> {
    void onViewMore();

    void onOpenBinder(UserBoard binder);

    void onCreateChat(String email, String id);
}
