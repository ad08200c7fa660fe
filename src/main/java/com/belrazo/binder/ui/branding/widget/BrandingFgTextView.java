/*
 * Supplies the brandable text view base with the branding foreground color filter and the branding
 * foreground text color. Both are read from the BrandingManager singleton whenever the base class
 * calls these overrides, so they follow the current branding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

/**
 * TextView with brandable foreground
 */
public class BrandingFgTextView extends BrandableTextView {
    public BrandingFgTextView(Context context) {
        super(context);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }
}
