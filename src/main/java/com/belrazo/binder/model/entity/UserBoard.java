package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.PropertyCallback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Per-user view of a board. Cacheable values live in AtomicReferences, where null means "not
 * loaded yet".
 */
public class UserBoard extends BaseEntity {
    private ThumbnailFile binder;
    private TeamCategory category;

    private String coverPath;

    private BinderFile meetRecord;

    /**
     * boardId, innerBoardId and meetCache cache on first read whatever cacheEnabled2 says, and
     * clearCache leaves them alone. Only their setters replace them.
     */
    private AtomicReference<String> boardId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();
    private AtomicReference<Long> lastFeedTimestamp = new AtomicReference<>();
    private AtomicReference<String> meetTopic = new AtomicReference<>();
    private AtomicReference<Boolean> meetCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetStartedCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetEndedCache = new AtomicReference<>();
    private AtomicReference<Long> meetEndTime = new AtomicReference<>();
    private AtomicReference<Long> meetStartTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTime = new AtomicReference<>();
    private AtomicReference<BoardUser> ownerCache = new AtomicReference<>();
    private AtomicReference<String> meetSessionKey = new AtomicReference<>();
    private AtomicReference<Integer> totalMembers = new AtomicReference<>();
    private AtomicReference<List<BoardUser>> membersCache = new AtomicReference<>();

    /**
     * When false, the cached getters read the stored property on every call and ignore their cache
     * fields.
     */
    private boolean cacheEnabled2 = false;

    public UserBoard() {
    }

