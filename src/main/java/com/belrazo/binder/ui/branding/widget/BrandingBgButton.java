/*
 * Supplies the base button with its background drawables and text colors for the normal and
 * pressed states, all read from the BrandingManager singleton when called. Both backgrounds are
 * rounded rectangles with the brandable_button_corner radius, and only the fill differs. The text
 * color is the branding foreground color in both states.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;
import com.belrazo.sdk.R;

/**
 * Brandable Button with background
 */
public class BrandingBgButton extends BrandableButton {
    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // A new drawable is built on every call, so it carries the branding color current at that
        // moment.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BrandingManager.getInstance().getBrandingColor2());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The pressed fill is branding color 2 passed through ColorUtils.darken with 0.15, a
        // darker variant of the normal fill.
        drawable.setColor(
                ColorUtils.darken(BrandingManager.getInstance().getBrandingColor2(), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getPressedFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }
}
