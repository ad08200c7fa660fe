/*
 * Presenter behind a chat view for one board. initialize builds a board entity and three services
 * (chat service, board loader, file repository); attachView wires this object as their listener
 * and opens the board; onStateChanged then starts loading chats, settings, members, privileges,
 * bots, signature files and tasks. Feed paging lives in loadedFeeds, a window whose first and last
 * feeds anchor further searches, together with reachedEnd and the reload target set by
 * setReloadTarget. The view's counters are rebuilt from the signature file list, the task list and
 * the board's pending delegate feed count. Event bus messages finish copy, forward, email and
 * scroll actions on pending items stored earlier, and cleanup releases the services and leaves the
 * bus.
 */
package com.belrazo.binder.ui.chat;


import com.squareup.otto.Subscribe;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.common.signature.format.SignatureTexts;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.DefaultBinderService;
import com.belrazo.binder.account.BoardPageController;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.account.FileUploader;
import com.belrazo.binder.account.PageController;
import com.belrazo.binder.account.ResultCallback;
import com.belrazo.binder.logic.interactor.FlowInteractor;
import com.belrazo.binder.logic.interactor.FlowInteractorImpl;
import com.belrazo.binder.account.BinderService;
import com.belrazo.binder.meet.MeetErrorListener;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SvgAnnotation;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeConverter;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.files.FilesPresenterBase;
import com.belrazo.binder.ui.util.AttachmentUtils;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.binder.ui.vo.InviteeVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

/**
 * One object receives board, chat, signature file and file task callbacks, so all of them share
 * the fields below. The inherited view field is null while no view is attached, which is why
 * nearly every callback tests it before touching the view.
 */
public class ChatPresenter2 extends BasePresenter<ChatView, UserBoard> implements ChatPresenter, ChatDelegate, BinderApi.BinderListener, EntityListProvider, ChatService.ChatListener, BinderFolderLoader.SignatureChangeListener, BinderApi.FileListener {
    private static final String TAG = "ChatPresenter2";
    /**
     * Board passed to initialize. Its board id seeds binderEntity and is reused for the title, the
     * share links, the controller lookup and the read-only and restricted checks.
     */
    private UserBoard binder;
    /**
     * Chat service created in initialize and subscribed to binderEntity with this presenter as
     * listener. cleanup nulls it, and most chat actions test it for null so they do nothing after
     * cleanup.
     */
    private ChatService feedManager;
    /**
     * Board entity built in initialize that carries only the board id. It is handed to the chat
     * service, the signature manager, ChatFileCreator and the per-call file repositories.
     */
    private Board binderEntity;
    /**
     * Replaced wholesale by the subscribeSignatureFiles result in onStateChanged and then edited
     * in place by the created, updated and deleted callbacks. updateSignatureCount reads it after
     * each change.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Task list from loadTasks in onStateChanged, later grown and shrunk by onFilesAdded and
     * onFilesRemoved. updateTransactionCount skips it while it is null.
     */
    private List<Task> transactions;
    /**
     * Host controller found by board id in attachView. When it registers a listener, that listener
     * takes over adding files, sharing, joining a meet, avatar clicks, chat deletion and custom
     * chat content.
     */
    private ChatControllerImpl chatController;
    /**
     * Per-role privilege masks. fetchMemberPrivileges fills each one from settings, or all three
     * with fixed masks on error, and getPrivileges picks one by the board's access type.
     */
    private FlagBits ownerPrivileges;
    private FlagBits editorPrivileges;
    private FlagBits viewerPrivileges;
    /**
     * Board loader that opens the board and calls back into this presenter. Most board-level
     * actions go through it and check it for null, so they stop once cleanup has released it.
     */
    private BinderApi binderManager;
    /**
     * Filled from the has_board_owner_delegate setting in onStateChanged. It stays false until
     * that answer arrives and is returned by isOwnerDelegateEnabled.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Board tags from settings. While this is null, the enable checks return their defaults
     * instead of reading a tag.
     */
    private Map<String, String> tags;

    /**
     * Set by setPendingTodo and consumed by event 115, which clears it after the call answers, on
     * success or error.
     */
    private TodoItem3 pendingTodo = null;
    /**
     * Feed waiting for event 119 to copy its resource. It is cleared after the copy answers, or at
     * once when the event has no target board.
     */
    private Feed pendingFeed = null;
    /**
     * File whose URLs fetchPublicViewUrlForShare requested. Event 112 with type 2 invites the
     * listed emails to it and then clears it.
     */
    private BinderFile pendingPublicLink = null;
    /**
     * Document whose public view URL requestPublicViewUrl requested. Event 112 with type 1 emails
     * that URL and then clears it.
     */
    private Document2 pendingFile = null;
    /**
     * Documents stored by setPendingFiles. Event 124 copies them into another board and clears the
     * field on either outcome, or at once when the event has no target board.
     */
    private List<Document2> pendingFiles = null;
    /**
     * File repository from initialize. attachView makes this presenter its signature change
     * listener, and onStateChanged subscribes to signature files through it.
     */
    private BinderFolderLoader signatureManager;

    /**
     * Holder that getChildEntities writes from its fetch callback and reads right after the fetch
     * call. cleanup resets it to null.
     */
    private AtomicReference<List<SvgAnnotation>> elements = new AtomicReference<List<SvgAnnotation>>();

    /**
     * Reload target for reloadFeeds, set by setReloadTarget. Either baseFeedSequence alone is set,
     * or the token together with its sequence, never both.
     */
    private Long baseFeedSequence = null;
    /**
     * Token half of the token reload target. reloadFeeds resolves the token and sequence with
     * fetchSession into a base feed sequence, then clears both token fields.
     */
    private String feedToken = null;
    private Long feedTokenSequence = null;
    /**
     * Window of loaded feeds in list order. Backward pages go in at the front and forward pages at
     * the back, and the first and last entries anchor the next loadMoreFeeds search. loadFeedsBy
     * replaces the whole window, onChatsUpdated appends only once reachedEnd is set, and
     * onChatsAdded removes the feeds it receives.
     */
    private final LinkedList<Feed> loadedFeeds = new LinkedList<Feed>();
    /**
     * True when the window is known to hold the newest feed. It is set by a newest-first reload or
     * an empty forward page, and cleared by a reload around a base sequence. hasReachedEnd returns it.
     */
    private boolean reachedEnd = false;
    /**
     * Set true by onReady and set to the reported flag by onStateChanged; isUpToDate returns it.
     */
    private boolean upToDate = false;

    /**
     * Counts the signature files with status 20 whose current signee is the current user and shows
     * that number as the pending document count. Both branches pass the same size, so no match
     * shows 0. Example: five files, three with status 20, two of those awaiting this user, show 2.
     */
    private void updateSignatureCount() {
        List<SignatureFile> filteredSigns = new ArrayList<SignatureFile>();
        for (SignatureFile signatureFile : signatureFiles) {
            if (signatureFile.getStatus() == 20 && signatureFile.getCurrentSignee() != null && signatureFile.getCurrentSignee().getUser().isMyself()) {
                filteredSigns.add(signatureFile);
            }
        }

        int badgeCount = filteredSigns.size();
        if (badgeCount > 0) {
            view.showPendingDocuments(filteredSigns.size());
        } else {
            view.showPendingDocuments(0);
        }
    }

    /**
     * Sets the view offset to the pending delegate feed count when the self member exists and any
     * one of these holds: editor access while the account has an owner delegate; owner delegate
     * while isOwnerDelegateEnabled is true; owner delegate enabled on the board. Otherwise the offset is 0.
     * With no self member it is 0 even when the board enables delegates. Nothing happens when
     * binderEntity or the view is null.
     */
    private void updateBadgeCount() {
        if (binderEntity != null) {
            BoardUser selfBoardUser = binderEntity.getSelfBoardUser();
            if (view != null) {
                if (selfBoardUser != null && ((selfBoardUser.isEditorAccess() && AppSession.getInstance().hasBoardOwnerDelegate()) || (selfBoardUser.isOwnerDelegate() && isOwnerDelegateEnabled()) || binderEntity.isOwnerDelegateEnabled())) {
                    view.setOffset(binderEntity.getPendingDelegateFeedCount());
                } else {
                    view.setOffset(0);
                }
            }
        }
    }

    /**
     * Counts tasks that are non-null, are the user's turn and have a status of at most 30, and
     * shows that number. A null list shows 0. Example: three tasks that are all the user's turn,
     * with statuses 10, 30 and 40, give a count of 2.
     */
    private void updateTransactionCount() {
        List<Task> filteredTasks = new ArrayList<Task>();
        if (transactions != null) {
            for (Task task : transactions) {
                if (task != null && task.isMyTurn() && task.getStatus() <= 30) {
                    filteredTasks.add(task);
                }
            }
        }
        int badgeCount = filteredTasks.size();
        if (badgeCount > 0) {
            view.showCount(filteredTasks.size());
        } else {
            view.showCount(0);
        }
    }

    /**
     * Fires the host's chat delete listener with a null argument. Nothing happens without a view,
     * a controller or a registered listener. checkMembership calls this when the user is missing
     * from the members.
     */
    private void notifyChatDeleted() {
        if (view != null && chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        }
    }

