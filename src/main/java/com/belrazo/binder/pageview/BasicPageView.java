package com.belrazo.binder.pageview;

import android.content.Context;

/**
 * The plain page view of page type 1 (a blank page); it builds its content itself.
 */
public class BasicPageView extends AbstractPageView {

    public BasicPageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
