/*
 * Builds CREATE_FILE and UPLOAD_ORIGINAL_FILE requests for one board, sends them through the
 * shared SDK service, and turns each reply into a Document2 for the caller's callback. Each public
 * create or upload method first requires a board set through setBinder. When a custom chat content
 * listener is registered and no content was passed, the method gives that listener a fresh
 * file-type ChatContentImpl and calls itself again with a clone that carries the returned custom
 * info. That second pass builds the request, adding custom_info from the clone, and every reply
 * goes through handleCreateFileResponse. The two uploadResourceFile variants first ask
 * generateUploadFileFeed for upload ids and send nothing if either id is empty.
 */
package com.belrazo.binder.account;

import org.apache.commons.lang3.StringUtils;
import android.net.Uri;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works against one board at a time. The board and the listener are mutable fields, so each call
 * uses whatever values setBinder and setCustomChatContentListener last stored.
 */
public class ChatFileCreator implements FileUploader {
    private static final String TAG = "ChatFileCreator";

    /**
     * Taken once from SdkProvider when the object is built. Every request, and every feature
     * check, goes through this service.
     */
    private SdkService client;
    /**
     * Null until setBinder is called, and each create or upload method throws
     * IllegalStateException while it is null. Its object id goes on every request and onto each
     * Document2 built from a reply, where it is read at reply time.
     */
    private Board binder;
    /**
     * Optional hook. When it is set, any create or upload call made without content is routed
     * through it before a request is sent.
     */
    private OnCustomChatContentListener contentListener;

    public ChatFileCreator() {
        this.client = SdkProvider.getInstance();
    }

    /**
     * Sends a url-type CREATE_FILE request and returns the handle that requestAsync gives back. It
     * throws if no board is set or url is empty. On the listener path, the value returned is
     * whatever the nested call stored before the listener returned. It is null if the listener
     * answers later, declines, or cloning fails.
     */
    @Override
    public Response createUrlFile(final Folder folder, final String url, final String name, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        // Let the listener attach custom info first, then retry with the updated content.
        if(contentListener != null && content == null){
            // A blank file-type content that the listener can fill in. The request itself is built
            // later from its clone, not from this object.
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            // Holds the nested call's Response so the outer call can return it. It is only filled
            // if the listener invokes its callback before onCreateCustomChatContent returns.
            final AtomicReference<Response> chatContentAtomicReference = new AtomicReference<>(null);
            try {
                // The clone is taken before the listener sees the original, so the nested call
                // works on its own object whatever the listener does to chatContentImpl.
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createUrlFile(), result={}, customInfo={}", success, customInfo);
                    // On success the clone is marked as updating and given the custom info.
                    // Because the clone is non-null, the nested call skips this branch and builds
                    // the request directly, so the recursion stops after one level.
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        chatContentAtomicReference.set(createUrlFile(folder, url, name, suppressFeed, copy, cb));

                    } else if(cb != null){
                        // A declined listener result is reported with code 403 and "user
                        // cancelled". With no callback, the call just ends without sending
                        // anything.
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                // If cloning fails, nothing is sent, the callback is never called, and the method
                // returns the null initial value.
                e.printStackTrace();
            }
            return chatContentAtomicReference.get();
        }

        Request request = new Request("CREATE_FILE");
        // Each request gets a new random UUID as its id, so a nested call never reuses the id of
        // an earlier attempt.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        // The extra flag is set only when the service reports the feature for this board's object
        // id; otherwise the request goes without it.
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }
        request.put("type", "url");
        request.put("url", url);
        // The name is left out entirely when it is null or empty. The other create methods send an
        // empty string instead.
        if (!StringUtils.isEmpty(name)) request.put("name", name);

        // custom_info is sent only for content marked as updating with non-empty custom info,
        // which is how the clone from the listener path is tagged. Content passed in without that
        // mark adds nothing.
        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        // With no folder, no parent id is set on the request.
        if (folder != null) {
            request.setParentId(folder.getId());
        }

        // Added as a request parameter through putParam, not as a body field like type or url.
        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createUrlFile(), req={}", request);

