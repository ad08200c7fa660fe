/*
 * Page view factory that creates the map-based LocationPageContainerImpl for type 90 and hands
 * every other type to the base factory.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;
import com.belrazo.binder.pageview.NativePdfPageViewFactory;

public class PageContainerFactoryImpl extends NativePdfPageViewFactory {

    @Override
    public AbstractPageView createPageView(Context ctx, int type) {
        AbstractPageView pageView;
        if (type == 90) {
            pageView = new LocationPageContainerImpl(ctx);
        } else {
            pageView = super.createPageView(ctx, type);
        }
        return pageView;
    }
}
