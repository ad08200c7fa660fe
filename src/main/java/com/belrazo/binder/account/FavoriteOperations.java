package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * Operations related to favorites.
 */
public interface FavoriteOperations {

    /**
     * Listener for favorite updates.
     */
    interface FavoritesListener {

        /**
         * Receives favorites newly added for the watched entity.
         */
        void onFavoritesAdded(List<Feed> updates);

        void onFavoritesUpdated(List<Feed> updates);

        /**
         * Receives favorites that were removed, already gone from the manager's maps.
         */
        void onFavoritesRemoved(List<Feed> deletes);

    }

    /**
     * Call when the manager is no longer used.
     */
    void cleanup();

    /**
     * Get all of the favorites.
     *
     * @param callback The callback
     */
    void getFavorites(Callback<List<Feed>> callback);

    /**
     * Get all of the favorites with or without refresh
     *
     * @param callback The callback
     * @param refresh  refresh or not
     */
    void getFavoritesWithRefresh(Callback<List<Feed>> callback, boolean refresh);

    /**
     * Remove the favorite.
     *
     * @param favorite the favorite to remove
     * @param callback The callback
     */
    void removeFavorite(Feed favorite, Callback<Void> callback);

    /**
     * Get the favorites of the given entity
     *
     * @param entity   The given entity
     * @param listener The listener
     */
    <T extends BaseEntity> void getFavoritesOf(final T entity, final FavoritesListener listener);

    /**
     * Removes all of the favorites from favorites list
     *
     * @param callback The callback
     */
    void removeAllFavorites(Callback<Void> callback);

}
