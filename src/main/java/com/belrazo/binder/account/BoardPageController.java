/*
 * Drives one binder page through the SDK request client: attach supplies the page and the
 * PageListener, and each public method then builds a Request with a fresh random request id, the
 * page's object id and a target (the page, or an element, signee or comment id), sends it, and
 * turns the reply's status into a call on the caller's Callback. Three long-lived requests (the
 * page subscription, the element list and the position-comment list) keep their ids in fields so
 * that they can be cancelled. Their update pushes are compared against the elementsById and
 * commentsById caches and passed on to the listener. Comment creation and editing can first go
 * through a registered custom chat content listener, which re-enters the same method with the
 * content it approves. Most methods read the page without a null check, so attach must run first,
 * and cleanup should run last.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.Response.ResponseStatus;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.model.entity.AnnotationPosition;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.binder.model.entity.SvgAnnotation;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.sdk.chat.controller.CustomChatContentHandler;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Holds one attached page at a time; attach overwrites page and listener but leaves the caches and
 * any live long-request ids untouched.
 */
public class BoardPageController implements PageController {
    private static final String TAG = "BoardPageController";

    /**
     * Receives element, position-comment and page events; it may be null, and each dispatch checks
     * for that before calling it.
     */
    private PageListener listener;

    /**
     * Resolved once when the controller is constructed; requests, long-request registration,
     * feature checks and the temp folder used by updateVector all go through this instance.
     */
    private SdkService client = SdkProvider.getSdk();
    /**
     * Null until attach runs; the request builders dereference it for its id and object id, so
     * calling them before attach throws a NullPointerException.
     */
    private BinderPage page;
    /**
     * Ids of the long-lived requests registered with registerSubscribeListener. They are reset to null
     * once cleared, so an empty id means none is live.
     */
    private String elementsRequestId;
    /**
     * Set by fetchPositionComments and cleared by cancelCommentsRequest, following the same
     * null-means-none rule as elementsRequestId.
     */
    private String pageCommentsRequestId;
    private String pendingRequestId;
    /**
     * Created only on the first subscribe call and reused by later ones, so repeated subscribes
     * resend under one id instead of registering a second listener.
     */
    private String subscribeRequestId;

    /**
     * Cache of the elements seen through fetchElements and ADD pushes. Reusing the stored instance
     * per id means the object returned by a fetch is the same one later reported by update
     * callbacks, until fetchElements clears the map or a DELETE push removes the entry.
     */
    private final Map<String, SvgAnnotation> elementsById = new HashMap<>();
    /**
     * Cache of position comments keyed by comment id; unlike elementsById it is never cleared on
     * refetch, so entries leave only through a DELETE push.
     */
    private final Map<String, AnnotationPosition> commentsById = new HashMap<>();
    /**
     * When set, new and edited comments are first offered to it before any request is sent;
     * cleanup and setCustomChatContentListener(null) turn this step off.
     */
    private OnCustomChatContentListener customContentListener;

    @Override
    public void attach(BinderPage page, PageListener listener) {
        this.page = page;
        this.listener = listener;
    }

    private void cancelElementsRequest() {
        // Unregistering and nulling the id together makes a second call a no-op and lets
        // fetchElements start again from a clean state.
        if (StringUtils.isNotEmpty(elementsRequestId)) {
            client.unregisterLongRequest(elementsRequestId);
            elementsRequestId = null;
        }
    }

    private void cancelCommentsRequest() {
        // Same pattern as cancelElementsRequest, applied to the position-comment list request.
        if (StringUtils.isNotEmpty(pageCommentsRequestId)) {
            client.unregisterLongRequest(pageCommentsRequestId);
            pageCommentsRequestId = null;
        }
    }

    private void cancelPendingRequest() {
        // Same pattern as the other cancel helpers, keyed on pendingRequestId.
        if (StringUtils.isNotEmpty(pendingRequestId)) {
            client.unregisterLongRequest(pendingRequestId);
            pendingRequestId = null;
        }
    }

    @Override
    public void cleanup() {
        // Long-lived list requests are dropped before unsubscribe sends the server request; the
        // page and listener references stay in place, so unsubscribe can still read the page ids.
        cancelElementsRequest();
        cancelPendingRequest();
        cancelCommentsRequest();
        unsubscribe();
        // Clearing it means any later comment call skips the custom content step and goes straight
        // to building its request.
        customContentListener = null;
    }

    @Override
    public void subscribe() {
        Request request = new Request("SUBSCRIBE_BOARD_PAGE");
        // Only the first call creates an id and registers a listener; a second call reuses both
        // and just sends the request again with the same id.
        if (StringUtils.isEmpty(subscribeRequestId)) {
            subscribeRequestId = UUID.randomUUID().toString();
            client.registerSubscribeListener(subscribeRequestId, new SdkService.RequestCallback() {
                @Override
                public void onRequest(Response response, String responseData) {
                    // Ignore subscribe response
                }

                @Override
                public void onUpdate(Response response, String responseData) {
                    // Every pushed page event on the subscription, whatever its content, goes to
                    // handlePageUpdated, which picks out the known event names.
                    handlePageUpdated(response);
                }
            });
        }
        request.setRequestId(subscribeRequestId);
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        Log.i(TAG, "subscribe(), req={}", request);
        client.sendLongRequest(request);
    }