        // The reply's error string is not consulted; handleCreateFileResponse decides the outcome
        // from the response status alone.
        return this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Takes effect for later calls only. A listener callback already pending still re-enters with
     * the arguments it captured, and its non-null clone skips the listener check.
     */
    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        contentListener = listener;
    }

    /**
     * Passing null makes the create and upload methods throw IllegalStateException again.
     */
    @Override
    public void setBinder(Board binder) {
        this.binder = binder;
    }

    /**
     * Sends a whiteboard-type CREATE_FILE request. It returns nothing, so the callback is the only
     * way to get the result. It uses the same listener detour as createUrlFile but has no path or
     * url check.
     */
    @Override
    public void createWhiteboardFile(final Folder folder, final int width, final int height, final String name, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            try {
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createWhiteboardFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        createWhiteboardFile(folder, width, height, name, suppressFeed, copy, cb);
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Returns as soon as the listener has been called. The request, if any, is sent from
            // inside the listener's callback.
            return;
        }

        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }
        request.put("type", "whiteboard");
        // A zero dimension falls back to 768 wide or 1024 high, each side on its own. For example,
        // width 0 and height 500 sends 768 by 500. Any other value, including a negative one, is
        // sent as given.
        request.put("width", (width == 0) ? 768 : width);
        request.put("height", (height == 0) ? 1024 : height);

        // A null name is sent as an empty string, so the field is always present.
        request.put("name", (name == null) ? "" : name);

        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        if (folder != null) {
            request.setParentId(folder.getId());
        }

        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createWhiteboardFile(), req={}", request);

        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Sends a web-type CREATE_FILE request for a non-empty path and returns nothing. It uses the
     * same board check and listener detour as the other create methods.
     */
    @Override
    public void createWebFile(final Folder folder, final String path, final String name, final int width, final int height, final String thumbnailPath, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            try {
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createWebFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        createWebFile(folder, path, name, width, height, thumbnailPath, suppressFeed, copy, cb);
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // The listener path returns here, before any request is built.
            return;
        }

        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }
        request.put("type", "web");
        request.put("path", path);
        // A null name becomes an empty string, as in the other typed requests.
        request.put("name", (name == null) ? "" : name);

        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        if (folder != null) {
            request.setParentId(folder.getId());
        }

        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createWebFile(), req={}", request);

        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Sends an image-type CREATE_FILE request with dimensions, path and optional thumbnail and
     * original paths. The returned handle follows the same rules as createUrlFile: it is null on
     * the listener path unless the listener answers before returning.
     */
    @Override
    public Response createImageFile(final Folder folder, final String path, final String name, final long width, final long height, final String thumbnailPath, final String originalPath, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            final AtomicReference<Response> chatContentAtomicReference = new AtomicReference<>(null);
            try {
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createImageFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                            // Stores the nested call's handle so the outer call can hand it back
                            // if the listener replied synchronously.
                            chatContentAtomicReference.set(createImageFile(folder, path, name, width, height, thumbnailPath, originalPath, suppressFeed, copy, cb));
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return chatContentAtomicReference.get();
        }

        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }
        // setFlag(true) is applied to image, clip and upload requests, but not to url, whiteboard,
        // web or location ones.
        request.setFlag(true);

        request.put("type", "image");
        // Width and height are sent as given, with no default for zero, unlike whiteboard
        // requests.
        request.put("width", width);
        request.put("height", height);
        request.put("path", path);
        request.put("name", (name == null) ? "" : name);
        // thumbnail_path and original_path are each added only when non-empty, so null and "" both
        // leave the field out.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            request.put("thumbnail_path", thumbnailPath);
        }

        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        if (folder != null) {
            request.setParentId(folder.getId());
        }

        if (!StringUtils.isEmpty(originalPath)) {
            request.put("original_path", originalPath);
        }

        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createImageFile(), req={}", request);

        return this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Sends a note-type CREATE_FILE request with path, dimensions, media length and optional
     * thumbnail and background paths. It returns nothing, so results arrive only through the
     * callback.
     */
    @Override
    public void createClipFile(final Folder folder, final String path, final String name, final long width, final long height, final String backgroundImagePath,
                               final String thumbnailPath, final long mediaLength, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {

        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            try {
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createClipFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        // Every original argument is passed through unchanged except content,
                        // which becomes the tagged clone.
                        createClipFile(folder, path, name, width, height, backgroundImagePath, thumbnailPath, mediaLength, suppressFeed, copy, cb);
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }
        request.setFlag(true);

        request.put("type", "note");
        request.put("path", path);
        request.put("name", (name == null) ? "" : name);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request.put("thumbnail_path", thumbnailPath);
        }
        // background_path is added only when non-empty, in the same way as thumbnail_path.
        if (StringUtils.isNotEmpty(backgroundImagePath)) {
            request.put("background_path", backgroundImagePath);
        }

        request.put("width", width);
        request.put("height", height);
        // Sent as the caller's long value with no check on range or sign.
        request.put("media_length", mediaLength);

        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        if (folder != null) {
            request.setParentId(folder.getId());
        }

        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createClipFile(), req={}", request);

        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Sends a geo_location CREATE_FILE request, turning the tags map into a list of name/value
     * objects. It returns the requestAsync handle under the same listener rules as createUrlFile.
     */
    @Override
    public Response createLocationFile(final Folder folder, final String path, final String name, final long width, final long height, final String thumbnailPath, final Map<String, String> tags, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            final AtomicReference<Response> chatContentAtomicReference = new AtomicReference<>(null);
            try {
                final ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "createAudioFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        chatContentAtomicReference.set(createLocationFile(folder, path, name, width, height, thumbnailPath, tags, suppressFeed, copy, cb));
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return chatContentAtomicReference.get();
        }

        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if(this.client.hasFeature(binder.getObjectId())) {
            request.setExtraFlag(true);
        }

        request.put("type", "geo_location");
        request.put("path", path);
        request.put("name", (name == null) ? "" : name);
        request.put("width", width);
        request.put("height", height);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request.put("thumbnail_path", thumbnailPath);
        }

        if (tags != null) {
            // Each map entry becomes an object with name and string_value. For example, {"floor":
            // "3"} becomes [{"name":"floor","string_value":"3"}], in the order the map's key set
            // iterates.
            List<JSONObject> tagList = new ArrayList<>();
            Set<String> keys = tags.keySet();
            try {
                for (String key : keys) {
                    JSONObject tag = new JSONObject();
                    tag.put("name", key);
                    tag.put("string_value", tags.get(key));
                    tagList.add(tag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty map still sends an empty tags list; only a null map leaves the field out.
            request.put("tags", tagList);
        }

        if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
            request.put("custom_info", content.getOldCustomInfo());
        }

        if (folder != null) {
            request.setParentId(folder.getId());
        }

        request.putParam("supress_feed", suppressFeed);

        Log.i(TAG, "createLocationFile(), req={}", request);

        return this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                handleCreateFileResponse(response, cb);
            }
        });
    }

    /**
     * Uploads a local file given by path as an UPLOAD_ORIGINAL_FILE request, tagged with upload
     * ids fetched first. It returns the requestAsync handle, or null if the ids are missing or the
     * listener path yields none.
     */
    @Override
    public Response uploadResourceFile(final Folder folder, final String path, final String name, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            final AtomicReference<Response> chatContentAtomicReference = new AtomicReference<>(null);
            try {
                ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "uploadResourceFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        chatContentAtomicReference.set(uploadResourceFile(folder, path, name, suppressFeed, copy, cb));
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return chatContentAtomicReference.get();
        }

        Log.d(TAG, "uploadResourceFile(), path={}, fileName={}", path, name);

        // The holder starts out with no ids, and generateUploadFileFeed is the only place here
        // that fills it.
        UploadIds ids = new UploadIds();
        // The ids are read as soon as this call returns. The upload request goes out only if both
        // ids are already non-empty at that point.
        generateUploadFileFeed(ids);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", ids.uploadId, ids.uploadFileId);
        if( !StringUtils.isEmpty(ids.uploadId) && !StringUtils.isEmpty(ids.uploadFileId ))  {

            // Unlike the CREATE_FILE requests, no feature check or extra flag is applied here.
            Request request = new Request("UPLOAD_ORIGINAL_FILE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.binder.getObjectId());
            request.setFlag(true);

            request.put("path", path);
            request.put("name", (name == null) ? "" : name);
            // uploadId carries the value that generateUploadFileFeed read from upload_feed_id.
            request.put("upload_id", ids.uploadId);
            request.put("upload_file_id", ids.uploadFileId);

            if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
                request.put("custom_info", content.getOldCustomInfo());
            }

            if (folder != null) {
                request.setParentId(folder.getId());
            }

            request.putParam("supress_feed", suppressFeed);

            Log.i(TAG, "uploadResourceFile(), req={}", request);

            return this.client.requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response response, String error) {
                    handleCreateFileResponse(response, cb);
                }
            });
        }
        else {
            // Returns null without calling the callback, so a caller that relies only on cb
            // receives no result.
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return  null;
        }
    }

    /**
     * Same flow as the path variant, but the source is a Uri, which must be non-null. The Uri is
     * checked and logged before the listener detour, so that happens on both passes.
     */
    @Override
    public Response uploadResourceFile(final Folder folder, final Uri uri, final String name, final boolean suppressFeed, final ChatContent content, final Callback<Document2> cb) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (uri == null) {
            throw new IllegalArgumentException("invalid uri!");
        }

        Log.d(TAG, "uploadResourceFile: uri={}, fileName={}", uri, name);

        if(contentListener != null && content == null){
            ChatContentImpl chatContentImpl = new ChatContentImpl();
            chatContentImpl.setType(ChatContent.ChatContentType.File);
            final AtomicReference<Response> chatContentAtomicReference = new AtomicReference<>(null);
            try {
                ChatContent copy = chatContentImpl.clone();
                this.contentListener.onCreateCustomChatContent(chatContentImpl, (success, customInfo) -> {
                    Log.i("Geotagging", "uploadResourceFile(), result={}, customInfo={}", success, customInfo);
                    if(success){
                        ((ChatContentImpl) copy).setOldCustomInfo(customInfo);
                        ((ChatContentImpl) copy).setUpdating(true);
                        chatContentAtomicReference.set(uploadResourceFile(folder, uri, name, suppressFeed, copy, cb));
                    } else if(cb != null){
                        cb.onError(403, "user cancelled");
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return chatContentAtomicReference.get();
        }

        UploadIds ids = new UploadIds();
        generateUploadFileFeed(ids);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", ids.uploadId, ids.uploadFileId);
        // TextUtils.isEmpty is used here and StringUtils.isEmpty in the path variant; both treat
        // null and "" as empty.
        if( !TextUtils.isEmpty(ids.uploadId) && !TextUtils.isEmpty(ids.uploadFileId ))  {

            Request request = new Request("UPLOAD_ORIGINAL_FILE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.binder.getObjectId());
            request.setFlag(true);

            // The Uri's string form is sent as the path.
            request.put("path", uri.toString());
            request.put("name", (name == null) ? "" : name);
            request.put("upload_id", ids.uploadId);
            request.put("upload_file_id", ids.uploadFileId);

            if (content != null && content.isUpdating() && !TextUtils.isEmpty(content.getOldCustomInfo())) {
                request.put("custom_info", content.getOldCustomInfo());
            }

            if (folder != null) {
                request.setParentId(folder.getId());
            }
            request.putParam("supress_feed", suppressFeed);
            // Sent only by the Uri variant; the path variant has no such parameter.
            request.putParam("use_file_descriptor", true);

            Log.i(TAG, "uploadResourceFile(), req={}", request);

            return this.client.requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response response, String error) {
                    handleCreateFileResponse(response, cb);
                }
            });
        } else {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return  null;
        }
    }

    /**
     * Sends GET_UPLOAD_FEED_ID for the current board and copies the two ids from a successful
     * reply into the given holder. A null holder is logged and nothing is sent. There is no board
     * check here, so binder must already be set.
     */
    @Override
    public void generateUploadFileFeed(final UploadIds ids) {
        if (ids == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }

        Request request = new Request("GET_UPLOAD_FEED_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "generateUploadFileFeed(), req={}", request);

        // The holder is written only from this reply callback. Callers see filled ids only once
        // the reply has been delivered.
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String error) {
                // Only a SUCCESS reply with data touches the holder. Any other reply leaves both
                // fields as they were.
                if(response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        // The server's upload_feed_id is stored as uploadId, and upload_file_id as
                        // uploadFileId.
                        ids.uploadId = data.getString("upload_feed_id");
                        ids.uploadFileId = data.getString("upload_file_id");
                    }
                }
            }
        });
    }

    /**
     * Turns a CREATE_FILE or upload reply into a callback call. SUCCESS leads to onCompleted with
     * a Document2 or null, ERROR leads to onError, and any other status calls neither.
     */
    private void handleCreateFileResponse(Response response, Callback<Document2> cb) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);;

        Response.ResponseStatus status = response.getStatus();
        if (status == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            Document2 document = null;
            if (data != null) {
                String id = null;
                // The file id may come as a list or as a plain string. A non-empty file_id list
                // uses the first item's item_id, for example [{"item_id":"f1"}] gives "f1".
                // Otherwise file_id is read as a string.
                List<ResponseData> items = data.getList("file_id");
                if (items != null && !items.isEmpty()) {
                    ResponseData item = items.get(0);
                    // A null first item leaves id null, which leads to a null document below.
                    if (item != null) {
                        id = item.getString("item_id");
                    }
                } else {
                    id = data.getString("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                // A Document2 is built only for a non-empty id. Otherwise onCompleted still runs,
                // with null, so a SUCCESS reply without a usable id still counts as completion.
                if (!StringUtils.isEmpty(id)) {
                    document = new Document2();
                    document.setId(id);
                    // The board is read when the reply arrives, so a setBinder call made while the
                    // request was in flight changes the object id set here.
                    document.setObjectId(this.binder.getObjectId());
                }
            }

            if (cb != null) {
                cb.onCompleted(document);
            }
        } else if (status == Response.ResponseStatus.ERROR) {
            if (cb != null) {
                cb.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

}
