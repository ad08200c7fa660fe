/*
 * Extends a to-do item with counts, flags and a link to the object it was raised on. The base
 * object's type code picks which entity class getBaseObject builds, and getCommentCount relies on
 * that choice to decide between a page's own comment count and the stored total. getAttachments
 * resolves each stored reference id through ReferenceFileList and keeps only those whose original
 * file is not deleted and that load at least one file.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

public class TodoItem2 extends TodoItem {
    /**
     * Zero means not yet read; see getBaseObjectType.
     */
    private int baseObjectTypeCache = 0;
    private Feed feed;

    public int getTotalActions() {
        return getInt("total_actions");
    }

    public int getTotalCompletedActions() {
        return getInt("total_completed_actions");
    }

    public boolean isBookmarked() {
        return getBoolean("is_bookmarked");
    }

    @Override
    public String getDescription() {
        return getString("description");
    }

    @Override
    public int getType() {
        return getInt("type");
    }

    public boolean isFlowTodo() {
        return getBoolean("flow_is_todo");
    }

    public Feed getBaseObjectFeed() {
        String feedId = getString("base_object_feed");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(feedId)) {
            // feed is inherited. It is rebuilt only when the stored id changes and cleared when
            // the id passes StringUtils.isEmpty.
            if (feed == null || !org.apache.commons.lang3.StringUtils.equals(feedId, feed.getId())) {
                feed = new Feed();
                feed.setId(feedId);
                feed.setObjectId(objectId);
            }
        } else {
            feed = null;
        }
        return feed;
    }

    public NamedItem getLastChecklist() {
        String checklistId = getString("last_checklist");
        NamedItem item;
        // No caching here: each call with a non-empty id returns a new NamedItem, so two calls
        // never give the same instance.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(checklistId)) {
            item = new NamedItem();
            item.setId(checklistId);
            item.setObjectId(objectId);
        } else {
            item = null;
        }
        return item;
    }

    public int getChecklistCount() {
        return getInt("checklist_count");
    }

    public int getBaseObjectType() {
        // A stored type of 0 looks the same as not yet cached and is read again on each call; once
        // a non-zero value is cached it is never refreshed, even if the field later changes.
        if (baseObjectTypeCache == 0) {
            baseObjectTypeCache = getInt("base_object_type");
        }
        return baseObjectTypeCache;
    }

    public BaseEntity getBaseObject() {
        // This local shadows the inherited objectId field, so the entities below use this.objectId
        // for the owning object.
        String objectId = getString("base_object");
        if (org.apache.commons.lang3.StringUtils.isEmpty(objectId)) return null;

        BaseEntity entity = null;
        int type = getBaseObjectType();
        // Each known code from 10 to 80 in steps of 10 maps to one entity class; any other code
        // leaves entity null, as does an empty base_object id.
        if (type == 10) {
            entity = new CommentEntry();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 20) {
            entity = new BinderPage();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 30) {
            entity = new AnnotationPosition();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 40) {
            entity = new TodoItem3();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 50) {
            entity = new SignatureFile();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 60) {
            // user boards live under the current user's object
            entity = new UserBoard();
            entity.setId(objectId);
            entity.setObjectId(client.getSdkVersion());
        } else if (type == 70) {
            entity = new Document2();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        } else if (type == 80) {
            entity = new Task();
            entity.setId(objectId);
            entity.setObjectId(this.objectId);
        }
        return entity;
    }

    @Override
    public List<ReferenceFileList> getAttachments() {
        List<ReferenceFileList> refs = new ArrayList<>();
        ArrayList<String> list = getStringList("references");
        // A null list yields an empty result rather than null.
        if (list != null) {
            for (String id : list) {
                ReferenceFileList ref = new ReferenceFileList();
                ref.setId(id);
                ref.setObjectId(objectId);
                // Loading happens before the deletion check, and a reference is kept only when its
                // original file is not deleted and at least one file loaded.
                List<BaseEntity> files = ref.loadReferenceFiles();
                if (!ref.isOriginalFileDeleted()) {
                    if (files != null && !files.isEmpty()) {
                        refs.add(ref);
                    }
                }
            }
        }
        return refs;
    }

    public String getBoardId() {
        return getString("board_id");
    }

    public int getCommentCount() {
        BaseEntity baseObject = getBaseObject();
        // Builds the base object to test its class: a page reports its own comment count, and
        // every other type, or none, falls back to total_comments.
        if (baseObject instanceof BinderPage) {
            return ((BinderPage) baseObject).getCommentsCount();
        } else {
            return getTotalComments();
        }
    }

    public int getTotalComments() {
        return getInt("total_comments");
    }

    @Override
    public long getCreatedTime() {
        return getLong("created_time");
    }

    @Override
    public long getDueTime() {
        return getLong("due_date");
    }

    public String getBinderId() {
        return getBoardId();
    }

    public BaseEntity getEntity() {
        return getBaseObject();
    }

    public BaseEntity getReference() {
        return getBaseObject();
    }

    public boolean isFlagged() {
        return isMarked();
    }
}
