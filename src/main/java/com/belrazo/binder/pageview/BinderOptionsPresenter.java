/*
 * initialize subscribes a FeedManager to the binder named by the shown entity's object id, with
 * this presenter as the listener. Each added or updated batch of feeds is filtered by aboutEntity
 * and reaches the attached view only when something matches; ready and removed events are ignored.
 * The callbacks read the entity stored by initialize, and cleanup ends the subscription.
 */
package com.belrazo.binder.pageview;

import android.text.TextUtils;

import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the feeds of the shown page's binder and hands the page viewer those about the page
 * (for a file: about any of its pages) while a view is attached.
 */
public class BinderOptionsPresenter extends BasePresenter<ItemChangeListener, BaseEntity>
        implements PageViewPresenter, ChatService.ChatListener {
    private BaseEntity entity;
    private FeedManager feedManager;

    @Override
    public void initialize(BaseEntity data) {
        entity = data;
        // The Board carries only the entity's object id, which is all that is used here to name
        // the binder whose messages to follow.
        Board binder = new Board();
        binder.setObjectId(data.getObjectId());
        feedManager = new FeedManager();
        feedManager.subscribeMessages(binder, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The null check lets cleanup run before initialize or a second time; clearing the field
        // makes the repeat a no-op.
        if (feedManager != null) {
            feedManager.cleanup();
            feedManager = null;
        }
    }

    private List<Feed> aboutEntity(List<Feed> feeds) {
        List<Feed> result = new ArrayList<>();
        for (Feed feed : feeds) {
            BinderPage page = feed.getPage();
            // Feeds not tied to a page can never be about the shown entity, so they are skipped.
            if (page == null) {
                continue;
            }
            // A page matches by its own id; any other entity, such as a file, matches when the
            // feed page's file has its id, e.g. a feed on page p3 of file f1 is kept while f1 is
            // shown.
            boolean same = entity instanceof BinderPage ? TextUtils.equals(page.getId(), entity.getId())
                    : page.getFile() != null && TextUtils.equals(entity.getId(), page.getFile().getId());
            if (same) {
                result.add(feed);
            }
        }
        return result;
    }

    @Override
    public void onChatsReady() {
    }

    @Override
    public void onChatsAdded(List<Feed> chats) {
        List<Feed> items = aboutEntity(chats);
        // view is null while no view is attached, so feeds arriving then are dropped, not queued.
        if (view != null && !items.isEmpty()) {
            view.onItemsAdded(items);
        }
    }

    @Override
    public void onChatsUpdated(List<Feed> chats) {
        List<Feed> items = aboutEntity(chats);
        if (view != null && !items.isEmpty()) {
            view.onItemsUpdated(items);
        }
    }

    @Override
    public void onChatsRemoved(List<Feed> chats) {
    }
}
