/*
 * Keeps a subscribed view of the team's categories through the SDK service, and sends one-off
 * requests to rename, create and delete a category, assign a board to one, and list a category's
 * boards. subscribeCategories registers a listener under a random id before sending: replies to
 * onRequest go to handleCategoriesResponse, and onUpdate pushes go to handleCategoriesUpdate. Both
 * handlers share categoryCache, so an id keeps mapping to the same TeamCategory object across
 * replies. The other requests go through requestAsync. A SUCCESS status goes to the callback's
 * onCompleted and any other status goes to onError. Only one subscription id is held at a time,
 * and subscribing again or calling cleanup unregisters the previous one first.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService;
import app.config.SdkService.RequestCallback;
import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.Response.ResponseStatus;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CategoryManager implements ChatApi {
    private static final String TAG = "CategoryManager";
    /**
     * Taken from SdkProvider when the object is built; every request and every object id set on a
     * new entity comes from this client.
     */
    private SdkService client = SdkProvider.getService();
    /**
     * Id of the current subscription, or null when there is none; subscribeCategories sets it and
     * unsubscribeCategories clears it.
     */
    private String subscriptionId;
    /**
     * Maps a category id to the TeamCategory object already handed out. List replies and ADD
     * pushes add entries, and DELETE pushes remove them. Neither unsubscribing nor cleanup clears
     * it.
     */
    private Map<String, TeamCategory> categoryCache = new HashMap<>();
    /**
     * Receives the added, updated and removed batches from handleCategoriesUpdate; while it is
     * null, pushes are still parsed into the cache but reported to no one.
     */
    private ChatListener listener;

    @Override
    public void cleanup() {
        // Drops the subscription before the listener; the cache keeps its entries.
        unsubscribeCategories();
        listener = null;
    }

    @Override
    public void setListener(ChatListener l) {
        listener = l;
    }

    @Override
    public void subscribeCategories(final Callback<List<TeamCategory>> callback) {
        // Unregistering first means a second call replaces the old subscription instead of leaving
        // it registered with its id overwritten and no way to remove it.
        unsubscribeCategories();
        // build request
        Request req = new Request("RETRIEVE_LIST");
        // This id is used both as the request id and as the key that unsubscribeCategories later
        // hands to unregisterLongRequest.
        subscriptionId = UUID.randomUUID().toString();
        // The handler is registered before sendRequest, so a reply carrying this id already has
        // somewhere to go.
        client.registerSubscribeListener(subscriptionId, new RequestCallback() {
            @Override
            public void onUpdate(Response response, String errorMessage) {
                handleCategoriesUpdate(response);
            }

            @Override
            public void onRequest(Response response, String errorMessage) {
                handleCategoriesResponse(response, callback);
            }
        });
        req.setRequestId(subscriptionId);
        // The user id field is filled from client.getSdkVersion(), as in every other request in
        // this class.
        req.setUserId(client.getSdkVersion());
        // The subscribe flag marks this as a long request that also receives pushes; each entry is
        // asked to carry boards_count.
        req.setSubscribe(true);
        req.addDataItem("property", "categories");
        req.addDataItem("properties", Arrays.asList("boards_count"));
        Log.d(TAG, "subscribeCategories(), req={}", req);
        client.sendRequest(req);
    }

    /**
     * Builds the whole category list from a reply. A null response is only logged and the callback
     * is never called.
     */
    private void handleCategoriesResponse(final Response response, final Callback<List<TeamCategory>> callback) {
        if (response == null) {
            Log.w(TAG, "handleCategoriesResponse(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            // An empty list, not null, is delivered when the reply has no data or no categories
            // list.
            List<TeamCategory> categories = new ArrayList<TeamCategory>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("categories");
                if (list != null) {
                    for (ResponseData item : list) {
                        // categories
                        String category_id = item.getString("id");
                        // boards_count is read as a long and narrowed to int, so a value outside
                        // the int range wraps.
                        int boards_count = (int) item.getLong("boards_count");
                        // entity
                        TeamCategory category = categoryCache.get(category_id);
                        if (category == null) {
                            category = new TeamCategory();
                            category.setId(category_id);
                            category.setObjectId(client.getSdkVersion());
                            // The index field holds the board count.
                            category.setIndex(boards_count);
                            // add to cache
                            categoryCache.put(category_id, category);
                        }
                        // add to list
                        categories.add(category);
                    }
                }
            }

            // return the result
            if (callback != null) {
                callback.onCompleted(categories);
            }
        } else {
            // The callback gets the reply's error code and message; the cache is left untouched.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Applies an incremental push in which each entry has an operation of ADD, UPDATE or DELETE;
     * an entry with any other or a missing operation is skipped. A reply without SUCCESS status is
     * dropped without telling anyone.
     */
    private void handleCategoriesUpdate(final Response response) {
        if (response == null) {
            Log.w(TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<TeamCategory> addedCategories = new ArrayList<TeamCategory>();
            List<TeamCategory> updatedCategories = new ArrayList<TeamCategory>();
            List<TeamCategory> removedCategories = new ArrayList<TeamCategory>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("categories");
                if (list != null) {
                    for (ResponseData item : list) {
                        // categories
                        String category_id = item.getString("id");
                        int boards_count = (int) item.getLong("boards_count");
                        String operation = item.getString("operation");
                        // An ADD for an id that is already cached returns the existing object with
                        // its old index, and it is still reported as added.
                        if ("ADD".equals(operation)) {
                            // added category
                            TeamCategory category = categoryCache.get(category_id);
                            if (category == null) {
                                category = new TeamCategory();
                                category.setId(category_id);
                                category.setObjectId(client.getSdkVersion());
                                category.setIndex(boards_count);
                                // add to cache
                                categoryCache.put(category_id, category);
                            }
                            addedCategories.add(category);
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE for an id not in the cache is ignored; otherwise only the
                            // index changes, in place on the shared object.
                            TeamCategory category = categoryCache.get(category_id);
                            if (category != null) {
                                category.setIndex(boards_count);
                                // updated category
                                updatedCategories.add(category);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removing returns the cached instance, so the listener gets the same
                            // object that earlier callbacks handed out; a DELETE for an unknown id
                            // reports nothing.
                            TeamCategory category = categoryCache.remove(category_id);
                            if (category != null) {
                                // removed category
                                removedCategories.add(category);
                            }
                        }
                    }
                }
            }

            // delegate updated categories
            if (listener != null) {
                // Each non-empty batch is reported once, in the order added, updated, removed. For
                // example, a push of [ADD x, UPDATE y (cached), DELETE z (not cached)] gives
                // onCategoriesAdded([x]) and onCategoriesUpdated([y]), and no removed call.
                if (!addedCategories.isEmpty()) {
                    listener.onCategoriesAdded(addedCategories);
                }

                if (!updatedCategories.isEmpty()) {
                    listener.onCategoriesUpdated(updatedCategories);
                }

                if (!removedCategories.isEmpty()) {
                    listener.onCategoriesRemoved(removedCategories);
                }
            }
        }
    }

    /**
     * Does nothing when no subscription id is set, so calling it twice, or calling cleanup before
     * subscribeCategories, is harmless.
     */
    private void unsubscribeCategories() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            // unsubscribe categories
            client.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    @Override
    public void updateCategory(TeamCategory category, String newName, final Callback<Void> callback) {
        // Arguments are checked synchronously, so a bad call throws before any request is sent.
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }
        // An empty name is rejected as well as a null one.
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }
        // build request
        Request req = new Request("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The category goes out as the request's item id and the new name as a data item; the
        // cached object is not renamed here.
        req.setItemId(category.getId());
        req.setUserId(client.getSdkVersion());
        req.addDataItem("category_name", newName);
        Log.d(TAG, "updateCategory(), req={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Success is reported with null; any change to the category only shows up
                        // through later pushes or replies.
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

    @Override
    public void createCategory(String name, final Callback<TeamCategory> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }
        // build request
        Request req = new Request("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(client.getSdkVersion());
        req.addDataItem("category_name", name);
        Log.d(TAG, "createCategory(), req={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    // category stays null when the reply carries no data, so onCompleted can
                    // receive null even on success.
                    TeamCategory category = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String category_id = data.getString("category_id");
                        // The new category is not put into categoryCache, so a later list reply or
                        // ADD push for the same id builds a separate object.
                        category = new TeamCategory();
                        category.setId(category_id);
                        category.setObjectId(client.getSdkVersion());
                    }
                    if (callback != null) {
                        callback.onCompleted(category);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void deleteCategory(TeamCategory category, final Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }
        // build request
        Request req = new Request("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(client.getSdkVersion());
        // Unlike updateCategory, the category id goes in the category_id data item and no item id
        // is set.
        req.addDataItem("category_id", category.getId());
        Log.d(TAG, "deleteCategory(), req={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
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

    @Override
    public void assignToCategory(UserBoard binder, TeamCategory category, final Callback<Void> callback) {
        if (binder == null || category == null) {
            throw new IllegalArgumentException("<binder> or <category> must not be null!");
        }
        Request req = new Request("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The board's id is the item id and the target category's id is a data item.
        req.setItemId(binder.getId());
        req.setUserId(client.getSdkVersion());
        req.addDataItem("category_id", category.getId());
        Log.d(TAG, "assignToCategory(), req={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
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

    @Override
    public void retrieveBinders(TeamCategory category, final Callback<List<UserBoard>> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }
        // build request
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // Same RETRIEVE_LIST type as the subscription, but with no subscribe flag and no
        // registered listener, so only the reply to this one request comes back; the category is
        // the item id and boards is the property asked for.
        req.setItemId(category.getId());
        req.setUserId(client.getSdkVersion());
        req.addDataItem("property", "boards");
        Log.d(TAG, "retrieveBinders(), req={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    // Stays empty when the reply has no data or no boards list.
                    List<UserBoard> binders = new ArrayList<UserBoard>();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> list = data.getList("boards");
                        if (list != null) {
                            for (ResponseData item : list) {
                                String binder_id = item.getString("id");
                                // Each board is a fresh object with only its id and object id set;
                                // boards are not cached.
                                UserBoard binder = new UserBoard();
                                binder.setId(binder_id);
                                binder.setObjectId(client.getSdkVersion());
                                binders.add(binder);
                            }
                        }
                    }
                    // return the result
                    if (callback != null) {
                        callback.onCompleted(binders);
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
