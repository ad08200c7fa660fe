package com.belrazo.binder.pageview;

import android.content.Context;

/**
 * Makes the view that shows a page of the given page type; null when the type has none.
 */
public abstract class PageViewFactory {
    public abstract AbstractPageView createPageView(Context ctx, int type);
}
