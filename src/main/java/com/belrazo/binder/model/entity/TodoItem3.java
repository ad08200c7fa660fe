package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

public class TodoItem3 extends TodoItem {
    private Feed baseFeedCache;

    @Override
    public boolean equals(Object o) {
        if (super.equals(o))
            return true;

        if (o instanceof TodoItem3) {
            TodoItem3 other = (TodoItem3) o;
            return this.isMarked() == other.isMarked()
                    && org.apache.commons.lang3.StringUtils.equals(getId(), other.getId())
                    && org.apache.commons.lang3.StringUtils.equals(objectId, other.objectId);
        }
        return false;
    }

    @Override
    public String getDescription() {
        return getString("binder_id");
    }

    @Override
    public int getType() {
        return (int) getLong("type");
    }

    @Override
    public long getCreatedTime() {
        return getLong("created_time");
    }

    @Override
    public long getDueTime() {
        return getLong("due_date");
    }

    /**
     * Get the reference items of a todo. References whose original file is deleted or which
     * have no items are skipped.
     * 
     * @return the reference of the todo.
     */
    @Override
    public List<TodoReference> getAttachments() {
        List<TodoReference> references = new ArrayList<TodoReference>();
        ArrayList<String> todoReferences = getStringList("todo_references");
        if (todoReferences != null) {
            for (String id : todoReferences) {
                TodoReference reference = new TodoReference();
                reference.setId(id);
                reference.setObjectId(objectId);
                List<BaseEntity> items = reference.getReferences();
                if (!reference.isOriginalFileDeleted() &&
                        items != null && !items.isEmpty()) {
                    references.add(reference);
                }
            }
        }
        return references;
    }

    /**
     * Get the associated feed entity of todo.
     *
     * @return associated feed entity.
     */
    public Feed getBaseObjectFeed() {
        // The feed is cached in baseFeedCache. It is rebuilt only when there is no cache or StringUtils.equals
        // fails on the new id and the cached id, and the else branch sets it to null.
        String baseObjectFeed = getString("base_object_feed");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(baseObjectFeed)) {
            if (baseFeedCache == null || !org.apache.commons.lang3.StringUtils.equals(baseObjectFeed, baseFeedCache.getId())) {
                baseFeedCache = new Feed();
                baseFeedCache.setId(baseObjectFeed);
                baseFeedCache.setObjectId(objectId);
            }
        } else {
            baseFeedCache = null;
        }
        return baseFeedCache;
    }

    /**
     * Whether the item is removed or not
     * 
     * @return true if the item is removed
     */
    public boolean isDeleted() {
        return getBoolean("is_deleted");
    }

    public String getBinderId() {
        return objectId;
    }

    public long getDueDate() {
        return getDueTime();
    }
}
