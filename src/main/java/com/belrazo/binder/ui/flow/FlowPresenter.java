package com.belrazo.binder.ui.flow;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.common.file.CreateFileData;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.account.FileUploader;
import com.belrazo.binder.logic.interactor.FlowInteractor;
import com.belrazo.binder.logic.interactor.FlowInteractorImpl;
import com.belrazo.binder.account.TeamService2;
import com.belrazo.binder.logic.account.TeamService2Impl;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.NamedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeConverter;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.FileLimits;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base presenter for a flow screen, where T is the view type and K is the type of the flow's base
 * object. createBinderApi, createInteractor and supportsCustomChatContent are the hooks a subclass
 * can override. The presenter implements several listener interfaces, so one instance receives
 * flow, binder, chat, activity, reference and to-do callbacks; most of them only forward to the
 * view after a null check, because the view may be detached.
 */
public abstract class FlowPresenter<T extends FlowView, K extends BaseEntity> extends BasePresenter<T, TodoItem2>
        implements FlowInteractor.FlowListener, BinderApi.BinderListener, ChatService.ChatListener,
        FlowInteractor.ActivityListener, FlowInteractor.ReferenceListener, FlowInteractor.TodoListener {
    static final String TAG = "FlowPresenter";
    /**
     * Target binder for uploads, file copies and permission checks; created in initialize and
     * replaced by a fresh instance with the same id in attachView.
     */
    protected Board board;
    protected ChatService chatService;
    protected ChatControllerImpl chatController;
    /**
     * Filled from the "has_board_owner_delegate" setting in onReady; stays false until that
     * setting arrives.
     */
    private boolean boardOwnerDelegate;
    protected FileUploader uploader;
    /**
     * Feature switches from the "tags" setting; while null, every canShow and canCopy check
     * returns true.
     */
    private Map<String, String> tags;
    protected TodoItem2 sourceTodo;
    /**
     * Working to-do handed to the interactor; replaced by a new instance on every onStateChanged,
     * so the edit methods that read it need that call to have happened first.
     */
    protected TodoItem2 todoItem;
    protected BinderApi binderApi;
    protected K baseObject;
    /**
     * Feed prepared by loadFeed for the next sendCustomMessage, which clears it again.
     */
    protected Feed feed;
    protected FlowInteractor interactor;
    /**
     * True only after the interactor's initialize callback succeeds; onReady checks it to decide
     * whether to rebuild the interactor.
     */
    private boolean flowValid;

    /**
     * Passes the binder API's readiness to the view as its editable state; it is called from
     * onPagesLoaded, after the binder API exists.
     */
    private void updateReadyState() {
        boolean isReady = binderApi.isReady();
        if (view != null) {
            view.onEditableChanged(isReady);
        }
    }

    private void initFlowInteractor() {
        if (sourceTodo == null) {
            return;
        }
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        interactor = createInteractor();
        // This presenter fills all four listener slots, so every interactor event comes back
        // through the overrides below.
        interactor.init(todoItem, this, this, this, this);
        interactor.initialize(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "initFlowInteractor: success");
                flowValid = true;
                // The cast to K is unchecked; the base object's real type has to match the
                // subclass's K.
                baseObject = (K) todoItem.getBaseObject();
                interactor.loadFeeds(new Callback<List<Feed>>() {
                    @Override
                    public void onCompleted(List<Feed> chatList) {
                        if (view != null) {
                            view.setFeedList(chatList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
                // References are loaded only after initialization succeeded, because
                // loadTodoReferences needs a working interactor.
                loadTodoReferences();

                if (view != null) {
                    view.onBinderFlowLoaded(todoItem);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, message);
                flowValid = false;
            }
        });
        // refresh is requested right away, without waiting for initialize's callback to report
        // success.
        interactor.refresh(null);
    }

    /**
     * Posts a bus event with this fixed code for other subscribers; onActivitiesDeleted uses it
     * when a deleted activity has one of the listed feed types.
     */
    private void postRefreshEvent() {
        BusEvent ev = new BusEvent(197);
        EventBusHolder.getBus().post(ev);
    }

    /**
     * Loads the flow's named references and adds only the first one back as a reference; results
     * and errors of the add are ignored.
     */
    private void loadTodoReferences() {
        if (interactor != null) {
            interactor.loadReferences(new Callback<List<NamedItem>>() {
                @Override
                public void onCompleted(List<NamedItem> result) {
                    // The interactor is checked again because cleanup or a rebuild may have
                    // cleared it before this asynchronous callback runs; an empty or null result
                    // adds nothing.
                    if (interactor == null || result == null || result.isEmpty()) {
                        return;
                    }
                    interactor.addReference(result.get(0), new Callback<List<Todo2>>() {
                        @Override
                        public void onCompleted(List<Todo2> todo2s) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void initialize(TodoItem2 todo) {
        EventBusHolder.getBus().register(this);
        binderApi = createBinderApi();
        if (todo == null) {
            return;
        }
        sourceTodo = todo;
        board = new Board();
        board.setObjectId(todo.getBinderId());
        uploader = new ChatFileCreator();
        uploader.setBinder(board);
        chatService = new FeedManager();
        // Subscribes this presenter to chat messages of the board built from the to-do's binder
        // id.
        chatService.subscribeMessages(board, this);
    }

    @Override
    public void onCompletedFlow() {

    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (view != null) {
            view.refreshTodoState();
        }
    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncFinished() {
        if (view != null) {
            view.notifyFeedChanged();
        }
    }

    @Override
    public void onFlowTodosChanged(List<Todo2> models) {
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    @Override
    public void onFlowFilesChanged(List<NamedItem> models) {
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    /**
     * Keeps a voice-message feed for feedId, used by the next sendCustomMessage; without a chat
     * service the earlier feed value is left unchanged.
     */
    public void loadFeed(String feedId) {
        if (chatService != null) {
            feed = chatService.createVoiceMessageFeed(feedId);
        }
    }

    @Override
    public void onFlowFilesAdded(List<NamedItem> models) {
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    @Override
    public void onFlowFilesUpdated(List<NamedItem> models) {
        // References are reloaded before the list refresh so the view sees the current attachment
        // set.
        loadTodoReferences();
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    @Override
    public void onReferenceFilesChanged(List<ReferenceFileList> models) {
        if (view != null) {
            view.refreshTodoState();
        }
    }

    @Override
    public void onReferenceFilesAdded(List<ReferenceFileList> models) {
        if (view != null) {
            view.refreshTodoState();
        }
    }

    @Override
    public void onReferenceFilesDeleted(List<ReferenceFileList> models) {
        if (view != null) {
            view.refreshTodoState();
        }
    }

    @Override
    public void onFlowDeleted() {
        if (view != null) {
            view.onBinderDeleted();
        }
        BusEvent ev = new BusEvent(todoItem, 193);
        EventBusHolder.getBus().post(ev);
    }

    /**
     * Releases the interactor, binder API and chat service in that order and nulls each one, so
     * later calls to the null-guarded actions become no-ops. Any exception from unregistering is
     * logged and swallowed so the teardown still completes.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }

        if (chatService != null) {
            chatService.cleanup();
            chatService = null;
        }

        feed = null;
        uploader = null;
        try {
            EventBusHolder.getBus().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }
    }

    @Override
    public void onBoardsLoaded(List<BoardUser> boards) {

    }

    @Override
    public void onPagesChanged(List<BoardUser> pages) {

    }

    @Override
    public void onPagesLoaded(List<BoardUser> pagesDetail) {
        // Pages arriving is the point where the editable state is refreshed from the binder API.
        updateReadyState();
    }

    @Override
    public void onPageUpdated(BoardUser boardUser, long pageCount2) {

    }

    @Override
    public void onError2(int errorCode, String message) {

    }

    @Override
    public void onWarning(int errorCode, String message) {

    }

    @Override
    public void onStateChanged(boolean loaded) {
        if (binderApi != null) {
            binderApi.loadPages(new Callback<List<BoardUser>>() {
                @Override
                public void onCompleted(List<BoardUser> users) {
                    if (view != null) {
                        view.setMentionUsers(users);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            binderApi.loadBinderEntries(new Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> entries) {
                    if (view != null) {
                        view.setMentionGroups(entries);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
        // The new to-do carries only the source id and binder id; it is handed to the interactor
        // in initFlowInteractor.
        todoItem = new TodoItem2();
        if (sourceTodo != null) {
            todoItem.setId(sourceTodo.getId());
            todoItem.setObjectId(sourceTodo.getBinderId());
        }
        initFlowInteractor();
    }

    /**
     * Loads binder settings, storing the owner-delegate flag and feature tags only when their keys
     * are present, so missing keys keep the previous values. Then, if the interactor has not yet
     * initialized successfully, it is rebuilt.
     */
    @Override
    public void onReady() {
        binderApi.loadSettings(new Callback<Map<String, Object>>() {

            @Override
            public void onCompleted(Map<String, Object> settings) {
                if (settings.containsKey("has_board_owner_delegate")) {
                    boardOwnerDelegate = (Boolean) settings.get("has_board_owner_delegate");
                }
                if (settings.containsKey("tags")) {
                    tags = (Map<String, String>) settings.get("tags");
                }
                if (view != null) {
                    view.refreshTodoState();
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", flowValid);
        if (!flowValid) {
            initFlowInteractor();
        }
    }

    @Override
    public void onItemAdded(BinderApi.ItemInfo info) {

    }

    /**
     * A binder update can change both the bookmark and the to-do, so both view states are
     * refreshed.
     */
    @Override
    public void onCompleted2() {
        Log.i(TAG, "onBinderFlowUpdated");
        if (view != null) {
            view.updateBookmarkState();
            view.refreshTodoState();
        }
    }

    @Override
    public void onFlowTodosLoaded(List<Todo2> models) {
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    @Override
    public void onFlowTodosRemoved(List<Todo2> models) {
        if (view != null) {
            view.onFeedListUpdated();
        }
    }

    @Override
    public void onChatsAdded(List<Feed> chats) {

    }

    @Override
    public void onChatsUpdated(List<Feed> chats) {

    }

    @Override
    public void onChatsReady() {

    }

    @Override
    public void onChatsRemoved(List<Feed> chats) {

    }

    /**
     * Hook: when false, attachView skips passing the chat controller's custom content listener to
     * the chat service and uploader.
     */
    protected boolean supportsCustomChatContent() {
        return true;
    }

    @Override
    public void onActivitiesCreated(List<Feed> chats) {
        Log.i(TAG, "onActivitiesCreated");
        if (view != null) {
            view.addFeeds(chats);
        }
    }

    @Override
    public void onActivitiesDeleted(List<Feed> chats) {
        Log.i(TAG, "onActivitiesDeleted");
        if (view != null) {
            view.removeFeeds(chats);
        }

        // Refresh once if any of the deleted activities has one of these feed types
        for (Feed chat : chats) {
            int type = chat.getFeedType();
            if (type == 640
                    || type == 641
                    || type == 642
                    || type == 645
                    || type == 646
                    || type == 647
                    || type == 606) {
                postRefreshEvent();

                if (view != null) {
                    view.refreshTodoState();
                }
                break;
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<Feed> chats) {
        Log.i(TAG, "onActivitiesUpdated");
        if (view != null) {
            view.updateFeeds(chats);
        }
    }

    @Override
    public void attachView(T v) {
        super.attachView(v);
        view = v;

        String binderId = null;
        if (sourceTodo != null) {
            binderId = sourceTodo.getBinderId();
        }
        if (TextUtils.isEmpty(binderId)) {
            K base = baseObject;
            if (base != null && base instanceof TodoItem3) {
                // baseObject is normally still null at attach time unless setBaseObject was called
                // earlier, so this fallback depends on call order.
                binderId = ((TodoItem3) base).getBinderId();
            }
        }
        if (!TextUtils.isEmpty(binderId)) {
            // The controller is looked up in the shared listener registry under the binder id with
            // the "ChatController" key; it may be null, which skips the custom content wiring
            // below.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            binderApi.setListener(this);
            binderApi.fetchBinderMeta(binderId, null);
            board = new Board();
            board.setObjectId(binderId);
            uploader = new ChatFileCreator();
            uploader.setBinder(board);

            if (chatController != null && supportsCustomChatContent()) {
                OnCustomChatContentListener contentListener = chatController.getCustomChatContentListener();
                if (chatService != null) {
                    chatService.setCustomChatContentListener(contentListener);
                }
                if (uploader != null) {
                    uploader.setCustomChatContentListener(contentListener);
                }
            }
        }
    }

    /**
     * Factory hook used by initialize; subclasses can supply a different binder API.
     */
    protected BinderApi createBinderApi() {
        return new BinderLoader();
    }

    /**
     * Reports false before initialize and after cleanup, when there is no binder API.
     */
    public boolean isBinderReady() {
        if (binderApi != null) {
            return binderApi.isReady();
        }
        return false;
    }

    public boolean hasBoardOwnerDelegate() {
        return boardOwnerDelegate;
    }

    public boolean isFlowEditDisabled() {
        return false;
    }

    public boolean isInMeeting() {
        // Each link is null-checked, so a missing board or user board means "not in a meeting".
        return board != null && board.getUserBoard() != null && board.getUserBoard().isMeet();
    }

    public boolean isAppSubscribed() {
        // True only when the board exists and its user board reports an app subscription.
        return board != null && board.getUserBoard().hasAppSubscription();
    }

    /**
     * Grants management when either the primary member or the member is an owner or editor; the
     * primary member is checked first.
     */
    public boolean canManageBoard() {
        if (board != null) {
            if (board.getPrimaryMember() != null
                    && (board.getPrimaryMember().isOwner() || board.getPrimaryMember().isEditor())) {
                return true;
            }
            if (board.getMember() != null && (board.getMember().isOwner() || board.getMember().isEditor())) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowAddFile() {
        // A feature is hidden only when tags exist, contain the key, and its value is not "1". For
        // example, {"Show_Add_File":"0"} hides it, while a missing key or "1" shows it; the same
        // rule holds for the three checks below.
        return tags == null || !tags.containsKey("Show_Add_File") || tags.get("Show_Add_File").equals("1");
    }

    public boolean canShowTodo() {
        return tags == null || !tags.containsKey("Show_Todo") || tags.get("Show_Todo").equals("1");
    }

    public boolean canShowShare() {
        return tags == null || !tags.containsKey("Show_Share") || tags.get("Show_Share").equals("1");
    }

    public boolean canCopyMoveAnotherBinder() {
        return tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder")
                || tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    /**
     * A null list is logged, and an empty list does nothing; each item is uploaded separately, so
     * one item's failure does not stop the others.
     */
    public void createImages(List<CreateFileData.ItemData> list) {
        if (list == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (list.size() > 0) {
            for (CreateFileData.ItemData item : list) {
                createImage(item);
            }
        }
    }

    /**
     * A true result from the body-size check cancels the upload. GIFs are forced to send their uri
     * string; other items send it only if useUri was already set, and null otherwise. A pending
     * response is attached to the to-do through handleCreateFileResponse.
     */
    public void createImage(CreateFileData.ItemData item) {
        if (UsageLimits.checkBodySizeLimit(item.name)) {
            return;
        }
        if (uploader != null) {
            if (KeyboardUtils.isGif(item.uri)) {
                item.useUri = true;
            }
            handleCreateFileResponse(uploader.createImageFile(null, item.name, null, item.width, item.height,
                    item.address, item.useUri ? item.uri.toString() : null, true, null, new Callback<Document2>() {
                        @Override
                        public void onCompleted(Document2 document2) {
                            Log.i(TAG, "createImageFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
                            if (view != null) {
                                view.onUploadError(errorCode, message);
                            }
                        }
                    }));
        }
    }

    /**
     * Sends the item's extra value where createImage sends the uri string, plus the caption text;
     * errors are only logged and do not reach the view.
     */
    public void createLocationFile(CreateFileData.ItemData item, String text) {
        if (uploader != null) {
            handleCreateFileResponse(uploader.createImageFile(null, item.name, text, item.width, item.height, item.address, item.extra, true, null, new Callback<Document2>() {
                @Override
                public void onCompleted(Document2 document2) {
                    Log.i(TAG, "createLocationFile onCompleted()");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                }
            }));
        }
    }

    public void createVideo(CreateFileData.VideoData info) {
        // When info has neither a uri nor a path this logs "info is null" as well.
        if (info != null && (info.uri != null || !TextUtils.isEmpty(info.path))) {
            // A true usage check cancels the upload; the size-limit check after it only tells the
            // view, and the upload still proceeds.
            if (UsageLimits.checkBodySizeAndCloudLimit(info.getSize())) {
                return;
            }
            if (FileLimits.isOverSizeLimit(new long[]{info.getSize()})) {
                if (view != null) {
                    view.onUnsupportedOperation();
                }
            }
            if (uploader != null) {
                Callback<Document2> callback = new Callback<Document2>() {
                    @Override
                    public void onCompleted(Document2 document2) {
                        if (view != null) {
                            view.dismissAlert();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, message);
                        if (view != null) {
                            view.dismissAlert();
                            view.onUploadError(errorCode, message);
                        }
                    }
                };
                // A uri is preferred over a path; response stays null when neither is usable, and
                // handleCreateFileResponse ignores a null response.
                Response response = null;
                Uri uri = info.uri;
                if (uri != null) {
                    response = uploader.uploadResourceFile(null, uri, info.getName(), true, null, callback);
                } else if (!TextUtils.isEmpty(info.path)) {
                    response = uploader.uploadResourceFile(null, info.path, info.getName(), true, null, callback);
                }
                handleCreateFileResponse(response);
            }
            return;
        }
        Log.e(TAG, "createVideo(), info is null");
    }

    /**
     * Requires an uploader and a non-empty url; otherwise it logs and returns without uploading.
     */
    public void createUrlFile(String url, String title) {
        if (uploader == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }
        handleCreateFileResponse(uploader.createUrlFile(null, url, title, true, null, new Callback<Document2>() {
            @Override
            public void onCompleted(Document2 document2) {
                Log.i(TAG, "createUrlFile onCompleted()");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        }));
    }

    /**
     * Shows progress, then runs the import through a temporary team service set up with the
     * current user, targeting the user id of this board's user board. Progress is hidden and the
     * temporary service is cleaned up on success, on error, and right away when there is no board.
     */
    public void importDesktopFiles(AgentDevice device, FileItem rootFile) {
        if (device == null || rootFile == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        final OrgUser user = AppSession.getInstance().getCurrentUser();
        final TeamService2 teamService = new TeamService2Impl();
        teamService.addUser(user, null);
        if (board != null) {
            teamService.setAgentPicture(device, rootFile, board.getUserBoard().getUserId(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(TAG, "import desktop files - import files successfully!");
                            if (view != null) {
                                view.hideProgress();
                            }
                            if (teamService != null) {
                                teamService.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "import desktop files failed and error code is " + errorCode
                                    + ", error message is " + message);
                            if (view != null) {
                                view.hideProgress();
                            }
                            if (view != null) {
                                view.onUploadError(errorCode, message);
                            }
                            if (teamService != null) {
                                teamService.cleanup();
                            }
                        }
                    }
            );
        } else {
            if (view != null) {
                view.hideProgress();
            }
            teamService.cleanup();
        }
    }

    /**
     * Attaches a file whose creation is still pending. The id is taken from "item_id" of the first
     * entry in the "file_id" array, or from the "file_id" string when the array is missing or
     * empty. For example, {"file_id":[{"item_id":"F1"}]} gives F1, and {"file_id":"F2"} gives F2.
     * Non-pending responses, a null first entry or an empty id attach nothing.
     */
    protected void handleCreateFileResponse(Response response) {
        if (response == null) {
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.PENDING) {
            ResponseData data = response.getData();
            Document2 media = null;
            if (data != null) {
                List<ResponseData> list = data.getArray("file_id");
                String id = null;
                if (list != null && !list.isEmpty()) {
                    ResponseData item = list.get(0);
                    if (item != null) {
                        id = item.getString("item_id");
                    }
                } else {
                    id = data.getString("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                if (!StringUtils.isEmpty(id)) {
                    media = new Document2();
                    media.setId(id);
                    // The placeholder document points at this board, so board must be set whenever
                    // a pending response arrives.
                    media.setObjectId(board.getObjectId());
                }
            }

            if (media != null) {
                createReferences(Arrays.asList(media), null);
            }
        }
    }

    /**
     * The result is not routed through handleCreateFileResponse; the whiteboard is handed to the
     * view and attached only once its callback delivers a non-null document.
     */
    public void createWhiteboardFile(int bgColor, int width, String text) {
        if (uploader != null) {
            uploader.createWhiteboardFile(null, bgColor, width, text, true, null, new Callback<Document2>() {
                @Override
                public void onCompleted(Document2 document2) {
                    if (view != null) {
                        view.onFileAttached(document2);
                    }
                    if (document2 != null) {
                        createReferences(Arrays.asList(document2), null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Like createWhiteboardFile, the web file is attached only from its completion callback, and
     * the view is not notified.
     */
    public void createWebFile(String url, String text, int width, int height, String title) {
        if (uploader != null) {
            uploader.createWebFile(null, url, text, width, height, title, true, null, new Callback<Document2>() {
                @Override
                public void onCompleted(Document2 document2) {
                    if (document2 != null) {
                        createReferences(Arrays.asList(document2), null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Blank paths and paths that yield no FileInfo are skipped, and nameless files get a random
     * UUID name. Each file is uploaded with its name as the text and isAttach set to false.
     */
    public void uploadPaths(Folder folder, List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }

        List<FileInfo> infos = new ArrayList<>(paths.size());
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                FileInfo info = FileInfo.fromPath(path);
                if (info != null && TextUtils.isEmpty(info.getName())) {
                    info.setName(UUID.randomUUID().toString());
                }
                if (info != null) {
                    infos.add(info);
                }
            }
        }

        // A true usage result cancels the whole batch. The FileLimits result below only warns,
        // and every file is still uploaded.
        if (UsageLimits.checkCloudUsageLimit(infos)) {
            return;
        }

        if (FileLimits.isOverBatchLimit(infos)) {
            if (view != null) {
                view.onUnsupportedOperation();
            }
        }

        for (FileInfo fInfo : infos) {
            uploadFileInfo(folder, fInfo, fInfo.getName(), false);
        }
    }

    /**
     * uris must be non-null, because it is iterated without a check; null entries are skipped, and
     * the limit handling matches uploadPaths.
     */
    public void uploadUris(Folder folder, List<Uri> uris, boolean isAttach) {
        List<FileInfo> infos = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            if (uri == null)
                continue;

            FileInfo info = FileInfo.fromUri(BinderSdkManager.getAppContext(), uri);
            if (info != null && TextUtils.isEmpty(info.getName())) {
                info.setName(UUID.randomUUID().toString());
            }
            if (info != null) {
                infos.add(info);
            }
        }

        // As in uploadPaths, a true usage result cancels the whole batch, and the batch-limit
        // result below only warns.
        if (UsageLimits.checkCloudUsageLimit(infos)) {
            return;
        }

        if (FileLimits.isOverBatchLimit(infos)) {
            if (view != null) {
                view.onUnsupportedOperation();
            }
        }

        for (FileInfo fInfo : infos) {
            uploadFileInfo(folder, fInfo, fInfo.getName(), isAttach);
        }
    }

    /**
     * Uploads one file through the interactor, preferring the uri over the path. A FileInfo with
     * neither starts no upload, and nothing happens without an interactor. The shared callback
     * dismisses the view's alert on both outcomes.
     */
    public void uploadFileInfo(Folder folder, FileInfo info, String text, boolean isAttach) {
        if (interactor != null) {
            final Callback<TodoReference> callback = new Callback<TodoReference>() {
                @Override
                public void onCompleted(TodoReference data) {
                    if (view != null) {
                        view.dismissAlert();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.dismissAlert();
                        view.onUploadError(errorCode, message);
                    }
                }
            };
            if (info.getUri() != null) {
                interactor.uploadFile(folder, info.getUri(), text, callback);
            } else if (!TextUtils.isEmpty(info.getPath())) {
                interactor.uploadFileFromPath(folder, info.getPath(), text, callback);
            }
        }
    }

    /**
     * Attaches documents and pages as references on the flow's to-do; it does nothing without an
     * interactor, and errors are only logged.
     */
    protected void createReferences(List<? extends BaseEntity> documents, List<BinderPage> pages) {
        if (interactor != null) {
            interactor.createReferences(documents, pages, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * When the target binder is this board, the files are attached directly. Otherwise a temporary
     * loader bound to binderId copies them into this board's user board, using only each file's id
     * and object id, then the loader is cleaned up on either outcome and the returned copies are
     * attached. board must be non-null.
     */
    public void copyFilesToBoard(String binderId, List<Document2> files) {
        if (TextUtils.equals(binderId, board.getObjectId())) {
            createReferences(files, null);
        } else {
            final BinderFolderLoader loader = new FileRepositoryImpl();
            Board binder = new Board();
            binder.setObjectId(binderId);
            loader.setListeners(binder, null, null);
            List<BinderFile> copies = new ArrayList<>();
            for (Document2 file : files) {
                BinderFile copy = new BinderFile();
                copy.setId(file.getId());
                copy.setObjectId(file.getObjectId());
                copies.add(copy);
            }
            loader.copyFiles(copies, board.getUserBoard(), null, true, new Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> data) {
                    if (loader != null) {
                        loader.cleanup();
                    }
                    if (data != null) {
                        createReferences(data, null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
                    if (loader != null) {
                        loader.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Factory hook used by initFlowInteractor each time the interactor is rebuilt.
     */
    FlowInteractor createInteractor() {
        return new FlowInteractorImpl();
    }

    public void setBaseObject(K baseObject) {
        this.baseObject = baseObject;
    }

    /**
     * Editable feeds of type 102 are deleted through the chat service; every other feed's comment
     * is deleted through the interactor. Both paths only log the outcome.
     */
    public void deleteFeedMessage(Feed chat) {
        CommentEntry comment = FeedMessages.getComment(chat);
        if (chat.getFeedType() == 102 && chat.isEditable()) {
            if (chatService != null) {
                chatService.deleteComment(comment, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        } else {
            if (interactor != null) {
                interactor.deleteComment(comment, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        }
    }

    public void assignTo(UserInfo newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (interactor != null) {
            interactor.assignTo(newAssignee, null);
        }
    }

    /**
     * Progress is shown only when a request is actually sent, and it is hidden on both success and
     * error.
     */
    public void setDueDate(long dueTimeInMillis) {
        if (interactor != null) {
            showProgress();
            interactor.setDueDate(dueTimeInMillis, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Each BBCode replacement is applied with replaceAll, so keys are treated as regular
     * expressions and are applied in the map's iteration order. plainText is the original text
     * only when a replacement changed it; for example, text that matches no key is sent as
     * htmlText with a null plainText.
     */
    public void sendComment(CommentEntry comment, String text, List<String> atList) {
        if (interactor != null) {
            String htmlText = text;
            for (Map.Entry<String, String> entry : BBCodeConverter.getReplacements().entrySet()) {
                htmlText = htmlText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String plainText = htmlText.equals(text) ? null : text;
            interactor.sendCommentText(comment, htmlText, plainText, atList, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Uses the same conversion as sendComment, but sends through the chat service to the group,
     * tied to baseObject.
     */
    public void sendText(String text, List<String> atList) {
        if (interactor != null) {
            String htmlText = text;
            for (Map.Entry<String, String> entry : BBCodeConverter.getReplacements().entrySet()) {
                htmlText = htmlText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String plainText = htmlText.equals(text) ? null : text;
            chatService.sendToGroup(htmlText, plainText, atList, baseObject, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends using the feed stored by loadFeed, then clears it as soon as the request is issued,
     * and again on error. One loadFeed therefore serves one send; a second sendCustomMessage
     * without a new loadFeed passes a null feed.
     */
    public void sendCustomMessage(String flowId, long pageId, String note) {
        if (chatService != null) {
            chatService.sendCustomMessage(feed, flowId, pageId, note, baseObject, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    clearFeed();
                }
            });
        }
        clearFeed();
    }

    public void clearFeed() {
        feed = null;
    }

    public void updateTodoDescription(String text) {
        if (interactor != null) {
            interactor.updateTodo(todoItem.getName(), null, text, todoItem.isFlagged(), null);
        }
    }

    /**
     * Replaces the name and mentioned user ids, keeping the current description and flag.
     */
    public void updateTodoName(String text, List<String> userIds) {
        if (interactor != null) {
            interactor.updateTodo(text, userIds, todoItem.getDescription(), todoItem.isFlagged(), null);
        }
    }

    public void completeTodo(boolean completed) {
        Log.i(TAG, "completeTodo: isCompleted={}", completed);
        if (interactor != null) {
            interactor.completeTodo(completed, null);
        }
    }

    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (interactor != null) {
            interactor.setRemindMe(timeInMillis, null);
        }
    }

    /**
     * Changes the flag through a full updateTodo that keeps the current name and description,
     * while unflagTodo and setFlaggedWithText use setFlagged instead.
     */
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if (interactor != null) {
            interactor.updateTodo(todoItem.getName(), null, todoItem.getDescription(), isFlag, null);
        }
    }

    public void unflagTodo() {
        if (interactor != null) {
            interactor.setFlagged(false, todoItem.getName(), null, null);
        }
    }

    public void setFlaggedWithText(String text, List<String> userIds) {
        if (interactor != null) {
            interactor.setFlagged(true, text, userIds, null);
        }
    }

    /**
     * Uses the same BBCode conversion, but when nothing changed, the original text is sent as ""
     * rather than null.
     */
    public void updateComment(Feed chat, String plainText, List<String> userIds) {
        if (chatService != null) {
            String pText = plainText;
            for (Map.Entry<String, String> entry : BBCodeConverter.getReplacements().entrySet()) {
                pText = pText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String originalText = pText.equals(plainText) ? "" : plainText;
            chatService.sendMessageToUsers(chat, pText, originalText, userIds, null, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    public void setBookmark(boolean isBookmark) {
        if (interactor != null) {
            interactor.setBookmark(isBookmark, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Needs a non-null interactor, as it is called without a check; progress is hidden on both
     * outcomes.
     */
    public void deleteAttachment(ReferenceFileList item) {
        showProgress();
        interactor.deleteFlowAttachment(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    /**
     * Broadcasts a bus event with this fixed code so other subscribers can react to a change in
     * the flow.
     */
    public void notifyFlowChanged() {
        BusEvent event = new BusEvent(194);
        EventBusHolder.getBus().post(event);
    }
}
