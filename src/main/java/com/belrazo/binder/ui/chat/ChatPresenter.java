package com.belrazo.binder.ui.chat;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FlagBits;

import java.util.List;

public interface ChatPresenter extends Presenter<ChatView, UserBoard> {

    void showProgress2();

    void refreshBinder();

    void shareFeedToBinder(com.belrazo.binder.model.entity.Feed feed, UserBoard userBoard, long time);

    void fetchPublicViewUrlForShare(com.belrazo.binder.model.entity.Feed feed, BinderFile binderFile);

    void sendVoiceMessage(com.belrazo.binder.model.entity.Feed feed, String text, long time, String info);

    void postBack(com.belrazo.binder.model.entity.Feed feed, String url, String title, String description, String imageUrl);

    void addToDoWithFeedResource(com.belrazo.binder.model.entity.Feed feed, String message, List<String> userIds);

    void deleteFeed(com.belrazo.binder.model.entity.Feed feed, boolean flag);

    void requestPublicViewUrl(Document2 document, List<BinderPage> binderPage);

    void setBookmark(TodoItem2 binderTodo, boolean flag);

    void setPendingTodo(TodoItem3 todoItem);

    void onUserUpdated(String userId, BinderFile binderFile);

    void setReloadTarget(String id, Long time);

    void createTodo(String title, String description, List<String> bumpedUsers);

    void sendTextMessage(String fileId, String name, long size, String url, List<String> recipients);

    void onRecipientsChanged(String id, List<String> recipients);

    void onParticipantsChanged(String id, List<BinderPage> pages, boolean flag);

    void loadMoreFeeds(boolean flag, Integer value, boolean secondFlag);

    boolean isReady();

    boolean hasPermission(int permission, String id);

    boolean hasReachedEnd();

    void updateTodoComment(com.belrazo.binder.model.entity.Feed feed, String message, List<String> userIds);

    void setFeedFavorite(com.belrazo.binder.model.entity.Feed feed, boolean flag);

    void onFeedRemoved(String id);

    void setAutoSync(boolean flag);

    boolean handleAvatarClick(BoardUser boardUser);

    boolean matchesFilter(String text, String type, String keyword);

    void onFeedHidden(com.belrazo.binder.model.entity.Feed feed);

    void updateBinderDescription(String description);

    void onFeedReplied(com.belrazo.binder.model.entity.Feed feed, String text, List<String> mentions);

    void joinMeet(com.belrazo.binder.model.entity.Feed feed, UserBoard meet, UserBoard meetDetail);

    boolean isMentionDisabled();

    boolean isReadOnly();

    void deletePageReply(com.belrazo.binder.model.entity.Feed feed);

    void updatePageComment(com.belrazo.binder.model.entity.Feed feed, String tag, List<String> ids);

    void deleteChatReply(com.belrazo.binder.model.entity.Feed feed);

    void updateComment(com.belrazo.binder.model.entity.Feed feed, String comment, List<String> mentions);

    void onFeedRead(BoardUser boardUser);

    boolean isEditing();

    boolean isUpToDate();

    void setPendingFiles(List<Document2> documents);

    boolean isShareEnabled();

    boolean isTodoEnabled();

    void refreshMembers();

    FlagBits getPrivileges();

    void deletePureTodo(com.belrazo.binder.model.entity.Feed feed);

    void onMessageEdited(UserBoard userBoard);

    void deleteFlowAttachment(com.belrazo.binder.model.entity.Feed feed);

    void clearSelection();

    boolean isCopyMoveEnabled();

    void deleteSignatureFile(com.belrazo.binder.model.entity.Feed feed);

    void reloadFeeds();

    void loadMoreFeeds(boolean flag);

    void cancelUploading(com.belrazo.binder.model.entity.Feed feed);

    void deleteTodoAttachment(com.belrazo.binder.model.entity.Feed feed);

    boolean isOwnerOrDelegate();

    void setEnabled(boolean flag);

    boolean isAddFileEnabled();

    void deleteTodoReply(com.belrazo.binder.model.entity.Feed feed);

    void onFeedPromoted(com.belrazo.binder.model.entity.Feed feed);

    boolean hasAddFilesAction();

    void clearUnreadBadge();
}
