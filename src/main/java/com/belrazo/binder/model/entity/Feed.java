/*
 * Models one binder feed item over core properties read through the inherited getters. Other
 * entities it mentions are built on demand by the private entity() helper, or by the id-list
 * loops, from an id property and given this feed's objectId. No lookup happens, so each call
 * returns a fresh object that carries only ids. The cached flag switches the type, time, actor and
 * comment getters to setter-supplied values, which lets a local feed render before the core knows
 * it. Upload state and progress come only from setters, whatever the flag.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a binder's feed (a message, a file, a to-do, a meet, a sign-up or a transaction
 * event). objectId is the binder, id the feed. The objects a feed is about are properties
 * holding their ids, read as entities of the same binder.
 *
 * A feed made with new Feed(true) is local (a message still uploading): its type, times,
 * comment, members and upload state come from the setters instead of the core.
 */
public class Feed extends BaseEntity {
    /**
     * True for a local feed. Read by the type, time, actor and comment getters to choose setter
     * values over core properties.
     */
    private boolean cached;
    /**
     * Holds the last feed type. For a core feed it is overwritten on every getFeedType() call, so
     * a value given to setFeedType() there is lost at the next read.
     */
    private int feedTypeCache;
    private long createdTimeCache;
    private long updatedTimeCache;
    private CommentEntry commentCache;
    /**
     * Actor given by setSelfMember(). Only used while cached is true, and only when not null.
     */
    private BoardUser selfMember;
    /**
     * Never read from the core: stays 0 until setUploadState() is called, for local and core feeds
     * alike.
     */
    private int uploadState;
    private float uploadProgress;
    /**
     * Sticky once set: a later read that finds board_id empty still returns the binder remembered
     * here.
     */
    private String markedBinderId;

    public Feed() {
        // A no-arg feed is a core feed, so its getters read properties instead of the cache
        // fields.
        this(false);
    }

    public Feed(boolean cached) {
        this.cached = cached;
    }

