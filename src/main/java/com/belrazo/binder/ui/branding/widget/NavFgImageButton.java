/*
 * Brandable image button for the navigation foreground. Its normal filter is the nav foreground
 * filter when BrandingManager reports a customized navigation, and the general branding filter
 * otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class NavFgImageButton extends BrandableImageButton {
    public NavFgImageButton(Context context) {
        super(context);
    }

    public NavFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (BrandingManager.getInstance().isNavCustomized()) {
            return BrandingManager.getInstance().getNavFgColorFilter();
        } else {
            return BrandingManager.getInstance().getBrandingColorFilter();
        }
    }
}
