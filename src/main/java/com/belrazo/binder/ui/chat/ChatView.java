package com.belrazo.binder.ui.chat;

import com.belrazo.binder.account.BinderApi.ItemInfo;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface ChatView extends BaseView {

    boolean isShowingDialog();

    void showNotice(int titleId, String message);

    void finishActivity();

    void showEmptyView();

    void hideDialog();

    void refreshTitle();

    void setItemInfo(ItemInfo pageInfo);

    void setAllowRefresh(boolean allow);

    void onCopyFailed();

    void setOffset(int offset);

    void removeFeeds(List<Feed> feeds);

    void onCopySucceeded(UserBoard userBoard, boolean feedFlag);

    void openLink(String url, String fileName);

    void showFeedDetail(Feed feed, String name, String mainText, String customText);

    void showCount(int count);

    void showReminder(final BoardUser boardUser, long timestamp);

    void showTaskDialog(final Document2 task, final List<BinderPage> binderPages, String taskName, String title, String fileName);

    void showWarning(int titleId, String message);

    void showToast(String info);

    void setFeedList(List<Feed> pendingFeeds, boolean isDelayed);

    void scrollToFeed(BaseEntity entity, boolean requestBinder);

    void showErrorMessage(int titleId, String error);

    void setPendingFeed(Feed feed);

    void setListItems(List<Feed> feeds);

    void showPendingDocuments(int count);

    void setUnreadBadge(boolean isFlag, int count);

    void refreshFeeds();

    void showFeeds(List<Feed> feeds);

    void showFeedsWithFlags(List<Feed> feeds, boolean hasActiveMeetingMember, boolean missedMeeting);

    void openBinderEmail(String objectId);

    void startRecording(final Feed feed);

    void showMembers(List<Bot> members);

    void onMembersUpdated(final List<BoardUser> boardUsers);

    void hideEmptyView();

    void showEmpty();
}
