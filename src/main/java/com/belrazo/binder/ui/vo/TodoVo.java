package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

public class TodoVo {

    private String title;
    private boolean dirty = false;

    private List<String> tags;
    private int priority = 0;

    private Todo2 entity;

    public TodoVo() {

    }

    public TodoVo(Todo2 entity) {
        bind(entity);
    }

    public TodoVo(int priority) {
        this.priority = priority;
    }

    public static TodoVo of(Todo2 entity) {
        return new TodoVo(entity);
    }

    public void bind(Todo2 entity) {
        this.entity = entity;

        title = entity.getName();
        dirty = entity.isCompleted();
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDirty() {
        return !TextUtils.equals(title, getEntity().getName()) || dirty != getEntity().isCompleted();
    }

    /**
     * With no bound entity this falls back to the dirty field, which is false unless bind has run.
     */
    public boolean isCompleted2() {
        return entity != null ? entity.isCompleted() : dirty;
    }

    public Todo2 getEntity() {
        return entity;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
