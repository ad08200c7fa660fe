/*
 * Turns favorite list replies and pushed favorite changes into Feed objects, keeping one Feed per
 * favorite id in the inherited favoritesMap so both paths hand out the same instance.
 * handleFavoritesLoaded answers a load through its callback, while handleFavoritesUpdated sorts
 * pushed items by operation and reports them to the inherited listener. New Feeds take the object
 * id of the inherited currentEntity, which must be set before either handler creates one.
 */
package com.belrazo.binder.account;

import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite handling on top of FavoritesBase, which supplies the favorites map, entity and listener. Replies and
 * pushes share one cache keyed by favorite id.
 */
public class FavoriteSyncService extends FavoritesBase {
    private static final String TAG = "FavoriteSyncService";

    public FavoriteSyncService() {

    }

    /**
     * A null response is only logged and the callback never fires. On success the callback gets
     * the favorites in reply order, or an empty list when the data or list is missing. Cached
     * favorites absent from the reply stay in the map.
     */
    @Override
    protected void handleFavoritesLoaded(Response response, Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<Feed> favorites = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("favorites");
                if (items != null && !items.isEmpty()) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        // Reuses the Feed already cached for this id by an earlier reply or push,
                        // so callers share one instance per favorite.
                        Feed favorite = favoritesMap.get(id);
                        if (favorite == null) {
                            favorite = new Feed();
                            favorite.setObjectId(currentEntity.getObjectId());
                            favorite.setId(id);
                            favoritesMap.put(id, favorite);
                        }
                        favorites.add(favorite);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(favorites);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * A null response or a non-SUCCESS status reports nothing.
     */
    @Override
    protected void handleFavoritesUpdated(Response response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            List<ResponseData> items;
            // Each list is created only when its first item arrives and stays null otherwise.
            List<Feed> added = null;
            List<Feed> updated = null;
            List<Feed> removed = null;
            if (data != null && (items = data.getList("favorites")) != null && !items.isEmpty()) {
                for (ResponseData item : items) {
                    String id = item.getString("id");
                    String op = item.getString("operation");
                    // ADD for an id already cached is still reported as added, with the cached
                    // Feed. Items with any other operation string are ignored.
                    if ("ADD".equals(op)) {
                        Feed favorite = favoritesMap.get(id);
                        if (favorite == null) {
                            favorite = new Feed();
                            favorite.setObjectId(currentEntity.getObjectId());
                            favorite.setId(id);
                            favoritesMap.put(id, favorite);
                        }
                        if (added == null) {
                            added = new ArrayList<>();
                        }
                        added.add(favorite);
                    } else if ("UPDATE".equals(op)) {
                        Feed favorite = favoritesMap.get(id);
                        if (favorite != null) {
                            if (updated == null) {
                                updated = new ArrayList<>();
                            }
                            updated.add(favorite);
                        }
                    } else if ("DELETE".equals(op)) {
                        // Removal from the cache happens here; a DELETE for an unknown id is
                        // dropped.
                        Feed favorite = favoritesMap.remove(id);
                        if (favorite != null) {
                            if (removed == null) {
                                removed = new ArrayList<>();
                            }
                            removed.add(favorite);
                        }
                    }
                }
            }

            // Reported in the order added, updated, removed, each only when non-empty. Example:
            // items [ADD x, DELETE y (cached), UPDATE z (not cached)] give onFavoritesAdded([x])
            // then onFavoritesRemoved([y]).
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onFavoritesAdded(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    listener.onFavoritesUpdated(updated);
                }
                if (removed != null && !removed.isEmpty()) {
                    listener.onFavoritesRemoved(removed);
                }
            }
        }
    }
}
