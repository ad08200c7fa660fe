/*
 * Specialises UserBoard for an organisation's public board, where the object id doubles as the
 * organisation id. Ownership and follow state come from stored flags, unread state combines
 * inherited timestamps with the board's last feed, and clearUnreadBadge sends an
 * UPDATE_ORG_PUBLIC_BOARD request and reports the reply through an optional callback.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import com.belrazo.binder.account.Callback;
import java.util.UUID;

public class PublicBoard extends UserBoard {

    public PublicBoard(String orgId, String boardId) {
        super(orgId, boardId);
    }

    public static PublicBoard fromBinder(UserBoard userBoard) {
        // Builds a new instance from just the object id and id of the given board.
        return new PublicBoard(userBoard.getObjectId(), userBoard.getId());
    }

    public String getOrgId() {
        return objectId;
    }

    @Override
    public boolean isOwner() {
        return getBoolean("is_board_owner");
    }

    public boolean isFollowing() {
        return getBoolean("is_follow");
    }

    public boolean hasUnread() {
        // Reports unread only when the last access predates the last feed and that feed is not
        // marked read; a missing board or feed yields false.
        if (getAccessedTime() < getLastFeedTimestamp()) {
            Board board = getBinder();
            if (board != null) {
                Feed feed = board.getLastFeed();
                if (feed != null) {
                    return !feed.isRead();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOrgPublicBoard() {
        return true;
    }

    @Override
    public void clearUnreadBadge(final Callback<Void> callback) {
        Request req = new Request("UPDATE_ORG_PUBLIC_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // Addressed with client.getSdkVersion() as object id and this board's id as item id, with
        // accessed_time sent as 0.
        req.setObjectId(client.getSdkVersion());
        req.setItemId(getId());
        req.setParam("accessed_time", Long.valueOf(0L));
        client.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response res, String reqId) {
                if (res.getStatus() == Response.ResponseStatus.SUCCESS) {
                    // The callback may be null; success passes null as the result and failure
                    // forwards the reply's error code and message.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorMessage());
                    }
                }
            }
        });
    }

    public boolean hasInnerBoard() {
        return !StringUtils.isEmpty(getString("inner_board_id"));
    }

    public boolean hasUnreadFeeds() {
        return hasUnread();
    }
}
