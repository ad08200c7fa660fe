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

    void openBinderEmail();

    void refreshBinder();

    void shareFeedToBinder(com.belrazo.binder.model.entity.Feed feed, UserBoard binder, long feedId);

    void fetchPublicViewUrlForShare(com.belrazo.binder.model.entity.Feed feed, BinderFile binderFile);

    void sendVoiceMessage(com.belrazo.binder.model.entity.Feed feed, String path, long duration, String name);

    void postBack(com.belrazo.binder.model.entity.Feed feed, String text, String payload, String actionId, String actionType);

    void addToDoWithFeedResource(com.belrazo.binder.model.entity.Feed feed, String text, List<String> bumpedUsers);

    void deleteFeed(com.belrazo.binder.model.entity.Feed feed, boolean deleteResource);

    void requestPublicViewUrl(Document2 document, List<BinderPage> pages);

    void setBookmark(TodoItem2 item, boolean needBookmark);

    void setPendingTodo(TodoItem3 item);

    void shareFileLink(String path, BinderFile binderFile);

    void setReloadTarget(String bizToken, Long sequence);

    void createTodo(String title, String description, List<String> bumpedUsers);

    void sendTextMessage(String text, String unused, long sequence, String extra, List<String> bumpedUsers);

    void createTodo(String text, List<String> bumpedUsers);

    void sharePagesLink(String path, List<BinderPage> pages, boolean original);

    void loadMoreFeeds(boolean isBackward, Integer preLimit, boolean appending);

    boolean isReady();

    boolean handleMeetError(int errorCode, String error);

    boolean hasReachedEnd();

    void updateTodoComment(com.belrazo.binder.model.entity.Feed feed, String text, List<String> bumpedUsers);

    void setFeedFavorite(com.belrazo.binder.model.entity.Feed feed, boolean isFavorite);

    void startRecording(String filePath);

    void setAutoSync(boolean enabled);

    boolean handleAvatarClick(BoardUser user);

    boolean matchesFilter(String message, String mimeType, String fileExt);

    void onFeedHidden(com.belrazo.binder.model.entity.Feed feed);

    void updateBinderDescription(String description);

    void onFeedReplied(com.belrazo.binder.model.entity.Feed feed, String text, List<String> bumpedUsers);

    void joinMeet(com.belrazo.binder.model.entity.Feed feed, UserBoard meet, UserBoard meetDetail);

    boolean isMentionDisabled();

    boolean isReadOnly();

    void deletePageReply(com.belrazo.binder.model.entity.Feed feed);

    void updatePageComment(com.belrazo.binder.model.entity.Feed feed, String text, List<String> bumpedUsers);

    void deleteChatReply(com.belrazo.binder.model.entity.Feed feed);

    void updateComment(com.belrazo.binder.model.entity.Feed feed, String text, List<String> bumpedUsers);

    void callMember(BoardUser user);

    boolean isOwnerDelegateEnabled();

    boolean isUpToDate();

    void setPendingFiles(List<Document2> files);

    boolean isShareEnabled();

    boolean isTodoEnabled();

    void refreshMembers();

    FlagBits getPrivileges();

    void deletePureTodo(com.belrazo.binder.model.entity.Feed feed);

    void onMessageEdited(UserBoard binder);

    void deleteFlowAttachment(com.belrazo.binder.model.entity.Feed feed);

    void clearSelection();

    boolean isCopyMoveEnabled();

    void deleteSignatureFile(com.belrazo.binder.model.entity.Feed feed);

    void reloadFeeds();

    void loadMoreFeeds(boolean isBackward);

    void cancelUploading(com.belrazo.binder.model.entity.Feed feed);

    void deleteTodoAttachment(com.belrazo.binder.model.entity.Feed feed);

    boolean isOwnerOrDelegate();

    void setRecording(boolean recording);

    boolean isAddFileEnabled();

    void deleteTodoReply(com.belrazo.binder.model.entity.Feed feed);

    void onFeedPromoted(com.belrazo.binder.model.entity.Feed feed);

    boolean hasAddFilesAction();

    void clearUnreadBadge();
}
