/*
 * Exposes one binder page's stored properties through BaseEntity's typed getters, each keyed by a
 * property name such as "width" or "page_tags". Referenced objects come back as new handles of
 * Document2, BinderFile or SignatureFile, or as a cached UserInfo, carrying the stored id plus
 * this entity's objectId. The four download methods start asynchronous property retrievals. Each
 * one uses its own path field as a pending marker: the field is set to a random UUID before
 * retrieveProperty is called and cleared only when the reply succeeds.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.core.PropertyCallback;
import com.belrazo.util.Log;

import app.config.sdk.protocol.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderPage extends BaseEntity {
    /**
     * Each path field stays empty until its download method runs, then holds that call's UUID
     * until a successful reply resets it to null; while it is set, further calls to that download
     * method do nothing.
     */
    private String originalImagePath;
    private String thumbnailPath;
    private String backgroundPath;
    private String vectorPath;

    // cached fields
    private UserInfo creator;

    public String getVectorPath() {
        return super.getString("vector_path");
    }

    public long getVector() {
        return super.getLong("vector");
    }

    public String getVectorUrl() {
        return super.getString("vector_url");
    }

    public long getWidth() {
        return super.getLong("width");
    }

    public boolean hasElements() {
        // Depends on getElementsCount, so a stored count of 0 or a missing count gives false.
        return getElementsCount() > 0;
    }

    public boolean hasOriginalImage() {
        return super.getBoolean("has_original_image");
    }

    public boolean hasThumbnail() {
        return super.getBoolean("has_thumbnail");
    }

    /**
     * To return whether the page is deleted.
     *
     * @return True if the page has been deleted, false, otherwise.
     */
    public boolean isDeleted(){
        return super.getBoolean("is_deleted");
    }

    public boolean isGifPage() {
        // A page with no original_resource id gets a null handle here and is never a GIF; the
        // content type must equal "image/gif" exactly.
        BinderFile file = getOriginalResource();
        return file != null && StringUtils.equals("image/gif", file.getContentType());
    }

    public boolean isTypedPage() {
        int pageType = getPageType();
        // Only page types 30, 40 and 70 qualify; type 80 is tested separately by isSpecialPage and
        // is not a typed page.
        return pageType == 30 || pageType == 40 || pageType == 70;
    }

    public boolean isSpecialPage() {
        return 80 == getPageType();
    }

    public boolean isServerPage() {
        return super.getBoolean("is_server_page");
    }

    public boolean isOriginalImageExist() {
        return super.getBoolean("original_image_exist");
    }

    public String getBackgroundPath() {
        return super.getString("background_path");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public UserInfo getCreator() {
        String creatorId = super.getString("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            // The cached object is replaced only when it is absent or its id differs from the
            // stored one; an empty stored id clears the cache, so the method returns null.
            if (creator == null || !StringUtils.equals(creator.getId(), creatorId)) {
                creator = new UserInfo(objectId, creatorId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public String getName() {
        return super.getString("name");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getBackground() {
        return super.getLong("background");
    }

    public String getBinderId() {
        return super.getString("binder_id");
    }

    public int getCommentsCount() {
        // The stored long is cast to int, so a value outside the int range wraps around instead of
        // being clamped.
        return (int) super.getLong("comments_count");
    }

    public String getDescription() {
        return super.getString("description");
    }

    public int getElementsCount() {
        return (int) super.getLong("elements_count");
    }

    /**
     * Reads the same "file" id as getSignatureFile and getDocument; each call returns a new
     * handle, or null when the id is empty.
     */
    public Document2 getFile() {
        String fileId = super.getString("file");
        if (StringUtils.isNotEmpty(fileId)) {
            Document2 file = new Document2();
            file.setId(fileId);
            file.setObjectId(objectId);
            return file;
        }
        return null;
    }

    public long getHeight() {
        return super.getLong("height");
    }

    public String getOriginalResourceName() {
        return super.getString("original_resource_name");
    }

    public BinderFile getOriginalResource() {
        String fileId = super.getString("original_resource");
        if (StringUtils.isNotEmpty(fileId)) {
            BinderFile file = new BinderFile();
            file.setId(fileId);
            file.setObjectId(objectId);
            return file;
        }
        return null;
    }

    public Map<String, String> getPageTags() {
        Map<String, String> pageTags = new HashMap<>();
        // page_tags holds a JSON object as a string; for example {"a":"1"} yields the map {a=1},
        // and an empty or missing string yields an empty map.
        String tags = super.getString("page_tags");
        if (!StringUtils.isEmpty(tags)) {
            try {
                JSONObject jsonObject = new JSONObject(tags);
                Iterator<String> it = jsonObject.keys();
                if (it != null) {
                    while (it.hasNext()) {
                        String key = it.next();
                        // If getString throws, for example on a value that is not a string, the
                        // loop stops and the caught exception leaves the map holding only the
                        // entries added so far.
                        pageTags.put(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pageTags;
    }

    public int getPositionCommentsCount() {
        return (int) super.getLong("position_comments_count");
    }

    public long getRotate() {
        return super.getLong("rotate");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    @Override
    public String toString() {
        // Appends the page type and width:height to the base text, for example " pageType=30
        // size=(800:600)".
        return super.toString() + " pageType=" + getPageType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }

    public SignatureFile getSignatureFile() {
        String fileId = super.getString("file");
        if (StringUtils.isNotEmpty(fileId)) {
            SignatureFile file = new SignatureFile();
            file.setId(fileId);
            file.setObjectId(objectId);
            return file;
        }
        return null;
    }

    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }

    public long getThumbnail() {
        return super.getLong("thumbnail");
    }

    public int getPageType() {
        return super.getInt("page_type");
    }

    public String getUrl() {
        return super.getString("url");
    }

    public String getVectorResourceName() {
        return super.getString("vector_resource_name");
    }

    public void downloadBackgroundPath(final PropertyListener listener) {
        Log.d("BinderPage", "downloadBackgroundPath()");

        // A second call made while a retrieval is pending does nothing, so that call's listener is
        // never attached to any reply.
        if (StringUtils.isEmpty(backgroundPath)) {
            backgroundPath = UUID.randomUUID().toString();
            super.retrieveProperty("background_path", backgroundPath, new PropertyCallback("background_path", listener) {
                @Override
                public void onReply(Response response, String statusUrl) {
                    Log.d("BinderPage", "downloadBackgroundPath() response={}", response);
                    // The base callback runs first, so the listener is handled before the marker
                    // is cleared; a failed reply leaves the marker set.
                    super.onReply(response, statusUrl);
                    if (response.isSuccess()) {
                        // Reset so the property can be retrieved again.
                        backgroundPath = null;
                    }
                }
            });
        }
    }

    public void downloadOriginalImage(final PropertyListener listener) {
        // Follows the same pending-marker pattern as downloadBackgroundPath, keyed on
        // "original_image_path".
        if (StringUtils.isEmpty(originalImagePath)) {
            originalImagePath = UUID.randomUUID().toString();
            super.retrieveProperty("original_image_path", originalImagePath, new PropertyCallback("original_image_path", listener) {
                @Override
                public void onReply(Response response, String statusUrl) {
                    super.onReply(response, statusUrl);
                    if (response.isSuccess()) {
                        // Reset so the property can be retrieved again.
                        originalImagePath = null;
                    }
                }
            });
        }
    }

    public void downloadThumbnail(final PropertyListener listener) {
        // Follows the same pending-marker pattern, keyed on "thumbnail_path".
        if (StringUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.retrieveProperty("thumbnail_path", thumbnailPath, new PropertyCallback("thumbnail_path", listener) {
                @Override
                public void onReply(Response response, String statusUrl) {
                    super.onReply(response, statusUrl);
                    if (response.isSuccess()) {
                        // Reset so the property can be retrieved again.
                        thumbnailPath = null;
                    }
                }
            });
        }
    }

    public void downloadVector(final PropertyListener listener) {
        // Follows the same pending-marker pattern, keyed on "vector_path".
        if (StringUtils.isEmpty(vectorPath)) {
            vectorPath = UUID.randomUUID().toString();
            super.retrieveProperty("vector_path", vectorPath, new PropertyCallback("vector_path", listener) {
                @Override
                public void onReply(Response response, String statusUrl) {
                    super.onReply(response, statusUrl);
                    if (response.isSuccess()) {
                        // Reset so the property can be retrieved again.
                        vectorPath = null;
                    }
                }
            });
        }
    }

    /**
     * The file the page belongs to.
     */
    public Document2 getDocument() {
        // Returns null when the page has no "file" id; otherwise it builds a new handle that
        // shares this page's objectId.
        String fileId = getString("file");
        if (StringUtils.isEmpty(fileId)) {
            return null;
        }
        Document2 document = new Document2();
        document.setId(fileId);
        document.setObjectId(objectId);
        return document;
    }

    public int getPageCount() {
        Document2 document = getDocument();
        // A page with no file counts as a single page; otherwise the count comes from the file's
        // own getPageCount.
        return document == null ? 1 : document.getPageCount();
    }
}
