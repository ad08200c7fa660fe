package com.belrazo.binder.common.preview;

import android.app.Activity;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.files.EntityListProvider;

/**
 * Opens a page or a file in the page viewer. The caller sets what to preview (reset, then the
 * setters) and launch opens it; anything else than a page or a file is not opened.
 */
public class PreviewLauncher {
    private static final PreviewLauncher INSTANCE = new PreviewLauncher();

    private Activity activity;
    /** Gives the annotations of the previewed page. */
    private EntityListProvider listProvider;
    private BaseEntity entity;

    public static PreviewLauncher getInstance() {
        return INSTANCE;
    }

    public void reset() {
        activity = null;
        listProvider = null;
        entity = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListProvider(EntityListProvider listProvider) {
        this.listProvider = listProvider;
    }

    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    public void launch() {
        if (activity != null && (entity instanceof BinderPage || entity instanceof Document2)) {
            ActivityLauncher.openPage(activity, null, entity);
        }
    }
}
