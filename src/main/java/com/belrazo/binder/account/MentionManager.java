/*
 * Overrides the two reply hooks of MentionFeedBase for the mentionmes list, using the inherited
 * feedCache, entity and listener. handleFeedList turns a full reply into a list of Feed objects,
 * reusing cached ones by id, and hands that list to the callback. handleFeedUpdate applies ADD,
 * UPDATE and DELETE entries to the cache and reports each kind as one batch to the listener.
 */
package com.belrazo.binder.account;

import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.Response.ResponseStatus;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MentionManager extends MentionFeedBase {
    private final static String TAG = "MentionManager";

    @Override
    protected void handleFeedList(Response response, Callback<List<Feed>> callback) {
        // A null response is only logged, and the callback is never called.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            // An empty list is delivered when the reply has no data or an empty mentionmes list.
            List<Feed> feedList = new ArrayList<Feed>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("mentionmes");
                if (list != null && !list.isEmpty()) {
                    for (ResponseData item : list) {
                        String feed_id = item.getString("id");
                        Feed feed = feedCache.get(feed_id);
                        if (feed == null) {
                            feed = new Feed();
                            // A new feed takes its object id from the inherited entity.
                            feed.setObjectId(entity.getObjectId());
                            feed.setId(feed_id);
                            // add to cache
                            feedCache.put(feed_id, feed);
                        }
                        feedList.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feedList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    @Override
    protected void handleFeedUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            // The lists are created only when the first entry of their kind appears, so null means
            // there were none; the checks before the listener calls cover both null and empty.
            List<Feed> addedFeeds = null;
            List<Feed> updatedFeeds = null;
            List<Feed> removedFeeds = null;
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("mentionmes");
                if (list != null && !list.isEmpty()) {
                    for (ResponseData item : list) {
                        String feed_id = item.getString("id");
                        String operation = item.getString("operation");
                        // An ADD for a cached id reuses that object and still reports it as added.
                        if ("ADD".equals(operation)) {
                            // added feed
                            Feed feed = feedCache.get(feed_id);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(entity.getObjectId());
                                feed.setId(feed_id);
                                // add to cache
                                feedCache.put(feed_id, feed);
                            }
                            if (addedFeeds == null) {
                                addedFeeds = new ArrayList<Feed>();
                            }
                            addedFeeds.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE changes nothing on the cached Feed and only reports the
                            // existing object; unknown ids are ignored.
                            Feed feed = feedCache.get(feed_id);
                            if (feed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<Feed>();
                                }
                                updatedFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE for an id that is not cached reports nothing.
                            Feed feed = feedCache.remove(feed_id);
                            if (feed != null) {
                                // removed feed
                                if (removedFeeds == null) {
                                    removedFeeds = new ArrayList<Feed>();
                                }
                                removedFeeds.add(feed);
                            }
                        }
                    }
                }
            }

            // For example, a push of [ADD f1, DELETE f2 (not cached)] gives only
            // onFavoritesAdded([f1]). A reply without SUCCESS status is dropped silently.
            if (listener != null) {
                if (addedFeeds != null && !addedFeeds.isEmpty()) {
                    listener.onFavoritesAdded(addedFeeds);
                }

                if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                    listener.onFavoritesUpdated(updatedFeeds);
                }

                if (removedFeeds != null && !removedFeeds.isEmpty()) {
                    listener.onFavoritesRemoved(removedFeeds);
                }
            }
        }
    }
}
