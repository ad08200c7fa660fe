package com.belrazo.binder.common.pageview.list;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;

/**
 * The view of a page that lists items; it builds its content itself.
 */
public class ListPageView extends AbstractPageView {

    public ListPageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