    /**
     * Builds a core feed (cached false) bound to feed id and binder objectId. No properties are
     * fetched here; the getters read them when called.
     */
    public static Feed create(String id, String objectId) {
        Feed feed = new Feed();
        feed.setId(id);
        feed.setObjectId(objectId);
        return feed;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Same flag as isCached(): a local feed is the one waiting for its upload to finish.
     */
    public boolean isPendingFeed() {
        return cached;
    }

    /**
     * The offline marker and other feeds without an id stand for no item in the core.
     */
    public boolean isPlaceholder() {
        // StringUtils.isEmpty makes both a null id and "" count as a placeholder.
        return StringUtils.isEmpty(id);
    }

    public void setFeedType(int feedType) {
        this.feedTypeCache = feedType;
    }

    public int getFeedType() {
        // A core feed refreshes the cache field from feed_type on each call. A local feed returns
        // whatever setFeedType() stored, or 0 if it was never set.
        if (!cached) {
            feedTypeCache = getInt("feed_type");
        }
        return feedTypeCache;
    }

    public int getType() {
        return getFeedType();
    }

    public int getMessageType() {
        return getFeedType();
    }

    public int getActivityType() {
        return getFeedType();
    }

    public int getSubType() {
        // Always read from the core, even for a local feed, since no setter or cache exists for
        // it.
        return getInt("sub_type");
    }

    public int getSecondaryType() {
        return getSubType();
    }

    public void setCreatedTime(long createdTime) {
        this.createdTimeCache = createdTime;
    }

    public long getCreatedTime() {
        // Same pattern as getFeedType(): core feeds re-read created_time into the cache, and local
        // feeds keep the setter value.
        if (!cached) {
            createdTimeCache = getLong("created_time");
        }
        return createdTimeCache;
    }

    public long getTimestamp() {
        return getCreatedTime();
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTimeCache = updatedTime;
    }

    public long getUpdatedTime() {
        if (!cached) {
            updatedTimeCache = getLong("updated_time");
        }
        return updatedTimeCache;
    }

    public String getSequence() {
        // Turns the numeric sequence into text. For example, a sequence of 42 becomes "42".
        return String.valueOf(getFeedSequence());
    }

    public long getFeedSequence() {
        return getLong("sequence");
    }

    public String getIdentifier() {
        return id;
    }

    public String getMessageId() {
        return id;
    }

    /**
     * The feed's binder; a mention or bookmark (an item of the user) names it as its board_id, kept once read (a
     * mention removed in the core, whose row stays listed, still names its binder).
     */
    public String getBinderId() {
        // Example: board_id "B7" on the first call sets markedBinderId to "B7". A later call where
        // it reads empty still returns "B7". A feed that never had board_id returns objectId.
        String boardId = getString("board_id");
        if (StringUtils.isNotEmpty(boardId)) {
            markedBinderId = boardId;
        }
        return markedBinderId == null ? objectId : markedBinderId;
    }

    public String getBoardId() {
        // Unlike getBinderId(), this ignores board_id and always returns the feed's own binder.
        return objectId;
    }

    public Board getBoard() {
        // A new Board holding only the binder id, made on each call.
        Board board = new Board();
        board.setObjectId(objectId);
        return board;
    }

    public UserBoard getBinder() {
        // Null when user_board is empty. Otherwise a UserBoard with that id in this binder.
        return entity("user_board", new UserBoard());
    }

    public UserBoard getFeedInfo() {
        return getBinder();
    }

    public String getBoardName() {
        return getString("board_name");
    }

    public String getUserId() {
        return client == null ? null : client.getSdkVersion();
    }

    public String getAccessToken() {
        return getString("access_token");
    }

    public boolean isRead() {
        return getBoolean("is_read");
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    public boolean isDeleted() {
        return getBoolean("is_deleted");
    }

    public boolean isHidden() {
        return getBoolean("is_hidden");
    }

    public boolean isFeedReadOnly() {
        return getBoolean("is_read_only");
    }

    public boolean isEditable() {
        return getBoolean("is_editable");
    }

    public boolean isPersonal() {
        return getBoolean("is_personal");
    }

    public boolean isPending() {
        return getBoolean("is_pending");
    }

    public boolean isCommitted() {
        return getBoolean("is_committed");
    }

    public boolean isActive() {
        return getBoolean("is_active");
    }

    public boolean isArchived() {
        return getBoolean("is_archived");
    }

    public boolean isDeletion() {
        return getBoolean("is_deletion");
    }

    // actor and target

    public void setSelfMember(BoardUser member) {
        this.selfMember = member;
    }

    public BoardUser getActorInfo() {
        // A local feed uses the member given by setSelfMember(). If none was set, it falls back to
        // the actor property like a core feed does.
        if (cached && selfMember != null) {
            return selfMember;
        }
        // Null when the actor property is empty. All the actor aliases below return this same
        // result.
        return entity("actor", new BoardUser());
    }

    public BoardUser getActor() {
        return getActorInfo();
    }

    public BoardUser getCreator() {
        return getActorInfo();
    }

    public BoardUser getOwner() {
        return getActorInfo();
    }

    public BoardUser getBoardUser() {
        return getActorInfo();
    }

    public BoardUser getRelatedEntity() {
        return getActorInfo();
    }

    public UserInfo getUserInfo() {
        return getActorInfo();
    }

    public UserInfo getIntegrationActor() {
        // Read as a BoardUser but returned typed as UserInfo, which BoardUser therefore extends.
        return entity("integration_actor", new BoardUser());
    }

    public Bot getBot() {
        return entity("bot", new Bot());
    }

    public BoardUser getTargetUser() {
        return entity("target", new BoardUser());
    }

    public BoardUser getTargetMember() {
        return getTargetUser();
    }

    public BoardUser getAssignee() {
        return entity("assignee", new BoardUser());
    }

    public BoardUser getApprover() {
        return entity("approver", new BoardUser());
    }

    public List<BoardUser> getMembers() {
        // Builds one BoardUser per id in members, each bound to this binder. A missing list gives
        // an empty list, never null.
        List<BoardUser> members = new ArrayList<>();
        List<String> ids = getStringList("members");
        if (ids != null) {
            for (String memberId : ids) {
                BoardUser member = new BoardUser();
                member.setId(memberId);
                member.setObjectId(objectId);
                members.add(member);
            }
        }
        return members;
    }

    public List<BoardUser> getMemberList() {
        return getMembers();
    }

    public List<BoardUser> getFeedMembers() {
        return getMembers();
    }

    public int getMemberCount() {
        // Rebuilds the whole member list only to count it. For example, members ["u1","u2"] gives
        // 2, and a missing list gives 0.
        return getMembers().size();
    }

    // comments

    public void setComment(CommentEntry comment) {
        this.commentCache = comment;
    }

    public CommentEntry getComment() {
        // Mirrors getActorInfo(): a comment given by setComment() wins only on a local feed, and
        // only when it is not null.
        if (cached && commentCache != null) {
            return commentCache;
        }
        return entity("comment", new CommentEntry());
    }

    public CommentEntry getCommentEntry() {
        return getComment();
    }

    public CommentEntry getContent() {
        return getComment();
    }

    public CommentEntry getTextComment() {
        return getComment();
    }

    public CommentEntry getFileComment() {
        return getComment();
    }

    public CommentEntry getTodoComment() {
        return getComment();
    }

    public CommentEntry getTodoCommentEntry() {
        return getComment();
    }

    public CommentEntry getPageComment() {
        return getComment();
    }

    public CommentEntry getFlowComment() {
        return getComment();
    }

    public CommentEntry getBoardComment() {
        return getComment();
    }

    public boolean isPageComment() {
        // True only when both a page id and a comment are present. On a local feed with a set
        // comment, the page property alone decides.
        return getPage() != null && getComment() != null;
    }

    public String getEditedText() {
        CommentEntry comment = getComment();
        // Null when there is no comment. Otherwise the comment's text, which may come from the
        // local cache.
        return comment == null ? null : comment.getText();
    }

    // pages and files

    public BinderPage getPage() {
        // Null when the page property is empty. The attachment aliases below return this same
        // page.
        return entity("page", new BinderPage());
    }

    public BinderPage getAttachment() {
        return getPage();
    }

    public BinderPage getAttachmentForTodo() {
        return getPage();
    }

    public List<BinderPage> getPages() {
        // Same id-list pattern as getMembers(): each page id becomes a BinderPage of this binder,
        // and a missing list gives an empty list.
        List<BinderPage> pages = new ArrayList<>();
        List<String> ids = getStringList("pages");
        if (ids != null) {
            for (String pageId : ids) {
                BinderPage page = new BinderPage();
                page.setId(pageId);
                page.setObjectId(objectId);
                pages.add(page);
            }
        }
        return pages;
    }

    public int getViewedPageCount() {
        return getInt("viewed_page_count");
    }

    public BinderFile getFile() {
        // Null when the file property is empty. getDocument() reads the same property but as a
        // Document2.
        return entity("file", new BinderFile());
    }

    public boolean hasFile() {
        // Tests only that the file property holds an id. Nothing about the file itself is loaded.
        return getFile() != null;
    }

    public BinderFile getPreviewFile() {
        return getFile();
    }

    public BinderFile getFlowFile() {
        return getFile();
    }

    public BinderFile getPreview() {
        return entity("preview", new BinderFile());
    }

    public Document2 getDocument() {
        return entity("file", new Document2());
    }

    public List<Document2> getFiles() {
        // Ids in files become Document2 objects of this binder. getFileCount() rebuilds this list
        // each time it counts.
        List<Document2> files = new ArrayList<>();
        List<String> ids = getStringList("files");
        if (ids != null) {
            for (String fileId : ids) {
                Document2 file = new Document2();
                file.setId(fileId);
                file.setObjectId(objectId);
                files.add(file);
            }
        }
        return files;
    }

    public int getFileCount() {
        return getFiles().size();
    }

    public List<Document2> getDeletedFiles() {
        List<Document2> files = new ArrayList<>();
        // Same pattern over deleted_files. Each entry still carries the binder id, so callers can
        // address the removed file.
        List<String> ids = getStringList("deleted_files");
        if (ids != null) {
            for (String fileId : ids) {
                Document2 file = new Document2();
                file.setId(fileId);
                file.setObjectId(objectId);
                files.add(file);
            }
        }
        return files;
    }

    public List<BinderFile> getResources() {
        List<BinderFile> files = new ArrayList<>();
        // Unlike getFiles(), resources are built as BinderFile rather than Document2.
        List<String> ids = getStringList("resources");
        if (ids != null) {
            for (String fileId : ids) {
                BinderFile file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(objectId);
                files.add(file);
            }
        }
        return files;
    }

    public BinderFile getEmailResource() {
        return entity("email_resource", new BinderFile());
    }

    /**
     * The pages and files the feed carries, pages first.
     */
    public List<BaseEntity> getItems() {
        // Example: pages ["p1"] and files ["f1","f2"] give [p1, f1, f2]. With neither list
        // present, the result is empty.
        List<BaseEntity> items = new ArrayList<>();
        items.addAll(getPages());
        items.addAll(getFiles());
        return items;
    }

    public String getFileName() {
        return getString("file_name");
    }

    public String getNewFileName() {
        return getString("new_file_name");
    }

    public String getNewName() {
        // Alias of getNewFileName(). getAttachmentName() also reads new_file_name, while
        // getMovedFileName() reads file_name.
        return getNewFileName();
    }

    public String getAttachmentName() {
        return getNewFileName();
    }

    public String getMovedFileName() {
        return getFileName();
    }

    public String getFolderName() {
        return getString("folder_name");
    }

    public String getFolderId() {
        return getString("folder");
    }

    public String getDestination() {
        return getString("destination");
    }

    public String getTitle() {
        return getString("title");
    }

    /** The feed's web link; null when it has none (the core reads a missing one as empty), as the callers test. */
    public String getLink() {
        return StringUtils.defaultIfEmpty(getString("link"), null);
    }

    public long getSize() {
        return getLong("size");
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    // 10 uploading, 30 done, 40 failed (FeedManager sets it from the FILE_UPLOAD event)
    public int getUploadState() {
        return uploadState;
    }

    public void setUploadProgress(float uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public float getUploadProgress() {
        return uploadProgress;
    }

    public ReferenceFileList getReferenceFileList() {
        // Null when reference_file is empty. Every attachment alias below returns this same
        // ReferenceFileList.
        return entity("reference_file", new ReferenceFileList());
    }

    public ReferenceFileList getReferenceFile() {
        return getReferenceFileList();
    }

    public ReferenceFileList getFileList() {
        return getReferenceFileList();
    }

    public ReferenceFileList getFileInfo() {
        return getReferenceFileList();
    }

    public ReferenceFileList getAttachmentInfo() {
        return getReferenceFileList();
    }

    public ReferenceFileList getAttachmentSource() {
        return getReferenceFileList();
    }

    public ReferenceFileList getAttachmentHolder() {
        return getReferenceFileList();
    }

    public boolean isAttachmentRemoved() {
        return getBoolean("is_attachment_removed");
    }

    public boolean isAttachmentUpdated() {
        return getBoolean("is_attachment_updated");
    }

    public TodoReference getTodoReference() {
        return entity("todo_reference", new TodoReference());
    }

    public TodoReference getAttachmentRef() {
        return getTodoReference();
    }

    public TodoReference getReference() {
        return getTodoReference();
    }

    // to-dos

    public TodoItem3 getTodo() {
        return entity("todo", new TodoItem3());
    }

    public TodoItem3 getBinderTodo() {
        return getTodo();
    }

    public TodoItem3 getTodoItem3() {
        return getTodo();
    }

    public TodoItem2 getTodoItem() {
        return entity("todo", new TodoItem2());
    }

    public TodoItem2 getTodoItem2() {
        return getTodoItem();
    }

    public TodoItem2 getFlowTodo() {
        return getTodoItem();
    }

    /** The flow the feed is about: its to-do's, else its transaction (its own flow, base object type 80). */
    public TodoItem2 getFlow() {
        TodoItem2 todo = getTodoItem();
        return todo != null ? todo : entity("transaction", new TodoItem2());
    }

    public TodoItem2 getFlowTarget() {
        return getTodoItem();
    }

    public TodoItem2 getRelatedObject() {
        return getTodoItem();
    }

    public boolean isTodo() {
        return getTodo() != null;
    }

    public boolean isTodoFeed() {
        return isTodo();
    }

    public boolean isFlowFeed() {
        TodoItem2 todo = getTodoItem();
        return todo != null && todo.isFlowTodo();
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }

    // e-sign

    public SignatureFile getSignatureFile() {
        return entity("signature", new SignatureFile());
    }

    public SignatureFile getSignature() {
        return getSignatureFile();
    }

    public SignatureFile getOriginalSignatureFile() {
        return entity("original_signature", new SignatureFile());
    }

    public SignatureSignee getSignee() {
        return entity("signee", new SignatureSignee());
    }

    public SignatureSignee getSignatureInfo() {
        return getSignee();
    }

    /**
     * The signee this feed is about has submitted.
     */
    public boolean isSigned() {
        SignatureSignee signee = getSignee();
        // False when there is no signee property, as well as when the signee has not submitted.
        return signee != null && signee.isSubmitted();
    }

    /**
     * The signed-in user is a signee of the file and has not submitted yet.
     */
    public boolean isSignPending() {
        SignatureFile file = getSignatureFile();
        // Goes through the signature file rather than the signee property: no file, or no signee
        // of the user on it, means nothing is pending.
        SignatureSignee mine = file == null ? null : file.getMySignee();
        return mine != null && !mine.isSubmitted();
    }

    public boolean isMySignature() {
        SignatureSignee signee = getSignee();
        // Each step guards against null. A missing signee or actor gives false rather than an
        // exception.
        return signee != null && signee.getActor() != null && signee.getActor().isMyself();
    }

    // meets

    public UserBoard getMeet() {
        // The meet is read from the session property as a UserBoard.
        return entity("session", new UserBoard());
    }

    public boolean hasMeet() {
        return getMeet() != null;
    }

    public UserBoard getMeetDetail() {
        return getMeet();
    }

    /** The meet's time as the feed texts show it (FeedMessages puts it into a text). */
    public String getMeetingTime() {
        return com.belrazo.binder.ui.util.DateFormatUtil.formatTime(getLong("meet_time"));
    }

    public long getMeetStartTime() {
        return getLong("meet_start_time");
    }

    public long getMeetEndTime() {
        return getLong("meet_end_time");
    }

    public boolean isMeetStarted() {
        return getBoolean("is_meet_started");
    }

    public boolean isMeetScheduled() {
        return getBoolean("is_meet_scheduled");
    }

    public boolean isMeetDeleted() {
        return getBoolean("is_meet_deleted");
    }

    public long getRecordingStartTime() {
        return getLong("recording_start_time");
    }

    public long getRecordingEndTime() {
        return getLong("recording_end_time");
    }

    public String getRecordingUrl() {
        return getString("recording_url");
    }

    // transactions

    public Task getTransaction() {
        return entity("transaction", new Task());
    }

    public List<Task.TaskStep> getTaskSteps() {
        Task transaction = getTransaction();
        // With no transaction, returns a new empty list, so callers can iterate without a null
        // check.
        return transaction == null ? new ArrayList<Task.TaskStep>() : transaction.getSteps();
    }

    public List<Task.ActionLog> getActionLogs() {
        List<Task.ActionLog> logs = new ArrayList<>();
        // Same id-list pattern: each log id becomes a Task.ActionLog of this binder.
        List<String> ids = getStringList("action_logs");
        if (ids != null) {
            for (String logId : ids) {
                Task.ActionLog log = new Task.ActionLog();
                log.setId(logId);
                log.setObjectId(objectId);
                logs.add(log);
            }
        }
        return logs;
    }

    public int getActionType() {
        return getInt("action_type");
    }

    public int getApprovalStatus() {
        return getInt("approval_status");
    }

    /**
     * A transaction is active while its status is 10 (as Task.isMyTurn reads it); any other status
     * of an existing transaction is finished.
     */
    public boolean isTransactionCompleted() {
        Task transaction = getTransaction();
        // Example: status 10 gives false, status 20 gives true, and a feed with no transaction
        // property gives false.
        return transaction != null && transaction.getStatus() != 10;
    }

    public boolean isStepsRequired() {
        return getBoolean("is_steps_required");
    }

    public JSONObject getTransactionJson() {
        // Parses the stored string anew on each call, so every caller gets its own JSONObject.
        String json = getString("transaction_json");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON is treated like a missing value and gives null, so callers handle
            // only one failure case.
            return null;
        }
    }

    public JSONObject getTransactionContent() {
        return getTransactionJson();
    }

    /**
     * The entity of this binder whose id is in the property, or null when the property is empty.
     */
    private <T extends BaseEntity> T entity(String key, T entity) {
        // Shared by all single-entity getters. It fills the entity that was passed in, or drops it
        // and returns null when the property is empty.
        String entityId = getString(key);
        if (StringUtils.isEmpty(entityId)) {
            return null;
        }
        entity.setId(entityId);
        // Binding to this feed's objectId keeps the referenced entity in the same binder as the
        // feed.
        entity.setObjectId(objectId);
        return entity;
    }
}
