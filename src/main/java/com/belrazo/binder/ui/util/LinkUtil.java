package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.core.vcard.MediaFileInfo;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.BinderSdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** The web address of a link page (type 60), to copy; null for other pages. */
    public static String getCopyableAddress(BinderPage page) {
        return page != null && page.getPageType() == 60 ? page.getUrl() : null;
    }

    /** Image-like pages turn; link, typed (web note, form) and special pages do not. */
    public static boolean isRotatable(BinderPage page) {
        return page != null && page.getPageType() != 60 && !page.isTypedPage() && !page.isSpecialPage();
    }

    public static boolean hasPages(List<BinderPage> pages) {
        return pages != null && !pages.isEmpty();
    }

    /** The number shown after "Page" for a page (its sequence); empty for other entities. */
    public static String getEntityLabel(BaseEntity entity) {
        return entity instanceof BinderPage ? String.valueOf(((BinderPage) entity).getSequence()) : "";
    }

    /**
     * The link a shared location goes by: a geo: address of the picked place (its tags), else the snapshot's name.
     */
    public static String getLocationLink(MediaFileInfo.GeoFileInfo geo, Context context) {
        Map<String, String> tags = geo.attributes;
        if (tags == null || tags.get("latitude") == null || tags.get("longitude") == null) {
            return geo.path != null ? new File(geo.path).getName() : null;
        }
        return "geo:" + tags.get("latitude") + "," + tags.get("longitude");
    }

    /** The pages' web addresses, in order; empty for no pages. */
    public static List<String> toLinks(List<BinderPage> pages) {
        List<String> links = new ArrayList<>();
        if (pages != null) {
            for (BinderPage page : pages) {
                links.add(getUrl(page));
            }
        }
        return links;
    }

    /** A page with content of its own to show or download; a link page (type 60) has none. */
    public static boolean canPreview(BinderPage page) {
        return page != null && page.getPageType() != 60;
    }

    public static void copyLink(String link) {
        if (link != null) {
            ClipboardUtil.copyText(BinderSdkManager.getAppContext(), link);
        }
    }
}
