/*
 * Base for to-do entries. Subclasses supply creation and due times, attachments, description and
 * type. Shared getters read the name, note, completion, ordering, reminder and sequence
 * properties. Assignee and creator become BoardUser objects cached by id and reused while the id
 * is unchanged.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public abstract class TodoItem extends BaseEntity {
    /**
     * Caches for getAssignee and getCreator; each is null when its id property is empty.
     */
    private BoardUser assigneeCache;
    private BoardUser creatorCache;
    protected Feed feedCache;

    public TodoItem() {
    }

    public abstract long getCreatedTime();

    public BoardUser getAssignee() {
        String newAssigneeId = this.getString("assignee");
        if (!StringUtils.isEmpty(newAssigneeId)) {
            // A new BoardUser is built only when the assignee id differs from the cached one, so
            // callers see the same object across calls until the item is reassigned.
            if (this.assigneeCache == null || !StringUtils.equals(((BaseEntity) this.assigneeCache).getId(), newAssigneeId)) {
                this.assigneeCache = new BoardUser();
                this.assigneeCache.setId(newAssigneeId);
                this.assigneeCache.setObjectId(this.objectId);
            }
        } else {
            this.assigneeCache = null;
        }

        return this.assigneeCache;
    }

    /**
     * Follows the same caching rule as getAssignee, read from the creator property.
     */
    public BoardUser getCreator() {
        String creatorId = super.getString("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (this.creatorCache == null || !StringUtils.equals(creatorId, ((BaseEntity) this.creatorCache).getId())) {
                this.creatorCache = new BoardUser();
                this.creatorCache.setId(creatorId);
                this.creatorCache.setObjectId(this.objectId);
            }
        } else {
            this.creatorCache = null;
        }

        return this.creatorCache;
    }

    public abstract List getAttachments();

    public abstract String getDescription();

    public abstract long getDueTime();

    public String getName() {
        return this.getString("name");
    }

    public String getNote() {
        return this.getString("note");
    }

    public boolean isCompleted() {
        return this.getBoolean("is_completed");
    }

    // Missing or malformed order numbers count as 0.
    public double getOrderNumber() {
        String order = super.getString("order_number");
        if (TextUtils.isEmpty(order)) {
            return 0.0D;
        } else {
            try {
                // Example: "2.5" gives 2.5 and "abc" gives 0.0. Double.valueOf also accepts forms
                // such as "1e3", which gives 1000.0.
                return Double.valueOf(order).doubleValue();
            } catch (NumberFormatException e) {
                return 0.0D;
            }
        }
    }

    public long getMyReminderTime() {
        return this.getLong("my_reminder_time");
    }

    public long getSequence() {
        return this.getLong("sequence");
    }

    public abstract int getType();

    public String getTodoType() {
        return this.getString("todo_type");
    }

    public boolean isMarked() {
        return this.getBoolean("is_marked");
    }

    public int getPageCount() {
        return getInt("page_count");
    }
}
