/*
 * Maps a numeric page type to a new page view, with several types sharing one view class. Any type
 * not listed, type 1 included, returns null, and callers have to handle that.
 */
package com.belrazo.binder.pageview;

import android.content.Context;

import com.belrazo.binder.common.pageview.document.DocumentPageView;
import com.belrazo.binder.common.pageview.image.ImagePageView;
import com.belrazo.binder.common.pageview.list.ListPageView;
import com.belrazo.meetsdk.pageview.MeetPageView;

/**
 * Default Page View Factory
 *
 */
public class DefaultPageViewFactory extends PageViewFactory {

    @Override
    public AbstractPageView createPageView(Context ctx, int type) {
        switch (type) {
            case 0:
            case 10:
                return new ImagePageView(ctx);
            case 20:
            case 60:
                return new ListPageView(ctx);
            case 30:
            case 40:
            case 70:
                return new DocumentPageView(ctx);
            case 50:
            case 90:
                return new ImagePageView(ctx);
            case 80:
                return new MeetPageView(ctx);
        }
        // PageViewFragment logs this null and still shows its empty root layout.
        return null;
    }

}
