/*
 * Holds either a Task or a Folder as an object-id and id pair, since both applyEntity overloads
 * fill primary and secondary the same way. The pair keeps no record of which kind it came from, so
 * the caller must pick toEntity or toFolder to match.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Task;

@org.parceler.Parcel
public class TaskVo extends EntityVo {

    public void applyEntity(Task data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    /**
     * Folders travel in the same form ("BinderFolderVO").
     */
    public void applyEntity(Folder data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public Folder toFolder() {
        Folder data = new Folder();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

    public Task toEntity() {
        Task data = new Task();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

}
