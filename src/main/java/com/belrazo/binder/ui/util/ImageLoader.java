package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Puts pictures into image views through Glide: a picture by path or URL, or a page's thumbnail
 * (fetched from the core by MXGlideModule's page loader).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Shows the picture at url (a local path or URL); with none the view is cleared.
     */
    public static void load(ImageView view, String url) {
        loadImage(view, url, false);
    }

    /**
     * Like load, cut to a circle when circle is set (an avatar or a team's picture).
     */
    public static void loadImage(ImageView view, String url, boolean circle) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        if (circle) {
            Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view);
        } else {
            Glide.with(view).load(url).into(view);
        }
    }

    /**
     * The page's thumbnail.
     */
    public static void load(BinderPage page, ImageView view) {
        if (view == null) {
            return;
        }
        if (page == null) {
            Glide.with(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        Glide.with(view).load(page).into(view);
    }
}
