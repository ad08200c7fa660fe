package com.belrazo.binder.ui.files.list;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Told when a page preview in a page grid is tapped, or its check box changes in selection mode.
 */
public interface OnPreviewClickListener {
    void onPreviewCheckedChanged(BinderPage page, boolean checked);

    void onPreviewClick(BinderPage page);
}
