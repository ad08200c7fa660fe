/*
 * Tints an image view's background drawable, not its image content, with the branding color filter
 * from the BrandingManager singleton. The base class decides when updateColorFilter runs, and each
 * run reads the filter again, so the branding in effect at that time is applied.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingBackgroundImageView extends BrandableImageView {
    public BrandingBackgroundImageView(Context context) {
        super(context);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void updateColorFilter() {
        //just set the colorfilter to background drawable
        Drawable background = getBackground();
        // A view without a background is left alone instead of failing.
        if (background != null) {
            background.setColorFilter(getNormalColorFilter());
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