    /**
     * Loads the chats through the chat service. On completion it only recomputes the delegate
     * offset through updateBadgeCount; the returned feeds are not read here, and errors are only
     * logged.
     */
    private void subscribePendingInvites() {
        if (feedManager != null) {
            feedManager.loadChats(new Callback<Collection<Feed>>() {
                @Override
                public void onCompleted(Collection<Feed> response) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    updateBadgeCount();
                }


                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, error);
                }
            });
        }

    }

    /**
     * Looks for the current user among the session's members and treats the chat as deleted when
     * no member matches, which includes an empty member list. onBoardsLoaded calls this on every
     * such callback.
     */
    private void checkMembership() {
        if (binderManager == null) {
            return;
        }
        boolean isAlive = false;
        List<BoardUser> users = binderManager.getSession().getMembers();
        for (BoardUser user : users) {
            if (user.isMyself()) {
                isAlive = true;
                break;
            }
        }
        if (!isAlive) {
            notifyChatDeleted();
        }
    }

    /**
     * Copies the loader's ready state onto the view's refresh permission, then asks the view to
     * redraw its feeds. Nothing happens while no view is attached.
     */
    private void updateWriteAccess() {
        if (view == null) {
            return;
        }
        boolean allowRefresh = binderManager.isReady();
        view.setAllowRefresh(allowRefresh);
        view.refreshFeeds();
    }

    /**
     * Reloads only when reachedEnd is set, since hasReachedEnd returns it.
     */
    @Override
    public void onChatsReady() {
        Log.d(TAG, "onBinderTooManyFeeds()");
        if (hasReachedEnd()) {
            reloadFeeds();
        }
    }

    /**
     * Hands the loader's board id to the view's openBinderEmail. Nothing happens when the loader
     * was released or no view is attached.
     */
    @Override
    public void openBinderEmail() {
        if (binderManager != null) {
            String binderId = binderManager.getBinderId();
            if (view != null) {
                view.openBinderEmail(binderId);
            }
        }
    }

    @Override
    public boolean hasReachedEnd() {
        return reachedEnd;
    }

    /**
     * Releases the three services and nulls them, so later calls stop at their null checks. It
     * also drops the pending feed, files, link and document and the annotation holder, and
     * unregisters from the bus that initialize registered with.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (feedManager != null) {
            feedManager.cleanup();
            feedManager = null;
        }
        if (binderManager != null) {
            binderManager.cleanup();
            binderManager = null;
        }
        if (signatureManager != null) {
            signatureManager.cleanup();
            signatureManager = null;
        }
        this.pendingFeed = null;
        this.pendingFiles = null;
        this.pendingPublicLink = null;
        this.pendingFile = null;
        this.elements.set(null);

        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public boolean isUpToDate() {
        return upToDate;
    }

    /**
     * Reloads the member list through loadPagesFiltered with false as its flag and hands it to the
     * view. Errors are ignored.
     */
    @Override
    public void refreshMembers() {
        if (this.binderManager != null) {
            this.binderManager.loadPagesFiltered(false, new Callback<List<BoardUser>>() {
                @Override
                public void onCompleted(List<BoardUser> pages) {
                    if (view != null) {
                        view.onMembersUpdated(pages);
                    }
                }


                @Override
                public void onError(int errorCode, String error) {
                }
            });
        }
    }

    /**
     * When the window already holds the newest feed, only the title is refreshed. Otherwise the
     * feeds are reloaded, using whatever reload target is stored.
     */
    @Override
    public void clearSelection() {
        if (reachedEnd) {
            if (view != null) {
                view.refreshTitle();
            }
        } else {
            reloadFeeds();
        }
    }

    /**
     * Chooses one of three loads from the stored reload target. With a base sequence, up to 30
     * feeds on each side of it are loaded and reachedEnd is cleared. With a token pair, the token
     * is first resolved into a feed sequence with fetchSession and then cleared, and reloadFeeds
     * runs again with that base. With neither, the newest 30 feeds are loaded and reachedEnd is
     * set.
     */
    @Override
    public void reloadFeeds() {
        Log.d(TAG, "reloadFeeds, mBaseFeedSequence = {}", baseFeedSequence);
        if (baseFeedSequence != null) {
            reachedEnd = false;
            loadFeedsBy(baseFeedSequence, 30, 30);
        } else if (feedTokenSequence != null && feedToken != null) {
            if (binderManager != null) {
                binderManager.fetchSession(feedToken, feedTokenSequence, new Callback<BaseEntity>() {
                    @Override
                    public void onCompleted(BaseEntity result) {
                        if(result == null){
                            return;
                        }
                        Feed feed = null;
                        if(result instanceof Feed){
                            feed = (Feed) result;
                        }else if (result instanceof TodoItem3){
                            feed = ((TodoItem3) result).getBaseObjectFeed();
                        }
                        if (feed != null) {
                            baseFeedSequence = feed.getFeedSequence();
                        }
                        if ( view != null) {
                            view.scrollToFeed(feed, true);
                        }
                        // The token is cleared before the recursive call, so the second pass takes
                        // the base sequence branch, or the newest-feeds branch, instead of
                        // fetching the session again.
                        feedToken = null;
                        feedTokenSequence = null;
                        reloadFeeds();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }
        } else {
            // reachedEnd is set before the load is sent, so live feeds reported by onChatsUpdated
            // from then on are appended to the window.
            reachedEnd = true;
            loadFeedsBy(null, 30, null);
        }
    }

    /**
     * Dispatches bus events by code. Codes 112, 124, 115 and 119 finish actions that stored a
     * pending item earlier; 114 forwards text to another board; 120 and 128 scroll to a feed.
     * Every other code is ignored.
     */
    @SuppressWarnings("unchecked")
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 112: {
                int type = event.getExtras().getInt("email_public_link_type");
                List<InviteeVO> items = (List<InviteeVO>) event.getPayload();
                event.getExtras().getString("email_public_link_url");
                // Only each invitee's email is kept. A null payload leaves the list empty, and the
                // call is still made.
                List<String> emails = new ArrayList<String>();
                if (items != null) {
                    for (InviteeVO item : items) {
                        emails.add(item.getEmail());
                    }
                }
                // Type 2 invites the emails to the pending public link through the loader, and
                // type 1 emails the pending document's public view URL. Any other type does
                // nothing, and the pending items stay set.
                if (type == 2) {// binder
                    if (binderManager != null && pendingPublicLink != null) {
                        binderManager.inviteMember(pendingPublicLink, emails, null, new Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                pendingPublicLink = null;
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, error);
                                pendingPublicLink = null;
                            }
                        });
                    }
                } else if (type == 1) {
                    if (pendingFile == null) {
                        return;
                    }
                    // A fresh repository bound to binderEntity sends this email, apart from the
                    // presenter's own signature manager.
                    BinderFolderLoader fileManager = new FileRepositoryImpl();
                    fileManager.setListeners(binderEntity, null, null);
                    List<Document2> files = new ArrayList<Document2>();
                    files.add(pendingFile);
                    fileManager.emailPublicViewUrl(null, FilesPresenterBase.toBinderFiles(files), null, emails, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pendingFile = null;
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, error);
                            pendingFile = null;
                        }
                    });

                }
                break;
            }
            case 124: {
                // Only action module 2 starts the copy. The target folder comes from the parcelled
                // TaskVo and is null when the extra holds none.
                if (event.getExtras().getInt("action_module") == 2) {
                    TaskVo binderFolderVO = (TaskVo) Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                    Folder folder = binderFolderVO != null ? binderFolderVO.toFolder() : null;
                    final UserBoard targetBoard = (UserBoard) event.getPayload();
                    // A missing target board drops the pending files without copying anything.
                    if (targetBoard == null) {
                        pendingFiles = null;
                        return;
                    }
                    if (signatureManager != null && pendingFiles != null) {
                        // A boolean resource decides whether the copy suppresses its feed.
                        boolean suppressFeed = BooleanResourceCache.getInstance().getBoolean(R.bool.enable_suppress_feed_for_copy_file);
                        signatureManager.copyFilesInternal(FilesPresenterBase.toBinderFiles(pendingFiles), targetBoard, folder, suppressFeed, false, null, new Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> response) {
                                if (view != null) {
                                    // isCurrentBinder tells the view whether the copy landed in
                                    // this same board.
                                    view.onCopySucceeded(targetBoard, isCurrentBinder(targetBoard));
                                }
                                pendingFiles = null;
                            }

                            @Override
                            public void onError(int errorCode, String error) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, error);
                                if (view != null) {
                                    view.onCopyFailed();
                                }
                                pendingFiles = null;
                            }
                        });
                    }
                }
                break;
            }
            case 114: {
                // Forwards a text message to the target board. A throwaway loader fetches the
                // target's metadata, and a fresh chat service subscribed to a board entity holding
                // the target's id sends the text. That service is released in either callback. A
                // missing bundle or empty text returns before anything is created.
                final UserBoard targetBoardForText = (UserBoard) event.getPayload();
                Bundle dataBundle = (Bundle) event.getData();
                String text = null;
                if (dataBundle != null) {
                    text = dataBundle.getString("data");
                }
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Log.d(TAG, "chat copy \"{}\" to binder {}:", text, targetBoardForText.getName());
                Board board = new Board();
                board.setObjectId(targetBoardForText.getBoardId());
                BinderApi binderLoader = new BinderLoader();
                binderLoader.setListener(null);
                binderLoader.fetchBinderMeta(targetBoardForText.getBoardId(), null);

                final ChatService chatService = new FeedManager();
                chatService.subscribeMessages(board, null);
                if (chatController != null) {
                    // The host's custom chat content listener is passed to the forwarding service
                    // as well, when a controller exists.
                    chatService.setCustomChatContentListener(chatController.getCustomChatContentListener());
                }

                showProgress();
                chatService.sendText(text, null, null, new Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        hideProgress();
                        chatService.cleanup();

                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, error);
                        hideProgress();
                        chatService.cleanup();
                    }
                });

                // The throwaway loader is released right after the fetch and the send are issued,
                // without waiting for either to answer.
                binderLoader.cleanup();
                break;
            }
            case 115: {
                final UserBoard targetBoard = (UserBoard) event.getPayload();

                Log.d(TAG, "todo copy to binder: {}", targetBoard != null ? targetBoard.getName() : null);
                if (pendingTodo != null && targetBoard != null) {
                    showProgress();
                    final BinderService todoService = new DefaultBinderService();
                    todoService.subscribePage(pendingTodo, null);
                    todoService.removeMember(targetBoard, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            pendingTodo = null;
                            hideProgress();
                            todoService.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, error);
                            pendingTodo = null;
                            hideProgress();
                            todoService.cleanup();
                        }
                    });
                }
                break;
            }
            case 119: {
                // Copies the pending feed's resource into the target board and folder. Module 2, a
                // chat service and a pending feed must all be present, or the event is ignored.
                if (event.getExtras().getInt("action_module") == 2 && feedManager != null && pendingFeed != null) {
                    TaskVo binderFolderVO = (TaskVo) Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                    Folder folder = binderFolderVO != null ? binderFolderVO.toFolder() : null;
                    final UserBoard targetBoard = (UserBoard) event.getPayload();
                    if (targetBoard == null) {
                        pendingFeed = null;
                        return;
                    }
                    feedManager.copyResource(pendingFeed, targetBoard, folder, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.onCopySucceeded(targetBoard, isCurrentBinder(targetBoard));
                            }
                            pendingFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, error);
                            if (view != null) {
                                view.onCopyFailed();
                            }
                            pendingFeed = null;
                        }
                    });
                }
                break;
            }
            case 120: {
                // A request marked as coming from CHAT first shows the empty view. The case then
                // falls into 128 and scrolls to the payload feed when there is one.
                Bundle bundle = event.getExtras();
                if (bundle != null && "CHAT".equals(bundle.getString("REQUEST_FROM"))) {
                    if (view != null) {
                        view.showEmpty();
                    }
                }
            }
            // falls through
            case 128: {
                Feed feed = (Feed) event.getPayload();
                if (feed != null && view != null) {
                    view.scrollToFeed(feed, true);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Loads board settings and keeps each of the three role masks whose key is present; a missing
     * key keeps that role's earlier mask. The view's dialog is hidden on success and on error.
     */
    public void fetchMemberPrivileges() {
        if (binderManager != null) {
            binderManager.loadSettings(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> settings) {
                    if (settings.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (FlagBits) settings.get("board_owner_privileges");
                    }
                    if (settings.containsKey("board_editor_privileges")) {
                        editorPrivileges = (FlagBits) settings.get("board_editor_privileges");
                    }
                    if (settings.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (FlagBits) settings.get("board_viewer_privileges");
                    }

                    if (view != null) {
                        view.hideDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, error);
                    // On error all three roles get fixed default masks, so getPrivileges has a value
                    // for each role after a failed load.
                    ownerPrivileges = new FlagBits(16380L);
                    editorPrivileges = new FlagBits(16364L);
                    viewerPrivileges = new FlagBits(12288L);
                    if (view != null) {
                        view.hideDialog();
                    }
                }
            });
        }
    }

    /**
     * Called once from initialize; the loader and chat service factories below are used the same
     * way.
     */
    BinderFolderLoader createSignatureManager() {
        return new FileRepositoryImpl();
    }

    BinderApi createBinderManager() {
        return new BinderLoader();
    }



    /**
     * Posts event 123 carrying the path list, with REQUEST_FROM set to CHAT; this presenter does
     * not upload the files itself. A null or empty list posts nothing.
     */
    public void sendSharedFiles(List<String> files) {
        if (files != null && files.size() > 0) {
            BusEvent event = new BusEvent(null, 123);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            event.setExtras(bundle);
            event.setData(files);
            EventBusHolder.getBus().post(event);
        }
    }

    ChatService createFeedManager() {
        return new FeedManager();
    }


    /**
     * Returns true when the host registered an add files listener, and in that case first records
     * binderEntity as the entity binding in MeetState. Otherwise nothing is recorded and the
     * result is false.
     */
    @Override
    public boolean hasAddFilesAction() {
        if (binder != null && chatController != null && chatController.getAddFilesActionListener() != null) {
            MeetState.setEntityBinding(binderEntity, null);
            return true;
        }
        return false;
    }

    /**
     * Loader completion callback that only redraws the feeds.
     */
    @Override
    public void onCompleted2() {
        if (view != null) {
            view.refreshFeeds();
        }
    }

    /**
     * Clears the board's unread badge with no callback. onReady and the background branches of the
     * feed callbacks call it.
     */
    @Override
    public void clearUnreadBadge() {
        if (binder != null) {
            binder.clearUnreadBadge(null);
        }
    }

    /**
     * A target counts as the current board when it is the same object as binder or has the same
     * external id. A null target never counts.
     */
    private boolean isCurrentBinder(UserBoard targetBoard) {
        if (targetBoard != null) {
            if (targetBoard == binder) {
                return true;
            }
            return SessionUtils.isSameExternalId(binder, targetBoard);
        }
        return false;
    }

    /**
     * For the first member that is the current user, posts event 153 with that member, updates the
     * refresh permission and the delegate offset, and stops looking. The feeds are then redrawn
     * whether or not such a member was found; only a null list returns early.
     */
    @Override
    public void onPagesLoaded(List<BoardUser> page2s) {
        if (page2s == null) {
            return;
        }
        for (BoardUser page2 : page2s) {
            if (page2.isMyself()) {
                BusEvent event = new BusEvent(153);
                event.setData(page2);
                EventBusHolder.getBus().post(event);
                updateWriteAccess();
                updateBadgeCount();
                break;
            }
        }
        if (view != null) {
            view.refreshFeeds();
        }
    }

    /**
     * Removes the given feeds from both the window and the view. With no view attached, the window
     * is left unchanged as well.
     */
    @Override
    public void onChatsAdded(List<Feed> response) {
        Log.d(TAG, "onBinderFeedsDeleted()");
        if (view != null) {
            loadedFeeds.removeAll(response);
            view.removeFeeds(response);
        }
    }

    /**
     * Removes the reported tasks from the list from loadTasks and recounts; onFilesAdded below
     * appends in the same way.
     */
    @Override
    public void onFilesRemoved(List<Task> response) {
        transactions.removeAll(response);
        updateTransactionCount();
    }

    @Override
    public void onFilesAdded(List<Task> response) {
        transactions.addAll(response);
        updateTransactionCount();
    }


    /**
     * Asks the loader to refresh the board. Both outcomes are ignored here.
     */
    @Override
    public void refreshBinder() {
        if (binderManager != null) {
            binderManager.refreshBinder(new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
        }
    }


    /**
     * A flow feed takes its comment from the flow and the page from that comment; any other feed
     * takes both from the feed. Nothing is sent unless both are found. A short-lived page
     * controller attached to the page edits the comment and is released in either callback.
     */
    @Override
    public void updatePageComment(Feed feed, String text, List<String> bumpedUsers) {
        if (feed == null) {
            return;
        }
        CommentEntry comment;
        BinderPage page;
        if (feed.isFlowFeed()) {
            comment = feed.getFlowComment();
            page = comment != null ? comment.getPage() : null;
        } else {
            comment = feed.getPageComment();
            page = feed.getPage();
        }
        if (comment == null || page == null) {
            return;
        }
        final PageController pageService = new BoardPageController();
        pageService.attach(page, null);
        pageService.updateComment(comment, text, bumpedUsers, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE updateComment(), completed.");
                if (pageService != null) {
                    pageService.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, error);
                if (pageService != null) {
                    pageService.cleanup();
                }
            }
        });
    }

    /**
     * Applies every BBCode replacement to the text before sending the edit. When no pattern
     * changed anything, an empty string is sent as the original text; otherwise the unconverted
     * text goes along. sendTextMessage and onFeedReplied send null instead of an empty string in
     * the unchanged case.
     */
    @Override
    public void updateComment(Feed feed, String text, List<String> bumpedUsers) {
        if (feedManager != null) {
            Iterator iterator = BBCodeConverter.getReplacements().entrySet().iterator();
            String body = text;

            // replaceAll treats each key as a regular expression and each value as a replacement
            // string, and each pass works on the output of the previous one, so entries whose
            // patterns overlap can depend on the map's iteration order.
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String originalText = body.equals(text) ? "" : text;
            feedManager.sendMessageToUsers(feed, body, originalText, bumpedUsers, null, new Callback<Void>() {
                @Override
                public void onError(int response, String errorMessage) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", response, errorMessage);
                }

                @Override
                public void onCompleted(Void response) {
                }
            });
        }
    }


    @Override
    public boolean isOwnerDelegateEnabled() {
        return hasBoardOwnerDelegate;
    }



    /**
     * The given list is not read; checkMembership reads the session's members instead.
     */
    @Override
    public void onBoardsLoaded(List<BoardUser> boards) {
        checkMembership();
    }

    @Override
    public void setPendingFiles(List<Document2> files) {
        this.pendingFiles = files;
    }

    /**
     * Marks the presenter up to date, hides the empty view, asks the view to finish its activity,
     * and clears the board's unread badge.
     */
    @Override
    public void onReady() {
        Log.d(TAG, "onBinderUpToDate");
        upToDate = true;
        if (view != null) {
            view.hideEmptyView();
            view.finishActivity();
        }
        clearUnreadBadge();
    }

    /**
     * Fills the This_conversation_was_initiated_by string with the board owner's name and the
     * feed's creation time formatted with date and year. A missing owner or empty name becomes an
     * empty string.
     */
    @Override
    public String getMessageText(Feed feed) {
        String ownerName;
        if (binderEntity.getOwner() != null) {
            ownerName = binderEntity.getOwner().getName();
        } else {
            ownerName = null;
        }

        String timeString = DateUtils.formatDateTime(BinderSdkManager.getAppContext(), feed.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return BinderSdkManager.getFormattedString(R.string.This_conversation_was_initiated_by,
                new Object[]{TextUtils.isEmpty(ownerName) ? "" : ownerName, timeString});
    }

    /**
     * Handles new feeds from the chat service. When the window is not at the newest end and no
     * dialog shows, the view gets an unread badge with the batch size. The batch always goes to
     * the view with reachedEnd, but joins the window only at the end. Example: 4 new feeds while
     * scrolled back show a badge of 4 and leave loadedFeeds unchanged.
     */
    @Override
    public void onChatsUpdated(List<Feed> response) {
        Log.d(TAG, "onBinderFeedsCreated()");
        if (view != null) {
            if((!reachedEnd) && !view.isShowingDialog()) {
                view.setUnreadBadge(true, response.size());
            }

            view.setFeedList(response, reachedEnd);
            if (reachedEnd) {
                loadedFeeds.addAll(response);
            }
            updateBadgeCount();
        }
        // While the app is in the background, a single pending feed in the batch is enough to
        // clear the board's unread badge through clearUnreadBadge.
        if (BinderSdkManager.getInstance().isAppInBackground() && response != null && response.size() > 0) {
            for (Feed feed : response) {
                if (feed.isPendingFeed()) {
                    clearUnreadBadge();
                    break;
                }
            }
        }
    }




    /**
     * Access type 300 returns the owner masks, 200 the editor masks, and any other value the
     * viewer masks. Returns null before binderEntity exists, and the chosen mask is itself null
     * until fetchMemberPrivileges answers.
     */
    @Override
    public FlagBits getPrivileges() {
        if (binderEntity != null) {
            if (binderEntity.getAccessType() == 300) {
                return ownerPrivileges;

            } else if (binderEntity.getAccessType() == 200) {
                return editorPrivileges;

            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    /**
     * Passes the given feeds to the view's showFeeds and refreshes the delegate offset. In the
     * background, one pending feed in the batch clears the unread badge, as in onChatsUpdated.
     */
    @Override
    public void onChatsRemoved(List<Feed> response) {
        Log.d(TAG, "onBinderFeedsUpdated()");
        if (view != null) {
            view.showFeeds(response);
            updateBadgeCount();
        }
        if (BinderSdkManager.getInstance().isAppInBackground() && response != null && response.size() > 0) {
            for (Feed feed : response) {
                if (feed.isPendingFeed()) {
                    clearUnreadBadge();
                    break;
                }
            }
        }
    }

    /**
     * Sends content shared into the app, but only when the given board has the same external id as
     * the current user board and URIs are pending. Each pending URI goes through the first rule
     * that fits: a URL per InputUtils becomes a URL file, a web URL pattern match is sent as text,
     * a file URI gives its path, and any other URI is copied into the cache directory. The
     * collected paths are posted through sendSharedFiles.
     */
    @Override
    public void onMessageEdited(UserBoard binder) {
        if (binder == null) {
            return;
        }
        UserBoard currentUser = BinderSdkManager.getInstance().getCurrentUser();
        List<Uri> pendingUris = BinderSdkManager.getInstance().getPendingUris();
        if (pendingUris == null || pendingUris.isEmpty() || currentUser == null || !SessionUtils.isSameExternalId(binder, currentUser)) {
            return;
        }
        final List<String> files = new ArrayList<String>();
        ContentResolver resolver = BinderSdkManager.getAppContentResolver();
        if (resolver != null) {
            for (Uri pendingUri : pendingUris) {
                if (InputUtils.isUrl(pendingUri.toString())) {
                    createUrlFile(pendingUri.toString(), null, pendingUri.toString());
                    continue;
                }
                // Only URIs that InputUtils did not take reach this web URL check; a match is sent
                // as a plain text message.
                if (Patterns.WEB_URL.matcher(pendingUri.toString()).matches()) {
                    sendTextMessage(pendingUri.toString(), null, 0L, null, null);
                    continue;
                }

                String path = null;
                if (pendingUri.getScheme().equals("file")) {
                    path = pendingUri.getPath();
                } else {
                    try {
                        // The display name is cut to its last path segment and the names . and ..
                        // are refused, so the target file is a direct child of the cache
                        // directory.
                        String fileName = getDisplayName(resolver, pendingUri);
                        if (!TextUtils.isEmpty(fileName)) {
                            fileName = new File(fileName).getName();
                        }
                        File targetFile = null;
                        File cacheDir = BinderSdkManager.getAppContext().getCacheDir();
                        if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
                            targetFile = new File(cacheDir, fileName);
                        } else {
                            // Without a usable name, a temp file with the prefix share is created,
                            // and its extension comes from the MIME type the resolver reports.
                            String type = resolver.getType(pendingUri);
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                            targetFile = File.createTempFile("share", "." + ext, cacheDir);
                        }
                        org.apache.commons.io.FileUtils.copyInputStreamToFile(resolver.openInputStream(pendingUri), targetFile);
                        path = targetFile.getAbsolutePath();

                    } catch (IOException e) {
                        // A failed copy is logged and the URI is skipped, since path stays null
                        // and is not added.
                        Log.e(TAG, "Error when create temp file", e);
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    files.add(path);
                }
            }
        }

        if (!files.isEmpty()) {
            sendSharedFiles(files);
        }
        // Pending URIs are cleared once the early checks pass, including when no path could be
        // collected.
        BinderSdkManager.getInstance().setPendingUris(null);
    }

    @Override
    public void deleteFlowAttachment(Feed feed) {
        if (feed == null) {
            return;
        }
        if (feed.getTodoItem() == null) {
            return;
        }
        ReferenceFileList referenceFileList = feed.getReferenceFileList();
        if (referenceFileList == null) {
            return;
        }
        List<BaseEntity> fileList = referenceFileList.loadReferenceFiles();
        List<Document2> files = new ArrayList<Document2>();
        for (BaseEntity file : fileList) {
            if (file instanceof Document2) {
                files.add((Document2) file);
            } else if (file instanceof BinderPage) {
                Document2 pageFile = ((BinderPage) file).getFile();
                if (pageFile != null) {
                    files.add(pageFile);
                }
            }
        }
        final BinderFolderLoader signatureManager = new FileRepositoryImpl();
        signatureManager.setListeners(this.binderManager.getSession(), null, null);
        signatureManager.deleteFiles(FilesPresenterBase.toBinderFiles(files), new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                signatureManager.cleanup();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, error);
                signatureManager.cleanup();
            }
        });

    }

    /**
     * New signature files are appended and the pending count is recomputed.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        signatureFiles.addAll(files);
        updateSignatureCount();
    }

    /**
     * Deletes the feed's signature file entry through the loader. Both outcomes are only logged.
     */
    @Override
    public void deleteSignatureFile(Feed feed) {
        if (feed == null) {
            return;
        }
        SignatureFile file = feed.getSignatureFile();
        if (binderManager != null) {
            binderManager.deleteFileEntry(file, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile(), completed.");
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode, error);
                }
            });
        }
    }

    /**
     * Replaces updated files by removing the matching entries and appending the new ones, so
     * matching follows equals and updated entries move to the end of the list.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updateSignatureCount();
    }

    /**
     * Cancels the upload behind the feed through the chat service. Both outcomes are only logged.
     */
    @Override
    public void cancelUploading(Feed feed) {
        if (feedManager != null) {
            feedManager.cancelUploadingFeed(feed, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "cancelUploading(), errorCode={}, message={}", errorCode, error);
                }
            });
        }
    }

    @Override
    public void deleteTodoAttachment(Feed feed) {
        if (feed == null) {
            return;
        }
        TodoItem3 todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        TodoReference ref = feed.getAttachmentRef();
        if (ref == null || ref.isDeleted()) {
            return;
        }
        List<BaseEntity> fileList = ref.getReferences();
        List<Document2> files = new ArrayList<Document2>();
        for (BaseEntity file : fileList) {
            if (file instanceof Document2) {
                files.add((Document2) file);
            } else if (file instanceof BinderPage) {
                Document2 pageFile = ((BinderPage) file).getFile();
                if (pageFile != null) {
                    files.add(pageFile);
                }
            }
        }
        final BinderFolderLoader signatureManager = new FileRepositoryImpl();
        signatureManager.setListeners(this.binderManager.getSession(), null, null);
        signatureManager.deleteFiles(FilesPresenterBase.toBinderFiles(files), new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                signatureManager.cleanup();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, error);
                signatureManager.cleanup();
            }
        });
    }

    /**
     * Builds the one-line system text for a feed from its type. Types 200 and 201 get text only
     * when their message type is 6, and are null otherwise. Every other type goes through the
     * chain below; 504 and 505 share the removal text, and any type the chain does not list
     * returns an empty string.
     */
    @Override
    public String getFeedDescription(Feed feed) {
        String actorName = FeedMessages.getActorName(feed);
        int feedType = feed.getFeedType();
        String description = "";
        if (feedType != 200 && feedType != 201) {
            if (feedType == 500) {
                UserInfo actor = feed.getActor();
                UserInfo target = feed.getTargetMember();
                // A 500 feed whose actor and target are different users reads as adding a bot when
                // the target's user type is 100, otherwise as inviting members. Same user, or a
                // missing actor or target, reads as joined.
                if (actor != null && target != null && !org.apache.commons.lang3.StringUtils.equals(actor.getUserId(), target.getUserId())) {
                    if (target.getUserType() == 100) {
                        description = BinderSdkManager.getFormattedString(R.string.Msg_Add_Bot,
                                new Object[]{actorName, FeedMessages.getTargetName(feed)});
                    } else {
                        String invitees = org.apache.commons.lang3.StringUtils.join(FeedMessages.getInvitedNames(feed), ", ");
                        description = BinderSdkManager.getFormattedString(R.string.Msg_Invite_Binder_Member, new Object[]{actorName, invitees});
                    }
                } else {
                    description = BinderSdkManager.getFormattedString(R.string.joined, new Object[]{actorName});
                }
            } else if (feedType == 501) {
                description = BinderSdkManager.getFormattedString(R.string.Msg_Leave_Binder,
                        new Object[]{actorName, SessionUtils.getDisplayName(binder)});
            } else if (feedType == 502) {
                String invitees = org.apache.commons.lang3.StringUtils.join(FeedMessages.getInvitedNames(feed), ", ");
                UserInfo target = feed.getTargetMember();
                if (target != null && target.getUserType() == 100) {
                    description = BinderSdkManager.getFormattedString(R.string.Msg_Add_Bot, new Object[]{actorName, invitees});
                } else {
                    // When no invitee names are found, the generic Member string takes their
                    // place.
                    String members = TextUtils.isEmpty(invitees) ? BinderSdkManager.getLocalizedString(R.string.Member) : invitees;
                    description = BinderSdkManager.getFormattedString(R.string.Msg_Invite_Binder_Member, new Object[]{actorName, members});
                }
            } else if (feedType == 503) {
                description = BinderSdkManager.getFormattedString(R.string.declined_to_join, new Object[]{actorName});
            } else if (feedType != 504 && feedType != 505) {
                if (feedType == 506) {
                    BoardUser member = feed.getTargetMember();
                    if (member != null) {
                        // A viewer target gets the viewer text. An editor target gets the delegate
                        // or editor text, chosen by its owner delegate flag. Any other role, or a
                        // missing member, gets the generic role change text.
                        if (member.isViewer()) {
                            description = BinderSdkManager.getFormattedString(R.string.x_changed_role_to_viewer,
                                    new Object[]{actorName, FeedMessages.getTargetName(feed)});
                        } else if (member.isEditor()) {
                            description = BinderSdkManager.getFormattedString(member.isOwnerDelegate() ? R.string.x_changed_role_to_delegate
                                    : R.string.x_changed_role_to_editor, new Object[]{actorName, FeedMessages.getTargetName(feed)});
                        } else {
                            description = BinderSdkManager.getFormattedString(R.string.x_changed_role,
                                    new Object[]{actorName, FeedMessages.getTargetName(feed)});
                        }
                    } else {
                        description = BinderSdkManager.getFormattedString(R.string.x_changed_role,
                                new Object[]{actorName, FeedMessages.getTargetName(feed)});
                    }
                } else if (feedType == 250) {
                    List<Document2> deletedFiles = feed.getDeletedFiles();
                    List<String> fileNames = new ArrayList<String>();
                    // Deleted file names are joined with " , ", so files named a and b read "a ,
                    // b".
                    for (Document2 file : deletedFiles) {
                        fileNames.add(file.getName());
                    }
                    String names = org.apache.commons.lang3.StringUtils.join(fileNames, " , ");
                    description = BinderSdkManager.getFormattedString(R.string.feed_pages_delete, new Object[]{actorName, names});
                } else if (feedType == 101) {
                    description = BinderSdkManager.getFormattedString(R.string.renamed_this_binder_to, new Object[]{actorName});
                } else if (feedType == 100) {
                    description = BinderSdkManager.getFormattedString(R.string.user_started_this_conversation, new Object[]{actorName});
                } else if (feedType == 240) {
                    // More than one viewed page uses the plural format with the count; one or
                    // fewer uses the fixed singular string.
                    description = feed.getViewedPageCount() > 1
                            ? BinderSdkManager.getFormattedString(R.string.viewed_pages,
                            new Object[]{Integer.valueOf(feed.getViewedPageCount())})
                            : BinderSdkManager.getLocalizedString(R.string.viewed_a_page);
                } else if (feedType == 700) {
                    String folderName = feed.getFolderName();
                    description = BinderSdkManager.getFormattedString(R.string.created_a_folder_, new Object[]{actorName, folderName});
                } else if (feedType == 701) {
                    String folderName = feed.getFolderName();
                    description = BinderSdkManager.getFormattedString(R.string.renamed_a_folder_to, new Object[]{actorName, folderName});
                } else if (feedType == 703) {
                    String folderName = feed.getFolderName();
                    description = BinderSdkManager.getFormattedString(R.string.deleted_a_folder_, new Object[]{actorName, folderName});
                } else if (feedType == 270) {
                    String fileName = feed.getFileName();
                    description = BinderSdkManager.getFormattedString(R.string.renamed_a_file_, new Object[]{actorName, fileName});
                } else if (feedType == 272) {
                    String movedName = feed.getMovedFileName();
                    // A moved file name, when present, goes into the message; an empty one gives
                    // the fixed text without a name.
                    description = !TextUtils.isEmpty(movedName)
                            ? BinderSdkManager.getFormattedString(R.string.moved_a_file_, new Object[]{movedName})
                            : BinderSdkManager.getLocalizedString(R.string.moved_a_file);
                } else if (feedType == 1110) {
                    String invitees = org.apache.commons.lang3.StringUtils.join(FeedMessages.getInvitedNames(feed), ", ");
                    BoardUser approver = feed.getApprover();
                    String approverName;
                    if (approver != null) {
                        approverName = DisplayNames.getDisplayName(approver);
                    } else {
                        approverName = null;
                    }
                    if (org.apache.commons.lang3.StringUtils.isEmpty(approverName)) {
                        approverName = "";
                    }
                    // Approval status 10 picks the waiting text, which has no approver, 20 the
                    // approved text and 30 the rejected text. Any other status leaves the
                    // description empty. A missing approver name becomes an empty string. Type
                    // 1100 below follows the same pattern with the invite strings.
                    int approvalStatus = feed.getApprovalStatus();
                    if (approvalStatus != 10) {
                        if (approvalStatus != 20) {
                            if (approvalStatus == 30) {
                                description = BinderSdkManager.getFormattedString(R.string.FR_remove_rejected,
                                        new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder), approverName});
                            }
                        } else {
                            description = BinderSdkManager.getFormattedString(R.string.FR_remove_approved,
                                    new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder), approverName});
                        }
                    } else {
                        description = BinderSdkManager.getFormattedString(R.string.FR_remove_waiting_approval,
                                new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder)});
                    }
                } else if (feedType == 1100) {
                    String invitees = org.apache.commons.lang3.StringUtils.join(FeedMessages.getInvitedNames(feed), ", ");
                    BoardUser approver = feed.getApprover();
                    String approverName;
                    if (approver != null) {
                        approverName = DisplayNames.getDisplayName(approver);
                    } else {
                        approverName = null;
                    }
                    if (org.apache.commons.lang3.StringUtils.isEmpty(approverName)) {
                        approverName = "";
                    }
                    int approvalStatus = feed.getApprovalStatus();
                    if (approvalStatus != 10) {
                        if (approvalStatus != 20) {
                            if (approvalStatus == 30) {
                                description = BinderSdkManager.getFormattedString(R.string.FR_invite_rejected,
                                        new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder), approverName});
                            }
                        } else {
                            description = BinderSdkManager.getFormattedString(R.string.FR_invite_approved,
                                    new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder), approverName});
                        }
                    } else {
                        description = BinderSdkManager.getFormattedString(R.string.FR_invite_waiting_approval,
                                new Object[]{actorName, invitees, SessionUtils.getDisplayName(binder)});
                    }
                } else if (feedType == 1210) {
                    UserInfo integrationActor = feed.getIntegrationActor();
                    description = integrationActor != null && integrationActor.getUserType() == 100
                            ? BinderSdkManager.getFormattedString(R.string.feed_bot_create, new Object[]{actorName})
                            : BinderSdkManager.getFormattedString(R.string.feed_integration_create, new Object[]{actorName});
                } else if (feedType == 1211) {
                    UserInfo integrationActor = feed.getIntegrationActor();
                    description = integrationActor != null && integrationActor.getUserType() == 100
                            ? BinderSdkManager.getFormattedString(R.string.feed_bot_delete, new Object[]{actorName})
                            : BinderSdkManager.getFormattedString(R.string.feed_integration_delete, new Object[]{actorName});
                } else if (feedType == 701) {
                    String folderName = feed.getFolderName();
                    description = BinderSdkManager.getFormattedString(R.string.renamed_a_folder_to, new Object[]{actorName, folderName});
                } else if (feedType == 703) {
                    String folderName = feed.getFolderName();
                    description = BinderSdkManager.getFormattedString(R.string.deleted_a_folder_, new Object[]{actorName, folderName});
                } else if (feedType == 1201) {
                    String deletedName = SignatureTexts.getFileName(feed);
                    description = BinderSdkManager.getFormattedString(R.string.deleted, new Object[]{actorName, deletedName});
                } else if (feedType == 1202) {
                    String newFileName = feed.getNewFileName();
                    description = BinderSdkManager.getFormattedString(R.string.x_renamed_a_file_, new Object[]{actorName, newFileName});
                } else if (feedType == 104) {
                    // The recall flag only switches the wording between recalled and deleted.
                    description = BooleanResourceCache.getInstance().getBoolean(R.bool.enable_recall)
                            ? BinderSdkManager.getFormattedString(R.string.recalled_a_message, new Object[]{actorName})
                            : BinderSdkManager.getFormattedString(R.string.deleted_a_message_, new Object[]{actorName});
                } else if (feedType == 606) {
                    String attachmentNames = AttachmentUtils.getName(feed.getAttachmentRef());
                    description = BinderSdkManager.getFormattedString(R.string.x_removed_an_attachment_file_name,
                            new Object[]{actorName, attachmentNames});
                }
            } else {
                // Types 504 and 505 use the bot removal text when the target's user type is 100,
                // otherwise the member removal text.
                UserInfo target = feed.getTargetMember();
                description = target != null && target.getUserType() == 100
                        ? BinderSdkManager.getFormattedString(R.string.feed_relationship_remove_bot,
                        new Object[]{actorName, FeedMessages.getTargetName(feed)})
                        : BinderSdkManager.getFormattedString(R.string.feed_relationship_remove,
                        new Object[]{actorName, FeedMessages.getTargetName(feed)});
            }
        } else if (FeedMessages.getMessageType(feed) == 6) {
            // The preview file's name goes into the text when present; otherwise the generic
            // preview failure string is used.
            BinderFile previewFile = feed.getPreviewFile();
            description = previewFile != null && !TextUtils.isEmpty(previewFile.getName())
                    ? BinderSdkManager.getFormattedString(R.string.failed_to_generate_preview_pages,
                    new Object[]{previewFile.getName()})
                    : BinderSdkManager.getLocalizedString(R.string.failed_to_generate_preview_page_for_this_file);
        } else {
            description = null;
        }
        return description;
    }

    /**
     * Main start-up step after the board loads. It hides progress, records the up-to-date flag and
     * shows the empty view when the board is not up to date. It then loads all chats, reloads the
     * feed window and loads pending invites. Next, through the loader, it requests settings,
     * members, privileges and bots and updates write access. Finally it subscribes to signature
     * files and loads tasks. Each answer arrives in its own callback, so each count appears when
     * its list arrives.
     */
    @Override
    public void onStateChanged(boolean isUpToDate) {
        Log.d(TAG, "onBinderLoadSuccess, upToData={}", isUpToDate);
        hideProgress();
        upToDate = isUpToDate;
        if (!isUpToDate) {
            if (view != null) {
                view.showEmptyView();
            }
        }
        if (feedManager != null) {
            feedManager.loadAllChats(null);
            reloadFeeds();
        }
        subscribePendingInvites();
        if (binderManager != null) {
            // Settings fill hasBoardOwnerDelegate and tags. Until they arrive, tags is null and
            // the tag checks in isCopyMoveEnabled, isAddFileEnabled, isShareEnabled and isTodoEnabled use their
            // defaults.
            binderManager.loadSettings(new Callback<Map<String, Object>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onCompleted(Map<String, Object> settings) {
                    if (settings.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (Boolean) settings.get("has_board_owner_delegate");
                    }
                    if (settings.containsKey("tags")) {
                        tags = (Map<String, String>) settings.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
            // Members go straight to the view; the delegate offset is updated separately, through
            // onPagesLoaded and subscribePendingInvites.
            binderManager.loadPages(new Callback<List<BoardUser>>() {
                @Override
                public void onCompleted(List<BoardUser> members) {
                    if (view != null) {
                        view.onMembersUpdated(members);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
            fetchMemberPrivileges();
            binderManager.loadBinderEntries(new Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> entries) {
                    if (view != null) {
                        view.showMembers(entries);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
            updateWriteAccess();
        }
        if (signatureManager != null) {
            signatureManager.subscribeSignatureFiles(new Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> files) {
                    Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}",
                            files == null ? 0 : files.size());
                    // The subscription result replaces the list that the created, updated and
                    // deleted callbacks edit later.
                    signatureFiles = files;
                    updateSignatureCount();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}",
                            errorCode, error);
                }
            });
        }
        binderManager.loadTasks(new Callback<List<Task>>() {
            @Override
            public void onCompleted(List<Task> tasks) {
                Log.i(TAG, "subscribeTransactions: size={}", tasks == null ? 0 : tasks.size());
                // The task list is replaced by this result and recounted; the added and removed
                // callbacks edit it from then on.
                transactions = tasks;
                updateTransactionCount();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, error);
            }
        });
    }

    /**
     * Posts event 162 with the recording flag as its payload.
     */
    @Override
    public void setRecording(boolean recording) {
        BusEvent busEvent = new BusEvent(Boolean.valueOf(recording), 162);
        EventBusHolder.getBus().post(busEvent);
    }

    /**
     * The count is recomputed from the current list; the changed tasks are not read.
     */
    @Override
    public void onFilesChanged(List<Task> response) {
        updateTransactionCount();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        this.signatureFiles.removeAll(files);
        updateSignatureCount();
    }


    @Override
    public String getTitle() {
        if (binder != null) {
            return binder.getBoardId();
        }
        return null;
    }

    /**
     * A value other than "1" for the tag turns copy and move off. A missing tag, or tags not yet
     * loaded, leaves it on.
     */
    @Override
    public boolean isCopyMoveEnabled() {
        if (tags == null) {
            return true;
        }
        if (tags.containsKey("Allow_CopyMove_AnotherBinder") && !tags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return false;
        }
        return true;
    }

    /**
     * isBackward asks for a backward load. A forward request is ignored once reachedEnd is set.
     * Otherwise one page is loaded with the default limit and with appending off.
     */
    @Override
    public void loadMoreFeeds(boolean isBackward) {
        if(!isBackward && reachedEnd) {
            return;
        }
        loadMoreFeeds(isBackward, null, false);
    }

    /**
     * A feed with edited text is deleted together with its resource; a feed without edited text is
     * deleted without it.
     */
    @Override
    public void onFeedHidden(Feed feed) {
        if (feed == null) {
            return;
        }
        String text = feed.getEditedText();
        if (text != null && text.length() > 0) {
            deleteFeed(feed, true);
        } else {
            deleteFeed(feed, false);
        }
    }

    @Override
    public void deleteTodoReply(Feed feed) {
        if (feed == null) {
            return;
        }
        final TodoItem3 todoEntity = feed.getTodo();
        if (todoEntity == null || todoEntity.isDeleted()) {
            return;
        }
        final BinderService todoService = new DefaultBinderService();
        todoService.subscribePage(todoEntity, null);
        todoService.deleteBinder(feed.getTodoCommentEntry(), new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
                if (todoService != null) {
                    todoService.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, error);
                if (todoService != null) {
                    todoService.cleanup();
                }
            }
        });
    }


    /**
     * Forwards the auto sync flag to the loader while it exists.
     */
    @Override
    public void setAutoSync(boolean enabled) {
        if (binderManager != null) {
            binderManager.setAutoSync(enabled);
        }
    }

    /**
     * Returns what this page's fetch delivered by the time fetchElements returns. The holder is
     * emptied first, so a failed or later-answered fetch returns null, not another page's list.
     */
    @Override
    public List<SvgAnnotation> getChildEntities(BinderPage page) {
        final PageController pageService = new BoardPageController();
        pageService.attach(page, null);
        elements.set(null);

        pageService.fetchElements(new Callback<List<SvgAnnotation>>() {
            @Override
            public void onCompleted(List<SvgAnnotation> response) {
                elements.set(response);
                pageService.cleanup();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, error);
                pageService.cleanup();
            }
        });
        return elements.get();
    }

    /**
     * Progress is shown only while a chat service exists and is hidden when the favorite call
     * answers.
     */
    @Override
    public void setFeedFavorite(Feed feed, boolean isFavorite) {
        if(feedManager != null) {
            showProgress();
            feedManager.setFavorite(feed, isFavorite, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, error);
                    hideProgress();
                }
            });
        }
    }
    /**
     * A loader warning resets the delegate offset to 0.
     */
    @Override
    public void onWarning(int errorCode, String error) {
        if (view != null) {
            view.setOffset(0);
        }
    }

    /**
     * Resolves comment and page the same way as updatePageComment and deletes the comment. The
     * controller is released in both callbacks.
     */
    @Override
    public void deletePageReply(Feed feed) {
        if (feed == null) {
            return;
        }

        CommentEntry comment;
        BinderPage page;
        if (feed.isFlowFeed()) {
            comment = feed.getFlowComment();
            page = comment != null ? comment.getPage() : null;
        } else {
            comment = feed.getPageComment();
            page = feed.getPage();
        }
        if (comment == null || page == null) {
            return;
        }
        final PageController pageService = new BoardPageController();
        pageService.attach(page, null);
        pageService.deleteComment(comment, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
                if (pageService != null) {
                    pageService.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, error);
                if (pageService != null) {
                    pageService.cleanup();
                }
            }
        });
    }

    @Override
    public boolean isTodoEnabled() {
        if (tags == null) {
            return !binder.isOrgPublicBoard();
        }
        if (tags.containsKey("Show_Todo") && !tags.get("Show_Todo").equals("1")) {
            return false;
        }
        return !binder.isOrgPublicBoard();
    }

    /**
     * Same tag rule as isCopyMoveEnabled, for Show_Add_File.
     */
    @Override
    public boolean isAddFileEnabled() {
        if (tags == null) {
            return true;
        }
        if (tags.containsKey("Show_Add_File") && !tags.get("Show_Add_File").equals("1")) {
            return false;
        }
        return true;
    }


    /**
     * Creates the voice message feed for the file path and passes it to the view to start
     * recording; sendVoiceMessage sends it later.
     */
    @Override
    public void startRecording(String filePath) {
        if (feedManager != null) {
            Feed feed = feedManager.createVoiceMessageFeed(filePath);
            if (view != null) {
                view.startRecording(feed);
            }
        }
    }

    @Override
    public void onFeedReplied(Feed feed, String text, List<String> bumpedUsers) {
        if (feed == null) {
            return;
        }
        final TodoItem2 todoEntity = feed.getTodoItem();
        if (todoEntity == null) {
            return;
        }
        CommentEntry comment = feed.getTodoComment();
        final FlowInteractor controller = new FlowInteractorImpl();
        controller.init(todoEntity, null, null, null, null);

        Iterator iterator = BBCodeConverter.getReplacements().entrySet().iterator();
        String body = text;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        String originalText = body.equals(text) ? null : text;

        controller.sendCommentText(comment, body, originalText, bumpedUsers, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                controller.cleanup();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, error);
                controller.cleanup();
            }
        });
    }

    @Override
    public void deleteChatReply(Feed feed) {
        if (feed == null) {
            return;
        }
        if (feed.isPageComment()) {
            feedManager.deleteComment(FeedMessages.getComment(feed), new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorCode, error);
                }
            });
        } else {
            final TodoItem2 todoEntity = feed.getTodoItem();
            if (todoEntity == null) {
                return;
            }

            CommentEntry comment = feed.getTodoComment();
            if (comment == null) {
                return;
            }
            final FlowInteractor controller = new FlowInteractorImpl();
            controller.init(todoEntity, null, null, null, null);
            controller.deleteComment(comment, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    controller.cleanup();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, error);
                    controller.cleanup();
                }
            });
        }
    }

    /**
     * Depends on initialize having run, since the loader, repository and binder set there are used
     * without checks. Progress shown here is hidden in onStateChanged. The host controller is
     * looked up by board id under the key ChatController, and its custom content listener goes to
     * both the chat service and the repository.
     */
    @Override
    public void attachView(ChatView view) {
        super.attachView(view);
        showProgress();
        binderManager.setListener(this);
        binderManager.setFileListener(this);
        // The repository is bound to binderEntity with this presenter as its signature change
        // listener, before the board is opened.
        signatureManager.setListeners(binderEntity, null, this);
        binderManager.openBinder(binder, null);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
        if (chatController != null) {
            OnCustomChatContentListener customListener = chatController.getCustomChatContentListener();
            feedManager.setCustomChatContentListener(customListener);
            signatureManager.setCustomChatContentListener(customListener);
        }
    }

    /**
     * With a host share listener, the message and file extension go to it as ShareData and the
     * result is true; without one, the result is false.
     */
    @Override
    public boolean matchesFilter(String message, String mimeType, String fileExt) {
        if (binder != null && chatController != null && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(message, fileExt));
            return true;
        }
        return false;
    }

    /**
     * Joins the meet a meet feed points at: the host's join-meet listener takes it when there is one,
     * else it is joined by its session key.
     */
    @Override
    public void joinMeet(Feed feed, UserBoard meet, UserBoard meetDetail) {
        if (meet == null) {
            return;
        }
        if (chatController != null && chatController.getJoinMeetActionListener() != null) {
            chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
            return;
        }
        // Progress shown here is hidden when a session key arrives or the join fails; state
        // changes alone leave it visible.
        showProgress();
        MeetManager.getInstance().joinMeetByKey(meet.getMeetSessionKey(), new MeetManager.MeetStateCallback() {
            @Override
            public void onStateChanged(MeetManager.JoinState state) {
            }

            @Override
            public void onSessionKey(String sessionKey) {
                hideProgress();
            }

            @Override
            public void onJoinFailed(int errorCode, String message) {
                Log.e(TAG, "joinMeet errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        }, null);
    }

    /**
     * No setting of this app turns mention suggestions off.
     */
    @Override
    public boolean isMentionDisabled() {
        return false;
    }

    /**
     * Public org boards are read-only; any other board, or none, is not.
     */
    @Override
    public boolean isReadOnly() {
        if (binder != null && binder.isOrgPublicBoard()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the host's avatar listener took the click, wrapped as a UserImpl. A
     * null user or board returns false.
     */
    @Override
    public boolean handleAvatarClick(BoardUser user) {
        if (user == null || binder == null) {
            return false;
        }
        if (chatController != null && chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(user));
            return true;
        }

        return false;
    }

    /**
     * Posts event 198 with the member as its payload.
     */
    @Override
    public void callMember(BoardUser user) {
        BusEvent busEvent = new BusEvent(user, 198);
        EventBusHolder.getBus().post(busEvent);
    }

    /**
     * True when the user owns the board, or when either the self board user or the self member is
     * an owner delegate.
     */
    @Override
    public boolean isOwnerOrDelegate() {
        if (binder != null && binder.isOwner()) {
            return true;
        }
        if (binderEntity != null) {
            if (binderEntity.getSelfBoardUser() != null && binderEntity.getSelfBoardUser().isOwnerDelegate()) {
                return true;
            }
            if (binderEntity.getSelfMember() != null && binderEntity.getSelfMember().isOwnerDelegate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateTodoComment(Feed feed, String text, List<String> bumpedUsers) {
        if (feed == null) {
            return;
        }
        final TodoItem3 todoEntity = feed.getTodo();
        if (todoEntity == null || todoEntity.isDeleted()) {
            return;
        }
        final BinderService todoService = new DefaultBinderService();
        todoService.subscribePage(todoEntity, null);
        todoService.addMembers(feed.getTodoCommentEntry(), text, bumpedUsers, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
                if (todoService != null) {
                    todoService.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, error);
                if (todoService != null) {
                    todoService.cleanup();
                }
            }
        });
    }

    /**
     * Must run before attachView. It registers on the event bus, builds binderEntity from the
     * board id, subscribes the chat service to it with this presenter as listener, and creates the
     * loader and repository that attachView wires up.
     */
    @Override
    public void initialize(UserBoard board) {
        EventBusHolder.getBus().register(this);

        binder = board;
        feedManager = createFeedManager();
        binderEntity = new Board();
        binderEntity.setObjectId(binder.getBoardId());
        feedManager.subscribeMessages(binderEntity, this);

        binderManager = createBinderManager();
        signatureManager = createSignatureManager();
    }

    /**
     * Creates a chat from the feed and shows the returned string as a toast. Errors only hide
     * progress.
     */
    @Override
    public void onFeedPromoted(Feed feed) {
        showProgress();
        if (feedManager != null) {
            feedManager.createChat(feed, new Callback<String>() {
                @Override
                public void onCompleted(String response) {
                    hideProgress();
                    if (view != null) {
                        view.showToast(response);
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Same tag rule as isCopyMoveEnabled, for Show_Share.
     */
    @Override
    public boolean isShareEnabled() {
        if (tags == null) {
            return true;
        }
        if (tags.containsKey("Show_Share") && !tags.get("Show_Share").equals("1")) {
            return false;
        }
        return true;

    }

    /**
     * Saves the binder's description typed in the edit-description dialog.
     */
    @Override
    public void updateBinderDescription(String description) {
        if (binderManager != null) {
            binderManager.updateBinderInfo(java.util.Collections.singletonMap("description", description), null);
        }
    }

    @Override
    public void deletePureTodo(Feed feed) {
        if (feed == null) {
            return;
        }
        final TodoItem2 todoEntity = feed.getTodoItem();
        if (todoEntity == null) {
            return;
        }
        if (binderManager != null) {
            binderManager.updateEntry(todoEntity, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, error);
                }
            });
        }
    }

    /**
     * Mirrors the board's restricted flag, or false without a board.
     */
    @Override
    public boolean isBinderRestricted() {
        if (binder != null) {
            return binder.isRestricted();
        }
        return false;
    }

    @Override
    public void setPendingTodo(TodoItem3 item) {
        this.pendingTodo = item;
    }

    /**
     * Stores the document as pendingFile so that a later event 112 of type 1 can email its link.
     * It then asks a short-lived repository for the view, picture and download URLs of the
     * document and pages, shows them in the task dialog, and releases the repository in either
     * callback.
     */
    @Override
    public void requestPublicViewUrl(final Document2 document, final List<BinderPage> pages) {
        if (document == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        pendingFile = document;
        final BinderFolderLoader fileManager = new FileRepositoryImpl();
        fileManager.setListeners(this.binderManager.getSession(), null, null);
        fileManager.requestFilesPublicViewUrl(Arrays.asList(FilesPresenterBase.toBinderFile(document)), pages, new ResultCallback() {
            @Override
            public void onSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.showTaskDialog(document, pages, viewUrl, pictureUrl, downloadUrl);
                }
                fileManager.cleanup();
            }

            @Override
            public void onFailure(int errorCode, String response) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, response);
                if (view != null) {
                    view.hideProgress();
                    view.showErrorMessage(errorCode, response);
                }
                fileManager.cleanup();
            }
        });
    }

    @Override
    public void createTodo(String text, List<String> bumpedUsers) {
        createTodo(text, null, bumpedUsers);
    }

    /**
     * Creates a URL file in the given folder of this board through ChatFileCreator, passing the
     * host's custom content listener when one exists. Only errors are logged.
     */
    public void createUrlFile(String url, Folder folder, String name) {
        ChatFileCreator fileCreator = new ChatFileCreator();
        fileCreator.setBinder(binderEntity);
        if (chatController != null) {
            fileCreator.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
        fileCreator.createUrlFile(folder, url, name, false, null, new Callback<Document2>() {
            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, error);
            }

            @Override
            public void onCompleted(Document2 response) {
            }
        });
    }

    /**
     * Applies the BBCode replacements and sends the message through inviteToChat. The unconverted
     * text goes along only when a replacement changed it, otherwise null. Errors are only logged.
     */
    @Override
    public void sendTextMessage(String text, String unused, long sequence, String extra, List<String> bumpedUsers) {
        if (feedManager != null) {
            Iterator iterator = BBCodeConverter.getReplacements().entrySet().iterator();
            String body = text;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String originalText = body.equals(text) ? null : text;
            feedManager.inviteToChat(body, originalText, bumpedUsers, new Callback<Void>() {
                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, error);
                }

                @Override
                public void onCompleted(Void response) {
                }
            });
        }
    }

    @Override
    public void createTodo(String title, String description, List<String> bumpedUsers) {
        if (feedManager != null) {
            feedManager.createPage(title, description, bumpedUsers, new Callback<TodoItem3>() {
                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, error);
                }

                @Override
                public void onCompleted(TodoItem3 todoItem) {
                }
            });
        }
    }

    /**
     * Sends the recorded voice feed with its file path, duration and name; both outcomes are only
     * logged.
     */
    @Override
    public void sendVoiceMessage(Feed feed, String path, long duration, String name) {
        if (feedManager != null) {
            feedManager.sendMessage(feed, path, duration, name, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, error);
                }
            });
        }
    }

    /**
     * Deletes the feed through the chat service, with or without its resource as asked; errors are
     * only logged.
     */
    @Override
    public void deleteFeed(Feed feed, boolean deleteResource) {
        if (feed == null) {
            return;
        }
        if (feedManager != null) {
            feedManager.deleteFeed(feed, deleteResource, new Callback<Void>() {
                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, error);
                }

                @Override
                public void onCompleted(Void response) {
                }
            });
        }
    }

    /**
     * Stores the file as pendingPublicLink for a later invite through event 112, then asks the
     * loader for its view, picture and download URLs and opens the feed detail with them. On
     * failure the view shows a warning.
     */
    @Override
    public void fetchPublicViewUrlForShare(final Feed feed, BinderFile binderFile) {
        if (binderManager != null) {
            pendingPublicLink = binderFile;
            showProgress();
            binderManager.setMemberRole(binderFile, new ResultCallback() {
                @Override
                public void onSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    if (view != null) {
                        view.showFeedDetail(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, error);
                    if (view != null) {
                        view.showWarning(errorCode, error);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * The share link is the base URL, "/board/", the board id and the path, followed by the
     * download URL from its last "&t=" to the end. Example: board id b1, path "/f1" and a download
     * URL ending "?x=1&t=abc" give base + "/board/b1/f1&t=abc".
     */
    @Override
    public void shareFileLink(final String path, BinderFile binderFile) {
        if (binderFile == null) {
            return;
        }
        final String fileName = binderFile.getResourceName();
        if (binderManager != null) {
            showProgress();
            binderManager.setMemberRole(binderFile, new ResultCallback() {
                @Override
                public void onSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    String boardLink = BinderSdkManager.getInstance().getBaseUrl() + "/board/" + binder.getBoardId() + path;
                    String shareLink = boardLink + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.openLink(shareLink, fileName);
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, error);
                    if (view != null) {
                        view.showNotice(errorCode, error);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Takes the file name from the first page's file, falling back to the page sequence. Video
     * pages get .mp4 appended. When original is false, everything from the first dot is cut and
     * .pdf is added. Example: "report.v2.docx" with original false becomes "report.pdf"; sequence
     * 7 on a video page becomes "7.mp4", or "7.pdf" when original is false. The link is then built
     * as in shareFileLink.
     */
    @Override
    public void sharePagesLink(final String path, List<BinderPage> pages, boolean original) {
        if (pages != null && !pages.isEmpty()) {
            BinderPage firstPage = pages.get(0);
            Document2 file = firstPage.getFile();
            String name;
            if (file != null) {
                name = file.getName();
            } else {
                name = null;
            }
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(firstPage.getSequence());
            }
            // page type 70 is a video page
            if (firstPage.getPageType() == 70) {
                name = name + ".mp4";
            }
            if (!original) {
                if (name.contains(".")) {
                    name = name.substring(0, name.indexOf("."));
                }
                name = name + ".pdf";
            }
            if (view != null) {
                view.showProgress();
            }
            // A short-lived repository bound to the loader's session requests URLs for the pages
            // alone and is released in either callback.
            final BinderFolderLoader fileManager = new FileRepositoryImpl();
            fileManager.setListeners(binderManager.getSession(), null, null);
            final String fileName = name;
            fileManager.requestFilesPublicViewUrl(null, pages, new ResultCallback() {
                @Override
                public void onSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    String boardLink = BinderSdkManager.getInstance().getBaseUrl() + "/board/" + binder.getBoardId() + path;
                    String shareLink = boardLink + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.hideProgress();
                        view.openLink(shareLink, fileName);
                    }
                    fileManager.cleanup();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, error);
                    if (view != null) {
                        view.hideProgress();
                        view.showNotice(errorCode, error);
                    }
                    fileManager.cleanup();
                }
            });
        }
    }

    /**
     * Forwards a meet error to the listener held by MeetState and returns true; without a
     * listener, returns false.
     */
    @Override
    public boolean handleMeetError(int errorCode, String error) {
        MeetErrorListener errorListener = MeetState.getErrorListener();
        if (errorListener != null) {
            errorListener.onError(errorCode, error);
            return true;
        }
        return false;
    }

    /**
     * Passes the member and time reported by the loader to the view's reminder.
     */
    @Override
    public void onPageUpdated(BoardUser user, long time) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (view != null) {
            view.showReminder(user, time);
        }
    }

    /**
     * Passes item info from the loader to the view.
     */
    @Override
    public void onItemAdded(BinderApi.ItemInfo itemInfo) {
        if (view != null) {
            view.setItemInfo(itemInfo);
        }
    }

    /**
     * Reports the loader's ready state, or false after cleanup.
     */
    @Override
    public boolean isReady() {
        if (binderManager != null) {
            return binderManager.isReady();
        }
        return false;
    }

    /**
     * Reads the _display_name column from the first row. The result is an empty string when there
     * is no row or no such column. Any exception is printed and the value read so far is returned.
     * The cursor is closed in the finally block.
     */
    private String getDisplayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String displayName = "";
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_display_name");
                if (columnIndex != -1) {
                    displayName = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Shows progress and starts a BotPostBackTask with the feed, the action fields and the view.
     */
    @Override
    public void postBack(Feed feed, String text, String payload, String actionId, String actionType) {
        showProgress();
        new BotPostBackTask(feed, text, payload, actionId, actionType, view).execute();
    }

    /**
     * Sets or clears the bookmark through a short-lived flow interactor, which is released in
     * either callback.
     */
    @Override
    public void setBookmark(TodoItem2 item, boolean needBookmark) {
        if (item == null) {
            return;
        }
        final FlowInteractor controller = new FlowInteractorImpl();
        controller.init(item, null, null, null, null);
        controller.setBookmark(needBookmark, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                controller.cleanup();
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, error);
                controller.cleanup();
            }
        });
    }

    @Override
    public void addToDoWithFeedResource(Feed feed, String text, List<String> bumpedUsers) {
        final List<BaseEntity> targets = new ArrayList<BaseEntity>();
        BinderFile previewFile = feed.getPreviewFile();
        if (previewFile != null) {
            Document2 resourceFile = previewFile.getResourceFile();
            if (resourceFile != null) {
                targets.add(resourceFile);
            }
        }
        if (targets.isEmpty()) {
            BinderPage page = feed.getPage();
            if (page != null) {
                targets.add(page);
            }
        }

        if (targets.isEmpty()) {
            Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }

        if (feedManager != null) {
            feedManager.createPage(text, null, bumpedUsers, new Callback<TodoItem3>() {
                @Override
                public void onCompleted(TodoItem3 todoItem) {
                    final BinderService todoService = new DefaultBinderService();
                    todoService.subscribePage(todoItem, null);
                    todoService.updateConversations(targets, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                            todoService.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, error);
                            todoService.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, error);

                }
            });
        }
    }

    /**
     * Each call builds its own FeedShareHelper, which opens the given board and then asks for a
     * public view URL for the feed id.
     */
    @Override
    public void shareFeedToBinder(Feed feed, UserBoard binder, long feedId) {
        new FeedShareHelper(feed, feedId).shareToBinder(binder);
    }

    /**
     * Pages from the edge of the window: backward from the first feed's sequence, forward from the
     * last one's, and from no anchor when the window is empty. The backward limit is 30, or
     * preLimit plus 30 once preLimit reaches 30; forward always asks for 30 after the anchor.
     * Example: preLimit 45 asks for 75 earlier feeds, preLimit 10 asks for 30.
     */
    @Override
    public void loadMoreFeeds(final boolean isBackward, Integer preLimit, final boolean appending) {
        Log.d(TAG, "loadMoreFeeds, isBackward={}", isBackward);
        Feed anchorFeed = null;
        if (!loadedFeeds.isEmpty()) {
            if (isBackward) {
                anchorFeed = loadedFeeds.get(0);
            } else {
                anchorFeed = loadedFeeds.get(loadedFeeds.size() - 1);
            }
        }

        Integer preferredLimit = null;
        if(preLimit == null) {
            preferredLimit = 30;
        } else if(preLimit < 30) {
            preferredLimit = 30;
        } else {
            preferredLimit = preLimit + 30;
        }
        feedManager.searchChats(anchorFeed == null ? null : anchorFeed.getFeedSequence(),
                isBackward ? preferredLimit : null,
                isBackward ? null : Integer.valueOf(30),
                new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> response) {
                if (response == null) {
                    return;
                }
                Log.d(TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, response.size());

                // Backward results go in at increasing indices, so they keep their response order
                // ahead of the previous first feed.
                int index = 0;
                for (Feed feed : response) {
                    if (isBackward) {
                        loadedFeeds.add(index++, feed);
                    } else {
                        loadedFeeds.addLast(feed);
                    }
                }
                // An empty forward page sets reachedEnd. From then on loadMoreFeeds ignores forward
                // requests and onChatsUpdated appends live feeds to the window.
                if (!isBackward && response.isEmpty()) {
                    reachedEnd = true;
                }
                if (view != null) {
                    view.showFeedsWithFlags(new ArrayList<Feed>(response), isBackward, appending);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "loadMoreFeeds, isBackward={}, error={}, message={}", isBackward, errorCode, error);
            }
        });
    }

    /**
     * Searches around a base sequence, or for the newest feeds without one, and replaces the whole
     * window with the result. A null result or a missing view leaves the window unchanged, and
     * errors are only logged.
     */
    public void loadFeedsBy(final Long baseFeedSequence, Integer limitBefore, Integer limitAfter) {
        Log.d(TAG, "loadFeedsBy, mBaseFeedSequence = {}", baseFeedSequence);
        feedManager.searchChats(baseFeedSequence, limitBefore, limitAfter, new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> response) {
                if(response == null) {
                    return;
                }
                Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, count={}",
                        baseFeedSequence, response.size());
                if (view == null) {
                    return;
                }
                loadedFeeds.clear();
                loadedFeeds.addAll(response);
                view.setListItems(new ArrayList<Feed>(loadedFeeds));
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}",
                        baseFeedSequence, errorCode, error);
            }
        });
    }

    /**
     * Sets the reload target used by reloadFeeds, and the two modes exclude each other. A null
     * bizToken stores a plain base sequence and clears the token pair. A token stores token and
     * sequence and clears the base sequence.
     */
    @Override
    public void setReloadTarget(String bizToken, Long sequence) {
        if (bizToken == null) {
            baseFeedSequence = sequence;
            feedToken = null;
            feedTokenSequence = null;
        } else {
            baseFeedSequence = null;
            feedToken = bizToken;
            feedTokenSequence = sequence;
        }
    }

    /**
     * Loader and chat callbacks that this presenter does not act on.
     */
    @Override
    public void onPagesChanged(List<BoardUser> items) {
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    public void onError2(int errorCode, String error) {
    }

    /**
     * Opens another board with its own loader. On the ready and state-changed callbacks it
     * requests a public URL for a BinderFile built from that board's id and the feed id. The
     * loader is released after that request answers, on a loader error, or when no board is
     * loaded.
     */
    private class FeedShareHelper {
        private final Feed feed;
        private final long feedId;
        private final BinderApi linkManager;

        FeedShareHelper(Feed feed, long feedId) {
            this.feed = feed;
            this.feedId = feedId;
            this.linkManager = new BinderLoader();
            this.linkManager.setListener(new BinderApi.BinderListener() {
                @Override
                public void onReady() {
                    fetchPublicViewUrl();
                }

                @Override
                public void onStateChanged(boolean isUpToDate) {
                    fetchPublicViewUrl();
                }

                @Override
                public void onPagesLoaded(List<BoardUser> boards) {}

                @Override
                public void onPagesChanged(List<BoardUser> items) {}

                @Override
                public void onSyncStarted() {}

                @Override
                public void onSyncFinished() {}

                @Override
                public void onItemAdded(BinderApi.ItemInfo itemInfo) {}

                @Override
                public void onPageUpdated(BoardUser item, long sequence) {}

                @Override
                public void onError2(int errorCode, String error) {
                    finish();
                }

                @Override
                public void onWarning(int errorCode, String error) {}

                @Override
                public void onBoardsLoaded(List<BoardUser> boards) {}

                @Override
                public void onCompleted2() {}
            });
        }

        /**
         * The file entity carries the opened board's object id and the feed id as its id. Without
         * a loaded board, the helper releases its loader at once.
         */
        private void fetchPublicViewUrl() {
            Board board = linkManager.getBinder();
            BinderFile binderFile = null;
            if (board != null) {
                binderFile = new BinderFile();
                binderFile.setObjectId(board.getObjectId());
                binderFile.setId(String.valueOf(feedId));
            }
            if (binderFile == null) {
                finish();
                return;
            }

            showProgress();
            linkManager.setMemberRole(binderFile, new ResultCallback() {
                @Override
                public void onSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    if (view != null) {
                        view.showFeedDetail(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}",
                            errorCode, error);
                    if (view != null) {
                        view.showWarning(errorCode, error);
                    }
                    hideProgress();
                    finish();
                }
            });
        }

        /**
         * Opening the board leads to the listener callbacks set in the constructor, which then
         * fetch the URL.
         */
        private void shareToBinder(UserBoard targetBoard) {
            linkManager.openBinder(targetBoard, null);
        }

        /**
         * Releases the helper's own loader; the presenter's services are not touched.
         */
        private void finish() {
            linkManager.cleanup();
        }
    }
}
