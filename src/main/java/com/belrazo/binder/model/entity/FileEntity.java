package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * A file as the page view opens it: a Document2 whose first page is a PageEntity.
 */
public class FileEntity extends Document2 {

    /**
     * An uploaded document, as opposed to the binder's other kinds of file (a link, a whiteboard,
     * a web note, a location): its type is "file" or unset.
     */
    public static boolean isStandardFile(BinderFile file) {
        if (file == null) {
            return false;
        }
        String type = file.getString("type");
        return StringUtils.isEmpty(type) || "file".equals(type);
    }

    @Override
    public PageEntity getFirstPage() {
        BinderPage first = super.getFirstPage();
        if (first == null) {
            return null;
        }
        PageEntity page = new PageEntity();
        page.setId(first.getId());
        page.setObjectId(first.getObjectId());
        return page;
    }
}
