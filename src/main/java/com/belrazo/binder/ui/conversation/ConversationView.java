/*
 * Lists the calls a conversation screen must answer for its presenter. These cover the list and
 * its loading, refresh, empty and error states, and opening feeds, pages, flows, members and to-do
 * items. They also update the title and subtitle and close the screen. Extending BaseView adds the
 * shared base view calls.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;

/**
 * 会话（chat）View 接口
 */
public interface ConversationView extends BaseView {

    void clearList();

    void onTodoClick(TodoItem item);

    void showBinderMenu();

    void showFeed(Feed binder);

    void showPage(Document2 page);

    void openFlow(TodoItem2 binderFolder);

    void showMember(BoardUser member);

    void setRefreshing(boolean refreshing);

    void showRetry();

    /**
     * The title comes as a resource id, while the error text is passed ready to show.
     */
    void showErrorDialog(int titleResId, String error);

    void finishActivity();

    /**
     * Reports upload progress for the page with the given id as the size uploaded so far.
     */
    void showPageProgress(String id, long uploadedSize);

    void showChatView();

    void showTitleText(String path);

    void showEmptyView();

    void showTodo(TodoItem3 todoItem);

    void setSwipeEnabled(boolean b);

    void setTitle(String title);

    void showSubtitle(String title);

    void setLoadingVisible(boolean visible);

    void hideKeyboard();

    void setEditable(boolean b);

    void showEmptyState();

    void showMemberInfo(BinderPage page);
    void onMembersInvited();
    void showInviteError(int errorCode, String errorMessage);
    void showDelegateOption();
    void showItems(ArrayList<StringPair> items);
    void refreshList();
    void showNoData();
    void dismissLoading();
    void showAlert(String msg, String des);
    void showErrorMessageRes(int msgResId);
    void dismissDialog();
}
