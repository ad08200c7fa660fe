/*
 * Models a comment that works in two modes. Online, the time, media path, media duration and
 * has-media getters reread the stored properties and refresh local caches. Offline, those getters
 * return values put in through the setters. The setters throw unless the entry is offline, so an
 * entry must be built with true or switched by setOffline before any set call. Actor and page
 * become BoardUser and BinderPage objects cached by id, and uploadMedia runs one asynchronous
 * media_path request at a time.
 */
package com.belrazo.binder.model.entity;

import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.PropertyCallback;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class CommentEntry extends BaseEntity {
    /**
     * Chooses between the local caches (true) and the stored properties (false) for the cached
     * getters.
     */
    private boolean offline;
    private long createdTimeCache;
    private long updatedTimeCache;
    private String mediaPathCache;
    /**
     * Request id of the media upload in flight; null or empty means no upload is running.
     */
    private String uploadingMediaId;
    private BoardUser actorCache;
    private BinderPage pageCache;
    private long mediaDurationCache;
    private boolean hasMediaCache;

    public CommentEntry() {
        this(false);
    }

    public CommentEntry(boolean offline) {
        this.offline = offline;
    }

    /**
     * Only the flag changes. After switching back online, the next getter call overwrites the
     * offline cache with the stored value.
     */
    public void setOffline(boolean aoffline) {
        if (this.offline != aoffline) {
            this.offline = aoffline;
        }

    }

    public void setCreatedTime(long createdTime) {
        if (!this.offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        } else {
            this.createdTimeCache = createdTime;
        }
    }

    public void setUpdatedTime(long updatedTime) {
        if (!this.offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        } else {
            this.updatedTimeCache = updatedTime;
        }
    }

    public void setMediaPath(String aMediaPath) {
        if (!this.offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        } else {
            this.mediaPathCache = aMediaPath;
        }
    }

    public void setHasMedia(boolean hasMedia) {
        if (!this.offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        } else {
            this.hasMediaCache = hasMedia;
        }
    }

    /**
     * Reuses actorCache while the actor id is unchanged. With no actor id, each call returns a
     * fresh BoardUser that has no id, never null.
     */
    public BoardUser getActor() {
        String actorId = this.getString("actor");
        if (StringUtils.isNotEmpty(actorId)) {
            if (this.actorCache != null && StringUtils.equals(((BaseEntity) this.actorCache).getId(), actorId)) {
                return this.actorCache;
            }

            this.actorCache = new BoardUser();
            this.actorCache.setId(actorId);
            this.actorCache.setObjectId(this.objectId);
        } else {
            this.actorCache = new BoardUser();
        }

        return this.actorCache;
    }

    public String getCustomInfo() {
        return this.getString("custom_info");
    }

    public long getCreatedTime() {
        if (!this.offline) {
            this.createdTimeCache = this.getLong("created_time");
        }

        return this.createdTimeCache;
    }

    public long getUpdatedTime() {
        if (!this.offline) {
            this.updatedTimeCache = this.getLong("updated_time");
        }

        return this.updatedTimeCache;
    }

    public String getMediaPath() {
        if (!this.offline) {
            this.mediaPathCache = this.getString("media_path");
        }

        return this.mediaPathCache;
    }

    /**
     * Caches the same way as getActor: the BinderPage is reused while the page id matches, and an
     * empty page id yields a new id-less BinderPage rather than null.
     */
    public BinderPage getPage() {
        String pageId = this.getString("page");
        if (StringUtils.isNotEmpty(pageId)) {
            if (this.pageCache != null && StringUtils.equals(((BaseEntity) this.pageCache).getId(), pageId)) {
                return this.pageCache;
            }

            this.pageCache = new BinderPage();
            this.pageCache.setId(pageId);
            this.pageCache.setObjectId(this.objectId);
        } else {
            this.pageCache = new BinderPage();
        }

        return this.pageCache;
    }

    public String getRichText() {
        return this.getString("rich_text");
    }

    public String getText() {
        return this.getString("text");
    }

    // Rounds the duration up to a whole second.
    public long getMediaDuration() {
        if (!this.offline) {
            this.mediaDurationCache = this.getLong("media_duration");
        }

        // Example: 1500 becomes ceil(1.5) times 1000 = 2000, while 3000 stays 3000 and 0 stays 0.
        // The rounded value is written back to the cache, so repeated offline calls give the same
        // result.
        this.mediaDurationCache = (long) (Math.ceil((double) this.mediaDurationCache / 1000.0D) * 1000.0D);
        return this.mediaDurationCache;
    }

    public boolean hasMedia() {
        if (!this.offline) {
            this.hasMediaCache = this.getBoolean("has_media");
        }

        return this.hasMediaCache;
    }

    public void uploadMedia(BaseEntity.PropertyListener listener) {
        // A second call while the first request is pending is ignored. The id is cleared only by a
        // finished reply.
        if (StringUtils.isEmpty(this.uploadingMediaId)) {
            this.uploadingMediaId = UUID.randomUUID().toString();
            this.retrieveProperty("media_path", this.uploadingMediaId, new PropertyCallback("media_path", listener) {
                @Override
                public void onReply(Response response, String requestId) {
                    super.onReply(response, requestId);
                    if (response.isFinished()) {
                        CommentEntry.this.uploadingMediaId = null;
                    }

                }
            });
        }
    }

    public boolean isDeleted() {
        return this.getBoolean("is_deleted");
    }

    public boolean isModified() {
        return this.getBoolean("is_modified");
    }

    public boolean isAudio() {
        return hasMedia();
    }

    public long getAudioDuration() {
        return getMediaDuration();
    }
}
