/*
 * Plugs the branding palette into the state-aware base button: the normal color filter is the
 * branding color filter and the normal text color is branding color 2. Both are read from the
 * BrandingManager singleton each time the base class asks, so they follow the current branding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.ColorStateButton;

/**
 * Brandable Button using the branding color filter and branding text color
 */
public class BrandingButton extends ColorStateButton {
    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingColor2();
    }
}
