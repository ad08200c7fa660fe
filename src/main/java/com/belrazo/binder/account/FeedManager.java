/*
 * Manages a board's chat feeds over an SDK request and subscription service. Two long-lived
 * subscriptions, one for all feeds and one for delegate feeds, keep id-keyed caches and push their
 * changes to a ChatListener. One-shot requests send, edit, delete, copy and flag messages.
 * subscribeMessages must run first because most requests read the stored board's object id. When a
 * custom chat content listener is set, each send or edit method runs twice: the first pass hands a
 * fresh ChatContent to that listener, and the second pass, reached only if its handler continues,
 * builds the request with the returned custom info.
 */
package com.belrazo.binder.account;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.controller.CustomChatContentHandler;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

public class FeedManager implements ChatService {

    private static final String TAG = "FeedManager";

    /**
     * Taken once from SdkProvider in the constructor. Every request, subscription and
     * unsubscription in this class goes through it.
     */
    private final SdkService sdk;
    /**
     * Shared cache keyed by feed id. Subscription results, pagination results and updates all
     * resolve ids through it, so one id maps to one Feed instance. Entries leave only on a DELETE
     * update or a cached removal in deleteFeed.
     */
    private Map<String, Feed> feedsById = new HashMap<>();
    /**
     * Cache for the delegate-feeds subscription, kept apart from feedsById. It is filled by
     * handleDelegateFeedsResult and ADD updates, and entries leave only on a DELETE update.
     */
    private Map<String, Feed> delegateFeedsById = new HashMap<>();
    /**
     * Set only by subscribeMessages. It stays null until then, so the methods that dereference it
     * (loadAllChats, loadChats, searchChats, the send methods, deleteComment and others) throw if
     * called first.
     */
    private Board board;
    /**
     * Receives the batched ADD/UPDATE/DELETE results of both subscriptions, and the local removal
     * in deleteFeed. Each use is null-checked, so a missing listener just drops those
     * notifications.
     */
    private ChatListener listener;
    /**
     * Id of the live all-feeds subscription, or null when none is registered. unsubscribeAllFeeds
     * uses it to unregister the request and then clears it.
     */
    private String subscribeRequestId;
    /**
     * Id of the live delegate-feeds subscription, or null when none. It is paired with
     * unsubscribePendingInvites in the same way as subscribeRequestId.
     */
    private String pendingInvitesRequestId;
    /**
     * When non-null, sendCustomMessage, sendToGroup, sendMessageToUsers and sendText defer to it
     * before sending anything. cleanup resets it to null.
     */
    private OnCustomChatContentListener customChatContentListener;

    public FeedManager() {
        sdk = SdkProvider.getSdk();
    }

    /**
     * Ends both subscriptions and drops the content hook. The board, the listener and both caches
     * are kept. Each unsubscribe clears its id, so calling cleanup again does nothing further.
     */
    @Override
    public void cleanup() {
        unsubscribeAllFeeds();
        unsubscribePendingInvites();
        customChatContentListener = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener l) {
        customChatContentListener = l;
    }

