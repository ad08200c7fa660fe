/*
 * Callbacks through which GlobalSearchPresenter shows local and server binder matches, reports
 * paging state and errors, delivers matches found inside an opened binder, and passes on a chosen
 * contact.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface GlobalSearchView extends BaseView {
    void showBinders(List<UserBoard> userBinders, String keyword, boolean fromServer);

    void showSearchError(int code, String error, String keyword);
    /**
     * Another onViewMore can fetch further results.
     */
    void onMoreResults();
    /**
     * Called when a short page of old data ends the server search.
     */
    void onNoMoreOldResults();
    void showSearchResults(List<Feed> feeds, List<BinderPage> pages, List<Document2> docs, List<TodoItem3> todos, UserBoard binder, String url);
    void showBinderError(int response, String error, UserBoard binder, String keyword);
    void onContactSelected(String email, String userId);
}
