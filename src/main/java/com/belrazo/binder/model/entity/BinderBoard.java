/*
 * Wraps a board record reached through the SDK client and reads its name, cover, times, sequence
 * and subscription flags as properties by key. The last feed is looked up through the client under
 * the inner board id. It is kept in feedCache, so repeated calls return the same Feed while that
 * id is unchanged. loadCover runs one asynchronous cover download at a time. The coverLoading flag
 * guards it, and the reply callback clears the flag once the response is finished.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService;
import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.PropertyCallback;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class BinderBoard extends BaseEntity {
    /**
     * Last Feed handed out by getLastFeed; it is replaced when the last_feed id changes and set to
     * null when that id is empty.
     */
    private Feed feedCache;
    /**
     * True while a cover request is in flight. It stays true until a finished reply arrives, so
     * calls made in between do nothing.
     */
    private boolean coverLoading = false;

    public BinderBoard(SdkService client, String bindId, String objectId) {
        super(client, bindId, objectId);
    }

    private String getInnerBoardId() {
        return this.getString("inner_board_id");
    }

    public String getBoardId() {
        return this.getString("board_id");
    }

    public String getCoverPath() {
        return this.getString("cover_path");
    }

    public String getName() {
        return this.getString("name");
    }

    public long getUpdatedTime() {
        return this.getLong("updated_time");
    }

    public long getGroupBoardSequence() {
        return this.getLong("group_board_sequence");
    }

    public Feed getLastFeed() {
        String boardId = this.getInnerBoardId();
        // The query uses the inner board id, not this entity's own id, and the same inner id
        // becomes the feed's object id.
        String lastFeedId = this.client.buildQuery(boardId, "", "last_feed");
        if (!StringUtils.isEmpty(lastFeedId)) {
            if (this.feedCache == null || !StringUtils.equals(((BaseEntity) this.feedCache).getId(), lastFeedId)) {
                this.feedCache = new Feed();
                this.feedCache.setId(lastFeedId);
                this.feedCache.setObjectId(boardId);
            }
        } else {
            this.feedCache = null;
        }

        return this.feedCache;
    }

    public boolean hasCover() {
        return this.getBoolean("has_cover");
    }

    public void loadCover(BaseEntity.PropertyListener listener) {
        if (!this.coverLoading) {
            this.coverLoading = true;
            this.retrieveProperty("cover_path", UUID.randomUUID().toString(),
                new PropertyCallback("cover_path", listener) {
                    @Override
                    public void onReply(Response response, String requestId) {
                        super.onReply(response, requestId);
                        if (response.isFinished()) {
                            BinderBoard.this.coverLoading = false;
                        }

                    }
                });
        }
    }

    public boolean isSubscribable() {
        return !this.getBoolean("is_force_subscirbe");
    }

    public boolean hasSubscribed() {
        return this.getBoolean("has_subscribe");
    }

    @Override
    public String toString() {
        return BinderBoard.class.getSimpleName() + "{name=\'" + this.getName() + "\',binderId=\'" +
            this.getBoardId() + "\',objectId=\'" + this.getId() + "\'}";
    }
}