    private void unsubscribe() {
        // Without a page nothing is sent and the subscription id is left as it is, so a later call
        // after attach can still clear it.
        if (page == null) {
            Log.w(TAG, "unsubscribe(), no page object!");
            return;
        }
        Request request = new Request("UNSUBSCRIBE_BOARD_PAGE");
        // The unsubscribe request gets its own random id; it does not reuse subscribeRequestId.
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        Log.i(TAG, "unsubscribe(), req={}", request);
        // No result callback is given, so the reply is not observed and a failed unsubscribe is
        // not reported.
        client.requestAsync(request, null);
        // The local listener is removed right after sending, without waiting for the server's
        // answer to the unsubscribe.
        if (StringUtils.isNotEmpty(subscribeRequestId)) {
            client.unregisterLongRequest(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    @Override
    public void updateVector(String vectorPath, boolean sendFeed, Callback<Void> callback) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        // The vector file is first copied into the user temp folder, and the request carries the
        // copy's absolute path rather than the caller's original path.
        File copiedFile = FileTypeHelper.copyToDirectory(vectorPath, client.getUserTempFolder());
        Request updateVectorReq = new Request("UPDATE_PAGE_VECTOR");
        updateVectorReq.setRequestId(UUID.randomUUID().toString());
        updateVectorReq.setTargetId(page.getId());
        updateVectorReq.setObjectId(page.getObjectId());
        updateVectorReq.put("file_path", copiedFile.getAbsolutePath());
        // sendFeed is passed straight through as generate_feed.
        updateVectorReq.put("generate_feed", sendFeed);
        client.requestAsync(updateVectorReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                // Same reply mapping as every one-shot request below: SUCCESS completes with null,
                // any other status forwards the response's error code and message; a null callback
                // is skipped in both branches.
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void rotatePage(long rotate, Callback<Void> callback) {
        Request updatePageReq = new Request("UPDATE_PAGE");
        updatePageReq.setRequestId(UUID.randomUUID().toString());
        updatePageReq.setTargetId(page.getId());
        updatePageReq.setObjectId(page.getObjectId());
        updatePageReq.put("rotate", rotate);

        Log.i(TAG, "rotate(), req={}", updatePageReq);
        client.requestAsync(updatePageReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void rename(String name, Callback<Void> callback) {
        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "<name> cannot be empty!");
            return;
        }
        Request updatePageReq = new Request("UPDATE_PAGE");
        updatePageReq.setRequestId(UUID.randomUUID().toString());
        updatePageReq.setTargetId(page.getId());
        updatePageReq.setObjectId(page.getObjectId());
        updatePageReq.put("new_name", name);

        Log.i(TAG, "rename(), req={}", updatePageReq);
        client.requestAsync(updatePageReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void fetchElements(Callback<List<SvgAnnotation>> callback) {
        elementsById.clear();
        cancelElementsRequest();
        Request request = new Request("RETRIEVE_LIST");
        elementsRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request that carries this id is
        // sent; onRequest maps the list reply to the callback and onUpdate maps later pushes to
        // listener events.
        client.registerSubscribeListener(elementsRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String responseData) {
                handleElementsResponse(response, callback);
            }

            @Override
            public void onUpdate(Response response, String responseData) {
                handleElementsUpdate(response);
            }
        });
        request.setRequestId(elementsRequestId);
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        // property selects which list to retrieve, and setRefresh(true) is set on the request
        // before it is sent.
        request.put("property", "elements");
        request.setRefresh(true);
        client.sendLongRequest(request);
    }

    /**
     * Turns the list reply into SvgAnnotation objects in the server's order and reuses cached
     * instances by id. A null response returns silently, and a SUCCESS reply without data or
     * without an elements list completes with an empty list.
     */
    private void handleElementsResponse(Response response, Callback<List<SvgAnnotation>> callback) {
        if (response == null) {
            Log.w(TAG, "handleElementsResponse(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<SvgAnnotation> elements = new ArrayList<>();
            ResponseData responseData = response.getData();
            if (responseData != null) {
                List<ResponseData> list = responseData.getList("elements");
                if (list != null) {
                    // Example: the reply lists ids "a" and "b" with an empty cache, which creates
                    // two new elements, stores both and returns [a, b]. If the same id appears
                    // twice, the one cached instance appears twice in the result while the map
                    // holds one entry.
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        SvgAnnotation element = elementsById.get(id);
                        if (element == null) {
                            element = new SvgAnnotation();
                            element.setId(id);
                            element.setObjectId(page.getObjectId());
                            elementsById.put(id, element);
                        }
                        elements.add(element);
                    }
                }
            }
            if (callback != null)
                callback.onCompleted(elements);
        } else {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    /**
     * Applies pushed changes to the element cache and reports them grouped by kind. A non-SUCCESS
     * or null push is dropped without notifying anyone.
     */
    private void handleElementsUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleElementsUpdate(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<SvgAnnotation> updated = new ArrayList<>();
            List<SvgAnnotation> added = new ArrayList<>();
            List<SvgAnnotation> deleted = new ArrayList<>();
            ResponseData responseData = response.getData();
            if (responseData != null) {
                List<ResponseData> list = responseData.getList("elements");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses an existing instance, for example one seen in an earlier
                        // fetch, and otherwise creates and caches a new one, so every ADD leaves
                        // the id in the cache.
                        if ("ADD".equals(operation)) {
                            SvgAnnotation element = elementsById.get(id);
                            if (element == null) {
                                element = new SvgAnnotation();
                                element.setId(id);
                                element.setObjectId(page.getObjectId());
                                elementsById.put(id, element);
                            }
                            added.add(element);
                        } else if ("UPDATE".equals(operation)) {
                            SvgAnnotation element = elementsById.get(id);
                            if (element != null) {
                                updated.add(element);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SvgAnnotation element = elementsById.remove(id);
                            if (element != null) {
                                deleted.add(element);
                            }
                        }
                    }
                }
            }
            // Listener calls go out in the fixed order added, updated, deleted, and empty groups
            // are skipped. Example: pushes ADD x, UPDATE y (not cached) and DELETE z (cached)
            // produce onElementsAdded([x]) and onElementsDeleted([z]) with no update call.
            if (listener != null) {
                if (!added.isEmpty())
                    listener.onElementsAdded(added);
                if (!updated.isEmpty())
                    listener.onElementsUpdated(updated);
                if (!deleted.isEmpty())
                    listener.onElementsDeleted(deleted);
            }
        }
    }

    /**
     * Mirrors handleElementsResponse for the page_position_comments list. Because
     * fetchPositionComments does not clear commentsById, a refetch returns the same instances for
     * ids seen before.
     */
    private void handlePositionCommentsResponse(Response response, Callback<List<AnnotationPosition>> callback) {
        if (response == null) {
            Log.w(TAG, "handlePositionCommentsResponse(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<AnnotationPosition> comments = new ArrayList<>();
            ResponseData responseData = response.getData();
            if (responseData != null) {
                List<ResponseData> list = responseData.getList("page_position_comments");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        AnnotationPosition comment = commentsById.get(id);
                        if (comment == null) {
                            comment = new AnnotationPosition();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());
                            commentsById.put(id, comment);
                        }
                        comments.add(comment);
                    }
                }
            }
            if (callback != null)
                callback.onCompleted(comments);
        } else {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }


    /**
     * Mirrors handleElementsUpdate for position comments, with the same ADD, UPDATE and DELETE
     * rules and the same added, updated, deleted dispatch order.
     */
    private void handlePositionCommentsUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handlePositionCommentsUpdate(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<AnnotationPosition> updated = new ArrayList<>();
            List<AnnotationPosition> added = new ArrayList<>();
            List<AnnotationPosition> deleted = new ArrayList<>();
            ResponseData responseData = response.getData();
            if (responseData != null) {
                List<ResponseData> list = responseData.getList("page_position_comments");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            AnnotationPosition comment = commentsById.get(id);
                            if (comment == null) {
                                comment = new AnnotationPosition();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());
                                commentsById.put(id, comment);
                            }
                            added.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            AnnotationPosition comment = commentsById.get(id);
                            if (comment != null) {
                                updated.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            AnnotationPosition comment = commentsById.remove(id);
                            if (comment != null) {
                                deleted.add(comment);
                            }
                        }
                    }
                }
            }
            if (listener != null) {
                if (!added.isEmpty())
                    listener.onPositionCommentsAdded(added);
                if (!updated.isEmpty())
                    listener.onPositionCommentsUpdated(updated);
                if (!deleted.isEmpty())
                    listener.onPositionCommentsDeleted(deleted);
            }
        }
    }

    /**
     * Walks the pushed event list in order and fires one listener call per recognised event name,
     * so a push carrying two events produces two calls; unknown names and non-SUCCESS pushes are
     * ignored.
     */
    private void handlePageUpdated(Response response) {
        if (response == null) {
            Log.w(TAG, "handlePageUpdated(), no response content!");
            return;
        }
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            ResponseData responseData = response.getData();
            if (responseData != null) {
                List<ResponseData> list = responseData.getList("event");
                if (list != null) {
                    for (ResponseData item : list) {
                        String name = item.getString("name");
                        if ("PAGE_VECTOR_UPDATED".equals(name)) {
                            if (listener != null)
                                listener.onVectorUpdated();
                        } else if ("PAGE_UPDATED".equals(name)) {
                            if (listener != null)
                                listener.onPageUpdated();
                        } else if ("PAGE_DELETED".equals(name)) {
                            if (listener != null)
                                listener.onPageDeleted();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void createElement(String svgTag, int owner, List<String> resourceNames,
                              List<String> resourcePaths,
                              Callback<SvgAnnotation> callback) {
        if (StringUtils.isEmpty(svgTag)) {
            Log.w(TAG, "createElement(), <svgTag> cannot be empty!");
            return;
        }

        Request addElementReq = new Request("CREATE_PAGE_ELEMENT");
        addElementReq.setRequestId(UUID.randomUUID().toString());
        addElementReq.setTargetId(page.getId());
        addElementReq.setObjectId(page.getObjectId());
        // hasFeature is checked with the page's binder id; when it returns true the request is
        // marked privileged.
        if (client.hasFeature(page.getBinderId())) {
            addElementReq.setPrivileged(true);
        }
        addElementReq.put("svg_tag", svgTag);
        // The owner argument is sent under the key "type".
        addElementReq.put("type", owner);
        // The names are copied so that the removals below do not change the caller's list; null
        // stays null, and the resource_names key is then left out.
        List<String> resourceNames1 = resourceNames != null ? new ArrayList<>(resourceNames) : null;
        List<String> resourcePaths1 = new ArrayList<>();
        if (resourcePaths != null) {
            // index tracks the position in the already-shortened name list, so it advances only on
            // a kept path. Example: names [a, b, c] and paths [p1, "", p3] keep p1 (index goes to
            // 1), remove b at index 1 for the empty path, then keep p3, giving names [a, c] and
            // two copied paths.
            int index = 0;
            for (String resourcePath : resourcePaths) {
                // Empty paths are skipped, and the name at the same position is dropped with
                // them.
                if (StringUtils.isEmpty(resourcePath)) {
                    // The bound check lets a list with fewer names than paths pass; an empty path
                    // with no matching name is just skipped.
                    if (resourceNames1 != null && index < resourceNames1.size())
                        resourceNames1.remove(index);
                    continue;
                }

                File copiedRes = FileTypeHelper.copyToDirectory(resourcePath, SdkProvider.getSdk().getUserTempFolder());
                resourcePaths1.add(copiedRes.getAbsolutePath());
                index++;
            }
        }
        if (resourceNames1 != null) {
            addElementReq.put("resource_names", resourceNames1);
        }
        // resource_paths is always sent, as an empty list when resourcePaths is null or holds only
        // empty entries.
        addElementReq.put("resource_paths", resourcePaths1);

        Log.i(TAG, "createElement(), req={}", addElementReq);
        client.requestAsync(addElementReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    SvgAnnotation element = null;
                    ResponseData responseData1 = response.getData();
                    if (responseData1 != null) {
                        // The returned item id is looked up in the cache; a new instance built
                        // here is handed to the callback but not stored, so the cache gets its
                        // entry from the elements subscription's ADD push instead. With no data
                        // the callback receives null.
                        String itemId = responseData1.getString("item_id");
                        element = elementsById.get(itemId);
                        if (element == null) {
                            element = new SvgAnnotation();
                            element.setId(itemId);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null)
                        callback.onCompleted(element);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateElement(SvgAnnotation element, String svgTag,
                              List<String> resourceNames,
                              List<String> resourcePaths,
                              Callback<SvgAnnotation> callback) {
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        Request request = new Request("UPDATE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(element.getId());
        request.setObjectId(page.getObjectId());
        request.put("svg_tag", svgTag);

        // Names are sent exactly as given and may be null, while empty paths below are dropped
        // with no change to the names, unlike the paired removal in createElement.
        request.put("resource_names", resourceNames);
        List<String> resourcePaths1 = new ArrayList<>();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (StringUtils.isEmpty(resourcePath))
                    continue;

                File copiedRes = FileTypeHelper.copyToDirectory(resourcePath, SdkProvider.getSdk().getUserTempFolder());
                resourcePaths1.add(copiedRes.getAbsolutePath());
            }
        }
        request.put("resource_paths", resourcePaths1);

        Log.i(TAG, "updateElement(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    SvgAnnotation element = null;
                    ResponseData responseData1 = response.getData();
                    if (responseData1 != null) {
                        String itemId = responseData1.getString("item_id");
                        // The reply is resolved against the cache in the same way as
                        // createElement, so the callback may receive the cached instance or a new
                        // uncached one.
                        element = elementsById.get(itemId);
                        if (element == null) {
                            element = new SvgAnnotation();
                            element.setId(itemId);
                            element.setObjectId(page.getObjectId());
                        }
                    }
                    if (callback != null)
                        callback.onCompleted(element);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void deleteElement(SvgAnnotation element, Callback<Void> callback) {
        // Wraps the single element in a one-item list, so it sends exactly one DELETE_PAGE_ELEMENT
        // request through deleteElements.
        deleteElements(Arrays.asList(element), callback);
    }

    public void deleteElements(List<SvgAnnotation> elements, Callback<Void> callback) {
        // A null or empty list is logged and returns without a callback.
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        Request request = new Request("DELETE_PAGE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        // Ids are sent in list order; the local cache is not touched here and changes only when
        // the matching DELETE push arrives.
        List<String> elementIds = new ArrayList<>();
        for (SvgAnnotation item : elements) {
            elementIds.add(item.getId());
        }
        request.put("elements", elementIds);
        Log.i(TAG, "deleteElements(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createSignatureElement(String svgTag, int owner, Callback<SvgAnnotation> callback) {
        if (svgTag == null) {
            Log.w(TAG, "createSignatureElement: no svg tag!");
            return;
        }

        Request addElementReq = new Request("CREATE_PAGE_SIGNATURE_ELEMENT");
        addElementReq.setRequestId(UUID.randomUUID().toString());
        addElementReq.setTargetId(page.getId());
        addElementReq.setObjectId(page.getObjectId());
        if (client.hasFeature(page.getBinderId())) {
            addElementReq.setPrivileged(true);
        }
        addElementReq.put("svg_tag", svgTag);
        addElementReq.put("type", owner);

        Log.i(TAG, "createSignatureElement(), req={}", addElementReq);
        client.requestAsync(addElementReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    BaseEntity element = null;
                    ResponseData responseData1 = response.getData();
                    if (responseData1 != null) {
                        // This reply uses the key element_id, not item_id, and always builds a new
                        // SignatureElement without caching it.
                        String elementId = responseData1.getString("element_id");
                        element = new SignatureElement();
                        element.setId(elementId);
                        element.setObjectId(page.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted((SvgAnnotation) element);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateSignatureElement(SvgAnnotation element, String svgTag,
                                       List<String> resourceNames,
                                       List<String> resourcePaths,
                                       Callback<Void> callback) {
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        Request request = new Request("UPDATE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(element.getId());
        request.setObjectId(page.getObjectId());
        request.put("svg_tag", svgTag);

        request.put("resource_names", resourceNames);
        List<String> resourcePaths1 = new ArrayList<>();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (StringUtils.isEmpty(resourcePath))
                    continue;

                File copiedRes = FileTypeHelper.copyToDirectory(resourcePath, SdkProvider.getSdk().getUserTempFolder());
                resourcePaths1.add(copiedRes.getAbsolutePath());
            }
        }
        request.put("resource_paths", resourcePaths1);

        Log.i(TAG, "updateSignatureElement(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends UPDATE_PAGE_SIGNATURE_ELEMENT with only the markup and the is_signed flag, without
     * resources; signElement and the online branch of the upload reply call it.
     */
    private void updateSignatureSignedState(final SvgAnnotation element, final String svgTag, boolean isLocalSigned, Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        Request request = new Request("UPDATE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(element.getId());
        request.setObjectId(page.getObjectId());
        request.put("svg_tag", svgTag);

        // update state
        request.put("is_signed", isLocalSigned);

        Log.i(TAG, "updateSignatureElement(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void signElement(SignatureElement element, String svgTag, String localPath, String resPath, Callback<Void> callback) {
        Log.i(TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, localPath, resPath, callback);
        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(localPath) || StringUtils.isEmpty(resPath)) {
            // no file to be uploaded
            updateSignatureSignedState(element, svgTag, element.isPending(), callback);
        } else {
            // first upload the local image file
            uploadSignatureElementResource(element, svgTag, localPath, resPath, false, callback);
        }
    }

    @Override
    public void signElementOffline(SignatureElement element, String svgTag, String localPath, String resPath, Callback<Void> callback) {
        Log.i(TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, localPath, resPath, callback);
        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }

        if (StringUtils.isEmpty(localPath) || StringUtils.isEmpty(resPath)) {
            // no file to be uploaded
            boolean isLocalSigned = svgTag != null ? element.isPending() : false;
            updateSignatureElementOffline(element, svgTag, isLocalSigned, callback);
        } else {
            // first upload the local image file
            uploadSignatureElementResource(element, svgTag, localPath, resPath, true, callback);
        }
    }

    @Override
    public void uploadSignatureElementResource(final SignatureElement element, final String svgTag,
                                               String localPath, String resPath, final boolean isOffline, final Callback<Void> callback) {
        Log.i(TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, localPath, resPath, isOffline, callback);
        if (page == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        // 上传Resource
        Request request = new Request("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        if (!StringUtils.isEmpty(localPath)) {
            // localPath is sent as resource_name and resPath as resource_path, and neither is
            // copied into the temp folder.
            request.put("resource_name", localPath);
        }
        if (!StringUtils.isEmpty(resPath)) {
            request.put("resource_path", resPath);
        }

        Log.i(TAG, "uploadSignatureElementResource(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    // The follow-up update reads element.isPending() when the upload reply
                    // arrives, and it receives the caller's callback, so the caller gets a
                    // completion or error only from the second request. A failed upload reports
                    // its error and skips the update.
                    if (isOffline)
                        updateSignatureElementOffline(element, svgTag, element.isPending(), callback);
                    else
                        updateSignatureSignedState(element, svgTag, element.isPending(), callback);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends LOCAL_UPDATE_SIGNATURE_ELEMENT targeting the element; a null element or null page is
     * logged and returns without a callback.
     */
    private void updateSignatureElementOffline(SvgAnnotation element, String svgTag, boolean isLocalSigned, Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svgTag, isLocalSigned, callback);
        if (element == null) {
            Log.w(TAG, "updateSignatureElementOffline: no page element!");
            return;
        }

        if (page == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        Request request = new Request("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(element.getId());
        request.setObjectId(page.getObjectId());
        // svg_tag is included only when non-empty, while is_signed is always sent.
        if (!StringUtils.isEmpty(svgTag)) {
            request.put("svg_tag", svgTag);
        }
        request.put("is_signed", isLocalSigned);

        Log.i(TAG, "updateSignatureElementOffline: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void unassignSignatureElement(SvgAnnotation element, Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "unassignSignatureElement: no element!");
            return;
        }
        if (page == null) {
            Log.w(TAG, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }

        Request unassignReq = new Request("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        unassignReq.setRequestId(UUID.randomUUID().toString());
        unassignReq.setTargetId(element.getId());
        unassignReq.setObjectId(page.getObjectId());

        client.requestAsync(unassignReq, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void deleteSignatureElements(List<SvgAnnotation> elements, Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        Request request = new Request("DELETE_PAGE_SIGNATURE_ELEMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        List<String> elementIds = new ArrayList<>();
        for (SvgAnnotation item : elements) {
            elementIds.add(item.getId());
        }
        request.put("elements", elementIds);
        Log.i(TAG, "deleteSignatureElements(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Sends GET_SIGNEE against the page's file and returns the signee object at once. Its id and
     * object id are filled in only when onReply runs, and a failed or empty reply leaves them
     * unset. It returns null when the page, its file or userInfo is missing.
     */
    private SignatureSignee getSigneeByUserId(UserInfo userInfo) {
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return null;
        }
        if (userInfo == null) {
            Log.w(TAG, "getSigneeByUserId: <member> cannot be null!");
            return null;
        }
        final SignatureSignee signee = new SignatureSignee();
        Request request = new Request("GET_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        // The user id is preferred; the email is sent only when the user id is empty.
        if (StringUtils.isEmpty(userInfo.getUserId())) {
            request.put("email", userInfo.getEmail());
        } else {
            request.put("user_id", userInfo.getUserId());
        }

        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        signee.setId(data.getString("signee_id"));
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(TAG, "onResponse: no data!");
                    }
                }
            }
        });

        return signee;
    }

    /**
     * Same as getSigneeByUserId but always looks the signee up by the given email; an empty email
     * returns null.
     */
    private SignatureSignee getSigneeByEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "getSigneeByEmail: <email> cannot be null!");
            return null;
        }
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByEmail: cannot get file object!");
            return null;
        }
        final SignatureSignee signee = new SignatureSignee();
        Request request = new Request("GET_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        request.put("email", email);

        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        signee.setId(data.getString("signee_id"));
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(TAG, "onResponse: no data!");
                    }
                }
            }
        });

        return signee;
    }

    @Override
    public void createSignee(UserInfo userInfo, Callback<SignatureSignee> callback) {
        if (userInfo == null) {
            Log.w(TAG, "createSignee: no member object!");
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }
        BaseEntity signee = getSigneeByUserId(userInfo);
        if (signee != null && !StringUtils.isEmpty(signee.getId())) {
            Log.i(TAG, "No need to create signee as it was existed.");
            callback.onCompleted((SignatureSignee) signee);
            return;
        }

        Request request = new Request("CREATE_SIGNATURE_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        // Uses the same user-id-or-email choice as the lookup, so the created signee is keyed the
        // way it was looked up.
        if (StringUtils.isEmpty(userInfo.getUserId())) {
            request.put("email", userInfo.getEmail());
        } else {
            request.put("user_id", userInfo.getUserId());
        }

        Log.i(TAG, "createSignee: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    BaseEntity signee = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        // The reply's signee_id becomes a new SignatureSignee; with no data the
                        // callback receives null.
                        String signeeId = data.getString("signee_id");
                        signee = new SignatureSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted((SignatureSignee) signee);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createSigneeByEmail(String email, Callback<SignatureSignee> callback) {
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "createSignee: email must not be empty!");
            if (callback != null)
                callback.onError(404, "Email is empty");
            return;
        }
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }
        BaseEntity signee = getSigneeByEmail(email);
        if (signee != null && !StringUtils.isEmpty(signee.getId())) {
            Log.i(TAG, "No need to create signee as it was existed.");
            callback.onCompleted((SignatureSignee) signee);
            return;
        }

        Request request = new Request("CREATE_SIGNATURE_SIGNEE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        // The email is always non-empty at this point because of the first check, so the key is
        // always added.
        if (!StringUtils.isEmpty(email)) {
            request.put("email", email);
        }

        Log.i(TAG, "createSignee: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    BaseEntity signee = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String signeeId = data.getString("signee_id");
                        signee = new SignatureSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted((SignatureSignee) signee);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createSignees(JSONArray signees, Callback<SignatureSignee> callback) {
        if (page == null || page.getFile() == null) {
            Log.w(TAG, "getSigneeByUserId: cannot get file object!");
            return;
        }

        Request request = new Request("CREATE_SIGNATURE_SIGNEES");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getFile().getId());
        request.setObjectId(page.getObjectId());
        request.put("signees", signees);

        Log.i(TAG, "createSignee: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<BaseEntity> signees = new ArrayList<>();
                    ResponseData data = response.getData();
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void assignSignatureElementTo(SvgAnnotation element, UserInfo userInfo, Callback<Void> callback) {
        if (userInfo == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        final SignatureSignee signee = getSigneeByUserId(userInfo);
        if (signee == null || StringUtils.isEmpty(signee.getId())) {
            createSignee(userInfo, new Callback<SignatureSignee>() {
                @Override
                public void onCompleted(SignatureSignee createdSignee) {
                    Log.i(TAG, "onCompleted");
                    // A null created signee ends the chain without calling the caller's callback,
                    // while creation errors are forwarded.
                    if (createdSignee != null) {
                        assignSignatureElementToSignee(element, createdSignee, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
                    if (callback != null)
                        callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            assignSignatureElementToSignee(element, signee, callback);
        }
    }

    /**
     * Sends ASSIGN_PAGE_SIGNATURE_ELEMENT targeting the element and carrying the signee id; a null
     * element, signee or page returns without a callback.
     */
    private void assignSignatureElementToSignee(SvgAnnotation element, SignatureSignee signee, Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "assignSignatureElementTo: no element!");
            return;
        }
        if (signee == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        if (page == null) {
            Log.w(TAG, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }

        Request updateRole = new Request("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        updateRole.setRequestId(UUID.randomUUID().toString());
        updateRole.setTargetId(element.getId());
        updateRole.setObjectId(page.getObjectId());
        updateRole.put("signee_id", signee.getId());

        client.requestAsync(updateRole, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateSigneeInitials(SignatureSignee signee, String initialsText, boolean initialsUpdated, Callback<Void> callback) {
        if (signee == null) {
            return;
        }
        if (page == null) {
            Log.w(TAG, "updateSigneeInitials: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }

        Request request = new Request("BOARD_REQUEST_SIGNEE_UPDATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(signee.getId());
        request.setObjectId(page.getObjectId());
        request.put("initials_text", initialsText);
        // The initialsUpdated flag is sent under is_clear_signature.
        request.put("is_clear_signature", initialsUpdated);
        Log.i(TAG, "updateSigneeInitials: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateSigneeSignature(SignatureSignee signee, String localPath, String destFileName, Callback<Void> callback) {
        if (signee == null) {
            return;
        }
        if (page == null) {
            Log.w(TAG, "updateSigneeSignature: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }

        Request request = new Request("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(signee.getId());
        request.setObjectId(page.getObjectId());
        request.put("resource_path", localPath);
        request.put("resource_name", destFileName);
        Log.i(TAG, "updateSigneeSignature: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void submitSigneeViewTime(SignatureSignee signee, Callback<Void> callback) {
        if (signee == null) {
            return;
        }

        Request request = new Request("SUBMIT_SIGNEE_VIEW_TIME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(signee.getId());
        request.setObjectId(page.getObjectId());

        Log.i(TAG, "submitSigneeViewTime: req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void createComment(String comment, List<String> mentions, String audioPath, long duration, Callback<CommentEntry> callback) {
        sendComment(comment, mentions, audioPath, duration, null, null, callback);
    }

    @Override
    public void sendComment(String comment, List<String> mentions, String audioPath, long duration, CommentEntry originalComment, final ChatContent content, Callback<CommentEntry> callback) {
        if (customContentListener != null && content == null) {
            final ChatContentImpl impl = new ChatContentImpl();
            // The content type follows the presence of audio: an empty audioPath means
            // TextMessage, anything else means VoiceMessage.
            impl.setType(StringUtils.isEmpty(audioPath) ? ChatContent.ChatContentType.TextMessage : ChatContent.ChatContentType.VoiceMessage);
            try {
                // The handler works on a clone, so the customInfo and updating flag are set on a
                // separate object from the one handed to the listener. Passing the clone in as
                // content makes the re-entered call skip this branch.
                final ChatContent cloned = impl.clone();
                customContentListener.onCreateCustomChatContent(impl, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean updated, String customInfo) {
                        Log.i("Geotagging", "createComment(), result={}, customInfo={}", updated, customInfo);
                        if (updated) {
                            ((ChatContentImpl) cloned).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) cloned).setUpdating(true);
                            sendComment(comment, mentions, audioPath, duration, originalComment, cloned, callback);
                        } else {
                            // A declined prompt is reported as error 403 "user cancelled" and no
                            // request is sent.
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                // If cloning fails, the stack trace is printed and the method returns without a
                // request or a callback.
                e.printStackTrace();
            }
            return;
        }

        // Audio switches the request type to UPLOAD_PAGE_COMMENT and adds the copied file path
        // plus duration; text-only comments use CREATE_PAGE_COMMENT.
        Request req = new Request(StringUtils.isEmpty(audioPath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(page.getId());
        req.setObjectId(page.getObjectId());
        if (StringUtils.isNotEmpty(audioPath)) {
            File copiedFile = FileTypeHelper.copyToDirectory(audioPath, SdkProvider.getSdk().getUserTempFolder());
            req.put("path", copiedFile.getAbsolutePath());
            req.put("duration", duration);
        } else {
            // Text is required only when there is no audio; a missing text then throws
            // IllegalArgumentException synchronously, before any request is sent.
            if (StringUtils.isEmpty(comment)) {
                throw new IllegalArgumentException("createComment(), <text> must not be empty!");
            }
        }
        if (StringUtils.isNotEmpty(comment))
            req.put("text", comment.trim());
        if (mentions != null && !mentions.isEmpty())
            req.put("mentioned_user_ids", mentions);
        if (originalComment != null) {
            req.put("original_comment", originalComment.getId());
        }
        // custom_info is added only on a pass whose content is marked updating and carries
        // non-empty info, which is the state the handler sets on the clone.
        if (content != null && content.isUpdating()) {
            if (!TextUtils.isEmpty(content.getOldCustomInfo())) {
                req.put("custom_info", content.getOldCustomInfo());
            }
        }

        if (client.hasFeature(page.getBinderId())) {
            req.setPrivileged(true);
        }

        Log.i(TAG, "createComment(), req={}", req);
        client.request(req, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    CommentEntry comment = null;
                    ResponseData responseData1 = response.getData();
                    if (responseData1 != null) {
                        // The reply's item_id becomes a new CommentEntry; comment entries are not
                        // cached by this controller.
                        String itemId = responseData1.getString("item_id");
                        comment = new CommentEntry();
                        comment.setId(itemId);
                        comment.setObjectId(page.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted(comment);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void updateComment(CommentEntry comment, String text, List<String> mentions, Callback<Void> callback) {
        editComment(comment, -1, -1, text, mentions, null, callback);
    }

    @Override
    public void editComment(final CommentEntry comment, int x, int y, String text, List<String> mentions, final ChatContent content, Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        if (customContentListener != null && content == null) {
            final ChatContentImpl impl = new ChatContentImpl();
            impl.setType(ChatContent.ChatContentType.TextMessage);
            impl.setOldCustomInfo(comment.getCustomInfo());
            impl.setUpdating(true);
            try {
                final ChatContent cloned = impl.clone();
                customContentListener.onCreateCustomChatContent(impl, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean updated, String customInfo) {
                        Log.i("Geotagging", "updateComment(), result={}, customInfo={}", updated, customInfo);
                        if (updated) {
                            ((ChatContentImpl) cloned).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) cloned).setUpdating(true);
                            editComment(comment, x, y, text, mentions, cloned, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        Request req = new Request("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(page.getId());
        req.setObjectId(page.getObjectId());
        // The target is set a second time, to the comment's id, after the page id has been set.
        req.setTargetId(comment.getId());
        if (!StringUtils.isEmpty(text))
            req.put("text", text.trim());

        if (mentions != null && !mentions.isEmpty())
            req.put("mentioned_user_ids", mentions);

        // Any negative coordinate is left out, not only -1. Example: x=10 and y=-1 send only
        // index_x=10.
        if (x != -1 && x >= 0) {
            req.put("index_x", x);
        }
        if (y != -1 && y >= 0) {
            req.put("index_y", y);
        }

        if (content != null && content.isUpdating()) {
            if (!TextUtils.isEmpty(content.getOldCustomInfo())) {
                req.put("custom_info", content.getOldCustomInfo());
            }
        }

        // is_modified is always sent as true, even when only the position or custom info changes.
        req.put("is_modified", true);

        Log.i(TAG, "updateComment(), req={}", req);
        client.request(req, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void deleteComment(CommentEntry comment, Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        Request req = new Request("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(page.getId());
        req.setObjectId(page.getObjectId());
        req.put("comment_id", comment.getId());

        client.requestAsync(req, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void fetchPositionComments(Callback<List<AnnotationPosition>> callback) {
        cancelCommentsRequest();
        Request request = new Request("RETRIEVE_LIST");
        pageCommentsRequestId = UUID.randomUUID().toString();
        client.registerSubscribeListener(pageCommentsRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String responseData) {
                handlePositionCommentsResponse(response, callback);
            }

            @Override
            public void onUpdate(Response response, String responseData) {
                handlePositionCommentsUpdate(response);
            }
        });
        request.setRequestId(pageCommentsRequestId);
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        request.put("property", "page_position_comments");
        request.setRefresh(true);
        client.sendLongRequest(request);
    }

    @Override
    public void createPositionComment(int x, int y, String text, String audioPath, long duration,
                                       List<String> mentions, final ChatContent content, Callback<AnnotationPosition> callback) {
        Log.i(TAG, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", x, y, text, audioPath, duration, callback);
        if (customContentListener != null && content == null) {
            final ChatContentImpl impl = new ChatContentImpl();
            // The prompt type is always TextMessage, even when audioPath is set.
            impl.setType(ChatContent.ChatContentType.TextMessage);
            try {
                final ChatContent cloned = impl.clone();
                customContentListener.onCreateCustomChatContent(impl, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean updated, String customInfo) {
                        Log.i("Geotagging", "createPositionComment(), result={}, customInfo={}", updated, customInfo);
                        if (updated) {
                            ((ChatContentImpl) cloned).setOldCustomInfo(customInfo);
                            ((ChatContentImpl) cloned).setUpdating(true);
                            createPositionComment(x, y, text, audioPath, duration, mentions, cloned, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(403, "user cancelled");
                            }
                        }
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        Request req = new Request("CREATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(page.getId());
        req.setObjectId(page.getObjectId());
        if (StringUtils.isNotEmpty(audioPath)) {
            File copiedFile = FileTypeHelper.copyToDirectory(audioPath, SdkProvider.getSdk().getUserTempFolder());
            req.put("path", copiedFile.getAbsolutePath());
            req.put("duration", duration);
        } else {
            // As in sendComment, text is required only without audio, and its absence throws
            // IllegalArgumentException before sending.
            if (StringUtils.isEmpty(text)) {
                throw new IllegalArgumentException("createComment(), <text> must not be empty!");
            }
        }

        if (content != null && content.isUpdating()) {
            if (!TextUtils.isEmpty(content.getOldCustomInfo())) {
                req.put("custom_info", content.getOldCustomInfo());
            }
        }

        // Unlike sendComment, the text is not trimmed here.
        if (StringUtils.isNotEmpty(text))
            req.put("text", text);
        // x and y are sent as given, with no negative filtering, unlike editComment.
        req.put("index_x", x);
        req.put("index_y", y);
        if (mentions != null && !mentions.isEmpty())
            req.put("mentioned_user_ids", mentions);
        if (client.hasFeature(page.getBinderId())) {
            req.setPrivileged(true);
        }

        Log.i(TAG, "createPositionComment(), req={}", req);
        client.request(req, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    AnnotationPosition comment = null;
                    ResponseData responseData1 = response.getData();
                    if (responseData1 != null) {
                        // This reply uses the key comment_id and yields a new AnnotationPosition
                        // that is not added to commentsById; the list subscription's ADD push adds
                        // it.
                        String commentId = responseData1.getString("comment_id");
                        comment = new AnnotationPosition();
                        comment.setId(commentId);
                        comment.setObjectId(page.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted(comment);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        this.customContentListener = listener;
    }

    @Override
    public void requestPageEditorLock(final Callback<Void> callback) {
        Request request = new Request("REQUEST_PAGE_EDITOR_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        Log.i(TAG, "requestPageEditor(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void removePageEditorLock(Callback<Void> callback) {
        Request request = new Request("REMOVE_PAGE_EDITOR_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(page.getId());
        request.setObjectId(page.getObjectId());
        client.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response response, String responseData) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

}