    /**
     * A stored null stays uncached, so the property is read again on the next call.
     */
    private String getInnerBoardId() {
        if (innerBoardId.get() == null) {
            innerBoardId.set(super.getString("inner_board_id"));
        }
        return innerBoardId.get();
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public String getCoverPath() {
        return super.getString("cover_path");
    }

    public long getBoardTotalSignatures() {
        return super.getLong("board_total_signatures");
    }

    public int getTotalTodos() {
        return (int) super.getLong("total_todos");
    }

    public long getUserBoardWaitingSignatures() {
        return super.getLong("user_board_waiting_signatures");
    }

    /**
     * Matches the API_MXCallFlag tag by name only, while isUCMeet also requires its value to be
     * "true". Tags come from getTags, which adds them from a reply callback.
     */
    public boolean hasMxCallTag() {
        List<KeyValueEntry> tags = getTags();
        if (tags != null) {
            for (KeyValueEntry entry : tags) {
                if (entry != null && "API_MXCallFlag".equals(entry.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBusinessLibrary() {
        return super.getBoolean("is_business_library");
    }

    public boolean isConversation() {
        return super.getBoolean("isconversation");
    }

    /**
     * Uses total_members, which may be cached. Exactly 2 members counts.
     */
    public boolean isOneOnOne() {
        return isConversation() && getTotalMembers() == 2;
    }

    public boolean isExternal() {
        // Requires both that the session allows external boards and that the board flag is set.
        return AppSession.getInstance().isExternalAllowed() && super.getBoolean("is_external");
    }

    public boolean isJbhMeet() {
        return super.getBoolean("is_jbh_meet");
    }

    public boolean isMeet() {
        // Caches on first read even with cacheEnabled2 off. setMeet can override the cached value
        // or reset it with null.
        if (this.meetCache.get() == null) {
            this.meetCache.set(super.getBoolean("is_meet"));
        }
        return this.meetCache.get();
    }

    public boolean isMeetEnded() {
        if (cacheEnabled2) {
            if (meetEndedCache.get() == null)
                meetEndedCache.set(super.getBoolean("is_meet_ended"));
            return meetEndedCache.get();
        }
        return super.getBoolean("is_meet_ended");
    }

    public boolean isMeetStarted() {
        if (cacheEnabled2){
            if (meetStartedCache.get() == null)
                meetStartedCache.set(super.getBoolean("is_meet_started"));
            return meetStartedCache.get();
        }
        return super.getBoolean("is_meet_started");
    }

    public boolean isMuted() {
        // Push notification level 20 counts as muted, and any other level does not.
        return getPushNotificationLevel() == 20;
    }

    public boolean isOrgPublicBoard() {
        return super.getBoolean("is_org_public_board");
    }

    public boolean isOwner() {
        return super.getBoolean("is_owner");
    }

    public boolean isRecurringMeet() {
        return super.getBoolean("is_recurring_meet");
    }

    public boolean isRestricted() {
        return super.getBoolean("is_restricted");
    }

    /**
     * Clearing on every toggle keeps values cached before caching was switched off from being
     * served once it is switched back on.
     */
    public void setCacheEnabled2(boolean enabled) {
        cacheEnabled2 = enabled;
        clearCache();
    }

    public boolean isHighAccess() {
        return getAccessType() >= 200;
    }

    /**
     * Resets every cache that cacheEnabled2 controls. Each one is reloaded on its next read.
     */
    public void clearCache() {
        lastFeedTimestamp.set(null);
        meetTopic.set(null);
        meetStartedCache.set(null);
        meetEndedCache.set(null);
        meetStartTime.set(null);
        meetEndTime.set(null);
        scheduledStartTime.set(null);
        scheduledEndTime.set(null);
        ownerCache.set(null);
        meetSessionKey.set(null);
        totalMembers.set(null);
        membersCache.set(null);
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }

    public String getAgenda() {
        return super.getString("meet_agenda");
    }

    public TeamCategory getCategory() {
        String categoryId = super.getString("category");
        if (!StringUtils.isEmpty(categoryId)) {
            if (category == null || !StringUtils.equals(category.getId(), categoryId)) {
                category = new TeamCategory();
                category.setId(categoryId);
                category.setObjectId(objectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public String getMeetUrl() {
        return super.getString("meet_url");
    }
    /**
     * To get the user board name. If the user board is a meet and has the meet topic, the user
     * board
     * name will be the meet topic, otherwise its own name.
     *
     * @return The name of current user board.
     */
    public String getName() {
        // A meet with a non-empty topic shows the topic. Otherwise, including when the topic is
        // empty, the stored name is used.
        if (isMeet()) {
            String meetTopic = getMeetTopic();
            if (!TextUtils.isEmpty(meetTopic)) {
                return meetTopic;
            }
        }

        return super.getString("name");
    }

    public BoardUser getOwner() {
        // With caching on, the first owner found is kept until clearCache or setCacheEnabled2
        // runs.
        if (cacheEnabled2) {
            if (ownerCache.get() == null)
                ownerCache.set(getBinder().getOwner());
            return ownerCache.get();
        } else {
            return getBinder().getOwner();
        }
    }

    public List<KeyValueEntry> getTags() {
        final List<KeyValueEntry> tags = new ArrayList<>();

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());

        // Shadows the field: the tags request and each tag use the inner board id, not this user
        // board's object id.
        String objectId = getInnerBoardId();
        request.setObjectId(objectId);
        request.addParam("property", "tags");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String statusUrl) {
                // Any reply carrying data is used and its status is not checked. Tags are added
                // only when this callback runs.
                if (response.hasData()) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> responseData = data.getList("tags");
                        if (responseData != null) {
                            for (ResponseData item : responseData) {
                                KeyValueEntry tag = new KeyValueEntry();
                                tag.setId(item.getString("id"));
                                tag.setObjectId(objectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });

        return tags;
    }

    public int getUnreadFeedCount() {
        return (int) super.getLong("feed_unread_count");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * Overrides the lazily loaded board_id. Passing null makes the next getBoardId read the stored
     * value again.
     */
    public void setBoardId(String boardId) {
        this.boardId.set(boardId);
    }

    public String getBoardId() {
        if (boardId.get() == null) {
            boardId.set(super.getString("board_id"));
        }
        return boardId.get();
    }

    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    public boolean isUCMeet() {
        List<KeyValueEntry> tags = getTags();
        if (tags != null) {
            for (KeyValueEntry entry : tags) {
                // String.equals is case-sensitive, so values like "TRUE" or "1" do not qualify.
                if (entry != null && "API_MXCallFlag".equals(entry.getName()) && Boolean.TRUE.toString().equals(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ThumbnailFile getBinder() {
        String binderId = getInnerBoardId();
        if (StringUtils.isNotEmpty(binderId)) {
            // Compared by object id, since this wrapper is keyed by the inner board id and no id
            // is set on it here.
            if (binder == null || !StringUtils.equals(binder.getObjectId(), binderId)) {
                binder = new ThumbnailFile();
                binder.setObjectId(binderId);
            }
        } else {
            // Never null: an empty inner board id gives a fresh ThumbnailFile on each call.
            binder = new ThumbnailFile();
        }
        return binder;
    }

    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    public long getLastFeedTimestamp() {
        if (cacheEnabled2) {
            if (lastFeedTimestamp.get() == null)
                lastFeedTimestamp.set(super.getLong("last_feed_timestamp"));
            return lastFeedTimestamp.get();
        } else {
            return super.getLong("last_feed_timestamp");
        }
    }

    public long getMeetEndTime() {
        if (cacheEnabled2) {
            if (meetEndTime.get() == null)
                meetEndTime.set(super.getLong("meet_end_time"));
            return meetEndTime.get();
        } else {
            return super.getLong("meet_end_time");
        }
    }

    /**
     * With caching on, the list instance from the first getMembers call is kept and reused until
     * the cache is cleared.
     */
    public List<BoardUser> getMembers() {
        if (cacheEnabled2) {
            if (membersCache.get() == null)
                membersCache.set(getBinder().getMembers());
            return membersCache.get();
        } else {
            return getBinder().getMembers();
        }
    }

    public BinderFile getMeetRecordResource() {
        final String objectId = getInnerBoardId();
        // Read from the inner board object with an empty id argument. An empty result clears the
        // cached wrapper and returns null.
        String meetRecordId = client.buildQuery(objectId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(meetRecordId)) {
            if (meetRecord == null || !StringUtils.equals(meetRecord.getId(), meetRecordId)) {
                meetRecord = new BinderFile();
                meetRecord.setId(meetRecordId);
                meetRecord.setObjectId(objectId);
            }
        } else {
            meetRecord = null;
        }
        return meetRecord;
    }

    public long getMeetStartTime() {
        if (cacheEnabled2) {
            if (meetStartTime.get() == null)
                meetStartTime.set(super.getLong("meet_start_time"));
            return meetStartTime.get();
        } else {
            return super.getLong("meet_start_time");
        }
    }

    public String getMeetTopic() {
        if (cacheEnabled2) {
            if (meetTopic.get() == null)
                meetTopic.set(super.getString("meet_topic"));
            return meetTopic.get();
        } else {
            return super.getString("meet_topic");
        }
    }

    public int getTotalMembers() {
        if (cacheEnabled2) {
            // total_members is a long narrowed to int before it is cached.
            if (totalMembers.get() == null)
                totalMembers.set((int) super.getLong("total_members"));
            return totalMembers.get();
        } else {
            return (int) super.getLong("total_members");
        }
    }

    public int getPushNotificationLevel() {
        return super.getInt("push_notification_level");
    }

    public int getTotalOpenTodos() {
        return (int) super.getLong("total_open_todos");
    }

    public String getMeetOriginalBoardId() {
        return super.getString("meet_original_board_id");
    }

    /**
     * The copy shares this object id but takes its id from original_recurrent_meet_userboard. No
     * cached values or cache setting carry over.
     */
    public com.belrazo.binder.model.entity.UserBoard copyForRecurrence() {
        com.belrazo.binder.model.entity.UserBoard userBoard = new com.belrazo.binder.model.entity.UserBoard();
        userBoard.setObjectId(getObjectId());
        userBoard.setId(super.getString("original_recurrent_meet_userboard"));
        return userBoard;
    }

    public String getRrule() {
        return super.getString("rrule");
    }

    public long getScheduledEndTime() {
        if (cacheEnabled2) {
            if (scheduledEndTime.get() == null)
                scheduledEndTime.set(super.getLong("scheduled_end_time"));
            return scheduledEndTime.get();
        } else {
            return super.getLong("scheduled_end_time");
        }
    }

    public long getScheduledStartTime() {
        if (cacheEnabled2) {
            if (scheduledStartTime.get() == null)
                scheduledStartTime.set(super.getLong("scheduled_start_time"));
            return scheduledStartTime.get();
        } else {
            return super.getLong("scheduled_start_time");
        }
    }

    public String getMeetSessionKey() {
        if (cacheEnabled2) {
            if (meetSessionKey.get() == null)
                meetSessionKey.set(super.getString("meet_session_key"));
            return meetSessionKey.get();
        } else {
            return super.getString("meet_session_key");
        }
    }

    /**
     * Only read while cacheEnabled2 is on. Null makes the next read load the stored value, and
     * clearCache also resets it.
     */
    public void setLastFeedTimestamp(Long lastFeedTimestamp) {
        this.lastFeedTimestamp.set(lastFeedTimestamp);
    }

    public int getAssignToMeTodoCount() {
        Board board = getBinder();
        if (board != null) {
            return board.getAssignToMeTodoCount();
        }
        return 0;
    }

    /**
     * Setting null makes the next isMeet read is_meet again.
     */
    public void setMeet(Boolean meet) {
        this.meetCache.set(meet);
    }

    public void downloadCoverPath(final PropertyListener listener) {
        if (StringUtils.isEmpty(coverPath)) {
            coverPath = UUID.randomUUID().toString();
            super.retrieveProperty("cover_path", coverPath, new PropertyCallback("cover_path", listener) {
                @Override
                public void onReply(Response response, String statusUrl) {
                    super.onReply(response, statusUrl);
                    if (response.isSuccess()) {
                        // Reset so the property can be retrieved again.
                        coverPath = null;
                    }
                }
            });
        }
    }

    public void setInnerBoardId(String innerBoardId) {
        this.innerBoardId.set(innerBoardId);
    }

    /**
     * Clear unread badge for current board.
     *
     * @param callback : The Callback to get the status
     */
    public void clearUnreadBadge(final Callback<Void> callback) {
        // Handle public board.
        if (isOrgPublicBoard()) {
            // Public org boards are cleared through PublicBoard and return here, so the request
            // below is never sent for them.
            PublicBoard pb = PublicBoard.fromBinder(this);
            pb.clearUnreadBadge(callback);
            return;
        }

        Request request = new Request("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        // The request targets this object id and names this user board by its id.
        request.addParam("userboard_id", this.id);

        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String statusUrl) {
                // A null callback is allowed on both paths. Failures pass on the reply's error
                // code and message.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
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

    public UserBoard(String objectId, String id) {
        super(objectId, id);
    }

    public String getBinderId() {
        return getBoardId();
    }

    public Board getBoard() {
        Board board = new Board();
        board.setObjectId(getBoardId());
        return board;
    }

    public long getActualStartTime() {
        return getMeetStartTime();
    }

    public long getActualEndTime() {
        return getMeetEndTime();
    }

    public long getStartTime() {
        return getScheduledStartTime();
    }

    public long getEndTime() {
        return getScheduledEndTime();
    }

    public String getExternalId() {
        return getString("external_id");
    }

    public int getMemberCount() {
        return getTotalMembers();
    }

    public String getSessionKey() {
        return getMeetSessionKey();
    }

    public int getType() {
        return getInt("type");
    }

    public boolean isEnded() {
        return isMeetEnded();
    }

    /**
     * A meet under way: SessionUtils offers to join a concluded session (isStartingSoon).
     */
    public boolean isConcluded() {
        return isMeetInProgress();
    }

    /**
     * A meet not over: SessionUtils offers to start an open session not under way (isOpenSession).
     */
    public boolean isOpen() {
        return !isMeetEnded();
    }

    public boolean isMeetInProgress() {
        return isMeetStarted() && !isMeetEnded();
    }

    public boolean isScheduled() {
        return getScheduledStartTime() > 0;
    }

    public boolean isRecurring() {
        return isRecurringMeet();
    }

    public boolean isDeleted() {
        return getBoolean("is_deleted");
    }

    public boolean isDirect() {
        return isOneOnOne();
    }

    public boolean isJoined() {
        return getBoolean("is_joined");
    }

    public boolean isOwnedByMe() {
        return isOwner();
    }

    public boolean isWaitingRoomEnabled() {
        return getBoolean("is_waiting_room_enabled");
    }

    public String getDescription() {
        return getString("description");
    }

    public String getOrgId() {
        return getString("org_id");
    }

    public UserBoard getUserBoard() {
        return this;
    }

    /**
     * The user whose entry for the binder this is.
     */
    public String getUserId() {
        return objectId;
    }

    public boolean hasAppSubscription() {
        return getBoolean("has_app_subscription");
    }

    public boolean isMeetJoinable() {
        return isMeetInProgress();
    }
}
