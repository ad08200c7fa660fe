/*
 * Image button that tints its image with a subclass color filter while enabled and with the
 * branding disabled filter otherwise. The filter is chosen again on every drawable state change,
 * and toggling enabled is one such change.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public abstract class BrandableImageButton extends AppCompatImageButton {

    public BrandableImageButton(Context context) {
        super(context);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Default disabled filter from BrandingManager; subclasses may override it, while the normal
     * filter they must supply.
     */
    protected ColorFilter getDisabledColorFilter() {
        return BrandingManager.getInstance().getDisabledColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(getDisabledColorFilter());
        }
    }
}
