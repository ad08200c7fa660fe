/*
 * Describes a folder through stored fields, with getType and getFolderType reading the same
 * folder_type value.
 */
package com.belrazo.binder.model.entity;

public class Folder extends BaseEntity {
    public boolean isSignFolder() {
        // Compares the id against a fixed literal, so only a folder whose id is exactly
        // sign_folder qualifies; a null id gives false.
        return "sign_folder".equals(id);
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public String getName() {
        return getString("name");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public int getFolderType() {
        return getInt("folder_type");
    }

    public Folder getParentFolder() {
        String parentId = getString("parent");
        // Unlike Document2.getParent, nothing is cached: each call with a non-empty parent id
        // builds a new Folder, and an empty id returns null.
        Folder parent = null;
        if (!org.apache.commons.lang3.StringUtils.isEmpty(parentId)) {
            parent = new Folder();
            parent.setId(parentId);
            parent.setObjectId(objectId);
        }
        return parent;
    }

    public int getType() {
        return getFolderType();
    }
}
