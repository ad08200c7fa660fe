/*
 * Gives the branding button an outlined background whose look follows the view's drawable state.
 * On each state change the superclass runs first. Then a fresh StateListDrawable of bordered
 * rounded rectangles is built and set as the background, so branding color changes show at the
 * next state change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

/**
 * Brandable Button with border use brandingColor, grey and state_pressed color
 */
public class BrandingButtonWithBorder extends BrandingButton {
    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds one rounded rectangle with the mx_button_corner radius, the given fill, and a stroke
     * whose width is NavigationUtils.dpToPx for 1.0f.
     */
    private GradientDrawable createBorderDrawable(final int background, final int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        drawable.setColor(background);
        drawable.setStroke(NavigationUtils.dpToPx(getContext(), 1.0f), color);
        return drawable;
    }

    private StateListDrawable applyTextColor() {
        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match, so order matters. Pressed
        // gives an mxGrey08 fill. Disabled gives an mxBg1 fill and border. The empty set matches
        // any state, so it must stay last as the transparent fallback.
        drawable.addState(new int[] {android.R.attr.state_pressed},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08),
                        BrandingManager.getInstance().getBrandingColor2()));
        drawable.addState(new int[] {-android.R.attr.state_enabled},
                createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1),
                        ContextCompat.getColor(getContext(), R.color.mxBg1)));
        drawable.addState(new int[] {}, createBorderDrawable(Color.TRANSPARENT,
                BrandingManager.getInstance().getBrandingColor2()));
        return drawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyBorderBackground();
    }

    private void applyBorderBackground() {
        // setBackground exists from API level 16; lower levels use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(applyTextColor());
        } else {
            setBackgroundDrawable(applyTextColor());
        }
    }
}
