package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.TodoReference;

import java.util.List;

/**
 * The names of what a to-do or transaction has attached.
 */
public final class AttachmentUtils {

    private AttachmentUtils() {
    }

    /**
     * The name of the file, page or folder the reference points at; "" when it points at none.
     */
    public static String getName(TodoReference reference) {
        return reference == null ? "" : nameOf(reference.getReferences());
    }

    /**
     * The name of the first file or page the reference list holds; "" when it holds none.
     */
    public static String getFileName(ReferenceFileList reference) {
        return reference == null ? "" : nameOf(reference.getEntities());
    }

    private static String nameOf(List<BaseEntity> references) {
        if (references == null || references.isEmpty()) {
            return "";
        }
        BaseEntity target = references.get(0);
        String name = null;
        if (target instanceof Document2) {
            name = ((Document2) target).getName();
        } else if (target instanceof BinderPage) {
            name = ((BinderPage) target).getName();
        } else if (target instanceof Folder) {
            name = ((Folder) target).getName();
        }
        return name != null ? name : "";
    }

    public static String getAttachmentName(BinderPage page) {
        if (page == null) {
            return "";
        }
        String name = page.getName();
        return name != null ? name : "";
    }
}
