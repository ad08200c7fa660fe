package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Board view over stored properties read through the BaseEntity getters. Related entities are
 * built from stored ids, not loaded here.
 */
public class Board extends BaseEntity {
    /**
     * The cached wrappers below are rebuilt only when the stored id differs from the cached one,
     * so repeated getter calls return the same instance.
     */
    private Feed lastFeed;

    private BoardUser selfMember;
    private BoardUser owner;
    private BoardUser selfBoardUser;
    private UserBoard userBoard;

    /**
     * The stored long is narrowed to int, so values beyond the int range wrap.
     */
    public int getAssignToMeTodoCount() {
        return (int) super.getLong("assign_to_me_todo_count");
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }
    /**
     * To get all members of current board.
     *
     * @return The list of all board users.
     */
    public List<BoardUser> getMembers() {
        return fetchMembers(false);
    }

    /**
     * @param activeOnly to indicate whether members with role 100 are skipped
     * @return the list of boardUser.
     */
    public List<BoardUser> fetchMembers(boolean activeOnly) {
        // Members are added from the reply callback, not before return. The list stays empty until
        // that callback runs.
        final List<BoardUser> members = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.addParam("property", "users");

        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String statusUrl) {
                // A reply that is not a success adds nothing and reports no error to the caller.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<ResponseData> responseData = response.getData().getList("users");
                    if (responseData != null) {
                        for (ResponseData item : responseData) {
                            String memId = item.getString("id");
                            // Duplicate ids in the reply are kept once, and the first occurrence
                            // wins.
                            if (findMemberById(members, memId) != null) {
                                continue;
                            }
                            BoardUser mem = new BoardUser();
                            mem.setId(memId);
                            mem.setObjectId(objectId);
                            // With activeOnly set, entries whose role is 100 are left out. Without
                            // it, every unique id is kept.
                            if (activeOnly && mem.getStatus() == 100) {
                                continue;
                            }
                            members.add(mem);
                        }
                    }
                }
            }
        });
        return members;
    }

    /**
     * To get the name of current board.
     *
     * @return The name of current board.
     */
    public String getName() {
        return super.getString("name");
    }

    /** The key people join the board's meet (or personal room) with. */
    public String getMeetSessionKey() {
        return super.getString("meet_session_key");
    }

    /** The link people join the board's meet with. */
    public String getMeetUrl() {
        return super.getString("meet_url");
    }

    /**
     * To get the owner of current board.
     *
     * @return The owner of current board.
     */
    public BoardUser getOwner() {
        // Never returns null: an empty or missing owner id yields a fresh BoardUser with no id on
        // each call.
        String ownerId = super.getString("owner");
        if (!StringUtils.isEmpty(ownerId)) {
            if (owner == null || !StringUtils.equals(owner.getId(), ownerId)) {
                owner = new BoardUser();
                owner.setId(ownerId);
                owner.setObjectId(objectId);
            }
        } else {
            owner = new BoardUser();
        }
        return owner;
    }

    /**
     * To get the tags associated with current board.
     *
     * @return The tags associated with current board.
     */
    public List<KeyValueEntry> getTags() {
        // Entries are added from the reply callback, so the list starts empty. Any reply carrying
        // data is used and its status is not checked.
        final List<KeyValueEntry> tags = new ArrayList<>();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.addParam("property", "tags");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String statusUrl) {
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

    /**
     * To get the created by me todos.
     *
     * @return The created by me todos.
     */
    public List<TodoItem> getCreatedByMeTodos() {
        List<TodoItem> todos = new ArrayList<>();
        List<String> ids = super.getStringList("created_by_me_todo");
        if (ids != null) {
            for (String id : ids) {
                TodoItem todo = new TodoItem3();
                todo.setId(id);
                todo.setObjectId(objectId);
                todos.add(todo);
            }
        }
        return todos;
    }

    /**
     * To get the board description.
     *
     * @return The Board description.
     */
    public String getDescription() {
        return super.getString("description");
    }

    /**
     * To return the email address of this board.
     *
     * @return The Board Email Address.
     */
    public String getEmailAddress() {
        return super.getString("email_address");
    }

    /**
     * @return the feed which is last feed in this board.
     */
    public Feed getLastFeed() {
        // Same caching rule as getOwner: never null, and an empty id gives a fresh Feed with no
        // id.
        String lastFeedId = super.getString("last_feed");
        if (!StringUtils.isEmpty(lastFeedId)) {
            if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), lastFeedId)) {
                lastFeed = new Feed();
                lastFeed.setId(lastFeedId);
                lastFeed.setObjectId(objectId);
            }
        } else {
            lastFeed = new Feed();
        }
        return lastFeed;
    }

    /**
     * @return the member count of this board.
     */
    public int getMembersCount() {
        return (int) super.getLong("members_count");
    }

    /**
     * To get the Assign To Me ToDos of the board.
     *
     * @return The Assign To Me ToDos.
     */
    public List<TodoItem> getAssignToMeTodos() {
        List<TodoItem> todos = new ArrayList<>();
        List<String> ids = super.getStringList("assign_to_me_todo");
        if (ids != null) {
            for (String id : ids) {
                TodoItem todo = new TodoItem3();
                todo.setId(id);
                todo.setObjectId(objectId);
                todos.add(todo);
            }
        }
        return todos;
    }

    /**
     * Retrieve the BoardUser of the login user on the board.
     *
     * @return The BoardUser object of the login user on the board, or null if there is none.
     */
    public BoardUser getSelfBoardUser() {
        // Unlike getOwner, an empty id clears the cached wrapper and returns null.
        String id = super.getString("self_board_user");
        if (!StringUtils.isEmpty(id)) {
            if (selfBoardUser == null || !StringUtils.equals(selfBoardUser.getId(), id)) {
                selfBoardUser = new BoardUser();
                selfBoardUser.setId(id);
                selfBoardUser.setObjectId(objectId);
            }
        } else {
            selfBoardUser = null;
        }
        return selfBoardUser;
    }

    /**
     * Retrieve the member entry of the login user on the board.
     *
     * @return The BoardUser object of the login user on the board, or null if there is none.
     */
    public BoardUser getSelfMember() {
        // Same rule as getSelfBoardUser: an empty id clears the cache and gives null.
        String selfMemberId = super.getString("self_member");
        if (!StringUtils.isEmpty(selfMemberId)) {
            if (selfMember == null || !StringUtils.equals(selfMember.getId(), selfMemberId)) {
                selfMember = new BoardUser();
                selfMember.setId(selfMemberId);
                selfMember.setObjectId(objectId);
            }
        } else {
            selfMember = null;
        }
        return selfMember;
    }

    /**
     * Get how many delegate feeds pending currently
     */
    public int getPendingDelegateFeedCount() {
        return (int) super.getLong("pending_delegate_feed_count");
    }

    /**
     * To get the total size of this board.
     *
     * @return The total size
     */
    public long getTotalSize() {
        return super.getLong("total_size");
    }

    /**
     * @return The UserBoard which associated to current Board.
     */
    public UserBoard getUserBoard() {
        // The UserBoard is keyed by the current user's id, not this board's object id. An empty
        // stored id yields a fresh UserBoard, never null.
        String userBoardId = super.getString("user_board");
        if (!StringUtils.isEmpty(userBoardId)) {
            if (userBoard == null || !StringUtils.equals(userBoard.getId(), userBoardId)) {
                userBoard = new UserBoard();
                userBoard.setId(userBoardId);
                userBoard.setObjectId(client.getSdkVersion());
            }
        } else {
            userBoard = new UserBoard();
        }
        return userBoard;
    }

    /**
     *
     * @return True if board is an anonymous board, false, otherwise.
     */
    public boolean isAnonymousBoard() {
        return super.getBoolean("is_anonymous_board");
    }

    /**
     * To get whether the board is conversation board or not.
     *
     * @return True if conversation board, false, otherwise.
     */
    public boolean isConversation() {
        return super.getBoolean("isconversation");
    }

    /**
     * To return whether the board has been deleted.
     *
     * @return True if the Board has been deleted, false, otherwise.
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * Requires a conversation with exactly two members, so a conversation with 3 members returns
     * false.
     */
    public boolean isOneOnOne() {
        return isConversation() && getMembersCount() == 2;
    }
    /**
     * To determine whether it is a locked board.
     *
     * @return True if the Board is a locked board, false, otherwise.
     */
    public boolean isLocked() {
        return super.getBoolean("is_locked");
    }

    /**
     * Determine whether owner delegate feature is enabled on the board.
     *
     * @return True is Owner Delegate is enabled on the board, false, otherwise.
     */
    public boolean isOwnerDelegateEnabled() {
        return super.getBoolean("is_owner_delegate_enabled");
    }

    /**
     * Determine whether owner delegate feature is enabled on the board.
     *
     * @return True if Owner Delegate is enabled on the board, false, otherwise.
     */
    public boolean isOwnerDelegateOn() {
        // Reads the same key as isOwnerDelegateEnabled, so both always return the same value.
        return super.getBoolean("is_owner_delegate_enabled");
    }

    /**
     * To determine whether it is a personal room.
     *
     * @return True if it is a personal room, false, otherwise.
     */
    public boolean isPersonalRoom() {
        return super.getBoolean("is_personal_room");
    }

    /**
     * Always 0 here, whatever is stored under updated_time.
     */
    public long getUpdatedTime() {
        return 0;
    }

    /**
     * Linear scan that returns the first id match. A null or empty list gives null.
     */
    private BoardUser findMemberById(List<BoardUser> members, String id) {
        if (members != null && !members.isEmpty()) {
            for (BoardUser member : members) {
                if (StringUtils.equals(member.getId(), id)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Access types of 200 and above count as high, so 199 does not.
     */
    public boolean isHighAccess() {
        return getAccessType() >= 200;
    }

    public String getBoardId() {
        return objectId;
    }

    public void setBoardId(String boardId) {
        setObjectId(boardId);
    }

    /**
     * The token of a binder opened through a view link; requests for it go with the token.
     */
    private String viewToken;

    public void setViewToken(String token) {
        this.viewToken = token;
    }

    public String getViewToken() {
        return viewToken;
    }

    public BoardUser getMember() {
        return getSelfMember();
    }

    public BoardUser getPrimaryMember() {
        return getSelfMember();
    }

    public UserBoard getSelf() {
        return getUserBoard();
    }

    public int getMemberCount() {
        return getMembersCount();
    }

    public String getSessionKey() {
        return getString("session_key");
    }

    public boolean hasOwnerDelegate() {
        return isOwnerDelegateOn();
    }

    public boolean isDelegateRequired() {
        return isOwnerDelegateEnabled();
    }

    public boolean isDirect() {
        return isOneOnOne();
    }

    /** Its meet can be locked by the host (MEET_LOCK): a meet's binder. */
    public boolean isLockEnabled() {
        return getBoolean("is_meet");
    }

    public boolean isRestricted() {
        return getBoolean("is_restricted");
    }

    public void setBinderId(String binderId) {
        setObjectId(binderId);
    }

    public UserBoard getBinder() {
        return getUserBoard();
    }

    public long getLastModifiedTime() {
        return getLong("updated_time");
    }
}
