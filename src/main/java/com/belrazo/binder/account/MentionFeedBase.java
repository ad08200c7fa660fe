/*
 * Shared base for a feed of mentions tied to one entity. It sends the list request and keeps its
 * id, and subclasses parse results through handleFeedList and handleFeedUpdate. getFavoritesOf
 * must come first, because it stores the entity whose object id every request uses. Each new list
 * request cancels the previous one. cleanup empties both caches and cancels the live request.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class MentionFeedBase implements FavoriteOperations {
    private static final String TAG = "MentionFeedBase";

    protected SdkService client;
    protected BaseEntity entity;
    protected FavoritesListener listener;
    /**
     * Both maps are left for subclasses to fill; the code here only clears them in cleanup.
     */
    protected Map<String, Feed> feedCache;
    protected Map<String, String> nameCache;

    /**
     * Id of the live RETRIEVE_LIST request, used both to route its replies and to cancel it.
     */
    private String pendingRequestId;

    public MentionFeedBase() {
        this.client = SdkProvider.getSdk();
        this.feedCache = new HashMap<>();
        this.nameCache = new HashMap<>();
    }

    /**
     * Only stores the entity and listener; no request is sent until a list is asked for.
     */
    @Override
    public <T extends BaseEntity> void getFavoritesOf(T entity, FavoritesListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        if (feedCache != null) {
            feedCache.clear();
        }
        if (nameCache != null) {
            nameCache.clear();
        }
        cancelRequest();
    }

    protected abstract void handleFeedUpdate(Response response);

    protected abstract void handleFeedList(Response response, Callback<List<Feed>> callback);

    @Override
    public void getFavorites(Callback<List<Feed>> callback) {
        // getFavorites always asks for a full refresh.
        getFavoritesWithRefresh(callback, true);
    }

    @Override
    public void getFavoritesWithRefresh(final Callback<List<Feed>> callback, boolean refreshAll) {
        // Without an entity the method returns quietly, and the callback is never called.
        if (this.entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        cancelRequest();

        Request request = new Request("RETRIEVE_LIST");
        pendingRequestId = UUID.randomUUID().toString();
        // The listener is registered before send, so replies for the new id already have a
        // handler. onRequest replies go to handleFeedList with this call's callback, and pushed
        // events go to handleFeedUpdate.
        client.registerSubscribeListener(pendingRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String method) {
                handleFeedList(response, callback);
            }

            @Override
            public void onEvent(Response response, String method) {
                handleFeedUpdate(response);
            }
        });
        request.setRequestId(pendingRequestId);
        request.setObjectId(this.entity.getObjectId());
        request.setRealtime(true);
        request.addParam("property", "mentionmes");
        request.addOption("is_initall_mentiones", refreshAll);

        Log.i(TAG, "retrieveMentionFeeds(), req={}", request);
        client.send(request);
    }

    private void cancelRequest() {
        if (!StringUtils.isEmpty(pendingRequestId)) {
            this.client.unregisterLongRequest(pendingRequestId);
            pendingRequestId = null;
        }
    }

    @Override
    public void removeAllFavorites(Callback<Void> callback) {

    }

    /**
     * Throws on a null feed. The mention is named by the feed's binder id and the entity's object
     * id, and on success the callback gets null.
     */
    @Override
    public void removeFavorite(Feed feed, final Callback<Void> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        Request request = new Request("USER_REMOVE_MENTIONME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.entity.getObjectId());
        request.addParam("mention_board_id", feed.getBinderId());

        Log.i(TAG, "removeMention(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

}
