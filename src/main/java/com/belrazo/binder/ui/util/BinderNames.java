/*
 * Gives the name a binder is shown under, turning a missing binder or a missing name into an empty
 * string.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * The name a binder is shown under.
 */
public final class BinderNames {

    private BinderNames() {
    }

    public static String getBinderName(UserBoard binder) {
        if (binder == null) {
            return "";
        }
        String name = binder.getName();
        return name != null ? name : "";
    }
}
