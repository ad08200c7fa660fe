package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the row views an adapter (the owner) makes, so the owner's screen can let go of them in
 * one call when it is destroyed: unbind clears the images the rows hold and their view-holder
 * tags, so the bitmaps can be freed before the screen itself is collected.
 */
public final class ViewInjector {
    private static final Map<Object, List<WeakReference<View>>> views = new WeakHashMap<>();

    private ViewInjector() {
    }

    public static synchronized void inject(Object owner, View view) {
        if (owner == null || view == null) {
            return;
        }
        List<WeakReference<View>> list = views.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            views.put(owner, list);
        }
        list.add(new WeakReference<>(view));
    }

    public static synchronized void unbind(Object owner) {
        List<WeakReference<View>> list = views.remove(owner);
        if (list == null) {
            return;
        }
        for (WeakReference<View> ref : list) {
            View view = ref.get();
            if (view != null) {
                clear(view);
                view.setTag(null);
            }
        }
    }

    private static void clear(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clear(group.getChildAt(i));
            }
        }
    }

    /**
     * Frees a bitmap that is no longer shown.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