    /**
     * Starts the main feed subscription for the current board. Any earlier subscription is
     * cancelled first, so only one is live and subscribeRequestId always names it.
     */
    @Override
    public void loadAllChats(final Callback<Collection<Feed>> callback) {
        // Cancel the previous feeds subscription, if any
        unsubscribeAllFeeds();

        // Subscribe to get feed updates
        subscribeRequestId = UUID.randomUUID().toString();
        // The callback is registered under the fresh id before the request is sent. onRequest
        // carries the initial id list and is handed to handleFeedsResult with the caller's
        // callback. onReply carries later pushes and goes to handleRetrieveFeedsUpdated, which
        // notifies the listener instead.
        sdk.registerSubscribeListener(subscribeRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String reqId) {
                handleFeedsResult(response, callback);
            }
            @Override
            public void onReply(Response response, String reqId) {
                handleRetrieveFeedsUpdated(response);
            }
        });
        // setSubscribe(true) turns this into a long request that stays open. unsubscribeAllFeeds
        // ends it through unregisterLongRequest with the same id.
        Request req = new Request("RETRIEVE_BOARD_FEEDS_V1");
        req.setRequestId(subscribeRequestId);
        req.setSubscribe(true);
        req.setBoardId(board.getObjectId());
        Log.d(TAG, "subscribeAllFeeds(), request={}", req);
        sdk.request(req);
    }

    /**
     * Only stores the board and listener. It sends no request, but every subscription and most
     * sends depend on these two fields being set here first.
     */
    @Override
    public void subscribeMessages(Board binder, ChatListener listener) {
        this.board = binder;
        this.listener = listener;
    }

    /**
     * One-shot page of feeds around an anchor. Each null argument is left out of the request, so
     * with all three null only the board id is sent. Results are resolved through feedsById, so
     * feeds already cached come back as the same instances.
     */
    @Override
    public void searchChats(Long feedId, Integer prevCount, Integer nextCount, final Callback<Collection<Feed>> callback) {
        Request req = new Request("GET_FEEDS_BY_PAGINATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());
        if (feedId != null) {
            req.put("start_feed", feedId);
        }
        if (prevCount != null) {
            req.put("prev_count", prevCount);
        }
        if (nextCount != null) {
            req.put("next_count", nextCount);
        }
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // On success the JSON entries are turned into Feed objects by parseFeeds. On
                    // failure the server's code and message go to onError. The callback is not
                    // null-checked here, unlike most other methods.
                    callback.onCompleted(parseFeeds(response, board.getObjectId()));
                } else {
                    callback.onError(response.getCode(), response.getMessage());
                }
            }
        });
    }

    /**
     * Builds a local feed for a voice message before it is uploaded. The returned feed's id is
     * later sent as upload_id by sendCustomMessage, and the server's ADD for that id reuses this
     * same instance.
     */
    @Override
    public Feed createVoiceMessageFeed(String uuid) {
        long now = System.currentTimeMillis();

        FileUploader creator = new ChatFileCreator();
        creator.setBinder(this.board);
        FileUploader.UploadIds uploadIds = new FileUploader.UploadIds();
        // generateUploadFileFeed fills uploadIds. uploadId becomes the feed id and uploadFileId
        // becomes the comment id, so both local objects carry ids the server will report back.
        creator.generateUploadFileFeed(uploadIds);
        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}", uuid, uploadIds.uploadId, uploadIds.uploadFileId);

        Feed feed = new Feed(true);
        feed.setId(uploadIds.uploadId);
        feed.setObjectId(this.board.getObjectId());
        // Type 102 is also the case in deleteFeed that deletes the feed's comment, so this
        // placeholder, once it is no longer cached, is removed through deleteComment.
        feed.setFeedType(102);
        feed.setSelfMember(this.board.getSelfMember());
        feed.setCreatedTime(now);
        feed.setUpdatedTime(now);

        CommentEntry comment = new CommentEntry(true);
        comment.setHasMedia(true);
        comment.setId(uploadIds.uploadFileId);
        comment.setObjectId(this.board.getObjectId());
        comment.setCreatedTime(now);
        comment.setUpdatedTime(now);
        // The uuid argument is stored as the comment's media path, and the comment is marked as
        // having media. Both timestamps take the same millisecond value as the feed.
        comment.setMediaPath(uuid);

        feed.setComment(comment);

        // Storing the placeholder lets the later ADD for the same id reuse it. It also lets
        // deleteFeed remove it locally while it is still cached.
        feedsById.put(feed.getId(), feed);

        return feed;
    }

    /**
     * Starts the delegate-feeds subscription, replacing any earlier one. The initial list goes
     * through handleDelegateFeedsResult to the callback, and later pushes go through
     * handleDelegateFeedsUpdated to the listener.
     */
    @Override
    public void loadChats(final Callback<Collection<Feed>> callback) {
        // Subscribe to get delegate feeds updates
        unsubscribePendingInvites();
        pendingInvitesRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pendingInvitesRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String reqId) {
                handleDelegateFeedsResult(response, callback);
            }
            @Override
            public void onReply(Response response, String reqId) {
                handleDelegateFeedsUpdated(response);
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(pendingInvitesRequestId);
        req.setSubscribe(true);
        req.setBoardId(board.getObjectId());
        // The property name matches the "delegate_feeds" array that both delegate handlers read
        // from the response data.
        req.put("property", "delegate_feeds");
        Log.d(TAG, "subscribePendingInvites(), request={}", req);
        sdk.request(req);
    }

    /**
     * Forwards to sendCustomMessage with no original and no content. The custom content hook
     * therefore runs first whenever one is set.
     */
    @Override
    public void sendMessage(final Feed feed, final String filePath, final long duration, final String text, final Callback<Void> callback) {
        sendCustomMessage(feed, filePath, duration, text, null, null, callback);
    }

    /**
     * Uploads a voice message file as a comment. It takes a first pass through
     * customChatContentListener when one is set, then a second pass that builds and sends the
     * UPLOAD_COMMENT request.
     */
    @Override
    public void sendCustomMessage(final Feed feed, final String filePath, final long duration, final String text, final BaseEntity original, ChatContent contentIn, final Callback<Void> callback) {
        // This check runs before the hook, so an empty path throws on the first call and the
        // listener is never consulted.
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }
        // A non-null contentIn marks the second pass. The handler below re-enters this method with
        // a non-null clone, so the hook is consulted at most once per send.
        if (customChatContentListener != null && contentIn == null) {
            final ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.VoiceMessage);
            try {
                // The clone is taken before the listener sees the content. The listener gets the
                // original, while the handler writes the returned custom info into the clone,
                // which is what the second pass reads.
                final ChatContent clonedContent = content.clone();
                customChatContentListener.onCreateCustomChatContent(content, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean continueProcessing, String customInfo) {
                        Log.i("Geotagging", "sendVoiceMessage(), result={}, customInfo={}", continueProcessing, customInfo);
                        if (continueProcessing) {
                            // send message after updating the custom info
                            ((ChatContentImpl) clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) clonedContent).setUpdating(true);
                            sendCustomMessage(feed, filePath, duration, text, original, clonedContent, callback);
                        } else {
                            // cancelled by the handler
                            if (callback != null) {
                                // A handler that declines reports 403 "user cancelled" to the
                                // callback, and no request is sent.
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                // If cloning fails, the stack trace is printed and the method returns. Nothing is
                // sent and the callback is never invoked.
                e.printStackTrace();
            }
            return;
        }
        final ChatContent content = contentIn;

        Request req = new Request("UPLOAD_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(this.board.getObjectId());
        if (!StringUtils.isEmpty(text)) {
            req.put("text", text);
        }
        if( content != null ){
            // custom_info is sent only when the content is flagged as updating and carries
            // non-empty info. A null contentIn, as when no hook is set, adds nothing.
            if( content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())){
                req.put("custom_info", content.getOldCustomInfo());
            }
        }
        req.put("path", filePath);
        req.put("duration", duration);
        // upload_id is the feed's id, for example the one produced by createVoiceMessageFeed, which ties the
        // upload to that local feed.
        req.put("upload_id", feed.getId());
        if (original instanceof CommentEntry) {
            req.put("original_comment", original.getId());
        } else if (original instanceof SignatureFile) {
            req.put("original_signature", original.getId());
        } else if (original instanceof Document2) {
            req.put("original_file", original.getId());
        } else if (original instanceof UserBoard) {
            req.put("original_session", ((UserBoard) original).getBoardId());
        } else if (original instanceof Task) {
            req.put("original_transaction", original.getId());
        } else if (original instanceof TodoItem) {
            // a message on a to-do (from its details screen) is one of the to-do's comments
            req.put("todo_id", original.getId());
        }
        Log.d(TAG, "sendVoiceMessage(), req={}", req);
        // Success completes with null and failure forwards the server code and message. Either way
        // a null callback is simply skipped.
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends a group text with no original and no preset content, so the hook applies when one is
     * set.
     */
    @Override
    public void inviteToChat(final String text, String richText, List<String> mentionedUserIds, final Callback<Void> callback) {
        sendToGroup(text, richText, mentionedUserIds, null, null, callback);
    }

    /**
     * Removes a feed in one of three ways, tried in order: drop a cached local feed, delete the
     * feed's resource on the server, or delete the object behind it chosen by feed type. A null
     * feed is logged and ignored.
     */
    @Override
    public void deleteFeed(final Feed feed, final boolean isNeedDeleteResource, final Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        // Clean up the feed locally, if it is a cached one
        if (feed.isCached()) {
            // A cached feed is removed locally only if the map still holds its id. A cached feed
            // whose id is no longer in the map falls through to the server paths below.
            Feed tmpFeed = this.feedsById.remove(feed.getId());
            if (tmpFeed != null) {
                if (this.listener != null) {
                    // The removed placeholder is reported to the listener through onChatsAdded,
                    // the same call the subscription handlers use for their DELETE batches.
                    this.listener.onChatsAdded(Arrays.asList(tmpFeed));
                }
                // This local path returns without invoking the callback.
                return;
            }
        }

        // Delete the feed's resource on the server side
        if (isNeedDeleteResource) {
            // deleteFeedResource sends BOARD_DELETE_RESOURCE by feed id and reports to the
            // callback. The type switch below is skipped.
            deleteFeedResource(feed, callback);
            return;
        }

        // Otherwise delete the object behind the feed, chosen by the feed type
        switch (feed.getFeedType()) {
            // Comment feeds, including voice placeholders of type 102, are deleted by comment id.
            // If the feed has no comment, nothing is sent and the callback is not called.
            case 102:
                CommentEntry comment = feed.getComment();
                if (comment != null) {
                    this.deleteComment(comment, callback);
                }
                break;
            case 200:
            case 201:
            case 230:
            case 240:
            case 260:
            case 300:
                // These types carry a file, which is deleted through a FileRepositoryImpl bound to
                // the current board. A feed without a file does nothing.
                BinderFile doc = feed.getFile();
                if (doc != null) {
                    BinderFolderLoader loader = new FileRepositoryImpl();
                    loader.setListeners(this.board, null, null);
                    loader.deleteFiles(Arrays.asList(doc), callback);
                }
                break;
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
                final TodoItem3 todo = feed.getTodo();
                if (todo != null) {
                    BinderService service = new DefaultBinderService();
                    service.subscribePage(todo, null);
                    service.deleteAll(callback);
                }
                break;
            default:
                // Any other feed type sends nothing and never calls the callback.
                break;
        }
    }

    /**
     * Cancels the upload of a feed's file through a FileRepositoryImpl bound to the current board.
     * When the feed has no file, nothing happens and the callback is not called.
     */
    @Override
    public void cancelUploadingFeed(final Feed feed, final Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        // Cancel the async upload directly
        BinderFile doc = feed.getFile();
        if (doc != null) {
            BinderFolderLoader loader = new FileRepositoryImpl();
            loader.setListeners(this.board, null, null);
            loader.cancelUploadFile(doc, callback);
        }
    }

    /**
     * Creates a text comment on the current board, with the same two-pass custom content flow as
     * sendCustomMessage.
     */
    @Override
    public void sendToGroup(final String text, String richText, List<String> mentionedUserIds, final BaseEntity original, ChatContent contentIn, final Callback<Void> callback) {
        // At least one of text and richText must be non-empty. The check runs before the hook, so
        // a bad call throws immediately.
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        if (customChatContentListener != null && contentIn == null) {
            final ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.TextMessage);
            try {
                final ChatContent clonedContent = content.clone();
                customChatContentListener.onCreateCustomChatContent(content, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean continueProcessing, String customInfo) {
                        Log.i("Geotagging", "sendTextMessage(), result={}, customInfo={}", continueProcessing, customInfo);
                        if (continueProcessing) {
                            ((ChatContentImpl) clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) clonedContent).setUpdating(true);
                            sendToGroup(text, richText, mentionedUserIds, original, clonedContent, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }
        final ChatContent content = contentIn;

        Request req = new Request("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(this.board.getObjectId());
        //check for extra feature
        if(sdk.hasFeature(this.board.getObjectId())){
            req.setRetryable(true);
        }
        // Unlike sendText, text and rich text are added independently and both are trimmed, so a
        // call carrying both sends both keys.
        if (StringUtils.isNotEmpty(text)) {
            req.put("text", text.trim());
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.put("rich_text", richText.trim());
        }
        if ((mentionedUserIds != null) && !mentionedUserIds.isEmpty()) {
            req.put("mentioned_user_ids", mentionedUserIds);
        }
        if( content != null ){
            if( content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())){
                req.put("custom_info", content.getOldCustomInfo());
            }
        }
        // Same original-type chain as sendCustomMessage, with the first match winning and a
        // UserBoard sent by its board id.
        if (original instanceof CommentEntry) {
            req.put("original_comment", original.getId());
        } else if (original instanceof SignatureFile) {
            req.put("original_signature", original.getId());
        } else if (original instanceof Document2) {
            req.put("original_file", original.getId());
        } else if (original instanceof UserBoard) {
            req.put("original_session", ((UserBoard) original).getBoardId());
        } else if (original instanceof Task) {
            req.put("original_transaction", original.getId());
        } else if (original instanceof TodoItem) {
            // a message on a to-do (from its details screen) is one of the to-do's comments
            req.put("todo_id", original.getId());
        }
        Log.d(TAG, "sendTextMessage(), req={}", req);
        // Uses sdk.request with a result callback rather than requestAsync. The reply handling is
        // the same: null on success, code and message on failure.
        sdk.request(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Unregisters the delegate-feeds long request and clears its id. With no id set it does
     * nothing, so repeated calls are harmless.
     */
    private void unsubscribePendingInvites() {
        if (StringUtils.isNotEmpty(pendingInvitesRequestId)) {
            sdk.unregisterLongRequest(pendingInvitesRequestId);
            pendingInvitesRequestId = null;
        }
    }

    /**
     * Applies a pushed batch to delegateFeedsById and notifies the listener. A non-SUCCESS status
     * or null data is dropped silently.
     */
    private void handleDelegateFeedsUpdated(Response response) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                List<Feed> added = null;
                List<Feed> updated = null;
                List<Feed> deleted = null;
                List<ResponseData> array = data.getArray("delegate_feeds");
                if (array != null) {
                    for (ResponseData item : array) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // An ADD creates and caches a feed only for an id not seen before.
                        // Otherwise the cached instance is reported, so list entries keep their
                        // identity.
                        if ("ADD".equals(operation)) {
                            Feed feed = delegateFeedsById.get(id);
                            if (feed == null) {
                                feed = Feed.create(id, board.getObjectId());
                                delegateFeedsById.put(id, feed);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE for an id that is not cached is ignored, unlike the main
                            // feed handler, which reports a fresh feed.
                            Feed feed = delegateFeedsById.get(id);
                            if (feed != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE removes the id from the cache and reports the removed feed.
                            // Unknown ids are skipped, so a repeated DELETE reports nothing.
                            Feed feed = delegateFeedsById.remove(id);
                            if (feed != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(feed);
                            }
                        }
                    }
                }

                // The lists are created lazily, and each is passed on only when it holds at least
                // one feed. The listener sees the UPDATE batch first, then ADD, then DELETE, each
                // in a separate call.
                if (listener != null) {
                    if (updated != null && !updated.isEmpty()) {
                        listener.onChatsRemoved(updated);
                    }
                    if (added != null && !added.isEmpty()) {
                        listener.onChatsUpdated(added);
                    }
                    if (deleted != null && !deleted.isEmpty()) {
                        listener.onChatsAdded(deleted);
                    }
                }
            }
        }
    }

    /**
     * Handles the initial delegate-feeds result. Each id resolves to its cached Feed or a newly
     * created and cached one, and the whole list goes to the callback.
     */
    private void handleDelegateFeedsResult(Response response, final Callback<Collection<Feed>> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();

            ResponseData data = response.getData();
            // SUCCESS with null data is reported through onError with the response's code and
            // message, not as an empty list.
            if (data != null) {
                List<ResponseData> array = data.getArray("delegate_feeds");
                // A missing "delegate_feeds" array still completes with an empty list.
                if (array != null) {
                    for (ResponseData item : array) {
                        String id = item.getString("id");
                        Feed feed = delegateFeedsById.get(id);
                        if (feed == null) {
                            feed = Feed.create(id, board.getObjectId());
                            delegateFeedsById.put(id, feed);
                        }
                        feeds.add(feed);
                    }
                }

                if (callback != null) {
                    callback.onCompleted(feeds);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getCode(), response.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * Edits an existing comment on the given feed through UPDATE_COMMENT, using the same two-pass
     * hook flow. The feed is dereferenced without a null check.
     */
    @Override
    public void sendMessageToUsers(final Feed feed, final String text, String richText, List<String> mentionedUserIds, ChatContent contentIn, final Callback<Void> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        // The comment is read before the hook so its current custom info can seed the content the
        // listener receives.
        final CommentEntry comment = feed.getComment();
        if (customChatContentListener != null && contentIn == null) {
            final ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.TextMessage);
            if (comment != null) {
                content.setOldCustomInfo(comment.getCustomInfo());
            }
            // The content is marked as updating before cloning, so the listener sees the old info
            // and the update flag. The handler then replaces the clone's info with whatever it
            // returns.
            content.setUpdating(true);
            try {
                final ChatContent clonedContent = content.clone();
                customChatContentListener.onCreateCustomChatContent(content, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean continueProcessing, String customInfo) {
                        Log.i("Geotagging", "updateTextMessage(), result={}, customInfo={}", continueProcessing, customInfo);
                        if (continueProcessing) {
                            ((ChatContentImpl) clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) clonedContent).setUpdating(true);
                            sendMessageToUsers(feed, text, richText, mentionedUserIds, clonedContent, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        final ChatContent content = contentIn;
        Request req = new Request("UPDATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(this.board.getObjectId());
        //check for extra feature
        if(sdk.hasFeature(this.board.getObjectId())){
            req.setRetryable(true);
        }
        if( content != null ){
            if( content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())){
                req.put("custom_info", content.getOldCustomInfo());
            }
        }

        // Without a comment on the feed the request goes out with no comment_id.
        if (comment != null) {
            req.put("comment_id", comment.getId());
        }
        if (StringUtils.isNotEmpty(text)) {
            req.put("text", text.trim());
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.put("rich_text", richText.trim());
        }
        if ((mentionedUserIds != null) && !mentionedUserIds.isEmpty()) {
            req.put("mentioned_user_ids", mentionedUserIds);
        }
        // The request always marks the comment as modified.
        req.put("is_modified", true);

        Log.d(TAG, "updateTextMessage(), req={}", req);
        sdk.request(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends an instant comment to the current board through CREATE_INSTANT_COMMENT, with the same
     * hook flow as the other send methods.
     */
    @Override
    public void sendText(final String text, String richText, ChatContent contentIn, final Callback<Void> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        if (customChatContentListener != null && contentIn == null) {
            final ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.TextMessage);
            try {
                final ChatContent clonedContent = content.clone();
                customChatContentListener.onCreateCustomChatContent(content, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean continueProcessing, String customInfo) {
                        Log.i("Geotagging", "forwardTextMessage(), result={}, customInfo={}", continueProcessing, customInfo);
                        if (continueProcessing) {
                            ((ChatContentImpl) clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) clonedContent).setUpdating(true);
                            sendText(text, richText, clonedContent, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        final ChatContent content = contentIn;
        Request req = new Request("CREATE_INSTANT_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The board is passed as a to_board_id parameter rather than through setBoardId as in the
        // other requests.
        req.put("to_board_id", this.board.getObjectId());
        //check for extra support
        if(sdk.hasFeature(this.board.getObjectId())){
            req.setRetryable(true);
        }
        // Text takes priority here: rich text is sent only when text is empty. For example, text
        // "hi" with rich text "<b>hi</b>" sends only "hi".
        if (StringUtils.isNotEmpty(text)) {
            req.put("text", text.trim());
        } else if (StringUtils.isNotEmpty(richText)) {
            req.put("rich_text", richText.trim());
        }
        if( content != null ){
            if( content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())){
                req.put("custom_info", content.getOldCustomInfo());
            }
        }

        sdk.request(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Adds or removes the favorite flag with a single request, choosing between two request names.
     * A null feed throws, while setFeedStatus only logs.
     */
    @Override
    public void setFavorite(Feed feed, boolean flag, Callback<Void> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }
        Request req = new Request(flag ? "FEED_SET_FAVORITE" : "FEED_REMOVE_FAVORITE");
        req.setRequestId(UUID.randomUUID().toString());
        // The board id comes from the feed's own object id, not the stored board, so this works
        // for feeds of any board.
        req.setBoardId(feed.getObjectId());
        req.setFeedId(feed.getId());
        Log.d(TAG, "setFavorite(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends the given position as the feed's status value. A null feed is logged and ignored
     * without calling the callback.
     */
    @Override
    public void setFeedStatus(final Feed feed, int position, final Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }
        Request req = new Request("FEED_SET_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(feed.getObjectId());
        req.setFeedId(feed.getId());
        req.put("status", position);
        Log.d(TAG, "setFeedStatus(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Creates a to-do on the current board from a required title, an optional note and optional
     * mentions.
     */
    @Override
    public void createPage(String title, String frame, List<String> mentionedUserIds, final Callback<TodoItem3> callback) {
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());
        req.put("name", title);
        if (!StringUtils.isEmpty(frame)) {
            req.put("note", frame);
        }
        if ((mentionedUserIds != null) && !mentionedUserIds.isEmpty()) {
            req.put("mentioned_user_ids", mentionedUserIds);
        }
        Log.d(TAG, "createTodo(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // The result carries only the new to-do's id and the board's object id. With
                    // SUCCESS but null data the callback completes with null.
                    TodoItem3 item = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String todoId = data.getString("todo_id");
                        item = new TodoItem3();
                        item.setId(todoId);
                        item.setObjectId(board.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Copies a feed's resource from the current board to the session's board, optionally into a
     * folder. A null feed or session is logged and ignored without calling the callback.
     */
    @Override
    public void copyResource(final Feed feed, final UserBoard session, final Folder folder, final Callback<Void> callback) {
        if (feed == null || session == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }
        Request req = new Request("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());
        req.put("feed_id", feed.getId());
        req.put("to_board_id", session.getBoardId());
        // Without a folder, no to_folder_id is sent.
        if (folder != null) {
            req.put("to_folder_id", folder.getId());
        }
        Log.d(TAG, "copyFeedResource(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Ends the main subscription if one is live and clears its id. A second call is a no-op.
     */
    private void unsubscribeAllFeeds() {
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            sdk.unregisterLongRequest(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Feeds of type 810 are kept in feedsById but left out of every list handed to callbacks and
     * to the listener's ADD batch.
     */
    private static boolean isInvalidFeed(Feed feed) {
        return feed.getFeedType() == 810;
    }

    /**
     * Applies a pushed batch of main feed changes to feedsById and notifies the listener in the
     * same order as the delegate handler: UPDATE, then ADD, then DELETE.
     */
    private void handleRetrieveFeedsUpdated(Response response) {
        Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", response);
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                List<Feed> added = null;
                List<Feed> updated = null;
                List<Feed> deleted = null;

                List<ResponseData> eventsArray = data.getArray("event");
                if (eventsArray != null) {
                    for (ResponseData obj : eventsArray) {
                        String name = obj.getString("name");
                        // A BOARD_TOO_MANY_FEEDS event ends processing. The listener gets
                        // onChatsReady, and none of the batch's feed changes are applied or
                        // reported.
                        if (TextUtils.equals(name, "BOARD_TOO_MANY_FEEDS")) {
                            if (listener != null) {
                                listener.onChatsReady();
                            }
                            return;
                        }
                    }
                }

                List<ResponseData> array = data.getArray("feeds");
                if (array != null) {
                    for (ResponseData item : array) {
                        String id = item.getString("id");
                        ResponseData event = item.getObject("event");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD for an id already in the map reuses that instance, for
                            // example the local placeholder from createVoiceMessageFeed, so list items keep
                            // their identity.
                            Feed feed = feedsById.get(id);
                            if (feed == null) {
                                feed = Feed.create(id, board.getObjectId());
                                feedsById.put(id, feed);
                            } else {
                                // Adopting a cached instance clears its comment's offline flag and
                                // its own cached flag. After that, deleteFeed no longer takes the
                                // local path for it and goes to the server instead.
                                CommentEntry comment = feed.getComment();
                                if (comment != null) {
                                    comment.setOffline(false);
                                }
                                feed.setCached(false);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            // The added list is created even when the feed is filtered out. It may
                            // stay empty, and the isEmpty check below then skips the listener
                            // call.
                            if (!isInvalidFeed(feed)) {
                                added.add(feed);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            Feed feed = feedsById.get(id);
                            // An UPDATE for an id that is not cached builds a fresh Feed that is
                            // reported but not stored in feedsById.
                            if (feed == null) {
                                feed = Feed.create(id, board.getObjectId());
                            }
                            if (updated == null) {
                                updated = new ArrayList<>();
                            }
                            updated.add(feed);
                            // Track the upload state reported by the file upload event
                            if (event != null && "FILE_UPLOAD".equals(event.getString("name"))) {
                                String uploadStatus = event.getString("upload_status");
                                if ("UPLOADING".equals(uploadStatus)) {
                                    float progress = (float) event.getDouble("progress");
                                    feed.setUploadState(10);
                                    feed.setUploadProgress(progress);
                                } else if ("DONE".equals(uploadStatus)) {
                                    feed.setUploadState(30);
                                } else if ("ERROR".equals(uploadStatus)) {
                                    feed.setUploadState(40);
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removal from the shared map also makes later lookups of the id, from
                            // pagination or a re-ADD, create a new instance.
                            Feed feed = feedsById.remove(id);
                            if (feed != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(feed);
                            }
                        }
                    }
                }

                if (listener != null) {
                    if (updated != null && !updated.isEmpty()) {
                        listener.onChatsRemoved(updated);
                    }
                    if (added != null && !added.isEmpty()) {
                        listener.onChatsUpdated(added);
                    }
                    if (deleted != null && !deleted.isEmpty()) {
                        listener.onChatsAdded(deleted);
                    }
                }
            }
        }
    }

    /**
     * Handles the subscription's initial result, a string array of ids under "data". Each id
     * resolves to its cached Feed or a new bare Feed that is cached, and type-810 feeds are
     * filtered out.
     */
    private void handleFeedsResult(Response response, final Callback<Collection<Feed>> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();

            String[] ids = response.getStringArray("data");
            // A missing id array still completes with an empty list.
            if (ids != null) {
                for (String id : ids) {
                    Feed feed = feedsById.get(id);
                    if (feed == null) {
                        feed = new Feed();
                        feed.setId(id);
                        feed.setObjectId(board.getObjectId());
                        feedsById.put(id, feed);
                    }
                    if (!isInvalidFeed(feed)) {
                        feeds.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * Deletes a comment by id on the current board. The entry must be non-null because its id is
     * read without a check.
     */
    @Override
    public void deleteComment(final CommentEntry entry, final Callback<Void> callback) {
        Request req = new Request("DELETE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());

        req.put("comment_id", entry.getId());

        Log.d(TAG, "deleteComment(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Requests a BOARD_CREATE_WEBAPP_TOKEN for the feed's board and feed and completes with the
     * "account_link_token" string from the reply data.
     */
    @Override
    public void createChat(Feed feed, final Callback<String> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }
        Request req = new Request("BOARD_CREATE_WEBAPP_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(feed.getObjectId());
        req.setFeedId(feed.getId());
        Log.d(TAG, "createWebappToken(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    String token = response.getData().getString("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Turns the pagination reply's "feeds" string list into Feed objects. Each entry is a JSON
     * string of which only "id" is read, and ids resolve through feedsById just as in the
     * subscription handlers.
     */
    private List<Feed> parseFeeds(Response response, String binderId) {
        // The initial empty list is returned as is when there is no data or no "feeds" list.
        List<Feed> feeds = new ArrayList<>(0);

        ResponseData data = response.getData();
        if (data != null) {
            List<String> array = data.getStringList("feeds");
            if (array != null) {
                feeds = new ArrayList<>(array.size());
                for (String dataString : array) {
                    // A malformed entry only loses itself. For example, with entries {"id":"a"}
                    // and "x", parsing "x" throws, the trace is printed, and the result holds only
                    // feed a.
                    try {
                        JSONObject json = new JSONObject(dataString);
                        String id = json.getString("id");
                        Feed feed = feedsById.get(id);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setId(id);
                            feed.setObjectId(board.getObjectId());
                            feedsById.put(id, feed);
                        }
                        if (!isInvalidFeed(feed)) {
                            feeds.add(feed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return feeds;
    }

    /**
     * Deletes the resource behind a feed by feed id on the current board, for deleteFeed when
     * isNeedDeleteResource is set. The feed's local cache entry is left unchanged.
     */
    private void deleteFeedResource(final Feed feed, final Callback<Void> callback) {
        Request req = new Request("BOARD_DELETE_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setBoardId(board.getObjectId());
        req.put("feed_id", feed.getId());
        Log.d(TAG, "deleteFeedResource(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String reqId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }
}
