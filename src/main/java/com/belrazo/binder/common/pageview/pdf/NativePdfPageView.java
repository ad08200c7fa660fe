package com.belrazo.binder.common.pageview.pdf;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;

/**
 * The view of a PDF page drawn by the device's own PDF renderer (or, with the renderer turned off
 * in the settings, by the app's PDF library); it builds its content itself.
 */
public class NativePdfPageView extends AbstractPageView {
    private final boolean useSystemRenderer;

    public NativePdfPageView(Context context) {
        this(context, true);
    }

    public NativePdfPageView(Context context, boolean useSystemRenderer) {
        super(context);
        this.useSystemRenderer = useSystemRenderer;
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
