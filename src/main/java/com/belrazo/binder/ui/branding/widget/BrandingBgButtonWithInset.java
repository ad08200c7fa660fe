/*
 * Works like the plain background button: rounded rectangles filled with branding color 2 when
 * normal, or its 0.15-darkened variant when pressed. Each one is wrapped in an InsetDrawable so
 * the visible shape sits inside the view bounds. Text stays the branding foreground color in both
 * states, and every drawable is rebuilt on each call from the BrandingManager singleton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

/**
 * Brandable Button with background and inset
 */
public class BrandingBgButtonWithInset extends BrandableButton {
    public BrandingBgButtonWithInset(Context context) {
        super(context);
    }

    public BrandingBgButtonWithInset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButtonWithInset(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BrandingManager.getInstance().getBrandingColor2());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        // An InsetDrawable given a single inset value applies it to all four sides; here the value
        // is what NavigationUtils.dpToPx returns for 3.0f in this context.
        return new InsetDrawable(drawable, NavigationUtils.dpToPx(getContext(), 3.0f));
    }

    @Override
    protected int getNormalFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(
                ColorUtils.darken(BrandingManager.getInstance().getBrandingColor2(), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        // The pressed background uses the same inset as the normal one, so the shape keeps its
        // place when the button is pressed.
        return new InsetDrawable(drawable, NavigationUtils.dpToPx(getContext(), 3.0f));
    }

    @Override
    protected int getPressedFgColor() {
        return BrandingManager.getInstance().getBrandingForegroundColor();
    }
}
