/*
 * Gives the text a folder is shown under: its name, or "" when the folder or its name is null.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Folder;

/**
 * The name a folder is shown under.
 */
public final class FolderNames {

    private FolderNames() {
    }

    public static String getName(Folder folder) {
        if (folder == null) {
            return "";
        }
        String name = folder.getName();
        return name != null ? name : "";
    }
}
