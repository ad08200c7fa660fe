/*
 * Decides whether the highlights badge should show and posts the answer as a BusEvent with code
 * 195 on the EventBusHolder bus. The badge is recomputed after the initial favorites refresh, on
 * each favorites add, update or removal, and on each session tag update. The presenter also
 * forwards bus events 201 and 202 to the attached view as right-button visibility for pages 0 and
 * 1. initialize registers the bus and favorites subscriptions, attachView adds the session
 * listener, and cleanup removes all three.
 */
package com.belrazo.binder.highlights;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MentionManager;
import com.belrazo.binder.account.FavoriteOperations;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;

import java.util.List;

public class HighlightsPresenterImpl extends BasePresenter<HighlightsView, Void>
        implements HighlightsPresenter, FavoriteOperations.FavoritesListener, Session.Listener {

    private FavoriteOperations subscription;
    /**
     * Null when no view is attached; bus events that arrive then are dropped.
     */
    private HighlightsView view;

    /**
     * Keeps the view and listens to session events.
     */
    @Override
    public void attachView(HighlightsView view) {
        this.view = view;
        AppSession.getInstance().addListener(this);
    }

    /**
     * Drops the view reference.
     */
    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void initialize(Void params) {
        // Registered first so the @Subscribe handler receives events for as long as the presenter
        // lives; cleanup unregisters it.
        EventBusHolder.getBus().register(this);
        this.subscription = new MentionManager();
        //subscribe favorites with self.
        OrgUser user = AppSession.getInstance().getCurrentUser();
        // Registers this presenter as the favorites listener for the current user, which drives
        // the onFavorites callbacks.
        subscription.getFavoritesOf(user, this);
        subscription.getFavoritesWithRefresh(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                refreshBadge();
            }
            // On error no badge is posted; the next favorites or tag callback recomputes it.
            @Override
            public void onError(int code, String message) {
            }
        },false);
    }

    @Override
    public void cleanup() {
        if (subscription != null) {
            subscription.cleanup();
            subscription = null;
        }

        AppSession.getInstance().removeListener(this);
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Returns the first session tag whose key is highlights_access_timestamp, or null when none
     * matches.
     */
    private KeyValueEntity findAccessTimestampTag() {
        List<KeyValueEntity> tags = AppSession.getInstance().getTags();

        for (KeyValueEntity tag : tags) {
            if ("highlights_access_timestamp".equals(tag.getKey())) {
                return tag;
            }
        }

        return null;
    }

    /**
     * Posts whether the highlights badge should show, comparing the latest mention time
     * with the last access time.
     */
    private void refreshBadge() {
        long latestTime = AppSession.getInstance().getCurrentUser().getLatestMentionMeTime();
        boolean showBadge;
        KeyValueEntity timestampTag = findAccessTimestampTag();
        // Without an access record, any mention counts: showBadge is true unless latestTime is 0.
        // With one, an access time of 1000 and a latest mention of 1500 show the badge, while
        // equal times do not.
        if (timestampTag == null) {
            showBadge = (latestTime != 0);
        } else {
            long latestAccess = Long.valueOf(timestampTag.getValue());
            showBadge = latestAccess < latestTime;
        }

        // showBadge is boxed into a Boolean payload. Code 195 is not one of the codes
        // onSubscribeEvent handles, so this presenter ignores its own post.
        BusEvent notification = new BusEvent(showBadge, 195);
        EventBusHolder.getBus().post(notification);
    }

    @Override
    public void onFavoritesAdded(List<Feed> feeds) {
        refreshBadge();
    }

    @Override
    public void onFavoritesUpdated(List<Feed> feeds) {
        refreshBadge();
    }

    @Override
    public void onFavoritesRemoved(List<Feed> feeds) {
        refreshBadge();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 201:
                // The payload must be a Boolean; the cast unboxes it.
                boolean enable = (boolean) event.getPayload();
                if (view != null) {
                    view.updateRightButton(0, enable);
                }
                break;
            case 202:
                boolean enabledBookmark = (boolean) event.getPayload();
                if (view != null) {
                    view.updateRightButton(1, enabledBookmark);
                }
                break;
        }
    }

    /**
     * This and the other empty session callbacks need no work here.
     */
    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onLocalUserUpdated() {

    }

    @Override
    public void onOrgChanged() {

    }

    @Override
    public void onMeetRoomUpdated(Board board) {

    }

    @Override
    public void onOrgUpToDate() {

    }

    @Override
    public void onUpgradeCompleted() {

    }

    /**
     * Fires for any tag, not only the access timestamp, so every tag change recomputes the badge.
     */
    @Override
    public void onTagUpdated(KeyValueEntity tag) {
        refreshBadge();
    }

    @Override
    public void onUpgrading() {

    }

}
