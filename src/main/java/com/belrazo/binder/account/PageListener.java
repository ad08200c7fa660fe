package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;

import java.util.List;

/**
 * Pages and files of the live meet session as they are added, listed, removed or fail to convert.
 */
public interface PageListener {
    void onPagesAdded(List<BinderPage> pages);

    void onPagesRemoved(List<BinderPage> pages);

    void onFileAdded(Document2 file);

    void onFileListed(Document2 file);

    void onFileRemoved(Document2 file);

    void onFileConvertFailed(Document2 file);
}
