package com.belrazo.binder.common.pageview.image;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;

/**
 * The view of a page that is an image (also a whiteboard or a note rendered as an image); it builds its content itself.
 */
public class ImagePageView extends AbstractPageView {

    public ImagePageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
