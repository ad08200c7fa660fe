package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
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

    /**
     * Shows uri at width x height with the placeholder while loading and the error picture on
     * failure (resource ids); skipMemoryCache loads afresh, crossFade fades the picture in,
     * transformation (may be null) reshapes it (a circle for avatars).
     */
    public static void load(Uri uri, int placeholderRes, int errorRes, int width, int height, ImageView view,
                            boolean skipMemoryCache, boolean crossFade, Transformation<Bitmap> transformation,
                            ImageView.ScaleType scaleType) {
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(errorRes);
        load(uri, options, width, height, view, skipMemoryCache, crossFade, transformation, scaleType);
    }

    /**
     * As above with drawables; a null uri shows the error drawable (a name circle, say).
     */
    public static void load(Uri uri, Drawable placeholder, Drawable error, int width, int height, ImageView view,
                            boolean skipMemoryCache, boolean crossFade, Transformation<Bitmap> transformation,
                            ImageView.ScaleType scaleType) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        load(uri, options, width, height, view, skipMemoryCache, crossFade, transformation, scaleType);
    }

    private static void load(Uri uri, RequestOptions options, int width, int height, ImageView view,
                             boolean skipMemoryCache, boolean crossFade, Transformation<Bitmap> transformation,
                             ImageView.ScaleType scaleType) {
        if (view == null) {
            return;
        }
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        options = options.override(width, height).skipMemoryCache(skipMemoryCache);
        if (transformation != null) {
            options = options.transform(transformation);
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(uri).apply(options);
        if (crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        request.into(view);
    }
}
