/*
 * Picks a page view by numeric page type, like DefaultPageViewFactory, but type 1 gets a
 * BasicPageView and type 80 a MeetPageView. Type 50 selects its view from a resource flag and the
 * platform level. Type 90 is not listed, so it returns null along with every other unlisted type.
 * The class is abstract and must be subclassed before use.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.common.pageview.document.DocumentPageView;
import com.belrazo.binder.common.pageview.image.ImagePageView;
import com.belrazo.binder.common.pageview.list.ListPageView;
import com.belrazo.binder.common.pageview.pdf.NativePdfPageView;
import com.belrazo.meetsdk.pageview.MeetPageView;
import com.belrazo.sdk.R;

/**
 * NativePdf Page View Factory to render PDF page
 *
 */
public abstract class NativePdfPageViewFactory extends PageViewFactory {
    @Override
    public AbstractPageView createPageView(Context ctx, int type) {
        switch (type) {
            case 0:
            case 10:
                return new ImagePageView(ctx);
            case 1:
                return new BasicPageView(ctx);
            case 20:
            case 60:
                return new ListPageView(ctx);
            case 30:
            case 40:
            case 70:
                return new DocumentPageView(ctx);
            case 50:
                // With the flag on, this returns NativePdfPageView(ctx, false). With it off, API
                // 23 and above get NativePdfPageView(ctx, true), and older devices fall back to
                // ImagePageView.
                if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                    return new NativePdfPageView(ctx, false);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return new NativePdfPageView(ctx, true);
                    } else {
                        return new ImagePageView(ctx);
                    }
                }
            case 80:
                return new MeetPageView(ctx);
        }
        return null;
    }
}
