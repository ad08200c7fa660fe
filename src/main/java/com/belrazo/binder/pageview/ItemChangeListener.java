package com.belrazo.binder.pageview;

import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * Told of the binder activities (feeds) that concern a shown page: new ones and changed ones.
 */
public interface ItemChangeListener {
    void onItemsAdded(List<Feed> items);

    void onItemsUpdated(List<Feed> items);
}
