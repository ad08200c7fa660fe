package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;

/**
 * The name an entity is shown under (a page's name in a saved image's file name).
 */
public final class EntityUtils {

    private EntityUtils() {
    }

    public static String getName(BaseEntity entity) {
        String name = entity instanceof BinderPage ? ((BinderPage) entity).getName() : null;
        return name != null ? name : "";
    }
}
