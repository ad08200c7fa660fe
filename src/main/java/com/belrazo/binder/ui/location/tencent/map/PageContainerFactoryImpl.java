package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;
import com.belrazo.binder.pageview.NativePdfPageViewFactory;

public class PageContainerFactoryImpl extends NativePdfPageViewFactory {

    @Override
    public AbstractPageView createPageView(Context paramContext, int paramInt) {
        AbstractPageView localAbstractPageView;
        // Type 90 gets the map-based location view. Every other type is built by the PDF page view
        // factory.
        if (paramInt == 90) {
            localAbstractPageView = new LocationPageContainerImpl(paramContext);
        } else {
            localAbstractPageView = super.createPageView(paramContext, paramInt);
        }
        return localAbstractPageView;
    }
}
