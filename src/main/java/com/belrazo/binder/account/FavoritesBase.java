/*
 * Runs the bookmark list for the entity chosen with getFavoritesOf. getFavoritesWithRefresh
 * registers one handler under a new request id and sends the list request. The first answer goes
 * with the caller's callback to handleFavoritesLoaded, and later events go to
 * handleFavoritesUpdated. Starting a new list request or calling cleanup unregisters the previous
 * one, so at most one stays registered. Removal requests are one-shot and report only success or
 * failure.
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

/**
 * Base of the bookmark (favorite) lists, as MentionFeedBase is of the mention list: one realtime
 * RETRIEVE_LIST "favorites" request for the entity set with getFavoritesOf. Subclasses turn the
 * first reply and the pushed updates into Feeds.
 */
public abstract class FavoritesBase implements FavoriteOperations {
    private static final String TAG = "FavoritesBase";

    protected SdkService sdk;
    protected BaseEntity currentEntity;
    protected FavoritesListener listener;
    /**
     * Cleared by cleanup together with lastFeedKeys; this class never fills either map, so
     * subclasses own their contents.
     */
    protected Map<String, Feed> favoritesMap = new HashMap<>();
    protected Map<String, String> lastFeedKeys = new HashMap<>();

    /**
     * Id of the long request now registered, or null when none is.
     */
    private String pendingRequestId;

    public FavoritesBase() {
        sdk = SdkProvider.getSdk();
    }

    /**
     * Gets each onRequest answer together with the callback given to getFavoritesWithRefresh.
     */
    protected abstract void handleFavoritesLoaded(Response response, Callback<List<Feed>> callback);

    /**
     * Gets each onEvent push; there is no callback, so subclasses report through the listener.
     */
    protected abstract void handleFavoritesUpdated(Response response);

    @Override
    public <T extends BaseEntity> void getFavoritesOf(T entity, FavoritesListener listener) {
        this.currentEntity = entity;
        this.listener = listener;
    }

    @Override
    public void getFavorites(Callback<List<Feed>> callback) {
        // Always asks the server for a refreshed list.
        getFavoritesWithRefresh(callback, true);
    }

    @Override
    public void getFavoritesWithRefresh(final Callback<List<Feed>> callback, boolean refresh) {
        // Without getFavoritesOf first, this logs and returns, and the callback is never called.
        if (currentEntity == null) {
            Log.w(TAG, "getFavorites(), no entity!");
            return;
        }
        // Drops the previous registration before a new id replaces pendingRequestId, so replies
        // from the old request no longer arrive.
        cancelRequest();
        pendingRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(pendingRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                handleFavoritesLoaded(response, callback);
            }

            @Override
            public void onEvent(Response response, String requestId) {
                handleFavoritesUpdated(response);
            }
        });
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(pendingRequestId);
        request.setObjectId(currentEntity.getObjectId());
        request.setRealtime(true);
        request.addParam("property", "favorites");
        // Passes the caller's choice through, so getFavoritesWithRefresh(cb, false) differs from
        // getFavorites only in this flag.
        request.setRefresh(refresh);
        Log.i(TAG, "getFavorites(), req={}", request);
        sdk.send(request);
    }

    /**
     * Takes the bookmark off the feed.
     */
    @Override
    public void removeFavorite(Feed favorite, final Callback<Void> callback) {
        // Throws instead of returning silently, unlike removeAllFavorites without an entity.
        if (favorite == null) {
            throw new IllegalArgumentException("<favorite> must not be null!");
        }
        Request request = new Request("FEED_REMOVE_FAVORITE");
        request.setRequestId(UUID.randomUUID().toString());
        // The bookmark's object id is used as the board id and its own id as the feed id.
        request.setBoardId(favorite.getObjectId());
        request.setFeedId(favorite.getId());
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void removeAllFavorites(final Callback<Void> callback) {
        // No entity means nothing is sent and the callback is not called.
        if (currentEntity == null) {
            return;
        }
        Request request = new Request("USER_REMOVE_FAVORITES");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(currentEntity.getObjectId());
        request.addParam("favorites_remove_all", true);
        sdk.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // currentEntity and listener survive, so a later getFavorites subscribes again for the
        // same entity.
        cancelRequest();
        favoritesMap.clear();
        lastFeedKeys.clear();
    }

    private void cancelRequest() {
        // Null and empty ids mean nothing is registered, so repeated calls do nothing.
        if (!StringUtils.isEmpty(pendingRequestId)) {
            sdk.unregisterLongRequest(pendingRequestId);
            pendingRequestId = null;
        }
    }
}
