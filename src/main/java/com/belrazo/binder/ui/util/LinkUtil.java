package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * What a link page (a shared web address) shows.
 */
public final class LinkUtil {

    private LinkUtil() {
    }

    public static String getTitle(BinderPage page) {
        return page != null ? page.getName() : null;
    }

    public static String getUrl(BinderPage page) {
        return page != null ? page.getUrl() : null;
    }
}
