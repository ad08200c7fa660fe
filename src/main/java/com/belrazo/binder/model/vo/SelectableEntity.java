/*
 * Copies a UserInfo's id and objectId into a new object that adds checked, selected and hidden
 * flags for list selection. All three flags start false.
 */
package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserInfo;

public class SelectableEntity extends UserInfo {
    private boolean checked;
    private boolean selected;
    private boolean hidden;

    /**
     * Only id and objectId are taken from entity, which must not be null.
     */
    public SelectableEntity(UserInfo entity) {
        super.setId(entity.getId());
        super.setObjectId(entity.getObjectId());
    }

    public boolean getChecked() {
        return this.checked;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
