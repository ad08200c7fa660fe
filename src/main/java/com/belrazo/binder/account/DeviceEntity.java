package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * The signed-in user's bookmarks as the bookmark list and the global search read them
 * (FavoritesManager): watch them for an owner, load, remove one or all.
 */
public interface DeviceEntity {
    void handleFavoritesLoaded(BaseEntity owner, FileListener listener);

    void addListener(BaseEntity owner, FileListener listener);

    void loadFavorites(Callback<List<Feed>> callback);

    void removeFavorite(Feed favorite, Callback<Void> callback);

    void removeAllFavorites(Callback<Void> callback);

    void cleanup();

    /**
     * Bookmarks added, changed and removed.
     */
    interface FileListener {
        void onFeedsLoaded(List<Feed> feeds);

        void onFeedsChanged(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);
    }
}
