/*
 * Brandable image view whose normal color filter is the branding color filter. The filter is
 * fetched from the BrandingManager singleton each time the base class requests it, so it reflects
 * the branding in effect at that moment.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

/**
 * Brandable ImageView with brandingColor
 */
public class BrandingImageView extends BrandableImageView {
    public BrandingImageView(Context context) {
        super(context);
    }

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
