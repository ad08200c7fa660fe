/*
 * Turns favorites replies into Feed objects cached in the inherited favoritesMap, keyed by the
 * favorite's id joined to the last-feed query the SDK builds for it; lastFeedKeys remembers that
 * query per id so later updates and deletes can rebuild the key. The two protected handlers
 * process full loads and pushed changes respectively, keeping both maps in step. The remaining
 * methods map the DeviceEntity calls onto the inherited getFavoritesOf and getFavorites.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FavoritesManager extends FavoritesBase implements DeviceEntity {

    /**
     * Log entries carry the base class's simple name, not this class's.
     */
    private static final String TAG = FavoritesBase.class.getSimpleName();

    @Override
    protected void handleFavoritesLoaded(Response response, Callback<List<Feed>> callback) {
	// A null response is only logged; the callback is not called in that case.
	if (null == response) {
	    Log.w(TAG, "no response");
	    return;
	}

	if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
	    List<Feed> result = new ArrayList<Feed>();
	    ResponseData data = response.getData();
	    if (null != data) {
		List<ResponseData> rdList = data.getList("favorites");
		if (null != rdList && !rdList.isEmpty()) {
		    for (ResponseData item : rdList) {
			String id = item.getString("id");
			// Cache key example: for id f1 whose built query is Q, the feed is stored under f1
			// followed by Q, with object id f1 and id Q.
			String lastFeedId = sdk.buildQuery(id, "", "last_feed");

			Feed feed = favoritesMap.get(id + lastFeedId);
			// An already cached feed is reused, so a reload returns the same objects; only new
			// feeds are recorded in lastFeedKeys.
			if (feed == null) {
			    feed = new Feed();
			    feed.setObjectId(id);
			    feed.setId(lastFeedId);
			    favoritesMap.put(id + lastFeedId, feed);
			    lastFeedKeys.put(id, lastFeedId);
			}
			result.add(feed);
		    }
		}
	    }
	    // Success with no data or an empty list still completes, with an empty result.
	    if (null != callback) {
		callback.onCompleted(result);
	    }
	} else if (null != callback) {
	    callback.onError(response.getErrorCode(), response.getErrorMessage());
	}
    }

    @Override
    public void removeAllFavorites(final Callback<Void> callback) {
	Request request = new Request("USER_REMOVE_FAVORITES");
	request.setRequestId(UUID.randomUUID().toString());
	// The target is the object id of currentEntity, which comes from the base class; success
	// completes with null.
	request.setObjectId(currentEntity.getObjectId());
	request.addParam("favorites_remove_all", true);
	Log.i(TAG, "removeAllFavorites(), req={}", request);
	sdk.requestAsync(request, new SdkService.ResultCallback() {

	    @Override
	    public void onReply(Response resp, String respId) {
		if (resp.getStatus() == Response.ResponseStatus.SUCCESS) {
		    if (null != callback) {
			callback.onCompleted(null);
		    }
		} else if (null != callback) {
		    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
		}
	    }
	});
    }

    @Override
    protected void handleFavoritesUpdated(Response response) {
	if (null == response) {
	    Log.w(TAG, "no response");
	    return;
	}

	if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
	    List<Feed> added = null;
	    List<Feed> updated = null;
	    List<Feed> removed = null;
	    ResponseData data = response.getData();
	    if (null != data) {
		List<ResponseData> rdList = data.getList("favorites");
		if (null != rdList && !rdList.isEmpty()) {
		    for (ResponseData item : rdList) {
			String id = item.getString("id");
			String lastFeedId = sdk.buildQuery(id, "", "last_feed");
			String opt = item.getString("operation");
			if ("ADD".equals(opt)) {
			    Feed entity = favoritesMap.get(id + lastFeedId);
			    if (null == entity) {
				entity = new Feed();
				entity.setObjectId(id);
				entity.setId(lastFeedId);
				favoritesMap.put(id + lastFeedId, entity);
				lastFeedKeys.put(id, lastFeedId);
			    }

			    if (null == added) {
				added = new ArrayList<Feed>();
			    }
			    added.add(entity);
			} else if ("UPDATE".equals(opt)) {
			    // UPDATE finds the key through the remembered query instead of rebuilding it; an
			    // id that was never added finds no feed and is skipped.
			    Feed entity = favoritesMap.get(id + lastFeedKeys.get(id));
			    if (null != entity) {
				if (null == updated) {
				    updated = new ArrayList<Feed>();
				}
				updated.add(entity);
			    }
			} else if ("DELETE".equals(opt)) {
			    // DELETE drops the remembered query first and then the cached feed; an id with no
			    // remembered query removes and reports nothing.
			    String feedId = lastFeedKeys.remove(id);
			    if (!StringUtils.isEmpty(feedId)) {
				Feed entity = favoritesMap.remove(id + feedId);
				if (null != entity) {
				    if (null == removed) {
					removed = new ArrayList<Feed>();
				    }
				    removed.add(entity);
				}
			    }
			}
		    }
		}
	    }
	    // Each non-empty list reaches the listener once, in the order added, updated, removed.
	    if (null != listener) {
		if (null != added && !added.isEmpty()) {
		    listener.onFavoritesAdded(added);
		}
		if (null != updated && !updated.isEmpty()) {
		    listener.onFavoritesUpdated(updated);
		}
		if (null != removed && !removed.isEmpty()) {
		    listener.onFavoritesRemoved(removed);
		}
	    }
	}
    }

    /**
     * Watches the owner's bookmarks; the listener hears them as they are added, changed and
     * removed.
     */
    @Override
    public void handleFavoritesLoaded(BaseEntity owner, final FileListener fileListener) {
        // A null fileListener becomes a null FavoritesListener rather than a wrapper. Added
        // favorites are reported as loaded feeds, updated ones as changed and removed ones as
        // removed.
        getFavoritesOf(owner, fileListener == null ? null : new FavoritesListener() {
            @Override
            public void onFavoritesAdded(List<Feed> updates) {
                fileListener.onFeedsLoaded(updates);
            }

            @Override
            public void onFavoritesUpdated(List<Feed> updates) {
                fileListener.onFeedsChanged(updates);
            }

            @Override
            public void onFavoritesRemoved(List<Feed> deletes) {
                fileListener.onFeedsRemoved(deletes);
            }
        });
    }

    @Override
    public void addListener(BaseEntity owner, FileListener fileListener) {
        // Identical to the owner overload of handleFavoritesLoaded.
        handleFavoritesLoaded(owner, fileListener);
    }

    @Override
    public void loadFavorites(Callback<List<Feed>> callback) {
        getFavorites(callback);
    }
}
