package com.belrazo.binder.common.pageview.document;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;

/**
 * The view of a page of a document, audio or video file; it builds its content itself.
 */
public class DocumentPageView extends AbstractPageView {

    public DocumentPageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
