/*
 * Brandable text view that supplies the branding color filter and branding color 2 as its normal
 * filter and text color. Force-dark is turned off on API 29+ in all three constructors. A color
 * set through setTextColor(int) replaces the branding color from then on.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class BrandingTextView extends BrandableTextView {
    /**
     * Set by setTextColor and never cleared, so once any int color is set, getNormalTextColor
     * keeps returning it.
     */
    private boolean hasTextColor;
    private int textColor;

    public BrandingTextView(Context context) {
        super(context);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return hasTextColor ? textColor : BrandingManager.getInstance().getBrandingColor2();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        hasTextColor = true;
        textColor = color;
    }

}
